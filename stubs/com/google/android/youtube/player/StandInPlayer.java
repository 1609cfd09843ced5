// Stand-in for the YouTube Android Player API (not available here), so the app runs under Robolectric.
// Logs each call (tag "YouTubeStandIn") and posts listener callbacks to the main looper.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

public class StandInPlayer implements YouTubePlayer
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaybackEventListener playback;
    private PlayerStateChangeListener state;
    private OnFullscreenListener fullscreen;
    private String videoId;
    private boolean released;
    private boolean playing;
    private long playedMs;
    private long startedAt;

    private void check(String call)
    {
        Log.d("YouTubeStandIn", call);
        if (released)
        {
            throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }

    private void setPlaying(boolean on)
    {
        long now = SystemClock.uptimeMillis();
        if (playing)
        {
            playedMs += now - startedAt;
        }
        playing = on;
        startedAt = now;
    }

    /** Runs r on the main looper if the player is still live. */
    private void post(Runnable r)
    {
        handler.post(() -> {
            if (!released)
            {
                r.run();
            }
        });
    }

    public void setFullscreenControlFlags(int flags) { check("setFullscreenControlFlags " + flags); }

    public void setShowFullscreenButton(boolean show) { check("setShowFullscreenButton " + show); }

    public void setPlaybackEventListener(PlaybackEventListener l) { check("setPlaybackEventListener"); playback = l; }

    public void setPlayerStateChangeListener(PlayerStateChangeListener l) { check("setPlayerStateChangeListener"); state = l; }

    public void setOnFullscreenListener(OnFullscreenListener l) { check("setOnFullscreenListener"); fullscreen = l; }

    public void setFullscreen(boolean on)
    {
        check("setFullscreen " + on);
        post(() -> { if (fullscreen != null) fullscreen.onFullscreen(on); });
    }

    public void loadVideo(String id)
    {
        check("loadVideo " + id);
        videoId = id;
        playedMs = 0;
        playing = false;
        setPlaying(true);
        // All load callbacks arrive together in one main-looper task with no onBuffering in
        // between, whereas a real player reports them as the video actually loads.
        post(() -> {
            if (state != null)
            {
                state.onLoading();
                state.onLoaded(id);
                state.onVideoStarted();
            }
            if (playback != null) playback.onPlaying();
        });
    }

    public void play()
    {
        check("play");
        setPlaying(true);
        post(() -> { if (playback != null) playback.onPlaying(); });
    }

    public void pause()
    {
        check("pause");
        setPlaying(false);
        post(() -> { if (playback != null) playback.onPaused(); });
    }

    public void release()
    {
        check("release");
        setPlaying(false);
        released = true;
    }

    public int getCurrentTimeMillis()
    {
        check("getCurrentTimeMillis");
        // Counts main-looper uptime spent playing since the last loadVideo, not the position of an
        // actual stream as the real player does.
        setPlaying(playing);
        return (int) playedMs;
    }

    public String getVideoId()
    {
        return videoId;
    }

    /** For tests: the video plays to its end. */
    public void endVideo()
    {
        check("endVideo");
        setPlaying(false);
        post(() -> { if (state != null) state.onVideoEnded(); });
    }

    /** For tests: the video fails with the given reason. */
    public void fail(ErrorReason reason)
    {
        check("fail " + reason);
        setPlaying(false);
        post(() -> { if (state != null) state.onError(reason); });
    }
}
