/*
 * Shows each KeyItem's key as one black text row in a list. getView reuses a recycled row by
 * casting convertView to the private SpeechView and swapping its text, or builds a new row when
 * there is none. Either way the row background drawable is set again.
 */
package com.brivanix.coolmmsuv.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.R;
import com.brivanix.coolmmsuv.bean.KeyItem;

import java.util.List;

/**
 * <p>
 * Description:把会话的内容和样式绑定在一起.
 * </p>
 * 
 */
public class FilterListAdapter extends BaseAdapter {

    /**
     * 内容
     */
    private List<KeyItem> m_Items;

    /**
     * Context
     */
    private Context m_Context;

    /**
     * 构造函数
     * 
     * @param Context
     * @param items
     */
    public FilterListAdapter(Context Context, List<KeyItem> items) {
        m_Context = Context;
        m_Items = items;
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
        // The id is the row position, not any value taken from the KeyItem.
        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final KeyItem content = (KeyItem) getItem(position);

        SpeechView sv;
        if (convertView == null) {
            sv = new SpeechView(m_Context, content.getKey());
        } else {
            // The cast holds because this adapter only ever returns SpeechView rows.
            sv = (SpeechView) convertView;
            sv.setContent(content.getKey());
        }
        sv.setBackgroundResource(R.drawable.linespan_full);
        return sv;
    }

    /**
     * A RelativeLayout holding one TextView, so a recycled row can be refilled through setContent
     * without rebuilding its views.
     */
    private class SpeechView extends RelativeLayout {
        /** 内容 */
        private TextView m_Content;

        /**
         * 构造函数
         * 
         * @param context
         * @param content
         */
        public SpeechView(Context context, String content) {
            super(context);
            /** 内容 */
            m_Content = new TextView(context);
            m_Content.setId(Utils.getSeq());
            m_Content.setText(content);
            m_Content.setTextColor(Color.BLACK);
            // Adds 1 pixel of extra spacing and multiplies the line height by 1.2.
            m_Content.setLineSpacing(1, 1.2f);
            // Size 15 is in scaled pixels, the TextView default unit.
            m_Content.setTextSize(15);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(m_Content, lp);
        }

        public void setContent(String content) {
            m_Content.setText(content);
        }
    }

}
