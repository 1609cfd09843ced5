/*
 * Robolectric tests for playback in MainActivity: tapping list rows, the play bar buttons, play
 * modes, video end and error handling with the auto-next timer, closing the player drawer, player
 * initialisation failure and the wake-lock service. MyApplication's static members are imported,
 * so tests read and assign its state directly. The player is youTubePlayer cast to StandInPlayer,
 * whose fail, endVideo and setFullscreen calls trigger the app's callbacks. setUp gives every test
 * a freshly started activity. Helpers idle the looper after each action, and close() also steps
 * through a dialog's closing animation.
 */
package com.lantebex.myapp;

import static android.os.Looper.getMainLooper;
import static com.lantebex.myapp.MyApplication.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.youtube.player.StandInPlayer;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;
import com.lantebex.myservice.Mp3PlayerService;
import com.tubemusic.youtubeenka.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Used for preferences, started activities and services, and broadcasts.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        main = TestApp.start();
    }

    /** The spinner's endless animation stops an unpaused choreographer from idling; nothing draws. */
    private static void settle() throws Exception {
        if (isPlaying) ShadowChoreographer.setPaused(true);
        TestApp.run(1000);
        drawerLayout.computeScroll();
        TestApp.run(1000);
    }

    private static void click(View v) throws Exception {
        // Requiring performClick to return true makes a click on a view without a listener fail
        // the test.
        assertTrue(v.performClick());
        settle();
    }

    private View find(int id) {
        return main.getWindow().getDecorView().findViewById(id);
    }

    private void click(int id) throws Exception {
        click(find(id));
    }

    /** Clicks a dialog button and steps through the dialog's closing animation. */
    private void close(int id) throws Exception {
        View v = find(id);
        assertTrue(v.performClick());
        // Runs single tasks until the dialog's view detaches, stopping after 200 so a view that
        // stays attached cannot loop forever.
        for (int i = 0; i < 200 && v.isAttachedToWindow(); i++) shadowOf(getMainLooper()).runOneTask();
        settle();
    }

    private static void tap(int id) throws Exception {
        // Rows are found by their id tag, and the click goes to the row's play area.
        click(tabListView.findViewWithTag(id).findViewById(R.id.linearlayout_listview_play_data));
    }

    private static void play(int id) throws Exception {
        // Skips the hint dialog that a plain tap shows first, as
        // tapShowsHintThenPlaysRowInFullWidthDrawer exercises.
        noNeedHint = true;
        tap(id);
    }

    private static StandInPlayer player() {
        return (StandInPlayer) youTubePlayer;
    }

    private static String video() {
        return player().getVideoId();
    }

    private static int bg(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static int icon(View v) {
        // Compares backgrounds by the drawable resource they were created from.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static void fail() throws Exception {
        player().fail(ErrorReason.NOT_PLAYABLE);
        TestApp.run(1000);
    }

    private static boolean drawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    @Test
    public void tapShowsHintThenPlaysRowInFullWidthDrawer() throws Exception {
        // Ticking the hint box alone does not start playback; confirming stores no_need_hint,
        // opens the drawer at full width and plays id 2 as "vid00000003".
        tap(2);
        click(R.id.image_dialog_hint_checked);
        assertFalse(drawerOpen());
        close(R.id.dialog_plus_yes);

        assertTrue(app.getSharedPreferences("app_setting", 0).getBoolean("no_need_hint", false));
        assertTrue(drawerOpen());
        assertEquals(drawerLayout.getMeasuredWidth(), drawerLayout.getChildAt(1).getMeasuredWidth());
        assertEquals("vid00000003", video());
        assertEquals("Love 酒場", ((TextView) find(R.id.textview_drawer_title)).getText().toString());
        int queue = main.getResources().getColor(R.color.listveiw_background_color_queue_running);
        // Only the playing row in the player list takes the queue colour.
        assertEquals(queue, bg(playerListView.findViewWithTag(2)));
        assertNotEquals(queue, bg(playerListView.findViewWithTag(3)));
        assertEquals(R.drawable.image_icon_playbar_pause, icon(playPauseIcon));
        assertTrue(((CircularProgressDrawable) loadingSpinner.getDrawable()).isRunning());
    }

    @Test
    public void tapWithAliveFlagOpensNewSiteInstead() throws Exception {
        // With the new-site flag set, a tap shows a dialog whose yes opens aliveText as an
        // ACTION_VIEW intent, and no video is loaded.
        hasNewSite = true;
        aliveText = "https://new.example/";
        tap(1);
        close(R.id.dialog_exit_app_yes);

        var open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://new.example/", open.getDataString());
        assertNull(video());
    }

    @Test
    public void playBarPausesResumesOrStartsFirstVisibleRowAndGoScrolls() throws Exception {
        // With nothing playing, the play button starts the first visible player-list row, here id
        // 2.
        playerListView.setSelection(2);
        TestApp.run(1000);
        click(R.id.image_view_play_bar_play_button);
        assertEquals("vid00000003", video());
        assertEquals(2, playingId);
        assertEquals(R.drawable.image_icon_playbar_pause, icon(playPauseIcon));

        // Pressing twice pauses and then resumes: the position stays fixed while paused and moves
        // on after resuming.
        TestApp.run(2000);
        click(R.id.image_view_play_bar_play_button);
        int at = player().getCurrentTimeMillis();
        assertFalse(isPlaying);
        assertEquals(R.drawable.image_icon_playbar_play, icon(playPauseIcon));
        assertEquals(at, player().getCurrentTimeMillis());
        click(R.id.image_view_play_bar_play_button);
        assertTrue(isPlaying);
        assertTrue(player().getCurrentTimeMillis() > at);
        assertEquals(R.drawable.image_icon_playbar_pause, icon(playPauseIcon));

        playerListView.setSelection(0);
        TestApp.run(1000);
        // The go button scrolls the player list back to the playing row.
        click(R.id.image_view_play_bar_go_button);
        assertEquals(2, playerListView.getFirstVisiblePosition());
    }

    @Test
    public void stepsStayInPlaylistModesCycleAndShuffleSkipsPlayedRows() throws Exception {
        // Previous on the first video stays there, and eleven next presses stop at currentIndex 10
        // instead of wrapping.
        play(0);
        click(R.id.image_view_play_bar_last_button);
        assertEquals("vid00000001", video());
        click(R.id.image_view_play_bar_next_button);
        assertEquals("vid00000002", video());
        click(R.id.image_view_play_bar_last_button);
        assertEquals("vid00000001", video());
        for (int i = 0; i < 11; i++) click(R.id.image_view_play_bar_next_button);
        assertEquals(10, currentIndex);
        assertEquals("vid00000012", video());

        // Each press of the status button moves to the next mode, from normal through shuffle and
        // repeat-one back to normal, setting the matching icon and toast.
        int[][] modes = {{modeShuffle, R.drawable.image_icon_playbar_random, R.string.play_bar_shuffle_on},
                {modeRepeatOne, R.drawable.image_icon_playbar_loop, R.string.play_bar_single_loop_on},
                {modeNormal, R.drawable.image_icon_playbar_sequence, R.string.play_bar_sequence_on}};
        for (int[] m : modes) {
            click(R.id.image_view_play_bar_status_button);
            assertEquals(m[0], playMode);
            assertEquals(m[1], icon(find(R.id.image_view_play_bar_status_button)));
            assertEquals(main.getString(m[2]), ShadowToast.getTextOfLatestToast());
        }

        // In shuffle both next and previous pick a video not yet played, for ten steps in a row.
        playMode = modeShuffle;
        var played = new HashSet<>(Set.of(video()));
        for (int i = 0; i < 10; i++) {
            click(i % 2 == 0 ? R.id.image_view_play_bar_next_button : R.id.image_view_play_bar_last_button);
            assertTrue(played.add(video()));
        }
    }

    @Test
    public void videoEndPlaysNextByMode() throws Exception {
        // At video end, normal mode plays the next video, repeat-one replays the same one and
        // shuffle picks another; normal mode at index 10 stops playback.
        play(0);
        player().endVideo();
        settle();
        assertEquals("vid00000002", video());
        assertTrue(isPlaying);

        playMode = modeRepeatOne;
        player().endVideo();
        settle();
        assertEquals("vid00000002", video());
        assertTrue(isPlaying);

        playMode = modeShuffle;
        player().endVideo();
        settle();
        assertNotEquals("vid00000002", video());

        playMode = modeNormal;
        currentIndex = 10;
        player().endVideo();
        settle();
        assertFalse(isPlaying);
    }

    @Test
    public void errorSchedulesNextUnlessRepeatOneOrHidden() throws Exception {
        play(0);
        player().endVideo();
        settle();
        // An error stops playback and schedules one auto-next timer; a second error keeps the same
        // timer instead of adding another.
        fail();
        Runnable timer = autoNextTimer;
        assertNotNull(timer);
        assertFalse(isPlaying);
        fail();
        assertSame(timer, autoNextTimer);
        TestApp.run(autoNextDelayMs);
        assertNull(autoNextTimer);
        assertEquals("vid00000003", video());
        assertTrue(isPlaying);

        // Repeat-one schedules nothing on error, and a hidden player schedules only while
        // isLoopEnabled is set.
        playMode = modeRepeatOne;
        fail();
        assertNull(autoNextTimer);
        assertFalse(isPlaying);

        playMode = modeNormal;
        isPlayerHidden = true;
        fail();
        assertNull(autoNextTimer);
        isLoopEnabled = true;
        fail();
        assertNotNull(autoNextTimer);
    }

    @Test
    public void closingPlayerWithinAutoNextDelayPlaysNothingMore() throws Exception {
        play(0);
        player().endVideo();
        settle();
        fail();
        assertNotNull(autoNextTimer);
        // Closing the player cancels the pending auto-next, so the video stays at "vid00000002"
        // and nothing plays.
        click(R.id.imageview_setting_return);
        TestApp.run(autoNextDelayMs);
        assertNull(autoNextTimer);
        assertEquals("vid00000002", video());
        assertFalse(isPlaying);
        assertEquals(-1, playingId);
    }

    @Test
    public void closingPlayerPausesClearsAndRunsAdStep() throws Exception {
        // With the ad interval already elapsed, closing the player pauses it, clears progress and
        // highlight, counts one close ad and resets adIntervalMs.
        TestApp.run(adIntervalMs);
        play(0);
        click(R.id.imageview_setting_return);
        assertFalse(drawerOpen());
        int at = player().getCurrentTimeMillis();
        TestApp.run(1000);
        assertEquals(at, player().getCurrentTimeMillis());
        assertFalse(isPlaying);
        assertEquals(0f, playbackProgress, 0f);
        assertEquals(R.drawable.image_icon_playbar_play, icon(playPauseIcon));
        assertEquals(-1, playingId);
        assertEquals(normalBackgroundColor, bg(tabListView.findViewWithTag(0)));
        assertEquals(1, playerCloseAdCount);
        assertEquals(bannerIntervalMs, adIntervalMs);

        // In fullscreen, back only leaves fullscreen and keeps the drawer open; the next back
        // closes the player and turns the ad timer back on.
        play(1);
        player().setFullscreen(true);
        settle();
        assertTrue(isFullscreen);
        main.onBackPressed();
        settle();
        assertFalse(isFullscreen);
        assertTrue(drawerOpen());
        isAdTimerEnabled = false;
        main.onBackPressed();
        settle();
        assertFalse(drawerOpen());
        assertEquals(-1, playingId);
        assertTrue(isAdTimerEnabled);
    }

    @Test
    public void failedPlayerOffersEnablePlayerWhenDrawerOpens() throws Exception {
        // NETWORK_ERROR leaves playerInitState at 0, while SERVICE_MISSING sets it to -1.
        var f = (MainActivity.VideoFragment) main.getFragmentManager().findFragmentById(R.id.fragment_youtube_player);
        f.onInitializationFailure(f, YouTubeInitializationResult.NETWORK_ERROR);
        assertEquals(0, playerInitState);
        f.onInitializationFailure(f, YouTubeInitializationResult.SERVICE_MISSING);
        assertEquals(-1, playerInitState);

        // With initialisation failed, this button opens the drawer and the dialog whose yes opens
        // the YouTube app's store page; once unresolved intents throw, that yes must still
        // complete without an exception.
        click(R.id.imageview_setting_return);
        assertTrue(drawerOpen());
        click(R.id.dialog_plus_yes);
        assertEquals("market://details?id=com.google.android.youtube", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true);
        main.showEnableYoutubeDialog();
        click(R.id.dialog_plus_yes);
    }

    @Test
    public void playbackStartsWakeLockServiceThatStopsWithMainScreen() throws Exception {
        // Cleared so the next started service is the one playback starts.
        shadowOf(app).clearStartedServices();
        play(0);
        var start = shadowOf(app).getNextStartedService();
        assertEquals(Mp3PlayerService.class.getName(), start.getComponent().getClassName());
        var service = Robolectric.buildService(Mp3PlayerService.class, start).create().startCommand(0, 1);
        var lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The stop broadcast sets isStopRequested without releasing the lock.
        app.sendBroadcast(new Intent("ACTION_STOP_PLAY"));
        TestApp.run(1000);
        assertTrue(isStopRequested);

        // Destroying the activity starts the service with action 3, which releases the wake lock
        // and stops the service.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        var stop = shadowOf(app).getNextStartedService();
        assertEquals(3, stop.getIntExtra("action", 0));
        service.withIntent(stop).startCommand(0, 2);
        assertFalse(lock.isHeld());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
