/*
 * Event holding a Bundle, a success flag and an error message; the empty constructor leaves the
 * bundle null.
 */
package com.edu.renrentong.business.event;

import android.os.Bundle;

public class WebEvent {
    public Bundle mbundle;
    public boolean isSuccess;
    public String errorMsg;

    public WebEvent(Bundle bundle) {
        mbundle = bundle;
    }

    public WebEvent() {

    }
}
