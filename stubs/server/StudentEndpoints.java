// Replacement of the app's backend server for local runs and tests: a class's rankings, praise, coins and diamonds, a student's word packages and knowledge graph.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The homework ranking of a class over a period (filter_dim 0 right rate / 1 submit rate;
 * filter_value 0 yesterday, 1 this week, 2 last week, 3 last month, 4 the last three months),
 * computed from the stored answers; the daily practice ranking from the seeded practice records
 * and the praise given here; the word-class ranking, word packages and words from the seeded word
 * progress; coins and diamonds granted, counted per day; the student's knowledge graph page.
 */
final class StudentEndpoints {

    static final String ALREADY_PRAISED = "21201";
    static final String COIN_LIMIT = "37006";
    static final String DIAMONDS_USED_UP = "37009";
    static final String DIAMOND_GIVEN = "37010";
    private static final int DAILY_LIMIT = 10;
    private static final int FULL_MASTERY = 3;
    private static final String[] RANK_NAMES = {"青铜", "白银", "黄金", "钻石"};

    private final Store store;
    private final ApiHandler handler;
    /** {teacherId, classId, date, studentId} of each praise given. */
    private final List<String[]> praises = new ArrayList<String[]>();
    /** {teacherId, classId, day, studentId} of each coin granted. */
    private final List<String[]> coins = new ArrayList<String[]>();
    /** {teacherId, classId, day, studentId} of each diamond granted. */
    private final List<String[]> diamonds = new ArrayList<String[]>();

    StudentEndpoints(Store store, ApiHandler handler) {
        this.store = store;
        this.handler = handler;
        handler.route("v1_class/teacher/get-homework-rank", false, true, this::homeworkRank);
        handler.route("v1_hurdle/teacher/daily-class-ranks", false, true, this::dailyRanks);
        handler.route("v1_hurdle/teacher/praise-student", false, true, this::praise);
        handler.route("v1_hurdle/teacher/daily-class-word-ranks", false, true, this::wordRanks);
        handler.route("v1_coin/teacher/grant-to-student", true, true, this::grantCoin);
        handler.route("v1_coin/teacher/grant-diamond-to-student", true, true, this::grantDiamond);
        handler.route("gym/teacher/get-student-words-list", true, true, this::wordPackages);
        handler.route("gym/teacher/get-student-words-detail", true, true, this::wordPackage);
        handler.route("knowledgeGraph/assets/dist/release/index.html", false, false, this::knowledgeGraph);
    }

    // ---- homework ranking

    /** GET class_id, filter_dim, filter_value: ClassRankResult's students[]. */
    private Object homeworkRank(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        final boolean bySubmit = "1".equals(req.param("filter_dim"));
        long[] period = period(req.param("filter_value").isEmpty() ? "2" : req.param("filter_value"));
        List<Store.Homework> inPeriod = new ArrayList<Store.Homework>();
        for (Store.Homework h : store.homeworksOf(c.classId)) {
            if (h.publishTime >= period[0] && h.publishTime < period[1] && h.publishTime <= store.now()) {
                inPeriod.add(h);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (String id : c.studentIds) {
            Store.Student s = store.students.get(id);
            if (s == null) {
                continue;
            }
            double sum = 0;
            int submitted = 0;
            for (Store.Homework h : inPeriod) {
                double rate = store.rightRate(h, id);
                if (rate >= 0) {
                    sum += rate;
                    submitted++;
                }
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("studentId", s.studentId);
            m.put("name", s.userName);
            m.put("headPhoto", s.headPhoto);
            m.put("userName", s.userId);
            m.put("rightRate", submitted == 0 ? 0.0 : round(sum / submitted));
            m.put("submitRate", inPeriod.isEmpty() ? 0.0 : round((double) submitted / inPeriod.size()));
            m.put("coinSent", given(coins, req.teacher.userId, c.classId, today(), id) > 0);
            m.put("coinCount", given(coins, null, null, null, id));
            rows.add(m);
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                String first = bySubmit ? "submitRate" : "rightRate";
                String second = bySubmit ? "rightRate" : "submitRate";
                int r = Double.compare((Double) b.get(first), (Double) a.get(first));
                return r != 0 ? r : Double.compare((Double) b.get(second), (Double) a.get(second));
            }
        });
        String key = bySubmit ? "submitRate" : "rightRate";
        for (int i = 0; i < rows.size(); i++) {
            boolean tie = i > 0 && rows.get(i).get(key).equals(rows.get(i - 1).get(key));
            rows.get(i).put("rank", tie ? rows.get(i - 1).get("rank") : String.valueOf(i + 1));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("students", rows);
        return data;
    }

    /** [from, to) in epoch seconds for a date filter value. */
    private long[] period(String value) throws ApiHandler.ApiError {
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(store.now() * 1000);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = (Calendar) from.clone();
        if ("0".equals(value)) {
            from.add(Calendar.DATE, -1);
        } else if ("1".equals(value) || "2".equals(value)) {
            from.setFirstDayOfWeek(Calendar.MONDAY);
            from.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            if (from.after(to)) {
                from.add(Calendar.DATE, -7);
            }
            if ("1".equals(value)) {
                to.setTimeInMillis(Long.MAX_VALUE / 2);
            } else {
                to = (Calendar) from.clone();
                from.add(Calendar.DATE, -7);
            }
        } else if ("3".equals(value)) {
            from.set(Calendar.DAY_OF_MONTH, 1);
            to = (Calendar) from.clone();
            from.add(Calendar.MONTH, -1);
        } else if ("4".equals(value)) {
            from.add(Calendar.MONTH, -3);
            to.setTimeInMillis(Long.MAX_VALUE / 2);
        } else {
            throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "筛选条件无效");
        }
        return new long[] {from.getTimeInMillis() / 1000, to.getTimeInMillis() / 1000};
    }

    // ---- daily practice ranking and praise

    /** GET class_id, date (yyyyMMdd): StudentRankResult(false)'s {title, ranks[]}, highest score first. */
    private Object dailyRanks(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        String date = req.require("date");
        List<Map<String, Object>> ranks = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : list(store.practice, "records")) {
            String id = Store.str(r, "studentId");
            Store.Student s = store.students.get(id);
            if (s == null || !c.studentIds.contains(id) || !date.equals(day(store.time(r.get("time"))))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("studentID", id);
            m.put("userName", s.userName);
            m.put("headPhoto", s.headPhoto);
            m.put("score", String.valueOf((int) Store.num(r, "score")));
            m.put("praisedCount", String.valueOf(given(praises, null, c.classId, date, id)));
            m.put("praisedStat", given(praises, req.teacher.userId, c.classId, date, id) > 0 ? 1 : 0);
            m.put("hurdleRightQuestionNum", String.valueOf((int) Store.num(r, "right")));
            m.put("hurdleSuccNum", String.valueOf((int) Store.num(r, "passed")));
            m.put("pkTotalNum", String.valueOf((int) Store.num(r, "pk")));
            m.put("pkSuccNum", String.valueOf((int) Store.num(r, "pkWins")));
            m.put("pKHurdleNum", String.valueOf((int) Store.num(r, "pk")));
            m.put("totalQuestionNum", String.valueOf((int) Store.num(r, "questions")));
            m.put("level", "Lv" + level(id, store.time(r.get("time"))));
            ranks.add(m);
        }
        Collections.sort(ranks, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Integer.parseInt((String) b.get("score")) - Integer.parseInt((String) a.get("score"));
            }
        });
        for (int i = 0; i < ranks.size(); i++) {
            ranks.get(i).put("rank", String.valueOf(i + 1));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("title", date.substring(4, 6).replaceFirst("^0", "") + "月" + date.substring(6).replaceFirst("^0", "")
                + "日自主练习排行榜");
        data.put("ranks", ranks);
        return data;
    }

    /** Level from all the practice score gathered up to that time: one level per 100 points. */
    private int level(String studentId, long until) {
        int total = 0;
        for (Map<String, Object> r : list(store.practice, "records")) {
            if (studentId.equals(Store.str(r, "studentId")) && store.time(r.get("time")) <= until) {
                total += (int) Store.num(r, "score");
            }
        }
        return 1 + total / 100;
    }

    /** GET class_id, date, student_id: one praise per teacher, student and day. */
    private Object praise(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        String date = req.require("date");
        String studentId = req.require("student_id");
        if (!c.studentIds.contains(studentId)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "该学生不在班群中");
        }
        if (given(praises, req.teacher.userId, c.classId, date, studentId) > 0) {
            throw new ApiHandler.ApiError(ALREADY_PRAISED, "已经给这个学生点过赞了");
        }
        praises.add(new String[] {req.teacher.userId, c.classId, date, studentId});
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("studentId", studentId);
        data.put("praisedCount", String.valueOf(given(praises, null, c.classId, date, studentId)));
        return data;
    }

    // ---- coins and diamonds

    /** POST {to_student, class_id}: CoinGiveResult; one coin per student a day, ten a teacher a day. */
    private Object grantCoin(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        String studentId = member(c, req.require("to_student"));
        String day = today();
        if (given(coins, req.teacher.userId, c.classId, day, studentId) > 0) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "今天已经向该同学发放过金币了");
        }
        int used = given(coins, req.teacher.userId, null, day, null);
        if (used >= DAILY_LIMIT) {
            throw new ApiHandler.ApiError(COIN_LIMIT, "今日金币已发完");
        }
        coins.add(new String[] {req.teacher.userId, c.classId, day, studentId});
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("studentId", studentId);
        data.put("coinCount", String.valueOf(given(coins, null, null, null, studentId)));
        data.put("remainCount", String.valueOf(DAILY_LIMIT - used - 1));
        return data;
    }

    /** POST {to_student, class_id}: DiamondGiveResult; one a student a day, ten a class a day. */
    private Object grantDiamond(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        String studentId = member(c, req.require("to_student"));
        String day = today();
        if (given(diamonds, null, c.classId, day, studentId) > 0) {
            throw new ApiHandler.ApiError(DIAMOND_GIVEN, "已经给TA发过钻石了");
        }
        int used = given(diamonds, req.teacher.userId, c.classId, day, null);
        if (used >= DAILY_LIMIT) {
            throw new ApiHandler.ApiError(DIAMONDS_USED_UP, "今日钻石已发完");
        }
        diamonds.add(new String[] {req.teacher.userId, c.classId, day, studentId});
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("studentId", studentId);
        data.put("remainCount", String.valueOf(DAILY_LIMIT - used - 1));
        data.put("totalCount", String.valueOf(DAILY_LIMIT));
        return data;
    }

    // ---- words

    /** GET class_id: StudentRankResult(true)'s data[], most words mastered first. */
    private Object wordRanks(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        String yesterday = day(store.now() - 86400);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (String id : c.studentIds) {
            Store.Student s = store.students.get(id);
            if (s == null) {
                continue;
            }
            int mastered = 0;
            int learned = 0;
            boolean reading = false;
            for (Map<String, Object> p : progressOf(id)) {
                reading = true;
                if (Store.num(p, "level") >= FULL_MASTERY) {
                    mastered++;
                }
                if (yesterday.equals(day(store.time(p.get("time"))))) {
                    learned++;
                }
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("studentID", id);
            m.put("userName", s.userName);
            m.put("headPhoto", s.headPhoto);
            m.put("userID", s.userId);
            m.put("hasMaster", String.valueOf(mastered));
            m.put("isReading", reading ? "1" : "0");
            m.put("yesterdayLearn", String.valueOf(learned));
            m.put("gainDiamond", given(diamonds, null, c.classId, today(), id) > 0 ? 1 : 0);
            rows.add(m);
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Integer.parseInt((String) b.get("hasMaster")) - Integer.parseInt((String) a.get("hasMaster"));
            }
        });
        return rows;
    }

    /** POST {student_id, class_id}: WordPackageListInfo: the wrong-words package (id 0) and the packages. */
    private Object wordPackages(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        String studentId = member(c, req.require("student_id"));
        List<Object> packages = new ArrayList<Object>();
        int mastered = 0;
        int learning = 0;
        int unlocked = 0;
        List<Map<String, Object>> all = list(store.practice, "packages");
        for (int i = 0; i < all.size(); i++) {
            Map<String, Object> p = all.get(i);
            List<Object> words = listOf(p.get("words"));
            int known = 0;
            int started = 0;
            for (Object w : words) {
                Map<String, Object> progress = progress(studentId, String.valueOf(w));
                if (progress != null) {
                    started++;
                    if (Store.num(progress, "level") >= FULL_MASTERY) {
                        known++;
                    }
                }
            }
            boolean open = i == 0 || started > 0;
            mastered += known;
            learning += started - known;
            unlocked += open ? 1 : 0;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", (int) Store.num(p, "id"));
            m.put("name", Store.str(p, "name"));
            m.put("imageUrl", Store.str(p, "imageUrl"));
            m.put("wordCount", words.size());
            m.put("unlockState", open ? 1 : 0);
            int rank = rank(known, words.size());
            m.put("rank", rank);
            m.put("rankName", RANK_NAMES[rank]);
            m.put("masteredCount", words.isEmpty() ? 0 : (double) known / words.size());
            packages.add(m);
        }
        Map<String, Object> wrong = new LinkedHashMap<String, Object>();
        wrong.put("id", 0);
        wrong.put("name", "错词本");
        wrong.put("imageUrl", "");
        wrong.put("wordCount", wrongWords(studentId).size());
        wrong.put("unlockState", 1);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("errorPackage", wrong);
        data.put("packages", packages);
        data.put("controlledWordCount", String.valueOf(mastered));
        data.put("notControlledWordCount", String.valueOf(learning));
        data.put("unlockedPackageCount", String.valueOf(unlocked));
        data.put("packageCount", String.valueOf(all.size()));
        return data;
    }

    /** POST {student_id, class_id, wp_id}: WordPackageDetailInfo; wp_id 0 = the wrong words. */
    private Object wordPackage(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        String studentId = member(c, req.require("student_id"));
        String packageId = req.require("wp_id");
        List<Object> words;
        if ("0".equals(packageId)) {
            words = new ArrayList<Object>(wrongWords(studentId));
        } else {
            words = null;
            for (Map<String, Object> p : list(store.practice, "packages")) {
                if (packageId.equals(String.valueOf((int) Store.num(p, "id")))) {
                    words = listOf(p.get("words"));
                }
            }
            if (words == null) {
                throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "词包不存在");
            }
        }
        List<Object> unlockedWords = new ArrayList<Object>();
        List<Object> lockedWords = new ArrayList<Object>();
        int known = 0;
        for (Object w : words) {
            Map<String, Object> progress = progress(studentId, String.valueOf(w));
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("unlocked", progress != null);
            m.put("word", String.valueOf(w));
            int level = progress == null ? 0 : (int) Store.num(progress, "level");
            m.put("wellKnown", level >= FULL_MASTERY);
            m.put("masteryLevel", level);
            m.put("fullMasteryLevel", FULL_MASTERY);
            if (level >= FULL_MASTERY) {
                known++;
            }
            (progress != null ? unlockedWords : lockedWords).add(m);
        }
        int rank = rank(known, words.size());
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("unlockedWords", unlockedWords);
        data.put("lockedWords", lockedWords);
        data.put("rank", rank);
        data.put("rankName", RANK_NAMES[rank]);
        data.put("nextRankName", RANK_NAMES[Math.min(rank + 1, RANK_NAMES.length - 1)]);
        data.put("wordsToNextRank", String.valueOf(Math.max(0, wordsFor(rank + 1, words.size()) - known)));
        data.put("masteredCount", known);
        data.put("wordCount", String.valueOf(words.size()));
        data.put("progressTotal", words.size());
        return data;
    }

    /** 0..3 by the share of the package's words mastered (a quarter, a half, all). */
    private static int rank(int known, int total) {
        for (int r = RANK_NAMES.length - 1; r > 0; r--) {
            if (total > 0 && known >= wordsFor(r, total)) {
                return r;
            }
        }
        return 0;
    }

    private static int wordsFor(int rank, int total) {
        return rank >= 3 ? total : (int) Math.ceil(total * (rank == 1 ? 0.25 : 0.5));
    }

    private List<Map<String, Object>> progressOf(String studentId) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : list(store.practice, "wordProgress")) {
            if (studentId.equals(Store.str(p, "studentId"))) {
                result.add(p);
            }
        }
        return result;
    }

    private Map<String, Object> progress(String studentId, String word) {
        for (Map<String, Object> p : progressOf(studentId)) {
            if (word.equals(Store.str(p, "word"))) {
                return p;
            }
        }
        return null;
    }

    private List<String> wrongWords(String studentId) {
        List<String> result = new ArrayList<String>();
        for (Map<String, Object> p : progressOf(studentId)) {
            if (Boolean.TRUE.equals(p.get("wrong"))) {
                result.add(Store.str(p, "word"));
            }
        }
        return result;
    }

    // ---- knowledge graph

    /** The student's knowledge graph page: the right rate per knowledge point of the class's homework. */
    private Object knowledgeGraph(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Teacher teacher = store.teacherOf(req.param("token"));
        if (teacher == null) {
            throw new ApiHandler.ApiError(ApiHandler.NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        req.teacher = teacher;
        Store.ClassGroup c = myClass(req, req.require("class_id"));
        String studentId = req.param("student_id");
        Map<String, int[]> byPoint = new LinkedHashMap<String, int[]>();
        Map<String, Object> info = map(store.bank, "questionInfo");
        for (Store.Homework h : store.homeworksOf(c.classId)) {
            for (Map.Entry<String, Map<String, String>> e : h.answers.entrySet()) {
                if (!studentId.isEmpty() && !studentId.equals(e.getKey())) {
                    continue;
                }
                for (String qid : h.questionIds) {
                    Store.Question q = store.questions.get(qid);
                    String given = e.getValue().get(qid);
                    String point = Store.str(map(info, qid), "knowledge");
                    int[] counts = byPoint.get(point);
                    if (counts == null) {
                        byPoint.put(point, counts = new int[2]);
                    }
                    counts[1]++;
                    if (q != null && given != null && given.trim().equalsIgnoreCase(q.answer.trim())) {
                        counts[0]++;
                    }
                }
            }
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><ul>");
        for (Map.Entry<String, int[]> e : byPoint.entrySet()) {
            String name = e.getKey();
            for (Map<String, Object> k : list(store.bank, "knowledge")) {
                if (name.equals(Store.str(k, "id"))) {
                    name = Store.str(k, "name");
                }
            }
            html.append("<li>").append(escape(name)).append(": ")
                    .append(Math.round(e.getValue()[0] * 100.0 / e.getValue()[1])).append("%</li>");
        }
        html.append("</ul></body></html>");
        try {
            return html.toString().getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- helpers

    /** Count of grants matching the non-null parts {teacherId, classId, day, studentId}. */
    private static int given(List<String[]> grants, String... match) {
        int n = 0;
        for (String[] g : grants) {
            boolean hit = true;
            for (int i = 0; i < match.length; i++) {
                if (match[i] != null && !match[i].equals(g[i])) {
                    hit = false;
                }
            }
            if (hit) {
                n++;
            }
        }
        return n;
    }

    private String today() {
        return day(store.now());
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(seconds * 1000));
    }

    private static double round(double d) {
        return Math.round(d * 1000) / 1000.0;
    }

    private String member(Store.ClassGroup c, String studentId) throws ApiHandler.ApiError {
        if (!c.studentIds.contains(studentId)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "该学生不在班群中");
        }
        return studentId;
    }

    private Store.ClassGroup myClass(ApiHandler.Req req, String classId) throws ApiHandler.ApiError {
        Store.ClassGroup c = store.classes.get(classId);
        if (c == null || !req.teacher.userId.equals(c.teacherId)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "班群不存在");
        }
        return c;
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
}
