/*
 * Contract for turning a JSON object, or an array of them, into an application entity or a Group
 * of entities; both forms may throw ParseException or JSONException.
 */
package com.edu.renrentong.parser;

import com.edu.renrentong.entity.ApplicationEntity;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.exception.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 解析类接口
 * 
 */
public interface Parser<T extends ApplicationEntity> {

	T parse(JSONObject jsonObj) throws ParseException, JSONException;

	Group<T> parse(JSONArray jsonObj) throws ParseException, JSONException;

}
