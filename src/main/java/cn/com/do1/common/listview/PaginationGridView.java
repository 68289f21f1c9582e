/*
 * A FrameLayout that stacks a grid, a footer message row and a centred spinner, and fills the grid
 * page by page over HTTP through HttpAbstract. A do*Request call starts the first load (request id
 * 0), and its params must begin with the start page index and the page size as Integers. Later
 * pages (id 1) reuse the stored URL format, method, headers and params, and are triggered when
 * scrolling stops at the last item or when loadData is called. The refreshing flag allows only one
 * request at a time. PaginationListener parses each response and reports the page count, and each
 * success increments index and writes it back into params[0], so the next request asks for the
 * following page. The context must be an Activity, because the callbacks cast it.
 */
package cn.com.do1.common.listview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.do1.common.http.HttpAbstract;
import cn.com.do1.common.http.HttpEngine;
import cn.com.do1.common.util.Tips;

import java.util.Map;

public class PaginationGridView extends FrameLayout implements PageViewInterface,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private static final int FLING_MIN_DISTANCE = 50;
	private PaginationListener onPageGridViewListener;
	@SuppressWarnings("unused")
	private GestureDetector mGestureDetector;
	/**
	 * Set when a request starts and cleared in success or failure, so any request made while this
	 * is true is dropped.
	 */
	private boolean refreshing = false;
	/**
	 * True while the last grid item is on screen, as worked out in onScroll.
	 */
	private boolean shouldRefresh = false;
	private int initIndex = 0;
	/**
	 * The page to request next; params[0] is kept equal to it after each success.
	 */
	private int index = 1;
	@SuppressWarnings("unused")
	private int size = 8;
	/**
	 * The value PaginationListener.getTotalPage returns. It is reset to 0 on each first load, and
	 * next-page loads run only while it is above 0.
	 */
	private int totalSize = 0;
	private HttpEngine.Method method = HttpEngine.Method.GET;
	/**
	 * 3 * 60 * 1000 = 180000 ms, that is, three minutes.
	 */
	private int timeout = 3 * 60 * 1000;

	private String urlFormat;
	private Object[] params;
	private Map<String, String> headPropertys;
	private String dialogTitle;
	private String dialogMsg;
	// request id 0 is the first load, 1 loads the next page
	private HttpAbstract httpAbstract = new HttpAbstract() {
		// A first load shows a cancellable progress dialog and hides the footer, building the
		// default text footer if none has been set. A next-page load instead shows the footer
		// message and the spinner.
		protected void requestBefore(int requestId) {
			String msg = dialogMsg != null ? dialogMsg : "正在加载中, 请稍候...";
			if (requestId == 0) {
				progressDialog = ProgressDialog.show(context, null, msg, true,
						true);
				footerView.setVisibility(View.GONE);
				if (footerView.getChildCount() == 0) {
					footerView.init();
				}
			} else {
				String footerViewMsg = "正在加载更多数据...";
				footerView.setVisibility(View.VISIBLE);
				footerView.getMsgTextView().setText(footerViewMsg);
				progressBar.setVisibility(View.VISIBLE);
			}
		};

		public void success(String data, int requestId) {
			// Responses are ignored once the Activity is finishing.
			if (!((Activity) context).isFinishing()) {
				try {
					// The boolean tells the listener whether this is a next-page load, so it can
					// append to the data rather than replace it.
					onPageGridViewListener.requestSuccess(gridView, data, requestId == 1);
					totalSize = onPageGridViewListener.getTotalPage(gridView, requestId == 1);
					index++;
					// For example, a start index of 1 becomes 2 here, and the following
					// scroll-triggered request sends params with 2 in first place.
					params[0] = index;
					ListAdapter adp = gridView.getAdapter();
					if (adp != null && adp instanceof BaseAdapter) {
						((BaseAdapter) adp).notifyDataSetChanged();
					}
				} catch (Exception e) {
				} finally {
					if (requestId == 0) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					} else {
						// The footer is hidden only after a next-page success, so after a failure
						// it stays visible with the error text.
						footerView.setVisibility(View.GONE);
					}
					progressBar.setVisibility(View.GONE);
					refreshing = false;
				}
			}
		};

		public void failure(String data, int requestId) {
			if (!((Activity) context).isFinishing()) {
				try {
					String msg = "网络错误，请重试！";
					// A failed next page is reported in the footer, while a failed first load is
					// reported in an alert dialog.
					if (requestId != 0) {
						footerView.getMsgTextView().setText(msg);
					} else {
						Tips.baseAlert(context, "错误", msg);
					}
					onPageGridViewListener.requestFailure(gridView, data,
							requestId == 1);
				} catch (Exception e) {
				} finally {
					if (requestId == 0) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
					progressBar.setVisibility(View.GONE);
					refreshing = false;
				}
			}
		};

		public void downloading(int fileSize, int loadedSize) {
		};
	};
	private GridView gridView;
	private ProgressDialog progressDialog;
	private FootViewLinearLayout footerView;
	private ProgressBar progressBar;
	protected Context context;

	/**
	 * The children are added as grid, footer, spinner, and a FrameLayout draws later children on
	 * top, so the footer and spinner overlay the grid.
	 */
	public PaginationGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		gridView = new MyGridView(context, attrs);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		this.addView(gridView);
		footerView = new FootViewLinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		footerView.setLayoutParams(lp);
		this.addView(footerView);
		progressBar = new ProgressBar(context);
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER;
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(lp1);
		this.addView(progressBar);
	}

	public GridView getGridView() {
		return gridView;
	}

	/**
	 * Replaces the default footer; resid must be the id of a TextView inside layoutid, because
	 * that view receives the loading and error messages.
	 */
	public void addFooterView(int layoutid, int resid) {
		footerView.init(layoutid, resid);
	}

	@Override
	public boolean equals(Object arg0) {
		return gridView.equals(arg0) ? true : super.equals(arg0);
	}

	@Override
	public void setAdapter(ListAdapter listViewpaginationAdapter) {
		gridView.setAdapter(listViewpaginationAdapter);
	}

	@Override
	public ListAdapter getdapter() {
		return gridView.getAdapter();
	}

	public ListAdapter getAdapter() {
		return gridView.getAdapter();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("scrollState", scrollState+"");
		Log.e("shouldRefresh", shouldRefresh+"");
		Log.e("totalPage", totalSize+"");
		// A next page is requested only when scrolling has stopped at the end, a listener is set,
		// a page count has been reported and no request is running.
		if (shouldRefresh && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& onPageGridViewListener != null
				&& totalSize > 0
				&& !refreshing) {
			Log.e("add", "添加数据");
			request(1, urlFormat, method, headPropertys, params);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with first item 10, 6 visible and 16 in total, 10 + 6 == 16, so the end has
		// been reached.
		if (firstVisibleItem + visibleItemCount == totalItemCount){
			shouldRefresh = true;
		}else{
			shouldRefresh = false;
		}
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Every do*Request overload starts a first load with request id 0, differing only in method
	 * and headers.
	 */
	public void doGetRequest(String urlFormat, Object... params) {
		request(0,  urlFormat, HttpEngine.Method.GET, null, params);
	}

	public void doGetRequest(Map<String, String> headPropertys,
			String urlFormat, Object... params) {
		request(0, urlFormat, HttpEngine.Method.GET, headPropertys, params);
	}

	public void doPostRequest(String urlFormat, Object... params) {
		request(0,  urlFormat, HttpEngine.Method.POST, null, params);
	}

	public void doPostRequest(Map<String, String> headPropertys,
			String urlFormat, Object... params) {
		request(0, urlFormat, HttpEngine.Method.POST, headPropertys,
				params);
	}

	/**
	 * For id 0, params[0] and params[1] must be Integers, or the casts throw. Id 1 ignores these
	 * checks and sends the stored params as they are.
	 */
	private void request(int requestId, String urlFormat,  HttpEngine.Method method,
			Map<String, String> headPropertys, Object... params) {

		if (!refreshing) {
			refreshing = true;
			if (requestId == 0) {
				this.params = params;
				index = (Integer) this.params[0];
				initIndex=index;
				size = (Integer) this.params[1];
				totalSize = 0;
				this.urlFormat = urlFormat;
				this.headPropertys = headPropertys;
				this.method = method;
				// The timeout is applied only on a first load, so a setTimeout call takes effect
				// from the next do*Request.
				httpAbstract.setTimeout(timeout);
				httpAbstract.doRequest(requestId,  urlFormat, method,
						headPropertys, params);
			} else {
				httpAbstract.doRequest(requestId, urlFormat, method,
						headPropertys, params);
			}
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public PaginationListener getOnPageGridViewListener() {
		return onPageGridViewListener;
	}

	public void setOnPageGridViewListener(
			PaginationListener onPageGridViewListener) {
		this.onPageGridViewListener = onPageGridViewListener;
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (onPageGridViewListener != null) {
			onPageGridViewListener.onItemClick(parent, view, position, id);
		}

	}

	/**
	 * Requests the next page on demand, under the same conditions as the scroll trigger except
	 * that the end of the grid need not be visible.
	 */
	public void loadData() {
		if (onPageGridViewListener != null
				&& totalSize > 0
				&& !refreshing) {
			Log.e("add", "添加数据");
			request(1, urlFormat, method, headPropertys, params);
		}
	}

	public class MyGridView extends GridView {

		public MyGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MyGridView(Context context) {
			super(context);
		}

		public MyGridView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		// measure at full height so the grid can sit inside a scrolling parent
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2
			// (536870911) is the largest size it can hold. With AT_MOST, the grid measures to the
			// full height of its content.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}

	}

	/**
	 * Holds a single message TextView, either inflated by init(int, int) or built by init().
	 */
	public final class FootViewLinearLayout extends LinearLayout {

		private Context             footContext;
        private TextView msgTextView;

		public FootViewLinearLayout(Context context) {

			super(context);
			footContext = context;

		}

		public FootViewLinearLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			footContext = context;

		}

		/**
		 * The new view is inflated before the old children are removed. msgTextView is whatever
		 * findViewById returns for resid.
		 */
		public void init(int layoutid, int resid) {
			View v=View.inflate(footContext, layoutid , null);
			removeAllViews();
			LinearLayout.LayoutParams lp = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			addView(v, lp);
			msgTextView=(TextView)v.findViewById(resid);
		}

		/**
		 * Builds the default footer: 18sp black text in a row 80 px high, centred.
		 */
		void init() {
			removeAllViews();
			msgTextView = new TextView(footContext);
			msgTextView.setTextSize(18);
			msgTextView.setTextColor(Color.BLACK);
			msgTextView.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams lp = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 80);
			addView(msgTextView, lp);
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
