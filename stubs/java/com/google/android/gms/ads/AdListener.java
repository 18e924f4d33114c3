// Stand-in for Google Mobile Ads' AdListener: ad events; no ad ever loads, so none is reported.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
