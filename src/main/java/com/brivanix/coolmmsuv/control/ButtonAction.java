/*
 * Collects the click handlers and dialogs shared by the app's screens. Some handlers only start
 * another activity, passing the keyword item's id and content in a Bundle. FilterOnClickListener
 * and FavOnClickListener start a background thread that calls an HTTP endpoint, retries while the
 * reply is empty, and parses a JSON "DATA" array. That thread reports every stage to the caller's
 * Handler through InitBean message codes: BEGIN_OK first, then a network, parse or result code,
 * and a final payload message. The favourite action also updates the shared keyword list held by
 * the InitBean singleton.
 */
package com.brivanix.coolmmsuv.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.brivanix.coolmmsuv.BlackListActivity;
import com.brivanix.coolmmsuv.GroupSendActivity;
import com.brivanix.coolmmsuv.LogActivity;
import com.brivanix.coolmmsuv.R;
import com.brivanix.coolmmsuv.SendActivity;
import com.brivanix.coolmmsuv.gridViewDetailActivity;
import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyItem;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.net.HttpSend;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonAction {
	
	public static void backPress(Context context){
		backPress(context,true,"\n您是否确定退出? 再按一次返回按钮即可退出");
	}
	
	/**
	 * Shows a confirmation dialog whose positive button finishes the screen. The context is cast
	 * to Activity, so callers must pass an Activity. isCancel decides whether a negative button
	 * that only closes the dialog is added.
	 */
	public static void backPress(final Context context,boolean isCancel,String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		builder.setTitle(context.getResources().getString(R.string.app_name));
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case AlertDialog.BUTTON_POSITIVE:// "确认"按钮退出程序  
					dialog.dismiss();
					((Activity) context).finish();
					break;
				default:
					break;
				}
			}
		});	
		
		if(isCancel)
			builder.setNegativeButton("取消", null);
		// Pressing back while the dialog is open also dismisses it and finishes the activity, so a
		// second back press exits.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {				
				if (keyCode == KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
					((Activity) context).finish();
				}
				// Returning false leaves the key event unconsumed, so the dialog's default key
				// handling still runs.
				return false;
			}
		});
		builder.create().show();  
	}
	
	
    public static class BackButtonOnClickListener implements View.OnClickListener {
    	private Activity m_Context;
    	public BackButtonOnClickListener(Activity context){
    		m_Context = context;
    	}
		public void onClick(View v) {
			m_Context.finish();
		}
    } 
	
    /**
     * After the user confirms, opens an external page with ACTION_VIEW and finishes the current
     * activity.
     */
    public static class NewButtonOnClickListener implements View.OnClickListener{
        Activity m_Context;
        public NewButtonOnClickListener(Activity context){
            m_Context = context;
        }
        public void onClick(View v){     

            AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);  
            builder.setTitle(m_Context.getResources().getString(R.string.app_name));
            builder.setMessage("即将打开升级页面? 是否确认升级?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch(which){
                    case AlertDialog.BUTTON_POSITIVE:// "确认"按钮打开升级页面并关闭当前界面
                        dialog.dismiss();
                        Uri uri = Uri.parse("http://wap.mms-service.example/kx/client.jsp?cat=1");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        m_Context.startActivity(it);
                        m_Context.finish();
                        break;                     
                    default:
                        break;
                    }
                }
            }); 
            builder.setNegativeButton("取消", null);
            builder.create().show();
        }
    } 
	
    
    /**
     * Holds the Handler, keyword list and input field from construction, and every click starts a
     * new filter thread with them.
     */
    public static class FilterOnClickListener implements View.OnClickListener{
    	private Handler m_Handler = null;
    	private ArrayList<KeyItem> m_keyItems = null;
    	private EditText m_Content = null;
    	public FilterOnClickListener(Handler handler,ArrayList<KeyItem> items,EditText content){
    		m_Handler = handler;
    		m_keyItems = items;
    		m_Content = content;
    	}
    	public void onClick(View v) {
    		filter(m_Handler,m_keyItems,m_Content);
    	}
    	
    	
    	private void filter(Handler handler,ArrayList<KeyItem> items,EditText content){			
    		// The HTTP request runs on this thread so that it does not block the UI thread; all
    		// results go back through the Handler.
    		class FilterThread extends Thread{
    			private Handler m_Handler = null;
    			private ArrayList<KeyItem> m_keyItems = null;
    			private EditText m_Content = null;
    			
    			public FilterThread(Handler handler,ArrayList<KeyItem> items,EditText content){
    				m_Handler = handler;
    				m_keyItems = items;
    				m_Content = content;
    			}
    			
    			public void run(){
    				filter();
    			}
         		
    			private int parseKeyWord(JSONArray array,ArrayList<KeyItem> items) throws JSONException{
    				int result = 0;
    				for(int i=0;i<array.length();i++){
    					JSONObject jitem = (JSONObject) array.get(i);
    					// Each element must carry an int "ID" and string "MMSID" and "KEYWORD"; a
    					// missing field throws JSONException, which the caller reports as
    					// PARSE_JSON_ERROR.
    					KeyItem kitem = new KeyItem();   					
    					kitem.setId(jitem.getInt("ID"));
    					kitem.setMmsid(jitem.getString("MMSID"));
    					kitem.setKey(jitem.getString("KEYWORD"));					
    					items.add(kitem);
    				}							
    				return result;
    			}
  			
    			
    			private boolean filter(){
    				boolean result = false;
    				// Message order on success: BEGIN_OK, INIT_NET_OK, PARSE_JSON_OK, then
    				// QUERY_OK carrying the parsed list.
    				Message m = m_Handler.obtainMessage(InitBean.BEGIN_OK);
    				m_Handler.sendMessage(m);
    				String key = null;
    				try {
						// The typed text is URL-encoded as GBK to match the charset used for the
						// request; if that encoding is unavailable, the raw text is sent.
						key = URLEncoder.encode(m_Content.getText().toString(),"GBK");
					} catch (UnsupportedEncodingException e) {
						key = m_Content.getText().toString();
					}    		
    				String url = "http://wap.mms-service.example/kx/app/getkeyword.jsp?content=*"+key;
    				int i = 0;
    				HttpSend hc = new HttpSend();  				
    				String s = null;
    				// retry while the response is empty
    				do{
    					s=hc.connectURL("GBK", url, "", "application/x-www-form-urlencoded", "en-US", false);
    				}while(++i<=5 && (s == null || s.equals("")));
    				
    				if(s != null && ! s.equals("")){	
    	        		m = m_Handler.obtainMessage(InitBean.INIT_NET_OK);
    	        		m_Handler.sendMessage(m);
    	        		 
    	        		// The keywords are added to the list on the UI thread, with QUERY_OK.
    	        		ArrayList<KeyItem> page = new ArrayList<KeyItem>();
    	        		try {
    	        			JSONObject json = new JSONObject(s);
    	        			JSONArray root=json.getJSONArray("DATA"); 	        		
    	        			for(i=0;i<root.length();i++){
    	        				json = root.getJSONObject(i);
    	        				// Any entry whose RESULT is not 0 ends the work with RESULT_ERROR,
    	        				// passing whatever keywords were parsed before that entry.
    	        				if(json.has("RESULT")){
    	        					int ret = json.getInt("RESULT");
    	        					if(ret != 0){
    	        						m = m_Handler.obtainMessage(InitBean.RESULT_ERROR, page);
    	        						m_Handler.sendMessage(m);
    	        						return result;
    	        					}
    	        				}else if(json.has("KEYWORDS")){
    	    					JSONArray json_array = json.getJSONArray("KEYWORDS");
    	    					parseKeyWord(json_array,page);    					
    	        				}
    	        			}
    	    				result = true;  
    	    				m = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK);
    	    				m_Handler.sendMessage(m);
    	    			} catch (JSONException e) {
    	    				e.printStackTrace();
    	    				m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
    	    				m_Handler.sendMessage(m);
    	    				return result;
    	    			}					
    					m = m_Handler.obtainMessage(InitBean.QUERY_OK, page);
    					m_Handler.sendMessage(m);
    					return result;
    				}else{
    					// Reached only when all attempts returned null or an empty string.
    					m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR);
    					m_Handler.sendMessage(m);
    					return result;
    				}		
    			}
    		}
    		
    		FilterThread ft = new FilterThread(handler,items,content);
    		ft.start();
    	}
    }
    
    
    public static class BlackListOnClickListener implements View.OnClickListener {
    	private Context m_Context;

    	public BlackListOnClickListener(Context context){
    		m_Context = context;
    	}

    	public void onClick(View v) {
    		Intent intent = new Intent();
    		intent.setClass(m_Context,BlackListActivity.class);
    		m_Context.startActivity(intent);
    	}
    } 
    
    public static class LogOnClickListener implements View.OnClickListener {
    	private Context m_Context;

    	public LogOnClickListener(Context context){
    		m_Context = context;
    	}

    	public void onClick(View v) {
    		Intent intent = new Intent();
    		intent.setClass(m_Context,LogActivity.class);
    		m_Context.startActivity(intent);
    	}
    } 
	  
	public static class FavOnClickListener implements View.OnClickListener {
		private Context m_Context;
		private KeyWordItem m_Item;
		private Handler m_Handler = null;
		
		public FavOnClickListener(Context context,Handler handler,KeyWordItem item){
			m_Context = context;
			m_Item = item;
			m_Handler = handler;
		}
		
		public void onClick(View v) {
			optFav(m_Context,m_Handler,m_Item);
		} 
		
		/**
		 * Runs the favourite toggle on a new thread, so each click sends its own request.
		 */
		private void optFav(Context context,Handler handler,KeyWordItem item){
			class OptFavThread extends Thread{
				private Context m_Context;
				private KeyWordItem m_Item;
				private Handler m_Handler = null;
				
				public OptFavThread(Context context,Handler handler,KeyWordItem item){
					m_Context = context;
					m_Handler = handler;
					m_Item = item;
				}
				
				public void run() {
					favAction(m_Context,m_Handler,m_Item);
				};
				
				private boolean favAction(Context context,Handler handler,KeyWordItem item){
					boolean result = false;
					
					String IMSI= Utils
							.getImsi(m_Context);
		            // The request adds the item when it is not yet a favourite and deletes it when
		            // it already is.
		            String mode="add";
		            if(m_Item.IsFav())
		            	mode="del";
		            Message m = m_Handler.obtainMessage(InitBean.BEGIN_OK);
					m_Handler.sendMessage(m);
					
					String mobile = Utils.getIniString(m_Context,
							"Mobile");			
		            // The request identifies the user by the IMSI and the "Mobile" value from the
		            // app's settings file, and the item by its id.
		            String url = "http://wap.mms-service.example/kx/app/fav_edit.jsp?uid="+IMSI+"&mobile="+mobile+"&mode="+mode+"&sid="+item.getId();
		        				
		     		int i = 0;
		     		HttpSend hc = new HttpSend();
		    		String s = null;
		    		// retry while the response is empty
		    		do{
		    			s=hc.connectURL("GBK", url, "", "application/x-www-form-urlencoded", "en-US", false);
		    		}while(++i<=5 && ( s==null || s.equals("")));
		    		
		    		
		    		if( s!=null&& ! s.equals("")){			
		        		try {
		        			JSONObject json = new JSONObject(s);
							JSONArray root=json.getJSONArray("DATA"); 
							// Only RESULT entries are checked; a nonzero value ends the work with
							// RESULT_ERROR and leaves the item's favourite state unchanged.
							for(i=0;i<root.length();i++){
								json = root.getJSONObject(i);
								if(json.has("RESULT")){
									int ret = json.getInt("RESULT");
									if(ret != 0){
										m = m_Handler.obtainMessage(InitBean.RESULT_ERROR);
										m_Handler.sendMessage(m);
										return result;
									}
								}
							}
		    			
		    				result = true;  
		    				m = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK);
		    				m_Handler.sendMessage(m); 
		    			} catch (JSONException e) {
		    				
		    				m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
		    				m_Handler.sendMessage(m);
		    				return result;
		    			}
		    			
		        		// The reply code is chosen before the flag is toggled, so an item that was
		        		// a favourite yields DEL_FAV_OK.
		        		if(m_Item.IsFav())
		        			m = handler.obtainMessage(InitBean.DEL_FAV_OK,item);
		        		else{
		        			m = handler.obtainMessage(InitBean.ADD_FAV_OK,item);
		        		}
		        		m_Item.setIsFav(! m_Item.IsFav());				
		    			InitBean init = InitBean.getInstance();			
		    			// Every keyword in the shared InitBean list with the same id gets the new
		    			// favourite state, so other views built from that list agree with this
		    			// item.
		    			ArrayList<KeyWordItem> items = init.getKeyWords();
		    			for(i=0;i<items.size();i++){
		    				KeyWordItem item1 = items.get(i);
		    				if(item1.getId() == m_Item.getId())
		    					item1.setIsFav(m_Item.IsFav());
		    			}			    			
		    			// The ADD_FAV_OK or DEL_FAV_OK message carries the item and is sent only
		    			// after both the item and the shared list are updated.
		    			handler.sendMessage(m);
		    			return result;
		    		}else{
		    			m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR);
		    			m_Handler.sendMessage(m);
		    			return result;
		    		}		
				}
			}
			OptFavThread oft = new OptFavThread(context, handler, item);
			oft.start();
		}
	} 	
	
	/**
	 * Opens the detail screen with the item id, and with the content and image file names only
	 * when they are not null.
	 */
	public static class SendOnClickListener implements View.OnClickListener {
		private Context m_Context;
		private KeyWordItem m_Item;
		
		public SendOnClickListener(Context context,KeyWordItem item){
			m_Context = context;
			m_Item = item;
		}
		public void onClick(View v) {
			Intent intent = new Intent();
	    	intent.setClass(m_Context,gridViewDetailActivity.class); 	    	
	        Bundle mBundle = new Bundle();
	        mBundle.putInt("id", m_Item.getId());
	        if(m_Item.getContent() != null){
		        mBundle.putString("content", m_Item.getContent());   
	        }
	        if(m_Item.getImgFileNames() != null){
		        mBundle.putString("ImgFileNames", m_Item.getImgFileNames());   
	        }
	        
	        intent.putExtras(mBundle);
	    	m_Context.startActivity(intent);
		}
	} 	
	/**
	 * Opens SendActivity with the id and the content only; no image names are passed.
	 */
	public static class SendOnClickListenerold implements View.OnClickListener {
        private Context m_Context;
        private KeyWordItem m_Item;

        public SendOnClickListenerold(Context context,KeyWordItem item){
            m_Context = context;
            m_Item = item;
        }
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(m_Context,SendActivity.class);          
            Bundle mBundle = new Bundle();
            mBundle.putInt("id", m_Item.getId());
            if(m_Item.getContent() != null){
                mBundle.putString("content", m_Item.getContent());   
            }
            intent.putExtras(mBundle);
            m_Context.startActivity(intent);
        }
    }     
	/**
	 * Opens the group-send screen with the SMS text as "content" and a fixed id of 0 instead of
	 * the item's id.
	 */
	public static class SendSmsOnClickListener implements View.OnClickListener {
        private Context m_Context;
        private KeyWordItem m_Item;

        public SendSmsOnClickListener(Context context,KeyWordItem item){
            m_Context = context;
            m_Item = item;
        }
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(m_Context,GroupSendActivity.class);          
            Bundle mBundle = new Bundle();
            mBundle.putInt("id", 0);
            if(m_Item.getSmsContent() != null){
                mBundle.putString("content", m_Item.getSmsContent());   
            }
            System.out.println("m_SMScontent is:"+m_Item.getSmsContent());
            intent.putExtras(mBundle);
            m_Context.startActivity(intent);
        }
    } 	
}
