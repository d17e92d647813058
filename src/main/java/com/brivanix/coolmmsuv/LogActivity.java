/*
 * Shows a paged list of the user's send-log entries fetched over HTTP, and lets the user clear
 * that log on the server. onResume schedules the first loadMessage; each load runs a background
 * thread that requests page m_PageIndex + 1 and parses the JSON "DATA" array. "MATE" entries
 * become LogItems, "COUNT" sets the page count and a nonzero "RESULT" aborts the page. The thread
 * reports every step to SearchLogHandler, which runs on the UI thread, updates the progress popup
 * and, on QUERY_OK, appends the page, advances m_PageIndex and decides whether the "load more"
 * footer stays. The clear button's sendSetting thread reports through the same handler, and
 * SEND_OK empties the list; m_Loading keeps page loads from overlapping.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.ContactsBean;
import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.LogItem;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.net.HttpSend;
import com.brivanix.coolmmsuv.view.Selector;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogActivity extends Activity {
	
	private Selector m_Selector;
	
	/**
	 * The adapter holds this same list instance, so rows appended here show up after
	 * notifyDataSetChanged; it is only changed on the UI thread, inside the handler.
	 */
	private ArrayList<LogItem> m_Items = null;
	private String m_Uid = "";
	/**
	 * Number of pages already appended; the next request asks for page m_PageIndex + 1, so pages
	 * are numbered from 1.
	 */
	private int m_PageIndex = 0;
	/**
	 * Both stay -1 until the first "COUNT" entry arrives; loadMessage treats a page count of -1 as
	 * unknown and lets the request through.
	 */
	private int m_RecordCount = -1;
	private int m_PageCount = -1;
	/**
	 * Page size used to derive m_PageCount, e.g. 61 records give 2 full pages plus 1 partial, so 3
	 * pages.
	 */
	private int m_PageRecord = 30;
	private TextView m_tvTitle;
	/**
	 * True until the first onResume schedules the initial load, so later resumes do not reload the
	 * list.
	 */
	private boolean m_Status = true;
	// True from a page request until its page or failure is handled, so the page is asked for once.
	private boolean m_Loading = false;
	private Context m_Context = this;
    private String m_Mobile = null;
    /**
     * Created during field initialisation, which happens on the main thread, so its handleMessage
     * runs there and may touch views.
     */
    private Handler m_Handler = new SearchLogHandler();
    
    private PopProgressWindow m_popProgress;

    private int m_btnTextSize = InitBean.BUTTON_TEXT_SIZE;
    
    private LinearLayout m_loadingLayout;
	private LogListAdapter m_Adapter ;
	private LinearLayout m_mainLinearLayout;
	private ListView m_MessageListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.linear_main);
		
		//get the selector
        m_Selector = new Selector(this);
		// The mobile number and uid are read once here and used in every page request.
		m_Mobile = Utils.getIniString(this, "Mobile");
		m_Uid = Utils.getImsi(this);
		
		m_popProgress=new PopProgressWindow(this);
        setTheme();

	}
    
	private void setTheme() {
		m_tvTitle = (TextView) findViewById(R.id.tvTitle);
		m_tvTitle.setText("您的酷信使用记录");
		
		// Created before the adapter so the adapter, the handler and loadMessage all share one
		// list.
		m_Items = new ArrayList<LogItem>();
		m_mainLinearLayout = (LinearLayout) this
				.findViewById(R.id.mainLinearLayout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		m_MessageListView = new ListView(this);

		m_MessageListView.setId(Utils.getSeq());
		m_MessageListView.setDivider(null);
		m_MessageListView.setDividerHeight(0);
		// A zero (transparent) cache colour hint lets the background show through while the list
		// scrolls.
		m_MessageListView.setCacheColorHint(0);

		m_mainLinearLayout.addView(m_MessageListView, lp);

		m_Adapter = new LogListAdapter(this,m_Items);
		// buildHeader creates m_loadingLayout, so it must run before addFooterView, and the footer
		// is added before setAdapter so the ListView wraps the adapter with it.
		buildHeader();
		m_MessageListView.addFooterView(m_loadingLayout);
		m_MessageListView.setAdapter(m_Adapter);
		
		// the top layout
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.top_panel);
        // back button
        ImageButton ib_Back = new ImageButton(this);
        ib_Back.setId(Utils.getSeq());
        ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
        ib_Back.setBackgroundDrawable(m_Selector.setBackground(
    			R.drawable.button_back, R.drawable.button_back_pressed, R.drawable.button_back_focused));
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // here is the left
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(ib_Back, rlp);
        

        // clear log button
        Button btn_Clear = new Button(this);
        btn_Clear.setId(Utils.getSeq());
        btn_Clear.setText("清除");
        btn_Clear.setTextSize(m_btnTextSize);
        btn_Clear.setTextColor(Color.BLACK);
        btn_Clear.setPadding(0, 10, 8, 0);
        btn_Clear.setBackgroundDrawable(m_Selector.setBackground(
    			R.drawable.button_top_right, R.drawable.button_top_right, R.drawable.button_top_right));
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // here is the right
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp1.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(btn_Clear, rlp1);
        // clear the log on click
        btn_Clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("cutlog pressed!!");
				// The popup is shown at once; the clearing thread then reports its progress to
				// m_Handler.
				m_popProgress.showPopWindow(v);
				sendSetting(v.getContext(),m_Handler);
			}
		});
		
        // Loads the next page when a scroll comes to rest with the last row (the footer included)
        // in view.
        m_MessageListView.setOnScrollListener(new OnScrollListener() {

			boolean isRefreshFoot = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isRefreshFoot && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					loadMessage(m_Items, m_Uid, m_Mobile);// 加载数据
					// m_PageIndex has not grown yet because the load is asynchronous; e.g. with 3
					// pages and 2 loaded, the request for page 3 gives 3 >= 3 and removes the
					// footer now.
					if(m_PageIndex + 1 >= m_PageCount){
						m_MessageListView.removeFooterView(m_loadingLayout);
					}
				}
			}
			

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// totalItemCount counts the footer, so this is true when the footer or the last
				// row reaches the bottom.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
        
        m_MessageListView.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reacts only when the footer itself is selected, for example by keys;
				// setSelection(position - 1) moves the selection back to the last real row.
				if(m_loadingLayout == view)
				{
					loadMessage(m_Items, m_Uid, m_Mobile);// 加载数据
					if(m_PageIndex + 1 >= m_PageCount){
						m_MessageListView.removeFooterView(m_loadingLayout);
					}
					m_MessageListView.setSelection(position - 1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
	}
	
	public void buildHeader() {
		LinearLayout headerLayout = new LinearLayout(this);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);

		ProgressBar bar = new ProgressBar(this);
		bar.setPadding(0, 0, 15, 0);
		LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLayout.addView(bar, lp0);

		TextView tv = new TextView(this);
		
		tv.setText("点击展开更多....");
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(100, 10, 0, 20);
		tv.setTextSize(15);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		headerLayout.addView(tv, lp1);
		headerLayout.setGravity(Gravity.CENTER);

		m_loadingLayout = new LinearLayout(this);
		m_loadingLayout.addView(headerLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		m_loadingLayout.setGravity(Gravity.CENTER);
		m_loadingLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				loadMessage(m_Items, m_Uid, m_Mobile);// 加载数据
				if(m_PageIndex + 1 >= m_PageCount){
					m_MessageListView.removeFooterView(m_loadingLayout);
				}
			}
		});
		// Hidden until a QUERY_OK shows there are more pages to fetch.
		m_loadingLayout.setVisibility(View.GONE);
	}
	
	private void loadMessage(ArrayList<LogItem> items, String uid, String mobile)
	{
		// With && binding tighter than ||, this returns when a load is running, or when the page
		// count is known and exhausted, e.g. 3 pages with m_PageIndex 3 gives 4 > 3.
		if(m_Loading || (m_PageCount > -1)&&(m_PageIndex + 1 > m_PageCount)){
			return;
		}
		else {
			// Set before the thread starts so the scroll, click and selection triggers cannot
			// start a second request; every final handler case clears it again.
			m_Loading = true;
			m_popProgress.showPopWindow(m_MessageListView);
			m_popProgress.setMsg("正在查询数据");
		}

		// Its own m_Uid, m_Mobile and m_Items fields shadow the activity's; m_PageIndex,
		// m_PageCount, m_RecordCount and m_Handler are still the activity's.
		class LoadMessageThread extends Thread{

			private String m_Uid = "";
			private String m_Mobile = "";
			ArrayList<LogItem> m_Items;
			public LoadMessageThread(ArrayList<LogItem> items, String uid, String mobile){
				m_Items = items;
				m_Uid = uid;
				m_Mobile = mobile;
			}
			@Override
			public void run() {
				loadSearchResult();
			}
			
			private void loadSearchResult() {
				Message m;
				String data = "";
				// The page is added to the list on the UI thread, with QUERY_OK.
				ArrayList<LogItem> page = new ArrayList<LogItem>();
				
				String UrlPath;
				// Requests the page after the last one appended.
				UrlPath = "http://wap.gd.10086.cn/kx/app/mate.jsp?mobile=" + m_Mobile + "&uid=" + m_Uid+"&p=" + (m_PageIndex + 1);
				HttpSend hc = new HttpSend();
				int tryCount = 0;
				String ret = "";
				// Stops on the first non-empty response; tryCount is checked after incrementing,
				// so at most six calls are made.
				do {
					// retry 5 times;
					ret = hc.connectURL("GBK", UrlPath,
							data, "application/x-www-form-urlencoded",
							"en-US", false);
					System.out.println(UrlPath);
					tryCount++;
				} while (tryCount <= 5	&& (ret == null || ret.equals("")));
					
				if (ret != null && !ret.equals("")) {
					// Only changes the popup text; the page is not ready yet.
					m = m_Handler.obtainMessage(InitBean.INIT_NET_OK);
					m_Handler.sendMessage(m);
					
					JSONObject json_root;
					try {
						json_root = new JSONObject(ret);
						JSONArray json_words = json_root
								.getJSONArray("DATA");

						// Entries are handled in array order; a nonzero "RESULT" after "MATE"
						// entries still drops the whole page.
						for (int j = 0; j < json_words.length(); j++) {
							JSONObject json_obj = json_words.getJSONObject(j);
							if (json_obj.has("MATE")) {
								JSONArray match_array = json_obj.getJSONArray("MATE");
								parseKeyWord(match_array, page);
							} 
							else if (json_obj.has("COUNT")) {
								m_RecordCount = json_obj
										.getInt("COUNT");
								// Ceiling division: 61 records give 2 + 1 = 3 pages, 60 give 2 and
								// 0 give 0.
								m_PageCount = (m_RecordCount / m_PageRecord)
										+ ((m_RecordCount % m_PageRecord) > 0 ? 1
												: 0);
							} 
							else if (json_obj.has("RESULT")) {
								int result = json_obj.getInt("RESULT");
								// Returning skips QUERY_OK; the RESULT_ERROR case clears m_Loading
								// instead.
								if (result != 0) {
									m = m_Handler.obtainMessage(InitBean.RESULT_ERROR);
									m_Handler.sendMessage(m);
									return;
								}
							}
						}
						m = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK);
						m_Handler.sendMessage(m);
					} catch (JSONException e) {
						// A parse failure also drops any items already parsed into the page.
						m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
						m_Handler.sendMessage(m);
						return;
					}
					// The page list is handed to the UI thread as msg.obj and not touched here
					// afterwards.
					m = m_Handler.obtainMessage(InitBean.QUERY_OK, page);
					m_Handler.sendMessage(m);
				}
				else{
					m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR);
					m_Handler.sendMessage(m);
				}
				
			}
			
			/**
			 * Linear scan of the contacts; the first matching phone wins, and null means no match.
			 */
			private String findContactName(String mobile, ArrayList<ContactsBean> contacts) {
				
				String ret = null;
				for (int i = 0; i < contacts.size(); i++) {
					if(mobile.equals(contacts.get(i).getPhone())) {
						ret = contacts.get(i).getName();
						// break from loop
						break;
					}
				}
			
				return ret;
			}
			/**
			 * Adds one LogItem per element, labelled "name(number)" or just "(number)" when no
			 * contact matches. A missing key throws JSONException, which reaches the caller's
			 * catch and becomes PARSE_JSON_ERROR. It always returns 0.
			 */
			private int parseKeyWord(JSONArray jobs,
					ArrayList<LogItem> keywords) throws JSONException {
				int result = 0;
				InitBean initbean = InitBean.getInstance();
				ArrayList<ContactsBean>	contacts = initbean.getContacts();
				for (int i = 0; i < jobs.length(); i++) {

					JSONObject jitem = (JSONObject) jobs.get(i);
					LogItem kitem = new LogItem();
					// find contact name
					String mobile = jitem.getString("DESTMOBILE").trim();
					// The contact lookup and the label both use the number after
					// Utils.getShortPhoneNo.
					mobile = Utils.getShortPhoneNo(mobile);
					String name = findContactName(mobile, contacts);
					if(name == null) {
						kitem.setMobile("(" + mobile + ")");
					}
					else{
						kitem.setMobile(name + "(" + mobile + ")");
					}
				
					kitem.setDateTime(jitem.getString("SENDDATE"));
					kitem.setKeyword(jitem.getString("KEYWORD"));
					kitem.setMmStatus(jitem.getString("MMSTATUS"));
					keywords.add(kitem);

				}
				return result;
			}
		}
		
		LoadMessageThread lmt = new LoadMessageThread(items, uid, mobile);
		lmt.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the activity; auto-repeat events fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The first load is posted to a Handler on the main thread with a 200 ms delay, so
		// loadMessage runs after onResume has returned.
		if (m_Status) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					loadMessage(m_Items, m_Uid, m_Mobile);
				}
			}, 200);
			// Cleared right away, so a second resume before the delay ends schedules no further
			// load.
			m_Status = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// recycle resource
		m_Items.clear();
		m_Items = null;
		
		m_popProgress.dissPopWindow();
		
		super.onDestroy();
	}

    /**
     * Every failure case clears m_Loading and closes the popup; INIT_NET_OK and PARSE_JSON_OK only
     * change the popup text.
     */
    private class SearchLogHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case InitBean.INIT_NET_ERROR:
					m_Loading = false;
					m_popProgress.setMsg("网络请求失败!");
					m_popProgress.dissPopWindow();
					Utils.showMsg(m_Context, "网络请求失败");
					break;
				case InitBean.RESULT_ERROR:
					m_Loading = false;
					m_popProgress.setMsg("数据包返回失败信息!");
					m_popProgress.dissPopWindow();
					Utils.showMsg(m_Context, "网络请求失败");
					break;
				case InitBean.PARSE_JSON_ERROR:
					m_Loading = false;
					m_popProgress.setMsg("数据包解析失败!");
					m_popProgress.dissPopWindow();
					Utils.showMsg(m_Context, "网络请求失败");
					break;
				case InitBean.INIT_NET_OK:
					m_popProgress.setMsg("网络请求完成!");
					break;
				case InitBean.PARSE_JSON_OK:
					m_popProgress.setMsg("数据包解析完成!");
					break;
				case InitBean.QUERY_OK:
					// msg.obj is the page list built by the loading thread.
					m_Items.addAll((ArrayList<LogItem>) msg.obj);
					m_Loading = false;
					// Footer choice after the increment: with 3 pages, m_PageIndex 3 gives 4 > 3
					// and removes the footer; m_PageIndex 1 makes it visible.
					m_PageIndex++;
					m_popProgress.setMsg("查询数据完成!");
					if (m_PageIndex + 1 > m_PageCount) {
						m_MessageListView.removeFooterView(m_loadingLayout);
					} 
					else {
						m_loadingLayout.setVisibility(View.VISIBLE);
					}
					m_Adapter.notifyDataSetChanged();
					m_popProgress.dissPopWindow();
					break;
				case InitBean.BEGIN_OK:
					// Sent by the clearing thread before its network call.
					m_popProgress.showPopWindow(m_MessageListView);
					m_popProgress.setMsg("正在开始发送数据");
					break;
				case InitBean.SEND_OK:
					m_popProgress.setMsg("已经消除发送记录!");
					m_popProgress.dissPopWindow();
					{
						// The list is emptied only after the server reports success; m_PageIndex
						// and m_PageCount are left as they were.
						m_Items.clear();
						m_Adapter.notifyDataSetChanged();
					}
					break;
				// Any other code is shown as a failure, but m_Loading is not cleared here.
				default:
					m_popProgress.setMsg("未知问题!");
					m_popProgress.dissPopWindow();
					Utils.showMsg(m_Context, "网络请求失败");
					break;
				}
			} catch (NullPointerException e) {
				System.out.println("window leak catched!!!!!!!!!");
			}
		}
	}
    
    /**
     * Reads the shared list directly, so getCount always reflects the current m_Items.
     */
    public class LogListAdapter extends BaseAdapter {
		private Context m_Context;
		private ArrayList<LogItem> m_Logs ;

		public LogListAdapter(Context context, ArrayList<LogItem> logs) {
			m_Context = context;
			m_Logs = logs;
		}

		public int getCount() {
			return m_Logs.size();
		}

		public Object getItem(int position) {
			return m_Logs.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given; the footer is handled by the ListView itself, so every
		 * view passed in here is a SpeechView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LogItem item = (LogItem) getItem(position);
			SpeechView sv;

			if (convertView == null) {
				sv = new SpeechView(m_Context, item);
			} else {
				sv = (SpeechView) convertView;

				sv.setContent(item);
			}
			// Set on every call, so recycled rows keep the divider background.
			sv.setBackgroundResource(R.drawable.linespan_full);
			
			return sv;

		}

		/**
		 * Row layout: the number at top left with the date below it, and the keyword at top right
		 * with the status below it; each child gets an id from Utils.getSeq because the BELOW and
		 * ALIGN rules refer to those ids.
		 */
		private class SpeechView extends RelativeLayout {
			private TextView m_Mobile;
			private TextView m_Content;
			private TextView m_DateTime;
			private TextView m_MmStatus;

			public SpeechView(Context context, LogItem item) {
				super(context);
				
				m_Mobile = new TextView(context);

				m_Mobile.setId(Utils.getSeq());

				m_Mobile.setFocusable(false);
				m_Mobile.setText(item.getMobile());
				m_Mobile.setTextSize(15);
				m_Mobile.setTextColor(Color.BLACK);

				LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				addView(m_Mobile, lp);
				
				m_Content = new TextView(context);

				m_Content.setId(Utils.getSeq());
				m_Content.setText(item.getKeyword());
				m_Content.setTextSize(15);
				m_Content.setTextColor(Color.BLACK);

				LayoutParams lp1 = new LayoutParams(
						LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				addView(m_Content, lp1);
				

				m_DateTime = new TextView(context);
				m_DateTime.setId(Utils.getSeq());
				m_DateTime.setFocusable(false);
				m_DateTime.setText(item.getDateTime());
				m_DateTime.setTextSize(15);
				m_DateTime.setTextColor(Color.BLACK);
				
				LayoutParams lp2 = new LayoutParams(
						LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.BELOW, m_Mobile.getId());
				lp2.addRule(RelativeLayout.ALIGN_LEFT, m_Mobile.getId());
				addView(m_DateTime, lp2);
				
				m_MmStatus = new TextView(context);
				m_MmStatus.setId(Utils.getSeq());
				m_MmStatus.setFocusable(false);
				m_MmStatus.setText(item.getMmStatus());
				m_MmStatus.setTextSize(15);
				m_MmStatus.setTextColor(Color.BLACK);
				
				LayoutParams lp3 = new LayoutParams(
						LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp3.addRule(RelativeLayout.BELOW, m_Content.getId());
				lp3.addRule(RelativeLayout.ALIGN_RIGHT, m_Content.getId());
				addView(m_MmStatus, lp3);
			}

			/**
			 * Rebinds a recycled row to a new item without rebuilding its views.
			 */
			public void setContent (LogItem item)
			{
				m_Mobile.setText(item.getMobile());
				m_DateTime.setText(item.getDateTime());
				m_Content.setText(item.getKeyword());
				m_MmStatus.setText(item.getMmStatus());
			}
		}
	}
    
    /**
     * Runs the clear request off the UI thread; results arrive at the given handler, which is the
     * activity's m_Handler.
     */
    private void sendSetting(Context context, Handler handler) {
		class SendSettingThread extends Thread {
			private Context m_Context;
			private Handler m_Handler;
			public SendSettingThread(Context context, Handler handler){
				m_Context = context;
				m_Handler = handler;
			}
			
			@Override
			public void run() {
				send();
			}

			private boolean send() {
				Message m;

				// The uid and mobile are read again from the context here instead of from the
				// activity fields.
				final String key_imsi = Utils.getImsi(m_Context);
				final String key_mobile = Utils.getIniString(m_Context, "Mobile");

		        final String UrlPath ="http://wap.gd.10086.cn/kx/app/set_edit.jsp?uid=" + key_imsi + "&mode=cutlog&mobile=" + key_mobile;

				String data = "";

				m = m_Handler.obtainMessage(InitBean.BEGIN_OK);
				m_Handler.sendMessage(m);
				
				HttpSend hc = new HttpSend();
				boolean bRet = false;
				String ret = "";
				int tryCount = 0;
				do {
					// retry 5 times;
					ret = hc.connectURL("GBK", UrlPath,
							data, "application/x-www-form-urlencoded",
							"en-US", false);
					tryCount++;
					
				} while (tryCount<= 5	&& (ret == null || ret.equals("")));
					
				if (ret != null && !ret.equals("")) {
					m = m_Handler.obtainMessage(InitBean.INIT_NET_OK);
					m_Handler.sendMessage(m);
					JSONObject json_root;
					try {
						int result_code = 0;
						json_root = new JSONObject(ret);
						JSONArray json_words = json_root
								.getJSONArray("DATA");

						// Breaks on the first nonzero "RESULT", which leaves result_code nonzero
						// so SEND_OK is skipped; with no "RESULT" entry at all, result_code stays
						// 0 and the clear counts as successful.
						for (int j = 0; j < json_words.length(); j++) {
							JSONObject json_obj = json_words
									.getJSONObject(j);
							if (json_obj.has("RESULT")) {
								result_code = json_obj.getInt("RESULT");
								if (result_code != 0) {
									m = m_Handler.obtainMessage(InitBean.RESULT_ERROR);
									m_Handler.sendMessage(m);
									break;
								}
							}
						}
						if (result_code == 0) {
							
							m = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK);
							m_Handler.sendMessage(m);

							bRet = true;
							
							m = m_Handler.obtainMessage(InitBean.SEND_OK);
							m_Handler.sendMessage(m);
						}
					} catch (JSONException e) {
						m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
						m_Handler.sendMessage(m);
					}
				}
				else
				{
					m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR);
					m_Handler.sendMessage(m);
				}
				// True only on the path that sent SEND_OK.
				return bRet;

			}
			
		}
		SendSettingThread sct = new SendSettingThread(context,handler);
		sct.start();
	}
}
