package com.alrotra.myownpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Opens the app's screens in the tests the way the app itself starts them. */
final class Screens {

    /**
     * openList calls this first, so the permission checks pass before the gate opens the list.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The puzzle list as the gate opens it, after its LoadingTask has ended. */
    static PuzzleSelectionActivity openList() throws InterruptedException {
        grantStorage();
        // Every media source reports a length of 1000 ms and no preparation delay. Without a
        // provider, Robolectric's MediaPlayer rejects a source it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RateActivity gate = Robolectric.buildActivity(RateActivity.class).setup().get();
        return (PuzzleSelectionActivity) awaitList(open(gate));
    }

    static Activity awaitList(Activity list) throws InterruptedException {
        // This polls for up to 20 s in 20 ms steps, running the main looper so LoadingTask's
        // results get posted. It returns even on timeout, and the caller's asserts then fail.
        long end = System.currentTimeMillis() + 20000;
        while (list.findViewById(R.id.puzzleSelectionGridView) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One more idle runs the work posted after the grid appeared.
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** Creates the activity that the given one started last, from its intent. */
    static Activity open(Activity from) {
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Creates the activity that the intent names, as the system does. */
    static Activity open(Intent intent) {
        Class<? extends Activity> type;
        try {
            // Only explicit intents work here, since an intent without a component fails with a
            // NullPointerException.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity next = Robolectric.buildActivity(type, intent).setup().get();
        // This runs the work the new screen posted while being set up.
        ShadowLooper.idleMainLooper();
        return next;
    }

    /** Clicks the view in the tree whose text is the given one. */
    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null)
            throw new AssertionError("no view shows " + text);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        // The search is depth-first and the first match wins. contentEquals also matches styled
        // text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
