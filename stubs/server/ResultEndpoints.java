// Replacement of the app's backend server for local runs and tests: a homework's results (answer sheets, ranking, per-question analysis, revision reminders, error reports).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One student's answer sheet and answers, the class ranking of a homework, the class's answers to
 * one question, who must revise wrong answers (and reminders to do so), and question error
 * reports. Everything is computed from the answers stored for the homework: an answer is right
 * when it equals the question's answer (case and surrounding blanks ignored).
 */
final class ResultEndpoints {

    private final Store store;
    /** homeworkId -> students reminded to revise their wrong answers. */
    private final Map<String, Set<String>> reviseReminded = new LinkedHashMap<String, Set<String>>();
    /** Error reports received: {teacherId, questionId, errorTypes, suggestion}. */
    final List<Map<String, Object>> errorReports = new ArrayList<Map<String, Object>>();

    ResultEndpoints(Store store, ApiHandler handler) {
        this.store = store;
        handler.route("v1_homework/teacher/get-student-answer-result", false, true, this::answerSheet);
        handler.route("v1_homework/teacher/get-student-list", false, true, this::ranking);
        handler.route("v1_homework/teacher/get-student-answer-detail", false, true, this::studentAnswers);
        handler.route("v1_homework/teacher/get-question", false, true, this::questionAnalysis);
        handler.route("v1_homework/teacher/get-homework-revise-list", false, true, this::reviseList);
        handler.route("v1_homework/teacher/homework-revise-remind", true, true, this::reviseRemind);
        handler.route("v1_common/question/submit-error", true, true, this::submitError);
    }

    // ======================================================================== one student

    /** HomeworkDetailRequest: the student's sheet (rightStatus 2 right / 0 wrong), both rates, submit order. */
    private Object answerSheet(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myHomework(req);
        String studentId = submitted(h, req.require("student_id"));
        Map<String, String> answers = h.answers.get(studentId);
        List<Object> sheet = new ArrayList<Object>();
        int no = 1;
        for (String qid : h.questionIds) {
            Store.Question q = store.questions.get(qid);
            if (q == null) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("questionId", q.questionId);
            m.put("type", toInt(q.type));
            m.put("questionType", toInt(q.type));
            m.put("questionNo", String.valueOf(no++));
            m.put("studentAnswer", str(answers.get(qid)));
            m.put("rightStatus", right(q, answers.get(qid)) ? 2 : 0);
            sheet.add(m);
        }
        int order = 1;
        for (String sid : h.answers.keySet()) {
            if (sid.equals(studentId)) {
                break;
            }
            order++;
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("questionList", sheet);
        m.put("count", sheet.size());
        m.put("myRightRate", rate(store.rightRate(h, studentId)));
        m.put("classRightRate", rate(store.rightRate(h)));
        m.put("mySubmitNo", String.valueOf(order));
        return m;
    }

    /** RankData: the students who submitted, best right rate first (percent), then in submit order. */
    private Object ranking(ApiHandler.Req req) throws ApiHandler.ApiError {
        final Store.Homework h = myHomework(req);
        List<String> ids = new ArrayList<String>(h.answers.keySet());
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Double.compare(store.rightRate(h, b), store.rightRate(h, a));
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (String sid : ids) {
            Store.Student s = store.students.get(sid);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("name", s == null ? sid : s.userName);
            m.put("rate", String.valueOf(Math.round(store.rightRate(h, sid) * 100)));
            m.put("headPhoto", s == null ? "" : s.headPhoto);
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("rankList", list);
        return m;
    }

    /** QuestionListResult: each question with the student's answer, the right answer and any answer photos. */
    private Object studentAnswers(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myHomework(req);
        String studentId = submitted(h, req.require("student_id"));
        Map<String, String> answers = h.answers.get(studentId);
        Map<String, List<String>> photos = h.answerPhotos.get(studentId);
        List<Object> list = new ArrayList<Object>();
        int index = 0;
        for (String qid : h.questionIds) {
            Store.Question q = store.questions.get(qid);
            if (q == null) {
                continue;
            }
            String given = str(answers.get(qid));
            List<String> answerPhotos = photos == null || photos.get(qid) == null
                    ? new ArrayList<String>() : photos.get(qid);
            List<String> correctPhotos = new ArrayList<String>();
            List<String> photoUrls = new ArrayList<String>();
            for (String p : answerPhotos) {
                photoUrls.add(p.startsWith("http") ? p : req.baseUrl + p);
                correctPhotos.add("");
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", q.questionId);
            m.put("questionId", q.questionId);
            m.put("type", toInt(q.type));
            m.put("questionType", toInt(q.type));
            m.put("index", index);
            m.put("questionNo", String.valueOf(++index));
            m.put("content", q.content);
            m.put("questionContent", q.content);
            m.put("rightAnswer", q.answer);
            m.put("answer", q.answer);
            m.put("studentAnswer", given);
            m.put("analyze", given);
            m.put("rightStatus", right(q, given) ? 2 : 0);
            // a fill-in (type 2) waits for the teacher: -1 (not corrected) until a correction is stored
            Map<String, Object> corrected = h.corrections.containsKey(studentId) ? h.corrections.get(studentId).get(qid) : null;
            m.put("rightRate", corrected != null && corrected.containsKey("rate") ? Integer.parseInt(String.valueOf(corrected.get("rate")))
                    : "2".equals(q.type) ? -1 : right(q, given) ? 100 : 0);
            m.put("answerPhotos", photoUrls);
            m.put("correctPhotos", correctPhotos);
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("questionList", list);
        return m;
    }

    // ======================================================================== the class, one question

    private static final Pattern OPTION = Pattern.compile("([A-H])\\.\\s*(.*?)(?=\\s+[A-H]\\.|$)");

    /**
     * AnswerAnalysis: the stem, the options read from the question text with the share of
     * submissions that chose each ("_" = no answer), the right answer, the section and knowledge.
     */
    private Object questionAnalysis(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myHomework(req);
        String qid = req.require("question_id");
        Store.Question q = h.questionIds.contains(qid) ? store.questions.get(qid) : null;
        if (q == null) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "题目不存在");
        }
        Matcher matcher = OPTION.matcher(q.content);
        List<Object> options = new ArrayList<Object>();
        String stem = q.content;
        int submissions = h.answers.size();
        int answered = 0;
        while (matcher.find()) {
            if (options.isEmpty()) {
                stem = q.content.substring(0, matcher.start()).trim();
            }
            String label = matcher.group(1);
            int chose = 0;
            for (Map<String, String> answers : h.answers.values()) {
                if (label.equalsIgnoreCase(str(answers.get(qid)).trim())) {
                    chose++;
                }
            }
            answered += chose;
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            o.put("label", label);
            o.put("content", matcher.group(2).trim());
            o.put("rate", submissions == 0 ? 0.0 : (double) chose / submissions);
            options.add(o);
        }
        if (!options.isEmpty() && answered < submissions) {
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            o.put("label", "_");
            o.put("content", "");
            o.put("rate", (double) (submissions - answered) / submissions);
            options.add(o);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("questionContent", q.content);
        m.put("stemContent", stem);
        m.put("options", options);
        m.put("rightAnswer", q.answer);
        m.put("analysis", "");
        Map<String, Object> info = bankMap(bankMap(store.bank, "questionInfo"), qid);
        m.put("sectionName", nameIn("sections", Store.str(info, "section")));
        List<Object> knowledges = new ArrayList<Object>();
        String k = nameIn("knowledge", Store.str(info, "knowledge"));
        if (!k.isEmpty()) {
            knowledges.add(k);
        }
        m.put("knowledges", knowledges);
        m.put("recorders", new ArrayList<Object>());
        return m;
    }

    // ======================================================================== revision

    /** ReviseStudentList: students who submitted with wrong answers, with their counts and reminded state. */
    private Object reviseList(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myHomework(req);
        Set<String> reminded = reviseReminded.get(h.homeworkId);
        List<Object> list = new ArrayList<Object>();
        for (String sid : h.answers.keySet()) {
            int wrong = wrongCount(h, sid);
            if (wrong == 0) {
                continue;
            }
            Store.Student s = store.students.get(sid);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("studentId", sid);
            m.put("userId", s == null ? "" : s.userId);
            m.put("studentName", s == null ? sid : s.userName);
            m.put("headPhotoUrl", s == null ? "" : s.headPhoto);
            m.put("errorCount", String.valueOf(wrong));
            m.put("needReviseNums", String.valueOf(wrong));
            m.put("isReminded", reminded != null && reminded.contains(sid));
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("studentList", list);
        return m;
    }

    /** POST {homework_id, student_info[{student_id, user_id, need_revise_nums}]}: those students are reminded. */
    private Object reviseRemind(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myHomework(req);
        Object info = req.body.get("student_info");
        if (!(info instanceof List) || ((List<?>) info).isEmpty()) {
            throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "请选择要提醒的学生");
        }
        List<String> ids = new ArrayList<String>();
        for (Object o : (List<?>) info) {
            String sid = o instanceof Map ? str(((Map<?, ?>) o).get("student_id")) : "";
            if (!h.answers.containsKey(sid) || wrongCount(h, sid) == 0) {
                throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "该学生没有需要订正的错题");
            }
            ids.add(sid);
        }
        Set<String> reminded = reviseReminded.get(h.homeworkId);
        if (reminded == null) {
            reminded = new LinkedHashSet<String>();
            reviseReminded.put(h.homeworkId, reminded);
        }
        reminded.addAll(ids);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("remindCount", ids.size());
        return m;
    }

    // ======================================================================== error reports

    /** POST {question_id, error_type[], suggestion}: a known question and at least one error type. */
    private Object submitError(ApiHandler.Req req) throws ApiHandler.ApiError {
        String qid = req.require("question_id");
        if (!store.questions.containsKey(qid)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "题目不存在");
        }
        Object types = req.body.get("error_type");
        if (!(types instanceof List) || ((List<?>) types).isEmpty()) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "请选择错误类型");
        }
        Map<String, Object> report = new LinkedHashMap<String, Object>();
        report.put("teacherId", req.teacher.userId);
        report.put("questionId", qid);
        report.put("errorTypes", types);
        report.put("suggestion", req.param("suggestion"));
        errorReports.add(report);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("reportCount", errorReports.size());
        return m;
    }

    // ======================================================================== helpers

    private Store.Homework myHomework(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = store.homeworks.get(req.require("homework_id"));
        Store.ClassGroup c = h == null ? null : store.classes.get(h.classId);
        if (h == null || c == null || !req.teacher.userId.equals(c.teacherId)) {
            throw new ApiHandler.ApiError(HomeworkEndpoints.HOMEWORK_NOT_FOUND, "作业不存在或已删除");
        }
        return h;
    }

    private static String submitted(Store.Homework h, String studentId) throws ApiHandler.ApiError {
        if (!h.answers.containsKey(studentId)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "该同学未提交作业");
        }
        return studentId;
    }

    private int wrongCount(Store.Homework h, String studentId) {
        Map<String, String> answers = h.answers.get(studentId);
        int wrong = 0;
        for (String qid : h.questionIds) {
            Store.Question q = store.questions.get(qid);
            if (q != null && !right(q, answers.get(qid))) {
                wrong++;
            }
        }
        return wrong;
    }

    private static boolean right(Store.Question q, String given) {
        return given != null && given.trim().equalsIgnoreCase(q.answer.trim());
    }

    /** A share 0..1 rounded to three places, 0 when nothing was submitted. */
    private static String rate(double r) {
        return String.valueOf(r < 0 ? 0.0 : Math.round(r * 1000) / 1000.0);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> bankMap(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    /** The name of the entry with that id in a list of the seeded bank. */
    private String nameIn(String list, String id) {
        Object o = store.bank.get(list);
        if (o instanceof List && !id.isEmpty()) {
            for (Object e : (List<?>) o) {
                if (e instanceof Map && id.equals(str(((Map<?, ?>) e).get("id")))) {
                    return str(((Map<?, ?>) e).get("name"));
                }
            }
        }
        return "";
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
