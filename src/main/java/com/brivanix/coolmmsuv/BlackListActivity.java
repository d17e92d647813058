/*
 * Shows every contact held by InitBean in a list under a back button, for the user to tick. The
 * adapter gets InitBean's own list object, not a copy. Whatever it marks on those contacts is
 * therefore seen again when the screen opens a second time. onCreate builds m_Selector before
 * setTheme because setTheme needs it for the back button's background.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.control.BlackListAdapter;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.view.Selector;
import com.mobclick.android.MobclickAgent;

/** 匹配过滤: 勾选的联系人留在名单上, 直到程序退出. */
public class BlackListActivity extends Activity {
	private Selector m_Selector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.linear_main);
		// Must exist before setTheme runs, since the back button's state drawable comes from it.
		m_Selector = new Selector(this);
		setTheme();
	}

	private void setTheme() {
		((TextView) findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.blacklist_title));
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_panel);
		ImageButton ib_Back = new ImageButton(this);
		// The view is built in code rather than inflated, so it takes its id from Utils.getSeq.
		ib_Back.setId(Utils.getSeq());
		ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
		ib_Back.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back,
				R.drawable.button_back_pressed, R.drawable.button_back_focused));
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Back, rlp);

		ListView list = new ListView(this);
		list.setId(Utils.getSeq());
		// A cache colour hint of 0 is transparent, so the list's background shows while scrolling
		// instead of a solid fill.
		list.setCacheColorHint(0);
		// Rows are backed by the shared contact list itself, so row i is contact i of InitBean.
		list.setAdapter(new BlackListAdapter(this, InitBean.getInstance().getContacts()));
		((LinearLayout) findViewById(R.id.mainLinearLayout)).addView(list, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
