/*
 * Binds LearningFeedback entries to item_learning_feedback rows on top of BaseListAdapter. It
 * fills in the feedback text, class name, time and a name line. The label in front of the name
 * depends on the isparentteacher flag given at construction. It also takes the list's internal
 * click and long-click callbacks.
 */
package com.edu.renrentong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.LearningFeedback;
import com.edu.renrentong.entity.User;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.ProcessUtil;
import com.edu.renrentong.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

public class LearningFeedbackAdapter extends BaseListAdapter<LearningFeedback> implements BaseListAdapter.OnInternalClickListener, BaseListAdapter.OnInternalLongClickListener {
    private ImageLoader imageLoader;
    private DisplayImageOptions headerOptions;
    private User user;
    /**
     * Fixed at construction. True selects the receiver label, false the sender label.
     */
    private boolean isparentteacher = false;

    public LearningFeedbackAdapter(Context context, List<LearningFeedback> list, boolean isparentteacher) {
        super(context, list);
        imageLoader = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.default_class);
        user = ProcessUtil.getUser(context);
        this.isparentteacher = isparentteacher;
    }

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; the lookups below go through ViewHolder.get on the reused
            // view.
            convertView = mInflater.inflate(R.layout.item_learning_feedback, null);
        }
        LearningFeedback learningFeedback = getItem(position);
        ImageView iv_learning_feedback = ViewHolder.get(convertView, R.id.iv_learning_feedback);
        TextView tv_learning_feedback_detail = ViewHolder.get(convertView, R.id.tv_learning_feedback_detail);
        TextView tv_user_name = ViewHolder.get(convertView, R.id.tv_user_name);
        TextView tv_class_name = ViewHolder.get(convertView, R.id.tv_class_name);
        TextView tv_learning_feedback_time = ViewHolder.get(convertView, R.id.tv_learning_feedback_time);
        tv_learning_feedback_detail.setText(learningFeedback.getFeedBackDetail());
        // Both labels show getSendName(); only the prefix text changes with isparentteacher.
        if (isparentteacher) {
            tv_user_name.setText("接收人:" + learningFeedback.getSendName());
        } else {
            tv_user_name.setText("发送人:" + learningFeedback.getSendName());
        }

        tv_class_name.setText(learningFeedback.getClassName());
        tv_learning_feedback_time.setText(learningFeedback.getFeedBackTime());
        return convertView;
    }

    @Override
    public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {
        // Stores the clicked item as a tag keyed by the clicked view's own id, so it can later be
        // read back with getTag(id) on that view.
        itemView.setTag(itemView.getId(), item);
        int id = itemView.getId();
    }

    @Override
    public void onInternalLongClick(View convertView, View itemView, Integer position, Object item) {
    }

}
