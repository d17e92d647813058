/*
 * Builds a horizontal row of image-and-text buttons that act on one KeyWordItem: bulk SMS, a
 * favourite toggle whose icon and label follow the item's IsFav state, and share. The SMS, send
 * and favourite listeners come from ButtonAction and each holds the item it was built with. The
 * share click merges the item's images into one JPEG with CombinePic, then opens a chooser for an
 * ACTION_SEND intent aimed at the MMS compose activity. setAction rebinds the same row to another
 * item without rebuilding its views. The Handler goes to the favourite listener and receives
 * RESULT_ERROR when sharing finds no combined image.
 */
package com.brivanix.coolmmsuv.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.R;
import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.CombinePic;

import java.io.File;

public class ActionView extends LinearLayout {
	
	private Selector m_Selector;
	private ImageTextButton m_ibSend;
	private ImageTextButton m_ibFav;
	private ImageTextButton m_share;
	private ImageTextButton m_ibSendSms;
	private TextView m_tvSpace;
	
	private Context m_Context;
	private KeyWordItem m_Item;
	private Handler m_Handler;
	
	public ActionView(Context context,Handler handler,KeyWordItem item) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		m_Context=context;
		m_Item=item;
		m_Handler=handler;
		
		m_Selector=new Selector(context);	
		
		m_ibSend=new ImageTextButton(m_Context);
		m_ibSend.setPadding(4, 5, 4, 5);
		m_ibSend.setFocusable(false);
		m_ibSend.setText("免费发彩信");
		// Each button is at least a third of the screen width less 20 pixels, e.g. 480 wide gives
		// 140, so the buttons sit side by side in one row.
		m_ibSend.setMinimumWidth(InitBean.displayWidth/3-20);
		m_ibSend.setIcon(R.drawable.button_sendmms);
		m_ibSend.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_normal, R.drawable.button_normal, R.drawable.button_normal));
		m_ibSend.setOnClickListener(new ButtonAction.SendOnClickListener(m_Context,m_Item));

		//短信群发
		m_ibSendSms=new ImageTextButton(m_Context);
		m_ibSendSms.setPadding(4, 5, 4, 5);
		m_ibSendSms.setFocusable(false);
		m_ibSendSms.setText("群发短信");
		m_ibSendSms.setMinimumWidth(InitBean.displayWidth/3-20);
		m_ibSendSms.setIcon(R.drawable.button_sendmms);
		m_ibSendSms.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_normal, R.drawable.button_normal, R.drawable.button_normal));
		m_ibSendSms.setOnClickListener(new ButtonAction.SendSmsOnClickListener(m_Context,m_Item));
				
		m_ibFav=new ImageTextButton(m_Context);		
		m_ibFav.setPadding(4, 5, 4, 5);
		m_ibFav.setFocusable(false);
		m_ibFav.setMinimumWidth(InitBean.displayWidth/3-20);
		m_ibFav.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_normal, R.drawable.button_normal, R.drawable.button_normal));
		// The initial favourite label mirrors the item's state; setAction repeats the same choice
		// when the row is rebound.
		if (m_Item.IsFav()){
			m_ibFav.setIcon(R.drawable.button_cancelfavorites);
			m_ibFav.setText("  移除  ");
		}else{
			m_ibFav.setIcon(R.drawable.button_addfavorites);
			m_ibFav.setText("  收藏  ");
		}
		m_ibFav.setOnClickListener(new ButtonAction.FavOnClickListener(m_Context,m_Handler,m_Item));
		
		//分享
			m_share=new ImageTextButton(m_Context);			
			m_share.setPadding(4, 5, 4, 5);
			m_share.setFocusable(false);
			m_share.setText("  分享  " );
			m_share.setMinimumWidth(InitBean.displayWidth/3-20);		
			m_share.setIcon(R.drawable.button_sendmms);
			m_share.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_normal, R.drawable.button_normal, R.drawable.button_normal));
			m_share.setOnClickListener(
				new OnClickListener(){
					public void onClick(View v) {
						
						// Image names arrive as one "&"-joined string, which ContentView builds
						// with a trailing "&". The output name, id plus "combine", must match the
						// path built on the next lines, which adds ".jpg".
						CombinePic cb = new CombinePic(m_Item.getImgFileNames().split("&"), "http://gd.10086.cn/kx/", InitBean.getDataDir(), m_Item.getId()+"combine");
						cb.doCombine(0);
						// The existence check below runs straight after doCombine returns, so a
						// missing file switches the share to text only.
						File f = new File(InitBean.getDataDir() + File.separator + m_Item.getId()+"combine" +".jpg" );
						Intent localIntent = new Intent(Intent.ACTION_SEND);
						localIntent.putExtra("compose_mode", false);
						localIntent.putExtra("exit_on_sent", true);
						// Without the combined image, the share falls back to text only and the
						// handler is sent RESULT_ERROR.
						if( f.exists() ){
						localIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
						localIntent.setType("image/jpg");	
						}else{
							localIntent.setType("text/plain");
		            		Message msg=  m_Handler.obtainMessage(InitBean.RESULT_ERROR);
		            		m_Handler.sendMessage(msg);		
						}		
						// The same text goes into both sms_body and EXTRA_TEXT, so the target can
						// read it from either extra.
						localIntent.putExtra("sms_body", m_Item.getSmsContent()+ "@时尚酷信");		
						localIntent.putExtra(Intent.EXTRA_SUBJECT, "分享自酷信客户端");
						localIntent.putExtra(Intent.EXTRA_TEXT,m_Item.getSmsContent() + "@时尚酷信");				
						// setClassName pins the inner intent to the MMS compose activity, and
						// createChooser then wraps that intent.
						localIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
						ClipboardManager cm = (ClipboardManager)m_Context.getSystemService(Context.CLIPBOARD_SERVICE);
						// The share text is also placed on the clipboard before the chooser opens.
						cm.setText(m_Item.getSmsContent() + "@时尚酷信") ;
						m_Context.startActivity(Intent.createChooser(localIntent, "将酷信分享到..."));						
					}
					
				});
		// A one-space TextView serves as a gap between the SMS and favourite buttons.
		m_tvSpace=new TextView(m_Context);
		m_tvSpace.setText(" ");
		// The order of these calls sets the left-to-right order: SMS, gap, favourite, share.
		addView(m_ibSendSms);
		addView(m_tvSpace);
		addView(m_ibFav);
		addView(m_share);

	}
	
	/**
	 * Binds the row to the item: the favourite label and the send, SMS, favourite and share
	 * listeners all act on it.
	 */
	public void setAction(KeyWordItem item){
		// The share listener reads the m_Item field at click time, so this assignment alone
		// rebinds it; the other three listeners keep their own item and are recreated below.
		m_Item=item;
		m_ibSend.setOnClickListener(new ButtonAction.SendOnClickListener(m_Context,m_Item));
		m_ibSendSms.setOnClickListener(new ButtonAction.SendSmsOnClickListener(m_Context,m_Item));
		m_ibFav.setOnClickListener(new ButtonAction.FavOnClickListener(m_Context,m_Handler,m_Item));
		if (m_Item.IsFav()){
			m_ibFav.setIcon(R.drawable.button_cancelfavorites);
			m_ibFav.setText("  移除  ");
		}
		else{
			m_ibFav.setIcon(R.drawable.button_addfavorites);
			m_ibFav.setText("  收藏  ");
		}
	}
	
}
