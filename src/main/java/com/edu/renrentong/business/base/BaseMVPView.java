/*
 * Shared view contract: presenters report failures through onError and wrap work in showLoading
 * and dismissLoading.
 */
package com.edu.renrentong.business.base;

import com.android.volley.VolleyError;

/**
 * 所有视图的通用接口
 */

public interface BaseMVPView extends MVPView {
    //统一处理错误  参数可以换成自定义的错误类
    void onError(VolleyError error);

    void showLoading();

    void dismissLoading();
}
