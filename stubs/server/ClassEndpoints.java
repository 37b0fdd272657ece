// Replacement of the app's backend server for local runs and tests: a class's students, adding and removing them, renaming and deleting a class.
package server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The students of a class group and the students of the teacher's other classes who can join it
 * (isJoin 1 = in the class), with their latest-homework and 30-day right rates; add a student,
 * remove one, rename a class, change its head image, delete it. Creating and transferring a class are in ApiHandler.
 */
final class ClassEndpoints {

    private static final long MONTH = 30L * 86400;

    private final Store store;
    private final ApiHandler handler;

    ClassEndpoints(Store store, ApiHandler handler) {
        this.store = store;
        this.handler = handler;
        handler.route("v1_class/teacher/get-all-student", false, true, this::allStudents);
        handler.route("v1_class/teacher/add-class-student", true, true, this::addStudent);
        handler.route("v1_class/teacher/remove-class-student", true, true, this::removeStudent);
        handler.route("v1_class/teacher/update-class-info", true, true, this::updateClass);
        handler.route("v1_class/teacher/delete-class", true, true, this::deleteClass);
        handler.route("v1_class/teacher/upload-class-image", true, true, this::classImage);
        handler.route("v1_user/teacher/copy-student-account", false, true, this::studentAccounts);
    }

    /**
     * GET class_id: the class's students first, then those of the teacher's other classes, each
     * once; HomeworkSubmitResult reads the array (studentID, userName, isJoin), StudentListResult
     * the members (studentId, studentName, rightRate, submitTime, monthRate).
     */
    private Object allStudents(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        Set<String> ids = new LinkedHashSet<String>(c.studentIds);
        for (Store.ClassGroup other : store.classesOf(req.teacher.userId)) {
            if (req.teacher.userId.equals(other.teacherId)) {
                ids.addAll(other.studentIds);
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (String id : ids) {
            Store.Student s = store.students.get(id);
            if (s != null) {
                list.add(studentView(s, c));
            }
        }
        return list;
    }

    /** GET ("帮学生下载"): the accounts of the students of my classes, to hand to them with the app. */
    private Object studentAccounts(ApiHandler.Req req) {
        List<Object> list = new ArrayList<Object>();
        for (Store.ClassGroup c : store.classesOf(req.teacher.userId)) {
            if (!req.teacher.userId.equals(c.teacherId)) {
                continue;
            }
            for (String id : c.studentIds) {
                Store.Student s = store.students.get(id);
                if (s != null) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("className", c.className);
                    m.put("userName", s.userName);
                    m.put("userID", s.userId);
                    list.add(m);
                }
            }
        }
        return list;
    }

    private Map<String, Object> studentView(Store.Student s, Store.ClassGroup c) {
        boolean member = c.studentIds.contains(s.studentId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("studentID", s.studentId);
        m.put("studentId", s.studentId);
        m.put("userID", s.userId);
        m.put("userName", s.userName);
        m.put("studentName", s.userName);
        m.put("headPhoto", s.headPhoto);
        m.put("sex", s.sex);
        m.put("isJoin", member ? 1 : 0);
        if (!member) {
            return m;
        }
        long now = store.now();
        Store.Homework latest = null;
        Store.Homework lastSubmitted = null;
        double monthSum = 0;
        int monthCount = 0;
        for (Store.Homework h : store.homeworksOf(c.classId)) {
            if (h.publishTime > now) {
                continue;
            }
            if (latest == null) {
                latest = h;
            }
            double rate = store.rightRate(h, s.studentId);
            if (rate < 0) {
                continue;
            }
            if (lastSubmitted == null) {
                lastSubmitted = h;
            }
            if (now - h.publishTime <= MONTH) {
                monthSum += rate;
                monthCount++;
            }
        }
        double latestRate = latest == null ? -1 : store.rightRate(latest, s.studentId);
        if (latestRate >= 0) {
            m.put("rightRate", Math.round(latestRate * 1000) / 1000.0);
        }
        if (lastSubmitted != null) {
            m.put("submitTime", lastSubmitted.publishTime);
        }
        if (monthCount > 0) {
            m.put("monthRate", Math.round(monthSum / monthCount * 1000) / 1000.0);
        }
        return m;
    }

    /** POST {class_id, student_id}: the student joins the class. */
    private Object addStudent(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        String studentId = req.require("student_id");
        if (!store.students.containsKey(studentId)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "学生不存在");
        }
        if (c.studentIds.contains(studentId)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "该学生已在班群中");
        }
        c.studentIds.add(studentId);
        return handler.classView(c, req.teacher);
    }

    /** POST {student_id, class_id}: the student leaves the class. */
    private Object removeStudent(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        if (!c.studentIds.remove(req.require("student_id"))) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "该学生不在班群中");
        }
        return handler.classView(c, req.teacher);
    }

    /** POST {class_id, class_name}: renames the class; names stay unique per grade. */
    private Object updateClass(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        String name = req.require("class_name");
        for (Store.ClassGroup other : store.classesOf(req.teacher.userId)) {
            if (other != c && req.teacher.userId.equals(other.teacherId)
                    && c.gradeType.equals(other.gradeType) && name.equals(other.className)) {
                throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "该年级已有同名班级");
            }
        }
        c.className = name;
        return handler.classView(c, req.teacher);
    }

    /** POST {class_id, image_url}: the class's head image becomes the uploaded picture. */
    private Object classImage(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        String url = req.require("image_url");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "图片地址无效");
        }
        c.image = url;
        return handler.classView(c, req.teacher);
    }

    /** POST {class_id}: deletes the class and its homework. */
    private Object deleteClass(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        store.classes.remove(c.classId);
        for (Iterator<Store.Homework> it = store.homeworks.values().iterator(); it.hasNext(); ) {
            if (c.classId.equals(it.next().classId)) {
                it.remove();
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("classId", c.classId);
        return m;
    }

    private Store.ClassGroup myClass(ApiHandler.Req req, String classId) throws ApiHandler.ApiError {
        Store.ClassGroup c = store.classes.get(classId);
        if (c == null || !req.teacher.userId.equals(c.teacherId)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "班群不存在");
        }
        return c;
    }
}
