// Stand-in for the Facebook Audience Network SDK (not available here), so the app runs under Robolectric.
package com.facebook.ads;

public interface Ad
{
}
