/*
 * Converts a notice statistics response into an HWContentStatus. GsonUtil maps the whole body to
 * NoticeStaticInfo, and then each statistical_nums entry's message_id and read_num are copied into
 * a new HwMsgsEntity in the same order. A null or empty statistical_nums list yields null rather
 * than an empty status.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.HWContentStatus;
import com.edu.renrentong.entity.NoticeStaticInfo;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeStaicParser implements Parser<HWContentStatus> {

    @Override
    public HWContentStatus parse(String response) throws DataParseError {
        HWContentStatus status = null;
        // The anonymous subclass captures the generic type NoticeStaticInfo so that GsonUtil can
        // map to it.
        TypeToken<NoticeStaticInfo> typeToken = new TypeToken<NoticeStaticInfo>() {
        };

        NoticeStaticInfo staticInfo = GsonUtil.fromJson(response, typeToken);

        List<NoticeStaticInfo.StatisticalInfosEntity> statisticalinfos = staticInfo.statistical_nums;

        if (statisticalinfos != null && statisticalinfos.size() > 0) {
            status = new HWContentStatus();
            status.hw_msgs = new ArrayList<HWContentStatus.HwMsgsEntity>();
            for (int i = 0; i < statisticalinfos.size(); i++) {
                HWContentStatus.HwMsgsEntity hwMsgsEntity = new HWContentStatus.HwMsgsEntity();
                NoticeStaticInfo.StatisticalInfosEntity statisticalInfosEntity = statisticalinfos.get(i);
                hwMsgsEntity.message_id = statisticalInfosEntity.message_id;
                hwMsgsEntity.read_num = statisticalInfosEntity.read_num;
                status.hw_msgs.add(hwMsgsEntity);
            }
        }

        return status;
    }

}
