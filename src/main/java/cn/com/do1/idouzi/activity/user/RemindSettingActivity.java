/*
 * Lets a logged-in user write a text message to one or more mobile numbers and either send it at
 * once or schedule it for a chosen date and time. onCreate may prefill the content from merchant
 * extras or a content extra. The contact picker and the date and time pickers fill the numbers
 * field and the send fields, which stay zero until chosen. Both actions check the comma-separated
 * numbers with spilt and validMoble. The scheduled path then builds a timestamp in checkAndget and
 * asks for confirmation in setDialog before posting, and on success the shared request object
 * shows the server's info text and leaves the screen.
 */
package cn.com.do1.idouzi.activity.user;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.common.IntentTool;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.ListenerHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时通知
 */
public class RemindSettingActivity extends CmccDSActivity {
	
	/**
	 * Request codes: 0 and 1 tag the save and send posts, and 1011 tags the contact picker and is
	 * matched again in onActivityResult; success does not tell the two posts apart.
	 */
	private static final int SAVE_SUCESS = 0;
	private static final int SEND_SUCESS = 1;
	private static final int ADDRESS_SUCESS = 1011;	
	private EditText editMobiles ;
	private TextView editPeople ;
	private EditText editContent ;
	private int xyear;
	private int month;
	private int day;
	private int hour;
	private int minus;
	/**
	 * Zero marks a value the user has not picked; checkAndget and setTime both test for it, and
	 * sendMonth is stored one-based.
	 */
	private int sendYear=0;
	private int sendMonth=0;
	private int sendDay=0;
	private int sendHour =0;
	private int sendMinus =0;
	private String txName;
	private String mobiles;
	private String content;
	private String time;
	private String txPhone;
	private String txData ="";
	String merchant_name = "";   //商家名称
	String merchant_tel = "";  //商家电话
	String merchant_address = "";  //商家地址
	private String contactId;
	private String contactPhone;
	private List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	public static final String  MERCHANT_INFO_NAME = "merchant_info_name";
	public static final String  MERCHANT_INFO_TEL = "merchant_info_TEL";
	public static final String MERCHANT_INFO_ADDRESS = "merchant_info_address";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_setting);
		initit(this);
		 editMobiles = (EditText) findViewById(R.id.people);
		 editPeople = (TextView) findViewById(R.id.remindName);
		 editContent = (EditText) findViewById(R.id.remindContent);

		if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey(MERCHANT_INFO_ADDRESS)){
			merchant_address = getIntent().getStringExtra(MERCHANT_INFO_ADDRESS);
		}
		
		if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey(MERCHANT_INFO_TEL)){
			merchant_tel = getIntent().getStringExtra(MERCHANT_INFO_TEL);
		}
		if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey(MERCHANT_INFO_NAME)){
			merchant_name = getIntent().getStringExtra(MERCHANT_INFO_NAME);
		}
		// The merchant line is used only when all three parts are non-empty, joined with Chinese
		// commas and a full stop; a non-empty content extra read next replaces it.
		if(merchant_name != null&&merchant_address != null&&merchant_tel != null&&!merchant_name.equals("")&&!merchant_address.equals("")&&!merchant_tel.equals("")){
			editContent.setText(merchant_name+"，"+merchant_address+"，"+merchant_tel +"。");
		}
		if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("content")){
			content = getIntent().getExtras().getString("content");
			if(content!=null&&!content.equals("")){
				 editContent.setText(content);
			 }
		 }
		// R.id.people is bound too but has no case in onClick, so a tap on it reaches only
		// super.onClick.
		ListenerHelper.bindOnCLickListener(this, this, R.id.date, R.id.time,R.id.save,
				R.id.remindName,R.id.people,R.id.nowsendbt);
		((ImageView)findViewById(R.id.con_3)).setBackgroundResource(R.drawable.icon_3_n);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ADDRESS_SUCESS:
					if (data != null) {
						Uri result = data.getData();
						// 获得联系人的ID
						contactId = result.getLastPathSegment();
						contactPhone = null;
						ContentResolver cr = getContentResolver();
						Cursor cur = cr.query(result, null, null, null, null);
						// 判断联系人信息是否存在
						if (cur.moveToFirst()) {

							// Phones are matched by the contact id. The loop keeps the last row,
							// so for a contact with several numbers only the last one returned is
							// used, and a contact with none leaves contactPhone null.
							Cursor phone = cr
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,null, null);
							while (phone.moveToNext()) {
								contactPhone = phone
										.getString(phone
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							}
							phone.close();
						}
						cur.close();
							
						String bh =
						editMobiles.getText().toString().trim();
						// The new number is appended to the existing list with a comma, the
						// separator that spilt expects; a contact without a number adds nothing.
						if("".equals(bh)||bh==null){
							editMobiles.setText(contactPhone);
						}else if(contactPhone!=null){
							bh =
							bh+","+contactPhone;
							editMobiles.setText(bh);	
						}
					}
					break;
			}
		}
	}
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.remindName:
			IntentTool.toAddressBook(ctx, ADDRESS_SUCESS);
			break;
		case R.id.date:
			setTime();
			DatePickerDialog dateTp = new DatePickerDialog(this,	new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
							xyear = year;
							month = monthOfYear;
							day = dayOfMonth;
							sendYear = year;
							// DatePicker months are zero-based, so sendMonth adds one; setTime
							// subtracts it again when reopening the picker.
							sendMonth = month+1;
							sendDay = day;
						}
					}, xyear, month, day);
			dateTp.show();
			break;
		case R.id.time:
			setTime();
			TimePickerDialog timeTp = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
		        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {  
		        	hour = hourOfDay;  
		        	minus = minute;
		        	// The picker runs in 24-hour mode; the values are kept both for reopening the
		        	// picker and for building the send time.
		        	sendHour = hourOfDay;
		        	sendMinus = minute;
		           } }, hour, minus,true);
			 timeTp.show();
			break;
			
		case R.id.save:
			if (constants.isLogin()) {
				checkAndget();
			}else{
				buildDialog();
			}
			 break;
		case R.id.nowsendbt:
			if (constants.isLogin()) {
			String mol = editMobiles.getText().toString();
			String[] mobl =  spilt(mol);
			// The raw text is only tested for the empty string; a blank such as "  " splits to one
			// element that trims to empty and fails the number check instead.
			if (!"".equals(mol)) {
				for (int i = 0; i < mobl.length; i++) {
					String mobileStr = mobl[i].trim();
					if (!validMoble(mobileStr)) {
						showMsg("联系人输入格式不对");
						return;
					}
				}
			}else{
				showMsg("联系人不能为空");
				return;
			}
			content = editContent.getText().toString();
			if ("".equals(content)) {
				showMsg("内容不能为空");
				return;
			}
			commonHttpRequest.setTip("温馨提示", "正在发送，请稍后...");
			String url = SERVICE_URL + getString(R.string.send_time);
			// Immediate send passes 0 where the scheduled path passes the formatted time, and it
			// sends the text as typed rather than the trimmed pieces.
			commonHttpRequest.doPostRequest(SEND_SUCESS, url, 2, 1, "sendmsg",constants.getMobile(), constants.getPassword(), content,0,mol);
			}else {
				buildDialog();
			}
			 break;
		}
	}
	private void checkAndget() {
		String mol = editMobiles.getText().toString();
		String[] mobl =  spilt(mol);
		if (!"".equals(mol)) {
			for (int i = 0; i < mobl.length; i++) {
				String mobileStr = mobl[i].trim();
				if (!validMoble(mobileStr)) {
					showMsg("联系人输入格式不对");
					return;
				}
			}
		}else{
			showMsg("联系人不能为空");
			return;
		}
		if ("".equals(editContent.getText().toString())) {
			showMsg("内容不能为空");
			return;
		}else if(sendYear==0){
			showMsg("日期设置不能为空");
			return;
		}else if(sendHour==0&&sendMinus==0){
			showMsg("时间设置不能为空");
			return;
		}
		// The fields are joined without padding and then reformatted by parse and format, so month
		// 3, day 5, hour 9 and minute 7 come out as 03, 05, 09 and 07.
		String dateString = String.valueOf(sendYear)+"/"+String.valueOf(sendMonth)+"/"+String.valueOf(sendDay)+
		" "+String.valueOf(sendHour)+":"+String.valueOf(sendMinus)+":"+"00";
		Date date=new Date(dateString);
		SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
		strDate=format.format(date);
		// This re-reads the same field as editMobiles.
		EditText editPe = (EditText) findViewById(R.id.people);
		mobiles = editPe.getText().toString();
		EditText edit = (EditText) findViewById(R.id.remindContent);
		content = edit.getText().toString();
		setDialog();
	}
	private String strDate;
	/**
	 * Confirming posts the save request with the content, time and numbers captured in
	 * checkAndget; cancelling only closes the dialog.
	 */
	private void setDialog() {
		final Dialog dialog = new Dialog(RemindSettingActivity.this);
		dialog.setTitle("确定保存设置吗？");
		dialog.setContentView(R.layout.my_collection_dialog);
		Button bt1 = (Button) dialog.findViewById(R.id.colletionTrue);
		Button bt2 = (Button) dialog.findViewById(R.id.colletionFalse);
		bt1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				commonHttpRequest.setTip("温馨提示", "正在保存，请稍后...");
				String url = SERVICE_URL + getString(R.string.send_time);
                commonHttpRequest.doPostRequest(SAVE_SUCESS, url, 2, 1, "sendmsg",
                                constants.getMobile(), constants.getPassword(),
                                content,strDate,mobiles);
				dialog.dismiss();

			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}
	/**
	 * Chooses what the pickers open on. With no full date saved, if the hour or minute is still
	 * zero, all five values come from the current time in the China locale; otherwise the hour is
	 * the saved one but the minute is the current minute. With a full date saved, the date comes
	 * from it and the hour and minute keep their last values.
	 */
	private void setTime() {
		if (sendYear == 0 || sendMonth == 0 || sendDay == 0) {
			if (sendHour == 0 || sendMinus == 0) {
				
				Calendar mycalendar = Calendar.getInstance(Locale.CHINA); // 获取当前日期
				Date myDate = new Date(); // 获取当前日期
				mycalendar.setTime(myDate);
				xyear = mycalendar.get(Calendar.YEAR);
				month = mycalendar.get(Calendar.MONTH);
				day = mycalendar.get(Calendar.DAY_OF_MONTH);
				hour =mycalendar.get(Calendar.HOUR_OF_DAY);
				minus =mycalendar.get(Calendar.MINUTE);
			}else{
				hour =sendHour;
				Calendar mycalendar = Calendar.getInstance(Locale.CHINA); // 获取当前日期
				Date myDate = new Date(); // 获取当前日期
				mycalendar.setTime(myDate);
				minus =mycalendar.get(Calendar.MINUTE);
			}
		} else {

			xyear = sendYear;
			month = sendMonth-1;
			day = sendDay;
		}
	}
	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this) {

		@Override
		public void success(int requestCode, String resultString) {
			detailStatic(resultString);
				// An empty merchant name means the screen was opened without merchant extras, so
				// it opens the reminder list with isUse 0; otherwise it just finishes back to the
				// caller.
				if("".equals(merchant_name)){
					Intent intent = new Intent(RemindSettingActivity.this,PartyRemindActivity.class);
					intent.putExtra("isUse", 0);
					RemindSettingActivity.this.startActivity(intent);
					RemindSettingActivity.this.finish();
				}else{
					RemindSettingActivity.this.finish();
				}
		}
		@Override
		public void error(int requestCode, String errorMessage) {
			detailStatic(errorMessage);
		}
		private void detailStatic(final String data) {
			try {
				// Line breaks become spaces before parsing; a reply that is not JSON is only
				// printed and shows no message.
				JSONObject object = new JSONObject(data.replaceAll("\r|\n", " "));
				Map<String, Object> map = JsonUtil.json2Map(object);
				RemindSettingActivity.this.showMsg((String)map.get("info"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

/** 
   * 判断字符串是否是一个合法的手机号码 
   * 
   * @param mobile 
   * @return 
    */ 
   private boolean validMoble(String mobile) {
   // Accepts exactly eleven characters: 13 or 15 plus any digit, or 18 plus a character from the
   // class of 0, comma and 5 to 9, followed by eight digits; a number starting 147 does not match.
   Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0,5-9]))\\d{8}$"); 
  Matcher m = p.matcher(mobile); 
  return m.matches(); 
   } 
   /**
    * 按逗号拆分字符串
    * @param arg
    * @return  String[]
    */
		public String[] spilt(String arg){
			// String.split drops trailing empty strings, so "a,b," gives two elements, while
			// "a,,b" keeps an empty middle element that then fails validMoble.
			return arg.split(",");
		}
	
}
