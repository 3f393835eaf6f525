/*
 * Shows one school account passed in the intent under "snschool": its name, tab-indented
 * description and logo, a header popup menu, and either a follow row or an enter row depending on
 * the follow flag. Clicking the history row or the description opens CommonWebActivity with a URL
 * built from a string resource plus the encoded user id and the school id. Following and
 * unfollowing both go through SetAttentionTask, which calls SchoolNoBusiness.setAttention off the
 * main thread. On success it either opens SchoolNoMessageListActivity or deletes stored messages
 * and closes. The popup menu can also delete this school's rows from snsendmessagelog locally.
 */
package com.edu.renrentong.activity;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.api.BaseApi;
import com.edu.renrentong.business.SchoolNoBusiness;
import com.edu.renrentong.database.DBO;
import com.edu.renrentong.database.SchoolNoMessageDao;
import com.edu.renrentong.entity.SnSchool;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.ImgOptionBuilder;
import com.edu.renrentong.util.Init;
import com.edu.renrentong.util.PictureUtil;
import com.edu.renrentong.util.PopupWindowUtil;
import com.edu.renrentong.util.ProcessUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.async.FixedAsyncTask;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.synhttp.GetInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *学校号详情
 *
 */
public class SchoolNoDetailActivity extends BaseActivity {
	
	/**
	 * The school shown; read from the launching intent in init and used by every click handler and
	 * by SetAttentionTask, which also sets its follow flag.
	 */
	private SnSchool snschool ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_no_detail);
		init();
	}
	
	/**
	 * popupWindowUtil and tabs are created by popWin; the two labels in tabs sit at positions 0
	 * and 1, and those positions select the actions in popWin's item listener.
	 */
	PopupWindowUtil<String> popupWindowUtil;
	List<String> tabs;
	private void init(){
		if(getIntent().getExtras()!=null){
			// The entity arrives as an extra under the key "snschool", the same key this screen
			// uses when passing it on to SchoolNoMessageListActivity.
			snschool = (SnSchool) getIntent().getExtras().get("snschool");
		}
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		if (returnButton != null) {
			returnButton.setVisibility(View.VISIBLE);
			returnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		((TextView) findViewById(R.id.title))
		.setText(R.string.school_no_detail_titletip);
		
		TextView school_no_name = (TextView) findViewById(R.id.school_no_name);
		school_no_name.setText(snschool.getSchoolName());
		
		TextView school_no_des = (TextView) findViewById(R.id.school_no_des);
		// The two tab characters indent the first line of the description text.
		school_no_des.setText("\t\t"+snschool.getSchoolDes());
	
		new BaseApi();
		// The logo field is turned into a full picture URL by BaseApi; if PictureUtil rejects it,
		// the default school logo is set directly instead of starting a load, and the same
		// drawable is the loader's placeholder through headerOptions.
		String schoolLogPic = BaseApi.getApiPicUrlForSchoolNo(this,snschool.getSchoolLogo());
		ImageView schoolLogoIV = (ImageView) findViewById(R.id.school_no_pic);
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.morenxuexiaologo);
		if (PictureUtil.isValidPicUrl(schoolLogPic))
			imageLoader.displayImage(schoolLogPic, schoolLogoIV, headerOptions);
		else
			schoolLogoIV.setImageResource(R.drawable.morenxuexiaologo);
		 Button button= (Button) findViewById(R.id.btn_right2);
		 button.setText("");
		 // Visibility 0 is View.VISIBLE; the text is cleared so only the ico_more background
		 // shows.
		 button.setVisibility(0);
		 button.setBackgroundResource(R.drawable.ico_more);
		 
		 // popWin runs before the click listener below, which reads popupWindowUtil and tabs when
		 // the button is pressed.
		 popWin( button);
		 findViewById(R.id.btn_right).setVisibility( View.GONE);
		 
		 findViewById(R.id.btn_right2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu anchors on the header layout and lists the two labels built in popWin.
				popupWindowUtil.showActionWindow(findViewById(R.id.header_layout),getContext(),tabs);				
			}
		});
		 
		 findViewById(R.id.lookhistory_layout).setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent(SchoolNoDetailActivity.this,CommonWebActivity.class);
				 BaseApi baseApi = new BaseApi();
                    // Example: with resource URL U, an encoded user id E and school id 5, the page
                    // loaded is U?userId=E&schoolId=5, titled with the school name.
                    String api = BaseApi.getApiUrlForSchoolNo(SchoolNoDetailActivity.this, R.string.url_schoolno_showSchoolNoHistoryInfo);
                    api += "?userId=" + Init.getInstance().desUserId(ProcessUtil.getUser(SchoolNoDetailActivity.this).getUserId());
                    api += "&schoolId=" + snschool.getSchoolId();
                    intent.putExtra("url", api);
                    intent.putExtra("title", snschool.getSchoolName());
                    startActivity(intent);
			 }
		 });	
		 findViewById(R.id.school_no_des).setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent(SchoolNoDetailActivity.this,CommonWebActivity.class);
				 BaseApi baseApi = new BaseApi();
				 // Same query string as the history row, built on the detail URL resource instead.
				 String api = BaseApi.getApiUrlForSchoolNo(SchoolNoDetailActivity.this, R.string.url_schoolno_detail);
				 api += "?userId=" + Init.getInstance().desUserId(ProcessUtil.getUser(SchoolNoDetailActivity.this).getUserId());
				 api += "&schoolId=" + snschool.getSchoolId();
				 intent.putExtra("url", api);
				 intent.putExtra("title", snschool.getSchoolName());
				 startActivity(intent);
			 }
		 });	
		 // An isAttention of 1 means followed: the follow row hides and the enter row stays. Any
		 // other value, or a null snschool, shows the follow row and hides the enter row, so
		 // exactly one of the two is visible.
		 if(snschool!=null && StringUtil.parseInt(snschool.getIsAttention())==1){
			 findViewById(R.id.guanzhu_layout).setVisibility(View.GONE);
		 }else{
			 findViewById(R.id.guanzhu_layout).setVisibility(View.VISIBLE);
			 findViewById(R.id.jinruxuexiaohao_layout).setVisibility(View.GONE);
		 }
		 findViewById(R.id.guanzhu_layout).setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 // Argument 1 requests a follow; on success the task opens the message list and
				 // closes this screen.
				 new SetAttentionTask(1).execute(new String[]{});
			 }
		 });
		 findViewById(R.id.jinruxuexiaohao_layout).setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent(SchoolNoDetailActivity.this,  SchoolNoMessageListActivity.class);
				 intent.putExtra("snschool", snschool);
				 startActivity(intent);
				 // Finishing keeps this detail screen out of the back stack behind the message
				 // list.
				 finish();
			 }
		 });
	} 
	 
	private void popWin( Button button){
		
		popupWindowUtil = new PopupWindowUtil<String>();
		tabs = new ArrayList<String>();
		tabs.add("清空内容");
		tabs.add("不再关注");
		
		popupWindowUtil.setItemClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup tags each item view with its Integer position in tabs.
				int  pos = (Integer)v.getTag();
				
				switch (pos) {
				case 0:
					
					// Deletes only locally stored messages for this school; no server call is
					// made. The id is quoted by sqlEscapeString, so school 5 gives schoolId='5'.
					DBO.getInstance(SchoolNoDetailActivity.this).sqlExecSQL("delete from snsendmessagelog where schoolId="+DatabaseUtils.sqlEscapeString(String.valueOf(snschool.getSchoolId())));
					
					Toast.makeText(SchoolNoDetailActivity.this, R.string.school_no_cleansuccesstip, Toast.LENGTH_LONG).show();

					break;
					
				case 1:
					// Argument 0 requests an unfollow.
					new SetAttentionTask(0).execute(new String[]{});
					break;
					
				default:
					break;
				}
				
				// Runs after either action, so the menu closes whichever item was chosen.
				popupWindowUtil.dismiss();
			}
		} );

		
	}
	  /**
	   * Sends a follow (1) or unfollow (0) request for snschool while a progress dialog shows. A
	   * null result from doInBackground is reported as a network failure; otherwise the response
	   * body's "message" field is shown.
	   */
	  private class SetAttentionTask extends FixedAsyncTask<String, Void, GetInfo> {

      	private Integer isAttention;

      	public SetAttentionTask(Integer rIsAttention){
      		isAttention = rIsAttention;
      	}
      	
       
          @Override
          protected void onPreExecute() {
              super.onPreExecute();
              DialogUtil.getInstance().showProgressDialog(SchoolNoDetailActivity.this,
                      SchoolNoDetailActivity.this.getResources().getString(
                              R.string.loadingtip)
                      );
          }

          @Override
          protected GetInfo doInBackground(String... params) {
        	  GetInfo reInfo = null;
              try {
            	  // Exceptions are caught and printed, leaving reInfo null, which onPostExecute
            	  // reports with the network failure toast.
            	  reInfo = SchoolNoBusiness.getInstance().setAttention(SchoolNoDetailActivity.this, snschool.getSchoolId(),isAttention);            	  
              } catch (Exception e) {
                  e.printStackTrace();
              }
              return reInfo;
          }

          @Override
          protected void onPostExecute(GetInfo getInfo) {
              try {
                  // Dismissed before any branch, so the dialog closes on every outcome including
                  // the null result.
                  DialogUtil.getInstance().dismissProgressDialog();
                  if (getInfo == null) {
                      Toast.makeText(SchoolNoDetailActivity.this, "网络请求失败",
                              Toast.LENGTH_SHORT).show();
                      return;
                  }
          		if(getInfo.isRequestSuccess()){
          			// A body that is not JSON, or lacks "message", throws into the outer catch,
          			// where the trace is printed and no toast appears.
          			JSONObject jo = new JSONObject(getInfo.getInfo());
          			if(isAttention == 1){
          				if (getInfo.isRequestSuccess()) {
              				Toast.makeText(SchoolNoDetailActivity.this, jo.getString("message"),
                                      Toast.LENGTH_SHORT).show();
              				Intent intent = new Intent(SchoolNoDetailActivity.this, SchoolNoMessageListActivity.class);
          					// The local copy is marked followed before being passed on, so the
          					// message list receives the updated state.
          					snschool.setIsAttention(1);
          					intent.putExtra("snschool", snschool);
          					startActivity(intent);
          					finish();
          				}else{
          					Toast.makeText(SchoolNoDetailActivity.this, jo.getString("message"),
                                     Toast.LENGTH_SHORT).show();
          				}
          			}else{
          				if (getInfo.isRequestSuccess()) {
              				Toast.makeText(SchoolNoDetailActivity.this, jo.getString("message"),
                                      Toast.LENGTH_SHORT).show();
              				 // After an unfollow, stored messages for this school are removed
              				 // through SchoolNoMessageDao before the screen closes.
              				 new SchoolNoMessageDao().deleteMsgBySchoolId(SchoolNoDetailActivity.this,snschool.getSchoolId());
              				finish();
          				}else{
          					Toast.makeText(SchoolNoDetailActivity.this, jo.getString("message"),
                                     Toast.LENGTH_SHORT).show();
          				}
          			}
          		}else{
          			// On a failed request the raw info string becomes the toast text without JSON
          			// parsing.
          			Toast.makeText(SchoolNoDetailActivity.this, getInfo.getInfo(),
                            Toast.LENGTH_SHORT).show();
          		}
              } catch (Exception e) {
                  e.printStackTrace();
              }
          }
      }
}
