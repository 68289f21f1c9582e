/*
 * Wraps a ListView and an empty-state view in a FrameLayout and loads paged data over HTTP into
 * them. A first request (code 0) stores the URL format, method, headers and params and shows a
 * progress dialog. Later requests (code 1) fire when the list stops scrolling at the bottom or the
 * footer is tapped, and they reuse those stored values. The shared refreshing flag lets only one
 * request run at a time. Each success hands the response to the PaginationListener, moves the page
 * in params[0], stores the last item's tid in params[3], and asks the listener for the total that
 * decides whether more pages load.
 */
package cn.com.do1.common.listview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.do1.common.http.HttpAbstract;
import cn.com.do1.common.http.HttpEngine;
import cn.com.do1.common.util.JsonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页信息展示列表
 */
public class PaginationListView1 extends FrameLayout implements PageViewInterface,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	protected Context context;
	private final String TAG = getClass().getSimpleName();
	private ListView listView;
	private FootViewLinearLayout footerView;
	private FootViewLinearLayout emptyView;
	private PaginationListener onPageListViewListener;
	private ProgressDialog progressDialog;
	private String dialogTitle;
	private String dialogMsg;
	/**
	 * 是否应刷新，滑到底部时该变量为true，滑到其他地方为flase
	 */
	private boolean shouldRefresh = false;
	/**
	 * Set in request() and cleared in success() and failure(); while it is true, any new request,
	 * even a first load, is ignored.
	 */
	private boolean refreshing = false;

	/**
	 * 当前页
	 */
	private int index = 1;
	private int size = 8;
	/**
	 * 数据总量
	 */
	private int totalSize = 0;

	private String urlFormat;
	/**
	 * Holds the caller's varargs array, which success() writes into, so element 0 must be the
	 * Integer page index, element 1 the Integer size, and it needs at least four slots.
	 */
	private Object[] params;
	private HttpEngine.Method method = HttpEngine.Method.GET;
	private Map<String, String> headPropertys;
	private int timeout = 180000;

	/**
	 * requestCode 0 means a first load and 1 means loading the next page; each callback branches
	 * on it.
	 */
	private HttpAbstract httpAbstract = new HttpAbstract() {

		@Override
		protected void requestBefore(int requestCode) {

			String loadMoreStr = "正在加载更多数据...";

			// First load: hide the empty view, show a cancelable indeterminate dialog, and make
			// sure a footer exists and is attached but hidden until a next-page load.
			if (requestCode == 0) {
				emptyView.setVisibility(View.GONE);
				String title = dialogTitle == null ? "" : dialogTitle;
				String msg = "正在加载中, 请稍候...";
				if (dialogMsg != null) {
					msg = dialogMsg;
				}
				progressDialog = ProgressDialog.show(context, title, msg, true, true);

				if (footerView == null) {
					
					footerView = new FootViewLinearLayout(context);
					footerView.init();
				} else {
					footerView.getMsgTextView().setText(loadMoreStr);
				}

				// Keeps repeated first loads from attaching the footer twice.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerView);
				}
				footerView.setVisibility(View.GONE);
				listView.setFooterDividersEnabled(false);
			} else {
				footerView.getMsgTextView().setText(loadMoreStr);
				footerView.setVisibility(View.VISIBLE);
				listView.setFooterDividersEnabled(true);
			}

		}

		@Override
		public void success(String resp, int requestCode) {
			Log.e("TAG", resp);
			// The context must be an Activity or this cast throws; responses that arrive after the
			// Activity starts finishing are dropped.
			Activity activity = (Activity) context;
			if (!activity.isFinishing()) {
				try {
					listView.setVisibility(View.VISIBLE);
					onPageListViewListener.requestSuccess(listView, resp, requestCode == 1);
					// The listener's total decides paging: 0 or less removes the footer below and
					// stops scroll-triggered loads.
					totalSize = onPageListViewListener.getTotalPage(listView, requestCode == 1);
					if (listView.getAdapter() != null && listView.getFooterViewsCount() != 0) {
						// While footers are attached, ListView wraps the adapter in a
						// HeaderViewListAdapter, so the real adapter is unwrapped to be notified.
						HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listView.getAdapter();
						if(headerViewListAdapter.getWrappedAdapter() instanceof BaseAdapter){
							BaseAdapter baseAdapter = (BaseAdapter) headerViewListAdapter.getWrappedAdapter();
							baseAdapter.notifyDataSetChanged();
						}
					}
					// Example: after page 1 succeeds, index and params[0] become 2, and params[3]
					// is cleared first so a failed tid lookup leaves it empty.
					index++;
					params[0] = index;
					params[3] = "";
					try {
						JSONObject json = new JSONObject(resp.replaceAll("\r|\n", " "));
						String returnCode = json.optString("return",""); 
						final String SUCCESS_CODE = "1";
						final String INFO = "data";
						// An empty data array throws at get(-1) inside this inner catch, leaving the
						// cursor empty.
						// PageListListener1's reply says success with result_code "200".
						if(returnCode.equals(SUCCESS_CODE) || "200".equals(json.optString("result_code"))){
							// 取最后一条数据的tid作为下一页请求参数
							Object arr = json.opt(INFO);
							List<Map<String,Object>> jsonArray2List = JsonUtil.jsonArray2List((JSONArray) arr);
							params[3] = jsonArray2List.get(jsonArray2List.size()-1).get("tid");
						}
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println(e.getMessage());
					}
					
					if (listView.getAdapter() == null) {
						// Gives the list an adapter when none was set: an empty
						// HeaderViewListAdapter with no header or footer views.
						listView.setAdapter(new HeaderViewListAdapter(null, null, null));
					}
					if (listView.getFooterViewsCount() != 0 && totalSize <= 0) {
						listView.removeFooterView(footerView);
					}
				} catch (Exception e) {
					Log.e("ListViewHttp", e.getMessage(), e);
				} finally {
					// The dialog belongs to first loads and the visible footer to next-page loads,
					// so each path hides only its own indicator.
					if (requestCode == 0) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					} else {
						if (footerView != null) {
							footerView.setVisibility(View.GONE);
						}
					}
					refreshing = false;
				}
			}
		}

		@Override
		public void failure(String resp, int requestCode) {
			Activity activity = (Activity) context;
			if (!activity.isFinishing()) {
				try {
					String tip = "网络错误，请重试！";
					// Only a next-page failure writes the retry tip into the footer; a first-load
					// failure just dismisses the dialog.
					if (requestCode != 0) {
						footerView.getMsgTextView().setText(tip);
					}
					onPageListViewListener.requestFailure(listView, resp, requestCode == 1);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (requestCode == 0) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
					refreshing = false;
				}
			}
		}

		@Override
		public void downloading(int fileSize, int loadedSize) {
		}
	};

	public PaginationListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// The inner ListView gets the same attributes as this layout.
		listView = new ListView(context, attrs);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		emptyView = new FootViewLinearLayout(context, attrs);
		emptyView.setVisibility(View.GONE);
		
		// The default empty view is a plain TextView that setEmptyTip fills; addEmptyView can
		// replace it with an inflated layout.
		TextView emptyTextView = new TextView(context, attrs);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setMsgTextView(emptyTextView);
		emptyView.addView(emptyTextView);

		this.addView(listView);
		this.addView(emptyView);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getListViewContext() {
		return this.context;
	}

	public FootViewLinearLayout getEmptyView() {
		return emptyView;
	}

	public void setEmptyView(FootViewLinearLayout emptyView) {
		removeView(this.emptyView);
		this.emptyView = emptyView;
		addView(emptyView);
	}

	@Override
	public boolean equals(Object o) {
		// Equal to its own inner ListView as well as to itself.
		return listView.equals(o) ? true : super.equals(o);
	}

	public PaginationListener getOnPageListViewListener() {
		return onPageListViewListener;
	}

	public void setOnPageListViewListener(PaginationListener onPageListViewListener) {
		this.onPageListViewListener = onPageListViewListener;
	}

	/**
	 * 增加空视图
	 * 
	 * @param layoutId
	 * @param tipTextViewId
	 */
	public void addEmptyView(int layoutId, int tipTextViewId) {
		emptyView.init(layoutId, tipTextViewId);
	}

	public void removeEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * 设置提示信息
	 * 
	 * @param tipText
	 */
	public void setEmptyTip(String tipText) {
		// The next first request hides the empty view again, but the list becomes visible only on
		// a success.
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.getMsgTextView().setText(tipText);
	}

	/**
	 * 增加页脚页面
	 * 
	 * @param layoutId
	 * @param tipTextViewId
	 */
	public void addFooterView(int layoutId, int tipTextViewId) {
		if (null == footerView) {
			footerView = new FootViewLinearLayout(context);
		}
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
		footerView.init(layoutId, tipTextViewId);
	}

	public void addFooterView(FootViewLinearLayout view) {
		// A null view fails this check and throws; a non-null one is attached even if another
		// footer is already present.
		if (view instanceof FootViewLinearLayout) {
			footerView = view;
			listView.addFooterView(view);
		} else {
			throw new RuntimeException("加入的view类型必须是FootViewLinearLayout");
		}
	}

	public void setTips(String title, String message) {
		this.dialogTitle = title;
		this.dialogMsg = message;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	@Override
	public ListAdapter getdapter() {
		return listView.getAdapter();
	}

	/**
	 * 底部触发刷新
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 10, 5 visible, 15 items including the footer gives 15 == 15, so
		// the bottom is reached.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			shouldRefresh = true;
		} else {
			shouldRefresh = false;
		}
	}

	/**
	 * 滑到底部，添加数据
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only once scrolling has stopped at the bottom, not during a fling.
		if (shouldRefresh && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (onPageListViewListener != null) {
			    // A total of 0 or less, including the reset value before any success, means no
			    // more pages.
			    if(totalSize <= 0){
					return;
				}
				if (!refreshing) {
					Log.e("add", "添加数据");
					this.request(1, urlFormat, method, headPropertys, params);
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击页脚时加载下一页
		if(footerView != null && view.equals(footerView)){
			if(!refreshing){
				this.request(1, urlFormat, method, headPropertys, params);
			}
		}else{
			onPageListViewListener.onItemClick(parent, view, position, id);
		}
	}

	public void doGetRequest(String urlFormat, Object... params) {
		request(0, urlFormat, HttpEngine.Method.GET, null, params);
	}

	public void doGetRequest(Map<String, String> headPropertys, String urlFormat, Object... params) {
		request(0, urlFormat, HttpEngine.Method.GET, headPropertys, params);
	}

	public void doPostRequest(String urlFormat, Object... params) {
		request(0, urlFormat, HttpEngine.Method.POST, null, params);
	}
	
	public void doPostRequest(Map<String, String> headPropertys, String urlFormat, Object... params) {
		request(0, urlFormat, HttpEngine.Method.POST, headPropertys, params);
	}
	
	protected void request(final int requestCode, String urlFormat, HttpEngine.Method method,
			Map<String, String> headPropertys,  Object... params) {

		// A call made while another request is in flight is dropped, not queued.
		if (refreshing) {
			return;
		}
		refreshing = true;
		if (requestCode == 0) {
			emptyView.setVisibility(View.GONE);// 去除空视图
			this.params = params;
			// params[0] and params[1] must be Integer values for these unboxing casts.
			index = (Integer) this.params[0];
			size = (Integer) this.params[1];
			// Resetting the total blocks scroll-triggered paging until the first success reports
			// one.
			totalSize = 0;
			this.urlFormat = urlFormat;
			this.headPropertys = headPropertys;
			this.method = method;
			// The 180000 ms timeout is set only on first loads.
			httpAbstract.setTimeout(timeout);
			httpAbstract.doRequest(requestCode,urlFormat, method, headPropertys, params);
		} else {
			// Next-page URLs are built from urlFormat and the stored params, which success() has
			// already moved to the next index and last tid.
			httpAbstract.doRequest(requestCode, urlFormat, method, headPropertys, params);
		}

	}

	/**
	 * 获取剩余数量
	 * @return
	 */
	public int getLeftCount(){
		// Returns the last total from getTotalPage, or 0 once a first request has started.
		return totalSize;
	}
	
	public ListView getListView(){
		return listView;
	}
	
	/**
	 * 移除FootView
	 */
	public void removeListViewFooterView(){
		try {			
			if(listView.getFooterViewsCount() != 0){
				Log.e("删除footerView", "删除footerView");
				listView.removeFooterView(footerView);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 
	 * @ClassName: FootViewLinearLayout
	 * @Description: 内部类方式 实现footviewlinearlayout
	 *
	 */
	public final class FootViewLinearLayout extends LinearLayout {

		/**
		 * 标签 显示主题
		 */
		private TextView msgTextView;
		
		
		private Context footContext;
		
		public FootViewLinearLayout(Context context) {
			super(context);
			footContext = context;
		}

		public FootViewLinearLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			footContext = context;
		}
		
		public void init(int layoutId, int tipTextViewId) {
			// If tipTextViewId is not in the inflated layout, findViewById returns null and
			// msgTextView becomes null.
			View view = View.inflate(footContext, layoutId, null);
			// Clearing first lets init be called again to replace the content.
			removeAllViews();
			LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			addView(view, p);
			msgTextView = (TextView) view.findViewById(tipTextViewId);
		}

		void init() {
			removeAllViews();
			msgTextView = new TextView(footContext);
			msgTextView.setTextSize(18);
			msgTextView.setTextColor(Color.BLACK);
			msgTextView.setGravity(Gravity.CENTER_VERTICAL);
			// The row is 80 pixels high, since LayoutParams sizes are raw pixels.
			LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80);
			addView(msgTextView, p);
			setGravity(Gravity.CENTER);
		}

		public TextView getMsgTextView() {
			return msgTextView;
		}

		public void setMsgTextView(TextView msgTextView) {
			this.msgTextView = msgTextView;
		}
		
		
		
	}
}
