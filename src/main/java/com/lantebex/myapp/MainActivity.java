/*
 * Runs the app's main screen: a two-tab video list with search, a left settings drawer, a right
 * drawer holding an embedded video player, a play bar, and bottom, rectangle and interstitial ads.
 * Most shared state lives in static fields of MyApplication. initViews fills those fields with
 * this activity and its widgets, so player callbacks and other static helpers can drive the same
 * views. onCreate must run first, because it sets connectivityManager, the screen size and the
 * views before the tabs, the player fragment and the ads start. The play bar buttons, drawer
 * listeners and player callbacks all read and write isPlaying, playbackProgress, currentIndex and
 * isAutoNextEnabled. Closing a dialog or the player drawer leads into refreshAds or
 * onInterstitialClosed, which restore the bottom banner.
 */
package com.lantebex.myapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.tubemusic.youtubeenka.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is also the click listener for the two tab labels, handled in onClick. Its many
 * inner listener classes reach its private fields and methods directly.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener
{
    /**
     * Static, so the current bottom banner can be reached without an instance. loadBannerAd
     * destroys it and builds a new one on every reload, and onDestroy destroys it.
     */
    public static AdView bannerAd;
    /**
     * The rectangle ad placed inside dialogs. loadMidBannerAd loads it ahead of time without a
     * parent view, and showMidBannerAd later moves it into a dialog's container.
     */
    public static AdView midBannerAd;
    /**
     * The bottom strip that holds bannerAd. It is found lazily in loadBannerAd, so it stays null
     * until a load gets past the network check, and the show and hide methods return early while
     * it is null.
     */
    private LinearLayout bannerAdContainer;
    /**
     * Looked up again in each dialog's holder view on every showMidBannerAd call, so it and
     * midBannerContainer refer to the last dialog that received the rectangle ad.
     */
    private LinearLayout midBannerLayout;
    private LinearLayout midBannerContainer;
    private ImageView menuButton;
    private DrawerLayout drawerLayout;
    /**
     * The right-hand drawer with the player. setupPlayerDrawer also publishes it as
     * MyApplication.drawerLayout, which the back key and the player return button use.
     */
    private FullDrawerLayout playerDrawer;
    private LinearLayout playBar;
    private ImageView playButton;
    private ImageView goButton;
    private ImageView statusButton;
    private ImageView lastButton;
    private ImageView nextButton;
	private ImageView playMusicButton;
    private LinearLayout fiveStarsItem;
    private LinearLayout contactUsItem;
    private LinearLayout moreAppsItem;
    private LinearLayout quitAppItem;
    private LinearLayout shareItem;
    private LinearLayout moveNewItem;
    private LinearLayout move1000Item;
    private LinearLayout move2000Item;
    private LinearLayout move3000Item;
    private LinearLayout move4000Item;
    private LinearLayout move5000Item;
    private TextView drawerTitle;
    private ImageView settingReturnButton;
    private ImageView drawerMenuReturnButton;
    private TextView favoritesTab;
    private TextView allSoundsTab;
    private ImageView favoritesBackground;
    private ImageView allSoundsBackground;
    private FavoritesFragment favoritesFragment;
    private AllSoundsFragment allSoundsFragment;
    private YoutubeFragment youtubeFragment;
    private FragmentManager fragmentManager;
    private FloatingSearchView searchView;
    private ImageView searchButton;
    private TextView searchTitle;
    private LinearLayout bannerLine;
    /**
     * Static because isNetworkAvailable is static. It is only set in onCreate, so
     * isNetworkAvailable must not run before an activity has been created.
     */
    private static ConnectivityManager connectivityManager;

    /**
     * Set by detectScreenSize. It stays true below a seven-inch diagonal and picks the 50 or 90
     * height bottom banner in loadBannerAd.
     */
    public boolean isPhoneScreen = true;
    /**
     * onInterstitialClosed clears it and then checks it after a possible loadBannerAd call. A true
     * value there means a new banner was just added, so the existing one is not added again.
     */
    public boolean bannerShowing = false;
    /**
     * Set by the bottom banner's error and click callbacks and cleared when a new load starts.
     * While it is true, the next onInterstitialClosed loads a fresh banner instead of reusing the
     * current one.
     */
    public boolean bannerError = false;
    /**
     * The mid banner's counterpart of bannerError. refreshMidBannerIfNeeded reloads the rectangle
     * ad while it is true.
     */
    public boolean midBannerError = false;
    /**
     * Only the exit dialog's yes button sets it. The dialog's dismiss listener then finishes the
     * activity instead of refreshing ads, and onResume clears it again.
     */
    private boolean exitConfirmed = false;
    /**
     * True from the rectangle ad's onAdLoaded until the next showMidBannerAd, which consumes it.
     * Each loaded ad is therefore placed in at most one dialog.
     */
    private boolean midBannerLoaded = false;
    /**
     * Each entry maps "icon" to a drawable id and "package" to a package name, in the same order
     * the all-apps grid shows them.
     */
    private List<Map<String, Object>> moreAppsList;
    private Handler handler = new Handler();


    /**
     * Shows the shared interstitial if it has loaded. Its dismissal, or the lack of a loaded ad,
     * leads to onInterstitialClosed, which puts up the bottom banner. When no interstitial object
     * exists, nothing happens here at all.
     */
    private void showInterstitialAd()
    {
        if (MyApplication.interstitialAd != null)
        {
            // The listener is set again on each call, so a dismissal reports to this activity
            // instance and not to an earlier one.
            MyApplication.interstitialAd.setAdListener(new InterstitialAdListener()
            {
                @Override
                public void onAdLoaded(Ad ad) {}

                @Override
                public void onError(Ad ad, AdError adError) {}

                @Override
                public void onInterstitialDismissed(Ad ad)
                {
                    onInterstitialClosed();
                }

                @Override
                public void onAdClicked(Ad ad) {}

                @Override
                public void onLoggingImpression(Ad ad) {}

                @Override
                public void onInterstitialDisplayed(Ad ad) {}
            });

            if(MyApplication.interstitialAd.isAdLoaded())
            {
                try
                {
                    // A successful show restarts the elapsed-time count, clears the player-close
                    // count and resets the interval to interstitialIntervalMs. If show throws, the
                    // empty catch leaves all three values as they were.
                    MyApplication.interstitialAd.show();
                    MyApplication.adElapsedMs = 0;
                    MyApplication.playerCloseAdCount = 0;
                    MyApplication.adIntervalMs = MyApplication.interstitialIntervalMs;
                }
                catch(Exception e){}
            }
            else
            {
                // An interstitial that has not loaded yet is treated as already closed, so the
                // bottom banner still loads now.
                onInterstitialClosed();
            }
        }
    }

    /**
     * Reached from the back key and the quit item. Before the plain exit dialog it may show one
     * prompt instead: the rating prompt first, otherwise the more-apps prompt. Each prompt turns
     * its own flag off and saves it, so it appears once.
     */
    private void showExitDialog()
    {
        if(!MyApplication.isAdShowing)          //如果广告不在显示状态
        {
            // The count grows on each exit attempt made while no ad is showing. It is saved
            // whether or not it changed.
            MyApplication.appLaunchCount++;
        }

        MyApplication.saveAppLaunchCount(MyApplication.appLaunchCount);

        // The rating window covers counts from rateAppPromptInterval to rateAppPromptInterval plus
        // four. With an interval of 3, counts 3 to 7 show the prompt, and from 8 on it is skipped
        // even while the flag is still on.
        if (MyApplication.rateAppDialogOn && MyApplication.appLaunchCount > (MyApplication.rateAppPromptInterval - 1) && MyApplication.appLaunchCount < (MyApplication.rateAppPromptInterval + 5))
        {
            MyApplication.rateAppDialogOn = false;
            MyApplication.setRateAppDialogOn(MyApplication.rateAppDialogOn);
            showAutoRateDialog();
            return;
        }

        // Unlike the rating window, this has no upper bound. Any count at or above
        // moreAppCountLimit qualifies while the flag is on.
        if (MyApplication.moreAppDialogOn && MyApplication.appLaunchCount >= MyApplication.moreAppCountLimit)
        {
            MyApplication.moreAppDialogOn = false;
            MyApplication.setMoreAppDialogOn(MyApplication.moreAppDialogOn);
            showMoreAppsDialog();
            return;
        }

        // The dialog is cancelable, so the back key or a tap outside dismisses it with
        // exitConfirmed still false, which counts as a no.
        com.orhanobut.dialogplus.DialogPlus dialog = com.orhanobut.dialogplus.DialogPlus.newDialog(MainActivity.this)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(R.layout.dialog_exit_app))
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setOnDismissListener(new com.orhanobut.dialogplus.OnDismissListener()
                {
                    @Override
                    public void onDismiss(com.orhanobut.dialogplus.DialogPlus dialog)
                    {
                        // Cancelling or pressing no reloads the mid banner and restores the bottom
                        // banner, which showMidBannerAd removed while the dialog was open.
                        // Pressing yes finishes the activity.
                        if(!exitConfirmed)
                        {
                            refreshAds();
                        }
                        else
                        {
                            finish();
                        }
                    }
                })
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener()
                {
                    @Override
                    public void onClick(com.orhanobut.dialogplus.DialogPlus dialog, View view)
                    {
                        TextView tv;
                        // Only the two buttons dismiss the dialog. Taps anywhere else inside it
                        // return early and leave it open.
                        switch (view.getId())
                        {
                            case R.id.dialog_exit_app_no:
                                // The pressed colours are applied just before the dialog is
                                // dismissed.
                                tv = (TextView)view;
                                tv.setTextColor(Color.WHITE);
                                tv.setBackgroundColor(getResources().getColor(R.color.dialog_confirm_button_pressed));
                                break;

                            case R.id.dialog_exit_app_yes:
                                tv = (TextView)view;
                                tv.setTextColor(Color.WHITE);
                                tv.setBackgroundColor(getResources().getColor(R.color.dialog_confirm_button_pressed));
                                exitConfirmed = true;
                                break;

                            default:
                                return;
                        }

                        dialog.dismiss();
                    }
                })
                .create();

        // The preloaded rectangle ad goes into the dialog before it is shown, if one is ready.
        // Doing so also empties the bottom banner container.
        showMidBannerAd(dialog.getHolderView());
        try
        {
            dialog.show();
        }
        catch(OutOfMemoryError e)
        {
            // Running out of memory while showing the dialog ends both the activity and the
            // process.
            Log.e("mylog", "\u25a0\u25a0Error 2006");
            finish();
            System.exit(0);
        }
    }

    private void scrollToCurrentTrack()
    {
        // The go button scrolls the player list back to the current track, whatever the list is
        // scrolled to.
        MyApplication.scrollPlayerListTo(MyApplication.currentIndex);
    }

    /**
     * Cycles the play mode from normal to shuffle to repeat-one and back to normal, updating the
     * icon and showing a toast. A playMode outside these three values changes nothing and shows no
     * toast.
     */
    private void cyclePlayMode()
    {
        String text;

        if (MyApplication.playMode == MyApplication.modeNormal)
        {
            MyApplication.playMode = MyApplication.modeShuffle;
            statusButton.setBackgroundResource(R.drawable.image_icon_playbar_random);
            text = getResources().getString(R.string.play_bar_shuffle_on);
        } else if (MyApplication.playMode == MyApplication.modeShuffle)
        {
            MyApplication.playMode = MyApplication.modeRepeatOne;
            statusButton.setBackgroundResource(R.drawable.image_icon_playbar_loop);
            text = getResources().getString(R.string.play_bar_single_loop_on);
        } else if (MyApplication.playMode == MyApplication.modeRepeatOne)
        {
            MyApplication.playMode = MyApplication.modeNormal;
            statusButton.setBackgroundResource(R.drawable.image_icon_playbar_sequence);
            text = getResources().getString(R.string.play_bar_sequence_on);
        } else
            return;

        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handler for the play button. playbackProgress tells a paused video apart from no video.
     * Above zero, the press pauses or resumes the player. At zero while paused, it starts a track
     * chosen from the list.
     */
    private void togglePlayback()
    {
        if (MyApplication.youTubePlayer == null) return;

        // Any manual control turns auto-advance off. onVideoEnded turns it back on after moving to
        // the next track.
        MyApplication.isAutoNextEnabled = false;

        if (MyApplication.isPlaying)                            //正在播放中
        {
            try
            {
                // The position is read fresh, so the pause only happens if the video has really
                // moved past its start.
                MyApplication.playbackProgress = MyApplication.youTubePlayer.getCurrentTimeMillis();
            }
            catch(IllegalStateException e)
            {
                Log.e("mylog", "\u25a0\u25a0Error 2009");
                finish();
                System.exit(0);
            }

            if(MyApplication.playbackProgress > 0)              //播放到了中途
            {
                try
                {
                    MyApplication.youTubePlayer.pause();
                }
                catch(IllegalStateException e)
                {
                    Log.e("mylog", "\u25a0\u25a0Error 2010");
                    finish();
                    System.exit(0);
                }

                MyApplication.isPlaying = false;            //进入暂停状态
            }
            else                                            //播放至最前面
            {
                // A playing video still at position zero ignores the press and leaves the icon
                // unchanged.
                return;
            }
        }
        else                                //当前状态为暂停状态
        {
            if(MyApplication.playbackProgress > 0)          //播放到了中途
            {
                try
                {
                    // Resuming keeps playbackProgress as it is. The next press while playing reads
                    // the position again.
                    MyApplication.youTubePlayer.play();
                }
                catch(IllegalStateException e)
                {
                    Log.e("mylog", "\u25a0\u25a0Error 2011");
                    finish();
                    System.exit(0);
                }

                MyApplication.isPlaying = true;         //进入继续播放状态
            }
            else                                        //播放至最前面
            {
                // There is no row to start from if the player list has not been created or has no
                // rows laid out.
                if(MyApplication.playerListView == null || MyApplication.playerListView.getChildCount() <= 0)
                {
                    return;
                }

                // The top visible row becomes the track to play. For example, with row 12 at the
                // top of the list, currentIndex becomes 12 and that row's _id becomes playingId.
                MyApplication.currentIndex = MyApplication.playerListView.getFirstVisiblePosition();
                MyApplication.setLoadingPercent(MyApplication.currentIndex);

                // This range check only guards the id lookup. An index outside searchResults still
                // reaches the prepare and play calls below with that index set.
                if (MyApplication.currentIndex > -1 && MyApplication.currentIndex < SongDatabase.searchResults.size())
                {
                    // The row's _id is held as a String and parsed, so a value that is not numeric
                    // would throw NumberFormatException here.
                    MyApplication.playingId = Integer.parseInt((String) SongDatabase.searchResults.get(MyApplication.currentIndex).get("_id"));
                    MyApplication.updatePlayerListHighlight();
                    MyApplication.scrollPlayerListTo(MyApplication.currentIndex);
                }

                // The track is prepared and the flags are reset before playCurrentVideo, so that
                // the icon already shows playing when the video starts.
                MyApplication.prepareCurrentTrack();
                MyApplication.isPaused = false;
                MyApplication.playbackProgress = 0.0f;
                MyApplication.isPlaying = true;
                MyApplication.updatePlayPauseIcon();
                MyApplication.playCurrentVideo();
                return;
            }
        }

        // This icon update serves the pause and resume paths. The start-from-list path returns
        // after its own update.
        MyApplication.updatePlayPauseIcon();
    }
    
    /**
     * Handler for the previous button. It returns early without a player or with empty results. In
     * shuffle mode it reshuffles and replays instead of stepping back.
     */
    private void playPrevious()
    {
        if (MyApplication.youTubePlayer == null) return;
        if (SongDatabase.searchResults == null) return;
        if (SongDatabase.searchResults.size() == 0) return;

        MyApplication.isAutoNextEnabled = false;

        if (MyApplication.playMode != MyApplication.modeShuffle)
        {
            // Stepping back only happens from index 1 upwards. At index 0 nothing happens, and an
            // index of -1 is handled by the block below.
            if (MyApplication.currentIndex > 0 && MyApplication.currentIndex < SongDatabase.searchResults.size())
            {
                MyApplication.currentIndex--;
                MyApplication.replayCurrent();
            }

            // With no track selected, the previous track is taken relative to the first visible
            // row. Row 0 plays the first track.
            if(MyApplication.currentIndex == -1)        //当前的歌曲未被选中
            {
                // playerListView is used without a null check here, unlike in togglePlayback.
                int index = MyApplication.playerListView.getFirstVisiblePosition();

                // For example, if the first visible row is 5, currentIndex becomes 4. A negative
                // position returns without playing anything.
                if(index > 0)
                {
                    MyApplication.currentIndex = index - 1;
                }
                else if(index == 0)
                {
                    MyApplication.currentIndex = 0;
                }
                else
                {
                    return;
                }

                MyApplication.replayCurrent();
            }
        } else
        {
            MyApplication.shufflePlaylist();
            MyApplication.replayCurrent();
        }
    }

    /**
     * Handler for the next button, the forward counterpart of playPrevious, with the same early
     * returns and the same shuffle branch.
     */
    private void playNext()
    {
        if (MyApplication.youTubePlayer == null) return;
        if (SongDatabase.searchResults == null) return;
        if (SongDatabase.searchResults.size() == 0) return;

        MyApplication.isAutoNextEnabled = false;

        if (MyApplication.playMode != MyApplication.modeShuffle)
        {
            // The index moves forward unless it is already the last one. At the last track nothing
            // happens, and there is no wrap to the start.
            if (MyApplication.currentIndex > -1 && MyApplication.currentIndex < (SongDatabase.searchResults.size() - 1))
            {
                MyApplication.currentIndex++;
                MyApplication.replayCurrent();
            }

            if(MyApplication.currentIndex == -1)        //当前的歌曲未被选中
            {
                int index = 0;
                // This counts the rows currently laid out on screen, not the length of the list.
                int count = MyApplication.playerListView.getChildCount();

                // One visible row gives index 0. Several give the row after the first visible one,
                // so with row 7 at the top, index 8 plays. No rows returns without playing.
                if(count == 1)
                {
                    index = 0;
                }
                else if(count > 1)
                {
                    index = MyApplication.playerListView.getFirstVisiblePosition() + 1;
                }
                else
                {
                    return;
                }

                MyApplication.currentIndex = index;
                MyApplication.replayCurrent();
            }
        } else
        {
            // In shuffle mode the next and previous buttons do the same thing.
            MyApplication.shufflePlaylist();
            MyApplication.replayCurrent();
        }
    }

    /**
     * A player fragment that stores its player in MyApplication so the play bar and activity can
     * control it. Init results set playerInitState, which the drawer reads.
     */
    public static final class VideoFragment extends YouTubePlayerFragment implements YouTubePlayer.OnInitializedListener
    {
        /**
         * The player this fragment owns. It is also copied into MyApplication.youTubePlayer on
         * success, and it is released in onDestroy.
         */
        private YouTubePlayer youTubePlayer;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Player setup starts as soon as the fragment is created, using the shared key. The
            // result arrives in one of the two initialization callbacks below.
            initialize(MyApplication.youTubeApiKey, this);
        }

        @Override
        public void onDestroy()
        {
            // Only a player obtained by a successful initialization is released.
            if (youTubePlayer != null)
            {
                youTubePlayer.release();
            }

            super.onDestroy();
        }


        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result)
        {
            // After a failure, the fragment's own player reference is cleared and the video is
            // marked as not loaded.
            this.youTubePlayer = null;
            MyApplication.isVideoLoaded = false;

            // A network failure leaves playerInitState untouched, so opening the drawer does not ask
            // the user to install the player app.
            if (result != YouTubeInitializationResult.NETWORK_ERROR)
            {
                MyApplication.playerInitState = -1;
            }
        }

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored)
        {
            // A value of 0 means the player is ready. Any value above -1 stops the drawer from
            // offering to install the player app.
            MyApplication.playerInitState = 0;

            youTubePlayer = player;
            MyApplication.youTubePlayer = player;
            // The player's fullscreen mode follows orientation changes. The fullscreen listener
            // below keeps MyApplication.isFullscreen in step with it.
            player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);
            MyApplication.isVideoLoaded = true;
            player.setShowFullscreenButton(true);

            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener()
            {
                @Override
                public void onPaused()
                {
                    // Every pause event, including those caused by togglePlayback, onPause and
                    // closing the drawer, brings the flag, the icon and the spinner into step.
                    MyApplication.isPlaying = false;
                    MyApplication.updatePlayPauseIcon();
                    MyApplication.stopSpinner();
                }

                @Override
                public void onStopped() {}

                public void onPlaying()
                {
                    // While the player drawer is hidden and loop is off, play events are ignored,
                    // so the play bar does not switch to playing.
                    if(MyApplication.isPlayerHidden && !MyApplication.isLoopEnabled)
                    {
                        return;
                    }

                    MyApplication.isPlaying = true;
                    MyApplication.isPaused = false;
                    MyApplication.updatePlayPauseIcon();
                    MyApplication.startSpinner();
                }

                public void onBuffering(boolean isBuffering) {}

                public void onSeekTo(int newPositionMillis) {}
            });

            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener()
            {
                public void onLoading() {}

                public void onLoaded(String videoId) {}

                public void onAdStarted() {}

                public void onVideoStarted() {}

                public void onVideoEnded()
                {
                    // At the end of a video, playback stops and MyApplication.playNext advances.
                    // Auto-advance is then turned back on, which the play bar handlers turn off
                    // again.
                    MyApplication.stopPlayback();
                    MyApplication.playNext();
                    MyApplication.isAutoNextEnabled = true;
                }

                public void onError(YouTubePlayer.ErrorReason errorReason)
                {
                    // This has the same guard as onPlaying: errors are ignored while the player is
                    // hidden and loop is off.
                    if(MyApplication.isPlayerHidden && !MyApplication.isLoopEnabled)
                    {
                        return;
                    }

                    MyApplication.stopPlayback();

                    // In repeat-one mode a failing video is not skipped. Otherwise one auto-next
                    // timer is scheduled, and the null check keeps a second error from adding
                    // another.
                    if(MyApplication.playMode != MyApplication.modeRepeatOne)
                    {
                        if(MyApplication.autoNextTimer == null)
                        {
                            MyApplication.scheduleAutoNext();
                        }
                    }
                }
            });

            player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener()
            {
                @Override
                public void onFullscreen(boolean isFullscreen)
                {
                    // onBackPressed reads this flag so that the back key leaves fullscreen before
                    // doing anything else.
                    MyApplication.isFullscreen = isFullscreen;

                    if(isFullscreen)
                    {
                        if (MyApplication.mainActivity != null)
                        {
                            // The bottom banner is removed when fullscreen starts. Leaving
                            // fullscreen does not bring it back here.
                            MyApplication.mainActivity.hideBannerAd();
                        }
                    }
                }
            });
        }

        @Override
        public void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);

            // Turning off save-from-parent on each direct child keeps the player's inner views out
            // of the saved view state, so a restore does not push old state into them.
            View view = this.getView();

            if (view instanceof ViewGroup)
            {
                ViewGroup vg = (ViewGroup) view;

                for (int i = 0; i < vg.getChildCount(); i++)
                {
                    View child = vg.getChildAt(i);
                    child.setSaveFromParentEnabled(false);
                }
            }
        }
    }

    /**
     * Toggles the player drawer. Closing it also sets playingId to -1 and refreshes the list
     * highlight, so no row stays marked as playing.
     */
    class PlayerDrawerClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if (MyApplication.drawerLayout.isDrawerOpen(Gravity.RIGHT))
            {
                MyApplication.drawerLayout.closeDrawers();
                MyApplication.playingId = -1;
                MyApplication.updateListHighlight();
            } else
            {
                MyApplication.drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }
    }

    /**
     * Keeps the player drawer locked in whichever state it is in, and handles pausing, resetting
     * and ads when the player is closed.
     */
    class PlayerDrawerListener implements DrawerLayout.DrawerListener
    {
        @Override
        public void onDrawerStateChanged(int newState) {}

        @Override
        public void onDrawerOpened(View drawerView)
        {
            // Locking the drawer open means a swipe cannot close it. Closing has to come from the
            // back key or the return button.
            MyApplication.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            // The bottom banner stays off while the player is visible.
            hideBannerAd();

            // playerInitState stays at -1 only after a player init failure that was not a network
            // error. Opening the player drawer then offers to install the player app instead.
            if(MyApplication.playerInitState > -1)
            {
                return;
            }
            // Reached only when playerInitState is -1 or below, that is, after a failed
            // initialization or once the install dialog has already been shown.
            showEnableYoutubeDialog();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {}

        @Override
        public void onDrawerClosed(View drawerView)
        {
            // Locking the drawer closed again means it can only be opened from code, not by an
            // edge swipe.
            MyApplication.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            hideBannerAd();
            // The rectangle ad is reloaded here if it has expired or failed, so a later dialog has
            // a usable one.
            refreshMidBannerIfNeeded();
            MyApplication.isAutoNextEnabled = false;

            if(MyApplication.youTubePlayer != null)
            {
                try
                {
                    MyApplication.youTubePlayer.pause();
                }
                catch (IllegalStateException e)
                {
                    Log.e("mylog", "\u25a0\u25a0Error 2008");
                    finish();
                    System.exit(0);
                }
            }

            // These values put togglePlayback on its start-from-list path, so the next play press
            // starts the top visible row instead of resuming.
            MyApplication.isPaused = true;
            MyApplication.playbackProgress = 0.0f;
            MyApplication.isPlaying = false;
            MyApplication.updatePlayPauseIcon();
            // Looping is turned off whenever the player closes, so the hidden-player guards in the
            // player callbacks apply again.
            MyApplication.isLoopEnabled = false;

            // Closing the player may show an interstitial. Each showing raises playerCloseAdCount,
            // which picks a longer interval: 1 uses bannerIntervalMs and 2 or more use
            // exitAdIntervalMs.
            if (MyApplication.interstitialOnCloseEnabled && MyApplication.interstitialAd != null && MyApplication.interstitialAd.isAdLoaded())
            {
                try
                {
                    // A successful show restarts the elapsed-time count. If show throws, the empty
                    // catch leaves the count and the interval unchanged.
                    MyApplication.interstitialAd.show();
                    MyApplication.adElapsedMs = 0;
                    MyApplication.playerCloseAdCount++;

                    if (MyApplication.playerCloseAdCount >= 2)
                    {
                        MyApplication.adIntervalMs = MyApplication.exitAdIntervalMs;
                    } else if (MyApplication.playerCloseAdCount >= 1)
                    {
                        MyApplication.adIntervalMs = MyApplication.bannerIntervalMs;
                    } else if (MyApplication.playerCloseAdCount < 0)
                    {
                        // A negative count returns here. A count that became 0 after the
                        // increment, from -1, falls to the last branch and uses
                        // interstitialIntervalMs.
                        return;
                    } else
                    {
                        MyApplication.adIntervalMs = MyApplication.interstitialIntervalMs;
                    }
                }
                catch(Exception e) {}
            }
            else
            {
                // When the close ad is off or not loaded, the bottom banner is restored straight
                // away.
                onInterstitialClosed();
            }
        }
    }

    /**
     * If the layout has no player drawer, nothing is stored and MyApplication.drawerLayout keeps
     * its earlier value. The back key and the player return button read that field, so this has to
     * run in initViews before either can fire.
     */
    private void setupPlayerDrawer()
    {
        playerDrawer = (FullDrawerLayout)findViewById(R.id.drawer_layout_yuuPlayer);

        if (playerDrawer == null)
        {
            return;
        }

        MyApplication.drawerLayout = playerDrawer;
        playerDrawer.setDrawerListener(new PlayerDrawerListener());
        // The drawer starts locked closed, which PlayerDrawerListener keeps after each close.
        playerDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    class ContactUsClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // The send intent is addressed to one support address, and its subject is the about
            // text followed by the app name in quotes.
            Intent intent = new Intent(Intent.ACTION_SEND);
            String aEmailList[] = { "support@developer.example" };
            String strEmailSubject = getResources().getString(R.string.email_subjcet_about) + "'" + getResources().getString(R.string.app_name) + "'";

            intent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, strEmailSubject);
            // The message/rfc822 type limits the matching apps to ones that handle email. If none
            // can be started, the error is only logged.
            intent.setType("message/rfc822");

            try
            {
                startActivity(intent);
            }
            catch(Exception e)
            {
                Log.e("mylog", "\u25a0\u25a0Error 2001");
            }
        }
    }


    class ShareClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            // Shares a plain text message with the app name as the subject and the store page
            // address as the text, through a chooser titled with the activity's title.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getText(R.string.app_name));
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.enkaplayer");
            startActivity(Intent.createChooser(intent, getTitle()));
        }

    }

    class MoreAppsClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Opens the store search for the publisher's apps, or shows a failure toast if no
            // store app responds.
            openMarketSearch();
        }
    }

    class FiveStarsClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Opens the five-stars dialog directly, without the launch-count window that the exit
            // path uses.
            showFiveStarsDialog();
        }
    }

    class QuitAppClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // The quit item goes through the same exit dialog as the back key, one-time prompts
            // included.
            showExitDialog();
        }
    }

    /**
     * Unlocks the settings drawer while it is open, so a swipe can close it, and locks it closed
     * afterwards, so only the menu button opens it.
     */
    class DrawerLockListener implements DrawerLayout.DrawerListener
    {
        @Override
        public void onDrawerStateChanged(int newState) {}

        @Override
        public void onDrawerOpened(View drawerView)
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // The rectangle ad is refreshed when the drawer opens, so the move dialogs started
            // from it have a usable ad.
            refreshMidBannerIfNeeded();
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {}

        @Override
        public void onDrawerClosed(View drawerView)
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    class DrawerToggleClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // The drawer is opened if it is closed and closed if it is open.
            if (drawerLayout != null)
            {
                if (drawerLayout.isDrawerOpen(Gravity.START))
                {
                    drawerLayout.closeDrawers();
                } else
                {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        }
    }

    class SearchClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if (searchView == null) return;

            // The bar opens with an empty query, whatever was typed before.
            searchView.clearQuery();
            CharSequence text;

            // Tab 1 gets the all-videos hint, tab 0 the favorites hint, and any other tab an empty
            // hint.
            if (MyApplication.currentTab == 1)
            {
                text = getResources().getText(R.string.searchHintAllVideos);
            }
            else
            {
                text = "";
            }

            if (MyApplication.currentTab == 0)
            {
                text = getResources().getText(R.string.searchHintFavorites);
            }

            searchView.setSearchHint(text.toString());
            // The bar is shown and focused at once, so typing can start without another tap.
            searchView.setVisibility(View.VISIBLE);
            searchView.setSearchFocused(true);
        }
    }

    /**
     * Setting a listener makes the drawer title clickable, so taps on it are taken by the title
     * and do nothing.
     */
    class NoOpClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
        }
    }

    class MoveNewClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Index 0 asks to move to the newest entries. Indexes 1 to 5 in the other move
            // listeners stand for positions 1000 to 5000.
            showMoveDialog(0);
        }
    }

    class Move1000ClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            showMoveDialog(1);
        }
    }

    class Move2000ClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            showMoveDialog(2);
        }
    }

    class Move3000ClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            showMoveDialog(3);
        }
    }

    class Move4000ClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            showMoveDialog(4);
        }
    }

    class Move5000ClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            showMoveDialog(5);
        }
    }

    /**
     * Each return to the screen clears the search-visible flag, any pending stop request and a
     * leftover exit confirmation.
     */
    protected void onResume()
    {
        super.onResume();

        MyApplication.isSearchVisible = false;
        MyApplication.isStopRequested = false;
        exitConfirmed = false;
    }

    /**
     * Leaving the screen pauses a playing video. If the pause fails, the error is logged and the
     * app keeps running, unlike the other player calls here.
     */
    protected void onPause()
    {
        super.onPause();

        if (MyApplication.youTubePlayer != null && MyApplication.isPlaying)
        {
            try
            {
                MyApplication.youTubePlayer.pause();
                MyApplication.isPlaying = false;
            }
            catch (IllegalStateException e)
            {
                Log.e("mylog", "\u25a0\u25a0Error 2015");
            }
        }
    }

    protected void onDestroy()
    {
        // The banners and interstitial are destroyed before super. Shutdown runs last.
        if(bannerAd != null)
        {
           bannerAd.destroy();
        }

        if(MyApplication.interstitialAd != null)
        {
            MyApplication.interstitialAd.destroy();
        }

        // The static rectangle ad is also set to null, so a later loadMidBannerAd does not destroy
        // the same view a second time.
        if(midBannerAd != null)
        {
            midBannerAd.destroy();
            midBannerAd = null;
        }

        super.onDestroy();
        // Action 3 stops the playback service that playing a video started.
        startService(new Intent(this, com.lantebex.myservice.Mp3PlayerService.class).putExtra("action", 3));
        // Any toast still on screen is cancelled, so it does not outlive the activity.
        ToastHelper.cancelToast();
    }

    protected void onStop()
    {
        super.onStop();

        // -2 is only set once the install dialog has been shown. Any other value leaves the
        // process running.
        if(MyApplication.playerInitState == -2)
        {
            System.exit(0);
        }
    }

	private void initViews()
    {
        bannerLine = (LinearLayout) findViewById(R.id.linearlayout_banner_line);

        // initSearch has to come first, because hideSearch returns early while searchView is still
        // null.
        initSearch();

        hideSearch();

        setupPlayerDrawer();

        // The activity is published before the widgets are wired, because static code such as the
        // fullscreen listener and the dialogs reach it through this field.
        MyApplication.mainActivity = this;

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout_toolbar);
        // The settings drawer starts locked closed, and DrawerLockListener unlocks it only while
        // it is open.
        drawerLayout.setDrawerListener(new DrawerLockListener());
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        menuButton = (ImageView)findViewById(R.id.imageview_menu_button);
        menuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openDrawer();
            }
        });

        playBar = (LinearLayout)findViewById(R.id.linearlayout_play_bar);
        playButton = (ImageView)findViewById(R.id.image_view_play_bar_play_button);
        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                togglePlayback();
            }
        });

        goButton = (ImageView)findViewById(R.id.image_view_play_bar_go_button);
        goButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                scrollToCurrentTrack();
            }
        });

        statusButton = (ImageView)findViewById(R.id.image_view_play_bar_status_button);
        statusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cyclePlayMode();
            }
        });

        // The icon is set from the saved play mode, so the first press of the mode button moves on
        // to the correct next mode.
        if(statusButton != null)
        {
            if(MyApplication.playMode == MyApplication.modeNormal)
            {
                this.statusButton.setBackgroundResource(R.drawable.image_icon_playbar_sequence);
            }
            else if(MyApplication.playMode == MyApplication.modeShuffle)
            {
                this.statusButton.setBackgroundResource(R.drawable.image_icon_playbar_random);
            }
            else if(MyApplication.playMode == MyApplication.modeRepeatOne)
            {
                this.statusButton.setBackgroundResource(R.drawable.image_icon_playbar_loop);
            }
        }

        lastButton = (ImageView)findViewById(R.id.image_view_play_bar_last_button);
        lastButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                playPrevious();
            }
        });

        nextButton = (ImageView)findViewById(R.id.image_view_play_bar_next_button);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                playNext();
            }
        });

        playMusicButton = (ImageView)findViewById(R.id.image_view_play_bar_play_music);

        // The play bar widgets are shared so that static code in MyApplication can switch the play
        // icon, the spinner and the other buttons from player callbacks.
        MyApplication.playBarLayout = this.playBar;
        MyApplication.playPauseIcon = this.playButton;
        MyApplication.loadingSpinner = this.playMusicButton;

        MyApplication.goIcon = this.goButton;
        MyApplication.playModeIcon = this.statusButton;
        MyApplication.previousIcon = this.lastButton;
        MyApplication.nextIcon = this.nextButton;

        // When the play bar is turned off it is only hidden, and its buttons stay wired.
        if(!MyApplication.isPlayBarEnabled && playBar != null)
        {
            playBar.setVisibility(View.GONE);
        }

        fiveStarsItem = (LinearLayout)findViewById(R.id.LinearLayout_setting_five_stars);
        fiveStarsItem.setOnClickListener(new FiveStarsClickListener());

        contactUsItem = (LinearLayout)findViewById(R.id.LinearLayout_setting_contact_us);
        contactUsItem.setOnClickListener(new ContactUsClickListener());

        moreAppsItem = (LinearLayout)findViewById(R.id.LinearLayout_setting_more_apps);
        moreAppsItem.setOnClickListener(new MoreAppsClickListener());

        quitAppItem = (LinearLayout)findViewById(R.id.LinearLayout_setting_quit_app);
        quitAppItem.setOnClickListener(new QuitAppClickListener());

        shareItem = (LinearLayout)findViewById(R.id.LinearLayout_setting_share);
        shareItem.setOnClickListener(new ShareClickListener());

        moveNewItem = (LinearLayout)findViewById(R.id.LinearLayout_setting_move_new);
        moveNewItem.setOnClickListener(new MoveNewClickListener());

        // The move-to-new item is shown only while the new label feature is on.
        if(MyApplication.isNewLabelEnabled)
        {
            if(moveNewItem != null)
            {
                moveNewItem.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(moveNewItem != null)
            {
                moveNewItem.setVisibility(View.GONE);
            }
        }

        // Any pending scroll request from earlier is dropped when the views are rebuilt.
        MyApplication.pendingScrollIndex = -1;

        move1000Item = (LinearLayout)findViewById(R.id.LinearLayout_setting_move_1000);
        move1000Item.setOnClickListener(new Move1000ClickListener());

        if(move1000Item != null)
        {
            // A jump item shows only when jumps are on and maxJumpPosition reaches its threshold. A
            // maximum of 3000 shows the 1000, 2000 and 3000 items.
            if(MyApplication.isJumpEnabled && MyApplication.maxJumpPosition >= 1000)
            {
                move1000Item.setVisibility(View.VISIBLE);
            }
            else
            {
                move1000Item.setVisibility(View.GONE);
            }
        }

        move2000Item = (LinearLayout)findViewById(R.id.LinearLayout_setting_move_2000);
        move2000Item.setOnClickListener(new Move2000ClickListener());

        if(move2000Item != null)
        {
            if(MyApplication.isJumpEnabled && MyApplication.maxJumpPosition >= 2000)
            {
                move2000Item.setVisibility(View.VISIBLE);
            }
            else
            {
                move2000Item.setVisibility(View.GONE);
            }
        }

        move3000Item = (LinearLayout)findViewById(R.id.LinearLayout_setting_move_3000);
        move3000Item.setOnClickListener(new Move3000ClickListener());

        if(move3000Item != null)
        {
            if(MyApplication.isJumpEnabled && MyApplication.maxJumpPosition >= 3000)
            {
                move3000Item.setVisibility(View.VISIBLE);
            }
            else
            {
                move3000Item.setVisibility(View.GONE);
            }
        }

        move4000Item = (LinearLayout)findViewById(R.id.LinearLayout_setting_move_4000);
        move4000Item.setOnClickListener(new Move4000ClickListener());

        if(move4000Item != null)
        {
            if(MyApplication.isJumpEnabled && MyApplication.maxJumpPosition >= 4000)
            {
                move4000Item.setVisibility(View.VISIBLE);
            }
            else
            {
                move4000Item.setVisibility(View.GONE);
            }
        }

        move5000Item = (LinearLayout)findViewById(R.id.LinearLayout_setting_move_5000);
        move5000Item.setOnClickListener(new Move5000ClickListener());

        if(move5000Item != null)
        {
            if(MyApplication.isJumpEnabled && MyApplication.maxJumpPosition >= 5000)
            {
                move5000Item.setVisibility(View.VISIBLE);
            }
            else
            {
                move5000Item.setVisibility(View.GONE);
            }
        }

        drawerTitle = (TextView)findViewById(R.id.textview_drawer_title);
        drawerTitle.setOnClickListener(new NoOpClickListener());

        settingReturnButton = (ImageView)findViewById(R.id.imageview_setting_return);
        // The return icon in the drawer view toggles the player drawer through the same listener
        // used elsewhere.
        settingReturnButton.setOnClickListener(new PlayerDrawerClickListener());

        drawerMenuReturnButton = (ImageView)findViewById(R.id.imageview_drawer_menu_return);
        // The menu return icon toggles the settings drawer.
        drawerMenuReturnButton.setOnClickListener(new DrawerToggleClickListener());

        // The drawer title is shared so that code in MyApplication can change its text.
        MyApplication.titleText = drawerTitle;

        favoritesTab = (TextView)findViewById(R.id.textview_favorites_tab);
        // Both tab labels send their clicks to this activity's onClick.
        favoritesTab.setOnClickListener(this);

        allSoundsTab = (TextView)findViewById(R.id.textview_all_sounds_tab);
        allSoundsTab.setOnClickListener(this);

        favoritesBackground = (ImageView)findViewById(R.id.imageview_favorites_background);
        allSoundsBackground = (ImageView)findViewById(R.id.imageview_all_sounds_background);

        // The tab labels are shared so that code in MyApplication can reach them.
        MyApplication.favoritesTabText = favoritesTab;
        MyApplication.allSoundsTabText = allSoundsTab;
	}

    public void filterList(String query)
    {
        // Searching does nothing until the list adapter exists.
        if(MyApplication.tabListAdapter == null)
        {
            return;
        }

        // The adapter gets a cursor of matching sounds for each query, including an empty one, and
        // is told to redraw.
        MyApplication.tabListAdapter.swapCursor(MyApplication.songDatabase.searchSounds(query));
        MyApplication.tabListAdapter.notifyDataSetChanged();
    }

    public void selectTab(int whichTab)
    {
        // The old tab background shrinks into its centre over half a second, and the new one grows
        // out of its centre.
        ScaleAnimation animOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animOut.setDuration(500);
        ScaleAnimation animIn = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animIn.setDuration(500);

        // Both tabs are reset to unselected first. An index other than 0 or 1 leaves both
        // unselected with hidden backgrounds and does not change the fragment.
        this.favoritesTab.setTextColor(this.getResources().getColor(R.color.text_tab_unselected));
        this.allSoundsTab.setTextColor(this.getResources().getColor(R.color.text_tab_unselected));
        this.favoritesBackground.setVisibility(View.INVISIBLE);
        this.allSoundsBackground.setVisibility(View.INVISIBLE);

        switch(whichTab)
        {
            case 0:
                // The old background shrinks only when the tab actually changes. Selecting the
                // current tab again only plays the grow animation.
                if(MyApplication.currentTab == 1)
                {
                    this.allSoundsBackground.startAnimation(animOut);
                }

                this.favoritesTab.setTextColor(this.getResources().getColor(R.color.text_tab_selected));
                this.favoritesBackground.startAnimation(animIn);
                this.favoritesBackground.setVisibility(View.VISIBLE);
                // A new list fragment replaces the current one, even when the same tab is selected
                // again.
                showFragment(0);

                break;

            case 1:
                if(MyApplication.currentTab == 0)
                {
                    this.favoritesBackground.startAnimation(animOut);
                }

                this.allSoundsTab.setTextColor(this.getResources().getColor(R.color.text_tab_selected));
                this.allSoundsBackground.startAnimation(animIn);
                this.allSoundsBackground.setVisibility(View.VISIBLE);
                showFragment(1);

                break;

            default:
                break;
        }
    }

    private void showFragment(final int whichFragment)
    {
        FragmentTransaction fragmentTransaction;

        switch (whichFragment)
        {
            case 0: // 显示第一个fragment
                fragmentTransaction = fragmentManager.beginTransaction();
                favoritesFragment = new FavoritesFragment();
                // Each call builds a new fragment instance, so the list is rebuilt on every tab
                // selection.
                fragmentTransaction.replace(R.id.fragment_container, favoritesFragment).commit();
                // currentTab changes when the transaction is committed. The search hint and
                // refreshList read it to choose their text and cursor.
                MyApplication.currentTab = 0;
                break;

            case 1: // 显示第二个fragment
                fragmentTransaction = fragmentManager.beginTransaction();
                allSoundsFragment = new AllSoundsFragment();
                fragmentTransaction.replace(R.id.fragment_container, allSoundsFragment).commit();
                MyApplication.currentTab = 1;
                break;

            case 2: // 显示第yutube fragment
                fragmentTransaction = fragmentManager.beginTransaction();
                youtubeFragment = new YoutubeFragment();
                // The player fragment has its own container, so tab switches never remove it.
                // onCreate adds it once.
                fragmentTransaction.replace(R.id.fragment_container_youtube, youtubeFragment).commit();
                break;

            default:
                break;
        }
    }

    public void showMoveDialog(final int value)
    {
        com.orhanobut.dialogplus.DialogPlus dialog = com.orhanobut.dialogplus.DialogPlus.newDialog(MainActivity.this)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(R.layout.dialog_move_to_video))
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setOnDismissListener(new com.orhanobut.dialogplus.OnDismissListener() {
                    @Override
                    public void onDismiss(com.orhanobut.dialogplus.DialogPlus dialog)
                    {
                        // Every way of closing the dialog refreshes the ads. This restores the
                        // bottom banner that showMidBannerAd removed.
                        refreshAds();
                    }
                })
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(com.orhanobut.dialogplus.DialogPlus dialog, View view) {
                        TextView tv;

                        switch (view.getId())
                        {
                            case R.id.dialog_plus_no:
                                tv = (TextView)view;
                                tv.setTextColor(Color.WHITE);
                                tv.setBackgroundColor(getResources().getColor(R.color.dialog_confirm_button_pressed));
                                break;

                            case R.id.dialog_plus_yes:
                                tv = (TextView)view;
                                tv.setTextColor(Color.WHITE);
                                tv.setBackgroundColor(getResources().getColor(R.color.dialog_confirm_button_pressed));

                                // Pressing yes closes the drawers and selects tab 1, which
                                // replaces the list fragment with a new instance.
                                if (drawerLayout != null)
                                {
                                    drawerLayout.closeDrawers();
                                }

                                selectTab(1);
                                break;

                            default:
                                return;
                        }

                        dialog.dismiss();
                    }
                })
                .create();

        View v = dialog.getHolderView();
        TextView titleMessage = (TextView)v.findViewById(R.id.dialog_plus_title_message);
        TextView bodyMessage = (TextView)v.findViewById(R.id.dialog_plus_body_message);

        // These defaults are for the newest-entries item. A value outside 0 to 5 keeps them and
        // changes no position.
        String titleHint = getString(R.string.menuMoveNew);
        String bodyHint = getString(R.string.menuMoveVideo_0_body);

        MyApplication.pendingScrollIndex = -1;

        switch(value)
        {
            case 0:
                titleHint = getString(R.string.menuMoveNew);
                bodyHint = getString(R.string.menuMoveVideo_0_body);
                // The database position is set while the dialog is being built, before the user
                // answers.
                MyApplication.songDatabase.selectCategoryRow();
                break;

            case 1:
                titleHint = getString(R.string.menuMoveVideo1000);
                bodyHint = getString(R.string.menuMoveVideo_1_body);
                // Each of the values 1 to 5 sets the position to that value times 1000. For
                // example, 3 sets position 3000.
                MyApplication.songDatabase.setCurrentPosition(1000);
                break;

            case 2:
                titleHint = getString(R.string.menuMoveVideo2000);
                bodyHint = getString(R.string.menuMoveVideo_2_body);
                MyApplication.songDatabase.setCurrentPosition(2000);
                break;

            case 3:
                titleHint = getString(R.string.menuMoveVideo3000);
                bodyHint = getString(R.string.menuMoveVideo_3_body);
                MyApplication.songDatabase.setCurrentPosition(3000);
                break;

            case 4:
                titleHint = getString(R.string.menuMoveVideo4000);
                bodyHint = getString(R.string.menuMoveVideo_4_body);
                MyApplication.songDatabase.setCurrentPosition(4000);
                break;

            case 5:
                titleHint = getString(R.string.menuMoveVideo5000);
                bodyHint = getString(R.string.menuMoveVideo_5_body);
                MyApplication.songDatabase.setCurrentPosition(5000);
                break;

            default:
                break;
        }

        // The title and body are set only if the layout has those text views.
        if(titleMessage != null)
        {
            titleMessage.setText(titleHint);
        }

        if(bodyMessage != null)
        {
            bodyMessage.setText(bodyHint);
        }

        // The rectangle ad is placed through the static activity reference, before the dialog is
        // shown.
        MyApplication.mainActivity.showMidBannerAd(v);

        try
        {
            dialog.show();
        }
        catch(OutOfMemoryError e)
        {
            // Running out of memory while showing the dialog ends the activity and the process.
            Log.e("mylog", "\u25a0\u25a0Error 8001");

            if(MyApplication.mainActivity != null)
            {
                MyApplication.mainActivity.finish();
            }

            System.exit(0);
        }
    }

    public void loadBannerAd()
    {
        // Without a network, or while ads are turned off, nothing loads and bannerShowing keeps
        // its value.
        if (!isNetworkAvailable()) return;

        if(bannerAdContainer == null)
        {
            bannerAdContainer = (LinearLayout)findViewById(R.id.linearlayout_banner_ad);
        }
        if(bannerAdContainer == null) return;

        bannerAdContainer.setVisibility(View.VISIBLE);

        // The old banner is destroyed. The container was already emptied by hideBannerAd or
        // showMidBannerAd.
        if (bannerAd != null)
        {
           // The old banner is destroyed before a new one is built, so at most one bottom banner
           // exists at a time.
           bannerAd.destroy();
           bannerAd = null;
        }

        // Tablets, with a diagonal of seven inches or more, get the 90 height banner, and phones
        // the 50 height one.
        if (isPhoneScreen)
        {
            bannerAd = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        } else
        {
            bannerAd = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        }

        bannerAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded(Ad ad)
            {
                // When the banner loads, showBannerAd shows it if the ad timer is on and removes
                // it otherwise.
                showBannerAd();
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                // A click counts like an error, so the next onInterstitialClosed loads a fresh
                // banner instead of putting back the clicked one.
                bannerError = true;
            }

            @Override
            public void onError(Ad ad, AdError adError)
            {
                // A failed banner is taken out of the container. bannerError makes the next
                // restore load a new one.
                bannerError = true;
                hideBannerAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {}
        });

        try
        {
            // The banner is added before it loads, so it appears once filled. An exception here is
            // ignored, and the flags below are still set.
            bannerAdContainer.addView(bannerAd);
            bannerAd.loadAd();
        }
        catch(Exception e) {}

        // bannerShowing tells onInterstitialClosed that a banner was just added. bannerError is
        // cleared after the load starts, so a later error callback sets it again.
        bannerShowing = true;
        bannerError = false;
    }

    public void showBannerAd()
    {
        if(bannerAdContainer == null)
        {
            return;
        }

        // While the ad timer is off, a loaded banner is removed from the container instead of
        // being shown.
        if (MyApplication.isAdTimerEnabled)
        {
            try
            {
                bannerAdContainer.setVisibility(View.VISIBLE);
            }
            catch(Exception e)
            {
                Log.e("mylog", "\u25a0\u25a0Error 2004");
            }
        }
        else
        {
            hideBannerAd();
        }
    }

    public void hideBannerAd()
    {
        if(bannerAdContainer == null)
        {
            return;
        }

        try
        {
            // Only the views are removed. The AdView stays in bannerAd, so onInterstitialClosed
            // can add it back without reloading.
            bannerAdContainer.removeAllViews();
        }
        catch(Exception e)
        {
            Log.e("mylog", "\u25a0\u25a0Error 2004");
        }
    }

    /**
     * The common path that restores the bottom banner after an interstitial, a dialog, or the
     * player closing. It either loads a new banner or puts back the existing valid one.
     */
    public void onInterstitialClosed()
    {
        bannerShowing = false;
        // The ad timer is switched on here so that showBannerAd shows, rather than hides, a banner
        // that loads after this point.
        MyApplication.isAdTimerEnabled = true;

        // While an ad is flagged as showing, only the two values above change.
        if(MyApplication.isAdShowing)          //如果广告显示中
        {
            return;
        }

        // Emptying the container first lets the existing banner be added again below, since a view
        // that already has a parent cannot be added again.
        hideBannerAd();

        // A banner is loaded when none exists, when it has expired, or after an error or click.
        // For example, after an error loadBannerAd runs, sets bannerShowing, and the check below
        // returns.
        if (bannerAd != null)
        {
            if (bannerAd.isAdInvalidated() || this.bannerError)
            {
                loadBannerAd();
            }
        }
        else
        {
            loadBannerAd();
        }

        if (bannerShowing)
        {
            return;
        }

        // Otherwise the valid banner already held is added back and made visible.
        if (MyApplication.isAdTimerEnabled && bannerAd != null)
        {
            try
            {
                bannerAdContainer.addView(bannerAd);
                bannerAdContainer.setVisibility(View.VISIBLE);
            }
            catch(Exception e)
            {
                Log.e("mylog", "\u25a0\u25a0Error 2004");
            }
        }
    }

    public void openMarketSearch()
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market link opens the store app's search for the publisher's apps.
        Uri data = Uri.parse("market://search?q=pub:ExampleDeveloper");

        intent.setData(data);

        try
        {
            startActivity(intent);
        }
        catch(Exception e)
        {
            Log.e("mylog", "\u25a0\u25a0Error 2005");
            // If no store app handles the market link, a failure toast is shown instead of
            // crashing.
            LinkFailedToast toast = new LinkFailedToast(this);
            toast.showImageToast(this.getString(R.string.link_failed), R.drawable.icon_cry1);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The player drawer's state is read before the fullscreen check, from the drawer stored by
        // setupPlayerDrawer.
        boolean isOpen = MyApplication.drawerLayout.isDrawerOpen(Gravity.RIGHT);

        // Back is handled in this order: leave fullscreen, close the player drawer, close the
        // settings drawer, and only then show the exit dialog.
        if(MyApplication.isFullscreen)
        {
            if (MyApplication.youTubePlayer != null)
            {
                try
                {
                    MyApplication.youTubePlayer.setFullscreen(false);
                }
                catch(IllegalStateException e)
                {
                    Log.e("mylog", "\u25a0\u25a0Error 2002");
                    finish();
                    System.exit(0);
                }
            }

            return;
        }

        if (isOpen)
        {
            // Closing the player this way clears playingId and the list highlight, as the player
            // return button does.
            MyApplication.drawerLayout.closeDrawers();
            MyApplication.playingId = -1;
            MyApplication.updateListHighlight();
            return;
        }

        if (drawerLayout.isDrawerOpen(Gravity.START))
        {
            if (drawerLayout != null)
            {
                drawerLayout.closeDrawers();
            }

            return;
        }

        // With nothing else to close, the exit dialog decides whether the activity finishes.
        showExitDialog();
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.textview_favorites_tab:
                // The search bar is hidden and its query cleared before the new tab loads.
                hideSearch();
                selectTab(0);
                break;

            case R.id.textview_all_sounds_tab:
                hideSearch();
                selectTab(1);
                break;

            default:
                return;
        }

        // Only clicks on the two tabs reach the all-apps dialog counter. Other views return before
        // it.
        countTabClick();
    }

    public static boolean isNetworkAvailable()
    {
        boolean isAvailable = false;
        // A network counts only if an active one exists and reports itself both connected and
        // available.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable())
        {
            isAvailable = true;
        }

        // When isAdDisabled is set, this reports no network whatever the real state, which stops
        // all ad loads.
        if(MyApplication.isAdDisabled)
        {
            isAvailable = false;
        }

        return isAvailable;
    }

    public void showFiveStarsDialog()
    {
        // The dialog is built on the static activity reference, so it can be opened from any code
        // that can reach it.
        com.orhanobut.dialogplus.DialogPlus dialog = com.orhanobut.dialogplus.DialogPlus.newDialog(MyApplication.mainActivity)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(R.layout.dialog_five_stars_new))
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setOnDismissListener(new com.orhanobut.dialogplus.OnDismissListener() {
                    @Override
                    public void onDismiss(com.orhanobut.dialogplus.DialogPlus dialog) {}
                })
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(com.orhanobut.dialogplus.DialogPlus dialog, View view) {
                        TextView tv;

                        switch (view.getId())
                        {
                            case R.id.dialog_plus_no:
                                tv = (TextView)view;
                                tv.setTextColor(Color.WHITE);
                                tv.setBackgroundColor(getResources().getColor(R.color.dialog_confirm_button_pressed));
                                break;

                            case R.id.dialog_plus_yes:
                                tv = (TextView)view;
                                tv.setTextColor(Color.WHITE);
                                tv.setBackgroundColor(MyApplication.mainActivity.getResources().getColor(R.color.dialog_confirm_button_pressed));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Pressing yes opens the store details page for the app the share
                                // link points to. If no store app is installed, the error is only
                                // logged.
                                Uri data = Uri.parse("market://details?id=com.example.enkaplayer");

                                intent.setData(data);
                                try
                                {
                                    startActivity(intent);
                                }
                                catch(ActivityNotFoundException e)
                                {
                                    Log.e("mylog", "\u25a0\u25a0Error 2003");
                                }
                                break;

                            default:
                                return;
                        }

                        // Both buttons dismiss the dialog after the pressed colours are applied.
                        // Taps elsewhere in it do nothing.
                        dialog.dismiss();
                    }
                })
                .create();

        try
        {
            dialog.show();
        }
        catch(OutOfMemoryError e)
        {
            Log.e("mylog", "\u25a0\u25a0Error 2012");
            finish();
            System.exit(0);
        }
    }

	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The screen stays on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without the song database the app cannot work, so the activity and the process end at
        // once.
        if(MyApplication.songDatabase == null)
        {
            finish();
            System.exit(0);
        }

        // The database is pointed at this activity, so its later work uses the current screen.
        MyApplication.songDatabase.context = this;
        fragmentManager = getSupportFragmentManager();
        // This must be set before loadMidBannerAd below, because isNetworkAvailable reads it.
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // The screen size is measured before any banner is built, because loadBannerAd uses
        // isPhoneScreen to pick its height.
        detectScreenSize();
        initViews();

        // The tab must be selected before the player fragment is added, because selectTab sets
        // currentTab, which search and refresh read.
        selectTab(1);
        showFragment(2);
        // The rectangle ad is loaded early so the first dialog can have one.
        loadMidBannerAd();
        // If no interstitial is ready, this runs onInterstitialClosed at once, which loads the
        // bottom banner.
        showInterstitialAd();

        MyApplication.loadNoNeedHint();

        // The rating and more-apps settings are loaded only while their prompts are still on.
        if(MyApplication.rateAppDialogOn)
        {
            MyApplication.loadRateSettings();
        }

        if(MyApplication.moreAppDialogOn)
        {
            MyApplication.loadMoreAppSetting();
        }

        MyApplication.loadAllAppSettings();
        // The more-apps list is built last. Only the all-apps dialog reads it, and that opens
        // after tab clicks.
        buildMoreAppsList();
    }

    private void buildMoreAppsList()
    {
        moreAppsList = new ArrayList<Map<String, Object>>();
        HashMap<String, Object> map;

        // The loop runs over the icon array, so relatedAppPackages must have at least as many
        // entries.
        for(int i=0; i < MyApplication.appIconResIds.length; i++)
        {
            // The package that the share and rating links point to is left out of the grid.
            if(MyApplication.relatedAppPackages[i].equals("com.example.enkaplayer")) continue;

            map = new HashMap<String, Object>();
            map.put("icon", MyApplication.appIconResIds[i]);
            map.put("package", MyApplication.relatedAppPackages[i]);
            moreAppsList.add(map);
        }
    }

    /**
     * Maps the five answer buttons to ratings 1 to 5. Each dismisses the dialog after
     * handleRateResult, so the dismiss listener sees the result.
     */
    class AutoRateDialogClickListener implements com.orhanobut.dialogplus.OnClickListener
    {
        @Override
        public void onClick(com.orhanobut.dialogplus.DialogPlus dialog, View view)
        {
            TextView tv;

            switch (view.getId())
            {
                case R.id.dialog_auto_rate_app_a1:
                    tv = (TextView)view;
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundColor(MyApplication.mainActivity.getResources().getColor(R.color.dialog_confirm_button_pressed));
                    handleRateResult(1);
                    break;

                case R.id.dialog_auto_rate_app_a2:
                    tv = (TextView)view;
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundColor(MyApplication.mainActivity.getResources().getColor(R.color.dialog_confirm_button_pressed));
                    handleRateResult(2);
                    break;

                case R.id.dialog_auto_rate_app_a3:
                    tv = (TextView)view;
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundColor(MyApplication.mainActivity.getResources().getColor(R.color.dialog_confirm_button_pressed));
                    handleRateResult(3);
                    break;

                case R.id.dialog_auto_rate_app_a4:
                    tv = (TextView)view;
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundColor(MyApplication.mainActivity.getResources().getColor(R.color.dialog_confirm_button_pressed));
                    handleRateResult(4);
                    break;

                case R.id.dialog_auto_rate_app_a5:
                    tv = (TextView)view;
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundColor(MyApplication.mainActivity.getResources().getColor(R.color.dialog_confirm_button_pressed));
                    handleRateResult(5);
                    break;

                default:
                    return;
            }

            dialog.dismiss();
        }
    }

    public void showAutoRateDialog()
    {
        // Shown once from the exit path. A good rating opens the store rating dialog when this one
        // closes.
        com.orhanobut.dialogplus.DialogPlus dialog = com.orhanobut.dialogplus.DialogPlus.newDialog(MyApplication.mainActivity)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(R.layout.dialog_auto_rate_app))
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setOnDismissListener(new com.orhanobut.dialogplus.OnDismissListener()
                {
                    @Override
                    public void onDismiss(com.orhanobut.dialogplus.DialogPlus dialog)
                    {
                        // The flag is cleared before the next dialog opens, so dismissing that one
                        // cannot chain again. A cancel or a low rating ends here.
                        if(MyApplication.goodRatingGiven)
                        {
                            MyApplication.goodRatingGiven = false;
                            showFiveStarsDialog();
                        }
                    }
                })
                .setOnClickListener(new AutoRateDialogClickListener())
                .create();

        try
        {
            dialog.show();
        }
        catch(OutOfMemoryError e)
        {
            Log.e("mylog", "\u25a0\u25a0Error 2013");
            finish();
            System.exit(0);
        }
    }

    private void handleRateResult(int rate)
    {
        // Ratings at or above goodRatingThreshold mark a good result, and closing the dialog then opens
        // the store rating dialog. Lower ratings show a toast only.
        if(rate >= MyApplication.goodRatingThreshold)
        {
            MyApplication.goodRatingGiven = true;
            return;
        }

        // With a threshold of 4, for example, ratings 4 and 5 mark a good result and ratings 1 to
        // 3 show the toast.
        MyApplication.goodRatingGiven = false;

        Toast.makeText(this, R.string.rate_dialog_result_not_good, Toast.LENGTH_LONG).show();
    }

    public void showMoreAppsDialog()
    {
        // Pressing yes opens the store search for the publisher's apps, and pressing no just
        // closes the dialog.
        com.orhanobut.dialogplus.DialogPlus dialog = com.orhanobut.dialogplus.DialogPlus.newDialog(MyApplication.mainActivity)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(R.layout.dialog_auto_more_app))
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setOnDismissListener(new com.orhanobut.dialogplus.OnDismissListener() {
                    @Override
                    public void onDismiss(com.orhanobut.dialogplus.DialogPlus dialog) {}
                })
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(com.orhanobut.dialogplus.DialogPlus dialog, View view) {
                        TextView tv;

                        switch (view.getId())
                        {
                            case R.id.dialog_plus_no:
                                tv = (TextView)view;
                                tv.setTextColor(Color.WHITE);
                                tv.setBackgroundColor(getResources().getColor(R.color.dialog_confirm_button_pressed));
                                break;

                            case R.id.dialog_plus_yes:
                                tv = (TextView)view;
                                tv.setTextColor(Color.WHITE);
                                tv.setBackgroundColor(MyApplication.mainActivity.getResources().getColor(R.color.dialog_confirm_button_pressed));
                                openMarketSearch();
                                break;

                            default:
                                return;
                        }

                        dialog.dismiss();
                    }
                }).create();

        try
        {
            dialog.show();
        }
        catch(OutOfMemoryError e)
        {
            Log.e("mylog", "\u25a0\u25a0Error 2014");
            finish();
            System.exit(0);
        }
    }

    public void showEnableYoutubeDialog()
    {
        // Offered when the player drawer opens after the player failed to initialize for a reason
        // other than the network.
        com.orhanobut.dialogplus.DialogPlus dialog = com.orhanobut.dialogplus.DialogPlus.newDialog(MyApplication.mainActivity)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(R.layout.dialog_enable_youtube))
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setOnDismissListener(new com.orhanobut.dialogplus.OnDismissListener() {
                    @Override
                    public void onDismiss(com.orhanobut.dialogplus.DialogPlus dialog) {}
                })
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(com.orhanobut.dialogplus.DialogPlus dialog, View view) {
                        TextView tv;

                        switch (view.getId())
                        {
                            case R.id.dialog_plus_no:
                                tv = (TextView) view;
                                tv.setTextColor(Color.WHITE);
                                tv.setBackgroundColor(getResources().getColor(R.color.dialog_confirm_button_pressed));
                                break;

                            case R.id.dialog_plus_yes:
                                tv = (TextView) view;
                                tv.setTextColor(Color.WHITE);
                                tv.setBackgroundColor(getResources().getColor(R.color.dialog_confirm_button_pressed));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Pressing yes opens the store page of the player app. If no store
                                // app is installed, the error is only logged.
                                Uri data = Uri.parse("market://details?id=com.google.android.youtube");

                                intent.setData(data);
                                try
                                {
                                    startActivity(intent);
                                }
                                catch(ActivityNotFoundException e)
                                {
                                    Log.e("mylog", "\u25a0\u25a0Error 2018");
                                }
                                break;

                            default:
                                return;
                        }

                        dialog.dismiss();
                    }
                })
                .create();

        try
        {
            dialog.show();
            // playerInitState -2 marks that the user was sent to install the player app. onStop then
            // ends the process so that it restarts fresh on return.
            MyApplication.playerInitState = -2;
            return;
        }
        catch(OutOfMemoryError e)
        {
            Log.e("mylog", "\u25a0\u25a0Error 2016");
            finish();
            System.exit(0);
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    public void initSearch()
    {
        // Without the search view in the layout, none of the search listeners are wired.
        searchView = (FloatingSearchView)findViewById(R.id.floating_search_view);
        if (searchView == null) return;

        searchButton = (ImageView) findViewById(R.id.imageview_search_button);
        searchTitle = (TextView) findViewById(R.id.textview_search_title);

        // The search button and the title share one behaviour, and both are wired only when both
        // views exist.
        if (searchButton != null && searchTitle != null)
        {
            searchButton.setOnClickListener(new SearchClickListener());
            searchTitle.setOnClickListener(new SearchClickListener());
        }

        searchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener()
        {
            @Override
            public void onActionMenuItemSelected(MenuItem item)
            {
                if (item.getItemId() == R.id.voice_search)
                {
                    // The voice item does nothing when no speech recognizer is installed.
                    if (hasSpeechRecognizer())
                    {
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        // Request code 0 is the one onActivityResult checks for.
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        searchView.setOnLeftMenuClickListener(new FloatingSearchView.OnLeftMenuClickListener()
        {
            @Override
            public void onMenuClosed()
            {
                if (searchView == null) return;
                // Closing the left menu only hides the bar. The query and the filtered list are
                // left as they are.
                searchView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onMenuOpened() {}
        });

        searchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener()
        {
            @Override
            public void onHomeClicked()
            {
                if (searchView == null) return;
                // The home action hides the bar and reloads the current tab's full list.
                hideSearch();
                refreshList();
            }
        });

        searchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener()
        {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery)
            {
                // A non-empty query is trimmed before filtering, so "  rock " searches for "rock".
                // Every change, including clearing the text, runs filterList.
                MyApplication.searchQuery = newQuery;
                if (MyApplication.searchQuery.length() > 0)
                {
                    MyApplication.searchQuery = MyApplication.searchQuery.trim();
                }

                filterList(MyApplication.searchQuery);
            }
        });

        searchView.setOnClearSearchActionListener(new FloatingSearchView.OnClearSearchActionListener()
        {
            @Override
            public void onClearSearchClicked() {}
        });

        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener()
        {
            @Override
            public void onFocusCleared()
            {
                if (searchView == null) return;

                // Losing focus hides the bar only when the query is empty. With text in it, the
                // bar stays up next to the filtered results.
                if (searchView.getQuery().length() == 0)
                {
                    hideSearch();
                }
            }

            @Override
            public void onFocus() {}
        });
    }

    boolean hasSpeechRecognizer()
    {
        PackageManager pm = getPackageManager();
        // The result is true when at least one installed activity handles speech recognition.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

        if (activities.size() > 0)
        {
            return true;
        }

        return false;
    }

    public void hideSearch()
    {
        if(searchView == null)  return;

        searchView.setVisibility(View.INVISIBLE);
        // The bar is unfocused and emptied, and the shared query is reset, so later list loads are
        // not filtered.
        searchView.setSearchFocused(false);
        searchView.clearQuery();

        MyApplication.searchQuery = "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The first recognized phrase is used as the search text.
        if (requestCode == 0 && resultCode == RESULT_OK)
        {
            ArrayList<String> recognizedTexts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The search bar is focused and given the recognized text, as if the user had typed
            // it.
            searchView.setSearchFocused(true);
            searchView.setSearchText(recognizedTexts.get(0));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the current tab's list without a filter. Nothing happens until the list adapter
     * exists.
     */
    public void refreshList()
    {
        if(MyApplication.tabListAdapter == null)
		{
			return;
		}

        MyApplication.searchQuery = "";

        if (MyApplication.currentTab == 1)
        {
            // Tab 1 reloads the enabled sounds and tab 0 the favorites. Any other tab keeps the
            // current cursor but still redraws.
            MyApplication.tabListAdapter.swapCursor(MyApplication.songDatabase.loadEnabledCursor());
        }

        if (MyApplication.currentTab == 0)
        {
            MyApplication.tabListAdapter.swapCursor(MyApplication.songDatabase.loadFavoritesCursor());
        }

        MyApplication.tabListAdapter.notifyDataSetChanged();
    }

    /**
     * The check box, its check image and the do-not-remind text all toggle the same flag. A shown
     * check mark means allAppAdDialogOn is false, and that is saved when the dialog closes.
     */
    class AllAppsDialogClickListener implements com.orhanobut.dialogplus.OnClickListener
    {
        @Override
        public void onClick(com.orhanobut.dialogplus.DialogPlus dialog, View view)
        {
            View checkView;
            TextView tv;

            switch (view.getId())
            {
                case R.id.image_dialog_hint_box:
                    checkView = dialog.findViewById(R.id.image_dialog_hint_checked);

                    if(MyApplication.allAppAdDialogOn)
                    {
                        checkView.setBackgroundResource(R.drawable.image_dialog_hint_yes);
                        MyApplication.allAppAdDialogOn = false;
                    }
                    else
                    {
                        checkView.setBackground(null);
                        MyApplication.allAppAdDialogOn = true;
                    }
                    break;

                case R.id.image_dialog_hint_checked:
                    if(MyApplication.allAppAdDialogOn)
                    {
                        view.setBackgroundResource(R.drawable.image_dialog_hint_yes);
                        MyApplication.allAppAdDialogOn = false;
                    }
                    else
                    {
                        view.setBackground(null);
                        MyApplication.allAppAdDialogOn = true;
                    }
                    break;

                case R.id.dialog_exit_no_remind_again:
                    checkView = dialog.findViewById(R.id.image_dialog_hint_checked);

                    if(MyApplication.allAppAdDialogOn)
                    {
                        checkView.setBackgroundResource(R.drawable.image_dialog_hint_yes);
                        MyApplication.allAppAdDialogOn = false;
                    }
                    else
                    {
                        checkView.setBackground(null);
                        MyApplication.allAppAdDialogOn = true;
                    }
                    break;

                case R.id.dialog_plus_yes:
                    tv = (TextView)view;
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundColor(MyApplication.mainActivity.getResources().getColor(R.color.dialog_confirm_button_pressed));

                    // Only the yes button dismisses the dialog from here. The toggles leave it
                    // open.
                    dialog.dismiss();
                    break;

                default:
                    return;
            }
        }
    }

    public void showAllAppsDialog()
    {
        com.orhanobut.dialogplus.DialogPlus dialog = com.orhanobut.dialogplus.DialogPlus.newDialog(MyApplication.mainActivity)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(R.layout.dialog_all_apps_ad))
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setOnDismissListener(new com.orhanobut.dialogplus.OnDismissListener() {
                    @Override
                    public void onDismiss(com.orhanobut.dialogplus.DialogPlus dialog) {
                        // Only the turned-off state is saved. Leaving the box unchecked saves
                        // nothing.
                        if(!MyApplication.allAppAdDialogOn)
                        {
                            MyApplication.setAllAppAdDialogOn(false);
                        }
                    }
                })
                .setOnClickListener(new AllAppsDialogClickListener())
                .create();

        View v = dialog.getHolderView();
        GridView gridView = (GridView)v.findViewById(R.id.gridview_all_apps);

        // Each grid cell shows only the icon of its entry in moreAppsList.
        SimpleAdapter adapter = new SimpleAdapter(this,
                moreAppsList,
                R.layout.gridview_all_apps_item,
                new String[] { "icon" },
                new int[] { R.id.grid_icon });

        gridView.setAdapter(adapter);
        final String marketDetailsPrefix = "market://details?id=";

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The clicked position indexes the same list the adapter shows, so each icon opens
                // its own store details page.
                String url = marketDetailsPrefix + moreAppsList.get(i).get("package");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse(url);

                intent.setData(data);
                try
                {
                    startActivity(intent);
                }
                catch(ActivityNotFoundException e)
                {
                    Log.e("mylog", "\u25a0\u25a0Error 2019");
                }
            }
        });

        try
        {
            dialog.show();
        }
        catch(OutOfMemoryError e)
        {
            Log.e("mylog", "\u25a0\u25a0Error 2017");
            // Running out of memory also turns this dialog off for good before the process exits,
            // so it is not tried again.
            MyApplication.setAllAppAdDialogOn(false);

            if(MyApplication.mainActivity != null)
            {
                MyApplication.mainActivity.finish();
            }

            System.exit(0);
        }
    }

    public void countTabClick()
    {
        // Once the user has chosen not to be reminded, tab clicks are no longer counted.
        if(!MyApplication.allAppAdDialogOn) return;

        MyApplication.tabClickCount++;
        MyApplication.saveTabClickCount(MyApplication.tabClickCount);

        // The due flag is worked out again on each counted click.
        MyApplication.isAllAppsDialogDue = false;

        if(MyApplication.tabClickCount >= MyApplication.tabClickLimit)
        {
            // The dialog comes due once the count has reached the limit and is one past a multiple
            // of it. With a limit of 5, the counts 6, 11, 16 and so on show it.
            if((MyApplication.tabClickCount % MyApplication.tabClickLimit) == 1)
            {
                MyApplication.isAllAppsDialogDue = true;
            }
        }

        if(MyApplication.isAllAppsDialogDue)
        {
            showAllAppsDialog();
        }
    }
	
	public void detectScreenSize()
    {
        this.isPhoneScreen = true;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels divided by dots per inch give the physical size in inches. For example, 1080 by
        // 1920 pixels at 420 dpi gives about 2.57 by 4.57 inches, a 5.24-inch diagonal, which
        // counts as a phone.
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;
        double d = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

        // A diagonal of seven inches or more is treated as a tablet.
        if (d >= 7)
        {
            this.isPhoneScreen = false;
        }
    }

    public void loadMidBannerAd()
    {
        if(MyApplication.isAdShowing)          //如果广告显示中
        {
            return;
        }

        // The loaded flag is cleared before the network check, so going offline also stops any
        // earlier ad from being placed.
        this.midBannerLoaded = false;

        if(!isNetworkAvailable())
        {
            return;
        }

        // The previous rectangle ad is destroyed before a new one is built.
        if(midBannerAd != null) midBannerAd.destroy();
        midBannerAd = new AdView(this, "YOUR_MID_BANNER_PLACEMENT_ID", AdSize.RECTANGLE_HEIGHT_250);

        midBannerAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded(Ad ad)
            {
                midBannerLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                midBannerLoaded = false;
                midBannerError = true;
            }

            @Override
            public void onError(Ad ad, AdError adError)
            {
                midBannerLoaded = false;
                midBannerError = true;
            }

            @Override
            public void onLoggingImpression(Ad ad) {}
        });

        // The ad loads without a parent view, and showMidBannerAd moves it into a dialog later.
        midBannerAd.loadAd();
        midBannerError = false;
    }

    public void showMidBannerAd(View v)
    {
        if(MyApplication.isAdShowing)
        {
            return;
        }

        if(v == null)
        {
            return;
        }

        // Each loaded ad can be placed once. The flag is consumed even if the containers below
        // turn out to be missing.
        if(!midBannerLoaded)
        {
            return;
        }
        else
        {
            midBannerLoaded = false;
        }

        midBannerLayout = (LinearLayout)v.findViewById(R.id.linearlayout_mid_banner_all_layout);
        midBannerContainer = (LinearLayout)v.findViewById(R.id.linearlayout_mid_banner_container);

        if(midBannerLayout == null || midBannerContainer == null)
        {
            return;
        }

        // The bottom banner is removed while the dialog shows the rectangle ad. refreshAds on
        // dismiss brings it back.
        if(bannerAdContainer != null)
        {
            bannerAdContainer.removeAllViews();
        }

        midBannerLayout.setVisibility(View.VISIBLE);
        // Any views left in the dialog's container are cleared before the ad is added.
        midBannerContainer.removeAllViews();

        if(midBannerAd != null)
        {
            try
            {
                // Adding a view that still has a parent, such as an ad left in an earlier dialog,
                // throws IllegalStateException. The error is logged and the ad is not shown.
                midBannerContainer.addView(midBannerAd);
            }
            catch(IllegalStateException e)
            {
                Log.e("mylog", "\u25a0\u25a0Error 2007");
            }
        }
    }

    public void openDrawer()
    {
        if (drawerLayout != null)
        {
            // Used by the menu button. The settings drawer's listener unlocks it once it is open.
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    public void refreshAds()
    {
        if(MyApplication.isAdShowing)
        {
            return;
        }

        // This reloads the rectangle ad and restores the bottom banner, unless an ad is flagged as
        // showing.
        loadMidBannerAd();
        onInterstitialClosed();
    }

    public void refreshMidBannerIfNeeded()
    {
        // With no rectangle ad yet, nothing loads here. loadMidBannerAd from onCreate or
        // refreshAds creates one.
        if(midBannerAd == null) return;

        // The ad is reloaded only when it has expired or its last load failed or was clicked. A
        // valid ad is kept.
        if (midBannerAd.isAdInvalidated() || this.midBannerError)
        {
            loadMidBannerAd();
        }
    }
}
