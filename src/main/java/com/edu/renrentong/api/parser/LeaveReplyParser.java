/*
 * Parses a single leave reply by handing the raw string to a new HWCircleCommentParser, so it has
 * exactly the same behaviour as a homework circle comment.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.ThemeComment;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

/**
 * 请假回复（对请假主题的评论），与作业圈评论同形：
 * {"parise_id","message_id","user_id","create_at","content","relation_id","relation_user_id"}，
 * content 为 {"content","url"} 的 JSON 字符串。
 */
public class LeaveReplyParser implements Parser<ThemeComment> {

	@Override
	public ThemeComment parse(String str) throws DataParseError {
		return new HWCircleCommentParser().parse(str);
	}
}
