/*
 * Shows the teacher-certification introduction as a slideable page titled 教师认证. Its start button
 * opens the certification form by creating a UserAuthenticationFragment and navigating to it.
 */
package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;

/**
 * What teacher certification is, shown before it starts; the button opens the certification
 * form.
 */
public class UserAuthNotyetFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_user_auth_notyet, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBarView().setTitle("教师认证");
        view.findViewById(R.id.user_auth_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null arguments gives the form no arguments. The cast holds because the
                // class name passed is that fragment's own.
                UserAuthenticationFragment fragment = (UserAuthenticationFragment) Fragment.instantiate(
                        getActivity(), UserAuthenticationFragment.class.getName(), null);
                navigateTo(fragment);
            }
        });
    }
}
