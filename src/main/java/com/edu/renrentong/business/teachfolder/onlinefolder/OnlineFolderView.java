/*
 * Callbacks the online folder presenter uses to deliver versions, a directory list, a page-loaded
 * flag that is true on the last page, and the resolved sync or upload URLs.
 */
package com.edu.renrentong.business.teachfolder.onlinefolder;

import com.edu.renrentong.business.base.BaseMVPView;
import com.edu.renrentong.entity.CourseDirectoryEntity;
import com.edu.renrentong.entity.CourseVersionResult;

import java.util.List;

public interface OnlineFolderView extends BaseMVPView{
    void onShowVersionList(CourseVersionResult data);
    void onShowDirectoryList(List<CourseDirectoryEntity> data);
    void onShowOnlineData(boolean isLastPage);
    void onSyncSuccess();
    void onGetSyncRealUrl(String url);
    void onGetUploadRealUrl(String url);
}
