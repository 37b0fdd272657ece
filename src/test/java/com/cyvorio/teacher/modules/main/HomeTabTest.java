/*
 * Robolectric tests that drive the teacher app's home tab, a class's homework list, one homework's
 * overview and the timed-homework pages through MainActivity, against a local BackendServer.
 * Before each test setUp starts the server, logs in, keeps the activity and its MainFragment in
 * fields, and waits until the home tab shows the first class card's footer; tearDown stops the
 * server. Helpers walk view trees to find views by text or type, click list rows by position, and
 * poll the top fragment or latest dialog through StartSupport.waitFor. serverPost, serverGet and
 * detail talk to the server directly, either to change data behind the UI or to check what a UI
 * action stored.
 */
package com.cyvorio.teacher.modules.main;

import static com.cyvorio.teacher.StartSupport.contains;
import static com.cyvorio.teacher.StartSupport.texts;
import static com.cyvorio.teacher.StartSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvorio.teacher.MainActivity;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.StartSupport;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.HomeworkDetailFragment;
import com.cyvorio.teacher.modules.homework.HomeworkFragment;
import com.cyvorio.teacher.modules.homework.HomeworkOverviewFragment;
import com.cyvorio.teacher.modules.homework.HomeworkShareTeacherFragment;
import com.cyvorio.teacher.modules.homework.MakeConfirmFragment;
import com.cyvorio.teacher.modules.homework.MakeOutSuccessFragment;
import com.cyvorio.teacher.modules.homework.TimerHomeworkOverviewFragment;
import com.cyvorio.teacher.modules.homework.assign.QuestionGroupNameFragment;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;
import com.cyvorio.teacher.widgets.AccuracListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.BackendServer;

/** The home tab's homework jobs, each run from MainActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Started in setUp and stopped in tearDown; serverPost builds its request URLs from its base
     * URL.
     */
    private BackendServer server;
    /**
     * Logged-in activity whose top fragment is what top(), topIs and shows inspect.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the data the server is started with.
        server = StartSupport.startServer();
        activity = StartSupport.loginToMain("13800000001", "teach123");
        assertNotNull(activity);
        // home() reads tabs from this fragment, so it must be assigned before any helper that
        // touches the home tab.
        main = (MainFragment) activity.getTopFragment();
        // The footer text only appears once the home list has loaded; openClassHomework later
        // looks up this same text, so the two must stay in step.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return texts(home()).contains("全部作业(待发布1)");
            }
        }, 20000));
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp for this test.
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    private MainFragment main;

    /**
     * The home tab is the child fragment tagged main_tab_0; if that fragment has not been added,
     * this call throws a NullPointerException.
     */
    private View home() {
        return main.getChildFragmentManager().findFragmentByTag("main_tab_0").getView();
    }

    /**
     * Depth-first, pre-order search that checks a view before its children and returns the first
     * TextView whose trimmed text equals text exactly; it returns null when none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the row of the list under root whose texts start with prefix; long when asked. */
    private static boolean clickRow(View root, Class<? extends AbsListView> type, String prefix, boolean longClick) {
        // Collects every visible list of the given type under root, so rows in nested or paged
        // lists are searched too.
        List<AbsListView> lists = new ArrayList<AbsListView>();
        lists(root, type, lists);
        for (AbsListView list : lists) {
            // Only the rows currently laid out as children are searched, so the target row must be
            // on screen; tests scroll with setSelection before calling this.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (contains(row, prefix)) {
                    // An adapter position is the first visible position plus the child index; for
                    // example, first visible 3 and child 2 give position 5, which is passed as
                    // both position and id.
                    int position = list.getFirstVisiblePosition() + i;
                    if (longClick) {
                        // The long-click listener is called directly and is not null-checked, so a
                        // list without one throws here.
                        AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
                        l.onItemLongClick(list, row, position, position);
                    } else {
                        list.performItemClick(row, position, position);
                    }
                    return true;
                }
            }
        }
        // No visible row matched; callers assert on this result.
        return false;
    }

    /**
     * The visibility check applies only to the list itself, and the recursion goes on into every
     * child, so a visible list inside a hidden parent is still collected.
     */
    private static void lists(View view, Class<? extends AbsListView> type, List<AbsListView> out) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            out.add((AbsListView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                lists(g.getChildAt(i), type, out);
            }
        }
    }

    /**
     * Polls until the activity's top fragment is an instance of cls, with a limit of 20000 passed
     * to waitFor; it returns false on timeout.
     */
    private boolean topIs(final Class<?> cls) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return cls.isInstance(activity.getTopFragment());
            }
        }, 20000);
    }

    private View top() {
        return activity.getTopFragment().getView();
    }

    private boolean shows(final String prefix) throws InterruptedException {
        boolean ok = StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // The top fragment may not have created its view yet, so getView is checked before
                // its texts are searched.
                return activity.getTopFragment().getView() != null && contains(top(), prefix);
            }
        }, 8000);
        if (!ok) {
            // On timeout, prints the top fragment, its texts and the latest toast to help diagnose
            // the failure; the caller still asserts on the result.
            System.out.println("DUMP " + activity.getTopFragment() + " " + texts(top()) + " toast=" + ShadowToast.getTextOfLatestToast());
        }
        return ok;
    }

    /**
     * The result of waitFor is ignored, so after the 3000 limit this returns the latest dialog
     * even if it is not showing, or null if none was created.
     */
    private Dialog dialog() throws InterruptedException {
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 3000);
        return ShadowDialog.getLatestDialog();
    }

    private void pickFromListDialog(String item) throws InterruptedException {
        Dialog d = dialog();
        // Assumes the dialog's layout holds a ListView with id dialog_list; any other dialog fails
        // the cast or gives null.
        ListView list = (ListView) d.findViewById(R.id.dialog_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // An entry matches when its toString contains item, or when its public title field
            // equals item exactly.
            if (list.getAdapter().getItem(i).toString().contains(item)
                    || item.equals(String.valueOf(itemName(list.getAdapter().getItem(i))))) {
                // Clicks with a null row view, passing the index as both position and id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no entry matches.
        throw new AssertionError("no " + item + " in the dialog");
    }

    /**
     * Reads a public field named title by reflection and returns null on any failure, which
     * String.valueOf turns into the text "null".
     */
    private static Object itemName(Object item) {
        try {
            return item.getClass().getField("title").get(item);
        } catch (Exception e) {
            return null;
        }
    }

    /** Opens a homework of the first class from the home tab. */
    private HomeworkOverviewFragment openFromHome(String title) throws InterruptedException {
        // The row is looked for in the home tab's AccuracListView, so the homework must be among
        // the rows on screen.
        assertTrue(clickRow(home(), AccuracListView.class, title, false));
        assertTrue(topIs(HomeworkOverviewFragment.class));
        // Both texts are waited for in turn, so a slow detail request does not make the later
        // asserts read a half-filled page.
        assertTrue(shows("提交 "));
        // the detail has come when its questions are counted
        assertTrue(shows("(2道)"));
        return (HomeworkOverviewFragment) activity.getTopFragment();
    }

    /**
     * Sends the JSON body with the session token from LoginUserHelper in the query string,
     * bypassing the app's own client.
     */
    private JSONObject serverPost(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path + "?token="
                + LoginUserHelper.getToken()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // HttpURLConnection sends the request on this call and throws an IOException for an error
        // status, which fails the test.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until read returns -1; the 4096-byte buffer is never empty, so a read cannot
        // return 0.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        JSONObject answer = new JSONObject(new String(out.toByteArray(), "UTF-8"));
        // Any code other than "0" fails with the whole answer as the message; on success only the
        // data object is returned.
        assertEquals(answer.toString(), "0", answer.getString("code"));
        return answer.getJSONObject("data");
    }

    /** Pulls the home tab's list down, as the user's swipe does. */
    private void pullHome() throws Exception {
        // Looks up the tab's SwipeRefreshLayout by its id workbench_swipe.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home().findViewById(R.id.workbench_swipe);
        // Depends on SwipeRefreshLayout keeping its listener in a private field named mListener;
        // the listener is called directly, with no swipe gesture or spinner.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /**
     * Fetches one homework's detail straight from the server, so asserts see what was stored
     * rather than what is shown.
     */
    private JSONObject detail(String homeworkId) throws Exception {
        return new JSONObject(StartSupport.serverGet(server, "v1_homework/teacher/get-homework-detail?homework_id=" + homeworkId))
                .getJSONObject("data");
    }

    /** Opens the first class's whole homework list from its card footer. */
    private MainHomeworkFragment openClassHomework() throws InterruptedException {
        // Throws a NullPointerException if the footer text is not shown, for example after its
        // pending count changes.
        View footer = withText(home(), "全部作业(待发布1)");
        ((View) footer.getParent()).performClick();
        assertTrue(topIs(MainHomeworkFragment.class));
        return (MainHomeworkFragment) activity.getTopFragment();
    }

    private View page(MainHomeworkFragment f, int index) {
        // The pager is moved without smooth scrolling, so that the page's fragment gets created.
        ViewPager pager = (ViewPager) f.getView().findViewById(R.id.main_homework_pager);
        pager.setCurrentItem(index, false);
        // The pager's pages are HomeworkFragments whose type argument is index plus one, so index
        // 0 gives type 1 and index 1, the timed page, gives type 2; this returns null until that
        // fragment exists.
        for (Fragment child : f.getChildFragmentManager().getFragments()) {
            if (child instanceof HomeworkFragment && child.getArguments().getInt("type") == index + 1) {
                return child.getView();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ the home tab

    @Test
    public void homeTabListsMyClassesWithHomeworkAndFiguresAndPullReloads() throws Exception {
        // Checks the first class card: its name, its group number, a homework title and its submit
        // count.
        List<String> shown = texts(home());
        assertTrue(shown.contains("1班"));
        assertTrue(shown.contains("班群号:430011"));
        assertTrue(contains(home(), "一元一次方程"));
        assertTrue(contains(home(), "2/3人已提交"));
        // two rates and one total: 83% right, 2 homework, 5 of 6 submissions
        assertTrue(shown.contains("正确率") && shown.contains("83"));
        assertTrue(shown.contains("作业") && shown.contains("2"));
        assertTrue(shown.contains("提交率") && shown.contains("83"));
        // the red-packet card and the task card (each loaded by a request of its own)
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                List<String> now = texts(home());
                return now.contains("你有一个红包待领取") && now.contains("完成教师认证");
            }
        }, 20000));

        // the teacher renames the homework elsewhere; pulling the list down shows the new name
        serverPost("v1_homework/teacher/update-title", "{\"id\":\"h4002\",\"title\":\"方程复习\"}");
        // Triggers the same refresh that a user's swipe would.
        pullHome();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return contains(home(), "方程复习");
            }
        }, 20000));
    }

    @Test
    public void theVirtualSampleOpensItsOverviewInGuideMode() throws Exception {
        // The class cards are rows of workbench_listview, with the sample homework near the end.
        final ListView classes = (ListView) home().findViewById(R.id.workbench_listview);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Scrolls to the last row on each poll, so rows added by later loads are brought
                // on screen before clickRow, which only sees laid-out rows.
                classes.setSelection(classes.getCount() - 1);
                return contains(home(), "虚拟体验作业");
            }
        }, 20000));
        assertTrue(clickRow(home(), AccuracListView.class, "虚拟体验作业", false));
        assertTrue(topIs(HomeworkOverviewFragment.class));
        // filled from the bundled guide data, with the guide layer over the page
        assertTrue(shows("1人待订正"));
        assertTrue(contains(top(), "(2道)"));
        // The guide layer is shown only in this sample's guide mode.
        assertEquals(View.VISIBLE, top().findViewById(R.id.mbase_guide_tip).getVisibility());
    }

    @Test
    public void makeHomeworkSwitchesToTheBankTab() throws Exception {
        // The make-homework button switches the main fragment to tab 1 instead of opening a page.
        home().findViewById(R.id.workbench_submit).performClick();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return main.getCurrentTab() == 1;
            }
        }, 20000));
        // Tab 1 is the child fragment tagged main_tab_1.
        assertTrue(main.getChildFragmentManager().findFragmentByTag("main_tab_1") instanceof MainBankFragment);
    }

    // ------------------------------------------------------------------ a class's homework list

    @Test
    public void classHomeworkListOpensAndDeletesAHomework() throws Exception {
        MainHomeworkFragment all = openClassHomework();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Rereads the top fragment on each poll, since page() needs the list fragment that
                // is currently shown.
                View p = page((MainHomeworkFragment) activity.getTopFragment(), 0);
                return p != null && contains(p, "一元一次方程") && contains(p, "有理数运算练习");
            }
        }, 20000));
        // the timed page lists the scheduled homework
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                View p = page((MainHomeworkFragment) activity.getTopFragment(), 1);
                return p != null && contains(p, "几何初步（定时）");
            }
        }, 20000));

        // open one
        View regular = page(all, 0);
        assertTrue(clickRow(regular, ListView.class, "一元一次方程", false));
        assertTrue(topIs(HomeworkOverviewFragment.class));
        // Going back must return to the list, which the delete step below relies on.
        top().findViewById(R.id.title_bar_back).performClick();
        assertTrue(topIs(MainHomeworkFragment.class));

        // delete one: it leaves the list and the server
        assertTrue(clickRow(page(all, 0), ListView.class, "有理数运算练习", true));
        // Long-clicking the row opens a list dialog, and the delete entry is picked from it.
        pickFromListDialog("删除作业");
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return !contains(page((MainHomeworkFragment) activity.getTopFragment(), 0), "有理数运算练习");
            }
        }, 20000));
        // The other homework is still listed, so only the chosen row was removed.
        assertTrue(contains(page(all, 0), "一元一次方程"));
        // Checks the raw response of the class's list no longer mentions h4001.
        assertTrue(StartSupport.serverGet(server, "v1_class/teacher/get-homework-list?class_id=c3001&page_size=10&type=0&last_add_time=0")
                .indexOf("h4001") < 0);
    }

    @Test
    public void assignAgainOpensTheConfirmPageAsACopy() throws Exception {
        MainHomeworkFragment all = openClassHomework();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                View p = page((MainHomeworkFragment) activity.getTopFragment(), 0);
                return p != null && contains(p, "一元一次方程");
            }
        }, 20000));
        // Long-clicking opens the same list dialog as delete, where "assign again" is chosen.
        assertTrue(clickRow(page(all, 0), ListView.class, "一元一次方程", true));
        pickFromListDialog("再次布置");
        assertTrue(topIs(MakeConfirmFragment.class));
        // The confirm page receives an iscopy flag set to true in its arguments.
        assertTrue(activity.getTopFragment().getArguments().getBoolean("iscopy"));
        // Class c3002 is the other class, 2班, that copiedTo ticks.
        assertTrue(copiedTo("v1_class/teacher/get-homework-list?class_id=c3002&page_size=10&type=0&last_add_time=0", "一元一次方程"));
    }

    /** On the confirm page: ticks the shown class 2班 and taps the labelled OK; the copy lands in 2班's list. */
    private boolean copiedTo(String list, String title) throws Exception {
        // Waits until the confirm page shows 2班, ticks it, taps the publish label, waits for the
        // success page, and then reports whether the given server list contains the title.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return StartSupport.shown(top(), "2班") != null;
            }
        }, 20000));
        StartSupport.tap(top(), "2班");
        StartSupport.tap(top(), "发布");
        assertTrue(topIs(MakeOutSuccessFragment.class));
        return StartSupport.serverGet(server, list).contains(title);
    }

    // ------------------------------------------------------------------ one homework's overview

    @Test
    public void renameAHomeworkFromItsOverview() throws Exception {
        openFromHome("一元一次方程");
        // Tapping the title row opens the naming page.
        top().findViewById(R.id.homework_overview_title_layout).performClick();
        assertTrue(topIs(QuestionGroupNameFragment.class));
        // Edits the first EditText on the naming page.
        EditText edit = (EditText) firstOf(top(), EditText.class);
        edit.setText("方程单元测");
        // The title bar's right text saves the name and returns to the overview.
        top().findViewById(R.id.title_bar_right_text).performClick();
        assertTrue(topIs(HomeworkOverviewFragment.class));
        assertEquals("方程单元测", ((TextView) top().findViewById(R.id.homework_overview_title)).getText().toString());
        // The new title reached the server as well as the page.
        assertEquals("方程单元测", detail("h4002").getString("title"));
        // The home tab reloads too, so the rename shows on the card.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return contains(home(), "方程单元测");
            }
        }, 20000));
    }

    /**
     * Same pre-order search as withText, but it returns the first view that is an instance of
     * type, or null if none is.
     */
    private static View firstOf(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = firstOf(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void pickDate(Calendar when) throws InterruptedException {
        Dialog d = dialog();
        // The pickers are found in the dialog's decor view; the dialog must hold exactly these
        // widget types.
        DatePicker date = (DatePicker) firstOf(d.getWindow().getDecorView(), DatePicker.class);
        TimePicker time = (TimePicker) firstOf(d.getWindow().getDecorView(), TimePicker.class);
        // DatePicker months start at 0, like Calendar.MONTH, so the value is passed unchanged.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        // The hour comes from HOUR_OF_DAY, in the range 0 to 23.
        time.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(when.get(Calendar.MINUTE));
        // The dialog's right button confirms the chosen time.
        d.findViewById(R.id.dialog_right_btn).performClick();
    }

    @Test
    public void changeTheDeadlineRefusingAPastTime() throws Exception {
        openFromHome("一元一次方程");
        top().findViewById(R.id.homework_overview_deadline_layout).performClick();
        // One day before now, which the app must refuse.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(past);
        assertTrue(toast("无法选择过去的时间"));
        // Read after the refused pick, so it holds the deadline as it was before the change.
        long before = detail("h4002").getLong("endTime");

        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 5);
        // Five days ahead at 20:30; the seconds and milliseconds of now are left as they are.
        later.set(Calendar.HOUR_OF_DAY, 20);
        later.set(Calendar.MINUTE, 30);
        pickDate(later);
        assertTrue(toast("重置作业截止时间成功"));
        long after = detail("h4002").getLong("endTime");
        assertTrue(after != before);
        // Compares whole minutes: the picked time in milliseconds divided by 60000 against
        // endTime, which is in seconds, divided by 60; for example 1700000000123 ms and 1700000000
        // s both give 28333333.
        assertEquals(later.getTimeInMillis() / 60000, after / 60);
    }

    @Test
    public void seeWhoSubmittedAndUrgeTheRest() throws Exception {
        openFromHome("一元一次方程");
        // Keeps the overview's view, because top() returns the detail page's view once it opens.
        final View overview = top();
        top().findViewById(R.id.homework_overview_commit_layout).performClick();
        assertTrue(topIs(HomeworkDetailFragment.class));
        assertTrue(shows("张晨"));
        List<String> shown = texts(top());
        assertTrue(shown.contains("陈浩") && shown.contains("刘雨"));
        // Urging is allowed while students have not yet submitted; after a success the button is
        // disabled.
        View urge = top().findViewById(R.id.homework_detail_urge_btn);
        assertTrue(urge.isEnabled());
        urge.performClick();
        assertTrue(toast("催作业成功"));
        assertFalse(urge.isEnabled());
        // the overview hears of it and disables its own urge button
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // The overview's own urge button has a different id from the detail page's button.
                return !overview.findViewById(R.id.homework_commit_urge_btn).isEnabled();
            }
        }, 20000));
    }

    @Test
    public void aClassWithoutStudentsInvitesThemFromTheSubmitDetail() throws Exception {
        // Creates a class with no students; the data object returned holds its classId and
        // classCode.
        JSONObject created = serverPost("v1_class/teacher/create-class", "{\"grade\":\"7\",\"class_name\":\"5班\"}");
        // The deadline is one day from now, in seconds.
        long end = System.currentTimeMillis() / 1000 + 86400;
        // Assigns one question to the new class, so the class gets a card with this homework.
        serverPost("v1_homework/teacher/assign-homework", "{\"classids\":\"" + created.getString("classId")
                + "\",\"questions\":[{\"question_id\":\"q5001\"}],\"end_time\":" + end + ",\"homework_title\":\"预习作业\"}");
        // Reloads the home tab so the new class appears.
        pullHome();
        final ListView classes = (ListView) home().findViewById(R.id.workbench_listview);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // The new class's card is at the end of the list, so each poll scrolls to it.
                classes.setSelection(classes.getCount() - 1);
                return contains(home(), "预习作业");
            }
        }, 20000));
        assertTrue(clickRow(home(), AccuracListView.class, "预习作业", false));
        assertTrue(topIs(HomeworkOverviewFragment.class));
        assertTrue(shows("尚未邀请学生"));
        top().findViewById(R.id.homework_overview_commit_layout).performClick();
        assertTrue(topIs(HomeworkDetailFragment.class));
        assertTrue(shows("该班群暂无学生"));
        // The empty list's add button opens a list dialog, and its invite entry is picked.
        top().findViewById(R.id.group_student_list_empty_add).performClick();
        // Picking the invite entry opens a share dialog, which is recognised by its QQ text.
        pickFromListDialog("邀请学生");
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), "QQ好友") != null;
            }
        }, 20000));
        // "copy link" puts the class's invitation link on the clipboard
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        assertTrue(toast("已复制到粘贴板"));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) activity
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied link holds the class code that the server returned when the class was
        // created.
        assertTrue(clip.getText().toString().contains("web/join/" + created.getString("classCode") + ".html"));
    }

    @Test
    public void urgeFromTheOverviewDisablesTheButton() throws Exception {
        openFromHome("一元一次方程");
        // The overview's own urge button shows a different toast from the detail page's button.
        View urge = top().findViewById(R.id.homework_commit_urge_btn);
        assertTrue(urge.isEnabled());
        urge.performClick();
        assertTrue(toast("已给未提交作业同学发送作业提醒"));
        assertFalse(urge.isEnabled());
    }

    @Test
    public void shareAHomeworkWithASameSchoolTeacher() throws Exception {
        HomeworkOverviewFragment overview = openFromHome("一元一次方程");
        // The menu button must be shown on this overview before it is tapped.
        assertEquals(View.VISIBLE, top().findViewById(R.id.title_bar_menu).getVisibility());
        top().findViewById(R.id.title_bar_menu).performClick();
        // The menu opens as a PopupWindow, taken from the application shadow.
        android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) firstOf(popup.getContentView(), ListView.class);
        // The first menu entry opens the share dialog.
        menu.performItemClick(null, 0, 0);
        pickFromListDialog("同校老师");
        assertTrue(topIs(HomeworkShareTeacherFragment.class));
        assertTrue(shows("李强"));
        // Selects the teacher's row in the list before confirming with the title bar's right text.
        assertTrue(clickRow(top(), ListView.class, "李强", false));
        top().findViewById(R.id.title_bar_right_text).performClick();
        assertTrue(toast("已成功分享给1位同校老师"));
        assertTrue(topIs(HomeworkOverviewFragment.class));
    }

    @Test
    public void collectAHomeworkTogglesTheIcon() throws Exception {
        openFromHome("一元一次方程");
        ImageView icon = (ImageView) top().findViewById(R.id.title_bar_right_icon);
        // getCreatedFromResId tells which drawable resource the icon was last set from.
        assertEquals(R.drawable.icon_group_uncollect, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertTrue(toast("收藏作业成功！"));
        assertEquals(R.drawable.icon_group_collect, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The collected flag is checked on the server after each toggle.
        assertTrue(detail("h4002").getBoolean("isCollected"));
        icon.performClick();
        assertTrue(toast("取消收藏成功！"));
        assertEquals(R.drawable.icon_group_uncollect, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(detail("h4002").getBoolean("isCollected"));
    }

    @Test
    public void openTheHomeworksActivityPage() throws Exception {
        openFromHome("一元一次方程");
        // The activity's name is shown on the overview before its row is tapped.
        assertTrue(shows("寒假赚金币"));
        top().findViewById(R.id.homework_overview_activity_layout).performClick();
        assertTrue(topIs(ActivityWebViewFragment.class));
        // The web page gets a url argument that ends with the activity's page.
        assertTrue(activity.getTopFragment().getArguments().getString("url").endsWith("web/activity/a6001.html"));
    }

    // ------------------------------------------------------------------ timed homework

    private long timed(String key) {
        // Reads one field of timed homework h4004's detail from the server; any failure gives -1,
        // so polls on it keep waiting instead of failing.
        try {
            return new JSONObject(StartSupport.serverGet(server, "v1_homework/crontab-homework/get-homework-detail?crontab_id=h4004"))
                    .getJSONObject("data").getLong(key);
        } catch (Exception e) {
            return -1;
        }
    }

    private static String format(String pattern, long seconds) {
        // Converts seconds to milliseconds and formats them in the default locale and time zone,
        // the same ones the app uses for its labels.
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(new java.util.Date(seconds * 1000));
    }

    /** The class's timed-homework page, once it lists the timed homework. */
    private View timedList(final MainHomeworkFragment all) throws InterruptedException {
        // The timed page is index 1 of the class's pager.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                View p = page(all, 1);
                return p != null && contains(p, "几何初步（定时）");
            }
        }, 20000));
        return page(all, 1);
    }

    @Test
    public void timedHomeworkOpensEditsAndDeletes() throws Exception {
        final MainHomeworkFragment all = openClassHomework();
        final long publish = timed("publishTime");
        // times ahead: the row reads their date and time, the page its publish date
        assertTrue(texts(timedList(all)).contains(format("MM-dd HH:mm", publish) + "发布"));
        assertTrue(clickRow(page(all, 1), ListView.class, "几何初步（定时）", false));
        assertTrue(topIs(TimerHomeworkOverviewFragment.class));
        // The overview shows the full publish date and time.
        assertTrue(shows(format("yyyy年MM月dd日HH:mm", publish)));

        // edit: the deadline becomes two days after publishing
        top().findViewById(R.id.timer_homework_overview_deadline_layout).performClick();
        // Picking the two-day entry sets the deadline relative to the publish time.
        pickFromListDialog("两天");
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Two days are 172800 seconds, so a publish time of 1000 expects an endTime of
                // 173800.
                return timed("endTime") == publish + 2 * 86400;
            }
        }, 20000));

        // delete: confirm, the page closes and the row leaves the timed list
        top().findViewById(R.id.timer_homework_overview_delete).performClick();
        // The confirm dialog's right button accepts the deletion.
        dialog().findViewById(R.id.dialog_right_btn).performClick();
        assertTrue(topIs(MainHomeworkFragment.class));
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return !contains(page(all, 1), "几何初步（定时）");
            }
        }, 20000));
        // The class's timed list on the server no longer mentions h4004.
        assertTrue(StartSupport.serverGet(server, "v1_class/teacher/get-crontab-list?class_id=c3001").indexOf("h4004") < 0);
    }

    @Test
    public void timedHomeworkIsAssignedToAnotherClass() throws Exception {
        // Opens the timed homework from the class's timed page.
        assertTrue(clickRow(timedList(openClassHomework()), ListView.class, "几何初步（定时）", false));
        assertTrue(topIs(TimerHomeworkOverviewFragment.class));
        // Tapping the label opens the confirm page instead of publishing at once.
        StartSupport.tap(top(), "布置到其他班");
        assertTrue(topIs(MakeConfirmFragment.class));
        // The copy is checked in class c3002's timed list, not its regular list.
        assertTrue(copiedTo("v1_class/teacher/get-crontab-list?class_id=c3002", "几何初步（定时）"));
    }
}
