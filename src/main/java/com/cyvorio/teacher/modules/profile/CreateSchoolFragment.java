/*
 * Lets the user type a school name for the region passed as argument "city", checks it and
 * broadcasts it with that region and the "from_clazzName" argument through BroadcastSender, then
 * closes. Both arguments are read in onCreateImpl, so the page must be opened with an arguments
 * bundle.
 */
package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.TreeNode;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.ToastUtils;

/**
 * A school missing from the list of a region (argument city): its typed name goes out with the
 * region in the school-changed broadcast (argument from_clazzName names the receiver).
 */
public class CreateSchoolFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    private TreeNode city;
    private String fromClazzName;
    private EditText nameInput;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // getArguments is used without a null check here, so opening the page without arguments
        // throws.
        city = (TreeNode) getArguments().getSerializable("city");
        fromClazzName = getArguments().getString("from_clazzName");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_create_school, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBarView().setTitle("添加学校");
        TextView cityView = (TextView) view.findViewById(R.id.create_school_city);
        // A null city shows an empty label instead of failing.
        cityView.setText(city == null ? "" : city.getName());
        nameInput = (EditText) view.findViewById(R.id.create_school_name);
        Button confirm = (Button) view.findViewById(R.id.create_school_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed before both checks: " A " becomes "A", length 1, and is
                // rejected by the two-character rule.
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.postShortToast(getActivity(), "请填写学校");
                    return;
                }
                if (name.length() < 2) {
                    ToastUtils.postShortToast(getActivity(), "学校名称至少2个字");
                    return;
                }
                // Only a trimmed name of two or more characters reaches the broadcast, after which
                // the page closes.
                BroadcastSender.sendCitySchoolChanged(city, name, fromClazzName);
                finish();
            }
        });
    }
}
