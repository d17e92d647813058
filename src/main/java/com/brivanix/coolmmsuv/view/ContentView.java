/*
 * Builds a vertical list entry for a KeyWordItem by parsing its keyword text, which mixes plain
 * text with [IMG]name[/IMG] segments. While parsing, setDetail rewrites the item's SMS content and
 * its "&"-joined image names, and ActionView's share later reads both. Each child is tagged with a
 * Boolean: true marks the action row, which shows only when expanded. setExpanded walks the
 * children to show or hide those rows and the placeholder line. setText is the entry point and
 * always leaves the entry collapsed.
 */
package com.brivanix.coolmmsuv.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.control.Utils;

public class ContentView extends LinearLayout {

	private Context m_Context;
	private ActionView m_ActionViewtop;
	private ActionView m_ActionView;
	private Handler m_Handler;

	public ContentView(Context context,Handler handler){
		super(context);
		m_Context=context;
		m_Handler=handler;
	}
	
	public ContentView(Context context,KeyWordItem item,Handler handler) {
		this(context,handler);
		setText(item);
	}
	
	/**
	 * ColorStateList picks the first state set that matches, and EMPTY_STATE_SET matches any
	 * state, so it must stay last: pressed is red, focused black, otherwise blue.
	 */
	private ColorStateList getColor(){
        int[][] states = new int[][]{
                PRESSED_ENABLED_STATE_SET,       // pressed
                FOCUSED_STATE_SET,               // focused
                EMPTY_STATE_SET                  // default
        };
        int[] colors = new int[]{
                Color.RED,         
                Color.BLACK,           
                Color.BLUE 
        };
        
        return new ColorStateList(states, colors);
	}	
	
	/**
	 * setAction is called on whatever m_ActionView holds after setDetail. setDetail only builds a
	 * new one when the keyword is non-empty, so an empty item may find none.
	 */
	public void setText(KeyWordItem item){
		setOrientation(LinearLayout.VERTICAL);
		setDetail(item);
		if (m_ActionView != null) m_ActionView.setAction(item);
		setExpanded(false);
	}
	
	private void setDetail(KeyWordItem item){		
		removeAllViews();
		// String.split takes a regex, so the brackets here are escaped; IMG_FILE is used with
		// indexOf and stays literal.
		final String LINE_DELIMITER="\\[IMG\\]";
		final String IMG_FILE="[/IMG]";
		String content=item.getKeyWord();
		// The parse below appends to these two fields, so they are cleared first; otherwise
		// rebinding the same item would duplicate its text and image names.
		item.setSmsContent("");
		item.setImgFileNames("");
		if ((content!=null) && (content.length()>0)){
			
			RelativeLayout m_Attach=new RelativeLayout(m_Context);
			m_Attach.setId(Utils.getSeq());
			m_Attach.setTag(false);
			m_Attach.setPadding(0, 0, 5, 5);

			TextView m_tvTitle=new TextView(m_Context);
			m_tvTitle.setText(item.getTitle());
			m_tvTitle.setTextColor(getColor());
	        m_tvTitle.setTag(false);
			m_tvTitle.setLineSpacing(1.0f, 1.2f);
			m_tvTitle.setTextSize(16);
			RelativeLayout.LayoutParams rp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);		
			m_Attach.addView(m_tvTitle,rp);

			m_ActionViewtop=new ActionView(m_Context,m_Handler,item);
			m_ActionViewtop.setId(Utils.getSeq());
			m_ActionViewtop.setTag(true);

			ForwardView forward=new ForwardView(m_Context,item);
			forward.setTag(false);
			forward.setPadding(0, 0, 5, 5);
			rp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			m_Attach.addView(forward,rp);
			
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			addView(m_Attach,lp);
						
			int iCountLine = 0;
			  // Example: "hi[IMG]a.jpg[/IMG]there" splits into "hi" and "a.jpg[/IMG]there". The
			  // first has no close tag and becomes a text line. The second has the tag at position
			  // 5, so "a.jpg&" is added to the image names and "there" becomes a text line, which
			  // makes the SMS content "hithere".
			  String[] split = content.split(LINE_DELIMITER); 
			  for (int i = 0; i<split.length; i++){ 
			    int tagPos = split[i].indexOf(IMG_FILE);
			    TextView m_Content; 
			    if (tagPos < 0){
			      String ss = split[i]; 
 			      // Blank pieces are skipped, e.g. the leading empty string that split returns
 			      // when the content starts with [IMG].
 			      if (ss==null || ss.length() <=0 )continue; 
			        			      
			      m_Content=new TextView(m_Context);
			      m_Content.setTag(false);
			      m_Content.setTextColor(Color.BLACK);		
			      m_Content.setLineSpacing(1.0f, 1.2f);
			      m_Content.setText(ss.trim());
				  item.setSmsContent(item.getSmsContent() + ss.trim());
			      m_Content.setTextSize(17);
			      
			      LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			      addView(m_Content,lp1);
			      iCountLine++;
			 }else{
			     String ss = split[i].substring(tagPos + IMG_FILE.length()).trim(); 			     
		      // The image name is recorded before the empty-text check, so an image with no text
		      // after it is still kept.
		      item.setImgFileNames(item.getImgFileNames() + split[i].substring(0, tagPos).trim() + "&");
			     if (ss==null || ss.length() <=0 )continue; 
			      
			     m_Content=new TextView(m_Context);
			     m_Content.setTag(false);
			     m_Content.setTextColor(Color.BLACK);		
			     m_Content.setLineSpacing(1.0f, 1.2f);
			     m_Content.setText(ss.trim());
			     item.setSmsContent(item.getSmsContent() + ss.trim());
			     m_Content.setTextSize(17);
			     LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			     addView(m_Content,lp1);     
			     iCountLine++;
			 }
			}
				
			// When no text line was added, e.g. content made only of images, a placeholder is
			// shown; setExpanded finds it by this exact text, so the two strings must match.
			if (iCountLine<1){
			    TextView m_Content=new TextView(m_Context);
			    m_Content.setTag(false);
			    m_Content.setTextColor(Color.BLACK);		
			    m_Content.setLineSpacing(1.0f, 1.2f);
			    m_Content.setText("点击此处可展开内容");
			    LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			    addView(m_Content,lp1); 
			}
		    	TextView more=new TextView(m_Context);
		    	// The count is the length of the joined trimmed text, e.g. 7 for "hithere"; image
		    	// names are not counted.
		    	more.setText("[共"+item.getSmsContent().length()+"字,点击查看免费彩信]");			
    			more.setTextColor(0xFFAAAAAA);
		    	more.setTag(false);
		    	more.setLineSpacing(1.0f, 1.2f);
		    	more.setTextSize(16);
		    	RelativeLayout.LayoutParams rp1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		    	rp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    	addView(more,rp1);		    	
		    	
			m_ActionView=new ActionView(m_Context,m_Handler,item);
			m_ActionView.setId(Utils.getSeq());
			// A true tag hides this row while the entry is collapsed.
			m_ActionView.setTag(true);
			addView(m_ActionView);
		}
	}
	
	/**
	 * Children with a true tag are shown only when expanded, and the placeholder only when
	 * collapsed. Children with no tag are left alone, and every tag set in this class is a
	 * Boolean, so the cast holds.
	 */
	public void setExpanded(boolean expanded){
		for (int i=0; i<getChildCount();i++){
			View view=getChildAt(i);
			Object o=view.getTag();			
			if ( o !=null){
				Boolean bExpanded=((Boolean)o).booleanValue();
				if (bExpanded) {
					view.setVisibility(expanded?VISIBLE:GONE);
				}
				if (view instanceof TextView){
					TextView t = (TextView)view;
					if (t.getText().toString().equals("点击此处可展开内容"))
					{
						t.setVisibility(expanded?GONE:VISIBLE);
					}
				}
			}
		}
	}

}
