/*
 * Binds a list of name-and-phone maps to rows that each have a checkbox, and tracks the checked
 * rows in the shared Constants.myList. getCount gives the list size, and getView fills a row from
 * the map at its position. The checkbox is set from whether Constants.myList holds an equal map.
 * Checking or unchecking then adds or removes a copy of that row's map. AddressBookAdapter uses
 * the same list, so both screens share one selection.
 */
package cn.com.do1.idouzi.activity.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.common.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddrBkAdapter extends BaseAdapter{

	private Context ctx;
	private int itemTemplateId;
	/**
	 * Held by reference from the activity, not copied; rows are read from it by position.
	 */
	private List<Map<String, Object>> lsmap;
	/**
	 * Shared by all rows; set again in each getView call and used only within that call.
	 */
	private TextView txName,txPhone;
	protected LayoutInflater mInflater;
	
	public AddrBkAdapter(Context ctx,List<Map<String, Object>> lsmap,int itemTemplateId){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are reused when scrolling, so every field, the check state and the check listener
		// are set again for the new position.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.adress_book_item, null);
		}
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.box);
		txName = (TextView) convertView.findViewById(R.id.adressName);
		txPhone = (TextView) convertView.findViewById(R.id.adressPhone);
		// Each map must hold non-null ItemName and ItemPhone values, since both are turned to text
		// with toString.
		txName.setText(lsmap.get(position).get("ItemName").toString());
		txPhone.setText(lsmap.get(position).get("ItemPhone").toString());
		
		// Clearing the listener first stops setChecked on the next line from firing the listener
		// left from this row's previous position, which would add or remove that other row in
		// Constants.myList.
		checkBox.setOnCheckedChangeListener(null);
		// contains compares maps by content, so a map built elsewhere with the same name and phone
		// counts as checked; two rows with the same name and number share one check state.
		checkBox.setChecked(Constants.myList.contains(lsmap.get(position)));
		// Checking the box adds this row to Constants.myList and unchecking takes it out again.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// A new map with the same two string entries; HashMap equality is by content, so
            	// remove finds the copy added when this box was checked even though it is a
            	// different object, and takes out only the first equal entry.
            	Map<String, Object> myMap = new HashMap<String, Object>();
            	myMap.put("ItemName", lsmap.get(position).get("ItemName").toString());
            	myMap.put("ItemPhone", lsmap.get(position).get("ItemPhone").toString());
            	if(isChecked){
            		Constants.myList.add(myMap);
            	}else{
            		Constants.myList.remove(myMap);
            	}
            }
        });
		
		return convertView;
	}
}
