/*
 * Shows the category chooser. It sets up crash reporting and analytics, asks DBHelper to create
 * and open the database and then closes it, and wires the CITIES, QUESTIONS and settings buttons.
 * Picking a category logs an event, starts LevelsActivity with the category name as an extra, and
 * finishes this screen. The start count returned by PrefsManager triggers a rating prompt, screen
 * sizes go to analytics at most once per SCREEN_LOG_TIMEOUT seconds, and Back opens an exit dialog
 * instead of leaving directly.
 */
package com.welnelor.mapgame_gameofthrones_westeros.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.welnelor.mapgame_gameofthrones_westeros.Category;
import com.welnelor.mapgame_gameofthrones_westeros.R;
import com.welnelor.mapgame_gameofthrones_westeros.util.DBHelper;
import com.welnelor.mapgame_gameofthrones_westeros.util.IntentData;
import com.welnelor.mapgame_gameofthrones_westeros.util.PrefsManager;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

public class CategoriesActivity extends Activity {

    public static final String TAG = "CategoriesActivity";
    public static final String EXTRAS_CATEGORY = "extrasCategory";

    /**
     * Compared with the seconds elapsed since the stored last-log value, after the current
     * milliseconds are divided by 1000.
     */
    public static final int SCREEN_LOG_TIMEOUT = 3600; //seconds

    private int oldLocation = 0;
    private TextView tooltipTv;
    private SeekBar bar;

    TextView instructionsTv;
    ImageView citiesBt;
    ImageView questionsBt;
    ImageView settingsBt;
    ImageView noAdsBt;
    Typeface customFont;
    PrefsManager pm;



    Context ctxActivity;
    static final String PRODUCT_REMOVE_ADS = "no_ads";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fabric must be set up before Answers.getInstance() is used later in this method and in
        // the click handlers.
        Fabric.with(this, new Crashlytics(), new Answers());
        setContentView(R.layout.activity_choose_category);

        //find screen size
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Dividing pixels by density gives dp, e.g. 1920 px at density 3.0 is 640 dp.
        float density  = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth  = outMetrics.widthPixels / density;
        log("PIXEL DENSITY: "+ density);
        log("DP HEIGHT: "+ dpHeight);
        log("DP WIDTH: "+ dpWidth);


        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        // The application context outlives this activity; makeToast shows its messages through it.
        ctxActivity = getApplicationContext();
        initUI();

        DBHelper myDbHelper = new DBHelper(getApplicationContext());
        // Each step catches its own failure and only logs it, so a failed create still tries to
        // open, and onCreate carries on either way; close() is then called before moving on.
        try {
            myDbHelper.createDataBase();
            log("Creating Database");
        } catch (IOException ioe) {
            log("Error: Unable to create database");
        }
        try {
            myDbHelper.openDataBase();
            log("opening Database");
        } catch (SQLException sqle) {
            log("Error: opening database");
        }
        myDbHelper.close();


            pm = new PrefsManager(getApplicationContext());

            // The returned count decides further down whether the rating dialog is shown.
            int nbrStarts = pm.increaseNbrStarts();


            //log the screen size at most once every hour
            if ((System.currentTimeMillis() / 1000) - pm.getLastLogEvent() > SCREEN_LOG_TIMEOUT) {

                //create DP height/width string
                float ratio = (dpHeight / dpWidth);
                // Height divided by width to two decimals, e.g. 640 by 360 dp gives "1.78";
                // String.format uses the default locale, so the decimal separator may be a comma.
                String ratioString = String.format("%.2f", ratio);

                Answers.getInstance().logCustom(new CustomEvent("Screen Size")
                        .putCustomAttribute("Density", density + "")
                        .putCustomAttribute("DP Height", dpHeight + "")
                        .putCustomAttribute("DP Width", dpWidth + "")
                        .putCustomAttribute("DP Screen", dpWidth + " x " + dpHeight + "")
                        .putCustomAttribute("DP Screen dens rat", dpWidth + " x " + dpHeight + " x " + density + " x " + ratioString + "")
                        .putCustomAttribute("Ratio (height/width)", ratioString + ""));

                // Called only after the event is sent, so the timeout counts from the last event
                // actually logged.
                pm.setLastLogEvent();

            }


        // Only the third and tenth counts show the prompt; every other count, including those past
        // ten, does not.
        if (nbrStarts == 3 || nbrStarts == 10) {
            rateAppDialog();
        }


    }


    /**
     * Shows tooltip with actual seekbar value.
     */
    private void ShowSeekValue( int x, int y ) {

        // Moves the tooltip only when x lies strictly inside the bar's width; x of 0, or x equal
        // to the width, leaves it unchanged.
        if (x > 0 && x < bar.getWidth()) {
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                    AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                    AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);

            //set view position
            tooltipTv.setLayoutParams(lp);

            //set value
            tooltipTv.setText("" + bar.getProgress());
        }
    }


    /**
     * Must run after setContentView, since it looks up views from activity_choose_category;
     * onCreate calls it before the database work.
     */
    public void initUI(){

        customFont = Typeface.createFromAsset(getAssets(), "fonts/cocogoose.otf");

        instructionsTv = (TextView) findViewById(R.id.instructionsTv);
        instructionsTv.setTypeface(customFont);
        instructionsTv.setText(Html.fromHtml("<big>Choose a Category</big>"));

        citiesBt = (ImageView) findViewById(R.id.citiesBt);
        citiesBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvl(Category.CITIES);
            }
        });

        questionsBt = (ImageView) findViewById(R.id.questionsBt);
        questionsBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvl(Category.QUESTIONS);
            }
        });

        settingsBt = (ImageView) findViewById(R.id.settingsBt);
        settingsBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
                // Finishing means this chooser is not left beneath the settings screen.
                finish();
            }
        });



    }


    public void showUnitDialog(){

    }


    /**
     * Passes the enum name, e.g. "CITIES", under the IntentData.CATEGORY key, so the receiver gets
     * a string rather than the enum; this activity then finishes so it is not kept beneath the
     * level screen.
     */
    public void lvl( Category category ) {
        Answers.getInstance().logCustom(new CustomEvent("Choose Category")
                .putCustomAttribute("Category", "" + category ));

        log("start LevelActivity: [" + IntentData.CATEGORY.toString() + ", " + category );
        Intent intent = new Intent(getApplicationContext(), LevelsActivity.class );
        intent.putExtra( IntentData.CATEGORY.toString(), category.toString() );
        startActivity(intent);
        finish();

    }


    @Override
    public void onStop() {
        super.onStop();
        log("ON STOP");

    }


    @Override
    public void onDestroy() {
        log("ON DESTROY");
        super.onDestroy();
    }

    //********* HELPER METHODS *************************************************************************
    public void makeToast( String msg ){

        Toast.makeText( ctxActivity, msg, Toast.LENGTH_SHORT).show();

    }


    public void log( String msg ){

        Log.v( TAG, msg );

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back and shows the exit dialog instead; other keys go to the default handling.
        if ( (keyCode == KeyEvent.KEYCODE_BACK) ){
            //ask before leaving the app
            createGoodByeDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void rate(){

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            log("no app store: " + e.getMessage());
        }

    }


    public void rateAppDialog(){

        // With setCancelable(false) the dialog closes only through its buttons, not through Back
        // or taps outside it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        // Setting Dialog Title
        alertDialogBuilder.setTitle(R.string.rateTitle);

        // Setting Dialog Message
        alertDialogBuilder.setMessage(R.string.rateMessage);


        // Setting Positive "Rate now" Btn
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton( R.string.rateNow,
                        new DialogInterface.OnClickListener() {


                            public void onClick( DialogInterface dialog, int id) {

                                // The analytics event is sent before the store is opened, so it is
                                // logged even if no store app exists.
                                Answers.getInstance().logCustom(new CustomEvent("Rate App Button Dialog"));

                                rate();

                            }


                        })

                        // Setting Negative "Later" Btn
                .setNegativeButton( R.string.later,
                        new DialogInterface.OnClickListener() {


                            public void onClick( DialogInterface dialog, int id) {

                                // Later only closes the dialog; whether it appears again depends
                                // on the start count check in onCreate.
                                dialog.cancel();

                            }


                        });


        // Showing Alert Dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }


    private void createGoodByeDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        // Setting Dialog Title
        alertDialogBuilder.setTitle(R.string.exit);

        // Setting Dialog Message
        alertDialogBuilder.setMessage(R.string.exit_descr);


        // Setting Positive "Yes" Btn
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton( R.string.yes,
                        new DialogInterface.OnClickListener() {


                            public void onClick( DialogInterface dialog, int id) {

                                finish();
                                // finish() followed by System.exit(0) ends the whole process, not
                                // just this activity.
                                System.exit(0);

                            }


                        })

                        // Setting Neutral "Rate" Btn
                .setNeutralButton( R.string.rate,
                        new DialogInterface.OnClickListener() {


                            public void onClick( DialogInterface dialog, int id) {

                                // This event name differs from the one in the rating dialog, so
                                // analytics can tell the exit-dialog path apart; the store launch
                                // below repeats rate() inline.
                                Answers.getInstance().logCustom(new CustomEvent("Rate App Button Exit"));

                                dialog.cancel();

                                //Show store app listing
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                                try {
                                    startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                    log("no app store: " + e.getMessage());
                                }

                            }


                        })

                        // Setting Negative "NO" Btn
                .setNegativeButton( R.string.no,
                        new DialogInterface.OnClickListener() {


                            public void onClick( DialogInterface dialog, int id) {

                                // No closes the dialog and keeps the user on this screen.
                                dialog.cancel();

                            }


                        });


        // Showing Alert Dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }


}
