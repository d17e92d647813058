/*
 * Shows the keyword items marked as favourites in a list and opens a detail screen for the one
 * tapped. The list m_Items is shared with VouchListAdapter; it is rebuilt on each resume from the
 * keyword list held by InitBean and emptied on each pause. FavHandler, given to the adapter,
 * receives progress and result codes, drives the progress popup and adds or removes list items
 * when a favourite change succeeds.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.control.VouchListAdapter;
import com.brivanix.coolmmsuv.view.Selector;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

/**
 * 访问收藏夹
 * 
 * @category 收藏夹Activity
 * 
 */
public class FavActivity extends Activity
{
    // 变量
    private LinearLayout m_mainLinearLayout;

    private ListView m_MessageListView;

    private ArrayList<KeyWordItem> m_Items;

    private VouchListAdapter m_Adapter;

    /**
     * Created in onCreate after setTheme; the handler uses it in every branch, so it must exist
     * before any message is handled.
     */
    private PopProgressWindow m_popProgress;

    /**
     * Created during construction on the main thread, so it is bound to that thread's looper and
     * its messages update views there.
     */
    private Handler m_Handler = new FavHandler();

    private Context m_Context = this;

    private TextView m_tvTitle;

    private Selector m_Selector;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        // 绑定XML
        this.setContentView(R.layout.linear_main);

        m_Selector = new Selector(this);

        setTheme();
        m_popProgress = new PopProgressWindow(this);
    }

    /**
     * 初始化界面
     */
    private void setTheme()
    {
        m_tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        m_tvTitle.setText(getResources().getString(R.string.favorite));

        RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.top_panel);

        // The back button is built in code, placed in the layout's top panel at its left edge and
        // centred vertically.
        ImageButton ib_Back = new ImageButton(this);
        ib_Back.setId(Utils.getSeq());
        ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
        ib_Back.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back, R.drawable.button_back_pressed, R.drawable.button_back_focused));
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(ib_Back, rlp);

        m_Items = new ArrayList<KeyWordItem>();

        m_mainLinearLayout = (LinearLayout) this
                .findViewById(R.id.mainLinearLayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        m_MessageListView = new ListView(this);
        m_MessageListView.setId(Utils.getSeq());
        // No divider and a cache colour hint of 0 give a list without separators that stays
        // transparent over the background while scrolling.
        m_MessageListView.setDivider(null);
        m_MessageListView.setDividerHeight(0);
        m_MessageListView.setCacheColorHint(0);
        m_mainLinearLayout.addView(m_MessageListView, lp);

        m_MessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                // The item object itself goes into the intent as the "ThisItem" extra, so the
                // detail screen receives the whole item rather than just its id.
                KeyWordItem item = (KeyWordItem) m_Adapter.getItem(position);

                Intent intent = new Intent();
                intent.setClass(m_Context, ViewDetailActivity.class);
                intent.putExtra("ThisItem", item);
                m_Context.startActivity(intent);
            }
        });

        // 事件处理
        m_Adapter = new VouchListAdapter(this, m_Handler, m_Items);
        // The adapter wraps m_Items itself, so every add, remove or clear on that list needs
        // notifyDataSetChanged to show.
        m_MessageListView.setAdapter(m_Adapter);
    }

    /**
     * 删除收藏的关键词
     */
    private void delKeyWord(ArrayList<KeyWordItem> items, KeyWordItem item)
    {
        // Removes every entry with the item's id, not only the first; stepping i back re-checks
        // the element that shifted into slot i. For ids [3, 5, 5] and id 5, index 1 is removed
        // twice, leaving [3].
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).getId() == item.getId())
            {
                items.remove(i);
                i--;
            }
        }
    }

    /**
     * 判断收藏的关键词是否存在
     */
    private boolean existKeyWord(ArrayList<KeyWordItem> items, KeyWordItem item)
    {
        // Linear scan that stops at the first matching id; an empty list yields false.
        boolean bresult = false;

        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).getId() == item.getId())
            {
                bresult = true;
                break;
            }
        }

        return bresult;
    }

    /**
     * 加载收藏的关键词
     */
    private void loadMessage(ArrayList<KeyWordItem> items, String key)
    {
        // Keeps source order and adds only favourites whose id is not yet in m_Items, each
        // collapsed first, so repeated resumes never duplicate rows.
        for (int i = 0; i < items.size(); i++)
        {

            KeyWordItem item = items.get(i);

            if ((item.IsFav()) && (existKeyWord(m_Items, item) == false))
            {
                item.setExpanded(false);
                m_Items.add(item);
            }
        }
    }

    /**
     * {@inheritDoc} 重载恢复操作过程
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);

        // Reads the shared keyword list from the InitBean singleton on every resume, so favourite
        // changes made on other screens appear here.
        InitBean initbean = InitBean.getInstance();
        loadMessage(initbean.getKeyWords(), "FAV");
        m_Adapter.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc} 重载暂停操作过程
     */
    @Override
    protected void onPause()
    {
        // Emptying the list on pause, and notifying at once, lets onResume rebuild it from current
        // data instead of merging with old rows.
        m_Items.clear();
        m_Adapter.notifyDataSetChanged();

        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * {@inheritDoc} 重载退出操作过程
     */
    @Override
    protected void onDestroy()
    {
        m_Items.clear();
        super.onDestroy();
    }

    /**
     * 内部类，负责UI消息传递
     */
    class FavHandler extends Handler
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void handleMessage(Message msg)
        {
            // Negative codes and unknown codes close the popup and show a toast. INIT_NET_OK and
            // PARSE_JSON_OK only update its text. ADD_FAV_OK and DEL_FAV_OK change the list and
            // close the popup.
            switch (msg.what)
            {
            case InitBean.BEGIN_OK:
                m_popProgress.showPopWindow(m_MessageListView);
                m_popProgress.setMsg("正在开始发送数据");
                break;
            case InitBean.INIT_NET_ERROR:
                m_popProgress.setMsg("网络请求失败!");
                m_popProgress.dissPopWindow();
                Utils.showMsg(m_Context, "网络请求失败");
                break;
            case InitBean.INIT_NET_OK:
                m_popProgress.setMsg("网络请求完成!");
                break;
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
            case InitBean.ADD_FAV_OK:
                // The added item arrives in msg.obj and is appended without the duplicate check
                // used in loadMessage.
                KeyWordItem item = (KeyWordItem) msg.obj;
                m_Items.add(item);
                m_popProgress.setMsg("已经添加到收藏夹!");
                m_popProgress.dissPopWindow();
                m_Adapter.notifyDataSetChanged();

                Utils.showMsg(m_Context, "已经添加到收藏夹");
                break;
            case InitBean.DEL_FAV_OK:
                // Reuses the variable declared in the ADD_FAV_OK case, as all cases share the
                // switch's scope; every entry with this id is removed.
                item = (KeyWordItem) msg.obj;
                delKeyWord(m_Items, item);
                m_popProgress.setMsg("已从收藏夹删除!");
                m_popProgress.dissPopWindow();
                m_Adapter.notifyDataSetChanged();

                Utils.showMsg(m_Context, "已从收藏夹删除");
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
