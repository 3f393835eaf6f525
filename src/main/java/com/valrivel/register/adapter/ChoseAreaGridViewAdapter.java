/*
 * Feeds a grid of Domain entries, showing each one's area name and highlighting the single cell
 * whose position equals selectedPosition. The caller supplies the data through setList and moves
 * the highlight with setSelectedPosition. Each row is built once and then recycled through a
 * ViewHolder kept in the view's tag. The isFirst flag is only stored and returned; the constructor
 * sets it to true.
 */
package com.valrivel.register.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.entity.Domain;

import java.util.List;

/**
 * @ClassName: ChoseAreaGridViewAdapter
 * @Description: 选择区域GridViewAdapter
 */
@SuppressWarnings("rawtypes")
public class ChoseAreaGridViewAdapter extends BaseAdapter {
	
	private Context context;
    private LayoutInflater mInflater;
    /**
     * Stays null until setList is called. getCount and getItem read it directly, so setList must
     * come before the grid asks for items.
     */
    private List<Domain> list;
    
    /**
     * -1 matches no position, because positions start at 0, so no cell is highlighted until a
     * caller picks one.
     */
    private int selectedPosition = -1;// 用于选中设置
    private boolean isFirst;
    
	@SuppressWarnings({ "static-access" })
	public ChoseAreaGridViewAdapter(Context context) {
		// from is static, so calling it through the still-null mInflater field reads no instance.
		// This is the access the static-access suppression refers to.
		this.mInflater = mInflater.from(context);
		this.context=context;
		setFirst(true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder orderHolder;
		// The holder is created only for a newly inflated cell and stored as its tag, so a
		// recycled cell skips findViewById for the name.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_registerarea_gridview, null);
			orderHolder = new ViewHolder();
			orderHolder.nameTV = (TextView)convertView.findViewById(R.id.name);
			convertView.setTag(orderHolder);
		} else {
			orderHolder = (ViewHolder) convertView.getTag();
		}
		final Domain domin = (Domain) getItem(position);
		orderHolder.nameTV.setText(domin.getAreaName());
		
		// Both branches set the background and text color, so a recycled cell drops the highlight
		// it had for another position.
		if (selectedPosition == position) {
			convertView.findViewById(R.id.proviceinfo).setBackgroundResource(R.drawable.btn_white_a);
			orderHolder.nameTV.setTextColor(Color.WHITE);
		}else{
			convertView.findViewById(R.id.proviceinfo).setBackgroundResource(R.drawable.btn_white);
			orderHolder.nameTV.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	public List<Domain> getList(){
		return list;
	}
	
	public void setList(List<Domain> list) {
		this.list= list;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

    static class ViewHolder {
    	public TextView nameTV;
    }

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * This only stores the index; the grid shows the new highlight the next time getView runs for
	 * the affected cells.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
}
