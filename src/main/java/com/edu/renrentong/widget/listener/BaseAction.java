/*
 * Single callback, onAction, for the presentation an implementer performs.
 */
package com.edu.renrentong.widget.listener;

public interface BaseAction {
    /**
     * 呈现方式
     */
    public void onAction();
}
