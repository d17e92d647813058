/*
 * Shows the "more" settings screen, which has a title bar and a list of icon, text and arrow rows
 * that SimpleAdapter builds from maps. setTheme sets the key and view-id arrays, creates the list,
 * fills m_Items through initMessage and then binds the adapter. That order is required because
 * initMessage reads m_from and the adapter needs m_Items. A tap is routed by row position to the
 * favourites screen, an external help page, the feedback screen or the about dialog.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.Utils;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 更多设置页面
 */
public class MoreActivity extends Activity {
	private ListView m_MessageListView;
	private ArrayList<HashMap<String, Object>> m_Items = null;
	/**
	 * The Activity itself, used as the Context for starting screens from inside the click
	 * listener.
	 */
	private Context m_Context = this;
	private SimpleAdapter m_Adapter;

	/**
	 * SimpleAdapter puts the value stored under key m_from[i] into view m_to[i]: logo goes to
	 * ivLogo, content to tvText and s to tvS.
	 */
	String[] m_from = null;
	int[] m_to = null;
	
	private TextView m_tvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);

		setContentView(R.layout.relative_main);

		setTheme();
	}

	private void setTheme() {
		m_tvTitle = (TextView)findViewById(R.id.tvTitle);
		m_tvTitle.setText(getResources().getString(R.string.more));
		
		m_from = new String[] { "logo", "content", "s" };
		m_to = new int[] { R.id.ivLogo, R.id.tvText, R.id.tvS };

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_panel);
		rl.setId(Utils.getSeq());

		RelativeLayout rnav = (RelativeLayout) findViewById(R.id.nav_panel);
		rnav.setId(Utils.getSeq());

		RelativeLayout.LayoutParams rpnavcat = new RelativeLayout.LayoutParams(
				(int) (InitBean.displayWidth * 0.9),
				LayoutParams.WRAP_CONTENT);
		rpnavcat.addRule(RelativeLayout.CENTER_HORIZONTAL);

		m_MessageListView = new ListView(this);
		m_MessageListView.setId(Utils.getSeq());
		m_MessageListView.setDividerHeight(2);
		m_MessageListView.setPadding(10, 10, 10, 10);
		
		m_MessageListView.setBackgroundResource(R.drawable.more_item);

		// A cache colour hint of 0 stops the list drawing a solid cache colour, so the more_item
		// background stays visible while scrolling.
		m_MessageListView.setCacheColorHint(0);
		rnav.addView(m_MessageListView, rpnavcat);

		initMessage();

		m_Adapter = new SimpleAdapter(this, m_Items, R.layout.more_item,
				m_from, m_to);

		m_MessageListView.setAdapter(m_Adapter);
		m_MessageListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();

				// Positions follow the order in which initMessage added rows; changing those adds
				// changes which action each row runs.
				switch (position) {
				case 0: {
					intent.setClass(m_Context, FavActivity.class);					
					
					m_Context.startActivity(intent);
				} break;
				case 1: {
					Uri uri = Uri.parse("http://help.example/kx/help.jsp");
					// ACTION_VIEW on an http Uri hands the help page to whichever installed app
					// handles web links.
					Intent it = new Intent(Intent.ACTION_VIEW ,uri); 					  
					m_Context.startActivity(it); 
				} break;
				case 2: {
					intent.setClass(m_Context, IdeaActivity.class);					
					
					m_Context.startActivity(intent);
				} break;
				case 3: {
					about();
				} break;
				default:
					break;
				}

			}
		});

	}
	
	@Override
	public void onBackPressed()
	{	
		ButtonAction.backPress(this);		
	}
	
	private void about() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("示例公司酷信客户端 V" + Utils.getVersionName(this));
		builder.setMessage("\n版权所有：示例公司 2010~2012\n");
		builder.setCancelable(true);
		// Even with a null listener the button still closes the dialog.
		builder.setNegativeButton("返回", null);

		builder.create().show();
	}

	/**
	 * Builds the list rows. Only maps passed to m_Items.add become rows: position 0 is 我的收藏, 1 is
	 * 帮助介绍, 2 is 意见反馈 and 3 is 关于酷信. The click switch in setTheme relies on these positions.
	 */
	private void initMessage() {
		m_Items = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(m_from[0], R.drawable.matchsearch);
		item.put(m_from[1], "使用记录");
		item.put(m_from[2], ">");

		item = new HashMap<String, Object>();
		item.put(m_from[0], R.drawable.favorites);
		item.put(m_from[1], "我的收藏");
		item.put(m_from[2], ">");
		m_Items.add(item);

		item = new HashMap<String, Object>();
		item.put(m_from[0], R.drawable.setting);
		item.put(m_from[1], "酷信设置");
		item.put(m_from[2], ">");

		item = new HashMap<String, Object>();
		item.put(m_from[0], R.drawable.filterlogo);
		item.put(m_from[1], "酷信匹配");
		item.put(m_from[2], ">");

		item = new HashMap<String, Object>();
		item.put(m_from[0], R.drawable.ic_menu_block);
		item.put(m_from[1], "匹配过滤");
		item.put(m_from[2], ">");
		
		item = new HashMap<String, Object>();
		item.put(m_from[0], R.drawable.systemhelp);
		item.put(m_from[1], "帮助介绍");
		item.put(m_from[2], ">");
		m_Items.add(item);

		item = new HashMap<String, Object>();
		item.put(m_from[0], R.drawable.feedback);
		item.put(m_from[1], "意见反馈");
		item.put(m_from[2], ">");
		m_Items.add(item);

		item = new HashMap<String, Object>();
		item.put(m_from[0], R.drawable.i_aboutus);
		item.put(m_from[1], "关于酷信");
		item.put(m_from[2], ">");
		m_Items.add(item);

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
