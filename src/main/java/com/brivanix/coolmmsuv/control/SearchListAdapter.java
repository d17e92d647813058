/*
 * Shows each string of a list as one vertically centred black text row. getView reuses a recycled
 * row by casting convertView to the private SpeechView and replacing its text, or builds a new
 * row. The background drawable is set again on every call.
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

import java.util.List;

/**
 * <p>
 * Description:把会话的内容和样式绑定在一起.
 * </p>
 * 
 */
public class SearchListAdapter extends BaseAdapter {

    /**
     * 内容
     */
    private List<String> m_Items;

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
    public SearchListAdapter(Context Context, List<String> items) {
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
        // Items must be Strings, since getView casts the returned object back to String.
        return m_Items.get(position);
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final String content = (String) getItem(position);

        SpeechView sv;
        if (convertView == null) {
            sv = new SpeechView(m_Context, content);
        } else {
            // The cast holds because this adapter only ever returns SpeechView rows.
            sv = (SpeechView) convertView;
            sv.setContent(content);
        }
        sv.setBackgroundResource(R.drawable.linespan_full);
        return sv;
    }

    /**
     * A RelativeLayout wrapping one TextView, so a recycled row only needs setContent to show a
     * new string.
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
            
            // Padding is 10 pixels left and right and 15 top and bottom, which sets the row height
            // around the 17 sp text.
            m_Content.setPadding(10, 15, 10, 15);
            m_Content.setTextColor(Color.BLACK);
            m_Content.setLineSpacing(1, 1.2f);
            m_Content.setTextSize(17);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Centres the text vertically when the row is taller than the text.
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(m_Content, lp);
        }

        public void setContent(String content) {
            m_Content.setText(content);
        }
    }

}
