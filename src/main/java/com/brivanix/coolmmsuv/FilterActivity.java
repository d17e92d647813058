/*
 * Lets the user type or paste message text, sends it for matching when the search button is
 * pressed, and lists the keywords that match. FilterOnClickListener is handed the handler, the
 * shared m_Items list and the text field. Progress and results come back as messages to
 * SearchHandler on the main thread, which fills m_Items and drives the progress popup. Tapping a
 * result opens FilterResultActivity with that keyword's id and key plus the field's current text.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyItem;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.FilterListAdapter;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.view.Selector;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

/**
 * 访问过滤预览信息
 * 
 * @category 过滤预览类
 * 
 */
public class FilterActivity extends Activity
{
    private LinearLayout m_mainLinearLayout;

    private ListView m_MessageListView;

    private Context m_Context = this;

    /**
     * Shared by reference between the adapter, the query listener and the handler, so all three
     * see the same rows.
     */
    private ArrayList<KeyItem> m_Items = null;

    private FilterListAdapter m_Adapter;

    private PopProgressWindow m_popProgress;

    private EditText m_etContent;

    private TextView m_tvTitle;

    private Selector m_Selector;

    /**
     * Created during construction on the main thread, so it is bound to that looper and can update
     * the list and popup directly.
     */
    private Handler m_Handler = new SearchHandler();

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

    private void setTheme()
    {
        m_tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        m_tvTitle.setText(getResources().getString(R.string.filter));

        m_mainLinearLayout = (LinearLayout) this
                .findViewById(R.id.mainLinearLayout);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // A horizontal row added above the list that holds the text field and the search button;
        // the back button goes into the layout's separate top panel instead.
        LinearLayout topPanel = new LinearLayout(this);
        topPanel.setOrientation(LinearLayout.HORIZONTAL);
        topPanel.setId(Utils.getSeq());

        m_mainLinearLayout.addView(topPanel, lp);

        RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.top_panel);

        ImageButton ib_Back = new ImageButton(this);
        ib_Back.setId(Utils.getSeq());
        ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
        ib_Back.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back, R.drawable.button_back_pressed, R.drawable.button_back_focused));

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(ib_Back, rlp);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        m_etContent = new EditText(this);
        m_etContent.setId(Utils.getSeq());
        // Width 0 together with weight 1 below makes the field take all the row width the search
        // button leaves free.
        m_etContent.setWidth(0);
        m_etContent.setHeight(80);
        m_etContent
                .setHint("请在此输入短信内容或将短信粘贴至此，完成后点击匹配按钮");
        // The field wraps over several lines, starts 80 pixels high and can grow to 160.
        m_etContent.setSingleLine(false);
        m_etContent
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        m_etContent.setMaxHeight(160);
        // Typing or pasting is capped at 140 characters.
        m_etContent
                .setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
        lp1.weight = 1;
        topPanel.addView(m_etContent, lp1);

        // 查询按钮
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageButton ib_query = new ImageButton(this);
        ib_query.setId(Utils.getSeq());
        ib_query.setImageResource(R.drawable.ic_btn_search);
        topPanel.addView(ib_query, lp2);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        m_MessageListView = new ListView(this);
        m_MessageListView.setId(Utils.getSeq());
        m_MessageListView.setDivider(null);
        m_MessageListView.setDividerHeight(0);
        m_mainLinearLayout.addView(m_MessageListView, lp3);

        // 事件处理
        m_Items = new ArrayList<KeyItem>();
        m_Adapter = new FilterListAdapter(this, m_Items);
        m_MessageListView.setAdapter(m_Adapter);

        // The listener is handed the field itself rather than its text, along with the live result
        // list and the handler that receives its progress codes.
        ib_query.setOnClickListener(new ButtonAction.FilterOnClickListener(
                m_Handler, m_Items, m_etContent));

        m_MessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                KeyItem item = (KeyItem) m_Adapter.getItem(position);

                Intent intent = new Intent();
                intent.setClass(view.getContext(), FilterResultActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("id", item.getId());
                mBundle.putString("key", item.getKey());
                // The text is read from the field when the row is tapped, so an edit made after
                // the search is what FilterResultActivity receives.
                mBundle.putString("content", m_etContent.getText().toString());
                intent.putExtras(mBundle);
                view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * {@inheritDoc} 重载恢复操作过程
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * {@inheritDoc} 重载暂停操作过程
     */
    @Override
    public void onPause()
    {

        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * {@inheritDoc} 重载退出操作过程
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 内部类，负责UI消息传递
     */
    private class SearchHandler extends Handler
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void handleMessage(Message msg)
        {
            // BEGIN_OK begins a query and QUERY_OK ends it with results. Negative and unknown codes
            // close the popup, and INIT_NET_OK and PARSE_JSON_OK only update its text.
            switch (msg.what)
            {
            case InitBean.BEGIN_OK:
                // Clearing before the popup appears drops the previous results, so a new query
                // never mixes with the last one's rows.
                m_Items.clear();
                m_Adapter.notifyDataSetChanged();

                m_popProgress.showPopWindow(m_MessageListView);
                m_popProgress.setMsg("正在开始发送数据");
                break;

            case InitBean.INIT_NET_ERROR:
                m_popProgress.setMsg("网络请求失败!");
                m_popProgress.dissPopWindow();
                break;
            case InitBean.INIT_NET_OK:
                m_popProgress.setMsg("网络请求完成!");
                break;
            case InitBean.RESULT_ERROR:
                m_popProgress.setMsg("数据包返回失败信息!");
                m_popProgress.dissPopWindow();
                // This code also carries a keyword list in msg.obj, which is appended to m_Items;
                // the toast appears when the list is still empty afterwards.
                m_Items.addAll((ArrayList<KeyItem>) msg.obj);
                if (m_Items.size() < 1)
                {
                    Utils.showMsg(m_Context, "未找到符合条件的关键字!");
                }
                break;
            case InitBean.PARSE_JSON_OK:
                m_popProgress.setMsg("数据包解析完成!");
                break;

            case InitBean.PARSE_JSON_ERROR:
                m_popProgress.setMsg("数据包解析失败!");
                m_popProgress.dissPopWindow();
                break;

            case InitBean.QUERY_OK:
                m_popProgress.setMsg("查询数据完成!");
                // The keywords found arrive with this message; the adapter is told on this
                // main-thread handler before the empty-result check below.
                m_Items.addAll((ArrayList<KeyItem>) msg.obj);
                m_Adapter.notifyDataSetChanged();
                m_popProgress.dissPopWindow();
                // With the list cleared at BEGIN_OK, a size below 1 here means this query matched
                // no keyword.
                if (m_Items.size() < 1)
                {
                    Utils.showMsg(m_Context, "未找到符合条件的关键字!");
                }
                break;
            default:
                // Any code not listed above ends the query by closing the popup, with no toast.
                m_popProgress.setMsg("未知问题!");
                m_popProgress.dissPopWindow();
                break;
            }
        }
    }
}
