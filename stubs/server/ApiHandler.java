// Replacement of the app's backend server for local runs and tests: the request handler, one small method per endpoint.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Dispatches by path (without the leading '/') to the endpoint methods below. Every answer is the
 * envelope {"code": "0" | error code, "message": text, "data": ...} with HTTP 200; unknown paths
 * get the same envelope with HTTP 404; a byte[] answer (a file) is sent as it is. Request
 * parameters are read from the JSON or form body first, then from the query string. To add an
 * endpoint: write a method taking Req and returning the data, and register it in the constructor.
 */
final class ApiHandler implements HttpHandler {

    static final String OK = "0";
    static final String BAD_REQUEST = "10001";
    static final String NOT_LOGGED_IN = "10002";
    static final String WRONG_PASSWORD = "10003";
    static final String NO_ACCOUNT = "10004";
    static final String NOT_FOUND = "10404";
    static final String WRONG_METHOD = "10405";
    static final String SHOW_MESSAGE = "20014";
    static final String STAGE_MISMATCH = "21004";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    interface Endpoint {
        Object call(Req req) throws ApiError;
    }

    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Route {
        final boolean postOnly;
        final boolean needsLogin;
        final Endpoint endpoint;

        Route(boolean postOnly, boolean needsLogin, Endpoint endpoint) {
            this.postOnly = postOnly;
            this.needsLogin = needsLogin;
            this.endpoint = endpoint;
        }
    }

    /** One request: its verb, query, parsed body, the base URL it came in on, and the caller. */
    static final class Req {
        String method;
        String path;
        String baseUrl;
        final Map<String, String> query = new LinkedHashMap<String, String>();
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        Store.Teacher teacher;
        String token;
        /** File parts of a multipart upload, by part name. */
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        /** Body value first, then query value; "" when absent. */
        String param(String name) {
            Object v = body.get(name);
            if (v == null) {
                v = query.get(name);
            }
            return v == null ? "" : String.valueOf(v).trim();
        }

        String require(String name) throws ApiError {
            String v = param(name);
            if (v.isEmpty()) {
                throw new ApiError(BAD_REQUEST, "缺少参数 " + name);
            }
            return v;
        }
    }

    private final Store store;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private final boolean log;

    ApiHandler(Store store, boolean log) {
        this.store = store;
        this.log = log;
        // start and session
        route("v1_user/teacher/login", true, false, this::login);
        route("v1_user/student/login-out", false, true, this::logout);
        route("v1_user/teacher/login-out", false, true, this::logout);
        route("v1_user/teacher/get-info", false, true, this::userInfo);
        route("v1_user/teacher/update-info", true, true, this::updateInfo);
        route("v1_common/version/check-version", false, false, this::checkVersion);
        route("v1_common/teacher-log/triger", false, false, this::deviceLog);
        route("v1_user/resource/get-list", false, false, this::resources);
        // workbench tab
        route("v1_common/global-info/get-teacher-global-info", false, false, this::globalInfo);
        route("v2_activity/red-pkg/pre-list", false, true, this::redPacket);
        route("v1_activity/teacher-certification/switch-info", false, true, this::taskCard);
        route("v1_class/teacher/get-class-list", false, true, this::classList);
        route("v1_class/teacher/get-my-class", false, true, this::myClasses);
        route("v1_class/teacher/create-class", true, true, this::createClass);
        route("v1_class/teacher/transfer-class", true, true, this::transferClass);
        // bank tab
        route("v1_recommend/main/banner", false, true, this::banner);
        route("v1_tiku/subject-choose-question/get-category-state", false, true, this::categoryState);
        // profile tab
        route("v1_common/global-info/get-teacher-ext", false, true, this::teacherExt);
        // the other areas register their endpoints here, one line each
        new AccountEndpoints(store, this);
        new SystemEndpoints(store, this);
        new BankEndpoints(store, this);
        new HomeworkEndpoints(store, this);
        new ProfileEndpoints(store, this);
        new ActivityEndpoints(store, this);
        new ClassEndpoints(store, this);
        new ResultEndpoints(store, this);
        new CorrectionEndpoints(store, this);
        new BasketEndpoints(store, this);
        new StudentEndpoints(store, this);
    }

    void route(String path, boolean postOnly, boolean needsLogin, Endpoint endpoint) {
        routes.put(path, new Route(postOnly, needsLogin, endpoint));
    }

    /** The endpoint registered for a path so far, or null; an area can hand on what isn't its own. */
    Endpoint endpointOf(String path) {
        Route r = routes.get(path);
        return r == null ? null : r.endpoint;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Map<String, Object> envelope;
        Req req = new Req();
        try {
            read(exchange, req);
            Route route = routes.get(req.path);
            if (route == null) {
                status = 404;
                throw new ApiError(NOT_FOUND, "没有这个接口: " + req.path);
            }
            if (route.postOnly && !"POST".equals(req.method)) {
                status = 405;
                throw new ApiError(WRONG_METHOD, "请使用 POST");
            }
            Object data;
            synchronized (store) {
                req.token = req.param("token");
                req.teacher = store.teacherOf(req.token);
                if (route.needsLogin && req.teacher == null) {
                    throw new ApiError(NOT_LOGGED_IN, "登录已失效，请重新登录");
                }
                data = route.endpoint.call(req);
            }
            if (data instanceof byte[]) {
                // a file (download/...): sent as it is, without the envelope
                byte[] file = (byte[]) data;
                exchange.getResponseHeaders().set("Content-Type",
                        req.path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
                exchange.sendResponseHeaders(200, file.length);
                OutputStream out = exchange.getResponseBody();
                try {
                    out.write(file);
                } finally {
                    out.close();
                }
                return;
            }
            envelope = envelope(OK, "", data);
        } catch (ApiError e) {
            envelope = envelope(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            status = 500;
            envelope = envelope("10500", "服务器错误: " + e, null);
        }
        byte[] bytes = Json.write(envelope).getBytes(UTF8);
        if (log) {
            System.err.println("[server] " + req.method + " " + req.path
                    + " -> " + status + " " + envelope.get("code"));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static Map<String, Object> envelope(String code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data == null ? new LinkedHashMap<String, Object>() : data);
        return m;
    }

    private static void read(HttpExchange exchange, Req req) throws IOException, ApiError {
        req.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = exchange.getRequestURI().getRawPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        req.path = path;
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        req.baseUrl = "http://" + host + "/";
        decodeForm(exchange.getRequestURI().getRawQuery(), req.query);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            ProfileEndpoints.readMultipart(exchange.getRequestBody(), type, req);
            return;
        }
        String text = readText(exchange.getRequestBody());
        if (!text.trim().isEmpty()) {
            if (type != null && type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")) {
                Map<String, String> form = new LinkedHashMap<String, String>();
                decodeForm(text, form);
                req.body.putAll(form);
            } else {
                Map<String, Object> json = Json.parseObject(text);
                if (json == null) {
                    throw new ApiError(BAD_REQUEST, "请求内容不是 JSON 对象");
                }
                req.body = json;
            }
        }
    }

    /** Splits k=v&k=v; values the app sends unencoded are kept as they are when they don't decode. */
    private static void decodeForm(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), UTF8);
    }

    // ======================================================================== start and session

    /** POST {loginName | mobile, password}: checks the stored account and opens a session. */
    private Object login(Req req) throws ApiError {
        String loginName = req.param("loginName");
        if (loginName.isEmpty()) {
            loginName = req.param("mobile");
        }
        String password = req.param("password");
        if (loginName.isEmpty() || password.isEmpty()) {
            throw new ApiError(BAD_REQUEST, "请输入账号和密码");
        }
        Store.Teacher t = store.findByLogin(loginName);
        if (t == null) {
            throw new ApiError(NO_ACCOUNT, "该账号尚未注册");
        }
        if (!t.password.equals(password)) {
            throw new ApiError(WRONG_PASSWORD, "密码错误，请重新输入");
        }
        return profile(userView(t, store.openSession(t), req));
    }

    /** The app's subject codes, by code. */
    private static final String[] SUBJECT_NAMES = {"数学", "语文", "英语", "物理", "化学", "生物", "历史", "地理", "政治", "信息技术"};

    /**
     * POST any of {subject, grade_part}, {school_id}, {city_id, school_name}: changes those fields of
     * the teacher and answers the changed user.
     */
    private Object updateInfo(Req req) throws ApiError {
        Store.Teacher t = req.teacher;
        String subject = req.param("subject");
        if (!subject.isEmpty()) {
            int code;
            try {
                code = Integer.parseInt(subject);
            } catch (NumberFormatException e) {
                code = -1;
            }
            if (code < 0 || code >= SUBJECT_NAMES.length) {
                throw new ApiError(SHOW_MESSAGE, "学科不存在");
            }
            t.subjectCode = subject;
            t.subjectName = SUBJECT_NAMES[code];
        }
        String userName = req.param("user_name");
        if (!userName.isEmpty()) {
            t.userName = userName;
        }
        String gradePart = req.param("grade_part");
        if (!gradePart.isEmpty()) {
            if (!gradePart.matches("[123]")) {
                throw new ApiError(SHOW_MESSAGE, "学段不存在");
            }
            t.gradePart = gradePart;
        }
        String schoolId = req.param("school_id");
        if (!schoolId.isEmpty()) {
            if (!store.schools.containsKey(schoolId)) {
                throw new ApiError(SHOW_MESSAGE, "学校不存在");
            }
            t.schoolId = schoolId;
        }
        if (schoolId.isEmpty() && !req.param("school_name").isEmpty()) {
            t.schoolId = AccountEndpoints.school(store, req.param("school_name"), req.require("city_id")).id;
        }
        return profile(userView(t, req.token, req));
    }

    /** ProfileResult's payload: the user under "userItem". */
    private static Object profile(Object user) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userItem", user);
        return m;
    }

    /** Ends the session of the token. */
    private Object logout(Req req) {
        store.closeSession(req.token);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", req.teacher.userId);
        return m;
    }

    /** The logged-in teacher (the UserItem of ProfileResult). */
    private Object userInfo(Req req) {
        return profile(userView(req.teacher, req.token, req));
    }

    /** The stored version record; downloadUrl points at this server. Works without login. */
    private Object checkVersion(Req req) throws ApiError {
        if (store.version.isEmpty()) {
            throw new ApiError(SHOW_MESSAGE, "暂无版本信息");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("type", Store.str(store.version, "type"));
        m.put("version", Store.str(store.version, "version"));
        m.put("name", Store.str(store.version, "name"));
        m.put("pubDate", Store.str(store.version, "pubDate"));
        m.put("newFeature", Store.str(store.version, "newFeature"));
        m.put("description", Store.str(store.version, "description"));
        String file = Store.str(store.version, "file");
        m.put("downloadUrl", file.isEmpty() ? "" : req.baseUrl + "download/" + file);
        return m;
    }

    /** Records the device report (brand, OS version, model, SDK) with the caller, if any. */
    private Object deviceLog(Req req) {
        Map<String, String> entry = new LinkedHashMap<String, String>();
        entry.put("userId", req.teacher == null ? "" : req.teacher.userId);
        entry.put("mobileBrand", req.param("mobileBrand"));
        entry.put("mobileVersion", req.param("mobileVersion"));
        entry.put("mobileModel", req.param("mobileModel"));
        entry.put("mobileSDK", req.param("mobileSDK"));
        entry.put("appVersion", req.param("version"));
        entry.put("channel", req.param("channel"));
        entry.put("time", String.valueOf(store.now()));
        store.deviceLogs.add(entry);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("logId", store.deviceLogs.size());
        return m;
    }

    /** Asset locations of AssetsConfig, from the seed's appConfig ({base} = this server). */
    private Object resources(Req req) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String key : new String[] {"tiku_js", "tiku_css", "android_teacher_assets"}) {
            m.put(key, based(Store.str(store.appConfig, key), req));
        }
        return m;
    }

    // ======================================================================== workbench tab

    /** EarnGoldInfo: hasEntry when an activity is running now and a teacher is logged in. */
    private Object globalInfo(Req req) {
        Store.Activity running = null;
        long now = store.now();
        for (Store.Activity a : store.activities) {
            if (a.start <= now && now < a.end) {
                running = a;
                break;
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("hasEntry", req.teacher != null && running != null);
        m.put("activityId", running == null ? "" : running.activityId);
        m.put("activityTitle", running == null ? "" : running.title);
        return m;
    }

    /** RedPkgOpenResult: the teacher's first unopened red packet. */
    private Object redPacket(Req req) {
        Store.RedPacket found = null;
        for (Store.RedPacket r : store.redPackets) {
            if (!r.opened && req.teacher.userId.equals(r.teacherId)) {
                found = r;
                break;
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("hasRedPkg", found != null);
        m.put("pkgId", found == null ? "" : found.pkgId);
        m.put("desc", found == null ? "" : found.desc);
        m.put("totalCoin", found == null ? "" : found.totalCoin);
        m.put("showPopup", found != null);
        return m;
    }

    /** TaskCardData: the certification card while the teacher is not certified, else no card. */
    private Object taskCard(Req req) {
        Map<String, Object> card = new LinkedHashMap<String, Object>();
        if (req.teacher.authState != 1) {
            for (String key : new String[] {"title", "desc", "url", "imageUrl"}) {
                card.put(key, based(Store.str(store.taskCard, key), req));
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("cardInfo", card);
        return m;
    }

    /** ClassListBean / ClassListInfo: own classes and classes being handed over either way. */
    private Object classList(Req req) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("gradePart", req.teacher.gradePart);
        List<Object> list = new ArrayList<Object>();
        for (Store.ClassGroup c : store.classesOf(req.teacher.userId)) {
            list.add(classView(c, req.teacher));
        }
        m.put("list", list);
        return m;
    }

    /** ClassListBean for the class cache: only the classes the teacher owns. */
    private Object myClasses(Req req) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("gradePart", req.teacher.gradePart);
        List<Object> list = new ArrayList<Object>();
        for (Store.ClassGroup c : store.classesOf(req.teacher.userId)) {
            if (req.teacher.userId.equals(c.teacherId)) {
                list.add(classView(c, req.teacher));
            }
        }
        m.put("list", list);
        return m;
    }

    /** POST {grade, class_name}: the grade must belong to the teacher's stage; names are unique per grade. */
    private Object createClass(Req req) throws ApiError {
        String grade = req.require("grade");
        String name = req.require("class_name");
        if (!gradeInStage(grade, req.teacher.gradePart)) {
            throw new ApiError(STAGE_MISMATCH, "当前学段不能创建该年级的班级");
        }
        for (Store.ClassGroup c : store.classesOf(req.teacher.userId)) {
            if (req.teacher.userId.equals(c.teacherId) && grade.equals(c.gradeType) && name.equals(c.className)) {
                throw new ApiError(SHOW_MESSAGE, "该年级已有同名班级");
            }
        }
        return classView(store.createClass(req.teacher, grade, name), req.teacher);
    }

    /**
     * POST {to_teacher_id, class_id, status, is_my_class}. is_my_class "1": the owner hands the class
     * to to_teacher_id (status "1") or withdraws the hand-over (status "0"). "0": the receiver accepts
     * (status "1", becomes the owner) or refuses (status "0").
     */
    private Object transferClass(Req req) throws ApiError {
        Store.ClassGroup c = store.classes.get(req.require("class_id"));
        if (c == null) {
            throw new ApiError(SHOW_MESSAGE, "班级不存在");
        }
        boolean accept = "1".equals(req.require("status"));
        String me = req.teacher.userId;
        if ("1".equals(req.param("is_my_class"))) {
            if (!me.equals(c.teacherId)) {
                throw new ApiError(SHOW_MESSAGE, "这不是你的班级");
            }
            if (accept) {
                Store.Teacher to = store.teachers.get(req.require("to_teacher_id"));
                if (to == null || to.userId.equals(me)) {
                    throw new ApiError(SHOW_MESSAGE, "找不到接收的老师");
                }
                c.transferTo = to.userId;
            } else {
                c.transferTo = null;
            }
        } else {
            if (!me.equals(c.transferTo)) {
                throw new ApiError(SHOW_MESSAGE, "该班级没有转交给你");
            }
            if (accept) {
                c.teacherId = me;
            }
            c.transferTo = null;
        }
        return classView(c, req.teacher);
    }

    // ======================================================================== bank tab

    /** HomePageBean: seed banners; the bank entry counts the questions of the teacher's subject. */
    private Object banner(Req req) {
        List<Object> pictures = new ArrayList<Object>();
        for (Map<String, Object> b : store.banners) {
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            p.put("image", based(Store.str(b, "image"), req));
            p.put("type", (int) Store.num(b, "type"));
            p.put("url", based(Store.str(b, "url"), req));
            p.put("topicID", Store.str(b, "topicID"));
            pictures.add(p);
        }
        int count = 0;
        for (Store.Question q : store.questions.values()) {
            if (q.subjectCode.equals(req.teacher.subjectCode)) {
                count++;
            }
        }
        Map<String, Object> bank = new LinkedHashMap<String, Object>();
        bank.put("type", 0);
        bank.put("isNew", 0);
        bank.put("count", count);
        bank.put("updateTime", String.valueOf(store.startTime));
        List<Object> buttons = new ArrayList<Object>();
        buttons.add(bank);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("topPicture", pictures);
        m.put("middleBtn", buttons);
        return m;
    }

    /** MainBankConfig: the seed category of the teacher's subject and stage; type 0 (none) otherwise. */
    private Object categoryState(Req req) {
        Map<String, Object> found = null;
        for (Map<String, Object> c : store.categories) {
            if (Store.str(c, "subjectCode").equals(req.teacher.subjectCode)
                    && Store.str(c, "gradePart").equals(req.teacher.gradePart)) {
                found = c;
                break;
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("categoryType", found == null ? 0 : (int) Store.num(found, "categoryType"));
        m.put("categoryName", found == null ? "" : Store.str(found, "categoryName"));
        m.put("normalImage", found == null ? "" : Store.str(found, "normalImage"));
        m.put("selectedImage", found == null ? "" : Store.str(found, "selectedImage"));
        m.put("sections", new ArrayList<Object>());
        return m;
    }

    // ======================================================================== profile tab

    /** ProfileData: level from experience (100 per level), certification state, seed links. */
    private Object teacherExt(Req req) {
        Store.Teacher t = req.teacher;
        int level = 1 + t.exp / 100;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("avatarUrl", based(t.headPhoto, req));
        m.put("level", "Lv" + level);
        m.put("levelExp", String.valueOf(level * 100));
        m.put("totalExp", String.valueOf(t.exp));
        m.put("teacherType", t.teacherType);
        m.put("authState", t.authState);
        m.put("authTitle", authTitle(t.authState));
        List<Object> others = new ArrayList<Object>();
        for (Map.Entry<String, Object> e : store.links.entrySet()) {
            if (!(e.getValue() instanceof Map)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> link = (Map<String, Object>) e.getValue();
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("title", Store.str(link, "title"));
            item.put("desc", Store.str(link, "desc"));
            item.put("url", based(Store.str(link, "url"), req));
            item.put("type", (int) Store.num(link, "type"));
            if ("otherItems".equals(Store.str(link, "slot"))) {
                others.add(item);
            } else {
                m.put(e.getKey(), item);
            }
        }
        m.put("otherItems", others);
        m.put("recommendTeacherItem", ProfileEndpoints.recommendItem(store, t));
        return m;
    }

    // ======================================================================== views

    /** A teacher in the keys of the app's UserItem (no password). */
    private Map<String, Object> userView(Store.Teacher t, String token, Req req) {
        Store.School school = store.schools.get(t.schoolId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", t.userId);
        m.put("token", token);
        m.put("loginName", t.loginName);
        m.put("phone", t.loginName);
        m.put("userName", t.userName);
        m.put("sex", t.sex);
        m.put("subjectCode", t.subjectCode);
        m.put("subjectName", t.subjectName);
        m.put("subject", t.subjectCode);
        m.put("gradePart", t.gradePart);
        m.put("school", t.schoolId);
        m.put("schoolName", school == null ? "" : school.name);
        m.put("city", school == null ? "" : school.cityId);
        m.put("headPhoto", based(t.headPhoto, req));
        m.put("headPhotoUrl", based(t.headPhoto, req));
        m.put("avatarUrl", based(t.headPhoto, req));
        m.put("authenticationStatus", String.valueOf(t.authState));
        m.put("teacherType", t.teacherType);
        return m;
    }

    /**
     * A class in the keys of the app's ClassInfoItem, seen by one teacher: status 0 = own class,
     * 1 = own class being handed over (teacherInfo = receiver), 2 = being handed to the viewer
     * (teacherInfo = owner).
     */
    Map<String, Object> classView(Store.ClassGroup c, Store.Teacher viewer) {
        Store.Teacher owner = store.teachers.get(c.teacherId);
        int status = viewer.userId.equals(c.teacherId) ? (c.transferTo == null ? 0 : 1) : 2;
        Store.Teacher other = status == 1 ? store.teachers.get(c.transferTo) : owner;
        Map<String, Object> teacherInfo = new LinkedHashMap<String, Object>();
        teacherInfo.put("teacherId", other == null ? "" : other.userId);
        teacherInfo.put("teacherName", other == null ? "" : other.userName);

        long now = store.now();
        List<Object> recent = new ArrayList<Object>();
        int published = 0;
        int questions = 0;
        int unpublished = 0;
        int submissions = 0;
        double rateSum = 0;
        int rated = 0;
        for (Store.Homework h : store.homeworksOf(c.classId)) {
            if (h.publishTime > now) {
                unpublished++;
                continue;
            }
            published++;
            questions += h.questionIds.size();
            submissions += h.answers.size();
            double rate = store.rightRate(h);
            if (rate >= 0) {
                rateSum += rate;
                rated++;
            }
            if (recent.size() < 3) {
                recent.add(homeworkView(h, c, owner));
            }
        }
        int possible = published * c.studentIds.size();
        List<Object> statistics = new ArrayList<Object>();
        statistics.add(pair("正确率", rated == 0 ? "" : fraction(rateSum / rated)));
        statistics.add(pair("作业", String.valueOf(published)));
        statistics.add(pair("提交率", possible == 0 ? "" : fraction((double) submissions / possible)));
        // the class page's header: the same rates as numbers, and the questions assigned
        List<Object> statList = new ArrayList<Object>();
        statList.add(pair("正确率", rated == 0 ? "0" : fraction(rateSum / rated)));
        statList.add(pair("题目", String.valueOf(questions)));
        statList.add(pair("提交率", possible == 0 ? "0" : fraction((double) submissions / possible)));

        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("classId", c.classId);
        m.put("className", c.className);
        m.put("classCode", c.classCode);
        m.put("groupId", c.classId);
        m.put("groupName", c.className);
        m.put("groupCode", c.classCode);
        m.put("groupNo", c.classCode);
        m.put("gradeType", c.gradeType);
        m.put("grade", c.gradeType);
        m.put("gradeCode", c.gradeType);
        m.put("gradeId", toInt(c.gradeType));
        m.put("subject", owner == null ? "" : owner.subjectCode);
        m.put("subjectCode", owner == null ? 0 : toInt(owner.subjectCode));
        m.put("status", status);
        m.put("transferStatus", status);
        // the class page leaves out classes of type 1 and 2: the hand-over states of status
        m.put("type", status);
        m.put("classType", c.classType);
        m.put("learnMode", c.classType);
        m.put("teacherInfo", teacherInfo);
        m.put("studentCount", String.valueOf(c.studentIds.size()));
        m.put("avatarUrl", c.image);
        m.put("headPhoto", c.image);
        m.put("classImage", c.image);
        m.put("createTime", String.valueOf(c.createTime));
        m.put("unpublishedCount", unpublished);
        m.put("statistics", statistics);
        m.put("statList", statList);
        m.put("headUrl", c.image);
        m.put("homeworks", recent);
        return m;
    }

    /** A homework in the keys of the app's HomeworkItem: status 0 scheduled, 1 open, 2 ended. */
    private Map<String, Object> homeworkView(Store.Homework h, Store.ClassGroup c, Store.Teacher owner) {
        long now = store.now();
        double rate = store.rightRate(h);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("homeworkId", h.homeworkId);
        m.put("classId", h.classId);
        m.put("title", h.title);
        m.put("publishTime", h.publishTime);
        m.put("createTime", h.publishTime);
        m.put("endTime", h.endTime);
        m.put("deadline", h.endTime);
        m.put("orderId", h.orderId);
        m.put("studentCount", c.studentIds.size());
        m.put("submitCount", h.answers.size());
        m.put("totalStudentCount", c.studentIds.size());
        m.put("submittedCount", h.answers.size());
        m.put("rightRate", rate < 0 ? 0.0 : round(rate));
        m.put("status", h.publishTime > now ? 0 : now < h.endTime ? 1 : 2);
        m.put("questionCount", String.valueOf(h.questionIds.size()));
        m.put("subjectId", owner == null ? "" : owner.subjectCode);
        m.put("isTimer", h.publishTime > now);
        return m;
    }

    // ======================================================================== helpers

    private static Map<String, Object> pair(String name, String value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("name", name);
        m.put("value", value);
        return m;
    }

    private static String authTitle(int state) {
        switch (state) {
            case 1: return "已认证";
            case 2: return "认证未通过";
            case 3: return "认证审核中";
            default: return "去认证";
        }
    }

    /** Grade codes per stage: 1 primary (1-6), 2 junior (7-9), 3 senior (10-12). */
    private static boolean gradeInStage(String grade, String gradePart) {
        int g = toInt(grade);
        int part = toInt(gradePart);
        return (part == 1 && g >= 1 && g <= 6) || (part == 2 && g >= 7 && g <= 9)
                || (part == 3 && g >= 10 && g <= 12);
    }

    private static String fraction(double d) {
        return String.format(Locale.ROOT, "%.3f", d);
    }

    private static double round(double d) {
        return Math.round(d * 1000) / 1000.0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Seed values may start with {base}, which stands for this server's address. */
    private static String based(String value, Req req) {
        return value == null ? "" : value.replace("{base}", req.baseUrl);
    }
}
