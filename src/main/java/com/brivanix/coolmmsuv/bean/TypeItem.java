/*
 * Holds one type entry as four strings: id, type, name and icon name. All four start null, and
 * each setter stores its argument unchanged.
 */
package com.brivanix.coolmmsuv.bean;

public class TypeItem {

	private String m_sId;
	private String m_Type;
	private String m_sName;
	private String m_sIconName;
	
	public void setId(String Id){
		m_sId = Id;
	}
	public String getId(){
		return m_sId;
    }
	
	public void setName(String Name){
		m_sName = Name;
	}
	public String getName(){
		return m_sName;
    }
	
	public void setIconName(String sIconName){
		m_sIconName = sIconName;
	}
	public String getIconName(){
		return m_sIconName;
    }
	
	public void setType(String type){
		m_Type = type;
	}
	public String getType(){
		return m_Type;
    }
}
