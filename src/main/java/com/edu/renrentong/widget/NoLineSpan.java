/*
 * A clickable text span drawn in opaque black (ARGB 0xff000000) with no underline; clicking it
 * does nothing.
 */
package com.edu.renrentong.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NoLineSpan extends ClickableSpan{
	String text;
	
	public NoLineSpan(String string){
		this.text=string;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(0xff000000);
		ds.setUnderlineText(false);    //去掉下划线
	}

	@Override
	public void onClick(View widget) {
		
		
	}

}
