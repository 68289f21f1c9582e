/*
 * Shows a checkable list of districts and keeps each row's checked state in the public maps, keyed
 * by its name field, so callers read maps to see what was picked. Loading a list through the
 * constructor or through clearAddList resets every entry to unchecked. Because state is keyed by
 * name, rows with the same name share one state, and a row without a name uses the empty string.
 */
package cn.com.do1.idouzi.activity.amusement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.do1.idouzi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城区列表适配器：每行一个城区名(name)和一个复选框，勾选状态按城区名记在maps里
 */
public class AddressAdapter extends BaseAdapter {
	private List<Map<String, Object>> lsmap;
	private LayoutInflater mInflater;
	/** 城区名 -> 是否勾选 */
	public Map<String, Boolean> maps = new HashMap<String, Boolean>();

	public AddressAdapter(Context ctx, List<Map<String, Object>> lsmap) {
		// A null list is replaced by an empty one, so getCount and resetChecks never see null.
		this.lsmap = lsmap == null ? new ArrayList<Map<String, Object>>() : lsmap;
		mInflater = LayoutInflater.from(ctx);
		resetChecks();
	}

	/**
	 * 换成新的城区，全部不勾选
	 */
	public void clearAddList(List<Map<String, Object>> list) {
		lsmap = list == null ? new ArrayList<Map<String, Object>>() : list;
		resetChecks();
		notifyDataSetChanged();
	}

	private void resetChecks() {
		maps.clear();
		// Duplicate names collapse into one key, so maps can hold fewer entries than lsmap has
		// rows.
		for (Map<String, Object> item : lsmap) {
			maps.put(nameOf(item), false);
		}
	}

	private String nameOf(Map<String, Object> item) {
		Object name = item.get("name");
		return name == null ? "" : name.toString();
	}

	@Override
	public int getCount() {
		return lsmap.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return lsmap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.city_quan_item, parent, false);
		}
		final CheckBox box = (CheckBox) convertView.findViewById(R.id.check_box);
		final String name = nameOf(getItem(position));
		((TextView) convertView.findViewById(R.id.city_quan_name)).setText(name);
		// 先去掉旧的监听，复用的行设置勾选状态时不改动maps
		box.setOnCheckedChangeListener(null);
		// Boolean.TRUE.equals treats a name that is absent from maps as unchecked instead of
		// throwing on unboxing.
		box.setChecked(Boolean.TRUE.equals(maps.get(name)));
		// This listener is set after setChecked, so only the user's taps write to maps; it
		// captures this row's name, so a reused row writes under its new name.
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				maps.put(name, isChecked);
			}
		});
		// 点整行也能勾选
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle fires the checkbox listener, which is what updates maps.
				box.toggle();
			}
		});
		return convertView;
	}
}
