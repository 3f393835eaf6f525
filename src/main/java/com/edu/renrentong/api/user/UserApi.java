/*
 * Builds and sends the app's user-account requests: DDNS lookup, account checks, password and
 * third-party login, profile lookup and edits, header image upload, logout and the teacher–class
 * lookup. Each method fills a VcomApi (or an UploadRequest) with form parameters, wraps it in a
 * GsonRequest, an UploadRequest or a VCRequest with a parser for the reply, and hands it to
 * RequestManager.doRequest. Results reach the caller through the passed listeners. Profile lookup,
 * header upload, profile edit and logout identify the caller with user_name, device_type,
 * device_identifier and time read from BaseApi. Where a LocalProcessor is passed, it is attached
 * before the request is sent.
 */
package com.edu.renrentong.api.user;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.api.parser.CodeParser;
import com.edu.renrentong.api.parser.FriendParser;
import com.edu.renrentong.api.parser.RelationInfoParser;
import com.edu.renrentong.api.parser.TeacherClassInfoParser;
import com.edu.renrentong.api.parser.UserParser;
import com.edu.renrentong.entity.ClassItem;
import com.edu.renrentong.entity.CodeMessage;
import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.DeviceUtil;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.Md5Util;
import com.edu.renrentong.util.SHAUtil;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.GsonRequest;
import com.valrivel.common.http.request.UploadRequest;
import com.valrivel.common.http.request.VCRequest;

import java.io.File;
import java.util.List;

public class UserApi extends BaseApi {

    /**
     * 查询ddns server的外网地址和端口号
     */
    public static Request<?> getDDNS(Context ctx, Response.Listener<List<Domain>> responseListener, Response.ErrorListener errorListener) {
        String ddnsUrl = "";
        // Init.isDebug picks between the debug and release DDNS URLs in string resources; unlike
        // the other methods, this URL is not built through BaseApi.getApiUrl.
        if (Init.isDebug) {
            ddnsUrl = ctx.getResources().getString(R.string.url_get_dns_debug);
        } else {
            ddnsUrl = ctx.getResources().getString(R.string.url_get_dns_release);
        }
        // Explicit GET with no parameters added.
        VcomApi vcApi = new VcomApi(VcomApi.HttpMethod.GET, ddnsUrl);
        GsonRequest<List<Domain>> gsonRequest = new GsonRequest<List<Domain>>(ctx, vcApi,
                responseListener, errorListener) {

        };
        // Returns whatever RequestManager.doRequest returns; this is the only method here that
        // hands a request back to its caller.
        return RequestManager.doRequest(gsonRequest,ctx);
    }

    /**
     * 按手机号查询关联账号列表
     */
    public static void checkRelationAccount(Context context, String mobile, Response.Listener<List<Friend>> responseListener, Response.ErrorListener errorListener, LocalProcessor<List<Friend>> localProcessor) {
        // Uses the same url_check_account endpoint and mobile parameter as checkAccount; only the
        // parser differs, since RelationInfoParser reads the reply as a list of Friend entries
        // instead of one User.
        VcomApi vcApi = new VcomApi(BaseApi.getApiUrl(R.string.url_check_account));
        vcApi.addParams("mobile", mobile);
        VCRequest<List<Friend>> vcRequest = new VCRequest<List<Friend>>(context, vcApi, responseListener, errorListener, new RelationInfoParser());
        vcRequest.setLocalProccessor(localProcessor);
        RequestManager.doRequest(vcRequest, context);
    }

    /**
     * 检查账号是否存在
     */
    @Deprecated
    public static void checkAccount(Context context, String mobile, Response.Listener<User> responseListener, Response.ErrorListener errorListener) {
        VcomApi vcApi = new VcomApi(BaseApi.getApiUrl(R.string.url_check_account));
        vcApi.addParams("mobile", mobile);
        VCRequest<User> vcRequest = new VCRequest<User>(context, vcApi, responseListener, errorListener, new UserParser());
        RequestManager.doRequest(vcRequest, context);
    }

    /**
     * 登录接口
     * @param userName 用户名
     * @param pwd 密码
     */
    public static void doLogin(Context ctx, String userName, String pwd, Response.Listener<User> responseListener, Response.ErrorListener errorListener, LocalProcessor<User> localProcessor) {
        // time is read once and reused for both the signature and the time parameter, so the two
        // always carry the same value.
        long time = BaseApi.getTime();
        // cleanDevId runs before the identifier is read, so the identifier that is signed and sent
        // is the one available after that call.
        DeviceUtil.cleanDevId(ctx);
        String deviceIdentifier = BaseApi.getDeviceIdentifier();
        // The signature is computed from the password as entered, while user_password below is
        // sent after passing through Md5Util.getMD5.
        String security_sign = SHAUtil.generateCode(userName, pwd,deviceIdentifier, time);
        VcomApi vcApi = new VcomApi(BaseApi.getApiUrl(R.string.url_login));
        vcApi.addParams("device_type", BaseApi.getDeviceType());
        vcApi.addParams("device_identifier", deviceIdentifier);
        vcApi.addParams("user_name", userName);
        vcApi.addParams("time", time);
        // Fixed at "0" here; otherLogin sends the caller's loginType under the same key.
        vcApi.addParams("loginType", "0");
        vcApi.addParams("security_sign", security_sign);
        vcApi.addParams("user_password", Md5Util.getMD5(pwd));
        vcApi.addParams("clientType", 1);
        VCRequest<User> vcRequest = new VCRequest<User>(ctx, vcApi, responseListener, errorListener, new UserParser());
        vcRequest.setLocalProccessor(localProcessor);
        RequestManager.doRequest(vcRequest, ctx);

    }

    //第三方登录
    public static void otherLogin(Context ctx, String userName, String pwd,String loginType,String openId,String other,Response.Listener<User> responseListener, Response.ErrorListener errorListener, LocalProcessor<User> localProcessor) {
        // Follows doLogin's time and device steps but sends no security_sign; instead it adds
        // loginType, openId and other (sent as authorizationType) as given.
        long time = BaseApi.getTime();
        DeviceUtil.cleanDevId(ctx);
        String deviceIdentifier = BaseApi.getDeviceIdentifier();
        VcomApi vcApi = new VcomApi(BaseApi.getApiUrl(R.string.url_login));
        vcApi.addParams("device_type", BaseApi.getDeviceType());
        vcApi.addParams("device_identifier", deviceIdentifier);
        vcApi.addParams("user_name", userName);
        vcApi.addParams("time", time);
        vcApi.addParams("user_password", Md5Util.getMD5(pwd));
        vcApi.addParams("clientType", 1);
        vcApi.addParams("loginType", loginType);
        vcApi.addParams("openId", openId);
        vcApi.addParams("authorizationType", other);
        VCRequest<User> vcRequest = new VCRequest<User>(ctx, vcApi, responseListener, errorListener, new UserParser());
        vcRequest.setLocalProccessor(localProcessor);
        RequestManager.doRequest(vcRequest, ctx);

    }

    /**
     * 系统内查看别的用户的个人信息
     */
    public static void getOtherProfie(Context context,String other_user_id, Response.Listener<Friend> responseListener, Response.ErrorListener errorListener, LocalProcessor<Friend> localProcessor) {
        // Sends the viewer's own user_name and device fields plus other_user_id for the profile to
        // fetch; FriendParser turns the reply into a Friend.
        VcomApi vcApi = new VcomApi(BaseApi.getApiUrl(R.string.url_get_other_profie));
        vcApi.addParams("user_name", BaseApi.getUserName());
        vcApi.addParams("device_type", BaseApi.getDeviceType());
        vcApi.addParams("device_identifier", BaseApi.getDeviceIdentifier());
        vcApi.addParams("time", BaseApi.getTime());
        vcApi.addParams("other_user_id", other_user_id);
        VCRequest<Friend> vcRequest = new VCRequest<Friend>(context, vcApi, responseListener, errorListener, new FriendParser()) {

        };
        RequestManager.doRequest(vcRequest, context);
    }

    public static void setHeader(Context context,File header_image, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        // Multipart fields are added as text, so time is turned into a string by concatenation,
        // and the image goes under header_image. The raw reply string reaches responseListener
        // without any parser.
        UploadRequest uploadRequest = new UploadRequest(BaseApi.getApiUrl(R.string.url_set_header), responseListener, errorListener);
        uploadRequest.addMultipartParam("user_name", BaseApi.getUserName());
        uploadRequest.addMultipartParam("device_type", BaseApi.getDeviceType());
        uploadRequest.addMultipartParam("device_identifier", BaseApi.getDeviceIdentifier());
        uploadRequest.addMultipartParam("time", BaseApi.getTime() + "");
        uploadRequest.addFile("header_image",header_image);
        RequestManager.doRequest(uploadRequest,context);
    }

    /**
     * Sends the whole profile every time: the field chosen by whichField takes value, and every
     * other field is copied from BaseApi.getUser(). whichField 0 = sign, 1 = sex, 2 = email, 3 =
     * header_image_url, 4 = real_name, 5 = nick_name; for example, whichField 2 with value "x"
     * sends email "x" with the stored sex, sign and header image URL.
     */
    public static void modifyProfile(Context ctx, int whichField, String value, Response.Listener<User> responseListener, Response.ErrorListener errorListener, LocalProcessor<User> localProcessor) {

        VcomApi vcApi = new VcomApi(BaseApi.getApiUrl(R.string.url_modify_profile));
        // getUser() must return a user; a null one throws NullPointerException at
        // user.getRealName().
        User user = BaseApi.getUser();
        vcApi.addParams("user_name", BaseApi.getUserName());
        vcApi.addParams("time", BaseApi.getTime());
        // security_sign here comes from BaseApi.getIdentifier(), not from SHAUtil as in doLogin.
        vcApi.addParams("security_sign", BaseApi.getIdentifier());
        vcApi.addParams("device_type", BaseApi.getDeviceType());
        vcApi.addParams("device_identifier", BaseApi.getDeviceIdentifier());
        vcApi.addParams("real_name", user.getRealName());
        vcApi.addParams("nick_name", user.getNickName());
        vcApi.addParams("verify_when_follow", user.getVerifyState());
        // Any whichField outside 0–5 matches no case, so sex, sign, header_image_url and email are
        // left out of the request.
        switch (whichField) {
            case 0://sign
                vcApi.addParams("sex", user.getGender());
                vcApi.addParams("sign", value);
                vcApi.addParams("header_image_url", user.getHeader_image_url());
                vcApi.addParams("email", user.getEmail());
                break;
            case 1://gender
                vcApi.addParams("sex", value);
                vcApi.addParams("sign", user.getSign());
                vcApi.addParams("header_image_url", user.getHeader_image_url());
                vcApi.addParams("email", user.getEmail());
                break;
            case 2://email
                vcApi.addParams("sex", user.getGender());
                vcApi.addParams("sign", user.getSign());
                vcApi.addParams("header_image_url", user.getHeader_image_url());
                vcApi.addParams("email", value);
                break;
            case 3://head_image
                vcApi.addParams("sex", user.getGender());
                vcApi.addParams("sign", user.getSign());
                vcApi.addParams("header_image_url", value);
                vcApi.addParams("email", user.getEmail());
                break;
            case 4://real_name
            case 5://nick_name
                // Cases 4 and 5 share this branch and the ternary picks the key, so 5 adds
                // nick_name with value; the stored real_name and nick_name were already added
                // above, so the new one is added after them.
                vcApi.addParams(whichField == 4 ? "real_name" : "nick_name", value);
                vcApi.addParams("sex", user.getGender());
                vcApi.addParams("sign", user.getSign());
                vcApi.addParams("header_image_url", user.getHeader_image_url());
                vcApi.addParams("email", user.getEmail());
                break;
        }
        VCRequest<User> vcRequest = new VCRequest<User>(ctx, vcApi, responseListener, errorListener, new UserParser());
        vcRequest.setLocalProccessor(localProcessor);
        RequestManager.doRequest(vcRequest, ctx);
    }

    /**
     * 登出
     */
    public static void doLogOut(Context ctx, Response.Listener<CodeMessage> responseListener, Response.ErrorListener errorListener) {
        // POST is named explicitly with a third constructor argument of 3000, the same number
        // VersionApi assigns to time_out; the reply is read by CodeParser as a CodeMessage.
        VcomApi vcApi = new VcomApi(VcomApi.HttpMethod.POST, BaseApi.getApiUrl(R.string.url_logout), 3000);
        vcApi.addParams("user_name", BaseApi.getUserName());
        vcApi.addParams("device_type", BaseApi.getDeviceType());
        vcApi.addParams("device_identifier", BaseApi.getDeviceIdentifier());
        vcApi.addParams("time", BaseApi.getTime());
        VCRequest<CodeMessage> gsonRequest = new VCRequest<CodeMessage>(ctx, vcApi, responseListener, errorListener, new CodeParser());
        RequestManager.doRequest(gsonRequest, ctx);
    }

    /**
     * 获取老师班级关系
     */
    public static void getTeacherClassInfo(Context ctx,Response.Listener<List<ClassItem>> responseListener,Response.ErrorListener errorListener){
        // Only user_name is sent, without device or time fields; TeacherClassInfoParser returns
        // the classes as a list of ClassItem.
        VcomApi vcApi = new VcomApi(BaseApi.getApiUrl(R.string.url_get_teacher_class_relation));
        vcApi.addParams("user_name", BaseApi.getUserName());
        VCRequest<List<ClassItem>> vcRequest = new VCRequest<List<ClassItem>>(ctx,vcApi,responseListener,errorListener,new TeacherClassInfoParser());
        RequestManager.doRequest(vcRequest,ctx);
    }
}
