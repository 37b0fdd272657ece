// Replacement of the app's backend server for local runs and tests: the basket (publish, export, extra questions) and my question groups.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Publishing the chosen questions as homework to classes, sending them as a PDF by e-mail,
 * finding extra or replacement questions, and each teacher's own question groups (the default
 * group, groups the teacher made, favourites and the photo group).
 */
final class BasketEndpoints {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /** groupType of a group the teacher made, of favourites and of the photo group. */
    static final int OWN = 1, FAVOURITE = 3, PHOTO = 2;

    static final class Group {
        String groupId, teacherId, name;
        int groupType;
        long createTime;
        final List<String> questionIds = new ArrayList<String>();
    }

    private final Store store;
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    /** What each teacher collected, newest last: {teacherId, sourceType, sourceId, time}. */
    private final List<Map<String, Object>> collected = new ArrayList<Map<String, Object>>();
    /** E-mails sent: {teacherId, email, questionIds}. */
    private final List<Map<String, Object>> mails = new ArrayList<Map<String, Object>>();

    BasketEndpoints(Store store, ApiHandler handler) {
        this.store = store;
        handler.route("v1_homework/teacher/assign-homework", true, true, this::assign);
        handler.route("v1_homework/teacher/reassign-homework", true, true, this::reassign);
        handler.route("v1_homework/crontab-homework/reassign-crontab-homework", true, true, this::reassign);
        handler.route("v1_common/global-info/get-class-prop", false, true, this::classProp);
        handler.route("v1_tiku/subject-choose-question/choose-cb-questiones", true, true, this::extraQuestions);
        handler.route("v1_email/teacher/question-pdf", true, true, this::mailPdf);
        handler.route("v1_tiku/personal/get-groups-collects", false, true, this::groupsCollects);
        handler.route("v1_tiku/personal/create-group", true, true, this::createGroup);
        handler.route("v1_tiku/personal/edit-group", true, true, this::editGroup);
        handler.route("v1_tiku/personal/delete-group", true, true, this::deleteGroup);
        handler.route("v1_tiku/personal/add-to-group", true, true, this::addToGroup);
        handler.route("v1_tiku/personal/get-questions", false, true, this::groupQuestions);
        handler.route("v1_tiku/personal/delete-from-group", true, true, this::deleteFromGroup);
        handler.route("v1_tiku/personal/move-to-group", true, true, this::moveToGroup);
        handler.route("v1_tiku/personal/copy-to-group", true, true, this::copyToGroup);
        handler.route("v1_tiku/personal/resort-group", true, true, this::resortGroup);
        handler.route("v1_tiku/personal/get-collect-package", false, true, this::collectedList);
        handler.route("v1_tiku/knowledge/list", false, true, this::knowledgeList);
        handler.route("v1_tiku/photo-question/create-question", true, true, this::photoQuestion);
        // collecting is answered by the bank's and the homework's endpoint; what it kept is noted here
        final ApiHandler.Endpoint collect = handler.endpointOf("v1_tiku/personal/collect-package");
        if (collect != null) {
            handler.route("v1_tiku/personal/collect-package", true, true, req -> noteCollect(req, collect.call(req)));
        }
    }

    // ---- publish

    /** POST {classids, questions:[{question_id…}], publish_time?, end_time, homework_title?}: one homework per class. */
    private Object assign(ApiHandler.Req req) throws ApiHandler.ApiError {
        return publish(req, questionIds(req.body.get("questions")));
    }

    /** POST {classids, homework_id | crontab_id, end_time, publish_time?, homework_title}: my homework's questions again. */
    private Object reassign(ApiHandler.Req req) throws ApiHandler.ApiError {
        String id = req.param("homework_id");
        if (id.isEmpty()) {
            id = req.require("crontab_id");
        }
        Store.Homework original = store.homeworks.get(id);
        if (original == null || !req.teacher.userId.equals(original.teacherId)) {
            throw new ApiHandler.ApiError(ApiHandler.NOT_FOUND, "作业不存在");
        }
        return publish(req, new ArrayList<String>(original.questionIds));
    }

    private Object publish(ApiHandler.Req req, List<String> questionIds) throws ApiHandler.ApiError {
        if (questionIds.isEmpty()) {
            throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "请选择题目");
        }
        long end = toLong(req.require("end_time"));
        long publish = toLong(req.param("publish_time"));
        if (publish <= 0) {
            publish = store.now();
        }
        if (end <= publish) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "截止时间须晚于发布时间");
        }
        List<Store.ClassGroup> classes = new ArrayList<Store.ClassGroup>();
        for (String id : req.require("classids").split(",")) {
            Store.ClassGroup c = store.classes.get(id.trim());
            if (c == null || !req.teacher.userId.equals(c.teacherId)) {
                throw new ApiHandler.ApiError(ApiHandler.NOT_FOUND, "班群不存在");
            }
            classes.add(c);
        }
        String title = req.param("homework_title");
        if (title.isEmpty()) {
            title = "作业";
        }
        List<Object> items = new ArrayList<Object>();
        for (Store.ClassGroup c : classes) {
            Store.Homework h = new Store.Homework();
            h.homeworkId = store.newId("h");
            h.classId = c.classId;
            h.teacherId = req.teacher.userId;
            h.title = title;
            h.publishTime = publish;
            h.endTime = end;
            h.orderId = store.homeworks.size() + 1;
            h.questionIds.addAll(questionIds);
            store.homeworks.put(h.homeworkId, h);
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("homeworkId", h.homeworkId);
            item.put("classId", c.classId);
            item.put("groupId", c.classCode);
            item.put("type", "homework");
            item.put("content", req.teacher.userName + "老师布置了作业：" + h.title);
            item.put("homeworkTitle", h.title);
            item.put("teacherName", req.teacher.userName);
            item.put("startTime", String.valueOf(h.publishTime));
            item.put("endTime", String.valueOf(h.endTime));
            item.put("currentTime", String.valueOf(store.now()));
            items.add(item);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("items", items);
        m.put("homeworkList", items);
        return m;
    }

    /** ClassIdListBean: the teacher's classes; none has a new-user task here. */
    private Object classProp(ApiHandler.Req req) {
        List<Object> rows = new ArrayList<Object>();
        for (Store.ClassGroup c : store.classesOf(req.teacher.userId)) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("classID", c.classId);
            m.put("isProp", "0");
            rows.add(m);
        }
        return rows;
    }

    // ---- extra questions and e-mail

    /** POST {target_list:[{category, count}], last_items}: questions of the subject not yet chosen, drawn at random, count per entry. */
    @SuppressWarnings("unchecked")
    private Object extraQuestions(ApiHandler.Req req) {
        List<String> taken = new ArrayList<String>();
        for (String id : req.param("last_items").split(",")) {
            if (!id.trim().isEmpty()) {
                taken.add(id.trim());
            }
        }
        List<String> found = new ArrayList<String>();
        Object targets = req.body.get("target_list");
        if (targets instanceof List) {
            for (Object t : (List<Object>) targets) {
                if (!(t instanceof Map)) {
                    continue;
                }
                Map<String, Object> target = (Map<String, Object>) t;
                int count = (int) Store.num(target, "count");
                String category = Store.str(target, "category");
                List<String> fitting = new ArrayList<String>();
                for (Store.Question q : store.questions.values()) {
                    boolean fits = q.subjectCode.equals(req.teacher.subjectCode)
                            && (category.isEmpty() || category.equals(q.type));
                    if (fits && !taken.contains(q.questionId) && !found.contains(q.questionId)) {
                        fitting.add(q.questionId);
                    }
                }
                // a pool answers with questions drawn from those that fit, not always the first ones
                Collections.shuffle(fitting);
                found.addAll(fitting.subList(0, Math.max(0, Math.min(count, fitting.size()))));
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("questions", questionViews(found));
        return m;
    }

    /** POST {type, content:[questions], email}: the address must be well formed. */
    private Object mailPdf(ApiHandler.Req req) throws ApiHandler.ApiError {
        String email = req.require("email");
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "邮箱格式不正确");
        }
        List<String> ids = questionIds(req.body.get("content"));
        if (ids.isEmpty()) {
            throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "请选择题目");
        }
        Map<String, Object> mail = new LinkedHashMap<String, Object>();
        mail.put("teacherId", req.teacher.userId);
        mail.put("email", email);
        mail.put("questionIds", ids);
        mails.add(mail);
        return null;
    }

    // ---- my groups

    /** PersonalGroupData: the default group, my groups (newest first), favourites, the photo group. */
    private Object groupsCollects(ApiHandler.Req req) {
        ensureFixedGroups(req.teacher);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        List<Object> own = new ArrayList<Object>();
        for (Group g : groups.values()) {
            if (!g.teacherId.equals(req.teacher.userId)) {
                continue;
            }
            if (g.groupType == OWN) {
                own.add(0, groupView(g));
            } else if (g.groupType == FAVOURITE) {
                m.put("favouriteGroup", groupView(g));
                // what is collected goes here unless another group is picked
                m.put("defaultGroup", groupView(g));
            } else if (g.groupType == PHOTO) {
                m.put("photoGroup", groupView(g));
                // the photo group's first question, "0" while it has none
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("questionId", g.questionIds.isEmpty() ? "0" : g.questionIds.get(0));
                m.put("groupInfo", info);
            }
        }
        m.put("groups", own);
        m.put("collectGroupCount", String.valueOf(collectedBy(req.teacher.userId, false).size()));
        m.put("collectHomeworkCount", String.valueOf(collectedBy(req.teacher.userId, true).size()));
        return m;
    }

    /** POST {name}: a new empty group of mine; the name must be new. */
    private Object createGroup(ApiHandler.Req req) throws ApiHandler.ApiError {
        String name = req.require("name");
        ensureFixedGroups(req.teacher);
        for (Group g : groups.values()) {
            if (g.teacherId.equals(req.teacher.userId) && g.name.equals(name)) {
                throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "已有同名题组");
            }
        }
        return groupView(newGroup(req.teacher.userId, name, OWN));
    }

    /** POST {name, group_id}: renames a group of mine. */
    private Object editGroup(ApiHandler.Req req) throws ApiHandler.ApiError {
        Group g = myGroup(req, req.require("group_id"));
        g.name = req.require("name");
        return groupView(g);
    }

    /** POST {group_id}: a group of mine is gone. */
    private Object deleteGroup(ApiHandler.Req req) throws ApiHandler.ApiError {
        Group g = myGroup(req, req.require("group_id"));
        if (g.groupType != OWN) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "该题组不能删除");
        }
        groups.remove(g.groupId);
        return groupView(g);
    }

    /** POST {group_id, questions:[{question_id…}]}: adds the questions a group doesn't have yet. */
    private Object addToGroup(ApiHandler.Req req) throws ApiHandler.ApiError {
        Group g = myGroup(req, req.require("group_id"));
        for (String id : questionIds(req.body.get("questions"))) {
            if (store.questions.containsKey(id) && !g.questionIds.contains(id)) {
                g.questionIds.add(id);
            }
        }
        return groupView(g);
    }

    /** HomeworkDetail: a page of a group's questions (page_num from 0), as one sub-type of all questions. */
    private Object groupQuestions(ApiHandler.Req req) throws ApiHandler.ApiError {
        Group g = myGroup(req, req.require("group_id"));
        int size = Math.max(1, (int) toLong(req.param("page_size")));
        int page = Math.max(0, (int) toLong(req.param("page_num")));
        List<String> ids = new ArrayList<String>();
        for (int i = page * size; i < g.questionIds.size() && ids.size() < size; i++) {
            ids.add(g.questionIds.get(i));
        }
        Map<String, Object> all = new LinkedHashMap<String, Object>();
        all.put("typeId", 0);
        all.put("typeName", "全部");
        all.put("showName", "全部");
        all.put("groupId", g.groupId);
        all.put("questionCount", String.valueOf(g.questionIds.size()));
        List<Object> subTypes = new ArrayList<Object>();
        subTypes.add(all);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("questions", questionViews(ids));
        m.put("totalCount", g.questionIds.size());
        m.put("pageIndex", page);
        m.put("pageCount", Math.max(1, (g.questionIds.size() + size - 1) / size));
        m.put("subTypes", subTypes);
        m.put("selectedSubTypeId", 0);
        m.put("groupName", g.name);
        m.put("teacherName", req.teacher.userName);
        m.put("sourceType", String.valueOf(g.groupType));
        return m;
    }

    /** POST {group_id, questions:[id…]}: the questions leave the group. */
    private Object deleteFromGroup(ApiHandler.Req req) throws ApiHandler.ApiError {
        Group g = myGroup(req, req.require("group_id"));
        g.questionIds.removeAll(questionIds(req.body.get("questions")));
        return groupView(g);
    }

    /** POST {group_id_from, group_id_to, questions:[id…]}: the questions go to the other group. */
    private Object moveToGroup(ApiHandler.Req req) throws ApiHandler.ApiError {
        Group from = myGroup(req, req.require("group_id_from"));
        Group to = myGroup(req, req.require("group_id_to"));
        List<String> ids = questionIds(req.body.get("questions"));
        ids.retainAll(from.questionIds);
        from.questionIds.removeAll(ids);
        for (String id : ids) {
            if (!to.questionIds.contains(id)) {
                to.questionIds.add(id);
            }
        }
        return groupView(to);
    }

    /** POST {group_id_from, group_id_to, questions:[id…]}: the other group gets them too. */
    private Object copyToGroup(ApiHandler.Req req) throws ApiHandler.ApiError {
        Group from = myGroup(req, req.require("group_id_from"));
        Group to = myGroup(req, req.require("group_id_to"));
        for (String id : questionIds(req.body.get("questions"))) {
            if (from.questionIds.contains(id) && !to.questionIds.contains(id)) {
                to.questionIds.add(id);
            }
        }
        return groupView(to);
    }

    /** POST {group_id, questions:[ids in the new order]}: the same questions, reordered. */
    private Object resortGroup(ApiHandler.Req req) throws ApiHandler.ApiError {
        Group g = myGroup(req, req.require("group_id"));
        List<String> order = questionIds(req.body.get("questions"));
        if (order.size() != g.questionIds.size() || !order.containsAll(g.questionIds)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "题目与题组不符");
        }
        g.questionIds.clear();
        g.questionIds.addAll(order);
        return groupView(g);
    }

    /** KnowledgeListResponse: the bank's knowledge points, each a leaf to tick. */
    private Object knowledgeList(ApiHandler.Req req) {
        List<Object> sections = new ArrayList<Object>();
        for (Map<String, Object> k : BankEndpoints.list(store.bank, "knowledge")) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", Store.str(k, "id"));
            m.put("knowId", Store.str(k, "id"));
            m.put("name", Store.str(k, "name"));
            m.put("title", Store.str(k, "name"));
            m.put("type", 1);
            m.put("isLeaf", true);
            m.put("children", new ArrayList<Object>());
            sections.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("sections", sections);
        return m;
    }

    /**
     * POST {question_type 0 single | 1 multiple | 2 answer, right_answer, discription, options,
     * knowledgeids, images:[{src, width, height}]}: a new question in the teacher's photo group.
     */
    @SuppressWarnings("unchecked")
    private Object photoQuestion(ApiHandler.Req req) throws ApiHandler.ApiError {
        String type = req.require("question_type");
        String description = req.param("discription");
        List<String> images = new ArrayList<String>();
        Object list = req.body.get("images");
        if (list instanceof List) {
            for (Object o : (List<Object>) list) {
                String src = o instanceof Map ? Store.str((Map<String, Object>) o, "src") : "";
                if (!src.isEmpty() && !store.uploads.containsKey(src.substring(src.lastIndexOf('/') + 1))) {
                    throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "图片未上传");
                }
                if (!src.isEmpty()) {
                    images.add(src);
                }
            }
        }
        if (images.isEmpty() && description.isEmpty()) {
            throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "请添加图片或者描述");
        }
        String answer = req.param("right_answer");
        String options = req.param("options");
        if (!"2".equals(type)) {
            if (answer.isEmpty() || options.isEmpty()) {
                throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "请选择答案");
            }
            for (char c : answer.toCharArray()) {
                if (options.indexOf(c) < 0) {
                    throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "答案不在选项中");
                }
            }
        }
        List<String> known = new ArrayList<String>();
        for (Map<String, Object> k : BankEndpoints.list(store.bank, "knowledge")) {
            known.add(Store.str(k, "id"));
        }
        for (String k : req.param("knowledgeids").split(",")) {
            if (!k.isEmpty() && !known.contains(k)) {
                throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "知识点不存在");
            }
        }
        Store.Question q = new Store.Question();
        q.questionId = store.newId("q");
        q.subjectCode = req.teacher.subjectCode;
        q.type = type;
        StringBuilder content = new StringBuilder(description);
        for (String src : images) {
            content.append("<img src=\"").append(src).append("\"/>");
        }
        q.content = content.toString();
        q.answer = answer;
        store.questions.put(q.questionId, q);
        ensureFixedGroups(req.teacher);
        for (Group g : groups.values()) {
            if (g.teacherId.equals(req.teacher.userId) && g.groupType == PHOTO) {
                g.questionIds.add(q.questionId);
            }
        }
        List<String> ids = new ArrayList<String>();
        ids.add(q.questionId);
        Map<String, Object> view = (Map<String, Object>) questionViews(ids).get(0);
        view.put("options", options);
        view.put("knowledgeIds", req.param("knowledgeids"));
        view.put("images", images);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("question", view);
        return m;
    }

    /** Notes a collect or un-collect the collect endpoint answered with isCollected. */
    @SuppressWarnings("unchecked")
    private Object noteCollect(ApiHandler.Req req, Object answer) {
        String type = req.param("source_type");
        String id = req.param("source_id");
        for (int i = collected.size() - 1; i >= 0; i--) {
            Map<String, Object> c = collected.get(i);
            if (req.teacher.userId.equals(c.get("teacherId")) && id.equals(c.get("sourceId"))
                    && type.equals(c.get("sourceType"))) {
                collected.remove(i);
            }
        }
        if (answer instanceof Map && Boolean.TRUE.equals(((Map<String, Object>) answer).get("isCollected"))) {
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            c.put("teacherId", req.teacher.userId);
            c.put("sourceType", type);
            c.put("sourceId", id);
            c.put("time", store.now());
            collected.add(c);
        }
        return answer;
    }

    private List<Map<String, Object>> collectedBy(String teacherId, boolean homework) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : collected) {
            if (teacherId.equals(c.get("teacherId")) && homework == HomeworkEndpoints.HOMEWORK_SOURCE.equals(c.get("sourceType"))) {
                result.add(0, c);
            }
        }
        return result;
    }

    /** PackageListResult2: what the teacher collected, homework (type=50) or question packages and topics. */
    private Object collectedList(ApiHandler.Req req) {
        boolean homework = HomeworkEndpoints.HOMEWORK_SOURCE.equals(req.param("type"));
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> c : collectedBy(req.teacher.userId, homework)) {
            String id = String.valueOf(c.get("sourceId"));
            String title = null;
            String teacherName = "";
            int count = 0;
            if (homework) {
                Store.Homework h = store.homeworks.get(id);
                if (h != null) {
                    title = h.title;
                    count = h.questionIds.size();
                    Store.Teacher t = store.teachers.get(h.teacherId);
                    teacherName = t == null ? "" : t.userName;
                }
            } else {
                for (String kind : new String[] {"packages", "topics"}) {
                    for (Map<String, Object> p : BankEndpoints.list(store.bank, kind)) {
                        if (id.equals(Store.str(p, "id"))) {
                            title = Store.str(p, "name");
                            teacherName = Store.str(p, "teacherName");
                            count = BankEndpoints.strings(p, "questionIds").size();
                        }
                    }
                }
            }
            if (title == null) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", id);
            m.put("groupId", id);
            m.put("title", title);
            m.put("groupName", title);
            m.put("name", title);
            m.put("teacherName", teacherName);
            m.put("schoolName", "");
            m.put("questionCount", String.valueOf(count));
            m.put("groupType", (int) toLong(String.valueOf(c.get("sourceType"))));
            m.put("createTime", c.get("time"));
            rows.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("list", rows);
        return m;
    }

    private void ensureFixedGroups(Store.Teacher teacher) {
        boolean favourite = false, photo = false;
        for (Group g : groups.values()) {
            if (g.teacherId.equals(teacher.userId)) {
                favourite |= g.groupType == FAVOURITE;
                photo |= g.groupType == PHOTO;
            }
        }
        if (!favourite) {
            newGroup(teacher.userId, "我的收藏", FAVOURITE);
        }
        if (!photo) {
            newGroup(teacher.userId, "拍照题组", PHOTO);
        }
    }

    private Group newGroup(String teacherId, String name, int type) {
        Group g = new Group();
        g.groupId = "g" + (7001 + groups.size());
        while (groups.containsKey(g.groupId)) {
            g.groupId = "g" + (Integer.parseInt(g.groupId.substring(1)) + 1);
        }
        g.teacherId = teacherId;
        g.name = name;
        g.groupType = type;
        g.createTime = store.now();
        groups.put(g.groupId, g);
        return g;
    }

    private Group myGroup(ApiHandler.Req req, String groupId) throws ApiHandler.ApiError {
        Group g = groups.get(groupId);
        if (g == null || !g.teacherId.equals(req.teacher.userId)) {
            throw new ApiHandler.ApiError(ApiHandler.NOT_FOUND, "题组不存在");
        }
        return g;
    }

    /** QuestionGroup keys. */
    private static Map<String, Object> groupView(Group g) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("groupId", g.groupId);
        m.put("id", g.groupId);
        m.put("groupName", g.name);
        m.put("name", g.name);
        m.put("groupType", g.groupType);
        m.put("userType", 1);
        m.put("itemType", g.groupType == OWN ? 300 : 0);
        m.put("questionCount", String.valueOf(g.questionIds.size()));
        m.put("createTime", g.createTime);
        return m;
    }

    // ---- helpers

    /** QuestionItem keys of stored questions. */
    private List<Object> questionViews(List<String> ids) {
        List<Object> result = new ArrayList<Object>();
        int no = 1;
        for (String id : ids) {
            Store.Question q = store.questions.get(id);
            if (q == null) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("questionId", q.questionId);
            m.put("id", q.questionId);
            m.put("index", no++);
            m.put("questionType", toLong(q.type));
            m.put("category", q.type);
            m.put("content", q.content);
            m.put("answer", q.answer);
            result.add(m);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static List<String> questionIds(Object questions) {
        List<String> ids = new ArrayList<String>();
        if (questions instanceof List) {
            for (Object o : (List<Object>) questions) {
                Object id = o instanceof Map ? ((Map<String, Object>) o).get("question_id") : o;
                if (id != null && !String.valueOf(id).isEmpty()) {
                    ids.add(String.valueOf(id));
                }
            }
        }
        return ids;
    }

    private static long toLong(String s) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
