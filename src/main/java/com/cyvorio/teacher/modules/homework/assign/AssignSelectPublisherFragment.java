/*
 * Publisher selection screen built on BaseUIFragment's load cycle. About 200 ms after the view is
 * created, loadData(0, 1) runs. The cache is offered unless needReload was set, and the server
 * result for action 0 follows. A tap on a publisher opens AssignSelectRequiredBookFragment. A
 * textbook-changed broadcast, registered in onCreateImpl and unregistered in onDestroyImpl, closes
 * that screen and this one. In forced mode the screen cannot be slid away, or closed until a
 * required book is stored.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.TextbookListResponse;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;

import java.util.List;

/**
 * Lists the textbook publishers of the current subject. A tap opens the required books of that
 * publisher; once a book is chosen (textbook changed) both screens close.
 */
public class AssignSelectPublisherFragment extends BaseUIFragment<FragmentWidgetAccessor> {
	/**
	 * Set when the subject changes: the next opening reads the publishers from the server instead
	 * of the cache.
	 */
	public static boolean needReload = false;

	private ListView listView;
	private PublisherAdapter adapter;
	/**
	 * The last non-empty response. Null means no publishers have been shown yet, which decides
	 * both the loading spinner and the empty view.
	 */
	private TextbookListResponse bookResponse;
	/**
	 * Read from "is_force_setting" and passed on to the book screen as "is_new_user".
	 */
	private boolean isForceSetting;
	private boolean isSynchro;
	/**
	 * This screen's own copy of needReload.
	 */
	private boolean reload;
	/**
	 * Read once in onCreateImpl, so the marked row shows the publisher stored when the screen
	 * opened.
	 */
	private String savedPublisherValue;
	/**
	 * Kept so that the broadcast can close the book screen as well.
	 */
	private AssignSelectRequiredBookFragment requiredBookFragment;

	private BroadcastReceiver textbookReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checked against the action again even though the filter registers only this one.
			if ("com.cyvorio.textbook.changed".equals(intent.getAction())) {
				// The book screen is finished before this one, and the reference is dropped.
				if (requiredBookFragment != null) {
					requiredBookFragment.finish();
					requiredBookFragment = null;
				}
				finish();
			}
		}
	};

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			isForceSetting = bundle.getBoolean("is_force_setting", false);
			isSynchro = bundle.getBoolean("isSynchro", false);
		}
		// A forced choice cannot be slid away.
		setSlideable(!isForceSetting);
		// needReload is used up here, so only this opening skips the cache; later openings use it
		// again unless the flag is set again.
		reload = needReload;
		needReload = false;
		savedPublisherValue = PreferenceUtils.getString("publisherValue");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cyvorio.textbook.changed");
		ReceiverUtil.registerReceiver(textbookReceiver, filter);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getTitleBar().setTitle("选择教材");
		return View.inflate(getActivity(), R.layout.fragment_assign_select_publisher, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.assign_publisher_listview);
		adapter = new PublisherAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				TextbookListResponse.TextbookTreeItem publisher = adapter.getItem(position);
				if (publisher == null) {
					return;
				}
				Bundle args = new Bundle();
				// The publisher's value and name go to the book screen as "publisherid" and
				// "publishername".
				args.putString("publisherid", publisher.getValue());
				args.putString("publishername", publisher.getName());
				args.putBoolean("is_new_user", isForceSetting);
				args.putBoolean("isSynchro", isSynchro);
				requiredBookFragment = (AssignSelectRequiredBookFragment) newFragment(getActivity(),
						AssignSelectRequiredBookFragment.class, args);
				navigateTo(requiredBookFragment);
			}
		});

		HandlerUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData(0, 1);
			}
		}, 200L);
	}

	@Override
	public void onClose() {
		// A forced choice keeps the screen until a textbook is stored.
		if (isForceSetting && TextUtils.isEmpty(PreferenceUtils.getString("requirebookValue"))) {
			ToastUtils.showToast(getActivity(), "请先选择教材");
			return;
		}
		super.onClose();
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		ReceiverUtil.unregisterReceiver(textbookReceiver);
	}

	@Override
	public void onPreAction(int action, int type) {
		// The spinner appears only while nothing is shown, so a server load that follows the cache
		// does not cover the cached list.
		if (bookResponse == null) {
			getUIFragmentHelper().getLoadingStateView().showLoading();
		}
	}

	@Override
	public DataRequest getCacheRequest(int action, int type, Object... objects) {
		// Returning null skips the cache read for this load.
		if (reload) {
			return null;
		}
		return new DataRequest(ApiUrls.getTeachMaterialTextbookUrl(LoginUserHelper.getToken()),
				new TextbookListResponse());
	}

	@Override
	public void onGetCache(int action, int type, BaseResult result) {
		super.onGetCache(action, type, result);
		showPublishers((TextbookListResponse) result);
	}

	@Override
	public BaseResult onProcess(int action, int type, Object... objects) {
		super.onProcess(action, type, objects);
		// Action 0 is the only action fetched; any other action returns null.
		if (action == 0) {
			String url = ApiUrls.getTeachMaterialTextbookUrl(LoginUserHelper.getToken());
			return new ApiRequest<TextbookListResponse>().get(url, new TextbookListResponse(), -1L);
		}
		return null;
	}

	@Override
	public void onGet(int action, int type, BaseResult result) {
		super.onGet(action, type, result);
		// Once the server has answered, later loads in this screen may use the cache again.
		reload = false;
		showPublishers((TextbookListResponse) result);
	}

	@Override
	public void onRequestFinished(int action, int type, BaseResult result, Object... objects) {
		super.onRequestFinished(action, type, result, objects);
		hideLoading();
		// The empty view appears only if neither the cache nor the server gave any publishers; a
		// failed request after a cache hit keeps the cached list.
		if (bookResponse == null) {
			getUIFragmentHelper().getEmptyStateView().showEmpty(R.drawable.icon_empty_nodata, "暂无教材", null);
		}
	}

	private void showPublishers(TextbookListResponse response) {
		// A null or empty response is ignored, which keeps whatever list is already shown.
		if (response == null || response.publishers == null || response.publishers.isEmpty()) {
			return;
		}
		bookResponse = response;
		adapter.setItems(response.publishers);
	}

	private class PublisherAdapter extends ArrayListAdapter<TextbookListResponse.TextbookTreeItem> {

		PublisherAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_assign_publisher, null);
			}
			TextView nameView = (TextView) convertView.findViewById(R.id.assign_publisher_name);
			TextbookListResponse.TextbookTreeItem publisher = getItem(position);
			nameView.setText(publisher.getName());
			// The publisher chosen before is marked.
			if (!TextUtils.isEmpty(savedPublisherValue) && savedPublisherValue.equals(publisher.getValue())) {
				nameView.setTextColor(getActivity().getResources().getColor(R.color.hw2_main));
			} else {
				nameView.setTextColor(getActivity().getResources().getColor(R.color.hw2_text_main));
			}
			return convertView;
		}
	}
}
