/*
 * Supplies Gallery items as image buttons. Each button loads a named picture from a fixed remote
 * base URL, keeps a local cache file in the app data directory, and is sized at the picture's
 * aspect ratio.
 */
package com.brivanix.coolmmsuv.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brivanix.coolmmsuv.R;
import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.view.WebImageButton;

import java.io.File;

/**
 * <p>Description: 图片适配器</p>
 */
public class ImageViewAdapter extends BaseAdapter { //所起的任务相当于为写一个Adapter类，Gallery只是应用了它。
	private Context mContext;
	private String[] mimgNameArray;
	
	public ImageViewAdapter(Context c, String[] imgNameArray) {
		mContext = c;
		this.mimgNameArray = imgNameArray;
	}
	public int getCount() {
		return mimgNameArray.length;
	}
	/**
	 * Returns the position itself, not the file name at that position.
	 */
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) { //根据position返回相应的ImageView控件
		WebImageButton iv;
		// The modulo wraps any position past the array end back to its start; with 5 names,
		// position 7 shows name 2.
		int index = position % mimgNameArray.length;
		String filename = mimgNameArray[index];
		// Entries of 3 characters or fewer get an empty view.
		if (filename.length() > 3){
			String remotePath = "http://content.example/kx/" + filename;
			filename = Utils.getFileName(filename);
			String path =  InitBean.getInstance().getDataDir() + File.separator + filename;
			File file = new File(path);
			iv = new WebImageButton(mContext);
			iv.setImageResource(R.drawable.sms_loading);
			iv.setImageUrl(remotePath, file);
			iv.setPadding(1, 1, 1, 1);
			// Height is displayHeight * 0.4 and width scales it by picWidth / picHeight in double
			// before truncation; with displayHeight 800, picWidth 300 and picHeight 400 the item
			// is 240 wide and 320 high.
			Gallery.LayoutParams lp = new Gallery.LayoutParams((int)(InitBean.displayHeight * 0.4 * InitBean.picWidth / InitBean.picHeight),(int)(InitBean.displayHeight * 0.4));
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY); //要控制图片缩放大小，还要调用setScaleType方法。
		}
		else{
			System.out.println("fuck=" + filename);
			iv = new WebImageButton(mContext);
		}
		return iv;
	}
}
