/*
 * Shows three mutually exclusive message options and marks the chosen one with a check image. When
 * the view is created, the three option rows are wired to onClick and the mark is restored from
 * the PREF_OPTION preference, with 1 used when nothing is stored. A click maps the row to a number
 * from 1 to 3, moves the mark, and hands that number to the MessageSettingsListener given through
 * setListener.
 */
package com.cyvorio.teacher.modules.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.solsabex.framework.app.fragment.BaseUIFragment;

public class MessageSettingsFragment extends BaseUIFragment implements View.OnClickListener{

    private View mOptionOneView;
    private View mOptionTwoView;
    private View mOptionThreeView;

    private ImageView mCheckOneView;
    private ImageView mCheckTwoView;
    private ImageView mCheckThreeView;

    /**
     * Optional receiver of the chosen option; it stays null until setListener is called, and
     * onClick checks for that.
     */
    private MessageSettingsListener mListener;

    /** The chosen option, 1 to 3; ChatMessageHandler reads it. */
    public static final String PREF_OPTION = "message_notify_option";

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        mOptionOneView = view.findViewById(R.id.layout_one);
        mOptionTwoView = view.findViewById(R.id.layout_two);
        mOptionThreeView = view.findViewById(R.id.layout_three);

        mCheckOneView = (ImageView) view.findViewById(R.id.img_check_one);
        mCheckTwoView = (ImageView) view.findViewById(R.id.img_check_two);
        mCheckThreeView = (ImageView) view.findViewById(R.id.img_check_three);

        // All three rows share this fragment as their listener, so onClick tells them apart by
        // view id.
        mOptionOneView.setOnClickListener(this);
        mOptionTwoView.setOnClickListener(this);
        mOptionThreeView.setOnClickListener(this);
        // The check images must already be found above, because updateCheckState touches all three
        // of them.
        updateCheckState(PreferenceUtils.getInt(PREF_OPTION, 1));
    }

    public void setListener(MessageSettingsListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        getTitleBar().setTitle("\u6d88\u606f\u514d\u6253\u6270");
        return View.inflate(getActivity() , R.layout.fragment_settings , null);
    }

    @Override
    public void onClick(View v) {
        // An id outside the three rows leaves 0, which hides every mark and is still passed to the
        // listener.
        int check = 0;
        switch (v.getId()){
            case R.id.layout_one:
                check = 1;
                break;
            case R.id.layout_two:
                check = 2;
                break;
            case R.id.layout_three:
                check = 3;
                break;
            default:
                break;
        }
        updateCheckState(check);
        if(mListener != null){
            mListener.onOptionSelected(check);
        }
    }

    /**
     * Hides all three marks first and then shows at most one, so exactly one is visible for 1 to 3
     * and none for any other value, such as 0.
     */
    private void updateCheckState(int check){
        mCheckOneView.setVisibility(View.GONE);
        mCheckTwoView.setVisibility(View.GONE);
        mCheckThreeView.setVisibility(View.GONE);
        switch (check){
            case 1:
                mCheckOneView.setVisibility(View.VISIBLE);
                break;
            case 2:
                mCheckTwoView.setVisibility(View.VISIBLE);
                break;
            case 3:
                mCheckThreeView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
