/*
 * Builds one list row: a left column stacking a thumbnail icon button, a type label and a send-SMS
 * button, with a content view filling the width to its right. The constructor creates every child
 * and then calls setContent to bind the item. setContent can be called again later to rebind the
 * same row to another item. The content view holds the expanded state, and setExpanded only
 * forwards to it. The icon's click listener can be swapped through setOnClickButtonListener.
 */
package com.brivanix.coolmmsuv.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.R;
import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.Utils;

import java.io.File;

public class SpeechView extends RelativeLayout {
    private WebImageButton m_Button;
    private TextView m_tvTitle;
    private ContentView m_Content;
    /**
     * Handler passed on to the ContentView; this class itself never posts to it.
     */
    private Handler m_Handler;
    private Selector m_Selector;
    private ImageTextButton m_ibSendSms;

    public SpeechView(Context context, Handler handler, KeyWordItem item, View.OnClickListener Listener) {
        super(context);
        m_Handler = handler;
        m_Selector = new Selector(context);

        // 图标、标题和按钮的容器
        RelativeLayout icon_rl = new RelativeLayout(context);
        // Ids from Utils.getSeq let RelativeLayout rules refer to siblings: m_Content is placed
        // RIGHT_OF this container, and the title and SMS button are placed BELOW the icon and the
        // title by id.
        icon_rl.setId(Utils.getSeq());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(icon_rl, lp);

        // 图标
        m_Button = new WebImageButton(context);
        m_Button.setId(Utils.getSeq());
        // Placeholder that stays visible until setImageUrl decodes the cached file or finishes a
        // download; if the download fails it remains.
        m_Button.setImageResource(R.drawable.sms_loading);
        // The cache file name comes from Utils.getFileName of the thumbnail, so rows with the same
        // thumbnail share one cached file and skip the download.
        String path = InitBean.getInstance().getDataDir() + File.separator
                + Utils.getFileName(item.getThumbnail());
        File file = new File(path);
        m_Button.setImageUrl("http://images.example/kx/" + item.getThumbnail(), file);

        m_Button.setPadding(4, 5, 4, 4);
        m_Button.setFocusable(false);
        m_Button.setOnClickListener(Listener);
        // 80 by 80 raw pixels, not density-independent units.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(80, 80);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        icon_rl.addView(m_Button, lp1);

        // 文字
        m_tvTitle = new TextView(context);
        m_tvTitle.setId(Utils.getSeq());
        m_tvTitle.setText(item.getStrType());
        m_tvTitle.setPadding(0, 0, 0, 0);
        m_tvTitle.setTextColor(Color.BLACK);
        m_tvTitle.setTextSize(11);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.BELOW, m_Button.getId());
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        icon_rl.addView(m_tvTitle, lp2);

        // 发短信按钮
        m_ibSendSms = new ImageTextButton(context);
        m_ibSendSms.setPadding(4, 5, 4, 5);
        m_ibSendSms.setFocusable(false);
        m_ibSendSms.setText("发短信");
        m_ibSendSms.setTextSize(10);
        m_ibSendSms.setIcon(R.drawable.button_sendmms);
        m_ibSendSms.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_normal,
                R.drawable.button_normal, R.drawable.button_normal));
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Below the title and centred, so the column reads icon, label, button from top to bottom.
        lp3.addRule(RelativeLayout.BELOW, m_tvTitle.getId());
        lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        icon_rl.addView(m_ibSendSms, lp3);

        // 文本内容
        m_Content = new ContentView(context, m_Handler);
        m_Content.setPadding(0, 1, 0, 1);
        m_Content.setId(Utils.getSeq());
        // Must run after m_tvTitle, m_Button and m_ibSendSms exist, because setContent writes to them.
        setContent(item);
        m_Content.setBackgroundResource(R.drawable.listbg);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT combined with RIGHT_OF makes the content take the width left over after the
        // icon column.
        lp4.addRule(RelativeLayout.RIGHT_OF, icon_rl.getId());
        
        addView(m_Content, lp4);
        this.setExpanded(item.isExpanded());
    }

    /**
     * Rebinds this row to another item: text, title, thumbnail and the send-SMS target are all replaced.
     */
    public void setContent(KeyWordItem item) {
        m_Content.setText(item);
        m_tvTitle.setText(item.getStrType());
        setImage(item.getThumbnail());
        // The listener captures the item it is built with, so a row rebound through this method
        // sends for the item bound last, not the one from construction.
        m_ibSendSms.setOnClickListener(new ButtonAction.SendSmsOnClickListener(getContext(), item));
    }

    /**
     * Same cache path and URL scheme as the constructor: the thumbnail value is appended to the
     * fixed base URL without encoding.
     */
    private void setImage(String url) {
        String path = InitBean.getInstance().getDataDir() + File.separator
                + Utils.getFileName(url);
        File file = new File(path);
        m_Button.setImageUrl("http://images.example/kx/" + url, file);
    }

    public void setExpanded(boolean e) {
        m_Content.setExpanded(e);
    }

    public void setOnClickButtonListener(View.OnClickListener Listener) {
        m_Button.setOnClickListener(Listener);
    }
}
