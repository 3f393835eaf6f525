package com.valrivel.common.http.listener;

import com.valrivel.common.exception.DataParseError;

/**
 * 返回数据解析器: turns the reply body (the whole text the server sent) into the result object.
 */
public interface Parser<T> {

    T parse(String str) throws DataParseError;
}
