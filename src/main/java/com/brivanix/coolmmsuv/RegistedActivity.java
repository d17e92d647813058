/*
 * Runs a two-step activation screen: the user enters a mobile number to get a code by text
 * message, then enters that six-digit code to activate. Each button starts a background thread
 * that sends an HTTP request carrying the value from Utils.getImsi and the number, retrying on
 * empty replies, then reads the JSON "DATA" array. Each stage is reported as a Message code to
 * CheckCodeHandler, which updates the progress popup and the red tips line on the UI thread. The
 * threads never touch views themselves; all screen changes go through the handler.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.net.HttpSend;
import com.brivanix.coolmmsuv.view.Selector;
import com.mobclick.android.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistedActivity extends Activity{
	private Context m_Context;
	private Handler mHandler;
	private TextView m_tvTips;
	private TextView m_tvTitle;
	private EditText m_etMobile;
	private EditText m_etCode;
	/**
	 * Shared by both flows: a click listener shows it before starting a thread, and the handler
	 * dismisses it on every outcome that ends a request.
	 */
	private PopProgressWindow m_popProgress;
	private Selector m_Selector;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// Must be created before setTheme, which hands mHandler to both button listeners. Built
		// with no Looper argument on the main thread, so its handleMessage runs on the UI thread.
		mHandler = new CheckCodeHandler();
		m_Context = this;
		setContentView(R.layout.register_main);
		m_Selector = new Selector(this);
		setTheme();
		// Created after setTheme, which is fine because the listeners only use it once a button is
		// clicked.
		m_popProgress = new PopProgressWindow(this);
	}
	
	/**
	 * Shown when the code request reports the number as unregistered (message 45531). Only the
	 * positive button sends the registration text through Utils.sendSms; the negative button just
	 * closes the dialog.
	 */
	private void sendRegSms(){
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);  
		builder.setTitle(m_Context.getResources().getString(R.string.app_name));
		builder.setMessage("您尚未注册\"酷信\"业务, 是否注册!\n选择[确定]将会向10086发送开通短信，本条短信免费");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case AlertDialog.BUTTON_POSITIVE:
					dialog.dismiss();
					Utils.sendSms(m_Context, "10086", "BLKXYW");
					break;
				default:
					break;
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	
	private void setTheme() {
		m_tvTitle = (TextView)findViewById(R.id.tvTitle);
		m_tvTitle.setText(this.getResources().getString(R.string.reg_title));
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_panel);
		// The back button is built in code and added to top_panel, pinned left and centred
		// vertically, with pressed and focused drawables from Selector.
		ImageButton ib_Back = new ImageButton(this);
		ib_Back.setId(Utils.getSeq());
		ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
		ib_Back.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back,
				R.drawable.button_back_pressed, R.drawable.button_back_focused));
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Back, rlp);
		
		TextView tvMobile = (TextView)findViewById(R.id.tvMobile);
		tvMobile.setText("手机号:");
		TextView tvCode = (TextView)findViewById(R.id.tvCode);
		tvCode.setText("验证码:");
		
		m_etCode = (EditText)findViewById(R.id.etCode);
		m_etCode.setHint("3.请输入6位验证码");
		
		m_etMobile = (EditText)findViewById(R.id.etMobile);
		m_etMobile.setHint("1.请输入您的手机号码");
		
		Button bt_ok = (Button)findViewById(R.id.bt_OK);
		bt_ok.setText("4.点击激活客户端");
		bt_ok.setTextSize(17);
		Button bt_check = (Button)findViewById(R.id.btGetCode);
		bt_check.setText("2.点击获取验证码");
		bt_check.setTextSize(17);
		
		TextView tvMsg = (TextView)findViewById(R.id.tvMsg);
		tvMsg.setTextColor(Color.BLACK);
		tvMsg.setTextSize(16);
		tvMsg.setText("\n\n广东移动用户可免费激活酷信客户端：\n 1、验证成功后每月可通过酷信客户端免费发送10条彩信。\n 2、酷信订购用户可无限量通过酷信客户端免费发送彩信。");
		
		m_tvTips = (TextView)findViewById(R.id.tvTips);
		m_tvTips.setTextColor(Color.RED);
		
		// Read once here, so both listeners send this same value with every request for the life
		// of the screen.
		String uid = Utils.getImsi(this);
		bt_ok.setOnClickListener(new BtOkOnClickListener(mHandler, uid));
		bt_check.setOnClickListener(new BtCheckOnclickListener(mHandler, uid));
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	class BtCheckOnclickListener implements View.OnClickListener{
		private Handler m_Handler;
		private String m_uid;
		
		public BtCheckOnclickListener(Handler handler, String uid){
			m_Handler = handler;
			m_uid = uid;
		}
		
		@Override
		public void onClick(View v) {
			String mobile = m_etMobile.getText().toString();
			// The number is shortened by Utils.getShortPhoneNo, then must pass checkPhoneNo and be
			// exactly 11 characters; otherwise only an error dialog appears and no request is
			// sent.
			mobile = Utils.getShortPhoneNo(mobile);
			if(!Utils.checkPhoneNo(mobile) || mobile.length() != 11){
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());  
				builder.setTitle("错误");
				builder.setMessage("本系统仅支持移动用户,请输入正确的手机号码!");
				builder.setCancelable(true);
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
			else{
				// The popup is shown before the thread starts, so the first BEGIN_OK message has a
				// window to write into.
				m_popProgress.showPopWindow(v);
				getCode(m_Handler, m_uid, mobile);
			}
		}
		
		private void getCode(Handler handler, String uid, String mobile){
			GetCodeThread gct = new GetCodeThread(handler, uid, mobile);
			gct.start();
		}
		
		class GetCodeThread extends Thread{
			private Handler m_Handler;
			private String m_uid;
			private String m_mobile;
			
			public GetCodeThread(Handler handler, String uid, String mobile){
				m_Handler = handler;
				m_uid = uid;
				m_mobile = mobile;
			}
			
			@Override
			public void run(){
				getData(m_Handler, m_uid, m_mobile);
			}
			
			private void getData(Handler handler, String uid, String mobile){
				// mode=reg asks the server to send a code; CheckCodeThread uses mode=rereg plus
				// regcode against the same page.
				String url = "http://wap.gd.10086.cn/kx/app/reg.jsp?uid="+uid+"&mobile="+mobile+"&mode=reg";
				int i;
				Message m;
				m = m_Handler.obtainMessage(InitBean.BEGIN_OK);
				m_Handler.sendMessage(m);
				
				HttpSend hc = new HttpSend();
				String s = "";
				i =0;
				// At most six connectURL calls are made: after the sixth empty or null reply, i is
				// 6, i > 5 breaks, and the check below reports INIT_NET_ERROR.
				do{
					s = hc.connectURL("GBK",url, "", "application/x-www-form-urlencoded", "en-US", false);
					i++;
					if(i > 5){
						break;
					}
				}while(s == null || s.equals(""));
				if(s == null || s.equals("")){
					m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR);
					m_Handler.sendMessage(m);
					return;
				}
				// Only a progress step; the popup stays open until parsing finishes.
				m = m_Handler.obtainMessage(InitBean.INIT_NET_OK);
				m_Handler.sendMessage(m);
				
				JSONArray jsonArray;
				try {
					JSONObject json_result = new JSONObject(s);
					jsonArray = json_result.getJSONArray("DATA");
					int ret;
					boolean isRegisted = false;
					// Entries without RESULT are skipped. A nonzero RESULT stops everything with
					// RESULT_ERROR. ISREG 0 sends 45531, which makes the handler offer the
					// registration text, and any other ISREG value lets the loop go on.
					for(int j=0;j<jsonArray.length();j++){
						JSONObject json_obj = jsonArray.getJSONObject(j);
						if(json_obj.has("RESULT")){
							ret = json_obj.getInt("RESULT");
							if(ret != 0){
								m = m_Handler.obtainMessage(InitBean.RESULT_ERROR);
								m_Handler.sendMessage(m);								
								return;
							}
							if(json_obj.has("ISREG")){
								int isreg = json_obj.getInt("ISREG");
								if(isreg == 0){
									isRegisted = false;
								}
								else{
									isRegisted = true;
								}
								if(!isRegisted){
									m = m_Handler.obtainMessage(45531);
									m_Handler.sendMessage(m);
									return;
								}
							}
						}
					}
					
					// When every entry passes, including an empty DATA array, the handler gets
					// PARSE_JSON_OK and then QUERY_OK, which tells the user to watch for the text
					// message.
					m = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK);
					m_Handler.sendMessage(m);
				} 
				catch (JSONException e) {
					m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
					m_Handler.sendMessage(m);
					return;
				}
				m = m_Handler.obtainMessage(InitBean.QUERY_OK);
				m_Handler.sendMessage(m);
			}
		}
	}
	
	class BtOkOnClickListener implements View.OnClickListener{
		private Handler m_Handler;
		private String m_uid;

		public BtOkOnClickListener(Handler handler, String uid){
			m_Handler = handler;
			m_uid = uid;
		}

		@Override
		public void onClick(View v) {
			String mobile = m_etMobile.getText().toString().trim();
			String code = m_etCode.getText().toString().trim();
			mobile = Utils.getShortPhoneNo(mobile);
			// Both fields are trimmed first. The number must be 11 characters after shortening and
			// the code exactly 6, so "12345" fails before any request is made.
			if(!Utils.checkPhoneNo(mobile) || mobile.length() != 11 || code.length() != 6){
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());  
				builder.setTitle("错误");
				builder.setMessage("本系统仅支持移动用户,请输入正确的手机号码和验证码!");
				builder.setCancelable(true);
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
			else{
				m_popProgress.showPopWindow(v);
				// The clicked view's context goes to the thread, which needs it to save settings
				// with Utils.setIni.
				checkCode(v.getContext(), m_Handler, m_uid, mobile, code);
			}
		}

		private void checkCode(Context context, Handler handler, String uid, String mobile, String code){
			CheckCodeThread gct = new CheckCodeThread(context, handler, uid, mobile, code);
			gct.start();
		}

		class CheckCodeThread extends Thread{
			private Handler m_Handler;
			private Context m_Context;
			private String m_uid;
			private String m_mobile;
			private String m_code;

			CheckCodeThread(Context context, Handler handler, String uid, String mobile, String code){
				m_Context = context;
				m_Handler = handler;
				m_uid = uid;
				m_mobile = mobile;
				m_code = code;
			}

			@Override
			public void run(){
				sendData(m_Handler, m_uid, m_mobile, m_code);
			}

			private void sendData(Handler handler, String uid, String mobile, String code){
				String url = "http://wap.gd.10086.cn/kx/app/reg.jsp?uid="+uid+"&mobile="+mobile+"&mode=rereg&regcode="+code;
				int i;
				Message m;
				m = m_Handler.obtainMessage(InitBean.BEGIN_OK);
				m_Handler.sendMessage(m);
				
				HttpSend hc = new HttpSend();
				String s = "";
				i =0;
				do{
					s = hc.connectURL("GBK", url, "", "application/x-www-form-urlencoded", "en-US", false);
					i++;
					if(i > 5){
						break;
					}
				}while(s == null || s.equals(""));
				if(s == null || s.equals("")){
					m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR);
					m_Handler.sendMessage(m);
					return;
				}
				m = m_Handler.obtainMessage(InitBean.INIT_NET_OK);
				m_Handler.sendMessage(m);
				
				try {
					JSONObject json_result = new JSONObject(s);
					JSONArray jsonArray;
					jsonArray = json_result.getJSONArray("DATA");
					int ret;
					for(int j=0;j<jsonArray.length();j++){
						JSONObject json_obj = jsonArray.getJSONObject(j);
						if(json_obj.has("RESULT")){
							ret = json_obj.getInt("RESULT");
							if(ret != 0){
								m = m_Handler.obtainMessage(InitBean.RESULT_ERROR);
								m_Handler.sendMessage(m);								
								return;
							}
							else{
								// ISREG 2 is the only accepted value. Mobile and uid are saved,
								// the InitBean singleton is marked registered, and REGISTERED_OK
								// makes the handler close the screen. A missing ISREG or any other
								// value sends 45532, a wrong-code notice.
								if(json_obj.has("ISREG") && json_obj.getInt("ISREG") == 2){
									Utils.setIni(m_Context, "Mobile", mobile);
									Utils.setIni(m_Context, "uid", uid);
									InitBean init = InitBean.getInstance();
                                    init.setRegisted(true);
									m = m_Handler.obtainMessage(InitBean.REGISTERED_OK);
									m_Handler.sendMessage(m);
								}
								else{
								    m = m_Handler.obtainMessage(45532);
                                    m_Handler.sendMessage(m);
									return;
								}
							}
						}
					}
					// An empty DATA array reaches here without saving anything, so the user only
					// sees the parse and query progress messages.
					m = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK);
					m_Handler.sendMessage(m);
				} 
				catch (JSONException e) {
					m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
					m_Handler.sendMessage(m);
					return;
				}
				m = m_Handler.obtainMessage(InitBean.QUERY_OK);
				m_Handler.sendMessage(m);
			}
		}
	}

	/**
	 * An inner class, so it can reach the activity's views and popup. Failure codes and
	 * 45531/45532 dismiss the popup, while BEGIN_OK, INIT_NET_OK and PARSE_JSON_OK only change its
	 * text.
	 */
	private class CheckCodeHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case InitBean.BEGIN_OK:
				m_popProgress.setMsg("正在开始发送数据");
				break;
			case InitBean.INIT_NET_ERROR:
				m_popProgress.setMsg("网络请求失败!");
				m_tvTips.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_warning) ,null, null, null);
				m_tvTips.setText("网络请求失败!\n");
				m_popProgress.dissPopWindow();
				break;
			case InitBean.INIT_NET_OK:
				m_popProgress.setMsg("网络请求完成!");
				// Progress steps still use the warning icon; only REGISTERED_OK and QUERY_OK
				// switch to icon_ok.
				m_tvTips.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_warning) ,null, null, null);
				m_tvTips.setText("网络请求完成!\n");
				break;
			case InitBean.RESULT_ERROR:
				m_popProgress.setMsg("数据包返回失败信息!");
				m_tvTips.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_warning) ,null, null, null);
				m_tvTips.setText("数据包返回失败信息!\n");
				m_popProgress.dissPopWindow();
				break;
			case InitBean.PARSE_JSON_ERROR:
				m_popProgress.setMsg("数据包解析失败!");
				m_tvTips.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_warning) ,null, null, null);
				m_tvTips.setText("数据包解析失败!\n");
				m_popProgress.dissPopWindow();
				break;
			case InitBean.PARSE_JSON_OK:
				m_popProgress.setMsg("数据包解析完成!");
				m_tvTips.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_warning) ,null, null, null);
				m_tvTips.setText("数据包解析完成!\n");
				break;
			case InitBean.REGISTERED_OK:
				Utils.showMsg(m_Context, "系统激活已完成!");
				m_tvTips.setText("系统激活已完成!\n");
				m_tvTips.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_ok) ,null, null, null);
				// Shows a toast through Utils.showMsg, then closes this screen once activation has
				// been stored.
				finish();
				break;
			case InitBean.QUERY_OK:
				m_popProgress.setMsg("数据请求完成! 注意查收短信");
				// The popup shows this for two seconds while the screen stays live.
				postDelayed(new Runnable() {
					public void run() {
						m_popProgress.dissPopWindow();
					}
				}, 2000);
				m_tvTips.setText("数据请求完成! 注意查收短信!\n");
				m_tvTips.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_ok) ,null, null, null);
				break;
			// Sent by GetCodeThread when ISREG is 0.
			case 45531:
				m_popProgress.dissPopWindow();
				sendRegSms();
				break;
			// Sent by CheckCodeThread when RESULT is 0 but ISREG is not 2.
			case 45532:
			    m_popProgress.dissPopWindow();
			    m_tvTips.setText("系统激活失败, 请确认激活码是否正确!");
                m_tvTips.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_warning), null,null, null);
                break;
			// Any code not listed above closes the popup and shows a generic network failure
			// toast.
			default:
				m_popProgress.setMsg("未知问题!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败");
				break;
			}
		}
	}
}
