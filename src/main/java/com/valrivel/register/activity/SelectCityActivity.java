/*
 * Two-level picker for the registration area. The city list is loaded for the current domain's
 * area id, and the first city is selected automatically, which in turn loads its areas into the
 * second list. doNext uses the city's own areaId when isNode is "1" and otherwise requires a
 * picked area. It then stores the city and area under "regist_city" and "regist_area" and opens
 * SelectSchoolActivity with the chosen areaId.
 */
package com.valrivel.register.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.util.PreferencesUtils;
import com.valrivel.register.adapter.AreaAdapter;
import com.valrivel.register.adapter.CityAdapter;
import com.valrivel.register.api.RegistApi;
import com.valrivel.register.business.AreaServcie;
import com.valrivel.register.business.RegisterCacheManage;
import com.valrivel.register.entity.Area;
import com.valrivel.register.entity.City;

import java.util.List;

public class SelectCityActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Starts as a new City instead of null; selectCity replaces it.
	 */
	private City curCity = new City();
	/**
	 * lastArea remembers the checked area so the next pick can uncheck it.
	 */
	private Area curArea, lastArea;
	private ListView lv_parent, lv_child;

	private CityAdapter cityAdapter;
	private AreaAdapter areaAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RegisterCacheManage.getInstance().addRegisterActivity(this);
		
		setContentView(R.layout.act_select_city);
		initView();
		loadData();
	}

	/**
	 * 加载城市列表数据
	 */
	private void loadData() {
		showPD(R.string.waiting);
		// With no current domain, the query is sent with an empty parent id.
		String fid = "";
		Domain curDomain = new AreaServcie().getCurDomain(getContext());
		if (curDomain != null) {
			fid = curDomain.getAreaId();
		}
		RegistApi.queryCity(this.getContext(), fid, cityListener,
				getDefaultErrorListener());
	}

	/**
	 * curArea and lastArea are reset here, so no area picked under the previous city stays chosen.
	 */
	private void selectCity(int row) {
		cityAdapter.setSelectedPosition(row);
		// The adapter is invalidated after the selection changes, so the highlighted row is
		// redrawn.
		cityAdapter.notifyDataSetInvalidated();
		curCity = (City) cityAdapter.getItem(row);
		curArea = null;
		lastArea = null;
		/* 地区 */
		RegistApi.queryArea(this.getContext(), curCity.areaId, areaListener,
				getDefaultErrorListener());
	}

	private void initView() {
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		Button rightButton = (Button) findViewById(R.id.btn_right);
		returnButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.next);

		returnButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		((TextView) findViewById(R.id.title)).setText(R.string.select_city);

		lv_parent = (ListView) findViewById(R.id.lv_parent);
		lv_child = (ListView) findViewById(R.id.lv_child);
		lv_parent.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_btn_left:
			this.finish();
			break;
		case R.id.btn_right:
			doNext();
			break;
		default:
			break;
		}
	}

	private void doNext() {
		// Example: if the city's isNode is "1", its own areaId is used even when no area is
		// picked; any other value requires a picked area with a non-empty areaId.
		if (curCity == null || TextUtils.isEmpty(curCity.areaId)) {
			showToast("请选择地区");
		} else {
			String areaId;
			if (curCity.isNode.equals("1")) {
				areaId = curCity.areaId;
			} else {
				if (curArea == null || TextUtils.isEmpty(curArea.areaId)) {
					showToast("请选择地区");
					return;
				} else {
					areaId = curArea.areaId;
				}
			}
			// curArea is stored even when the city itself was used, so it may be null.
			PreferencesUtils.storeObject(this.getContext(), "regist_city",
					curCity);
			PreferencesUtils.storeObject(this.getContext(), "regist_area",
					curArea);
			// SelectSchoolActivity receives only the resolved areaId; the full objects are in
			// preferences.
			Bundle pBundle = new Bundle();
			pBundle.putString("areaId", areaId);
			openActivity(SelectSchoolActivity.class, pBundle);
		}
	}

	/**
	 * 查询城市监听
	 */
	private Response.Listener<List<City>> cityListener = new Response.Listener<List<City>>() {
		@Override
		public void onResponse(List<City> response) {
			// If the list is empty or null, no adapter is set and the parent list stays blank.
			dismissPD();
			if (response != null && response.size() > 0) {
				cityAdapter = new CityAdapter(getContext(), response, lv_parent);
				lv_parent.setAdapter(cityAdapter);
				// Auto-selecting the first city also starts its area query.
				selectCity(0);
			}
		}
	};

	private Response.Listener<List<Area>> areaListener = new Response.Listener<List<Area>>() {
		@Override
		public void onResponse(List<Area> response) {
			dismissPD();
			// An empty area list clears the previous city's areas from the screen.
			if (response != null && response.size() > 0) {
				areaAdapter = new AreaAdapter(getContext(), response);
				lv_child.setAdapter(areaAdapter);
				// The item listener is attached only after an adapter exists, so area taps cannot
				// reach a null areaAdapter.
				lv_child.setOnItemClickListener(SelectCityActivity.this);
			} else {
				lv_child.setAdapter(null);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_parent:
			selectCity(position);
			break;
		case R.id.lv_child:
			// Keeps a single checked area: after tapping A and then B, A is unchecked, B is
			// checked, and lastArea becomes B.
			if (lastArea != null)
				lastArea.isChecked = false;
			curArea = (Area) parent.getItemAtPosition(position);
			curArea.isChecked = true;
			areaAdapter.notifyDataSetChanged();
			lastArea = curArea;
			break;
		default:
			break;
		}
	}
}
