/*
 * Shows one page at a time of search results fetched over HTTP for the id, key and content taken
 * from the launching intent. Each request runs on a new worker thread, which reports progress and
 * the parsed page to SearchHandler on the UI thread as messages; the handler appends the page,
 * advances the page index and shows or removes the "more" footer. m_PageIndex, m_PageCount and
 * m_Loading are shared by the worker and the UI callbacks. onCreate must build the list before
 * onResume schedules the first load, and further pages load from the footer's click, scroll and
 * selection listeners.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.SearchResultListAdapter;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.net.HttpSend;
import com.brivanix.coolmmsuv.view.Selector;
import com.brivanix.coolmmsuv.view.SpeechView;
import com.mobclick.android.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterResultActivity extends Activity {
	private String m_Uid = "";
	private int m_id = 0;
	private String m_Key = "";
	private String m_Content = "";
	/**
	 * Number of pages already added to m_Items; the next request asks for page m_PageIndex + 1, so
	 * the first request sends p=1.
	 */
	private int m_PageIndex = 0;
	private int m_RecordCount = -1;
	/**
	 * Stays -1 until a response carries COUNT; the worker thread writes it and m_RecordCount.
	 */
	private int m_PageCount = -1;
	/**
	 * Page size used to turn COUNT into a page count: 61 records give 3 pages.
	 */
	private int m_PageRecord = 30;
	/**
	 * Cleared by the first onResume, so the first page is scheduled once per activity instance.
	 */
	private boolean m_Status = true;
	/**
	 * True from a page request until its page or failure is handled, so the page is asked for once.
	 */
	private boolean m_Loading = false;
	private Context m_Context = this;
	private LinearLayout m_loadingLayout;
	private SearchResultListAdapter m_Adapter;
	/**
	 * Created while the activity is built on the main thread, so messages posted by the worker are
	 * handled there.
	 */
	private Handler m_Handler = new SearchHandler();
	private ListView m_MessageListView;
	private PopProgressWindow m_popProgress;
	/**
	 * List backing the adapter; pages are appended only in SearchHandler, and onDestroy sets it to
	 * null.
	 */
	private ArrayList<KeyWordItem> m_Items;
	private LinearLayout m_mainLinearLayout;
	private TextView m_tvTitle;
	private Selector m_Selector;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.linear_main);
		m_Selector = new Selector(this);

		// Creates m_Items and the adapter, so it must run before any load; the extras read below
		// expect the keys id, key and content.
		setTheme();
		m_Uid = Utils.getImsi(this);
		Bundle bundle = getIntent().getExtras();
		m_id = bundle.getInt("id");
		m_Key = bundle.getString("key");
		m_Content = bundle.getString("content");

		m_popProgress = new PopProgressWindow(this);
	}

	/**
	 * Builds the list view, footer, back button and list listeners in code.
	 */
	private void setTheme() {
		m_tvTitle = (TextView) findViewById(R.id.tvTitle);
		m_tvTitle.setText(getResources().getString(R.string.search_result));
		m_Items = new ArrayList<KeyWordItem>();
		m_mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		m_MessageListView = new ListView(this);
		m_MessageListView.setId(Utils.getSeq());
		m_mainLinearLayout.addView(m_MessageListView, lp);

		m_Adapter = new SearchResultListAdapter(this, m_Handler, m_Items);
		// buildHeader creates m_loadingLayout, which must exist before it is added as the footer;
		// the footer goes in before setAdapter.
		buildHeader();
		m_MessageListView.addFooterView(m_loadingLayout);
		m_MessageListView.setAdapter(m_Adapter);
		m_MessageListView.setDivider(null);
		m_MessageListView.setDividerHeight(0);
		m_MessageListView.setCacheColorHint(0);
		m_MessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpeechView content = (SpeechView) view;
				KeyWordItem item = (KeyWordItem) m_Adapter.getItem(position);

				// The expanded state is kept in the item as well as set on the view that was
				// clicked.
				item.setExpanded(!item.isExpanded());
				content.setExpanded(item.isExpanded());
			}
		});

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_panel);
		ImageButton ib_Back = new ImageButton(this);
		ib_Back.setId(Utils.getSeq());
		ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
		ib_Back.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back,
				R.drawable.button_back_pressed, R.drawable.button_back_focused));
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Back, rlp);

		m_MessageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// True while the last row, the footer included, is on screen.
			private boolean isRefreshFoot = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only when scrolling stops with the bottom reached. The footer check runs
				// right after the request starts: with index 1 and 2 pages, 1 + 1 >= 2 removes it.
				if (isRefreshFoot && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					loadMessage(m_Items, m_Uid, m_Key, m_id);
					if (m_PageIndex + 1 >= m_PageCount) {
						m_MessageListView.removeFooterView(m_loadingLayout);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		m_MessageListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selecting the footer by keypad loads the next page and then moves the selection
				// back one row.
				if (m_loadingLayout == view) {
					loadMessage(m_Items, m_Uid, m_Key, m_id);
					if (m_PageIndex + 1 >= m_PageCount) {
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

	/**
	 * Despite its name, builds the list footer: a spinner and a label, wrapped so the outer layout
	 * takes clicks.
	 */
	public void buildHeader() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(this);
		textView.setText("点击展开更多....");
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(100, 10, 0, 20);
		textView.setTextSize(15);
		layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		layout.setGravity(Gravity.CENTER);
		m_loadingLayout = new LinearLayout(this);
		m_loadingLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		m_loadingLayout.setGravity(Gravity.CENTER);
		m_loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMessage(m_Items, m_Uid, m_Key, m_id);
				if (m_PageIndex + 1 >= m_PageCount) {
					m_MessageListView.removeFooterView(m_loadingLayout);
				}
			}
		});
		// Kept hidden until QUERY_OK reports that more pages exist.
		m_loadingLayout.setVisibility(View.GONE);
	}

	private void loadMessage(ArrayList<KeyWordItem> items, String uid, String key, int id) {
		// Loads only while the page count is still unknown (-1) or the next page exists; with 3
		// pages, page index 0 to 2 may load and 3 may not. Nothing loads while a page is on its way.
		if (!m_Loading && (m_PageCount <= -1 || m_PageIndex + 1 <= m_PageCount)) {
			m_Loading = true;
			m_popProgress.showPopWindow(m_MessageListView);
			m_popProgress.setMsg("正在查询数据");
			// Copies uid, key and id, but reads m_PageIndex and m_Content from the activity when
			// it runs and writes m_RecordCount and m_PageCount back to it.
			class LoadMessageThread extends Thread {
				private String m_Uid = "";
				private String m_Key = "";
				private int m_id = 0;
				ArrayList<KeyWordItem> m_Items;

				public LoadMessageThread(ArrayList<KeyWordItem> items, String uid, String key,
						int id) {
					m_Items = items;
					m_Uid = uid;
					m_Key = key;
					m_id = id;
				}

				public void run() {
					loadSearchResult();
				}

				private void loadSearchResult() {

					// The page is added to the list on the UI thread, with QUERY_OK.
					ArrayList<KeyWordItem> page = new ArrayList<KeyWordItem>();
					String key;
					try {
						// GBK encoding matches the charset passed to connectURL; if it is
						// unsupported the raw key is sent.
						key = URLEncoder.encode(m_Key, "GBK");
					} catch (UnsupportedEncodingException e) {
						key = m_Key;
					}
					String url = "http://api.example/kx/app/getmms.jsp?" + "mmsid=0" + "&id="
							+ m_id + "&uid=" + m_Uid + "&keyword=" + key + "&p="
							+ (m_PageIndex + 1);
					Message m;
					int i = 0;
					String res;
					HttpSend hc = new HttpSend();
					// retry up to five more times while the response is empty
					do {
						res = hc.connectURL("GBK", url, "",
								"application/x-www-form-urlencoded", "en-US", false);
					} while ((++i <= 5) && (res == null || res.equals("")));

					// Messages arrive in a fixed order: INIT_NET_OK, then PARSE_JSON_OK or
					// PARSE_JSON_ERROR, then QUERY_OK. QUERY_OK is sent even after a parse error,
					// so the page index still advances and the popup is closed.
					if (res != null && !res.equals("")) {
						m = m_Handler.obtainMessage(InitBean.INIT_NET_OK);
						m_Handler.sendMessage(m);

						try {
							// The body must be an object whose DATA array holds entries with
							// MESSAGE, COUNT or RESULT; others are skipped.
							JSONArray root = new JSONObject(res).getJSONArray("DATA");
							for (int index = 0; index < root.length(); index++) {
								JSONObject json_obj = root.getJSONObject(index);
								if (json_obj.has("MESSAGE")) {
									JSONArray json_array = json_obj.getJSONArray("MESSAGE");
									// A missing field throws JSONException and jumps to
									// PARSE_JSON_ERROR; items already parsed stay in page and
									// still go out with QUERY_OK.
									this.parseKeyWord(json_array, page);
								} else if (json_obj.has("COUNT")) {
									m_RecordCount = json_obj.getInt("COUNT");
									int re = m_RecordCount / m_PageRecord;
									int mod = m_RecordCount % m_PageRecord;
									// Rounds up: 61 / 30 gives 2 with remainder 1, so 3 pages; 60
									// gives 2; 0 gives 0.
									m_PageCount = re + (mod > 0 ? 1 : 0);
								} else if (json_obj.has("RESULT")) {
									int result = json_obj.getInt("RESULT");
									// A non-zero RESULT only sends RESULT_ERROR; the remaining
									// DATA entries are still read and PARSE_JSON_OK and QUERY_OK
									// still follow.
									if (result != 0) {
										m = m_Handler.obtainMessage(InitBean.RESULT_ERROR);
										m_Handler.sendMessage(m);
									}
								}
							}

							m = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK);
							m_Handler.sendMessage(m);
						} catch (JSONException e) {
							m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
							m_Handler.sendMessage(m);
						}

						m = m_Handler.obtainMessage(InitBean.QUERY_OK, page);
						m_Handler.sendMessage(m);
					} else {
						m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR);
						m_Handler.sendMessage(m);
					}
				}

				private int parseKeyWord(JSONArray array, ArrayList<KeyWordItem> keywords)
						throws JSONException {
					int result = 0;
					for (int i = 0; i < array.length(); i++) {
						JSONObject jitem = (JSONObject) array.get(i);
						KeyWordItem kitem = new KeyWordItem();
						kitem.setId(jitem.getInt("ID"));
						kitem.setTypeId(jitem.getString("CATID"));
						kitem.setStrType(jitem.getString("CAT"));
						kitem.setAttr(jitem.getString("TYPE"));
						kitem.setTitle(jitem.getString("TITLE"));
						kitem.setKeyWord(jitem.getString("DETAIL"));
						kitem.setFwCount(jitem.getInt("FWCOUNT"));
						kitem.setThumbnail(jitem.getString("THUMBNAIL"));
						// Only ISFAV equal to 1 marks the item as a favourite.
						kitem.setIsFav(jitem.getInt("ISFAV") == 1);
						kitem.setContent(m_Content);
						keywords.add(kitem);
					}
					return result;
				}
			}

			// A new thread is started for each load; m_Loading keeps a second one from starting
			// until the handler clears it.
			LoadMessageThread lmt = new LoadMessageThread(items, uid, key, id);
			lmt.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first back press finishes the activity; held-key repeats go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The first page is requested only on the first resume, 200 ms after it; later resumes do
		// not reload. onDestroy cancels a request that is still waiting.
		if (m_Status) {
			m_Handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadMessage(m_Items, m_Uid, m_Key, m_id);
				}
			}, 200);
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
		// Drops the delayed first load and any queued worker messages; a message sent later still
		// arrives and is ignored because m_Items becomes null.
		m_Handler.removeCallbacksAndMessages(null);
		m_Items.clear();
		m_Items = null;
		m_popProgress.dissPopWindow();
		super.onDestroy();
	}

	/**
	 * Linear search for an entry with the same id whose attr is "FAV"; an entry with the same id
	 * but another attr does not count.
	 */
	private boolean existKeyWord(ArrayList<KeyWordItem> items, KeyWordItem item) {
		boolean result = false;
		KeyWordItem k;
		for (int i = 0; i < items.size(); i++) {
			k = items.get(i);
			if (k.getId() == item.getId() && k.getAttr().equals("FAV")) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Runs on the UI thread, so the list, footer and popup are changed only here.
	 */
	private class SearchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			KeyWordItem item;
			InitBean initbean;
			ArrayList<KeyWordItem> items;
			// A page that arrives after onDestroy has released the list is dropped.
			if (m_Items == null) {
				return;
			}
			switch (msg.what) {
			case InitBean.QUERY_OK:
				m_Items.addAll((ArrayList<KeyWordItem>) msg.obj);
				m_Loading = false;
				// Footer example: with 3 pages, after the first page 2 > 3 is false and the footer
				// shows; after the third, 4 > 3 removes it. With no COUNT the count stays -1 and
				// the footer is removed after one page.
				m_PageIndex += 1;
				m_popProgress.setMsg("查询数据完成!");
				if (m_PageIndex + 1 > m_PageCount) {
					m_MessageListView.removeFooterView(m_loadingLayout);
				} else {
					m_loadingLayout.setVisibility(View.VISIBLE);
				}

				m_Adapter.notifyDataSetChanged();
				m_popProgress.dissPopWindow();
				break;
			case InitBean.BEGIN_OK:
				m_popProgress.showPopWindow(m_MessageListView);
				m_popProgress.setMsg("正在开始发送数据");
				break;
			case InitBean.INIT_NET_ERROR:
				// Clears m_Loading without advancing the index, so the same page can be asked for
				// again.
				m_Loading = false;
				m_popProgress.setMsg("网络请求失败!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败");
				break;
			case InitBean.RESULT_ERROR:
				// m_Loading stays set here; the QUERY_OK that always follows a response clears it.
				m_popProgress.setMsg("数据包返回失败信息!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败");
				break;
			case InitBean.PARSE_JSON_ERROR:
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
			// ADD_FAV_OK and DEL_FAV_OK are not sent from this class; the handler is given to the
			// adapter when it is built. ADD_FAV_OK must carry a KeyWordItem in obj.
			case InitBean.ADD_FAV_OK:
				m_popProgress.setMsg("已经添加到收藏夹!");
				m_popProgress.dissPopWindow();
				m_Adapter.notifyDataSetChanged();
				Utils.showMsg(m_Context, "已经添加到收藏夹");
				item = (KeyWordItem) msg.obj;
				// The added item goes into the shared InitBean keyword list unless a FAV entry
				// with the same id is already there.
				initbean = InitBean.getInstance();
				items = initbean.getKeyWords();
				if (!existKeyWord(items, item)) {
					items.add(item);
				}
				break;
			case InitBean.DEL_FAV_OK:
				m_popProgress.setMsg("已从收藏夹删除!");
				m_popProgress.dissPopWindow();
				m_Adapter.notifyDataSetChanged();
				Utils.showMsg(m_Context, "已从收藏夹删除");

				break;
			default:
				// Any other message code closes the popup and reports a failed request.
				m_popProgress.setMsg("未知问题!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败");
				break;
			}
		}
	}
}
