/*
 * Base for the JSON parsers: subclasses supply parse(JSONObject), while the JSONArray and
 * InputStream forms here return null for any input.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.ApplicationEntity;
import com.edu.renrentong.entity.Group;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractParser<T extends ApplicationEntity> implements
		Parser<T> {

	@Override
	public abstract T parse(JSONObject jsonObj);

	public Group<T> parse(JSONArray jsonObj) {
		return null;
	}

	public T parse(InputStream inputStream) {
		return null;
	}
}
