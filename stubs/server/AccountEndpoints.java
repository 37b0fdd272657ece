// Replacement of the app's backend server for local runs and tests: registration, SMS codes, regions and schools, password check.
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A new account: verify-mobile, send-mobile-code (the code goes to the store's SMS outbox, which
 * stands in for the phone), register (the code, password, school by name, stage, subject and a
 * first class; then the account logs in as any other). Regions: verify-city-data names the address
 * of the region tree; the schools of a region; a password check before the subject is changed.
 */
public final class AccountEndpoints {

    private static final String[] SUBJECT_NAMES = {"数学", "语文", "英语", "物理", "化学", "生物", "历史", "地理", "政治", "信息技术"};
    private static final int CODE_SECONDS = 60;

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    AccountEndpoints(Store store, ApiHandler handler) {
        this.store = store;
        handler.route("v1_user/teacher/verify-mobile", false, false, this::verifyMobile);
        handler.route("v1_user/teacher/send-mobile-code", false, false, this::sendCode);
        handler.route("v1_user/teacher/register", true, false, this::register);
        handler.route("v1_common/city/verify-city-data", false, false, this::cityVersion);
        handler.route("v1_common/city/get-city-data", false, false, this::cityData);
        handler.route("v1_user/school/get-teacher-school", false, false, this::schools);
        handler.route("v1_user/teacher/verify-password", true, true, this::verifyPassword);
    }

    /** The last SMS code the server sent to the phone number, or null (what the phone would show). */
    public static String sentCode(BackendServer server, String mobile) {
        Store store = server.getStore();
        synchronized (store) {
            return store.smsCodes.get(mobile);
        }
    }

    /** {mobile, verify_exist}: with verify_exist 1 a registered number is refused, with 0 an unknown one. */
    private Object verifyMobile(ApiHandler.Req req) throws ApiHandler.ApiError {
        String mobile = mobile(req);
        boolean exists = store.findByLogin(mobile) != null;
        if ("1".equals(req.param("verify_exist")) && exists) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "该手机号已注册");
        }
        if ("0".equals(req.param("verify_exist")) && !exists) {
            throw new ApiHandler.ApiError(ApiHandler.NO_ACCOUNT, "该账号尚未注册");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("mobile", mobile);
        m.put("exist", exists ? 1 : 0);
        return m;
    }

    /** {mobile, sms_type}: a new 6-digit code for the number, at most one a minute (TokenResult keys). */
    private Object sendCode(ApiHandler.Req req) throws ApiHandler.ApiError {
        String mobile = mobile(req);
        long now = store.now();
        Long last = store.smsTimes.get(mobile);
        if (last != null && now - last < CODE_SECONDS) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "验证码已发送，请稍后再试");
        }
        store.smsCodes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
        store.smsTimes.put(mobile, now);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("currectTime", String.valueOf(now));
        m.put("lastTime", String.valueOf(now + CODE_SECONDS));
        m.put("token", "");
        return m;
    }

    /**
     * POST {mobile, code, password, school_name, grade_part, subject, grade, class_name}: creates the
     * teacher (the school is found by name or added) and the first class.
     */
    private Object register(ApiHandler.Req req) throws ApiHandler.ApiError {
        String mobile = mobile(req);
        if (store.findByLogin(mobile) != null) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "该手机号已注册");
        }
        String code = req.require("code");
        if (!code.equals(store.smsCodes.get(mobile))) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "验证码错误");
        }
        String password = req.require("password");
        if (password.length() < 6 || password.length() > 20) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "密码为6-20位");
        }
        String schoolName = req.require("school_name");
        if (schoolName.length() < 2) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "学校名称至少2个字");
        }
        String gradePart = req.require("grade_part");
        if (!gradePart.matches("[123]")) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "学段不存在");
        }
        String subject = req.require("subject");
        if (!subject.matches("\\d") || Integer.parseInt(subject) >= SUBJECT_NAMES.length) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "学科不存在");
        }
        String grade = req.require("grade");
        int g = grade.matches("\\d{1,2}") ? Integer.parseInt(grade) : 0;
        int part = Integer.parseInt(gradePart);
        if (g < (part == 1 ? 1 : part == 2 ? 7 : 10) || g > (part == 1 ? 6 : part == 2 ? 9 : 12)) {
            throw new ApiHandler.ApiError(ApiHandler.STAGE_MISMATCH, "年级不在所选学段");
        }
        String className = req.require("class_name");

        Store.Teacher t = new Store.Teacher();
        t.userId = store.newId("t");
        t.loginName = mobile;
        t.password = password;
        t.userName = mobile.substring(mobile.length() - 4) + "老师";
        t.sex = "";
        t.subjectCode = subject;
        t.subjectName = SUBJECT_NAMES[Integer.parseInt(subject)];
        t.gradePart = gradePart;
        t.schoolId = school(store, schoolName, "").id;
        t.headPhoto = "";
        t.teacherType = "1";
        t.inviteCode = "";
        store.teachers.put(t.userId, t);
        store.smsCodes.remove(mobile);
        Store.ClassGroup c = store.createClass(t, String.valueOf(g), className);

        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", t.userId);
        m.put("loginName", t.loginName);
        m.put("classId", c.classId);
        return m;
    }

    /** CityVersionBean: the version of the region tree and where to get it. */
    private Object cityVersion(ApiHandler.Req req) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("city_version", 1);
        m.put("city_data_url", req.baseUrl + "v1_common/city/get-city-data");
        return m;
    }

    /** The region tree of the seed: [{code, name, children}]. */
    private Object cityData(ApiHandler.Req req) {
        return store.cities;
    }

    /** {city_id}: the schools of the region, {list: [{id, name, pinyin}]}. */
    private Object schools(ApiHandler.Req req) throws ApiHandler.ApiError {
        String cityId = req.require("city_id");
        List<Object> list = new ArrayList<Object>();
        for (Store.School s : store.schools.values()) {
            if (cityId.equals(s.cityId)) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", s.id);
                item.put("name", s.name);
                item.put("pinyin", s.pinyin == null ? "" : s.pinyin);
                list.add(item);
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("list", list);
        return m;
    }

    /** POST {password}: the logged-in teacher's password. */
    private Object verifyPassword(ApiHandler.Req req) throws ApiHandler.ApiError {
        if (!req.teacher.password.equals(req.param("password"))) {
            throw new ApiHandler.ApiError(ApiHandler.WRONG_PASSWORD, "密码错误，请重新输入");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", req.teacher.userId);
        return m;
    }

    /** The school of that name in the region (any region when cityId is ""), added when missing. */
    static Store.School school(Store store, String name, String cityId) {
        for (Store.School s : store.schools.values()) {
            if (s.name.equals(name) && (cityId.isEmpty() || cityId.equals(s.cityId))) {
                return s;
            }
        }
        Store.School s = new Store.School();
        s.id = store.newId("s");
        s.name = name;
        s.cityId = cityId;
        s.cityName = "";
        s.pinyin = "";
        store.schools.put(s.id, s);
        return s;
    }

    private static String mobile(ApiHandler.Req req) throws ApiHandler.ApiError {
        String mobile = req.require("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "请输入正确的手机号");
        }
        return mobile;
    }
}
