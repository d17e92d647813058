/*
 * Shows a paged list of items fetched from a remote list service for the key and mode passed in
 * the launching intent, and lets the user load more pages, cycle the sort mode and open an item's
 * detail screen. loadMessage starts a worker thread that fetches one page, parses the JSON reply
 * and reports each step as a Message to SearchHandler on the UI thread; QUERY_OK carries the
 * parsed page, which is appended to m_Items. m_Loading, m_PageIndex and m_PageCount are shared by
 * that thread, the handler and the list listeners, and decide whether another page may be
 * requested. The first load is posted from onResume, after onCreate has built the views.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.mobclick.android.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends Activity {
	private String m_SearchMode = "";
	private String m_Uid = "";             
	private String m_Key = "";           
	private String m_CatName = "";       
	/**
	 * Pages already appended; each request asks for page m_PageIndex+1, so the first request is
	 * p=1.
	 */
	private int m_PageIndex = 0;
	/**
	 * Total records from the last COUNT entry; -1 until one arrives.
	 */
	private int m_RecordCount = -1;      
	/**
	 * Page total derived from m_RecordCount and m_PageRecord; -1 means unknown, which lets
	 * loadMessage request without an upper limit.
	 */
	private int m_PageCount = -1;        
	private int m_PageRecord = 30;       
	private ArrayList<KeyWordItem> m_Items;
	/**
	 * True until onResume has posted the first load, so later resumes do not reload.
	 */
	private boolean m_Status = true;
	/**
	 * True from a page request until its page or failure is handled, so the page is asked for once.
	 */
	private boolean m_Loading = false;
	private SearchResultListAdapter m_Adapter;
	private ListView m_MessageListView;
	private TextView m_tvTitle;
	private LinearLayout m_loadingLayout;
	private LinearLayout m_mainLinearLayout;
	private PopProgressWindow m_popProgress;
	/**
	 * Position in the sort cycle; starting at 1 makes the first press select catbyhot.
	 */
	private int m_SortButtonSeq = 1;
	private Selector m_Selector;
	private Context m_Context = this;
	/**
	 * Created along with the activity on the UI thread, so the messages it receives are handled
	 * there, where views and m_Items may be touched.
	 */
	private Handler m_Handler = new SearchHandler(); 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.linear_main);
		m_Selector = new Selector(this); 
		// setTheme reads mode and key from the extras itself; the defaults below are applied after
		// it returns, so they are the values later loads use.
		setTheme();
		m_Uid = Utils.getImsi(this);
		Bundle bundle = getIntent().getExtras(); 
		m_SearchMode =  bundle.getString("mode");
		m_Key = bundle.getString("key");
		m_CatName = bundle.getString("catname");
		if(m_SearchMode == null || m_SearchMode.length() < 1) m_SearchMode = "catbyhot";
		if(m_Key == null || m_Key.length() < 1) m_Key = "shsj";
		System.out.println("result: mode=" + m_SearchMode + " key=" + m_Key);
		// The popup must exist before onResume posts the first load, because loadMessage shows it.
		m_popProgress = new PopProgressWindow(this);
	}
	
	
	/**
	 * Builds the list, its footer and the two top-bar buttons, and wires the listeners that
	 * trigger paging; later steps use the adapter and footer created by earlier ones, so the order
	 * matters.
	 */
	private void setTheme()
	{
		m_tvTitle = (TextView)findViewById(R.id.tvTitle);
		m_CatName = getIntent().getExtras().getString("catname");
		System.out.println("catname=?" + m_CatName);
		if(m_CatName != null && m_CatName.length() >= 1) m_tvTitle.setText(m_CatName);
		else m_tvTitle.setText(getResources().getString(R.string.search_result));
		// The adapter is given this same list, so items appended by QUERY_OK appear after
		// notifyDataSetChanged.
		m_Items = new ArrayList<KeyWordItem>();
		m_mainLinearLayout = (LinearLayout)this.findViewById(R.id.mainLinearLayout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	    		  								  		LinearLayout.LayoutParams.FILL_PARENT);
		m_MessageListView = new ListView(this);
		m_MessageListView.setId(Utils.getSeq());
		m_mainLinearLayout.addView(m_MessageListView, lp);
		
		m_Adapter = new SearchResultListAdapter(this, m_Handler, m_Items);
		// buildHeader creates m_loadingLayout, which must exist before the next line adds it as
		// the footer.
		buildHeader();		
		// The footer is added before setAdapter, which older platform versions require for footer
		// views.
		m_MessageListView.addFooterView(m_loadingLayout);
		m_MessageListView.setAdapter(m_Adapter);
		m_MessageListView.setDivider(null);
		m_MessageListView.setDividerHeight(0);
		// A zero cache color hint keeps the list background from turning solid while scrolling.
		m_MessageListView.setCacheColorHint(0);	
		m_MessageListView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					  // The item is passed whole to ViewDetailActivity under the extra name
					  // ThisItem.
					  KeyWordItem item = (KeyWordItem)m_Adapter.getItem(position);

					  Intent intent = new Intent();
					  intent.setClass(m_Context, ViewDetailActivity.class);
					  intent.putExtra("ThisItem", item);
						m_Context.startActivity(intent);
				}
			});		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.top_panel);			
		ImageButton ib_Back = new ImageButton(this);
		ib_Back.setId(Utils.getSeq());
		ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
		ib_Back.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back,
				 															R.drawable.button_back_pressed, 
				 															R.drawable.button_back_focused));
		 RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
	  												                RelativeLayout.LayoutParams.WRAP_CONTENT);
	  rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	  rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Back, rlp);
		
		final ImageButton ib_random = new ImageButton(this);
		ib_random.setId(Utils.getSeq());
		ib_random.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			    // The list is emptied and the page index reset before reloading in the new mode;
			    // the reload waits 200 ms. While a page is on its way the mode stays.
			    if (m_Loading) return;
			    m_Items.clear();
			    m_Adapter.notifyDataSetChanged();
			    new Handler ().postDelayed (new Runnable (){
					  @Override 
					  public void run() {
							
							 // Each press moves one step through catbyhot, catbyrnd, cat: seq 1
							 // gives catbyhot and becomes 2, the default branch gives catbyrnd and
							 // resets to 0, and seq 0 gives cat and becomes 1.
							 switch(m_SortButtonSeq)
					            {
					                     case 0:
					                          ib_random.setBackgroundDrawable(m_Selector.setBackground(R.drawable.sortbytime, 
					                        		  R.drawable.sortbyhot_pressed, 
					                        		  R.drawable.sortbyhot_pressed));
					                          m_SearchMode = "cat";
					                          m_SortButtonSeq++;
					                              break;
					                      case 1:
					                          ib_random.setBackgroundDrawable(m_Selector.setBackground(R.drawable.sortbyhot, 
					                        		  R.drawable.sortbyrnd_pressed, 
					                        		  R.drawable.sortbyrnd_pressed));
					                          m_SearchMode = "catbyhot";
					                          m_SortButtonSeq++;
					                              break;
					                      default:
					                          ib_random.setBackgroundDrawable(m_Selector.setBackground(R.drawable.sortbyrnd,
					                        		  R.drawable.sortbytime_pressed, 
					                        		  R.drawable.sortbytime_pressed));
					                          m_SearchMode = "catbyrnd";
					                          m_SortButtonSeq = 0;
					                              break;
					            }
							m_MessageListView.setSelection(0);
							// Resetting the index makes the reload ask for page 1; m_PageCount
							// keeps the previous mode's value until the new first page brings a
							// COUNT.
							m_PageIndex = 0;
							System.out.println("m_SearchMode is:"+m_SearchMode+"m_Items"+m_Items+"m_Uid"+m_Uid+"m_Key"+m_Key);
							loadMessage(m_Items, m_Uid, m_Key, m_SearchMode);
						}
				},200);
			}
		});
		ib_random.setBackgroundDrawable(m_Selector.setBackground(R.drawable.sortbytime, 
				R.drawable.sortbyhot_pressed, 
				R.drawable.sortbyhot_pressed));
		
		 RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
	  												                RelativeLayout.LayoutParams.WRAP_CONTENT);
	  rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	  rlp1.addRule(RelativeLayout.CENTER_VERTICAL);
	  rl.addView(ib_random, rlp1);
	  
	  // These reads replace mode and key with the raw extras; in search mode the sort button is
	  // hidden, so the mode never changes.
	  Bundle bundlernd = getIntent().getExtras(); 
	  m_SearchMode =  bundlernd.getString("mode");
	  m_Key =  bundlernd.getString("key");
	  System.out.println("m_SearchMode is:"+m_SearchMode+"m_Items"+m_Items+"m_Uid"+m_Uid+"m_Key"+m_Key);
	  if("search".equals(m_SearchMode))
	  {
		ib_random.setVisibility(View.GONE);  
	  }
		m_MessageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set by onScroll while the last row, the footer when attached, is on screen; a load
			// happens only if it is still set when scrolling stops.
			private boolean isRefreshFoot = false;
			public void onScrollStateChanged(AbsListView view, int scrollState) {
	          if (isRefreshFoot && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	        	  loadMessage(m_Items, m_Uid, m_Key, m_SearchMode);
	              // loadMessage returns before the page arrives, so m_PageIndex has not advanced
	              // yet: with m_PageIndex 1 and m_PageCount 2 the request is for page 2, the last,
	              // and the footer is removed at once.
	              if(m_PageIndex+1 >= m_PageCount) m_MessageListView.removeFooterView(m_loadingLayout);
	          }
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, 
									 int visibleItemCount, int totalItemCount) {
				
	            // Example: rows 20 to 29 visible out of 30 gives 20+10=30, so the end is reached.
	            if (firstVisibleItem + visibleItemCount == totalItemCount) {
	                isRefreshFoot = true;
	            } else {
	                isRefreshFoot = false;
	            }       
			}
		});
		m_MessageListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Moving the selection onto the footer with keys loads the next page, then moves
				// the selection back to the row above it.
				if(m_loadingLayout == view) {
		         loadMessage(m_Items, m_Uid, m_Key, m_SearchMode);
			        if(m_PageIndex+1 >= m_PageCount) m_MessageListView.removeFooterView(m_loadingLayout);
					  m_MessageListView.setSelection(position-1);
				 }
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
	}
	
	
   /**
    * Builds the "load more" footer. It stays hidden until QUERY_OK makes it visible after the
    * first page.
    */
   public void buildHeader() {
	   
       LinearLayout temp = new LinearLayout(this);
       temp.setOrientation(LinearLayout.HORIZONTAL);
    
       ProgressBar p = new ProgressBar(this);
       p.setPadding(0, 0, 15, 0);
       temp.addView(p, new LinearLayout.LayoutParams
      		 			(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
       TextView loadText = new TextView(this);
       loadText.setText("点击展开更多....");
       loadText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
       loadText.setPadding(100, 10, 0, 20);
       loadText.setTextSize(15);
       temp.addView(loadText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
       temp.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
       
       // The outer layout is the footer itself; its click listener and visibility are set on it,
       // and QUERY_OK later shows it or removes it.
       m_loadingLayout = new LinearLayout(this);
       m_loadingLayout.addView(temp, new LinearLayout.LayoutParams
              		 			(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
       m_loadingLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
       m_loadingLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		         loadMessage(m_Items, m_Uid, m_Key, m_SearchMode);
		         // Same early removal as in the scroll listener: the check runs before the
		         // requested page has been counted.
		         if(m_PageIndex+1 >= m_PageCount) m_MessageListView.removeFooterView(m_loadingLayout);
			}});
       m_loadingLayout.setVisibility(View.GONE);
   }         
  
   
	/**
	 * Loads the next page on a worker thread. m_PageCount stays -1 until a COUNT entry arrives, so
	 * the first call always goes through; once it is known, nothing is requested past the last
	 * page. Nothing is requested while a page is on its way.
	 */
	private void loadMessage(ArrayList<KeyWordItem> items, 
			String uid, String key, String mode)
	{
		// Example: with 2 pages loaded and m_PageCount 3, 3 > 3 is false and page 3 is requested;
		// with 3 loaded, 4 > 3 stops it.
		if(m_Loading) return;
		if(m_PageCount > -1) {
			if(m_PageIndex+1 > m_PageCount) {
				return;
			}
		}
	    
		// Set on the UI thread before the worker starts; only QUERY_OK or INIT_NET_ERROR in the
		// handler clears it.
		m_Loading = true;
		m_popProgress.showPopWindow(m_MessageListView);
		m_popProgress.setMsg("正在查询数据");
		// uid, key and mode are copied when the thread is built, so a later mode change does not
		// alter a request in flight; m_PageIndex, m_RecordCount and m_PageCount are the activity's
		// fields, read and written from this thread.
		class LoadMessageThread extends Thread {
			private String m_Uid = "";             
			private String m_Key = "";             
			private String m_SearchMode = "";  
			ArrayList<KeyWordItem> m_Items;
			
			public LoadMessageThread(ArrayList<KeyWordItem> items, 
					String uid, String key, String mode)
			{
				m_Items = items;
				m_Uid = uid;
				m_Key = key;
				m_SearchMode = mode;
			}
			
			public void run()
			{
				loadSearchResult();
			}
			
			private void loadSearchResult()
			{
				// The page is added to the list on the UI thread, with QUERY_OK.
				ArrayList<KeyWordItem> page = new ArrayList<KeyWordItem>();
				String key;
				try {
					// The key is percent-encoded as GBK, the charset also passed to connectURL; if
					// GBK is unsupported the raw key is sent.
					key = URLEncoder.encode(m_Key, "GBK");
				} catch (UnsupportedEncodingException e) {
					key = m_Key;
				}
			    
				String url = "http://coolmms.example/kx/app/list.jsp?uid=" + m_Uid +
							 "&key=" + key +
							 "&mode=" + m_SearchMode +
							 "&p=" + (m_PageIndex+1); 
				
				boolean isSend = false;
				int i = 0;
				HttpSend hc = new HttpSend();
				String resp = "";
				// 最多重试3次,直到取得非空响应
				do
				{
					
					resp = hc.connectURL("GBK", url, "", "application/x-www-form-urlencoded", "en-US", false);
					System.out.println(url);
					i++;
					// i is checked after it is incremented, so the loop stops on a non-empty reply
					// or once i reaches 4, four calls in all.
					if((resp != null && !(resp.equals(""))) || i > 3) isSend = true;  
				}while(!isSend);
	            Message m;
				// Messages arrive in send order: INIT_NET_OK, possibly RESULT_ERROR, then
				// PARSE_JSON_OK or PARSE_JSON_ERROR, and finally QUERY_OK; a reply still empty
				// after the last call sends only INIT_NET_ERROR.
				if(resp != null && !resp.equals("")) {
					m = m_Handler.obtainMessage(InitBean.INIT_NET_OK);
					m_Handler.sendMessage(m);
					try {
						JSONObject jObj;
						JSONArray root = new JSONObject(resp).getJSONArray("DATA");
						for(int i1 = 0; i1 < root.length(); i1++) {
							jObj = root.getJSONObject(i1);
							// Each DATA entry is tested for MESSAGE, then COUNT, then RESULT; an
							// entry holding several of these keys is handled only by the first
							// match.
							if(jObj.has("MESSAGE")) {
								JSONArray json_array = jObj.getJSONArray("MESSAGE");
								parseKeyWord(json_array, page);
							} else if (jObj.has("COUNT")) {
								m_RecordCount = jObj.getInt("COUNT");
								// Rounds up: COUNT 65 gives 65/30=2 plus 1 for the remainder 5, so
								// 3 pages; COUNT 60 gives 2; COUNT 0 gives 0.
								m_PageCount = (m_RecordCount / m_PageRecord + 
										      (m_RecordCount%m_PageRecord > 0 ? 1 : 0));
								
							} else if(jObj.has("RESULT")) {
								int result = jObj.getInt("RESULT");
								// A non-zero RESULT only reports the failure; parsing goes on and
								// PARSE_JSON_OK and QUERY_OK are still sent.
								if(result != 0) {
									m = m_Handler.obtainMessage(InitBean.RESULT_ERROR);
									m_Handler.sendMessage(m);
								} 
							}
						}
						
						m = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK);
						m_Handler.sendMessage(m);						
					} catch (JSONException e) {
						// QUERY_OK below still delivers whatever items were added to the page
						// before the exception.
						m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
						m_Handler.sendMessage(m);
					}

					// 本页查询结束
					m = m_Handler.obtainMessage(InitBean.QUERY_OK, page);
					m_Handler.sendMessage(m);
				} else {
					m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR);
					m_Handler.sendMessage(m);												
				}	  
			}	  
			
			/**
			 * Appends one item per element only after all its fields are read, so a missing or
			 * mistyped field throws and drops that item, keeping the earlier ones; ISFAV marks a
			 * favourite only when it equals 1.
			 */
			private int parseKeyWord(JSONArray array, ArrayList<KeyWordItem> keywords) throws JSONException
			{
				int result = 0;
				for(int i = 0; i < array.length(); i++)
				{
					JSONObject jitem = (JSONObject)array.get(i);
					
					KeyWordItem kitem = new KeyWordItem();
					kitem.setId(jitem.getInt("ID"));
					kitem.setTypeId(jitem.getString("CATID"));
					kitem.setStrType(jitem.getString("CAT"));
					kitem.setAttr(jitem.getString("TYPE"));
					kitem.setTitle(jitem.getString("TITLE"));
					kitem.setKeyWord(jitem.getString("DETAIL"));
					kitem.setFwCount(jitem.getInt("FWCOUNT"));
					kitem.setThumbnail(jitem.getString("THUMBNAIL"));
					kitem.setIsFav(jitem.getInt("ISFAV") == 1);
					
					keywords.add(kitem);
				}
				return result;
			}
		   }
		LoadMessageThread lmt = new LoadMessageThread(items, uid, key, mode);
		lmt.start();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the activity; repeats from a held key go to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{ 
			finish();
			return true; 
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}	
	
	
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// The first load waits 200 ms after the first resume; m_Status then stays false, so coming
		// back from the detail screen keeps the loaded pages.
		if(m_Status) {
			 new Handler ().postDelayed (new Runnable (){
				@Override 
				public void run() {
					loadMessage(m_Items, m_Uid, m_Key, m_SearchMode);
					}
					},200);
			 m_Status = false;
		}
	}
	
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	protected void onDestroy() {
		
		// The list is emptied and dropped, and the popup dismissed, before the activity is torn
		// down.
		m_Items.clear();
		m_Items = null;
		m_popProgress.dissPopWindow();
		super.onDestroy();
	}
	
	private class SearchHandler extends Handler {
	       public void handleMessage(Message msg) {
				// Any exception thrown while handling a message is caught and only printed; the
				// rest of that case is skipped.
				try
				{
					switch(msg.what)
					{
						case InitBean.BEGIN_OK:
							m_popProgress.showPopWindow(m_MessageListView);
							m_popProgress.setMsg("正在开始发送数据");
							break;
						case InitBean.INIT_NET_OK:
							m_popProgress.setMsg("网络请求完成!");
							break;
						// RESULT_ERROR and PARSE_JSON_ERROR leave m_Loading set; the QUERY_OK sent
						// after them clears it.
						case InitBean.RESULT_ERROR:
							m_popProgress.setMsg("数据包返回失败信息!");
							m_popProgress.dissPopWindow();
							Utils.showMsg(m_Context, "网络请求失败");
							break;
						case InitBean.PARSE_JSON_OK:
							m_popProgress.setMsg("数据包解析完成!");
							break;
						case InitBean.PARSE_JSON_ERROR:
							m_popProgress.setMsg("数据包解析失败!");
							m_popProgress.dissPopWindow();
							Utils.showMsg(m_Context, "网络请求失败");
							break;
						case InitBean.INIT_NET_ERROR:
							// The flag is cleared without advancing m_PageIndex, so the same page
							// can be requested again.
							m_Loading = false;
							m_popProgress.setMsg("网络请求失败!");
							m_popProgress.dissPopWindow();
							Utils.showMsg(m_Context, "网络请求失败");
							break;
						// ADD_FAV_OK and DEL_FAV_OK are not sent from this class; the handler is
						// passed to the adapter.
						case InitBean.ADD_FAV_OK:
							m_popProgress.setMsg("已经添加到收藏夹!");
							m_popProgress.dissPopWindow();
							m_Adapter.notifyDataSetChanged();
							Utils.showMsg(m_Context, "已经添加到收藏夹");
							KeyWordItem item = (KeyWordItem)msg.obj;
							InitBean initbean = InitBean.getInstance();	                      
							ArrayList<KeyWordItem> items = initbean.getKeyWords();
							// The item is added to the list shared through InitBean.getInstance
							// only if no entry there already has its id with attr FAV.
							if(!existKeyWord(items, item)) {
								items.add(item);
							}
							break;
						case InitBean.DEL_FAV_OK:
							m_popProgress.setMsg("已从收藏夹删除!");
							m_popProgress.dissPopWindow();
							m_Adapter.notifyDataSetChanged();
							Utils.showMsg(m_Context, "已从收藏夹删除");
							break;
						case InitBean.QUERY_OK:
							m_Items.addAll((ArrayList<KeyWordItem>) msg.obj);
							m_Loading = false;
							m_PageIndex++;
							   // 页面解析完成,启用分页滚动机制
							   m_popProgress.setMsg("查询数据完成!");
								// m_RecordCount <= 0 covers COUNT 0 and a reply without COUNT,
								// where it stays -1; the positive button finishes the activity,
								// while cancelling keeps the empty list.
								if(m_RecordCount <= 0 && m_Key != null && m_Key.length() >= 1) {
									AlertDialog.Builder builder = new AlertDialog.Builder (m_Context);
									builder.setTitle("是否返回");
					                builder.setMessage("抱歉~没有找到与“" + m_Key + "”相关的酷信，请点击“确定”返回上一层？");
					                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					      				@Override
					      				   public void onClick(DialogInterface dialog, int which) {
					      					   switch (which) {
					      					   	case AlertDialog.BUTTON_POSITIVE:
					      					   	dialog.dismiss();
					      					   	finish();
					      					   	break;
					      					   }
					      				   }
					      			   });	
					                builder.setNegativeButton("取消", null);
					                builder.create().show();
								}

							// With m_PageCount -1 or after the last page, for example 3 loaded of
							// 3 giving 4 > 3, the footer is removed; otherwise it is made visible.
							if(m_PageIndex+1 > m_PageCount) {
								m_MessageListView.removeFooterView(m_loadingLayout);
							}else {
								m_loadingLayout.setVisibility(View.VISIBLE);
							}
							m_Adapter.notifyDataSetChanged();
							m_popProgress.dissPopWindow();
							break;
						default:
							m_popProgress.setMsg("未知问题!");
							m_popProgress.dissPopWindow();
							Utils.showMsg(m_Context, "网络请求失败");
							break;
					}
				}catch(Exception e) {
					System.out.println("window leak catched!!!!!!!!!");
				}

				
	       }
	    };
	    
	    /**
	     * Linear scan by id; only entries whose attr is FAV count, so the same id with another
	     * attr is no match.
	     */
	    private boolean existKeyWord(ArrayList<KeyWordItem> items, KeyWordItem item)
	    {
	    	boolean result = false;
	    	for(int i = 0; i < items.size(); i++) {
	    		KeyWordItem k = items.get(i);
	    		if(k.getId() == item.getId() && k.getAttr().equals("FAV")) {
	    			result = true;
	    			break;
	    		}
	    	}
	    	return result;
	    }
}
