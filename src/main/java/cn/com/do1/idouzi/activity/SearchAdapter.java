/*
 * Renders each search-result map as a share row with a name, content, time, count and avatar, and
 * gives every row a button that posts a request for that row's id. The button handler checks login
 * and sends the POST on a new thread through sendPostRequest. It then returns to the UI thread to
 * read the response, update a point counter in the hosting activity and show the server's info
 * message. sendPostRequest and that UI callback pass the response body through the strResult field
 * rather than a return value.
 */
package cn.com.do1.idouzi.activity;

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

public class SearchAdapter extends BaseAdapter
{
    private int itemTemplateId;

    private List<Map<String, Object>> lsmap;

    private Context ctx;

    private String user_avatar;

    private String create_time;

    private String id;

    private String share_content;

    private ImageView imgUser;

    private TextView txName;

    private TextView txContent;

    private TextView txTime;

    private ImageView btuse;

    protected LayoutInflater mInflater;

    private TextView txCount;

    private String moblieNumber;

    private String password;

    private String img;

    private String url;

    private ImageView btCheck;

    /**
     * Written by sendPostRequest on the worker thread and read by the UI callback, which is posted
     * only after the write; one field serves every row.
     */
    private String strResult;

    private final AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

    /**
     * ctx must be an Activity for the row buttons, which cast it to call runOnUiThread and
     * findViewById.
     */
    public SearchAdapter(Context ctx, List<Map<String, Object>> lsmap,
            int itemTemplateId, String url, String moblieNumber, String password)
    {
        this.itemTemplateId = itemTemplateId;
        this.ctx = ctx;
        this.lsmap = lsmap;
        this.url = url;
        this.moblieNumber= moblieNumber;
        this.password = password;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount()
    {
        // Reads lsmap directly, so the row count follows whatever the caller has put in the shared
        // list.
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
            // Inflates only when no recycled view is given; a recycled row keeps its old views,
            // and the code below overwrites their contents.
            convertView = mInflater.inflate(itemTemplateId, null);
        }
        if (lsmap == null)
        {
            showMsg("没找到相关的搜索信息，请返回重新搜索");
        }
        else
        {
        
            txName = (TextView) convertView.findViewById(R.id.shareUserName);
            txContent = (TextView) convertView
                    .findViewById(R.id.scoreContent);
            txTime = (TextView) convertView.findViewById(R.id.shareTime);
            // scorePeople此时代表数值
            txCount = (TextView) convertView.findViewById(R.id.scorePeople);
            // Each map must contain user_name, share_content, create_time and count, because a
            // missing key gives null and toString throws.
            txName.setText(lsmap.get(position).get("user_name").toString());
            txContent.setText(lsmap.get(position).get("share_content")
                    .toString());
            txTime.setText(lsmap.get(position).get("create_time").toString());
            txCount.setText(lsmap.get(position).get("count").toString());


            imgUser = (ImageView) convertView.findViewById(R.id.score_img);
            // Later getView calls reassign the imgUser field, so the callback targets this final
            // copy of the row's own view.
            final ImageView rowImgUser = imgUser;
            Drawable cachedImage = asyncImageLoader.loadDrawable(lsmap.get(position).get("user_avatar")
                    .toString(), new AsyncImageLoader.ImageCallback()
            {
                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl)
                {
                    rowImgUser.setBackgroundDrawable(imageDrawable);
                }
            });
            // When loadDrawable returns a drawable, it is applied here at once; the callback above
            // covers a load that completes later.
            if (cachedImage != null)
            {
                imgUser.setBackgroundDrawable(cachedImage);
            }

            
            btuse = (ImageView) convertView.findViewById(R.id.scoreUseBt);
            btuse.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The id is read when the button is tapped, using the position captured when
                    // this row was bound.
                    final String Id = lsmap.get(position).get("id").toString();
                    if (LoginUtil.checkLogin((Activity) ctx))
                    {
                        // The network call runs off the UI thread; its result is handled inside
                        // runOnUiThread because it touches views.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                final boolean status = sendPostRequest(url, "2", "1", "sendfav", moblieNumber, password, Id);
                                ((Activity) ctx).runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                        if (status)
                        {
                            try
                            {
                                // A return value of "1" makes the activity's icon_point view
                                // visible and shows the server's count in it; the info toast is
                                // shown either way. For example, a reply with return 1 and count 5
                                // sets the badge to 5 and then toasts info.
                                if (JsonUtil.json2Map(strResult).get("return").toString().equals("1"))
                                {
                                    //点数增加
                                    String count = JsonUtil.json2Map(strResult).
                                            get("count").toString();
                                    TextView pointTx = (TextView)((Activity)ctx).findViewById(R.id.icon_point);
                                    pointTx.setVisibility(View.VISIBLE);
                                    pointTx.setText(count);
                                }
                                
                                ToastView.getNewToast(ctx, JsonUtil.json2Map(
                                        strResult).get("info").toString(), R.layout.toast_item,
                                        R.id.toastlinear, R.id.toast_text);
                                
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // status is false on a non-200 reply or on any caught exception, and
                            // both cases show the network error message.
                            ToastUtil.showLongMsg(ctx, "网络连接错误");
                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Builds a UTF-8 form body with the number under email, the password under pwd and the row id
     * under topic_id, then posts it with a new DefaultHttpClient. Returns true only for HTTP 200,
     * in which case the body is stored in strResult. Encoding, protocol and I/O errors are logged
     * and return false, leaving strResult unchanged.
     */
    private boolean sendPostRequest(String url, String i_type, String r_type , 
            String act, String moblieNumber, String password, String ID)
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

    public void showMsg(String msg)
    {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }
}
