package cn.com.do1.idouzi.common.view;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.com.do1.common.imageload.AsyncImageLoader;
import cn.com.do1.common.util.Log;

/**
 * 根据id从Activity,Context,View中获取ImageView
 */
public class ImageViewTool {
	private final static AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	public static void getAsyncImageSet(Object cls,String img_url,int imgvId){
		Log.e(img_url);
	    
	    // imgView is null when cls is neither an Activity nor a View nor a context wrapping an
	    // Activity, and the callback and the lines below would then throw.
	    final ImageView imgView=ImageViewTool.findImgView(cls, imgvId);	
	    Drawable draw = asyncImageLoader.loadDrawable(img_url, new AsyncImageLoader.ImageCallback() {

	          @Override
	          public void imageLoaded(Drawable imageDrawable,
	              String mUrl) {
	            if(null !=imageDrawable)
	            imgView.setImageDrawable(imageDrawable);
	          }
	        });
	    // A non-null return is a ready drawable, set at once; the callback sets it when loading
	    // finishes later.
	    if(draw!=null){
	      // Clearing the resource first drops any earlier image before the drawable is set.
	      imgView.setImageResource(0);
	      imgView.setImageDrawable(draw);
	    }
	}
	/**
	 * Same as the id-based overload, but the caller passes the ImageView directly.
	 */
	public static void getAsyncImageSet(String img_url,ImageView imgView){
		
		Drawable draw = asyncImageLoader.loadDrawable(img_url, new AsyncImageLoader.ImageCallback() {

	          @Override
	          public void imageLoaded(Drawable imageDrawable,
	              String mUrl) {
	            if(null !=imageDrawable)
	            imgView.setImageDrawable(imageDrawable);
	          }
	        });
	    if(draw!=null){
	      imgView.setImageResource(0);
	      imgView.setImageDrawable(draw);
	    }
	}
	/**
	 * 根据id查找ImageView
	 * @param cls
	 * @param imageViewId
	 * @return
	 */
	public static ImageView findImgView(Object cls,int imageViewId){
		ImageView imgView=null;
		if (cls instanceof Activity) {
			Activity obj = (Activity)cls;
			imgView=(ImageView)obj.findViewById(imageViewId);
		}else if(cls instanceof View){
			View obj = (View)cls;
			imgView=(ImageView) obj.findViewById(imageViewId);
		}else if(cls instanceof ContextWrapper){
			// A wrapper such as a dialog's themed context is looked through to the Activity it
			// wraps; an application or service context has no views and, like other types, gives null.
			imgView=findImgView(((ContextWrapper)cls).getBaseContext(), imageViewId);
		}
		return imgView;
	}
}
