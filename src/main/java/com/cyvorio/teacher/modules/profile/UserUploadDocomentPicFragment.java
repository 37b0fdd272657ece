/*
 * Shows a document-upload page with an image view and a submit button. onCreateImpl turns on
 * sliding and reads the logged-in user, and onViewCreatedImpl sets the title, reads the document
 * path from the fragment arguments and binds both views. onCreateViewImpl inflates the page's
 * layout.
 */
package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * 用户文档图片上传
 *
 */
public class UserUploadDocomentPicFragment extends BaseUIFragment implements View.OnClickListener {

    //文档地址
    private String documentFile;

    private UserItem teacherInfo;
    //文档显示信息
    private ImageView picView;
    //上传按钮
    private Button submitButton;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        teacherInfo = LoginUserHelper.getLoginUser();
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getTitleBar().setTitle("上传证件");
        getLoadingView().showLoading();
        // The creator must set an arguments Bundle holding "mDocumentFileStr". If getArguments()
        // returns null, this line throws a NullPointerException.
        documentFile = getArguments().getString("mDocumentFileStr");

        picView = (ImageView) view.findViewById(R.id.iv_upload);
        // The fragment is the click listener for both views, so each click reaches onClick and is
        // dispatched by view id.
        picView.setOnClickListener(this);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // Nothing is loaded for this page, so the loading view goes once the views are bound.
        hideLoading();
    }


    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_upoad_docoment_pic, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;
        }
    }

}
