/*
 * Runs one round of a map-guessing game. The questions for the category and level in the launching
 * intent are loaded through DBHelper, and each one is shown in a dialog. The player drags a pin
 * across the map image, and OK measures how far the pin's tip lies from the answer city. OK
 * alternates between two modes: submit records a Result2 (distance in miles, seconds taken), drops
 * an animated flag and opens a result dialog; next moves to the following question. Listeners
 * share buttonsClickable, which blocks both buttons while a dialog is open, plus resultSubmitted,
 * which selects OK's mode, and isPinMovable, which freezes the pin between submit and next. Map
 * and pin sizes exist only after layout, so they and the pixel-to-mile scale are measured on the
 * first touch or OK press. After the last question the results go as JSON to ShowResultActivity,
 * sometimes after an interstitial ad whose closing opens that screen.
 */
package com.welnelor.mapgame_gameofthrones_westeros.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welnelor.mapgame_gameofthrones_westeros.Category;
import com.welnelor.mapgame_gameofthrones_westeros.City2;
import com.welnelor.mapgame_gameofthrones_westeros.Question2;
import com.welnelor.mapgame_gameofthrones_westeros.R;
import com.welnelor.mapgame_gameofthrones_westeros.Result2;
import com.welnelor.mapgame_gameofthrones_westeros.Results2;
import com.welnelor.mapgame_gameofthrones_westeros.util.DBHelper;
import com.welnelor.mapgame_gameofthrones_westeros.util.Functions;
import com.welnelor.mapgame_gameofthrones_westeros.util.IntentData;
import com.welnelor.mapgame_gameofthrones_westeros.util.PrefsManager;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

    public static final String TAG = "MainActivity";
    PrefsManager pm;

    DBHelper db;
    Category category;
    /**
     * Stays 0, and category stays null, when the intent carries no extras; both are later used
     * unchecked by the question query, the results JSON and the quit dialog.
     */
    int level;

    Context ctxActivity;

    InterstitialAd mInterstitialAd;

    /**
     * The round's questions in play order; currentQuestionNo is a 0-based index into it, and
     * currentQuestion2 and targetCity2 are always set together to the entry at that index and its
     * answer city.
     */
    List<Question2> currentQuestions2;
    Question2 currentQuestion2;
    City2 targetCity2;
    /**
     * One entry is appended per submitted answer, so once resultSubmitted is true its last entry
     * is the current question's result.
     */
    List<Result2> results2;
    int currentQuestionNo;


    /**
     * Miles per pixel at BIG_MAP_WIDTH; the OK handler scales it by BIG_MAP_WIDTH / mapWidth, e.g.
     * 1.3333334 * 1328 / 664 = 2.6666668 miles per pixel for a map drawn 664 px wide.
     */
    public final float ORIGINAL_MAP_MILES_PER_PIXEL = 1.3333334f;
    public final static double MAPS_RATIO = (double) 3017 / 1000;
    public final static double THIS_RESOURCE_MAP_LAT_PER_PIXEL = 0.002920183871984954;
    public final static double THIS_RESOURCE_MAP_LON_PER_PIXEL = 0.003640682144445065;
    public final static int THIS_RESOURCE_MAP_WIDTH = 1600;
    public final static int THIS_RESOURCE_MAP_HEIGHT = 1000;
    public final static int BIG_MAP_WIDTH = 1328;
    public final static int BIG_MAP_HEIGHT = 3017;
    public final static double BIG_MAP_LAT_PER_PIXEL = 0.008810194741778606;
    public final static double BIG_MAP_LON_PER_PIXEL = 0.01098393802979076;
    public final static float KM_TO_MILES = 1.60934f;
    /**
     * Alpha applied to the OK and question buttons while the pin is dragged; ACTION_UP restores it
     * to 1.
     */
    public final static float ALPHA_MOVE = 0.3f;

    /**
     * Passed to Functions.showAdWithProbability, whose true result decides whether the
     * interstitial is shown when the round ends.
     */
    public final static float AD_SHOW_PROBABILITY = 0.7f;

    List<Double> latPerPixel;
    List<Double> lonPerPixel;
    float thisMapMilesPerPixels;
    double mapsRatio;

    TextView timeTv;
    TextView distanceTv;
    TextView progressTv;

    ImageView map;
    RelativeLayout mapRL;
    ImageView flag;
    ImageView pin;
    ImageView okBt;
    ImageView questionBt;
    int screenWidth;
    int screenHeight;

    int[] targetSanDiego = {287, 677};
    List<Integer> deltas;

    int mapWidth;
    int mapHeight;
    int pinWidth;
    int pinHeight;

    Handler timerHandler;
    Runnable timerRunnable;
    Timer timer;
    TimerTask timerTask;
    long questionStartTime;
    long questionEndTime;

    /**
     * isPinMovable gates dragging, resultSubmitted switches OK between submit and next, and
     * buttonsClickable is false while a question or result dialog is open, so the buttons can
     * neither stack dialogs nor submit behind one.
     */
    boolean isPinMovable;
    boolean resultSubmitted;
    boolean buttonsClickable;

    Typeface customFont;

    // Handler
    public Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the Crashlytics and Answers kits that the Answers.getInstance() calls in the
        // OK handler rely on.
        Fabric.with(this, new Crashlytics(), new Answers());
        setContentView(R.layout.activity_main);

        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

        ctxActivity = getApplicationContext();

        pm = new PrefsManager(getApplicationContext());
        buttonsClickable = true;

        // Loaded before initUI, which applies it to the text views; both dialogs use it too.
        customFont = Typeface.createFromAsset(
                getAssets(), "fonts/cocogoose.otf");
        // initUI must run before initGame, which writes to progressTv, flag and distanceTv as
        // found by initUI.
        initUI();

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            log("ERROR: extras is null");
        } else {
            String receivedCat = extras.getString(IntentData.CATEGORY.toString());
            log("RECEIVED " + extras.getString(receivedCat));

            // Enum.valueOf throws if the received string is null or names no Category constant.
            category = Category.valueOf(receivedCat);
            level = extras.getInt(IntentData.LEVEL.toString());
        }

        log("Level " + level + " " + category);

        db = new DBHelper(getBaseContext());

        // initGame reads entry 0 at once, so the query must return at least one question; List.get
        // throws on an empty list.
        currentQuestions2 = db.getQuestions(category, level);
        initGame();

        // Zero means "not yet computed"; the OK handler derives both from mapWidth, which is
        // unknown until the map has been laid out.
        thisMapMilesPerPixels = 0;
        mapsRatio = 0;

        // The screen size is only logged; all positions use the map's own laid-out size.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Zero marks the pin as unmeasured; views have no size until layout, which runs after
        // onCreate, so the first ACTION_DOWN or OK press reads the real sizes.
        pinWidth = 0;
        pinHeight = 0;

        log("SCREEN screenWidth:" + screenWidth + ", screenHeight: " + screenHeight);
        log("PIN    pinWidth:" + pinWidth + ", pinHeight: " + pinHeight);

        isPinMovable = true;

        timerHandler = new Handler();
        // Redraws elapsed seconds and reposts itself every 500 ms until stopTimer removes it, so
        // the text lags the real time by at most half a second.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Integer division truncates, e.g. 2999 ms elapsed shows "2 sec".
                int sec = (int) ((System.currentTimeMillis() - questionStartTime) / 1000);
                timeTv.setText(sec + " sec");
                timerHandler.postDelayed(this, 500);
            }
        };

        // Interstitial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersitial_ad_unit_id));
        // When the ad is shown, closing it is what ends the round, because the OK handler returns
        // right after show().
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                openResultActivity();
            }

            @Override
            public void onAdLoaded() {
                log("interstitial loaded");
            }
        });
        // Only one load is requested per activity, so an ad not loaded by the last question is
        // skipped.
        requestNewInterstitial();
    }


    private void requestNewInterstitial() {

        log("REQUEST NEW INTERSITIAL");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first start shows the first question; a return from the background keeps the
        // open dialog and the running clock. Later questions are shown by the OK handler.
        if (questionStartTime == 0) {
            showQuestion();
        }
    }

    public void showQuestionDialog() {

        // Blocks both buttons until the dialog closes; the dismiss listener below re-enables them
        // however it closes.
        buttonsClickable = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.question_popup, null);
        TextView whereTv = (TextView) view.findViewById(R.id.whereTv);
        TextView questionTv = (TextView) view.findViewById(R.id.questionTv);
        questionTv.setTypeface(customFont);
        whereTv.setTypeface(customFont);
        // Other categories keep the prompt text from the layout.
        if (category == Category.QUESTIONS) {
            whereTv.setText("Find...");
        }
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // Question2 builds the question as HTML, which Html.fromHtml renders with its markup.
        questionTv.setText(Html.fromHtml(currentQuestion2.getQuestionHTML(ctxActivity)));

        ImageView playBt = (ImageView) view.findViewById(R.id.playBt);
        playBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Outside touches do not close it, so the play button or the back key are the only ways
        // out.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                buttonsClickable = true;
            }
        });
        alertDialog.show();
    }

    public void showResultDialog(Result2 res) {

        buttonsClickable = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.answer_popup, null);
        TextView whereTv = (TextView) view.findViewById(R.id.whereTv);
        TextView questionTv = (TextView) view.findViewById(R.id.questionTv);
        questionTv.setTypeface(customFont);
        whereTv.setTypeface(customFont);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        whereTv.setText("Answer");
        // Removes a bracketed part of the stored name; the match is greedy, so everything from the
        // first "[" to the last "]" goes, e.g. "Winterfell [North]" becomes "Winterfell".
        String cityName = res.getAnswerCity().getCityName().replaceAll("(\\[).+(\\])", "").trim();
        questionTv.setText(Html.fromHtml("<b><big>" + cityName + "</big></b><br><small>Score:</small> " +
                "<b><big><font color=\"#aad000\">" + res.getScore() + "</font></big></b>"));


        ImageView playBt = (ImageView) view.findViewById(R.id.playBt);
        playBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                buttonsClickable = true;
            }
        });
        alertDialog.show();
    }

    public void showQuestion() {

        // Set before the dialog opens, so reading time counts toward timeNeeded; startTimer sets
        // it again a moment later.
        questionStartTime = System.currentTimeMillis();
        showQuestionDialog();
        startTimer();
    }

    public void startTimer() {

        questionStartTime = System.currentTimeMillis();
        // A zero delay runs the first update on the next pass of the main loop; calling this again
        // without stopTimer would start a second chain of the same runnable.
        timerHandler.postDelayed(timerRunnable, 0);
    }

    public void stopTimer() {
        // Removes every pending post of the runnable, which ends the self-reposting chain.
        timerHandler.removeCallbacks(timerRunnable);
    }

    public void prepareQuestion() {
        // Precondition: another question exists; the OK handler calls this only when
        // currentQuestionNo is below size - 1.
        currentQuestionNo++;
        // Progress is 1-based against fixed text, e.g. index 2 shows "3 / 5".
        progressTv.setText((currentQuestionNo + 1) + " / " + "5");
        currentQuestion2 = currentQuestions2.get(currentQuestionNo);
        targetCity2 = currentQuestion2.getAnswerCity();

        // Clearing resultSubmitted and restoring ok_bt puts OK back into submit mode.
        resultSubmitted = false;
        flag.setVisibility(View.INVISIBLE);
        okBt.setImageResource(R.drawable.ok_bt);
        // Recentres the pin, e.g. a 1000 px wide map and a 60 px pin give x = 470; OK has been
        // pressed by now, so the sizes are no longer zero.
        pin.setX((mapWidth - pinWidth) / 2);
        pin.setY((mapHeight - pinHeight) / 2);
        distanceTv.setVisibility(View.INVISIBLE);
    }

    public void initGame() {
        // A fresh list per round; the pin is not placed here because map and pin have no size yet.
        results2 = new ArrayList<Result2>();

        currentQuestionNo = 0;

        progressTv.setText((currentQuestionNo + 1) + " / " + "5");
        currentQuestion2 = currentQuestions2.get(currentQuestionNo);
        targetCity2 = currentQuestion2.getAnswerCity();
        log(" target city " + targetCity2.getCityName());

        resultSubmitted = false;
        flag.setVisibility(View.INVISIBLE);
        distanceTv.setVisibility(View.INVISIBLE);
    }

    private void initUI() {

        map = (ImageView) findViewById(R.id.map);
        pin = (ImageView) findViewById(R.id.pin);
        flag = (ImageView) findViewById(R.id.flag);
        okBt = (ImageView) findViewById(R.id.okBt);
        questionBt = (ImageView) findViewById(R.id.questionBt);

        mapRL = (RelativeLayout) findViewById(R.id.mapRL);

        progressTv = (TextView) findViewById(R.id.progressTv);

        timeTv = (TextView) findViewById(R.id.timeTv);
        timeTv.setTypeface(customFont);

        distanceTv = (TextView) findViewById(R.id.distanceTv);
        distanceTv.setTypeface(customFont);
        progressTv.setTypeface(customFont);

        // Reopens the current question, or the latest result once submitted, without changing any
        // game state.
        questionBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (buttonsClickable) {

                    if (resultSubmitted) {
                        showResultDialog(results2.get(results2.size() - 1));
                    } else {
                        showQuestionDialog();
                    }
                }
            }
        });

        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (buttonsClickable) {

                    // Same lazy measurement as ACTION_DOWN on the map, for a player who presses OK
                    // before touching the map; the pin is then centred.
                    if (pinWidth == 0 || pinHeight == 0) {

                        pinWidth = pin.getWidth();
                        pinHeight = pin.getHeight();

                        log("PIN             pinWidth:" + pinWidth + ", pinHeight: " + pinHeight);
                        mapWidth = map.getWidth();
                        mapHeight = map.getHeight();
                        log("MAP             mapWidth:" + mapWidth + ", mapHeight: " + mapHeight);
                        log("MAP RL          mapWidth:" + mapRL.getWidth() + ", mapHeight: " + mapRL.getHeight());
                        log("SCREEN          screenWidth:" + screenWidth + ", screenHeight: " + screenHeight);
                        pin.setX((mapWidth - pinWidth) / 2);
                        pin.setY((mapHeight - pinHeight) / 2);
                    }

                    if (mapsRatio == 0 || thisMapMilesPerPixels == 0) {
                        // Scales big-map positions to the drawn map, e.g. 1328 / 664 = 2.0, and is
                        // passed to City2's position getters.
                        mapsRatio = (float) BIG_MAP_WIDTH / mapWidth;
                        thisMapMilesPerPixels = ORIGINAL_MAP_MILES_PER_PIXEL * BIG_MAP_WIDTH / mapWidth;

                        log("CALCULATED             mapsRatio:" + mapsRatio + ", thisMapMilesPerPixels: " + thisMapMilesPerPixels);
                    }

                    if (resultSubmitted) {

                        // Last question answered: the round ends instead of advancing, and the
                        // return keeps prepareQuestion from reading past the list.
                        if (currentQuestionNo == currentQuestions2.size() - 1) {
                            log("no more questions");
                            if (mInterstitialAd.isLoaded()) {
                                log("interstitial is loaded");

                                // With ads removed the result screen opens directly; the
                                // probability draw only decides whether the skipped ad is logged
                                // to Answers.
                                if (pm.isAdsRemoved()) {
                                    log("ads removed");
                                    if (Functions.showAdWithProbability(AD_SHOW_PROBABILITY)) {
                                        Answers.getInstance().logCustom(new CustomEvent("Don't Show Interstitial").putCustomAttribute("Activity", "ShowResult"));
                                    }
                                    openResultActivity();
                                } else {// ads not removed
                                    log("ads NOT removed");
                                    if (Functions.showAdWithProbability(AD_SHOW_PROBABILITY)) {
                                        log("show interstitial");
                                        // The result screen is opened later by onAdClosed, not
                                        // here.
                                        mInterstitialAd.show();
                                        Answers.getInstance().logCustom(new CustomEvent("Show Interstitial").putCustomAttribute("Activity", "MainActivity"));
                                    } else {
                                        log("dont show interstitial");
                                        openResultActivity();
                                    }
                                }
                            } else {
                                log("interstitial not loaded");
                                Answers.getInstance().logCustom(new CustomEvent("Interstitial NOT loaded"));
                                openResultActivity();
                            }
                            return;
                        }

                        // Next question: free the pin, reset the per-question state, then show the
                        // dialog and restart the clock.
                        isPinMovable = true;
                        prepareQuestion();
                        showQuestion();
                    } else {
                        // Stops the clock first so the shown seconds match timeNeeded, which
                        // truncates, e.g. 7.9 s becomes 7.
                        stopTimer();
                        questionEndTime = System.currentTimeMillis();
                        int timeNeeded = (int) ((float) (questionEndTime - questionStartTime) / 1000);
                        log("timeNeeded  :" + timeNeeded);

                        // pin coordinates is for top left corner of pin
                        int pointerX = (int) pin.getX();
                        // Scoring uses the pin's bottom-left corner: left edge from getX, bottom
                        // edge as top plus pinHeight.
                        int pointerY = (int) pin.getY() + pinHeight;

                        log("POINTER Y   :" + (pointerY));
                        log("POINTER X   :" + pointerX);

                        // Half of how much wider the map is than its container; it shifts only the
                        // flag's margin, not the distance.
                        int offsetWidth = (mapWidth - mapRL.getWidth()) / 2;
                        log("OFFSET: " + offsetWidth);
                        log("TARGET Y   :" + targetCity2.getPosY(mapsRatio));
                        log("TARGET X   :" + targetCity2.getPosX(mapsRatio));
                        // Straight-line pixel distance to the target at this map scale, e.g.
                        // pointer (300, 400) and target (330, 440) are 50 px apart.
                        double distance = (float) Math.sqrt(Math.pow(pointerX - targetCity2.getPosX(mapsRatio), 2) + Math.pow(pointerY - targetCity2.getPosY(mapsRatio), 2));

                        log("distance pixel   :" + distance);

                        // Pixels to miles, e.g. 50 px * 2.6666668 = 133.3 miles, stored as 133 in
                        // the Result2.
                        distance = distance * thisMapMilesPerPixels;

                        log("distance miles   :" + distance);

                        final Result2 res = new Result2(currentQuestion2, (int) distance, timeNeeded, pointerX, pointerY);
                        results2.add(res);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(flag.getLayoutParams());
                        // Places the flag so its right and bottom edges meet at the target,
                        // shifted by offsetWidth into the container's coordinates.
                        params.leftMargin = targetCity2.getPosX(mapsRatio) - flag.getWidth() - offsetWidth;
                        params.topMargin = targetCity2.getPosY(mapsRatio) - flag.getHeight();
                        flag.setLayoutParams(params);
                        flag.setVisibility(View.VISIBLE);
                        final Animation flagAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.show_flag);
                        // The result dialog waits for the flag animation to end, so it appears
                        // after the flag lands.
                        flagAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                showResultDialog(res);
                            }
                        });
                        flag.startAnimation(flagAnim);

                        // OK now means next, and the pin stays where it was dropped until then.
                        resultSubmitted = true;
                        okBt.setImageResource(R.drawable.next_bt);


                        isPinMovable = false;

                        Animation distanceAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.dist_anim);
                        distanceTv.setText((int) distance + " miles");
                        distanceTv.setVisibility(View.VISIBLE);
                        distanceTv.startAnimation(distanceAnim);

                    }
                }
            }
        });

        map.setOnTouchListener(new View.OnTouchListener() {

            // Raw screen position of the previous touch event; each move shifts the pin by the
            // change since then.
            float xVal = 0;
            float yVal = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (isPinMovable) {


                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        okBt.setAlpha(ALPHA_MOVE);
                        questionBt.setAlpha(ALPHA_MOVE);

                        xVal = event.getRawX();
                        yVal = event.getRawY();

                        // Measured here too, because the first drag needs the clamp bounds below.
                        if (pinWidth == 0 || pinHeight == 0) {

                            pinWidth = pin.getWidth();
                            pinHeight = pin.getHeight();

                            log("PIN             pinWidth:" + pinWidth + ", pinHeight: " + pinHeight);
                            mapWidth = map.getWidth();
                            mapHeight = map.getHeight();
                            log("MAP             mapWidth:" + mapWidth + ", mapHeight: " + mapHeight);
                            log("MAP RL          mapWidth:" + mapRL.getWidth() + ", mapHeight: " + mapRL.getHeight());

                            pin.setX((mapWidth - pinWidth) / 2);
                            pin.setY((mapHeight - pinHeight) / 2);
                        }

                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        // Raw coordinates give deltas in screen pixels wherever on the map the
                        // touch began.
                        final float dY = event.getRawY() - yVal;
                        final float dX = event.getRawX() - xVal;


                        int newX = (int) (pin.getX() + dX);
                        int newY = (int) (pin.getY() + dY);

                        // The clamps keep the scoring corner inside the map: x runs from 0 to
                        // mapWidth - pinWidth / 2, and y from -pinHeight / 2 to mapHeight -
                        // pinHeight, e.g. -40 to 920 for a 1000 px map and 80 px pin.
                        if (newX < 0) {
                            newX = 0;
                        }

                        if (newY < 0 - pinHeight / 2) {
                            newY = 0 - pinHeight / 2;
                        }

                        if (newY > mapHeight - pinHeight) {
                            newY = mapHeight - pinHeight;
                        }

                        if (newX > mapWidth - pinWidth / 2) {
                            newX = mapWidth - pinWidth / 2;
                        }

                        pin.setX(newX);
                        pin.setY(newY);

                        // The reference point advances on every move, so deltas are not counted
                        // twice.
                        yVal = event.getRawY();
                        xVal = event.getRawX();

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        okBt.setAlpha(1f);
                        questionBt.setAlpha(1f);

                    }
                }

                // Returning true consumes the gesture, even while the pin is frozen, so
                // ACTION_MOVE and ACTION_UP keep arriving after ACTION_DOWN.
                return true;
            }
        });
    }

    public void openResultActivity() {
        // Jackson serialises results, level and category; if that fails the screen still opens
        // with an empty JSON object.
        ObjectMapper mapper = new ObjectMapper();
        String resultStringJSON = "{}";
        try {
            resultStringJSON = mapper.writeValueAsString(new Results2(results2, level, category));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getApplicationContext(), ShowResultActivity.class);
        intent.putExtra(IntentData.RESULT_JSON.toString(), resultStringJSON);
        startActivity(intent);
        // finish drops this round from the back stack, so back from the results cannot return to a
        // finished game.
        finish();
    }

    private void dialogBox(String msg) {
        // Shows msg as both title and body, with an OK button that only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(msg);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    private void doTraining() {
    }

    @Override
    public void onStop() {
        super.onStop();

        log("ON STOP");
    }

    @Override
    public void onDestroy() {
        log("ON DESTROY");
        // Stops the self-reposting clock so it no longer touches timeTv once the activity is gone.
        stopTimer();
        super.onDestroy();
    }

    public void log(String msg) {
        Log.v(TAG, msg);
    }

    public void makeToast(String msg) {
        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and replaced by a confirmation, so a round cannot be left by accident.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            reallyQuitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void reallyQuitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        alertDialogBuilder.setTitle(R.string.quit);
        alertDialogBuilder.setMessage(R.string.quit_descr);

        // Not cancelable, so only yes or no closes it.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Returns to the level list of the same category and ends this round
                        // without opening the result screen.
                        Intent intent = new Intent(getApplicationContext(), LevelsActivity.class);
                        intent.putExtra(IntentData.CATEGORY.toString(), category.toString());
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }


}
