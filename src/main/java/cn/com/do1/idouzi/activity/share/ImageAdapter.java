/*
 * Shows one grid cell per map, decoding the image file named by its fname entry at reduced size
 * each time a cell is bound, with no cache. Decoding first reads only the image bounds, then picks
 * a power-of-two sample size and decodes again.
 */
package cn.com.do1.idouzi.activity.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.do1.idouzi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本地图片网格适配器：每格显示一张图片文件(fname)的缩小图
 */
public class ImageAdapter extends BaseAdapter {
	/** 缩小图的最大边长（像素） */
	private static final int THUMB_SIZE = 120;
	private List<Map<String, Object>> lsmap;
	private LayoutInflater mInflater;

	public ImageAdapter(Context ctx, List<Map<String, Object>> lsmap) {
		// A null list is replaced by an empty one.
		this.lsmap = lsmap == null ? new ArrayList<Map<String, Object>>() : lsmap;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return lsmap.size();
	}

	@Override
	public Object getItem(int position) {
		return lsmap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.local_img_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.image_item);
		Object fname = lsmap.get(position).get("fname");
		// A missing fname, or a file that cannot be decoded, clears the cell's image.
		img.setImageBitmap(fname == null ? null : decodeSmall(fname.toString()));
		return convertView;
	}

	/**
	 * 按2的倍数缩小解码，不是图片的文件返回null
	 */
	private Bitmap decodeSmall(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A missing file or one that is not an image leaves the bounds unset, and null is
		// returned.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while half the longest side at the next step is still at least 120,
		// e.g. 1000 px gives sample 8 (about 125 px), while 200 px keeps sample 1.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		// The second decode reads the pixels at the chosen sample size.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
