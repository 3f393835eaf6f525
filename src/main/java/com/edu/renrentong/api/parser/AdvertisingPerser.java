/*
 * Turns the advertising reply into an AdvertisingInfo. A top-level status object marks an error
 * reply, and only its message and code are copied. Otherwise the version, creation time, type and
 * item list are read. Any failure, including a missing item field, is wrapped in DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.AdertisingItem;
import com.edu.renrentong.entity.AdvertisingInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.edu.renrentong.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisingPerser implements Parser<AdvertisingInfo> {

	@Override
	public AdvertisingInfo parse(String data) throws DataParseError {
		try{
			// Encodes the text to UTF-8 bytes and decodes them with the platform default charset
			// before parsing.
			String decodeData = new String(data.getBytes("UTF-8"));
			
			JSONObject json = new JSONObject(decodeData);
			AdvertisingInfo adsInfo = new AdvertisingInfo();
			//请求错误
			if(json.has("status"))
			{
				JSONObject errorJson = json.getJSONObject("status");
				if(errorJson.has("message"))
				{
					adsInfo.setStatusMessage(errorJson.getString("message"));
				}
				if(errorJson.has("code"))
				{
					adsInfo.setStatusCode(errorJson.getInt("code"));
				}
			}
			//请求成功
			else{
				if(json.has("version_no"))
				{
					adsInfo.setAdsNo(json.getString("version_no"));
				}
				if(json.has("created_at"))
				{
					adsInfo.setCreateAt(json.getString("created_at"));
				}
				if(json.has("message_type"))
				{
					adsInfo.setMessageType(json.getString("message_type"));
				}

				if(json.has("message_content"))
				{
					
					// message_content holds the array as a JSON string, so it is read as a string
					// and parsed a second time.
					String jsonContent = json.getString("message_content");
					LogUtil.i("decodeContent: " + jsonContent);
					JSONArray jsonArray = new JSONArray(jsonContent);
					// An empty array leaves the content unset rather than set to an empty list.
					if(jsonArray.length() > 0)
					{
						List<AdertisingItem> list = new ArrayList<AdertisingItem>();
						for(int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject jsonItem = jsonArray.getJSONObject(i);
							AdertisingItem item = new AdertisingItem();
							// Each of the six item keys is required: getString throws on a missing
							// one, and the whole parse fails.
							item.setTitle(jsonItem.getString("title"));
							item.setBatchId(jsonItem.getString("batchId"));
							item.setContentUrl(jsonItem.getString("content_url"));
							item.setItemId(jsonItem.getString("item_id"));
							item.setItemType(jsonItem.getString("item_type"));
							item.setImageUrl(jsonItem.getString("image_url"));
							list.add(item);
						}
						adsInfo.setMessageContent(list);
					}
				}
			}

			return adsInfo;
		}catch(Exception e){
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
