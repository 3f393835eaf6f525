/*
 * Returns one message Group per call and prefers one-to-one messages: a non-empty p2p_messages
 * list is returned at once, and otherwise the group_messages list is built and returned.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.Message;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListParser extends AbstractParser<Group<Message>> {
	/** 一对一消息 **/
	private Group<Message> p_msg;
	/** 群组消息 **/
	private Group<Message> g_msg;

	public MessageListParser() {
		p_msg = null;
		g_msg = null;
	}

	@Override
	public Group<Message> parse(JSONObject jsonObj) {
		try {

			p_msg = new Group<Message>();
			g_msg = null;

			if (jsonObj.has("p2p_message_sync_at")) {
				p_msg.setF_sync(jsonObj.getString("p2p_message_sync_at"));
			}

			if (jsonObj.has("p2p_messages")) {
				JSONArray array = jsonObj.getJSONArray("p2p_messages");
				MessageParser parser = new MessageParser();
				for (int i = 0; i < array.length(); i++) {
					p_msg.add(parser.parse(array.getJSONObject(i)));
				}
				if (p_msg.size() > 0) {
					return p_msg;
				}
			}
			// Reached when p2p_messages is missing or empty, so the one-to-one sync time stored on
			// p_msg through setF_sync is not part of the Group returned below.
			g_msg = new Group<Message>();

			if (jsonObj.has("group_message_sync_at")) {
				g_msg.setG_sync(jsonObj.getString("group_message_sync_at"));
			}
			if (jsonObj.has("group_messages")) {
				JSONArray array = jsonObj.getJSONArray("group_messages");
				MessageParser parser = new MessageParser();
				for (int i = 0; i < array.length(); i++) {
					g_msg.add(parser.parse(array.getJSONObject(i)));
				}
				// An empty group_messages array does not return here but falls through to the same
				// g_msg, so callers get an empty Group carrying only the group sync time.
				if (g_msg.size() > 0) {
					return g_msg;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If p2p parsing throws, g_msg is not rebuilt and stays null.
		return g_msg;
	}
}
