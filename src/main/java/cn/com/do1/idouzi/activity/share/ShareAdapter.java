/*
 * Fills each share row with the poster's name, content, time, count and avatar, and gives the row
 * a use button. Tapping it, after a login check and a check that the share is not the user's own,
 * posts a "sendfav" request on a new thread and then, on the UI thread, updates the point counter
 * in the host activity and shows the server's message. sendPostRequest hands the reply body back
 * through the strResult field, which the UI-thread callback reads after the thread has finished
 * the post.
 */
package cn.com.do1.idouzi.activity.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.do1.common.imageload.AsyncImageLoader;
import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.common.view.ToastView;
import cn.com.do1.idouzi.util.LoginUtil;
import cn.com.do1.idouzi.util.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ShareAdapter extends BaseAdapter {
	/**
	 * These hold the views of whichever row was bound last; getView reassigns them for every row.
	 */
	private TextView txName, txContent, txTime, txCount;
	private ImageView imgUser;
	protected LayoutInflater mInflater;
	private Context ctx;
	// 所有需要传递给适配器的数据结合
	private int itemTemplateId;
	private List<Map<String, Object>> lsmap;
	private final AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	
	private String user_avatar;
	
	private Constants con;
	
	
	private ImageView btuse; //使用按钮
	private String url; //地址
	private String moblieNumber;
	private String password;
	private String ID;
	private String strResult; //返回的数据
	
	private String id,img,share_content,create_time;

	/**
	 * ctx must be an Activity, since the use button casts it to reach the point view, the
	 * application object and runOnUiThread.
	 */
	public ShareAdapter(Context ctx, List<Map<String, Object>> lsmap,
			int itemTemplateId,String url,String moblieNumber,String password ) {
		this.itemTemplateId = itemTemplateId;
		this.ctx = ctx;
		this.lsmap = lsmap;
		this.url=url;
		this.moblieNumber=moblieNumber;
		this.password=password;
		mInflater = LayoutInflater.from(ctx);
		
	}

	public int getCount() {
		return lsmap.size();
	}

	/**
	 * No item object or id is given out; rows are read from lsmap by position.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		// Recycled rows are reused; their texts are overwritten below, while the avatar changes
		// only once an image is returned or delivered to the callback.
		if(convertView==null){
			convertView=mInflater.inflate(itemTemplateId, null);//实例化
		}
		//实例化
		txName = (TextView) convertView.findViewById(R.id.shareUserName);
		txContent = (TextView) convertView.findViewById(R.id.scoreContent);
		txTime = (TextView) convertView.findViewById(R.id.shareTime);
		txCount=(TextView) convertView.findViewById(R.id.scorePeople);
		//设置值
		    txName.setText(lsmap.get(position).get("user_name").toString());
		    // Each row map needs "user_name", "share_content", "create_time", "count",
		    // "user_avatar" and "id"; a missing one throws from toString.
		    txContent.setText(lsmap.get(position).get("share_content").toString());
		    txTime.setText(lsmap.get(position).get("create_time").toString());
		    txCount.setText(lsmap.get(position).get("count").toString());
		    //发表用户头象
		    imgUser = (ImageView) convertView.findViewById(R.id.score_img);
		    // 本行的头像控件，异步回调时字段可能已指向其他行
		    final ImageView rowImgUser = imgUser;
		    //加载图片
		    Drawable cachedImage = asyncImageLoader.loadDrawable(
				lsmap.get(position).get("user_avatar").toString(),
			  new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable,
						String imageUrl) {
					if (imageDrawable != null)
						rowImgUser.setImageDrawable(imageDrawable);
				}
			});
		    // A non-null return is set at once; otherwise only the callback can set this row's
		    // avatar.
		    if (cachedImage != null) {
			    	imgUser.setImageDrawable(cachedImage);
		    }
		    //如果点击了使用按钮
		    btuse = (ImageView) convertView.findViewById(R.id.scoreUseBt);
		    btuse.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				TextView pointTxView = (TextView) ((Activity) ctx).findViewById(R.id.icon_point); // 获取右上角点的数值
				String ID = lsmap.get(position).get("id").toString();
				if(LoginUtil.checkLogin((Activity) ctx)){
				// The poster's name and the logged-in name from the application object are
				// compared after trimming, and equal names stop the request.
				String userName = lsmap.get(position).get("user_name").toString().trim();
				//拿到用户名判断该用户是否是本人
				if (userName.equals(((Constants) ((Activity) ctx).getApplication()).getName().trim())) {
					showMsg("不能使用自己的共享");
				} else {
					// 请求在子线程中进行，结果回到界面线程显示
					new Thread(new Runnable() {
						public void run() {
					// The fixed arguments send i_type "2", r_type "1" and act "sendfav", with this
					// row's id as topic_id.
					boolean status = sendPostRequest(url, "2", "1", "sendfav",moblieNumber, password,ID);
					((Activity) ctx).runOnUiThread(new Runnable() {
						public void run() {
					try {
						 if(status){
							// Only a reply whose "return" is "1" updates and shows the point
							// counter with its "count"; the "info" toast follows for any 200
							// reply, and a reply without these keys throws into the catch.
							if(JsonUtil.json2Map(strResult).get("return").toString().equals("1")){
							   	String count = JsonUtil.json2Map(strResult).get("count").toString();
								pointTxView.setVisibility(View.VISIBLE);
								pointTxView.setText(count);
								}
							ToastView.getNewToast(
									ctx,
									JsonUtil.json2Map(strResult).get("info").toString(),
									R.layout.toast_item,
									R.id.toastlinear,
									R.id.toast_text);
						 }else{
							 // A false status covers both a non-200 answer and any thrown network
							 // error.
							 ToastUtil.showLongMsg(ctx, "网络连接错误");
						 }
						 }
						catch(Exception e){
							e.printStackTrace();
						}
						}
					});
						}
					}).start();
					 }
			       }
						   } 
					   });
		 return convertView;
		}
	
	//核心代码POST请求
	private boolean sendPostRequest(String url, String i_type, String r_type,
			String act, String moblieNumber, String password, String ID) {
		// Returns true only on HTTP 200, and only then is strResult replaced with the body; the
		// "email" field carries the mobile number passed in.
		boolean pan = false;
		try {
			HttpPost request = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("i_type", i_type));
			params.add(new BasicNameValuePair("r_type", r_type));
			params.add(new BasicNameValuePair("act", act));
			params.add(new BasicNameValuePair("email", moblieNumber));
			params.add(new BasicNameValuePair("pwd", password));
			
			params.add(new BasicNameValuePair("topic_id", ID));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// return the http response
			HttpResponse response = new DefaultHttpClient().execute(request);
			// 得到应答的字符串，这也是一个 JSON 格式保存的数据
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				pan = true;
				strResult = EntityUtils.toString(response.getEntity());
			}
			// strResult是返回的结果
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pan;
	}
	
	public void showMsg(String msg){
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}
}
