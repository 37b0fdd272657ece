/*
 * Home-page student tab that reads every class from ClassDataCache and builds one
 * StudentListFragment per class, all in one ViewPager. A circle page indicator is added to the
 * title bar, and the title shows the current class name. currentIndex points both into classList
 * and at the pager page. The sort type is saved under the "stu_type_sort" preference as 1, 2 or 3;
 * menu clicks update the title bar's right icon and re-sort every page. A class-change broadcast
 * receiver is registered in onViewCreatedImpl and unregistered in onDestroyImpl, and onResume2
 * opens a popup listing the classes.
 */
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
import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.tables.ClassDataCache;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.cyvorio.teacher.modules.base.SimplePagerAdaper;
import com.cyvorio.teacher.modules.students.StudentListFragment;
import com.cyvorio.teacher.modules.utils.DialogItem;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.widgets.indicator.CirclePageIndicator;
import com.cyvorio.base.utils.ActivityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 首页我的学生入口
 */

public class MainStudentFragment extends BaseUIFragment {

	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;

	private SimplePagerAdaper pagerAdapter;

	/**
	 * Holds ClassInfoItem items from ClassDataCache. currentIndex indexes both this list and the pager
	 * pages, which are built in the same order.
	 */
	List classList;
	/**
	 * Must stay below classList.size() whenever loadClassFragments or refreshCurrentClass reads
	 * it.
	 */
	int currentIndex;

	/**
	 * Last popup shown, kept so showClassPopup can dismiss it before opening a new one.
	 */
	PopupWindow classPopup;

	private BroadcastReceiver classInfoReceiver = new ReceiverClassInfoChanged(this);

	private ViewPager.OnPageChangeListener pageChangeListener = new SortPageChangeListener(this);
	private View.OnClickListener popupCancelListener = new SortClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new SortItemClickListener(this);

	/**
	 * 获取班级选项列表。
	 * 
	 * @return
	 */
	public List getClassOptions() {
		// Returns null until classes are loaded; otherwise one item per class, in classList order,
		// so a position lines up with currentIndex.
		if (classList == null) {
			return null;
		}
		List<DialogItem> sortItems = new ArrayList<DialogItem>();
		Iterator<ClassInfoItem> it = classList.iterator();
		while (it.hasNext()) {
			ClassInfoItem classInfo = it.next();
			sortItems.add(new DialogItem(classInfo.className, classInfo.classImage));
		}
		return sortItems;
	}

	/**
	 * Does nothing when no pager was built, which happens when there are no classes; in that case
	 * even the preference is not saved.
	 */
	private void setSortType(int type) {
		if (pagerAdapter != null) {
			PreferenceUtils.putInt("stu_type_sort", type);
			// An unrecognized menu id arrives here as -1 and is saved and passed to every page as
			// is.
			for (int i = 0, count = pagerAdapter.getCount(); i < count; i++) {
				StudentListFragment fragment = (StudentListFragment) pagerAdapter.getItem(i);
				fragment.sortStudents(type);
			}
		}
	}

	private void showClassPopup(View view) {
		if (classPopup != null && classPopup.isShowing()) {
			classPopup.dismiss();
		}
		// getClassOptions can return null here if classes were never loaded.
		classPopup = DialogHelper2.createListPopup(getActivity(), currentIndex, getClassOptions(), itemClickListener,
				popupCancelListener);
		classPopup.showAsDropDown(view);
	}

	/**
	 * 加载所有学生列表页。
	 */
	final void loadClassFragments() {
		ClassDataCache cache = DataBaseManager.getInstance().getTable(ClassDataCache.class);
		// Reloaded on every call, so a broadcast-driven reload sees the current table contents.
		classList = cache.getAllClasses();

		// Returns before pagerAdapter is assigned, so setSortType stays a no-op while there are no
		// classes.
		if (classList == null || classList.isEmpty()) {
			getTitleBar().setTitle("学生");
			getEmptyView().showEmpty(R.drawable.icon_empty_message, "您暂时没有添加任何班群~");
			return;
		}

		List fragments = new ArrayList<>();
		for (int i = 0; i < classList.size(); i++) {
			ClassInfoItem classInfo = (ClassInfoItem) classList.get(i);
			Bundle args = new Bundle();
			args.putString("classId", classInfo.classId);
			args.putString("className", classInfo.className);
			args.putString("groupId", classInfo.groupId);
			args.putInt("subjectCode", classInfo.subjectCode);
			args.putString("classCode", classInfo.classCode);
			// Defaults to 2, the "按最近提交" entry in getMenuItems.
			args.putInt("sortType", PreferenceUtils.getInt("stu_type_sort", 2));
			args.putString("grade", classInfo.grade);
			StudentListFragment fragment = (StudentListFragment) Fragment.instantiate(getActivity(),
					StudentListFragment.class.getName(), args);
			fragment.attach(getActivity(), null);
			fragments.add(fragment);
		}

		// The child fragment manager nests the pages under this fragment.
		pagerAdapter = new SimplePagerAdaper(getChildFragmentManager());
		pagerAdapter.setFragments(fragments);

		viewPager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.notifyDataSetChanged();
		pageIndicator.setCurrentItem(currentIndex);

		// Throws IndexOutOfBoundsException if a reload yields fewer classes than currentIndex + 1,
		// for example currentIndex 2 with only two classes.
		ClassInfoItem classInfo = (ClassInfoItem) classList.get(currentIndex);

		getTitleBar().setTitleWithIcon(R.drawable.icon_arrow_down, classInfo.className, null);

		hideLoading();
	}

	/**
	 * Assumes classList is loaded and non-empty; it moves the indicator and title without
	 * rebuilding the pages.
	 */
	final void refreshCurrentClass() {
		pageIndicator.setCurrentItem(currentIndex);
		ClassInfoItem classInfo = (ClassInfoItem) classList.get(currentIndex);
		getTitleBar().setTitleWithIcon(R.drawable.icon_arrow_down, classInfo.className, null);
	}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(false);
		hideLoading();
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		// The indicator is created in code and placed inside the title bar, 10dp high, rather than
		// taken from the layout.
		pageIndicator = new CirclePageIndicator(getActivity());
		// The indicator strip is 10dp high.
		RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ActivityUtil.dip2px(10.0F));
		getTitleBar().addView(pageIndicator, pageParams);
		pageIndicator.setOnPageChangeListener(pageChangeListener);

		// Uses the same default of 2 as loadClassFragments; any stored value other than 1, 2 or 3
		// leaves the layout's icon in place.
		int orderType = PreferenceUtils.getInt("stu_type_sort", 2);
		if (orderType == 2) {
			getTitleBar().setRightIcon(R.drawable.icon_sort_new, null);

		} else if (orderType == 3) {
			getTitleBar().setRightIcon(R.drawable.icon_sort_month, null);

		} else if (orderType == 1) {
			getTitleBar().setRightIcon(R.drawable.icon_sort_today, null);
		}

		// Classes are loaded before the receiver is registered. onDestroyImpl unregisters it.
		loadClassFragments();

		// Only broadcasts with exactly this action reach classInfoReceiver.
		IntentFilter filter = new IntentFilter("com.cyvorio.teacher_classinfochange");
		ReceiverUtil.registerReceiver(classInfoReceiver, filter);
	}

	@Override
	public List getMenuItems() {
		// The ids 1, 2 and 3 are the sort types that onMenuItemClick saves and the pages receive.
		List<ShareMenuItem> sorts = new ArrayList<ShareMenuItem>();
		sorts.add(new ShareMenuItem(1, R.drawable.icon_sort_today, "最新作业正确率", ""));
		sorts.add(new ShareMenuItem(2, R.drawable.icon_sort_new, "按最近提交", ""));
		sorts.add(new ShareMenuItem(3, R.drawable.icon_sort_month, "30天正确率", ""));
		return sorts;
	}

	@Override
	public void onMenuItemClick(ShareMenuItem item) {
		super.onMenuItemClick(item);
		// Stays -1 if the clicked id is not one of 1, 2 or 3.
		int type = -1;
		// The ids are the ones getMenuItems builds, and each keeps the icon and the saved type
		// in step.
		if (item.id == 3) {
			getTitleBar().setRightIcon(R.drawable.icon_sort_month, null);
			type = 3;
		} else if (item.id == 2) {
			getTitleBar().setRightIcon(R.drawable.icon_sort_new, null);
			type = 2;
		} else if (item.id == 1) {
			getTitleBar().setRightIcon(R.drawable.icon_sort_today, null);
			type = 1;
		}
		setSortType(type);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_main_students, null);
	}

	/**
	 * Overrides the base no-op and drops the class list down below the title bar.
	 */
	public void onResume2() {
		showClassPopup(getTitleBar());
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		// Pairs with the registration in onViewCreatedImpl.
		ReceiverUtil.unregisterReceiver(classInfoReceiver);
	}

}
