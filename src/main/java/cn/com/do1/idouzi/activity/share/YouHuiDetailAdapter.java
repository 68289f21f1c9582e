/*
 * Builds one row per map in the list, filling the content, time and count labels from
 * "share_content", "create_time" and "count". A user icon is shown only when "img" is not empty.
 * getCount follows the list size, while getItem always returns null and getItemId always returns
 * 0.
 */
package cn.com.do1.idouzi.activity.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.idouzi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 个人共享详情适配器
 */
public class YouHuiDetailAdapter extends BaseAdapter{
	private Context ctx;
	private List<Map<String, Object>> lsmap;
	protected LayoutInflater mInflater;
	private int itemTemplateId;
	private TextView txContent,txTime,txCount;
	private ImageView imgUser;
	
	public YouHuiDetailAdapter(Context ctx,List<Map<String, Object>> lsmap,int itemTemplateId) {
		this.ctx=ctx;
		this.lsmap=lsmap;
		this.itemTemplateId=itemTemplateId;
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		if (this.lsmap==null) {
			this.lsmap=new ArrayList<Map<String,Object>>();
		}
		mInflater=LayoutInflater.from(this.ctx);
	}
	@Override
	public int getCount() {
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
		// A new row is inflated on every call and convertView is never reused. The view fields
		// only point to the views of the row built last.
		View item= mInflater.inflate(itemTemplateId, null);
		txContent = ((TextView)item.findViewById(R.id.shareDetailName));
		txTime = ((TextView)item.findViewById(R.id.shareDetailDate));
		txCount = ((TextView)item.findViewById(R.id.shareDetailCount));
		txContent.setText(lsmap.get(position).get("share_content").toString());
		txTime.setText(lsmap.get(position).get("create_time").toString());
		// Each row must have "share_content", "create_time" and "count", because toString is
		// called on each value.
		txCount.setText(lsmap.get(position).get("count").toString());
		imgUser = (ImageView)item.findViewById(R.id.shareDetailImgIcon);
		
		//如果返回值IMG不为空，则显示图标
		Object imgValue = lsmap.get(position).get("img");
		// When "img" is missing or empty, the icon keeps the visibility set in the layout.
		String img = imgValue == null ? null : imgValue.toString();
		if(img != null && !"".equals(img)) {
			imgUser.setVisibility(View.VISIBLE);
		}
		return item;
	}

}
