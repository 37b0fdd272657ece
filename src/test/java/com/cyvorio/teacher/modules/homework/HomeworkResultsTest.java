/*
 * Drives the teacher app end to end under Robolectric against a local BackendServer. Each test
 * logs in, waits for the home tab, then walks from a homework's overview into one student's
 * results, answer pages, revise reminders, error reports, per-question analysis and question
 * groups. The server, activity and MainFragment are set afresh in setUp and shared by every
 * helper. Helpers find views by walking the view tree recursively and poll the top fragment
 * through StartSupport.waitFor, because server answers arrive later than the clicks that ask for
 * them. Checks cover both on-screen texts and what the server stored, read back with
 * StartSupport.serverGet.
 */
package com.cyvorio.teacher.modules.homework;

import static com.cyvorio.teacher.StartSupport.contains;
import static com.cyvorio.teacher.StartSupport.texts;
import static com.cyvorio.teacher.StartSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.teacher.MainActivity;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.StartSupport;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.modules.students.ReviseWrongStudentFragment;
import com.cyvorio.teacher.modules.students.hmkdetail.ImagePreviewerFragment;
import com.cyvorio.teacher.modules.students.hmkdetail.StudentHomeworkDetailFragment;
import com.cyvorio.teacher.modules.students.hmkresultrank.HomeworkResultRankFragment;
import com.cyvorio.teacher.widgets.AccuracListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** A homework's results, each job run from MainActivity through the home tab and the overview. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkResultsTest {

    /**
     * A new server is started for each test and stopped in tearDown, so no state carries from one
     * test to the next.
     */
    private BackendServer server;
    private MainActivity activity;
    /**
     * Captured once, right after login; home() reads this fragment's child tab, so later
     * navigation does not change which home tab the helpers search.
     */
    private MainFragment main;

    @Before
    public void setUp() throws Exception {
        // The server starts before loginToMain, so the login runs with the server already up.
        server = StartSupport.startServer();
        activity = StartSupport.loginToMain("13800000001", "teach123");
        assertNotNull(activity);
        // The cast assumes the fragment on top right after login is a MainFragment; anything else
        // throws ClassCastException here.
        main = (MainFragment) activity.getTopFragment();
        // Waits, with a 20000 limit, until the home tab shows the homework title, which means its
        // list has loaded; openFromHome and openFromClassList need those rows to be present.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return contains(home(), "一元一次方程");
            }
        }, 20000));
    }

    @After
    public void tearDown() {
        // Stopping the server here pairs with the fresh start in setUp.
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    private View home() {
        // The home tab is looked up by the tag "main_tab_0" in MainFragment's child fragment
        // manager.
        return main.getChildFragmentManager().findFragmentByTag("main_tab_0").getView();
    }

    private View top() {
        // This follows whichever fragment is on top now, so it changes after every navigation;
        // conditions call it again on each poll instead of keeping an old view.
        return activity.getTopFragment().getView();
    }

    /**
     * Depth-first search for the first visible TextView whose trimmed text equals the given text
     * exactly, so "1" matches a cell showing "1" but not one showing "10". A ViewGroup that is not
     * VISIBLE is skipped with all its children. Returns null when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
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

    /**
     * Adds every view of the given type in pre-order, starting with the root itself, and keeps
     * recursing into matches, so lists nested inside other lists are collected too.
     */
    private static void lists(View view, Class<? extends AbsListView> type, List<AbsListView> out) {
        if (type.isInstance(view)) {
            out.add((AbsListView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                lists(g.getChildAt(i), type, out);
            }
        }
    }

    /** Clicks the row of a list under root whose texts start with prefix. */
    private static boolean clickRow(View root, Class<? extends AbsListView> type, String prefix) {
        // Searches each matching list in tree order, and looks only at that list's laid-out
        // children, so rows scrolled out of view are never considered.
        List<AbsListView> found = new ArrayList<AbsListView>();
        lists(root, type, found);
        for (AbsListView list : found) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                List<AbsListView> inner = new ArrayList<AbsListView>();
                lists(row, AbsListView.class, inner);
                // Rows that hold a list of their own, such as a card that wraps a list, are
                // skipped, so the click lands on a leaf row; matching uses StartSupport.contains.
                if (inner.isEmpty() && contains(row, prefix)) {
                    // The child index is turned into an adapter position: with first visible
                    // position 3 and child index 1 the click goes to position 4, which is also
                    // passed as the id.
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(row, position, position);
                    return true;
                }
            }
        }
        // False means no laid-out leaf row matched; callers wrap the result in assertTrue or
        // throw.
        return false;
    }

    /**
     * Waits, with an 8000 limit, until the top fragment is of the given class and has created its
     * view; callers call findViewById on it right after, so the view check matters.
     */
    private boolean topIs(final Class<?> cls) throws InterruptedException {
        boolean ok = StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return cls.isInstance(activity.getTopFragment()) && activity.getTopFragment().getView() != null;
            }
        }, 8000);
        // On timeout it prints the top fragment and the latest toast to help diagnosis, then
        // returns false so the caller's assertTrue fails.
        if (!ok) {
            System.out.println("DUMP top=" + activity.getTopFragment() + " toast=" + ShadowToast.getTextOfLatestToast());
        }
        return ok;
    }

    /**
     * Same wait pattern as topIs, on the page's content instead: top() is read again on each poll,
     * and a failed wait prints every text and the latest toast.
     */
    private boolean shows(final String prefix) throws InterruptedException {
        boolean ok = StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return top() != null && contains(top(), prefix);
            }
        }, 8000);
        if (!ok) {
            System.out.println("DUMP " + activity.getTopFragment() + " " + texts(top()) + " toast=" + ShadowToast.getTextOfLatestToast());
        }
        return ok;
    }

    /** Opens a homework of the first class from the home tab. */
    private void openFromHome(String title) throws InterruptedException {
        // Home rows live in an AccuracListView; once the overview is on top, the "提交 " text is
        // taken as the sign that its data has loaded.
        assertTrue(clickRow(home(), AccuracListView.class, title));
        assertTrue(topIs(HomeworkOverviewFragment.class));
        assertTrue(shows("提交 "));
    }

    /** Overview of 一元一次方程 -> who submitted -> the student's result. */
    private void openStudentResult(String student) throws InterruptedException {
        openFromHome("一元一次方程");
        // The commit layout leads to HomeworkDetailFragment, whose list has the student rows;
        // clicking a row opens HomeworkResultRankFragment.
        top().findViewById(R.id.homework_overview_commit_layout).performClick();
        assertTrue(topIs(HomeworkDetailFragment.class));
        assertTrue(shows(student));
        // If no row matches, the whole tree is printed before failing, so the test output shows
        // what was on screen.
        if (!clickRow(top(), AbsListView.class, student)) {
            dumpTree(top(), "");
            throw new AssertionError("no row " + student);
        }
        assertTrue(topIs(HomeworkResultRankFragment.class));
    }

    /**
     * Prints one line per view with its class, visibility and any text, indenting two spaces per
     * level; it is used only when a lookup fails.
     */
    private static void dumpTree(View v, String indent) {
        System.out.println("TREE " + indent + v.getClass().getSimpleName() + " vis=" + v.getVisibility()
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dumpTree(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    /** The first class's whole homework list (card footer), then a homework of its regular page. */
    private void openFromClassList(final String title) throws InterruptedException {
        // The footer is found by its exact label; the click goes to the label's parent, the
        // container that takes the click. If the label differs, footer is null and getParent
        // throws.
        View footer = withText(home(), "全部作业(待发布1)");
        ((View) footer.getParent()).performClick();
        // The whole-list screen is a MainHomeworkFragment whose child fragments are
        // HomeworkFragment pages; regularPage picks one of them.
        assertTrue(topIs(com.cyvorio.teacher.modules.main.MainHomeworkFragment.class));
        // The page's list loads from the server, so the wait has a 20000 limit and finds the page
        // again on every poll.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                View p = regularPage();
                return p != null && contains(p, title);
            }
        }, 20000));
        assertTrue(clickRow(regularPage(), ListView.class, title));
        assertTrue(topIs(HomeworkOverviewFragment.class));
        assertTrue(shows("提交 "));
    }

    /**
     * Returns the view of the child HomeworkFragment whose "type" argument is 1, or null when no
     * such child exists or its view is not yet created.
     */
    private View regularPage() {
        android.support.v4.app.Fragment f = activity.getTopFragment();
        for (android.support.v4.app.Fragment child : f.getChildFragmentManager().getFragments()) {
            if (child instanceof HomeworkFragment && child.getArguments().getInt("type") == 1) {
                return child.getView();
            }
        }
        return null;
    }

    /**
     * Waits, with a 3000 limit, for a showing dialog, but returns the latest dialog whatever the
     * wait's outcome; callers check d.isShowing() themselves.
     */
    private Dialog dialog() throws InterruptedException {
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 3000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Collects, for each ListView under root, each laid-out row's texts as one list string,
     * dropping rows with no text; tests compare the joined result, such as "[[a, 1, 1, x], [b, 1,
     * 1, y]]", as a whole.
     */
    private static List<String> rows(View root) {
        List<AbsListView> found = new ArrayList<AbsListView>();
        lists(root, ListView.class, found);
        List<String> rows = new ArrayList<String>();
        for (AbsListView l : found) {
            for (int i = 0; i < l.getChildCount(); i++) {
                List<String> t = texts(l.getChildAt(i));
                if (!t.isEmpty()) {
                    rows.add(t.toString());
                }
            }
        }
        return rows;
    }

    /**
     * Robolectric's shadow keeps the resource id a drawable was created from, so the background
     * can be compared with R.drawable ids to tell which colored circle a cell shows.
     */
    private int backgroundOf(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    // ------------------------------------------------------------------ one student's answer sheet

    @Test
    public void studentAnswerSheetAndClassRanking() throws Exception {
        // The rate is checked through a wait because the result page fills in only after the
        // server answers.
        openStudentResult("陈浩");
        assertTrue(shows("陈浩"));
        final TextView mine = (TextView) top().findViewById(R.id.tv_result_my_right_rate);
        // One of two questions right gives 1 / 2 = 50, which matches the sheet checked below.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "50".equals(mine.getText().toString());
            }
        }, 20000));
        assertEquals("75", ((TextView) top().findViewById(R.id.tv_result_class_right_rate)).getText().toString());
        assertEquals("2", ((TextView) top().findViewById(R.id.tv_result_my_submit_no)).getText().toString());
        // the sheet: question 1 wrong (3 for -3), question 2 right
        View sheet = top().findViewById(R.id.layout_result_container);
        // A red circle marks the wrong question and a green circle the right one; withText finds
        // each cell by its question number.
        assertEquals(R.drawable.shape_circle_icon_question_red, backgroundOf(withText(sheet, "1")));
        assertEquals(R.drawable.shape_circle_icon_question_green, backgroundOf(withText(sheet, "2")));

        // the ranking: best rate first
        top().findViewById(R.id.tv_result_right_label).performClick();
        // Tapping the right-rate label opens the ranking; the wait ends once another student's
        // name is on screen.
        assertTrue(shows("张晨"));
        List<AbsListView> found = new ArrayList<AbsListView>();
        lists(top(), ListView.class, found);
        // Unlike rows(), this keeps empty rows as well; only the order of the names in the joined
        // text is checked.
        List<String> rows = new ArrayList<String>();
        for (AbsListView l : found) {
            for (int i = 0; i < l.getChildCount(); i++) {
                rows.add(texts(l.getChildAt(i)).toString());
            }
        }
        assertTrue(rows.toString().indexOf("张晨") < rows.toString().indexOf("陈浩"));
    }

    // ------------------------------------------------------------------ one student's answers

    @Test
    public void studentAnswersPageByPageWithPicturesOpenedLarge() throws Exception {
        // Question cells are looked up again on each poll, because the sheet is built only after
        // the result arrives.
        openStudentResult("张晨");
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return withText(top().findViewById(R.id.layout_result_container), "1") != null;
            }
        }, 20000));
        withText(top().findViewById(R.id.layout_result_container), "1").performClick();
        assertTrue(topIs(StudentHomeworkDetailFragment.class));
        // The answer page counts as loaded once its photo container holds exactly two pictures.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                LinearLayout photos = (LinearLayout) top().findViewById(R.id.analysis_photo_list_container);
                return photos != null && photos.getChildCount() == 2;
            }
        }, 20000));
        TextView index = (TextView) top().findViewById(R.id.answersheet_question_index);
        assertEquals("1", index.getText().toString());
        // a fill-in nobody corrected yet
        assertTrue(texts(top()).contains("未批改") && !texts(top()).contains("已批改"));
        LinearLayout photos = (LinearLayout) top().findViewById(R.id.analysis_photo_list_container);
        // Opening the second picture must start the previewer at index 2 of " / 2".
        photos.getChildAt(1).performClick();
        assertTrue(topIs(ImagePreviewerFragment.class));
        assertEquals(" / 2", ((TextView) top().findViewById(R.id.count_text)).getText().toString());
        assertEquals("2", ((TextView) top().findViewById(R.id.cur_index_text)).getText().toString());
        // Back returns to the answer page, and the next button then has to move the index to 2.
        top().findViewById(R.id.title_bar_back).performClick();
        assertTrue(topIs(StudentHomeworkDetailFragment.class));
        top().findViewById(R.id.answersheet_question_next).performClick();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "2".equals(((TextView) top().findViewById(R.id.answersheet_question_index)).getText().toString());
            }
        }, 20000));
    }

    // ------------------------------------------------------------------ revising wrong answers

    /** The class list's 有理数运算练习 -> 订正 page, once its two rows are there. */
    private void openRevisePage() throws InterruptedException {
        // Goes through the class list to the overview, then the revise layout, and waits until
        // exactly two rows exist, because the tests then address rows 0 and 1 directly.
        openFromClassList("有理数运算练习");
        top().findViewById(R.id.homework_overview_revise_layout).performClick();
        assertTrue(topIs(ReviseWrongStudentFragment.class));
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return rows(top()).size() == 2;
            }
        }, 20000));
    }

    /**
     * Compares rows() as one joined string exactly, with a 20000 limit, so both names and every
     * status must match.
     */
    private boolean rowsBecome(final String expected) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return rows(top()).toString().equals(expected);
            }
        }, 20000);
    }

    @Test
    public void remindStudentsToReviseWrongAnswers() throws Exception {
        openRevisePage();
        // 刘雨 and 陈浩 each got one of two wrong; 张晨 got both right and is not listed
        assertEquals("[[刘雨, 1, 1, 提醒订正], [陈浩, 1, 1, 提醒订正]]", rows(top()).toString());

        // remind one: its row says so, and so does the server
        ListView list = (ListView) top().findViewById(R.id.student_list);
        // Child 0 is the first laid-out row; its remined_layout reminds only that student.
        list.getChildAt(0).findViewById(R.id.remined_layout).performClick();
        assertTrue(rowsBecome("[[刘雨, 1, 1, 已提醒], [陈浩, 1, 1, 提醒订正]]"));
        // The regex keeps its match inside one JSON object, since no braces may appear in between,
        // and requires studentId st2002 to come before isReminded true there.
        assertTrue(StartSupport.serverGet(server, "v1_homework/teacher/get-homework-revise-list?homework_id=h4001")
                .matches(".*\\{[^{}]*\"studentId\":\"st2002\"[^{}]*\"isReminded\":true.*"));

        // remind all not yet reminded: the rest follow and the button goes off
        View all = top().findViewById(R.id.remaind_btn);
        // The remind-all button starts enabled while someone is not yet reminded; after the click
        // a toast, both rows and the disabled button all confirm it.
        assertTrue(all.isEnabled());
        all.performClick();
        assertTrue(toast("已提醒全部学生"));
        assertTrue(rowsBecome("[[刘雨, 1, 1, 已提醒], [陈浩, 1, 1, 已提醒]]"));
        assertFalse(all.isEnabled());
        // Every entry the server stores in studentList must now have isReminded true.
        JSONArray stored = new JSONObject(StartSupport.serverGet(server, "v1_homework/teacher/get-homework-revise-list?homework_id=h4001"))
                .getJSONObject("data").getJSONArray("studentList");
        for (int i = 0; i < stored.length(); i++) {
            assertTrue(stored.getJSONObject(i).getBoolean("isReminded"));
        }
    }

    /** Two rows reminded one right after the other: each row is marked when its own answer comes. */
    @Test
    public void remindTwoStudentsOneAfterTheOther() throws Exception {
        openRevisePage();
        ListView list = (ListView) top().findViewById(R.id.student_list);
        list.getChildAt(0).findViewById(R.id.remined_layout).performClick();
        // The second click is sent before the first reply comes back; both rows must still end up
        // marked.
        list.getChildAt(1).findViewById(R.id.remined_layout).performClick();
        assertTrue(rowsBecome("[[刘雨, 1, 1, 已提醒], [陈浩, 1, 1, 已提醒]]"));
    }

    // ------------------------------------------------------------------ reporting an error in a question

    @Test
    public void reportAnErrorInAQuestionRefusingAnEmptyReason() throws Exception {
        // Question 2 is opened from the sheet, and the wait on the index makes sure its page has
        // loaded before the menu is used.
        openStudentResult("张晨");
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return withText(top().findViewById(R.id.layout_result_container), "2") != null;
            }
        }, 20000));
        withText(top().findViewById(R.id.layout_result_container), "2").performClick();
        assertTrue(topIs(StudentHomeworkDetailFragment.class));
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "2".equals(((TextView) top().findViewById(R.id.answersheet_question_index)).getText().toString());
            }
        }, 20000));
        // The title menu must be visible on this page; its popup is read back through the
        // application shadow.
        assertEquals(View.VISIBLE, top().findViewById(R.id.title_bar_menu).getVisibility());
        top().findViewById(R.id.title_bar_menu).performClick();
        android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        List<AbsListView> menus = new ArrayList<AbsListView>();
        lists(popup.getContentView(), ListView.class, menus);
        // The first menu entry is clicked at position 0 with a null view; it must open
        // UploadErrorQuestionFragment.
        menus.get(0).performItemClick(null, 0, 0);
        assertTrue(topIs(UploadErrorQuestionFragment.class));

        // "other" without details is refused
        top().findViewById(R.id.error_other).performClick();
        // With "other" picked and the detail empty, submitting must show the toast and leave the
        // page on top.
        top().findViewById(R.id.submit_btn).performClick();
        assertTrue(toast("请输入错误详情"));
        // This is checked right away without waiting, since the refusal must not leave the page.
        assertTrue(activity.getTopFragment() instanceof UploadErrorQuestionFragment);

        ((android.widget.EditText) top().findViewById(R.id.error_detail_edit)).setText("答案应为 9");
        // With a detail typed and the answer option picked, the submit must show the success toast
        // and return to the answer page.
        top().findViewById(R.id.error_answer).performClick();
        top().findViewById(R.id.submit_btn).performClick();
        assertTrue(toast("报错成功"));
        assertTrue(topIs(StudentHomeworkDetailFragment.class));
    }

    // ------------------------------------------------------------------ the class's answers to one question

    /** Each option list on the pages: "A.33%,B.66%,C.0%". */
    private List<String> distributions() {
        // For each option list found by id, joins every row's index text and rate text, separated
        // by commas: rows "A." with "33%" and "B." with "66%" give "A.33%,B.66%".
        List<View> found = new ArrayList<View>();
        byId(top(), R.id.analyize_single_answer_answerlist, found);
        List<String> out = new ArrayList<String>();
        for (View v : found) {
            ViewGroup g = (ViewGroup) v;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < g.getChildCount(); i++) {
                View row = g.getChildAt(i);
                sb.append(i == 0 ? "" : ",")
                        .append(((TextView) row.findViewById(R.id.analyize_answerlist_item_index)).getText())
                        .append(((TextView) row.findViewById(R.id.analyize_answerlist_item_rightrate)).getText());
            }
            out.add(sb.toString());
        }
        return out;
    }

    /**
     * Collects every view with the given id in pre-order, root first; several pages can hold views
     * with the same id, so all of them are kept.
     */
    private static void byId(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                byId(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    @Test
    public void classAnswersToOneQuestionThenTheNext() throws Exception {
        openFromClassList("有理数运算练习");
        // Only grids that already have laid-out cells are kept, and the list is cleared on each
        // poll so grids from an earlier poll do not stay in it.
        final List<AbsListView> grids = new ArrayList<AbsListView>();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                grids.clear();
                List<View> found = new ArrayList<View>();
                byId(top(), R.id.homework_content_item_gridview, found);
                for (View v : found) {
                    if (((AbsListView) v).getChildCount() > 0) {
                        grids.add((AbsListView) v);
                    }
                }
                return !grids.isEmpty();
            }
        }, 20000));
        // the cell shows the question's right rate: 2 of 3
        assertEquals("66%", ((TextView) grids.get(0).getChildAt(0)
                .findViewById(R.id.homework_content_card_list_item_progress_rate)).getText().toString());
        // Clicking cell 0 at position 0 opens the analysis of the first question.
        grids.get(0).performItemClick(grids.get(0).getChildAt(0), 0, 0);
        assertTrue(topIs(QuestionAnalyizeFragment.class));
        // 3 + 4 × 2: 张晨 and 陈浩 chose B (right), 刘雨 chose A
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Three answers give 1 / 3 = 33% and 2 / 3 = 66%, so the shown rates drop the
                // fraction rather than round it to 67%.
                return distributions().contains("A.33%,B.66%,C.0%");
            }
        }, 20000));
        assertEquals("1", ((TextView) top().findViewById(R.id.answersheet_question_index)).getText().toString());
        // no voice explanation yet: it can be added
        List<View> voice = new ArrayList<View>();
        byId(top(), R.id.analyize_single_answer_analyize_voice_add, voice);
        // The first voice-add view found must read "添加语音", which shows no voice explanation has
        // been added yet.
        assertEquals("添加语音", ((TextView) voice.get(0)).getText().toString());

        // who chose B
        List<View> lists = new ArrayList<View>();
        byId(top(), R.id.analyize_single_answer_answerlist, lists);
        ((ViewGroup) lists.get(0)).getChildAt(1).performClick();
        // The click on row 1 of the first option list, option B, opens a dialog whose texts must
        // include that option's 66%.
        Dialog d = dialog();
        assertTrue(d.isShowing());
        assertTrue(texts(d.getWindow().getDecorView()).toString().contains("66%"));
        d.dismiss();

        // The next button must move the index to 2, and the distribution then has to follow the
        // second question's answers.
        top().findViewById(R.id.answersheet_question_next).performClick();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "2".equals(((TextView) top().findViewById(R.id.answersheet_question_index)).getText().toString());
            }
        }, 20000));
        // |-5|: 张晨 and 刘雨 chose A (right), 陈浩 chose B
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return distributions().contains("A.66%,B.33%,C.0%");
            }
        }, 20000));
    }

    // ------------------------------------------------------------------ a question into my groups

    @Test
    public void addAQuestionToANewGroupOfMine() throws Exception {
        // Same route and grid wait as the analysis test; here the first grid must hold exactly two
        // cells.
        openFromClassList("有理数运算练习");
        final List<AbsListView> grids = new ArrayList<AbsListView>();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                grids.clear();
                List<View> found = new ArrayList<View>();
                byId(top(), R.id.homework_content_item_gridview, found);
                for (View v : found) {
                    if (((AbsListView) v).getChildCount() > 0) {
                        grids.add((AbsListView) v);
                    }
                }
                return !grids.isEmpty();
            }
        }, 20000));
        // the group's grid shows both its questions; the second opens
        assertEquals(2, grids.get(0).getChildCount());
        // Cell 1 is clicked at position 1, so the second question opens; its distribution confirms
        // which question is shown.
        grids.get(0).performItemClick(grids.get(0).getChildAt(1), 1, 1);
        assertTrue(topIs(QuestionAnalyizeFragment.class));
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return distributions().contains("A.66%,B.33%,C.0%");
            }
        }, 20000));

        // The right title icon opens a dialog whose first list item has to be the new-group entry,
        // found by its toString or its title field.
        top().findViewById(R.id.title_bar_right_icon).performClick();
        Dialog d = dialog();
        ListView list = (ListView) d.findViewById(R.id.dialog_list);
        assertTrue(list.getAdapter().getItem(0).toString().contains("新建分组")
                || "新建分组".equals(itemName(list.getAdapter().getItem(0))));
        list.performItemClick(null, 0, 0);
        // The group name page has one EditText to fill; firstEdit returns them in tree order and
        // the first one is used.
        assertTrue(topIs(com.cyvorio.teacher.modules.homework.assign.QuestionGroupNameFragment.class));
        List<View> edits = new ArrayList<View>();
        firstEdit(top(), edits);
        ((android.widget.EditText) edits.get(0)).setText("运算易错题");
        // Saving must show the success toast and return to the analysis page before the server is
        // asked.
        top().findViewById(R.id.title_bar_right_text).performClick();
        assertTrue(toast("收藏成功"));
        assertTrue(topIs(QuestionAnalyizeFragment.class));
        // Looks up the new group by name in the server's groups; it must exist and hold exactly
        // one question.
        JSONArray groups = new JSONObject(StartSupport.serverGet(server, "v1_tiku/personal/get-groups-collects"))
                .getJSONObject("data").getJSONArray("groups");
        String groupId = null;
        for (int i = 0; i < groups.length(); i++) {
            if ("运算易错题".equals(groups.getJSONObject(i).getString("groupName"))) {
                groupId = groups.getJSONObject(i).getString("groupId");
                assertEquals("1", groups.getJSONObject(i).getString("questionCount"));
            }
        }
        assertNotNull(groupId);
        // The group's first page of questions, with page size 10, must contain q5002.
        assertTrue(StartSupport.serverGet(server, "v1_tiku/personal/get-questions?group_id=" + groupId + "&page_num=0&page_size=10")
                .contains("q5002"));
    }

    /**
     * Reads a public field named title by reflection; any failure, such as no such field, gives
     * null, so the caller's equals test is then false and only its toString check can pass.
     */
    private static Object itemName(Object item) {
        try {
            return item.getClass().getField("title").get(item);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Collects every EditText under the view in pre-order, root first; the caller uses only the
     * first one found.
     */
    private static void firstEdit(View v, List<View> out) {
        if (v instanceof android.widget.EditText) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                firstEdit(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
