package com.cyvorio.teacher.modules.login.regist;

import android.os.Bundle;

import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * One step of the registration, shown inside RegistFragment. The step's next button is enabled
 * while isInputComplete; validateInput checks again and tells the user what is missing.
 */
public abstract class StepsFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleBarVisible(false);
    }

    public abstract boolean validateInput();

    public abstract boolean isInputComplete();

    /**
     * Called when the step comes to the front.
     */
    public void onStepShown() {
    }
}
