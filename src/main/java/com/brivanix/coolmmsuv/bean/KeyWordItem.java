/*
 * Holds one keyword item: its title, favorite and expanded flags, SMS content, image file names,
 * thumbnail, type, type id and FwCount. The setters store values as given, with three exceptions:
 * the keyword is unescaped and trimmed, and the SMS content and image file names are trimmed.
 */
package com.brivanix.coolmmsuv.bean;

import java.io.Serializable;

public class KeyWordItem implements Serializable {

	private int m_iId;
	private String m_KeyWord;
	private String m_Title;
	private boolean m_bIsFav;
	private String m_Attr;
	/**
	 * These two start as empty strings, and their setters call trim, so the fields are never null.
	 * The setters need a non-null argument.
	 */
	private String m_SmsContent = "";
	private String m_imgFileNames="";
	private String m_Thumbnail;
	private String m_strType;
	private int m_iFwCount;
	private boolean m_bExpanded=false;
	
	private String  m_strTypeId;
	
	private String m_Content = null;
	
	public void setId(int Id){
		m_iId = Id;
	}
	public int getId(){
		return m_iId;
	}
	
	public void setKeyWord(String KeyWord){
		// Unescapes before it trims, so whitespace that unescaping produces, such as a trailing
		// CRLF turned into LF, is trimmed too. A null argument throws NullPointerException.
		m_KeyWord = delEscape(KeyWord).trim();
	}
	public String getKeyWord(){
		return m_KeyWord;
    }
	
	public void setSmsContent(String SmsContent){
		m_SmsContent = SmsContent.trim();
	}
	public String getSmsContent(){
		return m_SmsContent;
    }
	
	public void setImgFileNames(String ImgFileNames){
		m_imgFileNames = ImgFileNames.trim();
	}
	public String getImgFileNames(){
		return m_imgFileNames;
    }
	
	public void setTypeId(String TypeId){
		m_strTypeId = TypeId;
	}
	public String getTypeId(){
		return m_strTypeId;
    }
	
	/**
	 * Replacement order matters because &amp; is decoded before &lt;. For example, "&amp;lt;"
	 * first becomes "&lt;" and then "<". CRLF becomes LF.
	 */
	private String delEscape(String content){
		// replaceAll takes regex patterns, but none of these five patterns contains a regex
		// metacharacter, so each one matches literally.
		return content.replaceAll("&quot;", "\"").replaceAll("&amp;", "&")
		.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("\r\n", "\n");
	}
	
	public void setIsFav(boolean bIsFav){
		m_bIsFav = bIsFav;
	}
	public boolean IsFav(){
		return m_bIsFav;
    }
	
	public void setAttr(String Attr){
		m_Attr = Attr;
	}
	public String getAttr(){
		return m_Attr;
    }
	
	public void setThumbnail(String Thumbnail){
		m_Thumbnail = Thumbnail;
	}
	public String getThumbnail(){
		return m_Thumbnail;
    }

	public void setExpanded(boolean bExpanded){
		m_bExpanded = bExpanded;
	}
	public boolean isExpanded(){
		return m_bExpanded;
    }
	
	public void setFwCount(int FwCount){
		m_iFwCount = FwCount;
	}
	public int getFwCount(){
		return m_iFwCount;
    }
	
	public void setStrType(String strType){
		m_strType = strType;
	}
	
	public String getStrType(){
		return m_strType;
    }
	
	public void setTitle(String title){
		m_Title = title;
	}
	
	public String getTitle(){
		return m_Title;
    }
	
	public void setContent(String Content){
		m_Content = Content;
	}
	
	public String getContent(){
		return m_Content;
    }
}
