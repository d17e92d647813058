/*
 * Shows a search screen with a keyword box and a list of hot search keys taken from the InitBean
 * singleton. The query button, the keyboard search action and tapping a list item all open
 * SearchResultActivity with the same extras: mode "search" and key set to the typed or chosen
 * text. The list is filled once during setup.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.SearchListAdapter;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class SearchActivity extends Activity{
	private EditText m_etSearch;
	private ListView m_searchTopListView;
	private SearchListAdapter m_Adapter;
	private ArrayList<String> m_Items;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.search_sms_main);
		setTheme();
	}
	
	private void setTheme(){
		//顶部工具栏背景图
		LinearLayout ll = (LinearLayout)findViewById(R.id.top_panel);
		ll.setBackgroundResource(R.drawable.bg_toolbar);
		
		//查询关键字编辑框
		m_etSearch = (EditText)findViewById(R.id.edit_text);
		//查询按钮
		ImageButton ib_query = (ImageButton) findViewById(R.id.ib_query);
		ib_query.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The text is sent as typed; an empty box still opens the results screen.
				String str = m_etSearch.getText().toString();
				Intent intent = new Intent();
				intent.setClass(v.getContext(), SearchResultActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("mode", "search");
				mBundle.putString("key", str);
				intent.putExtras(mBundle);
				v.getContext().startActivity(intent);
			}
		});
		
		//软键盘回车查询
		m_etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView view, int actionCode, KeyEvent event) {
				// Only the search action starts a query. Returning false leaves the event
				// unconsumed, so the editor still does its default handling.
				if (actionCode == EditorInfo.IME_ACTION_SEARCH) {   
					String str = view.getText().toString();
					Intent intent = new Intent();
					intent.setClass(view.getContext(), SearchResultActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("mode", "search");
					mBundle.putString("key", str);
					intent.putExtras(mBundle);
					view.getContext().startActivity(intent);
				}
				return false;
			}
		});
		
		m_Items = new ArrayList<String>();
		m_searchTopListView = (ListView)findViewById(R.id.searchTop_List);
		m_searchTopListView.requestFocus();
		InitBean initbean = InitBean.getInstance();
		// Entries are copied into m_Items, which belongs to this screen, so clearing it in
		// onDestroy never empties the list held by InitBean.
		loadMessage(initbean.getHotSearchKey());
		m_Adapter = new SearchListAdapter(this, m_Items);
		m_searchTopListView.setAdapter(m_Adapter);
		m_searchTopListView.setDivider(null);
		m_searchTopListView.setDividerHeight(0);
		m_searchTopListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String key =(String) m_Adapter.getItem(position);
				Intent intent = new Intent();
				intent.setClass(view.getContext(), SearchResultActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("mode", "search");
				mBundle.putString("key", key);
				intent.putExtras(mBundle);
				view.getContext().startActivity(intent);
			}
		});
		m_etSearch.clearFocus();
	}
	
	/**
	 * Appends in order and assumes a non-null list; a null from getHotSearchKey would throw at
	 * items.size().
	 */
	private void loadMessage(ArrayList<String> items){
		for(int i=0;i<items.size();i++){
			m_Items.add(items.get(i));
		}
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
	
	@Override
	protected void onDestroy() {
		// Only this screen's copy of the keys is cleared and dropped, before the base class tears
		// down.
		m_Items.clear();
		m_Items = null;
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed(){
		// Back handling goes entirely to ButtonAction.backPress instead of the default finish.
		ButtonAction.backPress(this);
	}
}
