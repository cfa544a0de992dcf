// Stand-in for an ad SDK event type (an ad service, not rebuilt here).
package com.google.android.gms.ads.t;

public interface b_2 {
}
