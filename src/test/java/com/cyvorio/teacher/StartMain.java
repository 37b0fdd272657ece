package com.cyvorio.teacher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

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
        MainActivity activity = StartSupport.loginToMain(System.getProperty("account", "13800000001"),
                System.getProperty("password", "teach123"));
        StartSupport.idle(2000);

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
