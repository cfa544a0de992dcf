/*
 * Tests the puzzle list. It is opened through the RateActivity gate and its loading screen, and
 * the tests cover own pictures replacing bundled ones per slot, saved best times, and the seek
 * bar's piece count. They also check the share and rate intents, and picking a photo that is
 * turned by its EXIF orientation before the crop screen opens. solid, assertColor and writeJpeg
 * are shared with CropTest.
 */
package com.alrotra.myownpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PuzzleListTest {
    /**
     * Files saved through this context are found in the same directories the activities use.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** JPEG keeps a colour within a few steps per channel. */
    static void assertColor(int expected, int actual) {
        // Alpha is ignored and each of red, green and blue may differ by up to 7; on failure the
        // message is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    /**
     * The picture is written at quality 100 into the external files directory, where a slot's own
     * picture is kept as "<slot>.jpg".
     */
    static File writeJpeg(Context context, String name, Bitmap bitmap) throws Exception {
        File file = new File(context.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * In a grid cell, child 1 is the time text, child 2 is shown only when the slot has a time,
     * and child 3 starts the picture picker.
     */
    private static TextView timeText(PuzzleSelectionActivity list, int slot) {
        return (TextView) ((ViewGroup) list.gridView.getChildAt(slot)).getChildAt(1);
    }

    @Test
    public void loadingShowsOwnPicturesBeforeBundledOnesAndSavedTimes() throws Exception {
        // Slot 0 gets its own picture.
        writeJpeg(context, "0.jpg", solid(100, 100, Color.RED));
        // The times are 30 slots by 9 piece-count columns.
        String[][] times = new String[30][9];
        times[1][3] = "00:42";
        FileStore.saveObject(context, "bestElapsedTime.dat", times);
        // With no saved progress the list starts at 5 x 5, which shows column 3. Progress 0, which
        // is 2 x 2, shows column 0 in the next test.
        FileStore.deleteFile(context, "seekBarProgress.dat");
        Screens.grantStorage();

        // Screens.open builds whatever the gate started, here the loading screen with its bar.
        Activity opened = Screens.open(Robolectric.buildActivity(RateActivity.class).setup().get());
        // The bar has one step for each of the 30 slots.
        assertEquals(30, ((ProgressBar) opened.findViewById(R.id.loadingBar)).getMax());
        PuzzleSelectionActivity list = (PuzzleSelectionActivity) Screens.awaitList(opened);

        assertEquals(30, list.gridView.getAdapter().getCount());
        assertColor(Color.RED, PuzzleSelectionActivity.pieceBitmaps[0].getPixel(40, 40));
        Bitmap bundled = PuzzleSelectionActivity.pieceBitmaps[1];
        // The bundled picture is not a JPEG written by the test, so it is compared exactly.
        assertEquals(0xFF87CEEB, bundled.getPixel(1, 1));
        assertEquals("00:42", timeText(list, 1).getText().toString());
        assertEquals(View.VISIBLE, ((ViewGroup) list.gridView.getChildAt(1)).getChildAt(2).getVisibility());
        assertEquals("", timeText(list, 0).getText().toString());
        // Slot 0 has no time, so its child 2 is hidden.
        assertEquals(View.INVISIBLE, ((ViewGroup) list.gridView.getChildAt(0)).getChildAt(2).getVisibility());
    }

    @Test
    public void pieceCountFollowsTheSeekBarAndIsKept() throws Exception {
        FileStore.deleteFile(context, "seekBarProgress.dat");
        PuzzleSelectionActivity list = Screens.openList();
        TextView pieceCount = list.findViewById(R.id.pieceCount);
        // Without a saved progress the count starts at 5 x 5.
        assertEquals(list.getString(R.string.piece_count) + " : 5 x 5", pieceCount.getText().toString());

        // The time is set in memory before the progress changes, so the rebuilt list shows it in
        // column 0.
        PuzzleSelectionActivity.bestElapsedTimes[2][0] = "00:07";
        ((SeekBar) list.findViewById(R.id.puzzleSelectionSeekBar)).setProgress(0);
        // A change of progress reloads the list, and awaitList idles the main looper until it
        // ends.
        Screens.awaitList(list);
        assertEquals(list.getString(R.string.piece_count) + " : 2 x 2", pieceCount.getText().toString());
        assertEquals("00:07", timeText(list, 2).getText().toString());

        // Reopening reads the kept progress 0 back.
        list = Screens.openList();
        assertEquals(0, ((SeekBar) list.findViewById(R.id.puzzleSelectionSeekBar)).getProgress());
        assertEquals(list.getString(R.string.piece_count) + " : 2 x 2",
                ((TextView) list.findViewById(R.id.pieceCount)).getText().toString());
    }

    @Test
    public void shareAndRateStartTheStoreIntents() throws Exception {
        PuzzleSelectionActivity list = Screens.openList();
        // Share opens a chooser that wraps an ACTION_SEND whose text ends with the store details
        // path.
        list.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.alrotra.myownpuzzle"));

        list.findViewById(R.id.rateButton).performClick();
        assertEquals(Uri.parse("market://details?id=com.alrotra.myownpuzzle"), shadowOf(list).getNextStartedActivity().getData());
    }

    @Test
    public void ownPictureIsPickedTurnedByExifAndOpensTheCropScreen() throws Exception {
        PuzzleSelectionActivity list = Screens.openList();
        ((ViewGroup) list.gridView.getChildAt(3)).getChildAt(3).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(1, pick.requestCode);

        // A 400x200 picture is tagged as turned 90 degrees, so it is 200x400 once upright.
        File photo = writeJpeg(context, "photo.jpg", solid(400, 200, Color.BLUE));
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        byte[] bytes = Files.readAllBytes(photo.toPath());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver hands back the photo's bytes for this uri.
        shadowOf(list.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));

        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Bitmap picked = PuzzleSelectionActivity.selectedBitmap;
        // Upright it is 200x400; scaled to a height of 320 it becomes 160 wide.
        assertEquals(320 / 2, picked.getWidth());
        assertEquals(320, picked.getHeight());
        Intent crop = shadowOf(list).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen is started for the slot that was clicked.
        assertEquals(3, crop.getIntExtra("position", -1));
    }
}
