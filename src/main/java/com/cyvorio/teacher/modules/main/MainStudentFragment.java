package com.cyvorio.teacher.modules.main;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.DataBaseManager;
import com.cyvorio.teacher.base.database.bean.ClassInfo;
import com.cyvorio.teacher.base.database.tables.ClassDataCache;
import com.cyvorio.teacher.base.utils.BroadcastUtils;
import com.cyvorio.teacher.base.utils.PreferenceUtil;
import com.cyvorio.teacher.modules.main.base.BaseUIFragment;
import com.cyvorio.teacher.modules.students.StudentListFragment;
import com.cyvorio.teacher.modules.utils.DialogItem;
import com.cyvorio.teacher.modules.utils.DialogUtils;
import com.cyvorio.teacher.widgets.indicator.CirclePageIndicator;
import com.cyvorio.wb.framework.utils.UIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 首页我的学生入口
 */

public class MainStudentFragment extends BaseUIFragment {

	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;

	private ClassPagerAdapter pagerAdapter;

	/**
	 * Holds ClassInfo items from ClassDataCache. currentIndex indexes both this list and the pager
	 * pages, which are built in the same order.
	 */
	List classList;
	int currentIndex;

	PopupWindow sortPopup;

	private BroadcastReceiver classInfoReceiver = new ReceiverClassInfoChanged(this);

	private ViewPager.OnPageChangeListener pageChangeListener = new SortPageChangeListener(this);
	private View.OnClickListener clickListener4 = new SortClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new SortItemClickListener(this);

	/**
	 * 获取班级选项列表。
	 * 
	 * @return
	 */
	public List getClassSortOptions() {
		// Null until loadClassFragments has run, and null is passed on to the popup as is.
		if (classList == null) {
			return null;
		}
		List<DialogItem> sortItems = new ArrayList<DialogItem>();
		Iterator<ClassInfo> it = classList.iterator();
		while (it.hasNext()) {
			ClassInfo classInfo = it.next();
			sortItems.add(new DialogItem(classInfo.className, classInfo.classImage));
		}
		return sortItems;
	}

	/**
	 * Does nothing before any class pages exist, not even saving the preference. Otherwise it
	 * saves the type, then re-sorts every page so all classes share one order.
	 */
	private void setSortType(int type) {
		if (pagerAdapter != null) {
			PreferenceUtil.setInt("stu_type_sort", type);
			for (int i = 0, count = pagerAdapter.getCount(); i < count; i++) {
				StudentListFragment fragment = (StudentListFragment) pagerAdapter.getItem(i);
				fragment.sortStudents(type);
			}
		}
	}

	private void showSortPopup(View view) {
		if (sortPopup != null && sortPopup.isShowing()) {
			sortPopup.dismiss();
		}
		sortPopup = DialogUtils.createListPopup(getActivity(), currentIndex, getClassSortOptions(), itemClickListener,
				clickListener4);
		sortPopup.showAsDropDown(view);
	}

	/**
	 * 加载所有学生列表页。
	 */
	final void loadClassFragments() {
		// Rebuilds every page from the cache each time, so it also serves as the refresh after a
		// class change.
		ClassDataCache cache = (ClassDataCache) DataBaseManager.getInstance().getTable(ClassDataCache.class);
		classList = cache.getAllClasses();

		// With no classes the pager is left as it was and the method returns before hideLoading.
		if (classList == null || classList.isEmpty()) {
			showTitle("学生");
			showStatus(3, "您暂时没有添加任何班群~");
			return;
		}

		List fragments = new ArrayList<>();
		for (int i = 0; i < classList.size(); i++) {
			ClassInfo classInfo = (ClassInfo) classList.get(i);
			Bundle args = new Bundle();
			args.putString("classId", classInfo.classId);
			args.putString("className", classInfo.className);
			args.putString("groupId", classInfo.groupId);
			args.putInt("subjectCode", classInfo.subjectCode);
			args.putString("classCode", classInfo.classCode);
			// Defaults to 2, the "按最近提交" entry in getSortOptions.
			args.putInt("sortType", PreferenceUtil.getInt("stu_type_sort", 2));
			args.putString("grade", classInfo.grade);
			StudentListFragment fragment = (StudentListFragment) Fragment.instantiate(getActivity(),
					StudentListFragment.class.getName(), args);
			// Pages hang directly off the main fragment, with no parent sub-fragment.
			fragment.setParents(getMainFragment(), null);
			fragments.add(fragment);
		}

		pagerAdapter = new ClassPagerAdapter(this, getChildFragmentManager());
		pagerAdapter.setFragments(fragments);

		viewPager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.notifyDataSetChanged();
		pageIndicator.setCurrentItem(currentIndex);

		// currentIndex must lie within classList; it is not clamped here. refreshCurrentClass has
		// the same precondition and also needs classList loaded.
		ClassInfo classInfo = (ClassInfo) classList.get(currentIndex);

		showMessage(R.drawable.icon_arrow_down, classInfo.className);

		hideLoading();
	}

	final void refreshCurrentClass() {
		pageIndicator.setCurrentItem(currentIndex);
		ClassInfo classInfo = (ClassInfo) classList.get(currentIndex);
		showMessage(R.drawable.icon_arrow_down, classInfo.className);
	}

	@Override
	public void createSafely(Bundle savedInstanceState) {
		super.createSafely(savedInstanceState);
		setSlidingEnabled(false);
		setLoadingVisible(false);
	}

	@Override
	public void viewCreatedSafely(View view, Bundle savedInstanceState) {
		super.viewCreatedSafely(view, savedInstanceState);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		pageIndicator = new CirclePageIndicator(getActivity());
		// -1 is MATCH_PARENT. The indicator strip is 10dp high.
		RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(-1, UIUtils.dip2px(10.0F));
		addHeaderView(pageIndicator, pageParams);
		pageIndicator.setOnPageChangeListener(pageChangeListener);

		// Only stored values 1, 2 and 3 change the icon; any other value keeps the icon set while
		// the header was built.
		int orderType = PreferenceUtil.getInt("stu_type_sort", 2);
		if (orderType == 2) {
			getSortIcon().setImageResource(R.drawable.icon_sort_new);

		} else if (orderType == 3) {
			getSortIcon().setImageResource(R.drawable.icon_sort_month);

		} else if (orderType == 1) {
			getSortIcon().setImageResource(R.drawable.icon_sort_today);
		}

		// Classes are loaded before the receiver is registered. destroySafely unregisters it.
		loadClassFragments();

		IntentFilter filter = new IntentFilter("com.cyvorio.teacher_classinfochange");
		BroadcastUtils.registerReceiver(classInfoReceiver, filter);
	}

	@Override
	public List getSortOptions() {
		List<DialogItem> sorts = new ArrayList<DialogItem>();
		sorts.add(new DialogItem(1, R.drawable.icon_sort_today, "最新作业正确率", ""));
		sorts.add(new DialogItem(2, R.drawable.icon_sort_new, "按最近提交", ""));
		sorts.add(new DialogItem(3, R.drawable.icon_sort_month, "30天正确率", ""));
		return sorts;
	}

	@Override
	public void onSortChanged(DialogItem item) {
		super.onSortChanged(item);
		int type = -1;
		// The ids are the ones getSortOptions builds, and each keeps the icon and the saved type
		// in step.
		if (item.id == 3) {
			getSortIcon().setImageResource(R.drawable.icon_sort_month);
			type = 3;
		} else if (item.id == 2) {
			getSortIcon().setImageResource(R.drawable.icon_sort_new);
			type = 2;
		} else if (item.id == 1) {
			getSortIcon().setImageResource(R.drawable.icon_sort_today);
			type = 1;
		}
		setSortType(type);
	}

	@Override
	public View createContentView(Bundle savedInstanceState) {
		setRefreshEnabled(true);
		return View.inflate(getActivity(), R.layout.fragment_main_students, null);
	}

	@Override
	public void onResume2() {
		super.onResume2();
		// Each time onResume2 runs, the class list popup opens, anchored at the header content
		// view.
		showSortPopup(getContentView());
	}

	@Override
	public void destroySafely() {
		super.destroySafely();
		BroadcastUtils.unregisterReceiver(classInfoReceiver);
	}

}
