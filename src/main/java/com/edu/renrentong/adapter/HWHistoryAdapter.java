/*
 * Turns homework entries into item_hw_history rows whose layout depends on whether the logged-in
 * user is a teacher, a flag read once in the constructor. bindView fills the header, time,
 * subject, text, attachment grid and the two buttons. The helper methods build the coloured
 * status, average-time and praise strings. A group header appears on each row whose corrected flag
 * (teacher) or submitted flag (student) differs from the row above, so the list must be ordered by
 * that flag to get one header per group. Attachment and button clicks go to the HWAdapterListener.
 */
package com.edu.renrentong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.adapter.listener.HWAdapterListener;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.HWContent;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.StringUtil;
import com.edu.renrentong.util.SubjectHelper;
import com.edu.renrentong.util.ViewHolder;
import com.edu.renrentong.widget.FixedGridView;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

public class HWHistoryAdapter extends BaseListAdapter<HWContent> {

	private LayoutInflater mInflater;
	/**
	 * Read from ProcessUtil.getUser once at construction; it picks every role-dependent branch in
	 * bindView, isFirst and getTimeStr.
	 */
	private boolean isTeacher = false;

	public HWHistoryAdapter(Context context, List<HWContent> msglist,
			HWAdapterListener listener) {
		super(context, msglist);
		mInflater = LayoutInflater.from(context);
		this.listener = listener;
		isTeacher = ProcessUtil.getUser(context).isTeacher();
		friendDao = new FriendDao();
	}

	/**
	 * The button handlers check this for null before forwarding; the attachment callbacks call it
	 * directly.
	 */
	private HWAdapterListener listener;

	private FriendDao friendDao;

	@SuppressLint("InflateParams")
	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {

		final HWContent itemData = (HWContent) getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_hw_history, null);
		}
		TextView tv_title = (TextView) ViewHolder.get(convertView, R.id.tv_item_title);
		TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_subject = (TextView) ViewHolder.get(convertView, R.id.tv_header);
		TextView tv_content = (TextView) ViewHolder.get(convertView, R.id.tv_content);

		FixedGridView gv_catlist = (FixedGridView) ViewHolder.get(convertView, R.id.gv_catlist);

		Button btn_remind = (Button) ViewHolder.get(convertView, R.id.btn_accept);
		Button btn_correct = (Button) ViewHolder.get(convertView, R.id.btn_reply);
		TextView tv_statistics = (TextView) ViewHolder.get(convertView, R.id.tv_statistics);
		TextView tv_average_time = (TextView) ViewHolder.get(convertView, R.id.tv_average_time);

		// For type 18 tv_statistics stays hidden, since nothing below changes its visibility;
		// tv_average_time is made visible or gone again by the role block below. The else branch
		// restores both because recycled rows may carry the hidden state.
		if(itemData.getMessage_type()==18){
			ViewHolder.get(convertView, R.id.tv_statistics).setVisibility(8);
			ViewHolder.get(convertView, R.id.tv_average_time).setVisibility(8);
		}else{
			ViewHolder.get(convertView, R.id.tv_statistics).setVisibility(0);
			ViewHolder.get(convertView, R.id.tv_average_time).setVisibility(0);
		}


		// Header text shows the group state: corrected or not for teachers, submitted or not for
		// students.
		if (isFirst(position)) {
			tv_title.setVisibility(View.VISIBLE);
			if (isTeacher) {
				if (StringUtil.parseInt(itemData.getIs_correct()) == 1) {
					tv_title.setText(R.string.hw_correct_yes);
				} else {
					tv_title.setText(R.string.hw_correct_not);
				}

			} else {
				if (itemData.is_submit == 1) {
					tv_title.setText(R.string.hw_submit_yes);
				} else {
					tv_title.setText(R.string.hw_submit_not);
				}
			}
		} else {
			tv_title.setVisibility(View.GONE);
		}
		tv_time.setText(getTimeStr(itemData));
		String subjectStr = SubjectHelper.getDes(itemData.getSubject());
		tv_subject.setText(subjectStr);
		// When the helper returns 0 or less, the background is left as is, so a recycled row keeps
		// its previous subject background.
		int iconId = SubjectHelper.getColor(itemData.getSubject());
		if (iconId > 0) {
			tv_subject.setBackgroundResource(iconId);
		}

		String textContent = itemData.getText();
		if (!StringUtil.isEmpty(textContent)) {
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(textContent);
		} else {
			tv_content.setVisibility(View.GONE);
		}

		List<AttachDescription> attachList = itemData.getAttach_list();
		// A new AttachAdapter is built on each bind; both inner click callbacks just relay to the
		// shared listener.
		if (attachList != null && attachList.size() > 0) {
			gv_catlist.setVisibility(View.VISIBLE);
			AttachAdapter attachAdapter = new AttachAdapter(mContext,
					attachList);
			attachAdapter.setOnInViewClickListener(R.id.ib_send_notice_audio,
					new OnInternalClickListener() {
						@Override
						public void OnInternalClick(View convertView,
								View itemView, Integer position, Object item) {
							listener.OnInternalClick(convertView, itemView,
									position, item);

						}
					});
			attachAdapter.setOnInViewClickListener(R.id.iv_send_notice_img,
					new OnInternalClickListener() {
						@Override
						public void OnInternalClick(View convertView,
								View itemView, Integer position, Object item) {
							listener.OnInternalClick(convertView, itemView,
									position, item);

						}
					});
			gv_catlist.setAdapter(attachAdapter);
		} else {
			gv_catlist.setVisibility(View.GONE);
		}

		// An uncorrected teacher item shows the remind button and only the submit count; a
		// corrected one shows the count plus the average time instead.
		if (isTeacher) {
			if(StringUtil.parseInt(itemData.getIs_correct()) == 0) {
				tv_average_time.setVisibility(View.GONE);
				btn_remind.setVisibility(View.VISIBLE);
				tv_statistics.setText(getSubmitInfo(itemData));
			}else {
				btn_remind.setVisibility(View.GONE);
				tv_average_time.setVisibility(View.VISIBLE);
				btn_correct.setText(R.string.hw_goto_correct);
				tv_statistics.setText(getSubmitInfo(itemData));
				tv_average_time.setText(getAverageTimeInfo(itemData));
			}
		} else {
			btn_remind.setVisibility(View.GONE);
			// A student who has not submitted sees the class submit count; after submitting, the
			// correction state and average time are shown, and praise replaces the second line.
			if (itemData.is_submit == 0) {
				tv_average_time.setVisibility(View.GONE);
				tv_statistics.setText(getSubmitInfo(itemData));
			} else {
				tv_average_time.setVisibility(View.VISIBLE);
				// The string concatenation in getParSubmitStr turns the average-time span into
				// plain text, so this line carries no colours.
				tv_statistics.setText(getParSubmitStr(itemData));
				
				SpannableString praiseInfo = getLikeStr(itemData);
				// Null means neither a red flower nor any like, so the praise line is hidden.
				if(praiseInfo == null) {
					tv_average_time.setVisibility(View.GONE);
				} else {
					tv_average_time.setText(praiseInfo);
				}
			}
		}

		// Corrected items can only be viewed. Uncorrected items disable correcting while nobody
		// has submitted and disable reminding once everyone has; for example, 30 of 30 submitted
		// disables remind.
		if (isTeacher) {
			if (itemData.getIs_correct() == 1) {
				btn_correct.setText(R.string.hw_goto_watch);
				btn_correct.setEnabled(true);
			} else {
				btn_correct.setText(R.string.hw_goto_correct);
				if (itemData.getSubmit_num() == 0) {
					btn_correct.setEnabled(false);
				} else {
					btn_correct.setEnabled(true);
				}
				if (itemData.getSubmit_num() != itemData.getTotal_num()) {
					btn_remind.setEnabled(true);
				} else {
					btn_remind.setEnabled(false);
				}
			}
		} else {
			if (itemData.is_submit == 1) {
				btn_correct.setText(R.string.hw_check);
			} else {
				btn_correct.setText(R.string.hw_post);
			}
		}

		// Handlers are set again on every bind so they capture this position's item rather than
		// whatever item the recycled view last showed.
		btn_remind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRemindClick(itemData);
				}
			}
		});
		btn_correct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onWatchClick(itemData);
				}
			}
		});

		loadNewPop(convertView, itemData);
		return convertView;
	}

	/**
	 * Shows the new-item badge while is_read is 0 and hides it for any other value.
	 */
	private void loadNewPop(View convertView, HWContent itemData) {
		TextView tv_new_pop = (TextView) ViewHolder.get(convertView, R.id.tv_new_pop);
		if (itemData.is_read == 0) {
			tv_new_pop.setVisibility(View.VISIBLE);
		} else {
			tv_new_pop.setVisibility(View.GONE);
		}
	}


	/**
	 * Position 0 is always a group start. Later rows start a group when their flag differs from
	 * the previous row's; for example, student flags 0,0,1 give headers at positions 0 and 2. In
	 * the student branch, a null on either side leaves the result false.
	 */
	private boolean isFirst(int position) {
		boolean ret = false;
		if (position - 1 >= 0) {
			HWContent curData = (HWContent) getItem(position);
			HWContent befData = (HWContent) getItem(position - 1);
			if (isTeacher) {
				if (curData.getIs_correct() != befData.getIs_correct()) {
					ret = true;
				} else {
					ret = false;
				}
			} else {
				if(curData != null && befData != null) {
					if (curData.is_submit != befData.is_submit) {
						ret = true;
					} else {
						ret = false;
					}
				}
			}
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Builds "label:submitted/total" with the label and "/total" in black and the submitted count
	 * in blue. For example, corrected with 12 of 30 gives "已批阅:12/30": start 4, end 6, blue covers
	 * "12".
	 */
	private SpannableString getSubmitInfo(HWContent data) {
		String s;
		if (StringUtil.parseInt(Integer.valueOf(data.getIs_correct())) == 1) {
			s = "已批阅:";
		} else {
			s = "已提交:";
		}
		int start = s.length();
		String notStr = StringUtil.getNotNullStr(data.getSubmit_num());
		int end = start + notStr.length();

		String totalStr = StringUtil.getNotNullStr(data.getTotal_num());
		String retStr = s + notStr + "/" + totalStr;
		SpannableString ret = new SpannableString(retStr);
		ret.setSpan(new ForegroundColorSpan(Color.BLACK), 0, start,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ret.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ret.setSpan(new ForegroundColorSpan(Color.BLACK), end,
				retStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ret;
	}

	/**
	 * A cost time of 0 is shown as 60. A cost of 25 gives "平均用时:25分钟" with chars 5 to 7 blue. Null
	 * is returned only if building the span throws.
	 */
	private SpannableString getAverageTimeInfo(HWContent data) {
		SpannableString ret = null;
		try {
			String retStr = "平均用时:";
			int start = retStr.length();
			String notStr;
			if (data.getCost_time() == 0) {
				notStr = "60";
			} else {
				notStr = Integer.toString(data.getCost_time());
			}
			int end = start + notStr.length();

			retStr = retStr + notStr + "分钟";

			ret = new SpannableString(retStr);
			ret.setSpan(new ForegroundColorSpan(Color.BLACK), 0, start,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ret.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ret.setSpan(new ForegroundColorSpan(Color.BLACK), end,
					retStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The date is parsed and re-formatted with the same pattern to normalise it; any failure
	 * yields an empty string. Students get the sender's friend name in front when one is found.
	 */
	private String getTimeStr(HWContent data) {
		String ret = "";
		try {
			String time = StringUtil.getDateStrFromDate(
					StringUtil.getDateFromStr(data.create_at,
							"yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
			if (isTeacher) {
				ret = time;
			} else {
				String tName = friendDao.findFriendNameById(mContext,
						data.getSender_id());
				if (!StringUtil.isEmpty(tName)) {
					ret = ret+tName + " " + time;
				} else {
					ret = time;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Appends the average-time text after a line break under the correction state.
	 */
	private String getParSubmitStr(HWContent data) {
		String ret;
		if (1 == data.is_correct) {
			ret = "老师已批阅\n";
		} else {
			ret = "老师未批阅\n";
		}
		return ret + getAverageTimeInfo(data);
	}

	/**
	 * Returns null unless the item has a theme with a red flower or at least one like. Only the
	 * counts are red; the rest is black.
	 */
	private SpannableString getLikeStr(HWContent data) {
		String ret = "";
		SpannableString retSpan = null;
		if(data.messageTheme != null) {
			
			// 得到红花数量
			int flowerNum = data.messageTheme.is_red_flower;
			
			// 得到点赞数量
			int size = 0;
			if(data.messageTheme.likeList != null) {
				size = data.messageTheme.likeList.size();
			}
			
			int flowerStart = 0;
			int flowerEnd = 0;
			int likeSize = 0;
			int likeEnd = 0;
			// Only a flower value of exactly 1 counts. With a flower and 3 likes the text is
			// "已收获1朵红花,3个赞": flowerStart 3, flowerEnd 4, likeSize 8, likeEnd 9. Without the
			// flower, flowerEnd stays 0, so no flower spans are set and likeSize is 3.
			if(flowerNum == 1 || size > 0) {
				ret += "已收获";
				flowerStart = ret.length();
				if(flowerNum == 1) {
					ret += "1";
					flowerEnd = ret.length();
					ret += "朵红花,";
				}
				
				likeSize = ret.length();
				if(size > 0) {
					ret += size;
					likeEnd = ret.length();
					ret += "个赞";
				}
				
				
				retSpan = new SpannableString(ret);
				
				// 文字颜色处理
				retSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, flowerStart,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (flowerEnd > 0) {
					retSpan.setSpan(new ForegroundColorSpan(Color.RED), flowerStart,
							flowerEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					retSpan.setSpan(new ForegroundColorSpan(Color.BLACK), flowerEnd,
							likeSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (likeEnd > 0) {
					retSpan.setSpan(new ForegroundColorSpan(Color.RED), likeSize,
							likeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					retSpan.setSpan(new ForegroundColorSpan(Color.BLACK), likeEnd,
							ret.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		
		return retSpan;
	}

}
