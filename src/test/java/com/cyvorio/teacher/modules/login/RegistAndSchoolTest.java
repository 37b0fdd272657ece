/*
 * Robolectric tests that drive MainActivity through teacher registration, choosing a school, and
 * changing the subject, each against its own BackendServer. The helpers poll through
 * StartSupport.waitFor for the top fragment or the latest toast, search view trees for exact text,
 * and tap adapter rows built off-screen. Each test must set activity, through openLogin,
 * openUserInfo or StartSupport.start, before top() or topIs can be used. meTab is set only by
 * openUserInfo, and meTabShows reads it later while the edit page covers the profile tab.
 */
package com.cyvorio.teacher.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.teacher.MainActivity;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.StartSupport;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.login.regist.RegistFragment;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.modules.profile.CitySelectFragment;
import com.cyvorio.teacher.modules.profile.CreateSchoolFragment;
import com.cyvorio.teacher.modules.profile.MainSelectSubjectFragment;
import com.cyvorio.teacher.modules.profile.ModifySubjectFragment;
import com.cyvorio.teacher.modules.profile.SchoolSelectFragment;
import com.cyvorio.teacher.modules.profile.UserInfoEditFragment;
import com.cyvorio.teacher.modules.login.service.LoginService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.AccountEndpoints;
import server.BackendServer;

/** Registering a teacher, picking a school and changing the subject, each from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegistAndSchoolTest {

    /**
     * Started in setUp and stopped in tearDown; AccountEndpoints.sentCode reads the SMS code that
     * registration asked this server to send.
     */
    private BackendServer server;
    /**
     * Null until a test starts the app; top(), topIs and meTabShows all dereference it.
     */
    private MainActivity activity;

    /**
     * Each test gets a new server instance, so registrations and saved profile changes are made
     * against that instance only.
     */
    @Before
    public void setUp() throws Exception {
        server = StartSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls until the top fragment is an instance of cls, with a 20000 timeout; it returns false
     * instead of failing, so callers wrap it in assertTrue.
     */
    private boolean topIs(final Class<?> cls) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return cls.isInstance(activity.getTopFragment());
            }
        }, 20000);
    }

    /**
     * Compares only the latest toast, so a later toast with other text hides an earlier match.
     */
    private boolean toastIs(final String text) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 20000);
    }

    private View top() {
        return activity.getTopFragment().getView();
    }

    /**
     * Depth-first, pre-order search for the first TextView (buttons included, since Button extends
     * TextView) whose whole text equals the text; a partial match does not count; null when
     * nothing matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of the list whose item (or item's text) is the text. */
    private static void tapRow(AdapterView<?> list, String text) {
        // Each row is inflated fresh with getView(i, null, list), so rows of a list that is not
        // laid out can still be matched; a row matches if the adapter item's string form or any
        // TextView inside it equals the text, and the first match is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            Object item = list.getAdapter().getItem(i);
            if (text.equals(String.valueOf(item)) || withText(row, text) != null) {
                // performItemClick fires the list's item listener with the inflated row, its
                // position and the adapter's id, as a real tap would.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails the test at once when no row matches, instead of returning quietly.
        throw new AssertionError("no row " + text);
    }

    private void openLogin() throws InterruptedException {
        activity = StartSupport.start();
        assertTrue(topIs(IntroduceFragment.class));
        ViewPager pager = (ViewPager) top().findViewById(R.id.introduce_pager);
        // Jumps to the last intro page without animation; only that page is expected to show the
        // login button.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // Lets the pager lay out the page it jumped to before its children are scanned.
        StartSupport.idle(200);
        // The pager keeps several pages as children, so every child is checked and only the one
        // whose button is visible is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.introduce_login_btn);
            if (b.getVisibility() == View.VISIBLE) {
                b.performClick();
            }
        }
        assertTrue(topIs(LoginFragment.class));
    }

    private void openUserInfo(String account, String password) throws InterruptedException {
        // Logs in through StartSupport and returns the activity already on MainFragment; a null
        // result means the login did not complete.
        activity = StartSupport.loginToMain(account, password);
        assertNotNull(activity);
        top().findViewById(R.id.main_tab_profile).performClick();
        StartSupport.idle(300);
        // The profile tab is found by its tag in MainFragment's child manager; its view is kept
        // because the edit page opened next covers it, and meTabShows still reads it.
        meTab = ((MainFragment) activity.getTopFragment()).getChildFragmentManager().findFragmentByTag("main_tab_3").getView();
        meTab.findViewById(R.id.profile_edit).performClick();
        assertTrue(topIs(UserInfoEditFragment.class));
    }

    /**
     * Written only by openUserInfo; meTabShows fails with a null pointer if a test did not open
     * the edit page first.
     */
    private View meTab;

    /** The Me tab's header, under the edit page, follows a saved change. */
    private boolean meTabShows(final int id, final String text) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return text.equals(((TextView) meTab.findViewById(id)).getText().toString());
            }
        }, 20000);
    }

    /**
     * Registration in two steps on one page: account, SMS code and password, then school, subject
     * and stage, then grade and class, ending logged in on MainFragment.
     */
    @Test
    public void newTeacherRegistersWithSmsCodeSchoolSubjectAndClassThenIsLoggedIn() throws Exception {
        openLogin();
        top().findViewById(R.id.login_regist).performClick();
        assertTrue(topIs(RegistFragment.class));
        final RegistFragment regist = (RegistFragment) activity.getTopFragment();
        View page = top();
        View next = page.findViewById(R.id.regist_next);
        ((EditText) page.findViewById(R.id.regist_account)).setText("13900000009");
        page.findViewById(R.id.regist_send_code).performClick();
        // The toast confirms the request reached the server, so the code is there to be read right
        // after.
        assertTrue(toastIs("验证码已发送"));
        String code = AccountEndpoints.sentCode(server, "13900000009");
        assertNotNull(code);
        ((EditText) page.findViewById(R.id.regist_code)).setText(code);
        ((EditText) page.findViewById(R.id.regist_password)).setText("new456");
        // With the first fields filled but no school or subject yet, next stays disabled.
        assertFalse(next.isEnabled());

        // step 1: school (trimmed, 2 characters at least), subject and stage from the picker
        EditText school = (EditText) page.findViewById(R.id.regist_school);
        page.findViewById(R.id.regist_subject).performClick();
        StartSupport.idle(300);
        // The subject picker is a child fragment inside RegistFragment's layout_fragment
        // container; the stage is tapped before the subject, and both are written back into the
        // form.
        View picker = regist.getChildFragmentManager().findFragmentById(R.id.layout_fragment).getView();
        tapRow((ListView) picker.findViewById(R.id.select_subject_stage_list), "初中");
        tapRow((ListView) picker.findViewById(R.id.select_subject_list), "物理");
        StartSupport.idle(300);
        assertEquals("物理", ((TextView) page.findViewById(R.id.regist_subject)).getText().toString());
        assertEquals("初中", ((TextView) page.findViewById(R.id.regist_grade_stage)).getText().toString());
        // " A " enables next, but after trimming it is one character, so the submit shows the
        // two-character toast and the page stays on step 1 (school field present, grade field
        // absent).
        school.setText(" A ");
        assertTrue(next.isEnabled());
        next.performClick();
        assertTrue(toastIs("学校名称至少2个字"));
        assertTrue(page.findViewById(R.id.regist_school) != null && page.findViewById(R.id.regist_grade) == null);
        // Trimmed to four characters this passes; the final assertion checks that the trimmed name
        // is the one stored.
        school.setText(" 南湖中学 ");
        next.performClick();
        StartSupport.idle(300);

        // step 2: grade and class
        assertNotNull(page.findViewById(R.id.regist_grade));
        // Step 2 starts disabled until a grade and class are picked.
        assertFalse(next.isEnabled());
        page.findViewById(R.id.regist_grade).performClick();
        StartSupport.idle(300);
        picker = regist.getChildFragmentManager().findFragmentById(R.id.layout_fragment).getView();
        tapRow((ListView) picker.findViewById(R.id.select_class_grade_list), "八年级");
        tapRow((ListView) picker.findViewById(R.id.select_class_list), "3班");
        StartSupport.idle(300);
        assertEquals("八年级", ((TextView) page.findViewById(R.id.regist_grade)).getText().toString());
        // The last next both registers and logs in; the asserts below read the stored login user.
        next.performClick();

        assertTrue(topIs(MainFragment.class));
        LoginService login = (LoginService) activity.getSystemService(LoginService.SERVICE_NAME);
        assertTrue(login.isLoggedIn());
        assertEquals("13900000009", LoginUserHelper.getLoginUser().loginName);
        assertEquals("南湖中学", LoginUserHelper.getLoginUser().schoolName);
        assertEquals("3", LoginUserHelper.getLoginUser().subjectCode);
        assertEquals("2", LoginUserHelper.getLoginUser().gradePart);
    }

    /**
     * Covers both ways of setting a school: picking one from a city's list, and adding a missing
     * one through the create page.
     */
    @Test
    public void schoolIsPickedFromTheCityListOrAddedWhenNotFound() throws Exception {
        openUserInfo("13800000001", "teach123");
        top().findViewById(R.id.user_info_school_row).performClick();
        assertTrue(topIs(CitySelectFragment.class));
        final ListView cities = (ListView) top().findViewById(R.id.city_list);
        // The wait result is not asserted; if the list stays empty, tapRow throws its own "no row"
        // error.
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return cities.getAdapter().getCount() > 0;
            }
        }, 5000);
        // The same ListView is tapped twice because tapRow reads the current adapter each time:
        // first the province row, then the city row that replaces it.
        tapRow(cities, "北京");
        tapRow(cities, "北京市");
        assertTrue(topIs(SchoolSelectFragment.class));
        final ListView schools = (ListView) top().findViewById(R.id.dialog_choose_school_list);
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return schools.getAdapter() != null && schools.getAdapter().getCount() > 0;
            }
        }, 5000);
        // collectTexts gathers every text in each row, so the index letters come out interleaved
        // with the school names in the expected string.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < schools.getAdapter().getCount(); i++) {
            StartSupport.collectTexts(schools.getAdapter().getView(i, null, schools), rows);
        }
        assertEquals("[B, 北苑中学, C, 城东实验中学, X, 西山第二中学]", rows.toString());
        tapRow(schools, "北苑中学");
        assertTrue(topIs(UserInfoEditFragment.class));
        final TextView schoolView = (TextView) top().findViewById(R.id.user_info_school);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "北苑中学".equals(schoolView.getText().toString());
            }
        }, 20000));
        // The profile header under the edit page must also show the new school, not only the edit
        // page.
        assertTrue(meTabShows(R.id.profile_school, "北苑中学"));

        top().findViewById(R.id.user_info_school_row).performClick();
        assertTrue(topIs(CitySelectFragment.class));
        final ListView cities2 = (ListView) top().findViewById(R.id.city_list);
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return cities2.getAdapter().getCount() > 0;
            }
        }, 5000);
        tapRow(cities2, "北京");
        tapRow(cities2, "北京市");
        assertTrue(topIs(SchoolSelectFragment.class));
        // A fixed pause instead of a wait, because the not-found button is tapped without reading
        // the list.
        StartSupport.idle(500);
        top().findViewById(R.id.dialog_choose_school_not_found).performClick();
        assertTrue(topIs(CreateSchoolFragment.class));
        ((EditText) top().findViewById(R.id.create_school_name)).setText("朝阳新星学校");
        top().findViewById(R.id.create_school_confirm).performClick();
        assertTrue(topIs(UserInfoEditFragment.class));
        final TextView schoolView2 = (TextView) top().findViewById(R.id.user_info_school);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "朝阳新星学校".equals(schoolView2.getText().toString());
            }
        }, 20000));
        // The created school is also stored on the login user, not only shown.
        assertEquals("朝阳新星学校", LoginUserHelper.getLoginUser().schoolName);
    }

    /**
     * A wrong password keeps ModifySubjectFragment on top; the right one leads to the subject
     * grid, and the new subject is shown, and stored after a restart.
     */
    @Test
    public void subjectChangeNeedsTheRightPasswordThenStoresAndShowsTheNewSubject() throws Exception {
        openUserInfo("13800000001", "teach123");
        assertEquals("数学", ((TextView) top().findViewById(R.id.user_info_subject)).getText().toString());
        top().findViewById(R.id.user_info_subject_row).performClick();
        assertTrue(topIs(ModifySubjectFragment.class));
        // The root view covers the whole window, so withText also finds a confirm button outside
        // the fragment's own view.
        View page = activity.getTopFragment().getView().getRootView();
        // The password field is the inner cleanable_edit of the et_verification_code widget; text
        // has to be set on that inner EditText.
        EditText password = ((EditText) top().findViewById(R.id.et_verification_code).findViewById(
                com.cyvorio.teacher.R.id.cleanable_edit));
        password.setText("wrong1");
        withText(page, "确认").performClick();
        assertTrue(toastIs("密码错误，请重新输入"));
        assertTrue(activity.getTopFragment() instanceof ModifySubjectFragment);

        password.setText("teach123");
        withText(page, "确认").performClick();
        assertTrue(topIs(MainSelectSubjectFragment.class));
        View select = top();
        GridView grid = (GridView) select.findViewById(R.id.select_subject_grid);
        // Clicks the grid item at position 2 with no view; the assertions below expect it to be
        // 英语, with stored code "2".
        grid.performItemClick(null, 2, 2);
        select.findViewById(R.id.select_subject_confirm).performClick();
        assertTrue(topIs(UserInfoEditFragment.class));
        final TextView subjectView = (TextView) top().findViewById(R.id.user_info_subject);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "英语".equals(subjectView.getText().toString());
            }
        }, 20000));
        assertTrue(meTabShows(R.id.profile_subject, "英语"));

        // Restarting the activity checks that login and subject survive: the new start goes
        // straight to MainFragment.
        activity.finish();
        activity = StartSupport.start();
        assertTrue(topIs(MainFragment.class));
        assertEquals("2", LoginUserHelper.getLoginUser().subjectCode);
    }
}
