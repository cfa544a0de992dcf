/*
 * Shows a full-screen splash layout, then after one second opens RateActivity and finishes itself.
 * Pressing back first cancels that launch.
 */
package com.alrotra.myownpuzzle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class IntroActivity extends Activity {

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// Removing the pending callback stops RateActivity opening after the user has already
		// left.
		handler.removeCallbacks(launchRunnable);
	}

	Handler handler = new Handler();

	
	Runnable launchRunnable = new Runnable() {
		
		@Override
		public void run()
		{
			Intent intent = new Intent(IntroActivity.this, RateActivity.class);
			startActivity(intent);
			finish();
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.intro_activity);
		
		// Replaces the field's Handler; the post here and the removal in onBackPressed both use
		// this same instance.
		handler = new Handler();
		
		handler.postDelayed(launchRunnable, 1000);
	}

}
