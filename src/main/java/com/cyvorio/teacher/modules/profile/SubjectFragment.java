/*
 * Shows a fixed grid of ten subjects for the logged-in teacher. onCreateImpl reads the "gradepart"
 * argument. onViewCreatedImpl then registers a receiver for ACTION_RESET_GRADEPART and builds the
 * SubjectItem list. It also reads the user's grade id and user id and hands the list to a
 * SubjectAdapter in a GridView. The receiver, the items and the adapter all hold this fragment.
 * The receiver registered here is unregistered in onDestroyImpl.
 */
package com.cyvorio.teacher.modules.profile;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.LoginUserHelper;

import java.util.ArrayList;
import java.util.List;

public class SubjectFragment extends BaseUIFragment {

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(false);
		// getArguments() must not be null here; if the "gradepart" key is absent, gradePart is
		// null.
		gradePart = getArguments().getString("gradepart");
	}
	/**
	 * Broadcast action that gradePartReceiver listens for; senders must use exactly this string.
	 */
	public static final String ACTION_RESET_GRADEPART= "action_reset_gradepart";
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_RESET_GRADEPART);
		// The registration is paired with the unregister in onDestroyImpl, so the receiver only
		// lives while the fragment does.
		com.solsabex.framework.utils.ReceiverUtil.registerReceiver(this.gradePartReceiver, filter);

		// List order is the grid's display order and does not follow the integer second argument;
		// for example "政治" is fourth but carries 8. The fourth argument is passed through
		// unchanged.
		this.subjects = new ArrayList<SubjectItem>();
		this.subjects.add(new com.cyvorio.teacher.modules.profile.SubjectItem(this, "数学", 0, 2130838229));
		this.subjects.add(new com.cyvorio.teacher.modules.profile.SubjectItem(this, "语文", 1, 2130838224));
		this.subjects.add(new com.cyvorio.teacher.modules.profile.SubjectItem(this, "英语", 2, 2130838225));
		this.subjects.add(new com.cyvorio.teacher.modules.profile.SubjectItem(this, "政治", 8, 2130838231));
		this.subjects.add(new com.cyvorio.teacher.modules.profile.SubjectItem(this, "历史", 6, 2130838227));
		this.subjects.add(new com.cyvorio.teacher.modules.profile.SubjectItem(this, "地理", 7, 2130838226));
		this.subjects.add(new com.cyvorio.teacher.modules.profile.SubjectItem(this, "物理", 3, 2130838230));
		this.subjects.add(new com.cyvorio.teacher.modules.profile.SubjectItem(this, "化学", 4, 2130838223));
		this.subjects.add(new com.cyvorio.teacher.modules.profile.SubjectItem(this, "生物", 5, 2130838222));
		this.subjects.add(new com.cyvorio.teacher.modules.profile.SubjectItem(this, "信息技术", 9, 2130838228));
		// parseInt throws NumberFormatException if the stored gradeId is not a decimal integer.
		// These fields are package-private, so same-package helpers given this fragment can read
		// them.
		this.gradeId = Integer.parseInt(LoginUserHelper.getLoginUser().gradeId);
        this.userId = LoginUserHelper.getLoginUser().userId;
        
		this.gridView = ((GridView)view.findViewById(R.id.subject_gridview));
		this.subjectAdapter = new SubjectAdapter(this, getActivity());
		this.gridView.setAdapter(this.subjectAdapter);
		// Items are set after the adapter is attached, so the grid fills as soon as the list
		// arrives.
		this.subjectAdapter.setItems(this.subjects);
	}
	 String gradePart;
	 String userId;
	private GridView gridView;
	int gradeId;
     SubjectAdapter subjectAdapter;

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_modify_subjectlist, null);
	}
	
	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		if (this.gradePartReceiver != null)
			com.solsabex.framework.utils.ReceiverUtil.unregisterReceiver(this.gradePartReceiver);
	}
	/**
	 * Created in the field initializer, so it already exists when onViewCreatedImpl registers it.
	 */
	private BroadcastReceiver gradePartReceiver = new GradePartReceiver(this);
	private List subjects;
}
