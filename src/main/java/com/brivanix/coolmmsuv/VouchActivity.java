/*
 * Lists the keyword items from InitBean whose attribute is "NEWSMS", and opens ViewDetailActivity
 * for a tapped row, passing the item under "ThisItem". setTheme builds the ListView, fills m_Items
 * through loadMessage and only then attaches the adapter, which holds the same list. A progress
 * popup anchored on the list stays up while loading. VouchHandler updates or dismisses it for each
 * InitBean message code; the same handler is also given to VouchListAdapter.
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

public class VouchActivity extends Activity {
    private LinearLayout m_mainLinearLayout;
    private TextView m_tvTitle;
    private PopProgressWindow m_popProgress;
    private ListView m_MessageListView;
    /**
     * Filled only by loadMessage; the adapter reads this same list, and onDestroy empties it and
     * drops the reference.
     */
    private ArrayList<KeyWordItem> m_Items;
    private VouchListAdapter m_Adapter;
    private Handler m_Handler = new VouchHandler();
    private Context m_Context = this;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //启动错误反馈检测服务
        MobclickAgent.onError(this);
        setContentView(R.layout.linear_main);
        m_Items = new ArrayList<KeyWordItem>();
        m_popProgress = new PopProgressWindow(this);
        setTheme();
    }
    
    // 设置主题
    private void setTheme() {
        m_tvTitle = (TextView) findViewById(R.id.tvTitle);
        m_tvTitle.setText(getResources().getString(R.string.vouch));
        m_mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        m_MessageListView = new ListView(this);
        m_MessageListView.setId(Utils.getSeq());
        m_MessageListView.setDivider(null);
        m_MessageListView.setDividerHeight(0);
        m_mainLinearLayout.addView(m_MessageListView, lp);
        m_MessageListView.setCacheColorHint(0);
        // The adapter is built around m_Items while the list is still empty and receives
        // m_Handler, so any codes it sends are handled by VouchHandler.
        m_Adapter = new VouchListAdapter(this, m_Handler, m_Items);
        
        InitBean initbean = InitBean.getInstance();
        // getKeyWords must return a list; if no item matches, the list view stays empty and only
        // QUERY_OK is queued.
        loadMessage(initbean.getKeyWords());
        
        m_MessageListView.setAdapter(m_Adapter);
        /** 每列的点击事件. */
        m_MessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected item goes into the intent under "ThisItem", the key
                // ViewDetailActivity reads with getSerializableExtra.
                KeyWordItem item = (KeyWordItem) m_Adapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(m_Context, ViewDetailActivity.class);
                intent.putExtra("ThisItem", item);
                m_Context.startActivity(intent);
            }
        });
    }
    
    /** 加载数据. */
    private void loadMessage(ArrayList<KeyWordItem> m_KeyWords) {
        // The popup is shown before filtering and stays up until VouchHandler handles QUERY_OK.
        m_popProgress.showPopWindow(m_MessageListView);
        m_popProgress.setMsg("正在查询数据");
        KeyWordItem item = null;
        for (int i = 0; i < m_KeyWords.size(); i++) {
            item = m_KeyWords.get(i);
            // Matching is exact and case-sensitive, and matching items keep their order from the
            // keyword list.
            if (item.getAttr().equals("NEWSMS")) {
                m_Items.add(item);
            }
        }
        // sendMessage only queues QUERY_OK. The progress popup is dismissed after onCreate
        // returns, when the handler runs.
        Message m = m_Handler.obtainMessage(InitBean.QUERY_OK);
        m_Handler.sendMessage(m);
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        /** 友盟统计分析 */
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        /** 友盟统计分析 */
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        // The adapter still holds this list, so after clearing it has no rows left.
        m_Items.clear();
        m_Items = null;
        super.onDestroy();
    }
    
    /** 返回键. */
    @Override
    public void onBackPressed(){
        // Back is delegated to ButtonAction.backPress; super.onBackPressed is not called here.
        ButtonAction.backPress(this);
    }
    
    /**
     * INIT_NET_OK and PARSE_JSON_OK only change the popup text, and BEGIN_OK reopens the popup
     * over the list. Every other code, listed or not, dismisses it. ADD_FAV_OK and DEL_FAV_OK also
     * refresh the rows with notifyDataSetChanged; each error code and any unlisted code show the
     * same failure toast.
     */
    class VouchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case InitBean.INIT_NET_OK: // ok网络请求完成
                m_popProgress.setMsg("网络请求完成!");
                break;
            case InitBean.BEGIN_OK: // ok开始网络请求
                m_popProgress.showPopWindow(m_MessageListView);
                m_popProgress.setMsg("正在开始发送数据");
                break;
            case InitBean.PARSE_JSON_OK: // ok数据包解析完成
                m_popProgress.setMsg("数据包解析完成!");
                break;
            case InitBean.ADD_FAV_OK: // ok添加收藏完成
                m_popProgress.setMsg("已经添加到收藏夹!");
                m_popProgress.dissPopWindow();
                m_Adapter.notifyDataSetChanged();
                Utils.showMsg(m_Context, "已经添加到收藏夹");
                break;
            case InitBean.QUERY_OK: // ok查询数据完成
                m_popProgress.setMsg("查询数据完成!");
                m_popProgress.dissPopWindow();
                break;
            case InitBean.INIT_NET_ERROR: // ok网络请求失败
                m_popProgress.setMsg("网络请求失败!");
                m_popProgress.dissPopWindow();
                Utils.showMsg(m_Context, "网络请求失败");
               break;
            case InitBean.RESULT_ERROR: // ok数据包返回失败信息
                m_popProgress.setMsg("数据包返回失败信息!");
                m_popProgress.dissPopWindow();
                Utils.showMsg(m_Context, "网络请求失败");
                break;
            case InitBean.PARSE_JSON_ERROR: // 数据包解析失败
                m_popProgress.setMsg("数据包解析失败!");
                m_popProgress.dissPopWindow();
                Utils.showMsg(m_Context, "网络请求失败");
                break;
            case InitBean.DEL_FAV_OK: // ok删除收藏完成
                m_popProgress.setMsg("已从收藏夹删除!");
                m_popProgress.dissPopWindow();
                m_Adapter.notifyDataSetChanged();
                Utils.showMsg(m_Context, "已从收藏夹删除");
                break;
            default:
                m_popProgress.setMsg("未知问题!");
                m_popProgress.dissPopWindow();
                Utils.showMsg(m_Context, "网络请求失败");
            }
        }
    }
}
