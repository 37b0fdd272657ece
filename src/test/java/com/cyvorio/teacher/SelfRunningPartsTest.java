/*
 * Drives MainActivity under Robolectric against a freshly started backend replacement and checks
 * work the app starts on its own: the update check and its download, the class list fetched after
 * login, and the answer pictures the correction screen caches. Every check polls through
 * StartSupport.waitFor, which advances the main looper in 100 ms steps, so each assertion is a
 * wait with a timeout rather than a single read. The update test stops the server and restarts it
 * on an edited copy of the seed, passed through the backend.seed system property, which tearDown
 * clears. Small helpers walk the view tree to find a view by its text, collect views of one type
 * and tap list rows.
 */
package com.cyvorio.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvorio.base.image.ImageLoader;

import com.cyvorio.teacher.base.classes.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.base.update.UpdateChecker;
import com.cyvorio.teacher.base.update.UpdateListener;
import com.cyvorio.teacher.base.bean.AppVersionInfo;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.base.util.StorageUtils;
import com.cyvorio.teacher.modules.homework.HomeworkOverviewFragment;
import com.cyvorio.teacher.modules.homework.QuestionAnalyizeFragment;
import com.cyvorio.teacher.modules.homework.correct.AnswerCorrectFragment;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.modules.students.MainClassFragment;
import com.cyvorio.teacher.widgets.AccuracListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** The parts that run by themselves (update check, class list, homework downloads), from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SelfRunningPartsTest {

    /**
     * The update dialog is recognized only by showing this exact text, so the test passes only
     * while the seeded server's update description reads the same.
     */
    private static final String DESCRIPTION = "修复了若干问题，作业列表加载更快。";

    /**
     * The update test replaces this when it restarts the server, so tearDown always stops
     * whichever server is current.
     */
    private BackendServer server;
    /**
     * Reassigned each time a test starts the app again.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // startServer also ends activities and image loads left by an earlier test, then points
        // the app's debug API preferences at this server's base URL.
        server = StartSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so the next test's server reads the default seed rather than the forced temp
        // copy the update test writes.
        System.clearProperty("backend.seed");
    }

    /**
     * Depth-first search, root included, for the first TextView whose trimmed text equals the
     * given text. Visibility is not checked, and the match itself is returned, never its clickable
     * parent; null if nothing matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits up to 8 s for a showing dialog that contains the description, then returns it, or null
     * so the caller's assertNotNull fails on a timeout.
     */
    private static Dialog updateDialogShown() throws InterruptedException {
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), DESCRIPTION) != null;
            }
        }, 8000);
        // Read again because waitFor returns only a boolean; after a timeout this is whatever
        // dialog was latest, or null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Sets the version code that Robolectric's package manager reports for the app, which the
     * update check compares with the server's version; the test uses 101 where no update should be
     * offered and 1 where one should.
     */
    private static void setInstalledVersionCode(int code) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = code;
    }

    /**
     * Reads a GET response body in 4 KB chunks until read returns -1, giving the exact bytes
     * served so the app's saved files can be compared byte for byte.
     */
    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Walks up from the working directory until one of its ancestors holds stubs/server/seed.json,
     * so the test finds the seed whether it runs from the module or from a parent directory.
     */
    private static File seedFile() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (!new File(dir, "stubs/server/seed.json").isFile()) {
            dir = dir.getParentFile();
        }
        return new File(dir, "stubs/server/seed.json");
    }

    /** A newer version is offered and downloaded with progress; the same version is not; a forced one can't be cancelled. */
    @Test
    public void updateCheckOffersNewerVersionsDownloadsThemAndForcesWhenTheServerSaysSo() throws Exception {
        activity = StartSupport.start();
        // The check runs by itself when the activity starts; a showing dialog with the description
        // is the offer.
        Dialog dialog = updateDialogShown();
        assertNotNull(dialog);
        // While an offer stands, its version info is kept in preferences; later the same key is
        // expected to be empty.
        assertTrue(PreferenceUtils.getString("versionInfo").contains("1.0.1"));
        withText(dialog.getWindow().getDecorView(), "下载安装").performClick();
        // the app's own download folder, which other apps can't write to
        final File apk = new File(StorageUtils.getDownloadDir(), "1.0.1.apk");
        // Fetched directly from the server, so the saved file can be compared with exactly the
        // bytes served.
        final byte[] served = fetch(server.getBaseUrl() + "download/teacher-1.0.1.apk");
        // Done only when the file has the full served length and the latest dialog, the progress
        // dialog by then, has closed; length alone could match while the app is still finishing.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return apk.length() == served.length && !ShadowDialog.getLatestDialog().isShowing();
            }
        }, 20000));
        assertTrue(Arrays.equals(served, Files.readAllBytes(apk.toPath())));
        // The progress dialog shown during the download, now closed but still holding its last
        // value.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        // After the download, the app starts an install screen as a VIEW intent typed as a package
        // archive.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(dialog.isShowing());

        // the installed app is at the server's version: the check says so and no dialog comes
        activity.finish();
        // Set between finishing the first activity and starting the next, so the next check sees
        // installed version 101.
        setInstalledVersionCode(101);
        // A one-element array lets the anonymous listener store the last status for the wait
        // below; 0 means nothing reported yet.
        final int[] status = {0};
        ((UpdateChecker) activity.getSystemService("com.cyvorio.wb_update")).getNotifier().addListener(new UpdateListener() {
            public void onUpdateAvailable(boolean manual, AppVersionInfo info) {
            }

            public void onUpdateStatus(boolean manual, int s) {
                status[0] = s;
            }
        });
        // Clears recorded dialogs so one left from the first run can't pass for a new offer.
        ShadowDialog.reset();
        activity = StartSupport.start();
        // Status 1 is what the listener records in this run, where no dialog comes and the stored
        // offer is emptied.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return status[0] == 1;
            }
        }, 20000));
        // Either no dialog appeared since the reset, or the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", PreferenceUtils.getString("versionInfo"));

        // a forced update (type 2) on a server that says so: back doesn't close it, cancel quits
        activity.finish();
        // Stopped before restarting on the edited seed; startServer also ends the earlier
        // activities.
        server.stop();
        String seed = new String(Files.readAllBytes(seedFile().toPath()), Charset.forName("UTF-8"));
        // Changes only the first entry whose type 1 is followed directly by a version field,
        // setting its type to 2; the pattern relies on the seed's exact spacing.
        String forced = seed.replaceFirst("\"type\": \"1\", \"version\"", "\"type\": \"2\", \"version\"");
        // Fails if the pattern matched nothing, which would otherwise rerun the ordinary update
        // case under a forced name.
        assertFalse(forced.equals(seed));
        File forcedSeed = File.createTempFile("seed", ".json");
        Files.write(forcedSeed.toPath(), forced.getBytes(Charset.forName("UTF-8")));
        // The restarted server reads this temp file instead of the default seed until tearDown
        // clears the property.
        System.setProperty("backend.seed", forcedSeed.getAbsolutePath());
        server = StartSupport.startServer();
        // Version code 1 again, so the server's version is offered once more.
        setInstalledVersionCode(1);
        activity = StartSupport.start();
        dialog = updateDialogShown();
        assertNotNull(dialog);
        // Back leaves the forced dialog open, and the dialog is marked not cancelable.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // Cancelling a forced update finishes the whole activity, not just the dialog.
        withText(dialog.getWindow().getDecorView(), "取消").performClick();
        assertTrue(activity.isFinishing());
    }

    /** After login my classes are fetched into the class list, and the class page reads its pages from it. */
    @Test
    public void classListFetchedAtLoginIsWhatTheClassPageShows() throws Exception {
        // Seeded teacher account; the class ids c3001 and c3002 and their names come from the
        // server's data for it.
        activity = StartSupport.loginToMain("13800000001", "teach123");
        assertNotNull(activity);
        final ClassInfoManager classes = (ClassInfoManager) activity.getSystemService("com.cyvorio.wb_updateclasses");
        // The manager fills in the background after login, so this polls until both classes can be
        // found by id.
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return classes.getByClassId("c3001") != null && classes.getByClassId("c3002") != null;
            }
        }, 20000));
        List<String> names = new ArrayList<String>();
        for (ClassInfoItem item : classes.getClassInfos()) {
            names.add(item.className);
        }
        // containsAll, since the list may also hold other classes.
        assertTrue(names.containsAll(Arrays.asList("1班", "2班")));

        final MainFragment main = (MainFragment) activity.getTopFragment();
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return withText(main.getView(), "1班") != null;
            }
        }, 8000);
        View row = withText(main.getView(), "1班");
        // Climbs from the class name text to the ancestor row with the workbench header id, which
        // is the view that takes the click.
        while (row.getId() != R.id.workbench_item_header) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return activity.getTopFragment() instanceof MainClassFragment;
            }
        }, 20000));
        final ViewPager pager = (ViewPager) activity.getTopFragment().getView().findViewById(R.id.main_class_pagers);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // One pager page per class held by the manager; the count greater than 0 keeps an
                // empty list from passing as a match.
                return pager.getAdapter().getCount() == classes.getClassInfos().size() && pager.getAdapter().getCount() > 0;
            }
        }, 20000));
        // The pager's current index, looked up in the same shared list, must be the tapped class
        // c3001.
        assertEquals("c3001", classes.getClassInfos().get(pager.getCurrentItem()).classId);
    }

    /**
     * Adds every view under the root, root included, that is an instance of the type, in
     * depth-first order.
     */
    private static <T extends View> void views(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** Taps the first row of a list of that type whose texts include one starting with the prefix. */
    private static boolean clickRow(View root, Class<? extends AbsListView> type, String prefix) {
        // Collected as AbsListView and filtered afterwards, because the wanted type is only known
        // as a subclass at run time.
        List<AbsListView> lists = new ArrayList<AbsListView>();
        views(root, AbsListView.class, lists);
        for (AbsListView list : lists) {
            if (!type.isInstance(list)) {
                continue;
            }
            // Only child views are checked, that is rows currently laid out, so rows not yet
            // loaded or scrolled away are missed and callers retry inside waitFor.
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<String>();
                StartSupport.collectTexts(list.getChildAt(i), texts);
                for (String t : texts) {
                    if (t.startsWith(prefix)) {
                        // The child index counts from the first visible row, so it is offset to
                        // get the adapter position, which is also passed as the id.
                        int position = list.getFirstVisiblePosition() + i;
                        list.performItemClick(list.getChildAt(i), position, position);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Waits up to 20 s for the top fragment to be of the class and to have its view created,
     * because callers read that view right away.
     */
    private boolean topIs(final Class<?> cls) throws InterruptedException {
        return StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return cls.isInstance(activity.getTopFragment()) && activity.getTopFragment().getView() != null;
            }
        }, 20000);
    }

    /** From the question analysis, 批改 opens the correction screen; its answers' pictures are then all downloaded. */
    private Map<String, File> correctAndWaitForPictures() throws InterruptedException {
        // The correct button reads 批改 only after the analysis has loaded, so the tap waits for
        // that text.
        final TextView start = (TextView) activity.getTopFragment().getView().findViewById(R.id.main_question_analyize_correct_txt);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return start.getText().toString().contains("批改");
            }
        }, 20000));
        start.performClick();
        assertTrue(topIs(AnswerCorrectFragment.class));
        final AnswerCorrectFragment correct = (AnswerCorrectFragment) activity.getTopFragment();
        // The LinkedHashMap keeps one entry per picture URL in answer order. It fills during the
        // polling, so entries from a pass that ended early stay in it until a later pass rewrites
        // them.
        final Map<String, File> files = new LinkedHashMap<String, File>();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Null until the correction screen has loaded its answers.
                List<HomeworkInfo> answers = correct.getAnswerList();
                if (answers == null) {
                    return false;
                }
                for (HomeworkInfo answer : answers) {
                    // Only answers with a non-empty h field have pictures, listed there as
                    // comma-separated URLs.
                    if (answer.h != null && answer.h.length() > 0) {
                        // One answer with pictures that is not yet read makes the whole pass wait,
                        // so the map is returned only once every such answer is read.
                        if (!answer.read) {
                            return false;
                        }
                        for (String url : answer.h.split(",")) {
                            files.put(url, ImageLoader.getInstance().getCachedFile(url));
                        }
                    }
                }
                // At least one picture is required, so a homework without pictures would time out
                // here.
                return !files.isEmpty();
            }
        }, 20000));
        return files;
    }

    /** The correction screen downloads its answers' pictures into the cache once; opened again, it finds them there. */
    @Config(qualifiers = "w400dp-h1600dp") // a tall screen: the overview's question grid is laid out in view
    @Test
    public void correctionPicturesAreDownloadedOnceAndFoundInTheCacheAfterwards() throws Exception {
        activity = StartSupport.loginToMain("13800000001", "teach123");
        assertNotNull(activity);
        // The home tab is the main fragment's child fragment tagged main_tab_0.
        final View home = ((MainFragment) activity.getTopFragment()).getChildFragmentManager()
                .findFragmentByTag("main_tab_0").getView();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Retried until the homework row has been laid out in the home tab's list.
                return clickRow(home, AccuracListView.class, "一元一次方程");
            }
        }, 20000));
        assertTrue(topIs(HomeworkOverviewFragment.class));
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                // Taps the first laid-out grid cell with a text starting with 1; the tall screen
                // from @Config lets the grid lay its cells out as children.
                return clickRow(activity.getTopFragment().getView(), GridView.class, "1");
            }
        }, 20000));
        assertTrue(topIs(QuestionAnalyizeFragment.class));

        Map<String, File> first = correctAndWaitForPictures();
        Map<String, Long> written = new LinkedHashMap<String, Long>();
        for (Map.Entry<String, File> e : first.entrySet()) {
            assertTrue(e.getValue().isFile());
            // Each cached file must hold exactly the bytes the server serves for its URL.
            assertTrue(Arrays.equals(fetch(e.getKey()), Files.readAllBytes(e.getValue().toPath())));
            // Sets every file to a fixed old time, so a second download that rewrote the file
            // would change its modification time.
            e.getValue().setLastModified(1000000000000L);
            // Stores the time as read back, since the file system may round the value that was
            // set.
            written.put(e.getKey(), e.getValue().lastModified());
        }

        // Back from the correction screen to the question analysis, so the correct button can be
        // tapped again.
        activity.getTopFragment().getView().findViewById(R.id.title_bar_back).performClick();
        assertTrue(topIs(QuestionAnalyizeFragment.class));
        Map<String, File> second = correctAndWaitForPictures();
        // The second opening must find the same set of picture URLs.
        assertEquals(first.keySet(), second.keySet());
        for (Map.Entry<String, File> e : second.entrySet()) {
            // An unchanged time means the second opening used the cached file instead of writing
            // it again.
            assertEquals(written.get(e.getKey()).longValue(), e.getValue().lastModified());
        }
    }
}
