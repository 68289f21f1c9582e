/*
 * Settings menu that routes each of six bound buttons to a screen or an action. Help, update check
 * and about open other screens through Utill.toActivity; clearing deletes the files in the image
 * folder; switching account runs logout, clearCache and cleanSharedPreferencesData on constants
 * before opening LoginActivity; the exit button calls constants.quit. The back key also calls quit
 * instead of the default back handling.
 */
package cn.com.do1.idouzi.activity.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.LoginActivity;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.user.AboutHelpActivity;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.util.ListenerHelper;
import cn.com.do1.idouzi.util.Utill;

import java.io.File;

public class SettingActivity extends CmccDSActivity {
	private ImageView imgIcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initit(this);
		ListenerHelper.bindOnCLickListener(this, this, R.id.toHelp, R.id.toSoftUp, R.id.toClear, R.id.toAnother, R.id.offLogin, R.id.toAbout);
		((ImageView) findViewById(R.id.con_4))
	.setBackgroundResource(R.drawable.icon_4_n);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.toHelp:
			Utill.toActivity(this, AboutUseHelpAcitivity.class);
			break;
		case R.id.toSoftUp:
			Utill.toActivity(this, AboutUpdateActivity.class);
			break;
		case R.id.toClear: // 清理缓存
			// delAllFile returns true whenever Constants.imgPath is an existing directory,
			// whatever each single delete returns, so the success message depends only on that.
			if(delAllFile(Constants.imgPath)) showMsg("清理完毕"); else showMsg("出错啦，请重新清理");
			break;
		case R.id.toAbout:
			Utill.toActivity(this, AboutHelpActivity.class);
			break;
		case R.id.toAnother: // 切换账号功能
			// All three clean-up calls finish before LoginActivity is started.
			constants.logout();
			constants.clearCache();
			constants.cleanSharedPreferencesData();
			Utill.toActivity(this, LoginActivity.class);
			break;
		case R.id.offLogin:  //退出
			constants.quit(this);
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((Constants) getApplication()).quit(this);
			// Returning true marks the back key as consumed, so the default back handling never
			// runs; other keys go to the base class.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Deletes only plain files directly inside path; subdirectories and their contents stay.
	 * Returns false when path does not exist or is not a directory, otherwise true; a folder
	 * holding two images and one subfolder, for example, ends up holding just the subfolder.
	 */
	public static boolean delAllFile(String path) {
		boolean flag = false;
		Log.e("path",path);
        File file = new File(path);
        if (!file.exists()) {
          return flag;
        }
        if (!file.isDirectory()) {
          return flag;
        }
        File[] tempList = file.listFiles();
        for (int i = 0; i < tempList.length; i++) {
           Log.e("path",tempList[i].toString());
           if (tempList[i].isFile()) {
              tempList[i].delete();
           }
          }
        flag = true;
        return flag;
	}
}
