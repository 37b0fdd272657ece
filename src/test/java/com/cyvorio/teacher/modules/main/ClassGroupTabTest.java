/*
 * Robolectric tests that drive MainActivity through the class-group tab, the home tab and a
 * class's pages against a local BackendServer that each test starts fresh and stops afterwards. A
 * test logs in, opens a tab, then reads what the screen shows by rebuilding list rows from their
 * adapters and walking view trees for visible text. Server state changed by another client is made
 * with api(), a plain HTTP POST, after which the test forces a refresh and polls with
 * StartSupport.waitFor until the list matches. Reflection reaches two private fields, the
 * SwipeRefreshLayout listener and the title bar's menu popup, that have no public getter.
 */
package com.cyvorio.teacher.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.teacher.MainActivity;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.StartSupport;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.message.EMChatFragment;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;
import com.cyvorio.teacher.modules.profile.AddGradeClassFragment;
import com.cyvorio.teacher.modules.profile.classes.ClassInfoFragment;
import com.cyvorio.teacher.modules.profile.classes.ClassTransferProcessFragment;
import com.cyvorio.teacher.modules.students.GroupAddStudentFragment;
import com.cyvorio.teacher.modules.students.GroupStudentListFragment;
import com.cyvorio.teacher.modules.students.MainClassFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/** The class-group tab and a class's pages, each run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ClassGroupTabTest {

    /**
     * Started in setUp and stopped in tearDown, so every test begins from the server's starting
     * data rather than from changes an earlier test made.
     */
    private BackendServer server;
    /**
     * Set only by login(); every helper that reads the top fragment assumes login() has run first.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // @Before runs before each test method, so each test gets its own server instance.
        server = StartSupport.startServer();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the server is stopped either way.
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    private MainFragment mainFragment;

    /**
     * The cast assumes login lands on MainFragment; any other top fragment throws
     * ClassCastException here rather than later.
     */
    private void login() throws InterruptedException {
        activity = StartSupport.loginToMain("13800000001", "teach123");
        assertNotNull(activity);
        mainFragment = (MainFragment) activity.getTopFragment();
    }

    /**
     * Clicking the tab button adds the tab fragment under the tag "main_tab_2". The 8000 ms wait's
     * result is ignored, so an empty list still returns the tab and the failure shows up in the
     * caller's assertions instead.
     */
    private MainClassGroupFragment openClassTab() throws InterruptedException {
        login();
        mainFragment.getView().findViewById(R.id.main_tab_classgroup).performClick();
        // Looked up after the click, since the child fragment is found by the tag MainFragment
        // gives it.
        final MainClassGroupFragment tab = (MainClassGroupFragment) mainFragment.getChildFragmentManager()
                .findFragmentByTag("main_tab_2");
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return rows(tab).size() > 0;
            }
        }, 8000);
        return tab;
    }

    /**
     * Same lookup scheme as the class tab; the home tab is tagged "main_tab_0".
     */
    private MainWorkbenchFragment workbench() {
        return (MainWorkbenchFragment) mainFragment.getChildFragmentManager().findFragmentByTag("main_tab_0");
    }

    private static ListView list(MainClassGroupFragment tab) {
        return (ListView) tab.getView().findViewById(R.id.sub_main_class_list);
    }

    /** Each row of the class-group list as "name|status". */
    private static List<String> rows(MainClassGroupFragment tab) {
        List<String> names = new ArrayList<String>();
        ListView list = list(tab);
        // Returns an empty list instead of failing when the adapter is unset or the list hidden,
        // so polling callers keep waiting through the loading state.
        if (list.getAdapter() == null || list.getVisibility() != View.VISIBLE) {
            return names;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each call, so reading rows
            // never depends on recycled views.
            View row = list.getAdapter().getView(i, null, list);
            TextView status = (TextView) row.findViewById(R.id.class_item_status);
            // Status text is appended only when visible, e.g. a pending class reads "八年级3班|" plus
            // the to-accept string while an own class reads just "七年级1班".
            names.add(((TextView) row.findViewById(R.id.class_item_name)).getText().toString()
                    + (status.getVisibility() == View.VISIBLE ? "|" + status.getText() : ""));
        }
        return names;
    }

    private static int rowOf(MainClassGroupFragment tab, String name) {
        List<String> rows = rows(tab);
        for (int i = 0; i < rows.size(); i++) {
            // The pipe is escaped because split takes a regex where "|" means alternation; only
            // the part before it is compared, so a row is found by name whatever its status.
            if (rows.get(i).split("\\|")[0].equals(name)) {
                return i;
            }
        }
        // -1 signals absence; callers test it with >= 0 or < 0.
        return -1;
    }

    private void tapRow(MainClassGroupFragment tab, String name) {
        int i = rowOf(tab, name);
        // The message lists every current row, which shows what was there when the name is
        // missing.
        assertTrue(name + " in " + rows(tab), i >= 0);
        ListView list = list(tab);
        // Position and id are both passed as i, matching how the list's click listener is given
        // the tapped row.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private boolean waitRows(final MainClassGroupFragment tab, final String... expected) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Equality of lists, so both content and order must match exactly; the 20000 ms
                // wait returns false rather than asserting, so callers wrap it in assertTrue.
                return rows(tab).equals(Arrays.asList(expected));
            }
        }, 20000);
    }

    private boolean waitTop(final Class<?> cls) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Requires the view too, because callers call getView().findViewById right after;
                // a fragment pushed but not yet created would give null.
                return cls.isInstance(activity.getTopFragment()) && activity.getTopFragment().getView() != null;
            }
        }, 20000);
    }

    private boolean waitToast(final String text) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Compares only the most recent toast, so a later toast with other text hides an
                // earlier match.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 20000);
    }

    private void back() throws InterruptedException {
        ((BaseUIFragment<?>) activity.getTopFragment()).finish();
        StartSupport.idle(500);
    }

    private static void pullToRefresh(View layout) throws Exception {
        // SwipeRefreshLayout has no getter for its listener, so the private field is read by
        // reflection; this ties the helper to that support-library field name.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout) layout).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    private static View withText(View root, String text) {
        // Depth-first search for the first view whose own visibility is VISIBLE and whose full
        // text equals the given text; ancestors' visibility is not checked.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        // null when nothing matches; callers that chain performClick expect a match.
        return null;
    }

    private static Dialog latestDialog() throws InterruptedException {
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Waits up to 3000 ms for a dialog that is actually showing, since the latest one
                // may still be one already dismissed.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 3000);
        Dialog d = ShadowDialog.getLatestDialog();
        // Asserts after the wait because waitFor only reports its result.
        assertTrue(d != null && d.isShowing());
        return d;
    }

    /** Taps the title bar's menu button of the page and the menu row with that text. */
    private void menu(BaseUIFragment<?> page, String text) throws Exception {
        View bar = page.getTitleBar();
        // Fails early if the page has no visible menu button instead of clicking a hidden one.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.title_bar_menu).getVisibility());
        bar.findViewById(R.id.title_bar_menu).performClick();
        // The title bar keeps its popup in a private "menuPopup" field, read by reflection after
        // the click has filled it.
        Field f = bar.getClass().getDeclaredField("menuPopup");
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(bar);
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.popup_list);
        clickListRow(rows, text);
    }

    private static void clickListRow(ListView rows, String text) {
        // Rows are rebuilt from the adapter like rows(); the first row containing a visible view
        // with exactly that text is clicked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (withText(row, text) != null) {
                rows.performItemClick(row, i, i);
                return;
            }
        }
        // Thrown with the text so a missing menu or dialog option names itself in the failure.
        throw new AssertionError("no row " + text);
    }

    /** The API as another client would call it (another teacher's phone, the same teacher elsewhere). */
    private JSONObject api(String path, String token, String body) throws Exception {
        // The token goes in the query string; the login call passes an empty token since it has
        // none yet.
        URL url = new URL(server.getBaseUrl() + path + "?token=" + token);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        // The body is sent as UTF-8 so non-ASCII class names reach the server intact.
        out.write(body.getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        // Copies the response in 4096-byte chunks until read returns -1 at end of stream.
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        JSONObject json = new JSONObject(new String(buf.toByteArray(), "UTF-8"));
        // Every call must answer with code "0"; the message is the whole response so a refusal
        // shows its reason.
        assertEquals(json.toString(), "0", json.getString("code"));
        // optJSONObject returns null when the response has no "data" object, which callers that
        // ignore the result do not mind.
        return json.optJSONObject("data");
    }

    /** The class as the server lists it to the logged-in teacher now. */
    private JSONObject classJson(String classId) throws Exception {
        // A GET with the token of whoever is logged in in the app, so it sees the same class list
        // the app does.
        URL url = new URL(server.getBaseUrl() + "v1_class/teacher/get-class-list?token=" + LoginUserHelper.getToken());
        InputStream in = url.openStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        // The classes sit under data.list in the response.
        org.json.JSONArray list = new JSONObject(new String(buf.toByteArray(), "UTF-8")).getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            // Matched by classId rather than by name, so a renamed class is still found.
            if (classId.equals(list.getJSONObject(i).getString("classId"))) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError("no class " + classId);
    }

    private GroupStudentListFragment openStudents(MainClassGroupFragment tab, String name) throws InterruptedException {
        // Tapping an accepted class opens its student list.
        tapRow(tab, name);
        assertTrue(waitTop(GroupStudentListFragment.class));
        final GroupStudentListFragment page = (GroupStudentListFragment) activity.getTopFragment();
        // Up to 8000 ms for at least one student; the result is ignored, so an empty class returns
        // the page as it is.
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return students(page).size() > 0;
            }
        }, 8000);
        return page;
    }

    private static List<String> students(GroupStudentListFragment page) {
        ListView list = (ListView) page.getView().findViewById(R.id.student_list);
        List<String> names = new ArrayList<String>();
        // The list's parent is hidden while there is nothing to show, and then no names are read.
        if (((View) list.getParent()).getVisibility() != View.VISIBLE) {
            return names;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            StartSupport.collectTexts(list.getAdapter().getView(i, null, list), texts);
            // Takes the first text StartSupport.collectTexts gathers from the row as the student's
            // name.
            names.add(texts.get(0));
        }
        return names;
    }

    // ------------------------------------------------------------------ tests

    /** My classes, a class handed to me first; pull to refresh shows a class created elsewhere. */
    @Test
    public void classGroupTabListsTransfersFirstAndRefreshes() throws Exception {
        MainClassGroupFragment tab = openClassTab();
        String toAccept = activity.getString(R.string.class_item_to_accept);
        // The starting data: the class handed over but not yet accepted comes first with its
        // status, then the teacher's two own classes.
        assertEquals(Arrays.asList("八年级3班|" + toAccept, "七年级1班", "七年级2班"), rows(tab));

        // Created straight on the server, so the app learns of it only when it reloads; grade "9"
        // with name "6班" is listed as "九年级6班".
        api("v1_class/teacher/create-class", LoginUserHelper.getToken(), "{\"grade\":\"9\",\"class_name\":\"6班\"}");
        // The new class is absent until this refresh asks the server again.
        pullToRefresh(tab.getView().findViewById(R.id.sub_main_class_swipe_container));
        // The new class is appended after the existing ones.
        assertTrue(rows(tab).toString(), waitRows(tab, "八年级3班|" + toAccept, "七年级1班", "七年级2班", "九年级6班"));
    }

    /** Create a class from the home tab (empty grade / name refused) and from the class-group tab. */
    @Test
    public void createClassFromHomeAndClassTabIsListed() throws Exception {
        // Opening the class tab first creates its fragment, which the test checks again after
        // working on the home tab.
        MainClassGroupFragment tab = openClassTab();
        mainFragment.getView().findViewById(R.id.main_tab_workbench).performClick();
        View home = workbench().getTitleBar();
        // The home tab's title bar carries the create-class button found by its text.
        withText(home, "建班").performClick();
        assertTrue(waitTop(AddGradeClassFragment.class));
        View page = activity.getTopFragment().getView();
        // Confirming with nothing chosen is refused with the grade message, so grade is checked
        // before name.
        page.findViewById(R.id.add_class_confirm).performClick();
        assertTrue(waitToast("请选择年级"));
        GridView grades = (GridView) page.findViewById(R.id.add_class_grade_grid);
        // The grid position is the index of code "8" in gradeCodes, which assumes the grid lists
        // grades in that array's order.
        int grade8 = Arrays.asList(QuestionTypes.gradeCodes).indexOf("8");
        grades.performItemClick(null, grade8, grade8);
        // With a grade chosen but no name the name message comes next.
        page.findViewById(R.id.add_class_confirm).performClick();
        assertTrue(waitToast("请填写班级名称"));
        ((EditText) page.findViewById(R.id.add_class_name)).setText("4班");
        page.findViewById(R.id.add_class_confirm).performClick();
        assertTrue(waitToast("添加班群成功"));
        // After a successful create the add page closes and the main fragment is on top again.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return activity.getTopFragment() == mainFragment;
            }
        }, 20000));

        final ListView homeList = (ListView) workbench().getView().findViewById(R.id.workbench_listview);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                for (int i = 0; homeList.getAdapter() != null && i < homeList.getAdapter().getCount(); i++) {
                    Object item = homeList.getAdapter().getItem(i);
                    // Home list items are ClassInfoItem beans, matched on className alone, without
                    // the grade prefix the class tab adds.
                    if (item instanceof ClassInfoItem && "4班".equals(((ClassInfoItem) item).className)) {
                        return true;
                    }
                }
                return false;
            }
        }, 20000));
        mainFragment.getView().findViewById(R.id.main_tab_classgroup).performClick();
        assertTrue(rows(tab).toString(), StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // The tab is looked up again by tag on each poll instead of using the tab
                // variable.
                return rowOf(tab0(), "八年级4班") >= 0;
            }
        }, 20000));

        menu(tab, "");
        // The tab's menu leads to the same add-class page as the home tab's button.
        assertTrue(waitTop(AddGradeClassFragment.class));
        page = activity.getTopFragment().getView();
        grades = (GridView) page.findViewById(R.id.add_class_grade_grid);
        int grade9 = Arrays.asList(QuestionTypes.gradeCodes).indexOf("9");
        // Grade is picked as above, this time at the index of code "9".
        grades.performItemClick(null, grade9, grade9);
        ((EditText) page.findViewById(R.id.add_class_name)).setText("1班");
        page.findViewById(R.id.add_class_confirm).performClick();
        assertTrue(waitToast("添加班群成功"));
        assertTrue(rows(tab).toString(), StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Both created classes must be listed; the first one must not be lost by the
                // second create.
                return rowOf(tab0(), "九年级1班") >= 0 && rowOf(tab0(), "八年级4班") >= 0;
            }
        }, 20000));
    }

    /**
     * Fresh lookup by the same tag openClassTab uses.
     */
    private MainClassGroupFragment tab0() {
        return (MainClassGroupFragment) mainFragment.getChildFragmentManager().findFragmentByTag("main_tab_2");
    }

    /** Refuse the class handed to me, accept it when handed again; follow and withdraw my own hand-over. */
    @Test
    public void acceptAndRefuseTransfersAndFollowOne() throws Exception {
        MainClassGroupFragment tab = openClassTab();
        // Tapping a pending class opens a dialog rather than its page.
        tapRow(tab, "八年级3班");
        Dialog dialog = latestDialog();
        // the sender's name: 李强 hands the class over
        assertTrue(StartSupport.contains(dialog.getWindow().getDecorView(), "李强老师将八年级3班转交于您"));
        // Refusing removes the class from this teacher's list once the server confirms.
        withText(dialog.getWindow().getDecorView(), "拒绝").performClick();
        assertTrue(waitToast("操作成功"));
        assertTrue(rows(tab).toString(), waitRows(tab, "七年级1班", "七年级2班"));

        // A second teacher logs in through the API; the token comes from data.userItem.token.
        JSONObject other = api("v1_user/teacher/login", "", "{\"loginName\":\"13800000002\",\"password\":\"teach456\"}");
        String otherToken = other.getJSONObject("userItem").getString("token");
        // The second teacher hands class c3003 to teacher t1001 again with status "1".
        api("v1_class/teacher/transfer-class", otherToken,
                "{\"to_teacher_id\":\"t1001\",\"class_id\":\"c3003\",\"status\":\"1\",\"is_my_class\":\"1\"}");
        pullToRefresh(tab.getView().findViewById(R.id.sub_main_class_swipe_container));
        String toAccept = activity.getString(R.string.class_item_to_accept);
        // After refresh the class is back at the top with the to-accept status.
        assertTrue(waitRows(tab, "八年级3班|" + toAccept, "七年级1班", "七年级2班"));
        tapRow(tab, "八年级3班");
        dialog = latestDialog();
        // Accepting moves it to the end of the list as an own class with no status.
        withText(dialog.getWindow().getDecorView(), "接收").performClick();
        assertTrue(rows(tab).toString(), waitRows(tab, "七年级1班", "七年级2班", "八年级3班"));

        // my own class handed to another teacher from elsewhere: followed, then withdrawn here
        api("v1_class/teacher/transfer-class", LoginUserHelper.getToken(),
                "{\"to_teacher_id\":\"t1002\",\"class_id\":\"c3002\",\"status\":\"1\",\"is_my_class\":\"1\"}");
        pullToRefresh(tab.getView().findViewById(R.id.sub_main_class_swipe_container));
        String moving = activity.getString(R.string.class_item_transferring);
        // The row keeps its place and gains the transferring status.
        assertTrue(rows(tab).toString(), waitRows(tab, "七年级1班", "七年级2班|" + moving, "八年级3班"));
        // A class being handed over opens its transfer progress page instead of the student list.
        tapRow(tab, "七年级2班");
        assertTrue(waitTop(ClassTransferProcessFragment.class));
        View page = activity.getTopFragment().getView();
        List<String> texts = new ArrayList<String>();
        StartSupport.collectTexts(page, texts);
        assertTrue(texts.toString(), texts.contains("班群正在转移给李强老师，等待对方确认"));
        // Withdrawing asks for confirmation in a dialog first.
        page.findViewById(R.id.transfer_cancel_btn).performClick();
        dialog = latestDialog();
        withText(dialog.getWindow().getDecorView(), "确定").performClick();
        assertTrue(waitToast("操作成功"));
        // Once withdrawn the status text is gone and the order is unchanged.
        assertTrue(rows(tab).toString(), waitRows(tab, "七年级1班", "七年级2班", "八年级3班"));
    }

    /** A class's page from the home tab: header figures, swipe to the next class, the shortcuts. */
    @Test
    public void classPageSwipesBetweenClassesAndOpensItsShortcuts() throws Exception {
        // Stays on the home tab, which login shows first.
        login();
        final ListView homeList = (ListView) workbench().getView().findViewById(R.id.workbench_listview);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return homeList.getAdapter() != null && withText(homeList, "1班") != null;
            }
        }, 20000));
        View header = withText(homeList, "1班");
        // Climbs from the matched text to the enclosing item header, which is the clickable view.
        while (header.getId() != R.id.workbench_item_header) {
            header = (View) header.getParent();
        }
        header.performClick();
        assertTrue(waitTop(MainClassFragment.class));
        final MainClassFragment page = (MainClassFragment) activity.getTopFragment();
        List<String> texts = new ArrayList<String>();
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return withText(page.getView(), "1班") != null;
            }
        }, 5000);
        StartSupport.collectTexts(page.getView(), texts);
        // The group-number text anchors the header figures; later checks search only from here on
        // so earlier texts on the page cannot match.
        int at = texts.indexOf("班群号:430011");
        assertTrue(texts.toString(), at >= 0);
        List<String> figures = texts.subList(at, texts.size());
        assertTrue(figures.toString(), figures.contains("共3名同学"));
        // Accuracy 70, question count 4 and submission rate 83 from the starting data, each read
        // as a separate text.
        assertTrue(figures.toString(), figures.containsAll(Arrays.asList("正确率", "70", "题目", "4", "提交率", "83")));
        ViewPager pager = (ViewPager) page.getView().findViewById(R.id.main_class_pagers);
        // 1班 and 2班; 3班, handed to me but not accepted, has no page
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // The idle lets the pager settle before the new page's texts are read.
        StartSupport.idle(500);
        texts.clear();
        StartSupport.collectTexts(page.getView(), texts);
        assertTrue(texts.toString(), texts.contains("2班"));
        // Back to the first class so the shortcuts tapped below belong to it.
        pager.setCurrentItem(0);
        StartSupport.idle(500);

        header = page.getView();
        // shown() picks the shortcut layout on screen, since the pager also keeps its neighbour
        // pages' views; each shortcut opens its page and back() returns before the next.
        StartSupport.tap(shown(header, R.id.class_info_item_layout), "错题本");
        assertTrue(waitTop(com.cyvorio.teacher.modules.homework.HomeworkWebListFragment.class));
        back();
        StartSupport.tap(shown(header, R.id.class_info_item_layout), "全部作业");
        assertTrue(waitTop(MainHomeworkFragment.class));
        back();
        StartSupport.tap(shown(header, R.id.class_info_item_layout), "知识图谱");
        assertTrue(waitTop(ActivityWebViewFragment.class));
        back();
        StartSupport.tap(shown(header, R.id.class_info_item_layout), "班群聊天");
        // The chat page is left open; tearDown runs regardless.
        assertTrue(waitTop(EMChatFragment.class));
    }

    /** The view with that id on the page in sight (the pager keeps its neighbours too). */
    private static View shown(View root, int id) {
        List<View> found = new ArrayList<View>();
        byId(root, id, found);
        for (View v : found) {
            // getLocationOnScreen fills the x, y position; a view whose x lies in [0, root width)
            // is taken as the one in sight.
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            if (at[0] >= 0 && at[0] < root.getWidth()) {
                return v;
            }
        }
        // Falls back to the first match; with no match at all get(0) throws
        // IndexOutOfBoundsException.
        return found.get(0);
    }

    private static void byId(View v, int id, List<View> out) {
        // The root itself counts, and matches are collected depth-first.
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                byId(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** Class settings from the class's students: rename, then delete; the tab follows. */
    @Test
    public void classSettingsRenameAndDeleteFollowedByTheLists() throws Exception {
        // final so the anonymous conditions below can read it.
        final MainClassGroupFragment tab = openClassTab();
        GroupStudentListFragment students = openStudents(tab, "七年级2班");
        // Class settings are reached from the student list's title bar menu.
        menu(students, "班群管理");
        assertTrue(waitTop(ClassInfoFragment.class));
        View page = activity.getTopFragment().getView();

        // head image: a picture from the gallery, uploaded, then stored as the class's image
        page.findViewById(R.id.class_settings_head).performClick();
        // The head tap starts a gallery pick, which Robolectric records instead of launching.
        android.content.Intent pick = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        // A made-up content URI stands for the picked picture.
        android.net.Uri picture = android.net.Uri.parse("content://media/external/images/media/7");
        // Registers a few bytes as that URI's content so the app can open a stream on it.
        Shadows.shadowOf(activity.getContentResolver()).registerInputStream(picture,
                new java.io.ByteArrayInputStream(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}));
        // Delivers the pick result as if the gallery returned the picture.
        Shadows.shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(picture));
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                try {
                    // Polls the server until the class's headPhoto is a URL under its uploads
                    // path; holds() cannot throw checked exceptions, so errors are rethrown
                    // unchecked.
                    return classJson("c3002").getString("headPhoto").startsWith(server.getBaseUrl() + "uploads/");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 20000));

        page.findViewById(R.id.class_settings_name_row).performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.name_edit_text)).setText("火箭班");
        dialog.findViewById(R.id.dialog_right_btn).performClick();
        final TextView name = (TextView) page.findViewById(R.id.class_settings_name);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "火箭班".equals(name.getText().toString());
            }
        }, 20000));
        assertTrue(rows(tab).toString(), StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // The tab must show the new name and no longer the old one.
                return rowOf(tab, "七年级火箭班") >= 0 && rowOf(tab, "七年级2班") < 0;
            }
        }, 20000));
        // The student list below also shows the new name, checked after the waits so its update
        // has had time.
        assertEquals("火箭班", ((TextView) students.getView().findViewById(R.id.class_name)).getText().toString());

        page.findViewById(R.id.class_settings_delete).performClick();
        dialog = latestDialog();
        // Deleting asks for confirmation, clicked by its button text.
        withText(dialog.getWindow().getDecorView(), "删除").performClick();
        assertTrue(rows(tab).toString(), StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // The deleted class leaves two rows.
                return rowOf(tab, "七年级火箭班") < 0 && rows(tab).size() == 2;
            }
        }, 20000));
        // Delete closes the settings and student pages back to the main fragment.
        assertTrue(activity.getTopFragment() == mainFragment);
    }

    /** A class's students sorted three ways, the choice kept. */
    @Test
    public void studentsSortThreeWaysAndTheChoiceIsKept() throws Exception {
        MainClassGroupFragment tab = openClassTab();
        GroupStudentListFragment page = openStudents(tab, "七年级1班");
        // The default order, before any sort is chosen.
        assertEquals(Arrays.asList("张晨", "陈浩", "刘雨"), students(page));

        page.getView().findViewById(R.id.sort_btn).performClick();
        ListView options = (ListView) latestDialog().findViewById(R.id.dialog_list);
        clickListRow(options, "30天正确率");
        assertEquals(Arrays.asList("张晨", "刘雨", "陈浩"), students(page));
        // The choice is saved under "stu_type_sort": 3 for 30-day accuracy.
        assertEquals(3, PreferenceUtils.getInt("stu_type_sort", 0));

        page.getView().findViewById(R.id.sort_btn).performClick();
        options = (ListView) latestDialog().findViewById(R.id.dialog_list);
        clickListRow(options, "最新作业提交时间");
        assertEquals(Arrays.asList("张晨", "陈浩", "刘雨"), students(page));
        // And 2 for latest submission time, which here gives the same order as the default.
        assertEquals(2, PreferenceUtils.getInt("stu_type_sort", 0));

        back();
        page = openStudents(tab0(), "七年级1班");
        // Reopening the class keeps the saved choice.
        assertEquals(2, PreferenceUtils.getInt("stu_type_sort", 0));
        page.getView().findViewById(R.id.sort_btn).performClick();
        options = (ListView) latestDialog().findViewById(R.id.dialog_list);
        clickListRow(options, "30天正确率");
        assertEquals(Arrays.asList("张晨", "刘雨", "陈浩"), students(page));

        // remove one: the student's page, "管理", confirm
        ListView list = (ListView) page.getView().findViewById(R.id.student_list);
        // Row 1 is the second student in accuracy order, the one removed below.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(waitTop(com.cyvorio.teacher.modules.students.StudentInfoFragment.class));
        // The student page's title bar has the manage button that removes the student.
        withText(((BaseUIFragment<?>) activity.getTopFragment()).getTitleBar(), "管理").performClick();
        withText(latestDialog().getWindow().getDecorView(), "确定").performClick();
        assertTrue(waitToast("踢出学生成功"));
        final GroupStudentListFragment students = page;
        // After removal the app returns to this same student list page.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return activity.getTopFragment() == students;
            }
        }, 20000));
        // The list drops the removed student without reopening.
        assertEquals(Arrays.asList("张晨", "陈浩"), students(page));
        // sorted again, the removed student stays out
        page.getView().findViewById(R.id.sort_btn).performClick();
        clickListRow((ListView) latestDialog().findViewById(R.id.dialog_list), "最新作业提交时间");
        // Sorting again does not bring the removed student back.
        assertEquals(Arrays.asList("张晨", "陈浩"), students(page));
        back();
        page = openStudents(tab0(), "七年级1班");
        // Reopening loads from the server, which no longer lists the student either.
        assertEquals(Arrays.asList("张晨", "陈浩"), students(page));
    }

    /** Add a student of my other class: "添加" turns to "已加入" and the class's list grows. */
    @Test
    public void addExistingStudentJoinsTheClass() throws Exception {
        MainClassGroupFragment tab = openClassTab();
        final GroupStudentListFragment page = openStudents(tab, "七年级1班");
        assertEquals(3, students(page).size());
        menu(page, "添加学生");
        assertTrue(waitTop(GroupAddStudentFragment.class));
        // The candidates are students from the teacher's other class.
        final ListView list = (ListView) activity.getTopFragment().getView().findViewById(R.id.group_student_add_list);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Four candidates: three already in this class and one not yet.
                return list.getAdapter() != null && list.getAdapter().getCount() == 4;
            }
        }, 20000));
        View row = null;
        for (int i = 0; i < 4; i++) {
            View r = list.getAdapter().getView(i, null, list);
            if (withText(r, "赵琳") != null) {
                row = r;
            } else {
                // Every candidate except the one being added must already show the joined mark.
                assertNotNull(withText(r, "已加入"));
            }
        }
        // The add button inside that row.
        withText(row, "添加").performClick();
        assertTrue(waitToast("添加成功"));
        for (int i = 0; i < 4; i++) {
            // After adding, all four rows show the joined mark.
            assertNotNull(withText(list.getAdapter().getView(i, null, list), "已加入"));
        }
        back();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Going back, the student list reloads and now has four students.
                return students(page).size() == 4;
            }
        }, 20000));
        assertTrue(students(page).contains("赵琳"));
    }

    /** Invite students: the share dialog's four targets hand the link to Android's send intent; "copy link". */
    @Test
    public void inviteStudentsSharesAndCopiesTheLink() throws Exception {
        MainClassGroupFragment tab = openClassTab();
        GroupStudentListFragment page = openStudents(tab, "七年级1班");
        // The invite button opens a list dialog whose invite option leads to the share dialog.
        page.getView().findViewById(R.id.invite_students_btn).performClick();
        clickListRow((ListView) latestDialog().findViewById(R.id.dialog_list), "邀请学生");
        Dialog share = latestDialog();
        ListView targets = (ListView) share.findViewById(R.id.dialog_list);
        assertEquals(4, targets.getAdapter().getCount());
        for (String t : new String[] {"QQ好友", "QQ空间", "微信好友", "微信朋友圈"}) {
            // Each target's text is looked up at its expected index, so the order of the four is
            // checked too.
            assertNotNull(t, withText(targets.getAdapter().getView(Arrays.asList("QQ好友", "QQ空间", "微信好友", "微信朋友圈").indexOf(t), null, targets), t));
        }
        clickListRow(targets, "微信好友");
        // Choosing a target starts an activity, recorded by Robolectric.
        android.content.Intent sent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
        android.content.Intent inner = sent.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        // The send intent may come wrapped in a chooser under EXTRA_INTENT, so it is unwrapped
        // when present.
        android.content.Intent send = inner != null ? inner : sent;
        assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
        // The shared text must carry the class share link with this class's group number.
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("share/class.html?group_no=430011"));

        page.getView().findViewById(R.id.share_btn).performClick();
        share = latestDialog();
        // The copy-link option is found by its string resource text.
        withText(share.getWindow().getDecorView(), activity.getString(R.string.common_dialog_copy_link)).performClick();
        assertTrue(waitToast("已复制到粘贴板"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // android.text.ClipboardManager's getText returns the copied text, which must end with the
        // same share link.
        assertTrue(clipboard.getText().toString().endsWith("share/class.html?group_no=430011"));
    }
}
