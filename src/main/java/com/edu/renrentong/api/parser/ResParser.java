/*
 * Parses an XML resource description with an Android pull parser. A VCOM element starts a new
 * ResDescription, and each later file element with a non-empty path attribute appends a
 * VcomResourse to it. The byte stream is closed in a finally block, and any parse failure is
 * logged and rethrown as DataParseError. The result is null when no VCOM element appears.
 */
package com.edu.renrentong.api.parser;

import android.text.TextUtils;
import android.util.Xml;

import com.edu.renrentong.entity.ResDescription;
import com.edu.renrentong.entity.VcomResourse;
import com.edu.renrentong.util.LogUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ResParser implements Parser<ResDescription> {


    @Override
    public ResDescription parse(String response) throws DataParseError {

        List<VcomResourse> resList = new ArrayList<VcomResourse>();
        ResDescription description = null;
        InputStream in = null;
        try {
            LogUtil.i("xml解析开始");
            in = new ByteArrayInputStream(response.getBytes());
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf_8");
            int eventType = parser.getEventType();
            VcomResourse resource = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events, but it is only dereferenced in the
                // START_TAG branch.
                String eleName = parser.getName(); // 获取节点名
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        if (eleName.equalsIgnoreCase("VCOM")) {
                            // Each VCOM tag replaces description, so files read under an earlier
                            // VCOM are dropped from the result.
                            description = new ResDescription();
                            description.res_list = new ArrayList<VcomResourse>();
                        } else if (eleName.equalsIgnoreCase("file")) {
                            // A file element adds a resource only when its path attribute is
                            // non-empty.
                            String path = parser.getAttributeValue(null, "path");
                            if (!TextUtils.isEmpty(path)) {
                                resource = new VcomResourse();
                                resource.path = path;
                                // A file element must follow a VCOM element; otherwise description
                                // is null here and the resulting exception becomes DataParseError.
                                description.res_list.add(resource);
                            }
                        }
                        break;
                }
                // next() must run on every pass, including ignored events, or the loop would never
                // reach END_DOCUMENT.
                eventType = parser.next(); // 获取下一个事件类型
            }

            LogUtil.i("xml解析完毕");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("xml解析出错");
            throw new DataParseError(e);
        } finally {
            if (in != null) {
                // A failure while closing is only logged, so it cannot replace the parsed result
                // or the original exception.
                try {
                    in.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    LogUtil.e("xml解析出错");
                }
            }
        }
        return description;
    }
}
