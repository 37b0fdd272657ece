package com.cyvorio.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.teacher.base.classes.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.update.UpdateChecker;
import com.cyvorio.teacher.base.update.UpdateListener;
import com.cyvorio.teacher.base.bean.AppVersionInfo;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.main.MainFragment;
import com.cyvorio.teacher.modules.students.MainClassFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/** The parts that run by themselves (update check, class list, homework downloads), from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SelfRunningPartsTest {

    private static final String DESCRIPTION = "修复了若干问题，作业列表加载更快。";

    private BackendServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StartSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("backend.seed");
    }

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

    private static Dialog updateDialogShown() throws InterruptedException {
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), DESCRIPTION) != null;
            }
        }, 8000);
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static void setInstalledVersionCode(int code) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = code;
    }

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

    private static File seedFile() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (!new File(dir, "stubs/server/seed.json").isFile()) {
            dir = dir.getParentFile();
        }
        return new File(dir, "stubs/server/seed.json");
    }

    /** J8: a newer version is offered and downloaded with progress; the same version is not; a forced one can't be cancelled. */
    @Test
    public void updateCheckOffersNewerVersionsDownloadsThemAndForcesWhenTheServerSaysSo() throws Exception {
        activity = StartSupport.start();
        Dialog dialog = updateDialogShown();
        assertNotNull(dialog);
        assertTrue(PreferenceUtils.getString("versionInfo").contains("1.0.1"));
        withText(dialog.getWindow().getDecorView(), "下载安装").performClick();
        final File apk = new File(Environment.getExternalStorageDirectory(), "1.0.1.apk");
        final byte[] served = fetch(server.getBaseUrl() + "download/teacher-1.0.1.apk");
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return apk.length() == served.length && !ShadowDialog.getLatestDialog().isShowing();
            }
        }, 8000));
        assertTrue(Arrays.equals(served, Files.readAllBytes(apk.toPath())));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(dialog.isShowing());

        // the installed app is at the server's version: the check says so and no dialog comes
        activity.finish();
        setInstalledVersionCode(101);
        final int[] status = {0};
        ((UpdateChecker) activity.getSystemService("com.cyvorio.wb_update")).getNotifier().addListener(new UpdateListener() {
            public void onUpdateAvailable(boolean manual, AppVersionInfo info) {
            }

            public void onUpdateStatus(boolean manual, int s) {
                status[0] = s;
            }
        });
        ShadowDialog.reset();
        activity = StartSupport.start();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return status[0] == 1;
            }
        }, 8000));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", PreferenceUtils.getString("versionInfo"));

        // a forced update (type 2) on a server that says so: back doesn't close it, cancel quits
        activity.finish();
        server.stop();
        String seed = new String(Files.readAllBytes(seedFile().toPath()), Charset.forName("UTF-8"));
        String forced = seed.replaceFirst("\"type\": \"1\", \"version\"", "\"type\": \"2\", \"version\"");
        assertFalse(forced.equals(seed));
        File forcedSeed = File.createTempFile("seed", ".json");
        Files.write(forcedSeed.toPath(), forced.getBytes(Charset.forName("UTF-8")));
        System.setProperty("backend.seed", forcedSeed.getAbsolutePath());
        server = StartSupport.startServer();
        setInstalledVersionCode(1);
        activity = StartSupport.start();
        dialog = updateDialogShown();
        assertNotNull(dialog);
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        withText(dialog.getWindow().getDecorView(), "取消").performClick();
        assertTrue(activity.isFinishing());
    }

    /** J37: after login my classes are fetched into the class list, and the class page reads its pages from it. */
    @Test
    public void classListFetchedAtLoginIsWhatTheClassPageShows() throws Exception {
        activity = StartSupport.loginToMain("13800000001", "teach123");
        assertNotNull(activity);
        final ClassInfoManager classes = (ClassInfoManager) activity.getSystemService("com.cyvorio.wb_updateclasses");
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return classes.getByClassId("c3001") != null && classes.getByClassId("c3002") != null;
            }
        }, 8000));
        List<String> names = new ArrayList<String>();
        for (ClassInfoItem item : classes.getClassInfos()) {
            names.add(item.className);
        }
        assertTrue(names.containsAll(Arrays.asList("1班", "2班")));

        final MainFragment main = (MainFragment) activity.getTopFragment();
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return withText(main.getView(), "1班") != null;
            }
        }, 8000);
        View row = withText(main.getView(), "1班");
        while (row.getId() != R.id.workbench_item_header) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return activity.getTopFragment() instanceof MainClassFragment;
            }
        }, 5000));
        final ViewPager pager = (ViewPager) activity.getTopFragment().getView().findViewById(R.id.main_class_pagers);
        assertTrue(StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return pager.getAdapter().getCount() == classes.getClassInfos().size() && pager.getAdapter().getCount() > 0;
            }
        }, 5000));
        assertEquals("c3001", classes.getClassInfos().get(pager.getCurrentItem()).classId);
    }
}
