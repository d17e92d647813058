/*
 * Shows the text from the launching intent's "content" extra above a multi-choice list of
 * InitBean's contacts, with a send button in the title bar. The labels in names are built in the
 * same order as m_Contacts, so a checked row position is also the index of its contact. On send,
 * the ticked contacts' phone numbers are joined with ';' and passed with the text to
 * Utils.sendSms. If none are ticked, the user gets a message instead. onCreate must read the extra
 * and the contacts before setTheme, because setTheme reads both fields.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.ContactsBean;
import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.view.Selector;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

/** 短信群发: 选择联系人后发送短信内容. */
public class GroupSendActivity extends Activity {
	/**
	 * Null when the intent carries no "content" extra, since getStringExtra returns null then.
	 */
	private String m_Content;
	private ListView m_ContactListView;
	/**
	 * The same list object InitBean holds; row i of m_ContactListView shows m_Contacts.get(i).
	 */
	private ArrayList<ContactsBean> m_Contacts;
	private Selector m_Selector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.linear_main);
		m_Selector = new Selector(this);
		m_Content = getIntent().getStringExtra("content");
		m_Contacts = InitBean.getInstance().getContacts();
		setTheme();
	}

	private void setTheme() {
		((TextView) findViewById(R.id.tvTitle)).setText("短信群发");
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_panel);
		ImageButton ib_Back = new ImageButton(this);
		ib_Back.setId(Utils.getSeq());
		ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
		ib_Back.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back,
				R.drawable.button_back_pressed, R.drawable.button_back_focused));
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Back, rlp);

		Button bt_send = new Button(this);
		bt_send.setId(Utils.getSeq());
		bt_send.setText("发送");
		// Opaque white button text.
		bt_send.setTextColor(0xffffffff);
		bt_send.setBackgroundDrawable(m_Selector.setBackground(R.drawable.btn_keyboard_key_light_normal_holo,
				R.drawable.btn_keyboard_key_light_pressed_holo, R.drawable.btn_keyboard_key_light_pressed_holo));
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(bt_send, rlp1);

		LinearLayout main = (LinearLayout) findViewById(R.id.mainLinearLayout);
		TextView content = new TextView(this);
		// Opaque black message text.
		content.setTextColor(0xff000000);
		content.setTextSize(17);
		content.setPadding(10, 10, 10, 10);
		content.setText(m_Content);
		main.addView(content);

		ArrayList<String> names = new ArrayList<String>();
		// Each label is the name and the phone on two lines, kept in contact order so positions
		// line up with m_Contacts.
		for (ContactsBean contact : m_Contacts) {
			names.add(contact.getName() + "\n" + contact.getPhone());
		}
		m_ContactListView = new ListView(this);
		m_ContactListView.setId(Utils.getSeq());
		m_ContactListView.setCacheColorHint(0);
		// Multiple choice makes getCheckedItemPositions report every ticked row, not just one.
		m_ContactListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		m_ContactListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		main.addView(m_ContactListView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		bt_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StringBuilder numbers = new StringBuilder();
				// Positions the user never touched read as false from checked.get, so untouched
				// rows are skipped.
				SparseBooleanArray checked = m_ContactListView.getCheckedItemPositions();
				for (int i = 0; i < m_Contacts.size(); i++) {
					if (checked.get(i)) {
						// The separator goes only between numbers: ticking rows 0 and 2 with
						// phones A and C gives "A;C", which ContactsTest expects as "smsto:A;C".
						if (numbers.length() > 0) numbers.append(';');
						numbers.append(m_Contacts.get(i).getPhone());
					}
				}
				// With nothing ticked, only a message is shown and no activity is started.
				if (numbers.length() == 0) {
					Utils.showMsg(GroupSendActivity.this, "请选择联系人");
				} else {
					Utils.sendSms(GroupSendActivity.this, numbers.toString(), m_Content);
				}
			}
		});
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
