/*
 * Drives the splash screen under Robolectric and checks its start-up work: copying or migrating
 * the bundled sounds database, timing the hand-off to MainActivity, the server checks, and the
 * no-network and update dialogs. Each test begins with TestApp.reset() so that static flags on
 * MyApplication start fresh. It then builds the activity, waits with ready() for the background
 * database thread, and steps the main looper with TestApp.run(). Private methods are reached by
 * name through call(), and SQLite rows are edited and read directly with sql() and row(), so
 * migration results compare as enable,position,favorite strings. serve() starts a local HttpServer
 * that answers the check-file requests, adding as many headers as the headers field holds.
 */
package com.lantebex.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;
import com.tubemusic.youtubeenka.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Request paths the splash fetches from the base URLs for the ad flag and the alive text;
     * serve() answers a path with 200 only when files holds a body for it.
     */
    private static final String AD = "/com.example.musicapp1.txt", ALIVE = "/com.example.musicappAlive.txt";
    /**
     * Response bodies by request path; a path with no entry gets a 404 with no body.
     */
    private final Map<String, String> files = new HashMap<>();
    /**
     * Number of extra X-H headers each response gets; it is read on every request, so a test can
     * change it between calls.
     */
    private int headers;
    private HttpServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Frees the server port; tests that never call serve() leave server null.
        if (server != null) server.stop(0);
    }

    @Test
    public void firstStartCopiesDatabaseAndOpensMainAfterMinimumWaitOnceAdLoaded() throws Exception {
        LogoSplashActivity splash = splash();
        // Waits for the database thread; the asserts below expect db_version 1 and 12 rows from
        // the first-start copy.
        ready();
        assertEquals("1", prefs().getString("db_version", null));
        assertEquals(12, MyApplication.songDatabase.loadAllSoundsList().size());
        // With the ad loaded, the splash has started nothing after one second of looper time;
        // after two seconds it has opened MainActivity and hidden the progress circle.
        TestApp.run(1000);
        assertNull(next());
        TestApp.run(1000);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.RelativeLayout_circle_progress).getVisibility());
    }

    @Test
    public void timerWaitsMaximumWhenAdNotLoaded() throws Exception {
        LogoSplashActivity splash = splash();
        // An ad object whose loadAd() is never called keeps isAdLoaded() false, so the splash
        // waits its longest time: nothing after seven seconds, MainActivity by eight.
        MyApplication.interstitialAd = new InterstitialAd(splash, "none");
        ready();
        TestApp.run(7000);
        assertNull(next());
        TestApp.run(1000);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void upgradeMigratesUserSettingsAndShowsProgress() throws Exception {
        // Sets up an existing install: the bundled data is placed as sounds.db, user settings are
        // changed in three rows, and db_version 0 marks the data as older than version 1.
        File db = bundled("sounds.db");
        sql(db, "UPDATE sounds SET favorite=0, position=20 WHERE _id=0",
                "UPDATE sounds SET enable=0 WHERE _id=3", "UPDATE sounds SET enable=1, favorite=1 WHERE _id=4");
        prefs().edit().putString("db_version", "0").commit();
        LogoSplashActivity splash = splash();
        ready();
        // The previous file is kept as oldSounds.db. Rows 0 and 4 keep the user's position and
        // favorite, row 3 keeps enable 0, untouched row 1 is unchanged, and the progress text
        // reads 100%.
        TestApp.run(1000);
        assertTrue(ctx.getDatabasePath("oldSounds.db").exists());
        assertEquals("1", prefs().getString("db_version", null));
        assertEquals("1,20,0", row(db, 0));
        assertEquals("0,4,0", row(db, 3));
        assertEquals("0,5,1", row(db, 4));
        assertEquals("1,2,0", row(db, 1));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.RelativeLayout_circle_progress).getVisibility());
        assertEquals("100%", ((TextView) splash.findViewById(R.id.textview_logo_percent)).getText().toString());
    }

    @Test
    public void prepareDatabaseKeepsSameVersionAndCopiesOverHigherStoredOne() throws Exception {
        File db = bundled("sounds.db");
        sql(db, "UPDATE sounds SET favorite=0 WHERE _id=0");
        prefs().edit().putString("db_version", "1").commit();
        // With the same stored version the database is left as is, so row 0 keeps favorite 0, and
        // isReady is set.
        new SongDatabase(ctx, SongDatabase.databaseName).prepareDatabase();
        assertTrue(MyApplication.isReady);
        assertEquals("1,1,0", row(db, 0));
        // A stored version above 1 leads to a fresh copy: favorite returns to 1, the stored
        // version goes back to 1, and no oldSounds.db is written.
        prefs().edit().putString("db_version", "5").commit();
        new SongDatabase(ctx, SongDatabase.databaseName).prepareDatabase();
        assertEquals("1,1,1", row(db, 0));
        assertEquals("1", prefs().getString("db_version", null));
        assertFalse(ctx.getDatabasePath("oldSounds.db").exists());
    }

    @Test
    public void migrationReenablesDeadRowsAndSkipsLongerOldList() throws Exception {
        File db = bundled("sounds.db");
        File old = bundled("oldSounds.db");
        // Row 1 is marked dead in the new list while the old list has it disabled, yet migration
        // enables it; row 2 is not dead and takes enable 0 from the old list.
        sql(db, "UPDATE sounds SET isDead='1' WHERE _id=1");
        sql(old, "UPDATE sounds SET enable=0 WHERE _id IN (1,2)");
        call(new SongDatabase(ctx, SongDatabase.databaseName), "migrateOldSounds");
        assertEquals("1,2,0", row(db, 1));
        assertEquals("0,3,1", row(db, 2));
        // Deleting row 11 leaves the old list longer than the new one; migration then copies
        // nothing, so row 3 keeps favorite 0 despite the old favorite 1.
        sql(db, "DELETE FROM sounds WHERE _id=11");
        sql(old, "UPDATE sounds SET favorite=1 WHERE _id=3");
        call(new SongDatabase(ctx, SongDatabase.databaseName), "migrateOldSounds");
        assertEquals("1,4,0", row(db, 3));
    }

    @Test
    public void serverChecksSetAdAndAliveFlagsOnCheckThread() throws Exception {
        // With 15 extra headers and both files present, the check thread sets isAdShowing and
        // hasNewSite, and aliveText keeps only the first line of the body.
        serve(15);
        files.put(AD, "1");
        files.put(ALIVE, "https://new.example/\nsecond");
        splash();
        await(() -> MyApplication.hasNewSite);
        assertTrue(MyApplication.isAdShowing);
        assertEquals("https://new.example/", MyApplication.aliveText);
        // Lets the database thread finish before the next test resets the static state.
        ready();
    }

    @Test
    public void serverFilesNeedStatusHeadersAndLongFirstLine() throws Exception {
        serve(15);
        // The activity is built but not set up, so no check runs on its own; each call runs one
        // check synchronously on the test thread.
        LogoSplashActivity splash = Robolectric.buildActivity(LogoSplashActivity.class).get();
        MyApplication.isAdShowing = true;
        // A missing ad file (404) clears the flag, and so does the present file served with 14
        // extra headers instead of 15.
        call(splash, "checkVersionFileExists");
        assertFalse(MyApplication.isAdShowing);
        files.put(AD, "1");
        headers = 14;
        MyApplication.isAdShowing = true;
        call(splash, "checkVersionFileExists");
        assertFalse(MyApplication.isAdShowing);

        // For the alive file, a 404 clears hasNewSite and 14 headers leave aliveText null. With 15
        // headers, the four-character body abcd is stored as aliveText but leaves hasNewSite
        // false, unlike the longer URL in the previous test.
        headers = 15;
        MyApplication.hasNewSite = true;
        call(splash, "fetchAliveStatus");
        assertFalse(MyApplication.hasNewSite);
        headers = 14;
        files.put(ALIVE, "https://new.example/");
        MyApplication.hasNewSite = true;
        call(splash, "fetchAliveStatus");
        assertFalse(MyApplication.hasNewSite);
        assertNull(MyApplication.aliveText);
        headers = 15;
        files.put(ALIVE, "abcd");
        MyApplication.hasNewSite = true;
        call(splash, "fetchAliveStatus");
        assertFalse(MyApplication.hasNewSite);
        assertEquals("abcd", MyApplication.aliveText);
    }

    @Test
    public void noNetworkShowsExitDialogThatClosesApp() throws Exception {
        ActivityController<LogoSplashActivity> c = Robolectric.buildActivity(LogoSplashActivity.class);
        // No active network is set before setup(), so the splash sees it from its first start.
        shadowOf((ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LogoSplashActivity splash = c.setup().get();
        View bg = splash.findViewById(R.id.relativelayout_logo_splash_background);
        // The background switches to the no-network image and an exit dialog appears; its yes
        // button finishes the activity within a second without starting MainActivity or marking
        // the app ready.
        assertEquals(R.drawable.image_opening_no_net, shadowOf(bg.getBackground()).getCreatedFromResId());
        assertFalse(splash.isFinishing());
        click(splash, R.id.dialog_exit_app_yes);
        TestApp.run(1000);
        assertTrue(splash.isFinishing());
        assertNull(next());
        assertFalse(MyApplication.isReady);
    }

    @Test
    public void updateDialogYesAsksStoreEvenWithoutOneAndNoOpensMain() throws Exception {
        LogoSplashActivity splash = splash();
        splash.showUpdateDialog();
        ready();
        click(splash, R.id.dialog_plus_yes);
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.musicapp", store.getDataString());
        TestApp.run(3000);
        assertNull(next());
        // Makes Robolectric reject intents that no installed activity resolves; the second yes
        // then starts nothing and the test expects no crash, while no opens MainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        splash.showUpdateDialog();
        click(splash, R.id.dialog_plus_yes);
        assertNull(next());
        splash.showUpdateDialog();
        click(splash, R.id.dialog_plus_no);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void parseVersionCodeAcceptsOnlySingleDigitTriples() throws Exception {
        LogoSplashActivity splash = new LogoSplashActivity();
        // The three digits are joined in order, so 1.2.3 gives 123; a part that is not one digit,
        // or a count of parts other than three, gives -1.
        assertEquals(123, call(splash, "parseVersionCode", "1.2.3"));
        assertEquals(909, call(splash, "parseVersionCode", "9.0.9"));
        for (String bad : new String[] {"1.2", "1.2.30", "1-2.3", "1.2-3", "a.2.3", "1.+.3", "1.2. "}) {
            assertEquals(bad, -1, call(splash, "parseVersionCode", bad));
        }
    }

    private LogoSplashActivity splash() {
        // Runs the activity through create, start and resume.
        return Robolectric.buildActivity(LogoSplashActivity.class).setup().get();
    }

    private static void ready() throws InterruptedException {
        // Passes once the background database thread has published its database and set isReady.
        await(() -> MyApplication.isReady && MyApplication.songDatabase != null
                && MyApplication.songDatabase.getDatabase() != null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 1000 rounds, about 20 s, then checks once more so a late
        // success still passes and anything else fails with timed out.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Intent next() {
        // Takes the oldest activity intent the application has started, or null when none is left,
        // so each call consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void click(LogoSplashActivity splash, int id) {
        // Looks the id up in the splash window's view tree, where the test expects the dialog
        // buttons.
        splash.getWindow().getDecorView().findViewById(id).performClick();
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        // Picks the first declared method with that name, ignoring parameter types and inherited
        // methods; reflection exceptions reach the test.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private SharedPreferences prefs() {
        // The preference file whose db_version the tests set and read.
        return ctx.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    private File bundled(String name) throws Exception {
        // Overwrites the file at the app's database path with the raw sounds_jp resource, creating
        // the databases folder first; it serves for both sounds.db and oldSounds.db.
        File f = ctx.getDatabasePath(name);
        f.getParentFile().mkdirs();
        Files.copy(ctx.getResources().openRawResource(R.raw.sounds_jp), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    private static void sql(File f, String... statements) {
        // Runs the statements in order on a separate connection and closes it before returning.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String s : statements) db.execSQL(s);
        db.close();
    }

    /** enable,position,favorite of a row. */
    private static String row(File f, int id) {
        // Concatenates enable, position and favorite in SQL; stringForQuery throws if the row is
        // absent.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return android.database.DatabaseUtils.stringForQuery(db,
                    "SELECT enable||','||position||','||favorite FROM sounds WHERE _id=" + id, null);
        } finally {
            db.close();
        }
    }

    private void serve(int headerCount) throws Exception {
        headers = headerCount;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only the path is used, so any query string is ignored.
            String body = files.get(ex.getRequestURI().getPath());
            for (int i = 0; i < headers; i++) ex.getResponseHeaders().add("X-H" + i, "v");
            byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body; both a 404 and an empty 200 use it.
            ex.sendResponseHeaders(body == null ? 404 : 200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        // Both base URLs point at this server on the free port picked by binding port 0.
        MyApplication.appNetCheckBaseUrl = MyApplication.playDataDeadBaseUrl =
                "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
