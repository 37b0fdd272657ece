/*
 * Robolectric tests that start MainActivity through StartSupport, with a BackendServer started
 * before each test and stopped after it. They drive the app as a user would: introduce pager,
 * login form, subject choice, main tabs, the signed-in-elsewhere dialog, the debug panel and a
 * pushed page. Outcomes that arrive asynchronously are awaited with StartSupport.waitFor and a
 * timeout rather than read at once. openLogin must run before logIn, which only fills in and
 * submits the form; each test then waits for the result it expects.
 */
package com.cyvorio.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.login.IntroduceFragment;
import com.cyvorio.teacher.modules.login.LoginFragment;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.main.MainBankFragment;
import com.cyvorio.teacher.modules.main.MainClassGroupFragment;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.modules.main.MainHomeworkFragment;
import com.cyvorio.teacher.modules.main.MainProfileFragment;
import com.cyvorio.teacher.modules.main.MainWorkbenchFragment;
import com.cyvorio.teacher.modules.message.connection.ChatService;
import com.cyvorio.teacher.modules.profile.MainSelectSubjectFragment;
import com.solsabex.framework.service.debug.DebugService;
import com.solsabex.framework.utils.ReceiverUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** The start path, each job run from MainActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    private BackendServer server;
    /**
     * Set by openLogin or StartSupport.start, and replaced when a test restarts the app; topIs
     * reads it on every check.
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
     * Waits up to 20000 ms for the top fragment to be an instance of cls, subclasses included;
     * callers assert the result.
     */
    private boolean topIs(final Class<?> cls) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return cls.isInstance(activity.getTopFragment());
            }
        }, 20000);
    }

    private void openLogin() throws InterruptedException {
        activity = StartSupport.start();
        assertTrue(topIs(IntroduceFragment.class));
        View intro = activity.getTopFragment().getView();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.introduce_pager);
        // Jumps to the last introduce page without animation; the 200 ms idle lets the pager lay
        // that page out before its buttons are searched.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        StartSupport.idle(200);
        View button = null;
        // The pager keeps neighbouring pages as children, each searched for a login button, so the
        // one shown is picked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.introduce_login_btn);
            if (b.getVisibility() == View.VISIBLE) {
                button = b;
            }
        }
        button.performClick();
        assertTrue(topIs(LoginFragment.class));
    }

    private void logIn(String account, String password) {
        View login = activity.getTopFragment().getView();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // Submitting does not wait; callers await the toast or page that follows.
        login.findViewById(R.id.login_submit).performClick();
    }

    private LoginService loginService() {
        // LoginService is looked up by name through the activity's getSystemService.
        return (LoginService) activity.getSystemService(LoginService.SERVICE_NAME);
    }

    /**
     * Searches depth-first, parent before children, and the first exact match wins; Buttons count
     * because they are TextViews.
     */
    private static View withText(View root, String text) {
        List<View> found = new ArrayList<View>();
        find(root, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void find(View view, String text, List<View> out) {
        // The match is exact: text "OK " would not match "OK".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            out.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                find(g.getChildAt(i), text, out);
            }
        }
    }

    @Test
    public void firstRunIntroducesThenLoginReachesMainAndLaterStartsGoStraightThere() throws Exception {
        openLogin();
        logIn("13800000001", "teach123");
        assertTrue(topIs(MainFragment.class));
        assertTrue(loginService().isLoggedIn());
        assertEquals("王芳", LoginUserHelper.getLoginUser().userName);
        // the textbook choice starts empty, not filled from the account
        assertEquals("", PreferenceUtils.getString("requirebookName"));

        // Finishing and starting again lands on MainFragment with no introduce or login page, so
        // the login survives a restart.
        activity.finish();
        activity = StartSupport.start();
        assertTrue(topIs(MainFragment.class));
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
        openLogin();
        logIn("13800000001", "");
        // Any toast ends this wait. Its result is not asserted, so a timeout shows up as the
        // assertEquals failure below.
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, 2000);
        assertEquals(activity.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
        logIn("13800000001", "wrong");
        // Gets 5000 ms, more than the 2000 ms for the empty-field check, since this message comes
        // back from the server.
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the login page on top and the service logged out.
        assertTrue(activity.getTopFragment() instanceof LoginFragment);
        assertFalse(loginService().isLoggedIn());
    }

    @Test
    public void newTeacherChoosesGradePartAndSubjectBeforeTheMainScreen() throws Exception {
        openLogin();
        logIn("13800000003", "teach789");
        // Login with this account is expected to stop at the selection page rather than at
        // MainFragment.
        assertTrue(topIs(MainSelectSubjectFragment.class));
        View page = activity.getTopFragment().getView();
        page.findViewById(R.id.select_gradepart_senior).performClick();
        GridView grid = (GridView) page.findViewById(R.id.select_subject_grid);
        // Clicks grid position 2, passing id 2 and no view.
        grid.performItemClick(null, 2, 2);
        page.findViewById(R.id.select_subject_confirm).performClick();
        assertTrue(topIs(MainFragment.class));

        activity.finish();
        activity = StartSupport.start();
        assertTrue(topIs(MainFragment.class));
        // After the restart the choice is read back: the senior button is expected to store grade
        // part "3", and grid position 2 subject code "2".
        assertEquals("3", LoginUserHelper.getLoginUser().gradePart);
        assertEquals("2", LoginUserHelper.getLoginUser().subjectCode);
    }

    @Test
    public void mainTabsSwitchByTapAndByBroadcast() throws Exception {
        openLogin();
        logIn("13800000001", "teach123");
        assertTrue(topIs(MainFragment.class));
        final MainFragment main = (MainFragment) activity.getTopFragment();
        // Tab fragments carry the tags main_tab_0 to main_tab_3, in the order workbench, bank,
        // class group and profile, as asserted below.
        assertTrue(main.getChildFragmentManager().findFragmentByTag("main_tab_0") instanceof MainWorkbenchFragment);
        main.getView().findViewById(R.id.main_tab_profile).performClick();
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return main.getCurrentTab() == 3;
            }
        }, 2000);
        assertFalse(main.getChildFragmentManager().findFragmentByTag("main_tab_3").isHidden());
        assertTrue(main.getChildFragmentManager().findFragmentByTag("main_tab_3") instanceof MainProfileFragment);

        // The broadcast goes through the same in-process bus, carrying tab index 1 and an empty
        // subTab.
        ReceiverUtil.sendBroadcast(new Intent("com.cyvorio.teacher.main_tab").putExtra("tab", 1).putExtra("subTab", ""));
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return main.getCurrentTab() == 1;
            }
        }, 2000);
        assertTrue(main.getChildFragmentManager().findFragmentByTag("main_tab_1") instanceof MainBankFragment);
        // Switching hides and shows tab fragments rather than replacing them, so the old tab's
        // fragment can still be found.
        assertTrue(main.getChildFragmentManager().findFragmentByTag("main_tab_3").isHidden());
        main.getView().findViewById(R.id.main_tab_classgroup).performClick();
        // No wait here: the tap is expected to switch tabs at once, unlike the broadcast above.
        assertTrue(main.getChildFragmentManager().findFragmentByTag("main_tab_2") instanceof MainClassGroupFragment);
        assertEquals(2, main.getCurrentTab());
    }

    @Test
    public void accountUsedElsewhereShowsTheKickedDialogWhoseOkLogsOut() throws Exception {
        openLogin();
        logIn("13800000001", "teach123");
        assertTrue(topIs(MainFragment.class));
        // ChatService is fetched by its service name, and its dispatcher is fed a disconnect with
        // code -1014 directly, with no real connection.
        ChatService chat = (ChatService) activity.getSystemService("com.cyvorio.wb.student_emchatservice");
        chat.getEventDispatcher().notifyDisconnected(-1014);
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's decor view is searched for the message and for the confirm button by exact
        // text.
        View root = dialog.getWindow().getDecorView();
        assertTrue(withText(root, "该账号已在其他设备登录，如果不是您的操作，请重新登录修改密码。") != null);
        withText(root, "确定").performClick();
        // Confirming logs out asynchronously, so the test waits up to 20000 ms.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return !loginService().isLoggedIn();
            }
        }, 20000));
    }

    @Test
    public void debugPanelShowsTheLastLogLineAndClearsIt() throws Exception {
        activity = StartSupport.start();
        // No login is needed; the panel is expected to be visible from the first screen.
        View panel = activity.findViewById(R.id.main_debug_panel);
        final TextView text = (TextView) activity.findViewById(R.id.main_debug_txt);
        assertTrue(topIs(IntroduceFragment.class));
        assertEquals(View.VISIBLE, panel.getVisibility());
        DebugService debug = (DebugService) activity.getSystemService("debug_service");
        // setDebugTag drops tags while debug mode is off, so this step also relies on debug mode
        // being on after start.
        debug.setDebugTag("GET v1_user/teacher/get-info");
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return text.getText().toString().contains("get-info");
            }
        }, 2000);
        assertTrue(text.getText().toString().contains("get-info"));
        // The clear button is expected to empty the panel's text, which is awaited like the log
        // line.
        activity.findViewById(R.id.main_debug_clear).performClick();
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return text.getText().length() == 0;
            }
        }, 2000);
        assertEquals("", text.getText().toString());
    }

    /** Whether a shown view under v that holds the window point has an opaque background. */
    private static boolean covers(View v, int x, int y) {
        // Bounds are left/top inclusive and right/bottom exclusive: a view at (0,100) sized
        // 480x200 contains y 299 but not y 300. A view that is not VISIBLE answers false before
        // its children are looked at.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
            return false;
        }
        // An opaque background of its own settles it; otherwise any visible child with one that
        // covers the point does.
        if (v.getBackground() != null && v.getBackground().getOpacity() == PixelFormat.OPAQUE) {
            return true;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (covers(((android.view.ViewGroup) v).getChildAt(i), x, y)) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aPushedPageHidesThePageBelowAndTakesItsTaps() throws Exception {
        openLogin();
        logIn("13800000001", "teach123");
        assertTrue(topIs(MainFragment.class));
        MainFragment main = (MainFragment) activity.getTopFragment();
        final View home = main.getChildFragmentManager().findFragmentByTag("main_tab_0").getView();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // The entry may not be shown yet when MainFragment appears, so it is awaited for
                // up to 20000 ms.
                return StartSupport.shown(home, "全部作业(待发布1)") != null;
            }
        }, 20000));
        StartSupport.tap(home, "全部作业(待发布1)");
        assertTrue(topIs(MainHomeworkFragment.class));
        // Gives the page transition time to finish before hit testing.
        StartSupport.idle(1000);
        // the main screen's bank tab lies under the page
        View bankTab = main.getView().findViewById(R.id.main_tab_bank);
        // A one-element array lets the anonymous listener record the tap, since it can only
        // capture final locals.
        final boolean[] tapped = {false};
        bankTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tapped[0] = true;
            }
        });
        int[] at = new int[2];
        bankTab.getLocationInWindow(at);
        // Centre of the bank tab in window coordinates: at (120,740) with size 120x60 it is
        // (180,770).
        int x = at[0] + bankTab.getWidth() / 2;
        int y = at[1] + bankTab.getHeight() / 2;
        // First, the page must paint an opaque background over that point, so the tab is hidden
        // from view.
        assertTrue(covers(activity.getTopFragment().getView(), x, y));
        View decor = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // A real down/up pair sent to the decor view is hit-tested like a finger, unlike
        // performClick, so it reaches whatever view lies on top at that point.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        StartSupport.idle(300);
        // The tab below must not have received the click, and the homework page must still be on
        // top.
        assertFalse(tapped[0]);
        assertTrue(activity.getTopFragment() instanceof MainHomeworkFragment);
    }
}
