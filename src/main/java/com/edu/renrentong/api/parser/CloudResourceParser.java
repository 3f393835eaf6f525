/*
 * Builds a CloudResourceResult from a paged reply. message, total, page and totalPage are copied
 * when present, and the data array is read into CloudResourceEntity objects with Gson. Missing
 * keys leave the matching fields at CloudResourceResult's defaults. Any failure, including a
 * non-integer count, becomes DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.CloudResourceEntity;
import com.edu.renrentong.entity.CloudResourceResult;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;

import java.util.List;

import org.json.JSONObject;

/** 云资源列表解析 */
public class CloudResourceParser implements Parser<CloudResourceResult> {

	@Override
	public CloudResourceResult parse(String data) throws DataParseError {
		try {
			JSONObject jsonObj = new JSONObject(data);
			CloudResourceResult result = new CloudResourceResult();

			if (jsonObj.has("message")) {
				result.setMessage(jsonObj.getString("message"));
			}
			if (jsonObj.has("total")) {
				result.setTotal(jsonObj.getInt("total"));
			}
			if (jsonObj.has("page")) {
				result.setPage(jsonObj.getInt("page"));
			}
			if (jsonObj.has("totalPage")) {
				result.setTotalPage(jsonObj.getInt("totalPage"));
			}

			if (jsonObj.has("data")) {
				TypeToken<List<CloudResourceEntity>> typeToken=new TypeToken<List<CloudResourceEntity>>() {};
				// data is re-read as a string so GsonUtil can map it with the generic list type.
				result.setData(GsonUtil.fromJson(jsonObj.getString("data"), typeToken));
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
