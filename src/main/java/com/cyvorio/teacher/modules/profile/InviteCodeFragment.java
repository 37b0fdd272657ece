package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.InviteCodeResult;
import com.cyvorio.teacher.base.net.DataRequest;
import com.cyvorio.teacher.base.net.TaskResult;
import com.cyvorio.teacher.base.net.api.ApiUrls;
import com.cyvorio.teacher.modules.common.UserManager;
import com.cyvorio.teacher.modules.main.base.BaseUIFragment;

/**
 * Shows the current user's invite code and how many teachers have used it. The data is fetched
 * once, when the view is created.
 */
public class InviteCodeFragment extends BaseUIFragment {

    private TextView codeText;
    private TextView sharedText;

    @Override
    public TaskResult createTask(int requestType, int requestId, Object... objects) {
        final String inviteCodeUrl = ApiUrls.getInviteCodeUrl(UserManager.getUserId());
        final DataRequest dataRequest = new DataRequest();
        final TaskResult response = dataRequest.request(getActivity(), inviteCodeUrl, new InviteCodeResult());
        return response;
    }

    @Override
    public void onTaskResult(int requestType, int taskId, TaskResult result) {
        super.onTaskResult(requestType, taskId, result);
        final InviteCodeResult inviteCodeResult = (InviteCodeResult) result;

        // The labels change only when both code and count are non-empty. Otherwise they keep their
        // inflated text.
        if (!TextUtils.isEmpty(inviteCodeResult.code) && !TextUtils.isEmpty(inviteCodeResult.sharedCount)) {
            codeText.setText(inviteCodeResult.code);
            sharedText.setText("\u5df2\u5206\u4eab" + inviteCodeResult.sharedCount + "\u4f4d\u8001\u5e08\u4f7f\u7528");
        }
    }

    @Override
    public void createSafely(Bundle bundle) {
        super.createSafely(bundle);
        setSlideable(true);
    }

    @Override
    public void viewCreatedSafely(View view, Bundle savedInstanceState) {
        super.viewCreatedSafely(view, savedInstanceState);
        codeText = (TextView) view.findViewById(R.id.inviteCode);
        sharedText = (TextView) view.findViewById(R.id.shared);
        runTaskWithStatus(170, 1, new InviteCodeResult());
    }

    @Override
    public void handleError(int requestType, int status, TaskResult taskResult) {
        super.handleError(requestType, status, taskResult);
        hideLoading();
        // On failure the code label shows a fixed six-zero value. The loading indicator is hidden
        // here explicitly.
        codeText.setText("000000");
        Toast.makeText(getActivity(), "\u8bf7\u6c42\u5931\u8d25", Toast.LENGTH_SHORT).show();
    }

    @Override
    public View createContentView(Bundle bundle) {
        showTitle("\u9080\u8bf7\u7801");
        setLoadingVisible(true);
        return View.inflate(getActivity(), R.layout.fragment_invite_code, null);
    }
}
