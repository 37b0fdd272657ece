/*
 * Base fragment that wraps a subclass's body view in a shared layout with a title header, a
 * loading and empty area, and a notice bar. displayMode picks the layout: mode 0 binds the header
 * views, mode 1 uses the pop-menu layout without them, and most header methods return early in
 * mode 1. The final createContentView(ViewGroup, Bundle) asks the subclass's
 * createContentView(Bundle) for the body. UI changes are posted through HandlerUtils as runnables,
 * and LoadDataTask runs one task at a time, cancelling the previous one. handleError either toasts
 * or fills the status area, depending on status.
 */
package com.cyvorio.teacher.modules.main.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.update.UpdateChecker;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.modules.base.NetworkStateListener;
import com.cyvorio.teacher.modules.utils.DialogItem;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.NetworkProvider;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.base.utils.ActivityUtil;

import java.util.List;

/**
 * BaseSubFragment + 公用标题栏 + 消息工具(网络异常和数据异常)
 */
public class BaseUIFragment extends BaseSubFragment {

	/**
	 * Read in createContentView, so setDisplayMode must run before the view is created to change
	 * the layout.
	 */
	private int displayMode = 0;// 0: with title bar, 1: without title bar

	public ImageView getSortIcon() {
		return sortIcon;
	}

	public TextView getTitleText() {
		return titleText;
	}

	public View getContentView() {
		return contentView;
	}

	public TextView getSubtitleText() {
		return subtitleText;
	}

	public void showEmptyState() {
		HandlerUtils.post(new EmptyStateRunnable(this));
	}

	public void showNetworkError() {
		HandlerUtils.post(new NetworkErrorRunnable(this));
	}

	/**
	 * Option 1 gives the big empty icon unless the device is offline.
	 */
	public void showFetchError() {
		showStatus(1, "获取数据失败");
	}

	public void hideLoading() {
		HandlerUtils.post(new HideLoadingRunnable(this));
	}

	/**
	 * contentView, backButton, subtitleText, headerIcon, sortIcon, titleText, summaryText and
	 * headerLayout are bound only in mode 0 and stay null in mode 1, as do their getters.
	 */
	View contentView;
	UpdateChecker updateService;
	private ImageView sortIcon;
	TextView titleText;
	TextView summaryText;
	TextView subtitleText;
	ImageView headerIcon;
	View backButton;
	private ImageView emptyIcon;
	private RelativeLayout headerLayout;
	private View bodyView;
	private ViewGroup bodyContainer;

	View listContainer;
	ImageView tipIcon;
	TextView tipText;
	Button retryButton;

	View noticeLayout;
	View noticeDivider;
	ImageView noticeIcon;
	TextView noticeTitle;

	View footerDivider;
	ImageView footerIcon;
	TextView footerText;

	PopupWindow popupWindow;

	@Override
	public void createSafely(Bundle savedInstanceState) {
		super.createSafely(savedInstanceState);
		// Keeps the keyboard hidden on entry and resizes the window when it opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public final View createContentView(ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		if (displayMode == 0) {
			rootView = View.inflate(getActivity(), R.layout.fragment_ui_menu, null);
		} else {
			rootView = View.inflate(getActivity(), R.layout.fragment_ui_popmenu, null);
		}

		// Looked up by name on the application context, in both modes.
		updateService = (UpdateChecker) BaseApp.getAppContext().getSystemService("com.cyvorio.wb_update");
		if (displayMode == 0) {

			contentView = rootView.findViewById(R.id.content_view);
			backButton = rootView.findViewById(R.id.sub_back);
			backButton.setOnClickListener(clickListener);

			subtitleText = (TextView) rootView.findViewById(R.id.sub_title);
			headerIcon = (ImageView) rootView.findViewById(R.id.sub_back_icon);
			sortIcon = (ImageView) rootView.findViewById(R.id.sub_sort_icon);
			sortIcon.setOnClickListener(clickListener);
			// With no sort options the icon is hidden; with exactly one, that option's icon is
			// shown; with more, the layout's own image is kept.
			List sorts = getSortOptions();
			if (sorts == null || sorts.isEmpty()) {
				sortIcon.setVisibility(View.GONE);
			} else {
				if (sorts.size() == 1) {
					DialogItem dialogItem = (DialogItem) sorts.get(0);
					sortIcon.setImageResource(dialogItem.iconRes);
				}
				sortIcon.setVisibility(View.VISIBLE);
			}

			titleText = (TextView) rootView.findViewById(R.id.sub_main_title);
			rootView.findViewById(R.id.sub_info).setOnClickListener(clickListener);
			summaryText = (TextView) rootView.findViewById(R.id.sub_summary);
			headerLayout = (RelativeLayout) rootView.findViewById(R.id.sub_header);
		}

		emptyIcon = (ImageView) rootView.findViewById(R.id.sub_empty_icon);
		listContainer = rootView.findViewById(R.id.loading_empty_view);
		retryButton = (Button) rootView.findViewById(R.id.retry_btn);
		// These views and the notice views below are looked up inside their parent containers, not
		// the root.
		tipIcon = (ImageView) listContainer.findViewById(R.id.empty_icon);
		tipText = (TextView) listContainer.findViewById(R.id.empty_message);

		noticeLayout = rootView.findViewById(R.id.notice_layout);
		noticeDivider = rootView.findViewById(R.id.notice_divider);
		footerDivider = rootView.findViewById(R.id.notice_footer_divider);
		noticeTitle = (TextView) noticeLayout.findViewById(R.id.notice_title);
		noticeIcon = (ImageView) noticeLayout.findViewById(R.id.notice_icon);
		footerText = (TextView) noticeLayout.findViewById(R.id.notice_footer_title);
		footerIcon = (ImageView) noticeLayout.findViewById(R.id.notice_footer_icon);

		bodyContainer = (ViewGroup) rootView.findViewById(R.id.body_view);
		// -1 and -1 are MATCH_PARENT for width and height.
		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(-1, -1);
		bodyView = createContentView(savedInstanceState);
		if (bodyView != null) {
			// A white default keeps views behind from showing through, and making the body
			// clickable stops touches from reaching views beneath it.
			if (bodyView.getBackground() == null) {
				bodyView.setBackgroundColor(Color.WHITE);
			}
			bodyView.setClickable(true);
			// In mode 0 the body goes at index 1, below content_view, which needs body_view to
			// already hold at least one child; mode 1 inserts at index 0.
			if (displayMode == 0) {
				bodyParams.addRule(RelativeLayout.BELOW, R.id.content_view);
				bodyContainer.addView(bodyView, 1, bodyParams);
			} else {
				bodyContainer.addView(bodyView, 0, bodyParams);
			}
		}

		return rootView;

	}

	/**
	 * Returns null by default; subclasses override it to supply results.
	 */
	public BaseResult createTask(int taskId, int option, Object... args) {
		return null;
	}

	public void onTaskResult(int taskId, int status, BaseResult result) {

	}

	public NetworkStateListener netStateListener = new UINetworkStateListener(this);

	/**
	 * Messages are dropped in mode 1; showTitle calls this with option -1.
	 */
	public void showMessage(int option, String text) {
		if (displayMode == 1) {
			return;
		}
		HandlerUtils.post(new TitleRunnable(this, option, text));
	}

	public void showActionMessage(int option, String text, String actionText, View.OnClickListener listener) {
		HandlerUtils.post(new ActionMessageRunnable(this, option, text, listener, actionText));
	}

	private LoadDataTask loadTask;

	/**
	 * Passes false to cancel, where runTaskWithStatus passes true; the task is created with status
	 * 0.
	 */
	public void runTask(int taskId, Object... args) {
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		loadTask = new LoadDataTask(this, taskId, 0);
		loadTask.execute(args);
	}

	public void onStatusChanged(int oldStatus, int newStatus) {
	}

	/**
	 * Option 1 maps to the big icon, 2 to the common icon, 3 to the message icon, and anything
	 * else to icon id 0. For example, showStatus(2, "x") while offline shows "当前无网络" with the
	 * network icon.
	 */
	public void showStatus(int option, String text) {
		int empty = 0;
		switch (option) {
		case 1:
			empty = R.drawable.icon_empty_big;
			break;
		case 2:
			empty = R.drawable.icon_empty_common;
			break;
		case 3:
			empty = R.drawable.icon_empty_message;
			break;
		default:
			break;
		}
		if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
			text = "当前无网络";
			empty = R.drawable.icon_empty_network;
		}
		HandlerUtils.post(new StatusRunnable(this, empty, text));
	}

	private View.OnClickListener clickListener = new HeaderClickListener(this);

	public void addHeaderView(View view, RelativeLayout.LayoutParams params) {
		// headerLayout is null in mode 1, so the early return covers it either way.
		if (displayMode == 1 || headerLayout == null) {
			return;
		}
		headerLayout.addView(view, params);
	}

	public void runTaskWithStatus(int taskId, int status, Object... args) {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new LoadDataTask(this, taskId, status);
		loadTask.execute(args);
	}

	/**
	 * Does nothing once the activity is gone or finishing. A status above 1 gives a toast, and 1
	 * or below fills the status area. Error code "20014" uses the server's message instead of the
	 * ErrorManager hint; for status 2 with "20014" and an empty message, no toast is shown but
	 * loading is still hidden.
	 */
	public void handleError(int taskId, int status, BaseResult result) {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (status > 1) {
			String message;
			if (result == null || TextUtils.isEmpty(result.getErrorCode())) {
				message = "获取数据失败!";
			} else {
				message = ErrorManager.getInstance().getErrorHint(result.getErrorCode());
				if ("20014".equals(result.getErrorCode())) {
					message = result.getMessage();
				}
			}
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
			hideLoading();
		} else {
			// An empty hint in this branch falls back to the default text inside showErrorMessage.
			if (result == null || TextUtils.isEmpty(result.getErrorCode())) {
				showErrorMessage("获取数据失败");
			} else {
				String message;
				message = ErrorManager.getInstance().getErrorHint(result.getErrorCode());
				if ("20014".equals(result.getErrorCode())) {
					message = result.getMessage();
				}
				showErrorMessage(message);
			}
		}

	}

	public void onRefresh() {

	}

	/**
	 * Default body is null, in which case no body view is added.
	 */
	public View createContentView(Bundle savedInstanceState) {
		return null;
	}

	public void setDisplayMode(int mode) {
		displayMode = mode;
	}

	public List getSortOptions() {
		return null;
	}

	public void onSortChanged(DialogItem item) {

	}

	public void onResume2() {

	}

	public void showNotice(String text, View.OnClickListener listener) {
		if (displayMode == 1) {
			return;
		}
		// Empty text posts nothing.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		HandlerUtils.post(new NoticeRunnable(this, text, listener));
	}

	public void showTitledNotice(String title, String text) {
		if (displayMode == 1) {
			return;
		}
		showTitle(title);
		HandlerUtils.post(new TitledNoticeRunnable(this, text));
	}

	public void setRefreshEnabled(boolean isEnabled) {
		if (displayMode == 1) {
			return;
		}
		HandlerUtils.post(new RefreshEnabledRunnable(this, isEnabled));
	}

	/**
	 * Takes dp and converts to pixels; listContainer must exist, so this runs only after
	 * createContentView, and its params must be RelativeLayout params.
	 */
	public void setTopMargin(int top) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listContainer.getLayoutParams();
		params.topMargin = ActivityUtil.dip2px(top);
		listContainer.setLayoutParams(params);
	}

	public void showTitle(final String title) {
		showMessage(-1, title);
	}

	/**
	 * Same icon mapping as showStatus, with a fixed text per type and "" for unknown types; being
	 * offline overrides both.
	 */
	public void showEmptyMessage(final int type) {
		String text = "";
		int empty = 0;
		switch (type) {
		case 1:
			empty = R.drawable.icon_empty_big;
			text = "暂未布置过作业";
			break;
		case 2:
			empty = R.drawable.icon_empty_common;
			text = "暂无消息";
			break;
		case 3:
			empty = R.drawable.icon_empty_message;
			text = "还没有学生加入";
			break;
		default:
			break;
		}
		if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
			empty = R.drawable.icon_empty_network;
			text = "当前无网络";
		}
		HandlerUtils.post(new EmptyMessageRunnable(this, empty, text));
	}

	public void setSubtitle(String text) {
		if (displayMode == 1) {
			return;
		}
		// The text is set right away, before SubtitleRunnable is posted.
		if (!TextUtils.isEmpty(text)) {
			subtitleText.setText(text);
			HandlerUtils.post(new SubtitleRunnable(this));
		}
	}

	public void showDialogText(String text) {
		HandlerUtils.post(new DialogTextRunnable(this, text));
	}

	public void showHint(String text) {
		HandlerUtils.post(new HintRunnable(this, text));
	}

	public void showErrorMessage(String text) {
		// Empty text falls back to the default failure message before the status is shown with
		// option 1.
		if (TextUtils.isEmpty(text)) {
			text = "获取数据失败";
		}
		showStatus(1, text);
	}

	public void setLoadingVisible(boolean isVisible) {
		if (displayMode == 1) {
			return;
		}
		HandlerUtils.post(new LoadingVisibleRunnable(this, isVisible));
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// When linked to a MainFragment, the activity is started from it; otherwise it is started
		// from this fragment.
		if (getMainFragment() != null) {
			getMainFragment().startActivityForResult(intent, requestCode);
		} else {
			super.startActivityForResult(intent, requestCode);
		}
	}
}
