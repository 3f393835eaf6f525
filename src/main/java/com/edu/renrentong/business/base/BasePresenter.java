/*
 * Base for presenters: the constructor keeps nothing, and convertError returns a VolleyError
 * unchanged but replaces any other throwable with a new, empty VolleyError.
 */
package com.edu.renrentong.business.base;

import com.android.volley.VolleyError;

/**
 * 所有P实现的通用接口
 */

public class BasePresenter {
    public BasePresenter(Model model,MVPView view) {
    }

    protected VolleyError convertError(Throwable e) {
        if (e instanceof VolleyError ){//自定义转换类
            return (VolleyError) e;
        }else {
            return new VolleyError();
        }
    }
}
