/*
 * Reads an XML reply with an Android pull parser and copies the attributes of its file element
 * into a FileInfo. The entity is created at the start of the document, so if several file elements
 * appear, later attribute values overwrite earlier ones.
 */
package com.edu.renrentong.api.parser;

import android.util.Xml;

import com.edu.renrentong.entity.FileInfo;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 云资源真实路径Parser
 *
 */
public class CloudResRealPathParser implements Parser<FileInfo> {


	@Override
	public FileInfo parse(String data) throws DataParseError {
		FileInfo entity = null;

		ByteArrayInputStream tInputStringStream = null;
		// For null or blank data the stream is left null.
		if (data != null && !data.trim().equals("")) {
			tInputStringStream = new ByteArrayInputStream(data.getBytes());
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			try {
				// 自动转码
				parser.setInput(tInputStringStream, "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							// Built at START_DOCUMENT with false, so every file tag after it
							// writes into this one object.
							entity = new FileInfo(false);
							break;
						case XmlPullParser.START_TAG:
							if (parser.getName().equalsIgnoreCase("file")) {
								int count = parser.getAttributeCount();
								for (int i = 0; i < count; i++) {
									String key = parser.getAttributeName(i);
									// The path attribute goes to the file path and filepath goes
									// to the file name; other attributes are ignored.
									if ("path".equals(key)) {
										entity.setFilePath(parser.getAttributeValue(i));
									} else if ("filepath".equals(key)) {
										entity.setFileName(parser.getAttributeValue(i));
									} else if ("format".equals(key)) {
										entity.setFileFormat(parser.getAttributeValue(i));
									}
								}
							}
						// START_TAG falls through to here and stops at this break.
						case XmlPullParser.END_TAG:
							break;
					}
					eventType = parser.next();
				}
				tInputStringStream.close();

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				throw new DataParseError(e);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}catch(Exception e) {
			e.printStackTrace();
			throw new DataParseError(e);
		}

		return entity;

	}
}
