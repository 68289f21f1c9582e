/*
 * A ViewFlipper whose children are decor views of activities started through a
 * LocalActivityManager, which must be set before any showView call. addIntent registers an intent
 * under an id. That id's child position is its index among the registered ids in ascending order.
 */
package cn.com.do1.idouzi.activity.amusement.tools;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.ViewFlipper;

public class ViewFipperWrapp extends ViewFlipper {

	private LocalActivityManager mLocalActivityManager;
	private SparseArray<Intent> intents;
	private SparseArray<Integer> orders;
	private View view = null;
		public ViewFipperWrapp(Context context, AttributeSet attrs) {
			super(context, attrs);
			intents = new SparseArray<Intent>(3);
			orders = new SparseArray<Integer>(3);
		}

		public ViewFipperWrapp(Context context) {
			this(context, null);
		}

		public void setmLocalActivityManager(LocalActivityManager local) {
			this.mLocalActivityManager = local;
		}

		@Override
		public void showNext() {
			super.showNext();
		}

		@Override
		public void showPrevious() {
			super.showPrevious();
		}

		public void addIntent(int id, Intent intent) {
			intents.put(id, intent);
			orders.put(id, id);
		}

		private boolean hasView(int id) {
			return mLocalActivityManager.getActivity(id + "") != null;
		}

		private int getPosition(int id) {
			// With ids 10, 20 and 30 registered, id 20 maps to position 1. An unregistered id
			// gives a negative index.
			return orders.indexOfKey(id);
		}

		public void showView(int id) {
			int position = getPosition(id);
			// Replaces the child already at that position with the window of the activity started
			// under the id's string.
			removeViewAt(position);
			Window w = mLocalActivityManager.startActivity(id + "",
					intents.get(id));
			addView(w.getDecorView(), position);
			setDisplayedChild(position);
		}
		
		public void showView(int id , Intent intent) {
			int position = getPosition(id);
			// Every hosted activity is removed, and only the view from the last call of this
			// method is tracked and replaced.
			if (view != null) removeView(view);
				mLocalActivityManager.removeAllActivities();
			Window w = mLocalActivityManager.startActivity(id + "", intent);
			view = w.getDecorView();
			addView(view,
					position);
			setDisplayedChild(position);
		}
	}
