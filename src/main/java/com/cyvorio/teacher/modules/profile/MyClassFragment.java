/*
 * Shows the teacher's list of classes and lets the teacher add one. A class-list load fetches the
 * list from the server, shows it, stores it in the local class table and sends a class-change
 * broadcast. Adding a class sends the new class to the server, appends it to that table and sends
 * the same broadcast. The receiver answers the broadcast by rereading the whole table and
 * redrawing the list from it. The mClassInfos field is shared by the adapter, the row click
 * handler and both reload paths, and the receiver is registered once the view exists and
 * unregistered in onDestroyImpl.
 */
package com.cyvorio.teacher.modules.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.OnlineAddClassInfo;
import com.cyvorio.teacher.base.bean.OnlineDeleteClassInfo;
import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.tables.ClassDataCache;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.network.ApiRequest;
import com.cyvorio.teacher.base.http.services.OnlineServices;
import com.solsabex.framework.utils.ReceiverUtil;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.profile.classes.ClassInfoFragment;
import com.cyvorio.teacher.modules.utils.Utils;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.List;

public class MyClassFragment extends BaseUIFragment {
	
	/**
	 * Action codes passed to loadData and matched again in onPreAction, onProcess, onGet and
	 * onFail. Every loadData call in this class passes page 1.
	 */
	private static final int ACTION_GETCLASS = 2;
	private static final int ACTION_ADDCLASS = 3;
	
	private ListView mListView;
	private ClassAdapter mAdapter;
	/**
	 * Backing list for the adapter and for row click positions. It is replaced with a new list
	 * rather than edited in place, and refreshClassAdapter must run after each replacement so the
	 * rows match it.
	 */
	List<ClassInfoItem> mClassInfos = new ArrayList<ClassInfoItem>();
	
	private SwipeRefreshLayout mRefreshLayout;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// Pulling down calls mRefreshListener, which reloads the class list. The spinner is
		// stopped either in RefreshUserInfoTask.onPostExecute or in onFail.
		mRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.student_refreshlayout);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_46b789));
		mListView = (ListView) view.findViewById(R.id.myclass_list);
		// The clicked position indexes mClassInfos directly, so this only opens the right class
		// while that list is the one last handed to the adapter.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("class",
						mClassInfos.get(position));
				ClassInfoFragment fragment = (ClassInfoFragment) Fragment
						.instantiate(getActivity(),
								ClassInfoFragment.class.getName(), mBundle);
				navigateTo(fragment);
			}
			
		});
		loadData(ACTION_GETCLASS, 1);
		IntentFilter intentFilter = new IntentFilter();
		// This action string must match the one sent in onProcess and onGet, or the list is never
		// rebuilt from the table.
		intentFilter.addAction("com.cyvorio.teacher_classinfochange");
		ReceiverUtil.registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getTitleBar().setTitle("我的班级");
		View view = View.inflate(getActivity(), R.layout.layout_profile_myclass, null);
		return view;
	}
	
	@Override
	public void onMenuItemClick(ShareMenuItem item) {
		super.onMenuItemClick(item);
		// getMenuItems supplies a single item, so the clicked item is not checked. The added class
		// is then loaded through mConfirmListener.
		AddGradeClassFragment fragment = (AddGradeClassFragment) Fragment
                .instantiate(getActivity(), AddGradeClassFragment.class.getName());
		fragment.setOnClassAddedListener(mConfirmListener);
		navigateTo(fragment);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The extras become params[0] and params[1] of the add request, grade first. This path
		// does not reject empty strings, unlike mConfirmListener.
		if (null != data && requestCode == Activity.RESULT_FIRST_USER && resultCode == Activity.RESULT_OK) {
		    String gradeInfo = data.getStringExtra("grade_info");
		    String classInfo = data.getStringExtra("class_info");
		    loadData(MyClassFragment.ACTION_ADDCLASS, 1, gradeInfo, classInfo);
		}
	};
	
	@Override
	public List<ShareMenuItem> getMenuItems() {
		List<ShareMenuItem> mDialogItem = new ArrayList<ShareMenuItem>();
		// A single add icon with an empty title.
		ShareMenuItem item = new ShareMenuItem(0, R.drawable.profile_add_class_icon, "");
		mDialogItem.add(item);
		return mDialogItem;
	}
	
	private void refreshClassAdapter() {
		// The adapter is created and attached on the first call only. Later calls pass the current
		// list and notify the adapter.
		if (null == mAdapter) {
			mAdapter = new ClassAdapter(getActivity());
			mListView.setAdapter(mAdapter);
		}
		mAdapter.setItems(mClassInfos);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPreAction(int action, int pageNo) {
		super.onPreAction(action, pageNo);
		if (action == ACTION_GETCLASS) {
			// During a pull-to-refresh the swipe spinner is already showing, so the full-page
			// loader is skipped. An add request shows the lighter loading indicator instead.
			if (!mRefreshLayout.isRefreshing()) {
				getLoadingView().showPageLoading();
			}
		} else if (action == ACTION_ADDCLASS) {
			getLoadingView().showLoading();
		}
	}
	
	@Override
	public BaseResult onProcess(int action, int pageNo, Object... params) {
		BaseResult object = null;
		if (action == ACTION_ADDCLASS) {
			// The class is sent with the grade as params[0] and the class as params[1]. If the
			// server accepts it, the returned class is appended to the local table, and the
			// broadcast makes the receiver rebuild the list from that table without a second
			// server request.
			String url = OnlineServices.getAddClassUrl(Utils.getToken(),
					"", (String)params[0], (String)params[1]);
			OnlineAddClassInfo info = new ApiRequest<OnlineAddClassInfo>().get(
					url,
					new OnlineAddClassInfo(), -1);
			object = info;
			
			if (info.isAvailable()) {
				ClassDataCache tables = DataBaseManager.getInstance().getTable(ClassDataCache.class);
				tables.addClass(info.info);
				ReceiverUtil.sendBroadcast(new Intent("com.cyvorio.teacher_classinfochange"));
			}
		} else if (action == ACTION_GETCLASS) {
			String url = OnlineServices.getClassListUrl(Utils.getToken());
			OnlineDeleteClassInfo info = new ApiRequest<OnlineDeleteClassInfo>().get(
					url,
					new OnlineDeleteClassInfo(), -1);
			object = info;
			
			// An unavailable class list is reported as no result
			if (!info.isAvailable()) {
				object = null;
			}
		}
		return object;
	}
	
	@SuppressWarnings("static-access")
	@Override
	public void onGet(int action, int pageNo, BaseResult result) {
		super.onGet(action, pageNo, result);
		if (action == ACTION_ADDCLASS) {
			// This hides the loading indicator shown in onPreAction whatever the result. The
			// success toast needs a non-null, available result.
			showContent();
			if (null != result && result.isAvailable()) {
				Toast.makeText(getActivity(), "添加班级成功", Toast.LENGTH_LONG).show();
			}
		} else if (action == ACTION_GETCLASS) {
			if (result.isAvailable()) {
				// The server list is shown, written to the class table and then broadcast. The
				// receiver reloads the list from that table, and that reload is where the
				// refresh spinner is stopped on success. Removing the broadcast leaves a pull-to-refresh
				// spinning after a successful load.
				mClassInfos = ((OnlineDeleteClassInfo)result).mClassItems;
				refreshClassAdapter();
				ClassDataCache tables = DataBaseManager.getInstance().getTable(ClassDataCache.class);
				tables.setClasses(mClassInfos);
				ReceiverUtil.sendBroadcast(new Intent("com.cyvorio.teacher_classinfochange"));
			}
		}
	}
	
	@Override
	public void onFail(int action, int pageNo, BaseResult result) {
		super.onFail(action, pageNo, result);
		showContent();
		// Only add-class failures show a toast, chosen by the raw result code. A failed class list
		// returns to the content view and stops the refresh spinner.
		if (action == ACTION_GETCLASS && null != mRefreshLayout) {
			mRefreshLayout.setRefreshing(false);
		}
		if (action == ACTION_ADDCLASS) {
			if (null != result && "21003".equals(result.getErrorCode())) {
				Toast.makeText(getActivity(), "该年级不存在该科目", Toast.LENGTH_LONG).show();
			} else if (null != result && "21004".equals(result.getErrorCode())) {
				Toast.makeText(getActivity(), "不能创建该学段的班级", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), "网络操作失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	class ClassAdapter extends SingleTypeAdapter<ClassInfoItem> {

		public ClassAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This is a view holder: a new row is inflated only when no recycled view is given.
			// Its two TextViews are kept in the view's tag so later binds skip findViewById.
			ViewHolder viewHodler;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.layout_myclass_item, null);
				viewHodler = new ViewHolder();
				viewHodler.mClassName = (TextView) convertView
						.findViewById(R.id.profile_myclass_name);
				viewHodler.mClassCode = (TextView) convertView
						.findViewById(R.id.profile_myclass_code);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHolder) convertView.getTag();
			}
			ClassInfoItem item =  (ClassInfoItem) getItem(position);
			// The grade name is joined to the class name with no separator, so the grade name
			// appears directly before the class name.
			viewHodler.mClassName.setText(QuestionTypes.getGradeName(item.grade)+item.className);
			viewHodler.mClassCode.setText(item.classCode);
			if (position == mClassInfos.size() - 1) {
			}
			return convertView;
		}

	}
	
	/**
	 * Holds the row's name and code TextViews between binds.
	 */
	class ViewHolder {
		private TextView mClassName;
		private TextView mClassCode;
	}
	
	private OnClassAddedListener mConfirmListener = new OnClassAddedListener() {
		public void onClassAdded(String gradeInfo, String classInfo) {
			// An add request starts only when both the grade and the class are non-empty.
			// Otherwise the request is silently dropped.
			if (!TextUtils.isEmpty(gradeInfo) && !TextUtils.isEmpty(classInfo)) {
				loadData(MyClassFragment.ACTION_ADDCLASS, 1, gradeInfo, classInfo);
			}
		};
	};
	
	private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			loadData(ACTION_GETCLASS, 1);
		}
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.cyvorio.teacher_classinfochange".equals(action)) {
				// The table is read 200 ms after the broadcast, in an AsyncTask, so the database
				// query runs off the main thread.
				HandlerUtils.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						new RefreshUserInfoTask().execute();
					}
				}, 200);
			}
		}
	};
	
	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		// This balances the registration in onViewCreatedImpl, so broadcasts stop reaching this
		// fragment once it is destroyed.
		ReceiverUtil.unregisterReceiver(mReceiver);
	}
	
	private class RefreshUserInfoTask extends AsyncTask<Void, Void, List<ClassInfoItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<ClassInfoItem> doInBackground(Void... params) {
        	ClassDataCache tables = DataBaseManager.getInstance().getTable(ClassDataCache.class);
        	// The query reads the whole class table. The list therefore shows the server list
        	// stored by onGet plus any classes added since then.
        	List<ClassInfoItem> classItems = tables.queryAll();
            return classItems;
        }

        @Override
        protected void onPostExecute(List<ClassInfoItem> result) {
            super.onPostExecute(result);
            // A null or empty table shows the empty view with a prompt to add a class. The adapter
            // also gets a fresh empty list, so stale rows and click positions do not remain.
            if (result != null && !result.isEmpty()) {
            	showContent();
            	mClassInfos = result;
            	refreshClassAdapter();
            } else {
            	getEmptyView().showEmpty("暂无班级，请添加！");
            	mClassInfos = new ArrayList<ClassInfoItem>();
            	refreshClassAdapter();
            }
            // This clears a pull-to-refresh spinner after a successful load. A GETCLASS failure
            // clears it in onFail instead.
            if (null != mRefreshLayout) {
        		mRefreshLayout.setRefreshing(false);
        	}
        }
	}

}
