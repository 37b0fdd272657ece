package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.main.base.BaseUIFragment;

/**
 * 证件上传成功
 *
 */
public class UserUploadDocomentPicSuccessFragment extends BaseUIFragment {

    @Override
    public void createSafely(Bundle bundle) {
        super.createSafely(bundle);
    }

    @Override
    public void viewCreatedSafely(View view, Bundle bundle) {
        super.viewCreatedSafely(view, bundle);
        showTitle("上传成功");
        setLoadingVisible(false);
        setSubtitle("确定");
        // The "确定" subtitle acts as the confirm button; its click goes to ConfirmClickListener,
        // which is handed this fragment.
        getSubtitleText().setOnClickListener(new ConfirmClickListener(this));
    }


    @Override
    public View createContentView(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_update_document_success, null);
    }


}
