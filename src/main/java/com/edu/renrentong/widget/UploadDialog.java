/*
 * Shows upload progress for a list of files, one file at a time: setData supplies the list and
 * resets the position, next moves to the following file and resets the bar to 0%, and
 * updateProgress moves the bar for the current file. The views are looked up in onCreate, so next
 * and updateProgress need the dialog to have been created first.
 */
package com.edu.renrentong.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务上传的进度显示对话框
 */
public class UploadDialog extends Dialog {

    private ProgressBar pbProgress;
    private TextView tvProgress;
    private TextView btnCancel;

    private TextView tvTotal;
    public long fileLength = -1;
    public long sendLength = -1;
    private TextView tvTitle;
    private List<FileInfo> mDatas = new ArrayList<FileInfo>();
    /**
     * -1 means no file is shown yet; the first call to next makes it 0.
     */
    private int mCurPos = -1;

    public UploadDialog(Context context) {
        super(context, R.style.upload_AertDialog_style);
    }

    public void setData(List<FileInfo> mDatas) {
        // Resetting here makes the next call to next start again from the first file of the new
        // list.
        mCurPos = -1;
        this.mDatas = mDatas;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_upload_progress);

        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvTitle = (TextView) findViewById(R.id.tv_name);
        pbProgress = (ProgressBar) findViewById(R.id.pgb_upload);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        btnCancel = (TextView) findViewById(R.id.tv_cancel);

    }

    /**
     * Returns false once the list is used up: with 3 files, the fourth call leaves mCurPos at 3
     * and returns false without changing the views.
     */
    public boolean next() {
        boolean ret = false;
        mCurPos++;
        if (mCurPos < mDatas.size()) {
            // The counter is 1-based, so index 0 of 3 files shows "1/3".
            tvTotal.setText(mCurPos + 1 + "/" + mDatas.size());
            tvTitle.setText(mDatas.get(mCurPos).getFileName());
            pbProgress.setProgress(0);
            tvProgress.setText("0%");
            ret = true;
        }
        return ret;
    }

    public void updateProgress(int progress) {
        pbProgress.setProgress(progress);
        tvProgress.setText(progress + "%");
    }

    public void setOnCancelListener(View.OnClickListener l

    ) {
        // Before onCreate btnCancel is still null, so a listener passed then is dropped.
        if (btnCancel != null) {
            btnCancel.setOnClickListener(l);
        }
    }
}
