package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.widgets.pulltorefresh.PullToRefreshBase;

/**
 * A list that asks for more when its last item comes into view (an empty list asks for nothing;
 * the first page comes from its owner), with a "loading more" footer and
 * a "布置作业" footer. While a load runs (setLoadStatus(true)) it does not ask again, and it asks
 * only once for the same number of items.
 */
public class LoadMoreListView extends ListView {

	private View footer;
	private View loadingFoot;
	private View makeWorkView;
	private PullToRefreshBase.OnLastItemVisibleListener lastItemListener;
	private OnScrollListener userScrollListener;
	private boolean loading;
	private int askedAtCount = -1;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		footer = LayoutInflater.from(context).inflate(R.layout.widget_load_more_footer, this, false);
		loadingFoot = footer.findViewById(R.id.load_more_layout);
		makeWorkView = footer.findViewById(R.id.load_more_make_work);
		loadingFoot.setVisibility(View.GONE);
		makeWorkView.setVisibility(View.GONE);
		addFooterView(footer, null, false);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					onLastItemShown(totalItemCount);
				}
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	public void setOnLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener listener) {
		this.lastItemListener = listener;
	}

	public void setLoadingFootVisible(boolean visible) {
		loadingFoot.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Whether a load of more items is running.
	 */
	public void setLoadStatus(boolean loading) {
		this.loading = loading;
	}

	public void setMakeWorkViewVisible(boolean visible) {
		makeWorkView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void onLastItemShown(int totalItemCount) {
		if (lastItemListener == null || loading || totalItemCount == askedAtCount) {
			return;
		}
		askedAtCount = totalItemCount;
		lastItemListener.onLastItemVisible();
	}
}
