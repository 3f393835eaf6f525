/*
 * Callback pair a scrolling view can invoke to report downward or upward scroll direction.
 */
package com.edu.renrentong.widget.page;

public interface OnDetectScrollListener {
    void onDownScrolling();
    void onUpScrolling();
}
