// Stand-in for the YouTube Android Player API (not available here), so the app runs under Robolectric.
package com.google.android.youtube.player;

public interface YouTubePlayer
{
    int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;

    /**
     * This stub lists only four reasons; the real ErrorReason has more, such as
     * EMBEDDING_DISABLED.
     */
    enum ErrorReason
    {
        NETWORK_ERROR, NOT_PLAYABLE, INTERNAL_ERROR, UNKNOWN
    }

    interface Provider
    {
        void initialize(String key, OnInitializedListener listener);
    }

    interface OnInitializedListener
    {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener
    {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener
    {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface OnFullscreenListener
    {
        void onFullscreen(boolean isFullscreen);
    }

    void setFullscreenControlFlags(int flags);

    void setShowFullscreenButton(boolean show);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setFullscreen(boolean fullscreen);

    void loadVideo(String videoId);

    void play();

    void pause();

    void release();

    int getCurrentTimeMillis();
}
