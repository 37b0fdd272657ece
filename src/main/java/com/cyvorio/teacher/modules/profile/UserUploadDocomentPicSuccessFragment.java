package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.teacher.R;
import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * 证件上传成功
 *
 */
public class UserUploadDocomentPicSuccessFragment extends BaseUIFragment {

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getTitleBar().setTitle("上传成功");
        hideLoading();
        // The "确定" right text acts as the confirm button; its click goes to ConfirmClickListener,
        // which is handed this fragment.
        getTitleBar().setRightText("确定", new ConfirmClickListener(this));
    }


    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_update_document_success, null);
    }


}
