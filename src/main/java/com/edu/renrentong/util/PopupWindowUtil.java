/*
 * Builds and shows a popup action menu for a list of items, in one of two modes chosen by
 * setFullscreenMode before showActionWindow is called. In dropdown mode getView stacks one
 * TextView per item, with a divider image between items, and places the window near the right edge
 * just under the anchor view. Clicks there go to the listener from setItemClickListener, and each
 * row carries its index as a tag. In fullscreen mode getFsView inflates a layout holding a
 * ListView fed by ActionAdapter, with an optional title and the AdapterView listener from
 * setOnItemClickListener. Settings are read while the window is being built, so setters called
 * after showActionWindow only affect the next call.
 */
package com.edu.renrentong.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.BaseItem;
import com.valrivel.common.adapter.BaseListAdapter;
import com.edu.renrentong.util.ViewHolder;

import java.util.List;

public class PopupWindowUtil<T> {
    /**
     * Replaced by a new window on every showActionWindow call, so dismiss only reaches the most
     * recently shown one.
     */
    public PopupWindow popupWindow;
    /**
     * Copied onto each TextView when it is created, so it must be set before showActionWindow to
     * take effect.
     */
    private View.OnClickListener listener;
    /**
     * Attached to the ListView in fullscreen mode only; dropdown rows use the plain click listener
     * instead.
     */
    AdapterView.OnItemClickListener itemclickListener;
    boolean mbFullscreen=false;
    ListView mContentListView=null;
    View.OnClickListener clickListener;
    String mTitle ="";
    /**
     * Holds a value for the caller through setItemData and getItemData; nothing in this class
     * reads it.
     */
    Object mData;
    private BaseAdapter actionAdapter;
    int width = 0;
    /**
     * The anchor view serves as the window token for both modes, but only dropdown mode uses its
     * position on screen.
     */
    public void showActionWindow(View parent, Context context, List<T> tabs) {
        if (mbFullscreen){
            final View viewFs = getFsView(context, tabs);
            popupWindow = new PopupWindow(viewFs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(Color.alpha(128));
            popupWindow.setBackgroundDrawable(dw);
            // a touch outside the list closes the window
            viewFs.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    final View listView = viewFs.findViewById(R.id.pop_content_list);
                    // The list is looked up again on each touch, and returning true consumes every
                    // touch, including those inside the list bounds that do not dismiss.
                    if (!inRangeOfView(listView, event)) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
            });
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        }else {
            int[] location = new int[2];
            // The width comes from a dimension resource, while the height wraps however many rows
            // getView produced.
            int popWidth = context.getResources().getDimensionPixelOffset(R.dimen.popupWindow_width);
            parent.getLocationOnScreen(location);
            final View view = getView(context, tabs);
            popupWindow = new PopupWindow(view, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A background drawable is what lets the platform dismiss the window on an outside
            // touch or the back key.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The x offset is measured from the screen's left edge because of NO_GRAVITY; for
            // example, a 1080 px wide display and a 300 px margin give x = 780.
            int xPos=(int) (wm.getDefaultDisplay().getWidth() - context.getResources().getDimension(R.dimen.popupWindow_margin));
            // just below the anchor view
            int yPos= location[1]+parent.getHeight();
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, xPos, yPos);
        }
    }

    /**
     * Does nothing if no window has been created yet or it is already hidden.
     */
    public void dismiss(){
        if (popupWindow!=null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Builds the dropdown content; an empty list yields an empty black layout.
     */
    @SuppressLint("ResourceAsColor")
    public View getView(Context context, List<T> tabs) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(linearParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(context.getResources().getColor(R.color.black));
        // A divider goes after every row except the last, so three items give five children: text,
        // divider, text, divider, text.
        for (int i = 0; i < tabs.size(); i++) {
            String name = tabs.get(i).toString();
            // -1 means no icon; only BaseItem entries can supply a drawable resource id.
            int drawableId = -1;
            if (tabs.get(i) instanceof BaseItem){
                BaseItem tmp= (BaseItem) tabs.get(i);
                drawableId = tmp.getDrawable();
            }
            if (i != tabs.size() - 1) {
                TextView btn = getTextView(context, name,drawableId,i);
                ImageView img = getImageView(context);
                layout.addView(btn);
                layout.addView(img);
            } else {
                TextView btn = getTextView(context, name,drawableId,i);
                layout.addView(btn);
            }
        }
        return layout;
    }
    /**
     * Returns null until a fullscreen window has been built, and a new adapter replaces the old
     * one on each fullscreen show.
     */
    public BaseAdapter getAdapter(){
        return actionAdapter;
    }

    /**
     * The title section is made visible only for a non-empty title; otherwise it keeps whatever
     * visibility the layout gives it.
     */
    @SuppressLint("ResourceAsColor")
    private View getFsView(Context context, List<T> tabs) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View menuView = inflater.inflate(R.layout.act_popwindow_fullscreen, null);
        mContentListView = (ListView) menuView.findViewById(R.id.pop_content_list);
        actionAdapter=new ActionAdapter(context,tabs);
        if (mTitle!=null && mTitle.length()>0){
            View titleSection = menuView.findViewById(R.id.title_section);
            titleSection.setVisibility(View.VISIBLE);
            TextView title = (TextView) titleSection.findViewById(R.id.title);
            title.setText(mTitle);
        }
        mContentListView.setAdapter(actionAdapter);
        mContentListView.setOnItemClickListener(itemclickListener);
        mContentListView.requestFocus();
        return menuView;
    }



    /**
     * Displays each item's toString in the text1 view of the row layout, reusing recycled rows
     * instead of inflating again.
     */
    private class ActionAdapter extends BaseListAdapter<T>{

        public ActionAdapter(Context context, List<T> datas) {
            super(context, datas);
        }

        @Override
        protected View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.popup_listview_item, null);
            }
            TextView text1 = ViewHolder.get(convertView, android.R.id.text1);
            text1.setText(getItem(position).toString());
            return convertView;
        }
    }
    /**
     * 创建PopupWindow的Button
     *
     * @param context 上下文
     * @param text    按钮的文字
     * @return Button
     */
    private Button getButton(Context context, String text, int i) {
        Button btn = new Button(context);
        btn.setText(text);
        btn.setTextColor(context.getResources().getColor(R.color.white));
        // The tag stores the item's position so a shared click listener can tell which row was
        // pressed.
        btn.setTag(i);
        Rect rect = new Rect();
        rect.left = DensityUtil.dip2px(context, 8);
        rect.top = DensityUtil.dip2px(context, 12);
        rect.right = DensityUtil.dip2px(context, 8);
        rect.bottom = DensityUtil.dip2px(context, 12);
        btn.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setOnClickListener(listener);
        return btn;
    }

    /**
     * Makes one dropdown row; the index i is stored as the view's tag so the shared listener can
     * recover the position.
     */
    public TextView getTextView(Context context, String text, int drawableid, int i) {
        TextView tv = new TextView(context);
        if (drawableid!=-1){
            Drawable drawable= context.getResources().getDrawable(drawableid);
            // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to
            // its minimum dimensions first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(drawable,null, null, null);
            tv.setCompoundDrawablePadding(5);
        }
        tv.setText(text);
        tv.setTag(i);
        tv.setTextColor(context.getResources().getColor(R.color.white));
        // getDimension already returns pixels, so the PX unit keeps the text size from being
        // scaled a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pop_title_fontsize));
        Rect rect = new Rect();
        rect.left = DensityUtil.dip2px(context, 8);
        rect.top = DensityUtil.dip2px(context, 12);
        rect.right = DensityUtil.dip2px(context, 8);
        rect.bottom = DensityUtil.dip2px(context, 12);
        tv.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv.setBackgroundColor(context.getResources().getColor(R.color.grey));
        tv.setOnClickListener(listener);
        return tv;
    }

    /**
     * Sets the dropdown-mode listener; fullscreen mode uses setOnItemClickListener instead.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * 创建ImageView
     *
     * @param context 上下文
     * @return ImageView
     */
    private static ImageView getImageView(Context context) {
        ImageView img = new ImageView(context);
        img.setBackgroundResource(R.drawable.dis_popup_side);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        img.setLayoutParams(mLayoutParams);
        return img;
    }

    /**
     * Must be called before showActionWindow, since the mode is checked only when the window is
     * built.
     */
    public void setFullscreenMode(boolean fullMode){
        mbFullscreen=fullMode;
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener){
        itemclickListener=itemClickListener;
    }
    public void setItemData(Object data){
        mData=data;
    }
    public Object getItemData(){
        return mData;
    }

    public  void setTilte(String tile){
        mTitle =tile;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen box, counting the edges as inside;
     * for a view at (100, 200) sized 300x400, x = 400 is inside and x = 401 is outside.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y
                || ev.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }
}
