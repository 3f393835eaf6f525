/*
 * Steps a dispatcher runs in order: route, save, then notify and acknowledge.
 */
package com.edu.renrentong.business.message;

import org.json.JSONException;

public  interface MessageProcesser {
    boolean route() throws Exception;
    boolean save() throws Exception;
    void sendNotify();
    void sendAck() throws JSONException;
}
