/*
 * Holds app-wide state in one lazily created instance: cached contacts, keyword items, hot search
 * keys, type items and a SystemSetBean, plus registered, charged, version and contacts-loaded
 * state. It also carries static URLs built on DOMAIN, the data directory path and status codes.
 * Callers get the instance through getInstance, call createDataDir before reading getDataDir, and
 * call destroy to empty the lists and reset some flags.
 */
package com.brivanix.coolmmsuv.bean;

import com.brivanix.coolmmsuv.control.Utils;

import java.io.File;
import java.util.ArrayList;

public class InitBean {
	/**
	 * Each URL_ constant below is DOMAIN plus a path, and all but URL_IDEA_SUBMIT end in '?', so
	 * callers can append query parameters. URL_GETMMS already carries mmsid=0&, so more parameters
	 * follow it directly.
	 */
	public static final String DOMAIN = "http://wap.coolmms.example/kx/";
	public static final String URL_MAIN = DOMAIN + "app/default.jsp?";
	public static final String URL_GETMMS = DOMAIN + "app/getmms.jsp?mmsid=0&";
	
	public static final String URL_SEND = DOMAIN + "app/send.jsp?";
	
	public static final String URL_SMS_FAV = DOMAIN + "app/fav_edit.jsp?";
	public static final String URL_QUERY_SMS = DOMAIN + "app/list.jsp?";
	public static final String URL_REG = DOMAIN + "app/reg.jsp?";
	public static final String URL_FILTER = DOMAIN + "app/getkeyword.jsp?";
	public static final String URL_LOG = DOMAIN + "app/mate.jsp?";
	public static final String URL_SET = DOMAIN + "app/set_edit.jsp?";

	public static final String URL_BLACKLIST = DOMAIN + "app/blackwhite.jsp?";
	public static final String URL_IDEA_SUBMIT = DOMAIN + "app/feedback.jsp";
		
	public static final String RESOURCE_BASE_URL = "http://coolmms.example/kx/";
	
	
	/**
	 * createDataDir picks one of these two paths as the data directory.
	 */
	public static final String SDCARD_DIR = "/sdcard/coolmms";
	public static final String NO_SDCARD_DIR = "/data/data/com.brivanix.coolmmsuv";
	public static final String PACKAGE_NAME = "com.brivanix.coolmmsuv";
	
	/**
	 * Each _OK code is non-negative, and each error code is BEGIN_OK minus a number in the 8000s,
	 * so every error code is negative; for example, LOAD_MAIN_ERROR = 0 - 8001 = -8001.
	 */
	public static final int BEGIN_OK = 0;
	public static final int LOAD_MAIN_OK = 1;
	public static final int LOAD_MAIN_ERROR = BEGIN_OK - 8001;
	
	public static final int LOAD_FAV_OK = 2;
	public static final int LOAD_FAV_ERROR = BEGIN_OK - 8002;
	
	public static final int ADD_FAV_OK = 3;
	public static final int ADD_FAV_ERROR = BEGIN_OK - 8003;
	
	public static final int DEL_FAV_OK = 4;
	public static final int DEL_FAV_ERROR = BEGIN_OK - 8004;
	
	public static final int LOAD_TYPEPAGE_OK = 5;
	public static final int LOAD_TYPEPAGE_ERROR = BEGIN_OK - 8005;
	
	public static final int LOAD_CONTACT_OK = 6;
	public static final int LOAD_CONTACT_ERROR = BEGIN_OK - 8006;
	
	
	public static final int LOADING_CONTACT = 8;
	public static final int QUERY_OK = 7  ;
	
	public static final int ERROR = BEGIN_OK - 8000;
	
	/**
	 * INIT_NET_OK and INIT_NET_ERROR share the magnitude 8103 and differ only in sign.
	 */
	public static final int INIT_NET_OK = 8103;
	
	public static final int INIT_NET_ERROR = BEGIN_OK - 8103;
	
	public static final int REGISTERED_OK = 8104;
	
	public static final int PARSE_JSON_OK = 101;
	public static final int PARSE_JSON_ERROR = BEGIN_OK - 8101;
	
	public static final int RESULT_ERROR = BEGIN_OK - 8102;
	
	public static final int SEND_OK = 1000;
	
	public static final int BUTTON_TEXT_SIZE = 16;
	
	/**
	 * Mutable static defaults shared by all callers, and any code may overwrite them.
	 */
	public static int displayHeight = 800;
	public static int displayWidth = 480;
	
	public static int picWidth = 176;
	public static int picHeight = 220;
	
	private String m_Uid = "";
	
	private ArrayList<ContactsBean> m_Contacts = null;
	private ArrayList<KeyWordItem> m_KeyWords = null;
	private ArrayList<String> m_HotSearchKey = null;
	
	private ArrayList<TypeItem> m_TypeItems = null;
	private SystemSetBean m_SetBean = null;
	
	private boolean m_bRegisted = false;
	private boolean m_bCharged = false;
	
	private int m_ilastVersion = 0;
	
	private boolean m_bLoadedContacts = false;
	
	private static InitBean m_inibean = null;  
	/**
	 * Static and null until createDataDir runs, so getDataDir returns null before that call.
	 */
	private static String m_DataDir;
	
	/**
	 * Private, so instances come only from getInstance. Every list starts empty, and the settings
	 * bean starts with all switches off.
	 */
	private InitBean(){
		m_Contacts = new ArrayList<ContactsBean>();
		m_KeyWords = new ArrayList<KeyWordItem>();
		m_HotSearchKey = new ArrayList<String>();
		
		m_TypeItems = new ArrayList<TypeItem>();
		m_SetBean = new SystemSetBean();
	   
    }
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static InitBean getInstance(){ 
		if (m_inibean == null) { 
			m_inibean = new InitBean(); 
		} 
	   return m_inibean; 
	}
	
	public void setSetBean(SystemSetBean setbean){
		m_SetBean=setbean;
	}
	
	public SystemSetBean getSetBean(){
		return m_SetBean;
	}
	
	public void createDataDir(){
		// Uses SDCARD_DIR when Utils.checkSDExist() returns true and NO_SDCARD_DIR otherwise. The
		// path goes into the static field so that getDataDir can return it.
		m_DataDir =  Utils.checkSDExist() ? SDCARD_DIR : NO_SDCARD_DIR;
		File destDir = new File(m_DataDir);
		// Creates the directory, with any missing parents, only when it does not exist yet.
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}
	
	public void setKeyWords(ArrayList<KeyWordItem> KeyWords){
		m_KeyWords = KeyWords;
	}
	public ArrayList<KeyWordItem> getKeyWords(){
		return m_KeyWords;
	}
	
	/**
	 * Keeps the caller's list object itself, so destroy later empties that same list.
	 */
	public void setContacts(ArrayList<ContactsBean> Contacts){
		m_Contacts = Contacts;
	}
	
	public ArrayList<ContactsBean> getContacts(){
		return m_Contacts;
	}
	
	public void setHotSearchKey(ArrayList<String> HotSearchKey){
		m_HotSearchKey = HotSearchKey;
	}
	
	public ArrayList<String> getHotSearchKey(){
		return m_HotSearchKey;
	}
	
	public void setTypeItems(ArrayList<TypeItem> TypeItems){
		m_TypeItems = TypeItems;
	}
	
	public ArrayList<TypeItem> getTypeItems(){
		return m_TypeItems;
	}
	
	public String getUid(){
		return m_Uid;
	}
	
	public static String getDataDir(){
		return m_DataDir;
	}
	
	/**
	 * Empties the four lists in place and resets the registered, version and contacts-loaded
	 * state. The uid, the charged flag and the settings bean keep their values. Each list must be
	 * non-null here, because clear is called on it.
	 */
	public void destroy(){
		m_Contacts.clear();
		m_KeyWords.clear();
		m_HotSearchKey.clear();
		m_TypeItems.clear();
		
		m_bRegisted = false;
		m_ilastVersion = 0;
		
		m_bLoadedContacts = false;
	}
	
	
	@Override  
    protected void finalize() {
		// Runs the same cleanup when the garbage collector finalizes the instance.
		destroy();  
	}
	
	public void setRegisted(boolean bRegisted) {
		m_bRegisted = bRegisted;
	}
	
	public boolean isRegisted() {
		return m_bRegisted;
	}
	
	public void setCharged(boolean bCharged) {
		m_bCharged = bCharged;
	}
	
	public boolean isCharged() {
		return m_bCharged;
	}
	
	public void setLastVersion(int ilastVersion) {
		m_ilastVersion = ilastVersion;
	}
	
	public int getLastVersion() {
		return m_ilastVersion;
	}
	
	public void setLoadedContacts(boolean bLoadedContacts) {
		m_bLoadedContacts = bLoadedContacts;
	}
	
	public boolean isLoadedContacts() {
		return m_bLoadedContacts;
	}
	
}
