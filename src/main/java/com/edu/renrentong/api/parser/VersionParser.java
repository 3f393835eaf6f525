/*
 * Reads a version-check response into a UxinVersion. All four keys are required, so any missing
 * key or a non-integer version_id makes the whole parse fail with a DataParseError.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.UxinVersion;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import org.json.JSONObject;

public class VersionParser implements Parser<UxinVersion> {

	@Override
	public UxinVersion parse(String data) throws DataParseError {
		try {
			JSONObject jsonObj = new JSONObject(data);
			UxinVersion uv = new UxinVersion();
			// version_id is read as an int, while the other fields are read as strings.
			uv.setVersion_id(jsonObj.getInt("version_id"));
			uv.setVersion_no(jsonObj.getString("version_no"));
			uv.setRelease_url(jsonObj.getString("release_url"));
			uv.setDownload_url(jsonObj.getString("download_url"));
			return uv;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
