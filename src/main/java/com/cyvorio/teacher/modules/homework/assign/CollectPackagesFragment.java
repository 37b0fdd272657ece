/*
 * Shows a teacher's collected packages in a pull-to-refresh list, either homework sets or question
 * group sets depending on the "sourceType" argument. Both the initial view setup and a swipe start
 * a page-1 load. onProcess fetches the list, onGet fills the adapter or shows an empty state, and
 * onRequestFinished stops the spinner. Tapping a row opens PackageWebListFragment with that
 * QuestionGroup. A collect change reported back from there triggers a fresh page-1 reload.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.PackageListResult2;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.TimeUtils;

public class CollectPackagesFragment extends BaseUIFragment<FragmentWidgetAccessor> {
	private ListView listView;
	private PackageAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	// 50 lists collected homework sets, anything else collected question group sets
	private int sourceType = 0;

	@Override
	public void onCreateImpl(Bundle bundle) {
		super.onCreateImpl(bundle);
		setSlideable(true);
		// Bundle.getInt returns 0 when the key is absent, so a missing argument falls into the
		// question group branch everywhere sourceType is tested. getArguments() itself must not be
		// null here.
		this.sourceType = getArguments().getInt("sourceType");
	}

	@Override
	public View onCreateViewImpl(Bundle bundle) {
		return View.inflate(getActivity(), R.layout.layout_collect_package, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The title is chosen once from sourceType, and the same value 50 also selects the request
		// filter and the empty-state text.
		if(sourceType == 50){
			getUIFragmentHelper().getTitleBarView().setTitle("收藏的作业集");
		}else{
			getUIFragmentHelper().getTitleBarView().setTitle("收藏的题组集");
		}
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.collect_package_refreshlayout);
		listView = (ListView) view.findViewById(R.id.collect_package_list);
		adapter = new PackageAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main_app));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshLayout.setRefreshing(true);
				loadDefaultData(1);
			}
		});
		// The spinner is turned on before the first load so that onPreAction sees it running and
		// skips the full-screen loading view.
		refreshLayout.setRefreshing(true);
		loadDefaultData(1);
	}

	@Override
	public void onPreAction(int type, int tag) {
		// A swipe already shows the refresh spinner, so the loading state view appears only when
		// no refresh is in progress, avoiding two indicators at once.
		if (!refreshLayout.isRefreshing()) {
			getUIFragmentHelper().getLoadingStateView().showLoading();
		}
	}

	@Override
	public BaseResult onProcess(int type, int tag, Object... params) {
		String url = "";
		if(sourceType == 50){
			// The second argument narrows the collected list: "50" for homework sets, an empty
			// string for the other kind.
			url = ApiUrls.getCollectPackageListUrl(LoginUserHelper.getToken(), String.valueOf(50));
		}else{
			url = ApiUrls.getCollectPackageListUrl(LoginUserHelper.getToken(), "");
		}
		PackageListResult2 result = new ApiRequest<PackageListResult2>()
				.get(url, new PackageListResult2(), -1L);
		return result;
	}

	@Override
	public void onGet(int type, int tag, BaseResult result, Object... params) {
		super.onGet(type, tag, result, params);

		// A non-empty list replaces the adapter items. An empty one shows an empty state whose
		// hint text depends on sourceType.
		if (((PackageListResult2) result).list.size() > 0)
			adapter.setItems(((PackageListResult2) result).list);
		else
			if (sourceType == 50){
				getUIFragmentHelper().getEmptyStateView()
						.showEmpty(R.drawable.icon_empty_networkerror, "该题组中尚无题目", "您可在【作业概览】中收藏作业到这里", null, null);
			}else{
				getUIFragmentHelper().getEmptyStateView()
						.showEmpty(R.drawable.icon_empty_networkerror, "该题组中尚无题目", "您可在【试卷】、【推荐题组】中添加题目到这", null, null);
			}
	}

	@Override
	public void onRequestFinished(int type, int tag, BaseResult result) {
		super.onRequestFinished(type, tag, result);
		// The null check covers a request that finishes before onViewCreated has assigned the
		// layout.
		if (refreshLayout != null)
			refreshLayout.setRefreshing(false);
	}

	class PackageItemViewHolder {
		public View dividerView;
		public TextView titleView;
		public TextView schoolView;
		public TextView teacherView;
		public TextView addTimeView;
		public TextView countView;

	}

	class PackageAdapter extends ArrayListAdapter<QuestionGroup> {

		public PackageAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the view holder pattern: a new row inflates once and stores its views in the
			// tag, and a recycled row reuses them without further lookups.
			PackageItemViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.layout_collect_package_item, null);
				viewHolder = new PackageItemViewHolder();
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.collect_package_item_title);
				viewHolder.schoolView = (TextView) convertView.findViewById(R.id.collect_package_item_school);
				viewHolder.teacherView = (TextView) convertView.findViewById(R.id.collect_package_item_teacher);
				viewHolder.addTimeView = (TextView) convertView.findViewById(R.id.collect_package_item_addtime);
				viewHolder.countView = (TextView) convertView.findViewById(R.id.collect_package_item_count);
				viewHolder.dividerView = convertView.findViewById(R.id.collect_package_item_divider);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PackageItemViewHolder) convertView.getTag();
			}
			QuestionGroup item = getItem(position);
			viewHolder.schoolView.setText(item.schoolName);
			viewHolder.teacherView.setText(item.teacherName);
			viewHolder.addTimeView.setText(TimeUtils.formatDate(item.createTime));
			viewHolder.countView.setText("共" + item.questionCount + "题");

			// Visibility is set in both branches because rows are recycled. If both school and
			// teacher names are present, the divider and both names show; if either is empty, all
			// three are hidden.
			if (!TextUtils.isEmpty(item.teacherName) && !TextUtils.isEmpty(item.schoolName)) {
				viewHolder.dividerView.setVisibility(View.VISIBLE);
				viewHolder.schoolView.setVisibility(View.VISIBLE);
				viewHolder.teacherView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.dividerView.setVisibility(View.GONE);
				viewHolder.schoolView.setVisibility(View.GONE);
				viewHolder.teacherView.setVisibility(View.GONE);
			}

			// For type 3 the text becomes "[smile]  " plus the title, and an ImageSpan replaces
			// the first "[smile]".length() = 7 characters with the recommend icon. For example, a
			// title "Algebra" gives "[smile]  Algebra" with indices 0 to 6 drawn as the icon, then
			// two spaces.
			if (item.type == 3) {
				Drawable d = getResources().getDrawable(R.drawable.icon_recommend);
				// An ImageSpan needs drawable bounds to size itself, so they are set to the icon's
				// intrinsic size.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				String sou = "[smile]  " + item.title;
				SpannableString spanString = new SpannableString(sou);
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				spanString.setSpan(span, 0, "[smile]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				viewHolder.titleView.setText(spanString);

			} else {
				viewHolder.titleView.setText(item.title);
			}
			return convertView;
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			QuestionGroup item = adapter.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("groupItem", item);
			PackageWebListFragment fragment = (PackageWebListFragment)PackageWebListFragment.newFragment(getActivity(), PackageWebListFragment.class, bundle);
			fragment.setGroupChangeListener(new PackageWebListFragment.GroupChangeListener2() {
				
				@Override
				public void onGroupChanged() {
					
				}
				
				@Override
				public void onCollectChanged() {
					// Reloading page 1 refreshes the list after an item is collected or
					// uncollected in the detail screen.
					loadDefaultData(1);
				}
			});
			navigateTo(fragment);
		}
	};
}
