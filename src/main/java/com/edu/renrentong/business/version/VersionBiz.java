/*
 * Asks the server for the latest app build and announces it on the default EventBus. checkUpdate
 * sends one request through VersionApi. The success listener compares the server's version_id with
 * the installed code from UpdateUtil and posts the response only when the server's is newer. A
 * failure is only logged, so subscribers hear nothing when the check fails or no update exists.
 */
package com.edu.renrentong.business.version;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.version.VersionApi;
import com.edu.renrentong.entity.UxinVersion;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.UpdateUtil;

import de.greenrobot.event.EventBus;

public class VersionBiz {


    public void checkUpdate(final Context context) {
        Response.Listener<UxinVersion> listener = new Response.Listener<UxinVersion>() {
            @Override
            public void onResponse(UxinVersion response) {
                int curVersionCode = UpdateUtil.getCurSetupVersionId(context);
                Log.e("DEV_TEST:" , "response.getVersion_id():" + response.getVersion_id());
                Log.e("DEV_TEST:" , "curVersionCode:" + curVersionCode);
                // The comparison is strict: server 12 against installed 12 posts nothing, and
                // server 13 against installed 12 posts the response with hasNewVersion set.
                if (response.getVersion_id() > curVersionCode) {
                    response.hasNewVersion = true;
                    EventBus.getDefault().post(response);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = new ErrorHelper().getMessage(context, error);
                LogUtil.e("获取更新信息失败："+errorMsg);
            }
        };

        // Returns at once; the result arrives later through one of the two listeners above.
        VersionApi.getNewVersion(context, listener, errorListener);

    }

}
