/*
 * Lays out its children side by side, each sized to the whole container, and scrolls between them
 * horizontally as pages. A drag scrolls the content directly, within the first and last page. On
 * release, a fast swipe moves one page and a slow drag settles on the nearest page; snapToScreen
 * animates the move through the Scroller and computeScroll applies each step. mCurScreen holds the
 * current page, and the listener hears of it only when it changes. The container takes the gesture
 * from its children only after the finger passes the touch slop, or when a settle animation is
 * still running.
 */
package cn.com.do1.idouzi.activity.scoll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：子View并排成一页一屏，手指左右滑动翻页，翻页后通过OnViewChangeListener报告当前页
 */
public class MyScrollLayout extends ViewGroup {

	/** 快速滑动翻页的速度（像素/秒） */
	private static final int SNAP_VELOCITY = 600;

	/**
	 * Drives the settle animation started in snapToScreen.
	 */
	private Scroller mScroller;
	/**
	 * Obtained at the first touch event of a gesture and recycled on release.
	 */
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private float mLastMotionX;
	/**
	 * Where the finger went down, used for the slop test.
	 */
	private float mDownX;
	/**
	 * Whether touches are being taken from the children.
	 */
	private boolean mDragging = false;
	private int mTouchSlop;
	private OnViewChangeListener mOnViewChangeListener;

	public MyScrollLayout(Context context) {
		super(context);
		init(context);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The given sizes are used whatever the spec mode, so each page fills the container.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// 每一页都占满整个容器
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children marked GONE take no space.
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int w = child.getMeasuredWidth();
				child.layout(left, 0, left + w, child.getMeasuredHeight());
				left += w;
			}
		}
		// 尺寸变化后停在当前页
		if (changed) {
			mScroller.forceFinished(true);
			// Jumps without animation to the start of the current page, e.g. page 2 at width 480
			// gives scrollX 960.
			scrollTo(mCurScreen * (r - l), 0);
		}
	}

	/**
	 * 翻到指定的页
	 * @param whichScreen 页号，从0开始
	 */
	public void snapToScreen(int whichScreen) {
		// Clamps the page, e.g. 5 with 3 children gives 2; with no children it gives 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration in milliseconds equals the distance in pixels, e.g. 240 px takes 240
			// ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
			// Redrawing causes computeScroll, which advances the animation.
			invalidate();
		}
		// The listener is told only when the page changes, even though the scroll still settles on
		// the same page.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
	}

	/** 当前页号，从0开始 */
	public int getCurScreen() {
		return mCurScreen;
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the animation runs, and postInvalidate keeps frames
		// coming until it ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 横向拖动超过系统的触摸阈值时拦截事件，页内的按钮仍能收到点击
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			// If a settle animation is still running, the down is taken at once so the user can
			// catch the moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the down point, so many small moves still add up to a drag.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				// Stops the animation where it is, so the page can be dragged from that spot.
				mScroller.abortAnimation();
			}
			mDownX = mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls toward the next page.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 第一页不能再往右拖，最后一页不能再往左拖
			int maxX = (getChildCount() - 1) * getWidth();
			// e.g. width 480 with 3 pages gives a range of 0 to 960.
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is measured in pixels per second; a positive value means the finger moved
			// right.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				// 向右快滑：上一页
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				// 向左快滑：下一页
				snapToScreen(mCurScreen + 1);
			} else {
				// 慢拖：停在拖过一半的那一页
				int width = getWidth();
				// e.g. width 480: scrollX 250 gives (250 + 240) / 480 = 1, while 230 gives 470 /
				// 480 = 0; a zero width before layout keeps the current page.
				snapToScreen(width > 0 ? (getScrollX() + width / 2) / width : mCurScreen);
			}
			// Recycled so the next gesture obtains a fresh tracker.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Consumes every event, so the whole gesture stays with this container.
		return true;
	}
}
