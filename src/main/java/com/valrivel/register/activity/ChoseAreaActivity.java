/*
 * Lets the user pick the registration area from a grid of domains, then configures the service
 * URLs for that area and asks the server for a registration grant. The domain list comes from the
 * static cache in SignInActivity, or from UserApi.getDDNS when that cache is empty. A successful
 * fetch fills the cache. curDomain starts as the area saved in AreaServcie and changes with each
 * grid tap. The Next button writes its URLs into Init, saves it and calls RegistApi.getRegGrant.
 * On success, jump routes by business type, either to the account info screen or, after a camera
 * permission request, to the scan screen.
 */
package com.valrivel.register.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edu.renrentong.R;
import com.edu.renrentong.activity.SignInActivity;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.api.ErrorHelper;
import com.edu.renrentong.api.user.UserApi;
import com.edu.renrentong.config.PERMISSIONS;
import com.edu.renrentong.entity.CodeMessage;
import com.edu.renrentong.entity.Domain;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.Init;
import com.valrivel.common.permission.RxPermissions;
import com.edu.renrentong.util.LogUtil;
import com.valrivel.register.adapter.ChoseAreaGridViewAdapter;
import com.valrivel.register.api.RegistApi;
import com.valrivel.register.business.AreaServcie;
import com.valrivel.register.business.BusinessServcie;
import com.valrivel.register.business.RegisterCacheManage;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 注册选择地区
 */
public class ChoseAreaActivity extends BaseActivity implements InterfaceRegisterOper {
	
	private GridView mGVMember;
	private ChoseAreaGridViewAdapter adapter;
	/**
	 * The same list object is handed to the adapter, so adding to it and notifying the adapter
	 * updates the grid.
	 */
	private List<Domain> mdomainList;
	
	/**
	 * The area saved earlier, or null if none; the title, the preselection in showAreaList and the
	 * Next button all read it.
	 */
	protected Domain curDomain;
	private TextView title;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RegisterCacheManage.getInstance().addRegisterActivity(this);
        setContentView(R.layout.act_register_chosearea);
        
        curDomain = AreaServcie.getInstance().getCurDomain(this);
        if(curDomain == null){
        	((TextView) findViewById(R.id.title)).setText(R.string.registerchoseareatip);
        }else{
        	((TextView) findViewById(R.id.title)).setText(curDomain.getAreaName());
        }
        initView();
        getChoseArea();
    }

	/**
	 * 初始化布局
	 */
	private void initView() {
		showFanhui();
		showNextButton();
		
		title = (TextView) findViewById(R.id.title);
		mGVMember = (GridView) findViewById(R.id.gridViewMember);
		adapter = new ChoseAreaGridViewAdapter(this);
		mdomainList = new ArrayList<Domain>();
		adapter.setList(mdomainList);
		mGVMember.setAdapter(adapter);
		mGVMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selecting an item replaces curDomain and the title at once, but nothing is saved
				// until Next is pressed.
				if(parent.getItemAtPosition(position)!=null){
					curDomain = (Domain) adapter.getItem(position);
					title.setText(curDomain.getAreaName()); 
					
					adapter.setSelectedPosition(position);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 获取可供选择的地区列表
	 */
	private void getChoseArea() {
		// The list is reused only when the cache is non-null and non-empty; an empty cached list
		// triggers a new fetch.
		if(SignInActivity.domainList != null && SignInActivity.domainList.size() > 0){
			showAreaList(SignInActivity.domainList);
		}else{
			DialogUtil.getInstance().showProgressDialog(ChoseAreaActivity.this, "正在获取域名列表...");
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					DialogUtil.getInstance().dismissProgressDialog();
					try {
						String errorMsg = new ErrorHelper().getMessage(getContext(), error);
						showToast(errorMsg);
						// The retry dialog's button calls getChoseArea again and closes the
						// dialog, so a failed fetch can be repeated without leaving the screen.
						final Dialog dialog = DialogUtil.getInstance().showNotitleCustoDialogInWindowCenter(ChoseAreaActivity.this, R.layout.act_register_retrydialog, Gravity.CENTER, 1);
						TextView tv = (TextView) dialog.findViewById(R.id.showinfo);
						tv.setText(errorMsg);
						Button button = (Button) dialog.findViewById(R.id.lijidenglu);
						button.setText(R.string.reget);
						button.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								getChoseArea();
								dialog.dismiss();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			UserApi.getDDNS(getContext(), new Response.Listener<List<Domain>>() {
				
				@Override
				public void onResponse(List<Domain> domainList) {
					DialogUtil.getInstance().dismissProgressDialog();
					// Fills the shared cache so later visits skip the network request.
					SignInActivity.domainList = domainList;
					showAreaList(domainList);
				}
			}, errorListener);
		}
	}

	/**
	 * 展示地区信息列表
	 * 
	 * @param domainList
	 */
	private void showAreaList(List<Domain> domainList) {
		if (domainList != null) {
			//遍历domainList,默认选中上次选择的区域
			int indexOf = -1; //当前区域位置,-1代表没有上次选择的区域，大于等于0代表有
			for (int i = 0; i < domainList.size(); i++) {
				if(curDomain != null && curDomain.getAreaName().equals(domainList.get(i).getAreaName())){
					indexOf = i;
					break;
				}
			}
			
			// Example: if the saved area name matches the entry at index 2, that cell is
			// preselected; with no match, nothing is preselected.
			if(indexOf != -1){
				adapter.setSelectedPosition(indexOf);
			}
			
			// addAll appends to the adapter's list, so each successful call adds its domains after
			// any already shown.
			mdomainList.addAll(domainList);
			adapter.notifyDataSetChanged();
			return;
		}
	}

	/* (non-Javadoc)
	 * @see com.valrivel.register.activity.InterfaceRegisterOper#showNextButton()
	 */
	@Override
	public void showNextButton() {
		Button button = (Button) this.findViewById(R.id.btn_right);
		button.setText(getString(R.string.next));
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next cannot go on until an area is set, either from storage or from a tap.
				if(curDomain == null){
					showToast(getString(R.string.registerchoseareaisnulltip));
					return;
				}
				//展示当前区域
				Init.SERVICEIP = curDomain.getApi_url();
				Init.SERVICE_CHANGELIANJIE_IP = curDomain.getLp_url();
				title.setText(getString(R.string.registercurareatip)+curDomain.getAreaName());
				
				// In debug builds both URLs are replaced with fixed values before saving, so the
				// saved domain matches what Init uses.
				if (Init.isDebug) {
					Init.SERVICEIP = "http://192.168.163.71";
					Init.SERVICE_CHANGELIANJIE_IP = "ws://192.168.163.72";
				}
				
				curDomain.setApi_url(Init.SERVICEIP);
				curDomain.setLp_url(Init.SERVICE_CHANGELIANJIE_IP);
				
				//将当前地区保存到内存，以备后报用
				AreaServcie.getInstance().saveDomain(ChoseAreaActivity.this, curDomain);
				
				//请求
				String verifyType = BusinessServcie.getInstance().getVerifyType(getContext());
				Response.Listener<CodeMessage> listener = new Response.Listener<CodeMessage>() {

					@Override
					public void onResponse(CodeMessage response) {
						dismissPD();
						jump();
					}
				};
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure a dialog shows the server message with a button that only
						// closes it; the user stays here and can press Next again.
						dismissPD();
						
						String errorMsg = new ErrorHelper().getMessage(getContext(), error);
						//alert dialog
						final Dialog dialog = DialogUtil.getInstance().showNotitleCustoDialogInWindowCenter(ChoseAreaActivity.this, R.layout.act_register_retrydialog, Gravity.CENTER, 1);
						TextView tv = (TextView) dialog.findViewById(R.id.showinfo);
						tv.setText(errorMsg);
						Button button = (Button) dialog.findViewById(R.id.lijidenglu);
						button.setText(R.string.alert_dialog_ok);
						button.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				};
				showPD(R.string.waiting);
				RegistApi.getRegGrant(getContext(), verifyType, listener, errorListener);
			}
		});
	}

	/**
	 * 根据缴费方式跳转
	 */
	private void jump() {
		// Type 2 goes straight to the account info screen; types 1, 3 and 4 need the camera first;
		// any other value does nothing.
		int type = BusinessServcie.getInstance().getCurBusinessType(this);
		switch (type) {
		case 1://电子学生证
			processCamera();
			break;
		case 2:
			openActivity(AcountInfoActivity.class);
			break;
		case 3://平安通
			processCamera();
			break;
		case 4://学仕卡
			processCamera();
			break;
		default:
			break;
		}
	}

	private void processCamera() {
		RxPermissions.getInstance(getContext())
				.request(PERMISSIONS.CAMERA).subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean granted) {
				// The scan screen opens only when the camera permission is granted; a refusal
				// shows a toast and stays here.
				if (granted) {
					LogUtil.d("所有权限允许");
					openActivity(ScanActivity.class);
				} else {
					LogUtil.e("部分权限拒绝");
					showToast(R.string.permission_camara_refuse_for_regist);
				}
			}
		});
	}
}
