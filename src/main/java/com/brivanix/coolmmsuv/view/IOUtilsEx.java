/*
 * Downloads a URL over HTTP into a local file, copying the body in 8096-byte chunks, and rethrows
 * any failure after closing the streams and the connection.
 */
package com.brivanix.coolmmsuv.view;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class IOUtilsEx{
	
    private static int BUFFER_SIZE = 8096;
    
    public static void copyUrl(String srcUrl,File cacheFile) throws Exception {
        BufferedInputStream bis = null;
        HttpURLConnection httpUrl = null;

        FileOutputStream fos = null;

        byte[] buf = new byte[BUFFER_SIZE];
        int size = 0;
        URL url;
		try {
			url = new URL(srcUrl);
	        httpUrl = (HttpURLConnection)url.openConnection();
	    	httpUrl.setRequestProperty("User-agent", "CoolMMS Client");	
	    	// getResponseCode sends the request. Any status other than 200 throws an IOException
	    	// that carries the server's message, before the target file is opened.
	    	int ret = httpUrl.getResponseCode();      	    		
	    	if (HttpURLConnection.HTTP_OK != ret){
	    		String str = httpUrl.getResponseMessage();
	    		throw new IOException("FILE_NOT_FOUND: result:" + str);
	    	}
	        // The connection is already open after getResponseCode, so this call does not start a
	        // second request.
	        httpUrl.connect();
			bis = new BufferedInputStream(httpUrl.getInputStream());
			// The file is created or truncated only after a 200 response, so a failure while
			// reading can leave it partly written.
			fos = new FileOutputStream(cacheFile);
		    while((size = bis.read(buf)) != -1) {
		        fos.write(buf, 0, size);
		    }
			
		}catch (Exception e) {
			throw e;
		}finally {
			if (fos != null) fos.close();
			if (bis != null) bis.close();
			if (httpUrl != null) httpUrl.disconnect();
		}	
	}
    
}
