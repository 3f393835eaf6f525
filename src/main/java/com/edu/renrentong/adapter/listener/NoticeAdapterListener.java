/*
 * Row callbacks, each receiving the clicked View, for clicks on the voice, sign info, image and
 * head, and for a long click on multimedia.
 */
package com.edu.renrentong.adapter.listener;

import android.view.View;

public interface NoticeAdapterListener {

    void voiceOnClick(View view);

    void multimediaOnLongClick(View view);

    void signInfoOnClick(View view);

    void imageOnClick(View view);

    void headOnClick(View view);

}
