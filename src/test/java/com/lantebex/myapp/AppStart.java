package com.lantebex.myapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: boots the app in its host, Robolectric, from the launcher activity, lets the splash
 * prepare the database and open the main screen, and writes both screens to target/screenshots.
 * Run it with: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestApp.reset();
        LogoSplashActivity splash = Robolectric.buildActivity(LogoSplashActivity.class).setup().get();
        // Lets the splash's queued work run before the first screenshot.
        TestApp.run(1000);
        screenshot(splash, "splash");
        // MainActivity is started with the intent the splash would launch, taken from
        // TestApp.runSplash.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestApp.runSplash(splash)).setup().get();
        TestApp.run(1000);
        screenshot(main, "main");
        assertTrue("the main screen lists no videos", MyApplication.tabListView.getChildCount() > 0);
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // This runs after setup, so the decor view has its laid-out size from the qualifiers. A
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots on the first run. The path is relative to the working
        // directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
