package com.edu.renrentong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.TemplateContent;
import com.edu.renrentong.util.ViewHolder;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

public class TemplateContentAdapter extends BaseListAdapter<TemplateContent> {

	public interface TemplateListener {
		boolean onContentItemClick(View v);

		void onContentConfirmClick(View v);
	}

	private TemplateListener mtpListener;

	public TemplateContentAdapter(Context context,
			List<TemplateContent> contents, TemplateListener tpListener) {
		super(context, contents);
		this.mtpListener = tpListener;
	}

	@Override
	protected View bindView(final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_template_content,
					null);
		}

		TemplateContent template = (TemplateContent) getItem(position);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		tv_content.setText((position + 1) + "、" + template.content);

		Button btn_confrim = ViewHolder.get(convertView, R.id.btn_confrim);
		convertView.setTag(R.id.btn_confrim, template);
		btn_confrim.setTag(template);
		btn_confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mtpListener != null) {
					mtpListener.onContentConfirmClick(v);
				}
			}
		});
		return convertView;
	}

}
