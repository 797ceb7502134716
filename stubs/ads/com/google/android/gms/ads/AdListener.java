/*
 * Stand-in for the ad SDK's AdListener, which is not rebuilt here: the callbacks that the app
 * overrides, empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
