/*
 * Reads a delete reply's Success object into a CommonResponseResult, taking its type as the
 * success value and msg as the message. Without Success it returns null.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.CommonResponseResult;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.edu.renrentong.util.LogUtil;

import org.json.JSONObject;

public class FavOnlineDelResultParser implements Parser<CommonResponseResult>
{

	@Override
	public CommonResponseResult parse(String data) throws DataParseError
	{
		// The raw reply is logged before any parsing, so it appears even when parsing then fails.
		LogUtil.i("fav delete result: " + data);
		try{
			String decodeData = new String(data.getBytes("UTF-8"));
			
			JSONObject json = new JSONObject(decodeData);
			CommonResponseResult resultObj = null;
			if(json.has("Success"))
			{
				resultObj = new CommonResponseResult();
				JSONObject jsonSuccess = json.getJSONObject("Success");
				resultObj.setSuccess(jsonSuccess.getString("type"));
				resultObj.setMsg(jsonSuccess.getString("msg"));
				
			}
			return resultObj;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
