/*
 * Shows a settings screen whose checkboxes edit the SystemSetBean taken from InitBean, and uploads
 * the chosen flags to a server on a worker thread. Each checkbox click writes its state into the
 * bean at once; the OK button opens a progress popup and starts SendSettingThread. That thread
 * builds a JSON body of Y/N flags, posts it, retries on empty replies, checks the reply's RESULT
 * codes and reports every stage as a Message to SetHandler. SetHandler updates the popup text and
 * closes it, with a toast, on success or failure. setContentView and the Selector must exist
 * before setTheme runs, because setTheme looks up layout views and builds the back button's
 * background with the Selector.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.SystemSetBean;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.net.HttpSend;
import com.brivanix.coolmmsuv.view.Selector;
import com.mobclick.android.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {

	private TextView m_tvTitle = null;
	private LinearLayout m_LinearLayout = null;

	private SystemSetBean m_Setbean;
	private CheckBox m_cbSwitch = null;
	private CheckBox m_cbSender = null;
	private CheckBox m_cbReceiver = null;
	private Selector m_Selector = null;

	private PopProgressWindow m_popProgress = null;
	/**
	 * Built during construction on the main thread, so this Handler uses the main looper and
	 * messages posted by the worker thread are handled on the UI thread, where the popup and
	 * toasts may be touched.
	 */
	private Handler mHandler = new SetHandler();
	private Context m_Context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.onError(this);
		
		setContentView(R.layout.linear_main);

		InitBean initbean = InitBean.getInstance();
		// The checkbox listeners write into this bean directly, so it holds the on-screen choices
		// even before OK is pressed, and that is what gets uploaded.
		m_Setbean = initbean.getSetBean();

		m_Selector = new Selector(this);
		setTheme();
		m_popProgress = new PopProgressWindow(this);
	}

	/**
	 * Builds the screen in code: a back button in the top panel, then a RelativeLayout holding the
	 * sender box, receiver box, OK button and instructions, stacked by BELOW rules.
	 */
	private void setTheme() {

		m_tvTitle = (TextView) findViewById(R.id.tvTitle);
		m_tvTitle.setText(getResources().getString(R.string.setting));

		m_LinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout rll = (RelativeLayout) findViewById(R.id.top_panel);
		ImageButton ib_Back = new ImageButton(this);
		// Utils.getSeq supplies view ids; the BELOW rules below resolve by these ids, so each view
		// needs its id set before another view's rule refers to it.
		ib_Back.setId(Utils.getSeq());
		ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(
				this));
		ib_Back.setBackgroundDrawable(m_Selector.setBackground(
				R.drawable.button_back, R.drawable.button_back_pressed,
				R.drawable.button_back_focused));

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rll.addView(ib_Back, rlp);

		m_cbSwitch = new CheckBox(this);
		m_cbSwitch.setId(Utils.getSeq());
		m_cbSwitch.setText("开启/关闭酷信匹配功能");
		RelativeLayout.LayoutParams llp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llp1.addRule(RelativeLayout.CENTER_HORIZONTAL);

		m_cbSender = new CheckBox(this);
		m_cbSender.setId(Utils.getSeq());
		m_cbSender.setText("发送方接收酷信匹配");
		RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The sender box gets no rules, so it sits at the top-left of the relative layout and
		// anchors the chain beneath it.
		rl.addView(m_cbSender, llp2);

		m_cbReceiver = new CheckBox(this);
		m_cbReceiver.setId(Utils.getSeq());
		m_cbReceiver.setText("接收方接收酷信匹配");
		RelativeLayout.LayoutParams llp3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llp3.addRule(RelativeLayout.BELOW, m_cbSender.getId());
		rl.addView(m_cbReceiver, llp3);

		Button btn_Ok = new Button(this);
		btn_Ok.setId(Utils.getSeq());
		btn_Ok.setTextSize(17);
		btn_Ok.setText("        确    定        ");
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ll.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ll.addRule(RelativeLayout.BELOW, m_cbReceiver.getId());
		rl.addView(btn_Ok, ll);

		TextView instructs = new TextView(this);
		instructs.setId(Utils.getSeq());
		instructs.setPadding(20, 0, 20, 0);
		instructs.setText("使用说明：（该功能为手机日常收发短信时酷信自动匹配的功能设置）\n" + "1、发送方接收酷信匹配显示勾选：发送方可收到酷信\n" + "2、接收方接收酷信匹配显示勾选：接收方可收到酷信");
		instructs.setTextSize(15);
		RelativeLayout.LayoutParams llp4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llp4.addRule(RelativeLayout.BELOW, btn_Ok.getId());
		rl.addView(instructs, llp4);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		m_LinearLayout.addView(rl, llp);

		// The master box forces both sub-boxes to its own state, then copies all three states into
		// the bean.
		m_cbSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				m_cbSender.setChecked(cb.isChecked());
				m_cbReceiver.setChecked(cb.isChecked());
				m_Setbean.setOraSwitch(m_cbSender.isChecked());
				m_Setbean.setTarSwitch(m_cbReceiver.isChecked());
				m_Setbean.setSwitch(m_cbSwitch.isChecked());
			}
		});

		m_cbSender.setOnClickListener(new CheckBoxOnClickListener());

		m_cbReceiver.setOnClickListener(new CheckBoxOnClickListener());

		btn_Ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is opened before the thread starts so the handler's setMsg and
				// dissPopWindow calls find it showing.
				m_popProgress.showPopWindow(v);
				sendSetting(v.getContext(), m_Setbean, mHandler);
			}
		});

		// Initial states are applied after the listeners are attached; setChecked does not fire an
		// OnClickListener, so the bean is not rewritten here.
		m_cbSwitch.setChecked(m_Setbean.isSwitch());
		m_cbSender.setChecked(m_Setbean.isOraSwitch());
		m_cbReceiver.setChecked(m_Setbean.isTarSwitch());

	}

	/**
	 * Progress codes only change the popup text; the three error codes, any unknown code and
	 * QUERY_OK also close the popup and show a toast, so every run of send ends with the popup
	 * closed.
	 */
	private class SetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case InitBean.PARSE_JSON_ERROR:
				m_popProgress.setMsg("数据包解析失败!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "设置失败！网络请求失败");
				break;
			case InitBean.RESULT_ERROR:
				m_popProgress.setMsg("数据包返回失败信息!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "设置失败！网络请求失败");
				break;
			case InitBean.INIT_NET_ERROR:
				m_popProgress.setMsg("网络请求失败!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "设置失败！网络请求失败");
				break;
			case InitBean.BEGIN_OK:
				m_popProgress.setMsg("正在开始发送数据");
				break;
			case InitBean.PARSE_JSON_OK:
				m_popProgress.setMsg("数据包解析完成!");
				break;
			case InitBean.QUERY_OK:
				m_popProgress.setMsg("设定资料同步完成!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "设置成功！");
				break;
			case InitBean.INIT_NET_OK:
				m_popProgress.setMsg("网络请求完成!");
				break;
			default:
				m_popProgress.setMsg("未知问题!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "设置失败！网络请求失败");
				break;
			}
		}
	}

	/**
	 * Returns as soon as the thread starts; the boolean from send is discarded, so the outcome
	 * reaches the screen only through handler messages.
	 */
	private void sendSetting(Context context, SystemSetBean setbean,
			Handler handler) {

		class SendSettingThread extends Thread {

			private Context m_Context = null;
			private SystemSetBean m_Bean = null;
			private Handler m_Handler = null;

			public SendSettingThread(Context context, SystemSetBean setbean,
					Handler handler) {
				m_Context = context;
				m_Bean = setbean;
				m_Handler = handler;
			}

			@Override
			public void run() {
				send(m_Bean);
			}

			/**
			 * Order of messages on success: BEGIN_OK, INIT_NET_OK, PARSE_JSON_OK, QUERY_OK; each
			 * failure path sends one error code and returns false.
			 */
			private boolean send(SystemSetBean setbean) {

				boolean result = false;
				String uid = Utils.getImsi(m_Context);
				String mobile = Utils.getIniString(m_Context, "Mobile");
				String url = "http://wap.example/kx/app/set_edit.jsp?uid=" + uid + "&mode=update&mobile=" + mobile;

				StringBuilder buf = new StringBuilder();
				// Example: sender on, master on, receiver off gives
				// {"DATA":[{"MEMBERSET":[{"KXSOURON":"Y","KXON":"Y","KXDESTON":"N"}]}]}.
				buf.append("{\"DATA\":[{");
				buf.append("\"MEMBERSET\":[{");
				buf.append("\"KXSOURON\":\"");
				buf.append(setbean.isOraSwitch() ? 'Y' : 'N');
				buf.append("\",");
				buf.append("\"KXON\":\"");
				buf.append(setbean.isSwitch() ? 'Y' : 'N');
				buf.append("\",");
				buf.append("\"KXDESTON\":\"");
				buf.append(setbean.isTarSwitch() ? 'Y' : 'N');
				buf.append("\"");
				buf.append("}]}]}");

				String data = buf.toString();

				Message msg = m_Handler.obtainMessage(InitBean.BEGIN_OK);
				m_Handler.sendMessage(msg);

				String response = "";
				HttpSend hc = new HttpSend();

				// retry up to five more times while the response is empty
				int i = 0;
				// With i starting at 0, the check after the first call sees ++i = 1, and the loop
				// stops once ++i reaches 6, so connectURL runs at most six times, with no pause
				// between calls, ending early on the first non-empty reply.
				do {
					response = hc.connectURL("GBK", url, data, "application/x-www-form-urlencoded", "en-US", false);
				} while (++i <= 5 && (response == null || response.equals("")));

				// Both null and "" are treated as a network failure once every attempt is used.
				if (response == null || response.equals("")) {
					msg = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR);
					m_Handler.sendMessage(msg);
					return result;
				}

				msg = m_Handler.obtainMessage(InitBean.INIT_NET_OK);
				m_Handler.sendMessage(msg);

				try {
					JSONObject json_obj = new JSONObject(response);

					// A reply that is not JSON, or lacks a DATA array, throws JSONException and
					// leads to PARSE_JSON_ERROR; i is reused here as the array index.
					JSONArray root = json_obj.getJSONArray("DATA");
					for (i = 0; i < root.length(); ++i) {

						json_obj = root.getJSONObject(i);

						// Elements without RESULT are skipped, so an empty DATA array or one with
						// no RESULT keys still counts as success; a non-numeric RESULT makes
						// getInt throw and takes the parse-error path.
						if (json_obj.has("RESULT")) {
							int ret = json_obj.getInt("RESULT");
							// Any non-zero RESULT in any element stops the scan and fails the
							// whole update.
							if (ret != 0) {
								msg = m_Handler.obtainMessage(InitBean.RESULT_ERROR);
								m_Handler.sendMessage(msg);
								return result;
							}
						}
					}

					msg = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK);
					m_Handler.sendMessage(msg);
				} catch (JSONException e) {
					msg = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
					m_Handler.sendMessage(msg);
					return result;
				}

				result = true;
				msg = m_Handler.obtainMessage(InitBean.QUERY_OK);
				m_Handler.sendMessage(msg);

				return result;
			}
		}

		SendSettingThread sct = new SendSettingThread(context, setbean, handler);
		sct.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics library sees each visible period of
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Keeps the master box consistent with its two sub-boxes: checking either one turns it on,
	 * while unchecking turns it off only when both are off.
	 */
	class CheckBoxOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox) v;
			if (cb.isChecked()) {
				m_cbSwitch.setChecked(true);
			} else {
				// Example: sender on, receiver off; unchecking sender leaves both off, so the
				// master is cleared, but with the receiver still on it would stay checked.
				if (!m_cbSender.isChecked() && !m_cbReceiver.isChecked()) {
					m_cbSwitch.setChecked(false);
				}
			}
			// The bean is updated after the master box is adjusted, so all three saved flags match
			// what is shown.
			m_Setbean.setOraSwitch(m_cbSender.isChecked());
			m_Setbean.setTarSwitch(m_cbReceiver.isChecked());
			m_Setbean.setSwitch(m_cbSwitch.isChecked());
		}

	}

}
