/*
 * Turns an XML response into one ResDescription by streaming it through an Android pull parser. A
 * VCOM start tag creates the description, and every tag met before it is ignored. Scalar tags
 * inside it copy their text into matching description fields. A bodLists tag creates the resource
 * list, and each bodList element fills a VcomResourse from nested file tags; the entry is appended
 * when its end tag arrives. Any failure is logged and rethrown as DataParseError.
 */
package com.edu.renrentong.api.parser;

import android.util.Xml;

import com.edu.renrentong.entity.ResDescription;
import com.edu.renrentong.entity.VcomResourse;
import com.edu.renrentong.util.LogUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class FavorParser implements Parser<ResDescription> {

	/**
	 * Returns null when the input has no VCOM element. With several VCOM elements only the last
	 * one is returned, because each start tag replaces messageList.
	 */
	@Override
	public ResDescription parse(String result)
			throws com.valrivel.common.exception.DataParseError {
		// vcom holds the bodList entry currently being filled; it lives outside the loop so later
		// file tags can write into it.
		VcomResourse vcom = null;
		ResDescription messageList = null;
		ByteArrayInputStream ins = null;
		try {
			LogUtil.i("xml解析开始");
			ins = new ByteArrayInputStream(result.getBytes());
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(ins, "utf_8");
			// The loop advances with next(). The nextText() calls below leave the parser on the
			// element's end tag, so the switch never sees END_TAG for scalar elements.
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// getName() has no name for text and document events; name is only used under
				// START_TAG and END_TAG, where it is set.
				String name = pullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Matching ignores case, so VCOM, vcom and Vcom all start a new description.
					if (name.equalsIgnoreCase("VCOM")) {
						messageList = new ResDescription();
					} else if (messageList != null) {
						// errorCode and errorMessage are matched only to leave the switch without
						// reading them; this break exits the switch, not the while loop.
						if (name.equalsIgnoreCase("errorCode")) {
							break;
						} else if (name.equalsIgnoreCase("errorMessage")) {
							break;
						} else if (name.equalsIgnoreCase("RCode")) {
							messageList.RCode = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RTitle")) {
							messageList.RTitle = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RKsId")) {
							messageList.RKsId = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RDesc")) {
							messageList.RDesc = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RAuthor")) {
							messageList.RAuthor = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RPublisher")) {
							messageList.RPublisher = pullParser.nextText();
						}

						else if (name.equalsIgnoreCase("jiangShiName")) {
							messageList.jiangShiName = pullParser.nextText();
						}

						else if (name.equalsIgnoreCase("RTypecode")) {
							messageList.RTypecode = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RFormatMark")) {
							messageList.RFormatMark = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RSize")) {
							messageList.RSize = pullParser.nextText();
						} else if (name.equalsIgnoreCase("RCreatedate")) {
							messageList.RCreatedate = pullParser.nextText();
						} else if (name.equalsIgnoreCase("imagePic")) {
							messageList.imagePic = pullParser.nextText();
						} else if (name.equalsIgnoreCase("feiType")) {
							messageList.feiType = pullParser.nextText();
						} else if (name.equalsIgnoreCase("feiNumber")) {
							messageList.feiNumber = pullParser.nextText();
						} else if (name.equalsIgnoreCase("downNumber")) {
							messageList.downNumber = pullParser.nextText();
						} else if (name.equalsIgnoreCase("houseNumber")) {
							messageList.houseNumber = pullParser.nextText();
						} else if (name.equalsIgnoreCase("recommendNumber")) {
							messageList.recommendNumber = pullParser.nextText();
						} else if (name.equalsIgnoreCase("rsflag")) {
							messageList.rsflag = pullParser.nextText();
						} else if (name.equalsIgnoreCase("lianXi")) {
							messageList.lianXi = pullParser.nextText();
						} else if (name.equalsIgnoreCase("jiangYi")) {
							messageList.jiangYi = pullParser.nextText();
						} else if (name.equalsIgnoreCase("bodLists")) {
							// Bodies of later bodList elements are kept only if this list exists;
							// without a bodLists element, finished entries are not added.
							messageList.res_list = new ArrayList<VcomResourse>();
						} else if (name.equalsIgnoreCase("bodList")) {
							// Each bodList start replaces vcom with a fresh entry, which the
							// file_id through path tags below then fill.
							vcom = new VcomResourse();
						} else if (name.equalsIgnoreCase("file_id")) {
							vcom.file_id = pullParser.nextText();
						} else if (name.equalsIgnoreCase("file_name")) {
							vcom.file_name = pullParser.nextText();
						} else if (name.equalsIgnoreCase("file_type")) {
							vcom.file_type = pullParser.nextText();
						} else if (name.equalsIgnoreCase("start_time")) {
							vcom.start_time = pullParser.nextText();
						} else if (name.equalsIgnoreCase("end_time")) {
							vcom.end_time = pullParser.nextText();
						} else if (name.equalsIgnoreCase("path")) {
							vcom.path = pullParser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The entry is appended only when the list exists, and vcom is then cleared
					// for the next entry. If res_list is null the entry is not stored.
					if (name.equalsIgnoreCase("bodList")) {
						if (messageList.res_list != null) {
							messageList.res_list.add(vcom);
							vcom = null;
						}
					}
					break;
				}
				eventType = pullParser.next();
			}
			LogUtil.i("xml解析完毕");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("xml解析出错");
			// Pull-parser, I/O and other exceptions are all logged and rethrown wrapped in
			// DataParseError.
			throw new DataParseError(e);
		} finally {
			// The finally block closes the stream on success and on failure; a close error is only
			// logged and does not replace the result or the thrown DataParseError.
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e("xml解析出错");
				}
			}
		}

		return messageList;
	}

}
