/*
 * Plain stand-in for the QQ SDK's QQShare constants (com.tencent.connect.share), which no registry
 * serves: the Bundle keys and the share type the app puts into a Tencent.shareToQQ request. The
 * values are this stand-in's own.
 */
package com.tencent.connect.share;

public class QQShare {
	/** Key of the local path of the image to share. */
	public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
	/** Key of the kind of share. */
	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	/** Kind of share: a single image. */
	public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;

	private QQShare() {
	}
}
