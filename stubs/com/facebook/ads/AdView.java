// Stand-in for the Facebook Audience Network SDK (not available here), so the app runs under Robolectric.
// A light grey box with the word "Ad", as high as its AdSize; every load succeeds.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView implements Ad
{
    private AdListener listener;
    private boolean destroyed;

    /**
     * The placement id is ignored here; the SDK loads ads by it.
     */
    public AdView(Context context, String placementId, AdSize adSize)
    {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(adSize.getHeight() * density)));
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    /** Reports onAdLoaded on the main looper, unless destroyed by then. */
    public void loadAd()
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null)
            {
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy()
    {
        destroyed = true;
    }

    public boolean isAdInvalidated()
    {
        return destroyed;
    }
}
