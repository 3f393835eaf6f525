/*
 * Logs the raw response body at info level and returns it unchanged; no parsing takes place.
 */
package com.edu.renrentong.api.parser;

import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.edu.renrentong.util.LogUtil;

public class ParentFriendNewsIdParser implements Parser<String> {

    @Override
    public String parse(String str) throws DataParseError {
        LogUtil.i("ParentFriendNewsIdParser: " + str);
        return str;
    }
}
