/*
 * Robolectric tests that drive MainActivity through its menu drawer, the back-button exit flow,
 * tab clicks and its banner and interstitial ad slots. They check started intents, toasts, which
 * dialog views are attached, the "app_setting" SharedPreferences and static fields of
 * MyApplication and MainActivity. Because that state is static, tests choose a branch by assigning
 * fields such as appLaunchCount or isAdShowing before acting. Every click or back press is
 * followed by settle(), so drawer and dialog state is final before any assertion. build()
 * recreates the activity from an existing intent when a test needs a switch applied at creation
 * time.
 */
package com.lantebex.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tubemusic.youtubeenka.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MenuAndAdsTest {
    /**
     * Activity under test, assigned by TestApp.start() or build(); every view helper reads through
     * it, so none may run before a test assigns it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    private View find(int id) {
        // Searches the whole decor view and returns null for an id that is not attached, which the
        // tests use to check that a dialog has gone, e.g. assertNull(find(R.id.dialog_plus_yes)).
        return main.getWindow().getDecorView().findViewById(id);
    }

    /** Idles the looper; drawers move only in the frame's computeScroll, which is called here. */
    private void settle() throws Exception {
        // Two rounds, so a drawer movement that only starts while the looper idles in the first
        // round is stepped again in the second; each round drives both the toolbar menu drawer and
        // the shared player drawer.
        for (int i = 0; i < 2; i++) {
            TestApp.run(1000);
            ((DrawerLayout) main.findViewById(R.id.drawer_layout_toolbar)).computeScroll();
            MyApplication.drawerLayout.computeScroll();
        }
        // A final idle lets callbacks posted when the drawers settle run before the caller
        // asserts.
        TestApp.run(1000);
    }

    private void click(int id) throws Exception {
        find(id).performClick();
        settle();
    }

    private void back(int launchCount) throws Exception {
        // The exit flow branches on the launch count, so it is set just before the press; e.g.
        // back(9) leads to app_launch_count 10 being stored in
        // exitFlowRateWindowMoreAppsLimitAndSwitchesKeptOff.
        MyApplication.appLaunchCount = launchCount;
        main.onBackPressed();
        settle();
    }

    private void build(Intent next) {
        // Clears the static banner views so the rebuilt activity does not reuse the previous
        // activity's ones; setup() then takes it through create, start and resume.
        MainActivity.bannerAd = null;
        MainActivity.midBannerAd = null;
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private boolean menuOpen() {
        // The menu is the START drawer of the toolbar layout, while the player drawer is
        // MyApplication.drawerLayout at the RIGHT edge.
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout_toolbar)).isDrawerOpen(Gravity.START);
    }

    private String nextUri() {
        // Each call removes one intent from the shadow's queue, so checks must follow the order in
        // which activities were started; with none queued this throws a NullPointerException.
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    private SharedPreferences prefs() {
        // Same file name and mode as the one the app's counters and switches are read from here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    private ViewGroup view(int id) {
        return (ViewGroup) find(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void menuDrawerItemsReachStoreMailShareAndExit() throws Exception {
        main = TestApp.start();
        click(R.id.imageview_menu_button);
        assertTrue(menuOpen());
        click(R.id.imageview_drawer_menu_return);
        assertFalse(menuOpen());

        click(R.id.imageview_menu_button);
        click(R.id.LinearLayout_setting_five_stars);
        // Confirming the rate dialog opens the store details page and detaches the dialog.
        click(R.id.dialog_plus_yes);
        assertEquals("market://details?id=com.example.enkaplayer", nextUri());
        assertNull(find(R.id.dialog_plus_yes));

        click(R.id.LinearLayout_setting_contact_us);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());

        click(R.id.LinearLayout_setting_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        click(R.id.LinearLayout_setting_more_apps);
        assertEquals("market://search?q=pub:ExampleDeveloper", nextUri());

        // From here startActivity throws for intents nothing resolves, so "more apps" shows the
        // "Link failed" toast and the rate dialog still closes after yes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.LinearLayout_setting_more_apps);
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("Link failed", ((TextView) toast.findViewById(R.id.textview_mytoast_bottom_text)).getText().toString());
        click(R.id.LinearLayout_setting_five_stars);
        click(R.id.dialog_plus_yes);
        assertNull(find(R.id.dialog_plus_yes));

        // Opening the exit dialog from the menu already writes app_launch_count, here 1.
        click(R.id.LinearLayout_setting_quit_app);
        assertNotNull(find(R.id.dialog_exit_app_yes));
        assertEquals(1, prefs().getInt("app_launch_count", 0));
    }

    @Test
    public void jumpItemsShowByTheirSwitchesAndScrollTheAllTab() throws Exception {
        main = TestApp.start();
        int[] items = {R.id.LinearLayout_setting_move_new, R.id.LinearLayout_setting_move_1000,
                R.id.LinearLayout_setting_move_2000, R.id.LinearLayout_setting_move_3000,
                R.id.LinearLayout_setting_move_4000, R.id.LinearLayout_setting_move_5000};
        // Switch values as TestApp.start() leaves them: the "new" item and the 1000 to 3000 jumps
        // are shown, and 4000 and 5000 are hidden.
        int[] shown = {View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < items.length; i++) assertEquals(shown[i], find(items[i]).getVisibility());

        click(R.id.imageview_menu_button);
        click(R.id.LinearLayout_setting_move_new);
        assertEquals(main.getString(R.string.menuMoveNew), text(R.id.dialog_plus_title_message));
        assertEquals(main.getString(R.string.menuMoveVideo_0_body), text(R.id.dialog_plus_body_message));
        click(R.id.dialog_plus_yes);
        assertFalse(menuOpen());
        assertEquals(1, MyApplication.currentTab);
        assertEquals(1, MyApplication.tabListView.getSelectedItemPosition()); // first category >= 100

        click(R.id.imageview_menu_button);
        click(R.id.LinearLayout_setting_move_1000);
        assertEquals(main.getString(R.string.menuMoveVideo1000), text(R.id.dialog_plus_title_message));
        assertEquals(main.getString(R.string.menuMoveVideo_1_body), text(R.id.dialog_plus_body_message));
        click(R.id.dialog_plus_yes);
        assertFalse(menuOpen());
        assertEquals(10, MyApplication.tabListView.getSelectedItemPosition()); // clamped to the last row

        // The same intent is reused so each rebuilt activity starts as the first one did,
        // differing only in the switches changed in between.
        Intent next = main.getIntent();
        // Turning off the new label hides the first item, and raising maxJumpPosition to 5000
        // shows the 5000 item.
        MyApplication.isNewLabelEnabled = false;
        MyApplication.maxJumpPosition = 5000;
        build(next);
        assertEquals(View.GONE, find(items[0]).getVisibility());
        assertEquals(View.VISIBLE, find(items[5]).getVisibility());
        // With jumps disabled, the jump items such as the 1000 one are hidden as well.
        MyApplication.isJumpEnabled = false;
        build(next);
        assertEquals(View.GONE, find(items[1]).getVisibility());
    }

    @Test
    public void backClosesPlayerThenMenuThenExitDialogFinishes() throws Exception {
        main = TestApp.start();
        // The splash's new-site flag is not the player's fullscreen, so back is not held by it.
        MyApplication.hasNewSite = true;
        // Opens the player drawer directly, so back first meets both the player and the menu open.
        MyApplication.drawerLayout.openDrawer(Gravity.RIGHT);
        settle();
        assertTrue(MyApplication.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        click(R.id.imageview_menu_button);
        // Back closes the player drawer first and the menu second; neither step touches the launch
        // count.
        back(0);
        assertFalse(MyApplication.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        assertTrue(menuOpen());
        back(0);
        assertFalse(menuOpen());
        assertNull(find(R.id.dialog_exit_app_yes));
        assertEquals(0, MyApplication.appLaunchCount);

        // Only the third back reaches the exit dialog, raising the count from 0 to 1 and storing
        // it at once.
        back(0);
        assertEquals(1, MyApplication.appLaunchCount);
        assertEquals(1, prefs().getInt("app_launch_count", 0));
        click(R.id.dialog_exit_app_yes);
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitFlowRateWindowMoreAppsLimitAndSwitchesKeptOff() throws Exception {
        main = TestApp.start();
        // Count 9 gives the plain exit dialog without the rate prompt.
        back(8);
        assertNull(find(R.id.dialog_auto_rate_app_a4));
        click(R.id.dialog_exit_app_no);

        // Count 10 brings the rate prompt, and its switch is written off as soon as the prompt is
        // shown, before any answer.
        back(9);
        assertEquals(10, prefs().getInt("app_launch_count", 0));
        assertFalse(prefs().getBoolean("rate_app_dialog_on", true));
        click(R.id.dialog_auto_rate_app_a4);
        click(R.id.dialog_plus_yes);
        assertEquals("market://details?id=com.example.enkaplayer", nextUri());
        back(10);
        assertNotNull(find(R.id.dialog_exit_app_no)); // the rate prompt shows once
        click(R.id.dialog_exit_app_no);

        // Re-enabling the switch only in memory: count 14 shows the prompt, and the low rating
        // shows a toast instead of the store dialog.
        MyApplication.rateAppDialogOn = true;
        back(13);
        click(R.id.dialog_auto_rate_app_a3);
        assertEquals(main.getString(R.string.rate_dialog_result_not_good), ShadowToast.getTextOfLatestToast());
        assertNull(find(R.id.dialog_plus_yes));
        MyApplication.rateAppDialogOn = true;
        // With the switch on again, count 15 still gets the plain exit dialog, so the prompt
        // depends on the count as well as the switch.
        back(14);
        assertNotNull(find(R.id.dialog_exit_app_no));
        click(R.id.dialog_exit_app_no);

        // Count 19 is plain; count 20 shows the more-apps dialog, writes its switch off, and yes
        // opens the developer search page.
        back(18);
        click(R.id.dialog_exit_app_no);
        back(19);
        assertFalse(prefs().getBoolean("more_app_dialog_on", true));
        click(R.id.dialog_plus_yes);
        assertEquals("market://search?q=pub:ExampleDeveloper", nextUri());
        back(20);
        click(R.id.dialog_exit_app_no);

        // While an ad is showing, back leaves the count at the value back() assigned, and the
        // stored value becomes that same 5.
        MyApplication.isAdShowing = true;
        back(5);
        assertEquals(5, MyApplication.appLaunchCount);
        assertEquals(5, prefs().getInt("app_launch_count", 0));

        // After a fresh start both switches read back as off and the count as 5, so count 10 gives
        // only the exit dialog.
        TestApp.reset();
        main = TestApp.start();
        assertFalse(MyApplication.rateAppDialogOn);
        assertFalse(MyApplication.moreAppDialogOn);
        assertEquals(5, MyApplication.appLaunchCount);
        back(9);
        assertNotNull(find(R.id.dialog_exit_app_no));
    }

    @Test
    public void tabClicksShowAllAppsDialogOnPatternUntilTickedOff() throws Exception {
        main = TestApp.start();
        // The first five tab clicks show no dialog; the sixth, on another tab, shows the app grid.
        for (int i = 1; i <= 5; i++) {
            click(R.id.textview_all_sounds_tab);
            assertNull(find(R.id.gridview_all_apps));
        }
        assertEquals(5, prefs().getInt("tab_click_count", 0));
        click(R.id.textview_favorites_tab);
        GridView grid = (GridView) find(R.id.gridview_all_apps);
        // The grid lists every related package but the first, so its item 0 opens
        // relatedAppPackages[1].
        assertEquals(MyApplication.relatedAppPackages.length - 1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("market://details?id=" + MyApplication.relatedAppPackages[1], nextUri());
        // With unresolved intents throwing, the same item leads to a dialog whose yes also closes
        // the grid.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.performItemClick(null, 0, 0);
        click(R.id.dialog_plus_yes);
        assertNull(find(R.id.gridview_all_apps));

        click(R.id.textview_all_sounds_tab);
        assertNull(find(R.id.gridview_all_apps));
        // Jumping the counter: click ten shows nothing and click eleven shows the grid again.
        MyApplication.tabClickCount = 9;
        click(R.id.textview_all_sounds_tab);
        assertNull(find(R.id.gridview_all_apps));
        click(R.id.textview_all_sounds_tab);
        assertNotNull(find(R.id.gridview_all_apps));

        // Ticking the box only marks it; the switch is written off when yes is pressed.
        click(R.id.image_dialog_hint_box);
        assertNotNull(find(R.id.image_dialog_hint_checked).getBackground());
        assertTrue(prefs().getBoolean("all_app_ad_dialog_on", true));
        click(R.id.dialog_plus_yes);
        assertFalse(prefs().getBoolean("all_app_ad_dialog_on", true));

        TestApp.reset();
        main = TestApp.start();
        click(R.id.textview_all_sounds_tab);
        assertEquals(11, prefs().getInt("tab_click_count", 0));
    }

    @Test
    public void interstitialThenBannerAndMidBannerInExitAndMoveDialogs() throws Exception {
        main = TestApp.start();
        ViewGroup banner = view(R.id.linearlayout_banner_ad);
        // At start the interstitial is not loaded and the static banner is the banner slot's first
        // child.
        assertFalse(MyApplication.interstitialAd.isAdLoaded());
        assertSame(MainActivity.bannerAd, banner.getChildAt(0));

        // After adIntervalMs the interstitial is loaded; opening the player drawer empties the
        // banner slot.
        TestApp.run(MyApplication.adIntervalMs);
        assertTrue(MyApplication.interstitialAd.isAdLoaded());
        MyApplication.drawerLayout.openDrawer(Gravity.RIGHT);
        settle();
        assertEquals(0, banner.getChildCount());
        // Closing the drawer with back uses the interstitial, resets adIntervalMs to
        // bannerIntervalMs and returns the banner.
        back(0);
        assertFalse(MyApplication.interstitialAd.isAdLoaded());
        assertEquals(MyApplication.bannerIntervalMs, MyApplication.adIntervalMs);
        assertSame(MainActivity.bannerAd, banner.getChildAt(0));

        // The exit dialog holds the mid banner at the full width of its layout while the bottom
        // banner slot is empty.
        back(0);
        View mid = MainActivity.midBannerAd;
        assertSame(mid, view(R.id.linearlayout_mid_banner_container).getChildAt(0));
        assertEquals(view(R.id.linearlayout_mid_banner_all_layout).getWidth(), mid.getWidth());
        assertEquals(0, banner.getChildCount());
        // Closing the dialog creates a new mid banner instance and puts the bottom banner back.
        click(R.id.dialog_exit_app_no);
        assertNotSame(mid, MainActivity.midBannerAd);
        assertSame(MainActivity.bannerAd, banner.getChildAt(0));

        // The 2000 jump dialog shows the current mid banner as well.
        click(R.id.LinearLayout_setting_move_2000);
        assertSame(MainActivity.midBannerAd, view(R.id.linearlayout_mid_banner_container).getChildAt(0));
    }

    @Test
    public void noAdsWhileAdShowingOfflineOrDisabled() throws Exception {
        // The splash's intent is kept so each case rebuilds the main activity from the same start.
        Intent next = TestApp.runSplash(Robolectric.buildActivity(LogoSplashActivity.class).setup().get());
        for (int i = 0; i < 3; i++) {
            // Case 0 marks an ad as showing, case 1 disables ads, case 2 removes the active
            // network, which stays removed afterwards.
            if (i == 0) MyApplication.isAdShowing = true;
            if (i == 1) MyApplication.isAdDisabled = true;
            if (i == 2) shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            build(next);
            settle();
            assertEquals(0, view(R.id.linearlayout_banner_ad).getChildCount());
            back(0);
            assertEquals(0, view(R.id.linearlayout_mid_banner_container).getChildCount());
            click(R.id.dialog_exit_app_no);
            assertEquals(0, view(R.id.linearlayout_banner_ad).getChildCount());
            // Only the two flags are cleared after each case, so each case starts with a single
            // cause in effect.
            MyApplication.isAdShowing = false;
            MyApplication.isAdDisabled = false;
        }
    }
}
