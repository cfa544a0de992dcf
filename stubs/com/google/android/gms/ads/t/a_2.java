// Stand-in for an ad SDK callback type (an ad service, not rebuilt here).
package com.google.android.gms.ads.t;

public interface a_2 {
}
