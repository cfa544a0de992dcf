// Stand-in for the SDK's argument check (part of the ad service, not rebuilt here).
package com.google.android.gms.common.internal;

public final class j {

    public static <T> T a(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
