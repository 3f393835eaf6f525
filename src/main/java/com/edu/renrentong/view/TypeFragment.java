/*
 * Lists the messages of one category in a pull-to-refresh list. The list given to the constructor
 * is shared by reference with the adapter and changed in place. A long press deletes a record from
 * the database and from the list. A pull appends older records read in a background task. Whenever
 * the list ends up empty, UIHelper.notifyNewMsg is called with pageNum instead of redrawing.
 */
package com.edu.renrentong.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.UIHelper;
import com.edu.renrentong.adapter.TypetemAdapter;
import com.edu.renrentong.database.RecommandTypeDao;
import com.edu.renrentong.entity.Categorys;
import com.edu.renrentong.entity.Group;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.util.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.List;

/**
 * 消息
 * 
 */
@SuppressLint("ValidFragment")
public class TypeFragment extends BaseListFragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{


	private TypetemAdapter adapter;
	private int pageNum;
	private List<Message> group;
	private RecommandTypeDao dao;

	/**
	 * The reference to list is stored, not a copy, so deletions and loads here change the caller's
	 * list as well.
	 */
	public TypeFragment(Categorys category,List<Message> list,int pageNum) {
		super();
		this.category = category;
		this.group = list;
		this.pageNum = pageNum;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtil.i("TypeFragment 初始化");
		// view is the inherited field that initListView fills with the inflated layout.
		return view;
	}

	/** 初始化列表 */
	@Override
	void initListView() {
		view = mInflater.inflate(R.layout.common_ptr_list_view, null);
		lv_ptr = (PullToRefreshListView) view.findViewById(R.id.lv_ptr);
		msgLV = lv_ptr.getRefreshableView();
		msgLV.setOnItemClickListener(this);
		msgLV.setOnItemLongClickListener(this);			
		// The adapter holds the same group list, so changing group and calling
		// notifyDataSetChanged is enough to update the rows.
		adapter = new TypetemAdapter(act, group);
		msgLV.setAdapter(adapter);
		adapter.setList(group);	
		// dao is only created here, so deleting and loading more depend on initListView having run
		// first.
		dao = new RecommandTypeDao();
	}

	/** 长按事件，需要时可重写 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {		
		final Message xttj = (Message) parent.getItemAtPosition(position);
		new AlertDialog.Builder(act, AlertDialog.THEME_HOLO_LIGHT) 
		.setTitle("是否删除该记录？")
		.setNegativeButton("取消", null) 
		/* 取得使用者在确认删除记录时，所按下的按钮 */
		.setPositiveButton(R.string.alert_dialog_ok,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {		
				dao.deleteOneNotice(act, xttj.getId()+"");
				group.remove(xttj);
				// Removing the last record calls notifyNewMsg for this page instead of redrawing
				// an empty list.
				if(group.size() == 0) {
					UIHelper.notifyNewMsg(act, pageNum);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		})
		.create() 
		.show();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	/** 点击事件，需要时可重写 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position的下标由1开始，index有一个ListView head
		if (position > 0 && position <= adapter.getCount()) {			
			UIHelper.showWeb(act, (Message) adapter.getItem(position - 1));			
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {	
		new LoadTask().execute(); 		
	}

	/** 获取更多任务 */
	protected class LoadTask extends FixedAsyncTask<Void, Void, Group<Message>> {

		@Override
		protected Group<Message> doInBackground(Void... params) {
			return readMore();									
		}
		
		/** 根据现有的数据，读取更多记录 */
		private Group<Message> readMore() {											
			// The current size is the offset: with 20 records shown, the read starts after those
			// 20.
			return dao.readRecommands(act, category.getItem_type(), group.size());
		}

		@Override
		protected void onPostExecute(Group<Message> mChatLists) {
			// The refresh indicator is stopped first, whatever the result.
			lv_ptr.onRefreshComplete();
			if (mChatLists != null && mChatLists.size() > 0) {
				loadComplete(mChatLists);
			} else {				
				// If nothing new arrived and the list is empty, notifyNewMsg is called; if rows
				// are already shown, a toast says there are no more.
				if(group.size() == 0) {
					UIHelper.notifyNewMsg(act, pageNum);
				} else {
					showToast("没有了");
				}
			}			
		}

		/** 更多记录加载完毕 */
		private void loadComplete(Group<Message> mChatLists) {			
			// This runs on the UI thread in onPostExecute, so appending to the shared list and
			// notifying the adapter happen together.
			group.addAll(mChatLists);
			adapter.notifyDataSetChanged();
		}
	}	
	
}
