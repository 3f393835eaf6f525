/*
 * Stand-in for the image banner library's OnBannerClickListener (com.youth.banner.listener), which
 * no registry serves. Written for this app: told when the user taps the banner.
 */
package com.youth.banner.listener;

public interface OnBannerClickListener {
	/**
	 * @param position the tapped image, counted from 1 (the first image of setImages is 1)
	 */
	void OnBannerClick(int position);
}
