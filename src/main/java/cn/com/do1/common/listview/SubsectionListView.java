/*
 * Loads a list page by page over HTTP and shows it in a ListView, with an empty-state view layered
 * over it in the same FrameLayout. A caller starts with doGetRequest or doPostRequest. These store
 * the URL, method, headers and params, then issue request id 0 behind a progress dialog. Scrolling
 * to the bottom and stopping, or tapping the footer, issues request id 1 with the same stored
 * arguments. The HttpAbstract callbacks pass each response to OnSubListViewListener, move the
 * offset kept in params[0] forward by the page size, and remove the footer once that offset passes
 * the total the listener reports.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.do1.common.http.HttpAbstract;
import cn.com.do1.common.http.HttpEngine.Method;
import cn.com.do1.common.util.Tips;

import java.util.Map;

/**
 * Acts as the scroll and item-click listener of its own inner ListView, which is how it detects
 * the end of the list and taps on the footer.
 */
public class SubsectionListView extends FrameLayout implements OnScrollListener, OnItemClickListener {
	private final String TAG = this.getClass().getSimpleName();
	protected Context context;
	private String dialogTitle, dialogMsg;
	private OnSubListViewListener onSubListViewListener;
	private Map<String, String> headPropertys;
	private FootViewLinearLayout footerView;
	private ListView listView;
	private FootViewLinearLayout emptyView;
	private ProgressDialog progressDialog;
	/**
	 * refreshing blocks new requests until success or failure clears it; shouldRefresh records
	 * whether the last row was visible on the latest scroll.
	 */
	private boolean refreshing = false, shouldRefresh = false;

	/**
	 * The first request replaces all three defaults: index takes params[0], size takes params[1],
	 * and totalSize is reset to 0.
	 */
	private int index = 1, size = 8, totalSize = 0;
	private Method method = Method.GET;
	private String urlFormat;
	/**
	 * Holds the varargs array of the first request and reuses it for every later page. Slot 0 is
	 * overwritten with the next offset, so the array needs Integers in slots 0 and 1.
	 */
	private Object[] params;
	private int timeout = 20000;
	private HttpAbstract httpAbstract = new HttpAbstract() {

		@Override
		protected void requestBefore(int requestId) {
			String footerViewMsg = "正在加载更多数据...";
			// A first load hides the empty view and opens a cancelable dialog. It also makes sure
			// exactly one footer exists and is attached, but keeps it hidden until a load-more
			// request.
			if (requestId == 0) {
				emptyView.setVisibility(View.GONE);
				String title = "提示";
				if (dialogTitle != null) {
					title = dialogTitle;
				}
				String message = "正在加载中, 请稍候...";
				if (dialogMsg != null) {
					message = dialogMsg;
				}
				progressDialog = ProgressDialog.show(context, title, message, true, true);
				if (footerView == null) {
					footerView = new FootViewLinearLayout(context);
					footerView.init();
				} else {
					footerView.getMsgTextView().setText(footerViewMsg);
				}
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerView);
				}
				footerView.setVisibility(View.GONE);
				listView.setFooterDividersEnabled(false);
			} else {
				footerView.getMsgTextView().setText(footerViewMsg);
				footerView.setVisibility(View.VISIBLE);
				listView.setFooterDividersEnabled(true);
			}
		}

		@Override
		public void success(String arg0, int requestId) {
			// Responses that arrive after the activity is finishing are dropped. Because of the
			// cast, context must be an Activity.
			if (!((Activity) context).isFinishing()) {

				try {
					listView.setVisibility(View.VISIBLE);
					onSubListViewListener.requestSuccess(arg0, requestId == 1);
					if (requestId == 0) {
						// The total is read only from the first page; load-more responses do not
						// change it.
						totalSize = onSubListViewListener.getTotalSize(requestId == 1);
					}
					if (listView.getAdapter() != null) {
						// The cast holds because ListView wraps its adapter in a
						// HeaderViewListAdapter once a footer has been added.
						HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listView.getAdapter();
						if (headerViewListAdapter.getWrappedAdapter() instanceof BaseAdapter) {
							((BaseAdapter) headerViewListAdapter.getWrappedAdapter()).notifyDataSetChanged();
						}
					}
					// Example: with params {1, 8} and a total of 20, successive successes move
					// index to 9, 17 and then 25.
					index = index + size;
					params[0] = index;

					if (listView.getAdapter() == null) {
						Log.e(TAG, "创建默认的HeaderViewListAdapter");
						listView.setAdapter(new HeaderViewListAdapter(null, null, null));
					}

					// With the example above, index 25 exceeds 20, so the footer is removed and
					// onScrollStateChanged stops requesting more.
					if (listView.getFooterViewsCount() != 0 && index > totalSize) {
						Log.e("删除footerView", "删除footerView");
						listView.removeFooterView(footerView);
					}

				} catch (Exception e) {
					Log.e("ListViewHttp", e.getMessage(), e);

				} finally {
					// Each path clears the indicator it showed in requestBefore. refreshing is
					// reset even if the listener threw, so later requests can start.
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
					Log.e("onListViewHttplListener.requestSuccess", "onListViewHttplListener.requestSuccess");
				}

			}

		}

		@Override
		public void downloading(int arg0, int arg1) {
		}

		@Override
		public void failure(String arg0, int requestId) {
			if (!((Activity) context).isFinishing()) {
				try {
					String message = "网络错误，请重试！";
					// A load-more failure shows the message in the footer, so tapping the footer
					// can retry. A first-load failure shows an alert instead.
					if (requestId != 0) {
						footerView.getMsgTextView().setText(message);
					} else {
						Tips.baseAlert(context, "错误", message);
					}
					onSubListViewListener.requestFailure(arg0, requestId == 1);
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

	};

	public SubsectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The inner ListView and empty-view parts are built from the same XML attributes as this
		// FrameLayout.
		listView = new ListView(context, attrs);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		emptyView = new FootViewLinearLayout(context, attrs);
		emptyView.setVisibility(View.GONE);

		TextView textView = new TextView(context, attrs);

		emptyView.setGravity(Gravity.CENTER);
		emptyView.setMsgTextView(textView);
		emptyView.addView(textView);

		addView(listView);
		addView(emptyView);
	}

	/**
	 * 添加emptyView子布局
	 * 
	 * @param layoutid
	 *            子布局id
	 * @param resid
	 *            提示文本控件的id
	 */
	public void addEmptyView(int layoutid, int resid) {
		emptyView.init(layoutid, resid);
	}

	/**
	 * 隐藏emptyView,listView的显示在成功获取到Http数据后显示
	 * 
	 */
	public void removeEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	public void setEmptyTip(String tip) {
		// Showing the tip hides the list. The list becomes visible again only when a later request
		// succeeds.
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.getMsgTextView().setText(tip);
	}

	/**
	 * 增加加载更多
	 * 
	 * @param layoutid
	 *            子布局id
	 * @param resid
	 *            提示文本控件的id
	 */
	public void addFooterView(int layoutid, int resid) {
		// The footer is attached at most once, and init then replaces its content with the
		// inflated layout.
		if (footerView == null) {
			footerView = new FootViewLinearLayout(context);
		}
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
		footerView.init(layoutid, resid);
	}

	public void addFooterView(FootViewLinearLayout v) {
		if (!(v instanceof FootViewLinearLayout)) {
			throw new RuntimeException("加入的view类型必须是FootViewLinearLayout");
		}
		footerView = v;
		listView.addFooterView(v);
	}

	public void setTips(String dialogTitle, String dialogMsg) {
		this.dialogTitle = dialogTitle;
		this.dialogMsg = dialogMsg;
	}

	public OnSubListViewListener getOnSubListViewListener() {
		return onSubListViewListener;
	}

	public void setOnSubListViewListener(OnSubListViewListener onSubListViewListener) {
		this.onSubListViewListener = onSubListViewListener;
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public interface OnSubListViewListener extends OnItemClickListener {
		public void requestSuccess(String response, boolean isMoreData);

		public void requestFailure(String response, boolean isMoreData);

		public int getTotalSize(boolean isMoreData);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Log.e("firstVisibleItem", firstVisibleItem + "");
		Log.e("visibleItemCount", visibleItemCount + "");
		Log.e("totalItemCount", totalItemCount + "");
		// totalItemCount includes the footer row, so this becomes true when the footer or the last
		// data row comes into view.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			shouldRefresh = true;
		} else {
			shouldRefresh = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("scrollState", scrollState + "");
		Log.e("shouldRefresh", shouldRefresh + "");
		Log.e("totalPage", totalSize + "");

		// More data is loaded only when scrolling has stopped at the bottom, a listener is set,
		// the offset has not passed the total, and no request is running.
		if (shouldRefresh && scrollState == OnScrollListener.SCROLL_STATE_IDLE && onSubListViewListener != null) {
			if (index <= totalSize) {
				if (!refreshing) {
					Log.e("add", "添加数据");
					request(1, urlFormat, method, headPropertys, params);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on the footer acts as a manual load-more. Every other tap is forwarded to the
		// listener.
		if (footerView != null && view.equals(footerView)) {
			if (!refreshing) {
				request(1, urlFormat, method, headPropertys, params);
			}
		} else {
			onSubListViewListener.onItemClick(parent, view, position, id);
		}
	}

	/**
	 * 
	 * Description:get请求
	 * 
	 * 
	 * @param urlFormat
	 * @param params
	 */
	public void doGetRequest(String urlFormat, Object... params) {
		request(0, urlFormat, Method.GET, null, params);

	}

	/**
	 * 
	 * Description:get请求
	 * 
	 * @param headPropertys
	 * @param urlFormat
	 * @param params
	 */
	public void doGetRequest(Map<String, String> headPropertys, String urlFormat, Object... params) {
		request(0, urlFormat, Method.GET, headPropertys, params);

	}

	/**
	 * 
	 * Description:post请求
	 * 
	 * @param urlFormat
	 * @param params
	 */
	public void doPostRequest(String urlFormat, Object... params) {
		request(0, urlFormat, Method.POST, null, params);

	}

	/**
	 * 
	 * Description:post请求
	 * 
	 * @param headPropertys
	 * @param urlFormat
	 * @param params
	 */
	public void doPostRequest(Map<String, String> headPropertys, String urlFormat, Object... params) {
		request(0, urlFormat, Method.POST, headPropertys, params);

	}

	/**
	 * 
	 * 发起请求
	 * 
	 * @param requestId
	 * @param urlFormat
	 * @param params
	 */
	private void request(int requestId, String urlFormat, Method method, Map<String, String> headPropertys,
			Object... params) {
		// A call made while refreshing is set is ignored, not queued.
		if (!refreshing) {
			if (requestId == 0) {
				this.params = params;
				// Both casts throw if params has fewer than two elements or if slot 0 or 1 is not
				// an Integer.
				size = (Integer) this.params[1];
				// A first request starts from the offset in params[0].
				index = (Integer) this.params[0];
				// Resetting the total to 0 makes index <= totalSize false until the first response
				// sets it, which blocks scroll-triggered loads in the meantime.
				totalSize = 0;
				this.urlFormat = urlFormat;
				this.headPropertys = headPropertys;
				this.method = method;
				httpAbstract.setTimeout(timeout);
			}
			refreshing = true;
			// For id 1, the stored urlFormat, method, headers and params are passed in, with
			// params[0] already advanced to the next offset.
			httpAbstract.doRequest(requestId, urlFormat, method, headPropertys, params);
		}
	}

	public final class FootViewLinearLayout extends LinearLayout {
		private TextView msgTextView;
		private Context footContext;

		public FootViewLinearLayout(Context context) {
			super(context);
			footContext = context;
		}

		public FootViewLinearLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.footContext = context;
		}

		public void init(int layoutid, int resid) {
			// Removes any earlier content, so calling this again swaps the layout instead of
			// stacking it.
			View v = View.inflate(footContext, layoutid, null);
			this.removeAllViews();
			// The resid view must be a TextView inside layoutid, or the cast fails.
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			this.addView(v, layoutParams);
			msgTextView = (TextView) v.findViewById(resid);
		}

		void init() {
			// Builds the default footer: a single black, vertically centered TextView that is used
			// when no custom layout has been supplied.
			this.removeAllViews();
			msgTextView = new TextView(footContext);
			msgTextView.setTextSize(18);
			msgTextView.setTextColor(Color.BLACK);
			msgTextView.setGravity(Gravity.CENTER_VERTICAL);
			// A fixed height of 80 pixels.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 80);
			this.addView(msgTextView, layoutParams);
			this.setGravity(Gravity.CENTER);

		}

		public TextView getMsgTextView() {
			return msgTextView;
		}

		public void setMsgTextView(TextView msgTextView) {
			this.msgTextView = msgTextView;
		}

	}
}
