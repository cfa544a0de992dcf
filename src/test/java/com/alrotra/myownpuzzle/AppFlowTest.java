/*
 * Drives the opening screens through Robolectric's activity controllers and its paused main
 * looper. It covers the splash's one-second hand-off, the permission gate's request, grant and
 * deny paths, and the rate button and exit dialog. Started activities are read one at a time from
 * each shadow's queue, so the tests drain entries they do not check.
 */
package com.alrotra.myownpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    @Test
    public void splashOpensTheGateAfterOneSecondUnlessBackIsPressed() {
        IntroActivity splash = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // 900 ms is just short of the splash delay; the next 100 ms reaches one second, the rating
        // gate starts and the splash finishes.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(RateActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        IntroActivity leaving = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Pressing back before the delay cancels the hand-off: two seconds later nothing has
        // started.
        leaving.onBackPressed();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(leaving).getNextStartedActivity());
    }

    @Test
    public void gateAsksForStorageAndOpensTheListWhenGranted() {
        RateActivity gate = Robolectric.buildActivity(RateActivity.class).setup().get();
        assertEquals(gate.getString(R.string.app_permission), ShadowToast.getTextOfLatestToast());
        // Request code 1 is reused below when the result is delivered.
        assertEquals(1, shadowOf(gate).getLastRequestedPermission().requestCode);
        // Under Robolectric the permission request is itself queued as a started activity; behind
        // it nothing else has started yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gate).getNextStartedActivity().getAction());
        assertNull(shadowOf(gate).getNextStartedActivity());

        // The permissions are granted in the shadow application before the result arrives, so the
        // app's state matches the answer it receives.
        Screens.grantStorage();
        gate.onRequestPermissionsResult(1, shadowOf(gate).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(PuzzleSelectionActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        // The rating row, the rate button and the banner stay visible after the list has started.
        assertEquals(View.VISIBLE, gate.findViewById(R.id.rate1).getVisibility());
        assertEquals(View.VISIBLE, gate.findViewById(R.id.rateButton).getVisibility());
        assertEquals(View.VISIBLE, gate.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void gateClosesWhenDenied() {
        RateActivity gate = Robolectric.buildActivity(RateActivity.class).setup().get();
        // Drains the permission request entry so the final check sees only starts caused by the
        // denial.
        shadowOf(gate).getNextStartedActivity();
        gate.onRequestPermissionsResult(1, shadowOf(gate).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void rateButtonAndExitDialog() {
        Screens.grantStorage();
        RateActivity gate = Robolectric.buildActivity(RateActivity.class).setup().get();
        // Drains whatever the gate started on creation, so the next entry read is the rate intent.
        shadowOf(gate).getNextStartedActivity();
        Uri store = Uri.parse("market://details?id=com.alrotra.myownpuzzle");

        gate.findViewById(R.id.rateButton).performClick();
        Intent rate = shadowOf(gate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getData());

        gate.onBackPressed();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Screens.click presses the dialog button with this text; "rate" opens the same store page
        // as the button.
        Screens.click(dialog, gate.getString(R.string.rate));
        assertEquals(store, shadowOf(gate).getNextStartedActivity().getData());
        Screens.click(dialog, gate.getString(R.string.no));
        // "no" closes the dialog and leaves the gate open.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && !gate.isFinishing());

        gate.onBackPressed();
        // A second back press reopens the dialog, and "yes" finishes the gate.
        Screens.click(dialog, gate.getString(R.string.yes));
        assertTrue(gate.isFinishing());
    }
}
