package com.valrivel.common.http.config;

/**
 * 网络请求配置
 */
public class RequestConfig {

    /**
     * 普通请求超时时间(毫秒)
     */
    public static final int DEFAULT_TIME_OUT = 15 * 1000;

    /**
     * 上传文件超时时间(毫秒)
     */
    public static final int UPLOAD_TIME_OUT = 60 * 1000;

    /**
     * 请求参数及返回结果的默认编码
     */
    public static final String ENCODING = "UTF-8";
}
