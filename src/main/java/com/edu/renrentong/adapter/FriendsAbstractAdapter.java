/*
 * Binds a flat list of Node entries into rows of a pinned-section contact list, where each node's
 * FriendsZhuLiuItem type picks the row form: type 1 is a pinned section header, and types 0 and 2
 * are contact rows. getView inflates or reuses one shared layout for every type and caches its
 * child views in ViewHolder. showSection or showUserInfo then switches parts of that layout on or
 * off. Full contact rows also get click listeners that open chat, the dialer or a profile screen.
 * setPublist only swaps the list reference, so the caller must still notify the adapter of the
 * change.
 */
package com.edu.renrentong.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.ChatDetailActivity;
import com.edu.renrentong.activity.FriendProfileActivity;
import com.edu.renrentong.entity.FriendsZhuLiuItem;
import com.edu.renrentong.entity.Node;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.PictureUtil;
import com.edu.renrentong.util.PinnedSectionListView;
import com.edu.renrentong.util.ProcessUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.edu.renrentong.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendsAbstractAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	// 临时存放要展示的数据
	protected List<Node> publist = new ArrayList<Node>();
	
	public ArrayMap<String, Integer> indexArrayMap = new ArrayMap<String, Integer>();

    private Context con;

	/**
	 * The logged-in user is read once here, so the own-row check and the teacher check in
	 * showUserInfo use this snapshot until the adapter is rebuilt.
	 */
	public FriendsAbstractAdapter(Context con) {
		this.con = con;
		this.imageLoader = ImageLoader.getInstance();
		this.headerOptions = ImgOptionBuilder
				.getHeaderOptions(R.drawable.f_default_header);
		user = ProcessUtil.getUser(con);
		inflater = LayoutInflater.from(con);
	}

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions headerOptions;
	private User user;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder ;

		// All three row types share one layout, so a recycled view may carry another type's
		// visibility settings, and each bind path must reset the parts it relies on.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_friends_tree, parent,
					false);
			holder = new ViewHolder();
			holder.infoll = (LinearLayout) convertView.findViewById(R.id.infoll);
			holder.touxing = (ImageView) convertView.findViewById(R.id.touxiang);
			holder.lanmull = (LinearLayout) convertView
					.findViewById(R.id.lanmull);
			holder.lanmuxian = (TextView) convertView
					.findViewById(R.id.lanmuxian);
			holder.jiantou = (ImageView) convertView.findViewById(R.id.jiantou);
			holder.lanmutitle = (TextView) convertView
					.findViewById(R.id.lanmutitle);
			holder.mingcheng = (TextView) convertView.findViewById(R.id.renming);
			holder.renshu = (TextView) convertView.findViewById(R.id.renshu);
			holder.dianhua = (TextView) convertView.findViewById(R.id.dianhua);

			holder.dadianhua = (ImageView) convertView
					.findViewById(R.id.dadianhua);
			holder.faxiaoxi = (ImageView) convertView
					.findViewById(R.id.faxiaoxi);
			holder.xian = (TextView) convertView.findViewById(R.id.xian);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Throws IndexOutOfBoundsException if position is not below publist.size(), which getCount
		// keeps in step as long as the list is not swapped without a notify.
		FriendsZhuLiuItem lswdItem = publist.get(position).getFriendsZhuLiuItem();

		// A type outside 0, 1 and 2 binds nothing and leaves the recycled view's old content on
		// screen.
		if (lswdItem.type == 1) { // 板块
			showSection(holder, parent, lswdItem, position);
		} else if (lswdItem.type == 2) {

			// A hidden node is collapsed rather than removed, so it still counts in getCount and
			// keeps its position.
			if(lswdItem.getNode().isHidden()){
				holder.infoll.setVisibility(View.GONE);
			}else{	
				showUserInfo(holder, parent, lswdItem, position);
			}
		}else if (lswdItem.type == 0){
			if(lswdItem.getNode().isHidden()){
				holder.infoll.setVisibility(View.GONE);
			}else{	
				showUserInfo(holder, parent, lswdItem, position);
			}
		}

		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, so a reused row skips the findViewById
	 * calls.
	 */
	static class ViewHolder {
		LinearLayout infoll;
		ImageView touxing;

		LinearLayout lanmull;
		ImageView jiantou;
		TextView lanmutitle;
		TextView lanmuxian;

		TextView mingcheng;
		TextView renshu;
		TextView dianhua;

		TextView xian;
		ImageView dadianhua;
		ImageView faxiaoxi;

		ExpandableListView expandableListView;
		TextView tishi;
	}

	protected void showSection(ViewHolder holder, ViewGroup parent,
			FriendsZhuLiuItem lswdItem, int position) {

		try{
			
			holder.lanmull.setVisibility(View.VISIBLE);
			holder.lanmuxian.setVisibility(View.VISIBLE);
	
			// A right arrow marks a collapsed group (its node is hidden) and a down arrow marks an
			// expanded one.
			if (lswdItem.getNode().isHidden() ){
				holder.jiantou.setImageResource(R.drawable.arrow_right);
			}else{
				holder.jiantou.setImageResource(R.drawable.arrow_down);
			}
	
			holder.lanmutitle.setVisibility(View.VISIBLE);
			holder.lanmull.setBackgroundResource(R.drawable.layout_selecter);
			holder.lanmutitle.setText(lswdItem.getNode().getText());

			holder.renshu.setVisibility(View.VISIBLE);
			// getNotNullStr turns a missing count into a non-null string before it is shown.
			holder.renshu.setText(StringUtil.getNotNullStr(lswdItem.getNode()
					.getRenShu()));	
	
			 // These contact parts may still be visible from a recycled contact row, so they are
			 // hidden explicitly.
			 holder.mingcheng.setVisibility(View.GONE);
			 holder.touxing.setVisibility(View.GONE);
			 holder.dadianhua.setVisibility(View.GONE);
			 holder.faxiaoxi.setVisibility(View.GONE);
			 holder.dianhua.setVisibility(View.GONE);
			 holder.xian.setVisibility(View.GONE);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 2 rows show only a grey name line. Other rows get the full contact layout: avatar,
	 * optional phone and dial button, message button and divider. The name is set for both kinds.
	 */
	protected void showUserInfo(ViewHolder holder, ViewGroup parent,
			FriendsZhuLiuItem lswdItem, int position) {

		try {
			holder.lanmull.setVisibility(View.GONE);
			holder.lanmutitle.setVisibility(View.GONE);
			holder.lanmuxian.setVisibility(View.GONE);
			holder.renshu.setVisibility(View.GONE);
			holder.infoll.setBackgroundColor(parent.getResources().getColor(
					R.color.white));
			holder.infoll.setVisibility(View.VISIBLE);
			if (lswdItem.getType() == 2) {
				holder.touxing.setVisibility(View.GONE);
				holder.dianhua.setVisibility(View.GONE);
				holder.dadianhua.setVisibility(View.GONE);
				holder.faxiaoxi.setVisibility(View.GONE);
				// The divider gets a height of 0 as well as GONE, so no leftover height from a
				// full contact row remains.
				holder.xian.setHeight(0);
				holder.xian.setVisibility(View.GONE);
				// setPadding takes pixels, so this 10 px left indent does not scale with screen
				// density.
				holder.mingcheng.setPadding(10, 0, 0, 0);
				holder.mingcheng.setBackgroundColor(parent.getResources()
						.getColor(R.color.bg_gray));
			} else {
				try {
					// Your own row gets no message or dial button. If this block throws, the rest of
					// the bind is skipped apart from a default avatar and this row's listeners.
					if (user.getUserId().equals(lswdItem.getNode().getValue())) {
						holder.faxiaoxi.setVisibility(View.GONE);
						holder.dadianhua.setVisibility(View.GONE);
					} else {
						holder.faxiaoxi.setVisibility(View.VISIBLE);
						// The dial button appears only when the viewer is a teacher and the
						// contact has a non-empty phone. INVISIBLE keeps its space so the row
						// stays aligned when it is absent.
						if (user.getType().equals(Init.getInstance().getRoleTeacher())){
							if (StringUtil.getNotNullStr(lswdItem.getNode().getDianhua()).equals("")){
								holder.dadianhua.setVisibility(View.INVISIBLE);
								holder.dianhua.setVisibility(View.GONE);
							}else{
								holder.dadianhua.setVisibility(View.VISIBLE);
								holder.dianhua.setVisibility(View.VISIBLE);
								holder.dianhua.setText(lswdItem.getNode().getDianhua());
							}
						}else{
							holder.dadianhua.setVisibility(View.INVISIBLE);
							holder.dianhua.setVisibility(View.GONE);
						}
					}
	
					holder.touxing.setVisibility(View.VISIBLE);
					if (PictureUtil.isValidPicUrl(lswdItem.getNode()
							.getIcon())) {
						// Every occurrence of the interface base URL in the icon address is
						// replaced with the CMS URL of the user's domain before the image is
						// loaded.
						String head = lswdItem.getNode()
								.getIcon()
								.replace(
										Init.getInstance()
												.getJIEKOU_BASE_URL(),
										user.getDomain()
												.getCms_url());
						imageLoader.displayImage(head, holder.touxing,
								headerOptions);
					} else {
						holder.touxing
								.setImageResource(R.drawable.f_default_header);
					}
	
					holder.xian.setVisibility(View.VISIBLE);
	
					UserInfoClickEvn(holder, lswdItem);
				} catch (Exception e) {
					e.printStackTrace();
					// Cancels any image load still pending for this reused ImageView, so that an
					// earlier request cannot overwrite the default avatar.
					imageLoader.cancelDisplayTask(holder.touxing);
					holder.touxing.setImageResource(R.drawable.f_default_header);
					UserInfoClickEvn(holder, lswdItem);
				}
			}
			holder.mingcheng.setTextColor(parent.getResources().getColor(R.color.black));
			holder.mingcheng.setText(lswdItem.getText());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listeners are set again on every bind, so each recycled view captures the item it now
	 * shows instead of a previous one.
	 */
	private void UserInfoClickEvn(ViewHolder holder,final  FriendsZhuLiuItem item) {

		try {

			holder.faxiaoxi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(v.getContext(), ChatDetailActivity.class);
						// The chat screen gets the node value as the receiver id, the same value
						// compared with the user id to detect the user's own row.
						intent.putExtra("receiver_id", item.getNode()
								.getValue());

						v.getContext().startActivity(intent);
					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			holder.dadianhua.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call.
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:"
								+ item.getNode().getDianhua()));
						v.getContext().startActivity(intent);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			
			// Tapping the name or the avatar opens the same profile screen.
			holder.mingcheng.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFriendDetail(item, v);
				}

			});
			
			holder.touxing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFriendDetail(item, v);
				}

			});

		} catch (Exception e1) {
		}
	}

	/**
	 * Passes the node value as person_id. A failure to start the screen is only logged.
	 */
	private void showFriendDetail(final  FriendsZhuLiuItem item, View v) {
		// 显示好友信息
		try {
            Intent intent = new Intent(v.getContext(), FriendProfileActivity.class);
            intent.putExtra("person_id", item.getNode().getValue());
            v.getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getViewTypeCount() {

		// getItemViewType returns the raw item type, so only types 0, 1 and 2 fit within this
		// count.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return publist.get(position).getFriendsZhuLiuItem().type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {

		// Only section headers (type 1) stick to the top while the list scrolls.
		return viewType == 1;
	}

	@Override
	public int getCount() {
		return publist.size();
	}

	@Override
	public Object getItem(int position) {
		return publist.get(position);

	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	public List<Node> getPublist() {
		return publist;
	}

	public void setPublist(List<Node> publist) {
		this.publist = publist;
	}

}
