// Stand-in for the YouTube Android Player API (not available here), so the app runs under Robolectric.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult
{
    SUCCESS, NETWORK_ERROR, SERVICE_MISSING
}
