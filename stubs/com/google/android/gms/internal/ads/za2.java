// Stand-in for an ad SDK listener type (an ad service, not rebuilt here).
package com.google.android.gms.internal.ads;

public interface za2 {
}
