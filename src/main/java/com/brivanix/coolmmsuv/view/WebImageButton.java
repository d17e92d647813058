/*
 * Image button that shows an icon from a local cache file, fetching it over the network first when
 * the file is absent. A cached file is decoded on the calling thread. Otherwise the shared
 * ThreadPoolFactory pool copies the URL into the file, and the button's Handler posts the decode
 * back, so setImageBitmap runs on the thread that created the button.
 */
package com.brivanix.coolmmsuv.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;

import java.io.File;

/**
 * 从网络加载icon图片
 * 
 */
public class WebImageButton extends ImageButton {
    private static final String TAG = WebImageButton.class.getName();

    /**
     * Created with the button, so it is bound to the constructing thread's Looper; Handler() needs
     * a Looper on that thread.
     */
    private Handler handler = new Handler();

    public WebImageButton(Context context) {
        super(context);
    }

    public WebImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置图片Url
     * 
     * @param url 图片的URL
     */
    public void setImageUrl(final String url, final File cacheFile) {
        final File dir = cacheFile.getParentFile();
        // Creates the cache directory so the later copy into cacheFile has a place to write.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (cacheFile.exists()) {
            setImageBitmap(BitmapFactory.decodeFile(cacheFile.getAbsolutePath()));
        } else {
            ThreadPoolFactory.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        IOUtilsEx.copyUrl(url, cacheFile);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(BitmapFactory.decodeFile(cacheFile.getAbsolutePath()));
                            }
                        });
                    } catch (Exception e) {
                        // On failure nothing is posted and the button keeps its current image.
                        Log.e(TAG, "download iocn image error");
                    }

                }
            });

        }
    }

}
