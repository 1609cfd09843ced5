// Stand-in for the YouTube Android Player API (not available here), so the app runs under Robolectric.
// The player area is a black box with the word "Video"; the player is a StandInPlayer.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider
{
    /** Answers on the main looper with a new StandInPlayer, unless the fragment is detached by then. */
    @Override
    public void initialize(String key, final YouTubePlayer.OnInitializedListener listener)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getActivity() != null)
            {
                listener.onInitializationSuccess(this, new StandInPlayer(), false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setBackgroundColor(Color.BLACK);
        TextView text = new TextView(inflater.getContext());
        text.setText("Video");
        text.setTextColor(Color.WHITE);
        frame.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }
}
