// Replacement of the app's backend server for local runs and tests: the earn-gold activities and red packets.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Activities (list, detail with countdown, tasks and invitation, the teachers who joined by page) and
 * opening a red packet: the share taken is added to the teacher's coins and the packet is no longer
 * offered (pre-list in ApiHandler).
 */
final class ActivityEndpoints {

    /** Joined teachers per page. */
    static final int PAGE_SIZE = 5;

    private final Store store;
    private final Random random = new Random();

    ActivityEndpoints(Store store, ApiHandler handler) {
        this.store = store;
        handler.route("v2_activity/main/list", false, true, this::list);
        handler.route("v2_activity/main/detail", true, true, this::detail);
        handler.route("v2_activity/red-pkg/join-list", true, true, this::joinList);
        handler.route("v2_activity/red-pkg/reward", true, true, this::reward);
    }

    /** The activities running now: {list: [{activityId, type, title, desc, icon}]}. */
    private Object list(ApiHandler.Req req) {
        long now = store.now();
        List<Object> list = new ArrayList<Object>();
        for (Store.Activity a : store.activities) {
            if (a.start <= now && now < a.end) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("activityId", a.activityId);
                m.put("type", (int) Store.num(a.info, "type"));
                m.put("title", a.title);
                m.put("desc", Store.str(a.info, "desc"));
                m.put("icon", based(Store.str(a.info, "icon"), req));
                list.add(m);
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("list", list);
        return m;
    }

    /**
     * POST {activityId, type}: EarnGoldDetailData for the caller. The time left runs to the stored
     * end; totalGold is the teacher's coins, earnedCoin what their red packets of this activity gave.
     */
    private Object detail(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Activity a = activity(req);
        String type = req.param("type");
        if (!type.isEmpty() && !type.equals(String.valueOf((int) Store.num(a.info, "type")))) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "活动不存在");
        }
        Store.Teacher t = req.teacher;
        long left = Math.max(0, a.end - store.now());
        int days = (int) (left / 86400);
        int hours = (int) (left % 86400 / 3600);
        int minutes = (int) (left % 3600 / 60);

        List<Object> tasks = new ArrayList<Object>();
        int finishedTasks = 0;
        for (Map<String, Object> task : maps(a.info.get("tasks"))) {
            int total = (int) Store.num(task, "total");
            int done = Math.min(total, progress(a, t, Store.str(task, "kind")));
            if (done >= total) {
                finishedTasks++;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("iconUrl", based(Store.str(task, "icon"), req));
            m.put("name", Store.str(task, "name"));
            m.put("coins", String.valueOf((int) Store.num(task, "coins")));
            m.put("finishedCount", String.valueOf(done));
            m.put("totalCount", String.valueOf(total));
            m.put("desc", Store.str(task, "desc"));
            tasks.add(m);
        }
        List<Map<String, Object>> joins = joinsOf(a, t);
        int reached = 0;
        for (Map<String, Object> j : joins) {
            if (reached(a, j)) {
                reached++;
            }
        }
        int earned = 0;
        for (Store.RedPacket r : store.redPackets) {
            if (a.activityId.equals(r.activityId)) {
                for (Map<String, Object> claim : r.claims) {
                    if (t.userId.equals(Store.str(claim, "teacherId"))) {
                        earned += (int) Store.num(claim, "coins");
                    }
                }
            }
        }

        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("subTitle", Store.str(a.info, "subTitle"));
        m.put("totalGold", String.valueOf(t.coins));
        m.put("earnedCoin", earned == 0 ? "" : String.valueOf(earned));
        m.put("days", days);
        m.put("hours", hours);
        m.put("minutes", minutes);
        m.put("daysText", twoDigits(days));
        m.put("hoursText", twoDigits(hours));
        m.put("minutesText", twoDigits(minutes));
        m.put("tipHidden", t.authState == 1);
        m.put("ruleUrl", based(Store.str(a.info, "ruleUrl"), req));
        m.put("progressText", "已邀请" + joins.size() + "位老师，" + reached + "位已达标");
        m.put("finishedCount", String.valueOf(finishedTasks));
        m.put("totalCount", String.valueOf(tasks.size()));
        m.put("tasks", tasks);
        m.put("teachers", page(a, joins, 1));
        m.put("page", 1);
        m.put("shareContent", share(a, t, req));
        return m;
    }

    /** POST {activityId, page}: the page after the given one of the teachers the caller invited. */
    private Object joinList(ApiHandler.Req req) throws ApiHandler.ApiError {
        Store.Activity a = activity(req);
        int next = Math.max(0, toInt(req.param("page"))) + 1;
        List<Object> items = page(a, joinsOf(a, req.teacher), next);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("items", items);
        m.put("page", items.isEmpty() ? next - 1 : next);
        return m;
    }

    /**
     * POST {pkgId}: the caller takes a share of the packet offered to them (the last share takes what
     * is left, the others a random part of at most twice the average), the coins go to their total.
     * Answers RedPkgInfo with everyone's shares, newest first.
     */
    private Object reward(ApiHandler.Req req) throws ApiHandler.ApiError {
        String pkgId = req.require("pkgId");
        Store.RedPacket r = null;
        for (Store.RedPacket p : store.redPackets) {
            if (pkgId.equals(p.pkgId)) {
                r = p;
                break;
            }
        }
        Store.Teacher t = req.teacher;
        if (r == null) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "红包不存在");
        }
        if (!t.userId.equals(r.teacherId)) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "这个红包不是给你的");
        }
        if (r.opened) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "红包已经领过了");
        }
        int remaining = toInt(r.totalCoin);
        for (Map<String, Object> claim : r.claims) {
            remaining -= (int) Store.num(claim, "coins");
        }
        int sharesLeft = r.count - r.claims.size();
        if (sharesLeft <= 0 || remaining < sharesLeft) {
            throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "红包已被领完");
        }
        int coins;
        if (sharesLeft == 1) {
            coins = remaining;
        } else {
            int max = Math.min(remaining - (sharesLeft - 1), Math.max(1, remaining * 2 / sharesLeft));
            coins = 1 + random.nextInt(max);
        }
        Map<String, Object> claim = new LinkedHashMap<String, Object>();
        claim.put("teacherId", t.userId);
        claim.put("coins", coins);
        claim.put("time", store.now());
        r.claims.add(claim);
        r.opened = true;
        t.coins += coins;

        boolean allTaken = r.claims.size() >= r.count;
        int best = -1;
        for (int i = 0; allTaken && i < r.claims.size(); i++) {
            if (best < 0 || Store.num(r.claims.get(i), "coins") > Store.num(r.claims.get(best), "coins")) {
                best = i;
            }
        }
        List<Object> items = new ArrayList<Object>();
        for (int i = r.claims.size() - 1; i >= 0; i--) {
            Map<String, Object> c = r.claims.get(i);
            Store.Teacher who = store.teachers.get(Store.str(c, "teacherId"));
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("avatarUrl", who == null ? "" : based(who.headPhoto, req));
            item.put("userName", who == null ? "" : who.userName);
            item.put("coins", String.valueOf((int) Store.num(c, "coins")));
            item.put("date", String.valueOf((long) Store.num(c, "time")));
            item.put("isBest", i == best);
            items.add(item);
        }
        String title = "";
        for (Store.Activity a : store.activities) {
            if (a.activityId.equals(r.activityId)) {
                title = a.title;
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("earnedCoins", String.valueOf(coins));
        m.put("title", title);
        m.put("totalCount", r.count);
        m.put("receivedCount", r.claims.size());
        m.put("items", items);
        return m;
    }

    // ------------------------------------------------------------------------ helpers

    private Store.Activity activity(ApiHandler.Req req) throws ApiHandler.ApiError {
        String id = req.require("activityId");
        for (Store.Activity a : store.activities) {
            if (a.activityId.equals(id)) {
                return a;
            }
        }
        throw new ApiHandler.ApiError(ApiHandler.SHOW_MESSAGE, "活动不存在");
    }

    /** How far the teacher got with a task kind in this activity. */
    private int progress(Store.Activity a, Store.Teacher t, String kind) {
        int n = 0;
        if ("homework".equals(kind)) {
            long now = store.now();
            for (Store.Homework h : store.homeworks.values()) {
                if (t.userId.equals(h.teacherId) && h.publishTime >= a.start && h.publishTime <= Math.min(now, a.end)) {
                    n++;
                }
            }
        } else if ("invite".equals(kind)) {
            for (Map<String, Object> j : joinsOf(a, t)) {
                if (reached(a, j)) {
                    n++;
                }
            }
        }
        return n;
    }

    private List<Map<String, Object>> joinsOf(Store.Activity a, Store.Teacher inviter) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> j : maps(a.info.get("joins"))) {
            if (inviter.userId.equals(Store.str(j, "inviterId"))) {
                result.add(j);
            }
        }
        return result;
    }

    private static boolean reached(Store.Activity a, Map<String, Object> join) {
        return Store.num(join, "gold") >= Store.num(a.info, "target");
    }

    /** Page n (from 1) of the joined teachers as JoinTeacherItem. */
    private List<Object> page(Store.Activity a, List<Map<String, Object>> joins, int n) {
        List<Object> items = new ArrayList<Object>();
        for (int i = (n - 1) * PAGE_SIZE; i >= 0 && i < joins.size() && i < n * PAGE_SIZE; i++) {
            Map<String, Object> j = joins.get(i);
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("avatarUrl", "");
            item.put("teacherName", Store.str(j, "name"));
            item.put("gold", String.valueOf((int) Store.num(j, "gold")));
            item.put("reached", reached(a, j));
            items.add(item);
        }
        return items;
    }

    /** The invitation: the seed text with a link carrying the activity and the inviter's code. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> share(Store.Activity a, Store.Teacher t, ApiHandler.Req req) {
        Object o = a.info.get("share");
        Map<String, Object> seed = o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
        String url = based(Store.str(seed, "url"), req);
        if (!url.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + "activityId=" + a.activityId + "&inviteCode=" + t.inviteCode;
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("title", Store.str(seed, "title"));
        m.put("text", Store.str(seed, "text"));
        m.put("imageUrl", based(Store.str(seed, "imageUrl"), req));
        m.put("url", url);
        m.put("titleUrl", url);
        m.put("site", a.title);
        m.put("siteUrl", req.baseUrl);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        if (o instanceof List) {
            for (Object item : (List<Object>) o) {
                if (item instanceof Map) {
                    result.add((Map<String, Object>) item);
                }
            }
        }
        return result;
    }

    private static String twoDigits(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String based(String value, ApiHandler.Req req) {
        return value == null ? "" : value.replace("{base}", req.baseUrl);
    }
}
