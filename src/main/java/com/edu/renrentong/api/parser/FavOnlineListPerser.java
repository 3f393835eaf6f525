/*
 * Turns the ShouCangList array of a reply into FavoriteOnline items, copying six string fields
 * from each element. A reply without that key gives null. A missing field in any element fails the
 * whole parse with DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.FavoriteOnline;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavOnlineListPerser implements Parser<List<FavoriteOnline>>
{

	@Override
	public List<FavoriteOnline> parse(String data) throws DataParseError
	{
		try{
			// Encodes the text to UTF-8 bytes and decodes them with the platform default charset,
			// as the advertising parser does.
			String decodeData = new String(data.getBytes("UTF-8"));
			
			JSONObject json = new JSONObject(decodeData);
			List<FavoriteOnline> favlist = null;
			if(json.has("ShouCangList"))
			{
				favlist = new ArrayList<FavoriteOnline>();
				JSONArray jsonArray = json.getJSONArray("ShouCangList");
				for(int i=0; i<jsonArray.length(); i++)
				{
					FavoriteOnline item = new FavoriteOnline();
					// Each setter looks the element up again by index, and all six keys must
					// exist.
					item.setId(jsonArray.getJSONObject(i).getString("id"));
					item.setDesc(jsonArray.getJSONObject(i).getString("desc"));
					item.setMenuCode(jsonArray.getJSONObject(i).getString("menuCode"));
					// The resource form is read from the key resFormt, spelled as written here.
					item.setResForm(jsonArray.getJSONObject(i).getString("resFormt"));
					item.setResId(jsonArray.getJSONObject(i).getString("resId"));
					item.setResTitle(jsonArray.getJSONObject(i).getString("resTitle"));
					
					favlist.add(item);
				}
			}
			return favlist;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
