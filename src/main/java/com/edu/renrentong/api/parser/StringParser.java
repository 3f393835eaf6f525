/*
 * Passes the response body through unchanged, for endpoints whose result is used as plain text.
 */
package com.edu.renrentong.api.parser;

import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

/**
 * 字符串格式解析器
 */
public class StringParser implements Parser<String>{

	@Override
	public String parse(String str) throws DataParseError{
		return str;
	}
}
