package com.cyvorio.teacher.base.services.user;

import com.cyvorio.teacher.base.services.model.TeacherInfo;

public interface UserInfoService {

    /**
     * Keeps the edited certification info as the current teacher's.
     */
    void updateTeacherInfo(TeacherInfo teacherInfo);
}
