// Stand-in for the ad SDK's interstitial request and its builder (an ad service, not rebuilt
// here).
package com.google.android.gms.ads;

public final class d {

    /** The request in the form the held interstitial takes. */
    public d a() {
        return this;
    }

    public static final class a_2 {
        public d a() {
            return new d();
        }
    }
}
