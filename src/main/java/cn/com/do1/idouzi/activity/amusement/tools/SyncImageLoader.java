/*
 * Loads drawables from URLs on background threads and hands them to a listener on the thread that
 * built the loader. A request tries a memory cache of soft references keyed by URL, then a file on
 * external storage named by the URL's MD5, then the network. lock and unlock pause and resume
 * pending requests. After lock clears firstLoad, setLoadLimit decides which type values may load.
 * toFormatBitmap reads a cached file back, scaled to the screen.
 */
package cn.com.do1.idouzi.activity.amusement.tools;

import cn.com.do1.idouzi.common.DebugTool;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SyncImageLoader {
    private Object lock = new Object() ;  
    private boolean mAllowLoad = true ;  
    private boolean firstLoad = true ;  
    /**
     * These two fields form an inclusive range of type values allowed to load while firstLoad is
     * false; both start at 0.
     */
    private int mStartLoadLimit = 0 ;  
    private int mStopLoadLimit = 0 ; 

private Map<String, SoftReference<Drawable> > imageCache;  

public SyncImageLoader() 
{ 
   imageCache= Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>()); 
} 

public void setLoadLimit(int startLoadLimit,int stopLoadLimit){ 
   // An inverted range is ignored and the old limits stay. For example, (5, 12) lets types 5
   // through 12 load.
   if(startLoadLimit > stopLoadLimit){ 
     return; 
   } 
   	mStartLoadLimit = startLoadLimit ; 
   	mStopLoadLimit = stopLoadLimit ; 
} 

public void restore(){
	// Reopens loading and sets firstLoad again, so requests load regardless of the limits.
	mAllowLoad = true ; 
	firstLoad = true ; 
} 

public void lock(){ 
   // Pauses new and waiting requests. Because firstLoad is cleared, only types within the load
   // limits load after unlock.
   mAllowLoad = false ; 
   firstLoad = false ; 
} 

//告诉图像加载器,加载   
public void unlock(){ 
   mAllowLoad = true ; 
   synchronized (lock) { 
     lock.notifyAll();   
  	} 
} 

/**
 * The Handler is created with the constructing thread's looper, so the loader must be built on a
 * looper thread such as the UI thread, and every listener call runs there.
 */
final Handler handler = new Handler();

public void loadImage(final Integer type, final String imageUrl, final OnImageLoadListener listener) {

    new Thread() {
        public void run() {
            if (!mAllowLoad) {
                DebugTool.d("prepare to load");
                synchronized (lock) {
                    try {
                        // The flag is checked again while holding the lock. An unlock that ran
                        // between the first check and here is therefore not slept through, since
                        // unlock sets the flag before it notifies under the same lock.
                        if (!mAllowLoad) lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (mAllowLoad && firstLoad) {
                loadImage(imageUrl, type, listener);
            }

            if (mAllowLoad
                    && type <= mStopLoadLimit
                    && type >= mStartLoadLimit)
                loadImage(imageUrl, type, listener);
        }
    }.start();
}

private void loadImage(final String imageUrl, final Integer type, final
OnImageLoadListener listener){
	if(imageCache.containsKey(imageUrl)){ 
		SoftReference<Drawable> softReference = imageCache.get(imageUrl); 
		// A cached entry whose drawable has been reclaimed falls through to a fresh load below.
		final Drawable drawable = softReference.get(); 
		if(drawable != null){
            new Thread() {
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // onImageLoad is skipped if loading was locked between the load and
                            // the post.
                            if (mAllowLoad) listener.onImageLoad(type, drawable);
                        }
                    });
                }
            }.start();

		    return ;
		}
	}
        try {
            // A failed load yields null here. Null is not cached but is still passed to
            // onImageLoad.
            final Drawable drawable = loadImageFromUrl(imageUrl);

            if (drawable != null) imageCache.put(imageUrl, new SoftReference
                    <Drawable>(drawable));

            new Thread() {
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mAllowLoad) listener.onImageLoad(type, drawable);
                        }
                    });
                }
            }.start();
        } catch (IOException e) {
            new Thread() {
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(type);
                        }
                    });
                }
            }.start();

            e.printStackTrace();
        }
}

public static Drawable loadImageFromUrl(String url) throws
IOException {
    Drawable drawable = null ;
    try {
        DebugTool.d(url) ;
        if (!TextUtils.isEmpty(url)) {
            // Each backslash becomes a slash, so "a\b.png" becomes "a/b.png", and the cache file
            // name is taken from this normalized URL. A null or empty URL returns null.
            url = url.replaceAll("\\\\", "/") ;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ){
                File cacheFile = new File(Environment.getExternalStorageDirectory() + "/idouzi/" + MD5.getMD5(url)) ;
                if (!cacheFile.exists()) {
                    URL m = new URL(url);
                    InputStream i = m.openStream();
                    DataInputStream in = new DataInputStream(i);

                    // Written aside and renamed, so a parallel load of the same picture never reads half a file.
                    File part = File.createTempFile("img", ".part", cacheFile.getParentFile());
                    FileOutputStream out = new FileOutputStream(part);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    try {
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } catch (IOException e) {
                        part.delete();
                        throw e;
                    } finally {
                        out.close();
                        in.close();
                    }
                    part.renameTo(cacheFile);

                    FileInputStream fis = new FileInputStream(cacheFile);
                    drawable = Drawable.createFromStream(fis, "src");
                    fis.close();
                } else {
                    FileInputStream fis = new FileInputStream(cacheFile) ;
                    drawable = Drawable.createFromStream(fis, "src") ;
                    fis.close();
                }

            } else {

                // Without mounted external storage, the image is streamed directly and nothing is
                // cached on disk.
                URL m = new URL(url);
                InputStream i = m.openStream();
                drawable = Drawable.createFromStream(i, "src");
                i.close();
            }
        }
    } catch (Exception e) {
        // Any failure, including a network error, is logged and ends in a null return.
        DebugTool.d(e.getMessage());
    }
    return drawable;
}

    public static Bitmap toFormatBitmap(WindowManager wmManager, String picUrl) {
        // Reads only the disk cache file for picUrl, so the image must have been cached first.
        String path = Environment.getExternalStorageDirectory() + "/idouzi/" + MD5.getMD5(picUrl) ;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
		/* 只读取图片的宽高 */
        BitmapFactory.decodeFile(path,opts);

        int nOutWidth = opts.outWidth;
        int nOutHeight = opts.outHeight;

		/* 记录手机显示屏的高宽 */
            Display d = wmManager.getDefaultDisplay();
            int oWidth = d.getWidth();
            int oHeight = d.getHeight();

		/*
		 * 竖图以宽为标准、横图以高为标准计算缩放比例
		 */
            opts.inSampleSize = 1;
            // A portrait image is scaled by width and a landscape or square one by height, and
            // only when it is at least the screen size. For example, 1440x2560 on a 720-wide
            // screen gives inSampleSize 2, while 2000x1200 on a 1280-high screen stays at 1.
            if (nOutWidth < nOutHeight) {
                if (nOutWidth >= oWidth) {
                    opts.inSampleSize =  nOutWidth / oWidth;

                }
            } else {
                if (nOutHeight >= oHeight) {
                    opts.inSampleSize = nOutHeight / oHeight;
                }
            }
            opts.inJustDecodeBounds = false;
            // 生成位图对象
            return BitmapFactory.decodeFile(path,opts);
    }

/**
 * t is the type value given to loadImage, so a caller can match each result to its request.
 */
public interface OnImageLoadListener { 
	public void onImageLoad(Integer t, Drawable drawable); 
	public void onError(Integer t); 
} 
}
