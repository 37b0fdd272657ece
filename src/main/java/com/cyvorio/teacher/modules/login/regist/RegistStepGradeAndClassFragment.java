/*
 * Registration step that collects a grade and a class in two text fields, which share one click
 * listener and one text watcher. validateInput checks grade first and then class, posts a toast
 * for the first empty field, and returns false. isInputComplete runs the same checks without
 * toasts. showSelectClassFragment and hideSelectClassFragment swap selectClassFragment in and out
 * of the parent RegistFragment's child fragment manager, so setRegistFragment and
 * selectClassFragment must both be set before either is called.
 */
package com.cyvorio.teacher.modules.login.regist;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cyvorio.teacher.R;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.modules.utils.SelectListener;

/**
 * 选择年级班级界面
 */
public class RegistStepGradeAndClassFragment extends StepsFragment {

	/**
	 * Bound in onViewCreatedImpl and null before it, so validateInput and isInputComplete must not
	 * run before the view exists.
	 */
	EditText gradeEdit, classEdit;

	/**
	 * Parent whose child fragment manager hosts the selection fragment, set through
	 * setRegistFragment.
	 */
	RegistFragment registFragment;

	private View.OnClickListener clickListener = new GradeClickListener(this);

	SelectClassFragment selectClassFragment;
	SelectListener selectListener = new GradeSelectListener(this);

	private TextWatcher textWatcher = new GradeTextWatcher(this);

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_regist_step_grade_class, null);
	}

	/**
	 * Puts selectClassFragment into R.id.layout_fragment, replacing what is there, and uses its
	 * own enter and exit animations for both entering and popping; commitAllowingStateLoss lets
	 * the commit go through even after state is saved.
	 */
	final void showSelectClassFragment() {
		android.support.v4.app.FragmentTransaction transaction = registFragment.getChildFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(selectClassFragment.getEnterAnim(), selectClassFragment.getExitAnim(),
				selectClassFragment.getEnterAnim(), selectClassFragment.getExitAnim());
		transaction.replace(R.id.layout_fragment, selectClassFragment, "registFragment");
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Removes the selection fragment without a back stack entry, matching the show method, which
	 * adds none either.
	 */
	final void hideSelectClassFragment() {
		android.support.v4.app.FragmentTransaction transaction = registFragment.getChildFragmentManager()
				.beginTransaction();
		transaction.remove(selectClassFragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public boolean validateInput() {
		// The text is not trimmed, so a field holding only spaces passes this check.
		if (TextUtils.isEmpty(gradeEdit.getText().toString())) {
			HandlerUtils.post(new GradeEmptyToast(this));
			return false;
		}
		if (TextUtils.isEmpty(classEdit.getText().toString())) {
			HandlerUtils.post(new ClassEmptyToast(this));
			return false;
		}
		return true;
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		gradeEdit = (EditText) view.findViewById(R.id.regist_grade);
		gradeEdit.setOnClickListener(clickListener);
		gradeEdit.addTextChangedListener(textWatcher);
		classEdit = (EditText) view.findViewById(R.id.regist_class);
		classEdit.setOnClickListener(clickListener);
		classEdit.addTextChangedListener(textWatcher);
	}

	public void setRegistFragment(RegistFragment registFragment) {
		this.registFragment = registFragment;
	}

	@Override
	public void onStepShown() {
		super.onStepShown();
	}

	@Override
	public boolean isInputComplete() {
		// Same order and rules as validateInput, but silent, so it can be polled as the user
		// types.
		if (TextUtils.isEmpty(gradeEdit.getText().toString())) {
			return false;
		}
		if (TextUtils.isEmpty(classEdit.getText().toString())) {
			return false;
		}
		return true;
	}
}
