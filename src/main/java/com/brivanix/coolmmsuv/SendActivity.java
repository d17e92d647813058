/*
 * Opens the phone's MMS composer for one message and closes itself without showing a screen. It
 * finds the InitBean keyword item whose id matches the "id" extra. That item supplies the subject,
 * and also the body when the intent has no "content" extra.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.os.Bundle;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.control.Utils;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

/** 发送彩信: 把酷信交给手机的彩信编辑界面, 收件人在那里填写. */
public class SendActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		Bundle bundle = getIntent().getExtras();
		// getInt gives 0 when the "id" extra is missing.
		int id = bundle.getInt("id");
		String content = bundle.getString("content");
		String title = null;
		ArrayList<KeyWordItem> items = InitBean.getInstance().getKeyWords();
		for (int i = 0; i < items.size(); i++) {
			KeyWordItem item = items.get(i);
			if (item.getId() == id) {
				title = item.getTitle();
				if (content == null) content = item.getKeyWord();
				break;
			}
		}
		// A missing or empty title falls back to the send_title string.
		if (title == null || title.length() < 1) title = getResources().getString(R.string.send_title);
		// The recipient is empty so the user fills it in the composer; a null body is sent as an
		// empty string.
		Utils.sendMms(this, "", title, content == null ? "" : content);
		// Finishing right away means leaving the composer does not come back to an empty screen
		// here.
		finish();
	}
}
