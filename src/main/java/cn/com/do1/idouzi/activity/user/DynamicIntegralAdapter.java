/*
 * Draws each score record map as a row of three texts, share_content, create_time and score, taken
 * from the map at the row's position. Rows are inflated from the layout id given to the
 * constructor and reused when the list passes one back.
 */
package cn.com.do1.idouzi.activity.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.do1.idouzi.R;

import java.util.List;
import java.util.Map;

public class DynamicIntegralAdapter extends BaseAdapter{

	private Context ctx;
	private int itemTemplateId;
	private List<Map<String, Object>> lsmap;
	private TextView txName,txTime,txCount;
	protected LayoutInflater mInflater;
	
	public DynamicIntegralAdapter(Context ctx,List<Map<String, Object>> lsmap,int itemTemplateId){
		this.itemTemplateId = itemTemplateId;
		this.ctx = ctx;
		this.lsmap = lsmap;
		mInflater = LayoutInflater.from(ctx);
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
		// A reused row is refilled below, so no text from its previous position remains.
		if(convertView == null){
			convertView = mInflater.inflate(itemTemplateId, null);
		}
		
		txName = (TextView) convertView.findViewById(R.id.adminNumber);
		txTime = (TextView) convertView.findViewById(R.id.adminTime);
		txCount = (TextView) convertView.findViewById(R.id.adminCount);
		
		// All three keys must be present with non-null values, since toString is called on each
		// value.
		txName.setText(lsmap.get(position).get("share_content").toString());
		txTime.setText(lsmap.get(position).get("create_time").toString());
		txCount.setText(lsmap.get(position).get("score").toString());
		
		return convertView;
	}
}
