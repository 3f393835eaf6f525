/*
 * Serves the history screen from the local HWContentDBO table and the THWApi status call. Page
 * reads and status calls are wrapped as lazy observables, so their work runs on whatever thread
 * subscribes, which the presenter sets to io. updateMemoryStatus copies fetched status fields onto
 * matching items in memory, while saveStatus writes the statuses to the database.
 */
package com.edu.renrentong.business.homework.parent.history;

import com.android.volley.VolleyError;
import com.edu.renrentong.api.homework.THWApi;
import com.edu.renrentong.database.HWContentDBO;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.HWContentStatus;
import com.edu.renrentong.util.StringUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;

public class TPWHistroyModeImple implements PHWHistroyModel {
    private final HWContentDBO hwContentDBO = new HWContentDBO();

    @Override
    public Observable<List<HWContent>> getPageData(final int offSet) {
        // The query runs at subscription, on the subscriber's thread. Each page holds up to 9 rows
        // starting at offSet.
        return Observable.defer(new Func0<Observable<List<HWContent>>>() {
            @Override
            public Observable<List<HWContent>> call() {
                return Observable.just(hwContentDBO.getPageData(offSet, 9));
            }
        });
    }

    @Override
    public Observable<HWContentStatus> updateStatus(final String message_ids) {
        // Emits one status and completes, or one error.
        return Observable.create(new Observable.OnSubscribe<HWContentStatus>() {
            @Override
            public void call(Subscriber<? super HWContentStatus> subscriber) {
                try {
                    // This is a blocking call: the request finishes before onNext. Only
                    // VolleyError is turned into onError.
                    HWContentStatus hwContentStatus = THWApi.updateStatus(message_ids);
                    subscriber.onNext(hwContentStatus);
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
        hwContentDBO.saveStatus(hwMsgs);
        // Returns true whenever the DBO call returns without throwing.
        return true;
    }

    @Override
    public boolean updateMemoryStatus(List<HWContent> items, HWContentStatus hwContentStatus) {
        boolean update = false;
        if (hwContentStatus != null && hwContentStatus.hasContent()) {
            List<HWContentStatus.HwMsgsEntity> statuList = hwContentStatus.hw_msgs;
            int statusSize = statuList.size();
            int contentSize = items.size();
            for (int i = 0; i < statusSize; i++) {
                HWContentStatus.HwMsgsEntity temp = statuList.get(i);
                for (int j = 0; j < contentSize; j++) {
                    HWContent hwContent = items.get(j);
                    if (hwContent.getMessage_type() == 18) {
                        break;
                    }
                    if (hwContent.message_id.equals(temp.message_id)) {
                        hwContent.contentStatus = temp;
                        // avg_time arrives as a string and is parsed into cost_time with
                        // StringUtil.parseInt.
                        hwContent.cost_time = StringUtil.parseInt(temp.avg_time);
                        hwContent.submit_num = temp.getSubmitNum();
                        update = true;
                        break;
                    }
                }
            }
        }
        return update;
    }
}
