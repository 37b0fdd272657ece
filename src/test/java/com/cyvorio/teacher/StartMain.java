package com.cyvorio.teacher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.cyvorio.teacher.modules.login.IntroduceFragment;
import com.cyvorio.teacher.modules.login.LoginFragment;
import com.cyvorio.teacher.modules.main.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * The start command (README): starts the backend replacement, points the app at it, builds
 * MainActivity under Robolectric, logs in with the seeded account (-Daccount, -Dpassword), saves
 * target/screen.png and prints the texts on screen. Run only by name: mvn test -Dtest=StartMain.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        BackendServer server = StartSupport.startServer();
        System.out.println("backend replacement at " + server.getBaseUrl());
        final MainActivity activity = StartSupport.start();
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return activity.getTopFragment() instanceof IntroduceFragment
                        || activity.getTopFragment() instanceof MainFragment;
            }
        }, 8000);
        if (activity.getTopFragment() instanceof IntroduceFragment) {
            ViewPager pager = (ViewPager) activity.getTopFragment().getView().findViewById(R.id.introduce_pager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            StartSupport.waitFor(new StartSupport.Condition() {
                public boolean holds() {
                    return false;
                }
            }, 200);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View button = pager.getChildAt(i).findViewById(R.id.introduce_login_btn);
                if (button.getVisibility() == View.VISIBLE) {
                    button.performClick();
                    break;
                }
            }
            StartSupport.waitFor(new StartSupport.Condition() {
                public boolean holds() {
                    return activity.getTopFragment() instanceof LoginFragment;
                }
            }, 5000);
            View login = activity.getTopFragment().getView();
            ((EditText) login.findViewById(R.id.login_account)).setText(System.getProperty("account", "13800000001"));
            ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("password", "teach123"));
            login.findViewById(R.id.login_submit).performClick();
            StartSupport.waitFor(new StartSupport.Condition() {
                public boolean holds() {
                    return activity.getTopFragment() instanceof MainFragment;
                }
            }, 10000);
        }
        StartSupport.waitFor(new StartSupport.Condition() {
            public boolean holds() {
                return false;
            }
        }, 2000);

        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        List<String> texts = new ArrayList<String>();
        StartSupport.collectTexts(decor, texts);
        System.out.println("screen: " + activity.getTopFragment().getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        System.out.println("saved target/screen.png");
        server.stop();
    }
}
