/*
 * Turns a JSON response string into an entity. A top-level error object is converted into an
 * exception; otherwise the supplied Parser builds the result from the parsed object.
 */
package com.edu.renrentong.util;

import com.edu.renrentong.entity.ApplicationEntity;
import com.edu.renrentong.entity.CodeMessage;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.exception.BaseException;
import com.edu.renrentong.exception.ParseException;
import com.edu.renrentong.parser.Parser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util for parsing JSON responses
 */
public class JSONUtils {
    private static final boolean DEBUG = false;
    /**
     * 消费请求
     * @param parser 解析器
     * @param string 请求回来的响应结果
     * @throws BaseException
     * @throws IOException
     * @throws ParseException
     */
    public static ApplicationEntity consume(Parser<? extends ApplicationEntity> parser, String string) throws ParseException, BaseException, IOException {
        JSONObject json;
        try {
            json = new JSONObject(string);
            // The error check runs first, so a reply that carries error never reaches the parser,
            // even when it also has data.
            if (json.has("error")) {
                CodeMessage sMessage = new CodeMessage();
                JSONObject object = json.getJSONObject("error");
                if (object.has("code")) {
                    sMessage.setCode(object.getString("code"));
                }
                if (object.has("message")) {
                    sMessage.setMessage(object.getString("message"));
                }
                // Code "1011" maps to ParseException and every other code to BaseException, both
                // carrying the server message. An error object without code makes getString throw,
                // and the catch below reports that as a BaseException.
                if (StringUtil.getNotNullStr(object.getString("code")).equals("1011")) {
                    throw new ParseException(sMessage
                            .getMessage());
                } else {
                    throw new BaseException(sMessage.getMessage());
                }
            }
            return parser.parse(json);
        } catch (JSONException ex) {
            // Malformed JSON surfaces as BaseException, with the JSON library's message appended.
            throw new BaseException("Error parsing JSON response: " + ex.getMessage());
        }
    }

    /**
     * 组合消息得到所有的信息
     * @param obj
     * @return
     */
    public static Group<Group<ApplicationEntity>> parseALLMsg(String obj) {
        return null;
    }
}
