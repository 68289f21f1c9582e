/*
 * Lets the user pick one file from the photo directory on the SD card: it lists that directory
 * into a grid and, on a tap, returns the chosen file's absolute path to the caller as the
 * "imagePath" extra with RESULT_OK, then closes.
 */
package cn.com.do1.idouzi.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.common.SDCardUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalImageActivity extends CmccDSActivity {
	private List<Map<String, Object>> lsmap = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> recordItems = new ArrayList<Map<String, Object>>();// 所有需要传递给适配器的数据结合
	private Map<String,Object> map=new HashMap<String, Object>();//单条（包括多种类型）数据在map里的表示形式
	private String path,filePath,imgName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_img);
		initit(this);
		loadMap();
	}
	/**
	 * Every entry of the directory, with no filter by type, becomes a map holding its absolute
	 * path under "fname" and is appended to recordItems, so grid positions match that list; when
	 * the directory or its listing is null the grid is still set up, just empty.
	 */
	public void loadMap() {
		File photoDir=SDCardUtil.getPhotoDir();
		if(photoDir!=null) {
			File[] photoFiles = photoDir.listFiles();
			if(photoFiles!=null){
			for (int i = 0; i < photoFiles.length; i++) {
					if(photoFiles[i]!=null&&photoFiles[i].getAbsolutePath()!=null){
						Log.e("----mapPath", photoFiles[i].getAbsolutePath());
						Map<String, Object> recordItem = new HashMap<String, Object>();
					filePath = photoFiles[i].getAbsolutePath();
					imgName = photoFiles[i].getName();
					recordItem.put("fname", filePath);
					recordItems.add(recordItem);
			   }
			}
		}
	}
	ImageAdapter adapter = new ImageAdapter(LocalImageActivity.this, recordItems);
	GridView gv = (GridView) findViewById(R.id.local_img);
	gv.setAdapter(adapter);
	gv.setOnItemClickListener(onclick);
	}
	private AdapterView.OnItemClickListener onclick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			// The position indexes recordItems directly, the same list the adapter was built on.
			path = (String) recordItems.get(position).get("fname");
			Intent imgIntent=new Intent();
			imgIntent.setClass(LocalImageActivity.this, ShareImgActivity.class);
			imgIntent.putExtra("imagePath", path);
			setResult(RESULT_OK, imgIntent);
			finish();
			}
	};
}
