/*
 * Callbacks the local folder presenter uses to report a finished load and a finished deletion.
 */
package com.edu.renrentong.business.teachfolder.localfolder;

import com.edu.renrentong.business.base.BaseMVPView;

public interface LocalFolderView extends BaseMVPView{
    void onShowPageData(boolean isLastPage);
    void onDelFileFinish();
}
