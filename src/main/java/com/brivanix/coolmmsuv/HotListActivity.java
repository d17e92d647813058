/*
 * Shows a scrolling list of the keyword items whose attribute is "HOTSMS", taken from the shared
 * InitBean singleton, and opens ViewDetailActivity for the item the user taps. onCreate creates
 * the item list and the progress popup, then calls setTheme, which builds the list view, filters
 * items into m_Items and gives that list to the adapter along with the VouchHandler. VouchHandler
 * turns InitBean status codes into popup text, closes the popup, shows toasts and redraws the
 * list. MobclickAgent is told about errors, resume and pause.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.control.VouchListAdapter;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class HotListActivity extends Activity {
	
	private LinearLayout m_mainLinearLayout;		//主控件
	private ListView m_MessageListView;				//彩信展示区
	private VouchListAdapter m_Adapter; 	//列表查询
	/**
	 * Created when the field is initialized, so it already exists when setTheme passes it to the
	 * adapter. The no-argument Handler binds to the looper of the thread that builds the activity.
	 */
	private Handler m_Handler = new VouchHandler();
	private PopProgressWindow m_popProgress;		//消息提示框
	private ArrayList<KeyWordItem> m_Items;		//热点彩信
	private TextView m_tvTitle;
	/**
	 * Kept so the anonymous listener and the inner handler can reach the activity, because inside
	 * them "this" means the inner object.
	 */
	private Context m_Context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		MobclickAgent.onError(this);
		setContentView(R.layout.linear_main);
		// Must exist before setTheme runs, because loadMessage appends into this list and the
		// adapter is built on it.
		m_Items = new ArrayList<KeyWordItem>();
		// Built before setTheme, so the popup already exists by the time the adapter holds the
		// handler that uses it.
		m_popProgress = new PopProgressWindow(this);
		setTheme();
	}
	
    
	/*********************************
	 * 函数名称:setTheme
	 * 参    数: void
	 * 返 回 值: void
	 * 函数功能: 设置主题
	 *********************************/
    private void setTheme(){
    	//获取控件
    	m_tvTitle = (TextView)this.findViewById(R.id.tvTitle);
    	m_tvTitle.setText(this.getResources().getString(R.string.hotmms));
    	m_mainLinearLayout = (LinearLayout) this.findViewById(R.id.mainLinearLayout);
    	
    	//生成彩信滚动列表
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    	m_MessageListView = new ListView(this);
    	m_MessageListView.setId(Utils.getSeq());
    	m_MessageListView.setDivider(null);
    	m_MessageListView.setDividerHeight(0);
    	m_mainLinearLayout.addView(m_MessageListView, lp);
    	//设置列表反悔不闪屏 
    	m_MessageListView.setCacheColorHint(0);
    	//获得发送列表的适配器
    	m_Adapter = new VouchListAdapter(this, m_Handler, m_Items);
    	InitBean initbean = InitBean.getInstance();
    	// The list is filled before setAdapter and only once per onCreate, so later changes to
    	// InitBean's keywords do not reach this screen.
    	loadMessage(initbean.getKeyWords());
    	m_MessageListView.setAdapter(m_Adapter);
    	//注册一个列表的点击监听器
    	m_MessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is turned back into the adapter's item, so the adapter's order must
				// match what is drawn. The extra key "ThisItem" must match the key the detail
				// screen reads.
				KeyWordItem item = (KeyWordItem) m_Adapter.getItem(position);
				Intent intent = new Intent();    
				intent.setClass(m_Context, ViewDetailActivity.class);
				intent.putExtra("ThisItem", item);
				m_Context.startActivity(intent);
			}
    	});
    }
    
	/*********************************
	 * 函数名称 : loadMessage
	 * 参　　数 : items
	 * 返 回 值 : void
	 * 函数功能 : 从initbean中获取热点彩信
	 *********************************/
    private void loadMessage(ArrayList<KeyWordItem> items){
    	// Keeps only items whose attribute equals "HOTSMS" exactly, in their original order. For
    	// example, attributes [HOTSMS, OTHER, HOTSMS] give two rows. The match is case-sensitive,
    	// so "hotsms" is dropped.
    	for(int i= 0; i<items.size(); i++){
    		KeyWordItem item = items.get(i);
    		if(item.getAttr().equals("HOTSMS")){
    			m_Items.add(item);
    		}
    	}
    }
    
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onDestroy(){
		// The list is emptied and released before the superclass teardown.
		m_Items.clear();
		m_Items = null;
		super.onDestroy();
	}
    
    
	/*********************************
	 * 函数名称:onBackPressed
	 * 参    数: void
	 * 返 回 值: void
	 * 函数功能: 获取返回按钮事件
	 *********************************/
	public void onBackPressed() {
		//返回
		ButtonAction.backPress(this);
	}
	
	
	
	
	
	
	/**
	 * Negative codes and unknown codes close the popup and show a failure toast. BEGIN_OK opens
	 * the popup over the list, ADD_FAV_OK and DEL_FAV_OK also refresh the list, and QUERY_OK,
	 * PARSE_JSON_OK and INIT_NET_OK only change the text.
	 */
	class VouchHandler extends Handler{
		public void handleMessage(Message msg){
			switch(msg.what){
			case InitBean.INIT_NET_ERROR:
				m_popProgress.setMsg("网络请求失败!");
				m_popProgress.dissPopWindow();
				// All three failure codes show the same toast text. Only the popup text, which is
				// set just before the popup closes, tells them apart.
				Utils.showMsg(m_Context, "网络请求失败");
				break;
			case InitBean.RESULT_ERROR:
				m_popProgress.setMsg("数据包返回失败信息!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败");
				break;
			case InitBean.PARSE_JSON_ERROR:
				m_popProgress.setMsg("数据包解析失败!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败");
				break;
			case InitBean.BEGIN_OK:
				m_popProgress.showPopWindow(m_MessageListView);
				m_popProgress.setMsg("正在开始发送数据");
				break;
			case InitBean.ADD_FAV_OK:
				m_popProgress.setMsg("已经添加到收藏夹!");
				m_popProgress.dissPopWindow();
				m_Adapter.notifyDataSetChanged();
				Utils.showMsg(m_Context, "已经添加到收藏夹");
				break;
			case InitBean.DEL_FAV_OK:
				m_popProgress.setMsg("已从收藏夹删除!");
				m_popProgress.dissPopWindow();
				m_Adapter.notifyDataSetChanged();
				Utils.showMsg(m_Context, "已从收藏夹删除");
				break;
			case InitBean.QUERY_OK:
				m_popProgress.setMsg("查询数据完成!");
				break;
			case InitBean.PARSE_JSON_OK:
				m_popProgress.setMsg("数据包解析完成!");
				break;
			case InitBean.INIT_NET_OK:
				m_popProgress.setMsg("网络请求完成!");
				break;
			default:
				m_popProgress.setMsg("未知问题!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "网络请求失败");
				break;
			}
		}
	}

}
