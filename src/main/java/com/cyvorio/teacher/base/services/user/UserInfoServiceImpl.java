/*
 * Copies the edited certification fields onto the teacher info held by LoginUserHelper. The object
 * is changed in place, so anything holding it sees the new values.
 */
package com.cyvorio.teacher.base.services.user;

import com.cyvorio.teacher.base.services.model.TeacherInfo;
import com.cyvorio.teacher.modules.common.LoginUserHelper;

/**
 * Copies edited certification info into the teacher info the screens share.
 */
public class UserInfoServiceImpl implements UserInfoService {

    @Override
    public void updateTeacherInfo(TeacherInfo teacherInfo) {
        TeacherInfo current = LoginUserHelper.getTeacherInfo();
        // Null input is ignored, and passing the current object itself needs no copy.
        if (teacherInfo == null || teacherInfo == current) {
            return;
        }
        current.realName = teacherInfo.realName;
        current.certNumber = teacherInfo.certNumber;
        current.idCardNumber = teacherInfo.idCardNumber;
        current.certStatus = teacherInfo.certStatus;
        current.endTime = teacherInfo.endTime;
        current.rejectReason = teacherInfo.rejectReason;
        current.photoUrl = teacherInfo.photoUrl;
    }
}
