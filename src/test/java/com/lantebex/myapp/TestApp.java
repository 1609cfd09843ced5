package com.lantebex.myapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Test helper: puts the app's static state back as it was at first use, and boots the app. */
public final class TestApp {

    /**
     * Value of each field at its first reset, keyed by field; later resets restore these.
     */
    private static final Map<Field, Object> initial = new HashMap<>();

    private TestApp() {
    }

    /** Restores the static fields of the classes that share state to their values at first use. */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {MyApplication.class, SongDatabase.class, LogoSplashActivity.class,
                MainActivity.class, ToastHelper.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // The settings' context stays the Application of the running test.
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getName().equals("instance")) continue;
                f.setAccessible(true);
                // The first reset records the value, so every later reset returns to it, whatever
                // a test left behind.
                if (!initial.containsKey(f)) {
                    initial.put(f, copy(f.get(null)));
                }
                // Copied again on every restore, so a test that adds to a set never changes the
                // recorded one.
                f.set(null, copy(initial.get(f)));
            }
        }
        // These point network calls at a local port, so no test reaches a real server.
        MyApplication.appNetCheckBaseUrl = "http://127.0.0.1:9/";
        MyApplication.playDataDeadBaseUrl = "http://127.0.0.1:9/";
        MyApplication.thumbnailBaseUrl = "http://127.0.0.1:9/";
        // Registers Picasso's provider, which gives Picasso its context, under the app's
        // authority.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.tubemusic.youtubeenka.com.squareup.picasso");
    }

    private static Object copy(Object value) {
        // Only HashSets are copied; any other value is restored as the same object.
        return value instanceof java.util.HashSet ? new java.util.HashSet<>((java.util.HashSet<?>) value) : value;
    }

    /** Idles the main looper by the given milliseconds in one-second steps, letting threads run. */
    public static void run(long millis) throws InterruptedException {
        // Rounds up to whole seconds: 1500 ms gives two one-second steps.
        for (long t = 0; t < millis; t += 1000) {
            // The real sleep lets background threads progress before the fake clock jumps.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Runs the splash until it starts the main screen and returns the intent it sent. */
    public static Intent runSplash(LogoSplashActivity splash) throws InterruptedException {
        // Gives the splash up to 200 seconds of fake time.
        for (int i = 0; i < 200; i++) {
            run(1000);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
        }
        throw new AssertionError("the splash started nothing");
    }

    /** Boots the app from the launcher through the splash to a created main screen. */
    public static MainActivity start() throws Exception {
        LogoSplashActivity splash = Robolectric.buildActivity(LogoSplashActivity.class).setup().get();
        Intent next = runSplash(splash);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        run(1000);
        return main;
    }
}
