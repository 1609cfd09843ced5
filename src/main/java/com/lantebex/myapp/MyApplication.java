/*
 * Keeps the app's shared state in static fields that the activities, adapters and database fill in
 * and read, and drives playback from that state. A track is chosen by setting currentIndex into
 * SongDatabase.searchResults. prepareCurrentTrack turns that index into currentVideoFile and
 * playingId, and replayCurrent then refreshes the lists, icon and title before loading the video.
 * playNext and shufflePlaylist choose the next index by playMode, and scheduleAutoNext runs
 * playNext later on the main thread. onCreate stores the instance that the settings methods and
 * the service start use, and starts a one-second ad timer that runs for the life of the process.
 */
package com.lantebex.myapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubePlayer;
import com.mobeta.android.dslv.DragSortListView;
import com.tubemusic.youtubeenka.R;
import com.lantebex.adapter.ItemCursorAdapter;
import com.lantebex.myservice.Mp3PlayerService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

/**
 * The application. It holds the state that the screens, the lists and the player share, the
 * playback actions they call, and the settings kept in the app_setting preferences.
 */
public class MyApplication extends Application
{
    // Settings
    public static String appNetCheckBaseUrl = "https://server.example/";
    public static String playDataDeadBaseUrl = "https://server.example/";
    public static String thumbnailBaseUrl = "https://img.youtube.com/vi/";
    public static String youTubeApiKey = "YOUR_YOUTUBE_API_KEY";
    public static String[] relatedAppPackages = { "com.example.enkaplayer", "com.example.minyoplayer", "com.example.kayoplayer" };
    public static int[] appIconResIds = { R.drawable.icon_app_1, R.drawable.icon_app_2, R.drawable.icon_app_3 };
    public static int newLabelMinCategoryId = 100; // lowest category_id1 that shows the new label
    public static int maxJumpPosition = 3000;      // highest jump item that the menu shows
    public static int rateAppPromptInterval = 10;
    public static int moreAppCountLimit = 20;
    public static int tabClickLimit = 5;
    public static int goodRatingThreshold = 4;     // lowest rating that counts as good
    public static int autoNextDelayMs = 3000;
    public static int interstitialIntervalMs = 60000;
    public static int bannerIntervalMs = 120000;
    public static int exitAdIntervalMs = 180000;
    public static boolean isNewLabelEnabled = true;
    public static boolean isJumpEnabled = true;
    public static boolean isPlayBarEnabled = true;
    public static boolean interstitialOnCloseEnabled = true;
    public static boolean isAdDisabled = false;
    public static boolean isInitialized = false;

    /**
     * The playMode values: playNext steps forward in modeNormal, replays the same row in
     * modeRepeatOne and lets shufflePlaylist choose in modeShuffle.
     */
    public static final int modeNormal = 0;
    public static final int modeShuffle = 1;
    public static final int modeRepeatOne = 2;

    // Shared objects and views
    public static SongDatabase songDatabase;
    public static MainActivity mainActivity;
    public static ItemCursorAdapter tabListAdapter;
    public static ItemCursorAdapter playerListAdapter;
    public static DragSortListView playerListView;
    public static DragSortListView tabListView;
    public static DrawerLayout drawerLayout;
    public static YouTubePlayer youTubePlayer;
    public static InterstitialAd interstitialAd;
    public static View circleProgressLayout;
    public static TextView loadingPercentText;
    public static TextView titleText;
    public static TextView favoritesTabText;
    public static TextView allSoundsTabText;
    public static LinearLayout playBarLayout;
    public static ImageView playPauseIcon;
    public static ImageView loadingSpinner;
    public static ImageView goIcon;
    public static ImageView playModeIcon;
    public static ImageView previousIcon;
    public static ImageView nextIcon;
    public static int normalBackgroundColor;
    public static int queueBackgroundColor;

    // State
    public static boolean isReady;
    public static boolean isAdShowing;
    public static boolean isAdTimerEnabled;
    public static boolean isFullscreen;
    public static boolean hasNewSite;
    public static boolean isPlaying;
    public static boolean isPaused;
    public static boolean isVideoLoaded;
    public static boolean isAutoNextEnabled;
    public static boolean isPlayerHidden;
    public static boolean isLoopEnabled;
    public static boolean isStopRequested;
    public static boolean isSearchVisible;
    public static boolean isAllAppsDialogDue;
    public static boolean goodRatingGiven;
    public static boolean loadPending;
    public static boolean noNeedHint;
    public static boolean rateAppDialogOn = true;
    public static boolean moreAppDialogOn = true;
    public static boolean allAppAdDialogOn = true;
    public static String aliveText;
    public static String searchQuery = "";
    public static String currentVideoFile;
    public static String selectedSoundName;
    public static String selectedFavorite = "0";
    public static int playMode = modeNormal;
    public static int currentTab = 1;
    /**
     * -1 means no row; prepareCurrentTrack and updateTitle ignore any index outside searchResults.
     */
    public static int currentIndex = -1;
    /**
     * Id of the playing row, parsed from its _id column; it stays -1 until a track is prepared,
     * and shufflePlaylist records it only when it is above -1.
     */
    public static int playingId = -1;
    public static int playingIndex = -1;
    public static int pendingScrollIndex = -1;
    public static int playerInitState = 0;
    public static int appLaunchCount;
    public static int tabClickCount;
    public static int playerCloseAdCount;
    /**
     * Copied from interstitialIntervalMs when the class loads, so a later change to
     * interstitialIntervalMs does not reach it; 60000 means 60 enabled ticks of the ad timer.
     */
    public static int adIntervalMs = interstitialIntervalMs;
    public static long adElapsedMs;
    public static float playbackProgress;
    /**
     * Holds row ids rather than indexes, so the shuffle record stays valid when the list is
     * reordered or filtered.
     */
    public static Set<Integer> playedIds = new HashSet<>();
    /**
     * Set by scheduleAutoNext and cleared when the run fires, so a non-null value means a run is
     * still waiting.
     */
    public static Runnable autoNextTimer;

    private static MyApplication instance;
    private static final Random random = new Random();
    /**
     * Main-looper handler: the ad timer, auto-next and tab labels all run on the UI thread,
     * whichever thread posts them.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Length of one ad timer tick, added to adElapsedMs on each enabled run.
     */
    private static final int adTimerStepMs = 1000;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // instance must be set before anything calls settings() or playCurrentVideo, which use it
        // as the Context.
        instance = this;
        // Starts the ad timer loop; each run re-posts itself, so the loop never stops once
        // started.
        handler.postDelayed(adTimer, adTimerStepMs);
    }

    /**
     * The ad timer: while it is on, it counts the time since the last interstitial and, once the
     * interval has passed, loads the next one.
     */
    private static final Runnable adTimer = new Runnable()
    {
        @Override
        public void run()
        {
            if (isAdTimerEnabled)
            {
                // Only enabled ticks count. With adIntervalMs at 60000, the 60th enabled tick
                // reaches the interval.
                adElapsedMs += adTimerStepMs;

                // Past the interval, each tick that finds no loaded ad calls loadAd; the null
                // check covers the time before interstitialAd is assigned.
                if (adElapsedMs >= adIntervalMs && interstitialAd != null && !interstitialAd.isAdLoaded())
                {
                    interstitialAd.loadAd();
                }
            }
            // Re-posted even while disabled, so turning the flag back on resumes counting from the
            // kept adElapsedMs.
            handler.postDelayed(this, adTimerStepMs);
        }
    };

    public static String getThumbnailUrl(String file)
    {
        // For example, file abc gives thumbnailBaseUrl followed by abc/default.jpg.
        return thumbnailBaseUrl + file + "/default.jpg";
    }

    // ---- Splash views ----

    public static void setCircleProgressVisibility(int visibility)
    {
        // The view fields stay null until a screen assigns them, so each of these setters does
        // nothing before then.
        if (circleProgressLayout != null)
        {
            circleProgressLayout.setVisibility(visibility);
        }
    }

    public static void setLoadingPercent(String percent)
    {
        if (loadingPercentText != null)
        {
            // Appends the percent sign, so the int overload turns 42 into 42%.
            loadingPercentText.setText(percent + "%");
        }
    }

    public static void setLoadingPercent(int percent)
    {
        setLoadingPercent(String.valueOf(percent));
    }

    // ---- Tab labels ----

    public static void updateAllSoundsCount(int count)
    {
        // The tab's label format receives the count, so the tab shows the number of rows just
        // loaded.
        setTabCount(allSoundsTabText, R.string.tab_all_videos, count);
    }

    public static void updateFavoritesCount(int count)
    {
        setTabCount(favoritesTabText, R.string.tab_favorites, count);
    }

    /**
     * Counts come from database loads on any thread, also before the tabs exist, so the label is
     * set on the UI thread and only when its view exists.
     */
    private static void setTabCount(final TextView tab, final int format, final int count)
    {
        // A null tab returns at once, so a count that arrives before the tab view exists is
        // dropped, not queued.
        if (tab == null) return;

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                tab.setText(tab.getResources().getString(format, count));
            }
        });
    }

    // ---- Playlist and playback ----

    public static void reloadSongList()
    {
        songDatabase.reloadPlaylist();
    }

    public static void findIndexById(int id)
    {
        // The result goes straight into currentIndex; prepareCurrentTrack or replayCurrent then
        // act on it.
        currentIndex = songDatabase.findPlaylistIndex(id);
    }

    /**
     * Makes the playlist row at currentIndex the current track: its file, id and title.
     */
    public static void prepareCurrentTrack()
    {
        // searchResults is the list that playback indexes, so currentIndex only has meaning
        // against it.
        List<Map<String, Object>> list = SongDatabase.searchResults;

        // An index that is out of range, or a null list, leaves the previous file and id in place.
        if (list == null || currentIndex < 0 || currentIndex >= list.size()) return;

        currentVideoFile = (String) list.get(currentIndex).get("file");
        // _id is stored as a string; a value that is not numeric throws NumberFormatException
        // here.
        playingId = Integer.parseInt((String) list.get(currentIndex).get("_id"));
        updateTitle();
    }

    public static void playCurrentVideo()
    {
        if (youTubePlayer == null || currentVideoFile == null) return;

        youTubePlayer.loadVideo(currentVideoFile);

        // The service keeps the CPU awake while videos play; it stops when the main screen ends.
        if (instance != null)
        {
            // Runs on every play; starting a service that is already running only delivers another
            // start command to it.
            instance.startService(new Intent(instance, Mp3PlayerService.class));
        }
    }

    public static void replayCurrent()
    {
        // The track is prepared first so that the adapters refreshed next draw the highlight for
        // the new playingId.
        prepareCurrentTrack();
        updatePlayerListHighlight();
        updateListHighlight();
        scrollPlayerListTo(currentIndex);
        // The flags are set before the icon update, so the icon switches to pause.
        isPaused = false;
        playbackProgress = 0;
        isPlaying = true;
        updatePlayPauseIcon();
        playCurrentVideo();
    }

    /**
     * Plays the row after the one that ended: the next row, the same row in repeat-one, or an
     * unplayed row in shuffle. After the last row in normal mode nothing more plays.
     */
    public static void playNext()
    {
        List<Map<String, Object>> list = SongDatabase.searchResults;

        // An empty or missing list returns before any mode is applied.
        if (list == null || list.size() == 0) return;

        if (playMode == modeShuffle)
        {
            // Shuffle picks an unplayed row and writes it to currentIndex itself.
            shufflePlaylist();
        }
        else if (playMode == modeNormal)
        {
            // Normal mode stops at the end: with 5 rows and currentIndex 4, 5 >= 5 returns and
            // nothing changes.
            if (currentIndex + 1 >= list.size()) return;
            currentIndex++;
        }

        // In repeat-one mode neither branch runs, so currentIndex is unchanged and the same row
        // plays again.
        replayCurrent();
    }

    /**
     * Picks a random row whose id is not in playedIds and records it there. Once every row has
     * played, the record starts again.
     */
    public static void shufflePlaylist()
    {
        List<Map<String, Object>> list = SongDatabase.searchResults;

        if (list == null || list.size() == 0) return;

        // The row that is playing counts as played, even if it was started outside shuffle.
        if (playingId > -1)
        {
            playedIds.add(playingId);
        }

        List<Integer> unplayed = new ArrayList<>();

        for (int i = 0; i < list.size(); i++)
        {
            if (!playedIds.contains(Integer.parseInt((String) list.get(i).get("_id"))))
            {
                unplayed.add(i);
            }
        }

        // Once every row has played, the record is cleared and every row is a candidate again, so
        // the row that just played can be picked next.
        if (unplayed.isEmpty())
        {
            playedIds.clear();

            for (int i = 0; i < list.size(); i++)
            {
                unplayed.add(i);
            }
        }

        // Worked example: ids 0, 1 and 2, played {0}, playing 1. Id 1 is added, only the row with
        // id 2 is left, and it is chosen and added, giving {0,1,2}. The next call finds no
        // unplayed row and starts over.
        currentIndex = unplayed.get(random.nextInt(unplayed.size()));
        playedIds.add(Integer.parseInt((String) list.get(currentIndex).get("_id")));
    }

    public static void stopPlayback()
    {
        // currentIndex and playingId are left as they are, so replayCurrent can start the same row
        // again.
        isPlaying = false;
        playbackProgress = 0;
        updatePlayPauseIcon();
        stopSpinner();
    }

    public static void scheduleAutoNext()
    {
        autoNextTimer = new Runnable()
        {
            @Override
            public void run()
            {
                // Cleared before playNext, so the field no longer refers to a run that has already
                // fired.
                autoNextTimer = null;

                // A manual play control or a closed player turns auto-next off meanwhile.
                if (isAutoNextEnabled)
                {
                    playNext();
                }
            }
        };
        // With autoNextDelayMs at 3000, the next row starts three seconds after this call.
        handler.postDelayed(autoNextTimer, autoNextDelayMs);
    }

    // ---- Player views ----

    public static void updatePlayPauseIcon()
    {
        if (playPauseIcon == null) return;

        // Shows pause while playing and play otherwise, so callers set isPlaying before calling
        // this.
        playPauseIcon.setBackgroundResource(isPlaying ? R.drawable.image_icon_playbar_pause : R.drawable.image_icon_playbar_play);
    }

    public static void updateTitle()
    {
        List<Map<String, Object>> list = SongDatabase.searchResults;

        if (titleText == null || list == null || currentIndex < 0 || currentIndex >= list.size()) return;

        // Shows the name column of the current row.
        titleText.setText((String) list.get(currentIndex).get("name"));
    }

    public static void updateListHighlight()
    {
        if (tabListAdapter != null)
        {
            // Re-binding every row lets the adapter redraw which row matches playingId.
            tabListAdapter.notifyDataSetChanged();
        }
    }

    public static void updatePlayerListHighlight()
    {
        if (playerListAdapter != null)
        {
            playerListAdapter.notifyDataSetChanged();
        }
    }

    public static void scrollPlayerListTo(int index)
    {
        // -1, meaning no current row, is skipped; any other index is placed at the top edge of the
        // list.
        if (playerListView != null && index > -1)
        {
            playerListView.setSelectionFromTop(index, 0);
        }
    }

    public static void startSpinner()
    {
        if (loadingSpinner == null) return;

        // The progress drawable is built on the first call and reused on later ones; after this
        // check the cast below always holds.
        if (!(loadingSpinner.getDrawable() instanceof CircularProgressDrawable))
        {
            loadingSpinner.setImageDrawable(new CircularProgressDrawable.Builder(loadingSpinner.getContext()).build());
        }

        loadingSpinner.setVisibility(View.VISIBLE);
        ((CircularProgressDrawable) loadingSpinner.getDrawable()).start();
    }

    public static void stopSpinner()
    {
        // Before the first startSpinner there is nothing to stop; the view's visibility is left
        // unchanged.
        if (loadingSpinner != null && loadingSpinner.getDrawable() instanceof CircularProgressDrawable)
        {
            ((CircularProgressDrawable) loadingSpinner.getDrawable()).stop();
        }
    }

    /**
     * Opens the hint dialog through the list adapter and returns the tab it was opened on.
     */
    public static int showHintDialogHelper()
    {
        if (tabListAdapter != null)
        {
            tabListAdapter.showHintDialog();
        }

        // Returns currentTab whether or not the adapter exists.
        return currentTab;
    }

    // ---- Settings ----

    private static SharedPreferences settings()
    {
        // Uses instance, so a call before onCreate throws NullPointerException.
        return instance.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    public static void loadNoNeedHint()
    {
        noNeedHint = settings().getBoolean("no_need_hint", false);
    }

    public static void saveNoNeedHint()
    {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        settings().edit().putBoolean("no_need_hint", noNeedHint).commit();
    }

    public static void saveAppLaunchCount(int count)
    {
        // Only stores the value; the appLaunchCount field changes on the next load.
        settings().edit().putInt("app_launch_count", count).commit();
    }

    public static void loadRateSettings()
    {
        // Both this and loadMoreAppSetting also refresh appLaunchCount from storage.
        rateAppDialogOn = settings().getBoolean("rate_app_dialog_on", true);
        appLaunchCount = settings().getInt("app_launch_count", 0);
    }

    public static void setRateAppDialogOn(boolean on)
    {
        // Writes only the stored value; rateAppDialogOn keeps its old value until loadRateSettings
        // runs.
        settings().edit().putBoolean("rate_app_dialog_on", on).commit();
    }

    public static void loadMoreAppSetting()
    {
        moreAppDialogOn = settings().getBoolean("more_app_dialog_on", true);
        appLaunchCount = settings().getInt("app_launch_count", 0);
    }

    public static void setMoreAppDialogOn(boolean on)
    {
        // As with the rate setting, moreAppDialogOn changes only on the next loadMoreAppSetting.
        settings().edit().putBoolean("more_app_dialog_on", on).commit();
    }

    public static void loadAllAppSettings()
    {
        allAppAdDialogOn = settings().getBoolean("all_app_ad_dialog_on", true);
        tabClickCount = settings().getInt("tab_click_count", 0);
    }

    public static void setAllAppAdDialogOn(boolean on)
    {
        // allAppAdDialogOn changes only when loadAllAppSettings runs again.
        settings().edit().putBoolean("all_app_ad_dialog_on", on).commit();
    }

    public static void saveTabClickCount(int count)
    {
        settings().edit().putInt("tab_click_count", count).commit();
    }
}
