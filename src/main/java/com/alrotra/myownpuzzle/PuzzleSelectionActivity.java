/*
 * Loads a thumbnail for every puzzle picture on a background task, then shows them in a grid.
 * Tapping a cell starts a puzzle, and each cell's add icon lets the user pick a photo from the
 * gallery for the crop screen. Thumbnails come from saved image files when present, falling back
 * to bundled resources listed in ResourceIds.ids. A seek bar picks the grid size, which is saved
 * between runs, and each cell shows the best time recorded for that picture at that size. onCreate
 * runs LoadingTask, whose onPostExecute builds the grid; the public static fields expose the
 * photo, thumbnails, grid and best times to other classes.
 */
package com.alrotra.myownpuzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PuzzleSelectionActivity extends Activity {

    /**
     * Filled in onCreate before LoadingTask starts; its widthPixels sizes the picked photo, the
     * thumbnails and the grid cells.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Best time text per puzzle index and seek bar progress; a null entry means no recorded time
     * at that size, which hides the time text and the complete icon in getView.
     */
    public static String[][] bestElapsedTimes;
    /**
     * Photo picked from the gallery, scaled to screen width and rotated to its EXIF orientation
     * before the crop screen opens.
     */
    public static Bitmap selectedBitmap;
    /**
     * One thumbnail per entry of pieceResIds, indexed like the grid; a slot stays null if no image
     * was decoded for it.
     */
    public static Bitmap[] pieceBitmaps;
    public static GridView gridView;
    static Button continueButton;
    /**
     * Set to true when the continue button starts a saved game.
     */
    static Boolean resumeRequested = false;

    /**
     * Bundled picture resource ids; the length sets the number of grid cells, thumbnails and
     * best-time rows.
     */
    private int[] pieceResIds;
    /**
     * Crop screen intent prepared by addClickListener with the tapped cell's position, and
     * launched from onActivityResult once the picked photo is ready.
     */
    Intent pendingIntent;

    /**
     * Builds a new bitmap through a rotation matrix with filtering on; width and height swap for
     * 90 and 270 degrees.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        Matrix rotatedMat = new Matrix();
        rotatedMat.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotatedMat, true);
    }

    /**
     * Resolves a content URI to a file path through the media DATA column of the first row; only
     * the pre-N EXIF read uses it, because that constructor takes a path rather than a stream.
     */
    private String getImagePath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToNext();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        cursor.close();

        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {//최초이미지추가
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 1 matches the gallery pick started by addClickListener; cancelled picks and
        // other codes do nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            //1.선택된 사진 크기 조절
            if (intent != null) {
                if (intent.getData() != null) {
                    Uri imageUri = intent.getData();
                    Bitmap tempBitmap = null;
                    ExifInterface exifInterface = null;

                    // Try-with-resources closes the stream; on IOException tempBitmap stays null
                    // and scaling is skipped.
                    try (InputStream imageStream = getContentResolver().openInputStream(imageUri)) {
                        tempBitmap = BitmapFactory.decodeStream(imageStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (tempBitmap != null) {
                        // Scales to screen width and keeps the aspect ratio by dividing the height
                        // by width over screen width, so a 4000x3000 photo on a 1080 pixel wide
                        // screen becomes 1080x810 (3000 / 3.7037 = 810).
                        selectedBitmap = Bitmap.createScaledBitmap(tempBitmap, displayMetrics.widthPixels,
                                (int) (tempBitmap.getHeight() / ((float) tempBitmap.getWidth() / displayMetrics.widthPixels)), true);
                        // createScaledBitmap can return the source itself when the size already
                        // matches, so the source is recycled only when a new bitmap was made.
                        if (!tempBitmap.isRecycled()) {
                            if (tempBitmap != selectedBitmap) tempBitmap.recycle();
                        }
                        System.gc();
                    }
                    //2.선택된 사진 방향 조정
                    try {
                        // From API 24, ExifInterface can read a stream, so the URI is opened a
                        // second time; earlier versions need a file path from the media store.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
                                exifInterface = new ExifInterface(inputStream);
                            }
                        } else {
                            String imagePath = getImagePath(imageUri);
                            exifInterface = new ExifInterface(imagePath);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (exifInterface != null) {
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        // Orientations other than plain 90, 180 and 270 rotations, including the
                        // default ORIENTATION_NORMAL, leave the bitmap as it is.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                selectedBitmap = rotateBitmap(selectedBitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                selectedBitmap = rotateBitmap(selectedBitmap, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                selectedBitmap = rotateBitmap(selectedBitmap, 270);
                                break;
                        }
                        // The crop screen opens only when EXIF data was read, and it finds
                        // selectedBitmap already rotated.
                        startActivity(pendingIntent);
                    }
                }
            }
        }

    }

    /**
     * Each cell's add icon carries its grid position as its tag; the crop intent is built before
     * the gallery opens, so onActivityResult can launch it when the pick returns.
     */
    private OnClickListener addClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            pendingIntent = new Intent(PuzzleSelectionActivity.this, CropActivity.class);
            pendingIntent.putExtra("position",(int)v.getTag());

            // Opens an image picker on the internal media store; its result comes back to
            // onActivityResult with request code 1.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Starts a new game for the tapped cell, passing its index, the resource id from
            // PieceAdapter.getItem and the grid size.
            Intent intent = new Intent(PuzzleSelectionActivity.this, PuzzlePlayingActivity.class);
            intent.putExtra("puzzleIndex", position);
            intent.putExtra("puzzleID", (int) parent.getAdapter().getItem(position));
            SeekBar seekBar = (SeekBar) findViewById(R.id.puzzleSelectionSeekBar);
            // Seek bar progress 0 means a 2x2 grid, so a progress of 3 gives a pieceCount of 5.
            int pieceCount = seekBar.getProgress() + 2;
            intent.putExtra("pieceCount", pieceCount);
            startActivity(intent);
        }
    };

    /**
     * Back closes this screen directly, returning to the activity beneath it.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        new LoadingTask().execute();
    }

    /**
     * Shows a loading layout with a progress bar while thumbnails are decoded off the UI thread,
     * then replaces it with the selection layout.
     */
    public class LoadingTask extends AsyncTask<Void, Integer, Void> {

        ProgressBar progressBar;
        TextView titleView, progressView;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the thumbnail array exists before
            // the background loop fills it, and the bar's maximum equals the picture count.
            pieceResIds = ResourceIds.ids;
            pieceBitmaps = new Bitmap[pieceResIds.length];
            setContentView(R.layout.loading);
            progressBar = (ProgressBar) findViewById(R.id.loadingBar);
            progressBar.setMax(pieceResIds.length);
            titleView = (TextView) findViewById(R.id.loadingTitle);
            titleView.setTypeface(RateActivity.typeface);
            progressView = (TextView) findViewById(R.id.loadingProgress);
            progressView.setTypeface(RateActivity.typeface);
        }

        @Override
        protected Void doInBackground(Void... params) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            int taskCount = 0;

            // Lookup order for each index: i.jpg in the app's external files directory, then i.jpg
            // in a folder named after the package on external storage, then the bundled resource.
            for (int i = 0; i < pieceResIds.length; i++) {
                String fileName = String.format("%s/%d.jpg", getExternalFilesDir(null).getAbsolutePath(), i);
                Bitmap tempBitmap = null;
                if (new File(fileName).exists()) {
                    tempBitmap = BitmapFactory.decodeFile(fileName);
                } else {
                    String fileName2 = String.format("%s/%s/%d.jpg", Environment.getExternalStorageDirectory().getAbsolutePath(), getPackageName(), i);
                    if (new File(fileName2).exists()) {
                        tempBitmap = BitmapFactory.decodeFile(fileName2);
                    }
                    // The bundled resource is decoded at full size (sample size 1) when the first
                    // file is absent and the second is missing or yields no bitmap.
                    if (tempBitmap == null) tempBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), pieceResIds[i], options);
                }

                if (tempBitmap != null) {
                    // Thumbnails are square at a quarter of the screen width, e.g. 270x270 on a
                    // 1080 pixel screen.
                    pieceBitmaps[i] = Bitmap.createScaledBitmap(tempBitmap, displayMetrics.widthPixels / 4, displayMetrics.widthPixels / 4, true);
                    if (!tempBitmap.isRecycled()) {
                        if (tempBitmap != pieceBitmaps[i]) tempBitmap.recycle();
                    }
                    System.gc();
                    // Only decoded pictures are counted, so progress can stop short of the maximum
                    // when a slot stays null.
                    taskCount++;
                    publishProgress(taskCount);
                }
            }

            try {
                // Holds the loading screen for 700 ms after the last picture, before onPostExecute
                // swaps in the selection layout.
                Thread.sleep(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
            // Percentage of pictures loaded, using integer division, e.g. 3 of 12 gives 25, shown
            // as "25 %".
            int progressValue = values[0] * 100 / progressBar.getMax();
            progressView.setText(String.format("%d %%", progressValue));
        }

        @Override
        protected void onPostExecute(Void v) {
            // Replaces the loading layout, so every view below is looked up in the selection
            // layout.
            setContentView(R.layout.puzzle_selection_activity);
            TextView titleTextView = (TextView) findViewById(R.id.title);
            titleTextView.setTypeface(RateActivity.typeface);

            TextView pieceCountTextView = (TextView) findViewById(R.id.pieceCount);
            pieceCountTextView.setTypeface(RateActivity.typeface);

            Button shareButton = (Button) findViewById(R.id.shareButton);
            shareButton.setMinWidth(0);
            shareButton.setMinimumWidth(0);
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a share chooser with the app's store page address as plain text.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id="+getPackageName());
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, ""));
                }
            });
            Button rateButton = (Button) findViewById(R.id.rateButton);
            rateButton.setMinWidth(0);
            rateButton.setMinimumWidth(0);
            rateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String appPackageName = getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Views the app's listing through the market URI scheme.
                    i.setData(Uri.parse("market://details?id=" + appPackageName));
                    startActivity(i);
                }
            });

            continueButton = (Button) findViewById(R.id.continueButton);
            continueButton.setTypeface(RateActivity.typeface);
            continueButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resumes the saved game, reading the index, resource name and grid size from
                    // files; getIdentifier is called with null type and package, so the saved name
                    // must be fully qualified.
                    resumeRequested = true;
                    Intent intent = new Intent(PuzzleSelectionActivity.this, PuzzlePlayingActivity.class);
                    int puzzleIndex = (int) FileStore.loadObject(getBaseContext(), "puzzleIndex.dat");
                    intent.putExtra("puzzleIndex", puzzleIndex);
                    String puzzleResName = (String) FileStore.loadObject(getBaseContext(), "puzzleResName.dat");
                    intent.putExtra("puzzleID",getResources().getIdentifier(puzzleResName, null, null));
                    int pieceCount = (int) FileStore.loadObject(getBaseContext(), "pieceCount.dat");
                    intent.putExtra("pieceCount", pieceCount);
                    startActivity(intent);
                }
            });
            // The continue button is shown only while a saved piece layout file exists.
            if (FileStore.fileExists(getBaseContext(), "pieceArray.dat")) {
                continueButton.setVisibility(View.VISIBLE);
            } else {
                continueButton.setVisibility(View.GONE);
            }

            gridView = (GridView) findViewById(R.id.puzzleSelectionGridView);
            // bestElapsedTimes is assigned further down in this method, before the grid lays out
            // and calls getView.
            gridView.setAdapter(new PieceAdapter(getBaseContext()));
            gridView.setOnItemClickListener(itemClickListener);

            SeekBar seekBar = (SeekBar) findViewById(R.id.puzzleSelectionSeekBar);
            TextView pieceCount = (TextView) findViewById(R.id.pieceCount);
            // Restores the saved size; without it the label reads 5 x 5 and the bar keeps the
            // progress set by the layout.
            if (FileStore.fileExists(getBaseContext(), "seekBarProgress.dat")) {
                int seekBarProgress = (int) FileStore.loadObject(getBaseContext(), "seekBarProgress.dat");
                pieceCount.setText(String.format("%s : %d x %d", getString(R.string.piece_count),
                        seekBarProgress + 2,
                        seekBarProgress + 2));
                seekBar.setProgress(seekBarProgress);
            } else {
                pieceCount.setText(getString(R.string.piece_count)+" : 5 x 5");
            }
            seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Saves each change, updates the label to (progress+2) x (progress+2) and
                    // redraws all cells so they show best times for the new size.
                    FileStore.saveObject(getBaseContext(), "seekBarProgress.dat", progress);
                    pieceCount.setText(String.format("%s : %d x %d", getString(R.string.piece_count), progress+2, progress+2));
                    gridView.invalidateViews();
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            // One row per picture and one column per seek bar value from 0 to max; a saved table,
            // when present, replaces it whole.
            bestElapsedTimes = new String[pieceResIds.length][seekBar.getMax() + 1];
            if (FileStore.fileExists(getBaseContext(), "bestElapsedTime.dat")) {
                bestElapsedTimes = (String[][]) FileStore.loadObject(getBaseContext(), "bestElapsedTime.dat");
            }
        }
    }

     /**
      * Feeds the grid one cell per bundled picture; each item is a resource id and each id is the
      * position.
      */
     public class PieceAdapter extends BaseAdapter {

        private Context context;

        public PieceAdapter(Context context) { this.context = context; }

        @Override
        public int getCount() { return pieceResIds.length; }

        @Override
        public Object getItem(int position) {
            return pieceResIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout relativeLayout;
            // Cells are 43% of the screen width, e.g. 464 pixels on a 1080 pixel screen, and the
            // icons are a quarter of that (116).
            final int relLayWidthParam = (int) (displayMetrics.widthPixels * 0.43f);
            // New cells get their children in a fixed order (0 picture, 1 time text, 2 complete
            // icon, 3 add icon); the getChildAt calls below depend on this order.
            if (convertView == null) {
                //Root Layout
                relativeLayout = new RelativeLayout(PuzzleSelectionActivity.this);
                relativeLayout.setGravity(Gravity.CENTER);

                //ImageView
                ImageView pictureImageView = new ImageView(context);
                RelativeLayout.LayoutParams imgViewLP = new RelativeLayout.LayoutParams(relLayWidthParam, relLayWidthParam);
                imgViewLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                imgViewLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pictureImageView.setLayoutParams(imgViewLP);
                pictureImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                pictureImageView.setBackgroundColor(getResources().getColor(R.color.white));
                pictureImageView.setPadding(3, 3, 3, 3);
                relativeLayout.addView(pictureImageView);

                //TextView
                TextView timeTextView = new TextView(context);
                // Converts 30 dp to pixels with rounding, e.g. 90 at density 3.
                int height = (int) ((30 * getResources().getDisplayMetrics().density) + 0.5f);
                RelativeLayout.LayoutParams timeTextViewLP = new RelativeLayout.LayoutParams(relLayWidthParam, height);
                timeTextViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                timeTextViewLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                timeTextView.setLayoutParams(timeTextViewLP);
                timeTextView.setGravity(Gravity.CENTER);
                timeTextView.setTextSize(20.0f);
                timeTextView.setTextColor(Color.BLACK);
                timeTextView.setTypeface(RateActivity.typeface);
                relativeLayout.addView(timeTextView);

                //ImageView
                ImageView completeImageView = new ImageView(context);
                int completeIconWidth = (int) (relLayWidthParam / 4.0f);
                RelativeLayout.LayoutParams completeImgViewLP = new RelativeLayout.LayoutParams(completeIconWidth, completeIconWidth);
                completeImgViewLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                completeImgViewLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                completeImageView.setLayoutParams(completeImgViewLP);
                completeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                completeImageView.setImageDrawable(getResources().getDrawable(R.drawable.complete));
                completeImageView.setPadding(10, 10, 0, 0);
                relativeLayout.addView(completeImageView);

                //ImageView
                 ImageView addImageView = new ImageView(context);
                 RelativeLayout.LayoutParams addImageViewLP = new RelativeLayout.LayoutParams(completeIconWidth, completeIconWidth);
                 addImageViewLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                 addImageViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                 addImageView.setLayoutParams(addImageViewLP);
                 addImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                 addImageView.setImageDrawable(getResources().getDrawable(R.drawable.add));
                 addImageView.setPadding(0, 10, 10, 0);
                 addImageView.setTag(position);
                 addImageView.setOnClickListener(addClickListener);

                 relativeLayout.addView(addImageView);

            } else {
                relativeLayout = (RelativeLayout) convertView;
            }
            ImageView pictureImageView = (ImageView) relativeLayout.getChildAt(0);
            pictureImageView.setImageBitmap(PuzzleSelectionActivity.pieceBitmaps[position]);

            // A recycled cell may have served another position, so the add icon's tag is reset on
            // every call.
            relativeLayout.getChildAt(3).setTag(position);

            // The best time is looked up for this picture at the current seek bar progress; both
            // branches reset the text, background and icon because recycled cells keep their old
            // state.
            SeekBar seekBar = (SeekBar) findViewById(R.id.puzzleSelectionSeekBar);
            if (bestElapsedTimes[position][seekBar.getProgress()] != null) {
                TextView timeTextView = (TextView) relativeLayout.getChildAt(1);
                timeTextView.setText(bestElapsedTimes[position][seekBar.getProgress()]);
                timeTextView.setBackgroundColor(getResources().getColor(R.color.cloud_alpha));
                ImageView completeImageView = (ImageView) relativeLayout.getChildAt(2);
                completeImageView.setVisibility(View.VISIBLE);
            } else {
                TextView timeTextView = (TextView) relativeLayout.getChildAt(1);
                timeTextView.setText("");
                timeTextView.setBackgroundColor(Color.TRANSPARENT);
                ImageView completeImageView = (ImageView) relativeLayout.getChildAt(2);
                completeImageView.setVisibility(View.INVISIBLE);
            }
            return relativeLayout;
        }
    }
}
