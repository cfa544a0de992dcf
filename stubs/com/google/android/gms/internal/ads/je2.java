// Stand-in for the ad SDK's interstitial (an ad service, not rebuilt here). There is no network
// and no ad: a request is loaded once the main thread's queue reaches it, and showing a loaded
// ad logs it and closes it at once, which clears loaded and tells the listener's a().
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d;

public final class je2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Bundle extras = new Bundle();
    private String adUnitId;
    private b_2 listener;
    private boolean loaded;

    public je2(Context context) {
    }

    public Bundle a() {
        return extras;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public void a(za2 listener) {
    }

    public void a(d request) {
        handler.post(() -> loaded = true);
    }

    public void a(com.google.android.gms.ads.t.a_2 callback) {
    }

    public void a(com.google.android.gms.ads.t.c handler) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(boolean value) {
    }

    public void b(boolean value) {
    }

    public boolean b() {
        return loaded;
    }

    public void c() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("Ads", "interstitial shown: " + adUnitId);
        if (listener != null) {
            listener.a();
        }
    }
}
