/*
 * Checks under Robolectric that the rating, crop and board screens each hold a banner with the
 * app's banner id. It also checks that showAd writes to the "Ads" log only after the main looper
 * has run, and follows the interstitial's state before and after each show.
 */
package com.alrotra.myownpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The view must be an AdView whose unit id equals the banner_id string.
     */
    private static void assertBanner(Activity screen, Object view) {
        assertEquals(screen.getString(R.string.banner_id), ((AdView) view).getAdUnitId());
    }

    @Test
    public void rateCropAndPlayScreensHoldABanner() {
        RateActivity gate = Robolectric.buildActivity(RateActivity.class).setup().get();
        assertBanner(gate, ((ViewGroup) gate.findViewById(R.id.adView)).getChildAt(0));

        // The crop screen is given a 320 x 160 solid green picture through this static field
        // before it is built.
        PuzzleSelectionActivity.selectedBitmap = PuzzleListTest.solid(320, 160, 0xFF00FF00);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        assertBanner(crop, ((ViewGroup) crop.findViewById(R.id.ad_view_container)).getChildAt(0));

        // Robolectric's media player needs media info for each source; a 1000 ms duration lets the
        // board create its music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent().putExtra("puzzleIndex", 0).putExtra("puzzleID", ResourceIds.ids[0]).putExtra("pieceCount", 3);
        PuzzlePlayingActivity playing = Robolectric.buildActivity(PuzzlePlayingActivity.class, intent).setup().get();
        // The board screen keeps its banner in a static field rather than inside a container view.
        assertBanner(playing, PuzzlePlayingActivity.bottomAdView);
    }

    @Test
    public void interstitialIsShownOnlyWhenLoadedAndRequestedAgainAfterClosing() {
        InterstitialAdManager ads = new InterstitialAdManager(RuntimeEnvironment.getApplication());
        assertFalse(ads.interstitial.b());
        ads.showAd();
        // Before the looper runs, a show writes no "Ads" entry.
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());

        // Runs the pending main-looper work, after which a show is expected to log once.
        ShadowLooper.idleMainLooper();
        assertTrue(ads.interstitial.b());
        ads.showAd();
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        assertFalse(ads.interstitial.b());
        // Idled again after the show; the last assertion expects the same state as after the first
        // idle.
        ShadowLooper.idleMainLooper();
        assertTrue(ads.interstitial.b());
    }
}
