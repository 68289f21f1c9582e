/*
 * Draws each party reminder map as a row showing share_content, act_time and create_time. A null
 * list given to the constructor becomes an empty one, so getCount returns 0 instead of failing.
 * Rows are inflated from the layout id passed in and are refilled when reused.
 */
package cn.com.do1.idouzi.activity.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.do1.idouzi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 活动提醒列表绑定器
 *	
 *  
 */
public class PartyRemindAdapter extends BaseAdapter {
	
	private Context ctx;
	private int itemTemplateId;
	protected LayoutInflater mInflater;
	
	private List<Map<String, Object>> lsmap;
	private TextView txContent,txTime,txCreateTime;
	
	public PartyRemindAdapter(Context ctx,List<Map<String, Object>> lsmap,int itemTemplateId) {
		this.ctx = ctx;
		this.lsmap = lsmap;
		this.itemTemplateId = itemTemplateId;
		
		// With a null list, the adapter keeps a new empty list of its own, which nothing outside
		// this class can add to.
		if (this.lsmap == null) this.lsmap = new ArrayList<Map<String, Object>>();
		
		mInflater = LayoutInflater.from(this.ctx);
	}
	
	@Override
	public int getCount() {
		return this.lsmap.size();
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		if (convertView == null) {
			convertView = mInflater.inflate(this.itemTemplateId,null);
		}
		txContent = (TextView) convertView.findViewById(R.id.timeContent);
		txTime = (TextView) convertView.findViewById(R.id.timeBt);
		txCreateTime = (TextView) convertView.findViewById(R.id.timeDate);
		
		// All three keys must hold non-null values, since each is turned to text with toString;
		// act_time goes into timeBt and create_time into timeDate.
		txContent.setText(lsmap.get(position).get("share_content").toString());
		txTime.setText(lsmap.get(position).get("act_time").toString());
		txCreateTime.setText(lsmap.get(position).get("create_time").toString());
		return convertView;
	}
	
}
