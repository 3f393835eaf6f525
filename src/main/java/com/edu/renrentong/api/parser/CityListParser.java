/*
 * Reads the rtns array of a reply into a list of City objects with Gson. A reply without rtns
 * gives null, and failures become DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.register.entity.City;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CityListParser implements Parser<List<City>>{

	@Override
	public List<City> parse(String data) throws DataParseError {
		try{
			JSONObject json = new JSONObject(data);
			if(json.has("rtns"))
			{
				List<City> historys = new ArrayList<City>();
				// The TypeToken subclass keeps the List<City> element type available to Gson at
				// runtime.
				TypeToken<List<City>> listParser = new TypeToken<List<City>>() {};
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
