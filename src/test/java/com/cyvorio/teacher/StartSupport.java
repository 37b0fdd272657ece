package com.cyvorio.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.base.util.StorageUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import server.BackendServer;

/**
 * Starts the backend replacement, points the app at it through its own debug switch (.debugkey and
 * the debug API preferences) and runs MainActivity, as the start command and the tests do.
 */
public class StartSupport {

    public static BackendServer startServer() throws Exception {
        BackendServer server = BackendServer.start(0);
        PreferenceUtils.putInt("cyvorio_teacher_debug_api", 5);
        PreferenceUtils.putString("cyvorio_teacher_debug_apiprefix", server.getBaseUrl());
        new File(StorageUtils.getAppDir(), ".debugkey").createNewFile();
        return server;
    }

    public static MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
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

    public interface Condition {
        boolean holds();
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
