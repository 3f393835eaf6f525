/*
 * Shows a group's info screen: its name, members, and actions to add members, rename the group and
 * clear its chat history. `LoadGroupTask` reads the group and its members from the local database
 * in the background, fetching contacts from the server first when forced or when the group is not
 * stored locally. `showGroup` then fills the name, the member count and the `members` list that
 * `MemberAdapter` shares. A rename result is written to `GroupDao` and shown at once; an
 * add-member result forces a fresh fetch. Clearing deletes the group's local messages after
 * confirmation.
 */
package com.edu.renrentong.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.business.FetchContactsTask;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.database.GroupDao;
import com.edu.renrentong.database.MessageDao;
import com.edu.renrentong.entity.Friend;
import com.edu.renrentong.entity.FriendGroup;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.PictureUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊信息（extra group_id）：群成员，添加成员（GroupTreeActivity，message_type 10），
 * 修改群名称（RenameGroupActivity，返回 groupId / new_name），清空本群聊天记录。
 */
public class GroupProfileChatInfoActivity extends BaseActivity {

	/**
	 * Request codes for the add-member and rename screens, distinguished in `onActivityResult`.
	 */
	private static final int REQUEST_ADD_MEMBER = 1;
	private static final int REQUEST_RENAME = 2;

	private String groupId;
	/**
	 * Filled by `showGroup` or by a rename, and passed to the rename screen; it is null until the
	 * first load finishes.
	 */
	private String groupName;
	/**
	 * Shared by reference with `MemberAdapter`, so it is refilled in place and followed by
	 * `notifyDataSetChanged`.
	 */
	private final List<Friend> members = new ArrayList<Friend>();
	private MemberAdapter memberAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_group_profile_chatinfo);
		groupId = getIntent().getStringExtra("group_id");
		// Without a group id there is nothing to show, so the screen closes at once.
		if (TextUtils.isEmpty(groupId)) {
			finish();
			return;
		}
		findViewById(R.id.image_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(R.string.chat_info);
		GridView grid = (GridView) findViewById(R.id.gv_members);
		memberAdapter = new MemberAdapter();
		grid.setAdapter(memberAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes `members` directly.
				startActivity(new Intent(getContext(), FriendProfileActivity.class).putExtra("person_id",
						members.get(position).getUserId()));
			}
		});
		findViewById(R.id.tv_add_member).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), GroupTreeActivity.class);
				// `message_type` 10 and `groupId` go to `GroupTreeActivity`; a result with "state"
				// set to "true" triggers a refetch.
				intent.putExtra("message_type", 10);
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, REQUEST_ADD_MEMBER);
			}
		});
		findViewById(R.id.ll_group_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), RenameGroupActivity.class);
				intent.putExtra("group_id", groupId);
				intent.putExtra("group_name", groupName);
				startActivityForResult(intent, REQUEST_RENAME);
			}
		});
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertDialog(getString(R.string.welcom_tip), getString(R.string.group_info_clear_confirm),
						getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletes only the locally stored messages for this group, on the
								// UI thread, with no result returned to the caller.
								new MessageDao().deleteChatGroupMsg(getContext(), groupId);
								showToast(R.string.group_info_cleared);
							}
						}, null, null);
			}
		});
		new LoadGroupTask(false).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-empty `new_name` is applied; the result code itself is not checked.
		if (requestCode == REQUEST_RENAME && data != null && !TextUtils.isEmpty(data.getStringExtra("new_name"))) {
			groupName = data.getStringExtra("new_name");
			try {
				// A failed database update is only logged; the new name is still shown.
				new GroupDao().update(getContext(), groupId, groupName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			((TextView) findViewById(R.id.tv_group_name)).setText(groupName);
		} else if (requestCode == REQUEST_ADD_MEMBER && data != null && "true".equals(data.getStringExtra("state"))) {
			// Forces a server fetch, because the member list has changed.
			new LoadGroupTask(true).execute();
		}
	}

	private void showGroup(FriendGroup group, List<Friend> list) {
		// A null group leaves the name on screen unchanged, while the member list and count are
		// still refreshed.
		if (group != null) {
			groupName = group.getGroupName();
			((TextView) findViewById(R.id.tv_group_name)).setText(StringUtil.getNotNullStr(groupName));
		}
		members.clear();
		if (list != null) {
			members.addAll(list);
		}
		((TextView) findViewById(R.id.tv_members_title)).setText(getString(R.string.group_info_members, members.size()));
		memberAdapter.notifyDataSetChanged();
	}

	/**
	 * 读取本地的群组和成员；fetch（成员有变化）或本地没有该群组时先从服务器取回
	 */
	private class LoadGroupTask extends FixedAsyncTask<Void, Void, List<Friend>> {
		private final boolean fetch;
		/**
		 * Written in `doInBackground` and read in `onPostExecute`.
		 */
		private FriendGroup group;

		LoadGroupTask(boolean fetch) {
			this.fetch = fetch;
		}

		@Override
		protected void onPreExecute() {
			showPD(R.string.waiting);
		}

		@Override
		protected List<Friend> doInBackground(Void... params) {
			// With `fetch` set, the local read is skipped so `group` stays null and the server
			// fetch below always runs.
			if (!fetch) {
				group = readGroup();
			}
			if (group == null) {
				// Fetches contacts with "202" and the group id, then reads the group again; if it
				// is still missing, `group` stays null.
				new FetchContactsTask("202", groupId, getContext()).feachContacts(getContext());
				group = readGroup();
			}
			// Members are read by the numeric form of `groupId` and may be null, which `showGroup`
			// treats as empty.
			return new FriendDao().getMyGroupFriendsByGroupId(getContext(), StringUtil.parseInt(groupId));
		}

		private FriendGroup readGroup() {
			try {
				return new GroupDao().findFriendByGroupId(getContext(), groupId);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Friend> list) {
			dismissPD();
			showGroup(group, list);
		}
	}

	/**
	 * 成员：头像和姓名
	 */
	private class MemberAdapter extends BaseListAdapter<Friend> {
		/**
		 * The current user is read once, when the adapter is created; its domain supplies the base
		 * for avatar URLs.
		 */
		private final User me = ProcessUtil.getUser(getContext());

		MemberAdapter() {
			super(GroupProfileChatInfoActivity.this, members);
		}

		@Override
		protected View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_group_member, parent, false);
			}
			Friend f = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(StringUtil.getNotNullStr(f.getRealName()));
			ImageView header = (ImageView) convertView.findViewById(R.id.iv_header);
			String url = f.getHeader_image_url();
			// A valid relative avatar URL is prefixed with the domain's CMS URL; otherwise the
			// default avatar is shown.
			if (me != null && me.getDomain() != null && PictureUtil.isValidPicUrl(url)) {
				ImageLoader.getInstance().displayImage(me.getDomain().getCms_url() + url, header,
						ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header));
			} else {
				header.setImageResource(R.drawable.f_default_header);
			}
			return convertView;
		}
	}
}
