/*
 * A ScrollView that reports its vertical scroll position to a listener on every touch event and
 * keeps reporting after the finger lifts. It does this by polling every 5 ms until the position
 * stops changing, so the end of a fling is reported too. The handler and the touch path share
 * lastScrollY as the value each poll compares against.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	// keeps polling the scroll position after the finger is lifted until it stops changing
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			int scrollY = getScrollY();
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				// Rescheduling happens only while the position still changes, so polling stops on
				// the first check that sees no movement, and that check still reports the final
				// position.
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5L);
			}
			if (scrollListener != null) {
				scrollListener.onScrollChanged(scrollY);
			}
		}
	};

	private int lastScrollY;

	private ScrollListener scrollListener;

	public CustomScrollView(Context context) {
		this(context, null);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scrollListener != null) {
			// Recording the position here makes the first poll after lift compare against the
			// latest touch position.
			lastScrollY = getScrollY();
			scrollListener.onScrollChanged(lastScrollY);
		}
		switch (event.getAction()) {
	   	    case MotionEvent.ACTION_UP:
	   	      // Lifting the finger starts the polling loop that follows any fling.
	   	      scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5L);
	   	      break;
		}
		return super.onTouchEvent(event);
	}

	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public static abstract interface ScrollListener {
		public abstract void onScrollChanged(int scrollY);
	}
}
