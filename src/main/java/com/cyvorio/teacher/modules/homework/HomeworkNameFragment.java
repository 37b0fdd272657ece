/*
 * Lets the user edit a homework name, prefilled from the "name" argument, capped at 16 characters,
 * with the keyboard raised on open. Tapping the title bar's save text validates the name and, if
 * it passes, hands it to the listener set through setNameListener and then closes the fragment.
 */
package com.cyvorio.teacher.modules.homework;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.widgets.CleanableEditText;

public class HomeworkNameFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    private CleanableEditText nameEditText;

    /**
     * Receives the accepted name once per successful save, just before the fragment finishes.
     */
    public interface OnNameChosenListener {
        public void onNameChosen(String name);
    }

    private OnNameChosenListener nameListener;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        getTitleBar().setTitle("作业名称");
        return View.inflate(getActivity(), R.layout.layout_homework_name, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        nameEditText = (CleanableEditText) view.findViewById(R.id.homework_edit_name);
        nameEditText.getEditText().setTextColor(getResources().getColor(R.color.color_text_main));
        nameEditText.getEditText().setText(getArguments().getString("name"));
        nameEditText.addTextWatcher(new CleanableEditText.CleanTextWatcher());
        nameEditText.setMaxLength(16);
        nameEditText.setFocusable(true);
        nameEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getService(Context
                .INPUT_METHOD_SERVICE);
        // Toggling the soft input here opens the keyboard for the field that was just focused.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        getUIFragmentHelper().getTitleBarView().setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitName(nameEditText.getText().toString());
            }
        });
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        ActivityUtil.hideSoftInput(getActivity());
    }

    /**
     * Rejects an empty name or one shorter than two characters with a toast and keeps the screen
     * open. Example: "A" has length 1 and is rejected, "AB" passes. The keyboard is hidden first
     * in every case, and with no listener set a valid name still closes the fragment.
     */
    private void submitName(String name) {
        ActivityUtil.hideSoftInput(getActivity());
        if (TextUtils.isEmpty(name)) {
            ToastUtils.postShortToast(getActivity(), "作业名称不能为空");
            return;
        }
        int nameLength = name.length();
        if (nameLength < 2) {
            ToastUtils.postShortToast(getActivity(), "作业名称不能少于两个字符");
            return;
        }
        if (nameListener != null) {
            nameListener.onNameChosen(name);
        }
        finish();
    }

    public void setNameListener(OnNameChosenListener listener) {
        nameListener = listener;
    }
}
