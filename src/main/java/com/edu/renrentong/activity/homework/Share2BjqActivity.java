/*
 * Lets the user share a homework message to chosen classes with a comment. onCreate binds the
 * views, builds the presenter and then reads the intent extras. Those extras give a JSON class
 * list, the current class and the message. That data fills the homework preview and a grid of
 * selectable classes. Selection state lives in the isChecked flag on each shared SSOClassInfo
 * object. The grid adapter, the tap handler and share2BJQ all read or flip that flag. Sending
 * copies the checked class ids into the message's select info and hands the message to
 * HWCirclePrestener, whose results return through prestenerListener.
 */
package com.edu.renrentong.activity.homework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.BigImageActivity;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.api.BJQErrorHelper;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.business.homework.circle.HWCircleModelImple;
import com.edu.renrentong.business.homework.circle.HWCirclePrestener;
import com.edu.renrentong.business.homework.circle.IHWCircleView;
import com.edu.renrentong.database.FriendDao;
import com.edu.renrentong.entity.AttachDescription;
import com.edu.renrentong.entity.Message;
import com.edu.renrentong.entity.MessageTheme;
import com.edu.renrentong.entity.SSOClassInfo;
import com.edu.renrentong.entity.SelectInfo;
import com.edu.renrentong.entity.TemplateContent;
import com.edu.renrentong.entity.TopicAttach;
import com.edu.renrentong.util.BeanUtils;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.ViewHolder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class Share2BjqActivity extends BaseActivity implements View.OnClickListener,BaseListAdapter.OnInternalClickListener
{

	//当前数据
	private EditText et_content;
	/**
	 * Sorted list parsed from the classInfo extra; each element's isChecked flag is the selection
	 * that share2BJQ reads when sending.
	 */
	private List<SSOClassInfo> classList;
	private SSOClassInfo curClassItem;
	private TextView tv_send_range;
	private GridView lv_range;
	private String classInfo;
	/**
	 * Tracks which arrow tv_send_range shows; it is reset to false whenever the class grid is
	 * built.
	 */
	private boolean isOpen;
	private ClassItemAdapter classItemAdapter;
	private TextView tv_hw_content;
	private ImageView iv_hw_attach;
	private TextView tv_sender_name;
	/**
	 * Homework being shared; when it is null loadIntent skips the preview and share2BJQ does
	 * nothing.
	 */
	private MessageTheme share_message;
	private HWCirclePrestener hwCirclePrestener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_share_2bjq);
		// initView must run before loadIntent, because loadIntent writes into et_content and the
		// preview views that initView looks up.
		initView();
		initPrestener();
		loadIntent();
		loadData();
	}
	
	private void initPrestener()
	{
		hwCirclePrestener = new HWCirclePrestener(new HWCircleModelImple(), prestenerListener);
	}
	
	private void loadData()
	{
		
	}

	private void loadIntent()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			classInfo = bundle.getString("classInfo");
			// The anonymous TypeToken subclass keeps the generic type List<SSOClassInfo> so Gson
			// can build typed elements.
			TypeToken<List<SSOClassInfo>> token = new TypeToken<List<SSOClassInfo>>()
            {
            };
            try
            {
	            classList = GsonUtil.fromJson(classInfo, token);
	            // Sorting uses SSOClassInfo's own Comparable ordering, so the grid order does not
	            // depend on the order in the JSON.
	            Collections.sort(classList);
            } catch (DataParseError e)
            {
	            e.printStackTrace();
            }
			// The current class arrives as a separate serialized object, so preselection matches
			// it by classId rather than by reference.
			curClassItem = (SSOClassInfo) bundle.getSerializable("curClassItem");
			for (SSOClassInfo temp : classList)
            {
                if (isCurSelected(temp))
                {
                	temp.isChecked = true;
                }
            }
			share_message = (MessageTheme) bundle.getSerializable("share_message");
			if(share_message != null)
			{
				showHwContent(share_message);
				// Gives the message an empty class set, which share2BJQ later fills with the
				// checked class ids.
				intSelectCLass();
			}
			tv_send_range = (TextView) findViewById(R.id.tv_send_range);
			lv_range = (GridView) findViewById(R.id.lv_range);
			if (classList != null)
			{
				// With two or more classes the grid is shown for choosing. With exactly one, the
				// grid is hidden and that class is auto-checked so the send passes the class
				// check. With zero, nothing is checked and sending shows the choose-class toast.
				if (classList.size() > 1)
				{
					tv_send_range.setVisibility(View.VISIBLE);
					lv_range.setVisibility(View.VISIBLE);
					classItemAdapter = new ClassItemAdapter(getContext(), classList);
					lv_range.setAdapter(classItemAdapter);
					
					classItemAdapter.setOnInViewClickListener(R.id.tv_class, this);
					isOpen = false;
				} else if (classList.size() == 1)
				{
					tv_send_range.setVisibility(View.GONE);
					lv_range.setVisibility(View.GONE);
					classList.get(0).isChecked = true;
				}
			}
			// Sets the comment box to this string as real text rather than a hint, so the text
			// counts toward the blank check and the 300-character limit.
			et_content.setText(R.string.hint_share_comment);
		}
	}
	private void intSelectCLass()
	{
		SelectInfo selectInfo = new SelectInfo();
		selectInfo.class_set = new HashSet<>();
		share_message.setSelectInfo(selectInfo);
	}

	private void showHwContent(MessageTheme share_message)
	{
		showHWImg(share_message);
		FriendDao friendDao = new FriendDao();
		// The sender's display name is looked up locally by sender_id rather than taken from the
		// message.
		String sendName = friendDao.findFriendNameById(getContext(), share_message.sender_id);
		tv_sender_name.setText(sendName);
		// The preview text is the cost-time description followed directly by the homework text,
		// with no separator.
		String content = share_message.getCostTimeDes() + share_message.text;
		tv_hw_content.setText(content);
	}

	private void showHWImg(MessageTheme share_message)
	{
		// Only the first picture attachment is shown. Its URL is the API domain joined to the
		// relative source_url. The image view stays in its layout state when no picture exists.
		List<AttachDescription> attach_list = share_message.getAttach_list();
		if(BeanUtils.noEmptyList(attach_list))
		{
			for (AttachDescription des: attach_list)
			{
				if(des.isPic())
				{
					iv_hw_attach.setVisibility(View.VISIBLE);
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(BaseApi.getApiDomain() + des.source_url, iv_hw_attach, ImgOptionBuilder.getThumbImgOptions());
					break;
				}
				
			}
		}
	}

	private boolean isCurSelected(SSOClassInfo classInfo)
	{
		// Returns false when no current class was passed, so no class is preselected.
		return curClassItem != null && curClassItem.classId.equals(classInfo.classId);
	}

	private void initView()
	{
		ImageButton image_btn_left = (ImageButton) findViewById(R.id.image_btn_left);
		image_btn_left.setVisibility(View.VISIBLE);
		image_btn_left.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText(R.string.send);
		btn_right.setBackgroundResource(R.drawable.selector_send);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.share2_bjq);

		et_content = (EditText) findViewById(R.id.et_content);
		et_content.addTextChangedListener(intpuTextWatcher);
		
		iv_hw_attach = (ImageView) findViewById(R.id.iv_hw_attach);
		tv_sender_name = (TextView) findViewById(R.id.tv_hw_sender);
		tv_hw_content =(TextView) findViewById(R.id.tv_hw_content);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			// Each tap flips the arrow between down and right, and separately flips the grid
			// between visible and gone.
			case R.id.tv_send_range: // 打开或关闭列表
				isOpen = !isOpen;
				if (isOpen)
				{
					Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_send_range.setCompoundDrawables(null, null, drawable, null);
				} else
				{
					Drawable drawable = getResources().getDrawable(R.drawable.arrow_right);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_send_range.setCompoundDrawables(null, null, drawable, null);
				}
				if (lv_range.getVisibility() == View.VISIBLE)
				{
					lv_range.setVisibility(View.GONE);
				} else
				{
					lv_range.setVisibility(View.VISIBLE);
					// Showing the grid sets a fresh adapter over the same classList, so the cells
					// redraw from the current isChecked flags.
					ClassItemAdapter classItemAdapter = new ClassItemAdapter(getContext(), classList);
					lv_range.setAdapter(classItemAdapter);
				}
				break;
			case R.id.btn_right:
				share2BJQ();
				break;
		}
	}

	/**
	 * The order is fixed: rebuild class_set from the checked classes, then require at least one
	 * class, then require a non-blank trimmed comment, then share. For example, with two classes,
	 * only one checked and the comment "  ok ", class_set gets that one id and "ok" is sent.
	 */
	private void share2BJQ()
	{
		if(share_message != null)
		{
			String comment = et_content.getText().toString().trim();
			List<SSOClassInfo> tempClassList = new ArrayList<SSOClassInfo>();
			SelectInfo select_info = share_message.getSelect_info();
			if (select_info != null)
				select_info.class_set.clear();
			for (SSOClassInfo temp : classList)
			{
				if (temp.isChecked)
				{
					if(select_info != null)
					{
						select_info.class_set.add(temp.classId);
					}
					tempClassList.add(temp);
				}
			}
			if (tempClassList.size() == 0)
			{
				showToast("请选择班级");
				return;
			}
			if (TextUtils.isEmpty(comment))
			{
				showToast("请勿发送空白文本");
				return;
			}
			// The result comes back asynchronously through prestenerListener: onShare on success,
			// onError on failure.
			hwCirclePrestener.share(share_message,comment);
		}
	}
	

	@Override
	public void OnInternalClick(View v, View parentV, Integer position, Object value)
	{
		switch (parentV.getId())
		{
			case R.id.tv_class: // 点击班级
				// The value is the SSOClassInfo object itself, so flipping its flag changes the
				// selection share2BJQ will read.
				SSOClassInfo temp = (SSOClassInfo) value;
				if (temp.isChecked)
					temp.isChecked = false;
				else
					temp.isChecked = true;
				// Redraws the grid so the toggled cell switches between its checked and unchecked
				// colours.
				classItemAdapter.notifyDataSetChanged();
				break;
		}
	
	}

	/**
	 * Draws one cell per class. Checked cells get white text on the bg_title colour and unchecked
	 * cells get gray text on white. Both colours are set every time because convertView is reused
	 * across positions.
	 */
	private class ClassItemAdapter extends BaseListAdapter<SSOClassInfo>
	{

		public ClassItemAdapter(Context context, List<SSOClassInfo> list)
		{
			super(context, list);

		}

		@Override
		protected View bindView(int position, View convertView,  ViewGroup parent)
		{
			if (convertView == null)
			{
				// A recycled convertView is reused; a new cell is inflated only when none is
				// given.
				convertView = mInflater.inflate(R.layout.item_send_range, null);
			}
			TextView tv_class = ViewHolder.get(convertView, R.id.tv_class);
			SSOClassInfo item = (SSOClassInfo)getItem(position);

			if (item.isChecked)
			{// 选中
				tv_class.setTextColor(Color.WHITE);
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_title));
			} else
			{
				tv_class.setTextColor(mContext.getResources().getColor(R.color.business_gray));
				convertView.setBackgroundColor(Color.WHITE);
			}
			SSOClassInfo classInfo = (SSOClassInfo) getItem(position);
			tv_class.setText(classInfo.className);
			return convertView;
		}
	}

	private void showBigImage(TopicAttach attach)
	{
		// Wraps the attachment's thumb URL in a Message and opens BigImageActivity with request
		// code 0 and the is_send_topic flag set.
		Message message = new Message();
		message.source_image_url = attach.thumb;
		Intent intent = new Intent(getContext(), BigImageActivity.class);
		intent.putExtra("msg", message);
		intent.putExtra("is_send_topic", true);
		startActivityForResult(intent, 0);
	}
	/**
	 * Only the loading, error and share callbacks act. Loading shows a progress dialog and
	 * dismissing hides it. Errors hide the dialog and show BJQErrorHelper's message. A successful
	 * share shows a toast and closes the screen.
	 */
	private  IHWCircleView prestenerListener = new IHWCircleView()
	{
			
			@Override
			public void showLoading()
			{
				showPD(R.string.waiting);				
			}
			
			@Override
			public void onSendComment()
			{
				
			}
			
			@Override
			public void onGetTemplate(List<TemplateContent> arrayList)
			{
			
				
			}
			
			@Override
			public void onError(VolleyError e)
			{
				dismissLoading();
				BJQErrorHelper bJQErrorHelper = new BJQErrorHelper();
				showToast(bJQErrorHelper.getMessage(getContext(), e));				
			}
			
			@Override
			public void dismissLoading()
			{
				dismissPD();
			}

			@Override
			public void onFlower()
			{
			}
			
			@Override
			public void onShowPageData(boolean hasMoreData)
			{
			}
			
			@Override
			public void onMarkedOne(boolean isAllCollect)
			{
			}
			
			@Override
			public void onMarkedBatch()
			{
			}
			
			@Override
			public void onLike()
			{
			}
			
			@Override
			public void onCancleLike()
			{
			}
			
			@Override
			public void onApprasied()
			{
				
			}
			
			@Override
			public void onCancleApprasied()
			{
				
			}
			
			@Override
			public void onCancleFlower()
			{
				
			}
			
			@Override
			public void onDelComment()
			{
				
			}
			
			@Override
			public void onShare()
			{
				showToast(R.string.toast_share_success);
				finish();
				
			}
		};
		private TextWatcher intpuTextWatcher = new TextWatcher()
		{
			// Maximum comment length in characters, enforced after each edit.
			private final static int INPUT_NUM = 300;
			private CharSequence temp;
			public void onTextChanged(CharSequence s, int arg1,int arg2, int arg3)
			{
			
			};
			
			public void beforeTextChanged(CharSequence s, int arg1,int arg2, int arg3)
			{
				// Keeps the sequence as it stands before the edit so afterTextChanged can check
				// its length.
				temp = s;				
			};
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Text longer than 300 characters is cut back to 300. For example, pasting to
				// reach 305 deletes indices 300 to 304. That deletion fires the watcher again, and
				// at exactly 300 characters nothing more is removed.
				if(temp.length() > INPUT_NUM)
				{
					showToast("文本内容请勿超过"+INPUT_NUM+"个文字");
					s.delete(INPUT_NUM, temp.length());
				}
				
			}
	};
}
