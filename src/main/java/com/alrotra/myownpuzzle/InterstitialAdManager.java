/*
 * Holds one i set up with the interstitial_id string resource and keeps a request pending on it:
 * one is sent at construction, another each time the listener's a() callback fires, and another
 * from showAd when b() is false instead of calling c().
 */
package com.alrotra.myownpuzzle;

import android.content.Context;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d;
import com.google.android.gms.ads.i;

public class InterstitialAdManager {
    i interstitial;

    public InterstitialAdManager(Context context) {
        interstitial = new i(context);
        interstitial.a(context.getString(R.string.interstitial_id));

        d adRequest = new d.a_2().a();
        interstitial.a(adRequest);
        interstitial.a(new b_2() {
            @Override
            public void a() {
                d adRequest = new d.a_2().a();
                interstitial.a(adRequest);
            }

            @Override
            public void d() {
            }
        });
    }

    public void showAd(){
        if(interstitial.b()) {
            interstitial.c();
        }else{
            d adRequest = new d.a_2().a();
            interstitial.a(adRequest);
        }
    }

}
