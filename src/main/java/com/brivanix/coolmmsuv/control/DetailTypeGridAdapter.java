/*
 * Builds one grid cell per array entry, each holding a single image button that loads from a fixed
 * remote base URL plus the entry's text and is cached as a file in the app data directory. The
 * array is kept both by ArrayAdapter and in m_objects, which getView indexes directly.
 */
package com.brivanix.coolmmsuv.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.brivanix.coolmmsuv.R;
import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.view.WebImageButton;

import java.io.File;

public class DetailTypeGridAdapter<T> extends ArrayAdapter<T> {
	
	T[] m_objects = null;
	
	/**
	 * Context
	 */
	Context m_context = null;
	
	/**
	 * constructor
	 * @param context
	 * @param objects
	 */
	public DetailTypeGridAdapter(Context context, int textViewResourceId,
			T[] objects) {
		super(context, textViewResourceId, objects);
		m_objects = objects;
		m_context=context;
	}
	
	/**
	 * getView
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new layout is built on every call and convertView is never reused, so each call
		// creates fresh views and a fresh image request.
		LinearLayout layout = new LinearLayout(m_context);

		String filename = m_objects[position].toString();
		System.out.println("filename="+filename);
		// Entries of 3 characters or fewer get no image, and the cell stays empty.
		if (filename.length() > 3){
			String remotePath = "http://content.example/kx/" + filename;
			filename = Utils.getFileName(filename);
			// The local cache path uses only the name returned by Utils.getFileName, while the
			// remote URL keeps the full entry text.
			String path =  InitBean.getInstance().getDataDir() + File.separator + filename;
			File file = new File(path);
			System.out.println("remotePath=" + remotePath + "+++file"+ file);
			WebImageButton webImage = new WebImageButton(m_context);
			webImage.setImageResource(R.drawable.sms_loading);
			webImage.setImageUrl(remotePath, file);
			webImage.setPadding(1, 1, 1, 1);
			layout.addView(webImage);
		}
		else{
			System.out.println("fuck=" + filename);
		}
		
				
		return layout;
	}
}
