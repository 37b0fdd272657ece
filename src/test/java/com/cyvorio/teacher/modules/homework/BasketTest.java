package com.cyvorio.teacher.modules.homework;

import static com.cyvorio.teacher.StartSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.teacher.MainActivity;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.StartSupport;
import com.cyvorio.teacher.base.bean.HomeworkPublishResult;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.assign.AssignPersonalFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignPhotoKnowsFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignPhotoQuestionFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignTopicDetailFragment;
import com.cyvorio.teacher.modules.homework.assign.CollectPackagesFragment;
import com.cyvorio.teacher.modules.homework.assign.PackageWebListFragment;
import com.cyvorio.teacher.modules.homework.assign.QuestionGroupEditFragment;
import com.cyvorio.teacher.modules.homework.assign.QuestionGroupNameFragment;
import com.cyvorio.teacher.modules.homework.correct2.CorrectionCallback;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.main.MainBankFragment;
import com.cyvorio.teacher.modules.main.MainFragment;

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
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/** The basket and my groups: each job run from MainActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    /**
     * Started in setUp and stopped in tearDown. serverPost builds its request URLs from this
     * server's base URL.
     */
    private BackendServer server;
    private MainActivity activity;
    /**
     * The top fragment right after login. Tab helpers reach the tabs through its child fragment
     * manager, so the cast fails if login lands anywhere else.
     */
    private MainFragment main;

    @Before
    public void setUp() throws Exception {
        // Set before startServer so the property is already in place when the server starts.
        System.setProperty("backend.log", "true");
        server = StartSupport.startServer();
        // Logs in with the test teacher account and returns the activity that shows the main
        // screen. The assertion below stops the test early if login failed.
        activity = StartSupport.loginToMain("13800000001", "teach123");
        assertNotNull(activity);
        main = (MainFragment) activity.getTopFragment();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    private MainBankFragment bankTab() throws InterruptedException {
        // Clicks the bank tab, then idles 300 ms so the tab's fragment transaction can run before
        // it is looked up by tag. "main_tab_1" is the bank tab here and "main_tab_0" is the home
        // tab elsewhere. A missing tag returns null, and callers then fail with a
        // NullPointerException.
        main.getView().findViewById(R.id.main_tab_bank).performClick();
        StartSupport.idle(300);
        return (MainBankFragment) main.getChildFragmentManager().findFragmentByTag("main_tab_1");
    }

    /** Bank tab > banner topic > "布置": the topic's questions q5003, q5004 in the basket. */
    private HomeworkPreviewFragment basketFromTopic() throws InterruptedException {
        // Waits up to 8 s for the banner's adapter. instantiateItem then builds the page at
        // position 1 directly, so the click does not depend on which banner page is scrolled into
        // view.
        MainBankFragment bank = bankTab();
        final ViewPager banner = (ViewPager) bank.getView().findViewById(R.id.viewPager);
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return banner.getAdapter() != null;
            }
        }, 8000);
        ((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();
        assertTrue(topIs(AssignTopicDetailFragment.class));
        // The count in brackets shows that the topic's two questions loaded before the assign
        // button is pressed. The preview's "布置作业(n)" label then carries the basket size.
        assertTrue(shows("全部题目(2)"));
        top().findViewById(R.id.share_question_operate).performClick();
        assertTrue(topIs(HomeworkPreviewFragment.class));
        assertTrue(shows("布置作业(2)"));
        return (HomeworkPreviewFragment) activity.getTopFragment();
    }

    private HomeworkRepository basket() {
        // The basket is fetched from the activity by service name and cast to HomeworkRepository.
        // The tests read and listen to its question list.
        return (HomeworkRepository) activity.getSystemService("com.knownbox.teacher_makehomework");
    }

    /**
     * Lists the ids in basket order, so reorders and replacements can be compared with
     * Arrays.asList.
     */
    private List<String> basketIds() {
        List<String> ids = new ArrayList<String>();
        for (QuestionItem q : basket().getQuestions()) {
            ids.add(q.questionId);
        }
        return ids;
    }

    /** The shown question page. */
    private static android.webkit.WebView page(Fragment page) {
        // Collects every WebView under the fragment and returns the first that is not GONE, so an
        // INVISIBLE view still counts. If there is none, the test fails with an AssertionError.
        List<android.webkit.WebView> views = new ArrayList<android.webkit.WebView>();
        collect(page.getView(), android.webkit.WebView.class, views);
        for (android.webkit.WebView web : views) {
            if (web.getVisibility() != View.GONE) {
                return web;
            }
        }
        throw new AssertionError("no question page");
    }

    /** What the question page sends when the user taps in it (hybird:// links, as tiku.js builds them). */
    private static void pageCalls(Fragment page, String call) {
        shadowOf(page(page)).getWebViewClient().shouldOverrideUrlLoading(page(page), "hybird://" + call);
    }

    /** The last function the app called on the question page. */
    private static String pageScript(Fragment page) {
        // The app calls page functions by loading "javascript:" URLs. The shadow records the last
        // one, so this returns the most recent call, for example "javascript:setAllSelected()".
        return shadowOf(page(page)).getLastLoadedUrl();
    }

    /** The question page has finished loading (as the web view reports it). */
    private static void pageLoaded(Fragment page) {
        // Calls onPageFinished on every web view that has a client, visible or not, with a fixed
        // asset URL. This is what lets the app start talking to the page. Web views without a
        // client are skipped.
        List<android.webkit.WebView> views = new ArrayList<android.webkit.WebView>();
        collect(page.getView(), android.webkit.WebView.class, views);
        for (android.webkit.WebView web : views) {
            if (shadowOf(web).getWebViewClient() != null) {
                shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/question_list.html");
            }
        }
    }

    /**
     * Depth-first, parent before children and children in index order, with the root itself
     * included. firstOf and pickFromListDialog depend on this order.
     */
    private static <V> void collect(View view, Class<V> cls, List<V> out) {
        if (cls.isInstance(view)) {
            out.add(cls.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cls, out);
            }
        }
    }

    /**
     * Gathers texts under the view through collectTexts. It then adds the rows of visible lists
     * that have an adapter but no laid-out child rows: each row is built with getView(i, null,
     * list) and read. Lists that already have child rows are skipped here and left to
     * collectTexts.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        StartSupport.collectTexts(view, out);
        List<AdapterView> lists = new ArrayList<AdapterView>();
        collect(view, AdapterView.class, lists);
        for (AdapterView list : lists) {
            if (list.getChildCount() > 0 || list.getAdapter() == null || list.getVisibility() != View.VISIBLE) {
                continue;
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // Only rows that getView returned detached are read, which keeps this pass to rows
                // that are not in the laid-out tree.
                if (row != null && row.getParent() == null) {
                    StartSupport.collectTexts(row, out);
                }
            }
        }
        return out;
    }

    /** The texts under the view with every row of its lists, laid out or not. */
    private static List<String> allTexts(View view) {
        List<String> out = new ArrayList<String>();
        allTexts(view, out);
        return out;
    }

    /**
     * Differs from texts in two ways. An INVISIBLE or GONE view is skipped together with
     * everything under it. An adapter view with an adapter is read only through its adapter rows,
     * and the return skips its laid-out children, so no row is counted twice. Only trimmed,
     * non-empty texts are kept.
     */
    private static void allTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView && ((AdapterView) view).getAdapter() != null) {
            AdapterView list = (AdapterView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row != null) {
                    allTexts(row, out);
                }
            }
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                allTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Prefix match: shows("布置作业(1)") matches a label such as "布置作业(1)" even when more text follows
     * it.
     */
    private static boolean contains(View view, String prefix) {
        for (String t : texts(view)) {
            if (t.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private View top() {
        return activity.getTopFragment().getView();
    }

    /**
     * Polls up to 8 s until the top fragment has the given class and its view exists, because
     * fragment transactions run asynchronously. On a timeout it prints the top fragment and the
     * latest toast, then returns false so the caller's assertTrue fails.
     */
    private boolean topIs(final Class<?> cls) throws InterruptedException {
        boolean ok = StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return cls.isInstance(activity.getTopFragment()) && activity.getTopFragment().getView() != null;
            }
        }, 8000);
        if (!ok) {
            System.out.println("DUMP top=" + activity.getTopFragment() + " toast=" + ShadowToast.getTextOfLatestToast());
        }
        return ok;
    }

    /**
     * Polls up to 8 s for a text under the top fragment's view that starts with the prefix. On a
     * timeout it prints the texts it did find and the latest toast, to show what the screen held
     * instead.
     */
    private boolean shows(final String prefix) throws InterruptedException {
        boolean ok = StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return activity.getTopFragment().getView() != null && contains(activity.getTopFragment().getView(), prefix);
            }
        }, 8000);
        if (!ok) {
            System.out.println("DUMP " + activity.getTopFragment() + " " + texts(activity.getTopFragment().getView())
                    + " toast=" + ShadowToast.getTextOfLatestToast());
        }
        return ok;
    }

    /**
     * Finds the first shown TextView whose trimmed text equals the label exactly. It then climbs
     * to the nearest clickable ancestor, since labels often sit inside a clickable row or button.
     * If no ancestor is clickable, the climb stops at the top view and clicks that. With no match,
     * the assertion lists every text found.
     */
    private static void click(View root, String text) {
        List<TextView> views = new ArrayList<TextView>();
        collect(root, TextView.class, views);
        for (TextView v : views) {
            if (text.equals(v.getText().toString().trim()) && v.isShown()) {
                View target = v;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                return;
            }
        }
        throw new AssertionError("no '" + text + "' in " + texts(root));
    }

    /**
     * Waits up to 3 s for the latest dialog to be showing. It returns the latest dialog even when
     * the wait times out, so the result can be null or a hidden dialog.
     */
    private Dialog dialog() throws InterruptedException {
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 3000);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the item of the shown list dialog that has it. */
    private void pickFromListDialog(final String item) throws InterruptedException {
        // A one-element holder that the anonymous Condition can write to: slot 0 holds the
        // ListView and slot 1 the boxed row index. Every shown dialog is scanned and the last
        // matching row wins. A row matches when one of its texts equals the item exactly.
        final Object[] found = new Object[2];
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    ListView list = d.isShowing() ? firstOf(d.getWindow().getDecorView(), ListView.class) : null;
                    for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                        if (texts(list.getAdapter().getView(i, null, list)).contains(item)) {
                            found[0] = list;
                            found[1] = i;
                        }
                    }
                }
                return found[0] != null;
            }
        }, 3000);
        assertNotNull("no " + item + " in a dialog", found[0]);
        ListView list = (ListView) found[0];
        int i = (Integer) found[1];
        // Clicks with a freshly built row view, using the row index as both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Clicks the row of a list under root whose texts start with prefix; long when asked. */
    private static boolean clickRow(View root, String prefix, boolean longClick) {
        List<AbsListView> lists = new ArrayList<AbsListView>();
        collect(root, AbsListView.class, lists);
        for (AbsListView list : lists) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // A row on screen is taken from the list's children at its offset from the first
                // visible position; otherwise it is built from the adapter. For example, with
                // first visible position 3, row 5 is child 2.
                View row = i - list.getFirstVisiblePosition() >= 0 && i - list.getFirstVisiblePosition() < list.getChildCount()
                        ? list.getChildAt(i - list.getFirstVisiblePosition()) : adapter.getView(i, null, list);
                if (contains(row, prefix)) {
                    if (longClick) {
                        // The long-click listener is called directly with the row index as id. A
                        // list without one throws a NullPointerException.
                        list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
                    } else {
                        list.performItemClick(row, i, i);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ the basket and publishing

    @Test
    public void basketTicksReordersDeletesReplacesAndExportsByEmail() throws Exception {
        // Comes from the topic's two questions: the basket starts as q5003 then q5004.
        HomeworkPreviewFragment preview = basketFromTopic();
        assertEquals(Arrays.asList("q5003", "q5004"), basketIds());
        // Once the page reports it has loaded, the app's first call selects every question. The
        // assertion below checks this.
        pageLoaded(preview);
        // open throws an IOException if the asset is missing, which fails the test.
        activity.getAssets().open("tiku.js").close(); // the page's script ships with the app
        assertEquals("javascript:setAllSelected()", pageScript(preview));
        // Unselecting q5004 drops the assign count to 1, and selecting it again brings it back to
        // 2. This shows the count follows the page's selection and not the basket size.
        pageCalls(preview, "onSelectQuestion?id=q5004&selected=0");
        assertTrue(shows("布置作业(1)"));
        pageCalls(preview, "onSelectQuestion?id=q5004&selected=1");
        assertTrue(shows("布置作业(2)"));
        // Moving q5003 down past q5004 swaps their order in the basket itself.
        pageCalls(preview, "onMove?id=q5003&target=q5004&action=down");
        assertEquals(Arrays.asList("q5004", "q5003"), basketIds());
        // Keeps the object at index 1 (q5003), so the wait below detects the replacement by
        // identity, even if a replacement happened to share an id.
        final QuestionItem replaced = basket().getQuestions().get(1);
        pageCalls(preview, "changeQuestion?id=q5003");
        // Replacement goes through the server, so the test polls for up to 20 s.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return basket().getQuestions().get(1) != replaced;
            }
        }, 20000));
        // a fill-in for the fill-in (drawn from the bank's fill-ins), no question of another type
        final String drawn = basket().getQuestions().get(1).questionId;
        assertEquals("2", basket().getQuestions().get(1).category);
        assertEquals(Arrays.asList("q5004", drawn), basketIds());
        // The app tells the page about the swap with the old id, the new id, and markup that
        // starts with a dd element tagged with the new id.
        assertTrue(pageScript(preview).startsWith("javascript:changeQuestion('q5003','" + drawn + "','<dd questionID=\"" + drawn + "\""));

        // 编辑 > 调整题序/删除, tick q5004, delete: the page tells the count, then the ids it removed
        click(top(), "编辑");
        // Turns on the page's tick mode from the "编辑" list dialog.
        pickFromListDialog("调整题序/删除");
        pageCalls(preview, "onSelectQuestion?id=q5004&selected=1");
        top().findViewById(R.id.question_delete_layout).performClick();
        // The delete button first asks the page how many questions are ticked. The test answers
        // num=1 as the page would. After "确认" the app asks the page to remove them, and the page's
        // onDelete reply with the ids is what removes q5004 from the basket, leaving only the
        // drawn question.
        assertEquals("javascript:getDeleteQuestionNum('')", pageScript(preview));
        pageCalls(preview, "onGetQuestNum?num=1");
        click(dialog().getWindow().getDecorView(), "确认");
        assertEquals("javascript:removeQuestion('')", pageScript(preview));
        pageCalls(preview, "onDelete?ids=q5004");
        assertEquals(Arrays.asList(drawn), basketIds());
        assertTrue(shows("布置作业(1)"));

        click(top(), "编辑");
        // Exporting opens an input dialog after a short delay, hence the 400 ms idle. A malformed
        // address gets the error toast and the dialog stays open for a second try.
        pickFromListDialog("导出至邮箱");
        StartSupport.idle(400);
        Dialog input = dialog();
        ((EditText) input.findViewById(R.id.name_edit_text)).setText("teacher-at-example");
        click(input.getWindow().getDecorView(), "发送");
        assertTrue(toast("请输入正确的邮箱!"));
        ((EditText) input.findViewById(R.id.name_edit_text)).setText("teacher@example.com");
        click(input.getWindow().getDecorView(), "发送");
        assertTrue(toast("发送成功!"));
    }

    /** The confirm page's class list once the classes' new-user flags came (that rebuilds the list). */
    private ListView classesLoaded() throws InterruptedException {
        // Records the first adapter and waits up to 3 s for it to be replaced by a non-null one.
        // The wait does not assert, so the list is returned even if the adapter never changed.
        final ListView classes = (ListView) top().findViewById(R.id.make_confirm_gradelist);
        final ListAdapter first = classes.getAdapter();
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return classes.getAdapter() != first && classes.getAdapter() != null;
            }
        }, 3000);
        return classes;
    }

    /** A second class of mine (4班, grade 7) made elsewhere; pulling the home tab down brings it in. */
    private String secondClass() throws Exception {
        // Creates the class through the server API rather than the UI, using the token from the
        // login.
        String id = serverPost("v1_class/teacher/create-class", "{\"grade\":\"7\",\"class_name\":\"4班\"}")
                .getJSONObject("data").getString("classId");
        final View home = main.getChildFragmentManager().findFragmentByTag("main_tab_0").getView();
        android.support.v4.widget.SwipeRefreshLayout swipe =
                (android.support.v4.widget.SwipeRefreshLayout) home.findViewById(R.id.workbench_swipe);
        // Triggers the home tab's refresh the way a pull-down would, by reading
        // SwipeRefreshLayout's private listener through reflection and calling onRefresh.
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        // allTexts reads every adapter row, so "4班" is found even when its row is not laid out.
        // The wait allows up to 20 s.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return allTexts(home).contains("4班");
            }
        }, 20000));
        return id;
    }

    /**
     * Set by publishToBothClasses and read by the tests that check the second class's homework
     * list on the server.
     */
    private String secondId;

    /** Basket > "布置作业" > two classes, a title: the confirm page sends it; the success page shows. */
    private MakeOutSuccessFragment publishToBothClasses(String title) throws Exception {
        // The second class must exist before the basket is built, so that the confirm page lists
        // it among the classes.
        secondId = secondClass();
        basketFromTopic();
        top().findViewById(R.id.sections_make).performClick();
        assertTrue(topIs(MakeConfirmFragment.class));
        assertTrue(shows("1班"));
        top().findViewById(R.id.confirm_title_layout).performClick();
        assertTrue(topIs(HomeworkNameFragment.class));
        firstOf(activity.getTopFragment().getView(), EditText.class).setText(title);
        click(top(), "保存");
        assertTrue(topIs(MakeConfirmFragment.class));
        assertEquals(title, ((TextView) top().findViewById(R.id.make_confirm_title)).getText().toString());
        ListView classes = classesLoaded();
        // Ticks only the rows whose texts include "1班" or "4班", clicking the class tick view on
        // freshly built rows.
        for (int i = 0; i < classes.getAdapter().getCount(); i++) {
            View row = classes.getAdapter().getView(i, null, classes);
            if (texts(row).contains("1班") || texts(row).contains("4班")) {
                row.findViewById(R.id.confirm_makeout_question_class).performClick();
            }
        }
        // the basket's lists change with the success, on the main thread that reads them
        final List<Boolean> onMainThread = new ArrayList<Boolean>();
        basket().getListenerGroup().addSubmitListener(new CorrectionCallback() {
            public void onStart() {
            }

            public void onResult(HomeworkPublishResult result) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }

            public void onFinish() {
            }
        });
        // topIs below waits for the success page, which gives the submit listener time to run.
        top().findViewById(R.id.make_confirm_ok).performClick();
        assertTrue(topIs(MakeOutSuccessFragment.class));
        assertEquals(Arrays.asList(true), onMainThread);
        return (MakeOutSuccessFragment) activity.getTopFragment();
    }

    @Test
    public void publishToTwoClassesShowsOnTheHomeTabOfBoth() throws Exception {
        // After "确定", the app returns to the main screen with the home tab shown.
        publishToBothClasses("方程小测");
        click(top(), "确定");
        assertTrue(topIs(MainFragment.class));
        assertTrue(main.getChildFragmentManager().findFragmentByTag("main_tab_0").isVisible());
        // Checks both classes on the server: c3001 is the first class and secondId is the class
        // created above. Each list must contain the title.
        String firstClassList = StartSupport.serverGet(server, "v1_class/teacher/get-homework-list?class_id=c3001&page_size=10&type=0&last_add_time=0");
        String secondClassList = StartSupport.serverGet(server, "v1_class/teacher/get-homework-list?class_id=" + secondId + "&page_size=10&type=0&last_add_time=0");
        assertTrue(firstClassList.contains("方程小测") && secondClassList.contains("方程小测"));
        final View home = main.getChildFragmentManager().findFragmentByTag("main_tab_0").getView();
        // One entry per class means at least two texts on the home tab start with the title. On a
        // timeout, dumpFalse prints them and the assertion then fails.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                int n = 0;
                for (String t : allTexts(home)) {
                    if (t.startsWith("方程小测")) {
                        n++;
                    }
                }
                return n >= 2;
            }
        }, 8000) || dumpFalse(allTexts(home)));

        // "再次布置" from 1班's homework list copies it to 4班
        View footer = firstWithText(home, "全部作业(待发布1)");
        ((View) footer.getParent()).performClick();
        assertTrue(topIs(com.cyvorio.teacher.modules.main.MainHomeworkFragment.class));
        final Fragment all = activity.getTopFragment();
        final View[] regular = {null};
        // Polls up to 20 s for a HomeworkFragment child whose "type" argument is 1 and whose view
        // exists. It finishes once that list shows the published title, and the last such child
        // found is used.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                for (Fragment child : all.getChildFragmentManager().getFragments()) {
                    if (child instanceof HomeworkFragment && child.getArguments().getInt("type") == 1 && child.getView() != null) {
                        regular[0] = child.getView();
                    }
                }
                return regular[0] != null && contains(regular[0], "方程小测");
            }
        }, 20000));
        // A long press opens the row's menu; "再次布置" reopens the confirm page with this homework.
        // Only 4班 is ticked this time.
        assertTrue(clickRow(regular[0], "方程小测", true));
        pickFromListDialog("再次布置");
        assertTrue(topIs(MakeConfirmFragment.class));
        ListView again = classesLoaded();
        for (int i = 0; i < again.getAdapter().getCount(); i++) {
            View row = again.getAdapter().getView(i, null, again);
            if (texts(row).contains("4班")) {
                row.findViewById(R.id.confirm_makeout_question_class).performClick();
            }
        }
        top().findViewById(R.id.make_confirm_ok).performClick();
        assertTrue(topIs(MakeOutSuccessFragment.class));
        // The second class now holds the title twice, the first publish plus the copy. Rows are
        // counted by exact title equality.
        String copied = StartSupport.serverGet(server, "v1_class/teacher/get-homework-list?class_id=" + secondId + "&page_size=10&type=0&last_add_time=0");
        org.json.JSONArray rows = new org.json.JSONObject(copied).getJSONObject("data").getJSONArray("homeworks");
        int n = 0;
        for (int i = 0; i < rows.length(); i++) {
            n += "方程小测".equals(rows.getJSONObject(i).getString("title")) ? 1 : 0;
        }
        assertEquals(2, n);
    }

    /**
     * Depth-first search for a TextView whose trimmed text equals the text exactly, returning null
     * if there is none. Unlike click, it ignores visibility and does not climb to a clickable
     * ancestor.
     */
    private static View firstWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void successPageShowsClassesAndDeadlineAndSharesWithTeachers() throws Exception {
        // The success page lists both published classes and fills in a non-empty deadline.
        publishToBothClasses("方程小测");
        assertTrue(shows("1班"));
        assertTrue(shows("4班"));
        TextView deadline = (TextView) top().findViewById(R.id.time_homework_submmit_end);
        assertTrue(deadline.getText().length() > 0);
        // "帮学生下载": the download page opens and the server hands out my students' accounts
        top().findViewById(R.id.download_student).performClick();
        assertEquals(android.content.Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(StartSupport.serverGet(server, "v1_user/teacher/copy-student-account").contains("张晨"));
        assertEquals(View.VISIBLE, top().findViewById(R.id.title_bar_menu).getVisibility());
        // The title menu opens a popup. Item 0 of its first list is clicked with a null view,
        // which then shows the share targets in a list dialog.
        top().findViewById(R.id.title_bar_menu).performClick();
        android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        List<ListView> menus = new ArrayList<ListView>();
        collect(popup.getContentView(), ListView.class, menus);
        menus.get(0).performItemClick(null, 0, 0);
        pickFromListDialog("同校老师");
        assertTrue(topIs(HomeworkShareTeacherFragment.class));
        assertTrue(shows("李强"));
        // Picks the teacher's row, and the right title text sends the share. The toast reports a
        // count of one.
        assertTrue(clickRow(activity.getTopFragment().getView(), "李强", false));
        top().findViewById(R.id.title_bar_right_text).performClick();
        assertTrue(toast("已成功分享给1位同校老师"));
    }

    // ------------------------------------------------------------------ my groups

    @Test
    public void saveTheBasketAsANewGroupListedUnderMine() throws Exception {
        basketFromTopic();
        // Saving opens a list dialog; "新建题组" leads to a name page and then back to the preview.
        top().findViewById(R.id.sections_save).performClick();
        pickFromListDialog("新建题组");
        assertTrue(topIs(QuestionGroupNameFragment.class));
        firstOf(activity.getTopFragment().getView(), EditText.class).setText("方程错题");
        click(top(), "确认");
        assertTrue(topIs(HomeworkPreviewFragment.class));
        StartSupport.idle(300);
        // The confirmation appears in a dialog, not a toast, so the dialog's texts are read after
        // a short idle.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("已成功保存到我的题组"));
        String groups = StartSupport.serverGet(server, "v1_tiku/personal/get-groups-collects");
        assertTrue(groups, groups.contains("方程错题"));
    }

    /** The bank tab's "我的" page, tapped like a user. */
    private AssignPersonalFragment minePage(final MainBankFragment bank) throws InterruptedException {
        // Clicks the bank page's collection tab, then scans the bank's child fragments for an
        // added AssignPersonalFragment with a view. The wait ends once it shows "拍照题组", which
        // marks its content as loaded. After a timeout, a fragment may still be returned without
        // that text.
        bank.getView().findViewById(R.id.colllection_tab).performClick();
        final AssignPersonalFragment[] found = {null};
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                for (Fragment f : bank.getChildFragmentManager().getFragments()) {
                    if (f instanceof AssignPersonalFragment && f.isAdded() && f.getView() != null) {
                        found[0] = (AssignPersonalFragment) f;
                    }
                }
                return found[0] != null && contains(found[0].getView(), "拍照题组");
            }
        }, 8000);
        assertNotNull("no 我的 page", found[0]);
        return found[0];
    }

    /**
     * Polls up to 20 s until the text's presence equals shown. With shown false this waits for the
     * text to disappear.
     */
    private boolean viewShows(final View view, final String text, final boolean shown) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return allTexts(view).contains(text) == shown;
            }
        }, 20000);
    }

    /** Collects the banner's topic, then opens 我的 > "收藏的题组集", where it counts; returns 我的. */
    private AssignPersonalFragment collectedTopics() throws Exception {
        // Opens the same banner topic as basketFromTopic and taps the title icon to collect it. It
        // then idles 500 ms for the request and goes back to the main screen.
        MainBankFragment bank = bankTab();
        final ViewPager banner = (ViewPager) bank.getView().findViewById(R.id.viewPager);
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return banner.getAdapter() != null;
            }
        }, 8000);
        ((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();
        assertTrue(topIs(AssignTopicDetailFragment.class));
        assertTrue(shows("全部题目(2)"));
        top().findViewById(R.id.title_bar_right_icon).performClick();
        StartSupport.idle(500);
        top().findViewById(R.id.title_bar_back).performClick();
        assertTrue(topIs(MainFragment.class));

        AssignPersonalFragment mine = minePage(bank);
        View header = mine.getView();
        final TextView groupsCollected = (TextView) header.findViewById(R.id.assign_collect_group_num);
        // The collected-groups count must reach "1" within 20 s before its layout is tapped to
        // open the collected list.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "1".equals(groupsCollected.getText().toString());
            }
        }, 20000));
        header.findViewById(R.id.person_collect_group_layout).performClick();
        assertTrue(topIs(CollectPackagesFragment.class));
        assertTrue(shows("方程专题"));
        return mine;
    }

    @Test
    public void mineListsCollectionsAndMakesAndDeletesAGroup() throws Exception {
        // Leaves the test on the collected-topics page and returns the 我的 fragment, which stays
        // reachable after going back.
        AssignPersonalFragment mine = collectedTopics();
        // the collected topic opens with its questions
        assertTrue(clickRow(top(), "方程专题", false));
        assertTrue(topIs(PackageWebListFragment.class));
        assertTrue(shows("全部题目(2)"));
        top().findViewById(R.id.title_bar_back).performClick();
        assertTrue(topIs(CollectPackagesFragment.class));
        top().findViewById(R.id.title_bar_back).performClick();
        assertTrue(topIs(MainFragment.class));

        // a new group is listed, then deleted after a long press
        mine.getView().findViewById(R.id.add_group).performClick();
        assertTrue(topIs(QuestionGroupNameFragment.class));
        firstOf(top(), EditText.class).setText("期中复习");
        click(top(), "确认");
        assertTrue(topIs(MainFragment.class));
        assertTrue(viewShows(mine.getView(), "期中复习", true));
        // Long-press, "删除组", then confirm in a dialog. The group must leave both the page and the
        // server's list.
        assertTrue(clickRow(mine.getView(), "期中复习", true));
        pickFromListDialog("删除组");
        StartSupport.idle(400);
        click(dialog().getWindow().getDecorView(), "确定");
        assertTrue(viewShows(mine.getView(), "期中复习", false));
        assertTrue(!StartSupport.serverGet(server, "v1_tiku/personal/get-groups-collects").contains("期中复习"));
    }

    @Test
    public void leavingACollectedTopicBeforeItsListLoadsLeavesTheAppRunning() throws Exception {
        // Opens the collected topic and goes straight back without waiting for its list.
        collectedTopics();
        assertTrue(clickRow(top(), "方程专题", false));
        assertTrue(topIs(PackageWebListFragment.class));
        top().findViewById(R.id.title_bar_back).performClick();
        assertTrue(topIs(CollectPackagesFragment.class));
        // the list's retries run on for about 10 s after the page is gone
        StartSupport.idle(15000);
        assertTrue(topIs(CollectPackagesFragment.class));
    }

    /**
     * Used as "ok || dumpFalse(x)", so it only prints when the wait failed, and it returns false
     * so the assertion still fails.
     */
    private boolean dumpFalse(Object what) {
        System.out.println("DUMP " + what);
        return false;
    }

    /**
     * POSTs the JSON body to the server path with the logged-in token as a query parameter, so it
     * needs the login done in setUp. The whole response is read and parsed as JSON. A non-success
     * status makes getInputStream throw an IOException.
     */
    private org.json.JSONObject serverPost(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path + "?token="
                + LoginUserHelper.getToken()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes("UTF-8"));
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new org.json.JSONObject(new String(out.toByteArray(), "UTF-8"));
    }

    /** The ids of a group's questions as the server keeps them, in order. */
    private List<String> groupIds(String groupId) throws Exception {
        // Reads only the first page of up to 50 questions, so a larger group would be cut short.
        org.json.JSONArray qs = new org.json.JSONObject(StartSupport.serverGet(server, "v1_tiku/personal/get-questions?group_id=" + groupId
                + "&page_num=0&page_size=50")).getJSONObject("data").getJSONArray("questions");
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < qs.length(); i++) {
            ids.add(qs.getJSONObject(i).getString("questionId"));
        }
        return ids;
    }

    @Test
    public void batchManageAGroupCopiesMovesDeletesAndReorders() throws Exception {
        // two groups of mine: one with four questions, one empty
        final String equationsGroupId = serverPost("v1_tiku/personal/create-group", "{\"name\":\"方程组\"}").getJSONObject("data").getString("groupId");
        serverPost("v1_tiku/personal/add-to-group", "{\"group_id\":\"" + equationsGroupId + "\",\"questions\":[{\"question_id\":\"q5003\"},"
                + "{\"question_id\":\"q5004\"},{\"question_id\":\"q5001\"},{\"question_id\":\"q5002\"}]}");
        String spareGroupId = serverPost("v1_tiku/personal/create-group", "{\"name\":\"备用组\"}").getJSONObject("data").getString("groupId");

        AssignPersonalFragment mine = minePage(bankTab());
        assertTrue(viewShows(mine.getView(), "方程组", true));
        assertTrue(clickRow(mine.getView(), "方程组", false));
        assertTrue(topIs(PackageWebListFragment.class));
        final PackageWebListFragment group = (PackageWebListFragment) activity.getTopFragment();
        assertTrue(shows("全部题目(4)"));
        pageLoaded(group);
        // Waits up to 20 s for the fragment's list to hold all four questions before opening the
        // menu.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return group.getQuestionList() != null && group.getQuestionList().size() == 4;
            }
        }, 20000));
        assertEquals(View.VISIBLE, top().findViewById(R.id.title_bar_menu).getVisibility());
        top().findViewById(R.id.title_bar_menu).performClick();
        android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView menu = firstOf(popup.getContentView(), ListView.class);
        // Menu item 1 opens the group edit page, whose page is then switched into edit mode.
        menu.performItemClick(null, 1, 1);
        assertTrue(topIs(QuestionGroupEditFragment.class));
        Fragment edit = activity.getTopFragment();

        pageLoaded(edit);
        StartSupport.idle(600);
        assertEquals("javascript:enableEditMode('1')", pageScript(edit));

        // copy q5001 to the other group
        pageCalls(edit, "onSelectQuestion?id=q5001&selected=1");
        top().findViewById(R.id.assign_person_question_copy_layout).performClick();
        pickFromListDialog("备用组");
        assertTrue(toast("复制题目成功"));
        assertEquals(Arrays.asList("q5001"), groupIds(spareGroupId));
        assertEquals("javascript:removeAllSelected()", pageScript(edit));

        // move q5002 there
        pageCalls(edit, "onSelectQuestion?id=q5002&selected=1");
        top().findViewById(R.id.assign_person_question_add_layout).performClick();
        pickFromListDialog("备用组");
        assertTrue(toast("转移题目成功"));
        assertEquals(Arrays.asList("q5001", "q5002"), groupIds(spareGroupId));

        // delete q5004
        pageCalls(edit, "onSelectQuestion?id=q5004&selected=1");
        top().findViewById(R.id.assign_person_question_delete_layout).performClick();
        click(dialog().getWindow().getDecorView(), "确定");
        assertTrue(toast("删除题目成功"));
        assertEquals("javascript:removeQuestion('')", pageScript(edit));
        assertEquals(Arrays.asList("q5003", "q5001"), groupIds(equationsGroupId));

        // q5001 up above q5003, then done
        pageCalls(edit, "onMove?id=q5001&target=q5003&action=up");
        click(top(), "完成");
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                try {
                    return Arrays.asList("q5001", "q5003").equals(groupIds(equationsGroupId));
                } catch (Exception e) {
                    return false;
                }
            }
        }, 20000));
    }

    @Test
    public void shareAGroupWithASameSchoolTeacher() throws Exception {
        // A one-question group made through the server API and opened from the 我的 page.
        String groupId = serverPost("v1_tiku/personal/create-group", "{\"name\":\"方程组\"}").getJSONObject("data").getString("groupId");
        serverPost("v1_tiku/personal/add-to-group", "{\"group_id\":\"" + groupId + "\",\"questions\":[{\"question_id\":\"q5003\"}]}");
        AssignPersonalFragment mine = minePage(bankTab());
        assertTrue(viewShows(mine.getView(), "方程组", true));
        assertTrue(clickRow(mine.getView(), "方程组", false));
        assertTrue(topIs(PackageWebListFragment.class));
        final PackageWebListFragment group = (PackageWebListFragment) activity.getTopFragment();
        assertTrue(shows("全部题目(1)"));
        pageLoaded(group);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return group.getQuestionList() != null && group.getQuestionList().size() == 1;
            }
        }, 20000));
        // The second title icon opens the share targets. After sharing, the app returns to the
        // group page.
        top().findViewById(R.id.title_bar_right_icon2).performClick();
        pickFromListDialog("同校老师");
        assertTrue(topIs(HomeworkShareTeacherFragment.class));
        assertTrue(shows("李强"));
        assertTrue(clickRow(activity.getTopFragment().getView(), "李强", false));
        top().findViewById(R.id.title_bar_right_text).performClick();
        assertTrue(toast("已成功分享给1位同校老师"));
        assertTrue(topIs(PackageWebListFragment.class));
    }

    @Test
    public void photoQuestionLandsInThePhotoGroupAndTheBasket() throws Exception {
        // Reports external storage as mounted before the photo flow starts.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        AssignPersonalFragment mine = minePage(bankTab());
        mine.getView().findViewById(R.id.person_photo_layout).performClick();
        assertTrue(topIs(PackageWebListFragment.class));
        // The camera icon becomes visible only after the photo group page has loaded, so the test
        // waits up to 20 s.
        final View camera = top().findViewById(R.id.title_bar_right_icon2);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return camera.getVisibility() == View.VISIBLE;
            }
        }, 20000));
        camera.performClick();
        assertTrue(topIs(AssignPhotoQuestionFragment.class));
        final View form = top();

        // a photo from the camera: the add button, "拍照", the camera writes the picture it was given
        ViewGroup thumbs = (ViewGroup) form.findViewById(R.id.assign_photo_thumb_layout);
        // The last thumbnail child is the add button.
        thumbs.getChildAt(thumbs.getChildCount() - 1).performClick();
        android.widget.PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ((View) firstWithText(menu.getContentView(), "拍照").getParent()).performClick();
        // The camera intent carries the output URI. The test writes a 64×48 JPEG to that path
        // itself, then delivers RESULT_OK with an empty intent, so the app must read the picture
        // from the file it named.
        org.robolectric.shadows.ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        android.net.Uri out = shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "jpg", new java.io.File(out.getPath()));
        shadowOf(activity).receiveResult(shot.intent, android.app.Activity.RESULT_OK, new android.content.Intent());
        // One thumbnail plus the add button.
        assertEquals(2, thumbs.getChildCount());

        // single choice of five options, right answer B, a description and a knowledge point
        form.findViewById(R.id.assign_photo_radio_sniglechoice).performClick();
        form.findViewById(R.id.assign_photo_choice_increase).performClick();
        // After one press of the increase control, the option count reads 5.
        assertEquals("5", ((TextView) form.findViewById(R.id.assign_photo_choice_number)).getText().toString());
        click(form.findViewById(R.id.assign_photo_choice_answer), "B");
        ((EditText) form.findViewById(R.id.assign_photo_edit)).setText("求方程的解");
        form.findViewById(R.id.assign_photo_knowledge).performClick();
        assertTrue(topIs(AssignPhotoKnowsFragment.class));
        assertTrue(shows("一元一次方程"));
        android.widget.ExpandableListView knows = (android.widget.ExpandableListView) top().findViewById(R.id.assign_photo_knows_listview);
        // Builds each knowledge group row and clicks the one whose texts include the point, using
        // its group index as both position and id.
        for (int i = 0; i < knows.getExpandableListAdapter().getGroupCount(); i++) {
            View row = knows.getExpandableListAdapter().getGroupView(i, false, null, knows);
            if (texts(row).contains("一元一次方程")) {
                knows.performItemClick(row, i, i);
            }
        }
        click(top(), "确定");
        assertTrue(topIs(AssignPhotoQuestionFragment.class));
        assertTrue(shows("一元一次方程"));

        click(top(), "提交");
        assertTrue(toast("已成功上传到拍照题组"));
        assertTrue(topIs(PackageWebListFragment.class));
        // After submitting, the new question is the last one in the basket. The photo group on the
        // server holds exactly that question.
        QuestionItem made = basket().getQuestions().get(basket().getQuestions().size() - 1);
        String photoGroup = new org.json.JSONObject(StartSupport.serverGet(server, "v1_tiku/personal/get-groups-collects"))
                .getJSONObject("data").getJSONObject("photoGroup").getString("groupId");
        assertEquals(Arrays.asList(made.questionId), groupIds(photoGroup));
        org.json.JSONObject stored = new org.json.JSONObject(StartSupport.serverGet(server, "v1_tiku/personal/get-questions?group_id=" + photoGroup
                + "&page_num=0&page_size=50")).getJSONObject("data").getJSONArray("questions").getJSONObject(0);
        assertEquals("B", stored.getString("answer"));
        // The stored content starts with the description, followed by an img tag whose src points
        // under "/uploads/".
        assertTrue(stored.getString("content"), stored.getString("content").startsWith("求方程的解<img src=")
                && stored.getString("content").contains("/uploads/"));
    }

    /**
     * Returns the first match in the depth-first order of collect, or null when there is none.
     */
    private static <V> V firstOf(View root, Class<V> cls) {
        List<V> out = new ArrayList<V>();
        collect(root, cls, out);
        return out.isEmpty() ? null : out.get(0);
    }
}
