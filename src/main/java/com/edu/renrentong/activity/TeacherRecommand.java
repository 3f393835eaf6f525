/*
 * Shows one message type from MessageDao as a list that grows a page at a time when the user pulls
 * up at its end. LoadTask reads PAGE_SIZE rows starting at offset on a background thread, gives
 * each message its first parsed detail and marks the type read. On the main thread it advances
 * offset and adds only messages that got a detail. The loading flag keeps a pull from starting a
 * second task while one runs, and a delete lowers offset so the next page starts at the right row.
 */
package com.edu.renrentong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.adapter.XiTongTuiJianItemAdapter;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.ProcessUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.List;

/**
 * 教师推荐 (message type 11, opened from its notification): the recommended items, newest first,
 * PAGE_SIZE at a time (pull up for more). A tap opens the item (RecommendDetail), a long press
 * offers to delete it. Opening marks the type read and clears its notification.
 * Extras (from NotifiyHelper): "message_type" (11), "sessionId", "checkedId".
 */
public class TeacherRecommand extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private static final int TYPE_TEACHER_RECOMMEND = 11;
	private static final int PAGE_SIZE = 10;

	/**
	 * Defaults to 11; onCreate replaces it with the "message_type" extra when extras are present,
	 * and every query and read-mark uses it.
	 */
	private int message_type = TYPE_TEACHER_RECOMMEND;
	private final MessageDao messageDao = new MessageDao();
	private final Group<Message> group = new Group<Message>();
	private XiTongTuiJianItemAdapter adapter;
	private PullToRefreshListView lv_ptr;
	private TextView tv_empty;
	/** Rows read so far (those without an item are read but not shown). */
	private int offset;
	/** Whether a LoadTask is running; its completion ends any pull in progress. */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_teacher_recommand);
		findViewById(R.id.image_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(R.string.circle_teacher_recommend);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_ptr = (PullToRefreshListView) findViewById(R.id.lv_ptr);
		// Only a pull at the end of the list fires onRefresh, and each onRefresh loads the next
		// page.
		lv_ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_ptr.setOnRefreshListener(this);
		ListView listView = lv_ptr.getRefreshableView();
		adapter = new XiTongTuiJianItemAdapter(this);
		adapter.setGroup(group);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The type also serves as the notification id for cancleNotify and, in string form, as
			// the session id.
			message_type = extras.getInt("message_type", TYPE_TEACHER_RECOMMEND);
			UIHelper.cancleNotify(this, message_type);
			ProcessUtil.updateSessionId(this, message_type + "");
			UIHelper.toggleTab(this, extras.getInt("checkedId"));
		}
		// Set before the first task starts, so a pull during the initial load is ignored instead
		// of reading the same offset twice.
		loading = true;
		new LoadTask().execute();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull while a task runs is dropped, and the running task's onRefreshComplete ends the
		// pull indicator.
		if (loading) {
			return;
		}
		loading = true;
		new LoadTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read through the parent, not by indexing group, so any header rows of the
		// pull-to-refresh list do not shift the lookup; non-Message items are ignored.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof Message) {
			UIHelper.showWeb(this, (Message) item);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof Message)) {
			// Returning false leaves the long press unconsumed when the row is not a message.
			return false;
		}
		final Message message = (Message) item;
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(R.string.circle_delete_record)
				.setNegativeButton(R.string.alert_dialog_cancel, null)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The in-memory list and offset change only if the database delete reports
						// success, so a failed delete leaves the screen unchanged.
						if (messageDao.deleteMsgById(getContext(), message.message_id)) {
							group.remove(message);
							// The deleted row no longer exists in the table, so the next page must
							// start one row earlier. For example, after 10 rows are read and one
							// is deleted, offset 9 matches the 9 rows left that were already read.
							offset--;
							showList();
						}
					}
				})
				.create().show();
		return true;
	}

	private void showList() {
		// The empty hint shows whenever nothing is displayed, including after the last item is
		// deleted.
		tv_empty.setVisibility(group.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/** Reads the next page after the rows shown, each shown by the item its content describes. */
	private class LoadTask extends FixedAsyncTask<Void, Void, List<Message>> {

		@Override
		protected List<Message> doInBackground(Void... params) {
			// May return null, and both passes below handle null as "no rows".
			List<Message> more = messageDao.readByMessageType(message_type, offset, PAGE_SIZE);
			if (more != null) {
				for (Message message : more) {
					// A message whose content yields no details keeps a null detail and is
					// filtered out in onPostExecute.
					List<Message.Detail> details = message.parseDetailList();
					if (!details.isEmpty()) {
						message.setDetail(details.get(0));
					}
				}
			}
			// Runs on every page load, even when no rows came back, so the type's unread count
			// drops as soon as the screen loads.
			messageDao.updateReadByMessageType(getContext(), message_type);
			return more;
		}

		@Override
		protected void onPostExecute(List<Message> more) {
			loading = false;
			lv_ptr.onRefreshComplete();
			// Broadcasts to the main screen so its tab badge reflects the messages just marked
			// read.
			UIHelper.showTab(getContext());
			if (more != null && !more.isEmpty()) {
				// Offset counts every row returned, shown or not, so hidden rows are not read
				// again. For example, 10 rows with 2 lacking a detail add 10 to offset but only 8
				// items.
				offset += more.size();
				for (Message message : more) {
					if (message.getDetail() != null) {
						group.add(message);
					}
				}
			} else if (!group.isEmpty()) {
				// An empty page after items are shown means the end was reached; an empty first
				// load shows only the empty hint.
				showToast(R.string.circle_no_more);
			}
			showList();
		}
	}
}
