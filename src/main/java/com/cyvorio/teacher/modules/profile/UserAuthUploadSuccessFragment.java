/*
 * Shows a confirmation screen after a document upload: it inflates a fixed layout, sets the title,
 * adds a right-hand button that closes the fragment, and sends two profile-change broadcasts once
 * the view is created.
 */
package com.cyvorio.teacher.modules.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;

public class UserAuthUploadSuccessFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // With a null parent, the root element's own layout_ attributes are not applied at
        // inflation.
        return View.inflate(getActivity(), R.layout.layout_profile_upload_document_success, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getTitleBar().setTitle("上传成功");
        // Tapping the right-hand title text only finishes the fragment.
        getUIFragmentHelper().getTitleBarView().setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Notify listeners that the user's profile information has changed
        ReceiverUtil.sendBroadcast(new Intent("com.cyvorio.teacher_userinfochange"));
        // Both broadcasts are sent each time this method runs.
        ReceiverUtil.sendBroadcast(new Intent("com.cyvorio.infoedit.changed"));
    }

}
