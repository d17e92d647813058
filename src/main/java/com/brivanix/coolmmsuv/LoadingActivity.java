/*
 * Splash screen that loads startup data and then opens CoolMms. onCreate stores the screen size
 * and starts two background threads. One fetches and parses a JSON bootstrap document into the
 * shared InitBean singleton. The other reads phone contacts into the same bean. Only the network
 * thread reports back: it posts a result code to LoadHandler on the UI thread, which updates the
 * status text and calls changeActivity. A persisted run_flag, set to 1 at start and cleared by the
 * back key, decides whether that final step opens the main screen or quits.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.ContactsBean;
import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.bean.NameComparator;
import com.brivanix.coolmmsuv.bean.SystemSetBean;
import com.brivanix.coolmmsuv.bean.TypeItem;
import com.brivanix.coolmmsuv.control.ButtonAction;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.net.HttpSend;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {

	ProgressBar m_ProgressBar;
	TextView m_StatusText;
	ImageView m_mainlogo;
	ImageView m_otherlogo;
	/**
	 * Kept so the nested thread and handler classes can name the activity without a qualified
	 * this.
	 */
	Activity m_Activity = this;
	/**
	 * Both loader threads are given this singleton and fill its lists, so the next screen reads
	 * what they loaded.
	 */
	InitBean m_InitBean = InitBean.getInstance();
	/**
	 * Created during activity construction on the main thread, so the no-argument Handler binds to
	 * the main Looper and handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new LoadHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Stored in static fields before any layout so later screens can size views from them.
		InitBean.displayHeight = dm.heightPixels;
		InitBean.displayWidth = dm.widthPixels;

		String tipsText = "手机屏幕的分辨率为："+InitBean.displayWidth+"X"+InitBean.displayHeight;
		
		System.out.println(tipsText);

		MobclickAgent.onError(this);

		setContentView(R.layout.loading_main);

		RelativeLayout main_panel = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
		main_panel.setBackgroundResource(R.drawable.mainbg);
		main_panel.setBackgroundColor(Color.WHITE);
		m_mainlogo = (ImageView) findViewById(R.id.mainbg);
		m_mainlogo.setImageResource(R.drawable.mainlogo);

		m_ProgressBar = (ProgressBar) findViewById(R.id.loadProgressBar);
		m_StatusText = (TextView) findViewById(R.id.TextView01);
		m_ProgressBar.setVisibility(View.VISIBLE);
		
		// 获控登陆uid
		String strUid = Utils.getImsi(this);
		
		// 创建数据存放目录
		InitBean initbean = InitBean.getInstance();
		initbean.createDataDir();
		
		initbean.destroy() ;
		
		// 加载网络数据
		loadMain(m_Activity, m_InitBean, strUid);
		
		// 加载手机本地数据
		loadContactData(m_Activity, m_InitBean);
		
		// This runs after both threads have started, yet it always shows first: their messages are
		// handled on this same UI thread, which is busy until onCreate returns.
		m_StatusText.setText("正在准备装载网络数据");
		
		// changeActivity reads this flag once loading ends; onBackPressed resets it to 0 in the
		// meantime.
		Utils.setIni(this, "run_flag", 1);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * flag below 2 (LOAD_MAIN_ERROR passes 0) leaves through ButtonAction.backPress with a network
	 * error. With 2, the main screen opens only if run_flag is still 1; otherwise a cancellation
	 * message is shown and the activity finishes.
	 */
	private void changeActivity(int flag) {

		if (flag < 2) {
			ButtonAction.backPress(this, false, "无法连接到网络, 请检查网络设置后再次登陆");
		} else {
			
			if (Utils.getIniInt(this, "run_flag")==1){
				Intent intent = new Intent();
				intent.setClass(this, CoolMms.class);
				startActivity(intent);
				finish();
			}
			else
			{
				Utils.showMsg(this, "程序已被取消!");
				finish() ;
			}
		}
	}

	/**
	 * Fire-and-forget: the contact thread posts no message, so moving on never waits for it.
	 * Completion is only visible through setLoadedContacts on the bean.
	 */
	private void loadContactData(Context context, InitBean init_bean) {
		
		class LoadContactThread extends Thread {
			private InitBean m_InitBean;

			public LoadContactThread(Context context, InitBean init_bean) {
				m_InitBean = init_bean;
			}

			@Override
			public void run() {
				
					loadContacts(m_InitBean.getContacts());
					// Set even when sorting failed, because loadContacts swallows the comparator
					// exception.
					m_InitBean.setLoadedContacts(true) ;
				
			}

			/**
			 * Walks every contact and, if HAS_PHONE_NUMBER is above 0, runs a second query for
			 * that contact's phone rows. Each number is shortened with Utils.getShortPhoneNo and
			 * must pass Utils.checkPhoneNo. Each accepted number becomes its own ContactsBean with
			 * a one-element phones list. A contact with two distinct valid numbers therefore
			 * yields two beans sharing id and name.
			 */
			public void getContact(ArrayList<ContactsBean> contacts) { 
				        
		        Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			        
			        if (cur.moveToFirst()) { 
			            int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);   
			            int displayNameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			
			            do { 
			                // Get the field values 
			                int contactId = cur.getInt(idColumn); 
			                String disPlayName = cur.getString(displayNameColumn); 
			                int phoneCount = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)); 
			                    
			                  // Add every valid, not yet listed phone number of this contact
			                  if (phoneCount > 0) { 
			                      Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null); 
			                        if (phones.moveToFirst()) { 
			                            do {
			                            	String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				                        	phoneNumber = Utils.getShortPhoneNo(phoneNumber);
				                        	if (Utils.checkPhoneNo(phoneNumber)) {
				                        		// Duplicates are checked across all contacts, not
				                        		// just this one. A number listed under two contacts
				                        		// is kept only with the first one the cursor
				                        		// returns.
				                        		if (!existsContacts(contacts, phoneNumber)) {
					                        		ContactsBean cb = new ContactsBean();
													cb.setId(contactId);																						
													cb.setName(disPlayName);
													cb.setPhone(phoneNumber);
													ArrayList<String> lphones = new ArrayList<String>();
													lphones.add(phoneNumber);
													cb.setPhones(lphones);
													contacts.add(cb);
				                        		}
				                        	}
			                            } while (phones.moveToNext());
			                        }    
			                        phones.close();
			                  }
			               } while (cur.moveToNext());    
			          } 
			          cur.close();
			    }
			
				/**
				 * Linear scan over the beans' primary phone. Since each bean holds one number,
				 * this covers every number already added, at quadratic cost over the whole load.
				 */
				private boolean existsContacts(ArrayList<ContactsBean> contacts, String mobile) {
					
					boolean result = false;
					
					for (int i = 0; i < contacts.size(); i++) {
						
						ContactsBean bean = contacts.get(i) ;
						
						if (bean.getPhone().equals(mobile)) {
							result = true;
							break;
						}						
					}
					
					return result;
				}

				private int loadContacts(ArrayList<ContactsBean> contacts) {
					int result = 0;
					if (contacts != null) {
						// Clearing first means a repeated load replaces the list instead of
						// appending to it.
						contacts.clear();
					}
					getContact(contacts);
					try {
						NameComparator comp = new NameComparator();
						// An ArrayIndexOutOfBoundsException thrown from NameComparator is ignored.
						// The list then keeps whatever order the sort left it in.
						Collections.sort(contacts, comp);
					} catch (ArrayIndexOutOfBoundsException ex) {
					}

					return result;
				}
		}
			
		LoadContactThread lct = new LoadContactThread(context, init_bean);
		lct.start();
	}

	private void loadMain(Context context, InitBean init_bean, String uid) {

		class LoadMainThread extends Thread {
			private Context m_Context;
			private String m_Uid;
			private InitBean m_InitBean;

			public LoadMainThread(Context context, InitBean init_bean,
					String uid) {
				m_Context = context;
				m_Uid = uid;
				m_InitBean = init_bean;
			}

			@Override
			public void run() {
				Message m;
				// 装载数据
				int result = loadMainData(m_Context);
				// Mapping of codes: loadMainData returns 1 for success and 0 for an empty or
				// missing response. Any other value, such as PARSE_JSON_ERROR, is forwarded
				// unchanged as the message's what code.
				if (result > 0) {
					// 发送装载成功的信号
					m = mHandler.obtainMessage(InitBean.LOAD_MAIN_OK);
					mHandler.sendMessage(m);
				} else {
					if (result == 0) {
						// 发送加载失败的信号
						m = mHandler.obtainMessage(InitBean.LOAD_MAIN_ERROR);
						mHandler.sendMessage(m);
					} else
					{
						m = mHandler.obtainMessage(result);
						mHandler.sendMessage(m);
					}
						
				}
			}

			/**
			 * Builds the request from the stored uid and the Mobile value saved by an earlier
			 * registered response. It retries on empty replies, then dispatches each DATA element
			 * to a parser by its key.
			 */
			private int loadMainData(Context context) {
				int result = 0;
				int nRetry = 0;
				// On a first run this can be empty. It is filled from the MOBILE field when the
				// server reports the user as registered.
				String mobile = Utils.getIniString(context, "Mobile") ;

				String url = "http://wap.service.example/kx/app/default.jsp?uid=" + m_Uid + "&cat=1"+"&mobile="+mobile;
				System.out.println(url);

				HttpSend hc = new HttpSend();
				String s;
				
				// Up to four attempts until a non-empty response arrives
				while (true){
					s = hc.connectURL("GBK", url, "", "application/x-www-form-urlencoded", "en-US", false);
					nRetry++;
					// nRetry counts calls made. After four empty or null replies, nRetry is 4
					// (above 3) and the loop stops; a non-empty reply stops it at once.
					if ((nRetry > 3) || ((s != null) && ( !s.equals("")))) break;
				}

				if (s == null || s .equals("")) return result;
				
				// 分析返回数据
				
				try {
					JSONObject datas = new JSONObject(s);		
					JSONArray root = datas.getJSONArray("DATA");					
					for (int i = 0; i < root.length(); i ++ ) {
						JSONObject json_obj = root.getJSONObject(i);
						// Each DATA element is matched against the keys in this order and handled
						// by the first key it contains. An element holding both MESSAGE and HOTTAG
						// is parsed only as MESSAGE.
						if (json_obj.has("MESSAGE")) {
							JSONArray json_array = json_obj.getJSONArray("MESSAGE") ;
							// The parsers append to the bean's lists without clearing them. Their
							// return values are ignored.
							this.parseKeyWord(json_array, m_InitBean.getKeyWords()) ;
						} else if (json_obj.has("HOTTAG")) {
							JSONArray json_array = json_obj.getJSONArray("HOTTAG") ;
							this.parseSearchKey(json_array, m_InitBean.getHotSearchKey()) ;
						} else if (json_obj.has("CATEGORY")) {
							JSONArray json_array = json_obj.getJSONArray("CATEGORY");
							this.parseCategory(json_array, m_InitBean.getTypeItems()) ;
						} else if (json_obj.has("MEMBERSET")) {
							JSONArray json_array = json_obj.getJSONArray("MEMBERSET");
							this.parseSetting(json_array, m_InitBean.getSetBean()) ;
						} else if (json_obj.has("VERSIONID")) {
							int iversion = json_obj.getInt("VERSIONID") ;
							m_InitBean.setLastVersion(iversion) ;
						} else if (json_obj.has("ISCHR")) {
							// Only the value 2 counts as true here and for ISREG; every other
							// number is false.
							m_InitBean.setCharged(json_obj.getInt("ISCHR") == 2) ;
						} else if (json_obj.has("ISREG")) {
							boolean registered = json_obj.getInt("ISREG") == 2;
							m_InitBean.setRegisted(registered) ;
							
							if (registered) {
								// 返回了注册信息 , 则快速注册 
								String suid = Utils.getIniString(m_Context, "uid") ;
								String smobile = json_obj.getString("MOBILE") ;
								// An existing uid is kept; the IMSI is stored only when none is
								// saved yet. Mobile is overwritten on every registered reply.
								if (suid .equals("")) {
									Utils.setIni(m_Context, "uid", Utils.getImsi(m_Context));
								}
								Utils.setIni(m_Context, "Mobile", smobile);								
							}
						}						
					}					
					// Success means every element parsed. A JSONException part-way through skips
					// this line and yields PARSE_JSON_ERROR, but items already appended to the
					// bean's lists stay there.
					return 1;
				} catch (JSONException e) {
					e.printStackTrace();
					result = InitBean.PARSE_JSON_ERROR;
				}
				
				return result; 
			}
			
			// 分析初始化数据
			
			private int parseKeyWord(JSONArray array, ArrayList<KeyWordItem> keywords) throws JSONException {
				
				int result = 0;
					for (int i = 0; i < array.length(); i++) {
						JSONObject jitem = (JSONObject)array.get(i);
						KeyWordItem kitem = new KeyWordItem(); 
						kitem.setId(jitem.getInt("ID"));
						kitem.setTypeId(jitem.getString("CATID"));
						kitem.setStrType(jitem.getString("CAT"));
						kitem.setAttr(jitem.getString("TYPE"));
						kitem.setTitle(jitem.getString("TITLE"));
						kitem.setKeyWord(jitem.getString("DETAIL"));
						kitem.setFwCount(jitem.getInt("FWCOUNT"));
						kitem.setThumbnail(jitem.getString("THUMBNAIL"));
						// ISFAV must equal 1 to mark a favourite, unlike the 2 used for ISCHR and
						// ISREG.
						kitem.setIsFav(jitem.getInt("ISFAV") == 1);
						keywords.add(kitem) ;						
					}
				return result;
			}
			public int parseSearchKey(JSONArray array, ArrayList<String> searchkey) throws JSONException {
				
				int result = 0;
				for (int i = 0; i < array.length(); i++) {
					JSONObject jitem = (JSONObject)array.get(i);
					searchkey.add(jitem.getString("KEYWORD")) ;
				}
				return result;
			}
			
			public int parseCategory(JSONArray array, ArrayList<TypeItem> types) throws JSONException {
				
				int result = 0;

				// 将 json 数组转换为 Item 对象
				for (int i = 0; i < array.length(); i++) {
					JSONObject jitem = (JSONObject)array.get(i);
					TypeItem titem = new TypeItem() ;
					titem.setId(jitem.getString("PLUG")) ;
					titem.setName(jitem.getString("CAT")) ;
					titem.setType(jitem.getString("TYPE")) ;
					titem.setIconName(jitem.getString("THUMBNAIL")) ;
					types.add(titem) ;
					
				}
					
				return result;
			}
			
			/**
			 * Every entry writes the same three switches, so with several entries the last one
			 * wins. A value turns a switch on only when it is exactly "Y".
			 */
			public int parseSetting(JSONArray array, SystemSetBean setting) throws JSONException {
				
				int result = 0;
				
				for (int i = 0; i < array.length(); i++) {
					JSONObject jitem = (JSONObject)array.get(i);
					setting.setOraSwitch(jitem.getString("KXSOURON").equals("Y"));
					setting.setSwitch(jitem.getString("KXON").equals("Y"));
					setting.setTarSwitch(jitem.getString("KXDESTON").equals("Y"));
				}
				
				return result ;
			}
		}

		LoadMainThread lmt = new LoadMainThread(context, init_bean, uid);
		lmt.start();

	}

	class LoadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// LOADING_CONTACT and LOAD_CONTACT_OK only change the status text and leave the screen
			// in place.
			switch (msg.what) {
			case InitBean.LOAD_MAIN_OK:
				m_StatusText.setText("装载网络数据完成");
				changeActivity(2);
				break;
			case InitBean.LOAD_MAIN_ERROR:
			case InitBean.ERROR:
				m_StatusText.setText("无法载入网络数据, 请稍候再试");
				changeActivity(0);
				break;
			// Leaves through backPress with the parse message and never calls changeActivity, so
			// run_flag is not consulted.
			case InitBean.PARSE_JSON_ERROR:
				m_StatusText.setText("数据格式解析错误!");
				ButtonAction.backPress(m_Activity, false, "数据格式解析错误!");
				break;				
			case InitBean.LOADING_CONTACT:
				m_StatusText.setText("正在初始化数据列表");
				break;
			case InitBean.LOAD_CONTACT_OK:
				m_StatusText.setText("初始化数据列表完成");
				break;
			}
		}
	}
	 @Override
	    public void onBackPressed()
	    {
		 // Does not call super, so back does not close the screen during loading. It only marks
		 // the run as cancelled, and changeActivity then finishes instead of opening CoolMms once
		 // loading succeeds.
		 Utils.setIni(this, "run_flag", 0);
	    }
}
