// Stand-in for the ad service's SDK: the stand-in AdView never calls it, as no ad can load here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
