/*
 * Shows a contact list as rows with a checkbox, the name and the phone number, and lets the user
 * tick contacts for the black list. getView builds each row as a SpeechView or reuses one, then
 * binds a fresh click listener to that row's ContactsBean. A checkbox click writes the selection
 * straight into the bean, so the shared list passed to the constructor holds the user's choices.
 * The section methods forward fast-scroll lookups to an AlphabetIndexer supplied after
 * construction.
 */
package com.brivanix.coolmmsuv.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brivanix.coolmmsuv.R;
import com.brivanix.coolmmsuv.bean.ContactsBean;

import java.util.ArrayList;

public class BlackListAdapter extends BaseAdapter implements SectionIndexer {
	private ArrayList<ContactsBean> m_Contacts = null;
	/**
	 * Starts as null and the three SectionIndexer methods call it without a check, so
	 * setAlphabetIndexer must run before any section lookup.
	 */
	private AlphabetIndexer alphabetIndexer;
	private Context m_Context;
	
	
	public BlackListAdapter(Context context,ArrayList<ContactsBean> list){
		m_Context = context;	
		m_Contacts = list;
		alphabetIndexer = null;
	}
	
	public void setAlphabetIndexer(AlphabetIndexer alphabetIndexer) {
		this.alphabetIndexer = alphabetIndexer;
	}
	
	public int getCount() {
		return m_Contacts.size();
	}

	public Object getItem(int position) {
		 return m_Contacts.get(position);
	}

	public long getItemId(int position) {
		// The row id comes from the contact's own id rather than its position.
		return m_Contacts.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ContactsBean item = (ContactsBean) getItem(position);
		// A new listener is made on every call because it holds the bean for this position, and a
		// reused row must not keep acting on its previous contact.
		View.OnClickListener checkBoxOnClick = new CheckBoxOnClickListener(position,item);
		SpeechView sv;
		
		if (convertView == null) {
			sv = new SpeechView(m_Context, item ,checkBoxOnClick);
		} else {
			sv = (SpeechView) convertView;		
			sv.setContent(item); 
			sv.setOnClickButtonListener(checkBoxOnClick);
		}				
		sv.setBackgroundResource(R.drawable.linespan_full);
		
		return sv;
	}
	
	class CheckBoxOnClickListener implements View.OnClickListener {
		ContactsBean m_item;
		public CheckBoxOnClickListener(int index, ContactsBean item){
			m_item = item;
		}
		/**
		 * Toggles the bean's selected flag and mirrors it on the checkbox. The black-list flag is
		 * set to true on every click, whether the contact was just selected or cleared.
		 */
		public void onClick(View view) {
			CheckBox cb = (CheckBox) view;			
			m_item.setSelected(!m_item.isSelected());
			cb.setChecked(m_item.isSelected());
			m_item.setInBlackList(true);
		}
	}
	
	 /**
	  * Row layout: checkbox on the left and centred vertically, the name to its right aligned to
	  * its top, and the phone number below the name sharing its left edge.
	  */
	 private class SpeechView extends RelativeLayout{
    	private TextView m_Content = null;
    	private TextView m_Content1 = null;
    	private CheckBox m_Button = null;
    	
    	public SpeechView(Context context,ContactsBean contact,View.OnClickListener Listener){
    		super(context);
    		m_Button = new CheckBox(context);
    		// Each child needs an id so that the RIGHT_OF, ALIGN_TOP, BELOW and ALIGN_LEFT rules
    		// can refer to it.
    		m_Button.setId(Utils.getSeq()); 	
    		// A focusable child would take focus from the list row, so the checkbox is made
    		// non-focusable to keep row clicks working.
    		m_Button.setFocusable(false);
    		m_Button.setPadding(5, 10, 5, 10);
    		m_Button.setOnClickListener(Listener);
    		m_Button.setChecked(contact.isSelected());
    		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);  
    		lp.addRule(RelativeLayout.CENTER_VERTICAL);
    		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		addView(m_Button, lp);
    		    		
    		m_Content = new TextView(context);
    		m_Content.setPadding(5, 10, 5, 10);
    		m_Content.setId(Utils.getSeq());  		
    		m_Content.setText(contact.getName());
    		m_Content.setTextSize(18f);
    		m_Content.setTextColor(0xff000000);
    		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		lp.addRule(RelativeLayout.RIGHT_OF, m_Button.getId());
    		lp.addRule(RelativeLayout.ALIGN_TOP, m_Button.getId());
    		addView(m_Content,lp);
    		
    		m_Content1 = new TextView(context);
    		m_Content1.setId(Utils.getSeq());
    		m_Content1.setText(contact.getPhone());
    		m_Content1.setPadding(5,10,5,10);
    		m_Content1.setTextSize(16f);
    		m_Content1.setTextColor(0xffaaaaaa);
    		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);    		
    		lp.addRule(RelativeLayout.BELOW, m_Content.getId());
    		lp.addRule(RelativeLayout.ALIGN_LEFT, m_Content.getId());
    		addView(m_Content1,lp);
    		
    		
    	}
    	
    	public void setContent(ContactsBean contact){
    		m_Content.setText(contact.getName());
    		m_Content1.setText(contact.getPhone());
    		m_Button.setChecked(contact.isSelected());
    	}
    	
    	public void setOnClickButtonListener(View.OnClickListener Listener){
    		m_Button.setOnClickListener(Listener);
    	}

	 }
	 
		public int getPositionForSection(int sectionIndex) {
			return alphabetIndexer.getPositionForSection(sectionIndex);
		}

		public int getSectionForPosition(int position) {
			return alphabetIndexer.getSectionForPosition(position);
		}

		public Object[] getSections() {
			return alphabetIndexer.getSections();
		}
}
