/*
 * Model contract for the online folder screen: fetch course versions, the directory list for one
 * version, one page of cloud files for a node code, and the real URLs of synced or uploaded
 * resources. Each method returns an observable meant to emit a single result.
 */
package com.edu.renrentong.business.teachfolder.onlinefolder;

import com.edu.renrentong.business.base.Model;
import com.edu.renrentong.entity.CourseDirectoryEntity;
import com.edu.renrentong.entity.CourseVersionEntity;
import com.edu.renrentong.entity.CourseVersionResult;
import com.edu.renrentong.entity.FileInfo;

import java.util.List;

import rx.Observable;

public interface OnlineFolderModel extends Model {
    Observable<CourseVersionResult> getVersionList();
    Observable<List<CourseDirectoryEntity>> getCourseList(CourseVersionEntity versionInfo);
    Observable<List<FileInfo>> getOnlineFiles(final String kscode, final int pageSize, final int pageIndex);
    Observable<String> getSyncResUrl(final String rcode);
    Observable<String> getUploadResUrl(final String syncid);
}
