/*
 * Stand-in for Google Mobile Ads' listener: the callbacks the app overrides.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
