/*
 * Shows the outcome of a WeChat payment when the SDK delivers a pay response; other response types
 * are ignored.
 */
package com.edu.renrentong.wxapi;

import com.edu.renrentong.activity.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			int code = baseResp.errCode;
			// errCode 0 toasts success and keeps the activity open; -1 and -2 toast failure or
			// cancel and finish; any other code toasts failure, sets result -1 and finishes.
			switch (code) {
				case -1:
					showToast("支付失败");
					this.finish();
					break;
                case 0:
                    showToast("支付成功");
                    break;
                case -2:
                    showToast("支付取消");
                    this.finish();
                    break;
                default:
					showToast("支付失败");
                    setResult(-1);
					this.finish();
			}
		}
    }
}
