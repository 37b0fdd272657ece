// Replacement of the app's backend server for local runs and tests: a class's homework, a homework's overview and its follow-up.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Homework lists of a class (published and timed), a homework's detail and who submitted it,
 * rename, new deadline, urge, delete, collect, share with teachers and share content. A homework
 * whose publish time lies ahead is a timed homework; its crontab id is its homework id.
 */
final class HomeworkEndpoints {

    static final String HOMEWORK_NOT_FOUND = "20005";
    static final String HOMEWORK_SOURCE = "50";

    private final Store store;
    /** teacherId + ":" + sourceType + ":" + sourceId of what each teacher collected. */
    private final Set<String> collects = new LinkedHashSet<String>();
    /** homeworkId -> students reminded to submit. */
    private final Map<String, Set<String>> reminded = new LinkedHashMap<String, Set<String>>();
    /** teacherId -> what was shared with that teacher, as sourceType + ":" + sourceId. */
    private final Map<String, List<String>> sharedWith = new LinkedHashMap<String, List<String>>();

    HomeworkEndpoints(Store store, ApiHandler handler) {
        this.store = store;
        handler.route("v1_class/teacher/get-homework-list", false, true, this::homeworkList);
        handler.route("v1_class/teacher/get-crontab-list", false, true, this::crontabList);
        handler.route("v1_homework/teacher/get-homework-detail", false, true, this::homeworkDetail);
        handler.route("v1_homework/teacher/submit-students-detail", false, true, this::submitDetail);
        handler.route("v1_homework/teacher/update-title", true, true, this::updateTitle);
        handler.route("v1_homework/teacher/update-endtime", true, true, this::updateEndTime);
        handler.route("v1_homework/teacher/remind", true, true, this::remind);
        handler.route("v1_homework/teacher/delete-homework", true, true, this::deleteHomework);
        handler.route("v1_homework/crontab-homework/get-homework-detail", false, true, this::crontabDetail);
        handler.route("v1_homework/crontab-homework/update-info", true, true, this::crontabUpdate);
        handler.route("v1_homework/crontab-homework/del-crontab-homework", true, true, this::crontabDelete);
        handler.route("v1_homework/crontab-homework/assign-crontab-homework", true, true, this::crontabPublish);
        // a homework (source type 50) is collected here; packages and topics go on to the bank's endpoint
        final ApiHandler.Endpoint packages = handler.endpointOf("v1_tiku/personal/collect-package");
        handler.route("v1_tiku/personal/collect-package", true, true, req -> {
            if (HOMEWORK_SOURCE.equals(sourceType(req)) || packages == null) {
                return collect(req);
            }
            return packages.call(req);
        });
        handler.route("v1_class/teacher/get-same-subject-teacher", false, true, this::sameSubjectTeachers);
        handler.route("v1_recommend/main/share-package", true, true, this::sharePackage);
        handler.route("v1_share/teacher/get-share-content-ex", true, true, this::shareContent);
        handler.route("v1_share/teacher/get-student-invite-content", false, true, this::inviteContent);
    }

    // ======================================================================== lists

    /** HomeworkPageResult: published homework of the class, 10 a page after the row last_add_time (an orderId). */
    private Object homeworkList(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        int size = toInt(req.param("page_size"), 10);
        String anchor = req.param("last_add_time");
        boolean after = anchor.isEmpty() || "0".equals(anchor);
        List<Object> rows = new ArrayList<Object>();
        for (Store.Homework h : store.homeworksOf(c.classId)) {
            if (isTimed(h)) {
                continue;
            }
            if (!after) {
                after = anchor.equals(String.valueOf(h.orderId));
                continue;
            }
            if (rows.size() < size) {
                rows.add(homeworkView(h, c));
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("homeworks", rows);
        m.put("topHomeworks", new ArrayList<Object>());
        return m;
    }

    /** HomeworkPageResult: the class's timed homework under timerHomeworks, soonest first. */
    private Object crontabList(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        List<Object> rows = new ArrayList<Object>();
        List<Store.Homework> list = store.homeworksOf(c.classId);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (isTimed(list.get(i))) {
                rows.add(homeworkView(list.get(i), c));
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("homeworks", new ArrayList<Object>());
        m.put("timerHomeworks", rows);
        return m;
    }

    // ======================================================================== one homework

    /** HomeworkDetail: counts, rates, questions with their answer counts, collect state, running activity. */
    private Object homeworkDetail(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myHomework(req, req.require("homework_id"));
        Store.ClassGroup c = store.classes.get(h.classId);
        double rate = store.rightRate(h);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("homeworkId", h.homeworkId);
        m.put("title", h.title);
        m.put("classId", h.classId);
        m.put("publishTime", h.publishTime);
        m.put("endTime", h.endTime);
        m.put("status", status(h));
        m.put("rightRate", rate < 0 ? 0.0 : Math.round(rate * 1000) / 1000.0);
        m.put("studentCount", c == null ? 0 : c.studentIds.size());
        m.put("submitCount", String.valueOf(h.answers.size()));
        m.put("isCollected", collects.contains(collectKey(req.teacher.userId, HOMEWORK_SOURCE, h.homeworkId)));
        m.put("questionList", questionViews(h));
        for (Store.Activity a : store.activities) {
            if (a.start <= h.publishTime && h.publishTime < a.end) {
                m.put("activityTitle", a.title);
                m.put("activityDesc", "本次作业计入" + a.title);
                m.put("activityIcon", req.baseUrl + "static/activity/" + a.activityId + ".png");
                m.put("activityUrl", req.baseUrl + "web/activity/" + a.activityId + ".html");
                break;
            }
        }
        return m;
    }

    /** HomeworkSubmitResult: doList (in time), lateDoList (after the deadline: none recorded), unDoList. */
    private Object submitDetail(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myHomework(req, req.require("homework_id"));
        Store.ClassGroup c = store.classes.get(h.classId);
        List<Object> done = new ArrayList<Object>();
        List<Object> undone = new ArrayList<Object>();
        if (c != null) {
            for (String sid : c.studentIds) {
                Store.Student s = store.students.get(sid);
                if (s != null) {
                    (h.answers.containsKey(sid) ? done : undone).add(studentView(s));
                }
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("doList", done);
        m.put("lateDoList", new ArrayList<Object>());
        m.put("unDoList", undone);
        return m;
    }

    /** POST {id, title}: renames the homework (2-16 characters); answers the QuestionGroup. */
    private Object updateTitle(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myHomework(req, req.require("id"));
        h.title = title(req.require("title"));
        return group(h);
    }

    /** POST {homework_id, end_time}: a new deadline; a time already past is refused. */
    private Object updateEndTime(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myHomework(req, req.require("homework_id"));
        long end = toLong(req.require("end_time"));
        if (end <= store.now()) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "截止时间不能早于当前时间");
        }
        h.endTime = end;
        Store.ClassGroup c = store.classes.get(h.classId);
        List<Object> rows = new ArrayList<Object>();
        rows.add(homeworkView(h, c));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("homeworks", rows);
        return m;
    }

    /** POST {homework_id}: marks every student who has not submitted as reminded. */
    private Object remind(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myHomework(req, req.require("homework_id"));
        Store.ClassGroup c = store.classes.get(h.classId);
        Set<String> marked = reminded.get(h.homeworkId);
        if (marked == null) {
            marked = new LinkedHashSet<String>();
            reminded.put(h.homeworkId, marked);
        }
        int count = 0;
        if (c != null) {
            for (String sid : c.studentIds) {
                if (!h.answers.containsKey(sid)) {
                    marked.add(sid);
                    count++;
                }
            }
        }
        if (count == 0) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "所有学生都已提交");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("remindCount", count);
        return m;
    }

    /** POST {homework_id}: deletes a published homework with its answers. */
    private Object deleteHomework(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myHomework(req, req.require("homework_id"));
        store.homeworks.remove(h.homeworkId);
        return idOnly("homeworkId", h.homeworkId);
    }

    // ======================================================================== timed homework

    /** HomeworkDetail(1) of a timed homework: questions under "questions" with typeId. */
    private Object crontabDetail(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myTimed(req, req.require("crontab_id"));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("title", h.title);
        m.put("classId", h.classId);
        m.put("publishTime", h.publishTime);
        m.put("endTime", h.endTime);
        m.put("questions", questionViews(h));
        return m;
    }

    /** POST {crontab_id, homework_title?, publish_time?, end_time?}: the publish time must lie ahead and before the deadline. */
    private Object crontabUpdate(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myTimed(req, req.require("crontab_id"));
        String newTitle = req.param("homework_title");
        long publish = req.param("publish_time").isEmpty() ? h.publishTime : toLong(req.param("publish_time"));
        long end = req.param("end_time").isEmpty() ? h.endTime : toLong(req.param("end_time"));
        if (publish <= store.now()) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "发布时间不能早于当前时间");
        }
        if (end <= publish) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "截止时间必须晚于发布时间");
        }
        if (!newTitle.isEmpty()) {
            h.title = title(newTitle);
        }
        h.publishTime = publish;
        h.endTime = end;
        return group(h);
    }

    /** POST {crontab_id}: the timed homework is gone. */
    private Object crontabDelete(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myTimed(req, req.require("crontab_id"));
        store.homeworks.remove(h.homeworkId);
        return idOnly("crontabId", h.homeworkId);
    }

    /** POST {crontab_id}: publishes now; HomeworkPublishResult with the homework under homeworkList. */
    private Object crontabPublish(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myTimed(req, req.require("crontab_id"));
        h.publishTime = store.now();
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("homeworkId", h.homeworkId);
        item.put("classId", h.classId);
        item.put("title", h.title);
        List<Object> list = new ArrayList<Object>();
        list.add(item);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("homeworkList", list);
        return m;
    }

    // ======================================================================== collect and share

    /** The source type as sent, a JSON number or a string ("50" either way). */
    private static String sourceType(ApiHandler.Req req) {
        String t = req.param("source_type");
        return t.endsWith(".0") ? t.substring(0, t.length() - 2) : t;
    }

    /** POST {source_type 50, source_id, is_collect "1"|"0"}: the homework must be the teacher's. */
    private Object collect(ApiHandler.Req req) throws ApiHandler.ApiError {
        String id = req.require("source_id");
        myHomework(req, id);
        String key = collectKey(req.teacher.userId, HOMEWORK_SOURCE, id);
        if ("1".equals(req.require("is_collect"))) {
            collects.add(key);
        } else if (!collects.remove(key)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "尚未收藏");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("isCollected", collects.contains(key));
        return m;
    }

    /** TeacherList: other teachers of the caller's school with the same subject. */
    private Object sameSubjectTeachers(ApiHandler.Req req) {
        List<Object> list = new ArrayList<Object>();
        for (Store.Teacher t : store.teachers.values()) {
            if (!t.userId.equals(req.teacher.userId) && t.schoolId.equals(req.teacher.schoolId)
                    && !t.subjectCode.isEmpty() && t.subjectCode.equals(req.teacher.subjectCode)) {
                Map<String, Object> v = new LinkedHashMap<String, Object>();
                v.put("teacherId", t.userId);
                v.put("name", t.userName);
                v.put("avatar", t.headPhoto);
                list.add(v);
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("teachers", list);
        return m;
    }

    /** POST {source_id, to_teacher_ids "a,b", source_type}: each named same-school teacher receives it. */
    private Object sharePackage(ApiHandler.Req req) throws ApiHandler.ApiError {
        String type = req.require("source_type");
        String id = req.require("source_id");
        if ("11".equals(type)) {
            myHomework(req, id);
        }
        List<String> to = new ArrayList<String>();
        for (String tid : req.require("to_teacher_ids").split(",")) {
            Store.Teacher t = store.teachers.get(tid.trim());
            if (t == null || t.userId.equals(req.teacher.userId) || !t.schoolId.equals(req.teacher.schoolId)) {
                throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "只能分享给同校老师");
            }
            to.add(t.userId);
        }
        for (String tid : to) {
            List<String> got = sharedWith.get(tid);
            if (got == null) {
                got = new ArrayList<String>();
                sharedWith.put(tid, got);
            }
            got.add(type + ":" + id);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("shareCount", to.size());
        return m;
    }

    /** POST {share_item_type, share_item_id, share_channel_type}: ShareInfoResult for a homework (11). */
    private Object shareContent(ApiHandler.Req req) throws ApiHandler.ApiError {
        String type = req.require("share_item_type");
        String id = req.require("share_item_id");
        String title = "";
        if ("11".equals(type)) {
            title = myHomework(req, id).title;
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("title", title.isEmpty() ? req.teacher.userName + "老师的分享" : title);
        m.put("text", req.teacher.userName + "老师分享给你");
        m.put("url", req.baseUrl + "web/share/" + type + "/" + id + ".html?channel=" + req.param("share_channel_type"));
        m.put("titleUrl", m.get("url"));
        m.put("imageUrl", "");
        m.put("site", "");
        m.put("siteUrl", req.baseUrl);
        return m;
    }

    /** ShareInfoResult inviting students into the class with that code. */
    private Object inviteContent(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = store.findByCode(req.require("class_code"));
        if (c == null || !req.teacher.userId.equals(c.teacherId)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "班群不存在");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("title", "加入" + c.className);
        m.put("text", req.teacher.userName + "老师邀请你加入班群，群号" + c.classCode);
        m.put("url", req.baseUrl + "web/join/" + c.classCode + ".html");
        m.put("titleUrl", m.get("url"));
        m.put("imageUrl", "");
        m.put("site", "");
        m.put("siteUrl", req.baseUrl);
        return m;
    }

    // ======================================================================== views and checks

    private boolean isTimed(Store.Homework h) {
        return h.publishTime > store.now();
    }

    private int status(Store.Homework h) {
        long now = store.now();
        return h.publishTime > now ? 0 : now < h.endTime ? 1 : 2;
    }

    /** A homework in the keys of HomeworkItem (both the list's and the adapter's names). */
    private Map<String, Object> homeworkView(Store.Homework h, Store.ClassGroup c) {
        int students = c == null ? 0 : c.studentIds.size();
        double rate = store.rightRate(h);
        boolean timed = isTimed(h);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("homeworkId", h.homeworkId);
        m.put("crontabId", timed ? h.homeworkId : "");
        m.put("classId", h.classId);
        m.put("title", h.title);
        m.put("name", h.title);
        m.put("publishTime", h.publishTime);
        m.put("createTime", h.publishTime);
        m.put("endTime", h.endTime);
        m.put("deadline", h.endTime);
        m.put("orderId", h.orderId);
        m.put("studentCount", students);
        m.put("submitCount", h.answers.size());
        m.put("totalStudentCount", students);
        m.put("submittedCount", h.answers.size());
        m.put("rightRate", rate < 0 ? 0.0 : Math.round(rate * 1000) / 1000.0);
        m.put("status", status(h));
        m.put("questionCount", String.valueOf(h.questionIds.size()));
        m.put("isTimer", timed);
        m.put("isScheduled", timed);
        return m;
    }

    private List<Object> questionViews(Store.Homework h) {
        List<Object> list = new ArrayList<Object>();
        int index = 0;
        for (String qid : h.questionIds) {
            Store.Question q = store.questions.get(qid);
            if (q == null) {
                continue;
            }
            int right = 0;
            for (Map<String, String> answers : h.answers.values()) {
                String given = answers.get(qid);
                if (given != null && given.trim().equalsIgnoreCase(q.answer.trim())) {
                    right++;
                }
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("questionId", q.questionId);
            m.put("questionType", toInt(q.type, 0));
            m.put("typeId", toInt(q.type, 0));
            m.put("content", q.content);
            m.put("answer", q.answer);
            m.put("index", index++);
            m.put("answerCount", h.answers.size());
            m.put("correctedCount", h.answers.size());
            m.put("rightRate", h.answers.isEmpty() ? -1 : right * 100 / h.answers.size());
            list.add(m);
        }
        return list;
    }

    private static Map<String, Object> studentView(Store.Student s) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userID", s.userId);
        m.put("studentID", s.studentId);
        m.put("userName", s.userName);
        m.put("headPhoto", s.headPhoto);
        m.put("sex", s.sex);
        return m;
    }

    /** The QuestionGroup a rename answers: the new title under the names the callers read. */
    private static Map<String, Object> group(Store.Homework h) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", h.homeworkId);
        m.put("groupId", h.homeworkId);
        m.put("groupName", h.title);
        m.put("name", h.title);
        m.put("title", h.title);
        m.put("questionCount", String.valueOf(h.questionIds.size()));
        return m;
    }

    private static Map<String, Object> idOnly(String key, String id) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, id);
        return m;
    }

    private static String title(String t) throws ApiHandler.ApiError {
        if (t.length() < 2 || t.length() > 16) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "名称在2-16字符之间");
        }
        return t;
    }

    private static String collectKey(String teacherId, String type, String id) {
        return teacherId + ":" + type + ":" + id;
    }

    private Store.ClassGroup myClass(ApiHandler.Req req, String classId) throws ApiHandler.ApiError {
        Store.ClassGroup c = store.classes.get(classId);
        if (c == null || !req.teacher.userId.equals(c.teacherId)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "班群不存在");
        }
        return c;
    }

    private Store.Homework myHomework(ApiHandler.Req req, String homeworkId) throws ApiHandler.ApiError {
        Store.Homework h = store.homeworks.get(homeworkId);
        Store.ClassGroup c = h == null ? null : store.classes.get(h.classId);
        if (h == null || c == null || !req.teacher.userId.equals(c.teacherId)) {
            throw new ApiHandler.ApiError(HOMEWORK_NOT_FOUND, "作业不存在或已删除");
        }
        return h;
    }

    private Store.Homework myTimed(ApiHandler.Req req, String crontabId) throws ApiHandler.ApiError {
        Store.Homework h = myHomework(req, crontabId);
        if (!isTimed(h)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "作业已发布");
        }
        return h;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static long toLong(String s) throws ApiHandler.ApiError {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "时间格式不正确");
        }
    }
}
