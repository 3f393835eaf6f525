/*
 * Event object with a single mutable flag, showContactTip, which defaults to false.
 */
package com.edu.renrentong.business.event;

public class MainEvent {
    public boolean showContactTip;
}
