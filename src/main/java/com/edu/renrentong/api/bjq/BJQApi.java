/*
 * Builds the requests for the BJQ feed: loading topics, posting, commenting, replying, liking and
 * deleting. loadTopics and most write calls pack their fields into one JSON object sent as the
 * paramData form parameter. loadNewestStatus, loadNewestDynamic, delTopic and delComment send
 * plain form keys instead. Loads go through SynRequest.getResult and either return the parsed
 * value or throw VolleyError. The other calls are enqueued through RequestManager and report to
 * the given listeners. URLs come from getBJQApiByName, getBJQUrl or the user's bss_url domain.
 */
package com.edu.renrentong.api.bjq;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.StringParser;
import com.edu.renrentong.api.parser.TopicInfoParser;
import com.edu.renrentong.api.parser.TopicParser;
import com.edu.renrentong.api.parser.TopicStatusListParser;
import com.edu.renrentong.api.rrt.bean.BaseBean;
import com.edu.renrentong.api.rrt.parser.BaseBeanParser;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.entity.BJQCodeMsg;
import com.edu.renrentong.entity.Topic;
import com.edu.renrentong.entity.TopicAttach;
import com.edu.renrentong.entity.TopicComment;
import com.edu.renrentong.entity.TopicInfo;
import com.edu.renrentong.entity.TopicStatus;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.valrivel.common.http.CookieUtils;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.VCRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BJQApi extends BaseApi {
    public static final int UPLOAD_SUCCESS = 1;
    public static final int UPLOAD_COUNT = 2;

    /**
     * 加载动态列表
     * 
     * @param index
     * @param isself
     * @param isblog 2 日志, 0 全部, 其他 说说
     * @param userId
     * @param localProcessor
     * @throws VolleyError
     */
    public static TopicInfo loadTopics(Context context, String index, int size, boolean isself, int isblog,
            String userId, LocalProcessor<TopicInfo> localProcessor) throws VolleyError {

        // The endpoint is looked up by action name, and every filter goes inside the paramData
        // JSON rather than into separate form fields.
        VcomApi api = new VcomApi(getBJQApiByName("getDynamic"));
        JSONObject paramsJson = new JSONObject();
        try {
            // An empty or null userId means the signed-in user, taken from getUserId.
            if (TextUtils.isEmpty(userId)) {
                userId = getUserId();
            }
            paramsJson.put("userId", userId);
            // index goes out as given: loadNewTopics passes "0" and loadOldTopics passes the
            // caller's position.
            paramsJson.put("pageIndex", index);
            // With isself true the scopeType is personal; with false it is all.
            if (isself) {
                paramsJson.put("scopeType", "personal");
            } else {
                paramsJson.put("scopeType", "all");
            }
            // isblog maps to doingType as follows: 2 gives blog, 0 gives all, and any other value,
            // such as 1 or -1, gives talk.
            if (isblog == 2) {
                paramsJson.put("doingType", "blog");
            } else if (isblog == 0) {
                paramsJson.put("doingType", "all");
            } else {
                paramsJson.put("doingType", "talk");
            }
        } catch (Exception e) {
            // A failed put is only printed, and the request still goes out with the keys added
            // before the failure.
            e.printStackTrace();
        }

        api.addParams("paramData", paramsJson.toString());

        // The parser and the local processor are both set before getResult, the call that yields
        // the TopicInfo or throws VolleyError.
        SynRequest<TopicInfo> request = SynRequest.instance(context, api, new TopicInfoParser());
        request.setParser(new TopicInfoParser());
        request.setLocalProccessor(localProcessor);

        return request.getResult();
    }

    public static List<TopicStatus> loadNewestStatus(Context context,
            String doingids, String date, LocalProcessor<List<TopicStatus>> localProcessor) throws VolleyError {

        // The ids and date go out as the flat ids and aDate parameters, and the reply becomes a
        // list of TopicStatus.
        VcomApi api = new VcomApi(getBJQUrl(context, R.string.url_bjq_get_newest_status));
        api.addParams("ids", doingids);
        api.addParams("aDate", date);

        SynRequest<List<TopicStatus>> request = SynRequest.instance(context, api, new TopicStatusListParser());
        request.setLocalProccessor(localProcessor);

        return request.getResult();
    }

    public static Topic loadNewestDynamic(Context context,
            String classId, String date) throws VolleyError {

        VcomApi api = new VcomApi(getBJQUrl(context, R.string.url_bjq_get_newest));
        api.addParams("classId", classId);
        api.addParams("aDate", date);

        // Unlike the other two loads, this one attaches no local processor.
        SynRequest<Topic> request = SynRequest.instance(context, api, new TopicParser());

        return request.getResult();
    }

    /**
     * Copies the cached ut value from WebBiz into the cookie store for this api's URL, under the
     * name ut.
     */
    private static void setCookie(Context ctx, VcomApi api) {
        WebBiz b = new WebBiz(ctx);
        String ut = b.getCacheAuthorInfo().getUt();
        // 同步cookie
        CookieUtils.syncCookie(ctx, api.url, "ut", ut);
    }

    /**
     * 加载最新动态
     * 
     * @param isself
     * @param isblog
     * @param userId
     * @param size
     * @param localProcessor
     * @return
     * @throws VolleyError
     */
    public static TopicInfo loadNewTopics(Context context, boolean isself, int isblog, String userId,
            int size, LocalProcessor<TopicInfo> localProcessor) throws VolleyError {
        // Page index "0" asks for the newest entries; every other argument passes through
        // unchanged.
        return loadTopics(context, "0", size, isself, isblog, userId, localProcessor);
    }

    /**
     * 从指定位置加载更早的动态
     * 
     * @param isself
     * @param isblog
     * @param userId
     * @param index
     * @param size
     * @param localProcessor
     * @return
     * @throws VolleyError
     */
    public static TopicInfo loadOldTopics(Context context, boolean isself, int isblog, String userId,
            String index, int size, LocalProcessor<TopicInfo> localProcessor) throws VolleyError {
        // Works like loadNewTopics, except that the caller supplies the paging index.
        return loadTopics(context, index, size, isself, isblog, userId, localProcessor);
    }

    /**
     * 发表动态
     * 
     * @param listener
     * @param errorListener
     */
    public static void sendTopic(Context context, String detail, List<TopicAttach> cattList,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = getBJQApiByName("sendMoments");
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("userId", getUserId());
            // momentsdetail is left out when detail is null or empty, so a post with only
            // attachments sends userId alone.
            if (!TextUtils.isEmpty(detail)) {
                paramsJson.put("momentsdetail", detail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<File> files = new ArrayList<File>();
        // cattList must not be null. Entries flagged isAdd are skipped, and every other entry adds
        // the file at its thumb path.
        for (TopicAttach attach : cattList) {
            if (attach.isAdd) {
                continue;
            }
            File f = new File(attach.thumb);
            files.add(f);
            LogUtil.i("file name: " + f.getName());
        }
        // With at least one file, the post goes multipart through UploadRequest: the JSON is sent
        // as paramData and each file under attachment as image/jpg. For example, two entries with
        // one flagged isAdd give one file, so this branch is taken. With no files, a plain form
        // request is sent, and StringParser passes the raw reply to the listener.
        if (files.size() > 0) {
            UploadRequest uploadRequest = new UploadRequest(url, listener, errorListener);
            MultipartRequestParams params = uploadRequest.getMultipartRequestParams();
            params.put("paramData", paramsJson.toString());
            params.put("attachment", files, "image/jpg");
            RequestManager.doRequest(uploadRequest, context);
        } else {
            VcomApi api = new VcomApi(url);
            api.addParams("paramData", paramsJson.toString());
            VCRequest<String> vcrequest = new VCRequest<String>(context, api,
                    listener, errorListener, new StringParser());
            RequestManager.doRequest(vcrequest, context);
        }
    }

    /**
     * 评论活动
     * 
     * @param listener
     * @param errorListener
     */
    public static void sendComment(Context context, final TopicComment comment,
            Response.Listener<BaseBean> listener, Response.ErrorListener errorListener) {
        // comment.topic must be set; its doingId goes out as doid and the comment text as
        // momentsdetail.
        VcomApi api = new VcomApi(getBJQApiByName("doingComment"));
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("userId", getUserId());
            paramsJson.put("doid", comment.topic.doingId);
            paramsJson.put("momentsdetail", comment.commentDesc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        api.addParams("paramData", paramsJson.toString());

        // The empty braces create an anonymous subclass. BaseBeanParser then replaces the default
        // parsing, and BJQRequest.hasError decides success from the reply's code.
        BJQRequest<BaseBean> textRequest = new BJQRequest<BaseBean>(context, api, listener, errorListener) {
        };
        textRequest.setParser(new BaseBeanParser());
        RequestManager.doRequest(textRequest, context);
    }

    /**
     * 回复评论
     * 
     * @param listener
     * @param errorListener
     */
    public static void sendReply(Context context, final TopicComment comment,
            Response.Listener<BaseBean> listener, Response.ErrorListener errorListener) {
        // Sends the same fields as sendComment, plus the reply links below, to the doingReply
        // action.
        VcomApi api = new VcomApi(getBJQApiByName("doingReply"));
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("userId", getUserId());
            paramsJson.put("doid", comment.topic.doingId);
            paramsJson.put("momentsdetail", comment.commentDesc);
            // The reply points to its parent through supId = comment.pid, and to the replied
            // user through otherUserId.
            paramsJson.put("otherUserId", comment.replyUserId);
            paramsJson.put("supId", comment.pid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        api.addParams("paramData", paramsJson.toString());

        BJQRequest<BaseBean> textRequest = new BJQRequest<BaseBean>(context, api, listener, errorListener) {
        };
        textRequest.setParser(new BaseBeanParser());
        RequestManager.doRequest(textRequest, context);
    }

    /**
     * 点赞
     * 
     * @param listener
     * @param errorListener
     */
    public static void likeTopic(Context context, String topic_id,
            Response.Listener<BaseBean> listener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getBJQApiByName("dynamicClick"));
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("userId", getUserId());
            paramsJson.put("doingId", topic_id);
            // doingType here is the fixed string doingid, not one of the blog, talk or all values
            // used when loading.
            paramsJson.put("doingType", "doingid");
        } catch (Exception e) {
            e.printStackTrace();
        }

        api.addParams("paramData", paramsJson.toString());

        BJQRequest<BaseBean> textRequest = new BJQRequest<BaseBean>(context, api,
                listener, errorListener) {
        };
        textRequest.setParser(new BaseBeanParser());
        RequestManager.doRequest(textRequest, context);
    }

    /**
     * 删除动态
     * 
     * @param topic
     * @param listener
     * @param errorListener
     */
    public static void delTopic(Context context, Topic topic, Response.Listener<BJQCodeMsg> listener,
            Response.ErrorListener errorListener) {
        // This call uses flat says.* form keys with no paramData. No parser is set, so BJQRequest
        // falls back to the GsonRequest default in parseNetData.
        VcomApi api = new VcomApi(getBJQUrl(context, R.string.url_bjq_del_topic));
        api.addParams("says.id", topic.id);
        api.addParams("says.username", topic.doingUserName);

        BJQRequest<BJQCodeMsg> textRequest = new BJQRequest<BJQCodeMsg>(context,
                api, listener, errorListener) {
        };
        RequestManager.doRequest(textRequest, context);
    }

    /**
     * 删除动态
     * 
     * @param topic
     * @param listener
     * @param errorListener
     */
    public static void delDynamic(Context context, Topic topic, Response.Listener<BJQCodeMsg> listener,
            Response.ErrorListener errorListener) {
        VcomApi api = null;
        String pacode = null;
        // A topic with neither blogDesc nor title is deleted through deleteDoing.action keyed by
        // doId. If either field is non-empty, for example a title alone, the topic goes to
        // deleteBlog.action keyed by blogId.
        if (TextUtils.isEmpty(topic.blogDesc) && TextUtils.isEmpty(topic.title)) {
            api = new VcomApi(ProcessUtil.getUser(context).getDomain().getBss_url() + "/rrtzone/interface/deleteDoing.action");
            pacode = "doId";
        } else {
            api = new VcomApi(ProcessUtil.getUser(context).getDomain().getBss_url() + "/rrtzone/interface/deleteBlog.action");
            pacode = "blogId";
        }

        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put(pacode, topic.id);
            // userId is the topic author's id, taken from the topic, not the signed-in user's.
            paramsJson.put("userId", topic.doingUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.addParams("paramData", paramsJson.toString());
        BJQRequest<BJQCodeMsg> textRequest = new BJQRequest<BJQCodeMsg>(context,
                api, listener, errorListener) {
        };
        RequestManager.doRequest(textRequest, context);

    }

    /**
     * 删除评论
     * 
     * @param topic_id
     * @param listener
     * @param errorListener
     */
    public static void delComment(Context context, String topic_id,
            TopicComment comment, Response.Listener<BJQCodeMsg> listener,
            Response.ErrorListener errorListener) {
        // The comment is named by its id, the owning topic id, its parent pid and its username,
        // all sent as flat comments.* form keys.
        VcomApi api = new VcomApi(getBJQUrl(context, R.string.url_bjq_del_comment));
        api.addParams("comments.id", comment.id);
        api.addParams("comments.resourceid", topic_id);
        api.addParams("comments.pid", comment.pid);
        api.addParams("comments.username", comment.username);

        BJQRequest<BJQCodeMsg> textRequest = new BJQRequest<BJQCodeMsg>(context,
                api, listener, errorListener) {
        };
        RequestManager.doRequest(textRequest, context);
    }
}
