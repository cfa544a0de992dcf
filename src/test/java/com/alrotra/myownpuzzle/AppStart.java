package com.alrotra.myownpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way a device would, with Robolectric as the host: the launcher activity from
 * the manifest, the clock, each started activity created from its intent, and 'allow' for the
 * storage permission request. Not a test; run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's decoder: the board's music is a one second tone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The same launcher intent a device would fire.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(intent);
        ShadowActivity.PermissionsRequest answered = null;
        // Each one-second step lets the splash timer and any posted work run.
        while (!(activity instanceof PuzzleSelectionActivity)) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // The last request stays the same object until a new one is made, so each request is
            // answered only once.
            if (request != null && request != answered) {
                System.out.println("Permission asked, answered allow");
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                answered = request;
            }
            // Intents with no component, such as the permission screen, are left to the host and
            // not opened.
            Intent next = shadow.getNextStartedActivity();
            // The system's own screens (the permission dialog) are the host's part, answered above.
            if (next != null && next.getComponent() != null)
                activity = open(next);
        }
        Screens.awaitList(activity);
        System.out.println("Puzzle list shown: " + (activity.findViewById(R.id.puzzleSelectionGridView) != null));
    }

    private static Activity open(Intent intent) throws Exception {
        Activity activity = Screens.open(intent);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        return activity;
    }
}
