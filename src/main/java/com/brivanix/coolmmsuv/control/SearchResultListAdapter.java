/*
 * Binds KeyWordItem entries to rows of the shared SpeechView view class. Each getView call makes a
 * new click listener for its row. A new row gets the context, Handler, item and listener. A
 * recycled row is refilled with the item, the listener and the item's expanded flag.
 */
package com.brivanix.coolmmsuv.control;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivanix.coolmmsuv.R;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.view.SpeechView;

import java.util.List;

/**
 * <p>
 * Description:把会话的内容和样式绑定在一起.
 * </p>
 * 
 */
public class SearchResultListAdapter extends BaseAdapter {

    /**
     * 内容
     */
    private List<KeyWordItem> m_Items;

    /**
     * Handler for operating objects in main thread
     */
    private Handler m_Handler;

    /**
     * Context
     */
    private Context m_Context;

    /**
     * 构造函数
     * 
     * @param Context
     * @param handler
     * @param items
     */
    public SearchResultListAdapter(Context Context, Handler handler,
            List<KeyWordItem> items) {
        m_Context = Context;
        m_Items = items;
        // The Handler is handed to SpeechView only when a row is first built, so recycled rows
        // keep the one given at creation.
        m_Handler = handler;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return m_Items.size();
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        return m_Items.get(position);
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        // The id comes from the item's getId rather than the row position, so it stays with the
        // item if the list is reordered.
        return m_Items.get(position).getId();
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final KeyWordItem content = (KeyWordItem) getItem(position);
        WebImageViewOnClickListener webviewOnClick = new WebImageViewOnClickListener(
                position, content);
        SpeechView sv;
        if (convertView == null) {
            sv = new SpeechView(m_Context, m_Handler, content, webviewOnClick);
        } else {
            sv = (SpeechView) convertView;
            sv.setContent(content);
            sv.setOnClickButtonListener(webviewOnClick);
            // Restoring the expanded flag from the item keeps a recycled row from showing the
            // expanded state of the item it displayed before.
            sv.setExpanded(content.isExpanded());
        }
        sv.setBackgroundResource(R.drawable.container);
        return sv;
    }

    public class WebImageViewOnClickListener implements View.OnClickListener {
        KeyWordItem m_item;

        public WebImageViewOnClickListener(int index, KeyWordItem item) {
            m_item = item;
        }

        public void onClick(View v) {
        }
    }

}
