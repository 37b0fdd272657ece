/*
 * Drives the Me tab of the main screen end to end under Robolectric. Each test logs in through
 * StartSupport, opens the tab with openProfile, then taps rows and checks the pages, dialogs,
 * toasts and web views they lead to. A server is started before every test and stopped after it.
 * openProfile fills the activity and main fields, so every helper that reads them needs it to have
 * run first. The waiting helpers poll a condition for up to 20 seconds instead of sleeping a fixed
 * time, because page content arrives from the server some time after a tap.
 */
package com.cyvorio.teacher.modules.main;

import static com.cyvorio.teacher.StartSupport.texts;
import static com.cyvorio.teacher.StartSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.teacher.MainActivity;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ProfileData;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.StartSupport;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.HomeworkPreviewFragment;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.login.LoginFragment;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;
import com.cyvorio.teacher.modules.profile.FeaturesIntrodeuceFragment;
import com.cyvorio.teacher.modules.profile.InviteCodeFragment;
import com.cyvorio.teacher.modules.profile.MyExpValueListFragment;
import com.cyvorio.teacher.modules.profile.MyLevelFragment;
import com.cyvorio.teacher.modules.profile.ProfileRecommendFragment;
import com.cyvorio.teacher.modules.profile.SearchQuestionFragment;
import com.cyvorio.teacher.modules.profile.SettingsFragment;
import com.cyvorio.teacher.modules.profile.UserAuthNotyetFragment;
import com.cyvorio.teacher.modules.profile.UserAuthenticationFragment;
import com.cyvorio.teacher.modules.profile.UserInfoEditFragment;
import com.cyvorio.teacher.modules.profile.UserUploadDocomentPicSuccessFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** The Me tab's jobs, each run from MainActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

    /**
     * Set by setUp before each test and stopped in tearDown after it.
     */
    private BackendServer server;
    /**
     * Set by openProfile from the login helper; top, back and the tests all read it, so they work
     * only after openProfile.
     */
    private MainActivity activity;
    /**
     * The main fragment that is on top right after login; profile() looks the Me tab up among its
     * child fragments.
     */
    private MainFragment main;

    @Before
    public void setUp() throws Exception {
        // the phone has its SD card in (the certificate photo is taken onto it)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test gets its own running server, and the @After method stops it even when the test
        // fails.
        server = StartSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainProfileFragment profile() {
        // The Me tab is the child fragment tagged main_tab_3. This answers null until the tab has
        // been opened, which is why the wait in openProfile checks for null before reading its
        // view.
        return (MainProfileFragment) main.getChildFragmentManager().findFragmentByTag("main_tab_3");
    }

    /** Logs in as the maths teacher and opens the Me tab; returns its view once the ext rows came. */
    private View openProfile() throws InterruptedException {
        // A null activity fails the test here, not later in the casts below.
        activity = StartSupport.loginToMain("13800000001", "teach123");
        assertNotNull(activity);
        main = (MainFragment) activity.getTopFragment();
        // Tapping the tab button creates the Me fragment, whose rows are filled in after the
        // server answers.
        main.getView().findViewById(R.id.main_tab_profile).performClick();
        // Ready only when three things hold: the recommender row has been made visible, the level
        // text is shown and the help row is shown. Checking only for the fragment's view would
        // return before those rows arrived.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return profile() != null && profile().getView() != null && profile().getView()
                        .findViewById(R.id.profile_recommendteacher_layout).getVisibility() == View.VISIBLE
                        && texts(profile().getView()).containsAll(java.util.Arrays.asList("Lv3", "使用帮助"));
            }
        }, 20000));
        return profile().getView();
    }

    /**
     * Waits until the activity's top fragment is of the given class and has built its view, then
     * answers it cast. On failure the message names what was on top instead, which shows where
     * navigation went.
     */
    private <T> T top(final Class<T> cls) throws InterruptedException {
        assertTrue("expected " + cls.getSimpleName() + " on top, was " + activity.getTopFragment(),
                StartSupport.waitFor(new StartSupport.Condition() {
                    public boolean holds() {
                        return cls.isInstance(activity.getTopFragment())
                                && activity.getTopFragment().getView() != null;
                    }
                }, 20000));
        return cls.cast(activity.getTopFragment());
    }

    /**
     * Polls for up to 20 seconds until the text is among the texts under root. The list's contains
     * needs a whole text to be equal, not a substring.
     */
    private boolean shows(final View root, final String text) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return texts(root).contains(text);
            }
        }, 20000);
    }

    /** The back key, as the user presses it. */
    private void back() throws InterruptedException {
        // A full press needs both the down and the up event. The short idle lets the resulting
        // fragment pop run before the caller checks what is on top.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StartSupport.idle(200);
    }

    /** The texts of the rows a list shows, row by row. */
    private static boolean listShows(final ListView list, final String text) throws InterruptedException {
        // Answers true once any row, built fresh through the adapter, holds the text. A list that
        // has no adapter yet counts as not showing it.
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                if (list.getAdapter() == null) {
                    return false;
                }
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // getView with a null convert view inflates a new row for position i, so rows
                    // that are off screen are checked too.
                    if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        }, 20000);
    }

    /** The showing dialog holding a text that contains the part (other dialogs, e.g. an update offer, may show too). */
    private static Dialog dialogWith(final String part) throws InterruptedException {
        // A one-element array, because the anonymous condition can only reach a final local; it
        // carries the match out of the wait.
        final Dialog[] found = new Dialog[1];
        assertTrue("no dialog with " + part, StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // getShownDialogs can also list dialogs that were shown and later closed, hence
                // the isShowing check before searching the texts.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing()) {
                        for (String t : texts(d.getWindow().getDecorView())) {
                            // A substring match, so a part such as a code finds a dialog whose
                            // message wraps it in more text.
                            if (t.contains(part)) {
                                found[0] = d;
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        }, 20000));
        return found[0];
    }

    /** Types into the input dialog that is showing and taps its confirm button. */
    private void answerDialog(String text) throws InterruptedException {
        final Dialog[] found = new Dialog[1];
        // The input dialog is recognised by a visible name_edit_text, not by its title, so any of
        // the form's edit prompts is found; the first showing match is used.
        assertTrue("no input dialog", StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    View input = d.findViewById(R.id.name_edit_text);
                    if (d.isShowing() && input != null && input.getVisibility() == View.VISIBLE) {
                        found[0] = d;
                        return true;
                    }
                }
                return false;
            }
        }, 20000));
        Dialog dialog = found[0];
        ((EditText) dialog.findViewById(R.id.name_edit_text)).setText(text);
        // dialog_right_btn is the confirm button. The short idle lets the page react before the
        // next step.
        dialog.findViewById(R.id.dialog_right_btn).performClick();
        StartSupport.idle(100);
    }

    @Test
    public void profileShowsTheTeacherAndHerRowsAndAnEditedNameComesBack() throws Exception {
        View page = openProfile();
        List<String> shown = texts(page);
        // Every one of these texts must appear on the page: the teacher's name, subject and
        // school, her level, the not-yet-certified status and each row's title.
        for (String s : new String[] {"王芳", "数学", "城东实验中学", "Lv3", "未认证", "活动中心", "奖励兑换",
                "邀请老师", "推荐人", "填写邀请码", "搜索题目", "使用帮助", "设置"}) {
            assertTrue(s + " not in " + shown, shown.contains(s));
        }
        // The debug row is hidden at first. Five taps on the avatar reveal it, which is checked
        // right after the fifth tap.
        assertEquals(View.GONE, page.findViewById(R.id.profile_debug_layout).getVisibility());
        for (int i = 0; i < 5; i++) {
            page.findViewById(R.id.profile_icon).performClick();
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.profile_debug_layout).getVisibility());

        // The name row opens an input dialog, and confirming it must raise a success toast. After
        // going back, both the Me page and the stored login user must carry the new name.
        page.findViewById(R.id.profile_edit).performClick();
        View edit = top(UserInfoEditFragment.class).getView();
        edit.findViewById(R.id.user_info_name_row).performClick();
        answerDialog("王芳芳");
        assertTrue(toast("修改成功"));
        back();
        // Polled instead of checked once, since the Me page may update after the back press has
        // returned.
        assertTrue(shows(page, "王芳芳"));
        assertEquals("王芳芳", LoginUserHelper.getLoginUser().userName);
    }

    @Test
    public void levelPageShowsProgressAndTheExperienceHistory() throws Exception {
        View page = openProfile();
        page.findViewById(R.id.profile_edit).performClick();
        View edit = top(UserInfoEditFragment.class).getView();
        assertTrue(texts(edit).contains("Lv3"));
        edit.findViewById(R.id.user_info_level_row).performClick();
        MyLevelFragment level = top(MyLevelFragment.class);
        // 230 of 300 experience leaves 300 - 230 = 70 to the next level, which is the number
        // expected here. The next line checks the three parts separately.
        assertTrue(shows(level.getView(), "距离下一级还有70经验值"));
        List<String> shown = texts(level.getView());
        assertTrue(shown.toString(), shown.contains("Lv3") && shown.contains("230") && shown.contains("/300"));
        // The level page's list holds ways to earn experience, such as assigning homework once.
        assertTrue(listShows((ListView) level.getView().findViewById(R.id.listView), "布置一次作业"));

        // The title bar's right text opens the experience history.
        TextView right = (TextView) level.getView().findViewById(R.id.title_bar_right_text);
        right.performClick();
        MyExpValueListFragment history = top(MyExpValueListFragment.class);
        // The history page's list is found by walking its view tree and taking the first ListView
        // in depth-first order.
        ListView records = firstList(history.getView());
        // The history must hold both a +50 entry and a +10 entry, and an entry for grading
        // homework.
        assertTrue(listShows(records, "+50经验值"));
        assertTrue(listShows(records, "+10经验值") && listShows(records, "批改一次作业"));
    }

    @Test
    public void certificationRefusesEmptyFieldsThenUploadsAndShowsUnderReview() throws Exception {
        View page = openProfile();
        page.findViewById(R.id.profile_auth_layout).performClick();
        top(UserAuthNotyetFragment.class).getView().findViewById(R.id.user_auth_start).performClick();
        UserAuthenticationFragment auth = top(UserAuthenticationFragment.class);
        View form = auth.getView();
        // A short idle lets the form finish setting up before the first submit.
        StartSupport.idle(300);
        // Submitting with every field empty must be refused with a toast asking for the real name,
        // and the form must stay on top.
        StartSupport.tap(form, "提交");
        assertTrue(toast("请填写教师真实姓名"));
        assertTrue(activity.getTopFragment() == auth);

        // Each labelled row opens the same input dialog. They are answered in turn for the name,
        // the certificate number and the ID number, and the certificate number must then show on
        // the form.
        StartSupport.tap(form, "真实姓名");
        answerDialog("王芳");
        StartSupport.tap(form, "教师资格证号码");
        answerDialog("20171100000012345");
        StartSupport.tap(form, "身份证号码");
        answerDialog("110101199001011234");
        assertTrue(texts(form).contains("20171100000012345"));
        // no photo yet: refused like the empty fields
        StartSupport.tap(form, "提交");
        assertTrue(toast("请拍摄证件照"));
        assertTrue(activity.getTopFragment() == auth);

        // The photo row starts the camera for a result. Robolectric records that intent instead of
        // running a camera.
        StartSupport.tap(form, "拍照上传");
        ShadowActivity shadow = shadowOf((Activity) activity);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app names the file the camera should write through EXTRA_OUTPUT. A 40 by 30 JPEG is
        // written there by hand, which needs the external storage that setUp marks as mounted.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream file = new FileOutputStream(new File(out.getPath()));
        photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        file.close();
        // Delivering RESULT_OK for the recorded intent runs the activity's result handling as if
        // the camera had returned; the form must then show the photo.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        StartSupport.idle(300);
        assertEquals(View.VISIBLE, form.findViewById(R.id.image_photo).getVisibility());

        // With all fields and the photo present, submit leads to the success page. Its right title
        // text returns to the form, whose submit button is now gone.
        StartSupport.tap(form, "提交");
        View success = top(UserUploadDocomentPicSuccessFragment.class).getView();
        success.findViewById(R.id.title_bar_right_text).performClick();
        top(UserAuthenticationFragment.class);
        assertEquals(View.GONE, form.findViewById(R.id.btn_submit_userdoc).getVisibility());

        // Two back presses walk through the not-yet page to the main screen, where the
        // certification row must now read as in progress.
        back();
        top(UserAuthNotyetFragment.class);
        back();
        top(MainFragment.class);
        assertTrue(shows(page, "进行中"));
    }

    @Test
    public void certificationFormIsUsableWhenItsStatusCannotBeFetched() throws Exception {
        View page = openProfile();
        page.findViewById(R.id.profile_auth_layout).performClick();
        // The server is stopped between opening the not-yet page and opening the form, so the
        // form's status request fails. The test passes only if the loading view still goes away.
        server.stop();
        top(UserAuthNotyetFragment.class).getView().findViewById(R.id.user_auth_start).performClick();
        final UserAuthenticationFragment auth = top(UserAuthenticationFragment.class);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return auth.getLoadingView().getVisibility() == View.GONE;
            }
        }, 20000));
    }

    @Test
    public void recommenderCodeIsRefusedWhenWrongAndLockedOnceAccepted() throws Exception {
        View page = openProfile();
        page.findViewById(R.id.profile_recommendteacher_layout).performClick();
        View form = top(ProfileRecommendFragment.class).getView();
        // The code input is the first EditText inside the recommend-code container.
        EditText code = firstEdit(form.findViewById(R.id.profile_recommend_code));
        // An unknown code must be refused with a toast saying the code does not exist.
        code.setText("XX0000");
        form.findViewById(R.id.btn_check_invitecode).performClick();
        assertTrue(toast("邀请码不存在，请核对后再填"));

        // A known code raises a confirm dialog quoting the code. Its right button accepts, which
        // returns to the main screen, whose recommender row then names the inviter.
        code.setText("LQ1002");
        form.findViewById(R.id.btn_check_invitecode).performClick();
        dialogWith("邀请码：LQ1002").findViewById(R.id.dialog_right_btn).performClick();
        top(MainFragment.class);
        assertTrue(shows(page, "李强推荐"));
        // the page reopens with the inviter once the profile reload that follows has come back
        final java.lang.reflect.Field data = MainProfileFragment.class.getDeclaredField("profileData");
        data.setAccessible(true);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                try {
                    ProfileData d = (ProfileData) data.get(profile());
                    return d != null && d.recommendTeacherItem != null
                            && "李强".equals(d.recommendTeacherItem.teacherName);
                } catch (IllegalAccessException e) {
                    // holds cannot throw checked exceptions, so an access failure is rethrown as
                    // an assertion error that fails the test.
                    throw new AssertionError(e);
                }
            }
        }, 20000));

        // Reopened after acceptance, the page must state the accepted invitation and hide the code
        // input.
        page.findViewById(R.id.profile_recommendteacher_layout).performClick();
        View locked = top(ProfileRecommendFragment.class).getView();
        assertTrue(shows(locked, "您已接受李强的邀请"));
        assertEquals(View.GONE, locked.findViewById(R.id.profile_recommend_code).getVisibility());
    }

    /**
     * Searches depth-first, in pre-order, for the first ListView at or under view, and answers
     * null when there is none. A view that is neither a ListView nor a group ends its branch.
     */
    private static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView l = firstList(((ViewGroup) view).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * The same walk as firstList, looking for the first EditText.
     */
    private static EditText firstEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) view).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void searchedQuestionsGoIntoTheBasketWhere换一题BringsOneOfTheirType() throws Exception {
        View page = openProfile();
        page.findViewById(R.id.profile_searchque_layout).performClick();
        final SearchQuestionFragment search = top(SearchQuestionFragment.class);
        View form = search.getView();
        // Robolectric does not load the page, so onPageFinished is called on the app's client
        // directly, which lets the fragment treat the list page as ready.
        WebView list = (WebView) form.findViewById(R.id.question_list);
        shadowOf(list).getWebViewClient().onPageFinished(list, "file:///android_asset/question_list.html");
        // Three comma-separated ids are searched at once. The wait then expects exactly three
        // results, and the second of them must be q5003.
        firstEdit(form.findViewById(R.id.profile_search_questionid)).setText("q5001,q5003,q5005");
        form.findViewById(R.id.search_action).performClick();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return search.getQuestionList() != null && search.getQuestionList().size() == 3;
            }
        }, 20000));
        assertEquals("q5003", search.getQuestionList().get(1).questionId);
        shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "hybird://onSelectQuestion?index=1&id=q5003&type=1");
        // The homework repository is handed out by the activity as a system service under this
        // name. It is the basket that selections and swaps change.
        final HomeworkRepository box = (HomeworkRepository) activity.getSystemService("com.knownbox.teacher_makehomework");
        assertEquals(1, box.getQuestions().size());
        assertEquals("q5003", box.getQuestions().get(0).questionId);
        // The basket button's text is the word for selected, then a newline, then the count, so
        // after one selection it ends in 1.
        final TextView basket = (TextView) form.findViewById(R.id.assign_question_submit);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "已选\n1".equals(basket.getText().toString());
            }
        }, 20000));
        // The two other results are selected as well, then the preview opens with three questions
        // in the basket.
        shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "hybird://onSelectQuestion?index=0&id=q5001&type=1");
        shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "hybird://onSelectQuestion?index=2&id=q5005&type=1");
        form.findViewById(R.id.sections_make).performClick();
        // 换一题 on the found fill-in brings a fill-in: the other one of the subject within a few presses
        WebView preview = (WebView) top(HomeworkPreviewFragment.class).getView().findViewById(R.id.homework_make_result_list);
        java.util.Set<String> ids = new java.util.TreeSet<String>();
        // Each pass asks the preview to swap q5003 and waits until the exact object it replaced
        // has left the basket. The loop ends once q5004 is in the basket or after 20 presses, and
        // the assertions after it check the result.
        for (int press = 0; press < 20 && !ids.contains("q5004"); press++) {
            // fillIn is the basket entry at the index where indexOf finds the search result for
            // q5003, so it is the object that the swap must replace.
            final QuestionItem fillIn = box.getQuestions().get(box.getQuestions().indexOf(search.getQuestionList().get(1)));
            shadowOf(preview).getWebViewClient().shouldOverrideUrlLoading(preview, "hybird://changeQuestion?id=q5003");
            assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
                public boolean holds() {
                    for (QuestionItem q : box.getQuestions()) {
                        if (q == fillIn) {
                            return false;
                        }
                    }
                    return true;
                }
            }, 20000));
            ids.clear();
            for (QuestionItem q : box.getQuestions()) {
                ids.add(q.questionId);
                // The two kept questions must stay in category 1, and any other entry, including
                // the one a swap put in, must be in category 2.
                assertEquals("q5001".equals(q.questionId) || "q5005".equals(q.questionId) ? "1" : "2", q.category);
            }
        }
        // A TreeSet sorts the ids, so the expected string is in sorted order: the two kept
        // questions and the other fill-in, with three questions in all.
        assertEquals("[q5001, q5004, q5005]", ids.toString());
        assertEquals(3, box.getQuestions().size());
    }

    @Test
    public void rowPagesOpenInTheWebScreenAndBackWalksThePageHistory() throws Exception {
        View page = openProfile();
        page.findViewById(R.id.profile_activity_layout).performClick();
        ActivityWebViewFragment web = top(ActivityWebViewFragment.class);
        assertTrue(texts(web.getView()).contains("活动中心"));
        WebView view = (WebView) web.getView().findViewById(R.id.activity_webview);
        // The activity row loads web/activity.html from the server's base URL.
        assertEquals(server.getBaseUrl() + "web/activity.html", shadowOf(view).getLastLoadedUrl());
        // the link to the help page is followed: the page history holds both pages
        shadowOf(view).pushEntryToHistory(server.getBaseUrl() + "web/activity.html");
        shadowOf(view).pushEntryToHistory(server.getBaseUrl() + "web/help.html");
        view.loadUrl(server.getBaseUrl() + "web/help.html");
        // With two history entries the WebView can go back, so the first tap on the title bar's
        // back must step back in the page and keep the web screen on top, and the second tap must
        // close it.
        web.getView().findViewById(R.id.activity_title_bar_back).performClick();
        assertTrue(web == activity.getTopFragment());
        web.getView().findViewById(R.id.activity_title_bar_back).performClick();
        top(MainFragment.class);

        // Each row holds a view id as a string, a title and a path, so that all three fit in one
        // String array; the id is parsed back before use.
        String[][] rows = {{"" + R.id.profile_reward_layout, "奖励兑换", "web/reward.html"},
                {"" + R.id.profile_invitation_layout, "邀请老师", "web/invite.html"}};
        for (String[] row : rows) {
            page.findViewById(Integer.parseInt(row[0])).performClick();
            web = top(ActivityWebViewFragment.class);
            assertTrue(texts(web.getView()).contains(row[1]));
            view = (WebView) web.getView().findViewById(R.id.activity_webview);
            assertEquals(server.getBaseUrl() + row[2], shadowOf(view).getLastLoadedUrl());
            back();
            top(MainFragment.class);
        }
        // The help row opens the same web screen, titled as customer service, with its menu button
        // shown.
        page.findViewById(R.id.profile_help_layout).performClick();
        web = top(ActivityWebViewFragment.class);
        assertTrue(texts(web.getView()).contains("客服中心"));
        assertEquals(View.VISIBLE, web.getView().findViewById(R.id.activity_menu).getVisibility());
    }

    @Test
    public void settingsShowMyInviteCodeAndTheFeaturesPageAndLogOut() throws Exception {
        View page = openProfile();
        page.findViewById(R.id.profile_settings_layout).performClick();
        View settings = top(SettingsFragment.class).getView();
        // The invite code page must show the teacher's own code.
        settings.findViewById(R.id.settings_invite_code).performClick();
        View code = top(InviteCodeFragment.class).getView();
        assertTrue(shows(code, "WF1001"));
        back();
        top(SettingsFragment.class);

        settings.findViewById(R.id.settings_features).performClick();
        FeaturesIntrodeuceFragment features = top(FeaturesIntrodeuceFragment.class);
        WebView view = (WebView) features.getView().findViewById(R.id.wv_introduce);
        // The features page loads help/features_teacher.html from the server.
        assertEquals(server.getBaseUrl() + "help/features_teacher.html", shadowOf(view).getLastLoadedUrl());
        // the loading view goes once the page has loaded
        assertEquals(View.VISIBLE, features.getLoadingView().getVisibility());
        // Reporting 100 percent progress through the chrome client must hide the loading view.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, features.getLoadingView().getVisibility());
        back();
        top(SettingsFragment.class);

        // Logging out must bring the login page to the top. The login service, fetched afresh on
        // each poll, must then report that no one is logged in.
        settings.findViewById(R.id.settings_logout).performClick();
        top(LoginFragment.class);
        LoginService login = (LoginService) activity.getSystemService(LoginService.SERVICE_NAME);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return !((LoginService) activity.getSystemService(LoginService.SERVICE_NAME)).isLoggedIn();
            }
        }, 20000));
        assertFalse(login.isLoggedIn());
    }
}
