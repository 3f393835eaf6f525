package com.edu.renrentong.activity.messages;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.WangShangZuoYeWebViewForActivity;
import com.edu.renrentong.activity.base.BaseWebActivity;
import com.edu.renrentong.business.web.WebBiz;
import com.edu.renrentong.util.DensityUtil;
import com.edu.renrentong.util.DialogUtil;
import com.edu.renrentong.util.LinkInfo;
import com.edu.renrentong.util.ResourceReader;
import com.valrivel.common.async.FixedAsyncTask;
import com.edu.renrentong.util.LogUtil;
import com.edu.renrentong.util.StringUtil;
import com.valrivel.common.widget.webview.PBWebView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WangShangZuoYeTab2Activity extends BaseWebActivity {
    private JSONArray tabArray;
    private String rightItemJson;
    private String firstUrl;
    private String[] pageTitles;
    private TextView titletv;
    private LinearLayout barll;
    public static HashMap<Integer, LinkInfo> tabs = new HashMap<Integer,LinkInfo>();
    @Override
    protected int setViewLayout() {
        return R.layout.act_wangshangzuoye_tab2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initControl();
        new LoadTask().execute();
        EventBus.getDefault().register(this);
    }

    public void onEvent(final String index) {

        try {

            String onePage = tabArray.getString(StringUtil.parseInt(index));

            JSONObject jo = new JSONObject(onePage);

            loadWeb(jo.getString("url"));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Button button = (Button) barll.getChildAt(StringUtil.parseInt(index));
                    setTabSelected(button);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadWeb(String mUrl) {
        if (firstUrl == null) {
            firstUrl = mUrl;
        }
        pbWebView.loadUrl(mUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initControl() {

        try {

            // 左上角的按钮返回
            ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
            returnButton.setVisibility(View.VISIBLE);
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            layout_tab = (LinearLayout) findViewById(R.id.bar);
            titletv = (TextView) this.findViewById(R.id.title);
            barll = (LinearLayout) this.findViewById(R.id.bar);
            if (getIntent().getExtras() != null) {

                pageTitles = getIntent().getExtras().getStringArray("pageTitles");
                ListView lv = (ListView) findViewById(R.id.subjectTitleList);
                ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
                        R.layout.item_wangshangzuoye_subject, pageTitles);
                lv.setAdapter(aa);
                String tabArrayStr = getIntent().getExtras().getString("tabArray");
                tabArray = new JSONArray(tabArrayStr);
                for (int i = 0; i < tabArray.length(); i++) {

                    String onePage = tabArray.getString(i);

                    final JSONObject jo = new JSONObject(onePage);

                    final Button tv = new Button(this);
                    tv.setId(i);
                    tv.setText(jo.getString("title"));
                    tv.setTextColor(Color.parseColor("#000000"));
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(18);
                    tv.setPadding(0, DensityUtil.dip2px(this, 8), 0,
                            DensityUtil.dip2px(this, 8));
                    tv.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40), 1));
                    tv.setBackgroundResource(R.drawable.selector_select_fortablable);
                    if (i == 0) {
                        setTabSelected(tv);
                    }
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                setTabSelected(tv);

                                boolean isOpen = false;
                                if (jo.has("isOpen")) {
                                    isOpen = StringUtil.getNotNullStr(jo.getString("isOpen"))
                                            .equals("true");
                                }
                                if (isOpen) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", jo.getString("title"));
                                    bundle.putString("url", jo.getString("url"));
                                    bundle.putBoolean("showtopbar", false);
                                    openActivity(WangShangZuoYeWebViewForActivity.class, bundle);
                                } else {
                                    pbWebView.loadUrl(jo.getString("url"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    barll.addView(tv);
                }

                rightItemJson = getIntent().getExtras().getString("rightItemJson");
                String topTitleStr = getIntent().getExtras().getString("title");
                Button btn_right = (Button) findViewById(R.id.btn_right);
                btn_right.setVisibility(View.VISIBLE);
                final JSONObject jo = new JSONObject(rightItemJson);
                if (jo != null) {
                    btn_right.setText(jo.getString("title"));
                }
                btn_right.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(WangShangZuoYeTab2Activity.this,
                                    WangShangZuoYeWebViewForActivity.class);
                            intent.putExtra("title", jo.getString("title"));
                            intent.putExtra("url", jo.getString("url"));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                titletv.setText(topTitleStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    LinearLayout layout_tab;
    private void setTabSelected(Button btnSelected) {

        Drawable selectedDrawable = ResourceReader.readDrawable(this,
                R.drawable.shape_nav_indicator);
        int screenWidth = DensityUtil.getScreenWidth(this);
        int right = screenWidth / 2;

        selectedDrawable.setBounds(0, DensityUtil.dip2px(this, 8), right,
                DensityUtil.dip2px(this, 10));
        btnSelected.setSelected(true);
        btnSelected.setCompoundDrawables(null, null, null, selectedDrawable);
        int size = layout_tab.getChildCount();
        for (int i = 0; i < size; i++) {
            if (btnSelected.getId() != layout_tab.getChildAt(i).getId()) {
                layout_tab.getChildAt(i).setSelected(false);
                ((Button) layout_tab.getChildAt(i)).setCompoundDrawables(null, null, null, null);
            }
        }
    }

    @Override
    protected PBWebView instanceWebView() {
        return (PBWebView) findViewById(R.id.webview_layout);
    }


    protected class LoadTask extends FixedAsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showPD(null, "正在加载中...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                tabs.clear();
                for(int i=0;i<tabArray.length();i++){
                    String onePage = tabArray.getString(i);

                    JSONObject jo = new JSONObject(onePage);
                    tabs.put(i, new LinkInfo(jo.getString("title"), jo.getString("url")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                loadWeb(tabs.get(0).getUrl());
                dismissPD();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * js接口
     */
    final class JavaScriptInterface {
        @JavascriptInterface
        public void showProgress() {
            LogUtil.d("JS调用showProgress'");
            showProgess();
        }

        @JavascriptInterface
        public void showProgress(String info) {
            LogUtil.d("JS调用showProgress canshu'");
            showProgess(info);
        }

        @JavascriptInterface
        public void hideProgress() {
            LogUtil.d("JS调用hideProgress'");
            dismissProgress();
        }

        @JavascriptInterface
        public void alterViewShow() {
            LogUtil.d("JS调用alterViewShow'");
            onNetErrorAction(3);
        }

        @JavascriptInterface
        public void AuthenticTimeout() {
            LogUtil.d("JS调用AuthenticTimeout'");
            WebBiz webBiz = new WebBiz(getContext());
            webBiz.clearCacheAuthorInfo();
            onNetErrorAction(4);
        }

        @JavascriptInterface
        public void selectPhoto(String area) {
            LogUtil.d("JS调用selectPhoto'");
            onCropPhoto(area);
        }

        @JavascriptInterface
        public void showPicFromHtml(String imgPath) {
            LogUtil.d("JS调用showPicFromHtml");
            onShowPhoto(imgPath);
        }

        @JavascriptInterface
        public void showAlert(String title) {
            DialogUtil.getInstance().showProgressDialog(WangShangZuoYeTab2Activity.this, title);
        }

        @JavascriptInterface
        public void openNewWebPage(String title, String url) {
            try {
                Intent intent = new Intent(WangShangZuoYeTab2Activity.this,
                        WangShangZuoYeWebViewForActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void setOnlinWorkHaveFinished(String batched) {

        }

        @JavascriptInterface
        public void popTheController() {
            finish();
        }
        @JavascriptInterface
        public void popToIndexController(Integer index) {

        }


        @JavascriptInterface
        public void openProgressController(String url) {
            try {
                Intent intent = new Intent(WangShangZuoYeTab2Activity.this,
                        WangShangZuoYeWebViewForActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void popToRootController() {
            pbWebView.loadUrl(firstUrl);
        }

        @JavascriptInterface
        public void openNewWebPageList(String[] pageTitles, String tabArray,String rightItemJson,String title) {
            try {
                Intent intent = new Intent(WangShangZuoYeTab2Activity.this,
                        WangShangZuoYeTab2Activity.class);
                intent.putExtra("pageTitles", pageTitles);
                intent.putExtra("tabArray", tabArray);
                intent.putExtra("rightItemJson", rightItemJson);
                intent.putExtra("title", title);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
