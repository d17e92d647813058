/*
 * Static helpers for the app. It keeps a running sequence counter and looks up device and package
 * details. It stores key-value settings in the private "coolmms.ini" preferences file and opens
 * the platform SMS and MMS compose screens. Its string helpers handle phone numbers, file names,
 * MIME types and [IMG]...[/IMG] markup. sendMms uses getFileName, getMimeType and
 * InitBean.getDataDir to turn each image tag into an attachment URI. The setIni and getIni pairs
 * share one preferences file, and a key read with the getter of the other type falls back to the
 * default.
 */
package com.brivanix.coolmmsuv.control;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.brivanix.coolmmsuv.bean.InitBean;

import java.io.File;

public class Utils {
	/**
	 * All callers share this counter; getSeq returns the current value and then increments it, so
	 * the first call gives 45531 and the next 45532.
	 */
	private static int i_seq = 45531;

	public static int getSeq() {
		return i_seq++;
	}
	
	public static String getImei(Context c){
		TelephonyManager tm = (TelephonyManager) c.getSystemService(
				Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	public static int getVersion(Context c){
		int result = 0;
		try{
			// This looks up InitBean.PACKAGE_NAME rather than the caller's own package; if that
			// package is not found, the exception is swallowed and 0 is returned.
			result = c.getPackageManager().getPackageInfo(InitBean.PACKAGE_NAME, 0).versionCode;
		}catch(PackageManager.NameNotFoundException  e){	
		}
		return result;
	}
	
	public static String getVersionName(Context c){
		// This is returned unchanged when the package lookup fails.
		String result = "1.0";
		try{
			result = c.getPackageManager().getPackageInfo(InitBean.PACKAGE_NAME, 0).versionName;
		}catch(PackageManager.NameNotFoundException  e){	
		}
		return result;
	}
	
	public static String getImsi(Context c)
	{
		TelephonyManager tm = (TelephonyManager) c.getSystemService(
				Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
	
	public static void setIni(Context c, String key, String mode_value) {
		SharedPreferences sp = c.getSharedPreferences("coolmms.ini",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, mode_value);
		// commit writes synchronously and blocks the calling thread until the file is saved.
		editor.commit();
	}
	
	public static void setIni(Context c, String key, int mode_value) {
		SharedPreferences sp = c.getSharedPreferences("coolmms.ini",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, mode_value);
		editor.commit();
	}
	
	public static String getIniString(Context c,String key)
	{
		String result = "";
		try {
			// A missing key gives "", and the catch also turns a key stored as an int into ""
			// instead of a ClassCastException.
			result =  c.getSharedPreferences("coolmms.ini",
					Context.MODE_PRIVATE).getString(key, "") ;
		} catch (Exception e) {
		}
		return result;
	}
	
	public static int getIniInt(Context c,String key)
	{
		int result = 0;
		try {
			// A missing key gives 0, and a key stored as a string also ends in 0 through the
			// catch.
			result = c.getSharedPreferences("coolmms.ini",
					Context.MODE_PRIVATE).getInt(key, 0) ;
		} catch (Exception e) {
		}
		return result;
	}
	
	public static void sendSms(Context c,String mobileno,String smscontent)
	{
		Uri smsToUri = Uri.parse("smsto:"+mobileno);
		// ACTION_SENDTO with an smsto: URI opens a compose screen for that number, and "sms_body"
		// prefills the text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smscontent);  
		c.startActivity(intent);
	}
	
	public static String getMimeType(String filename){
	    // Only the text after the last dot is kept and lowercased; since the checks use endsWith,
	    // "Photo.JPEG" gives "jpeg" and image/jpeg, and a name with no dot is matched on its whole
	    // lowercased text.
	    int pos = filename.lastIndexOf('.');
	    if (pos > -1)
	    	filename=filename.substring(pos+1);
	    filename=filename.toLowerCase();
	    if (filename.endsWith("jpg") || filename.endsWith("jpeg") || filename.endsWith("jpe") )
	    	return  "image/jpeg";
	    else if (filename.endsWith("gif")){
	    	return  "image/gif";	    
	    }else if (filename.endsWith("png")){
	    	return  "image/png";	    	
	    }else if (filename.endsWith("bmp")){
	    	return  "image/x-ms-bmp";	    	
	    }else{
	    	return  "unknow";
	    }
	 }
	
	public static String getFileName(String file_path){
		// The result is the part after the last slash, so "pics/a.jpg" gives "a.jpg"; a path with
		// no slash comes back as it is.
		int pos = file_path.lastIndexOf('/');
		if (pos <0)
			return file_path;
		else
      		return file_path.substring(file_path.lastIndexOf('/') + 1) ;
	}
	
	// Content parts are split on [IMG] tags; text parts become the body, image parts the attachment
	public static void sendMms(Context c,String mobileno,String title,String content)
	{
		// split takes a regular expression, so the brackets are escaped; end is only used with
		// indexOf, stays literal, and its length of 6 skips past the closing tag.
		final String begin = "\\[IMG\\]"; 
	    final String end = "[/IMG]";
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
		        "mmsto", mobileno, null));
		// This flag lets the compose screen start from a context that is not an activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("address", mobileno);
		it.putExtra("compose_mode", false);
		it.putExtra("exit_on_sent", true);
		it.putExtra("subject", title);		
		// Text before the first tag becomes the first part, so "hi[IMG]a.jpg[/IMG]yo" splits into
		// "hi" and "a.jpg[/IMG]yo".
		String[] strs=content.split(begin);
		// The text parts, also those after an image, are joined into the body. All images write to
		// the same extra, so only the last image ends up in the intent.
		String body = "";
		for (int i=0;i<strs.length;i++)
		{
			int pos = strs[i].indexOf(end);
			if (pos<0)
				body = body + strs[i];
			else{
				// For example, the part "pics/a.jpg[/IMG]hi" gives the file name "a.jpg", the text
				// "hi" and the URI of a.jpg in the data dir, such as file:///sdcard/coolmms/a.jpg.
				String filename=getFileName(strs[i].substring(0,pos));
				String text=strs[i].substring(pos+end.length());
				body = body + text;
				Uri uri = Uri.fromFile(new File(InitBean.getDataDir()  + File.separator  + filename));
				it.putExtra(Intent.EXTRA_STREAM, uri);
				it.setType(getMimeType(filename));	
			}				
		}
		// The body is set once, after the loop, so it holds every text part in order.
		it.putExtra("sms_body", body);
		c.startActivity(it);
	}

	
	public static void showMsg(Context c,String msg)
	{
	    Toast toast = Toast.makeText(c, msg, Toast.LENGTH_LONG);
	    // The toast is centered and then moved 100 pixels up from the middle.
	    toast.setGravity(Gravity.CENTER, 0, -100);
	    toast.show();
	}
	
	public static String getShortPhoneNo(String mobile)
	{
		String pre = "86";		
		// Dashes and plus signs are stripped, then one leading "86", so "+86-13800000000" becomes
		// "13800000000"; a number without that prefix is only stripped.
		String s = mobile.replace("-","").replace("+", "");
		if (s.startsWith(pre))
			return s.substring(pre.length(),s.length());
		else	
			return s;
	}
	
	public static boolean checkPhoneNo(String mobile)
	{
		// Only the start of the string is checked, so "13" alone passes, while an empty string or
		// one still starting with "+86" fails.
		String[] pre = {"13","14","15","18"};		
		for (int i = 0;i <pre.length;i++)
		{
			if (mobile.startsWith(pre[i]))
				return true;
		}
		return false;
	}
	
	public static boolean checkSDExist(){
		String sdcard_state = Environment.getExternalStorageState();
		// Only fully mounted storage counts; a read-only mount returns false.
		return sdcard_state.equals(Environment.MEDIA_MOUNTED);
	}
	

	public static boolean ExistsUBB(String str) {
		String begin = "[IMG]";
		// This is a plain substring search, unlike the regex split in sendMms, so an opening tag
		// with no closing tag still counts.
		return (str.indexOf(begin) > -1);
	

}
	
	// Removes every [IMG]...[/IMG] block from the text
	public static String delUBB(String str) {
		String begin = "[IMG]";
		String end = "[/IMG]";
		int ibegin = str.indexOf(begin);
		// The end tag is searched from the begin index, so a closing tag before the first opening
		// one is skipped.
		int iend = str.indexOf(end, ibegin);
		// A tag that is not closed after it stays in the text.
		while (ibegin > -1 && iend > -1) {
			// end.length() + iend is one past the closing tag, so "a[IMG]x[/IMG]b" cuts
			// "[IMG]x[/IMG]" and leaves "ab"; replace also removes any identical block elsewhere
			// in the same pass.
			str = str.replace(str.substring(ibegin, end.length() + iend), "");
			ibegin = str.indexOf(begin);
			iend = str.indexOf(end, ibegin);
		}
		return str;
	}
	
	
	
	

}
