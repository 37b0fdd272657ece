// Replacement of the app's backend server for local runs and tests: correcting the students' answers to a question (scores, corrected pictures, praise, recommendation, voice remarks).
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The class's answers to one question of a homework, and the teacher's correction of each: score
 * (2 right, 1 half right, 0 wrong) with its rate, the corrected pictures (keys from the upload
 * endpoint), praise, recommendation and voice remarks. Corrections are kept on the homework in the
 * store, so the answer sheets and rates computed elsewhere count them.
 */
final class CorrectionEndpoints {

    static final String HOMEWORK_NOT_FOUND = "20005";
    static final String ANSWER_NOT_FOUND = "20011";
    static final String ALREADY_PRAISED = "21201";
    static final String ALREADY_RECOMMENDED = "21202";

    private final Store store;

    CorrectionEndpoints(Store store, ApiHandler handler) {
        this.store = store;
        handler.route("v1_homework/teacher/get-correct-question", false, true, this::answers);
        handler.route("v1_homework/teacher/correct", true, true, this::correct);
        handler.route("v1_homework/teacher/praise-answer", true, true, this::praise);
        handler.route("v1_homework/teacher/recommend-answer", true, true, this::recommend);
        handler.route("v1_tiku/audio/upload-teacher2student", true, true, this::voices);
        // the answer photos of the seed are served as pictures of a written sheet
        for (Store.Homework h : store.homeworks.values()) {
            for (Map<String, List<String>> byQuestion : h.answerPhotos.values()) {
                for (List<String> photos : byQuestion.values()) {
                    for (String p : photos) {
                        if (!p.startsWith("http")) {
                            handler.route(p, false, false, req -> sheetPicture());
                        }
                    }
                }
            }
        }
        // the voice explanations of the questions are served as WAV files of silence
        for (Store.Question q : store.questions.values()) {
            if (q.audio != null && !q.audio.isEmpty()) {
                handler.route(q.audio, false, false, req -> silence(AUDIO_SECONDS));
            }
        }
        // the homework detail tells, per question, whether answers still wait for correcting, and
        // gives the content of a question with a voice explanation a link that plays it
        final ApiHandler.Endpoint detail = handler.endpointOf("v1_homework/teacher/get-homework-detail");
        if (detail != null) {
            handler.route("v1_homework/teacher/get-homework-detail", false, true, req -> {
                Object data = detail.call(req);
                Store.Homework h = store.homeworks.get(req.param("homework_id"));
                if (h != null && data instanceof Map) {
                    markNeedCorrect(h, ((Map<?, ?>) data).get("questionList"));
                    markNeedCorrect(h, ((Map<?, ?>) data).get("questions"));
                    linkAudio(((Map<?, ?>) data).get("questionList"), req);
                }
                return data;
            });
        }
    }

    /** An answer's id: homework, student and question. */
    static String answerId(Store.Homework h, String studentId, String questionId) {
        return h.homeworkId + "_" + studentId + "_" + questionId;
    }

    /** {homework, studentId, questionId} of a submitted answer, or an error. */
    private Object[] answer(String answerId) throws ApiHandler.ApiError {
        String[] parts = answerId.split("_");
        Store.Homework h = parts.length == 3 ? store.homeworks.get(parts[0]) : null;
        if (h == null) {
            throw new ApiHandler.ApiError(parts.length == 3 ? HOMEWORK_NOT_FOUND : ANSWER_NOT_FOUND, "答案不存在");
        }
        Map<String, String> given = h.answers.get(parts[1]);
        if (given == null || !given.containsKey(parts[2])) {
            throw new ApiHandler.ApiError(ANSWER_NOT_FOUND, "答案不存在");
        }
        return new Object[]{h, parts[1], parts[2]};
    }

    private Store.Homework myHomework(ApiHandler.Req req, String homeworkId) throws ApiHandler.ApiError {
        Store.Homework h = store.homeworks.get(homeworkId);
        Store.ClassGroup c = h == null ? null : store.classes.get(h.classId);
        if (h == null || c == null || !req.teacher.userId.equals(c.teacherId)) {
            throw new ApiHandler.ApiError(HOMEWORK_NOT_FOUND, "作业不存在");
        }
        return h;
    }

    private static Map<String, Object> correction(Store.Homework h, String studentId, String questionId, boolean create) {
        Map<String, Map<String, Object>> byQuestion = h.corrections.get(studentId);
        if (byQuestion == null) {
            if (!create) {
                return null;
            }
            byQuestion = new LinkedHashMap<String, Map<String, Object>>();
            h.corrections.put(studentId, byQuestion);
        }
        Map<String, Object> c = byQuestion.get(questionId);
        if (c == null && create) {
            c = new LinkedHashMap<String, Object>();
            byQuestion.put(questionId, c);
        }
        return c;
    }

    /**
     * HomeworkAnswers: one item per student of the class (HomeworkInfo keys). A student who
     * submitted has the answer id (itemId, a); status/creatorName are the score and rate once
     * corrected; h the answer's pictures, i the corrected ones, endTime their upload keys; f/g
     * praised/recommended; w the voice remarks.
     */
    private Object answers(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Homework h = myHomework(req, req.require("homework_id"));
        String qid = req.require("question_id");
        Store.Question q = store.questions.get(qid);
        if (q == null || !h.questionIds.contains(qid)) {
            throw new ApiHandler.ApiError(ANSWER_NOT_FOUND, "题目不存在");
        }
        List<Object> items = new ArrayList<Object>();
        Store.ClassGroup c = store.classes.get(h.classId);
        for (String sid : c.studentIds) {
            Store.Student s = store.students.get(sid);
            Map<String, String> given = h.answers.get(sid);
            boolean submitted = given != null && given.containsKey(qid);
            String id = submitted ? answerId(h, sid, qid) : "";
            Map<String, Object> corrected = submitted ? correction(h, sid, qid, false) : null;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("itemId", id);
            m.put("a", id);
            m.put("c", sid);
            m.put("o", h.homeworkId);
            m.put("p", qid);
            m.put("createTime", qid);
            m.put("remark", h.homeworkId);
            m.put("classId", sid);
            m.put("className", s == null ? sid : s.userName);
            m.put("subjectName", s == null ? "" : s.headPhoto);
            m.put("content", submitted ? given.get(qid) : "");
            m.put("status", corrected != null && corrected.containsKey("score") ? corrected.get("score") : "");
            m.put("creatorName", corrected != null && corrected.containsKey("rate") ? corrected.get("rate") : "");
            List<String> photos = h.answerPhotos.containsKey(sid) && h.answerPhotos.get(sid).get(qid) != null
                    ? h.answerPhotos.get(sid).get(qid) : new ArrayList<String>();
            List<String> urls = new ArrayList<String>();
            for (String p : photos) {
                urls.add(p.startsWith("http") ? p : req.baseUrl + p);
            }
            m.put("h", join(urls));
            List<Object> pics = corrected != null && corrected.get("pics") instanceof List
                    ? (List<Object>) corrected.get("pics") : new ArrayList<Object>();
            m.put("i", join(pics));
            m.put("endTime", join(pics));
            m.put("f", corrected != null && Boolean.TRUE.equals(corrected.get("praised")) ? "1" : "0");
            m.put("g", corrected != null && Boolean.TRUE.equals(corrected.get("recommended")) ? "1" : "0");
            List<Object> voices = new ArrayList<Object>();
            if (corrected != null && corrected.get("audios") instanceof List) {
                for (Object o : (List<Object>) corrected.get("audios")) {
                    Map<String, Object> a = (Map<String, Object>) o;
                    Map<String, Object> v = new LinkedHashMap<String, Object>();
                    v.put("name", a.get("src"));
                    v.put("code", a.get("src"));
                    v.put("start", a.get("duration"));
                    voices.add(v);
                }
            }
            m.put("w", voices);
            items.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("items", items);
        data.put("questionContent", q.content + listenLink(q, req));
        data.put("rightAnswer", q.answer);
        data.put("analysis", "");
        data.put("recorders", new ArrayList<Object>());
        return data;
    }

    /**
     * {correct_list:[{answer_id, correct_score, correct_rate, correct_pics}]}: each answer gets the
     * score, the rate and the corrected pictures; entries with comment/comment_pics keep those.
     */
    private Object correct(ApiHandler.Req req) throws ApiHandler.ApiError {
        Object list = req.body.get("correct_list");
        if (!(list instanceof List) || ((List<?>) list).isEmpty()) {
            throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "缺少参数 correct_list");
        }
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object o : (List<?>) list) {
            Map<?, ?> entry = (Map<?, ?>) o;
            Object[] answer = answer(String.valueOf(entry.get("answer_id")));
            myHomework(req, ((Store.Homework) answer[0]).homeworkId);
            found.add(answer);
        }
        for (int i = 0; i < found.size(); i++) {
            Map<?, ?> entry = (Map<?, ?>) ((List<?>) list).get(i);
            Object[] answer = found.get(i);
            Map<String, Object> c = correction((Store.Homework) answer[0], (String) answer[1], (String) answer[2], true);
            if (entry.containsKey("correct_score")) {
                String score = String.valueOf(entry.get("correct_score"));
                String rate = String.valueOf(entry.get("correct_rate"));
                // pictures sent before a score is given are kept; the answer stays uncorrected
                if ("2".equals(score) || "1".equals(score) || "0".equals(score)) {
                    c.put("score", score);
                    c.put("rate", String.valueOf((int) Double.parseDouble(rate)));
                } else if (!score.isEmpty() && !"null".equals(score)) {
                    throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "分数无效");
                }
                c.put("pics", nonEmpty(entry.get("correct_pics")));
            }
            if (entry.containsKey("comment")) {
                c.put("comment", String.valueOf(entry.get("comment")));
                c.put("commentPics", nonEmpty(entry.get("comment_pics")));
            }
        }
        return null;
    }

    private Object praise(ApiHandler.Req req) throws ApiHandler.ApiError {
        return mark(req, "praised", ALREADY_PRAISED, "已经赞过了");
    }

    private Object recommend(ApiHandler.Req req) throws ApiHandler.ApiError {
        return mark(req, "recommended", ALREADY_RECOMMENDED, "已经推荐过了");
    }

    private Object mark(ApiHandler.Req req, String flag, String already, String message) throws ApiHandler.ApiError {
        Object[] answer = answer(req.require("answer_id"));
        myHomework(req, ((Store.Homework) answer[0]).homeworkId);
        Map<String, Object> c = correction((Store.Homework) answer[0], (String) answer[1], (String) answer[2], true);
        if (Boolean.TRUE.equals(c.get(flag))) {
            throw new ApiHandler.ApiError(already, message);
        }
        c.put(flag, Boolean.TRUE);
        return null;
    }

    /** {audios:[{src, duration}], question_id, student_id, homework_id, answer_id}: the answer's voice remarks become this list. */
    private Object voices(ApiHandler.Req req) throws ApiHandler.ApiError {
        Object[] answer = answer(req.require("answer_id"));
        Store.Homework h = myHomework(req, ((Store.Homework) answer[0]).homeworkId);
        if (!h.homeworkId.equals(req.param("homework_id")) || !answer[1].equals(req.param("student_id"))
                || !answer[2].equals(req.param("question_id"))) {
            throw new ApiHandler.ApiError(ANSWER_NOT_FOUND, "答案不存在");
        }
        List<Object> audios = new ArrayList<Object>();
        Object given = req.body.get("audios");
        if (given instanceof List) {
            for (Object o : (List<?>) given) {
                Map<?, ?> a = (Map<?, ?>) o;
                if (a.get("src") == null || String.valueOf(a.get("src")).isEmpty()) {
                    throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "语音地址为空");
                }
                Map<String, Object> v = new LinkedHashMap<String, Object>();
                v.put("src", String.valueOf(a.get("src")));
                v.put("duration", a.get("duration") == null ? 0 : (int) Double.parseDouble(String.valueOf(a.get("duration"))));
                audios.add(v);
            }
        }
        correction(h, (String) answer[1], (String) answer[2], true).put("audios", audios);
        return null;
    }

    /** Sets needCorrect on the fill-in questions (type 2) that have submitted answers not yet corrected. */
    private void markNeedCorrect(Store.Homework h, Object questions) {
        if (!(questions instanceof List)) {
            return;
        }
        for (Object o : (List<?>) questions) {
            if (!(o instanceof Map)) {
                continue;
            }
            Map<String, Object> m = (Map<String, Object>) o;
            String qid = String.valueOf(m.get("questionId"));
            Store.Question q = store.questions.get(qid);
            boolean need = false;
            if (q != null && "2".equals(q.type)) {
                for (Map.Entry<String, Map<String, String>> e : h.answers.entrySet()) {
                    Map<String, Object> c = correction(h, e.getKey(), qid, false);
                    if (e.getValue().containsKey(qid) && (c == null || !c.containsKey("score"))) {
                        need = true;
                    }
                }
            }
            m.put("needCorrect", need);
        }
    }

    /**
     * Appends the listen link to the content of the questions that have a voice explanation: the
     * question page hands "hybird://method/listen?audioIndex=..&url=.." to the app's player.
     */
    private void linkAudio(Object questions, ApiHandler.Req req) {
        if (!(questions instanceof List)) {
            return;
        }
        for (Object o : (List<?>) questions) {
            if (o instanceof Map) {
                Map<String, Object> m = (Map<String, Object>) o;
                Store.Question q = store.questions.get(String.valueOf(m.get("questionId")));
                if (q != null && m.get("content") != null) {
                    m.put("content", m.get("content") + listenLink(q, req));
                }
            }
        }
    }

    /** The link to the question's voice explanation, "" when it has none. */
    private static String listenLink(Store.Question q, ApiHandler.Req req) {
        if (q.audio == null || q.audio.isEmpty()) {
            return "";
        }
        try {
            return " <a href=\"hybird://method/listen?audioIndex=0&amp;url="
                    + URLEncoder.encode(req.baseUrl + q.audio, "UTF-8") + "\">语音讲解</a>";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final int AUDIO_SECONDS = 10;

    /** A WAV file (PCM, 8 kHz, 8 bit, mono) of that many seconds of silence. */
    private static byte[] silence(int seconds) {
        int size = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(36 + size).put(ascii("WAVE"));
        b.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8);
        b.put(ascii("data")).putInt(size);
        while (b.hasRemaining()) {
            // the middle of the unsigned 8-bit range is silence
            b.put((byte) 128);
        }
        return b.array();
    }

    private static byte[] ascii(String s) {
        try {
            return s.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of a ruled answer sheet. */
    private static byte[] sheetPicture() {
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 160);
        g.setColor(Color.LIGHT_GRAY);
        for (int y = 20; y < 160; y += 20) {
            g.drawLine(10, y, 230, y);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static List<Object> nonEmpty(Object list) {
        List<Object> result = new ArrayList<Object>();
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                if (o != null && !String.valueOf(o).isEmpty()) {
                    result.add(String.valueOf(o));
                }
            }
        }
        return result;
    }

    private static String join(List<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(v);
        }
        return sb.toString();
    }
}
