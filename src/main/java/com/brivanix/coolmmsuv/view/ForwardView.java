/*
 * Shows an item's forward count as a number placed just left of a fixed icon at the right edge.
 * The two-argument constructor builds both children; the one-argument constructor leaves them
 * null, so setText needs the two-argument constructor.
 */
package com.brivanix.coolmmsuv.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.R;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.control.Utils;

public class ForwardView extends RelativeLayout {

	private Context m_Context;
	private TextView m_tvForward;
	private ImageView m_ivForward;
	
	public ForwardView(Context context){
		super(context);
		m_Context=context;
	}

	public ForwardView(Context context,KeyWordItem item){
		this(context);
		m_ivForward=new ImageView(m_Context);
		m_ivForward.setId(Utils.getSeq());
		m_ivForward.setImageResource(R.drawable.forwardvolume);
		RelativeLayout.LayoutParams rp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(m_ivForward,rp);

		m_tvForward=new TextView(m_Context);
		m_tvForward.setId(Utils.getSeq());
		m_tvForward.setPadding(4, 0, 4, 0);
		// A count of zero or less leaves the label empty, but setText below writes the number
		// whatever its value, including 0.
		if (item.getFwCount() <= 0) m_tvForward.setText("");
		else m_tvForward.setText(String.valueOf(item.getFwCount()));
		m_tvForward.setTextSize(13);
		rp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// LEFT_OF refers to the icon by id, which is why the icon was given a sequence id before
		// it was added.
		rp.addRule(RelativeLayout.LEFT_OF,m_ivForward.getId());
		addView(m_tvForward,rp);
	}
	
	public void setText(KeyWordItem item){
		m_tvForward.setText(String.valueOf(item.getFwCount()));
	}
}
