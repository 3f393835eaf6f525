/*
 * Stand-in for the image banner library's ImageLoader (com.youth.banner.loader), which no registry
 * serves. Written for this app: the app subclasses it to say how one banner image is put into its
 * ImageView (for example with Glide).
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
	/**
	 * @param context   the banner's context
	 * @param path      one element of the list given to Banner.setImages (a URL, a file, …)
	 * @param imageView the view to show it in
	 */
	public abstract void displayImage(Context context, Object path, ImageView imageView);
}
