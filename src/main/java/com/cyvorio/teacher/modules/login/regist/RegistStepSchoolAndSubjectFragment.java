/*
 * Registration step that collects a school name, a subject and a stage. The school field only
 * watches typing, while the subject and stage fields also react to clicks. Three picker dialogs
 * are built through DialogHelper2, each with its own callback, and showing one first dismisses the
 * earlier dialog of the same kind. validateInput trims the school name, requires at least two
 * characters, and stores it in the RegistInfo singleton before checking subject and stage.
 * isInputComplete repeats the checks silently on the untrimmed text.
 */
package com.cyvorio.teacher.modules.login.regist;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.CityModel;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.modules.utils.CityPickerCallback;
import com.cyvorio.teacher.modules.common.DialogHelper2;

/**
 * 选择学校科目界面
 */
public class RegistStepSchoolAndSubjectFragment extends StepsFragment {

	EditText schoolEdit, subjectEdit, stageEdit;

	RegistFragment registFragment;

	private View.OnClickListener clickListener = new SchoolClickListener(this);

	SelectSubjectFragment selectSubjectFragment;

	private TextWatcher textWatcher = new SchoolTextWatcher(this);
	/**
	 * Each field keeps the last picker of its kind so the next show call can dismiss it first.
	 */
	Dialog schoolDialog, cityDialog, subjectDialog;
	private CityPickerCallback schoolPickListener = new SchoolPickListener(this);
	private CityPickerCallback cityPickListener = new CityPickListener(this);
	private CityPickerCallback subjectPickListener = new SubjectPickListener(this);

	/**
	 * 创建学校选择框。
	 * 
	 * @param data
	 *            数据
	 */
	private void showSchoolPicker(CityModel data) {
		// Dismissing before reassigning keeps an older dialog from staying on screen after its
		// reference is lost.
		if (null != schoolDialog && schoolDialog.isShowing()) {
			schoolDialog.dismiss();
		}
		schoolDialog = DialogHelper2.createPickerDialog(getActivity(), data, schoolPickListener);
		schoolDialog.show();
	}

	/**
	 * 创建城市选择框。
	 * 
	 * @param data
	 *            数据
	 */
	private void showCityPicker(CityModel data) {
		// Same dismiss-then-replace rule as the school picker, using the city callback.
		if (null != cityDialog && cityDialog.isShowing()) {
			cityDialog.dismiss();
		}
		cityDialog = DialogHelper2.createPickerDialog(getActivity(), data, cityPickListener);
		cityDialog.show();
	}

	/**
	 * 创建科目选择框。
	 * 
	 * @param data
	 *            数据
	 */
	private void showSubjectPicker(CityModel data) {
		// Same dismiss-then-replace rule, using the subject callback.
		if (null != subjectDialog && subjectDialog.isShowing()) {
			subjectDialog.dismiss();
		}
		subjectDialog = DialogHelper2.createPickerDialog(getActivity(), data, subjectPickListener);
		subjectDialog.show();
	}

	/**
	 * Replaces R.id.layout_fragment in the parent's child manager with selectSubjectFragment,
	 * using its animations for both directions; registFragment and selectSubjectFragment must be
	 * set first.
	 */
	final void showSelectSubjectFragment() {
		android.support.v4.app.FragmentTransaction transaction = registFragment.getChildFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(selectSubjectFragment.getEnterAnim(), selectSubjectFragment.getExitAnim(),
				selectSubjectFragment.getEnterAnim(), selectSubjectFragment.getExitAnim());
		transaction.replace(R.id.layout_fragment, selectSubjectFragment, "registFragment");
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Removes the subject selection fragment; no back stack entry was added when it was shown.
	 */
	final void hideSelectSubjectFragment() {
		android.support.v4.app.FragmentTransaction transaction = registFragment.getChildFragmentManager()
				.beginTransaction();
		transaction.remove(selectSubjectFragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public boolean validateInput() {
		// Trimming makes "   " count as empty; " A " trims to "A" of length 1 and gets the length
		// toast.
		String schoolName = schoolEdit.getText().toString().trim();
		if (TextUtils.isEmpty(schoolName)) {
			HandlerUtils.post(new SchoolEmptyToast(this));
			return false;
		}
		if (schoolName.length() < 2) {
			HandlerUtils.post(new SchoolLengthToast(this));
			return false;
		}
		// The name is stored as soon as it passes, even if the subject or stage check below then
		// fails.
		RegistInfo.getInstance().setSchoolName(schoolName);
		if (TextUtils.isEmpty(subjectEdit.getText().toString())) {
			HandlerUtils.post(new SubjectEmptyToast(this));
			return false;
		}
		// stageEdit here is the stage field (regist_grade_stage), not a class grade.
		if (TextUtils.isEmpty(stageEdit.getText().toString())) {
			HandlerUtils.post(new StageEmptyToast(this));
			return false;
		}
		return true;
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		schoolEdit = (EditText) view.findViewById(R.id.regist_school);
		schoolEdit.addTextChangedListener(textWatcher);
		subjectEdit = (EditText) view.findViewById(R.id.regist_subject);
		subjectEdit.setOnClickListener(clickListener);
		subjectEdit.addTextChangedListener(textWatcher);
		stageEdit = (EditText) view.findViewById(R.id.regist_grade_stage);
		stageEdit.setOnClickListener(clickListener);
		stageEdit.addTextChangedListener(textWatcher);
	}

	public void setRegistFragment(RegistFragment registFragment) {
		this.registFragment = registFragment;
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_regist_step_school_subject, null);
	}

	@Override
	public boolean isInputComplete() {
		// All three fields are assigned together in onViewCreatedImpl, so this check also covers a
		// call made before the view exists.
		if (schoolEdit == null) {
			return false;
		}
		if (TextUtils.isEmpty(schoolEdit.getText().toString())) {
			return false;
		}
		// Unlike validateInput, this measures untrimmed text, so " A " counts as 3 characters
		// here.
		if (schoolEdit.getText().toString().length() < 2) {
			return false;
		}
		if (TextUtils.isEmpty(subjectEdit.getText().toString())) {
			return false;
		}
		if (TextUtils.isEmpty(stageEdit.getText().toString())) {
			return false;
		}
		return true;
	}
}
