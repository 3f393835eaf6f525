/*
 * Data source for the history screen: pages of HWContent from storage, a remote status lookup by
 * message ids, saving those statuses, and applying them to items held in memory.
 */
package com.edu.renrentong.business.homework.parent.history;

import com.edu.renrentong.business.base.Model;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.entity.HWContentStatus;

import java.util.List;

import rx.Observable;

public interface PHWHistroyModel extends Model{
     Observable<List<HWContent>> getPageData(int offSet);
     Observable<HWContentStatus> updateStatus(String message_ids);
     boolean saveStatus(List<HWContentStatus.HwMsgsEntity> hwMsgs);
     boolean updateMemoryStatus(List<HWContent> items,HWContentStatus hwContentStatus);
}
