/*
 * Tests the crop screen for one slot. Before each test a two-colour picture is put in
 * PuzzleSelectionActivity.selectedBitmap, and a CropActivity is then opened from the list with the
 * slot as its "position" extra. Each test feeds touch drags to the screen's CropImageView and
 * reads its private box edges by reflection. Every expected number assumes the picture spans x 0
 * to 320 and y 80 to 240 in the view.
 */
package com.alrotra.myownpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    /**
     * The list screen that the crop screen is started from, and that later opens the board for a
     * slot.
     */
    private PuzzleSelectionActivity list;

    @Before
    public void pickTwoColourPicture() throws Exception {
        list = Screens.openList();
        // 640 x 320: red on the left half, blue on the right; shown at half size in the 320 px box.
        Bitmap picture = PuzzleListTest.solid(640, 320, Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(picture).drawRect(320, 0, 640, 320, blue);
        // The static field is set before any test opens a crop screen.
        PuzzleSelectionActivity.selectedBitmap = picture;
    }

    private CropActivity openCrop(int slot) {
        return (CropActivity) Screens.open(new Intent(list, CropActivity.class).putExtra("position", slot));
    }

    /**
     * Down, one move and up all share one timestamp, so the view has to apply the whole offset in
     * a single move.
     */
    private static void drag(CropImageView view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** The crop box's left, top, right and bottom. */
    private static float[] box(CropImageView view) throws Exception {
        float[] edges = new float[4];
        String[] names = {"left", "top", "right", "bottom"};
        for (int i = 0; i < 4; i++) {
            // The edges are read from private fields by name, so renaming one in CropImageView
            // makes this throw NoSuchFieldException.
            Field field = CropImageView.class.getDeclaredField(names[i]);
            field.setAccessible(true);
            edges[i] = field.getFloat(view);
        }
        return edges;
    }

    /**
     * Width must equal height within 0.01, the box must stay within the picture's area, and each
     * edge must then match expected.
     */
    private static void assertSquareInside(float[] box, float[] expected) {
        assertEquals(box[2] - box[0], box[3] - box[1], 0.01f);
        assertTrue(box[0] >= 0 && box[1] >= 80 && box[2] <= 320 && box[3] <= 240);
        for (int i = 0; i < 4; i++)
            assertEquals(expected[i], box[i], 0.01f);
    }

    @Test
    public void okSavesTheCroppedPictureForTheSlotAndCancelCloses() throws Exception {
        CropActivity crop = openCrop(3);
        CropImageView view = crop.findViewById(R.id.CropImageView);
        // The first box is a 160 px square, the picture's full height, centred at 160,160.
        assertSquareInside(box(view), new float[] {80, 80, 240, 240});
        // A best time is set for this slot so that the test can see a new picture clear it.
        PuzzleSelectionActivity.bestElapsedTimes[3][1] = "00:09";

        // Dragged past the right edge, the box stops there, over the blue half.
        drag(view, 160, 160, 400, 160);
        // Moving by +240 would put left at 400, so the box stops with right at 320 and left at
        // 160, over the blue half only.
        assertSquareInside(box(view), new float[] {160, 80, 320, 240});
        crop.findViewById(R.id.okButton).performClick();
        assertTrue(crop.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(new File(crop.getExternalFilesDir(null), "3.jpg").getPath());
        // In integer arithmetic 320 * 5 / 6 is 266.
        assertEquals(320 * 5 / 6, saved.getWidth());
        PuzzleListTest.assertColor(Color.BLUE, saved.getPixel(10, 10));
        PuzzleListTest.assertColor(Color.BLUE, PuzzleSelectionActivity.pieceBitmaps[3].getPixel(10, 10));
        // The time is cleared both in memory and in the saved file.
        assertNull(PuzzleSelectionActivity.bestElapsedTimes[3][1]);
        assertNull(((String[][]) FileStore.loadObject(crop, "bestElapsedTime.dat"))[3][1]);
        // The board for that slot is cut from the player's own picture.
        list.gridView.performItemClick(list.gridView.getChildAt(3), 3, 3);
        PuzzleBoardView board = ((PuzzlePlayingActivity) Screens.open(list)).boardView;
        PuzzleListTest.assertColor(Color.BLUE, board.pieces[0].bitmap.getPixel(10, 10));

        CropActivity cancelled = openCrop(4);
        cancelled.findViewById(R.id.cancelButton).performClick();
        assertTrue(cancelled.isFinishing());
        // Cancel writes no picture for slot 4.
        assertFalse(new File(crop.getExternalFilesDir(null), "4.jpg").exists());
    }

    @Test
    public void resizingKeepsTheBoxSquareInsideAndWithinItsLimits() throws Exception {
        CropImageView view = openCrop(5).findViewById(R.id.CropImageView);
        // The left-top corner dragged inwards stops at half the picture's height.
        drag(view, 80, 80, 200, 80);
        assertSquareInside(box(view), new float[] {120, 120, 200, 200});
        // Moved from its centre by +240, it stops against the right edge at 240..320.
        drag(view, 160, 160, 400, 160);
        assertSquareInside(box(view), new float[] {240, 120, 320, 200});
        // Grown from its left-top corner against the right edge, it stays square and inside.
        drag(view, 240, 120, 0, 120);
        assertSquareInside(box(view), new float[] {160, 80, 320, 240});
        // Shrunk, moved up to the top edge and grown there, it stays square and inside too.
        drag(view, 320, 240, 240, 240);
        // The shrink leaves an 80 px square at x 200..280, and the upward move stops where its top
        // is 80.
        drag(view, 240, 160, 240, 0);
        assertSquareInside(box(view), new float[] {200, 80, 280, 160});
        drag(view, 200, 80, 0, 80);
        assertSquareInside(box(view), new float[] {160, 80, 320, 240});
    }
}
