/*
 * Base for parsers whose reply wraps its payload in a data member: parse unwraps it and hands the
 * element to the subclass's parseData. Because parse is final, that unwrapping stays the same for
 * every subclass.
 */
package com.edu.renrentong.api.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

/**
 * 请求返回数据基础解析类
 * @param <T>
 */
public abstract class BaseBjqParser<T> implements Parser<T> {

	@Override
	public final T parse(String data) throws DataParseError{
		try {
		JsonParser parser=new JsonParser();          //创建JSON解析器
        JsonObject jsonObject=(JsonObject) parser.parse(data);  //创建JsonObject对象
        if (jsonObject.has("data"))
		{
			return parseData(jsonObject.get("data"));
		} else {
			throw new DataParseError("数据格式有误");
		}
		} catch (Exception e)
		{
			// Every failure ends here as a new DataParseError with the same fixed message. That
			// includes a missing data member and errors thrown by parseData.
			throw new DataParseError("数据格式有误");
		}
	}

	public abstract T parseMap(JsonElement data) throws DataParseError;

	public abstract T parseData(JsonElement data) throws DataParseError;


}
