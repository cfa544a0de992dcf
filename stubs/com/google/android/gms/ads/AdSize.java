// Stand-in for the ad SDK's banner size (an ad service, not rebuilt here).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /** The standard banner. */
    public static final AdSize k = new AdSize();

    /** An adaptive banner for the given width in dp. */
    public static AdSize a(Context context, int width) {
        return new AdSize();
    }
}
