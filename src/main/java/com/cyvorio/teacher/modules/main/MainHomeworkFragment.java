/*
 * Shows one class's homework as a ViewPager of HomeworkFragment pages, one page for each entry in
 * TYPES, with tab labels kept in step with the pager. Tapping a label moves the pager, and the
 * pager's page-selected callback restyles the labels, so both ways of switching end in selectTab.
 * Every page gets the same class, plus its own type, in its arguments.
 */
package com.cyvorio.teacher.modules.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.base.SimplePagerAdaper;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.homework.HomeworkFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * All homework of one class (argument "class", a ClassInfoItem): two tabs, the ordinary homework
 * (type 1) and the timed homework (type 2), each a HomeworkFragment.
 */
public class MainHomeworkFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Order matches tabViews and the pager positions: position 0 holds type 1 and position 1 holds
     * type 2.
     */
    private static final int[] TYPES = new int[]{1, 2};

    private ViewPager pager;
    private TextView[] tabViews;

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the pager is moved here; its onPageSelected callback then calls selectTab.
            for (int i = 0; i < tabViews.length; i++) {
                if (tabViews[i] == v) {
                    pager.setCurrentItem(i);
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_main_homework, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The fragment expects arguments that may hold "class". A null class keeps the generic
        // title.
        ClassInfoItem classInfo = getArguments().getParcelable("class");
        if (getTitleBar() != null) {
            String title = getString(R.string.main_homework_title);
            if (classInfo != null) {
                String gradeName = QuestionTypes.getGradeName(classInfo.grade);
                // Null parts become empty, so a class without a grade name gets only its class
                // name as the title.
                title = (gradeName == null ? "" : gradeName) + (classInfo.className == null ? "" : classInfo.className);
            }
            getTitleBar().setTitle(title);
        }
        tabViews = new TextView[]{(TextView) view.findViewById(R.id.main_homework_tab_normal),
                (TextView) view.findViewById(R.id.main_homework_tab_timer)};
        for (TextView tab : tabViews) {
            tab.setOnClickListener(tabClickListener);
        }
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (int type : TYPES) {
            Bundle args = new Bundle();
            args.putParcelable("class", classInfo);
            args.putInt("type", type);
            fragments.add(Fragment.instantiate(getActivity(), HomeworkFragment.class.getName(), args));
        }
        SimplePagerAdaper adapter = new SimplePagerAdaper(getChildFragmentManager());
        adapter.setFragments(fragments);
        pager = (ViewPager) view.findViewById(R.id.main_homework_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageChangeListener);
        // The first page is styled here because the pager does not report its starting page
        // through onPageSelected.
        selectTab(0);
    }

    /**
     * Marks the label at index as selected with the selected colour, and restyles all the others
     * as unselected.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
            tabViews[i].setTextColor(getResources().getColor(
                    i == index ? R.color.main_tab_text_selected : R.color.main_tab_text));
        }
    }
}
