/*
 * Inflates one row per map in lsmap, showing content, time, an avatar loaded through
 * AsyncImageLoader, and an icon when the row has an image. Each row's request image starts a
 * background POST with act "sendfav", the row's id and the application's stored mobile and
 * password. The reply is kept in the strResult field and read back on the UI thread to update the
 * icon_point badge and show a toast. getItem and getItemId return fixed values, so callers read
 * rows from the shared list by position.
 */
package cn.com.do1.idouzi.activity.home;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class UserDiscountDetailAdapter extends BaseAdapter {
	private int itemTemplateId;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> lsmap;
	private Context ctx;
	private String url;
	private String moblieNumber;
	private String password;
	/**
	 * Body of the last successful POST. sendPostRequest writes it on the worker thread, and the
	 * runOnUiThread block reads it afterwards.
	 */
	private String strResult;
	/**
	 * These view fields are overwritten on every getView call, so they point only at the most
	 * recently built row. Callbacks therefore use captured locals or position instead.
	 */
	private TextView txDetailTime;
	private TextView txDetailContent;
	private ImageView imgDetail;
	private ImageView imgIcon;
	private ImageView imgRequest;
	private String imgPath;

	public UserDiscountDetailAdapter(Context ctx,
			List<Map<String, Object>> lsmap, int itemtemPlateId, String url,
			String moblieNumber, String password) {
		this.itemTemplateId = itemtemPlateId;
		this.ctx = ctx;
		this.lsmap = lsmap;
		this.url = url;
		this.moblieNumber = moblieNumber;
		this.password = password;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return lsmap.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused.
		View view = mInflater.inflate(itemTemplateId, null);
		txDetailContent = (TextView) view
				.findViewById(R.id.discountDetailContent);
		txDetailTime = (TextView) view.findViewById(R.id.discountDetailTime);
		txDetailContent.setText(lsmap.get(position).get("share_content")
				.toString());
		txDetailTime.setText(lsmap.get(position).get("create_time").toString());

		imgDetail = (ImageView) view.findViewById(R.id.discountDetail_img);
		// keep this row's view for the async callback
		final ImageView avatarView = imgDetail;
		// A new loader is made for each row. A drawable returned at once is set directly;
		// otherwise the callback sets it on avatarView later and ignores a null drawable.
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		Drawable cachedImage = asyncImageLoader.loadDrawable(lsmap.get(position)
				.get("user_avatar").toString(),
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							avatarView.setImageDrawable(imageDrawable);
						}
					}
				});

		if (cachedImage != null) {
			imgDetail.setImageDrawable(cachedImage);
		}

		// 是否为图片回复显示的图标
		imgIcon = (ImageView) view.findViewById(R.id.userDiscountIcon);
		// A missing "img" key makes toString throw. The icon becomes visible only for a non-empty
		// trimmed path; otherwise it keeps the layout's visibility.
		imgPath = lsmap.get(position).get("img").toString().trim();

		if (imgPath != null && !"".equals(imgPath)) {
			imgIcon.setVisibility(View.VISIBLE);
		}

		System.err.println("position>>>" + position+","+imgPath);
		// 我要兑换
		imgRequest = (ImageView) view.findViewById(R.id.discountDetailRequest);
		imgRequest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String Id = lsmap.get(position).get("id").toString();
				// After the login check, the row's trimmed user_name is compared with the
				// application's name. A match shows a message instead of sending the request.
				if (LoginUtil.checkLogin((Activity) ctx)) {
					String userName = lsmap.get(position).get("user_name")
							.toString().trim();
					String name = ((Constants) ((Activity) ctx)
							.getApplication()).getName();
					if (userName.equals(name.trim())) {
						showMsg("不能使用自己的共享");
					} else {
						// 请求在子线程中进行，结果回到界面线程显示
						new Thread(new Runnable() {
							public void run() {
						// Runs off the UI thread. It uses the url from the constructor but reads
						// mobile and password again from the application.
						boolean status = sendPostRequest(url, "2", "1",
								"sendfav", ((Constants) ((Activity) ctx).getApplication()).getMobile(),
								((Constants) ((Activity) ctx).getApplication()).getPassword(), Id);
						((Activity) ctx).runOnUiThread(new Runnable() {
							public void run() {
						try {
							// status is true only for HTTP 200. A "return" of "1" shows the badge
							// with "count", and "info" is toasted whenever status is true. Parse
							// errors are caught and printed.
							if (status) {
								if (JsonUtil.json2Map(strResult).get("return")
										.toString().equals("1")) {
									String count = JsonUtil
											.json2Map(strResult).get("count")
											.toString();
									TextView pointTx = (TextView) ((Activity) ctx)
											.findViewById(R.id.icon_point);
									pointTx.setVisibility(View.VISIBLE);
									pointTx.setText(count);
								}
								ToastView.getNewToast(
										ctx,
										JsonUtil.json2Map(strResult)
												.get("info").toString(),
										R.layout.toast_item,
										R.id.toastlinear, R.id.toast_text);
							} else {
								ToastUtil.showLongMsg(ctx, "网络连接错误");
							}

						} catch (Exception e) {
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
		return view;
	}

	/**
	 * 弹出MESSAGE
	 * 
	 * @param msg
	 */
	public void showMsg(String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Sends six form fields, UTF-8 encoded, through a new DefaultHttpClient. It returns true and
	 * stores the body only for status 200; any other status or an exception returns false and
	 * leaves strResult unchanged.
	 */
	private boolean sendPostRequest(String url, String i_type, String r_type,
			String act, String moblieNumber, String password, String ID) {
		boolean pan = false;
		try {
			HttpPost requestHttpPost = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("i_type", i_type));
			params.add(new BasicNameValuePair("r_type", r_type));
			params.add(new BasicNameValuePair("act", act));
			params.add(new BasicNameValuePair("email", moblieNumber));
			params.add(new BasicNameValuePair("pwd", password));
			params.add(new BasicNameValuePair("topic_id", ID));
			requestHttpPost.setEntity(
					new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(requestHttpPost);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				pan = true;
				strResult = EntityUtils.toString(response.getEntity());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return pan;
	}
}
