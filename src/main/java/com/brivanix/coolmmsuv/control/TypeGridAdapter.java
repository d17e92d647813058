/*
 * Shows each TypeItem as a grid cell with an icon button above its name, and opens a search screen
 * for that category when the icon is pressed. getView makes a new click listener on each call. It
 * either builds a SpeechView or refills a recycled one with the name, icon and listener. Icons
 * come from a fixed remote base URL plus the item's icon name and are cached in the app data
 * directory under the name returned by Utils.getFileName.
 */
package com.brivanix.coolmmsuv.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.R;
import com.brivanix.coolmmsuv.SearchResultActivity;
import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.TypeItem;
import com.brivanix.coolmmsuv.view.WebImageButton;

import java.io.File;
import java.util.List;

/**
 * <p>
 * Description:把会话的内容和样式绑定在一起.
 * </p>
 * 
 */
public class TypeGridAdapter extends BaseAdapter {

	/**
	 * 内容
	 */
	private List<TypeItem> m_Items;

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
	public TypeGridAdapter(Context Context, List<TypeItem> items) {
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
		// The id is the row position; the item's own id is used only in the click intent.
		return position;
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		TypeItem item = (TypeItem) getItem(position);
		WebButtonViewOnClickListener listener = new WebButtonViewOnClickListener(
				m_Context, item);
		SpeechView sv;
		if (convertView == null) {
			sv = new SpeechView(m_Context, item.getName(), item.getIconName(),
					listener);
		} else {
			// All three setters must run on a recycled cell, or it would keep the previous item's
			// icon or open the previous item's category.
			sv = (SpeechView) convertView;
			sv.setContent(item.getName());
			sv.setImage(item.getIconName());
			sv.setListener(listener);
		}
		sv.setBackgroundColor(Color.TRANSPARENT);
		return sv;
	}

	private class SpeechView extends RelativeLayout {
		/** image */
		private WebImageButton m_Button;
		/** 内容 */
		private TextView m_Content;

		/**
		 * 构造函数
		 * 
		 * @param context
		 * @param content
		 * @param url
		 * @param listener
		 */
		public SpeechView(Context context, String content, String url,
				View.OnClickListener listener) {
			super(context);
			// 按钮
			m_Button = new WebImageButton(context);
			// The id from Utils.getSeq is needed so the text below can anchor to the button
			// through the BELOW rule.
			m_Button.setId(Utils.getSeq());
			m_Button.setPadding(0, 30, 0, 0);
			m_Button.setImageResource(R.drawable.sms_loading);

			String path = InitBean.getInstance().getDataDir() + File.separator
					+ Utils.getFileName(url);
			File file = new File(path);

			m_Button.setImageUrl("http://content.example/kx/" + url, file);

			// Each side is at least a quarter of the display width less 5 pixels; on a
			// 480-pixel-wide display that is 115.
			m_Button.setMinimumWidth(InitBean.displayWidth / 4 - 5);
			m_Button.setMinimumHeight(InitBean.displayWidth / 4 - 5);

			// Keeps the button from taking keyboard focus.
			m_Button.setFocusable(false);
			m_Button.setOnClickListener(listener);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_TOP);
			lp.addRule(CENTER_HORIZONTAL);
			addView(m_Button, lp);

			/** 内容 */
			m_Content = new TextView(context);
			m_Content.setId(Utils.getSeq());
			m_Content.setText(content);
			m_Content.setTextSize(17);
			m_Content.setPadding(0, 10, 0, 0);

			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp1.addRule(BELOW, m_Button.getId());
			lp1.addRule(CENTER_HORIZONTAL);
			addView(m_Content, lp1);
			m_Content.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		public void setContent(String content) {
			m_Content.setText(content);
		}
		
		/**
		 * Uses the same path and URL rules as the constructor, so a refilled cell loads its icon
		 * the same way as a new one.
		 */
		public void setImage(String url) {
			String path = InitBean.getInstance().getDataDir() + File.separator
					+ Utils.getFileName(url);
			File file = new File(path);
			m_Button.setImageUrl("http://content.example/kx/" + url, file);
		}

		public void setListener(View.OnClickListener listener) {
			m_Button.setOnClickListener(listener);
		}

	}

	class WebButtonViewOnClickListener implements View.OnClickListener {
		private TypeItem m_Item;
		private Context m_Context;

		public WebButtonViewOnClickListener(Context context, TypeItem item) {
			m_Item = item;
			m_Context = context;
		}

		/**
		 * Starts the activity from the context given at creation. The item is captured when the
		 * listener is made, so each listener always opens the category it was built for, passing
		 * the id as a string under "key".
		 */
		public void onClick(View v) {
			Intent intent = new Intent();
            intent.setClass(m_Context, SearchResultActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("mode", "cat");
            mBundle.putString("catname", m_Item.getName());
            mBundle.putString("key", String.valueOf(m_Item.getId()));
            intent.putExtras(mBundle);
            m_Context.startActivity(intent);
		}
	}

}
