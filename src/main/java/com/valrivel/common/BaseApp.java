package com.valrivel.common;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用基类: keeps the application object so that code without a Context of its own can reach
 * the application context through {@link #getContext()}.
 */
public class BaseApp extends Application {

    private static BaseApp instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 图片加载（头像、缩略图）使用前须初始化一次
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * 获取应用上下文
     *
     * @return the application context, null before the application is created
     */
    public static Context getContext() {
        return instance;
    }
}
