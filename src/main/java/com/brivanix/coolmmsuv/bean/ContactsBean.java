/*
 * Holds one contact: an id, a name, one phone and a list of phones, a selection flag, a blacklist
 * flag and a pinyin char that PinYinComparator sorts on. Both flags start false, and the phone and
 * the phone list start null.
 */
package com.brivanix.coolmmsuv.bean;

import java.util.List;

public class ContactsBean {

	private int m_Id;
	private String m_strName;
	private String m_strPhone = null;
	
	private List<String> m_strPhones = null;

	private boolean m_bSelected=false;
	private boolean m_bBlackList=false;
	
	/**
	 * Zero until setPinyin runs, so in PinYinComparator unset contacts sort before any contact
	 * whose pinyin is set.
	 */
	private char pinyin = 0;
	
	public void setId(int id) {
		m_Id = id;
	}
	
	public int getId() {
		return m_Id;
	}
	
	public void setName(String strName) {
		m_strName = strName;
	}

	public String getName() {
		return m_strName;
	}

	public void setPhone(String strPhone) {
		m_strPhone = strPhone;
	}

	public String getPhone() {
		return m_strPhone;
	}
	
	public void setPhones(List<String> strPhones) {
		m_strPhones = strPhones;
	}

	public List<String> getPhones() {
		return m_strPhones;
	}
	
	public void setSelected(boolean bSelected) {
		m_bSelected = bSelected;
	}
	
	public boolean isSelected() {
		return m_bSelected;
	}
	
	public void setInBlackList(boolean bBlackList){
		m_bBlackList = bBlackList;
	}
	
	public boolean isInBlackList(){
		return m_bBlackList;
	}
	
	public void setPinyin(char pinyin) {
		this.pinyin = pinyin;
	}
	
	public char getPinyin() {
		return pinyin;
	}
}
