/*
 * Lists the files under the cache resources folder and lets the user mark them and delete them.
 * LoadFileListFixedAsyncTask builds mItemList in the background and hands it to a FileItemAdapter,
 * whose callbacks report the selected size and open a tapped file. The select-all and delete
 * buttons act on finger-down touches and flip or read each item's delete flag on that shared list.
 * DeleteFileFixedAsyncTask removes the marked files from disk using a copy of the list, then, on
 * the UI thread, drops the marked items from mItemList and resets the selection. An empty list
 * shows the nothing-hint view.
 */
package com.edu.renrentong.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.adapter.FileItemAdapter;
import com.edu.renrentong.adapter.listener.AdapterCacheMananerListener;
import com.edu.renrentong.config.Constants;
import com.edu.renrentong.entity.FileItem;
import com.edu.renrentong.util.FileUtil;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.common.async.FixedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheManagerActivity extends BaseActivity {
	private Context mContext = null;
	private ProgressDialog mLoadDialog = null;
	private AlertDialog mAlertDialog = null;

	private FileItemAdapter mFileAdapter = null;
	/**
	 * Shared by the adapter and both tasks. The load task replaces it in the background, and only
	 * the delete task's UI-thread step removes items from it.
	 */
	private List<FileItem> mItemList = null;
	private ListView mListView = null;

	private Button mAllSelectButton = null;
	private Button mDeleteButton = null;
	/**
	 * True after select-all has marked every item; reset to false after a delete.
	 */
	private boolean mAllSelectFlag = false;

	private TextView mSelectedSizeView = null;
	private TextView mNullHint = null;

	private ImageButton mGoBackButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = CacheManagerActivity.this;
		setContentView(R.layout.act_cache_manager);
		((TextView) findViewById(R.id.title)).setText(R.string.cache_manager);

		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setItemsCanFocus(true);

		mAllSelectButton = (Button) findViewById(R.id.button_selectall);
		mDeleteButton = (Button) findViewById(R.id.button_delete);
		mSelectedSizeView = (TextView) findViewById(R.id.selected_size);
		mNullHint = (TextView) findViewById(R.id.nothing);

		super.showFanhui();
		mAllSelectButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent action) {

				// Consumes the press even when the list is empty; in that case nothing changes.
				if (action.getAction() == MotionEvent.ACTION_DOWN) {
					if (mItemList != null && mItemList.size() != 0) {
						for (int i = 0; i < mItemList.size(); i++) {
							// Sets every item to the opposite of the current flag; for example,
							// with the flag false and 5 items, all 5 become marked and the count
							// below is 5.
							mItemList.get(i).setDeleteFlag(!mAllSelectFlag);
						}
						mAllSelectFlag = !mAllSelectFlag;

						if (mFileAdapter != null) {
							// The count becomes all or none, replacing any single selections the
							// adapter had counted.
							int count = mAllSelectFlag ? mItemList.size() : 0;
							mFileAdapter.setDelCount(count);
							mListView.setAdapter(mFileAdapter);
							mFileAdapter.notifyDataSetChanged();
						}
						// While everything is selected the button offers cancel; otherwise it
						// offers select all.
						int tid = mAllSelectFlag ? R.string.cancel
								: R.string.select_all;
						((Button)view).setText(tid);
					}
					return true;
				} else {
					return false;
				}
			}
		});

		mDeleteButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent action) {
				if (action.getAction() == MotionEvent.ACTION_DOWN) {
					// Asks for confirmation only when there are items and the adapter counts at
					// least one marked for deletion.
					if (mItemList != null && mItemList.size() != 0
							&& mFileAdapter.getDelCount() > 0) {
						mAlertDialog = showAlertDialog("警告",
								"文件删除后，将不可恢复，\n是否继续？",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface paramDialogInterface,
											int paramInt) {
										// The list passed here is the one returned to the adapter,
										// so entries removed after the delete disappear after
										// notifyDataSetChanged.
										new DeleteFileFixedAsyncTask()
												.execute(mItemList);
									}
								}, null, null);
					}
					return true;
				} else {
					return false;
				}
			}
		});
		// Start async UI Task
		new LoadFileListFixedAsyncTask(mContext).execute();
	}

	/**
	 * Fills mItemList as a side effect and also returns it. A null or empty listing gives an empty
	 * list rather than null.
	 */
	private List<FileItem> getFileList(String filePath) {
		mItemList = new ArrayList<FileItem>();
		List<File> files = FileUtil.listFile(filePath);
		if (files != null && !files.isEmpty()) {
			FileItem fileItem = null;
			for (File file : files) {
				String currFilePath = file.getAbsolutePath();
				String fileType = FileUtil.getFileFormat(currFilePath);
				long fileSize = new File(currFilePath).length();
				String fileName = FileUtil.getFileName(currFilePath);
				fileItem = new FileItem(fileName, currFilePath, fileSize,
						fileType);
				mItemList.add(fileItem);
			}
		}
		return mItemList;
	}

	/**
	 * Deletes each marked file and removes its item through the iterator, which allows removal
	 * while looping. Called on a copy, so the caller's list is left unchanged.
	 */
	protected void deletFileAndUpdateList(List<FileItem> fileItemList) {
		Iterator<FileItem> iterator = fileItemList.iterator();
		while (iterator.hasNext()) {
			FileItem item = iterator.next();
			if (item.getDeleteFlag()) {
				FileUtil.deleteFile(item.getPath());
				iterator.remove();
			}
		}
	}

	/**
	 * The type comes from the path: office files open in an office viewer, and media or pictures
	 * open through showVideo as a file URI. Any other type shows an alert, and exceptions are
	 * printed and swallowed.
	 */
	private void openLocalFile(String localPath) {
		try {
			String fileType = StringUtil.patternType(localPath);

			if (UIHelper.isOffice(fileType)) {
				UIHelper.showOffice(mContext, new File(localPath), fileType);

			} else if (UIHelper.isMedia(fileType)
					|| UIHelper.isPicture(fileType)) {
				UIHelper.showVideo(mContext, "file://" + localPath);

			} else {
				showAlertDialog("警告", "未知文件类型，无法识别");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the dialog in mAlertDialog so the activity holds a reference to the last one shown.
	 */
	@Override
	protected AlertDialog showAlertDialog(String title, String Message) {

		mAlertDialog = new AlertDialog.Builder(CacheManagerActivity.this)
				.setTitle(title).setMessage(Message).show();
		return mAlertDialog;
	}

	@SuppressWarnings("unused")
	@Override
	protected ProgressDialog showPD(String title, String pMessage) {
		// Delegates with a null third argument.
		return showPD(title, pMessage, null);
	}

	@Override
	protected AlertDialog showAlertDialog(String pTitle, String pMessage,
			DialogInterface.OnClickListener pOkClickListener,
			DialogInterface.OnClickListener pCancelClickListener,
			DialogInterface.OnDismissListener pDismissListener) {

		mAlertDialog = new AlertDialog.Builder(CacheManagerActivity.this)
				.setTitle(pTitle)
				.setMessage(pMessage)
				.setPositiveButton(android.R.string.ok, pOkClickListener)
				.setNegativeButton(android.R.string.cancel, pCancelClickListener)
				.show();
		// A dismiss listener is attached only when one is given.
		if (null != pDismissListener) {
			mAlertDialog.setOnDismissListener(pDismissListener);
		}
		return mAlertDialog;
	}

	/**
	 * Async task for deleting acions
	 */
	protected class DeleteFileFixedAsyncTask extends
			FixedAsyncTask<List<FileItem>, Void, Boolean> {

		protected void onPreExecute() {
			// Both tasks store their progress dialog in mLoadDialog and dismiss it when they
			// finish.
			mLoadDialog = showPD("缓冲提示", "正在删除，请稍后...");
		}

		@Override
		protected Boolean doInBackground(List<FileItem>... paramArrayOfBooks) {
			// Works on a copy, so the background thread never changes mItemList while the adapter
			// may be reading it.
			deletFileAndUpdateList(new ArrayList<FileItem>(paramArrayOfBooks[0]));
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (null != mLoadDialog) {
				mLoadDialog.dismiss();
			}

			// Marked items are dropped from the shared list here, on the UI thread, before the
			// adapter is refreshed.
			Iterator<FileItem> iterator = mItemList.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getDeleteFlag()) {
					iterator.remove();
				}
			}

			if (null != mFileAdapter) {
				// No item is still marked, so the delete count returns to 0 to match.
				mFileAdapter.setDelCount(0);
				mListView.setAdapter(mFileAdapter);
				mFileAdapter.notifyDataSetChanged();
			}

			if (null != mAllSelectButton) {
				mAllSelectButton.setText(R.string.select_all);
				mAllSelectFlag = false;
			}
			// If adapter has no data any more, so display hint
			if (mFileAdapter.getCount() == 0) {

				// Shows the hint once the last file has been deleted.
				onNothingHintAction(true);
			}
		}
	}

	/**
	 * Async task for loading the data so the screen is not blocked
	 */
	protected class LoadFileListFixedAsyncTask extends
			FixedAsyncTask<String, Void, List<FileItem>> {
		private Context context = null;

		public LoadFileListFixedAsyncTask(Context ctx) {
			context = ctx;
		}

		@Override
		protected void onPreExecute() {
			mLoadDialog = showPD("缓冲提示", "正在加载数据，请稍后");
		}

		@Override
		protected List<FileItem> doInBackground(String... arg0) {
			// Scans Constants.CACHE_DIR followed by "/rrtong/resources/".
			mItemList = getFileList(Constants.CACHE_DIR
					+ "/rrtong/resources/");
			return mItemList;
		}

		@Override
		protected void onPostExecute(List<FileItem> result) {
			// Load data
			mFileAdapter = new FileItemAdapter(context, result,
					new AdapterCacheMananerListener() {

						@Override
						public void updateSize(long selectSize) {
							mSelectedSizeView.setText("选中文件大小："
									+ FileUtil.formatFileSize(selectSize));

						}

						@Override
						public void open(String path) {
							openLocalFile(path);

						}
					});
			// The adapter is created here, after loading, so taps on the delete button before this
			// point see no adapter.
			mListView.setAdapter(mFileAdapter);

			if (null != mLoadDialog) {
				mLoadDialog.dismiss();
			}

			// If no data, so display hint view
			if (mFileAdapter.getCount() == 0) {

				// Shows the hint when the folder gave no files.
				onNothingHintAction(true);
			}
		}
	}

	/**
	 * false uses INVISIBLE, so the hint keeps its space in the layout.
	 */
	private void onNothingHintAction(boolean hasNothing) {
		if (hasNothing) {
			mNullHint.setVisibility(View.VISIBLE);
		} else {
			mNullHint.setVisibility(View.INVISIBLE);
		}

	}
}
