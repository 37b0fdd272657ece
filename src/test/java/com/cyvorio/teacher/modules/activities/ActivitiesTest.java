/*
 * Logs into MainActivity against the backend replacement and drives the home tab's red packet card
 * and the earn-gold activity screens, checking what they show, what the server then reports and
 * which intents they send. setUp pauses Robolectric's choreographer, so animation frames advance
 * only as StartSupport.waitFor idles the main looper; each check is a polling wait of up to 30 s.
 * Names, coin counts and the invite code are fixed values the backend replacement serves. The
 * local text lookups match the untrimmed TextView text exactly, unlike StartSupport's trimmed and
 * prefix helpers.
 */
package com.cyvorio.teacher.modules.activities;

import static com.cyvorio.teacher.StartSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.teacher.MainActivity;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.StartSupport;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/** The home tab's red packet and earn-gold activity, each run from MainActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    private BackendServer server;
    private MainActivity activity;
    /**
     * Set right after login; home, onHome and openCard read its child fragments, so it must be
     * assigned before they are called.
     */
    private MainFragment main;

    @Before
    public void setUp() throws Exception {
        // Also ends earlier activities and resets the in-app broadcast bus before pointing the app
        // at the new server.
        server = StartSupport.startServer();
        // The packet's coin spins without end (nineoldandroids, 10 ms frames); with the default
        // choreographer every vsync moves the clock on by 15 ms, so one idle would never run dry.
        // Paused, frames only come as waitFor moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The tab fragment or its view may not exist yet, so this returns null and callers poll.
     */
    private View home() {
        Fragment tab = main.getChildFragmentManager().findFragmentByTag("main_tab_0");
        return tab == null ? null : tab.getView();
    }

    /**
     * With shownOnly false a hidden card still counts, which lets a test prove the card is gone
     * and not just hidden.
     */
    private TextView onHome(String text, boolean shownOnly) {
        View home = home();
        return home == null ? null : withText(home, text, shownOnly);
    }

    private static TextView withText(View view, String text) {
        return withText(view, text, true);
    }

    /**
     * Depth-first, root included; with shownOnly only views passing isShown count, which requires
     * visibility up the whole parent chain.
     */
    private static TextView withText(View view, String text, boolean shownOnly) {
        if (view instanceof TextView && (!shownOnly || view.isShown()) && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = withText(g.getChildAt(i), text, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean topIs(final Class<?> cls) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return cls.isInstance(activity.getTopFragment()) && activity.getTopFragment().getView() != null;
            }
        }, 30000);
    }

    private boolean shows(final View root, final String text) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return withText(root, text) != null;
            }
        }, 30000);
    }

    /** Waits until the shown texts under the view include all the wanted ones. */
    private void assertShows(final View root, final String... wanted) throws InterruptedException {
        // On timeout the failure message lists the texts that were shown; each wanted text must
        // equal a trimmed shown text exactly.
        if (!StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return texts(root).containsAll(Arrays.asList(wanted));
            }
        }, 30000)) {
            fail("shown: " + texts(root));
        }
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the packet on the top page and waits for its result; answers the coins earned. */
    private int openPacket() throws InterruptedException {
        // Captured before the tap, because the result appears on the same page.
        final View page = activity.getTopFragment().getView();
        page.findViewById(R.id.redpkg_open_btn).performClick();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // The earned-coins view may not be in the tree until the result has loaded, so it
                // is null-checked before its text is read.
                return page.findViewById(R.id.redpkg_detail_earncoins) != null
                        && text(page, R.id.redpkg_detail_earncoins).length() > 0;
            }
        }, 30000));
        // parseInt fails the test if the field holds anything but a plain number.
        return Integer.parseInt(text(page, R.id.redpkg_detail_earncoins));
    }

    /** Taps the home tab's red-packet card and waits for the packet page. */
    private View openCard() throws InterruptedException {
        // The card label comes from resources and must match in full; its parent is the view that
        // takes the click.
        final String card = activity.getString(R.string.workbench_redpkg);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return onHome(card, true) != null;
            }
        }, 30000));
        ((View) onHome(card, true).getParent()).performClick();
        assertTrue(topIs(ActivityOpenRedPkgFragment.class));
        return activity.getTopFragment().getView();
    }

    @Test
    public void redPacketFromTheHomeCardGivesCoinsAndLeavesTheCard() throws Exception {
        activity = StartSupport.loginToMain("13800000001", "teach123");
        assertNotNull(activity);
        main = (MainFragment) activity.getTopFragment();

        // the server out of reach: the failure toast, and the page closes
        openCard();
        // Kept so the real server can be restored after the failure case.
        String apiPrefix = PreferenceUtils.getString("cyvorio_teacher_debug_apiprefix");
        // Binding port 0 and closing the socket yields a local port with nothing listening, so the
        // request to it fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Changed after the page has opened, so the open request is the one sent to the closed
        // port.
        PreferenceUtils.putString("cyvorio_teacher_debug_apiprefix", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        activity.getTopFragment().getView().findViewById(R.id.redpkg_open_btn).performClick();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return "领取失败，过一会儿再试试吧!".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 30000));
        // After the failure toast the packet page has closed and the main fragment is on top
        // again.
        assertTrue(topIs(MainFragment.class));
        PreferenceUtils.putString("cyvorio_teacher_debug_apiprefix", apiPrefix);

        final View page = openCard();
        // The page title must read exactly these two lines.
        assertShows(page, "新学期红包\n拼手气红包");
        int earned = openPacket();
        // The packet totals 50 coins and 12 went to 李强, as the list below shows; the teacher's
        // share must lie within 1 to 50 − 12 − 3 = 35.
        assertTrue(earned >= 1 && earned <= 50 - 12 - 3);
        // Two of five shares are now taken: 李强's and the teacher's.
        assertShows(page, "寒假赚金币", "已领取2/5， 共50金币", "王芳", earned + "金币", "李强", "12金币");
        // teacher_redpkg_opened: the home tab under the page reloads without its card
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // shownOnly false, so even a hidden card counts as still present.
                return onHome(activity.getString(R.string.workbench_redpkg), false) == null;
            }
        }, 30000));
        // the coins went to the teacher's total
        String detail = serverPost("v2_activity/main/detail", "{\"activityId\":\"a6001\",\"type\":1}");
        assertTrue(detail, detail.contains("\"totalGold\":\"" + (120 + earned) + "\""));

        // Leaving the page returns to the main fragment, and the home tab stays without the card.
        page.findViewById(R.id.title_bar_lefttext).performClick();
        assertTrue(topIs(MainFragment.class));
        assertNull(onHome(activity.getString(R.string.workbench_redpkg), false));
    }

    /**
     * POSTs a JSON body with the login token as a query parameter and returns the reply as UTF-8;
     * an error status makes getInputStream throw, which fails the test.
     */
    private String serverPost(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path + "?token="
                + LoginUserHelper.getToken()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), "UTF-8");
    }

    @Test
    public void earnGoldActivityCountsDownListsTasksAndJoinedTeachersAndInvites() throws Exception {
        activity = StartSupport.loginToMain("13800000001", "teach123");
        assertNotNull(activity);
        main = (MainFragment) activity.getTopFragment();
        // Searched across the whole window, as the entry is reached from the main screen.
        assertTrue(shows(activity.getWindow().getDecorView(), "赚金币"));
        withText(activity.getWindow().getDecorView(), "赚金币").performClick();
        assertTrue(topIs(MainEarngoldFragment.class));
        View listPage = activity.getTopFragment().getView();
        assertTrue(shows(listPage, "寒假赚金币"));
        ListView list = (ListView) listPage.findViewById(R.id.earngold_list);
        // Taps the first activity in the list to open its detail.
        list.performItemClick(list.getChildAt(0), 0, 0);

        // the packet of this activity pops up over the detail; the finished first task showed its dialog;
        // the packet opened, the detail reloads with the coins (the dialog not again)
        assertTrue(topIs(ActivityOpenRedPkgFragment.class));
        // The task dialog, kept to check later that reloading the detail shows no new dialog.
        Dialog taskDialog = ShadowDialog.getLatestDialog();
        assertNotNull(taskDialog);
        assertTrue(texts(taskDialog.getWindow().getDecorView()).contains("已完成3/3"));
        final int earned = openPacket();
        activity.getTopFragment().getView().findViewById(R.id.title_bar_lefttext).performClick();
        assertTrue(topIs(EarnGoldDetailFragment.class));
        final View detail = activity.getTopFragment().getView();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // The total must reach 120 plus the coins earned. The tips line then carries the
                // earned line only above 1 coin: for 7 coins it is 已获x7金币奖励, a newline, then
                // 本期红包领取倒计时; for 1 coin only the last part.
                return text(detail, R.id.gold_totalcount).equals(String.valueOf(120 + earned));
            }
        }, 30000));
        // the app shows no earned line for exactly 1 coin
        assertEquals((earned == 1 ? "" : "已获x" + earned + "金币奖励\n") + "本期红包领取倒计时", text(detail, R.id.tips));
        // Days and hours are fixed values, while the minute is read from the screen below, not
        // asserted.
        assertEquals("29", text(detail, R.id.remain_day));
        assertEquals("23", text(detail, R.id.remain_hour));
        assertShows(detail, "布置作业", "邀请老师", "1/2已完成");
        // The same dialog object is still the latest, so the reload showed no second task dialog.
        assertSame(taskDialog, ShadowDialog.getLatestDialog());
        // the countdown to the stored end goes on by the minute
        int minute = Integer.parseInt(text(detail, R.id.remain_minute));
        // Moves the main looper on by one minute, so the countdown ticks once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The shown minute drops by one with two digits and wraps from 00 to 59, so 05 becomes 04
        // and 00 becomes 59.
        assertEquals(String.format("%02d", minute == 0 ? 59 : minute - 1), text(detail, R.id.remain_minute));
        // the joined teachers come in two pages: scrolling to the end loads the next
        final ListView joined = (ListView) detail.findViewById(R.id.listView);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Selecting near the end on each poll brings the last rows into view, which makes
                // the list load the second page that holds 褚亮.
                joined.setSelection(joined.getCount() - 2);
                return withText(detail, "褚亮") != null;
            }
        }, 30000));
        assertShows(detail, "已达标");
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Scrolls back to the top so the first page's rows are laid out again.
                joined.setSelection(1);
                return withText(detail, "周敏") != null;
            }
        }, 30000));
        assertShows(detail, "进行中");

        // rules
        withText(activity.getWindow().getDecorView(), "规则").performClick();
        assertTrue(topIs(ActivityWebViewFragment.class));
        // Back is sent as a key press and release through the activity, which must close the rules
        // page and return to the detail.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("top " + activity.getTopFragment(), topIs(EarnGoldDetailFragment.class));

        // invite through the share service
        detail.findViewById(R.id.invite_teacher).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The share dialog's list of targets; item 2 is tapped without a row view.
        ListView items = findList(share.getWindow().getDecorView());
        items.performItemClick(null, 2, 2);
        // The share intent may arrive wrapped in a chooser intent that carries it as EXTRA_INTENT,
        // so the text is read from the inner intent when there is one.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
        Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = (inner != null ? inner : sent).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("inviteCode=WF1001"));
        // The share dialog closes once a target is chosen.
        assertFalse(share.isShowing());
    }

    /**
     * Depth-first, root included; returns the first ListView found, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
