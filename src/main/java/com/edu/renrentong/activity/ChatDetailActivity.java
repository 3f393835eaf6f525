/*
 * Runs one conversation, either with a single contact or with a group, on top of a `messages` list
 * that `ChatDetailAdapter` shares. `LoadChatTask` reads history from `MessageDao` in pages. Each
 * page comes back newest first and is reversed, so the list runs oldest first. Text, picture and
 * voice messages are built by `newMessage` and handed to `send`. `send` stores the message, shows
 * it at once and posts it with `MessageApi`. On success it swaps the local UUID for the server id;
 * on failure it marks the message as failed. `onPause` turns the input into a draft and `onResume`
 * marks the conversation read.
 */
package com.edu.renrentong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.adapter.ChatDetailAdapter;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.message.MessageApi;
import com.edu.renrentong.api.user.UserApi;
import com.edu.renrentong.business.FriendService;
import com.edu.renrentong.config.ChatType;
import com.edu.renrentong.config.Constants;
import com.edu.renrentong.config.MessageType;
import com.edu.renrentong.config.RequestCode;
import com.edu.renrentong.database.GroupDao;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.MediaRecorderUtil;
import com.edu.renrentong.util.PictureUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 聊天：与一位联系人（extra receiver_id）或一个群组（extra group_id）的会话。
 * 显示聊天记录（下拉加载更早的），发送文本、图片、语音；自己发的消息立即显示，服务器应答后更新发送状态；
 * 离开时输入框中的文字保存为草稿，再次进入时恢复。收到新消息（CHATLIST 广播）时刷新。
 */
public class ChatDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Request code for the group info screen; any result for it refreshes the title and reloads
	 * the visible history.
	 */
	private static final int REQUEST_GROUP_INFO = 0x20;

	private String receiverId;
	/**
	 * A non-empty `groupId` makes the whole screen a group chat, even if `receiver_id` is also
	 * present.
	 */
	private String groupId;
	/** 单聊为对方 id，群聊为群组 id */
	private String peerId;
	/**
	 * Either `GROUP_CHAT` or `SINGLE_CHAT`; it is passed with `peerId` to every read-state and
	 * history query.
	 */
	private String receiverType;

	private User me;
	private MessageDao messageDao;
	/**
	 * Oldest first and shared by reference with the adapter, so every change here is followed by
	 * `notifyDataSetChanged`.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private ChatDetailAdapter adapter;

	private PullToRefreshListView ptrLv;
	private ListView listView;
	private EditText etInput;
	private TextView title;
	private MediaRecorderUtil recorder;
	/**
	 * Set by `playVoice` and cleared by `stopVoice`; whether it is null is what `playVoice` uses
	 * to decide between starting and stopping.
	 */
	private MediaPlayer player;
	/** 第一页记录已读出 */
	private boolean loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat_detail);
		me = ProcessUtil.getUser(this);
		messageDao = new MessageDao();
		receiverId = getIntent().getStringExtra("receiver_id");
		groupId = getIntent().getStringExtra("group_id");
		peerId = isGroup() ? groupId : receiverId;
		receiverType = isGroup() ? Constants.GROUP_CHAT : Constants.SINGLE_CHAT;
		// Leaving before `initView` means no listener can run with a null user or peer; `etInput`
		// stays null, which `onPause` checks.
		if (me == null || TextUtils.isEmpty(peerId)) {
			showToast("接受者信息不存在");
			finish();
			return;
		}
		initView();
		showTitle();
		// The draft is looked up by `receiverId` and `groupId`, the same pair `saveDraft` deletes
		// by, rather than by `peerId`.
		String draft = messageDao.queryDraftMsg(this, receiverId, groupId);
		if (!TextUtils.isEmpty(draft)) {
			etInput.setText(draft);
			etInput.setSelection(draft.length());
		}
		// First page: offset 0, limit `LIMIT_NUM_MSG`, in prepend mode so it sets `loaded` and
		// triggers the shared photo.
		new LoadChatTask(false).execute(0, Constants.LIMIT_NUM_MSG);
		int checkedId = getIntent().getIntExtra("checkedId", 0);
		if (checkedId != 0) {
			UIHelper.toggleTab(this, checkedId);
		}
	}

	/**
	 * 分享照片进入时（extra photo_share_msg），把照片作为图片消息发出
	 */
	private void sendSharedPhoto() {
		Message share = (Message) getIntent().getSerializableExtra("photo_share_msg");
		// A share without a source image is ignored; a missing thumbnail falls back to the source
		// URL.
		if (share != null && !TextUtils.isEmpty(share.source_image_url)) {
			Message msg = newMessage(MessageType.PICTURE);
			msg.source_image_url = share.source_image_url;
			msg.thumb_image_url = TextUtils.isEmpty(share.thumb_image_url) ? share.source_image_url : share.thumb_image_url;
			msg.content = "";
			send(msg);
		}
	}

	private boolean isGroup() {
		return !TextUtils.isEmpty(groupId);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		findViewById(R.id.image_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.image_btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChatInfo();
			}
		});
		ptrLv = (PullToRefreshListView) findViewById(R.id.chat_list);
		// Pulling only from the top, which `onRefresh` turns into loading older messages.
		ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrLv.setOnRefreshListener(this);
		listView = ptrLv.getRefreshableView();
		adapter = new ChatDetailAdapter(this, messages, isGroup());
		BaseListAdapter.OnInternalClickListener picClick = new BaseListAdapter.OnInternalClickListener() {
			@Override
			public void OnInternalClick(View convertView, View clickView, Integer position, Object item) {
				startActivity(new Intent(getContext(), BigImageActivity.class).putExtra("msg", (Message) item));
			}
		};
		adapter.setOnInViewClickListener(R.id.iv_left_pic, picClick);
		adapter.setOnInViewClickListener(R.id.iv_right_pic, picClick);
		BaseListAdapter.OnInternalClickListener voiceClick = new BaseListAdapter.OnInternalClickListener() {
			@Override
			public void OnInternalClick(View convertView, View clickView, Integer position, Object item) {
				playVoice((Message) item);
			}
		};
		adapter.setOnInViewClickListener(R.id.tv_left_voice, voiceClick);
		adapter.setOnInViewClickListener(R.id.tv_right_voice, voiceClick);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item instanceof Message) {
					showMessageMenu((Message) item);
				}
				// The long press is consumed even when the item is not a `Message`.
				return true;
			}
		});

		etInput = (EditText) findViewById(R.id.et_input);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		findViewById(R.id.ib_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getContext(), ExitFromSettings.class)
						.putExtra(ExitFromSettings.EXTRA_CROP_SIZE, true), RequestCode.RQ_CODE_PHOTO);
			}
		});
		final View btnRecord = findViewById(R.id.btn_record);
		findViewById(R.id.ib_voice_switch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Voice mode is entered when the record button is currently hidden; the text box
				// and send button are hidden in its place.
				boolean voice = btnRecord.getVisibility() != View.VISIBLE;
				btnRecord.setVisibility(voice ? View.VISIBLE : View.GONE);
				etInput.setVisibility(voice ? View.GONE : View.VISIBLE);
				findViewById(R.id.btn_send).setVisibility(voice ? View.GONE : View.VISIBLE);
				if (voice) {
					UIHelper.hideKeyBoard(getContext(), etInput);
				}
			}
		});
		recorder = new MediaRecorderUtil(this, btnRecord);
		recorder.setListener(new MediaRecorderUtil.OnMediaRecorderUtilListener() {
			@Override
			public void onRecorderStart() {
			}

			@Override
			public void onRecorderStop() {
			}

			@Override
			public void onRecorderOver(AttachDescription result) {
				// A null recording result sends nothing.
				if (result != null) {
					Message msg = newMessage(MessageType.AUDIO);
					msg.audio_path = result.source_url;
					msg.audio_length = result.duration;
					msg.content = "";
					send(msg);
				}
			}
		});
	}

	/**
	 * 标题：群名称，或对方的姓名（本地通讯录中没有时向服务器查询）
	 */
	private void showTitle() {
		if (isGroup()) {
			String name = null;
			// A lookup failure is swallowed and the default group name is shown instead.
			try {
				name = new GroupDao().findGroupNameById(this, groupId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			title.setText(TextUtils.isEmpty(name) ? getString(R.string.chat_group_default) : name);
			return;
		}
		// The local name is shown at once, possibly empty; only an empty name triggers the server
		// request, whose reply later overwrites the title.
		String name = new FriendService().getFriendNameByFriendId(this, receiverId);
		title.setText(name);
		if (TextUtils.isEmpty(name)) {
			UserApi.getOtherProfie(this, receiverId, new Response.Listener<Friend>() {
				@Override
				public void onResponse(Friend friend) {
					if (friend != null) {
						title.setText(friend.getRealName());
					}
				}
			}, null, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from another screen also clears unread state and
		// notifications.
		markRead();
	}

	/**
	 * 本会话已读：清除通知，记下当前会话（不再为它弹通知），刷新主界面角标
	 */
	private void markRead() {
		messageDao.updateMsgReadState(this, peerId, receiverType);
		// The session key is "6" followed by `peerId`; it is parsed to an int for the notification
		// id and stored as the current session.
		String sessionId = "6" + peerId;
		UIHelper.cancleNotify(this, StringUtil.parseInt(sessionId));
		ProcessUtil.updateSessionId(this, sessionId);
		UIHelper.showTab(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A null `etInput` means `onCreate` returned early, so there is no draft to save and no
		// broadcast to send.
		if (etInput != null) {
			saveDraft();
			// 消息列表重新加载（已读、草稿）
			sendBroadcast(new Intent(ACTION_NEW_MSG).putExtra("state", "haveMessage"));
		}
		// A recording still running when the screen is paused is stopped and its dialog hidden.
		if (recorder != null && recorder.isRecordering()) {
			recorder.stopRecorder();
			recorder.hideRecordDialog();
		}
		stopVoice();
	}

	/**
	 * 输入框中有文字时保存为草稿（send_state 4），否则删除草稿
	 */
	private void saveDraft() {
		// Deleting first keeps at most one draft per conversation; whitespace-only input leaves
		// none.
		messageDao.deleteDraftMsg(this, receiverId, groupId);
		String text = etInput.getText().toString();
		if (text.trim().length() > 0) {
			Message draft = newMessage(MessageType.COMMON);
			draft.content = text;
			draft.send_state = 4;
			messageDao.insertMsg(this, draft);
		}
	}

	/**
	 * 收到新消息：重新读取已显示的记录
	 */
	@Override
	protected void onNewMsg() {
		// Rereads at least as many rows as are shown. For example, with 35 shown and a limit of 20
		// it reads 35, so older pages already pulled in stay visible; with 5 shown it reads 20.
		new LoadChatTask(true).execute(0, Math.max(messages.size(), Constants.LIMIT_NUM_MSG));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The offset is the number of rows shown, including messages sent here. With 20 shown, it
		// reads the next `LIMIT_NUM_MSG` rows starting at row 20 from the newest.
		new LoadChatTask(false).execute(messages.size(), Constants.LIMIT_NUM_MSG);
	}

	private void sendText() {
		String text = etInput.getText().toString();
		// Whitespace-only text is rejected, but accepted text is sent untrimmed.
		if (text.trim().length() == 0) {
			showToast(R.string.chat_empty_tip);
			return;
		}
		Message msg = newMessage(MessageType.COMMON);
		msg.content = text;
		// Clearing before `send` keeps `onPause` from saving the sent text as a draft.
		etInput.setText("");
		send(msg);
	}

	private void sendPicture(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		Message msg = newMessage(MessageType.PICTURE);
		msg.source_image_url = path;
		msg.thumb_image_url = path;
		try {
			// If the thumbnail cannot be made, `thumb_image_url` keeps the original path set just
			// above.
			msg.thumb_image_url = PictureUtil.getThumbnail(path).getAbsolutePath();
		} catch (Exception e) {
			// 无法生成缩略图时用原图
			e.printStackTrace();
		}
		msg.content = "";
		send(msg);
	}

	/**
	 * 自己发出的一条消息（发送中）
	 */
	private Message newMessage(int messageType) {
		Message msg = new Message();
		// A random UUID identifies the message locally until the server returns its own id.
		msg.message_id = UUID.randomUUID().toString();
		msg.sender_id = me.getUserId();
		msg.receiver_id = peerId;
		msg.group_id = isGroup() ? groupId : null;
		msg.receiver_type = isGroup() ? ChatType.GROUP : ChatType.SINGLE;
		msg.message_type = messageType;
		// Own messages start as not incoming, already read and in sending state (0).
		msg.is_come = 0;
		msg.is_read = 1;
		msg.send_state = 0;
		// The local send time is used until the server supplies `created_at`.
		msg.created_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
		return msg;
	}

	/**
	 * 存入本地并立即显示，再发给服务器：成功时换成服务器的消息 id（发送成功），失败时标为发送失败
	 */
	private void send(final Message msg) {
		// Captured because `msg.message_id` is replaced on success, while both the database delete
		// and the failure update need the local id.
		final String localId = msg.message_id;
		messageDao.insertMsg(this, msg);
		messages.add(msg);
		adapter.notifyDataSetChanged();
		// Scrolls to the newly appended message.
		listView.setSelection(listView.getCount() - 1);
		MessageApi.sendMultiyMessage(this, msg, new Response.Listener<Message>() {
			@Override
			public void onResponse(Message response) {
				// A null reply is treated as a failed send.
				if (response == null) {
					sendFailed(msg, localId);
					return;
				}
				// `deleteMsgById` takes the `message_id`, so the row is removed under the local
				// UUID and inserted again under the server id with `send_state` 1.
				messageDao.deleteMsgById(getContext(), localId);
				msg.id = 0;
				msg.message_id = response.message_id;
				if (!TextUtils.isEmpty(response.created_at)) {
					msg.created_at = response.created_at;
				}
				msg.send_state = 1;
				messageDao.insertMsg(getContext(), msg);
				adapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				sendFailed(msg, localId);
				showToast(new ErrorHelper().getMessage(getContext(), error));
			}
		});
	}

	/**
	 * Linear scan by `message_id`; a null id never matches.
	 */
	private boolean contains(String messageId) {
		for (Message m : messages) {
			if (m.message_id != null && m.message_id.equals(messageId)) {
				return true;
			}
		}
		return false;
	}

	private void sendFailed(Message msg, String localId) {
		msg.send_state = 2;
		// The stored row is found by the local id, because a failed message never received a
		// server id.
		messageDao.updateMsgSendState(getContext(), localId, "2");
		adapter.notifyDataSetChanged();
	}

	/**
	 * 长按消息：转发（已送达服务器的消息）、删除
	 */
	private void showMessageMenu(final Message msg) {
		// Forwarding is offered only for messages the server acknowledged (`send_state` 1) or
		// messages that arrived (`is_come` 1).
		final boolean canForward = msg.send_state == 1 || (msg.is_come != null && msg.is_come == 1);
		String[] items = canForward ? new String[] {getString(R.string.chat_forward), getString(R.string.chat_delete)}
				: new String[] {getString(R.string.chat_delete)};
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With two items, index 0 is forward; with one item, every choice is delete.
				if (canForward && which == 0) {
					Intent intent = new Intent(getContext(), GroupTreeActivity.class);
					intent.putExtra("forward_msg", msg);
					intent.putExtra("message_type", 9);
					startActivity(intent);
				} else {
					// Removes the message both from storage, by `message_id`, and from the visible
					// list.
					messageDao.deleteMsgById(getContext(), msg.message_id);
					messages.remove(msg);
					adapter.notifyDataSetChanged();
				}
			}
		}).show();
	}

	private void openChatInfo() {
		// Group info is opened for a result so that renames and cleared history show up on return;
		// a single chat passes the current title as the name.
		if (isGroup()) {
			startActivityForResult(new Intent(this, GroupProfileChatInfoActivity.class).putExtra("group_id", groupId),
					REQUEST_GROUP_INFO);
		} else {
			startActivity(new Intent(this, FriendProfileChatInfoActivity.class).putExtra("person_id", receiverId)
					.putExtra("person_name", title.getText().toString()));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picture picker returns its file path in the "filename" extra; canceled or empty
		// results send nothing.
		if (requestCode == RequestCode.RQ_CODE_PHOTO && resultCode == RESULT_OK && data != null) {
			sendPicture(data.getStringExtra("filename"));
		} else if (requestCode == REQUEST_GROUP_INFO) {
			// 群名称可能已修改、记录可能已清空
			showTitle();
			// Reloads at least as many rows as were shown, as in `onNewMsg`.
			new LoadChatTask(true).execute(0, Math.max(messages.size(), Constants.LIMIT_NUM_MSG));
		}
	}

	private void playVoice(Message msg) {
		boolean wasPlaying = player != null;
		stopVoice();
		// A tap while any clip is playing only stops it, even when a different message was tapped;
		// a message without audio does nothing.
		if (wasPlaying || TextUtils.isEmpty(msg.audio_path)) {
			return;
		}
		String uri = ChatDetailAdapter.toUri(msg.audio_path);
		try {
			player = new MediaPlayer();
			player.setDataSource(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopVoice();
				}
			});
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Starts only if this player is still the current one, not one already
					// replaced or released.
					if (mp == player) {
						mp.start();
					}
				}
			});
			// Prepares asynchronously so a network source does not block the UI thread.
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// Any setup failure releases the player and leaves `player` null, so the next tap
			// starts fresh.
			stopVoice();
		}
	}

	private void stopVoice() {
		if (player != null) {
			try {
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player = null;
		}
	}

	/**
	 * 读取聊天记录（从新到旧的 offset 起 limit 条）；reload 时替换已显示的记录，否则加在最前面
	 */
	private class LoadChatTask extends FixedAsyncTask<Integer, Void, List<Message>> {
		/**
		 * True replaces the visible list with the rows read; false prepends older rows.
		 */
		private final boolean reload;

		LoadChatTask(boolean reload) {
			this.reload = reload;
		}

		@Override
		protected List<Message> doInBackground(Integer... params) {
			try {
				// `params[0]` is the offset from the newest row and `params[1]` the limit; any
				// exception yields null, which `onPostExecute` ignores.
				return messageDao.readChatMsgList(ChatDetailActivity.this, peerId, receiverType, params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			// Ends the pull indicator even when the read failed.
			ptrLv.onRefreshComplete();
			if (result == null) {
				return;
			}
			// Rows arrive newest first and are flipped to match the list's oldest-first order.
			Collections.reverse(result);
			if (reload) {
				messages.clear();
				messages.addAll(result);
				adapter.notifyDataSetChanged();
				listView.setSelection(listView.getCount() - 1);
				// Marks read again, since a reload usually follows messages that arrived while the
				// screen was open.
				messageDao.updateMsgReadState(ChatDetailActivity.this, peerId, receiverType);
				UIHelper.showTab(ChatDetailActivity.this);
			} else {
				boolean first = !loaded;
				loaded = true;
				// 加载期间刚发出的消息已在列表中
				List<Message> older = new ArrayList<Message>();
				for (Message m : result) {
					// Skips rows already in the list by `message_id`.
					if (!contains(m.message_id)) {
						older.add(m);
					}
				}
				messages.addAll(0, older);
				adapter.notifyDataSetChanged();
				// The first load scrolls to the bottom. Later pages keep the view on the message
				// that was at the top; with 20 rows prepended, that message is now at index 20.
				listView.setSelection(first ? listView.getCount() - 1 : older.size());
				if (first) {
					// Sent after the first page so the shared photo lands below the existing
					// history.
					sendSharedPhoto();
				}
			}
		}
	}
}
