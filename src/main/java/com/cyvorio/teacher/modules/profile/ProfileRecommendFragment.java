/*
 * Lets a teacher who has no inviter enter an invitation code, or shows who invited them.
 * onViewCreatedImpl picks the mode from the teacherName and inviteCode arguments. In entry mode a
 * click stores the typed code in inputCode and starts action 1. onPreAction shows a loading view,
 * onProcess posts the code, and onGet answers with either a confirm dialog or a toast. Confirming
 * sends action 2 with the same inputCode. A successful save either goes to an optional listener,
 * which also closes the screen, or is applied to this screen in place.
 */
package com.cyvorio.teacher.modules.profile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.network.ApiRequest;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.InviteCodeResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.widgets.CleanableEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows who invited this teacher, or lets the teacher enter an invitation code. Action 1 validates
 * the code. After the user confirms in a dialog, action 2 saves it.
 */
public class ProfileRecommendFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    /**
     * Both come from the arguments. If either is non-empty, the screen opens in the
     * already-invited state.
     */
    private String teacherName;
    private String inviteCode;
    private String inputCode;
    private TextView hintText;
    private CleanableEditText codeInput;
    private TextView checkButton;
    /**
     * At most one confirm dialog is kept. showConfirmDialog dismisses any earlier one that is
     * still showing before it builds a new one.
     */
    private Dialog confirmDialog;
    /**
     * Optional. When null, a saved code updates this screen instead of closing it.
     */
    private OnInviteAcceptedListener inviteListener;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        teacherName = getArguments().getString("teacherName");
        inviteCode = getArguments().getString("inviteCode");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("推荐人");
        return View.inflate(getActivity(), R.layout.layout_recommend_person, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        hintText = (TextView) view.findViewById(R.id.hint_text_is_invited);
        codeInput = (CleanableEditText) view.findViewById(R.id.profile_recommend_code);
        checkButton = (TextView) view.findViewById(R.id.btn_check_invitecode);
        if (TextUtils.isEmpty(teacherName) && TextUtils.isEmpty(inviteCode)) {
            hintText.setVisibility(View.GONE);
            codeInput.setHintTextColor(getResources().getColor(R.color.color_text_primary));
            codeInput.getEditText().setTextColor(getResources().getColor(R.color.color_text_main));
            // Caps the typed code at 11 characters.
            codeInput.setMaxLength(11);
            codeInput.addTextWatcher(new CleanableEditText.CleanTextWatcher());
            codeInput.setFocusable(true);
            codeInput.requestFocus();
            // Toggling the soft keyboard here makes it appear for the focused input. onPauseImpl
            // hides it again.
            InputMethodManager imm = (InputMethodManager) getService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            // The click handler is attached only in entry mode. In the invited state the button is
            // disabled and has no handler.
            checkButton.setOnClickListener(checkClickListener);
        } else {
            hintText.setText("您已接受" + teacherName + "的邀请");
            codeInput.setVisibility(View.GONE);
            checkButton.setEnabled(false);
        }
    }

    private View.OnClickListener checkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the check button's id submits. A click from any other view is ignored.
            switch (v.getId()) {
                case R.id.btn_check_invitecode:
                    submitInviteCode();
                    break;

                default:
                    break;
            }
        }
    };

    private void submitInviteCode() {
        // Kept in a field because the confirm dialog text and the later action 2 request both reuse
        // this value.
        inputCode = codeInput.getEditText().getText().toString();
        // Only a zero-length string is rejected. Spaces are sent as typed.
        if (TextUtils.isEmpty(inputCode)) {
            ToastUtils.postShortToast(getActivity(), "请填写邀请码");
        } else {
            // Action 1 is the validation request. The code travels as params[0].
            loadData(1, 2, inputCode);
        }
    }

    @Override
    public void onPreAction(int action, int type) {
        // Shown before every request, whichever action it is.
        getUIFragmentHelper().getLoadingStateView().showLoading();
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        // The action chooses the endpoint. Both actions post the same body, {"invite_code": code},
        // so params[0] must be the code string.
        String url = "";
        if (action == 1) {
            url = ApiUrls.getValidateInviteCodeUrl(LoginUserHelper.getToken());
        } else if (action == 2) {
            url = ApiUrls.getFillInviteCodeUrl(LoginUserHelper.getToken());
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // params[0] must be a String, or this cast throws ClassCastException before any
            // request is made.
            jsonObject.put("invite_code", (String) params[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonData = jsonObject.toString();
        return (InviteCodeResult) new ApiRequest<>().post(url, jsonData, new InviteCodeResult());
    }

    @Override
    public void onGet(int action, int type, BaseResult result, Object... params) {
        super.onGet(action, type, result, params);
        // A null result shows nothing at all. status must be non-null, since equals is called on
        // it.
        if (action == 1) {
            InviteCodeResult codeResult = (InviteCodeResult) result;
            if (codeResult != null) {
                if (codeResult.status.equals("succ")) {
                    // On success, content holds the inviter's name, which the dialog shows next to
                    // the typed code.
                    showConfirmDialog(codeResult.content);
                } else {
                    // On failure, content is the server message if there is one; otherwise a
                    // generic retry toast is shown.
                    if (TextUtils.isEmpty(codeResult.content)) {
                        ToastUtils.postShortToast(getActivity(), "校验验证码出错，请稍候再试");
                    } else {
                        ToastUtils.postShortToast(getActivity(), codeResult.content);
                    }
                }
            }
        } else if (action == 2) {
            InviteCodeResult codeResult = (InviteCodeResult) result;
            if (codeResult != null) {
                if (codeResult.status.equals("succ")) {
                    // With a listener, the name is handed on and the fragment closes. Without one,
                    // the views switch to the same invited state that onViewCreatedImpl shows on
                    // entry.
                    if (inviteListener != null) {
                        inviteListener.onInviteAccepted(codeResult.content);
                        finish();
                    } else {
                        codeInput.setVisibility(View.GONE);
                        checkButton.setEnabled(false);
                        hintText.setVisibility(View.VISIBLE);
                        hintText.setText("您已接受" + codeResult.content + "的邀请");
                    }
                } else {
                    if (TextUtils.isEmpty(codeResult.content)) {
                        ToastUtils.postShortToast(getActivity(), "保存验证码出错，请稍候再试");
                    } else {
                        ToastUtils.postShortToast(getActivity(), codeResult.content);
                    }
                }
            }
        }
    }

    private void showConfirmDialog(String teacherName) {
        // Closes a dialog that is still showing before the field is replaced, so an earlier dialog
        // is not left on screen.
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        }
        // The message names the inviter and the code, and warns that the choice cannot be changed
        // after confirming.
        confirmDialog = DialogHelper2.createMessageDialog(getActivity(), R.drawable.icon_dialog_message, "提示",
                "确认是" + teacherName + "(邀请码：" + inputCode + ")邀请您?\n确认后不可更改", "取消", "确定",
                new DialogHelper2.DialogButtonListener() {

                    @Override
                    public void onButtonClick(Dialog dialog, int whichbutton) {
                        // Either button dismisses the dialog. Only button 0 sends action 2, using
                        // the same inputCode that passed validation.
                        if (whichbutton == 0) {
                            //点击确定
                            loadData(2, 2, inputCode);
                        }
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    public interface OnInviteAcceptedListener {
        /**
         * inviterName is the content of a successful action 2 response.
         */
        void onInviteAccepted(String inviterName);
    }

    /**
     * Takes effect only if set before the action 2 result arrives. Passing null brings back the
     * in-place update.
     */
    public void setOnInviteAcceptedListener(OnInviteAcceptedListener listener) {
        this.inviteListener = listener;
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Hides the keyboard opened in entry mode whenever the screen pauses.
        ActivityUtil.hideSoftInput(getActivity());
    }
}
