/*
 * Turns the users_profile array of a relation response into a list of Friend objects, handing each
 * element to a single TeacherParser instance. The list is null when the key is absent and empty
 * when the array is empty. Any exception, including one from TeacherParser, is printed and
 * rethrown as DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.parser.TeacherParser;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationInfoParser implements Parser<List<Friend>> {

    @Override
    public List<Friend> parse(String str) throws DataParseError {
        try {
            JSONObject jsonObj = new JSONObject(str);
            List<Friend> friends = null;
            if (jsonObj.has("users_profile")) {
                friends = new ArrayList<Friend>();
                TeacherParser parser = new TeacherParser();
                JSONArray jsonArr = jsonObj.getJSONArray("users_profile");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject json = jsonArr.getJSONObject(i);
                    friends.add(parser.parse(json));
                }
            }
            return friends;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataParseError(e);
        }
    }
}
