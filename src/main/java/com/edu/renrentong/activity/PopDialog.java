/*
 * Shows a modal tip with its text taken from the optional tip extra; the OK button calls
 * UIManager's exit with this context. Touching outside the dialog does not dismiss it on Honeycomb
 * and later, and the back key is consumed, so OK is the only way to close it.
 */
package com.edu.renrentong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.renrentong.R;
import com.edu.renrentong.activity.base.BaseActivity;
import com.edu.renrentong.activity.base.UIManager;
import com.edu.renrentong.util.Utils;

public class PopDialog extends BaseActivity {
    private LinearLayout layout;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_dialog);
        if (Utils.hasHoneycomb()) {
            setFinishOnTouchOutside(false);
        }
        String tip = "";
        if (this.getIntent().getExtras()!=null){
        tip = this.getIntent().getExtras().getString("tip");
        }
        // A missing or empty tip leaves the layout's default text in place.
        if (tip != null && tip.length()>0){
            TextView tv = (TextView) findViewById(R.id.tip);
            tv.setText(tip);
        }
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                UIManager.getInstance().exit(getContext());
			}
        	
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
