/*
 * Binds each favourite map to a row with name, content, time, favourite count, avatar, a selection
 * box and a tap target. Rows read and write the static Constants.ids that MyCollectionActivity
 * sends for deletion, so ticks survive row recycling and reloads until that activity resets it.
 * Tapping a row opens UserRequestActivity for the favourite's "fav_id" with flag "sharedetail".
 */
package cn.com.do1.idouzi.activity.meeting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.home.UserRequestActivity;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.common.view.ImageViewTool;

import java.util.List;
import java.util.Map;

/**
 * 我的收藏页面---数据的初始化
 * 
 */
public class MyCollectionAdapter extends BaseAdapter
{

	private Context ctx;
	/**
	 * The same list object the activity fills and clears; getCount() reads its current size.
	 */
	private List<Map<String, Object>> lsmap;
	protected LayoutInflater mInflater;
	// data填充的布局id
	private int itemTemplateId;
	private TextView txName;
	private TextView txContent;
	private TextView txTime;
	private TextView txCount;
	// 用户头像
	private ImageView imgUser;
	private LinearLayout collectionLinear;
	private Constants contants;

	public MyCollectionAdapter(Context ctx, List<Map<String, Object>> lsmap, int itemTemplateId)
	{
		this.itemTemplateId = itemTemplateId;
		this.ctx = ctx;
		this.lsmap = lsmap;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount()
	{
		return lsmap.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Rows are inflated without a parent and reused once recycled, which is why every view
			// and listener is set again below.
			convertView = mInflater.inflate(itemTemplateId, null);
		}
		txName = (TextView) convertView.findViewById(R.id.collectionUserName);
		txContent = (TextView) convertView.findViewById(R.id.collectionContent);
		txTime = (TextView) convertView.findViewById(R.id.collectionTime);
		txCount = (TextView) convertView.findViewById(R.id.collectionCount);
		// Each row map needs user_name, share_content, create_time, fav_count, user_avatar, id and
		// fav_id. A missing one throws when its toString() runs.
		txName.setText(lsmap.get(position).get("user_name").toString());
		txContent.setText(lsmap.get(position).get("share_content").toString());
		txTime.setText(lsmap.get(position).get("create_time").toString());
		txCount.setText(lsmap.get(position).get("fav_count").toString());
		imgUser = (ImageView) convertView.findViewById(R.id.collection_img);
		// 图片的访问
		ImageViewTool.getAsyncImageSet(lsmap.get(position).get("user_avatar").toString(), imgUser);

		CheckBox box = (CheckBox) convertView.findViewById(R.id.box);
		// Each row shows whether its id is selected and gets a new listener every time it is bound,
		// replacing the one from the earlier position.
		box.setOnCheckedChangeListener(null);
		// The leading comma stops partial matches. With ids "15,5,", id 5 finds ",5," in ",15,5,",
		// while id 1 finds no ",1,".
		box.setChecked(("," + Constants.ids).contains("," + lsmap.get(position).get("id") + ","));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// A tick prepends "id," and an untick takes it out again, e.g. "" -> "5," -> "".
				String id = lsmap.get(position).get("id").toString() + ",";
				// Removal works on a copy with a leading comma: ids "7,5," and id "5," give
				// ",7,5," -> ",7," -> "7,".
				Constants.ids = isChecked ? id + Constants.ids : ("," + Constants.ids).replace("," + id, ",").substring(1);
			}
		});

		// 跳转
		collectionLinear = (LinearLayout) convertView.findViewById(R.id.collection_linear);
		collectionLinear.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent();
				i.setClass(ctx, UserRequestActivity.class);
				// Opens the detail by "fav_id", not by the row's "id" that the selection uses.
				i.putExtra("id", lsmap.get(position).get("fav_id").toString());
				i.putExtra("flag", "sharedetail");
				ctx.startActivity(i);
			}
		});
		return convertView;
	}
}
