/*
 * Turns a tapped chat card into navigation from the given fragment. The homeworkID attribute wins
 * and opens the homework detail with the urge button enabled. Otherwise a rankDate plus a class id
 * opens the daily ranking, and any other message does nothing.
 */
package com.cyvorio.teacher.modules.message.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.modules.homework.HomeworkDetailFragment;
import com.cyvorio.teacher.modules.students.SelfTrainingRankFragment;

/**
 * Opens the page a chat card links to: a homework's submission detail, or a daily practice
 * ranking.
 */
public class MessageOpener {

    private BaseUIFragment fragment;

    public MessageOpener(BaseUIFragment fragment) {
        this.fragment = fragment;
    }

    public void open(EMMessage message) {
        if (message == null || fragment == null || fragment.getActivity() == null) {
            return;
        }
        String homeworkId = message.getStringAttribute("homeworkID", "");
        // classID is read first with classId as the fallback, so cards with either spelling work.
        String classId = message.getStringAttribute("classID", message.getStringAttribute("classId", ""));
        String rankDate = message.getStringAttribute("rankDate", "");
        if (!TextUtils.isEmpty(homeworkId)) {
            HomeworkItem item = new HomeworkItem();
            item.homeworkId = homeworkId;
            item.classId = classId;
            item.title = message.getStringAttribute("homeworkTitle", "");
            Bundle bundle = new Bundle();
            bundle.putSerializable("homeworkItem", item);
            bundle.putBoolean("isEnabled_UrgeBtn", true);
            navigate(HomeworkDetailFragment.class, bundle);
        } else if (!TextUtils.isEmpty(rankDate) && !TextUtils.isEmpty(classId)) {
            Bundle bundle = new Bundle();
            bundle.putString("class_ID", classId);
            bundle.putString("rank_Date", rankDate);
            navigate(SelfTrainingRankFragment.class, bundle);
        }
    }

    private void navigate(Class<?> cls, Bundle args) {
        // The target is built with its arguments by Fragment.instantiate and cast to
        // BaseSubFragment, so only such subclasses can be passed here.
        BaseSubFragment target = (BaseSubFragment) Fragment.instantiate(fragment.getActivity(),
                cls.getName(), args);
        fragment.navigateTo(target);
    }
}
