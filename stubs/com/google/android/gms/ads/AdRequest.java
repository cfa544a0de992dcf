// Stand-in for the ad SDK's banner request (an ad service, not rebuilt here).
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
