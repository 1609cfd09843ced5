// Stand-in for the Facebook Audience Network SDK (not available here), so the app runs under Robolectric.
// Every load succeeds; show() reports displayed, then dismissed, on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    /**
     * Both arguments are ignored here; the SDK requests ads by placement id.
     */
    public InterstitialAd(Context context, String placementId)
    {
    }

    public void setAdListener(InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        handler.post(() -> {
            if (!destroyed)
            {
                loaded = true;
                if (listener != null) listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded()
    {
        return loaded;
    }

    public boolean show()
    {
        if (!loaded)
        {
            return false;
        }
        loaded = false;
        handler.post(() -> {
            if (!destroyed && listener != null)
            {
                listener.onInterstitialDisplayed(this);
                listener.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    public void destroy()
    {
        destroyed = true;
        loaded = false;
    }
}
