/*
 * Wraps a ListView in a FrameLayout and loads it page by page over HTTP, with an empty-state view
 * stacked over the list. A first load (request id 0) comes from doGetRequest or doPostRequest,
 * which store the URL, method, headers and params for later pages. Later pages (id 1) reuse that
 * state and are triggered by stopping at the bottom, tapping the footer, or nextPage. The inner
 * OnRequestHandler shows a dialog or footer before each request. On success it hands the body to
 * the PaginationListener, reads the page total back from it and advances the page number kept in
 * params[0]. The refreshing flag, set in request and cleared in both callbacks, makes request drop
 * calls while one is pending.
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

import java.util.Map;

/**
 * 分页listView,完成分页功能
 */
public class PaginationListView extends FrameLayout implements PageViewInterface, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private final String TAG = getClass().getSimpleName();
	@SuppressWarnings("rawtypes")
	private HttpAbstract httpAbstract;
	protected Context context;
	/**
	 * True from the moment request starts a call until success or failure clears it; while set,
	 * request ignores new calls.
	 */
	private boolean refreshing = false;
	/**
	 * Set by onScroll when the last row is on screen and read by onScrollStateChanged.
	 */
	private boolean shouldRefresh = false;
	/**
	 * Page number of the next page to fetch: seeded from params[0] on a first load and incremented
	 * after each success.
	 */
	private int index = 1;
	private int size = 8;
	private String dialogMsg;
	private String dialogTitle;
	private ListView listView;
	private String urlFormat;// 包括要请求的url
	private Object[] params;
	private Map<String, String> headPropertys;
	/**
	 * Value from the listener's getTotalPage after the latest success, reset to 0 on each first
	 * load; scroll paging continues only while it is positive and not below index.
	 */
	private int totalSize = 0;
	private PaginationListener onPageListViewListener;
	private ProgressDialog progressDialog;
	private FootViewLinearLayout footerView;
	private boolean showProgressDialog = true;
	private HttpEngine.Method method = HttpEngine.Method.GET;
	/**
	 * 180000, handed to the handler each time a first-page request starts.
	 */
	private int timeout = 3 * 60 * 1000;
	private String encode = "";
	private String postData = "";
	private FootViewLinearLayout emptyView;

	/**
	 * The inner ListView and the default empty view are built from the same attrs, so XML
	 * attributes on this view reach both; the empty view is added last so the FrameLayout draws it
	 * over the list, and it starts hidden.
	 */
	public PaginationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		httpAbstract = new OnRequestHandler();
		listView = new ListView(context, attrs);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		emptyView = new FootViewLinearLayout(context, attrs);
		emptyView.setVisibility(View.GONE);
		TextView tv = new TextView(context, attrs);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setMsgTextView(tv);
		emptyView.addView(tv);
		addView(listView);
		addView(emptyView);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 获得listview context
	 * 
	 * @return
	 */
	public Context getListViewContext() {
		return context;
	}

	@SuppressWarnings("rawtypes")
	private class OnRequestHandler extends HttpAbstract {

		public OnRequestHandler() {
			super();
		}

		@Override
		protected void requestBefore(int requestId) {
			// Id 0 hides the empty view, shows the dialog if enabled and attaches the footer
			// hidden, creating it once and later only resetting its text; any other id shows the
			// footer with the loading text.
			String text = "正在加载更多数据...";
			if (requestId == 0) {
				emptyView.setVisibility(View.GONE);
				String msg = "正在加载中, 请稍候...";
				if (dialogMsg != null) {
					msg = dialogMsg;
				}
				// The dialog carries a title only when setTips gave one.
				if (showProgressDialog) {
					progressDialog = ProgressDialog.show(context, dialogTitle, msg, true, true);
				}
				if (footerView == null) {
					footerView = new FootViewLinearLayout(context);
					footerView.init();
				} else {
					footerView.getMsgTextView().setText(text);
				}
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerView);
				}
				footerView.setVisibility(View.GONE);
				listView.setFooterDividersEnabled(false);

			} else {
				footerView.getMsgTextView().setText(text);
				footerView.setVisibility(View.VISIBLE);
				listView.setFooterDividersEnabled(true);
			}
		}

		@SuppressWarnings("unchecked")
		public void success(String result, int requestId) {
			// Nothing is touched once the activity is finishing; context must be an Activity
			// because it is cast here.
			if (((Activity) context).isFinishing() == false) {
				try {
					// 如果有更多数据，则显示下一页数据
					listView.setVisibility(View.VISIBLE);
					// A body with an XML declaration goes to requestSuccessXML along with the
					// handler's page number and count, any other body to requestSuccess; the
					// boolean tells the listener whether this is a follow-on page.
					if (result != null && result.indexOf("<?xml version=") > -1) {
						int currentPageNo = this.getPageNo();
						int pageCount = this.getPageCount();
						onPageListViewListener.requestSuccessXML(listView, result, requestId == 1, currentPageNo, pageCount);
						totalSize = onPageListViewListener.getTotalPage(listView, requestId == 1);
					} else {
						onPageListViewListener.requestSuccess(listView, result, requestId == 1);
						totalSize = onPageListViewListener.getTotalPage(listView, requestId == 1);
					}
					System.err.println("leftCount>>>>" + totalSize);
					// With a footer attached, ListView wraps the adapter in a
					// HeaderViewListAdapter, so the inner adapter is notified to redraw rows the
					// listener changed.
					if (listView.getAdapter() != null && listView.getFooterViewsCount() != 0) {
						HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
						if (adapter.getWrappedAdapter() instanceof BaseAdapter) {
							((BaseAdapter) adapter.getWrappedAdapter()).notifyDataSetChanged();
						}
					}
					// params is the array the next request sends, so writing the new page into
					// params[0] makes the next id 1 request fetch the following page. Example: a
					// first load of page 1 with getTotalPage returning 3 leaves index 2; scrolling
					// fetches page 2, then 3, after which index is 4, above 3, and scroll paging
					// stops.
					index++;
					params[0] = index;
					if (listView.getAdapter() == null) {
						listView.setAdapter(new HeaderViewListAdapter(null, null, null));
					}
					if (listView.getFooterViewsCount() != 0) {
						// A total of zero or less means nothing more to load, so the footer is
						// taken off the list.
						if (totalSize <= 0) {
							listView.removeFooterView(footerView);
						}
					}
				} catch (Exception e) {
					Log.e("ListViewHttp", e.getMessage(), e);
				} finally {
					// Runs even when the listener throws, so the dialog or footer is cleared and
					// refreshing reset.
					if (requestId == 0) {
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
		public void downloading(int max, int progress) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void failure(String result, int requestId) {
			if (((Activity) context).isFinishing() == false) {
				try {
					String msg = "网络错误，请重试！";
					// For a follow-on page the footer stays visible with the error text, since
					// only the dialog is cleared below; tapping it reaches onItemClick, which
					// retries the same page because params[0] was not advanced.
					if (requestId == 0) {
					} else {
						footerView.getMsgTextView().setText(msg);
					}
					onPageListViewListener.requestFailure(listView, result, requestId == 1);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (requestId == 0) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
					refreshing = false;
				}
			}
		}
	}

	/**
	 * Registers the listener on the inner list too, so touches on rows reach it.
	 */
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
		listView.setOnTouchListener(l);
	}

	/**
	 * 没有数据时显示的View
	 * 
	 * @return
	 */
	public FootViewLinearLayout getEmptyView() {
		return emptyView;
	}

	/**
	 * The new view is added on top of the frame and keeps whatever visibility it already had.
	 */
	public void setEmptyView(FootViewLinearLayout emptyView) {
		removeView(this.emptyView);
		this.emptyView = emptyView;
		addView(emptyView);
	}

	/**
	 * Returns true for the inner ListView as well as for this object itself.
	 */
	public boolean equals(Object o) {
		if (listView.equals(o)) {
			return true;
		}
		return super.equals(o);
	}

	/**
	 * 获取监听事件
	 * 
	 * @return
	 */
	public PaginationListener getOnPageListViewListener() {
		return onPageListViewListener;
	}

	/**
	 * 设置监听事件
	 */
	public void setOnPageListViewListener(PaginationListener onPageListViewListener) {
		this.onPageListViewListener = onPageListViewListener;
	}

	public void addEmptyView(int contentId, int textId) {
		emptyView.init(contentId, textId);
	}

	public void removeEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	public void setEmptyTip(String emptyTip) {
		// The next successful response makes the list visible again, and a first load hides the
		// empty view.
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.getMsgTextView().setText(emptyTip);
	}

	public void addFooterView(int contentID, int textID) {
		// The footer is created only if none exists and attached only when the list has none, so
		// repeated calls replace its content instead of stacking footers.
		if (footerView == null) {
			footerView = new FootViewLinearLayout(context);
		}
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
		footerView.init(contentID, textID);
	}

	public void addFooterView(FootViewLinearLayout view) {
		if (view instanceof FootViewLinearLayout) {
			// Becomes the footer the handler updates; unlike the int overload it is added without
			// checking for an existing footer.
			footerView = view;
			listView.addFooterView(view);
		} else {
			throw new RuntimeException("加入的view类型必须是FootViewLinearLayout");
		}
	}

	public void setTips(String title, String msg) {
		// Used by the dialog on first loads; a null message falls back to the built-in text.
		this.dialogTitle = title;
		this.dialogMsg = msg;
	}

	/**
	 * 设置适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public ListAdapter getdapter() {
		return listView.getAdapter();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Footers count in totalItemCount, so this is true when the footer row is visible; an
		// empty list (0 + 0 == 0) also counts as at the end.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			shouldRefresh = true;
		} else {
			shouldRefresh = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (shouldRefresh && scrollState == SCROLL_STATE_IDLE && onPageListViewListener != null) {
			// Loads the next page only when the list stopped at the bottom, a total is known, no
			// request is pending and index has not passed the total.
			if (totalSize > 0 && refreshing == false && index <= totalSize) {
				Log.e("totalSize+refreshing", totalSize + "-----" + refreshing);
				Log.e("add", "添加数据");
				request(1, urlFormat, method, headPropertys, params);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A footer tap fetches the next page; other rows go to the listener with the position as
		// ListView reports it, headers counted.
		if (footerView != null && view.equals(footerView)) {
			if (refreshing == false) {
				request(1, urlFormat, method, headPropertys, params);
			}
		} else {
			if (onPageListViewListener != null) {
				onPageListViewListener.onItemClick(parent, view, position, id);
			}
		}
	}

	/**
	 * 获取的请求的数据
	 * 
	 * @param urlFormat
	 *            不带参数的url
	 * @param params
	 *            url参数
	 */
	public void doGetRequest(String urlFormat, Object... params) {
		request(0, urlFormat, HttpEngine.Method.GET, null, params);
	}

	/**
	 * 获取的请求的数据
	 * 
	 * @param urlFormat
	 *            不带参数的url
	 * @param headPropertys
	 *            head 属性
	 * @param params
	 *            url参数
	 */
	public void doGetRequest(Map<String, String> headPropertys, String urlFormat, Object... params) {
		request(0, urlFormat, HttpEngine.Method.GET, headPropertys, params);
	}

	/**
	 * 提交数据
	 * 
	 * @param urlFormat
	 *            不带参数的url
	 * @param params
	 *            url参数
	 */
	public void doPostRequest(String urlFormat, Object... params) {
		request(0, urlFormat, HttpEngine.Method.POST, null, params);
	}

	/**
	 * 提交数据
	 * 
	 * @param headPropertys
	 *            header 属性
	 * @param urlFormat
	 *            不带参数的url
	 * @param params
	 *            url参数
	 */
	public void doPostRequest(Map<String, String> headPropertys, String urlFormat, Object... params) {
		request(0, urlFormat, HttpEngine.Method.POST, headPropertys, params);
	}

	public void doPostRequest(String url, String postData) {
		// postData is sent as the body of a post to url, starting at page 1.
		setPostData(postData);
		// The single param 1 seeds index, so paging starts at page 1.
		request(0, url, HttpEngine.Method.POST, null, 1);
	}

	protected void request(int requestId, String urlFormat, HttpEngine.Method method, Map<String, String> headPropertys, Object... params) {
		if (refreshing == false) {
			refreshing = true;
			// Id 0 starts a new sequence: it saves url, method, headers and params for later pages
			// and zeroes the total, which keeps scroll paging off until the first success. params
			// must be non-empty with an Integer first element, the starting page, because it is
			// cast to seed index.
			if (requestId == 0) {
				emptyView.setVisibility(View.GONE);
				this.params = params;
				this.index = (Integer) (this.params[0]);
				totalSize = 0;
				this.urlFormat = urlFormat;
				this.headPropertys = headPropertys;
				this.method = method;
				httpAbstract.setTimeout(timeout);
				// 第一次加载数据
				httpAbstract.doRequest(requestId, urlFormat, method, headPropertys, params);
			} else {
				// 继续加载数据
				httpAbstract.doRequest(requestId, urlFormat, method, headPropertys, params);
			}
		}
	}

	/**
	 * 显示下一页
	 */
	public void nextPage() {
		// Reuses the stored url and params, so a first load must have run.
		request(1, urlFormat, method, headPropertys, params);
	}

	/**
	 * @return 第1页开始计算
	 */
	public int getLeftCount() {
		return totalSize;
	}

	public void setLeftCount(int leftCount) {
		// Overrides the total that gates scroll paging; 0 or less stops it.
		this.totalSize = leftCount;
	}

	/**
	 * 获取ListView，一些属性配置和设置需要用到ListView
	 * 
	 * @return
	 */
	public ListView getListView() {
		return listView;
	}

	public void removeListViewFooterView() {
		try {
			if (listView.getFooterViewsCount() != 0) {
				Log.e("删除footerView", "删除footerView");
				// Any exception from removal is swallowed.
				listView.removeFooterView(footerView);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 设置是否显示进度框
	 * 
	 * @param showProgressDialog
	 *            是否显示
	 */
	public void setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}

	/**
	 * Serves as both footer and empty view; the handler sets text through getMsgTextView, so
	 * whichever init or setter is used must leave msgTextView set.
	 */
	public final class FootViewLinearLayout extends LinearLayout {
		private Context footContext;
		private TextView msgTextView;

		public FootViewLinearLayout(Context context) {
			super(context);
			footContext = context;
		}

		public FootViewLinearLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			footContext = context;
		}

		public void init(int contentId, int textId) {
			// Replaces the children with the inflated layout and takes the message view from it by
			// textId, which must name a TextView there.
			View view = View.inflate(footContext, contentId, null);
			removeAllViews();
			LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			addView(view, param);
			msgTextView = (TextView) view.findViewById(textId);
		}

		void init() {
			removeAllViews();
			// Default content: one 18 sp black TextView, 80 px tall, centred.
			msgTextView = new TextView(footContext);
			msgTextView.setTextSize(18);
			msgTextView.setTextColor(Color.BLACK);
			msgTextView.setGravity(Gravity.CENTER_VERTICAL);

			LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 80);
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

	public void addHeaderView(View view) {
		listView.addHeaderView(view);
	}

	/**
	 * 参数编码，如GBK、UTF-8
	 * 
	 * @param encode
	 *            编码
	 */
	public void setEncoding(String encode) {
		httpAbstract.setEncoding(encode);
	}

	/**
	 * 设置postData
	 * 
	 * @param postData
	 *            post
	 */
	public void setPostData(String postData) {
		httpAbstract.setPostData(postData);
	}

	/**
	 * 获取是否显示进度框
	 * 
	 * @return 是否显示
	 * @see #setShowProgressDialog(boolean showProgressDialog)
	 */
	public boolean isShowProgressDialog() {
		return showProgressDialog;
	}

}
