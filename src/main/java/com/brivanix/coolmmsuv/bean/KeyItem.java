/*
 * Plain holder for one matched keyword: an int id, an MMS id string and the key text. Each is
 * written by its setter and starts unset until then.
 */
package com.brivanix.coolmmsuv.bean;

/**
 * One keyword that the match found in a text. Each field stays unset until set.
 */
public class KeyItem {

	private int m_iId;
	private String m_Mmsid;
	private String m_Key;

	public void setId(int Id){
		m_iId = Id;
	}
	public int getId(){
		return m_iId;
	}

	public void setMmsid(String Mmsid){
		m_Mmsid = Mmsid;
	}

	public void setKey(String Key){
		m_Key = Key;
	}
	public String getKey(){
		return m_Key;
	}
}
