package com.brivanix.coolmmsuv.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Joins images side by side, left to right in array order, and writes the result as a JPEG under
 * m_LocalPath.
 */
public class CombinePic {   
	private String [] m_PicArray = null;
	private String m_outputFilename;
	private String m_SrcPath;
	private String m_LocalPath;
	    
    public CombinePic(String [] PicArray,String SrcPath, String LocalPath,String outputFilename) {
		this.m_PicArray = PicArray;
		this.m_outputFilename = outputFilename;
		this.m_SrcPath = SrcPath;
		this.m_LocalPath = LocalPath;
	}

    /**
     * combineType is not read. Every picture must already be on disk under m_LocalPath. If any one
     * is missing or under 3000 bytes, the run ends and nothing is written.
     */
    public void doCombine(int combineType){
    	String filename = m_PicArray[0];
    	String remotePath = m_SrcPath + filename;
		filename = Utils.getFileName(filename);
		String path = m_LocalPath + File.separator + filename;
		File file = new File(path);
		if (file.exists() && file.length() >= 3000){
			Bitmap orgBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			System.out.println("orgcombine!!!!!!!!" + "remotePath=" + remotePath + "+++file" + file);
			// Index 0 is the base image, so joining starts at 1. Entries of 3 characters or fewer
			// are passed over and leave no gap.
			for (int position = 1; position < m_PicArray.length; position++) {
				System.out.println("position=" + position);
				filename = m_PicArray[position];
				System.out.println("filename=" + filename);
				if (filename != null && filename.length() > 3){
					
					remotePath = m_SrcPath + filename;
					filename = Utils.getFileName(filename);
					path = m_LocalPath + File.separator + filename;
					File file1 = new File(path);
					if (!file1.exists() || file1.length() < 3000){
						System.out.println("infile nonono!!!");
						return;
					}
					System.out.println("combine!!!!!!!!" + "remotePath=" + remotePath + "+++file" + file1);
					Bitmap combineBitmap = BitmapFactory.decodeFile(file1.getAbsolutePath());
					// Each pass widens the image: a 100x50 base plus an 80x60 picture gives
					// 180x50. If a decode fails, createBitmap returns null, later passes stay
					// null, and saveMyBitmap then writes nothing.
					orgBitmap = createBitmap(orgBitmap,combineBitmap);
				}
				else{
					System.out.println("fuck=" + filename);
				}
			}
			System.out.println("orgBitmap" +  orgBitmap);
			try {
				saveMyBitmap(orgBitmap, m_LocalPath, m_outputFilename);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("write errow:" + orgBitmap + "----" + m_LocalPath + "----" + m_outputFilename);
			}
			System.out.println("write done:" + orgBitmap + "----" + m_LocalPath + "----" + m_outputFilename);
		}
		else{
			System.out.println("outfile nonono!!!");
			return;
		}
	}
	
    /**
     * Places watermark to the right of src in a new bitmap.
     * @param src
     * @param watermark
     * @return the combined bitmap, or null if either input is null
     */
    private Bitmap createBitmap(Bitmap src, Bitmap watermark) {
        if (src == null || watermark == null) {
            return null;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        int ww = watermark.getWidth();
        //create the new blank bitmap
        Bitmap newb = Bitmap.createBitmap(w+ww, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        //draw src into
        cv.drawBitmap(src, 0, 0, null);
        //draw watermark into
        cv.drawBitmap(watermark, w, 0, null);
        //save all clip
        cv.save(Canvas.ALL_SAVE_FLAG);
        //store
        cv.restore();
        return newb;
    }

    public void saveMyBitmap(Bitmap srcBitmap, String LocalPath, String bitName) throws IOException {
    	if (srcBitmap != null){
    		// ".jpg" is always appended to bitName. An existing file of that name is opened again
    		// and overwritten.
    		File f = new File(LocalPath + File.separator  + bitName +".jpg" );
    		f.createNewFile();
    		FileOutputStream fOut = null;
    		try {
    			fOut = new FileOutputStream(f);
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    			throw e;
    		}
    		// The image is written as JPEG at quality 80.
    		srcBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
    		try {
    			fOut.flush();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		try {
    			fOut.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }
}
