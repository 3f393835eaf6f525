/*
 * A single callback that receives the clicked item's View.
 */
package com.edu.renrentong.adapter.listener;

import android.view.View;

public interface AdertisAdapterListener {
    void onItemClick(View view);
}
