/*
 * Plays real boards opened from the puzzle list, tapping cell centres computed from Tile's static
 * geometry and moving time with Robolectric's paused main looper. Each test opens a 3 x 3 board
 * for its own slot and checks one area: swapping, the percent text and best-time recording; hint,
 * mute and pause; quitting, saving and continuing; telling taps from drags and double taps; and
 * when a best time is replaced and a finished save is dropped. Static state such as
 * bestElapsedTimes, percentText and bottomAdView is read straight from the activity classes.
 */
package com.alrotra.myownpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    /**
     * The list screen every test starts from; boards are opened from its grid.
     */
    private PuzzleSelectionActivity list;

    @Before
    public void openList() throws InterruptedException {
        list = Screens.openList();
        // 3 x 3 pieces
        ((SeekBar) list.findViewById(R.id.puzzleSelectionSeekBar)).setProgress(1);
    }

    /** Taps the grid's slot as a player does and opens the board it starts. */
    private PuzzlePlayingActivity play(int slot) {
        // An item click on the grid child for the slot starts the board activity, which
        // Screens.open returns.
        list.gridView.performItemClick(list.gridView.getChildAt(slot), slot, slot);
        return (PuzzlePlayingActivity) Screens.open(list);
    }

    private static void touch(View board, int action, float x, float y) {
        // A single-pointer event with down time 0 and no meta state, passed straight to the view's
        // handler.
        board.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void tapCell(PuzzleBoardView board, int row, int column) {
        // Cell centre in screen pixels at scale 1: with origin (0, 300) and size 333, row 2 column
        // 1 gives (499.5, 966.5).
        float x = Tile.originX + column * Tile.size + Tile.size / 2f;
        float y = Tile.originY + row * Tile.size + Tile.size / 2f;
        touch(board, MotionEvent.ACTION_DOWN, x, y);
        touch(board, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Returns the tile now in the cell, or null if there is none.
     */
    private static Tile at(PuzzleBoardView board, int row, int column) {
        for (Tile tile : board.pieces)
            if (tile.row == row && tile.column == column)
                return tile;
        return null;
    }

    /**
     * The same rule as the board's private isPlaced.
     */
    private static boolean isPlaced(Tile tile) {
        return tile.row == tile.correctRow && tile.column == tile.correctColumn;
    }

    /** Swaps the piece into its own cell, as a player would. */
    private static void place(PuzzleBoardView board, Tile tile) {
        // Called only for a tile out of place; the tile now in its correct cell is then out of
        // place too, so no tile already home is moved.
        tapCell(board, tile.row, tile.column);
        tapCell(board, tile.correctRow, tile.correctColumn);
    }

    /**
     * By the rule in place, each swap puts at least one more tile home and none leaves, so a
     * single pass in pieceId order solves the board; tiles placed by an earlier swap are skipped.
     */
    private static void solve(PuzzleBoardView board) {
        for (Tile tile : board.pieces)
            if (!isPlaced(tile))
                place(board, tile);
    }

    /** The percent text sits between the back button and the hint toggle, overlapping neither. */
    private static void assertPercentIsSeen(PuzzleBoardView board) {
        // Runs the posted percent update and a layout pass before positions are compared.
        ShadowLooper.idleMainLooper();
        ViewGroup root = (ViewGroup) board.getParent();
        ViewGroup config = (ViewGroup) root.getChildAt(2);
        View percent = PuzzlePlayingActivity.percentText;
        // The percent text's left is relative to the config group, so the group's left is added to
        // compare it with the back button in root coordinates.
        assertTrue(root.getChildAt(1).getRight() <= config.getLeft() + percent.getLeft());
        assertTrue(percent.getRight() <= config.getChildAt(1).getLeft());
    }

    @Test
    public void playSwapsPiecesAndRecordsTheTimeWhenSolved() {
        PuzzlePlayingActivity playing = play(0);
        PuzzleBoardView board = playing.boardView;
        assertPercentIsSeen(board);
        assertEquals(9, board.pieces.length);
        // shuffle never deals the solved order.
        assertNotEquals("100 %", PuzzlePlayingActivity.percentText.getText().toString());
        // Opening the board stores its picture's resource name under puzzleResName.dat.
        assertEquals(list.getResources().getResourceName(ResourceIds.ids[0]),
                FileStore.loadObject(playing, "puzzleResName.dat"));

        Tile first = at(board, 0, 0);
        Tile second = at(board, 2, 2);
        tapCell(board, 0, 0);
        tapCell(board, 2, 2);
        // The corner tiles traded cells; which of them are now home depends on the shuffle, so the
        // expected text is computed below.
        assertTrue(first.row == 2 && first.column == 2 && second.row == 0 && second.column == 0);
        int placed = 0;
        for (Tile tile : board.pieces)
            if (isPlaced(tile))
                placed++;
        // The same rounding as the board: 2 of 9 placed gives "22 %".
        assertEquals(placed * 100 / 9 + " %", PuzzlePlayingActivity.percentText.getText().toString());
        assertTrue(board.started);

        // Five seconds pass before solving, and solve runs without idling, so the recorded time is
        // "00:05".
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        solve(board);
        assertTrue(board.completed);
        assertEquals("100 %", PuzzlePlayingActivity.percentText.getText().toString());
        assertPercentIsSeen(board);
        // Slot 0, column 1 for 3 x 3, both in memory and in the saved table.
        assertEquals("00:05", PuzzleSelectionActivity.bestElapsedTimes[0][1]);
        assertEquals("00:05", ((String[][]) FileStore.loadObject(playing, "bestElapsedTime.dat"))[0][1]);
        assertEquals(View.VISIBLE, PuzzlePlayingActivity.bottomAdView.getVisibility());

        playing.onBackPressed();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Opening the quit dialog hides the banner, and "no" shows it again.
        assertEquals(View.GONE, PuzzlePlayingActivity.bottomAdView.getVisibility());
        Screens.click(dialog, playing.getString(R.string.no));
        assertEquals(View.VISIBLE, PuzzlePlayingActivity.bottomAdView.getVisibility());
        playing.onBackPressed();
        Screens.click(dialog, playing.getString(R.string.yes));
        ViewGroup cell = (ViewGroup) list.gridView.getChildAt(0);
        // After leaving, the list cell's second child shows the new best time and its third child
        // is visible.
        assertEquals("00:05", ((TextView) cell.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, cell.getChildAt(2).getVisibility());
    }

    @Test
    public void hintMuteAndPauseControlTheBoard() {
        // Built through a controller rather than play, so the test can pause and resume the
        // activity.
        list.gridView.performItemClick(list.gridView.getChildAt(1), 1, 1);
        ActivityController<PuzzlePlayingActivity> controller = Robolectric.buildActivity(
                PuzzlePlayingActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        PuzzlePlayingActivity playing = controller.get();
        PuzzleBoardView board = playing.boardView;
        ViewGroup config = (ViewGroup) ((ViewGroup) board.getParent()).getChildAt(2);

        // The config group's second child toggles the hint; its third mutes, setting the volume to
        // 0 and back to 0.7.
        config.getChildAt(1).performClick();
        assertTrue(board.showHint);
        config.getChildAt(1).performClick();
        assertFalse(board.showHint);

        config.getChildAt(2).performClick();
        assertEquals(0f, shadowOf(board.mediaPlayer).getLeftVolume(), 0);
        config.getChildAt(2).performClick();
        assertEquals(0.7f, shadowOf(board.mediaPlayer).getLeftVolume(), 0);

        assertTrue(board.mediaPlayer.isPlaying());
        // A swap starts the clock, and three seconds later three are counted.
        tapCell(board, 0, 0);
        tapCell(board, 1, 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(3, board.elapsedSeconds);
        // While paused the music stops and no second is added; after resuming, two more seconds
        // make five.
        controller.pause();
        assertFalse(board.mediaPlayer.isPlaying());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(3, board.elapsedSeconds);
        controller.resume();
        assertTrue(board.mediaPlayer.isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(5, board.elapsedSeconds);
    }

    @Test
    public void quitSavesAnUnfinishedGameThatContinueResumes() {
        // Removes any earlier save so the later existence check is about this game.
        FileStore.deleteFile(list, "pieceArray.dat");
        PuzzlePlayingActivity playing = play(2);
        PuzzleBoardView board = playing.boardView;
        // One piece is placed so that the resumed board's percent is above zero.
        for (Tile tile : board.pieces)
            if (!isPlaced(tile)) {
                place(board, tile);
                break;
            }
        // Cleared so the "Ads" count below covers only the quit.
        ShadowLog.clear();

        ((ViewGroup) board.getParent()).getChildAt(1).performClick();
        // The root's second child, the back button, opens the quit dialog and hides the banner.
        assertEquals(View.GONE, PuzzlePlayingActivity.bottomAdView.getVisibility());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.click(dialog, playing.getString(R.string.no));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, PuzzlePlayingActivity.bottomAdView.getVisibility());
        // "share" starts a chooser intent.
        Screens.click(dialog, playing.getString(R.string.share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(playing).getNextStartedActivity().getAction());

        playing.onBackPressed();
        Screens.click(dialog, playing.getString(R.string.yes));
        assertTrue(playing.isFinishing());
        // Quitting an unfinished board keeps pieceArray.dat and shows the list's continue button;
        // one "Ads" entry is logged on the way.
        assertTrue(FileStore.fileExists(playing, "pieceArray.dat"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.continueButton).getVisibility());
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());

        list.findViewById(R.id.continueButton).performClick();
        PuzzlePlayingActivity resumed = (PuzzlePlayingActivity) Screens.open(list);
        assertEquals(2, resumed.getIntent().getIntExtra("puzzleIndex", -1));
        assertEquals(ResourceIds.ids[2], resumed.getIntent().getIntExtra("puzzleID", -1));
        for (Tile tile : resumed.boardView.pieces) {
            // Tiles are matched by pieceId against the board that was quit, and each must stand in
            // the same cell.
            Tile before = board.pieces[tile.pieceId];
            assertTrue(tile.row == before.row && tile.column == before.column);
        }
        assertEquals(3, resumed.getIntent().getIntExtra("pieceCount", -1));
        assertNotEquals("0 %", PuzzlePlayingActivity.percentText.getText().toString());
        assertEquals(1, PuzzlePlayingActivity.percentText.getLineCount());
        // The board consumed the resume flag when it was built.
        assertFalse(PuzzleSelectionActivity.resumeRequested);
    }

    @Test
    public void onlyTapsMoveAndTheyHitThePieceUnderTheFingerWhileDragsPanAndDoubleTapResets() {
        PuzzleBoardView board = play(3).boardView;
        float x = Tile.originX + Tile.size / 2f;
        float y = Tile.originY + Tile.size / 2f;
        // A 40 pixel drag is too far to count as a tap, so nothing is selected.
        touch(board, MotionEvent.ACTION_DOWN, x, y);
        touch(board, MotionEvent.ACTION_MOVE, x + 40, y);
        touch(board, MotionEvent.ACTION_UP, x + 40, y);
        for (Tile tile : board.pieces)
            assertFalse(tile.selected);

        // Zoomed by 2 about the origin, the screen point (2x, 2y) maps back to the centre of cell
        // (0, 0); the next tap selects it and the one after deselects it.
        board.applyZoom(2f, 0, 0);
        touch(board, MotionEvent.ACTION_DOWN, 2 * x, 2 * y);
        touch(board, MotionEvent.ACTION_UP, 2 * x, 2 * y);
        assertTrue(at(board, 0, 0).selected);
        touch(board, MotionEvent.ACTION_DOWN, 2 * x, 2 * y);
        touch(board, MotionEvent.ACTION_UP, 2 * x, 2 * y);
        assertFalse(at(board, 0, 0).selected);

        // A drag pans the zoomed board and a double tap resets it.
        touch(board, MotionEvent.ACTION_DOWN, 100, 100);
        touch(board, MotionEvent.ACTION_MOVE, 60, 100);
        touch(board, MotionEvent.ACTION_UP, 60, 100);
        // At scale 2, a 40 pixel drag to the left moves the translation by -40 / 2 = -20 board
        // units.
        assertEquals(-20f, board.translation.x, 0.01f);
        // Its second touch, now at scale 1, lands on another piece but moves none.
        int[] cells = new int[9];
        // Records each tile's cell by pieceId so the check below can show that none moved.
        for (Tile tile : board.pieces)
            cells[tile.pieceId] = tile.row * 3 + tile.column;
        // Two taps 100 ms apart count as a double tap. The first may select a piece, but no second
        // selecting tap follows, so no swap happens and the clock never starts.
        touch(board, MotionEvent.ACTION_DOWN, 100, 200);
        touch(board, MotionEvent.ACTION_UP, 100, 200);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        touch(board, MotionEvent.ACTION_DOWN, 100, 200);
        touch(board, MotionEvent.ACTION_UP, 100, 200);
        assertEquals(1f, board.scale, 0);
        assertEquals(0f, board.translation.x, 0);
        for (Tile tile : board.pieces)
            assertEquals(cells[tile.pieceId], tile.row * 3 + tile.column);
        assertFalse(board.started);
    }

    @Test
    public void onlyAShorterTimeReplacesTheBestAndAFinishedBoardDropsItsSave() {
        // A stored best of 2 seconds for slot 4 at 3 x 3 beats the 5 seconds taken below.
        PuzzleSelectionActivity.bestElapsedTimes[4][1] = "00:02";
        PuzzleBoardView board = play(4).boardView;
        // Writes a save of the unfinished board, which saveState on the finished board must
        // delete.
        board.saveState();
        tapCell(board, 0, 0);
        tapCell(board, 0, 1);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        solve(board);
        assertEquals("00:02", PuzzleSelectionActivity.bestElapsedTimes[4][1]);
        board.saveState();
        assertFalse(FileStore.fileExists(board.getContext(), "pieceArray.dat"));

        // A stored 10 minutes is beaten by a board solved with no time passing, recorded as
        // "00:00".
        PuzzleSelectionActivity.bestElapsedTimes[4][1] = "10:00";
        board = play(4).boardView;
        solve(board);
        assertEquals("00:00", PuzzleSelectionActivity.bestElapsedTimes[4][1]);
    }
}
