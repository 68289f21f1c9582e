package cn.com.do1.common.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.com.do1.common.imageload.AsyncImageLoader;
import cn.com.do1.idouzi.util.StringUtil;

public class ImageLoadUtil {
	private static AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * 普通图
	 */
	public static final String IMG_SZIE_NOMAL = "";
	/**
	 * 91x91 尺寸图
	 */
	public static final String IMG_SZIE_91x91 = "_91x91";

	/**
	 * <pre>
	 * 特定尺寸图片加载
	 * 在图片地址的扩展名前插入尺寸后缀, 如:
	 *      xxx.png + _91x91  => xxx_91x91.png
	 * 加载失败时使用默认图片
	 * </pre>
	 * 
	 * @param imageView
	 * @param imgUrl
	 * @param imageSize
	 * @param defaultImg
	 */
	public static void loadDrawable(final ImageView imageView, String imgUrl, String imageSize, final int defaultImg) {
		// If imgUrl is null, dotIndex stays -1 and the null URL goes on to the loader unchanged; a
		// non-null URL without a dot loads nothing.
		int dotIndex = -1;
		if (imgUrl != null) {
			dotIndex = imgUrl.lastIndexOf(".");
			if (dotIndex == -1) {
				return;
			}
			// A file name without an extension takes the size at the end of the name.
			if (dotIndex < imgUrl.lastIndexOf('/')) {
				dotIndex = imgUrl.length();
			}
		}

		String imgSizeUrl = imgUrl;
		if (imgUrl != null && !StringUtil.isEmpty(imageSize)) {
			// Inserts the size suffix before the last dot, e.g. "a/b.png" with "_91x91" gives
			// "a/b_91x91.png".
			imgSizeUrl = imgUrl.substring(0, dotIndex) + imageSize + imgUrl.substring(dotIndex);
		}
		
		Drawable cacheImage = asyncImageLoader.loadDrawable(imgSizeUrl, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// A failed async load falls back to defaultImg only when it is a positive resource
				// id; otherwise the view gets the null drawable.
				if (imageDrawable==null && defaultImg>0) {
					imageView.setImageResource(defaultImg);	
				} else {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
		// A cached drawable is shown at once; otherwise the placeholder shows until the callback
		// replaces it.
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		} else {
			if (defaultImg > 0) {
				imageView.setImageResource(defaultImg);
			}
		}
	}

	/**
	 * 普通加载图片,不做size处理
	 * 
	 * @param imageView
	 * @param imgUrl
	 * @param defaultImg
	 */
	public static void loadDrawable(final ImageView imageView, String imgUrl, final int defaultImg) {
		loadDrawable(imageView, imgUrl, ImageLoadUtil.IMG_SZIE_NOMAL, defaultImg);
	}
}
