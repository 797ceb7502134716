/*
 * Stand-in for the ad SDK's AdListener, which this build does not include: the callbacks that
 * the app overrides, empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
