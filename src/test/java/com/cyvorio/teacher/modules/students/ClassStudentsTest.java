/*
 * Drives the teacher app end to end under Robolectric against a BackendServer that setUp starts
 * and tearDown stops around each test. Each test logs in through StartSupport and opens a class
 * page from its header on the home tab. It then finds that class's fragments anywhere in the
 * fragment tree by the class id in their arguments, and reads or clicks their views. Server
 * answers come asynchronously, so every check polls a condition with StartSupport.waitFor. List
 * contents are compared as shown texts, read by building rows from the adapters, so rows outside
 * the visible area count too.
 */
package com.cyvorio.teacher.modules.students;

import static com.cyvorio.teacher.StartSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.teacher.MainActivity;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.StartSupport;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.modules.students.wordpackage.GymWordPackageDetailFragment;
import com.cyvorio.teacher.modules.students.wordpackage.GymWordPackageListFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import server.BackendServer;

/** A class's rankings and its students, each run from MainActivity through a class's page. */
@RunWith(RobolectricTestRunner.class)
public class ClassStudentsTest {

    /**
     * Started in setUp and stopped in tearDown; the praise test also calls it over HTTP to change
     * server state behind the app's back.
     */
    private BackendServer server;
    /**
     * Set by openClassPage at login; page, waitTop, back and the other helpers read it, so they
     * work only after a class page was opened.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StartSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in and opens the class's page from its header on the home tab. */
    private MainClassFragment openClassPage(final String className) throws InterruptedException {
        // Uses the teacher account whose home tab lists the classes used by three of the four
        // tests; the word-package test passes a second account.
        return openClassPage("13800000001", "teach123", className);
    }

    private MainClassFragment openClassPage(String account, String password, final String className)
            throws InterruptedException {
        activity = StartSupport.loginToMain(account, password);
        assertNotNull(activity);
        MainFragment main = (MainFragment) activity.getTopFragment();
        // The home tab is the child fragment tagged main_tab_0 inside MainFragment; its list holds
        // one item per class.
        final ListView homeList = (ListView) main.getChildFragmentManager().findFragmentByTag("main_tab_0")
                .getView().findViewById(R.id.workbench_listview);
        // The list fills only after the server answers, so it polls up to 20 seconds until an
        // adapter exists and some visible text equals the class name.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return homeList.getAdapter() != null && withText(homeList, className) != null;
            }
        }, 20000));
        View header = withText(homeList, className);
        // The matched name is a TextView inside the item, so it climbs parents until it reaches
        // the item's header view, which receives the click.
        while (header.getId() != R.id.workbench_item_header) {
            header = (View) header.getParent();
        }
        header.performClick();
        assertTrue(waitTop(MainClassFragment.class));
        // Idles half a second after the page is on top so pending work runs before its views are
        // read.
        StartSupport.idle(500);
        MainClassFragment page = (MainClassFragment) activity.getTopFragment();
        // the page loads nothing itself, so no loading view covers its controls
        assertEquals(View.GONE, page.getLoadingView().getVisibility());
        return page;
    }

    /**
     * Polls up to 8 seconds, scanning the whole fragment tree each time, for a fragment of the
     * type whose class argument has this id and whose view exists. The wait itself does not fail
     * on timeout; the assertFalse after it does, naming the type and the class id.
     */
    private <T extends Fragment> T page(final Class<T> cls, final String classId) throws InterruptedException {
        final List<T> found = new ArrayList<T>();
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Cleared on every poll so fragments from earlier scans are not counted twice.
                found.clear();
                find(activity.getSupportFragmentManager(), cls, classId, found);
                return !found.isEmpty() && found.get(0).getView() != null;
            }
        }, 8000);
        assertFalse(cls.getSimpleName() + " of " + classId, found.isEmpty());
        return found.get(0);
    }

    /**
     * Depth-first walk from the activity's manager: each fragment is tested against the type and
     * its parcelable class argument's classId. Added fragments are then searched through their
     * child managers, so pages nested inside the class page are reached. Null entries from
     * getFragments are skipped.
     */
    private static <T extends Fragment> void find(FragmentManager fm, Class<T> cls, String classId, List<T> out) {
        for (Fragment f : fm.getFragments()) {
            if (f == null) {
                continue;
            }
            if (cls.isInstance(f) && f.getArguments() != null
                    && f.getArguments().getParcelable("class") != null
                    && classId.equals(((ClassInfoItem) f.getArguments().getParcelable("class")).classId)) {
                out.add(cls.cast(f));
            }
            if (f.isAdded()) {
                find(f.getChildFragmentManager(), cls, classId, out);
            }
        }
    }

    /** The homework ranking's rows as "rank name right% submit%" (medal ranks as their number). */
    private static List<String> rankRows(ClassRankFragment rank) {
        List<String> rows = new ArrayList<String>();
        ListView list = (ListView) rank.getListView();
        // Before the list or adapter exists it returns an empty list, so waitRankRows keeps
        // polling instead of failing.
        if (rank.adapter == null || list == null) {
            return rows;
        }
        for (int i = 0; i < rank.adapter.getCount(); i++) {
            // Each row is built fresh from the adapter rather than taken from the list's attached
            // children, so rows scrolled out of view are read too.
            View row = rank.adapter.getView(i, null, list);
            // Positions whose ranking item is not visible are skipped and do not appear in the
            // result.
            if (row.findViewById(R.id.homework_ranking_item).getVisibility() != View.VISIBLE) {
                continue;
            }
            rows.add(rankOf(row) + " " + text(row, R.id.student_name) + " " + text(row, R.id.right_rate)
                    + " " + text(row, R.id.submit_rate));
        }
        return rows;
    }

    /**
     * A plain rank is shown as text; otherwise the rank is a medal image. The image's source
     * resource, taken from Robolectric's shadow, maps back to 1 or 2, and any other image reads as
     * 3.
     */
    private static String rankOf(View row) {
        if (row.findViewById(R.id.ranking).getVisibility() == View.VISIBLE) {
            return text(row, R.id.ranking);
        }
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) row.findViewById(R.id.rank_img)).getDrawable();
        int res = org.robolectric.Shadows.shadowOf(d).getCreatedFromResId();
        return res == R.drawable.icon_rank_first ? "1" : res == R.drawable.icon_rank_second ? "2" : "3";
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Passes only when the rows equal the expected list exactly and in order; each expected entry
     * is the rank, name, right rate and submit rate joined by spaces.
     */
    private boolean waitRankRows(final ClassRankFragment rank, final String... expected) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return rankRows(rank).equals(Arrays.asList(expected));
            }
        }, 20000);
    }

    /** Opens the filter tab's popup and picks the option. */
    private void filter(final ClassRankFragment rank, int tab, String option) throws Exception {
        rank.getView().findViewById(tab);
        ListView list = (ListView) rank.getListView();
        View header = null;
        // The filter tabs sit in a row of the list itself, so it searches the list's attached
        // children for the tab id.
        for (int i = 0; i < list.getChildCount() && header == null; i++) {
            header = list.getChildAt(i).findViewById(tab);
        }
        assertNotNull(header);
        header.performClick();
        // The popup is not part of the fragment's view tree, so the private filterPopup field is
        // read by reflection and polled until it is showing.
        final Field f = ClassRankFragment.class.getDeclaredField("filterPopup");
        f.setAccessible(true);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                try {
                    PopupWindow p = (PopupWindow) f.get(rank);
                    return p != null && p.isShowing();
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }, 20000));
        PopupWindow popup = (PopupWindow) f.get(rank);
        // The option is picked by its text among the popup list's adapter rows.
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.popup_list);
        clickListRow(rows, option);
        StartSupport.idle(300);
    }

    /**
     * Returns the label from the first attached list child that has the id, which is the chosen
     * option's text, or null if no child has it.
     */
    private static String filterText(ClassRankFragment rank, int textId) {
        ListView list = (ListView) rank.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(textId);
            if (v != null) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    /**
     * Builds each adapter row and performs an item click on the first whose subtree shows the
     * text, passing the position also as the id. If none matches, it throws an AssertionError
     * naming the text.
     */
    private static void clickListRow(ListView rows, String text) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (withText(row, text) != null) {
                rows.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one exactly. Only that
     * TextView's own visibility is checked, not its parents'.
     */
    private static View withText(View root, String text) {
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
        return null;
    }

    /**
     * Polls up to 20 seconds until the top fragment has the type and its view is created, so
     * callers can read its views straight after.
     */
    private boolean waitTop(final Class<?> cls) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return cls.isInstance(activity.getTopFragment()) && activity.getTopFragment().getView() != null;
            }
        }, 20000);
    }

    /**
     * Looks only at the latest toast, so it also passes at once if that toast was shown before the
     * call.
     */
    private boolean waitToast(final String text) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 20000);
    }

    /**
     * Closes the top page by calling finish on it as a BaseUIFragment, then idles so the page
     * below is on top before the next step.
     */
    private void back() throws InterruptedException {
        ((BaseUIFragment<?>) activity.getTopFragment()).finish();
        StartSupport.idle(500);
    }

    /** The rows of a list as their shown texts. */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<List<String>>();
        // Starts after the header views, because adapter positions include them; each row is
        // reduced to its shown texts by StartSupport.texts.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    // ------------------------------------------------------------------ tests

    /** The homework ranking of 1班: date and rate filters, the order follows, each kept per class. */
    @Test
    public void homeworkRankingFiltersAreKeptPerClass() throws Exception {
        openClassPage("1班");
        ClassRankFragment rank = page(ClassRankFragment.class, "c3001");
        // Yesterday's range: three students ranked 1, 2 and 3, the last with 0% in both rates.
        filter(rank, R.id.filter_by_date, "查看昨天");
        assertTrue(rankRows(rank).toString(), waitRankRows(rank, "1 张晨 100% 100%", "2 陈浩 50% 100%", "3 刘雨 0% 0%"));
        filter(rank, R.id.filter_by_date, "查看前3个月");
        // Over three months the last two both have a 50% right rate, so under the default
        // right-rate order they share rank 2.
        assertTrue(rankRows(rank).toString(), waitRankRows(rank, "1 张晨 100% 100%", "2 陈浩 50% 100%", "2 刘雨 50% 50%"));
        filter(rank, R.id.filter_by_rate, "按提交率排序");
        // Sorted by submit rate the first two both have 100% and both rank 1, and the next rank is
        // 3, not 2: a tie uses up the places it covers.
        assertTrue(rankRows(rank).toString(), waitRankRows(rank, "1 张晨 100% 100%", "1 陈浩 50% 100%", "3 刘雨 50% 50%"));
        // Choices are stored per class under the key followed by the class id; here the
        // submit-rate order is stored as 1 and the three-month range as 4.
        assertEquals("1", PreferenceUtils.getString("share_prefer_rate_filter_key" + "c3001", ""));
        assertEquals("4", PreferenceUtils.getString("share_prefer_date_filter_key" + "c3001", ""));

        // the other class keeps its own (default) filters; back on 1班 the choice is still there
        MainClassFragment page = (MainClassFragment) activity.getTopFragment();
        ((android.support.v4.view.ViewPager) page.getView().findViewById(R.id.main_class_pagers)).setCurrentItem(1);
        StartSupport.idle(500);
        ClassRankFragment other = page(ClassRankFragment.class, "c3002");
        assertEquals("按正确率排序", filterText(other, R.id.rate_text));
        assertEquals("查看上周", filterText(other, R.id.date_text));
        // Leaves the class page and enters it again from the home tab; the ranking of c3001 must
        // show the stored choices and the same order as before.
        back();
        openClassPageAgain("1班");
        rank = page(ClassRankFragment.class, "c3001");
        assertEquals("按提交率排序", filterText(rank, R.id.rate_text));
        assertEquals("查看前3个月", filterText(rank, R.id.date_text));
        assertTrue(rankRows(rank).toString(), waitRankRows(rank, "1 张晨 100% 100%", "1 陈浩 50% 100%", "3 刘雨 50% 50%"));
    }

    /**
     * Like openClassPage, but it neither logs in again nor waits for the home list, since after
     * back the session and the list are already there.
     */
    private MainClassFragment openClassPageAgain(final String className) throws InterruptedException {
        MainFragment main = (MainFragment) activity.getTopFragment();
        final ListView homeList = (ListView) main.getChildFragmentManager().findFragmentByTag("main_tab_0")
                .getView().findViewById(R.id.workbench_listview);
        View header = withText(homeList, className);
        while (header.getId() != R.id.workbench_item_header) {
            header = (View) header.getParent();
        }
        header.performClick();
        assertTrue(waitTop(MainClassFragment.class));
        StartSupport.idle(500);
        MainClassFragment page = (MainClassFragment) activity.getTopFragment();
        // the page loads nothing itself, so no loading view covers its controls
        assertEquals(View.GONE, page.getLoadingView().getVisibility());
        return page;
    }

    /** Yesterday's practice ranking; praise a student; a praise refused by the server shows its message. */
    @Test
    public void dailyPracticeRankingPraiseAndRefusal() throws Exception {
        MainClassFragment page = openClassPage("1班");
        ClassInfoItemFragment item = page(ClassInfoItemFragment.class, "c3001");
        // The tab in the class item switches to the practice ranking, whose fragment is then found
        // by the same class id.
        item.getView().findViewById(R.id.tab_blockade).performClick();
        SelfTrainingRankFragment daily = page(SelfTrainingRankFragment.class, "c3001");
        final ListView list = (ListView) daily.getView().findViewById(R.id.self_training_ranklist);
        // Waits for exactly two data rows, then checks that each row's texts include the expected
        // values and the praise label, in the order the list shows them.
        assertTrue(rows(list).toString(), StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return rows(list).size() == 2;
            }
        }, 20000));
        List<List<String>> rows = rows(list);
        assertTrue(rows.toString(), rows.get(0).containsAll(Arrays.asList("陈浩", "150", "24题", "2次", "赞")));
        assertTrue(rows.toString(), rows.get(1).containsAll(Arrays.asList("张晨", "120", "20题", "3次", "赞")));

        // Praises the student of the second row; a success toast follows and that row's texts must
        // then include 1.
        row(list, 1).findViewById(R.id.thumbs_layout).performClick();
        assertTrue(waitToast("点赞成功"));
        assertTrue(rows(list).get(1).toString(), rows(list).get(1).contains("1"));

        // 陈浩 praised meanwhile on the teacher's other phone: the tap here is refused
        String date = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        // Praises the first row's student directly on the server with the same token, so the
        // following tap is for a student already praised and the app must show the server's
        // refusal.
        InputStream in = new URL(server.getBaseUrl() + "v1_hurdle/teacher/praise-student?token="
                + LoginUserHelper.getToken() + "&class_id=c3001&date=" + date + "&student_id=st2003").openStream();
        // The response is not read; opening the stream is enough to send the request.
        in.close();
        row(list, 0).findViewById(R.id.thumbs_layout).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), waitToast("已经表扬过了"));
    }

    /** In 李强's word class 7班, a student's word packages, the wrong-words package and a package's words. */
    @Test
    public void studentWordPackagesAndWords() throws Exception {
        // Logs in with the second teacher account, whose home tab lists the word class c3004.
        openClassPage("13800000002", "teach456", "7班");
        ClassInfoItemFragment item = page(ClassInfoItemFragment.class, "c3004");
        item.getView().findViewById(R.id.tab_blockade).performClick();
        SelfTrainingRankFragment daily = page(SelfTrainingRankFragment.class, "c3004");
        final ListView list = (ListView) daily.getView().findViewById(R.id.self_training_ranklist);
        assertTrue(rows(list).toString(), StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return rows(list).size() == 1 && rows(list).get(0).contains("赵琳");
            }
        }, 20000));
        assertTrue(rows(list).toString(), rows(list).get(0).containsAll(Arrays.asList("2", "3")));
        // Tapping the student's row opens that student's word package list.
        row(list, 0).findViewById(R.id.self_training_rank_item).performClick();
        assertTrue(waitTop(GymWordPackageListFragment.class));
        final View packages = activity.getTopFragment().getView();
        // The package list is the first AbsListView met breadth-first in the page.
        final android.widget.AbsListView packageList = firstList(packages);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return texts(packages).contains("水果");
            }
        }, 20000));
        List<String> shown = new ArrayList<String>();
        // Rows come from the unwrapped adapter, so positions start at the first package with no
        // header offset.
        for (int i = 0; i < items(packageList).getCount(); i++) {
            shown.addAll(texts(items(packageList).getView(i, null, packageList)));
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("水果", "黄金", "动物", "青铜", "颜色", "待解锁")));

        // the wrong words
        View wrongPackage = withText(packages, "错词本");
        // Climbs from the label to the llWrongWordPackage container, which receives the click.
        while (wrongPackage.getId() != R.id.llWrongWordPackage) {
            wrongPackage = (View) wrongPackage.getParent();
        }
        wrongPackage.performClick();
        assertTrue(waitTop(GymWordPackageDetailFragment.class));
        final View wrong = activity.getTopFragment().getView();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return allItemTexts(wrong).contains("banana");
            }
        }, 20000));
        // Each wrong word is followed by its progress as a fraction, in list order.
        assertEquals(Arrays.asList("banana", "1/3", "cat", "2/3"), allItemTexts(wrong));
        back();

        // a package: the words learnt shown, the others locked
        for (int i = 0; i < items(packageList).getCount(); i++) {
            View row = items(packageList).getView(i, null, packageList);
            if (withText(row, "水果") != null) {
                for (View v : allViews(row)) {
                    if (v.hasOnClickListeners()) {
                        v.performClick();
                        break;
                    }
                }
                break;
            }
        }
        assertTrue(waitTop(GymWordPackageDetailFragment.class));
        final View words = activity.getTopFragment().getView();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return allItemTexts(words).contains("apple");
            }
        }, 20000));
        // apple and orange mastered, banana at 1 of 3, pear still locked (no word shown)
        assertEquals(Arrays.asList("apple", "banana", "1/3", "orange"), allItemTexts(words));
    }

    /** The shown texts of every item of the page's list. */
    private static List<String> allItemTexts(View page) {
        // Returns an empty list if the page has no list or the list has no adapter yet, so the
        // waits around it keep polling instead of failing.
        android.widget.AbsListView list = firstList(page);
        List<String> out = new ArrayList<String>();
        for (int i = 0; list != null && items(list) != null && i < items(list).getCount(); i++) {
            out.addAll(texts(items(list).getView(i, null, list)));
        }
        return out;
    }

    /** The row at that position below the list's headers. */
    private static View row(ListView list, int i) {
        // Offsets by the header count so that position 0 is the first data row.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /**
     * Returns the first list met in breadth-first order, or null if the page has none.
     */
    private static android.widget.AbsListView firstList(View root) {
        for (View v : allViews(root)) {
            if (v instanceof android.widget.AbsListView) {
                return (android.widget.AbsListView) v;
            }
        }
        return null;
    }

    /** The list's own adapter, without the header wrapper. */
    private static android.widget.Adapter items(android.widget.AbsListView list) {
        android.widget.Adapter a = list.getAdapter();
        // A ListView with header views wraps its adapter; unwrapping gives positions that count
        // data rows only.
        return a instanceof android.widget.WrapperListAdapter ? ((android.widget.WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Breadth-first: the output list doubles as the queue, each group's children appended when the
     * index reaches it, so the root comes first and shallower views before deeper ones.
     */
    private static List<View> allViews(View root) {
        List<View> out = new ArrayList<View>();
        out.add(root);
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) out.get(i);
                for (int j = 0; j < g.getChildCount(); j++) {
                    out.add(g.getChildAt(j));
                }
            }
        }
        return out;
    }

    /** A student's page from the ranking: profile and knowledge graph; removed from the class, the ranking drops them. */
    @Test
    public void studentProfileAndRemoval() throws Exception {
        openClassPage("1班");
        final ClassRankFragment rank = page(ClassRankFragment.class, "c3001");
        assertTrue(rankRows(rank).toString(), StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return rankRows(rank).size() == 3;
            }
        }, 20000));
        ListView list = (ListView) rank.getListView();
        int at = -1;
        // Finds the adapter position of the student by name; if several rows match, the last one
        // wins.
        for (int i = 0; i < rank.adapter.getCount(); i++) {
            if (withText(rank.adapter.getView(i, null, list), "陈浩") != null) {
                at = i;
            }
        }
        rank.adapter.getView(at, null, list).findViewById(R.id.homework_ranking_item).performClick();
        assertTrue(waitTop(StudentInfoFragment.class));
        StudentInfoFragment info = (StudentInfoFragment) activity.getTopFragment();
        assertEquals("陈浩", text(info.getView(), R.id.student_name));
        assertEquals("城东实验中学", text(info.getView(), R.id.student_school));
        android.webkit.WebView web = (android.webkit.WebView) info.getView().findViewById(R.id.student_info_webview);
        // The WebView shadow only records the loaded URL, so the test checks its class and student
        // ids and then fetches the URL itself to read the knowledge graph.
        String url = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("class_id=c3001") && url.contains("student_id=st2003"));
        InputStream in = new URL(url).openStream();
        // Scanner with the \A delimiter reads the whole stream as one token.
        String page = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(page, page.contains("有理数: 50%") && page.contains("一元一次方程: 50%"));

        // The manage action in the title bar opens a confirm dialog; this wait is not asserted,
        // and the dialog is then taken from ShadowDialog.
        withText(info.getTitleBar(), "管理").performClick();
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming removes the student: a success toast shows and the class page is on top
        // again.
        withText(dialog.getWindow().getDecorView(), "确定").performClick();
        assertTrue(waitToast("踢出学生成功"));
        assertTrue(waitTop(MainClassFragment.class));
        // The ranking fetched before opening the student page is read again and must drop to two
        // rows without the removed student.
        assertTrue(rankRows(rank).toString(), StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                List<String> rows = rankRows(rank);
                return rows.size() == 2 && !rows.toString().contains("陈浩");
            }
        }, 20000));
    }
}
