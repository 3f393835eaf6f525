/*
 * Adapts ErrorHelper to bodies decoded as BJQCodeMsg. A body counts as a business error when it
 * decodes and does not report success, and its display text is the msg field. Any exception while
 * decoding is swallowed, which yields false or an empty string.
 */
package com.edu.renrentong.api;

import com.edu.renrentong.entity.BJQCodeMsg;
import com.valrivel.common.utils.GsonUtil;

public class BJQErrorHelper extends ErrorHelper {

    public BJQErrorHelper() {
    }

    @Override
    public boolean isBizError(String errorMsg) {

        boolean falg = false;
        try {

            BJQCodeMsg bjqCodeMsg = GsonUtil.fromJson(errorMsg, BJQCodeMsg.class);

            // A body that fails to decode ends in the catch and leaves the result false, so
            // ErrorHelper.getMessage goes on to its status check.
            if (!bjqCodeMsg.isSuccess()) {
                falg = true;
            }
        } catch (Exception e) {
        }

        return falg;
    }

    @Override
    protected String parseBizError(String errorMsg) {
        String errorInfo = "";

        try {
            BJQCodeMsg bjqCodeMsg = GsonUtil.fromJson(errorMsg, BJQCodeMsg.class);
            errorInfo = bjqCodeMsg.msg;

        } catch (Exception e) {
        }

        return errorInfo;
    }
}
