/*
 * Base for answer-correction pages that can open AnswerCorrectEditFragment. openEditPage packs the
 * subclass's answer item, the raw and corrected URLs and the editable flag into arguments, then
 * pushes the edit page. Once that page's sliding pane reports it is open, openEditPage calls the
 * onEditPageOpened hook.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;

public abstract class  BaseCorrectPageFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    /**
     * 进入编辑界面
     */
    public void openEditPage(String[] rawUrls, String rawUrl, String[] correctUrls, String correctUrl, boolean isEditable){
        Bundle arguments = new Bundle();
        // getAnswerItem is abstract, so each subclass decides which HomeworkInfo the edit page
        // receives.
        arguments.putSerializable("answerItem", getAnswerItem());
        arguments.putString("rawUrl", rawUrl);
        arguments.putStringArray("rawUrls", rawUrls);
        arguments.putString("correctUrl", correctUrl);
        arguments.putStringArray("correctUrls", correctUrls);
        arguments.putBoolean("isEditable", isEditable);
        final AnswerCorrectEditFragment fragment = (AnswerCorrectEditFragment) Fragment
                .instantiate(getActivity(), AnswerCorrectEditFragment.class.getName(), arguments);
        // Only the opened event is acted on. fragment is final so this listener can pass it to the
        // hook.
        fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelClosed(View view) {

            }

            @Override
            public void onPanelOpened(View view) {
                onEditPageOpened(fragment);
            }
        });
        navigateTo(fragment);
    }

    /**
     * Does nothing by default. It runs after the edit page's pane opens, and subclasses override
     * it to work with that page.
     */
    public void onEditPageOpened(AnswerCorrectEditFragment fragment){

    }

    public abstract HomeworkInfo getAnswerItem();
}
