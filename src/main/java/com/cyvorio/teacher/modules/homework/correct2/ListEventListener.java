/*
 * Receives correction-item lists at three stages. HomeworkEventDispatcher calls each stage for
 * every non-null listener, stopping silently at the first exception.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import com.cyvorio.teacher.modules.homework.correct2.CorrectionServiceImpl.CorrectionItem;

import java.util.List;

public interface ListEventListener {

    public void onPrepare(List<CorrectionItem> corrections);
    public void onUpdate(List<CorrectionItem> corrections);
    public void onFinish(List<CorrectionItem> corrections);
}
