// Stand-in for the Facebook Audience Network SDK (not available here), so the app runs under Robolectric.
// The stand-in never fails a load, so no AdError is ever made.
package com.facebook.ads;

public class AdError
{
}
