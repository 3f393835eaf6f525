/*
 * Plain stand-in for the newer WeChat SDK's IWXAPIEventHandler (com.tencent.mm.opensdk.openapi),
 * which no registry serves: what a WeChat request or reply is handed to.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
