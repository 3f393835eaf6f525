/*
 * Splits a sync response into up to two message Groups, one-to-one first and then group, each
 * parsed with MessageParser and tagged through setType with its sync timestamp string.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.Message;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListAllParser extends
		AbstractParser<Group<Group<Message>>> {

	/**
	 * Created once in the constructor and never cleared, so every parse appends to the same outer
	 * Group; two calls that each carry both arrays leave four inner Groups.
	 */
	private Group<Group<Message>> msg;

	public MessageListAllParser() {
		msg = new Group<Group<Message>>();
	}

	@Override
	public Group<Group<Message>> parse(JSONObject jsonObj) {
		try {

			Group<Message> p_msg = new Group<Message>();

			if (jsonObj.has("p2p_message_sync_at")) {
				p_msg.setType(jsonObj.getString("p2p_message_sync_at"));
			}

			if (jsonObj.has("p2p_messages")) {
				JSONArray array = jsonObj.getJSONArray("p2p_messages");
				MessageParser parser = new MessageParser();
				for (int i = 0; i < array.length(); i++) {
					p_msg.add(parser.parse(array.getJSONObject(i)));
				}
				// An inner Group is added only when its array key exists, so a response with only
				// group_messages yields one element, the group list, at index 0.
				msg.add(p_msg);
			}
			Group<Message> g_msg = new Group<Message>();

			if (jsonObj.has("group_message_sync_at")) {
				g_msg.setType(jsonObj.getString("group_message_sync_at"));
			}
			if (jsonObj.has("group_messages")) {
				JSONArray array = jsonObj.getJSONArray("group_messages");
				MessageParser parser = new MessageParser();
				for (int i = 0; i < array.length(); i++) {
					g_msg.add(parser.parse(array.getJSONObject(i)));
				}
				msg.add(g_msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return msg;
	}
}
