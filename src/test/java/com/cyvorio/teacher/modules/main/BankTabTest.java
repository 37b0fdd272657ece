/*
 * Robolectric tests of the question-bank tab and the screens it opens, each logging in to a
 * per-test BackendServer and then tapping views like a user. Helpers wait for a fragment on top or
 * a live page in the tab's pager, and match list rows by building their views off-screen from the
 * adapter and comparing their collected texts. Since Robolectric runs no web page, pageLoaded and
 * pageCalls call the HybirdWebListView's WebViewClient by hand to stand for a finished load or a
 * tap in the page. Basket state comes from the HomeworkRepository system service, and server state
 * from direct HTTP calls carrying the login token.
 */
package com.cyvorio.teacher.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.teacher.MainActivity;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.StartSupport;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.homework.AnalyizeAnswerFragment;
import com.cyvorio.teacher.modules.homework.BaseWebViewQuestionListFragment;
import com.cyvorio.teacher.modules.homework.ChineseBasicFragment;
import com.cyvorio.teacher.modules.homework.CompreReviewFragment;
import com.cyvorio.teacher.modules.homework.HomeworkContentInfoFragment;
import com.cyvorio.teacher.modules.homework.HomeworkPreviewFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignKnowledgeSectionFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignKnowledgeTypeFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignPaperFragment;
import com.cyvorio.teacher.modules.homework.HomeworkWebListFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignMoreTopicFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignTopicDetailFragment;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.RecommendMoreListFragment;
import com.cyvorio.teacher.modules.homework.RecommendQuestionFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignShowSectionsFragment;
import com.cyvorio.teacher.modules.homework.assign.PackageWebListFragment;
import com.cyvorio.teacher.modules.webactivity.HybirdWebListView;
import com.cyvorio.teacher.widgets.BaseSectionView;
import com.cyvorio.teacher.modules.homework.assign.AssignSelectPublisherFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignSelectRequiredBookFragment;
import com.cyvorio.teacher.widgets.TitleBarView;
import com.cyvorio.teacher.widgets.CleanableEditText;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.MathEnglishPreviewFragment;
import com.cyvorio.teacher.modules.homework.RecorderFragment;
import com.cyvorio.teacher.modules.homework.SelectSectionFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignPersonalFragment;
import com.cyvorio.teacher.modules.homework.assign.QuestionGroupNameFragment;
import com.cyvorio.teacher.modules.login.IntroduceFragment;
import com.cyvorio.teacher.modules.login.LoginFragment;
import com.cyvorio.teacher.modules.profile.MainSelectSubjectFragment;
import com.cyvorio.teacher.modules.profile.SettingsFragment;
import com.cyvorio.teacher.modules.students.ClassInfoItemFragment;
import com.cyvorio.teacher.modules.students.MainClassFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** The question-bank tab's jobs, each run from MainActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BankTabTest {

    /**
     * Started before and stopped after each test; the group tests also read and write it over HTTP
     * through serverGet and serverPost.
     */
    private BackendServer server;
    /**
     * Set by each test's login or start; every navigation helper reads its top fragment.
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

    /**
     * Always logs in as the same seeded teacher, then opens the bank tab.
     */
    private MainBankFragment openBankTab() throws InterruptedException {
        activity = StartSupport.loginToMain("13800000001", "teach123");
        assertNotNull(activity);
        return bankTab();
    }

    /**
     * Clicks the bank tab, gives it 300 to attach, then finds the tab's fragment by its tag in
     * MainFragment's child manager; the result is null if it is not attached yet.
     */
    private MainBankFragment bankTab() throws InterruptedException {
        MainFragment main = (MainFragment) activity.getTopFragment();
        main.getView().findViewById(R.id.main_tab_bank).performClick();
        StartSupport.idle(300);
        return (MainBankFragment) main.getChildFragmentManager().findFragmentByTag("main_tab_1");
    }

    /**
     * Waits up to 20000 for a fragment of that class on top; the failure message names what was on
     * top instead, and the cast is only reached once the assertion holds.
     */
    private <T extends Fragment> T top(final Class<T> cls) throws InterruptedException {
        boolean shown = StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return cls.isInstance(activity.getTopFragment());
            }
        }, 20000);
        assertTrue("expected " + cls.getSimpleName() + " on top, was " + activity.getTopFragment(), shown);
        return cls.cast(activity.getTopFragment());
    }

    /** The back arrow of the top screen's title bar. */
    private void pressBack() {
        ((BaseUIFragment<?>) activity.getTopFragment()).getTitleBar().findViewById(R.id.title_bar_back).performClick();
    }

    /** The live page of that class in the bank tab's pager. */
    private <T extends Fragment> T page(final MainBankFragment bank, final Class<T> cls) throws InterruptedException {
        // Rebuilt on every poll, so it holds only pages that are attached, not being removed and
        // with a view; an old page still being replaced is skipped.
        final List<T> found = new ArrayList<T>();
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                found.clear();
                for (Fragment f : bank.getChildFragmentManager().getFragments()) {
                    if (cls.isInstance(f) && f.isAdded() && !f.isRemoving() && f.getView() != null) {
                        found.add(cls.cast(f));
                    }
                }
                return !found.isEmpty();
            }
        }, 20000);
        assertTrue("no page " + cls.getSimpleName(), !found.isEmpty());
        // Returns the last match in the child manager's list, which is the newest page when an old
        // and a new one of the same class both qualify.
        return found.get(found.size() - 1);
    }

    /** The texts shown under the view, with the rows of lists that were not laid out. */
    private static List<String> texts(View view) {
        // collectTexts gives the visible texts; lists with laid-out children are skipped because
        // their rows were already collected, as are hidden lists and lists with no adapter.
        List<String> out = new ArrayList<String>();
        StartSupport.collectTexts(view, out);
        List<AdapterView> lists = new ArrayList<AdapterView>();
        collect(view, AdapterView.class, lists);
        for (AdapterView list : lists) {
            Adapter adapter = list.getAdapter();
            if (list.getChildCount() > 0 || adapter == null || list.getVisibility() != View.VISIBLE) {
                continue;
            }
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                // Only detached row views are read; the recursive texts call also expands lists
                // nested inside the row.
                if (row != null && row.getParent() == null) {
                    out.addAll(texts(row));
                }
            }
        }
        return out;
    }

    /** Waits until an item of the list shows the text, then taps it like a user. */
    private static void tapItem(final AdapterView<?> list, final String text) throws InterruptedException {
        // A one-element array lets the condition store the found index; it is searched again on
        // each poll until an item shows the text.
        final int[] at = {-1};
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                at[0] = indexOf(list, text);
                return at[0] >= 0;
            }
        }, 20000);
        assertTrue("no item '" + text + "'", at[0] >= 0);
        Adapter adapter = list.getAdapter();
        // The row view passed to performItemClick is inflated anew, the same way indexOf found it.
        list.performItemClick(adapter.getView(at[0], null, list), at[0], adapter.getItemId(at[0]));
    }

    /**
     * Returns the first position where one of the row's collected texts equals the text exactly,
     * or -1 when there is no adapter or no such row.
     */
    private static int indexOf(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        if (adapter == null) {
            return -1;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (v != null && texts(v).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The rows of the synced page as the user would see them (one view per group). */
    private static List<View> rows(ListView list) {
        // Rows that are not ViewGroups are left out, since callers only look for nested lists and
        // buttons inside a row.
        List<View> rows = new ArrayList<View>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (v instanceof ViewGroup) {
                rows.add(v);
            }
        }
        return rows;
    }

    private static ListView syncedList(RecommendQuestionFragment page) {
        return (ListView) page.getView().findViewById(R.id.groups_list);
    }

    /** The nested list of the synced page's row whose nested items show the text. */
    private static ListView nestedListWith(final RecommendQuestionFragment page, final String text)
            throws InterruptedException {
        // The first visible nested common_listview that has an item with the text wins; it is
        // searched again on every poll until the synced page has loaded that row.
        final ListView[] found = {null};
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                for (View row : rows(syncedList(page))) {
                    ListView nested = (ListView) row.findViewById(R.id.common_listview);
                    if (nested != null && nested.getVisibility() == View.VISIBLE && indexOf(nested, text) >= 0) {
                        found[0] = nested;
                        return true;
                    }
                }
                return false;
            }
        }, 20000);
        assertNotNull("no row with '" + text + "'", found[0]);
        return found[0];
    }

    /**
     * Opens the textbook choice from the synced page's empty row, picks publisher then book, and
     * waits until MainFragment is back on top.
     */
    private void chooseTextbook(MainBankFragment bank, String publisher, String book) throws InterruptedException {
        final RecommendQuestionFragment synced = page(bank, RecommendQuestionFragment.class);
        View choose = null;
        // No break in the loop, so if several rows show an empty view the last one's button is
        // used; none at all fails the assertNotNull.
        for (View row : rows(syncedList(synced))) {
            View empty = row.findViewById(R.id.empty_view1);
            if (empty != null && empty.getVisibility() == View.VISIBLE) {
                choose = row.findViewById(R.id.empty_button1);
            }
        }
        assertNotNull(choose);
        choose.performClick();
        AssignSelectPublisherFragment publishers = top(AssignSelectPublisherFragment.class);
        tapItem((ListView) publishers.getView().findViewById(R.id.assign_publisher_listview), publisher);
        AssignSelectRequiredBookFragment books = top(AssignSelectRequiredBookFragment.class);
        tapItem((ListView) books.getView().findViewById(R.id.assign_requirebooks_listview), book);
        top(MainFragment.class);
    }

    /** The synced page the tab builds anew after a textbook is chosen. */
    private RecommendQuestionFragment reloadedSyncedPage(final MainBankFragment bank, final Fragment old)
            throws InterruptedException {
        // after[0] is never cleared, so once a page other than old appears with a view, the wait
        // ends; with several new ones, the last in the manager's list is kept.
        final RecommendQuestionFragment[] after = {null};
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                for (Fragment f : bank.getChildFragmentManager().getFragments()) {
                    if (f instanceof RecommendQuestionFragment && f != old && f.getView() != null) {
                        after[0] = (RecommendQuestionFragment) f;
                    }
                }
                return after[0] != null;
            }
        }, 20000);
        assertNotNull("the synced page was not reloaded", after[0]);
        return after[0];
    }

    /** What the web engine does when the list page has loaded (Robolectric runs no page). */
    private static void pageLoaded(Fragment list) {
        // Calls onPageFinished with the asset URL on every HybirdWebListView that has a client,
        // which is what makes the fragment push its questions into the page.
        List<HybirdWebListView> views = new ArrayList<HybirdWebListView>();
        collect(list.getView(), HybirdWebListView.class, views);
        for (HybirdWebListView web : views) {
            if (shadowOf(web).getWebViewClient() != null) {
                shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/question_list.html");
            }
        }
    }

    /**
     * Pre-order, depth-first walk that includes the root itself, adding every view of the given
     * class to out.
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

    /** The ids of the questions the web list shows once it has them. */
    private static List<String> shownQuestions(final BaseWebViewQuestionListFragment list, final int atLeast)
            throws InterruptedException {
        // The wait result is ignored: the ids are returned even if fewer than atLeast arrived, so
        // the caller's assertEquals shows what was actually there; with atLeast 0 the wait ends as
        // soon as the list exists.
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return list.getQuestionList() != null && list.getQuestionList().size() >= atLeast;
            }
        }, 20000);
        List<String> ids = new ArrayList<String>();
        if (list.getQuestionList() != null) {
            for (QuestionItem q : list.getQuestionList()) {
                ids.add(q.questionId);
            }
        }
        return ids;
    }

    private static void waitForText(final View root, final String text) throws InterruptedException {
        waitForText(root, text, true);
    }

    /**
     * With shown false it waits until no collected text equals the text; it fails with the texts
     * under root in the message.
     */
    private static void waitForText(final View root, final String text, final boolean shown) throws InterruptedException {
        assertTrue("text '" + text + "' " + (shown ? "not " : "still ") + "in " + texts(root),
                StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return texts(root).contains(text) == shown;
            }
        }, 20000));
    }

    /** Taps the row of a section tree whose title is the text. */
    private static void tapSection(BaseSectionView tree, String text) throws InterruptedException {
        // Group views are built off-screen and clicked through their own listener, not through the
        // expandable list's group click; a missing title throws.
        ExpandableListAdapter adapter = tree.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, tree);
            if (texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no section '" + text + "'");
    }

    /**
     * After a textbook is chosen, the title shows publisher and book joined, for example 人教版 with
     * 七年级上册, and the synced page is a new instance that lists the book's first chapter.
     */
    @Test
    public void choosingPublisherAndBookRetitlesTheTabAndReloadsItsPages() throws Exception {
        MainBankFragment bank = openBankTab();
        RecommendQuestionFragment before = page(bank, RecommendQuestionFragment.class);
        chooseTextbook(bank, "人教版", "七年级上册");

        TitleBarView title = (TitleBarView) bank.getUIFragmentHelper().getTitleBar();
        assertEquals("人教版七年级上册", title.getMoreTextView().getText().toString());
        nestedListWith(reloadedSyncedPage(bank, before), "第一章 有理数");
    }

    /**
     * From the synced page: the more button of the famous-teacher row opens a package list; then a
     * chapter, its section tree, and one section's question list.
     */
    @Test
    public void syncedPageOpensMorePackagesAndASectionsQuestionList() throws Exception {
        MainBankFragment bank = openBankTab();
        RecommendQuestionFragment before = page(bank, RecommendQuestionFragment.class);
        chooseTextbook(bank, "人教版", "七年级上册");
        final RecommendQuestionFragment synced = reloadedSyncedPage(bank, before);

        // "更多" of the famous-teacher packages, then one package
        final View[] more = {null};
        // Polls until the row with "名师同款" is built; the last such row's more_active view is the
        // one clicked.
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                for (View row : rows(syncedList(synced))) {
                    if (texts(row).contains("名师同款")) {
                        more[0] = row.findViewById(R.id.more_active);
                    }
                }
                return more[0] != null;
            }
        }, 20000);
        assertNotNull(more[0]);
        more[0].performClick();
        RecommendMoreListFragment moreList = top(RecommendMoreListFragment.class);
        ListView packages = (ListView) moreList.getView().findViewById(R.id.more_recommend_list);
        tapItem(packages, "有理数基础练");
        // The list is still readable while the package opens on top, and it must also show the
        // second package.
        assertTrue(indexOf(packages, "有理数易错题") >= 0);
        PackageWebListFragment pkg = top(PackageWebListFragment.class);
        // The header shows the count of 2 before any page load; only pageLoaded makes the
        // questions reach the list.
        waitForText(pkg.getView(), "全部题目(2)");
        pageLoaded(pkg);
        assertEquals(java.util.Arrays.asList("q5001", "q5002"), shownQuestions(pkg, 2));
        // Two backs return from the package to the more list, then to MainFragment.
        pressBack();
        top(RecommendMoreListFragment.class);
        pressBack();
        top(MainFragment.class);

        // a chapter, its sections, a section's questions
        tapItem(nestedListWith(synced, "第一章 有理数"), "第一章 有理数");
        AssignShowSectionsFragment sections = top(AssignShowSectionsFragment.class);
        BaseSectionView tree = (BaseSectionView) sections.getView().findViewById(R.id.base_sectionlist_fragment);
        // The section's list holds only q5001, so the server filters questions by section.
        tapSection(tree, "1.2 有理数的运算");
        HomeworkWebListFragment questions = top(HomeworkWebListFragment.class);
        pageLoaded(questions);
        assertEquals(java.util.Arrays.asList("q5001"), shownQuestions(questions, 1));
    }

    /**
     * The second banner picture opens a topic; from it the list of all topics opens another topic,
     * and after two backs the same topic instance is on top, shared, and assigned into the basket.
     */
    @Test
    public void topicFromTheBannerPutsItsQuestionsInTheBasket() throws Exception {
        MainBankFragment bank = openBankTab();
        final ViewPager banner = (ViewPager) bank.getView().findViewById(R.id.viewPager);
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return banner.getAdapter() != null;
            }
        }, 20000);
        // the second picture of the banner is the topic
        View picture = (View) banner.getAdapter().instantiateItem(banner, 1);
        picture.performClick();
        AssignTopicDetailFragment topic = top(AssignTopicDetailFragment.class);
        waitForText(topic.getView(), "全部题目(2)");
        // "全部专题" lists the bank's topics; one of them opens with the others below it
        topic.getView().findViewById(R.id.topic_detail_more).performClick();
        AssignMoreTopicFragment all = top(AssignMoreTopicFragment.class);
        tapItem((ListView) all.getView().findViewById(R.id.topic_more_detail_list), "有理数专题");
        waitForText(top(AssignTopicDetailFragment.class).getView(), "方程专题");
        pressBack();
        top(AssignMoreTopicFragment.class);
        pressBack();
        // Identity check: the backs must return to the very same topic fragment, not a rebuilt
        // one.
        assertTrue(top(AssignTopicDetailFragment.class) == topic);
        String shared = shareToFriends();
        // The share text must carry the topic's share path with channel=1.
        assertTrue(shared, shared.contains("/share/9/tp8002.html?channel=1"));
        StartSupport.tap(topic.getView(), "布置");
        top(HomeworkPreviewFragment.class);
        HomeworkRepository basket = (HomeworkRepository) activity.getSystemService("com.knownbox.teacher_makehomework");
        List<String> ids = new ArrayList<String>();
        for (QuestionItem q : basket.getQuestions()) {
            ids.add(q.questionId);
        }
        // The basket holds the topic's two questions in this order after "布置".
        assertEquals(java.util.Arrays.asList("q5003", "q5004"), ids);
    }

    /** A page of the tab built anew after a textbook is chosen. */
    private <T extends Fragment> T reloadedPage(final MainBankFragment bank, final Class<T> cls, final Fragment old)
            throws InterruptedException {
        // Unlike reloadedSyncedPage, it gathers into a list that is not cleared between polls, and
        // returns the first new page found.
        final List<T> after = new ArrayList<T>();
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                for (Fragment f : bank.getChildFragmentManager().getFragments()) {
                    if (cls.isInstance(f) && f != old && f.getView() != null) {
                        after.add(cls.cast(f));
                    }
                }
                return !after.isEmpty();
            }
        }, 20000);
        assertTrue("the page " + cls.getSimpleName() + " was not reloaded", !after.isEmpty());
        return after.get(0);
    }

    /** The shown nested grid or list of a page's rows that has an item with the text. */
    private static AdapterView<?> nestedWith(final Fragment page, final int listId, final String text)
            throws InterruptedException {
        // listId selects a nested grid or a nested list in the page's rows; the first visible one
        // with an item showing the text is returned.
        final AdapterView<?>[] found = {null};
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                for (View row : rows((ListView) page.getView().findViewById(R.id.groups_list))) {
                    AdapterView<?> nested = (AdapterView<?>) row.findViewById(listId);
                    if (nested != null && nested.getVisibility() == View.VISIBLE && indexOf(nested, text) >= 0) {
                        found[0] = nested;
                        return true;
                    }
                }
                return false;
            }
        }, 20000);
        assertNotNull("no row with '" + text + "'", found[0]);
        return found[0];
    }

    /**
     * Passes only when every item's presence equals shown, so with false it waits until none of
     * the items is listed; it fails after the 20000 timeout.
     */
    private static void waitForItems(final AdapterView<?> list, final boolean shown, final String... items)
            throws InterruptedException {
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                for (String item : items) {
                    if ((indexOf(list, item) >= 0) != shown) {
                        return false;
                    }
                }
                return true;
            }
        }, 20000));
    }

    /**
     * The area filter of the paper list is kept when the list is reopened; then a knowledge point
     * opens its question list.
     */
    @Test
    public void reviewPapersFilteredByAreaKeepTheChoiceAndKnowledgePointsListTheirQuestions() throws Exception {
        MainBankFragment bank = openBankTab();
        CompreReviewFragment before = page(bank, CompreReviewFragment.class);
        chooseTextbook(bank, "人教版", "七年级上册");
        CompreReviewFragment review = reloadedPage(bank, CompreReviewFragment.class, before);

        tapItem(nestedWith(review, R.id.common_gridview, "名校试卷"), "名校试卷");
        AssignPaperFragment papers = top(AssignPaperFragment.class);
        ListView list = (ListView) papers.getView().findViewById(R.id.assign_paper_list);
        waitForItems(list, true, "城东实验中学期中卷", "七年级期末测试");
        papers.getView().findViewById(R.id.assign_paper_question_zone).performClick();
        // The zone button shows a popup; Robolectric's application shadow gives the latest one
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapItem((ListView) popup.getContentView().findViewById(R.id.popup_list), "北京");
        // After 北京 only the paper tied to that area remains, so both the absent and the present
        // item are checked.
        waitForItems(list, false, "七年级期末测试");
        waitForItems(list, true, "城东实验中学期中卷");
        pressBack();
        top(MainFragment.class);
        // Reopened from the same review page, the list still has the area filter and shows its
        // label.
        tapItem(nestedWith(review, R.id.common_gridview, "名校试卷"), "名校试卷");
        papers = top(AssignPaperFragment.class);
        list = (ListView) papers.getView().findViewById(R.id.assign_paper_list);
        waitForItems(list, true, "城东实验中学期中卷");
        waitForItems(list, false, "七年级期末测试");
        assertTrue(texts(papers.getView()).contains("北京"));
        pressBack();
        top(MainFragment.class);

        tapItem(nestedWith(review, R.id.common_listview, "一元一次方程"), "一元一次方程");
        AssignKnowledgeTypeFragment knowledge = top(AssignKnowledgeTypeFragment.class);
        AssignKnowledgeSectionFragment points = null;
        // Takes the first AssignKnowledgeSectionFragment among the child pages; the null check
        // keeps a later one from replacing it.
        for (Fragment f : knowledge.getChildFragmentManager().getFragments()) {
            if (f instanceof AssignKnowledgeSectionFragment && points == null) {
                points = (AssignKnowledgeSectionFragment) f;
            }
        }
        assertNotNull(points);
        final BaseSectionView tree = (BaseSectionView) points.getView().findViewById(R.id.base_sectionlist_fragment);
        // Waits for more than one group, so the tree has loaded past any single placeholder; the
        // result is not asserted, and tapSection fails if the title is missing.
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() > 1;
            }
        }, 20000);
        tapSection(tree, "一元一次方程");
        HomeworkWebListFragment questions = top(HomeworkWebListFragment.class);
        pageLoaded(questions);
        assertEquals(java.util.Arrays.asList("q5003", "q5004"), shownQuestions(questions, 2));
    }

    /**
     * The basket is a system service of the activity, looked up by this name string.
     */
    private HomeworkRepository basket() {
        return (HomeworkRepository) activity.getSystemService("com.knownbox.teacher_makehomework");
    }

    /**
     * The ids in the repository's order, which the asserts compare with exact lists.
     */
    private List<String> basketIds() {
        List<String> ids = new ArrayList<String>();
        for (QuestionItem q : basket().getQuestions()) {
            ids.add(q.questionId);
        }
        return ids;
    }

    /** What the list page sends when the user taps in it (hybird:// calls). */
    private static void pageCalls(Fragment list, String call) {
        List<HybirdWebListView> views = new ArrayList<HybirdWebListView>();
        collect(list.getView(), HybirdWebListView.class, views);
        for (HybirdWebListView web : views) {
            if (shadowOf(web).getWebViewClient() != null) {
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hybird://" + call);
                return;
            }
        }
    }

    private static void waitQuestions(final BaseWebViewQuestionListFragment list, final String... ids)
            throws InterruptedException {
        // Polls until the shown ids equal the expected ids in the same order; shownQuestions with
        // 0 does not wait, so each poll reads at once.
        final List<String> expected = java.util.Arrays.asList(ids);
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                try {
                    return expected.equals(shownQuestions(list, 0));
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }, 20000);
        // Repeated after the wait so a mismatch fails with both lists in the message.
        assertEquals(expected, shownQuestions(list, 0));
    }

    /**
     * Options of the filter buttons show in the latest popup's popup_list.
     */
    private static void choose(String option) throws InterruptedException {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapItem((ListView) popup.getContentView().findViewById(R.id.popup_list), option);
    }

    /**
     * Four plus taps on one section leave a count of 3 in the basket entry cs45 and on the tab's
     * counter, so the fourth tap adds nothing; one minus takes it to 2.
     */
    @Test
    public void featurePagePlusAndMinusPerSectionReachTheBasket() throws Exception {
        MainBankFragment bank = openBankTab();
        ChineseBasicFragment feature = page(bank, ChineseBasicFragment.class);
        ListView list = (ListView) feature.getView().findViewById(R.id.groups_list);
        waitForItems(list, true, "2.1 解一元一次方程");
        // The row is built off-screen, and its plus button is clicked directly.
        View row = list.getAdapter().getView(indexOf(list, "2.1 解一元一次方程"), null, list);
        for (int i = 0; i < 4; i++) {
            row.findViewById(R.id.plus_question).performClick();
        }
        StartSupport.idle(300);
        assertEquals(3, basket().getHomeworkInfoMap().get("cs45").count);
        final TextView count = (TextView) bank.getView().findViewById(R.id.assign_question_submit);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "已选\n3".equals(count.getText().toString());
            }
        }, 20000));
        // The row is built again after the change so the minus button is bound to the current
        // count.
        row = list.getAdapter().getView(indexOf(list, "2.1 解一元一次方程"), null, list);
        row.findViewById(R.id.minus_question).performClick();
        StartSupport.idle(300);
        assertEquals(2, basket().getHomeworkInfoMap().get("cs45").count);
        assertEquals("已选\n2", count.getText().toString());
    }

    /** Synced page > chapter > section: the section's question list. */
    private HomeworkWebListFragment openSectionList(String chapter, String section) throws Exception {
        MainBankFragment bank = openBankTab();
        RecommendQuestionFragment before = page(bank, RecommendQuestionFragment.class);
        chooseTextbook(bank, "人教版", "七年级上册");
        RecommendQuestionFragment synced = reloadedSyncedPage(bank, before);
        tapItem(nestedListWith(synced, chapter), chapter);
        AssignShowSectionsFragment sections = top(AssignShowSectionsFragment.class);
        tapSection((BaseSectionView) sections.getView().findViewById(R.id.base_sectionlist_fragment), section);
        HomeworkWebListFragment list = top(HomeworkWebListFragment.class);
        pageLoaded(list);
        return list;
    }

    /**
     * Ticking a question in the page puts it in the basket and unticking removes it; "全部题目" opens
     * a second list whose type and difficulty filters narrow the questions.
     */
    @Test
    public void questionListTicksIntoTheBasketAndAllQuestionsFilterByDifficulty() throws Exception {
        HomeworkWebListFragment list = openSectionList("第二章 一元一次方程", "2.1 解一元一次方程");
        waitQuestions(list, "q5003", "q5004", "q5005");
        pageCalls(list, "onSelectQuestion?index=1&id=q5004&type=1");
        assertEquals(java.util.Arrays.asList("q5004"), basketIds());
        pageCalls(list, "onSelectQuestion?index=1&id=q5004&type=0");
        assertTrue(basketIds().isEmpty());

        // The all-questions screen is a new HomeworkWebListFragment, so the wait needs both its
        // class and an instance other than the section list.
        StartSupport.tap(list.getView(), "全部题目");
        final HomeworkWebListFragment first = list;
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return activity.getTopFragment() instanceof HomeworkWebListFragment && activity.getTopFragment() != first;
            }
        }, 20000);
        HomeworkWebListFragment all = (HomeworkWebListFragment) activity.getTopFragment();
        assertTrue(all != first);
        pageLoaded(all);
        waitQuestions(all, "q5003", "q5004", "q5005");
        all.getView().findViewById(R.id.assign_question_type).performClick();
        // Type option "1" leaves only q5005; "全部题型" brings all three back.
        choose("1");
        waitQuestions(all, "q5005");
        all.getView().findViewById(R.id.assign_question_type).performClick();
        choose("全部题型");
        waitQuestions(all, "q5003", "q5004", "q5005");
        all.getView().findViewById(R.id.assign_difficulty_question).performClick();
        // Each difficulty choice replaces the last, so "一般" gives q5003 and not an intersection
        // with "困难".
        choose("困难");
        waitQuestions(all, "q5004");
        all.getView().findViewById(R.id.assign_difficulty_question).performClick();
        choose("一般");
        waitQuestions(all, "q5003");
        pageCalls(all, "onSelectQuestion?index=0&id=q5003&type=1");
        assertEquals(java.util.Arrays.asList("q5003"), basketIds());
    }

    /**
     * From the section list a question opens its detail, where add toggles the basket, the seeded
     * voice explanation can be edited, and collecting into a new group reaches the server.
     */
    @Test
    public void questionDetailTogglesTheBasketShowsVoicesAndCollects() throws Exception {
        HomeworkWebListFragment list = openSectionList("第二章 一元一次方程", "2.1 解一元一次方程");
        waitQuestions(list, "q5003", "q5004", "q5005");
        // onOpenQuestion with index 0 opens q5003's detail, which shows its section title.
        pageCalls(list, "onOpenQuestion?index=0&id=q5003");
        HomeworkContentInfoFragment detail = top(HomeworkContentInfoFragment.class);
        assertTrue(texts(detail.getView()).contains("2.1 解一元一次方程"));
        View add = detail.getView().findViewById(R.id.question_info_add);
        add.performClick();
        assertEquals(java.util.Arrays.asList("q5003"), basketIds());
        // The second tap on the same add button takes the question back out.
        add.performClick();
        assertTrue(basketIds().isEmpty());

        // the seeded voice explanation (12 s), which the teacher can edit
        assertTrue(texts(detail.getView()).containsAll(java.util.Arrays.asList("12\"", "编辑语音")));
        detail.getView().findViewById(R.id.question_content_analyize_voice_add).performClick();
        top(RecorderFragment.class);
        pressBack();
        top(HomeworkContentInfoFragment.class);

        // collect into a new group of mine
        detail.getTitleBar().findViewById(R.id.title_bar_optview).performClick();
        pickFromListDialog("新建分组");
        QuestionGroupNameFragment name = top(QuestionGroupNameFragment.class);
        ((CleanableEditText) name.getView().findViewById(R.id.assign_edit_groupname)).getEditText().setText("方程收藏");
        name.getTitleBar().findViewById(R.id.title_bar_right_text).performClick();
        top(HomeworkContentInfoFragment.class);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 20000));
        // The new group's id is looked up by name in the server's group list, and that group's
        // first page must contain q5003.
        JSONArray groups = new JSONObject(StartSupport.serverGet(server, "v1_tiku/personal/get-groups-collects")).getJSONObject("data")
                .getJSONArray("groups");
        String groupId = null;
        for (int i = 0; i < groups.length(); i++) {
            if ("方程收藏".equals(groups.getJSONObject(i).optString("groupName"))) {
                groupId = groups.getJSONObject(i).optString("groupId");
            }
        }
        assertNotNull(groupId);
        assertTrue(StartSupport.serverGet(server, "v1_tiku/personal/get-questions?group_id=" + groupId + "&page_num=0&page_size=10")
                .contains("\"q5003\""));
    }

    /**
     * The resource id the title bar's right icon was created from, or 0 when there is no icon or
     * drawable, compared with the collected drawable.
     */
    private static int iconOf(PackageWebListFragment f) {
        ImageView icon = (ImageView) f.getUIFragmentHelper().getTitleBar().findViewById(R.id.title_bar_right_icon);
        return icon == null || icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Select-all confirms through a dialog and fills the basket; the collected state shows again
     * on a new instance of the same package, and sharing sends the server's share content.
     */
    @Test
    public void packageSelectAllFillsTheBasketAndCollectIsKept() throws Exception {
        MainBankFragment bank = openBankTab();
        RecommendQuestionFragment before = page(bank, RecommendQuestionFragment.class);
        chooseTextbook(bank, "人教版", "七年级上册");
        RecommendQuestionFragment synced = reloadedSyncedPage(bank, before);
        tapItem(nestedWith(synced, R.id.common_gridview, "有理数基础练"), "有理数基础练");
        final PackageWebListFragment pkg = top(PackageWebListFragment.class);
        waitForText(pkg.getView(), "全部题目(2)");
        pageLoaded(pkg);
        waitQuestions(pkg, "q5001", "q5002");

        pkg.getView().findViewById(R.id.select_all_question).performClick();
        // The dialog names the package's two questions; "确定" confirms it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("将本题组2道题目全部选入?"));
        clickText(dialog.getWindow().getDecorView(), "确定");
        assertEquals(java.util.Arrays.asList("q5001", "q5002"), basketIds());

        View collect = pkg.getUIFragmentHelper().getTitleBar().findViewById(R.id.title_bar_right_icon);
        collect.performClick();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return iconOf(pkg) == R.drawable.icon_group_collect;
            }
        }, 20000));
        pressBack();
        top(MainFragment.class);
        tapItem(nestedWith(synced, R.id.common_gridview, "有理数基础练"), "有理数基础练");
        final PackageWebListFragment again = top(PackageWebListFragment.class);
        // A different instance that still shows the collected icon, so that state is not kept in
        // the first page object.
        assertTrue(again != pkg);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return iconOf(again) == R.drawable.icon_group_collect;
            }
        }, 20000));

        // share to WeChat friends: the server's share content goes to the share service
        pageLoaded(again);
        waitQuestions(again, "q5001", "q5002");
        String shared = shareToFriends();
        assertTrue(shared, shared.contains("王芳老师分享给你") && shared.contains("/pk61.html?channel=1"));
    }

    /** Shares the top screen to WeChat friends from its menu; the text the share service is given. */
    private String shareToFriends() throws InterruptedException {
        // The share item opens a list dialog; the friends option leads to a started intent.
        menu("分享");
        pickFromListDialog("微信好友");
        final String[] shared = {null};
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // getNextStartedActivity hands out each started intent once, so one that is not a
                // send is consumed and skipped; a chooser is unwrapped to the send intent it
                // carries.
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
                    started = started.getParcelableExtra(Intent.EXTRA_INTENT);
                }
                if (started != null && Intent.ACTION_SEND.equals(started.getAction())) {
                    shared[0] = started.getStringExtra(Intent.EXTRA_TEXT);
                }
                return shared[0] != null;
            }
        }, 20000));
        return shared[0];
    }

    /**
     * A group created over HTTP appears on the personal page; renaming drops pasted line breaks
     * and updates title and server, and deleting removes it from both.
     */
    @Test
    public void myOwnGroupIsRenamedAndDeletedFromItsMenu() throws Exception {
        activity = StartSupport.loginToMain("13800000001", "teach123");
        // The group and its question are posted before the bank tab opens, so the personal page
        // loads them with its first request.
        String id = serverPost("v1_tiku/personal/create-group", "{\"name\":\"期末复习\"}").getJSONObject("data")
                .getString("groupId");
        serverPost("v1_tiku/personal/add-to-group", "{\"group_id\":\"" + id + "\",\"questions\":[{\"question_id\":\"q5001\"}]}");
        MainBankFragment bank = bankTab();
        bank.getView().findViewById(R.id.colllection_tab).performClick();
        final AssignPersonalFragment mine = page(bank, AssignPersonalFragment.class);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // tapRow returns true only once it has tapped, so the wait both finds and opens
                // the group.
                return tapRow(mine.getView(), "期末复习");
            }
        }, 20000));
        PackageWebListFragment group = top(PackageWebListFragment.class);
        waitForText(group.getView(), "全部题目(1)");

        menu("重命名");
        QuestionGroupNameFragment name = top(QuestionGroupNameFragment.class);
        // a pasted line keeps no line break
        EditText nameInput = ((CleanableEditText) name.getView().findViewById(R.id.assign_edit_groupname)).getEditText();
        // The input drops the pasted line break, as the assert right after shows.
        nameInput.setText("期末复习\r\n");
        assertEquals("期末复习", nameInput.getText().toString());
        nameInput.setText("期末总复习");
        name.getTitleBar().findViewById(R.id.title_bar_right_text).performClick();
        top(PackageWebListFragment.class);
        waitForText(group.getTitleBar(), "期末总复习");
        String groups = StartSupport.serverGet(server, "v1_tiku/personal/get-groups-collects");
        // "期末复习" is not a substring of "期末总复习", so both checks can hold at once.
        assertTrue(groups, groups.contains("期末总复习") && !groups.contains("期末复习"));

        menu("删除题组");
        // The delete confirmation is only tapped once a dialog is showing with its confirm text.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定");
            }
        }, 20000));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        top(MainFragment.class);
        assertTrue(!StartSupport.serverGet(server, "v1_tiku/personal/get-groups-collects").contains("期末总复习"));
        // The personal page must drop the group once it is deleted.
        waitForText(mine.getView(), "期末复习", false);
    }

    /**
     * A teacher with no subject yet picks senior school and the first grid subject, which gives
     * the bank tab the preview page; choosing another section shows its packages.
     */
    @Test
    public void previewVariantListsTheChosenSectionsPackages() throws Exception {
        // a new teacher chooses senior-school maths, whose feature page is the preview variant
        activity = StartSupport.start();
        ViewPager intro = (ViewPager) top(IntroduceFragment.class).getView().findViewById(R.id.introduce_pager);
        intro.setCurrentItem(intro.getAdapter().getCount() - 1, false);
        StartSupport.idle(200);
        // As in the login helpers elsewhere, only the intro page whose login button is visible is
        // clicked.
        for (int i = 0; i < intro.getChildCount(); i++) {
            View button = intro.getChildAt(i).findViewById(R.id.introduce_login_btn);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        View login = top(LoginFragment.class).getView();
        ((EditText) login.findViewById(R.id.login_account)).setText("13800000003");
        ((EditText) login.findViewById(R.id.login_password)).setText("teach789");
        login.findViewById(R.id.login_submit).performClick();
        View subject = top(MainSelectSubjectFragment.class).getView();
        subject.findViewById(R.id.select_gradepart_senior).performClick();
        ((GridView) subject.findViewById(R.id.select_subject_grid)).performItemClick(null, 0, 0);
        subject.findViewById(R.id.select_subject_confirm).performClick();
        MainFragment main = top(MainFragment.class);
        main.getView().findViewById(R.id.main_tab_bank).performClick();
        StartSupport.idle(300);
        MainBankFragment bank = (MainBankFragment) main.getChildFragmentManager().findFragmentByTag("main_tab_1");

        MathEnglishPreviewFragment preview = page(bank, MathEnglishPreviewFragment.class);
        waitForText(bank.getView(), "数学预习");
        waitForText(preview.getView(), "1.1 正数和负数");
        nestedWith(preview, R.id.common_listview, "有理数易错题");
        // The head button opens the section choice; the picked row is clicked through the row view
        // itself.
        preview.getView().findViewById(R.id.head_title_modify).performClick();
        SelectSectionFragment sections = top(SelectSectionFragment.class);
        ListView list = (ListView) sections.getView().findViewById(R.id.select_list);
        waitForItems(list, true, "1.1 正数和负数", "1.2 有理数的运算", "2.1 解一元一次方程");
        list.getAdapter().getView(indexOf(list, "1.2 有理数的运算"), null, list).performClick();
        pressBack();
        top(MainFragment.class);
        // After back, the preview shows the chosen section and its package list, whose item_layout
        // opens the package.
        waitForText(preview.getView(), "1.2 有理数的运算");
        AdapterView<?> packages = nestedWith(preview, R.id.common_listview, "有理数基础练");
        packages.getAdapter().getView(indexOf(packages, "有理数基础练"), null, packages)
                .findViewById(R.id.item_layout).performClick();
        PackageWebListFragment pkg = top(PackageWebListFragment.class);
        waitForText(pkg.getView(), "全部题目(2)");
    }

    /**
     * The error book's rate and time filters are kept for the class when it is reopened, and go
     * back to the defaults after another teacher logs in on the same phone.
     */
    @Test
    public void errorBookOfAClassFiltersByRateAndTimeKeptForTheClassUntilANewTeacherLogsIn() throws Exception {
        activity = StartSupport.loginToMain("13800000001", "teach123");
        HomeworkWebListFragment book = openErrorBook();
        // the defaults: last week, at least half wrong
        waitQuestions(book, "q5003");
        assertTrue(texts(book.getView()).containsAll(java.util.Arrays.asList("筛选错误率≥50%", "上周")));
        book.getView().findViewById(R.id.assign_question_type).performClick();
        // Lowering the rate to 20% adds q5001 and q5002; "上次" then narrows the list back to q5003.
        choose("筛选错误率≥20%");
        waitQuestions(book, "q5003", "q5001", "q5002");
        book.getView().findViewById(R.id.assign_difficulty_question).performClick();
        choose("上次");
        waitQuestions(book, "q5003");
        pressBack();
        top(MainClassFragment.class);
        pressBack();

        // the class's error book opens with its choice
        book = openErrorBook();
        waitQuestions(book, "q5003");
        assertTrue(texts(book.getView()).containsAll(java.util.Arrays.asList("筛选错误率≥20%", "上次")));
        pressBack();
        top(MainClassFragment.class);
        pressBack();

        // a new teacher logs in on this phone: the choices go back to the defaults
        logOutAndIn("13800000003", "teach789");
        // The second teacher has no subject yet, so one must be chosen before logging out again.
        View subject = top(MainSelectSubjectFragment.class).getView();
        subject.findViewById(R.id.select_gradepart_junior).performClick();
        ((GridView) subject.findViewById(R.id.select_subject_grid)).performItemClick(null, 0, 0);
        subject.findViewById(R.id.select_subject_confirm).performClick();
        logOutAndIn("13800000001", "teach123");
        book = openErrorBook();
        waitQuestions(book, "q5003");
        assertTrue(texts(book.getView()).containsAll(java.util.Arrays.asList("筛选错误率≥50%", "上周")));

        // a question of the book: its analysis, and into the basket
        pageCalls(book, "onOpenQuestion?index=0&id=q5003");
        View answer = top(AnalyizeAnswerFragment.class).getView();
        waitForText(answer, "已选\n0");
        answer.findViewById(R.id.question_add).performClick();
        waitForText(answer, "已选\n1");
        assertEquals(java.util.Arrays.asList("q5003"), basketIds());
    }

    /** Profile tab > settings > log out, then the login screen with the account. */
    private void logOutAndIn(String account, String password) throws InterruptedException {
        MainFragment main = top(MainFragment.class);
        main.getView().findViewById(R.id.main_tab_profile).performClick();
        final View profile = main.getView();
        // The profile content may attach late, so the settings row is found under MainFragment's
        // view once it is shown.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                View settings = profile.findViewById(R.id.profile_settings_layout);
                return settings != null && settings.isShown();
            }
        }, 20000));
        profile.findViewById(R.id.profile_settings_layout).performClick();
        top(SettingsFragment.class).getView().findViewById(R.id.settings_logout).performClick();
        View login = top(LoginFragment.class).getView();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
    }

    /** Home tab > the header of class 1班 > its page > the error book of class c3001. */
    private HomeworkWebListFragment openErrorBook() throws InterruptedException {
        MainFragment main = top(MainFragment.class);
        main.getView().findViewById(R.id.main_tab_workbench).performClick();
        // The home tab's labels are collected until one reads "1班"; its parents are walked up to
        // the header view that is clicked.
        final View home = main.getChildFragmentManager().findFragmentByTag("main_tab_0").getView();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return texts(home).contains("1班");
            }
        }, 20000));
        List<TextView> labels = new ArrayList<TextView>();
        collect(home, TextView.class, labels);
        for (TextView label : labels) {
            if ("1班".equals(label.getText().toString()) && label.isShown()) {
                View header = label;
                while (header.getId() != R.id.workbench_item_header) {
                    header = (View) header.getParent();
                }
                header.performClick();
                break;
            }
        }
        top(MainClassFragment.class);
        final ClassInfoItemFragment[] item = {null};
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Breadth-first over nested child managers: every added fragment's children are
                // appended to the list being walked, and the ClassInfoItemFragment whose "class"
                // argument has classId c3001 is kept.
                List<Fragment> all = new ArrayList<Fragment>(activity.getTopFragment().getChildFragmentManager().getFragments());
                for (int i = 0; i < all.size(); i++) {
                    Fragment f = all.get(i);
                    if (f instanceof ClassInfoItemFragment && f.getView() != null
                            && "c3001".equals(((ClassInfoItem) f.getArguments().getParcelable("class")).classId)) {
                        item[0] = (ClassInfoItemFragment) f;
                    }
                    if (f != null && f.isAdded()) {
                        all.addAll(f.getChildFragmentManager().getFragments());
                    }
                }
                return item[0] != null;
            }
        }, 20000);
        assertNotNull(item[0]);
        // The error book is opened by its label; pageLoaded then lets the list receive its
        // questions.
        StartSupport.tap(item[0].getView(), "错题本");
        HomeworkWebListFragment book = top(HomeworkWebListFragment.class);
        pageLoaded(book);
        return book;
    }

    /** Taps the item of the top screen's title-bar menu. */
    private void menu(String item) throws InterruptedException {
        // The menu button must be visible, and the popup's first ListView holds the items.
        View button = ((BaseUIFragment<?>) activity.getTopFragment()).getTitleBar().findViewById(R.id.title_bar_menu);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<ListView> lists = new ArrayList<ListView>();
        collect(popup.getContentView(), ListView.class, lists);
        tapItem(lists.get(0), item);
    }

    /** Taps the item of the shown list dialog that has the text. */
    private static void pickFromListDialog(final String item) throws InterruptedException {
        final ListView[] found = {null};
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Only dialogs still showing are searched; if several lists have the item, the
                // last one found is tapped.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    List<ListView> lists = new ArrayList<ListView>();
                    if (d.isShowing()) {
                        collect(d.getWindow().getDecorView(), ListView.class, lists);
                    }
                    for (ListView list : lists) {
                        if (indexOf(list, item) >= 0) {
                            found[0] = list;
                        }
                    }
                }
                return found[0] != null;
            }
        }, 20000);
        assertNotNull("no " + item + " in a dialog", found[0]);
        tapItem(found[0], item);
    }

    /** Taps the row of a list under root whose texts include the text; false when there is none. */
    private static boolean tapRow(View root, String text) {
        // The first ListView under root with a matching row is tapped, with the position passed as
        // the item id.
        List<ListView> lists = new ArrayList<ListView>();
        collect(root, ListView.class, lists);
        for (ListView list : lists) {
            int at = indexOf(list, text);
            if (at >= 0) {
                list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
                return true;
            }
        }
        return false;
    }

    private JSONObject serverPost(String path, String body) throws Exception {
        // The token of the logged-in teacher goes in the query, and the body is sent as UTF-8
        // JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path + "?token="
                + LoginUserHelper.getToken()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // Reading the response sends the request; the reply is parsed as one JSON object.
        return new JSONObject(read(c));
    }

    private static String read(java.net.URLConnection c) throws Exception {
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at the end of the stream; a 4096-byte buffer never reads 0.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * Clicks the first TextView in pre-order whose whole text equals the text, and fails when none
     * does.
     */
    private static void clickText(View root, String text) {
        List<TextView> views = new ArrayList<TextView>();
        collect(root, TextView.class, views);
        for (TextView v : views) {
            if (text.equals(v.getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no '" + text + "'");
    }
}
