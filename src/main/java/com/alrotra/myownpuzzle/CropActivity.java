/*
 * Lets the user pick a square part of the image held in PuzzleSelectionActivity.selectedBitmap and
 * store it as one puzzle's picture. The screen is sized to the shorter display side, and a banner
 * ad as wide as the display in dp is loaded under it. OK asks CropImageView for the cropped square
 * and writes it as "<position>.jpg" in the app's external files directory. It then reloads that
 * file as a thumbnail, clears that slot's best times and saves them before finishing. The caller
 * must set selectedBitmap and a "position" extra first, because this screen writes
 * PuzzleSelectionActivity's static arrays and grid directly.
 */
package com.alrotra.myownpuzzle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends Activity {
	private RelativeLayout cropLayout;
	private CropImageView cropImageView;
	
	private int cropSize;
	
	private DisplayMetrics displayMetrics;
	
	FrameLayout adContainer;
    com.google.android.gms.ads.AdView adView;
    
    private com.google.android.gms.ads.AdSize createAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        
        // Converts pixels to density-independent units, truncating: a 1080 px wide display at
        // density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);
		
        return com.google.android.gms.ads.AdSize.a(this, adWidth);
    }
	
	/**
	 * Writes the bitmap as quality-100 JPEG, creating the directory first; an IOException is
	 * printed and gives false.
	 */
	private static boolean saveBitmap(Bitmap bitmap, String filePath, String fileName)
	{
		try
		{
			File directory = new File(filePath);
			if(! directory.exists())
			{
				// The mkdirs result is ignored; if the directory is still missing, the
				// FileOutputStream constructor throws and the method returns false.
				directory.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(filePath + "/" + fileName);
			// The boolean from compress is ignored, so true means only that no IOException was
			// thrown.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return true;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.crop_activity);
		
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// The square side is the shorter display dimension, so 1080x1920 gives 1080 and the square
		// fits in either orientation.
		cropSize = displayMetrics.widthPixels < displayMetrics.heightPixels ?
				   displayMetrics.widthPixels : displayMetrics.heightPixels;
		
		cropLayout = (RelativeLayout)findViewById(R.id.CropLayout);
		cropLayout.getLayoutParams().width = cropSize;
		cropLayout.getLayoutParams().height = cropSize;
		
		cropImageView = (CropImageView)findViewById(R.id.CropImageView);
        
        Button okButton = (Button) findViewById(R.id.okButton);
        // Uses the typeface kept in a static field of RateActivity, so that field must be set
        // before this screen opens.
        okButton.setTypeface(RateActivity.typeface);

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setTypeface(RateActivity.typeface);
        
        adContainer = (FrameLayout)this.findViewById(R.id.ad_view_container);
        
        adView = new com.google.android.gms.ads.AdView(getBaseContext());
        adView.setAdUnitId(getString(R.string.banner_id));
        
        adContainer.addView(adView);
        
        // Size comes from the whole display width, not from the container's measured width.
        adView.setAdSize(createAdSize());
        
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
	        									.build();
        
        adView.loadAd(adRequest);
        
        cropImageView.setImageBitmap(PuzzleSelectionActivity.selectedBitmap);
        
        okButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The output side is five sixths of the crop layout's width; a 1080 px layout
				// gives 1080 * 5 / 6 = 900 px, multiplying before the integer division so nothing
				// is lost to truncation first.
				Bitmap croppedBitmap = cropImageView.cropBitmap(cropLayout.getWidth() * 5 /6);
				
				// The extra must be a valid index into both pieceBitmaps and bestElapsedTimes,
				// since both are indexed with it below.
				int pos = getIntent().getIntExtra("position", -1);
				
				// A failed save keeps this screen open and the old picture and its best times.
				if (! saveBitmap(croppedBitmap, getBaseContext().getExternalFilesDir(null).getAbsolutePath(), String.format("%d.jpg", pos)))
					return;
				
				// Rebuilds the same path that saveBitmap just wrote: directory, slash, then
				// "<pos>.jpg".
				String filePath = String.format("%s/%d.jpg", getBaseContext().getExternalFilesDir(null).getAbsolutePath(), pos);
				
				// Reloads from disk only if the saved file is there.
				if ((new File(filePath)).exists())
	 			{
					Bitmap decodedBitmap = BitmapFactory.decodeFile(filePath);
					
					if (decodedBitmap != null) 
					{
						// The thumbnail is square at a quarter of the display width, e.g. 1080
						// gives 270x270.
						PuzzleSelectionActivity.pieceBitmaps[pos] = Bitmap.createScaledBitmap(decodedBitmap, displayMetrics.widthPixels/4, displayMetrics.widthPixels/4, true);
						
						// createScaledBitmap can return its source when no scaling is needed, so
						// the decoded bitmap is recycled only when it is not the stored thumbnail.
						if(! decodedBitmap.isRecycled() && decodedBitmap != PuzzleSelectionActivity.pieceBitmaps[pos])
						{
							decodedBitmap.recycle();
						}
						
						System.gc();
					}
	 			}
				
				// The new picture is a different puzzle, so every best time recorded for this slot
				// is set to null.
				for(int i = 0; i < PuzzleSelectionActivity.bestElapsedTimes[pos].length; i++)
				{
					PuzzleSelectionActivity.bestElapsedTimes[pos][i] = null;
				}
				
				// Writes the whole bestElapsedTimes array, not just this slot.
				FileStore.saveObject(getBaseContext(), "bestElapsedTime.dat", PuzzleSelectionActivity.bestElapsedTimes);
				
				// Redraws the grid so it shows the new thumbnail once this screen finishes.
				PuzzleSelectionActivity.gridView.invalidateViews();
				
				finish();
			}
		});
        
        cancelButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
	}
}
