/*
 * Reads the device contacts into a list of name-and-phone maps, shows them in a ListView through
 * AddrBkAdapter, and handles the toback button. onCreate loads the contacts before building the
 * adapter, so the adapter starts with the full list. Which rows are checked is kept in
 * Constants.myList, which the adapter reads and changes, not in this activity. A tap on toback
 * passes RemindSettingActivity to Utill.toActivity.
 */
package cn.com.do1.idouzi.activity.user;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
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
public class AddrBkActivity extends CmccDSActivity{
	
	private ListView listView;
	/**
	 * Replaced in onCreate by the list from getContacts, so the adapter never gets this initial
	 * empty list.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book);
		initit(this);
		
		// AddrBkAdapter keeps the list it is given and counts rows from it, so the list has to be
		// filled first.
		dataList = getContacts();
		listView = (ListView)findViewById(R.id.listview);
		AddrBkAdapter adapt = new AddrBkAdapter(this, dataList, R.layout.adress_book_item);
		listView.setAdapter(adapt);
		
		//取消
		int[] resourceIds = new int[] {
				R.id.toback
		};
		// Hands the toback id to ListenerHelper with this activity as both arguments; onClick
		// below has the case for it.
		ListenerHelper.bindOnCLickListener(this, this, resourceIds);
		
		// Gives the con_3 image the icon_3_n background, as every screen in this package does.
		ImageView imageview = (ImageView) findViewById(R.id.con_3);
		imageview.setBackgroundResource(R.drawable.icon_3_n);
	}
	
	/**
	 * Builds one row per phone number, so a contact with two numbers gives two rows with the same
	 * name. Returns an empty list when there are no contacts.
	 */
	private ArrayList<Map<String, Object>> getContacts() {
	    String sUID,sUame,sPhone;
	    int iPhoneCnt,iUid,iUName,iLoop;
	    ArrayList<Map<String, Object>> list;
	    
	    // No projection, selection or sort order is given, so every column of every contact comes
	    // back in the provider's default order.
	    Cursor cur = getContentResolver().query(
	                  ContactsContract.Contacts.CONTENT_URI,
	                  null, null, null, null);
	    // moveToFirst is false when the query has no rows, which leads to the else branch.
	    if (cur.moveToFirst()) {
	    	list = new ArrayList<Map<String, Object>>();
	        // Column indexes are looked up once, outside the loop, and reused for each contact
	        // row.
	        iUid = cur.getColumnIndex(ContactsContract.Contacts._ID);
	        iUName = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
	        iLoop = 0;
	        do {
	            sUID = cur.getString(iUid);
	            sUame = cur.getString(iUName);
	            // HAS_PHONE_NUMBER is read as an int; only a value above zero leads to the phone
	            // query, so contacts without numbers give no rows.
	            iPhoneCnt = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
	
	            if (iPhoneCnt > 0) {
	                // One more query per contact picks its phone rows by matching CONTACT_ID to
	                // the contact's _ID; for _ID 7 the selection reads contact_id = 7.
	                Cursor curPhones = getContentResolver().query(
	                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	                        null,
	                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + sUID,
	                        null, null);

	                if (curPhones.moveToFirst()) {
	                    do {
	                         sPhone = curPhones.getString(curPhones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

	                         // The keys ItemName and ItemPhone are the ones AddrBkAdapter reads
	                         // when drawing a row.
	                         HashMap<String, Object> map = new HashMap<String, Object>();
	                         map.put("ItemName", sUame);
	                         map.put("ItemPhone", sPhone);
	                         list.add(map);
	                        
	                         iLoop++;
	                    } while (curPhones.moveToNext());
	                    
	                }
	                // Closed for each contact once its numbers are read, whether or not the query
	                // had rows.
	                curPhones.close();
	            }
	        } while (cur.moveToNext());    
	    } else
	    	list = new ArrayList<Map<String, Object>>();
	    
	    // Reached on both branches, so the contacts cursor is closed before the list is returned.
	    cur.close();
	    return list;
	}
	
	@Override
	public void onClick(View v) {
		// The base class gets the click first; only toback is handled here, and other ids do
		// nothing more in this method.
		super.onClick(v);
		switch (v.getId()) {
	       case R.id.toback:
	    	   Utill.toActivity(this, RemindSettingActivity.class);
	    	   break;
	       default:
	    	   break;
	    }
	}
}
