/*
 * Holds what one tab needs: a tag, a name, an Intent and a default icon id. The constructor sets
 * all four, and each setter replaces one of them. The Intent is kept as the same reference the
 * caller passes in.
 */
package com.brivanix.coolmmsuv.bean;

import android.content.Intent;

public class TabInfo {

	private String m_strName;
	private String m_strTag;
	private Intent m_Intent;
	private int m_defaultIcon;
	
	public TabInfo(String strTag,String strName,Intent intent,int defaultIcon){
		m_strTag = strTag;
		m_strName = strName;
		m_Intent = intent;
		m_defaultIcon = defaultIcon;
		
	}
	
	public void setName(String strName) {
		m_strName = strName;
	}

	public String getName() {
		return m_strName;
	}

	public void setIntent(Intent intent) {
		m_Intent = intent;
	}

	public Intent getIntent() {
		return m_Intent;
	}

	public void setTag(String strTag) {
		m_strTag = strTag;
	}

	public String getTag() {
		return m_strTag;
	}
	
	public void setDefaultIcon(int defaultIcon) {
		m_defaultIcon= defaultIcon;
	}

	public int getDefaultIcon() {
		return m_defaultIcon;
	}
}
