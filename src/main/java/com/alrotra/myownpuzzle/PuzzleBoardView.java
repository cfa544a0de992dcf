/*
 * Shows a picture cut into a square grid of tiles on a zoomable board and lets the player swap two
 * tiles per pair of taps until every tile stands in its own cell. Nothing is built until
 * onSizeChanged, which cuts the bitmap and then restores a saved arrangement or shuffles. moveTo
 * is the only method that changes a tile's cell and target position, and onDraw eases each tile
 * toward that target. The first swap starts the one-second clockTick on the handler, and every
 * swap refreshes the percent text on PuzzlePlayingActivity. The last swap calls finish, which
 * stops the clock and may store a new best time, while saveState writes or deletes pieceArray.dat
 * for restoreState to read on a later resume.
 */
package com.alrotra.myownpuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game board: the picture cut into pieceCount x pieceCount pieces to put back in order by
 * swapping two pieces at a time. Pinch zoom, pan and double-tap reset come from ZoomPanView.
 */
public class PuzzleBoardView extends ZoomPanView {
    /**
     * Created and set to loop at volume 0.7 here; nothing in this class starts or stops it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Nothing in this class sets it; while it is false, clockTick still reschedules itself each
     * second but adds nothing.
     */
    boolean running = false;
    /**
     * Becomes true with the first swap, at the moment the clock is posted, so the clock is posted
     * once per board.
     */
    boolean started = false;
    /**
     * Set only by finish; once true, taps are ignored and saveState deletes the save instead of
     * writing it.
     */
    boolean completed = false;
    /**
     * Read by onDraw to lay the whole picture, faint, over the pieces; nothing in this class sets
     * it.
     */
    boolean showHint = false;

    /**
     * Slot in the list; it picks the player's picture file and the row of the best-time table.
     */
    private final int puzzleIndex;
    /**
     * Resource id of the bundled picture, used as the fallback and stored on every tile as
     * imageId.
     */
    private final int puzzleId;
    /**
     * Pieces per side, so the board holds pieceCount squared tiles and the best-time column is
     * pieceCount - 2.
     */
    private final int pieceCount;
    /**
     * Copy of the list's resume flag taken at construction and read later by restoreState.
     */
    private final boolean resume;
    private final Bitmap picture;
    /**
     * The picture scaled to the board's exact square; the tiles are cut from it and the hint draws
     * it.
     */
    private Bitmap boardPicture;
    /** Indexed by pieceId; each tile's row and column say which cell it stands in now. */
    Tile[] pieces;
    /**
     * The tile picked by the first tap of a pair, or null while no pair is open.
     */
    private Tile selectedTile;
    /**
     * True from a second finger, or from a touch-down that changed the zoom, until the next single
     * down; it blocks the tap on release.
     */
    private boolean multiTouch;
    /**
     * Whole seconds of play counted by clockTick; finish formats them as mm:ss.
     */
    int elapsedSeconds = 0;

    private final Handler handler = new Handler();
    private final Paint outlinePaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint hintPaint = new Paint();

    // Counts a second only while the screen is in front.
    private final Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            if (running)
                elapsedSeconds++;
            // Reposted even while not running, so counting resumes without another start; only
            // removeCallbacks in finish and onDetachedFromWindow end the loop.
            handler.postDelayed(this, 1000);
        }
    };

    public PuzzleBoardView(Context context, int puzzleIndex, int puzzleId, int pieceCount) {
        super(context);
        this.puzzleIndex = puzzleIndex;
        this.puzzleId = puzzleId;
        this.pieceCount = pieceCount;
        // The player's own picture for this slot, else the bundled one, as the list shows it.
        String fileName = String.format("%s/%d.jpg", context.getExternalFilesDir(null).getAbsolutePath(), puzzleIndex);
        // For slot 2 the file is "<external files dir>/2.jpg". decodeFile can still return null
        // for an unreadable file, and that null also falls back to the bundled resource.
        Bitmap ownPicture = new File(fileName).exists() ? BitmapFactory.decodeFile(fileName) : null;
        picture = ownPicture != null ? ownPicture : BitmapFactory.decodeResource(context.getResources(), puzzleId);

        // The static flag is read and cleared at once, so only this board resumes the save, not
        // the next one opened.
        resume = PuzzleSelectionActivity.resumeRequested;
        PuzzleSelectionActivity.resumeRequested = false;

        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(1);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setColor(Color.RED);
        selectedPaint.setStrokeWidth(4);
        // Alpha 90 of 255 lets the pieces show through the hint picture.
        hintPaint.setAlpha(90);

        mediaPlayer = MediaPlayer.create(context, R.raw.background_music);
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0.7f, 0.7f);
    }

    /**
     * Cuts the picture once the view knows its width: the board is a square as wide as the view,
     * centred vertically.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The body runs only once: later size changes keep the cut pieces and their cells, and a
        // zero width would make the tile size zero.
        if (pieces != null || w == 0)
            return;
        // Integer division trims the board to a multiple of the piece count. For example, width
        // 1000 with 3 pieces gives size 333, board 999 and originX (1000 - 999) / 2 = 0, and
        // height 1600 gives originY 300. The geometry is static, so every tile shares it.
        Tile.size = w / pieceCount;
        int boardSize = Tile.size * pieceCount;
        Tile.originX = (w - boardSize) / 2;
        // Clamped at 0, so a view shorter than it is wide pins the board to the top rather than
        // giving a negative offset.
        Tile.originY = Math.max(0, (h - boardSize) / 2);
        boardPicture = Bitmap.createScaledBitmap(picture, boardSize, boardSize, true);

        pieces = new Tile[pieceCount * pieceCount];
        for (int row = 0; row < pieceCount; row++) {
            for (int column = 0; column < pieceCount; column++) {
                Tile tile = new Tile();
                tile.correctRow = row;
                tile.correctColumn = column;
                // Row-major id: in a 3 x 3 board, row 1 column 2 gets id 5. pieces is indexed by
                // this id, which restoreState relies on.
                tile.pieceId = row * pieceCount + column;
                tile.imageId = puzzleId;
                // Cut from the scaled copy, so each tile is exactly size by size pixels and lines
                // up with the cell grid.
                tile.bitmap = Bitmap.createBitmap(boardPicture, column * Tile.size, row * Tile.size, Tile.size, Tile.size);
                tile.path = new Path();
                tile.path.addRect(0, 0, Tile.size, Tile.size, Path.Direction.CW);
                pieces[tile.pieceId] = tile;
            }
        }
        // Either path gives every tile a cell through moveTo before the positions below are
        // copied.
        if (!restoreState())
            shuffle();
        // Starting each tile at its target means the first frame shows no glide.
        for (Tile tile : pieces) {
            tile.x = tile.targetX;
            tile.y = tile.targetY;
        }
        // After the layout pass that called this, so that the percent text is measured again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updatePercent();
            }
        });
    }

    /**
     * Sets the cell and the target, leaving x and y for onDraw to ease. With size 333 and origin
     * (0, 300), row 1 column 2 gives target (666, 633).
     */
    private void moveTo(Tile tile, int row, int column) {
        tile.row = row;
        tile.column = column;
        tile.targetX = Tile.originX + column * Tile.size;
        tile.targetY = Tile.originY + row * Tile.size;
    }

    private boolean isPlaced(Tile tile) {
        return tile.row == tile.correctRow && tile.column == tile.correctColumn;
    }

    /**
     * Counts the tiles whose current cell is their correct one; the percent, the shuffle and the
     * finish check all use it.
     */
    private int placedCount() {
        int placed = 0;
        for (Tile tile : pieces)
            if (isPlaced(tile))
                placed++;
        return placed;
    }

    /** Deals the pieces over the cells at random, never in the solved order. */
    private void shuffle() {
        // Cells 0 to n-1 in row-major order; after the shuffle, tile i goes to cell cells[i], so
        // with 3 pieces cell 7 means row 2, column 1.
        List<Integer> cells = new ArrayList<>();
        for (int i = 0; i < pieces.length; i++)
            cells.add(i);
        // The loop repeats only on the rare draw that puts every tile home.
        do {
            Collections.shuffle(cells);
            for (int i = 0; i < pieces.length; i++)
                moveTo(pieces[i], cells.get(i) / pieceCount, cells.get(i) % pieceCount);
        } while (placedCount() == pieces.length);
    }

    /** Puts each piece back in the cell that saveState wrote, when a resume was asked for. */
    private boolean restoreState() {
        if (!resume)
            return false;
        Object saved = FileStore.loadObject(getContext(), "pieceArray.dat");
        // A save of another type, or for another piece count with a different array length, is
        // rejected and the board shuffles instead.
        if (!(saved instanceof TileState[]) || ((TileState[]) saved).length != pieces.length)
            return false;
        // Each state names its tile by pieceId, so the order of the array in the file does not
        // matter.
        for (TileState state : (TileState[]) saved)
            moveTo(pieces[state.pieceId], state.row, state.column);
        return true;
    }

    public void saveState() {
        // A finished board drops its save so that it cannot be continued.
        if (completed) {
            FileStore.deleteFile(getContext(), "pieceArray.dat");
            return;
        }
        // Before the first layout there are no pieces, and any earlier file is kept as it is.
        if (pieces == null)
            return;
        // States are written in pieceId order, and placed is computed at save time rather than
        // read from the tile.
        TileState[] states = new TileState[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            Tile tile = pieces[i];
            TileState state = new TileState();
            state.imageId = tile.imageId;
            state.pieceId = tile.pieceId;
            state.row = tile.row;
            state.column = tile.column;
            state.correctRow = tile.correctRow;
            state.correctColumn = tile.correctColumn;
            state.targetX = tile.targetX;
            state.targetY = tile.targetY;
            state.x = tile.x;
            state.y = tile.y;
            state.placed = isPlaced(tile);
            states[i] = state;
        }
        FileStore.saveObject(getContext(), "pieceArray.dat", states);
    }

    public boolean shouldShowBottomAd() {
        return completed;
    }

    private void updatePercent() {
        // The percent is rounded down: 4 of 9 placed gives 400 / 9 = 44, shown as "44 %".
        PuzzlePlayingActivity.percentText.setText(String.format("%d %%", placedCount() * 100 / pieces.length));
    }

    /**
     * Parses the "mm:ss" text that finish writes: "02:05" gives 125 seconds.
     */
    private static int toSeconds(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** Records the time when it beats the best one for this picture and size, and saves the table. */
    private void finish() {
        completed = true;
        handler.removeCallbacks(clockTick);
        String time = String.format("%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60);
        // This slot's row of the shared table is changed in place, so the list sees the new time.
        String[] bestTimes = PuzzleSelectionActivity.bestElapsedTimes[puzzleIndex];
        // Column pieceCount - 2, so 3 x 3 boards use column 1. An empty entry or a strictly slower
        // stored time is replaced; an equal time is kept.
        if (bestTimes[pieceCount - 2] == null || toSeconds(bestTimes[pieceCount - 2]) > elapsedSeconds) {
            bestTimes[pieceCount - 2] = time;
            FileStore.saveObject(getContext(), "bestElapsedTime.dat", PuzzleSelectionActivity.bestElapsedTimes);
        }
        PuzzlePlayingActivity.bottomAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the release point back to board coordinates through the inverse of the zoom matrix,
     * finds the cell, then selects, deselects or swaps.
     */
    private void tap(float screenX, float screenY) {
        // The matrix maps a board point p to (p + translation) * scale; its inverse maps back.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {screenX, screenY};
        inverse.mapPoints(point);
        // floor is used rather than an int cast so that points just left of or above the board
        // give -1 and are rejected. With origin 0 and size 333, x = -100 gives -0.3, which a cast
        // would turn into column 0.
        int column = (int) Math.floor((point[0] - Tile.originX) / Tile.size);
        int row = (int) Math.floor((point[1] - Tile.originY) / Tile.size);
        if (row < 0 || row >= pieceCount || column < 0 || column >= pieceCount)
            return;
        // Each cell holds exactly one tile, so a hit in range always finds one.
        Tile tapped = null;
        for (Tile tile : pieces)
            if (tile.row == row && tile.column == column)
                tapped = tile;

        // A first tap selects, a tap on the same tile deselects, and a tap on any other tile swaps
        // cells with the selected one.
        if (selectedTile == null) {
            selectedTile = tapped;
            tapped.selected = true;
        } else if (selectedTile == tapped) {
            tapped.selected = false;
            selectedTile = null;
        } else {
            // The selected tile's cell is kept first because moveTo overwrites it before the
            // second move.
            int selectedRow = selectedTile.row;
            int selectedColumn = selectedTile.column;
            moveTo(selectedTile, tapped.row, tapped.column);
            moveTo(tapped, selectedRow, selectedColumn);
            selectedTile.selected = false;
            selectedTile = null;
            // The clock starts with the first swap, not when the board opens; selecting alone does
            // not start it.
            if (!started) {
                started = true;
                handler.postDelayed(clockTick, 1000);
            }
            updatePercent();
            // Checked after the percent update, so the text already reads "100 %" when finish
            // runs.
            if (placedCount() == pieces.length)
                finish();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Captured before the superclass handles the event, so that a zoom change caused by this
        // same event can be detected.
        float scaleBefore = scale;
        super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The second touch of a double tap that resets the zoom moves no piece either.
                multiTouch = scale != scaleBefore;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                // Only a tap moves pieces; a drag, a pinch or a double tap pans and zooms.
                if (!multiTouch && !completed && pieces != null && distanceFromStart(event) <= 10)
                    tap(event.getX(), event.getY());
                break;
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the one-second loop so the handler no longer runs it after the view leaves the
        // window.
        handler.removeCallbacks(clockTick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pieces == null)
            return;
        // Tiles and the hint are drawn in board coordinates under the zoom and pan matrix. The
        // hint goes last, on the board's exact rectangle, so each piece lies under its own part of
        // the faint picture.
        canvas.save();
        applyMatrix(canvas);
        boolean moving = false;
        for (Tile tile : pieces) {
            // Moved pieces glide a third of the way to their cell each frame.
            tile.x += (tile.targetX - tile.x) / 3;
            tile.y += (tile.targetY - tile.y) / 3;
            // A gap of 90 becomes 60, then 40, and so on; once both gaps fall below 1 the tile
            // snaps to its target.
            if (Math.abs(tile.targetX - tile.x) < 1 && Math.abs(tile.targetY - tile.y) < 1) {
                tile.x = tile.targetX;
                tile.y = tile.targetY;
            } else {
                moving = true;
            }
            drawTile(canvas, tile);
        }
        // The selected tile is drawn a second time, last, so its red outline lies over the
        // neighbours drawn after it.
        if (selectedTile != null)
            drawTile(canvas, selectedTile);
        if (showHint)
            canvas.drawBitmap(boardPicture, null, new RectF(Tile.originX, Tile.originY,
                    Tile.originX + boardPicture.getWidth(), Tile.originY + boardPicture.getHeight()), hintPaint);
        canvas.restore();
        // Another frame is requested only while some tile is still moving.
        if (moving)
            invalidate();
    }

    private void drawTile(Canvas canvas, Tile tile) {
        canvas.save();
        canvas.translate(tile.x, tile.y);
        canvas.drawBitmap(tile.bitmap, 0, 0, null);
        canvas.drawPath(tile.path, tile.selected ? selectedPaint : outlinePaint);
        canvas.restore();
    }
}
