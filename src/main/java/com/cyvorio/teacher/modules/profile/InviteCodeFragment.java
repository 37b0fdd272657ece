/*
 * Fetches the signed-in teacher's invite code and share count and shows them in two text views.
 * The loading view is shown while the view is built, and onViewCreatedImpl finds the text views
 * before calling loadData. onProcess builds a GET request from the login token, onGet writes a
 * complete result into the views, and onFail shows a fixed code and a toast.
 */
package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.InviteCodeResult;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.solsabex.framework.app.fragment.BaseUIFragment;

public class InviteCodeFragment extends BaseUIFragment {

    private TextView codeText;
    private TextView sharedText;

    @Override
    public BaseResult onProcess(int action, int type, Object... objects) {
        // The action, type and extra arguments are ignored, so every call makes the same request
        // with the current login token.
        final String inviteCodeUrl = ApiUrls.getInviteCodeUrl(LoginUserHelper.getToken());
        final ApiRequest dataRequest = new ApiRequest();
        return dataRequest.get(inviteCodeUrl, new InviteCodeResult());
    }

    @Override
    public void onGet(int action, int type, BaseResult result) {
        super.onGet(action, type, result);
        final InviteCodeResult inviteCodeResult = (InviteCodeResult) result;

        // Both fields must be non-empty; if either one is missing, neither view is changed and the
        // layout's own text stays.
        if (!TextUtils.isEmpty(inviteCodeResult.code) && !TextUtils.isEmpty(inviteCodeResult.sharedCount)) {
            codeText.setText(inviteCodeResult.code);
            // The share count is placed between two fixed pieces of text, for example a count of
            // "3" is shown with that prefix and suffix around it.
            sharedText.setText("\u5df2\u5206\u4eab" + inviteCodeResult.sharedCount + "\u4f4d\u8001\u5e08\u4f7f\u7528");
        }
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        codeText = (TextView) view.findViewById(R.id.inviteCode);
        sharedText = (TextView) view.findViewById(R.id.shared);
        // The text views are found first because onGet and onFail write into them.
        loadData(170, 1, new InviteCodeResult());
    }

    @Override
    public void onFail(int action, int type, BaseResult taskResult) {
        super.onFail(action, type, taskResult);
        // Unlike onGet, this method hides the loading view itself before showing the six-zero
        // placeholder code.
        hideLoading();
        codeText.setText("000000");
        Toast.makeText(getActivity(), "\u8bf7\u6c42\u5931\u8d25", Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        getTitleBar().setTitle("\u9080\u8bf7\u7801");
        // The loading view is shown before the content view is inflated, so it covers the screen
        // until a result or a failure arrives.
        getLoadingView().showLoading();
        return View.inflate(getActivity(), R.layout.fragment_invite_code, null);
    }
}
