/*
 * Feeds a list of KeyWordItem objects to a list view, one SpeechView row per item. The list is
 * kept as passed, so the counts and items follow whatever it holds when the view asks. New rows
 * receive the handler, item and click listener through the constructor, and reused rows get the
 * item, listener and expanded state through setters. The listener given to a row opens
 * SearchResultActivity with mode "cat" and the item's type id as the key.
 */
package com.brivanix.coolmmsuv.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivanix.coolmmsuv.R;
import com.brivanix.coolmmsuv.SearchResultActivity;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.view.SpeechView;

import java.util.List;

public class VouchListAdapter extends BaseAdapter {

	private Context m_Context;
	private List<KeyWordItem> m_Items;
	private Handler m_Handler;


	public VouchListAdapter(Context context,Handler handler, List<KeyWordItem> objs) {
		m_Context = context;
		m_Items = objs;
		m_Handler = handler;
	}


	public int getCount() {
		return m_Items.size();
	}

	public Object getItem(int position) {
		// On an empty list, null is returned without calling get.
		if (m_Items.size()<1)
			return null;
		else
			return m_Items.get(position);
	}


	public long getItemId(int position) {
      if (m_Items.size()<1)
          return 0;
      else
			return m_Items.get(position).getId();
	}

	public View getView(int position, View convertView,ViewGroup parent) {
		SpeechView sv;
		KeyWordItem item = (KeyWordItem) getItem(position);
		WebImageViewOnClickListener webviewOnClick=new WebImageViewOnClickListener(
		        position,item);
		if (convertView == null) {
			sv = new SpeechView(m_Context,m_Handler, item, webviewOnClick);
		} else {
			// A recycled row must have all its per-item state reset, or it would show the previous
			// item's content, expansion and click target.
			sv = (SpeechView) convertView;
			sv.setContent(item);
			sv.setOnClickButtonListener(webviewOnClick);
			sv.setExpanded(item.isExpanded());
		}
		// Set Back View
		sv.setBackgroundResource(R.drawable.container);

		return sv;
	}


	public class WebImageViewOnClickListener implements View.OnClickListener {
		KeyWordItem m_item;

		public WebImageViewOnClickListener(int index,KeyWordItem item) {			
			m_item = item;
		}

		public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(v.getContext(), SearchResultActivity.class);
		Bundle mBundle = new Bundle();  
        mBundle.putString("mode", "cat");
        // The type id is passed as a string, so a type id of 7 gives the key "7".
        mBundle.putString("key", String.valueOf(m_item.getTypeId()));     
        intent.putExtras(mBundle); 
        v.getContext().startActivity(intent);
		}
	}

}
