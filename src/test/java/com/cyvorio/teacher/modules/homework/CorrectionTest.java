/*
 * Drives the teacher app under Robolectric against a local BackendServer. Each test logs in and
 * walks from the home tab through the homework overview and the question analysis to the
 * answer-correction screen. It then acts on views directly and checks both what the screen shows
 * and what the server stored. The helpers fall into three groups: view-tree search and clicking
 * (views, clickRow); polling waits (topIs, shows, currentIs, storedHas), which print a DUMP line
 * when they time out; and server reads (stored, download). setUp must finish first, with the
 * server started, the teacher logged in and the home list loaded, because every navigation helper
 * starts from that home list.
 */
package com.cyvorio.teacher.modules.homework;

import static com.cyvorio.teacher.StartSupport.contains;
import static com.cyvorio.teacher.StartSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvorio.teacher.MainActivity;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.StartSupport;
import com.cyvorio.teacher.modules.homework.correct.AnswerCorrectFragment;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.widgets.AccuracListView;

import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.base.util.StorageUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.correct.AnswerCorrectEditFragment;
import com.cyvorio.teacher.modules.homework.correct.MultiPictureAnswerItemFragment;
import com.cyvorio.teacher.widgets.correct.DrawContaienr;
import com.solsabex.framework.app.adapter.SimpleStatePagerAdaper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.webkit.WebView;
import android.widget.SeekBar;

import com.cyvorio.teacher.modules.homework.correct2.AudioPlayer;
import com.cyvorio.teacher.widgets.AudioPlayerView;
import com.cyvorio.teacher.widgets.PreviewerWebView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** Correcting the students' answers to a question, run from MainActivity through the home tab, the overview and the question analysis. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CorrectionTest {

    /** How long a step may take on a busy machine; waitFor returns as soon as the step is done. */
    private static final long WAIT = 30000;

    /**
     * A new server is started for each test in setUp and stopped in tearDown, so data written by
     * one test's corrections does not carry into the next test.
     */
    private BackendServer server;
    private MainActivity activity;
    /**
     * The fragment that is on top right after login. home() looks up its first tab through it, so
     * the home view can still be found after other screens are pushed above it.
     */
    private MainFragment main;

    @Before
    public void setUp() throws Exception {
        // Sends Robolectric's log output to standard out, so the app's own log lines appear next
        // to the DUMP and TREE lines printed when a wait fails.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = StartSupport.startServer();
        activity = StartSupport.loginToMain("13800000001", "teach123");
        assertNotNull(activity);
        main = (MainFragment) activity.getTopFragment();
        // Navigation starts by clicking the homework row on the home tab, so setup must not return
        // until that row has been loaded and laid out.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return contains(home(), "一元一次方程");
            }
        }, WAIT));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Goes through main's child fragment manager by tag rather than the top fragment, because the
     * home tab stays under the screens opened later.
     */
    private View home() {
        return main.getChildFragmentManager().findFragmentByTag("main_tab_0").getView();
    }

    /**
     * Read afresh on every call, because each navigation step changes the top fragment; its view
     * can be null while a new fragment is still being created, which is why shows checks for null.
     */
    private View top() {
        return activity.getTopFragment().getView();
    }

    /**
     * Depth-first, pre-order walk that also tests the root itself, appending every view of the
     * given type to out so one list can collect results across calls.
     */
    private static <T extends View> void views(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                views(g.getChildAt(i), type, out);
            }
        }
    }

    /**
     * Collects every AbsListView and filters by the requested type afterwards; only rows currently
     * attached as children are searched, so rows scrolled off screen are never matched. Returns
     * after the first match, and false lets a waitFor loop try again after the next layout.
     */
    private static boolean clickRow(View root, Class<? extends AbsListView> type, String prefix) {
        List<AbsListView> found = new ArrayList<AbsListView>();
        views(root, AbsListView.class, found);
        for (AbsListView list : found) {
            if (!type.isInstance(list)) {
                continue;
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (contains(row, prefix)) {
                    // Converts the child index into an adapter position, e.g. first visible
                    // position 3 and child 2 give position 5; the same number is passed as the
                    // item id.
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(row, position, position);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both checks are needed: the callers call top().findViewById right after this returns, which
     * needs the new fragment's view and not just the fragment.
     */
    private boolean topIs(final Class<?> cls) throws InterruptedException {
        boolean ok = StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return cls.isInstance(activity.getTopFragment()) && activity.getTopFragment().getView() != null;
            }
        }, WAIT);
        // On timeout this prints where navigation stopped and the latest toast text before the
        // caller's assert fails.
        if (!ok) {
            System.out.println("DUMP top=" + activity.getTopFragment() + " toast=" + ShadowToast.getTextOfLatestToast());
        }
        return ok;
    }

    private boolean shows(final String prefix) throws InterruptedException {
        boolean ok = StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // top() is checked for null first because the top fragment may not have created
                // its view yet.
                return top() != null && contains(top(), prefix);
            }
        }, WAIT);
        if (!ok) {
            System.out.println("DUMP " + activity.getTopFragment() + " " + texts(top()) + " toast=" + ShadowToast.getTextOfLatestToast());
        }
        return ok;
    }

    /** Home -> 一元一次方程 overview -> question 1 -> question analysis -> 开始批改. */
    private AnswerCorrectFragment openCorrection() throws InterruptedException {
        return openCorrection("1");
    }

    /** Home -> 一元一次方程 overview -> the question of that number -> question analysis -> 开始批改. */
    private AnswerCorrectFragment openCorrection(String number) throws InterruptedException {
        openQuestionAnalysis(number);
        // The view is looked up before waiting for the label, which works because
        // openQuestionAnalysis already waited for this fragment's view to exist.
        final TextView correct = (TextView) top().findViewById(R.id.main_question_analyize_correct_txt);
        // The click only happens once the button text has been filled in.
        assertTrue(shows("开始批改"));
        correct.performClick();
        assertTrue(topIs(AnswerCorrectFragment.class));
        // The title confirms the screen loaded the requested question, e.g. number "2" must show
        // 第2题批改.
        assertTrue(shows("第" + number + "题批改"));
        return (AnswerCorrectFragment) activity.getTopFragment();
    }

    /** Home -> 一元一次方程 overview -> the question of that number -> question analysis. */
    private void openQuestionAnalysis(final String number) throws InterruptedException {
        assertTrue(clickRow(home(), AccuracListView.class, "一元一次方程"));
        assertTrue(topIs(HomeworkOverviewFragment.class));
        // Waits for the overview's content text, so the question grid below has data before it is
        // searched.
        assertTrue(shows("提交 "));
        // The grid click is retried inside the wait because its cells appear only after the data
        // is bound and laid out.
        boolean grid = StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return clickRow(top(), GridView.class, number);
            }
        }, WAIT);
        // On failure the whole view tree is printed before the assert, to show what the grid held.
        if (!grid) {
            dumpTree(top(), "");
        }
        assertTrue(grid);
        assertTrue(topIs(QuestionAnalyizeFragment.class));
    }

    /**
     * Prints each view's class, visibility, size and any text, indented two spaces per level of
     * depth.
     */
    private static void dumpTree(View v, String indent) {
        System.out.println("TREE " + indent + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight()
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dumpTree(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    // ------------------------------------------------------------------ helpers for the correction screen

    private String currentStudent(AnswerCorrectFragment correct) {
        // The name is read from the current answer's className field; null means the fragment has
        // no current answer.
        return correct.getCurrentAnswer() == null ? null : correct.getCurrentAnswer().className;
    }

    /**
     * Waits until both the fragment's current answer and the name label on screen show the
     * student, so a pager move is complete in the model and in the view; the summary page is
     * matched the same way by the name 小结.
     */
    private boolean currentIs(final AnswerCorrectFragment correct, final String student) throws InterruptedException {
        boolean ok = StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return student.equals(currentStudent(correct))
                        && student.equals(((TextView) correct.getView().findViewById(R.id.answersheet_student_name)).getText().toString());
            }
        }, WAIT);
        if (!ok) {
            System.out.println("DUMP current=" + currentStudent(correct) + " toast=" + ShadowToast.getTextOfLatestToast());
        }
        return ok;
    }

    /** The page fragment of the answer shown now. */
    private MultiPictureAnswerItemFragment currentPage(AnswerCorrectFragment correct) {
        // Takes the fragment the pager's adapter holds for the current position; the result is
        // null when that page is not a MultiPictureAnswerItemFragment.
        ViewPager pager = (ViewPager) correct.getView().findViewById(R.id.answer_correct_pager);
        Object item = ((SimpleStatePagerAdaper<?>) pager.getAdapter()).getItem(pager.getCurrentItem());
        return item instanceof MultiPictureAnswerItemFragment ? (MultiPictureAnswerItemFragment) item : null;
    }

    /** The stored answer of the student to the question, as the server gives it to the correction screen. */
    private JSONObject stored(String studentId) throws Exception {
        // Fetches the data afresh on each call for the fixed homework h4002 and question q5003, so
        // polling callers see each new write.
        JSONObject json = new JSONObject(StartSupport.serverGet(server, "v1_homework/teacher/get-correct-question?homework_id=h4002&question_id=q5003&question_type=2"));
        JSONArray items = json.getJSONObject("data").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            // The student is matched on the item's "c" value; null is returned when no item
            // matches.
            if (studentId.equals(items.getJSONObject(i).getString("c"))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Polls the server until the student's item has the key with the given string value. optString
     * gives "" for a missing key, so an absent key counts as not yet. Any exception, such as a
     * null item or a failed request, also counts as not yet.
     */
    private boolean storedHas(final String studentId, final String key, final String value) throws InterruptedException {
        boolean ok = StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                try {
                    return value.equals(stored(studentId).optString(key));
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT);
        if (!ok) {
            try {
                System.out.println("DUMP stored " + stored(studentId) + " toast=" + ShadowToast.getTextOfLatestToast());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * Reads the whole response body into memory and returns it.
     */
    private static byte[] download(String address) throws Exception {
        URL url = new URL(address);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Copies the body in 4 KB chunks until the stream reports no more bytes.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Opens the half-right menu, waits until the latest PopupWindow the application shows is up,
     * then clicks the option with the given id, e.g. base_correct_fifty_percent.
     */
    private void halfRight(AnswerCorrectFragment correct, int percentId) throws InterruptedException {
        correct.getView().findViewById(R.id.base_correct_halfright).performClick();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return popup != null && popup.isShowing();
            }
        }, WAIT));
        // The popup is fetched again here because the condition above only checked it and kept no
        // reference.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(percentId).performClick();
    }

    /**
     * Gives the drawable resource id the ImageView's image was made from, so tests can compare
     * icons with R.drawable ids.
     */
    private static int imageOf(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static void touch(View v, int action, float x, float y) {
        // The event has down time 0, the current uptime as event time and meta state 0; it is
        // recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    // ------------------------------------------------------------------ correcting answers

    @Test
    public void markAnswersRightWrongAndHalfRight() throws Exception {
        final AnswerCorrectFragment correct = openCorrection();
        // 张晨 and 陈浩 submitted, 刘雨 did not: two answers to correct, then the summary
        assertTrue(currentIs(correct, "张晨"));
        // The total shows all three students, including the one who did not submit.
        assertEquals("/3", ((TextView) top().findViewById(R.id.answersheet_question_total)).getText().toString());
        halfRight(correct, R.id.base_correct_fifty_percent);
        // A 50 % half-right is stored as status "1" with "creatorName" "50"; later in this test
        // wrong is stored as "0", and right as "2" with "100".
        assertTrue(storedHas("st2001", "status", "1"));
        assertEquals("50", stored("st2001").getString("creatorName"));
        // the pager moves on to the next student
        assertTrue(currentIs(correct, "陈浩"));
        top().findViewById(R.id.base_correct_wrong).performClick();
        assertTrue(storedHas("st2003", "status", "0"));
        // then the summary: both corrected, 刘雨 not submitted
        assertTrue(currentIs(correct, "小结"));
        final View summary = top().findViewById(R.id.correct_summary_hascorrect_gridview);
        boolean moved = StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return contains(summary, "张晨") && contains(summary, "陈浩")
                        && top().findViewById(R.id.correct_summary_uncorrect_layout).getVisibility() == View.GONE;
            }
        }, WAIT);
        if (!moved) {
            dumpTree(top(), "");
        }
        assertTrue(moved);
        assertTrue(contains(top().findViewById(R.id.correct_summary_uncommit_gridview), "刘雨"));
        // back to 陈浩: right after all, and to 张晨 at 80 %
        ViewPager pager = (ViewPager) top().findViewById(R.id.answer_correct_pager);
        // Pager pages follow student order: index 0 is the first student, 1 the second, and 2 the
        // summary.
        pager.setCurrentItem(1);
        assertTrue(currentIs(correct, "陈浩"));
        top().findViewById(R.id.base_correct_right).performClick();
        assertTrue(storedHas("st2003", "status", "2"));
        assertEquals("100", stored("st2003").getString("creatorName"));
        // the app takes the answer as corrected and moves on before the pager is turned by hand
        assertTrue(currentIs(correct, "小结"));
        pager.setCurrentItem(0);
        assertTrue(currentIs(correct, "张晨"));
        halfRight(correct, R.id.base_correct_eithty_percent);
        // A second half-right overwrites the earlier 50 with 80, and the answer detail then
        // reports rightRate 80 for that student.
        assertTrue(storedHas("st2001", "creatorName", "80"));
        assertTrue(StartSupport.serverGet(server, "v1_homework/teacher/get-student-answer-detail?homework_id=h4002&student_id=st2001")
                .contains("\"rightRate\":80"));
        // After the first student is corrected again, the screen moves on to index 1.
        assertTrue(currentIs(correct, "陈浩"));

        // the summary bar closes the screen; the overview reloads and the question has nothing left to correct
        pager.setCurrentItem(2);
        assertTrue(currentIs(correct, "小结"));
        top().findViewById(R.id.base_summary_bottom).performClick();
        assertTrue(topIs(QuestionAnalyizeFragment.class));
        top().findViewById(R.id.title_bar_back).performClick();
        assertTrue(topIs(HomeworkOverviewFragment.class));
        // reloaded: the class's right rate counts the corrections (张晨 (80 + 100) / 2, 陈浩 (100 + 100) / 2)
        assertTrue(shows("95%"));
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return clickRow(top(), GridView.class, "1");
            }
        }, WAIT));
        assertTrue(topIs(QuestionAnalyizeFragment.class));
        // The analysis now offers 查看结果 where it offered 开始批改 before.
        assertTrue(shows("查看结果"));
    }

    /** Question 2 was answered in text only: the picture tool has nothing to open, and a score is still sent. */
    @Test
    public void markAnAnswerThatHasNoPictures() throws Exception {
        final AnswerCorrectFragment correct = openCorrection("2");
        assertTrue(currentIs(correct, "张晨"));
        // Question 2 has no picture, so the tool button is clicked and the test idles 300 ms,
        // after which the correction screen must still be on top with no edit screen opened.
        currentPage(correct).getView().findViewById(R.id.answer_correct_item_correct).performClick();
        StartSupport.idle(300);
        assertTrue(activity.getTopFragment() == correct);
        top().findViewById(R.id.base_correct_right).performClick();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                try {
                    // Question q5004 is polled, and the regex accepts status 2 quoted or unquoted;
                    // [^{}]* keeps "c" and "status" inside the same flat JSON object.
                    return StartSupport.serverGet(server, "v1_homework/teacher/get-correct-question?homework_id=h4002&question_id=q5004&question_type=2")
                            .matches(".*\\{[^{}]*\"c\":\"st2001\"[^{}]*\"status\":\"?2\"?[,}].*");
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT));
        assertTrue(currentIs(correct, "陈浩"));
    }

    @Test
    public void drawOnAnAnswerPictureUndoRedoAndSave() throws Exception {
        final AnswerCorrectFragment correct = openCorrection();
        assertTrue(currentIs(correct, "张晨"));
        // The current answer object is kept so its endTime can be checked once the edit screen
        // closes.
        final HomeworkInfo answer = correct.getCurrentAnswer();
        final MultiPictureAnswerItemFragment page = currentPage(correct);
        page.getView().findViewById(R.id.answer_correct_item_correct).performClick();
        assertTrue(topIs(AnswerCorrectEditFragment.class));
        final AnswerCorrectEditFragment edit = (AnswerCorrectEditFragment) activity.getTopFragment();
        final View panel = top().findViewById(R.id.answer_correct_edit_drawpanel);
        final View undo = top().findViewById(R.id.answer_correct_revert);
        final View redo = top().findViewById(R.id.answer_correct_forward);
        // the picture and its earlier marks load (the loading view goes); two strokes
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Drawing starts only after the loading view stops being visible, so the strokes
                // go onto the loaded picture.
                return edit.getLoadingView().getVisibility() != View.VISIBLE;
            }
        }, WAIT));
        // First stroke: down, move, up; the second stroke below has no move event.
        touch(panel, MotionEvent.ACTION_DOWN, 40, 40);
        touch(panel, MotionEvent.ACTION_MOVE, 80, 60);
        touch(panel, MotionEvent.ACTION_UP, 120, 90);
        assertFalse(((DrawContaienr) panel).isEmpty());
        touch(panel, MotionEvent.ACTION_DOWN, 30, 100);
        touch(panel, MotionEvent.ACTION_UP, 150, 110);
        // With two strokes drawn and nothing undone, undo is enabled and redo is not.
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        undo.performClick();
        assertTrue(redo.isEnabled());
        // Redoing the only undone stroke disables redo again; the undo and redo after it leave
        // both strokes in place.
        redo.performClick();
        assertFalse(redo.isEnabled());
        undo.performClick();
        redo.performClick();
        // done: the marked picture is saved and uploaded with the answer, which then holds its key
        top().findViewById(R.id.answer_correct_close).performClick();
        assertTrue(topIs(AnswerCorrectFragment.class));
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                try {
                    // The upload must reach both the server copy, under "i", and the in-memory
                    // answer's endTime, each holding an uploads/ key.
                    return stored("st2001").getString("i").contains("uploads/") && answer.endTime != null && answer.endTime.contains("uploads/");
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT));
        // the score goes with the picture (every answer page that is up saves and sends it when the
        // edit page closes, so the key kept is that of one of these uploads)
        top().findViewById(R.id.base_correct_right).performClick();
        assertTrue(storedHas("st2001", "status", "2"));
        assertTrue(currentIs(correct, "陈浩"));
        String picture = stored("st2001").getString("i");
        // Although several pages may upload, the stored value holds a single key, with no
        // comma-separated list.
        assertEquals(1, picture.split(",").length);
        assertTrue(picture.contains("uploads/"));
    }

    @Test
    public void praiseAndRecommendAnAnswer() throws Exception {
        final AnswerCorrectFragment correct = openCorrection();
        assertTrue(currentIs(correct, "张晨"));
        View page = currentPage(correct).getView();
        // praise: the confirm dialog, with "don't ask again" ticked
        page.findViewById(R.id.answer_correct_item_praise).performClick();
        // The praise click must open a dialog, read here as the latest one Robolectric saw.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.dialog_check)).setChecked(true);
        dialog.findViewById(R.id.dialog_right_btn).performClick();
        assertTrue(storedHas("st2001", "f", "1"));
        final ImageView praise = (ImageView) page.findViewById(R.id.answer_correct_item_praise);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // The praise icon must switch to the selected drawable once the praise is stored.
                return imageOf(praise) == R.drawable.answer_correct_item_praise_select;
            }
        }, WAIT));
        // recommend: the dialog, confirmed
        page.findViewById(R.id.answer_correct_item_rmd).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_right_btn).performClick();
        assertTrue(storedHas("st2001", "g", "1"));
        // praised already: only a toast
        page.findViewById(R.id.answer_correct_item_praise).performClick();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "已经赞过了！".equals(ShadowToast.getTextOfLatestToast());
            }
        }, WAIT));
        // 陈浩: praise goes without the dialog now
        ((ViewPager) top().findViewById(R.id.answer_correct_pager)).setCurrentItem(1);
        assertTrue(currentIs(correct, "陈浩"));
        // The latest dialog is remembered so that, after the praise, identity with it proves no
        // new dialog was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        currentPage(correct).getView().findViewById(R.id.answer_correct_item_praise).performClick();
        assertTrue(storedHas("st2003", "f", "1"));
        assertTrue(ShadowDialog.getLatestDialog() == before);
        // Only praise was applied to the second student; "g" stays "0".
        assertEquals("0", stored("st2003").getString("g"));
    }

    @Test
    public void recordAVoiceRemarkAndSendIt() throws Exception {
        // External storage is reported as mounted before the correction screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final AnswerCorrectFragment correct = openCorrection();
        assertTrue(currentIs(correct, "张晨"));
        View mic = top().findViewById(R.id.correct_menu_recorder_img);
        // Pressing the microphone selects it, which the test takes as recording started.
        touch(mic, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(mic.isSelected());
        // the microphone: what MediaRecorder would have written
        File recording = new File(StorageUtils.getAudioDir(), correct.getCurrentAnswer().itemId + ".amr");
        FileOutputStream out = new FileOutputStream(recording);
        out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3, 4});
        out.close();
        // The press is held for 1.3 s before release; the stored voice entry's "start" is then
        // expected to be at least 1.
        StartSupport.idle(1300);
        touch(mic, MotionEvent.ACTION_UP, 5, 5);
        // uploaded, then sent as the answer's voice remark
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                try {
                    // Waits for exactly one entry in the answer's "w" array; the entry is then
                    // expected to carry an uploads/ key in "code".
                    return stored("st2001").getJSONArray("w").length() == 1;
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT));
        JSONObject voice = stored("st2001").getJSONArray("w").getJSONObject(0);
        assertTrue(voice.getInt("start") >= 1);
        assertTrue(voice.getString("code").contains("uploads/"));
        // the page lists it
        final TextView count = (TextView) currentPage(correct).getView().findViewById(R.id.answer_correct_item_voice_num);
        boolean listed = StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "1".equals(count.getText().toString());
            }
        }, WAIT);
        if (!listed) {
            // On timeout, prints the count text, the page's recorders and the latest toast.
            System.out.println("DUMP voice count='" + count.getText() + "' recorders=" + currentPage(correct).getRecorders() + " toast=" + ShadowToast.getTextOfLatestToast());
        }
        assertTrue(listed);
        // The loading view must be gone once the voice remark has been sent.
        assertEquals(View.GONE, correct.getLoadingView().getVisibility());
    }

    // ------------------------------------------------------------------ the voice explanation

    @Test
    public void playAVoiceExplanationPauseResumeSeekAndFinish() throws Exception {
        openQuestionAnalysis("1");
        // the question's page links its voice explanation
        final WebView[] page = new WebView[1];
        final String[] link = new String[1];
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                List<PreviewerWebView> pages = new ArrayList<PreviewerWebView>();
                views(top(), PreviewerWebView.class, pages);
                for (PreviewerWebView web : pages) {
                    // Reads the HTML last passed to loadDataWithBaseURL on each previewer web
                    // view; a view with none is searched as an empty string.
                    ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
                    Matcher m = Pattern.compile("href=\"(hybird://method/listen[^\"]*)\"").matcher(loaded == null ? "" : loaded.data);
                    if (m.find()) {
                        page[0] = web;
                        // The link is HTML-escaped inside the attribute, so &amp; is turned back
                        // into & before use.
                        link[0] = m.group(1).replace("&amp;", "&");
                        return true;
                    }
                }
                return false;
            }
        }, WAIT));
        // the media player takes the length from the WAV file the server serves (data size / byte rate)
        String url = URLDecoder.decode(link[0].substring(link[0].indexOf("url=") + 4), "UTF-8");
        ByteBuffer wav = ByteBuffer.wrap(download(url)).order(ByteOrder.LITTLE_ENDIAN);
        // In a canonical WAV header the byte rate is at offset 28 and the data size at 40, both
        // little-endian. For example, 160000 data bytes at 32000 bytes per second give 5000 ms;
        // 1000L keeps the multiplication in long.
        final int duration = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
        // Registers that duration for the local file path made from the audio directory and the
        // address's last path segment, so Robolectric's media player reports it; this must happen
        // before the link is opened.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StorageUtils.getAudioDir() + "/" + url.substring(url.lastIndexOf('/') + 1)),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        // tapped: downloaded and played in the player bar
        shadowOf(page[0]).getWebViewClient().shouldOverrideUrlLoading(page[0], link[0]);
        // The player is obtained from the activity's getSystemService under this name.
        final AudioPlayer audio = (AudioPlayer) activity.getSystemService("com.cyvorio.wb_audioPlayerservice");
        final AudioPlayerView[] bar = new AudioPlayerView[1];
        // Keeps the last AudioPlayerView that is shown, and waits until there is one and the
        // player reports playing.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                List<AudioPlayerView> players = new ArrayList<AudioPlayerView>();
                views(top(), AudioPlayerView.class, players);
                for (AudioPlayerView p : players) {
                    if (p.isShown()) {
                        bar[0] = p;
                    }
                }
                return bar[0] != null && audio.isPlaying();
            }
        }, WAIT));
        final ImageView button = (ImageView) bar[0].findViewById(R.id.audioplayer_status_img);
        final SeekBar seek = (SeekBar) bar[0].findViewById(R.id.audioplayer_progress_bar);
        final TextView length = (TextView) bar[0].findViewById(R.id.audioplayer_duration_txt);
        // While playing, the button shows the pause icon, the seek bar's maximum equals the
        // duration in milliseconds, and progress of at least 1 s shows that the bar is being
        // updated.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return imageOf(button) == R.drawable.icon_audioplayer_pause && seek.getMax() == duration && seek.getProgress() >= 1000;
            }
        }, WAIT));
        // The length label is "/" plus minutes and seconds, e.g. 75000 ms gives /01:15.
        assertEquals(String.format("/%02d:%02d", duration / 60000, duration / 1000 % 60), length.getText().toString());
        // pause, resume
        button.performClick();
        assertFalse(audio.isPlaying());
        assertEquals(R.drawable.icon_audioplayer_start, imageOf(button));
        button.performClick();
        assertTrue(audio.isPlaying());
        assertEquals(R.drawable.icon_audioplayer_pause, imageOf(button));
        // the thumb dragged to 80 %, then the end
        int x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * 8 / 10;
        touch(seek, MotionEvent.ACTION_DOWN, x, seek.getHeight() / 2);
        touch(seek, MotionEvent.ACTION_UP, x, seek.getHeight() / 2);
        // After the drag, the check only requires progress of at least 70 % of the duration.
        assertTrue(seek.getProgress() >= duration * 7 / 10);
        // Playback then runs to the end: the player stops, the start icon returns and progress
        // equals the maximum.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return !audio.isPlaying() && imageOf(button) == R.drawable.icon_audioplayer_start
                        && seek.getProgress() == seek.getMax();
            }
        }, WAIT));
    }
}
