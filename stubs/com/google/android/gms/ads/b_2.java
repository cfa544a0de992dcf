// Stand-in for the ad SDK's interstitial listener (an ad service, not rebuilt here):
// a() is called when a shown ad is closed.
package com.google.android.gms.ads;

public interface b_2 {

    void a();

    void d();
}
