// Stand-in for the Facebook Audience Network SDK (not available here), so the app runs under Robolectric.
package com.facebook.ads;

public enum AdSize
{
    BANNER_HEIGHT_50(50), BANNER_HEIGHT_90(90), RECTANGLE_HEIGHT_250(250);

    private final int height;

    AdSize(int height)
    {
        this.height = height;
    }

    /** The height in dp. */
    public int getHeight()
    {
        return height;
    }
}
