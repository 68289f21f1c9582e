/*
 * Binds a list of maps to rows of one layout. For each index i, the value under key from[i] is
 * shown as text in view to[i], and the value under imageFrom[i] is passed to ImageLoadUtil as an
 * image address for view imageTo[i]. A row handed back by the list is refilled instead of
 * inflating a new one.
 */
package cn.com.do1.common.util;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 类似SimpleAdapter: from[i]的文字填到to[i], imageFrom[i]地址的图片异步加载到imageTo[i]
 */
public class SimpleAdapterAdvance extends BaseAdapter {
	private final Context context;
	private final List<Map<String, Object>> data;
	private final int resource;
	private final String[] from;
	private final int[] to;
	private final String[] imageFrom;
	private final int[] imageTo;

	public SimpleAdapterAdvance(Context context, List<Map<String, Object>> data, int resource,
			String[] from, int[] to, String[] imageFrom, int[] imageTo) {
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.imageFrom = imageFrom;
		this.imageTo = imageTo;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row still holds the previous item's text and images until the loops below
		// overwrite them.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(resource, parent, false);
		Map<String, Object> item = data.get(position);
		// from and to are parallel: each to[i] must be a TextView in the layout, and to needs at
		// least as many entries as from.
		for (int i = 0; i < from.length; i++) {
			Object value = item.get(from[i]);
			((TextView) view.findViewById(to[i])).setText(value == null ? "" : value.toString());
		}
		// A null imageFrom skips images entirely; otherwise imageTo needs at least as many
		// ImageView ids.
		for (int i = 0; imageFrom != null && i < imageFrom.length; i++) {
			Object url = item.get(imageFrom[i]);
			// A missing address is passed as null.
			ImageLoadUtil.loadDrawable((ImageView) view.findViewById(imageTo[i]), url == null ? null : url.toString(), 0);
		}
		return view;
	}
}
