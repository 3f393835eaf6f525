/*
 * Reads the rtns array of a reply into a list of Area objects with Gson. A reply without rtns
 * yields null, and any parse failure becomes DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.register.entity.Area;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AreaListParser implements Parser<List<Area>>{

	@Override
	public List<Area> parse(String data) throws DataParseError {
		try{
			JSONObject json = new JSONObject(data);
			if(json.has("rtns"))
			{
				List<Area> historys = new ArrayList<Area>();
				// The anonymous TypeToken carries the generic List<Area> type for Gson, and its
				// result replaces the empty list made above.
				TypeToken<List<Area>> listParser = new TypeToken<List<Area>>() {};
				historys = GsonUtil.fromJson(json.getString("rtns"), listParser);
				return historys;
			}
			else
			{
				return null;
			}

		}catch(Exception e){
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
