// Replacement of the app's backend server for local runs and tests: the Me tab (level, experience, certification, invite codes, question search, pages).
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The Me tab's endpoints. Experience rules and records come from the seed's "profile" block; the
 * certification, the accepted invite code and uploaded files are kept on the store's teachers.
 * Certification states as the app reads them: 0 none, 1 certified, 2 refused, 3 under review.
 */
final class ProfileEndpoints {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Store store;
    /** Upload tokens handed out, each good for one file. */
    private final Set<String> uploadTokens = new HashSet<String>();

    ProfileEndpoints(Store store, ApiHandler handler) {
        this.store = store;
        handler.route("v2_activity/user/exp-rule", false, true, this::expRules);
        handler.route("v2_activity/user/exp-record", true, true, this::expRecords);
        handler.route("v1_activity/teacher-certification/get-status", false, true, this::certStatus);
        handler.route("v1_activity/teacher-certification/upload", true, true, this::certUpload);
        handler.route("v1_tiku/audio/get-upload-token", false, true, this::uploadToken);
        handler.route("v1_common/upload/file", true, false, this::uploadFile);
        handler.route("v1_user/teacher/validate-invite-code", true, true, this::validateInviteCode);
        handler.route("v1_user/teacher/fill-invite-code", true, true, this::fillInviteCode);
        handler.route("v1_user/teacher/get-invite-code", false, true, this::myInviteCode);
        handler.route("v1_tiku/super-teacher/question-detail", false, true, this::questionDetail);
        for (String path : pages().keySet()) {
            handler.route(path, false, false, this::page);
        }
    }

    // ---------------------------------------------------------------- level and experience

    /** LevelExpInfo: the ways to earn experience. */
    private Object expRules(ApiHandler.Req req) {
        List<Object> items = new ArrayList<Object>();
        for (Object o : listOf(store.profile.get("expRules"))) {
            Map<String, Object> rule = asMap(o);
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("name", Store.str(rule, "name"));
            item.put("value", Store.str(rule, "value"));
            items.add(item);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("expItems", items);
        return m;
    }

    /** POST {page, pagesize}: ExpValueResult, the teacher's experience records newest first. */
    private Object expRecords(ApiHandler.Req req) {
        int page = Math.max(1, toInt(req.param("page"), 1));
        int size = Math.max(1, toInt(req.param("pagesize"), 10));
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Object o : listOf(store.profile.get("expRecords"))) {
            Map<String, Object> r = asMap(o);
            if (req.teacher.userId.equals(Store.str(r, "teacherId"))) {
                mine.add(r);
            }
        }
        Collections.sort(mine, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(store.time(b.get("time")), store.time(a.get("time")));
            }
        });
        List<Object> items = new ArrayList<Object>();
        for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
            Map<String, Object> r = mine.get(i);
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("time", String.valueOf(store.time(r.get("time"))));
            item.put("type", 1);
            item.put("name", Store.str(r, "name"));
            item.put("value", Store.str(r, "value"));
            items.add(item);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("items", items);
        return m;
    }

    // ---------------------------------------------------------------- certification

    /** CertStatusResult. */
    private Object certStatus(ApiHandler.Req req) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", req.teacher.authState);
        return m;
    }

    /**
     * POST {real_name, certificate_code, id_card, certificate_img}: all four required, the image
     * being a file uploaded here; the state moves to 3 (under review). CertUploadResult.
     */
    private Object certUpload(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Teacher t = req.teacher;
        if (t.authState == 1 || t.authState == 3) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "认证资料已提交，无需重复提交");
        }
        String realName = req.require("real_name");
        String certNumber = req.require("certificate_code");
        String idCard = req.require("id_card");
        String image = req.require("certificate_img");
        if (!store.uploads.containsKey(image.substring(image.lastIndexOf('/') + 1))) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "证件照未上传");
        }
        t.realName = realName;
        t.certNumber = certNumber;
        t.idCardNumber = idCard;
        t.certImage = image;
        t.certTime = store.now();
        t.authState = 3;
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("userId", t.userId);
        info.put("realName", t.realName);
        info.put("certNumber", t.certNumber);
        info.put("idCardNumber", t.idCardNumber);
        info.put("certStatus", String.valueOf(t.authState));
        info.put("endTime", String.valueOf(t.certTime));
        info.put("photoUrl", t.certImage);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("teacherInfo", info);
        return m;
    }

    /** {token, upload_url}: a one-time token for the upload endpoint. */
    private Object uploadToken(ApiHandler.Req req) {
        String token = req.teacher.userId + "-" + Long.toHexString(System.nanoTime());
        uploadTokens.add(token);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("token", token);
        m.put("upload_url", req.baseUrl + "v1_common/upload/file");
        return m;
    }

    /** Multipart {token, type, file}: keeps the file under a new key; {key, url}. */
    private Object uploadFile(ApiHandler.Req req) throws ApiHandler.ApiError {
        if (!uploadTokens.remove(req.param("token"))) {
            throw new ApiHandler.ApiError(ApiHandler.NOT_LOGGED_IN, "上传凭证无效");
        }
        byte[] file = req.files.get("file");
        if (file == null || file.length == 0) {
            throw new ApiHandler.ApiError(ApiHandler.BAD_REQUEST, "没有文件");
        }
        String key = store.newId("f") + "_" + req.param("filename");
        store.uploads.put(key, file);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("key", key);
        m.put("url", req.baseUrl + "uploads/" + key);
        return m;
    }

    /** Reads a multipart/form-data body: text parts into the body, file parts into req.files. */
    static void readMultipart(InputStream in, String contentType, ApiHandler.Req req) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        byte[] body = out.toByteArray();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        // RFC 2046 lets the boundary parameter be quoted or followed by further parameters, but
        // here everything after "boundary=" is taken as the boundary, quotes included.
        byte[] delimiter = ("--" + contentType.substring(b + 9).trim()).getBytes(UTF8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, UTF8);
            int dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - headerEnd - 4)];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (filename == null) {
                req.body.put(name, new String(data, UTF8));
            } else {
                req.files.put(name, data);
                req.body.put("filename", filename);
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String lower = headers.toLowerCase(Locale.ROOT);
        // RFC 7578 part headers may write a parameter with other spacing or without quotes, but
        // only the exact form `; name="value"` is found here, with the parameter name matched in
        // any letter case.
        int i = lower.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- invite codes

    /** POST {invite_code}: InviteCodeResult with the inviter's name; unknown or own codes are refused. */
    private Object validateInviteCode(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Teacher inviter = inviterOf(req);
        return inviteAnswer("succ", inviter.userName);
    }

    /** POST {invite_code}: the inviter becomes the teacher's recommender, once. */
    private Object fillInviteCode(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Teacher inviter = inviterOf(req);
        req.teacher.recommenderId = inviter.userId;
        return inviteAnswer("succ", inviter.userName);
    }

    private Store.Teacher inviterOf(ApiHandler.Req req) throws ApiHandler.ApiError {
        if (req.teacher.recommenderId != null) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "您已填写过推荐人，不能更改");
        }
        String code = req.require("invite_code");
        for (Store.Teacher t : store.teachers.values()) {
            if (code.equalsIgnoreCase(t.inviteCode)) {
                if (t == req.teacher) {
                    throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "不能填写自己的邀请码");
                }
                return t;
            }
        }
        throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "邀请码不存在，请核对后再填");
    }

    private static Object inviteAnswer(String status, String content) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", status);
        m.put("content", content);
        return m;
    }

    /** InviteCodeResult: the teacher's own code and how many teachers accepted it. */
    private Object myInviteCode(ApiHandler.Req req) {
        int shared = 0;
        for (Store.Teacher t : store.teachers.values()) {
            if (req.teacher.userId.equals(t.recommenderId)) {
                shared++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", req.teacher.inviteCode);
        m.put("sharedCount", String.valueOf(shared));
        return m;
    }

    /**
     * The profile's recommender row (ProfileData.recommendTeacherItem): the accepted inviter's name
     * and code, empty while none was accepted.
     */
    static Map<String, Object> recommendItem(Store store, Store.Teacher teacher) {
        Store.Teacher inviter = teacher.recommenderId == null ? null : store.teachers.get(teacher.recommenderId);
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("title", "推荐人");
        item.put("desc", inviter == null ? "填写邀请码" : inviter.userName + "推荐");
        item.put("teacherName", inviter == null ? "" : inviter.userName);
        item.put("inviteCode", inviter == null ? "" : inviter.inviteCode);
        return item;
    }

    // ---------------------------------------------------------------- question search

    /** ?question_id=ID[,ID...]: BeanListResult, the stored questions of those ids (data is the list). */
    private Object questionDetail(ApiHandler.Req req) throws ApiHandler.ApiError {
        List<Object> list = new ArrayList<Object>();
        for (String id : req.require("question_id").split("[,，\\s]+")) {
            Store.Question q = store.questions.get(id.trim());
            if (q == null) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("questionId", q.questionId);
            m.put("questionType", toInt(q.type, 0));
            m.put("type", toInt(q.type, 0));
            m.put("category", q.type);
            m.put("content", q.content);
            m.put("answer", q.answer);
            m.put("subjectId", q.subjectCode);
            list.add(m);
        }
        return list;
    }

    // ---------------------------------------------------------------- pages

    @SuppressWarnings("unchecked")
    private Map<String, Object> pages() {
        Object o = store.profile.get("pages");
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    /** A plain page with its title and links to the other pages (sent as it is, as HTML). */
    private Object page(ApiHandler.Req req) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        String title = Store.str(pages(), req.path);
        sb.append(title).append("</title></head><body><h1>").append(title).append("</h1><ul>");
        for (Map.Entry<String, Object> e : pages().entrySet()) {
            if (!e.getKey().equals(req.path)) {
                sb.append("<li><a href=\"").append(req.baseUrl).append(e.getKey()).append("\">")
                        .append(e.getValue()).append("</a></li>");
            }
        }
        return sb.append("</ul></body></html>").toString().getBytes(UTF8);
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    private static List<Object> listOf(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
