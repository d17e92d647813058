/*
 * Holds one log entry as four plain strings: keyword, date-time, mobile and MmStatus. Every field
 * starts null, and each setter stores its argument without checking or converting it.
 */
package com.brivanix.coolmmsuv.bean;

public class LogItem {

	private String m_Keyword;
	private String m_DateTime;
	private String m_Mobile;
	private String m_MmStatus;
	
	public void setKeyword(String keyword){
		m_Keyword = keyword;
	}
	public String getKeyword(){
		return m_Keyword;
    }
	
	public void setMobile(String mobile){
		m_Mobile = mobile;
	}
	public String getMobile(){
		return m_Mobile;
    }
	
	public void setDateTime(String dateTime){
		m_DateTime = dateTime;
	}
	public String getDateTime(){
		return m_DateTime;
    }
	
	public void setMmStatus(String mmstatus){
		m_MmStatus = mmstatus;
	}
	public String getMmStatus(){
		return m_MmStatus;
    }
}
