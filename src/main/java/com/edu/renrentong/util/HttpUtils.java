/*
 * Static helpers that send blocking OkHttpUtils GET or POST requests to the platform's action
 * endpoints and turn the replies into strings, flags, lists or entity objects. Every network
 * method except getDynamicDtail and getDomain takes a full URL from the caller. getDynamicDtail
 * builds its URL from the signed-in user's domain, and getDomain reads its URL from string
 * resources chosen by Init.isDebug. Request data travels in one paramData parameter, and files
 * travel under attachment. Some replies are read field by field with org.json; others are mapped
 * whole onto entities with GsonUtil. execute() runs synchronously, so these methods must be called
 * off the Android main thread. Caught failures are printed and returned as null, false or an empty
 * list.
 */
package com.edu.renrentong.util;

import android.content.Context;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.AblumInfo;
import com.edu.renrentong.entity.AlbumInfo;
import com.edu.renrentong.entity.Children;
import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.entity.HTGZinfos;
import com.edu.renrentong.entity.LearningFeedback;
import com.edu.renrentong.entity.TeachClass;
import com.edu.renrentong.entity.TopicComment;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.PostRequest;
import com.valrivel.common.utils.GsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * The constants are paths, not full URLs; getDynamicDtail shows how one is joined after a
     * domain's base address.
     */
    public static final String CHILDLIST_URl = "/ucenterv1/interface/childList.action";

     public static final String TEACHER_URl= "/ucenterv1/interface/learningFeedBackList.action";

     public static final String PARENT_URl="/ucenterv1/interface/addLearningFeedBack.action";

     public static final String MESSAGE_NOTICE="/ucenterv1/mobile/getMyInfoList.action";


    public static  final String PHOTO_LIST="/rrtzone/interface/getAlbum.action";
    public static  final String  BLOG_URI="/rrtzone/interface/listBlog.action";
    public static  final String  HTML_INFO="/ucenterv1/mobile/getAnnouncementDetail.action?announcement.announcement";

    public static  final String  HTML_HN="/ucenterv1/mobile/noticeContent.action?outbox.message";
    public static  final String  HOMEWORK_NOTICE_DELETE="/ucenterv1/mobile/deleteNotice.action";
    public static  final String BLOG_DETAIL="/rrtzone/interface/descBlog.action";

    public static  final String BLOG_SEND_URI="/rrtzone/interface/sendBlog.action";
    public static  final String BLOG_LIKE_URI="/rrtzone/interface/dynamicClick.action";//点赞
    public static  final String BLOG_REPLY_URI="/rrtzone/interface/dynamicReply.action";//回复
    public static  final String BLOG_COMMENT_URI="/rrtzone/interface/dynamicComment.action";//评论

    public static final String ABLUM_CREAT="/rrtzone/interface/addAlbum.action";//创建相册

    public static final String ABLUM_UPDATE="/rrtzone/interface/updateAlbum.action";//修改相册

    public static final String BLOG_DELETE="/rrtzone/interface/deleteBlog.action";
    public static final String PICTURE_DTAIL="/rrtzone/interface/getPicture.action";
    public static final String DOING_DELETE="/rrtzone/interface/deleteDoing.action";
    public static final String PIC_UPLOAD="/rrtzone/interface/uploadPicture.action";
    public static final String PICTURE_LIST="/rrtzone/interface/getAlbumPicture.action";
    public static final String ABLUM_DELETE="/rrtzone/interface/deleteAlbum.action";
    public static final String PIC_DELETE="/rrtzone/interface/deletePicture.action";
    public static final String PIC_CHANGE="/rrtzone/interface/pictureTransfer.action";
    public static final String CLASS_URI="/ucenterv1/interface/getClassListByTeacherId.action";
    public static final String HWSUBMIT_URI="/ucenterv1/interface/addInboxHandHomework.action";



//-- common ----------------------------------------------------------------------------------
    /**
     * 获取服务信息
     *
     * @param ctx
     * @param url
     * @return 返回值为为空，则未成功获取到信息
     */
    public static String getInfoList(Context ctx, String url) {
        try {
            // Blocks until the reply arrives or the 6000 ms connect timeout passes.
            Response response = OkHttpUtils.get(url).connTimeOut(6000).execute();
            // A non-2xx status falls through to close the body and return null, the same result as
            // an IOException.
            if (response.isSuccessful()) {
                // string() reads the whole body and closes it, so only the failure path needs the
                // explicit close below.
                String result = response.body().string();
                return result;
            }
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 以post方式发送信息并返回响应结果
     *
     * @param ctx
     * @param url
     * @param param
     * @return 返回值为为空，服务端未给与任何反馈
     */
    public static String postInfolist(Context ctx, String url, String param,List<File> files) {
        try {
            Response response ;
            // files must not be null because size() is called outside any null check. An empty
            // list sends paramData alone, and a non-empty list also adds each file under the
            // attachment field.
            if(files.size()==0){
             response = OkHttpUtils.post(url)
                     .params("paramData", param)
                     .connTimeOut(5000).execute();
            }else{
              response = OkHttpUtils.post(url)
                        .params("paramData", param)
                        .connTimeOut(5000).addFileParams("attachment",files)
                        .execute();
            }
            if (response.isSuccessful()) {
                String result = response.body().string();
                return result;
            }
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     *获取教师班级列表信息
     * @param result   从服务端返回的数据
     * @return
     */
    public static List<TeachClass> getTeachInfo(String result){
        List<TeachClass> teachlist=new ArrayList<>();
        JSONObject obj;
        try {
            obj=new JSONObject(result);
            // optString yields an empty string when isSuccess is absent, so only an explicit "0"
            // counts as failure. Any other value, or no value at all, goes on to require a data
            // array.
            if (!obj.optString("isSuccess").equals("0")){
                // If data is missing or is not an array, getJSONArray throws JSONException, and
                // the method returns the still empty list.
                JSONArray array=obj.getJSONArray("data");

                for (int i=0;i<array.length();i++){
                    TeachClass teach=new TeachClass();
                    JSONObject object1=array.getJSONObject(i);
                    teach.setClassId(object1.optString("classId"));
                    teach.setClassName(object1.optString("className"));
                    teach.setSchoolName(object1.optString("schoolName"));
                    teach.setClassPhoto(object1.optString("classPhoto"));
                    teachlist.add(teach);
                }  }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result is never null. A failure flag or bad JSON leaves the list empty. If an
        // element fails part-way through, the classes parsed before it are still returned.
        return teachlist;
    }


    /**
     *  发送通信录还可以发的信息
     * @param url
     * @param param
     * @return
     */
    public static  boolean sendMessage(String url,String param){
        try {
            Response response=OkHttpUtils.post(url)
                    .connTimeOut(5000)
                    .params("paramData",param)
                    .execute();
           // The body is discarded unread and only the HTTP status decides the result. A 2xx reply
           // whose JSON reports failure still returns true.
           response.body().close();
           if(response.isSuccessful()){
               return true;
           }

        } catch (IOException e) {
            e.printStackTrace();
        }


        return  false;
    }

    /**
     * 短信 记录
     * @param result
     * @return
     */
    public static List<LearningFeedback> getFeedback(String result){
        List<LearningFeedback> list=new ArrayList<>();
        try {
            JSONObject obj=new JSONObject(result);
            // Uses the same envelope rule as getTeachInfo: anything but "0" is read as success.
            if (!obj.optString("isSuccess").equals("0")){

                JSONArray array=obj.getJSONArray("data");
                for (int i=0;i< array.length();i++){
                    LearningFeedback back=new LearningFeedback();
                    JSONObject object=array.getJSONObject(i);
                    back.setFeedBackDetail(object.optString("feedBackDetail"));
                    back.setRecievedName(object.optString("receivedName"));
                    back.setSendId(object.optString("feedBackUserId"));
                    back.setSendName(object.optString("feedBackUserName"));
                    back.setReceivedId(object.optString("receivedId"));
                    back.setFeedBackTime(object.optString("feedBackTime"));
                    back.setFeedBackId(object.optString("feedBackId"));
                    back.setClassId(object.optString("classId"));
                    back.setClassName(object.optString("className"));

                    // Each array element becomes one LearningFeedback, in server order.
                    list.add(back);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  list;
    }

//-------------------------------------------------------------------------------


        /**
         * 获取家长小孩信息
         *
         * @param result   从服务端获取到的数据
         * @return
         */
        public static List<Children> getChildInfo(String result){
            List<Children> infolist=new ArrayList<>();
            try {

            JSONObject obj=  new JSONObject(result);
            // Follows the same envelope handling as getTeachInfo, with each key copied onto the
            // matching Children setter.
            if (!obj.optString("isSuccess").equals("0")) {
                JSONArray array=obj.getJSONArray("data");


                for (int i=0;i<array.length();i++){
                    Children children=new Children();
                    JSONObject object1=array.getJSONObject(i);
                    children.setChildClass(object1.optString("childClass"));
                    children.setChildId(object1.optString("childId"));
                    children.setChildName(object1.optString("childName"));
                    children.setChildSchool(object1.optString("childSchool"));
                    children.setChildPhoto(object1.optString("childPhoto"));
                    children.setClassId(object1.optString("classId"));
                    infolist.add(children);
                }

            }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        // Returns an empty list rather than null when nothing could be parsed.
        return  infolist;
    }

    public static boolean sendBlog(String url,String paramData,List<File> files,List<String> names){
        try {
            Response response;
            // Follows the same empty-list rule as postInfolist. With files, names is added through
            // addUrlParams under attachmentFileName instead of going into the file fields.
            if (files.size()==0){
                response = OkHttpUtils.post(url)
                        .connTimeOut(6000)
                        .params("paramData", paramData)
                        .execute();
            }else{
                response = OkHttpUtils.post(url)
                        .connTimeOut(6000)
                        .params("paramData", paramData)
                        .addFileParams("attachment", files)
                        .addUrlParams("attachmentFileName",names)
                        .execute();
            }

            // As in sendMessage, success depends on the HTTP status alone and the reply text is
            // ignored.
            response.body().close();
            if (response.isSuccessful()){
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取动态详情
     * @param ctx
     * @param dynamicId
     * @return
     */
    public static ArrayList<TopicComment> getDynamicDtail(Context ctx, String dynamicId) {

        // This line runs outside the try, so ProcessUtil.getUser must return a user with a domain.
        // A failure here propagates to the caller instead of returning null.
        String BASE_BOTTOM_URL = ProcessUtil.getUser(ctx).getDomain().getBss_url() + BLOG_DETAIL;
        try {
            Response response = OkHttpUtils.get(BASE_BOTTOM_URL)
                    .connTimeOut(6000)
                    .params("paramData", dynamicId)

                    .execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                // The comments sit three levels down: data, then blog, then its commentList array.
                // getString on a nested value returns its JSON text, which is why each level is
                // parsed again.
                JSONObject jo = new JSONObject(result);
                String js = jo.getString("data");
                JSONObject jn = new JSONObject(js);
                String jon = jn.getString("blog");
                JSONObject jj = new JSONObject(jon);
                JSONArray list = jj.getJSONArray("commentList");
                ArrayList<TopicComment> list1 = new ArrayList<TopicComment>();
                for (int a = 0; a < list.length(); a++) {
                    // Each comment element is turned back into text and mapped by Gson onto
                    // TopicComment.
                    String ss = list.getString(a);
                    TopicComment bean = GsonUtil.fromJson(ss, TopicComment.class);
                    list1.add(bean);

                }
                return list1;
            }
            response.body().close();

            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

    /**
     * 获取域名信息
     * @param ctx
     * @return
     */
    public static Domain getDomain(Context ctx) {
        String url = null;
        // Init.isDebug picks between the debug and release lookup addresses stored as string
        // resources.
        if (Init.isDebug) {// 调试状态
            url = ctx.getResources().getString(R.string.url_get_dns_debug);// 测试地址
        } else {
            url = ctx.getResources().getString(R.string.url_get_dns_release);// 正式地址
        }
        try {
            Response response = OkHttpUtils.get(url)
                    .connTimeOut(5000).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                // The reply must be a JSON array, and only its first element is mapped onto
                // Domain. An empty array makes getString(0) throw, and the method returns null.
                JSONArray jo=new JSONArray(result);
                String dao=jo.getString(0);
                Domain domain=GsonUtil.fromJson(dao,Domain.class);



                return domain;
            }
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取相册列表
     * @param ctx
     * @param photolistUrl
     * @param param
     * @return
     */
    public static AlbumInfo getPhotoList(Context ctx,String photolistUrl,String param){

        AlbumInfo info=null;
        try {
            Response response=OkHttpUtils.get(photolistUrl)
                    .connTimeOut(5000)
                    .params("paramData",param)
                    .execute();
            if (response.isSuccessful()){
              String photo=response.body().string();
                 // The whole reply is mapped onto AlbumInfo. info stays null on a non-2xx status
                 // or any exception.
                 info=GsonUtil.fromJson(photo,AlbumInfo.class);
            }
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 获取相册详情
     * @param ctx
     * @param url
     * @param ID
     * @return
     */
    public static AblumInfo getAblumDtail(Context ctx,String url,String ID){
        AblumInfo info=null;
        try {
            Response response=OkHttpUtils.get(url)
                    .connTimeOut(5000)
                    .params("paramData",ID)
                    .execute();
            if (response.isSuccessful()){
                String photo=response.body().string();
                // Maps onto AblumInfo, a separate type from the AlbumInfo used by getPhotoList.
                info=GsonUtil.fromJson(photo,AblumInfo.class);

            }
            response.body().close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     *改变权限等相册信息
     */
    public static String changeAblum(Context ctx,String url,String foruse){

        String info=null;
        try {
            // Sends the change as a GET and returns the raw reply text for the caller to inspect,
            // or null if the request failed.
            Response response=OkHttpUtils.get(url)
                    .connTimeOut(5000)
                    .params("paramData",foruse)
                    .execute();
            if (response.isSuccessful()){
                info=response.body().string();

            }
            response.body().close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 上传图片到bbs
     * @param ctx
     * @param url
     * @param value
     * @param files
     * @param names
     * @return
     */
    public static String uploadPic(Context ctx, String url, String value, List<File> files,List<String> names){
        String info;
        String isSuccess=null;
        try {
            // Unlike postInfolist there is no empty-list branch, so addFileParams always runs with
            // whatever files list is passed.
            Response response=OkHttpUtils.post(url)
                    .connTimeOut(6000)
                    .params("paramData",value)
                    .addFileParams("attachment", files)
                    .addUrlParams("attachmentFileName",names)
                    .execute();
            if (response.isSuccessful()){
                 info=response.body().string();
                JSONObject jo=new JSONObject(info);
                // Returns only the isSuccess field. That is an empty string if the reply lacks the
                // field, and null if the request failed or the reply was not JSON.
                isSuccess=jo.optString("isSuccess");

            }
            response.body().close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;

    }

    /**
     * 删除相册回调
     * @param ctx
     * @param url
     * @param ID
     * @return
     */
    public static String deleAblum(Context ctx,String url, String ID) {
        String info;
        String isSuccess=null;
        try {
            Response response=OkHttpUtils.get(url)
                    .connTimeOut(6000)
                    .params("paramData",ID)
                    .execute();
            if (response.isSuccessful()){
                info=response.body().string();
                JSONObject jo=new JSONObject(info);
                // Same result rule as uploadPic: the isSuccess text, or null on any failure.
                isSuccess=jo.optString("isSuccess");

            }
            response.body().close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;

    }

    public static HTGZinfos getInfos(Context ctx,String url,String para){
        HTGZinfos zinfos;
        try {
            Response response=OkHttpUtils.get(url)
                    .connTimeOut(5000)
                    .params("paramData",para)
                    .execute();
            if (response.isSuccessful()){
               String info= response.body().string();
                zinfos = GsonUtil.fromJson(info,HTGZinfos.class);

                // The Gson result is accepted only when msg equals the literal success text. Any
                // other msg, or a null mapping or msg, ends in null through the catch.
                if (zinfos.msg.equals("成功")){
                    return zinfos;
                }
            }
            response.body().close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null ;
    }
}
