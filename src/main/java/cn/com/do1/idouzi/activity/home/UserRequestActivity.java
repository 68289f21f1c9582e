/*
 * Shows the detail of one shared item or help post, chosen by the "flag" and "id" extras, and lets
 * a logged-in user add it to their favourites. onCreate binds the views, reads the extras and
 * calls refresh(), which posts the matching detail request through commonHttpRequest. Its
 * success() parses the "detail" object into the fields and fills in the text and images. The
 * favourite button posts its own form on a worker thread via sendPostRequest, which leaves the
 * body in strResult for the UI-thread callback to read. Tapping the picture opens a dialog with
 * the last loaded img.
 */
package cn.com.do1.idouzi.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.share.MyShareActivity;
import cn.com.do1.idouzi.common.CondimentDialog;
import cn.com.do1.idouzi.common.view.ImageViewTool;
import cn.com.do1.idouzi.common.view.ToastView;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.ListenerHelper;
import cn.com.do1.idouzi.util.LoginUtil;
import cn.com.do1.idouzi.util.ToastUtil;
import cn.com.do1.idouzi.util.Utill;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.json.JSONException;
import org.json.JSONObject;

public class UserRequestActivity extends CmccDSActivity
{
	private TextView txTitle;
	private LinearLayout requestLinear;
	private TextView txContent;
	private TextView txTime;
	/**
	 * Filled by success() from the "detail" object; all stay null until a detail reply has been
	 * parsed.
	 */
	private String share_content, create_time, user_avatar, img, user_name;
	private ImageView imgUser;
	private ImageView imgBg;
	private String id;
	/**
	 * Response body of the last successful sendPostRequest; written on the worker thread and read
	 * afterwards on the UI thread.
	 */
	private String strResult;
	private String flag;
	/**
	 * Request id passed to doPostRequest in refresh() and matched in success(); success() ignores
	 * replies with other ids.
	 */
	private static final int SUCESS = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_request);
		initit(this);
		prepare();
		// Both extras are expected here: the adapter in this document sends the favourite's
		// "fav_id" with flag "sharedetail". If the intent has no extras, getExtras() returns null
		// and this line throws.
		id = getIntent().getExtras().getString("id");
		flag = getIntent().getExtras().getString("flag");
		// refresh() needs flag and id, so it runs only after both are read.
		refresh();
		int[] resourceIds =
		{ R.id.toshare, R.id.discountDetailRequest, R.id.userRequestImg };
		ListenerHelper.bindOnCLickListener(this, this, resourceIds);
	}

	public void refresh()
	{
		// A flag other than these two sends no request, and the screen stays empty.
		if ("sharedetail".equals(flag))
		{// 用户需求的详情
			String requestUrl = SERVICE_URL + getString(R.string.share_detail);
			commonHttpRequest.doPostRequest(SUCESS, requestUrl, 2, 1, "sharedetail", id);

		}
		else if ("helpdetail".equals(flag))
		{// 帮助的详情
			String requestUrl = SERVICE_URL + getString(R.string.help_detail);
			commonHttpRequest.doPostRequest(SUCESS, requestUrl, 2, 1, "helpdetail", id);
		}

	}

	/**
	 * 用户需求的初始化
	 */
	private void prepare()
	{
		ImageView imageview = (ImageView) findViewById(R.id.con_1);
		imageview.setBackgroundResource(R.drawable.icon_1_n);
		txTitle = (TextView) findViewById(R.id.titleTx);
		requestLinear = (LinearLayout) findViewById(R.id.linear);
		txContent = (TextView) findViewById(R.id.discountDetailContent);
		txTime = (TextView) findViewById(R.id.discountDetailTime);
		imgUser = (ImageView) findViewById(R.id.discountDetail_img);
		imgBg = (ImageView) findViewById(R.id.userRequestImg);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.discountDetailRequest:
		{
			if (LoginUtil.checkLogin(ctx))
			{
				String url = SERVICE_URL + "index.php";
				// user_name stays null until the detail has loaded; until then the server refuses one's own share.
				if (constants.getName().trim().equals(user_name))
				{
					showMsg("不能使用自己的共享");
				}
				else
				{
					// The HTTP call runs on its own thread; the screen's thread shows its answer.
					new Thread(new Runnable()
					{
						public void run()
						{
					// Sends i_type 2, r_type 1 and act "sendfav", with the stored mobile as
					// "email", the password and the topic id. The result is false on any non-200
					// status or I/O failure.
					boolean status = sendPostRequest(url, "2", "1", "sendfav", constants.getMobile(), constants.getPassword(), id);
					runOnUiThread(new Runnable()
					{
						public void run()
						{
					// 如果状态为真的时表示是连接成功的
					try
					{

						if (status)
						{
							// A "return" of "1" means the favourite was added; the new "count" is
							// then shown in the icon_point badge, which is made visible.
							if (JsonUtil.json2Map(strResult).get("return").toString().equals("1"))
							{
								String count = JsonUtil.json2Map(strResult).get("count").toString();
								TextView pointTx = (TextView) ctx.findViewById(R.id.icon_point);
								pointTx.setVisibility(View.VISIBLE);
								pointTx.setText(count);
							}
							// The server's "info" text is toasted whatever "return" was. A missing
							// key or an unparsable body is caught below, and nothing is shown.
							ToastView.getNewToast(ctx, JsonUtil.json2Map(strResult).get("info").toString(), R.layout.toast_item, R.id.toastlinear, R.id.toast_text);
						}
						else
						{
							ToastUtil.showLongMsg(ctx, "网络连接错误");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
						}
					});
						}
					}).start();
				}
			}
			break;
		}
		case R.id.toshare:
		{
			Utill.toActivity(this, MyShareActivity.class);
			break;
		}
		case R.id.userRequestImg:
		{
			// img is null until a detail reply has loaded, so the dialog can receive null.
			CondimentDialog dialog = new CondimentDialog(this, R.style.progress_dialog, img);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;
		}

		}
	}

	/**
	 * Builds a UTF-8 form from the arguments, posts it with a new DefaultHttpClient and returns
	 * true only for HTTP 200, storing the body in strResult. On any caught exception or other
	 * status it returns false, and strResult keeps its previous value.
	 */
	private boolean sendPostRequest(String url, String i_type, String r_type, String act, String moblieNumber, String password, String ID)
	{
		boolean pan = false;
		try
		{

			HttpPost request = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("i_type", i_type));
			params.add(new BasicNameValuePair("r_type", r_type));
			params.add(new BasicNameValuePair("act", act));
			params.add(new BasicNameValuePair("email", moblieNumber));
			params.add(new BasicNameValuePair("pwd", password));
			params.add(new BasicNameValuePair("topic_id", ID));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				pan = true;
				strResult = EntityUtils.toString(response.getEntity());

			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return pan;
	}

	/**
	 * Both callbacks go through detailStatic; success() handles only replies with the SUCESS id.
	 */
	private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this)
	{

		public void error(String code, String desc, int requestId)
		{
			detailStatic(desc);
		}

		public void success(int requestId, String desc)
		{
			switch (requestId)
			{
			case SUCESS:
			{
				detailStatic(desc);
				// 内容
				share_content = detailStatic(desc).get("share_content").toString();
				// 创建时间
				create_time = detailStatic(desc).get("create_time").toString();
				// 用户头像
				user_avatar = detailStatic(desc).get("user_avatar").toString();
				// 调料图片
				img = detailStatic(desc).get("img").toString();

				user_name = detailStatic(desc).get("user_name").toString();
				// An empty or missing picture falls back to the request_bg background instead of
				// showing imgBg.
				if (img != null && !("").equals(img))
				{
					imgBg.setVisibility(View.VISIBLE);
					ImageViewTool.getAsyncImageSet(img, imgBg);
				}
				else
				{
					requestLinear.setBackgroundResource(R.drawable.request_bg);
				}
				txContent.setText(share_content);
				txTime.setText(create_time);
				ImageViewTool.getAsyncImageSet(user_avatar, imgUser);
				break;
			}
			}

		}

		// Line breaks are replaced with spaces before parsing. The map holds the keys of the
		// top-level "detail" object, and any failure leaves it empty rather than null.
		private Map<String, Object> detailStatic(String data)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			try
			{
				JSONObject object = new JSONObject(data.replaceAll("\r|\n", " "));
				map = JsonUtil.json2Map(object.getJSONObject("detail"));
			}
			catch (JSONException e)
			{

				e.printStackTrace();
			}
			catch (Exception e)
			{

				e.printStackTrace();
			}
			return map;
		}

	};
}
