/*
 * Parses the reply to sending a leave request by delegating the raw string to a new
 * NoticeThemeSendParser, so its result and errors match that parser's.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.MessageTheme;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

/**
 * 发请假条（url_send_message）的返回，与发送通知主题同形，按 NoticeThemeSendParser 读：
 * {"sender_id","receiver_id","message_id","message_type","recivers","text","created_at"}
 */
public class LeaveSendParser implements Parser<MessageTheme> {

	@Override
	public MessageTheme parse(String str) throws DataParseError {
		return new NoticeThemeSendParser().parse(str);
	}
}
