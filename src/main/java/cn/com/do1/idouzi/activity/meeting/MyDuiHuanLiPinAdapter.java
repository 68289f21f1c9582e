/*
 * Binds a list of maps to list view rows, one row per map, inflating the given item layout only
 * when no recycled row is supplied. Each row shows the map's "name", "create_time" and "score"
 * values as text and an image taken from its "img" value through AsyncImageLoader, which may
 * return a drawable at once or deliver one later through its callback. The widget fields are
 * reassigned on every getView call, so they only refer to the row bound most recently.
 */
package cn.com.do1.idouzi.activity.meeting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.common.imageload.AsyncImageLoader;
import cn.com.do1.idouzi.R;

import java.util.List;
import java.util.Map;

public class MyDuiHuanLiPinAdapter extends BaseAdapter {
	
	private TextView txName;
	private TextView txTime;
	private TextView txCount;
	private Context ctx;
	protected LayoutInflater mInflater;
	private List<Map<String,Object>> lsmap;
	private int itemTemplateId=0;
	private ImageView imgUser;

	/**
	 * itemTemplateId is the layout inflated for each row; it must contain the lipinName,
	 * lipinTime, lipinCount and lipinImg views that getView looks up.
	 */
	public MyDuiHuanLiPinAdapter(Context ctx, List<Map<String, Object>> lsmap,
			int itemTemplateId) {
		this.itemTemplateId = itemTemplateId;
		this.ctx = ctx;
		this.lsmap = lsmap;
		mInflater = LayoutInflater.from(ctx); 
	}

	@Override
	public int getCount() {
		// One row per map, so the list must be non-null when the list view asks for its size.
		return lsmap.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its contents are overwritten, so every view
		// it shows has to be set below.
		if(convertView==null) convertView=mInflater.inflate(this.itemTemplateId, null);
		txName=(TextView) convertView.findViewById(R.id.lipinName);
		txTime=(TextView) convertView.findViewById(R.id.lipinTime);
		txCount=(TextView) convertView.findViewById(R.id.lipinCount);
		// Each key needs a non-null value because toString is called on it directly; a map without
		// "score", for example, throws a NullPointerException here.
		txName.setText(lsmap.get(position).get("name").toString());
		txTime.setText(lsmap.get(position).get("create_time").toString());
		txCount.setText(lsmap.get(position).get("score").toString());
		
		imgUser = (ImageView) convertView.findViewById(R.id.lipinImg);
		// The callback captures this final local rather than the imgUser field, because the field
		// is overwritten when the next row is bound, possibly before the image arrives.
		final ImageView rowImgUser = imgUser;
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		Drawable cachedImage = asyncImageLoader.loadDrawable(lsmap.get(position).get("img").toString(),
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String value) {
						if (imageDrawable != null) {
							rowImgUser.setImageDrawable(imageDrawable);
						}
					}
				});
		// A drawable returned at once is applied here; otherwise the image is set only when the
		// callback receives a non-null drawable.
		if (cachedImage != null) {
			imgUser.setImageDrawable(cachedImage);
		}
		return convertView;
	}

}
