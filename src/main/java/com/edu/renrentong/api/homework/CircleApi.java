/*
 * Static helpers for the homework circle's network calls: checking and fetching message templates,
 * commenting, liking, appraising, marking, and sharing a homework to the class circle. Each method
 * fills a VcomApi with form parameters, wraps it in an anonymous SynRequest subclass tied to a
 * Volley RequestFuture, and returns what getResult() yields or throws a VolleyError. All of them
 * use the context mctx and user helpers inherited from BaseApi. share2BJQ runs in two steps:
 * buildShareContent builds a new MessageTheme, and share posts it. isNewestTemplate writes the
 * server's template version into CacheManager, which the next version check then sends.
 */
package com.edu.renrentong.api.homework;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.HWCircleCommentParser;
import com.edu.renrentong.api.parser.HWCircleLikeParser;
import com.edu.renrentong.api.parser.TemplateContentParser;
import com.edu.renrentong.config.URLHelper;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.BJQCodeMsg;
import com.edu.renrentong.entity.BaseEntity;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.SelectInfo;
import com.edu.renrentong.entity.TemplateContent;
import com.edu.renrentong.entity.TemplateVerionInfo;
import com.edu.renrentong.entity.ThemeComment;
import com.edu.renrentong.entity.ThemeLike;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.BeanUtils;
import com.edu.renrentong.util.CacheManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.utils.GsonUtil;
import com.edu.renrentong.util.LogUtil;

import java.util.List;

/**
 * 作业圈接口处理
 */
public class CircleApi extends BaseApi {
    /**
     * 是否是最新版本模板
     *
     * @return
     * @throws VolleyError
     */
    public static boolean isNewestTemplate() throws VolleyError {
        // Starts false, so any response that is not a success counts as an update and replaces the
        // cached version.
        boolean isNewest = false;
        TemplateVerionInfo newVersion = getTemplateVersion();
        // A successful version response is read as "nothing newer on the server"; otherwise
        // version_no carries the new version to store.
        if (newVersion.isSuccess()) {
            isNewest = true;
            LogUtil.d("检查到网络模板数据没有更新,已是最新数据");
        } else {
            // After this the next getTemplateVersion call sends this number, so the same update is
            // not reported twice.
            CacheManager.setTplVersion(newVersion.version_no);
            LogUtil.d("检查到网络模板数据有更新，本地数据需要更新");
        }
        return isNewest;
    }

    /**
     * 评论
     *
     * @param comment
     * @throws VolleyError
     */
    public static ThemeComment comment(ThemeComment comment) throws VolleyError {
        // Comments and likes share the HOMEWORK_COMMENT endpoint and are told apart only by the
        // "type" parameter (2 here, 1 in like).
        VcomApi api = new VcomApi(URLHelper.HOMEWORK_COMMENT);
        api.addParams("message_id", comment.theme_id);
        api.addParams("content", comment.getRequestCotent());
        api.addParams("type", 2);
        // relation_id and relation_user_id identify the comment or user being replied to, so a
        // reply is linked to its target.
        api.addParams("relation_id", comment.relation_id);
        api.addParams("user_id", getUserId());
        api.addParams("relation_user_id", comment.relation_user_id);

        RequestFuture<ThemeComment> future = RequestFuture.newFuture();
        // The empty braces make an anonymous subclass, so its generic superclass keeps the
        // ThemeComment type argument.
        SynRequest<ThemeComment> instance = new SynRequest<ThemeComment>(mctx, api, future) {
        };
        // The parser has to be set before getResult() is called, because it turns the response
        // into the returned ThemeComment.
        instance.setParser(new HWCircleCommentParser());
        return instance.getResult();
    }

    /**
     * 作业圈版本
     *
     * @return
     * @throws VolleyError
     */
    private static TemplateVerionInfo getTemplateVersion() throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_get_tpl_version));
        // Sends the locally cached template version so the server can compare it against its own.
        api.addParams("message_tpl_no", CacheManager.getTplVersion());
        RequestFuture<TemplateVerionInfo> future = RequestFuture.newFuture();
        SynRequest<TemplateVerionInfo> vcRequest = new SynRequest<TemplateVerionInfo>(mctx, api, future) {
        };
        return vcRequest.getResult();
    }

    /**
     * 作业圈模板
     *
     * @param tpl_type
     * @return
     * @throws VolleyError
     */
    public static List<TemplateContent> getTemplateContent(int tpl_type) throws VolleyError {
        VcomApi api = new VcomApi(getApiUrl(R.string.url_get_message_tpl_by_id));
        api.addParams("type_id", tpl_type);
        RequestFuture<List<TemplateContent>> future = RequestFuture.newFuture();
        // Unlike the other calls, the parser goes in through the constructor here rather than
        // through setParser.
        SynRequest<List<TemplateContent>> vcRequest = new SynRequest<List<TemplateContent>>(mctx, api, future, new TemplateContentParser()) {
        };
        return vcRequest.getResult();
    }

    /**
     * 点赞
     *
     * @param themeLike
     * @return
     */
    public static ThemeLike like(ThemeLike themeLike) throws VolleyError {
        // The same endpoint as comment but with type 1 and no content or relation fields, which
        // marks the request as a like.
        VcomApi api = new VcomApi(URLHelper.HOMEWORK_COMMENT);
        api.addParams("message_id", themeLike.theme_id);
        api.addParams("type", 1);
        api.addParams("user_id", getUserId());
        RequestFuture<ThemeLike> future = RequestFuture.newFuture();
        SynRequest<ThemeLike> instance = new SynRequest<ThemeLike>(mctx, api, future) {
        };
        instance.setParser(new HWCircleLikeParser());
        return instance.getResult();
    }

    /**
     * 删除评论
     *
     * @param comment_id
     * @return
     * @throws VolleyError
     */
    public static BaseEntity deleteComment(String comment_id) throws VolleyError {
        // Deleting a comment and removing a like both go through delComment, so the server tells
        // them apart only by the id passed.
        return delComment(comment_id);
    }

    /**
     * 取消点赞
     *
     * @param like_id
     * @return
     * @throws VolleyError
     */
    public static BaseEntity deleteLike(String like_id) throws VolleyError {
        return delComment(like_id);
    }

    /**
     * 删除评论或取消点赞
     *
     * @param comment_id
     * @return
     * @throws VolleyError
     */
    private static BaseEntity delComment(String comment_id) throws VolleyError {
        VcomApi api = new VcomApi(URLHelper.HOMEWORK_DELETE_COMMENT);
        api.addParams("comment_id", comment_id);
        api.addParams("user_id", getUserId());
        // Type is 1 for both comment deletion and like removal.
        api.addParams("type", 1);
        RequestFuture<BaseEntity> future = RequestFuture.newFuture();
        SynRequest<BaseEntity> instance = new SynRequest<BaseEntity>(mctx, api, future) {
        };
        return instance.getResult();
    }

    /**
     * 点评之家点赞
     *
     * @param theme_id
     * @return
     */
    public static BaseEntity apprased(String theme_id) throws VolleyError {
        // Fixed appraisal type 2; appraseOption and cancleAppraseOption take the type as a
        // parameter.
        return appraseOption(theme_id, 2);
    }

    /**
     * 点评
     *
     * @param theme_id
     * @param apprased_type
     * @return
     * @throws VolleyError
     */
    private static BaseEntity appraseOption(String theme_id, int apprased_type) throws VolleyError {
        // Unlike comment and like, no user_id is added, so only the message id and type are sent.
        VcomApi api = new VcomApi(URLHelper.HOMEWORK_APPRASED);
        api.addParams("message_id", theme_id);
        api.addParams("type", apprased_type);
        RequestFuture<BaseEntity> future = RequestFuture.newFuture();
        SynRequest<BaseEntity> instance = new SynRequest<BaseEntity>(mctx, api, future) {
        };
        return instance.getResult();
    }

    /**
     * 取消点评之家点赞
     *
     * @param theme_id
     * @return
     */
    public static BaseEntity cancleApprased(String theme_id) throws VolleyError {
        return cancleAppraseOption(theme_id, 2);
    }

    /**
     * 取消点评
     *
     * @param theme_id
     * @param apprased_type
     * @return
     * @throws VolleyError
     */
    private static BaseEntity cancleAppraseOption(String theme_id, int apprased_type) throws VolleyError {
        // Mirrors appraseOption but targets the delete endpoint, so the same (theme_id, type) pair
        // undoes an appraisal.
        VcomApi api = new VcomApi(URLHelper.HOMEWORK_DELETE_APPRASED);
        api.addParams("message_id", theme_id);
        api.addParams("type", apprased_type);
        RequestFuture<BaseEntity> future = RequestFuture.newFuture();
        SynRequest<BaseEntity> instance = new SynRequest<BaseEntity>(mctx, api, future) {
        };
        return instance.getResult();
    }

    /**
     * 批量批改
     *
     * @param thw_id
     * @throws VolleyError
     */
    public static BaseEntity markedBatch(String thw_id) throws VolleyError {
        // markedBatch and markedOne send the same single parameter and differ only in the endpoint
        // they hit.
        VcomApi api = new VcomApi(URLHelper.HOMEWORK_MARKED_BATCH);
        api.addParams("message_id", thw_id);
        RequestFuture<BaseEntity> future = RequestFuture.newFuture();
        SynRequest<BaseEntity> instance = new SynRequest<BaseEntity>(mctx, api, future) {
        };
        return instance.getResult();
    }

    /**
     * Marks one homework through HOMEWORK_MARKED_ONE; the id is sent under the same "message_id"
     * key as in markedBatch.
     */
    public static BaseEntity markedOne(String phw_id) throws VolleyError {
        VcomApi api = new VcomApi(URLHelper.HOMEWORK_MARKED_ONE);
        api.addParams("message_id", phw_id);
        RequestFuture<BaseEntity> future = RequestFuture.newFuture();
        SynRequest<BaseEntity> instance = new SynRequest<BaseEntity>(mctx, api, future) {
        };
        return instance.getResult();
    }

    /**
     * 分享作业接口
     *
     * @param theme
     */
    public static BJQCodeMsg share(MessageTheme theme) throws VolleyError {
        // The URL comes from getBJQUrl rather than getApiUrl, so this request goes to the
        // class-circle service.
        VcomApi api = new VcomApi(getBJQUrl(mctx, R.string.url_bjq_share));
        //获取班级圈id
        SelectInfo select_info = theme.getSelect_info();
        api.addParams("says.content", theme.text);
        // The target class ids come from the theme's selection info, so a theme without
        // select_info fails here with a NullPointerException.
        api.addParams("classidList", select_info.buildClassIds());
        User user = getUser();
        api.addParams("username", user.getRegisterName());
        api.addParams("truename", user.getRealName());
        api.addParams("schoolId", user.getSchool_id());
        api.addParams("schoolName", user.getSchool_id());
        //图片列表
        List<AttachDescription> attach_list = theme.getAttach_list();
        // imgUrls is sent only when there are attachments; the whole AttachDescription list is
        // serialized to a single JSON string.
        if (BeanUtils.noEmptyList(attach_list)) {
            api.addParams("imgUrls", GsonUtil.toJson(attach_list));
        }
        RequestFuture<BJQCodeMsg> future = RequestFuture.newFuture();
        SynRequest<BJQCodeMsg> synRequest = new SynRequest<BJQCodeMsg>(mctx, api, future) {
        };
        return synRequest.getResult();
    }

    /**
     * 分享到班级圈
     *
     * @param theme
     * @param comment
     * @return
     * @throws VolleyError
     */
    public static BJQCodeMsg share2BJQ(MessageTheme theme, String comment) throws VolleyError {
        // The caller's theme is not posted as is; a rebuilt copy with a recommendation header and
        // the caller's comment is shared instead.
        MessageTheme share_content = buildShareContent(theme, comment);
        return share(share_content);
    }

    /**
     * 构建分享的作业内容
     *
     * @param theme
     * @param comment
     * @return
     */
    private static MessageTheme buildShareContent(MessageTheme theme, String comment) {
        // A new MessageTheme carries only the fields sharing needs: text, cost time, sender,
        // selection and attachments.
        MessageTheme sendMessage = new MessageTheme();
        sendMessage.text = theme.text;
        sendMessage.cost_time = theme.cost_time;
        sendMessage.sender_id = theme.sender_id;
        sendMessage.setSelectInfo(theme.getSelect_info());
        sendMessage.setAttach_list(theme.getAttach_list());
        // The sender's display name is looked up locally by sender_id; since Java concatenation is
        // used, a null name ends up as "[null]".
        String name = new FriendDao().findFriendNameById(mctx, theme.sender_id);
        name = "[" + name + "]";
        // The final text is the tag, the bracketed name, the cost-time description, the original
        // text and the comment, in that order; for example, sender "A" and comment "good" give
        // "#作业推荐#[A]" + cost description + text + "good".
        sendMessage.text = "#作业推荐#" + name + theme.getCostTimeDes() + sendMessage.text + comment;
        List<AttachDescription> attach_list = sendMessage.getAttach_list();
        // A null or empty attachment list skips URL rewriting entirely.
        if (attach_list != null && attach_list.size() > 0) {
            String api_domain = getApiDomain();
            for (AttachDescription bean : attach_list) {
                // Type "1001" gets the API domain prefixed to both source_url and thumb_url,
                // "1002" only to source_url, and any other type is left unchanged.
                if ("1001".equals(bean.type)) {
                    bean.source_url = api_domain + bean.source_url;
                    bean.thumb_url = api_domain + bean.thumb_url;
                } else if ("1002".equals(bean.type)) {
                    bean.source_url = api_domain + bean.source_url;
                }
            }
            sendMessage.setAttach_list(attach_list);
        }
        return sendMessage;
    }

}
