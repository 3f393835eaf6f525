package com.edu.renrentong.activity.qrcode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;

public class QrFinderResultActivity extends BaseActivity {

	private String resultText;
	private ProgressWebView webview;
	
    public QrFinderResultActivity() {
		super();
		// Starts empty so that judgeResultType has a string to test when the intent carries no
		// extras.
		resultText="";
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_zbar_finder_result);
        if (getIntent().getExtras() != null) {
        	resultText=getIntent().getExtras().getString("result");
        }
        init();
    }

    private void init(){
    	ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		if(returnButton != null){
			returnButton.setVisibility(View.VISIBLE);
			returnButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		((TextView) findViewById(R.id.title)).setText(R.string.scan_result);
		webview = (ProgressWebView) findViewById(R.id.scan_result_webview);
	    WebSettings webSettings = webview.getSettings();
	    // Scripts are enabled for pages loaded from the result URL.
	    webSettings.setJavaScriptEnabled(true);
	    webview.setDownloadListener(new DownloadListener() {
	        @Override
	        public void onDownloadStart(String url, String userAgent, String contentDisposition,
	        String mimetype, long contentLength) {
	            // Only http and https download links are handled; the page is replaced by the
	            // escaped link text, then an ACTION_VIEW intent opens the link outside this
	            // screen.
	            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                	webview.loadDataWithBaseURL(null, TextUtils.htmlEncode(url), "text/html", "utf-8", null);
	
                    startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
                }
            }
         });

        if (judgeResultType(resultText)==1) {
        	webview.loadUrl(resultText);
        }else{
        	// htmlEncode escapes characters such as < and &, so any scanned content is displayed
        	// literally rather than parsed as markup.
        	webview.loadDataWithBaseURL(null, TextUtils.htmlEncode(resultText), "text/html", "utf-8", null);

        }
    }
    

    private int judgeResultType(String result) {
    	int ret = 0;
    	if (result.startsWith("http://")) {
    		ret = 1;
    	}
    	return ret;
    }

}
