/*
 * Caches the device's contacts as three parallel static lists: name, phone and a checked flag.
 * There is one entry for each non-empty phone number. getContact must run before the other methods
 * have data. It reads the contacts provider until one full read succeeds, and every call clears
 * all checked flags. Indexes given to setChecked and getPhone follow the order of getForShow and
 * getCheckedArray.
 */
package cn.com.do1.idouzi.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import cn.com.do1.common.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 */
public class ContactList {
	/**
	 * Entry i is made of index i in all three lists. addPerson is the only method that adds
	 * entries.
	 */
	private static List<String> nameList = new ArrayList<String>();
	private static List<String> phoneList = new ArrayList<String>();
	private static List<Boolean> isCheckedList = new ArrayList<Boolean>();
	
	//是否已经解析过
	private static boolean parsed = false;
	
	private static void addPerson(String name,String phone){
		nameList.add(name);
		phoneList.add(phone);
		isCheckedList.add(false);
	}
	
	public static void setChecked(int index, boolean isChecked){
		// The assert runs only when assertions are enabled. Otherwise an index out of range throws
		// IndexOutOfBoundsException from List.set.
		assert index < isCheckedList.size();
		isCheckedList.set(index, isChecked);
	}
	
	public static String getPhone(int index){
		assert index < phoneList.size();
		return phoneList.get(index);
	}
	
	/**
	 * 将nameList和phoneList合并获得供显示的数组
	 * （用于通讯录单选功能的显示）
	 * @return
	 */
	public static String[] getForShow(){
		List<String> tempList = new ArrayList<String>();
		// Joins name and number with a space, so "Ann" and "12345" give "Ann 12345". With no
		// contacts the array is empty.
		for (int i = 0; i < nameList.size(); i++) {
			tempList.add(nameList.get(i)+" "+phoneList.get(i));
		}
		return tempList.toArray(new String[0]);
	}
	
	/**
	 * 获取用于显示多选框状态的isCheckedArray
	 * @return
	 */
	public static boolean[] getCheckedArray(){
		boolean[] checked = new boolean[isCheckedList.size()];
		for(int i = 0; i < isCheckedList.size(); i++)
			checked[i] = isCheckedList.get(i);
		return checked;
	}
	
	public static List<Boolean> getCloneCheckedList(){
		// A new list holds the same flag values, so changing the copy leaves the cache as it is.
		List<Boolean> tempList = new ArrayList<Boolean>();
		for(Boolean isChecked:isCheckedList){
			tempList.add(isChecked.booleanValue());
		}
		return tempList;
	}
	
	public static void setCheckedList(List<Boolean> list){
		// Keeps the caller's list object itself, so later changes to it show up here too.
		ContactList.isCheckedList = list;
	}
	
	public static void getContact(Activity activity) {
	    Cursor cursor = null;
	    try{
	    	//重置状态
	    	reset();
	    	// parsed is set only after the whole loop ends. If an exception stops a read partway,
	    	// parsed stays false and the next call reads everything again.
	    	if(!parsed){
	    		// Rows left by a read that failed midway are dropped before reading again.
	    		nameList.clear();
	    		phoneList.clear();
	    		isCheckedList.clear();
	    		ContentResolver cr = activity.getContentResolver();
			    //取得电话本中开始一项的光标
			    cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
			               null, null, null, null);
			    //向下移动光标
			    String Name = null;
			    // A null cursor throws here. The catch prints it and parsed stays false.
			    while (cursor.moveToNext()) {
			        //取得联系人名字
			        int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
			        Name = cursor.getString(nameFieldColumnIndex);
			        //取得联系人ID
			        String ContactId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
			        // Runs one phone query per contact. A contact with several numbers gives
			        // several entries with the same name.
			        Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
			                         null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="+ ContactId, null, null);
			        while (phone.moveToNext()) {
			            String PhoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			            // Numbers that are empty are skipped, so a contact with no number adds no
			            // entry.
			            if(!StringUtil.isEmpty(PhoneNumber)){
			            	addPerson(Name,treatPhone(PhoneNumber));
			            }
			        }
			        phone.close();
			    }
			    parsed = true;
			    cursor.close();
	    	}
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    }
	}
	
	/**
	 * 去掉电话号码里“+86”的前缀
	 * @param phone
	 * @return
	 */
	private static String treatPhone(String phone){
		if(StringUtil.isEmpty(phone))
			return "";
		// Removes every "+86" anywhere in the number, so "+86 12345" becomes " 12345" with its
		// leading space kept.
		phone = phone.replaceAll("\\+86", "");
		return phone;
	}
	
	/**
	 * The list keeps its size; only the flags turn false.
	 */
	private static void reset(){
		Log.d("reset");
		//重置多选框状态
		for(int i = 0; i < isCheckedList.size(); i++){
			isCheckedList.set(i, false);
		}
	}
}
