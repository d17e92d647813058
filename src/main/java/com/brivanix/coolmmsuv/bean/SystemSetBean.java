package com.brivanix.coolmmsuv.bean;

/**
 * Three independent on/off settings, all false by default. InitBean holds one, and its destroy
 * leaves it unchanged.
 */
public class SystemSetBean {
	private boolean m_bSwitch = false;
	private boolean m_bOraSwitch = false;
	private boolean m_bTarSwitch = false;
	
 	public void setSwitch(boolean bSwitch) {
		m_bSwitch = bSwitch;
	}
	
	public boolean isSwitch() {
		return m_bSwitch;
	}
	
	public void setOraSwitch(boolean bOraSwitch) {
		m_bOraSwitch = bOraSwitch;
	}
	
	public boolean isOraSwitch() {
		return m_bOraSwitch;
	}
	
	public void setTarSwitch(boolean bTarSwitch) {
		m_bTarSwitch = bTarSwitch;
	}
	
	public boolean isTarSwitch() {
		return m_bTarSwitch;
	}
}
