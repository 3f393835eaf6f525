/*
 * Backs the teacher's homework list: pages of sent homework come from the local HWContentDBO, and
 * submission status is fetched from the server through THWApi. The status can be saved locally and
 * merged into the list items already in memory. getPageData and updateStatus run their work on
 * whatever thread subscribes.
 */
package com.edu.renrentong.business.homework.teacher.history;

import com.android.volley.VolleyError;
import com.edu.renrentong.api.homework.THWApi;
import com.edu.renrentong.business.homework.parent.history.PHWHistroyModel;
import com.edu.renrentong.database.HWContentDBO;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.HWContentStatus;
import com.edu.renrentong.util.StringUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 教师端作业列表：本地保存的已发作业（类型 7），提交情况从服务器查询（URLHelper.QUERY_SUBMIT）
 */
public class THWHistroyModeImple implements PHWHistroyModel {
    /**
     * 教师发出的作业类型，与 HWSendActivity 发送时的 message_type 一致
     */
    private static final int HW_SEND_TYPE = 7;
    /**
     * Local homework table used both for reading pages and for saving status.
     */
    private final HWContentDBO hwContentDBO = new HWContentDBO();

    @Override
    public Observable<List<HWContent>> getPageData(final int offSet) {
        return Observable.create(new Observable.OnSubscribe<List<HWContent>>() {
            @Override
            public void call(Subscriber<? super List<HWContent>> subscriber) {
                // A blocking database query filtered to sent homework, starting at offSet.
                subscriber.onNext(hwContentDBO.getPageData(offSet, HW_SEND_TYPE));
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<HWContentStatus> updateStatus(final String message_ids) {
        return Observable.create(new Observable.OnSubscribe<HWContentStatus>() {
            @Override
            public void call(Subscriber<? super HWContentStatus> subscriber) {
                try {
                    // A synchronous network call. A VolleyError becomes onError, so no item is
                    // emitted.
                    subscriber.onNext(THWApi.updateStatus(message_ids));
                    subscriber.onCompleted();
                } catch (VolleyError error) {
                    error.printStackTrace();
                    subscriber.onError(error);
                }
            }
        });
    }

    @Override
    public boolean saveStatus(List<HWContentStatus.HwMsgsEntity> hwMsgs) {
        // A null list reports false. Any other list, even an empty one, is saved and reports true.
        if (hwMsgs == null) {
            return false;
        }
        hwContentDBO.saveStatus(hwMsgs);
        return true;
    }

    @Override
    public boolean updateMemoryStatus(List<HWContent> items, HWContentStatus hwContentStatus) {
        boolean update = false;
        // The result is true only if at least one status entry matched an item by message_id.
        if (hwContentStatus != null && hwContentStatus.hasContent()) {
            for (HWContentStatus.HwMsgsEntity temp : hwContentStatus.hw_msgs) {
                for (HWContent hwContent : items) {
                    // Only the first item with a matching message_id is updated for each status
                    // entry, because of the break.
                    if (hwContent.message_id != null && hwContent.message_id.equals(temp.message_id)) {
                        hwContent.contentStatus = temp;
                        // avg_time is text from the server and becomes the item's cost_time.
                        hwContent.cost_time = StringUtil.parseInt(temp.avg_time);
                        hwContent.submit_num = temp.getSubmitNum();
                        int totalNum = hwContent.getTotal_num();
                        // An item is marked fully submitted once submissions reach the known
                        // total. For example, a total of 30 with 30 submitted sets is_all_post to
                        // 1, while a total of 0 leaves it unchanged. This code never sets it back
                        // to 0.
                        if (totalNum > 0 && totalNum <= hwContent.submit_num) {
                            hwContent.is_all_post = 1;
                        }
                        update = true;
                        break;
                    }
                }
            }
        }
        return update;
    }
}
