/*
 * Stand-in for the zoomable image view library's PhotoView (uk.co.senab.photoview), which no
 * registry serves. Here it is a plain ImageView: it shows the image (no pinch zoom), which is all
 * the app asks of it.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
