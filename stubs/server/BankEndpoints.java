// Replacement of the app's backend server for local runs and tests: the question-bank tab's endpoints.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bank tab: textbooks, the synced and comprehensive pages, package lists and details, section
 * trees and topics, all read from the seeded bank (Store.bank) and the questions of the store.
 */
final class BankEndpoints {

    private final Store store;
    /** teacher userId -> ids of the packages and topics the teacher collected */
    private final Map<String, List<String>> collected = new LinkedHashMap<String, List<String>>();

    BankEndpoints(Store store, ApiHandler handler) {
        this.store = store;
        handler.route("v1_tiku/teacher/teachmaterial-textbook-teachingassist", false, true, this::textbooks);
        handler.route("v1_recommend/syn/get-syn-page", false, true, this::synPage);
        handler.route("v1_recommend/main/get-package-list", false, true, this::packageList);
        handler.route("v1_tiku/teaching-assist/coursesection", false, true, this::courseSections);
        handler.route("v1_tiku/package/get-package-details", false, true, this::packageDetails);
        handler.route("v1_tiku/topic/get-topic-details", false, true, this::topicDetails);
        handler.route("v1_tiku/topic/get-topic-list", false, true, this::topicList);
        handler.route("v1_tiku/course-section/get-question-with-recommend", false, true, this::sectionQuestions);
        handler.route("v1_tiku/course-section/question", false, true, this::sectionQuestions);
        handler.route("v1_recommend/comprehen/get-comprehen-page", false, true, this::comprehenPage);
        handler.route("v1_tiku/subject-choose-question/get-category", false, true, this::category);
        handler.route("v1_tiku/personal/collect-package", true, true, this::collect);
        handler.route("v1_tiku/center/knowledge", false, true, this::knowledgeTree);
        handler.route("v1_tiku/issue/list", false, true, this::issueList);
        handler.route("v1_tiku/knowledge/question", false, true, this::knowledgeQuestions);
        handler.route("v1_tiku/knowledge/get-question-with-recommend", false, true, this::knowledgeQuestions);
        handler.route("v1_tiku/issue/question", false, true, this::knowledgeQuestions);
        handler.route("v1_tiku/issue/get-question-with-recommend", false, true, this::knowledgeQuestions);
        handler.route("v1_tiku/paper-advance/get-filter", false, true, this::paperFilter);
        handler.route("v1_tiku/paper-advance/get", false, true, this::papers);
        handler.route("v1_tiku/subject-choose-question/get-preview-package", false, true, this::previewPackages);
        handler.route("v1_answer/teacher/get-error-answer-list", false, true, this::wrongBook);
    }

    // ---- textbooks

    /** TextbookListResponse: publishers of the teacher's subject > required books > teaching aids. */
    private Object textbooks(ApiHandler.Req req) {
        List<Object> publishers = new ArrayList<Object>();
        for (Map<String, Object> p : list(store.bank, "publishers")) {
            if (!Store.str(p, "subjectCode").equals(req.teacher.subjectCode)) {
                continue;
            }
            List<Object> books = new ArrayList<Object>();
            for (Map<String, Object> b : list(p, "books")) {
                List<Object> assists = new ArrayList<Object>();
                for (Map<String, Object> a : list(b, "assists")) {
                    assists.add(node(Store.str(a, "value"), Store.str(a, "name"), new ArrayList<Object>()));
                }
                books.add(node(Store.str(b, "value"), Store.str(b, "name"), assists));
            }
            publishers.add(node(Store.str(p, "value"), Store.str(p, "name"), books));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("publishers", publishers);
        m.put("textbooks", new ArrayList<Object>());
        return m;
    }

    private static Map<String, Object> node(String value, String name, List<Object> children) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("value", value);
        m.put("name", name);
        m.put("children", children);
        return m;
    }

    // ---- synced page

    /**
     * QuestionListInfo.groupList: one recommend group per package type of the book, the book's
     * chapters (or the "choose a textbook" entry) and its teaching aids.
     */
    private Object synPage(ApiHandler.Req req) {
        String book = req.param("jiaocai_id");
        List<Object> groupList = new ArrayList<Object>();
        Map<Integer, List<Object>> byType = new LinkedHashMap<Integer, List<Object>>();
        for (Map<String, Object> p : list(store.bank, "packages")) {
            if (Store.str(p, "book").equals(book)) {
                int type = (int) Store.num(p, "groupType");
                if (!byType.containsKey(type)) {
                    byType.put(type, new ArrayList<Object>());
                }
                byType.get(type).add(packageView(p));
            }
        }
        for (Map.Entry<Integer, List<Object>> e : byType.entrySet()) {
            Map<String, Object> group = new LinkedHashMap<String, Object>();
            group.put("groupName", groupName(e.getKey()));
            group.put("groupType", String.valueOf(e.getKey()));
            group.put("groupItems", e.getValue());
            groupList.add(entry("recommendGroup", group));
        }
        List<Object> chapters = new ArrayList<Object>();
        for (Map<String, Object> s : sectionsOf(book, "")) {
            chapters.add(sectionView(s, book));
        }
        if (findBook(book) == null) {
            Map<String, Object> none = new LinkedHashMap<String, Object>();
            none.put("noTextbook", true);
            chapters.add(none);
        } else if (chapters.isEmpty()) {
            Map<String, Object> empty = new LinkedHashMap<String, Object>();
            empty.put("isEmpty", true);
            chapters.add(empty);
        }
        Map<String, Object> sectionGroup = new LinkedHashMap<String, Object>();
        sectionGroup.put("sections", chapters);
        groupList.add(entry("sectionGroup", sectionGroup));
        Map<String, Object> b = findBook(book);
        List<Object> textbooks = new ArrayList<Object>();
        if (b != null) {
            for (Map<String, Object> a : list(b, "assists")) {
                Map<String, Object> t = new LinkedHashMap<String, Object>();
                t.put("textbookId", Store.str(a, "value"));
                t.put("textbookName", Store.str(a, "name"));
                textbooks.add(t);
            }
        }
        if (textbooks.isEmpty()) {
            Map<String, Object> empty = new LinkedHashMap<String, Object>();
            empty.put("isEmpty", true);
            textbooks.add(empty);
        }
        Map<String, Object> assistGroup = new LinkedHashMap<String, Object>();
        assistGroup.put("textbooks", textbooks);
        groupList.add(entry("assistGroup", assistGroup));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("groupList", groupList);
        return m;
    }

    private static Map<String, Object> entry(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, value);
        return m;
    }

    private static String groupName(int type) {
        switch (type) {
            case 31: return "名师同款";
            case 32: return "热点知识";
            case 33: return "课堂亮点";
            case 34: return "名校试卷";
            case 35: return "精选好卷";
            case 11: return "其他老师";
            default: return "关注与精选";
        }
    }

    /** RecommendGroupListInfo: the packages of one type for the book. */
    private Object packageList(ApiHandler.Req req) throws ApiHandler.ApiError {
        String type = req.require("group_type");
        String book = req.param("jiaocai_id");
        List<Object> groups = new ArrayList<Object>();
        for (Map<String, Object> p : list(store.bank, "packages")) {
            if (Store.str(p, "book").equals(book) && type.equals(String.valueOf((int) Store.num(p, "groupType")))) {
                groups.add(packageView(p));
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("groups", groups);
        return m;
    }

    /** QuestionGroup keys of a package. */
    private Map<String, Object> packageView(Map<String, Object> p) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", Store.str(p, "id"));
        m.put("groupId", Store.str(p, "id"));
        m.put("groupName", Store.str(p, "name"));
        m.put("name", Store.str(p, "name"));
        m.put("title", Store.str(p, "name"));
        m.put("groupType", (int) Store.num(p, "groupType"));
        m.put("type", (int) Store.num(p, "groupType"));
        m.put("questionCount", String.valueOf(strings(p, "questionIds").size()));
        m.put("teacherName", Store.str(p, "teacherName"));
        return m;
    }

    // ---- subject feature

    /** MainBankConfig.sections: the sections with questions of the teacher's subject, each up to its count. */
    private Object category(ApiHandler.Req req) {
        List<Object> sections = new ArrayList<Object>();
        for (Map<String, Object> p : list(store.bank, "publishers")) {
            if (!Store.str(p, "subjectCode").equals(req.teacher.subjectCode)) {
                continue;
            }
            for (Map<String, Object> b : list(p, "books")) {
                for (Map<String, Object> s : list(store.bank, "sections")) {
                    int count = questionsIn(Store.str(s, "id")).size();
                    if (Store.str(s, "book").equals(Store.str(b, "value")) && count > 0) {
                        Map<String, Object> m = new LinkedHashMap<String, Object>();
                        m.put("sectionId", Store.str(s, "id"));
                        m.put("name", Store.str(s, "name"));
                        m.put("sectionName", Store.str(s, "name"));
                        m.put("maxCount", count);
                        m.put("selectedCount", 0);
                        sections.add(m);
                    }
                }
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("sections", sections);
        return m;
    }

    /** PackageListResult: the section and each of its subsections with the packages placed there. */
    private Object previewPackages(ApiHandler.Req req) throws ApiHandler.ApiError {
        String section = req.require("coursesectionid");
        Map<String, Object> top = find(list(store.bank, "sections"), section);
        if (top == null) {
            throw new ApiHandler.ApiError(ApiHandler.NOT_FOUND, "章节不存在");
        }
        List<Map<String, Object>> sections = new ArrayList<Map<String, Object>>();
        sections.add(top);
        sections.addAll(sectionsOf(Store.str(top, "book"), section));
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> s : sections) {
            List<Object> packages = new ArrayList<Object>();
            for (Map<String, Object> p : list(store.bank, "packages")) {
                if (Store.str(p, "section").equals(Store.str(s, "id"))) {
                    packages.add(packageView(p));
                }
            }
            if (!packages.isEmpty()) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("sectionId", Store.str(s, "id"));
                item.put("sectionName", Store.str(s, "name"));
                item.put("packages", packages);
                items.add(item);
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("sectionItems", items);
        return m;
    }

    // ---- error book

    /**
     * HomeworkDetail page of a class's error book: the questions of its published homework within
     * the time (order_time 0 the last homework, 1 the last week, 2 this month, 3 this term, 4 all)
     * whose share of wrong answers reaches the rate (error_rate 0 20%, 1 50%, 2 70%, 3 any wrong).
     */
    @SuppressWarnings("unchecked")
    private Object wrongBook(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.ClassGroup c = store.classes.get(req.require("class_id"));
        if (c == null || !req.teacher.userId.equals(c.teacherId)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "班群不存在");
        }
        int time = num(req.param("order_time"));
        int rate = num(req.param("error_rate"));
        long now = store.now();
        long[] spans = {0, 7 * 86400L, 30 * 86400L, 180 * 86400L, Long.MAX_VALUE};
        double[] rates = {0.2, 0.5, 0.7, 0};
        List<Store.Homework> published = new ArrayList<Store.Homework>();
        for (Store.Homework h : store.homeworksOf(c.classId)) {
            if (h.publishTime <= now && (time == 0 ? published.isEmpty()
                    : now - h.publishTime <= spans[Math.min(time, spans.length - 1)])) {
                published.add(h);
            }
        }
        List<String> ids = new ArrayList<String>();
        Map<String, Integer> rightRates = new LinkedHashMap<String, Integer>();
        Map<String, String> homeworkIds = new LinkedHashMap<String, String>();
        List<String> revising = new ArrayList<String>();
        for (Store.Homework h : published) {
            for (String qid : h.questionIds) {
                int answered = 0;
                List<String> wrong = new ArrayList<String>();
                for (Map.Entry<String, Map<String, String>> a : h.answers.entrySet()) {
                    if (a.getValue().containsKey(qid)) {
                        answered++;
                        if (!rightAnswer(h, a.getKey(), qid)) {
                            wrong.add(a.getKey());
                        }
                    }
                }
                double share = answered == 0 ? 0 : wrong.size() / (double) answered;
                if (!wrong.isEmpty() && share >= rates[Math.min(rate, rates.length - 1)] && !ids.contains(qid)) {
                    ids.add(qid);
                    rightRates.put(qid, (int) Math.round(100 * (1 - share)));
                    homeworkIds.put(qid, h.homeworkId);
                    for (String sid : wrong) {
                        if (!revising.contains(sid)) {
                            revising.add(sid);
                        }
                    }
                }
            }
        }
        Map<String, Object> m = page(ids, num(req.param("page_num")), Math.max(1, num(req.param("page_size"))));
        for (Object v : (List<Object>) m.get("questionList")) {
            Map<String, Object> view = (Map<String, Object>) v;
            view.put("rightRate", rightRates.get(String.valueOf(view.get("questionId"))));
            view.put("homeworkId", homeworkIds.get(String.valueOf(view.get("questionId"))));
        }
        m.put("reviseStudentCount", String.valueOf(revising.size()));
        return m;
    }

    /** A submitted answer is right as given, or as the teacher corrected it (full marks). */
    private boolean rightAnswer(Store.Homework h, String studentId, String qid) {
        Map<String, Map<String, Object>> corrected = h.corrections.get(studentId);
        if (corrected != null && corrected.containsKey(qid)) {
            return Store.num(corrected.get(qid), "rate") >= 100;
        }
        Store.Question q = store.questions.get(qid);
        String given = h.answers.get(studentId).get(qid);
        return q != null && given != null && given.trim().equalsIgnoreCase(q.answer.trim());
    }

    // ---- comprehensive review

    /** PaperGroup.content: the paper source, the book's knowledge points and its hot-knowledge packages. */
    private Object comprehenPage(ApiHandler.Req req) {
        String book = req.param("jiaocai_id");
        List<Object> papers = new ArrayList<Object>();
        Map<String, Object> recommended = new LinkedHashMap<String, Object>();
        recommended.put("title", "名校试卷");
        recommended.put("type", "1");
        recommended.put("id", "1");
        papers.add(recommended);
        List<Object> points = new ArrayList<Object>();
        for (Map<String, Object> k : list(store.bank, "knowledge")) {
            Map<String, Object> section = find(list(store.bank, "sections"), Store.str(k, "section"));
            if (section != null && Store.str(section, "book").equals(book)) {
                points.add(knowledgeView(k));
            }
        }
        if (points.isEmpty()) {
            Map<String, Object> locked = new LinkedHashMap<String, Object>();
            locked.put("locked", true);
            points.add(locked);
        }
        Map<String, Object> sectionInfo = new LinkedHashMap<String, Object>();
        sectionInfo.put("title", "知识点");
        sectionInfo.put("showType", "1");
        sectionInfo.put("sections", points);
        List<Object> hot = new ArrayList<Object>();
        for (Map<String, Object> p : list(store.bank, "packages")) {
            if (Store.str(p, "book").equals(book) && (int) Store.num(p, "groupType") == 32) {
                hot.add(packageView(p));
            }
        }
        Map<String, Object> groupInfo = new LinkedHashMap<String, Object>();
        groupInfo.put("groupName", groupName(32));
        groupInfo.put("groupType", "32");
        groupInfo.put("groupItems", hot);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("paperList", papers);
        content.put("sectionInfo", sectionInfo);
        content.put("groupInfo", groupInfo);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("content", content);
        return m;
    }

    /** SectionInfo.SectionItem of a knowledge point with the number of its questions. */
    private Map<String, Object> knowledgeView(Map<String, Object> k) {
        String id = Store.str(k, "id");
        int count = 0;
        Map<String, Object> info = map(store.bank, "questionInfo");
        for (String qid : store.questions.keySet()) {
            if (Store.str(map(info, qid), "knowledge").equals(id)) {
                count++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", id);
        m.put("sectionId", id);
        m.put("knowId", id);
        m.put("name", Store.str(k, "name"));
        m.put("sectionName", Store.str(k, "name"));
        m.put("questionCount", count);
        m.put("subSections", new ArrayList<Object>());
        return m;
    }

    private List<Map<String, Object>> paperPackages() {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : list(store.bank, "packages")) {
            if ((int) Store.num(p, "groupType") == 34) {
                result.add(p);
            }
        }
        return result;
    }

    /** FilterData: the types, grades, years and cities the papers have, each list led by "all". */
    private Object paperFilter(ApiHandler.Req req) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("typeList", options(1, "paperType", "paperTypeName", "全部类型"));
        m.put("yearList", options(2, "year", "year", "全部年份"));
        m.put("cityList", options(3, "cityId", "cityName", "全部地区"));
        m.put("gradeList", options(4, "grade", "gradeName", "全部年级"));
        Store.School school = store.schools.get(req.teacher.schoolId);
        Map<String, Object> located = new LinkedHashMap<String, Object>();
        located.put("id", "");
        located.put("name", school == null ? "" : school.cityName);
        m.put("locatedCity", located);
        return m;
    }

    private List<Object> options(int filterType, String idKey, String nameKey, String all) {
        List<Object> result = new ArrayList<Object>();
        result.add(option(filterType, "0", all));
        List<String> seen = new ArrayList<String>();
        for (Map<String, Object> p : paperPackages()) {
            String id = Store.str(p, idKey);
            if (!seen.contains(id)) {
                seen.add(id);
                result.add(option(filterType, id, Store.str(p, nameKey)));
            }
        }
        return result;
    }

    private static Map<String, Object> option(int filterType, String id, String name) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", id);
        m.put("name", name);
        m.put("value", id);
        m.put("filterType", filterType);
        return m;
    }

    /** PaperListResult: the papers matching type, city, year, grade and "famous schools only", paged. */
    private Object papers(ApiHandler.Req req) {
        List<Object> matching = new ArrayList<Object>();
        for (Map<String, Object> p : paperPackages()) {
            if (matches(req.param("type"), Store.str(p, "paperType"))
                    && matches(req.param("city"), Store.str(p, "cityId"))
                    && matches(req.param("year"), Store.str(p, "year"))
                    && matches(req.param("grade"), Store.str(p, "grade"))
                    && (!"1".equals(req.param("isfamous")) || Boolean.TRUE.equals(p.get("famous")))) {
                Map<String, Object> paper = new LinkedHashMap<String, Object>();
                paper.put("id", Store.str(p, "id"));
                paper.put("name", Store.str(p, "name"));
                paper.put("questionCount", strings(p, "questionIds").size());
                List<Object> labels = new ArrayList<Object>();
                labels.add(Store.str(p, "year"));
                labels.add(Store.str(p, "cityName"));
                paper.put("labels", labels);
                matching.add(paper);
            }
        }
        int size = Math.max(1, num(req.param("page_size")));
        int from = Math.min(matching.size(), num(req.param("page_num")) * size);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("total", String.valueOf(matching.size()));
        m.put("papers", new ArrayList<Object>(matching.subList(from, Math.min(matching.size(), from + size))));
        return m;
    }

    private static boolean matches(String wanted, String value) {
        return wanted.isEmpty() || "0".equals(wanted) || wanted.equals(value);
    }

    // ---- sections

    /** SectionInfo: the chapter tree of a book (the parameter is the book or its teaching aid). */
    private Object courseSections(ApiHandler.Req req) throws ApiHandler.ApiError {
        String book = bookOf(req.require("teachingassist_id"));
        List<Object> sections = new ArrayList<Object>();
        for (Map<String, Object> s : sectionsOf(book, "")) {
            sections.add(sectionView(s, book));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("sections", sections);
        m.put("sectionList", sections);
        m.put("totalCount", String.valueOf(sections.size()));
        return m;
    }

    /** A book value, or the book a teaching aid belongs to. */
    private String bookOf(String value) {
        for (Map<String, Object> p : list(store.bank, "publishers")) {
            for (Map<String, Object> b : list(p, "books")) {
                if (Store.str(b, "value").equals(value)) {
                    return value;
                }
                for (Map<String, Object> a : list(b, "assists")) {
                    if (Store.str(a, "value").equals(value)) {
                        return Store.str(b, "value");
                    }
                }
            }
        }
        return value;
    }

    private Map<String, Object> findBook(String value) {
        for (Map<String, Object> p : list(store.bank, "publishers")) {
            for (Map<String, Object> b : list(p, "books")) {
                if (Store.str(b, "value").equals(value)) {
                    return b;
                }
            }
        }
        return null;
    }

    private List<Map<String, Object>> sectionsOf(String book, String parent) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : list(store.bank, "sections")) {
            if (Store.str(s, "book").equals(book) && Store.str(s, "parent").equals(parent)) {
                result.add(s);
            }
        }
        return result;
    }

    /** SectionInfo.SectionItem with its subsections and question counts. */
    private Map<String, Object> sectionView(Map<String, Object> s, String book) {
        String id = Store.str(s, "id");
        List<Object> children = new ArrayList<Object>();
        int count = 0;
        for (Map<String, Object> c : sectionsOf(book, id)) {
            Map<String, Object> child = sectionView(c, book);
            count += (Integer) child.get("questionCount");
            children.add(child);
        }
        count += questionsIn(id).size();
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", id);
        m.put("sectionId", id);
        m.put("knowId", id);
        m.put("name", Store.str(s, "name"));
        m.put("sectionName", Store.str(s, "name"));
        m.put("title", Store.str(s, "name"));
        m.put("questionCount", count);
        m.put("count", String.valueOf(count));
        m.put("isLeaf", children.isEmpty());
        m.put("level", Store.str(s, "parent").isEmpty() ? 1 : 2);
        m.put("children", children);
        m.put("subSections", children);
        return m;
    }

    /** Ids of the questions seeded into the section. */
    private List<String> questionsIn(String sectionId) {
        List<String> ids = new ArrayList<String>();
        Map<String, Object> info = map(store.bank, "questionInfo");
        for (String qid : store.questions.keySet()) {
            Map<String, Object> qi = map(info, qid);
            if (Store.str(qi, "section").equals(sectionId)) {
                ids.add(qid);
            }
        }
        return ids;
    }

    // ---- packages and topics

    /** HomeworkDetail of a package (or of a collected topic): its questions on one page. */
    private Object packageDetails(ApiHandler.Req req) throws ApiHandler.ApiError {
        String id = req.require("package_id");
        Map<String, Object> p = find(list(store.bank, "packages"), id);
        if (p == null) {
            p = find(list(store.bank, "topics"), id);
        }
        if (p == null) {
            throw new ApiHandler.ApiError(ApiHandler.NOT_FOUND, "题包不存在");
        }
        Map<String, Object> m = page(strings(p, "questionIds"), 0, 100);
        m.put("isCollected", collectedBy(req.teacher).contains(id));
        m.put("groupName", Store.str(p, "name"));
        m.put("title", Store.str(p, "name"));
        m.put("teacherName", Store.str(p, "teacherName"));
        return m;
    }

    /**
     * HomeworkDetail page of a section's questions (and those of its subsections), filtered by
     * question type (-1 all) and difficulty (empty or 0 all).
     */
    private Object sectionQuestions(ApiHandler.Req req) throws ApiHandler.ApiError {
        String section = req.require("coursesection_id");
        List<String> sections = new ArrayList<String>();
        sections.add(section);
        for (int i = 0; i < sections.size(); i++) {
            for (Map<String, Object> s : list(store.bank, "sections")) {
                if (Store.str(s, "parent").equals(sections.get(i))) {
                    sections.add(Store.str(s, "id"));
                }
            }
        }
        List<String> ids = new ArrayList<String>();
        for (String sid : sections) {
            ids.addAll(questionsIn(sid));
        }
        return filteredPage(ids, req);
    }

    /** The page of those questions that have the requested type and difficulty. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> filteredPage(List<String> ids, ApiHandler.Req req) {
        String type = req.param("question_type");
        String difficulty = req.param("difficulty");
        Map<String, Object> info = map(store.bank, "questionInfo");
        List<String> kept = new ArrayList<String>();
        for (String qid : ids) {
            Store.Question q = store.questions.get(qid);
            Map<String, Object> qi = map(info, qid);
            boolean typeOk = type.isEmpty() || "-1".equals(type) || "0".equals(type) || type.equals(q.type);
            boolean difficultyOk = difficulty.isEmpty() || "0".equals(difficulty)
                    || difficulty.equals(String.valueOf((int) Store.num(qi, "difficulty")));
            if (typeOk && difficultyOk) {
                kept.add(qid);
            }
        }
        Map<String, Object> m = page(kept, num(req.param("page_num")), Math.max(1, num(req.param("page_size"))));
        for (Object v : (List<Object>) m.get("questionList")) {
            Map<String, Object> view = (Map<String, Object>) v;
            view.put("recorders", recorders(String.valueOf(view.get("questionId")), req));
        }
        List<String> types = new ArrayList<String>();
        for (String qid : ids) {
            if (!types.contains(store.questions.get(qid).type)) {
                types.add(store.questions.get(qid).type);
            }
        }
        m.put("questionTypes", String.join(",", types));
        return m;
    }

    /** The voice explanations seeded for the question: {name, code (the audio's address), start (seconds)}. */
    private List<Object> recorders(String qid, ApiHandler.Req req) {
        List<Object> result = new ArrayList<Object>();
        for (Map<String, Object> r : list(map(map(store.bank, "questionInfo"), qid), "recorders")) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("name", Store.str(r, "name"));
            m.put("code", Store.str(r, "code").replace("{base}", req.baseUrl));
            m.put("start", (int) Store.num(r, "start"));
            result.add(m);
        }
        return result;
    }

    /** SectionInfo of a knowledge point: the point itself as the one leaf to open. */
    private Object knowledgeTree(ApiHandler.Req req) throws ApiHandler.ApiError {
        Map<String, Object> k = find(list(store.bank, "knowledge"), req.require("knowledge_id"));
        if (k == null) {
            throw new ApiHandler.ApiError(ApiHandler.NOT_FOUND, "知识点不存在");
        }
        Map<String, Object> point = knowledgeView(k);
        List<Object> sections = new ArrayList<Object>();
        sections.add(point);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("sections", sections);
        m.put("totalCount", String.valueOf(point.get("questionCount")));
        return m;
    }

    /** SectionInfo of the question types a knowledge point has, each with its count. */
    private Object issueList(ApiHandler.Req req) throws ApiHandler.ApiError {
        String knowledge = req.require("knowledge_id");
        Map<String, Object> info = map(store.bank, "questionInfo");
        Map<String, Map<String, Object>> byType = new LinkedHashMap<String, Map<String, Object>>();
        int total = 0;
        for (Store.Question q : store.questions.values()) {
            Map<String, Object> qi = map(info, q.questionId);
            if (!Store.str(qi, "knowledge").equals(knowledge)) {
                continue;
            }
            Map<String, Object> t = byType.get(q.type);
            if (t == null) {
                t = new LinkedHashMap<String, Object>();
                t.put("id", q.type);
                t.put("sectionId", q.type);
                t.put("name", Store.str(qi, "typeName"));
                t.put("sectionName", Store.str(qi, "typeName"));
                t.put("questionCount", 0);
                t.put("subSections", new ArrayList<Object>());
                byType.put(q.type, t);
            }
            t.put("questionCount", (Integer) t.get("questionCount") + 1);
            total++;
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("sections", new ArrayList<Object>(byType.values()));
        m.put("totalCount", String.valueOf(total));
        return m;
    }

    /** A page of a knowledge point's questions, of one issue (question type) when issue_id is given. */
    private Object knowledgeQuestions(ApiHandler.Req req) throws ApiHandler.ApiError {
        String knowledge = req.require("knowledge_id");
        String issue = req.param("issue_id");
        Map<String, Object> info = map(store.bank, "questionInfo");
        List<String> ids = new ArrayList<String>();
        for (Store.Question q : store.questions.values()) {
            if (Store.str(map(info, q.questionId), "knowledge").equals(knowledge)
                    && (issue.isEmpty() || issue.equals(q.type))) {
                ids.add(q.questionId);
            }
        }
        return filteredPage(ids, req);
    }

    /** HomeworkDetail keys of one page of questions: questionList, totalCount, pageIndex, pageCount. */
    private Map<String, Object> page(List<String> ids, int pageNum, int pageSize) {
        int from = Math.min(ids.size(), pageNum * pageSize);
        int to = Math.min(ids.size(), from + pageSize);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("questionList", questionViews(ids.subList(from, to)));
        m.put("totalCount", ids.size());
        m.put("pageIndex", pageNum);
        m.put("pageCount", Math.max(1, (ids.size() + pageSize - 1) / pageSize));
        return m;
    }

    private static int num(String s) {
        try {
            return s.isEmpty() ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** TopicBean: the topic, its questions and the other topics. */
    private Object topicDetails(ApiHandler.Req req) throws ApiHandler.ApiError {
        String id = req.require("topic_id");
        List<Map<String, Object>> topics = list(store.bank, "topics");
        Map<String, Object> t = find(topics, id);
        if (t == null) {
            throw new ApiHandler.ApiError(ApiHandler.NOT_FOUND, "专题不存在");
        }
        List<Object> related = new ArrayList<Object>();
        for (Map<String, Object> o : topics) {
            if (o != t) {
                related.add(topicView(o));
            }
        }
        Map<String, Object> topic = topicView(t);
        topic.put("isCollected", collectedBy(req.teacher).contains(id));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("topic", topic);
        m.put("questions", questionViews(strings(t, "questionIds")));
        m.put("relatedTopics", related);
        return m;
    }

    /** TopicListResult: every topic of the bank, its id as topicID. */
    private Object topicList(ApiHandler.Req req) {
        List<Object> result = new ArrayList<Object>();
        for (Map<String, Object> t : list(store.bank, "topics")) {
            Map<String, Object> m = topicView(t);
            m.put("topicID", Store.str(t, "id"));
            result.add(m);
        }
        return result;
    }

    private List<String> collectedBy(Store.Teacher teacher) {
        List<String> ids = collected.get(teacher.userId);
        if (ids == null) {
            ids = new ArrayList<String>();
            collected.put(teacher.userId, ids);
        }
        return ids;
    }

    /** POST {source_id, is_collect "1" | "0"}: a package or topic is collected or given up. */
    private Object collect(ApiHandler.Req req) throws ApiHandler.ApiError {
        String id = req.require("source_id");
        if (find(list(store.bank, "packages"), id) == null && find(list(store.bank, "topics"), id) == null) {
            throw new ApiHandler.ApiError(ApiHandler.NOT_FOUND, "题包不存在");
        }
        List<String> ids = collectedBy(req.teacher);
        ids.remove(id);
        if ("1".equals(req.param("is_collect"))) {
            ids.add(id);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("isCollected", ids.contains(id));
        return m;
    }

    private Map<String, Object> topicView(Map<String, Object> t) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", Store.str(t, "id"));
        m.put("topicId", Store.str(t, "id"));
        m.put("name", Store.str(t, "name"));
        m.put("desc", Store.str(t, "desc"));
        m.put("description", Store.str(t, "desc"));
        m.put("questionCount", strings(t, "questionIds").size());
        m.put("addTime", String.valueOf(store.time(t.get("addTime"))));
        return m;
    }

    /** QuestionItem keys of the stored questions, with where the bank puts them. */
    List<Object> questionViews(List<String> ids) {
        Map<String, Object> info = map(store.bank, "questionInfo");
        List<Object> result = new ArrayList<Object>();
        int no = 1;
        for (String qid : ids) {
            Store.Question q = store.questions.get(qid);
            if (q == null) {
                continue;
            }
            Map<String, Object> qi = map(info, qid);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            Map<String, Object> section = find(list(store.bank, "sections"), Store.str(qi, "section"));
            m.put("questionId", q.questionId);
            m.put("index", no++);
            m.put("questionType", num(q.type));
            m.put("category", q.type);
            m.put("content", q.content);
            m.put("answer", q.answer);
            m.put("difficulty", (int) Store.num(qi, "difficulty"));
            m.put("sectionId", Store.str(qi, "section"));
            m.put("sectionName", section == null ? "" : Store.str(section, "name"));
            result.add(m);
        }
        return result;
    }

    // ---- helpers

    private static Map<String, Object> find(List<Map<String, Object>> items, String id) {
        for (Map<String, Object> m : items) {
            if (Store.str(m, "id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        Object o = m.get(key);
        if (o instanceof List) {
            for (Object item : (List<Object>) o) {
                if (item instanceof Map) {
                    result.add((Map<String, Object>) item);
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<String> strings(Map<String, Object> m, String key) {
        List<String> result = new ArrayList<String>();
        Object o = m.get(key);
        if (o instanceof List) {
            for (Object item : (List<Object>) o) {
                result.add(String.valueOf(item));
            }
        }
        return result;
    }
}
