/*
 * Wraps a full-screen, non-focusable PopupWindow that shows the loading_main layout with a text
 * message. The popup and its view are inflated on the first showPopWindow and reused after that.
 * Each show first dismisses a visible popup, then centres it over the anchor view, and exceptions
 * from showing or dismissing are swallowed.
 */
package com.brivanix.coolmmsuv;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 加载进度弹窗
 */
public class PopProgressWindow {
	private PopupWindow mPop = null;
	private Context m_Context;
	private View layout;
	
	private TextView m_tvMsg;
	
	public PopProgressWindow(Context context) {
		m_Context = context;
	}
	private void initPopWindow() {
		if (mPop == null) {			
			layout = View.inflate(m_Context,
					R.layout.loading_main, null);
			layout.setBackgroundResource(R.drawable.cover_loadingbg);
			m_tvMsg = (TextView) layout.findViewById(R.id.TextView01);
						
			mPop = new PopupWindow(layout, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, false);			
		}
		if (mPop.isShowing()) {
			try {
				mPop.dismiss();
			} catch (Exception e) {

			}
		}
	}

	public void dissPopWindow() {
		if (mPop != null && mPop.isShowing()) {
			try {
				mPop.dismiss();
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * m_tvMsg is assigned only in initPopWindow, so showPopWindow must have run at least once
	 * before this is called.
	 */
	public void setMsg(String str){
		m_tvMsg.setText(str);
	}
	
	public void showPopWindow(View v) {
		initPopWindow();
		try {
			mPop.showAtLocation(v, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
						
		}

	}	
}
