/*
 * Entry screen that loads the shared font and the interstitial ad helper, then puts the puzzle
 * selection screen behind storage read and write permission. If permission is already held, it
 * shows the rating prompt and a banner and starts PuzzleSelectionActivity at once. Otherwise it
 * shows a notice and asks, and onRequestPermissionsResult either does the same or finishes. Back
 * opens an exit dialog, built in onCreate, whose buttons open the store listing, dismiss the
 * dialog or finish.
 */
package com.alrotra.myownpuzzle;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class RateActivity extends Activity {

    /**
     * Both are requested together under code 1; onRequestPermissionsResult checks the result for
     * the first entry.
     */
    private static String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static InterstitialAdManager adHelper;
    /**
     * PuzzleSelectionActivity also reads this; it is started from here only after the font is
     * loaded.
     */
    static Typeface typeface;
    Button rateButton;
    AdView adView;
    LinearLayout adLayout;
    Dialog exitDialog;
    TextView rate1View, rate2View;
    @Override
    public void onBackPressed()
    {
         // Back does not finish this screen directly; only the dialog's yes button does.
         exitDialog.show();
    }
    /**
     * Builds the dialog in code: a message above a row of rate, no and yes buttons, each weighted
     * 1 so they share the row equally.
     */
    private void setupExitDialog()
    {
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        //TextView
        TextView textView = new TextView(this);
        textView.setTypeface(typeface);
        textView.setText(getString(R.string.exit_game));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        LinearLayout.LayoutParams textViewLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textViewLP);
        rootLayout.addView(textView);

        LinearLayout buttonLayout = new LinearLayout(this);
        LinearLayout.LayoutParams buttonHolderLayoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayout.setLayoutParams(buttonHolderLayoutLP);

        //Rate button
        Button dialogRateButton = new Button(this);
        dialogRateButton.setTypeface(typeface);
        dialogRateButton.setText(getString(R.string.rate));
        LinearLayout.LayoutParams dialogRateButtonLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogRateButtonLP.weight = 1.0f;
        dialogRateButton.setLayoutParams(dialogRateButtonLP);
        buttonLayout.addView(dialogRateButton);

        //No button
        Button noButton = new Button(this);
        noButton.setTypeface(typeface);
        noButton.setText(getString(R.string.no));
        LinearLayout.LayoutParams noButtonLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noButtonLP.weight = 1.0f;
        noButton.setLayoutParams(noButtonLP);
        buttonLayout.addView(noButton);

        //Yes button
        Button yesButton = new Button(this);
        yesButton.setTypeface(typeface);
        yesButton.setText(getString(R.string.yes));
        LinearLayout.LayoutParams yesButtonLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        yesButtonLP.weight = 1.0f;
        yesButton.setLayoutParams(yesButtonLP);
        buttonLayout.addView(yesButton);

        rootLayout.addView(buttonLayout);
        exitDialog.setContentView(rootLayout);

        // Copies the dialog window's current attributes, then widens it to full screen width.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(exitDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        exitDialog.getWindow().setAttributes(layoutParams);

        dialogRateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + appPackageName));
                startActivity(intent);
            }
        });
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
            }
        });
    }

     /**
      * True only when both storage permissions are granted.
      */
     public static boolean hasStoragePermission(Activity activity) {
        int write = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        return write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for both permissions in one request with code 1, and only if either is missing; the
     * answer arrives in onRequestPermissionsResult.
     */
    public static void requestStoragePermission(Activity activity) {
        int write = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (write != PackageManager.PERMISSION_GRANTED || read != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, permissions, 1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Loaded before setupExitDialog and before PuzzleSelectionActivity starts, since both use
        // it.
        typeface = Typeface.createFromAsset(getAssets(), "NanumBarunGothicBold.ttf");

        setupExitDialog();

        setContentView(R.layout.rate_activity);
        rate1View = (TextView) findViewById(R.id.rate1);
        rate1View.setTypeface(typeface);
        rate2View = (TextView) findViewById(R.id.rate2);
        rate2View.setTypeface(typeface);
        rateButton = (Button) findViewById(R.id.rateButton);
        rateButton.setTypeface(typeface);

        // The rating text, button and banner stay hidden until permission is confirmed.
        rate1View.setVisibility(View.INVISIBLE);
        rate2View.setVisibility(View.INVISIBLE);
        rateButton.setVisibility(View.INVISIBLE);

        // The banner requests an ad at once, although its container is shown only after
        // permission.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_id));
        adView.setAdSize(AdSize.k);
        adView.loadAd(new AdRequest.Builder().build());
        adLayout = (LinearLayout) findViewById(R.id.adView);
        adLayout.addView(adView);
        adLayout.setVisibility(View.INVISIBLE);

        rateButton = (Button) findViewById(R.id.rateButton);
        rateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + appPackageName));
                startActivity(intent);
            }
        });

        adHelper = new InterstitialAdManager(this);

        if (hasStoragePermission(this)) {
            rate1View.setVisibility(View.VISIBLE);
            rate2View.setVisibility(View.VISIBLE);
            rateButton.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.VISIBLE);
            // The selection screen starts on top of this one, so backing out of it returns here.
            startActivity(new Intent(RateActivity.this, PuzzleSelectionActivity.class));
        } else {
            Toast.makeText(this, getString(R.string.app_permission),Toast.LENGTH_LONG).show();
            requestStoragePermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // grantResults[0] is the answer for the first requested permission, read access; an
            // empty array, as after a cancelled request, finishes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                rate1View.setVisibility(View.VISIBLE);
                rate2View.setVisibility(View.VISIBLE);
                rateButton.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.VISIBLE);
                startActivity(new Intent(RateActivity.this, PuzzleSelectionActivity.class));
            } else finish();
        }
    }
}
