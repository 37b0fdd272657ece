package com.cyvorio.teacher.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import com.cyvorio.teacher.modules.homework.BaseWebViewQuestionListFragment;
import com.cyvorio.teacher.modules.homework.ChineseBasicFragment;
import com.cyvorio.teacher.modules.homework.CompreReviewFragment;
import com.cyvorio.teacher.modules.homework.HomeworkContentInfoFragment;
import com.cyvorio.teacher.modules.homework.HomeworkPreviewFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignKnowledgeSectionFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignKnowledgeTypeFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignPaperFragment;
import com.cyvorio.teacher.modules.homework.HomeworkWebListFragment;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** The question-bank tab's jobs, each run from MainActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BankTabTest {

    private BackendServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StartSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainBankFragment openBankTab() throws InterruptedException {
        activity = StartSupport.loginToMain("13800000001", "teach123");
        assertNotNull(activity);
        MainFragment main = (MainFragment) activity.getTopFragment();
        main.getView().findViewById(R.id.main_tab_bank).performClick();
        StartSupport.idle(300);
        return (MainBankFragment) main.getChildFragmentManager().findFragmentByTag("main_tab_1");
    }

    private <T extends Fragment> T top(final Class<T> cls) throws InterruptedException {
        boolean shown = StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return cls.isInstance(activity.getTopFragment());
            }
        }, 8000);
        assertTrue("expected " + cls.getSimpleName() + " on top, was " + activity.getTopFragment(), shown);
        return cls.cast(activity.getTopFragment());
    }

    /** The back arrow of the top screen's title bar. */
    private void pressBack() {
        ((BaseUIFragment<?>) activity.getTopFragment()).getTitleBar().findViewById(R.id.title_bar_back).performClick();
    }

    /** The live page of that class in the bank tab's pager. */
    private <T extends Fragment> T page(final MainBankFragment bank, final Class<T> cls) throws InterruptedException {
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
        }, 8000);
        assertTrue("no page " + cls.getSimpleName(), !found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** The texts shown under the view, with the rows of lists that were not laid out. */
    private static List<String> texts(View view) {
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
                if (row != null && row.getParent() == null) {
                    out.addAll(texts(row));
                }
            }
        }
        return out;
    }

    /** Waits until an item of the list shows the text, then taps it like a user. */
    private static void tapItem(final AdapterView<?> list, final String text) throws InterruptedException {
        final int[] at = {-1};
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                at[0] = indexOf(list, text);
                return at[0] >= 0;
            }
        }, 8000);
        assertTrue("no item '" + text + "'", at[0] >= 0);
        Adapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(at[0], null, list), at[0], adapter.getItemId(at[0]));
    }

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
        }, 8000);
        assertNotNull("no row with '" + text + "'", found[0]);
        return found[0];
    }

    private void chooseTextbook(MainBankFragment bank, String publisher, String book) throws InterruptedException {
        final RecommendQuestionFragment synced = page(bank, RecommendQuestionFragment.class);
        View choose = null;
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
        }, 8000);
        assertNotNull("the synced page was not reloaded", after[0]);
        return after[0];
    }

    /** What the web engine does when the list page has loaded (Robolectric runs no page). */
    private static void pageLoaded(Fragment list) {
        List<HybirdWebListView> views = new ArrayList<HybirdWebListView>();
        collect(list.getView(), HybirdWebListView.class, views);
        for (HybirdWebListView web : views) {
            if (shadowOf(web).getWebViewClient() != null) {
                shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/question_list.html");
            }
        }
    }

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
    private static List<String> shownQuestions(final BaseWebViewQuestionListFragment list, int atLeast)
            throws InterruptedException {
        final int n = atLeast;
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return list.getQuestionList() != null && list.getQuestionList().size() >= n;
            }
        }, 8000);
        List<String> ids = new ArrayList<String>();
        if (list.getQuestionList() != null) {
            for (QuestionItem q : list.getQuestionList()) {
                ids.add(q.questionId);
            }
        }
        return ids;
    }

    private static void waitForText(final View root, final String text) throws InterruptedException {
        assertTrue("no text '" + text + "' in " + texts(root), StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return texts(root).contains(text);
            }
        }, 8000));
    }

    /** Taps the row of a section tree whose title is the text. */
    private static void tapSection(BaseSectionView tree, String text) throws InterruptedException {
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

    @Test
    public void b1ChoosingPublisherAndBookRetitlesTheTabAndReloadsItsPages() throws Exception {
        MainBankFragment bank = openBankTab();
        RecommendQuestionFragment before = page(bank, RecommendQuestionFragment.class);
        chooseTextbook(bank, "人教版", "七年级上册");

        TitleBarView title = (TitleBarView) bank.getUIFragmentHelper().getTitleBar();
        assertEquals("人教版七年级上册", title.getMoreTextView().getText().toString());
        nestedListWith(reloadedSyncedPage(bank, before), "第一章 有理数");
    }

    @Test
    public void b2SyncedPageOpensMorePackagesAndASectionsQuestionList() throws Exception {
        MainBankFragment bank = openBankTab();
        RecommendQuestionFragment before = page(bank, RecommendQuestionFragment.class);
        chooseTextbook(bank, "人教版", "七年级上册");
        RecommendQuestionFragment synced = reloadedSyncedPage(bank, before);

        // "更多" of the famous-teacher packages, then one package
        final RecommendQuestionFragment page = synced;
        final View[] more = {null};
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                for (View row : rows(syncedList(page))) {
                    if (texts(row).contains("名师同款")) {
                        more[0] = row.findViewById(R.id.more_active);
                    }
                }
                return more[0] != null;
            }
        }, 8000);
        assertNotNull(more[0]);
        more[0].performClick();
        RecommendMoreListFragment moreList = top(RecommendMoreListFragment.class);
        ListView packages = (ListView) moreList.getView().findViewById(R.id.more_recommend_list);
        tapItem(packages, "有理数基础练");
        assertTrue(indexOf(packages, "有理数易错题") >= 0);
        PackageWebListFragment pkg = top(PackageWebListFragment.class);
        waitForText(pkg.getView(), "全部题目(2)");
        pageLoaded(pkg);
        assertEquals(java.util.Arrays.asList("q5001", "q5002"), shownQuestions(pkg, 2));
        pressBack();
        top(RecommendMoreListFragment.class);
        pressBack();
        top(MainFragment.class);

        // a chapter, its sections, a section's questions
        tapItem(nestedListWith(synced, "第一章 有理数"), "第一章 有理数");
        AssignShowSectionsFragment sections = top(AssignShowSectionsFragment.class);
        BaseSectionView tree = (BaseSectionView) sections.getView().findViewById(R.id.base_sectionlist_fragment);
        tapSection(tree, "1.2 有理数的运算");
        HomeworkWebListFragment questions = top(HomeworkWebListFragment.class);
        pageLoaded(questions);
        assertEquals(java.util.Arrays.asList("q5001"), shownQuestions(questions, 1));
    }

    @Test
    public void b11TopicFromTheBannerPutsItsQuestionsInTheBasket() throws Exception {
        MainBankFragment bank = openBankTab();
        final ViewPager banner = (ViewPager) bank.getView().findViewById(R.id.viewPager);
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return banner.getAdapter() != null;
            }
        }, 8000);
        // the second picture of the banner is the topic
        View picture = (View) banner.getAdapter().instantiateItem(banner, 1);
        picture.performClick();
        AssignTopicDetailFragment topic = top(AssignTopicDetailFragment.class);
        waitForText(topic.getView(), "全部题目(2)");
        topic.getView().findViewById(R.id.share_question_operate).performClick();
        top(HomeworkPreviewFragment.class);
        HomeworkRepository basket = (HomeworkRepository) activity.getSystemService("com.knownbox.teacher_makehomework");
        List<String> ids = new ArrayList<String>();
        for (QuestionItem q : basket.getQuestions()) {
            ids.add(q.questionId);
        }
        assertEquals(java.util.Arrays.asList("q5003", "q5004"), ids);
    }

    /** A page of the tab built anew after a textbook is chosen. */
    private <T extends Fragment> T reloadedPage(final MainBankFragment bank, final Class<T> cls, final Fragment old)
            throws InterruptedException {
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
        }, 8000);
        assertTrue("the page " + cls.getSimpleName() + " was not reloaded", !after.isEmpty());
        return after.get(0);
    }

    /** The shown nested grid or list of a page's rows that has an item with the text. */
    private static AdapterView<?> nestedWith(final Fragment page, final int listId, final String text)
            throws InterruptedException {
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
        }, 8000);
        assertNotNull("no row with '" + text + "'", found[0]);
        return found[0];
    }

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
        }, 8000));
    }

    @Test
    public void b3ReviewPapersFilteredByAreaKeepTheChoiceAndKnowledgePointsListTheirQuestions() throws Exception {
        MainBankFragment bank = openBankTab();
        CompreReviewFragment before = page(bank, CompreReviewFragment.class);
        chooseTextbook(bank, "人教版", "七年级上册");
        CompreReviewFragment review = reloadedPage(bank, CompreReviewFragment.class, before);

        tapItem(nestedWith(review, R.id.common_gridview, "名校试卷"), "名校试卷");
        AssignPaperFragment papers = top(AssignPaperFragment.class);
        ListView list = (ListView) papers.getView().findViewById(R.id.assign_paper_list);
        waitForItems(list, true, "城东实验中学期中卷", "七年级期末测试");
        papers.getView().findViewById(R.id.assign_paper_question_zone).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapItem((ListView) popup.getContentView().findViewById(R.id.popup_list), "北京");
        waitForItems(list, false, "七年级期末测试");
        waitForItems(list, true, "城东实验中学期中卷");
        pressBack();
        top(MainFragment.class);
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
        for (Fragment f : knowledge.getChildFragmentManager().getFragments()) {
            if (f instanceof AssignKnowledgeSectionFragment && points == null) {
                points = (AssignKnowledgeSectionFragment) f;
            }
        }
        assertNotNull(points);
        final BaseSectionView tree = (BaseSectionView) points.getView().findViewById(R.id.base_sectionlist_fragment);
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() > 1;
            }
        }, 8000);
        tapSection(tree, "一元一次方程");
        HomeworkWebListFragment questions = top(HomeworkWebListFragment.class);
        pageLoaded(questions);
        assertEquals(java.util.Arrays.asList("q5003", "q5004"), shownQuestions(questions, 2));
    }

    private HomeworkRepository basket() {
        return (HomeworkRepository) activity.getSystemService("com.knownbox.teacher_makehomework");
    }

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
        final List<String> expected = java.util.Arrays.asList(ids);
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                try {
                    return expected.equals(shownQuestions(list, 0));
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }, 8000);
        assertEquals(expected, shownQuestions(list, 0));
    }

    private static void choose(String option) throws InterruptedException {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapItem((ListView) popup.getContentView().findViewById(R.id.popup_list), option);
    }

    @Test
    public void b4FeaturePagePlusAndMinusPerSectionReachTheBasket() throws Exception {
        MainBankFragment bank = openBankTab();
        ChineseBasicFragment feature = page(bank, ChineseBasicFragment.class);
        ListView list = (ListView) feature.getView().findViewById(R.id.groups_list);
        waitForItems(list, true, "2.1 解一元一次方程");
        View row = list.getAdapter().getView(indexOf(list, "2.1 解一元一次方程"), null, list);
        row.findViewById(R.id.plus_question).performClick();
        row.findViewById(R.id.plus_question).performClick();
        row.findViewById(R.id.plus_question).performClick();
        StartSupport.idle(300);
        assertEquals(2, basket().getHomeworkInfoMap().get("cs45").count);
        final TextView count = (TextView) bank.getView().findViewById(R.id.assign_question_submit);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "已选\n2".equals(count.getText().toString());
            }
        }, 4000));
        row = list.getAdapter().getView(indexOf(list, "2.1 解一元一次方程"), null, list);
        row.findViewById(R.id.minus_question).performClick();
        StartSupport.idle(300);
        assertEquals(1, basket().getHomeworkInfoMap().get("cs45").count);
        assertEquals("已选\n1", count.getText().toString());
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

    @Test
    public void b5QuestionListTicksIntoTheBasketAndAllQuestionsFilterByDifficulty() throws Exception {
        HomeworkWebListFragment list = openSectionList("第二章 一元一次方程", "2.1 解一元一次方程");
        waitQuestions(list, "q5003", "q5004");
        pageCalls(list, "onSelectQuestion?index=1&id=q5004&type=1");
        assertEquals(java.util.Arrays.asList("q5004"), basketIds());
        pageCalls(list, "onSelectQuestion?index=1&id=q5004&type=0");
        assertTrue(basketIds().isEmpty());

        list.getView().findViewById(R.id.best_questions_title).performClick();
        final HomeworkWebListFragment first = list;
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return activity.getTopFragment() instanceof HomeworkWebListFragment && activity.getTopFragment() != first;
            }
        }, 8000);
        HomeworkWebListFragment all = (HomeworkWebListFragment) activity.getTopFragment();
        assertTrue(all != first);
        pageLoaded(all);
        waitQuestions(all, "q5003", "q5004");
        all.getView().findViewById(R.id.assign_difficulty_question).performClick();
        choose("困难");
        waitQuestions(all, "q5004");
        all.getView().findViewById(R.id.assign_difficulty_question).performClick();
        choose("一般");
        waitQuestions(all, "q5003");
        pageCalls(all, "onSelectQuestion?index=0&id=q5003&type=1");
        assertEquals(java.util.Arrays.asList("q5003"), basketIds());
    }

    @Test
    public void b6QuestionDetailTogglesTheBasket() throws Exception {
        HomeworkWebListFragment list = openSectionList("第二章 一元一次方程", "2.1 解一元一次方程");
        waitQuestions(list, "q5003", "q5004");
        pageCalls(list, "onOpenQuestion?index=0&id=q5003");
        HomeworkContentInfoFragment detail = top(HomeworkContentInfoFragment.class);
        assertTrue(texts(detail.getView()).contains("2.1 解一元一次方程"));
        View add = detail.getView().findViewById(R.id.question_info_add);
        add.performClick();
        assertEquals(java.util.Arrays.asList("q5003"), basketIds());
        add.performClick();
        assertTrue(basketIds().isEmpty());
    }

    private static int iconOf(PackageWebListFragment f) {
        ImageView icon = (ImageView) f.getUIFragmentHelper().getTitleBar().findViewById(R.id.title_bar_right_icon);
        return icon == null || icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void b7PackageSelectAllFillsTheBasketAndCollectIsKept() throws Exception {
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
        }, 8000));
        pressBack();
        top(MainFragment.class);
        tapItem(nestedWith(synced, R.id.common_gridview, "有理数基础练"), "有理数基础练");
        final PackageWebListFragment again = top(PackageWebListFragment.class);
        assertTrue(again != pkg);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return iconOf(again) == R.drawable.icon_group_collect;
            }
        }, 8000));
    }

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
