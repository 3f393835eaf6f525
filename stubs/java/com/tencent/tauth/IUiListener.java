/*
 * Plain stand-in for the QQ SDK's IUiListener (com.tencent.tauth), which no registry serves. The
 * three outcomes of a QQ sign-in, share or query, as the app implements them.
 */
package com.tencent.tauth;

public interface IUiListener {
	/** Success; o is the reply (a JSONObject). The stand-in never reports success. */
	void onComplete(Object o);

	void onError(UiError uiError);

	void onCancel();
}
