/*
 * Shows the same device contact list as AddrBkActivity, with added bottom navigation. It reads the
 * contacts into name-and-phone maps and hands them to AddressBookAdapter. Clicks on the four con_
 * buttons and on toback lead to other screens. Unlike AddrBkActivity, onCreate does not call
 * initit, and onClick handles all five ids itself without calling super.onClick. Checked rows go
 * into Constants.myList, the same list AddrBkAdapter writes to.
 */
package cn.com.do1.idouzi.activity.user;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.amusement.AmusementActivity;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.home.HomeActivity;
import cn.com.do1.idouzi.activity.setting.SettingActivity;
import cn.com.do1.idouzi.util.ListenerHelper;
import cn.com.do1.idouzi.util.Utill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *通讯录
 *
 *
 */
public class AddressBookActivity extends CmccDSActivity{
	
	private ListView listView;
	/**
	 * Overwritten in onCreate by getContacts, so the adapter gets that list, not this one.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book);
		
		// Fills the list before the adapter is made.
		dataList = getContacts();
		listView = (ListView)findViewById(R.id.listview);
		// The adapter keeps this same list by reference; its checkboxes write into
		// Constants.myList, shared with AddrBkAdapter.
		AddressBookAdapter adapt = new AddressBookAdapter(this, dataList, R.layout.adress_book_item);
		listView.setAdapter(adapt);
		//绑定下部按钮切换
		int[] resourceIds = new int[] {
				R.id.con_1,
				R.id.con_2,
				R.id.con_3,
				R.id.con_4,
				R.id.toback,
		};
		// All five ids are handed to ListenerHelper with this activity as both arguments, and each
		// has its own case in onClick.
		ListenerHelper.bindOnCLickListener(this, this, resourceIds);
		// con_3 is also one of the navigation ids above, leading to UserCenterActivity; here it
		// gets the icon_3_n background.
		ImageView imageview = (ImageView) findViewById(R.id.con_3);
		imageview.setBackgroundResource(R.drawable.icon_3_n);
	}
	
	/**
	 * Same walk as in AddrBkActivity. It gives one map per phone number, not per contact, and an
	 * empty list when the contacts query has no rows.
	 */
	private ArrayList<Map<String, Object>> getContacts() {
	    String sUID,sUame,sPhone;
	    int iPhoneCnt,iUid,iUName,iLoop;
	    ArrayList<Map<String, Object>> list;
	    
	    // No projection, selection or sort is given, so every column of every contact comes back.
	    Cursor cur = getContentResolver().query(
	                  ContactsContract.Contacts.CONTENT_URI,
	                  null, null, null, null);
	    if (cur.moveToFirst()) {
	    	list = new ArrayList<Map<String, Object>>();
	        // Indexes are looked up once and reused for every row of the contacts cursor.
	        iUid = cur.getColumnIndex(ContactsContract.Contacts._ID);
	        iUName = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
	        iLoop = 0;
	        do {
	            sUID = cur.getString(iUid);
	            sUame = cur.getString(iUName);
	            // Only a HAS_PHONE_NUMBER value above zero leads to the phone query for this
	            // contact.
	            iPhoneCnt = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
	
	            if (iPhoneCnt > 0) {
	                // Phone rows are matched to the contact through a selection built from its
	                // _ID, for example contact_id = 12 for _ID 12; each contact with numbers costs
	                // one query.
	                Cursor curPhones = getContentResolver().query(
	                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	                        null,
	                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + sUID,
	                        null, null);

	                if (curPhones.moveToFirst()) {
	                    do {
	                         sPhone = curPhones.getString(curPhones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

	                         // ItemName and ItemPhone are the keys AddressBookAdapter reads for
	                         // each row.
	                         HashMap<String, Object> map = new HashMap<String, Object>();
	                         map.put("ItemName", sUame);
	                         map.put("ItemPhone", sPhone);
	                         list.add(map);
	                        
	                         iLoop++;
	                    } while (curPhones.moveToNext());
	                    
	                }
	                // Closed for each contact once its numbers are read, even when the query
	                // returned no rows.
	                curPhones.close();
	            }
	        } while (cur.moveToNext());    
	    } else
	    	list = new ArrayList<Map<String, Object>>();
	    
	    // Reached on both branches, so the contacts cursor is closed before returning.
	    cur.close();
	    return list;
	}
	
	@Override
	public void onClick(View v) {
		// Unlike AddrBkActivity, this override does not pass the click on to the base class.
		switch (v.getId()) {
			// con_1 to con_4 hand HomeActivity, AmusementActivity, UserCenterActivity and
			// SettingActivity to Utill.toActivity.
			case R.id.con_1:
				Utill.toActivity(this, HomeActivity.class);
				break;
			case R.id.con_2:
				Utill.toActivity(this, AmusementActivity.class);
				break;
			case R.id.con_3:
				Utill.toActivity(this, UserCenterActivity.class);
				break;
			case R.id.con_4:
				Utill.toActivity(this, SettingActivity.class);
				break;
			// toback goes to RemindSettingActivity, the same target as in AddrBkActivity.
			case R.id.toback:
				Utill.toActivity(this, RemindSettingActivity.class);
				break;
			default:
				break;
		}
	}
}
