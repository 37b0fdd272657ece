package com.cyvorio.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.base.util.StorageUtils;
import com.cyvorio.teacher.modules.login.IntroduceFragment;
import com.cyvorio.teacher.modules.login.LoginFragment;
import com.cyvorio.teacher.modules.main.MainFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * Starts the backend replacement, points the app at it through its own debug switch (.debugkey and
 * the debug API preferences) and runs MainActivity, as the start command and the tests do.
 */
public class StartSupport {

    private static final List<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

    public static BackendServer startServer() throws Exception {
        stopAll();
        BackendServer server = BackendServer.start(0);
        PreferenceUtils.putInt("cyvorio_teacher_debug_api", 5);
        PreferenceUtils.putString("cyvorio_teacher_debug_apiprefix", server.getBaseUrl());
        new File(StorageUtils.getAppDir(), ".debugkey").createNewFile();
        return server;
    }

    public static MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Ends what an earlier test started in this JVM: its activities (so their fragments let go of
     * the in-app broadcast bus), the image loader's pending loads and the bus itself.
     */
    private static void stopAll() throws Exception {
        for (ActivityController<MainActivity> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (Throwable e) {
                // an activity of an earlier test may already be gone
            }
        }
        started.clear();
        try {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().stop();
        } catch (Throwable e) {
            // not started yet
        }
        java.lang.reflect.Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Starts MainActivity, goes from the introduction to the login screen, logs in with the account
     * and waits for the main screen; null when it doesn't come.
     */
    public static MainActivity loginToMain(String account, String password) throws InterruptedException {
        final MainActivity activity = start();
        waitFor(new Condition() {
            public boolean holds() {
                return activity.getTopFragment() instanceof IntroduceFragment;
            }
        }, 8000);
        ViewPager pager = (ViewPager) activity.getTopFragment().getView().findViewById(R.id.introduce_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle(200);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.introduce_login_btn);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        waitFor(new Condition() {
            public boolean holds() {
                return activity.getTopFragment() instanceof LoginFragment;
            }
        }, 5000);
        View login = activity.getTopFragment().getView();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        boolean main = waitFor(new Condition() {
            public boolean holds() {
                return activity.getTopFragment() instanceof MainFragment;
            }
        }, 10000);
        return main ? activity : null;
    }

    /** Runs the main looper, letting background requests finish, until the condition holds. */
    public static boolean waitFor(Condition condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper and background work for that long. */
    public static void idle(long millis) throws InterruptedException {
        waitFor(new Condition() {
            public boolean holds() {
                return false;
            }
        }, millis);
    }

    public interface Condition {
        boolean holds();
    }

    /** The shown texts under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collectTexts(view, out);
        return out;
    }

    /** Whether a shown text under the view starts with the prefix. */
    public static boolean contains(View view, String prefix) {
        for (String t : texts(view)) {
            if (t.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the latest toast to read the text. */
    public static boolean toast(final String text) throws InterruptedException {
        return waitFor(new Condition() {
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 20000);
    }

    /** The body of a GET of the server's path, asked as the logged-in teacher. */
    public static String serverGet(BackendServer server, String path) throws Exception {
        URL url = new URL(server.getBaseUrl() + path + (path.contains("?") ? "&" : "?") + "token="
                + LoginUserHelper.getToken());
        InputStream in = url.openConnection().getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

    /** Taps the control that shows the word (a shown, laid-out TextView or its nearest clickable parent). */
    public static void tap(View root, String word) {
        View view = shown(root, word);
        if (view == null) {
            throw new AssertionError("no '" + word + "' shown in " + texts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown TextView under the view that reads the word and has room on screen; null if none. */
    public static View shown(View view, String word) {
        if (view instanceof TextView && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && word.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under the view, in order. */
    public static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
