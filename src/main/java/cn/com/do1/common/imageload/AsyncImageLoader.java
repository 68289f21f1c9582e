/*
 * Loads an image for a URL, first from a local file and otherwise by downloading it on a
 * background thread. The local file is named after the last path segment of the URL and lives
 * under Constants.imgPath. A download runs on a shared pool, is saved there as a PNG, and is then
 * posted through a Handler to the ImageCallback on the thread that called loadDrawable. When the
 * file already exists, the drawable is returned at once and the callback is not called. Otherwise
 * loadDrawable returns null and the callback fires later, but only if the download decoded into an
 * image.
 */
package cn.com.do1.common.imageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import cn.com.do1.idouzi.common.Constants;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	private static final String TAG=AsyncImageLoader.class.getSimpleName();

	/**
	 * One pool of seven worker threads is shared by every instance, so any downloads beyond seven
	 * wait in its queue.
	 */
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(7);
	public static HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();


	public Drawable loadDrawable(final String        imageUrl,
			                     final ImageCallback imageCallback) {	
		Drawable drawable =null;
		if (imageUrl!=null&&imageUrl.trim().length()!=0) {
			final String imageName=imageUrl.substring(imageUrl.lastIndexOf("/")+1,imageUrl.length());
			final  String imagePath=Constants.imgPath;
				// The read path is built by plain string concatenation, while the save below uses
				// File(parent, child), so the saved file is only found here when imagePath ends
				// with a separator.
				Bitmap bm = BitmapFactory.decodeFile(imagePath+imageName);		
				if (bm !=null) {
					drawable=new BitmapDrawable(bm);
					if (drawable!=null) {
						return drawable;
					}
				}
			// The Handler binds to the calling thread's Looper, so the callback runs on that
			// thread and loadDrawable must be called on a thread that has a Looper.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
					
				}
			};
			executorService.execute(new Runnable() {
				@Override
				public void run() {

				// This runs on a pool thread and blocks on the network fetch.
				Drawable drawable = loadImageFromUrl(imageUrl);
    			if (drawable!=null) {
    				// If saving fails, the stack trace is printed and the drawable is still
    				// delivered to the callback.
    				try {
						File iconFile=new File(imagePath, imageName);
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(iconFile));
						// loadImageFromUrl only ever returns null or a BitmapDrawable, so this
						// cast holds.
						Bitmap b=((BitmapDrawable)drawable).getBitmap();
						b.compress(Bitmap.CompressFormat.PNG, 100, bos);
						bos.flush();
						bos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
	
				// The message is sent only inside the non-null branch, so a failed download never
				// reaches the callback.
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
    				
    			}	
				
				}
			
			});
	   
		}
		// The result is null for a null or blank URL and for any image not already on disk.
		return drawable;
	}

	/**
	 * Reads the whole response into memory in 1024-byte chunks and then decodes it. It returns
	 * null on a bad URL, on any I/O error, or when the bytes do not decode as an image.
	 */
	public static Drawable loadImageFromUrl(String imageurl) {
     	  InputStream is = null;
          ByteArrayOutputStream bos = null;
          Bitmap orginImage = null;
          try {
              URL imgUrl = null;
                      try {
                              imgUrl = new URL(toChangeCharacter(imageurl));
                      } catch (Exception e) {
                              System.out.println("加载图片失败");
                              return null;
                      }
                      is = imgUrl.openStream();
                      bos = new ByteArrayOutputStream();
                      byte[] b = new byte[1024];
                      for (int len; (len = is.read(b, 0, 1024)) != -1;) {
                              bos.write(b, 0, len);
                              bos.flush();
                      }
                      byte[] bytes = bos.toByteArray();
                      orginImage = BitmapFactory.decodeByteArray(bytes, 0,
                                      bytes.length);
              } catch (Exception e) {
                      System.out.println("加载图片失败");
                      return null;
              } finally {
                      // Errors while closing the streams are ignored, because the result is
                      // already decided by this point.
                      try {
                              if (is != null) { 
                                      is.close();
                              }
                              if (bos != null) { 
                                      bos.close();
                              }
                              
                      } catch (IOException e) {
                              
                      }
              } 
              return (orginImage == null) ? null : new BitmapDrawable(orginImage);
	
	}
	
	private static String toChangeCharacter(String cnurl) {
		String[] urls = cnurl.split("/");
		String urlLastfix = urls[urls.length-1];
		try {
			urlLastfix = URLEncoder.encode(urlLastfix, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int position = cnurl.lastIndexOf("/") + 1;
		return cnurl.substring(0, position) + urlLastfix;
	}

	/**
	 * Receives the downloaded drawable together with the URL it was requested for, so one callback
	 * can serve several requests.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	
}
