/*
 * Acts as a placeholder screen: it turns the title bar on during creation, supplies a blank
 * TextView as content, and shows the message "empty page" once the view exists.
 */
package com.cyvorio.teacher.modules.main.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SimpleEmptyFragment extends BaseUIFragment {
    @Override
    public void createSafely(Bundle savedInstanceState) {
        super.createSafely(savedInstanceState);
        setTitleBarVisible(true);
    }

    @Override
    public void viewCreatedSafely(View view, Bundle savedInstanceState) {
        super.viewCreatedSafely(view, savedInstanceState);
        showErrorMessage("空页面");
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        return new TextView(getActivity());
    }
}
