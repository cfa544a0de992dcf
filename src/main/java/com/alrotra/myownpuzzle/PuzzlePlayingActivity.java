/*
 * Runs one puzzle game screen in a portrait, full-screen window. onCreate creates two banner ad
 * views and loads a request into each. It then builds the game layout, which adds the bottom ad
 * view, and then the quit dialog, which embeds the top ad view. The layout saves the puzzle index,
 * resource name and piece count from the launching intent to files, and stacks a back button, a
 * percentage label and hint and mute toggles over the board view. The back key and the back button
 * both hide the bottom ad and open the quit dialog; its yes path saves the board, releases the
 * music player, updates the selection screen's static widgets and finishes.
 */
package com.alrotra.myownpuzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

@SuppressWarnings("deprecation")
public class PuzzlePlayingActivity extends Activity {
	/**
	 * Built once in onCreate and reused on every back press, so its buttons and listeners are set
	 * up only once.
	 */
	Dialog quitDialog;
	/**
	 * Set only by the dialog's yes button, after which the board's media player has been released;
	 * onPause reads it so it won't touch that player.
	 */
	boolean exiting = false;
	/**
	 * Static, so code outside this activity can reach it without an instance; it starts hidden and
	 * is hidden again whenever the quit dialog opens.
	 */
	static com.google.android.gms.ads.AdView bottomAdView;
	com.google.android.gms.ads.AdView topAdView;
	PuzzleBoardView boardView;
	/**
	 * Static like the bottom ad view; it is created with the text "0 %" before the board view is
	 * constructed.
	 */
	static TextView percentText;
	
	/**
	 * True only when an active network exists and reports itself connected; with no active network
	 * at all the null check yields false.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Network is checked once here, so if the device is offline at creation the dialog never gets
	 * the top banner, even after reconnecting.
	 */
	private void buildQuitDialog(){
		quitDialog = new Dialog(this);
		quitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside touches won't close the dialog, so the no and yes buttons handle closing and the
		// bottom ad's visibility.
		quitDialog.setCanceledOnTouchOutside(false);
		LinearLayout.LayoutParams params;
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Banner ad
		if (isNetworkAvailable())
			rootLayout.addView(topAdView);
		
		// Text
		TextView quitText = new TextView(this);
		quitText.setTypeface(RateActivity.typeface);
		quitText.setText(getString(R.string.quit_game));
		quitText.setGravity(Gravity.CENTER);
		quitText.setTextSize(20f);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		quitText.setLayoutParams(params);
		rootLayout.addView(quitText);
		
		// 3 buttons
		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Button shareButton = new Button(this);
		shareButton.setTypeface(RateActivity.typeface);
		shareButton.setText(getString(R.string.share));
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each button has weight 1 in a horizontal row, so share, no and yes split the row's width
		// equally.
		params.weight = 1;
		shareButton.setLayoutParams(params);
		buttonLayout.addView(shareButton);
		
		Button noButton = new Button(this);
		noButton.setTypeface(RateActivity.typeface);
		noButton.setText(getString(R.string.no));
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		noButton.setLayoutParams(params);
		buttonLayout.addView(noButton);
		
		Button yesButton = new Button(this);
		yesButton.setTypeface(RateActivity.typeface);
		yesButton.setText(getString(R.string.yes));
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		yesButton.setLayoutParams(params);
		buttonLayout.addView(yesButton);
		
		rootLayout.addView(buttonLayout);
		
		quitDialog.setContentView(rootLayout);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copying the current window attributes first keeps the dialog's other settings while only
		// the width is widened to fill the screen.
		lp.copyFrom(quitDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		quitDialog.getWindow().setAttributes(lp);	
		
	    shareButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	    		// Sends a plain-text store link built from this app's package name, through a
	    		// chooser with an empty title.
	    		Intent share = new Intent(Intent.ACTION_SEND);
				share.addCategory(Intent.CATEGORY_DEFAULT);
				share.putExtra(Intent.EXTRA_TEXT,"http://play.google.com/store/apps/details?id=" + getPackageName());
				share.setType("text/plain");
				startActivity(Intent.createChooser(share,""));
	        }
	    });
	    
	    noButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Undoes the hiding done when the dialog opened, but only when the board reports
	        	// that the bottom ad should show.
	        	if (boardView.shouldShowBottomAd()){
	        		bottomAdView.setVisibility(LinearLayout.VISIBLE);
	        	}
	        	quitDialog.dismiss();
	        }
	    });
	    
	    yesButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Set first, so that onPause, which runs after finish, skips the player released a
	        	// few lines below.
	        	exiting = true;
	        	
	        	if (boardView != null) {
	        		// State is saved before the player is released and the loop flag cleared, so
	        		// the saved piece file exists when checked next.
	        		boardView.saveState();
	        		boardView.mediaPlayer.release();
	        		boardView.running = false;
	        	}
	        	
	        	quitDialog.dismiss();
	            // The selection screen's continue button is shown only if the saved piece file is
	            // now present, and its grid is redrawn to reflect the new state.
	            if (FileStore.fileExists(getBaseContext(), "pieceArray.dat")) {
	            	PuzzleSelectionActivity.continueButton.setVisibility(Button.VISIBLE);
	            } else {
	            	PuzzleSelectionActivity.continueButton.setVisibility(Button.GONE);
	            }
	            PuzzleSelectionActivity.gridView.invalidateViews();
	            // The helper's ad is shown only for a game that was started but not completed.
	            if (RateActivity.adHelper != null && boardView.started && !boardView.completed)
	            	RateActivity.adHelper.showAd();
	            
	        	finish();
	        }
	    });
	}
	
	/**
	 * Expects bottomAdView to exist already, since it is added to this layout near the end.
	 */
	private void buildGameLayout(){
		// 화면 세로 모드 고정
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		RelativeLayout rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(getResources().getColor(R.color.cloud));
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		Intent intent = getIntent();
		// Each missing extra defaults to -1; a missing puzzleID reaches getResourceName, which
		// throws Resources.NotFoundException for an unknown id.
		int puzzleIndex = intent.getIntExtra("puzzleIndex", -1);
		int puzzleId = intent.getIntExtra("puzzleID", -1);
		int pieceCount = intent.getIntExtra("pieceCount", -1);
		
		// 설정 값 저장
		// 퍼즐 번호(puzzleIndex) 파일로 저장
		FileStore.saveObject(getBaseContext(), "puzzleIndex.dat", puzzleIndex);
		// 퍼즐 리소스 이름(puzzleName) 파일로 저장
		String puzzleName = this.getResources().getResourceName(puzzleId);
		FileStore.saveObject(getBaseContext(), "puzzleResName.dat", puzzleName);
		// 퍼즐 조각 개수 저장
		FileStore.saveObject(getBaseContext(), "pieceCount.dat", pieceCount);
		
		// 퍼즐 완성도를 표시해주는 TextView
		percentText = new TextView(this);
		percentText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		percentText.setTypeface(RateActivity.typeface);
		percentText.setTextColor(getResources().getColor(R.color.black));
		percentText.setText("0 %");
		percentText.setGravity(Gravity.CENTER);
		float scale = this.getResources().getDisplayMetrics().density;
		// Converts 25 dp to pixels with rounding: at density 2.0, 25 × 2.0 + 0.5 = 50.5, cast to
		// 50 px.
		percentText.setPadding(0, 0, (int) (25f * scale + 0.5f), 0);
		percentText.setTextSize(32f);
		

		// 게임화면
		boardView = new PuzzleBoardView(this, puzzleIndex, puzzleId, pieceCount);
		// Added first so the buttons, toggles and ad added later draw on top of the board.
		rootLayout.addView(boardView);


		// 뒤로가기 버튼
		Button backButton = new Button(this);
		backButton.setBackgroundResource(R.drawable.back);
		backButton.setMinWidth(0);
		backButton.setMinimumWidth(0);
		RelativeLayout.LayoutParams backButtonParams  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton.setLayoutParams(backButtonParams);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomAdView.setVisibility(LinearLayout.GONE);
				
				quitDialog.show();
			}
		});
		rootLayout.addView(backButton);
		
		// 설정 레이아웃
		LinearLayout configLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams configParams  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The back button sits at the left edge, and this row of percentage, hint and mute
		// controls sits at the right edge.
		configParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		configLayout.setLayoutParams(configParams);
		
		configLayout.addView(percentText);
		
		
		final ToggleButton hintToggle = new ToggleButton(this);
		hintToggle.setBackgroundResource(R.drawable.hint_toggle_selector);
		hintToggle.setText("");
		hintToggle.setTextOn("");
		hintToggle.setTextOff("");
		hintToggle.setMinWidth(0);
		hintToggle.setMinimumWidth(0);
		LinearLayout.LayoutParams hintButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		hintButtonParams.setMargins(0, 0, (int) (10f * scale + 0.5f), 0);
		hintToggle.setLayoutParams(hintButtonParams);
		hintToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the hint flag each tap; the redraw is skipped once the puzzle is
				// completed.
				boardView.showHint = !boardView.showHint;
				if (!boardView.completed) 
					boardView.invalidate();
			}
		});
		configLayout.addView(hintToggle);
		
		
		final ToggleButton muteToggle = new ToggleButton(this);
		muteToggle.setBackgroundResource(R.drawable.mute_toggle_selector);
		muteToggle.setText("");
		muteToggle.setTextOn("");
		muteToggle.setTextOff("");
		muteToggle.setMinWidth(0);
		muteToggle.setMinimumWidth(0);
		muteToggle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		muteToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Muting sets both channels to 0; unmuting always restores 0.7, not whatever
				// volume was set before.
				if (muteToggle.isChecked())
					boardView.mediaPlayer.setVolume(0f, 0f);
				else 
					boardView.mediaPlayer.setVolume(0.7f, 0.7f);
			}
		});
		configLayout.addView(muteToggle);
		
		rootLayout.addView(configLayout);
		
		// --- AdView ---
		// View 위에 AdView를 중첩시켜 광고를 표시
		// AdView 크기 설정
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Lifts the ad 60 dp above the bottom edge: at density 3.0 that is 180.5, cast to 180 px.
		adParams.bottomMargin = (int)(60f * scale + 0.5f);
		bottomAdView.setLayoutParams(adParams);
		rootLayout.addView(bottomAdView);
		// Starts hidden; it becomes visible only through the quit dialog's no button.
		bottomAdView.setVisibility(LinearLayout.GONE);
		// 생성된 Layout을 현재 화면으로 지정
		setContentView(rootLayout);
	}
	
    /**
     * Computes the screen width in dp for the bottom banner: for example, 1080 px at density 2.625
     * gives 411.4, truncated to 411.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Determine the adSize based on the actual width in pixels.
        int adWidth = (int) (adWidthPixels / density);
        return com.google.android.gms.ads.AdSize.a(this, adWidth);
    }
	
	@Override
	public void onBackPressed() {
		bottomAdView.setVisibility(LinearLayout.GONE);
		
		quitDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Title and fullscreen window features are applied here, before buildGameLayout calls
		// setContentView, since window features must be requested before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		topAdView = new com.google.android.gms.ads.AdView(this);
		topAdView.setAdUnitId(getString(R.string.banner_id));
		topAdView.setAdSize(com.google.android.gms.ads.AdSize.k);
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
		topAdView.loadAd(adRequest);
		// Both ad views must exist before the two builders run, because buildGameLayout adds the
		// bottom one and buildQuitDialog adds the top one.
		bottomAdView = new com.google.android.gms.ads.AdView(this);
		bottomAdView.setAdUnitId(getString(R.string.banner_id));
		bottomAdView.setAdSize(getAdSize());
		adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
		bottomAdView.loadAd(adRequest);
		// The layout is built before the dialog, so boardView is set when the dialog's listeners
		// are created.
		buildGameLayout();
		buildQuitDialog();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// When exiting, the player has already been released
		if (!exiting){
			if (boardView != null && boardView.mediaPlayer.isPlaying()) 
				boardView.mediaPlayer.pause();
		}
		// Clears the board's running flag on every pause; onResume sets it back and restarts music
		// if it is not playing.
		boardView.running = false;
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (boardView != null && !boardView.mediaPlayer.isPlaying()) 
			boardView.mediaPlayer.start();
		boardView.running = true;
	}
}
