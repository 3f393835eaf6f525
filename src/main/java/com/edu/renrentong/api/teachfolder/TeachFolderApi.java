/*
 * Makes blocking calls to two teaching-resource services. queryVersionList uses a URL built by
 * getTmsUrl, and the other methods use URLs from getPlsUrl, each from a string resource. Each
 * method fills a VcomApi with query parameters, wraps it in an anonymous SyncRequest with a
 * matching parser and the shared context mctx, and returns getResult. So callers wait for the
 * reply and get a VolleyError on failure.
 */
package com.edu.renrentong.api.teachfolder;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.CloudResRealPathParser;
import com.edu.renrentong.api.parser.CloudResourceParser;
import com.edu.renrentong.api.parser.CourseDirectoryParser;
import com.edu.renrentong.api.parser.VersionResultParser;
import com.edu.renrentong.entity.CloudResourceResult;
import com.edu.renrentong.entity.CourseDirectoryEntity;
import com.edu.renrentong.entity.CourseVersionEntity;
import com.edu.renrentong.entity.CourseVersionResult;
import com.edu.renrentong.entity.FileInfo;
import com.valrivel.common.http.VcomApi;

import java.util.List;

public class TeachFolderApi extends BaseApi{
    public static CourseVersionResult queryVersionList() throws VolleyError {
        // The URL comes from a string resource resolved by getTmsUrl, not from getApiByName as in
        // UserProApi.
        VcomApi api=new VcomApi(getTmsUrl(R.string.url_query_version));
        api.addParams("reqEncoding", "UTF8");
        api.addParams("queryType", "byUser");
        // getUserName supplies the user for the "byUser" query.
        api.addParams("username", getUserName());
        api.addParams("jsoncallback", "");

        RequestFuture<CourseVersionResult> future= RequestFuture.newFuture();
        // The {} is required because SyncRequest is abstract; VersionResultParser turns the reply
        // into a CourseVersionResult.
        SyncRequest<CourseVersionResult> request=new SyncRequest<CourseVersionResult>(mctx,api, future, new VersionResultParser()){};
        return request.getResult();
    }

    public static List<CourseDirectoryEntity> queryDirectory(CourseVersionEntity entity, int

            listType) throws VolleyError {
        VcomApi api=new VcomApi(getPlsUrl(R.string.url_bace_content));
        // Each code of the chosen version entity goes out under the server's own parameter name:
        // studyStageCode as section, gradeCode as grade, termCode as volume, subjectCode as
        // subject, versionCode as versions.
        api.addParams("section", entity.studyStageCode);
        api.addParams("grade", entity.gradeCode);
        api.addParams("volume", entity.termCode);
        api.addParams("subject", entity.subjectCode);
        api.addParams("versions", entity.versionCode);
        // listType is passed through unchanged; its allowed values are decided by the caller and
        // the server.
        api.addParams("listType", listType);
        api.addParams("rxiu", "");

        RequestFuture<List<CourseDirectoryEntity>> future= RequestFuture.newFuture();
        SyncRequest<List<CourseDirectoryEntity>> request=new SyncRequest<List<CourseDirectoryEntity>>(mctx,api, future, new

                CourseDirectoryParser()){};
        return request.getResult();
    }

    /**
     * Parameters are renamed for the server: parentId becomes kscode, resourceType becomes place,
     * hasSub becomes noforder.
     */
    public static CloudResourceResult getResourceList(String parentId, int resourceType, int pageSize, int pageNo, int
            hasSub) throws VolleyError {
        VcomApi api=new VcomApi(getPlsUrl(R.string.url_get_filelist));
        api.addParams("kscode", parentId);
        api.addParams("place", resourceType);
        api.addParams("pagesize", pageSize);
        // pageNo is sent as pageindex unchecked, so the caller must use the server's page
        // numbering.
        api.addParams("pageindex", pageNo);
        api.addParams("teachernumber", getUserName());
        api.addParams("noforder", hasSub);

        RequestFuture<CloudResourceResult> future= RequestFuture.newFuture();
        SyncRequest<CloudResourceResult> request=new SyncRequest<CloudResourceResult>(mctx,api, future, new

                CloudResourceParser()){};
        return request.getResult();
    }

    /**
     * Shares its endpoint with getUploadResourceInfo but identifies the resource by rcode and
     * userName; both parse the reply with CloudResRealPathParser into a FileInfo.
     */
    public static FileInfo getSyncResourceInfo( String rcode) throws VolleyError {
        VcomApi api=new VcomApi(getPlsUrl(R.string.url_do_mutipleplay));
        api.addParams("rcode", rcode);
        api.addParams("userName", getUserName());
        api.addParams("filterType", 2);
        api.addParams("ct", 0);
        api.addParams("areaId", getAreaId());
        // The current time in milliseconds makes each call's parameters differ, even for the same
        // rcode.
        api.addParams("t", System.currentTimeMillis());

        RequestFuture<FileInfo> future= RequestFuture.newFuture();
        SyncRequest<FileInfo> request=new SyncRequest<FileInfo>(mctx,api, future, new CloudResRealPathParser()){};
        return request.getResult();
    }

    /**
     * The same endpoint is queried by ids and teachernumber, with requestType set to "mobile".
     */
    public static FileInfo getUploadResourceInfo(String id) throws VolleyError {
        VcomApi api=new VcomApi(getPlsUrl(R.string.url_do_mutipleplay));
        api.addParams("ids", id);
        api.addParams("teachernumber", getUserName());
        api.addParams("requestType", "mobile");
        api.addParams("ct", 0);
        api.addParams("areaId", getAreaId());
        api.addParams("t", System.currentTimeMillis());

        RequestFuture<FileInfo> future= RequestFuture.newFuture();
        SyncRequest<FileInfo> request=new SyncRequest<FileInfo>(mctx,api, future, new CloudResRealPathParser()){};
        return request.getResult();
    }
}
