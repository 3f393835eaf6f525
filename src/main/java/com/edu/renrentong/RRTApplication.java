/*
 * Application class whose static block sets how long the JVM caches DNS answers, and whose startup
 * clears the saved current user id when that user's stored domain reports missing entries, then
 * logs the memory limits. It also keeps process-wide state that other code reads and writes: a
 * static map returned by getGlobData, a map SDK manager created once by initEngineManager, and a
 * static flag that MyGeneralListener sets from the key-check result.
 */
package com.edu.renrentong;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.http.MacyAndLarry;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.PreferencesUtils;
import com.edu.renrentong.util.ProcessUtil;
import com.valrivel.common.BaseApp;

import java.security.Security;
import java.util.Map;

public class RRTApplication extends BaseApp {

	static {
		//  DNS缓存一天
		Security.setProperty("networkaddress.cache.ttl", String.valueOf(24 * 60
				* 60));
		// Successful DNS lookups are cached for 24*60*60 = 86400 seconds. Failed lookups are not
		// cached, so they are retried on the next lookup. This runs in a static block, so it is set
		// before any lookup this class makes.
		Security.setProperty("networkaddress.cache.negative.ttl", String
				.valueOf(0));
	}

	private MacyAndLarry macyAndLarry;

	private String hostApi;

	/**
	 * Static, so every instance and caller of getGlobData gets the same map, and a change made by
	 * one is seen by all.
	 */
	private static Map<String,Object> globData = new ArrayMap<String,Object>();

	private static final String TAG = "MacyAndLarry";

    public static BMapManager mBMapManager = null;

    public RRTApplication()
    {

    }

    @Override
	public void onCreate() {

		super.onCreate();
		checkDomain();

		// 先获取，然后打印日志，类似下面格式
		// 当前应用可用堆大小为：64M
		// 当前应用可用内存大小为：4M
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass already reports megabytes, so it is logged as is.
		int heap = am.getMemoryClass();
		long max = Runtime.getRuntime().maxMemory();
		LogUtil.i("当前应用可用堆大小为：" + heap + "M");
		// maxMemory is in bytes, and integer division by 1024*1024 gives whole megabytes; for
		// example 67108864 bytes logs as 64M.
		LogUtil.i("当前应用可用内存大小为：" + max / (1024 * 1024) + "M");
	}

	/**
	 * Acts only when both a saved user and a non-empty "area_name" preference exist, and the
	 * user's domain reports hasNull; the stored current user id is then deleted, which the log
	 * message ties to logging in again.
	 */
	private void checkDomain() {
		User user = ProcessUtil.getUser(this);
		String UUID = PreferencesUtils.getString(getContext(), "area_name");
		if(user != null && !TextUtils.isEmpty(UUID)){
			Domain domain = user.getDomain();
			if(domain != null && domain.hasNull()){
				LogUtil.i("对应业务升级，部分域名缺失，重新登录");
				ProcessUtil.deleteCurUserId(getContext());
			}
		}
	}

	public Map<String,Object> getGlobData(){
		return globData;
	}


	//地图相关
    public void initEngineManager(Context context) {
        // Only the first call creates and initialises the manager. Later calls do nothing,
        // whatever context they pass and even if that first init returned false.
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
            if (!mBMapManager.init(new MyGeneralListener())) {
                Log.e(TAG, "BMapManager  初始化错误!T");
            }
        }
    }

    // 常用事件监听，用来处理通常的网络错误，授权验证错误等
    static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
            // Only codes 2 and 3 are logged; any other value is ignored.
            if (iError == 2) {
                Log.e(TAG, "MKEvent.ERROR_NETWORK_CONNECT");
            } else if (iError == 3) {
                Log.e(TAG, "MKEvent.ERROR_NETWORK_DATA");
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            // 非零值表示key验证未通过
            if (iError != 0) {
                // 授权Key错误：
                Log.e(TAG, "授权Key错误");
                // Writes the static m_bKeyRight flag, so any code reading it sees the latest
                // key-check result.
                m_bKeyRight = false;
            } else {
                m_bKeyRight = true;
            }
        }
    }

    /**
     * Starts true and becomes false only after onGetPermissionState reports a non-zero code.
     */
    public static boolean m_bKeyRight = true;	// 授权Key正确，验证通过

    //时钟校准
    public static long sNFOldTime = 0;

}
