/*
 * Shows the image names from the "ImgFileNames" extra, split on "&", in a GridView added to
 * mainLinearLayout, with a back button pinned to the left of the top panel. The grid's column
 * count, width and height are derived from the display and picture sizes held in InitBean. Each
 * cell is built by DetailTypeGridAdapter from the item_detail layout.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.DetailTypeGridAdapter;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.view.Selector;
import com.mobclick.android.MobclickAgent;

/** 查看发送界面. */
public class gridViewDetailActivity extends Activity {
    private GridView m_typeGridView;
    private LinearLayout m_mainLinearLayout;
    private DetailTypeGridAdapter m_ArrayAdapter;
    private String m_imgFileNames;
    /** 短信内容. */
    private String m_Content;
    /** 标题. */
    private TextView m_tvTitle;
    private Selector m_Selector;
    /**
     * Message codes kept in the 45531..45534 range.
     */
    public static final int LOAD_CONTACT_BEGIN = 45531;
    public static final int LOAD_CONTACT_OK = 45532;
    public static final int LOAD_CONTACT_TIMEOUT = 45533;
    
    public static final int GROUP_SEND_OK = 45534;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 启动错误反馈检测服务
        MobclickAgent.onError(this);
        setContentView(R.layout.linear_detail);
        m_Selector = new Selector(this);
        // The starting intent must carry extras with "ImgFileNames" set, since setTheme splits it
        // with no null check; "content" is read into m_Content.
        Bundle bundle = this.getIntent().getExtras();
        
        m_Content = bundle.getString("content");
        m_imgFileNames = bundle.getString("ImgFileNames");
        setTheme();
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
    
    private void setTheme() {
        m_tvTitle = (TextView) findViewById(R.id.tvTitle);
        m_tvTitle.setText("test");
        // 找到linearlayout
        m_mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
        
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.top_panel);
        
        ImageButton ib_Back = new ImageButton(this);
        ib_Back.setId(Utils.getSeq());
        ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
        ib_Back.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back,
                R.drawable.button_back_pressed, R.drawable.button_back_focused));
        ib_Back.setPadding(10, 0, 0, 0);
        
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The back button is pinned to the left edge as well as centred vertically.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(ib_Back, rlp);
        
        String[] m_imgNameArray = m_imgFileNames.split("&");
        // 画轴长度和高度，待优化
        int gridheight = InitBean.picHeight + 25;
        if (InitBean.displayHeight * 0.55 > gridheight * 2) {
            gridheight = gridheight * 2;
        } else {
            gridheight = (int) (InitBean.displayHeight * 0.55);
        }
        // Each column budgets picHeight + 10 pixels; a 480-wide display with picHeight 100 gives
        // 480 / 110 = 4 columns, and integer division drops the remainder.
        int numColumns = InitBean.displayWidth / (InitBean.picHeight + 10);
        
        // Width is the columns' picture widths plus 40 pixels; with 4 columns and picWidth 100
        // that is 440.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(InitBean.picWidth * numColumns + 10 * 4, gridheight);
        m_typeGridView = new GridView(this);
        m_typeGridView.setId(Utils.getSeq());
        m_typeGridView.setBackgroundResource(R.drawable.listbg);
        m_typeGridView.setNumColumns(numColumns);
        m_typeGridView.setPadding(20, 10, 10, 10);
        m_mainLinearLayout.addView(m_typeGridView, lp);
        
        // Each name in the array becomes one cell built from the item_detail layout.
        m_ArrayAdapter = new DetailTypeGridAdapter<String>(this, R.layout.item_detail, m_imgNameArray);
        m_typeGridView.setAdapter(m_ArrayAdapter);
    }
    
}
