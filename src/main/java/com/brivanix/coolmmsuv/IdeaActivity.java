/*
 * Feedback screen where the user types up to 280 characters and presses OK. The trimmed text is
 * then posted, together with the id taken from Utils.getImsi, to a feedback URL on a background
 * thread. That worker reports each stage by posting InitBean status codes to IdeaHandler. The
 * handler runs on the main thread and updates or closes the progress popup, and on a confirmed
 * reply it shows a toast and finishes the activity. onCreate builds the Selector before setTheme
 * because setTheme needs it for button backgrounds. The popup is created after setTheme, which is
 * still in time because it is first used when OK is pressed.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.net.HttpSend;
import com.brivanix.coolmmsuv.view.Selector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdeaActivity extends Activity {

	private TextView m_tvTitle;
	private LinearLayout m_mainLinearLayout;
	private Selector m_Selector;					//图片、颜色选择器
	private EditText m_etContent;				//意见写入框
	private PopProgressWindow m_popProgress;		//消息提示框
	private Context m_Context = this;
	private Handler m_Handler = new IdeaHandler();		//消息处理器
	/**
	 * Filled in setTheme and written into the request text as it is. If getImsi gives null, string
	 * concatenation writes the four letters null as the UID.
	 */
	private String m_Uid = null;			//用户ID
	private int m_btnTextSize = InitBean.BUTTON_TEXT_SIZE;		//按钮文字字号
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.linear_main);
		m_Selector = new Selector(this);
		setTheme();
		m_popProgress = new PopProgressWindow(this);
	}
	
    private void setTheme(){
    	m_Uid = Utils.getImsi(m_Context);
    	//获取控件
    	m_tvTitle = (TextView)findViewById(R.id.tvTitle);
    	m_tvTitle.setText("意见反馈");
    	m_mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
    	
    	//添加内容面板
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    	//主控件
    	LinearLayout topPanel = new LinearLayout(this);
    	topPanel.setOrientation(LinearLayout.HORIZONTAL);
    	topPanel.setId(Utils.getSeq());
    	// topPanel fills the main layout and holds only the edit box. The buttons go into the
    	// layout's own top_panel instead.
    	m_mainLinearLayout.addView(topPanel, lp);
    	
    	RelativeLayout rl = (RelativeLayout)findViewById(R.id.top_panel);
        //添加图标按钮
        ImageButton ib_Back = new ImageButton(this);
        ib_Back.setId(Utils.getSeq());
        ib_Back.setOnClickListener(new ButtonAction.BackButtonOnClickListener(this));
        ib_Back.setBackgroundDrawable(m_Selector.setBackground(R.drawable.button_back,
					R.drawable.button_back_pressed, R.drawable.button_back_focused));
        
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The back button is pinned to the left edge and vertically centred. The OK button below
        // is pinned to the right edge the same way.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_Back, rlp);
		
		Button ib_submit = new Button(this);
        ib_submit.setId(Utils.getSeq());
        ib_submit.setPadding(10, 10, 10, 10);
        // The minimum size scales with the text size and the cast truncates. For example, a text
        // size of 15 gives a minimum height of 52 (from 52.5) and a minimum width of 67 (from
        // 67.5).
        ib_submit.setMinHeight((int)(m_btnTextSize*3.5));
        ib_submit.setMinWidth((int)(m_btnTextSize*4.5));
        ib_submit.setText("OK");
        ib_submit.setTextSize(m_btnTextSize);
        ib_submit.setTextColor(0xffffffff);
        ib_submit.setBackgroundDrawable(m_Selector.setBackground(R.drawable.btn_keyboard_key_light_normal_holo, 
        		                                                R.drawable.btn_keyboard_key_light_pressed_holo, 
        		                                                R.drawable.btn_keyboard_key_light_pressed_holo));
        
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(ib_submit, rlp1);
    	
    	LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    	//意见写入框
    	m_etContent = new EditText(this);
    	m_etContent.setId(Utils.getSeq());
    	// A width of 0 together with weight 1.0 lets the edit box take all of topPanel's
    	// horizontal space.
    	m_etContent.setWidth(0);
    	m_etContent.setGravity(Gravity.TOP);
    	m_etContent.setSingleLine(false);
    	m_etContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    	// The filter stops typing or pasting past 280 characters, so the app never sends longer
    	// feedback.
    	m_etContent.setFilters( new InputFilter[]{new InputFilter.LengthFilter(280)} );
    	m_etContent.setHint("请提供您对酷信客户端的宝贵建议,然后点击“OK”。"
				+ "您每点意见将成为我们前进的动力。谢谢~");
    	lp1.weight = 1.0f;
    	topPanel.addView(m_etContent, lp1);
    	
    	//ok按钮注册监听器
    	ib_submit.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			// Because the text is trimmed, input that is empty or only whitespace sends
    			// nothing and shows no message.
    			String msg = m_etContent.getText().toString().trim();
    			System.out.println("msg.length?"+msg.length());
    			if(msg.length()>0){
    				sendIdea(msg);
    			}
    		}
    		
    		/*********************************
    		 * 函数名称: sendIdea
    		 * 参    数: msg
    		 * 返 回 值: void
    		 * 函数功能: 发送意见
    		 *********************************/
    		public void sendIdea(String msg){
    			// This runs on the main thread before the worker starts, so the popup is already
    			// showing when BEGIN_OK arrives.
    			m_popProgress.showPopWindow(m_etContent);
    			m_popProgress.setMsg("正在提交您的意见");
    			class SendIdeaThread extends Thread{
    				private String m_msg;
    				public SendIdeaThread(String msg){
    					m_msg = msg;
    				}
    				public void run() {
    					// The boolean from send is ignored. The outcome reaches the screen only
    					// through handler messages.
    					send(m_msg);
    				}
    				private boolean send(String msg){
    					boolean result = false;
    					// DETAIL goes through JSONObject.quote, which adds the surrounding quotes
    					// and escapes characters. That is why the template puts no quotes around
    					// it. For UID 123 and text hi, the body is
    					// {"DATA":[{"MESSAGE":[{"UID":"123"},{"DETAIL":"hi"}]}]}.
    					final String url = "http://wap.example/kx/app/feedback.jsp";
    					String data = "{\"DATA\":[{\"MESSAGE\":[{\"UID\":\""+ m_Uid
							+"\"},{\"DETAIL\":"+JSONObject.quote(msg) +"}]}]}";
					    // Counts the attempts of the loop below. The same variable is later reused
					    // as the array index.
					    int i = 0;
					    Message m = m_Handler.obtainMessage(InitBean.BEGIN_OK);
					    m_Handler.sendMessage(m);
    					HttpSend hc = new HttpSend(); 
    					String s;
    					// The loop condition is checked after each call, with no pause between
    					// calls. Tracing it: the 1st call makes i=1 and the loop repeats, and the
    					// 5th call makes i=5 and the loop still repeats. The 6th call makes i=6,
    					// which ends the loop. So there are up to six calls in total, the first
    					// one plus five retries.
    					do {					//最多重试5次，直到返回非空
    						s = hc.connectURL("GBK", url, data, "application/x-www-form-urlencoded", "en-US", false);
    					} while ((++i <= 5) && ((s == null) || s.equals("")));
    					// A reply still null or empty after the last attempt is reported as
    					// INIT_NET_ERROR.
    					if((s== null) || s.equals("")){
    						m = m_Handler.obtainMessage(InitBean.INIT_NET_ERROR);
    						m_Handler.sendMessage(m);
    						return result;
    					}
    					try{
    						// Text that is not JSON, or has no "DATA" array, throws JSONException
    						// and reports PARSE_JSON_ERROR.
    						JSONArray root = new JSONObject(s).getJSONArray("DATA");
    						// i is reused here as the index. Entries without "RESULT" are skipped,
    						// any nonzero RESULT reports RESULT_ERROR, and an empty "DATA" array
    						// counts as success.
    						for (i = 0; i < root.length(); i++) {
    							JSONObject json_obj = root.getJSONObject(i);
    							if (json_obj.has("RESULT")) {
    								// getInt also accepts a numeric string such as "0". A value
    								// that is not a number throws JSONException and ends in
    								// PARSE_JSON_ERROR.
    								int ret = json_obj.getInt("RESULT");
    								if (ret != 0) {
    									m = m_Handler.obtainMessage(InitBean.RESULT_ERROR);
    									m_Handler.sendMessage(m);
    									return result;
    								}
    							}
    						}
    						result = true;
    						// Success posts PARSE_JSON_OK and then QUERY_OK; only QUERY_OK closes
    						// the popup and finishes this screen.
    						m = m_Handler.obtainMessage(InitBean.PARSE_JSON_OK);
    						m_Handler.sendMessage(m);
    					} catch (JSONException e) {
    						m = m_Handler.obtainMessage(InitBean.PARSE_JSON_ERROR);
    						m_Handler.sendMessage(m);
    						return result;
    					}
    					// Reached only when no earlier return has run. Messages this thread posts
    					// to one handler are handled in order, so the parse-complete text appears
    					// before QUERY_OK closes the screen.
    					m = m_Handler.obtainMessage(InitBean.QUERY_OK);
    					m_Handler.sendMessage(m);
    					return result;
    				}
    			}
    			SendIdeaThread sit = new SendIdeaThread(msg);
    			sit.start();
    		}
    	});
    }
    
    public void onResume(){
    	super.onResume();
    	
    }
    
    public void onPause(){
    	super.onPause();
    }
    
    /**
     * send() posts only BEGIN_OK, PARSE_JSON_OK, QUERY_OK, PARSE_JSON_ERROR, RESULT_ERROR and
     * INIT_NET_ERROR. Failures close the popup but keep the screen open, so the typed text stays
     * for another try.
     */
    class IdeaHandler extends Handler{
		public void handleMessage(Message msg){
			switch(msg.what){
			case InitBean.INIT_NET_ERROR:
				m_popProgress.setMsg("网络请求失败!");
				m_popProgress.dissPopWindow();
				break;
			case InitBean.RESULT_ERROR:
				m_popProgress.setMsg("数据包返回失败信息!");
				m_popProgress.dissPopWindow();
				break;
			case InitBean.PARSE_JSON_ERROR:
				m_popProgress.setMsg("数据包解析失败!");
				m_popProgress.dissPopWindow();
				break;
			case InitBean.BEGIN_OK:
				m_popProgress.setMsg("正在开始发送数据");
				break;
			case InitBean.ADD_FAV_OK:
				m_popProgress.setMsg("已经添加到收藏夹!");
				m_popProgress.dissPopWindow();
				break;
			case InitBean.DEL_FAV_OK:
				m_popProgress.setMsg("已从收藏夹删除!");
				m_popProgress.dissPopWindow();
				break;
			case InitBean.QUERY_OK:
				m_popProgress.setMsg("您的意见和建议我们已经收到,谢谢!");
				m_popProgress.dissPopWindow();
				Utils.showMsg(m_Context, "您的意见和建议我们已经收到,谢谢!");
				// The screen closes only on this code. A failure leaves it open, so the text stays
				// for another try.
				finish();
				break;
			case InitBean.PARSE_JSON_OK:
				m_popProgress.setMsg("数据包解析完成!");
				break;
			case InitBean.INIT_NET_OK:
				m_popProgress.setMsg("网络请求完成!");
				break;
			default:
				// Any other code also closes the popup, so the progress indicator cannot stay on
				// screen after an unexpected message.
				m_popProgress.setMsg("未知问题!");
				m_popProgress.dissPopWindow();
				break;
			}
		}
	}
}
