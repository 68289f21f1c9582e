/*
 * Gathers small image helpers: taking the bitmap a camera returns in the data extra, loading a
 * picked image from its content URI, turning a bitmap into Base64 PNG text, and converting a
 * drawable through Utill.
 */
package cn.com.do1.idouzi.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import cn.com.do1.common.util.Base64;
import cn.com.do1.idouzi.util.Utill;

/**
 * 图片工具
 */
public class ImageTool {

	/**
	 * @return 相机返回的图片
	 */
	public static Bitmap getLocalandCutImgOrCameraImg(Intent data) {
		// The intent must carry extras with a Bitmap under the key data.
		return (Bitmap) data.getExtras().get("data");
	}

	/**
	 * @return 相册选中的图片, 读取失败时为null
	 */
	public static Bitmap getLocalImg(Activity activity, Intent data, ContentResolver resolver) {
		try {
			// Loads the full image from the URI the picker returned.
			return MediaStore.Images.Media.getBitmap(resolver, data.getData());
		} catch (IOException e) {
			DebugTool.e("读取图片失败", e);
			return null;
		}
	}

	/**
	 * @return 图片的PNG字节的Base64文本
	 */
	public static String getBitmapStrBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument does not change the bytes.
		bitmap.compress(CompressFormat.PNG, 100, baos);
		return Base64.encode(baos.toByteArray());
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		return Utill.drawableToBitmap(drawable);
	}
}
