// Replacement of the app's backend server for local runs and tests: the in-memory store, seeded from a data file.
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the server knows: accounts, schools, classes, students, questions, homework, sessions
 * and what clients sent. Callers lock on the store (ApiHandler does it once per request).
 * Times are epoch seconds; in the seed a time may be given relative to the start as "-2d", "+5h".
 */
final class Store {

    static final class School {
        String id, name, cityId, cityName, pinyin;
    }

    static final class Teacher {
        String userId, loginName, password, userName, sex, subjectCode, subjectName, gradePart,
                schoolId, headPhoto, teacherType, inviteCode;
        int exp, authState;
        /** Who recommended the teacher (invite code accepted), or null; the certification sent. */
        String recommenderId, realName, certNumber, idCardNumber, certImage;
        long certTime;
        /** Coins (金币) the teacher holds. */
        int coins;
    }

    static final class ClassGroup {
        String classId, className, gradeType, classCode, teacherId, image;
        /** Teacher the class is being handed to, or null. */
        String transferTo;
        long createTime;
        /** 1 = a word class (英语单词礼包班级), 0 = the others. */
        int classType;
        final List<String> studentIds = new ArrayList<String>();
    }

    static final class Student {
        String studentId, userId, userName, sex, headPhoto;
    }

    static final class Question {
        String questionId, subjectCode, type, content, answer;
        /** the voice explanation of the question: a path on this server, or "" */
        String audio;
    }

    static final class Homework {
        String homeworkId, classId, teacherId, title;
        long publishTime, endTime;
        int orderId;
        final List<String> questionIds = new ArrayList<String>();
        /** studentId -> (questionId -> answer) */
        final Map<String, Map<String, String>> answers = new LinkedHashMap<String, Map<String, String>>();
        /** studentId -> (questionId -> photos of the answer), for answers given as photos */
        final Map<String, Map<String, List<String>>> answerPhotos = new LinkedHashMap<String, Map<String, List<String>>>();
        /** studentId -> (questionId -> the teacher's correction: score, rate, pics, praised, recommended, audios) */
        final Map<String, Map<String, Map<String, Object>>> corrections = new LinkedHashMap<String, Map<String, Map<String, Object>>>();
    }

    static final class Activity {
        String activityId, title;
        long start, end;
        /** The seed entry as given: type, desc, subTitle, icon, ruleUrl, share, target, tasks, joins. */
        Map<String, Object> info = new LinkedHashMap<String, Object>();
    }

    /** A red packet offered to teacherId; count shares of totalCoin, claims in the order taken. */
    static final class RedPacket {
        String pkgId, teacherId, desc, totalCoin, activityId;
        boolean opened;
        int count = 1;
        /** {teacherId, coins, time} */
        final List<Map<String, Object>> claims = new ArrayList<Map<String, Object>>();
    }

    final long startTime = System.currentTimeMillis() / 1000;
    final Map<String, School> schools = new LinkedHashMap<String, School>();
    final Map<String, Teacher> teachers = new LinkedHashMap<String, Teacher>();
    final Map<String, ClassGroup> classes = new LinkedHashMap<String, ClassGroup>();
    final Map<String, Student> students = new LinkedHashMap<String, Student>();
    final Map<String, Question> questions = new LinkedHashMap<String, Question>();
    final Map<String, Homework> homeworks = new LinkedHashMap<String, Homework>();
    final List<Activity> activities = new ArrayList<Activity>();
    final List<RedPacket> redPackets = new ArrayList<RedPacket>();
    final List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
    Map<String, Object> version = new LinkedHashMap<String, Object>();
    Map<String, Object> appConfig = new LinkedHashMap<String, Object>();
    Map<String, Object> links = new LinkedHashMap<String, Object>();
    /** The question bank as seeded (publishers, sections, knowledge points, papers, packages, topics). */
    Map<String, Object> bank = new LinkedHashMap<String, Object>();
    Map<String, Object> taskCard = new LinkedHashMap<String, Object>();
    /** The Me tab's data: exp rules, exp records per teacher. */
    Map<String, Object> profile = new LinkedHashMap<String, Object>();
    /** Students' self practice: daily records, word packages and word progress. */
    Map<String, Object> practice = new LinkedHashMap<String, Object>();
    /** Files sent to the upload endpoint, by key. */
    final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    /** The region tree: [{code, name, children}]. */
    List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
    /** SMS codes sent, by phone number, and when (the stand-in for the SMS gateway). */
    final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    final Map<String, Long> smsTimes = new LinkedHashMap<String, Long>();
    /** token -> teacher userId */
    final Map<String, String> sessions = new LinkedHashMap<String, String>();
    /** Device reports sent to teacher-log/triger, in arrival order. */
    final List<Map<String, String>> deviceLogs = new ArrayList<Map<String, String>>();

    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    @SuppressWarnings("unchecked")
    static Store fromSeed(Map<String, Object> seed) {
        Store store = new Store();
        for (Map<String, Object> m : list(seed, "schools")) {
            School s = new School();
            s.id = str(m, "id");
            s.name = str(m, "name");
            s.cityId = str(m, "cityId");
            s.cityName = str(m, "cityName");
            s.pinyin = str(m, "pinyin");
            store.schools.put(s.id, s);
        }
        for (Map<String, Object> m : list(seed, "teachers")) {
            Teacher t = new Teacher();
            t.userId = str(m, "userId");
            t.loginName = str(m, "loginName");
            t.password = str(m, "password");
            t.userName = str(m, "userName");
            t.sex = str(m, "sex");
            t.subjectCode = str(m, "subjectCode");
            t.subjectName = str(m, "subjectName");
            t.gradePart = str(m, "gradePart");
            t.schoolId = str(m, "schoolId");
            t.headPhoto = str(m, "headPhoto");
            t.teacherType = str(m, "teacherType");
            t.inviteCode = str(m, "inviteCode");
            t.exp = (int) num(m, "exp");
            t.authState = (int) num(m, "authState");
            t.recommenderId = m.get("recommenderId") == null ? null : str(m, "recommenderId");
            t.coins = (int) num(m, "coins");
            store.teachers.put(t.userId, t);
        }
        for (Map<String, Object> m : list(seed, "students")) {
            Student s = new Student();
            s.studentId = str(m, "studentId");
            s.userId = str(m, "userId");
            s.userName = str(m, "userName");
            s.sex = str(m, "sex");
            s.headPhoto = str(m, "headPhoto");
            store.students.put(s.studentId, s);
        }
        for (Map<String, Object> m : list(seed, "classes")) {
            ClassGroup c = new ClassGroup();
            c.classId = str(m, "classId");
            c.className = str(m, "className");
            c.gradeType = str(m, "gradeType");
            c.classCode = str(m, "classCode");
            c.teacherId = str(m, "teacherId");
            c.image = str(m, "image");
            c.transferTo = m.get("transferTo") == null ? null : str(m, "transferTo");
            c.createTime = store.time(m.get("createTime"));
            c.classType = (int) num(m, "classType");
            for (Object id : listOf(m.get("studentIds"))) {
                c.studentIds.add(String.valueOf(id));
            }
            store.classes.put(c.classId, c);
        }
        for (Map<String, Object> m : list(seed, "questions")) {
            Question q = new Question();
            q.questionId = str(m, "questionId");
            q.subjectCode = str(m, "subjectCode");
            q.type = str(m, "type");
            q.content = str(m, "content");
            q.answer = str(m, "answer");
            q.audio = str(m, "audio");
            store.questions.put(q.questionId, q);
        }
        for (Map<String, Object> m : list(seed, "homeworks")) {
            Homework h = new Homework();
            h.homeworkId = str(m, "homeworkId");
            h.classId = str(m, "classId");
            ClassGroup c = store.classes.get(h.classId);
            h.teacherId = c == null ? "" : c.teacherId;
            h.title = str(m, "title");
            h.publishTime = store.time(m.get("publishTime"));
            h.endTime = store.time(m.get("endTime"));
            h.orderId = store.homeworks.size() + 1;
            for (Object id : listOf(m.get("questionIds"))) {
                h.questionIds.add(String.valueOf(id));
            }
            Object answers = m.get("answers");
            if (answers instanceof Map) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) answers).entrySet()) {
                    Map<String, String> byQuestion = new LinkedHashMap<String, String>();
                    if (e.getValue() instanceof Map) {
                        for (Map.Entry<String, Object> a : ((Map<String, Object>) e.getValue()).entrySet()) {
                            byQuestion.put(a.getKey(), String.valueOf(a.getValue()));
                        }
                    }
                    h.answers.put(e.getKey(), byQuestion);
                }
            }
            Object photos = m.get("answerPhotos");
            if (photos instanceof Map) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) photos).entrySet()) {
                    Map<String, List<String>> byQuestion = new LinkedHashMap<String, List<String>>();
                    if (e.getValue() instanceof Map) {
                        for (Map.Entry<String, Object> a : ((Map<String, Object>) e.getValue()).entrySet()) {
                            List<String> urls = new ArrayList<String>();
                            for (Object url : listOf(a.getValue())) {
                                urls.add(String.valueOf(url));
                            }
                            byQuestion.put(a.getKey(), urls);
                        }
                    }
                    h.answerPhotos.put(e.getKey(), byQuestion);
                }
            }
            store.homeworks.put(h.homeworkId, h);
        }
        for (Map<String, Object> m : list(seed, "activities")) {
            Activity a = new Activity();
            a.activityId = str(m, "activityId");
            a.title = str(m, "title");
            a.start = store.time(m.get("start"));
            a.end = store.time(m.get("end"));
            a.info = m;
            store.activities.add(a);
        }
        for (Map<String, Object> m : list(seed, "redPackets")) {
            RedPacket r = new RedPacket();
            r.pkgId = str(m, "pkgId");
            r.teacherId = str(m, "teacherId");
            r.desc = str(m, "desc");
            r.totalCoin = str(m, "totalCoin");
            r.opened = Boolean.TRUE.equals(m.get("opened"));
            r.activityId = str(m, "activityId");
            r.count = Math.max(1, (int) num(m, "count"));
            for (Map<String, Object> claim : list(m, "claims")) {
                claim.put("time", store.time(claim.get("time")));
                r.claims.add(claim);
            }
            store.redPackets.add(r);
        }
        store.banners.addAll(list(seed, "banners"));
        store.categories.addAll(list(seed, "categories"));
        store.version = map(seed, "version");
        store.appConfig = map(seed, "appConfig");
        store.links = map(seed, "links");
        store.cities = list(seed, "cities");
        store.bank = map(seed, "bank");
        store.taskCard = map(seed, "taskCard");
        store.profile = map(seed, "profile");
        store.practice = map(seed, "practice");
        return store;
    }

    // ---- accounts and sessions

    Teacher findByLogin(String loginName) {
        for (Teacher t : teachers.values()) {
            if (t.loginName != null && t.loginName.equals(loginName)) {
                return t;
            }
        }
        return null;
    }

    String openSession(Teacher teacher) {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        String token = sb.toString();
        sessions.put(token, teacher.userId);
        return token;
    }

    /** The teacher of a live session, or null. */
    Teacher teacherOf(String token) {
        String userId = token == null ? null : sessions.get(token);
        return userId == null ? null : teachers.get(userId);
    }

    boolean closeSession(String token) {
        return token != null && sessions.remove(token) != null;
    }

    // ---- classes

    /** Classes the teacher owns (also those being handed away) and classes being handed to them. */
    List<ClassGroup> classesOf(String teacherId) {
        List<ClassGroup> result = new ArrayList<ClassGroup>();
        for (ClassGroup c : classes.values()) {
            if (teacherId.equals(c.teacherId) || teacherId.equals(c.transferTo)) {
                result.add(c);
            }
        }
        return result;
    }

    ClassGroup createClass(Teacher teacher, String gradeType, String className) {
        ClassGroup c = new ClassGroup();
        c.classId = newId("c");
        c.className = className;
        c.gradeType = gradeType;
        c.teacherId = teacher.userId;
        c.image = "";
        c.createTime = now();
        String code;
        do {
            code = String.valueOf(100000 + random.nextInt(900000));
        } while (findByCode(code) != null);
        c.classCode = code;
        classes.put(c.classId, c);
        return c;
    }

    ClassGroup findByCode(String code) {
        for (ClassGroup c : classes.values()) {
            if (code.equals(c.classCode)) {
                return c;
            }
        }
        return null;
    }

    // ---- homework

    /** The class's homework, newest publish time first. */
    List<Homework> homeworksOf(String classId) {
        List<Homework> result = new ArrayList<Homework>();
        for (Homework h : homeworks.values()) {
            if (classId.equals(h.classId)) {
                result.add(h);
            }
        }
        Collections.sort(result, new Comparator<Homework>() {
            @Override
            public int compare(Homework a, Homework b) {
                return Long.compare(b.publishTime, a.publishTime);
            }
        });
        return result;
    }

    /** Share of right answers of one student in a homework, or -1 when nothing was submitted. */
    double rightRate(Homework h, String studentId) {
        Map<String, String> answers = h.answers.get(studentId);
        if (answers == null || h.questionIds.isEmpty()) {
            return -1;
        }
        double right = 0;
        for (String qid : h.questionIds) {
            Question q = questions.get(qid);
            String given = answers.get(qid);
            Map<String, Object> corrected = h.corrections.containsKey(studentId) ? h.corrections.get(studentId).get(qid) : null;
            if (corrected != null) {
                // a corrected answer counts with the rate the teacher gave (100, 80, 50, 20 or 0)
                right += Double.parseDouble(String.valueOf(corrected.get("rate"))) / 100;
            } else if (q != null && given != null && given.trim().equalsIgnoreCase(q.answer.trim())) {
                right++;
            }
        }
        return right / h.questionIds.size();
    }

    /** Average right rate of all submissions of a homework, or -1 when none. */
    double rightRate(Homework h) {
        double sum = 0;
        int n = 0;
        for (String studentId : h.answers.keySet()) {
            double r = rightRate(h, studentId);
            if (r >= 0) {
                sum += r;
                n++;
            }
        }
        return n == 0 ? -1 : sum / n;
    }

    // ---- helpers

    long now() {
        return System.currentTimeMillis() / 1000;
    }

    String newId(String prefix) {
        String id;
        do {
            id = prefix + (9000 + nextId++);
        } while (classes.containsKey(id) || homeworks.containsKey(id) || teachers.containsKey(id)
                || students.containsKey(id) || questions.containsKey(id));
        return id;
    }

    /** A seed time: epoch seconds, or "+Nd"/"-Nh"/"+Nm" relative to the start; absent = the start. */
    long time(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null) {
            return startTime;
        }
        String s = value.toString().trim();
        char unit = s.charAt(s.length() - 1);
        long factor = unit == 'd' ? 86400 : unit == 'h' ? 3600 : unit == 'm' ? 60 : 1;
        String digits = factor == 1 ? s : s.substring(0, s.length() - 1);
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        long n = Long.parseLong(digits);
        return (s.startsWith("+") || s.startsWith("-")) ? startTime + n * factor : n;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Object o : listOf(m.get(key))) {
            if (o instanceof Map) {
                result.add((Map<String, Object>) o);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> listOf(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    static String str(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o == null ? "" : String.valueOf(o);
    }

    static double num(Map<String, Object> m, String key) {
        Object o = m.get(key);
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return o == null ? 0 : Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
