/*
 * Event object carrying one immutable flag, need_update, fixed when constructed.
 */
package com.edu.renrentong.business.event;

public class ContactUpdateEvent {

    public final boolean need_update;

    public ContactUpdateEvent(boolean need_update) {
        this.need_update = need_update;
    }
}
