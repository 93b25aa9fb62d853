/*
 * Shows the outcome of a finished round. It reads the per-question results passed as JSON in the
 * launching intent, sums score, distance and time, and awards zero to three stars. It then updates
 * the stored personal best and submits the round to the score server. The submission runs in the
 * nested PostScore task, which reports the player's rank and the share of players beaten by moving
 * two non-draggable seek bars and their rank tooltips. When no username is stored, a name dialog
 * opens and starts the post itself. The three navigation buttons respond only after their entry
 * animation, started when the window gains focus, has finished.
 */
package com.welnelor.mapgame_gameofthrones_westeros.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welnelor.findtheplaceserver.io.LevelStats;
import com.welnelor.findtheplaceserver.io.PostIn;
import com.welnelor.findtheplaceserver.io.PostOut;
import com.welnelor.findtheplaceserver.io.ToplistEntry;
import com.welnelor.mapgame_gameofthrones_westeros.Category;
import com.welnelor.mapgame_gameofthrones_westeros.R;
import com.welnelor.mapgame_gameofthrones_westeros.Result2;
import com.welnelor.mapgame_gameofthrones_westeros.ResultAdapter;
import com.welnelor.mapgame_gameofthrones_westeros.Results2;
import com.welnelor.mapgame_gameofthrones_westeros.api.PostScoreAPI;
import com.welnelor.mapgame_gameofthrones_westeros.util.DBHelper;
import com.welnelor.mapgame_gameofthrones_westeros.util.Functions;
import com.welnelor.mapgame_gameofthrones_westeros.util.IntentData;
import com.welnelor.mapgame_gameofthrones_westeros.util.PrefsManager;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShowResultActivity extends Activity {

    public static final String TAG = "ShowResultActivity";

    /**
     * Star thresholds, compared strictly against the integer average score per question in
     * onCreate. An average must exceed a value to earn its star, so an average of exactly 1800
     * still gives two stars.
     */
    public static final int STARS_1 = 600;
    public static final int STARS_2 = 1200;
    public static final int STARS_3 = 1800;
    public static final float KM_TO_MILES = 1.60934f;
    public static final float AD_SHOW_PROBABILITY = 0.7f;

    public int BT_MENU = 1;
    public int BT_REPEAT = 2;
    public int BT_NEXT = 3;
    int btClicked = 0;

    SharedPreferences prefs;
    SharedPreferences.Editor prefEditor;

    TextView totalBestTv;
    TextView levelBestTv;

    TextView totalWorstTv;
    TextView levelWorstTv;

    TextView totalTv;
    TextView levelTv;

    TextView distanceTv;
    TextView timeTv;
    TextView scoreTv;

    TextView distanceLabelTv;
    TextView timeLabelTv;
    TextView scoreLabelTv;

    TextView errorTv;

    int totalLevels;

    ImageView star1, star2, star3;

    /**
     * Round totals summed over all results in onCreate. Every PostIn built later reuses them,
     * including retries from the error view and the name dialog's post, so they must be filled
     * before any post starts.
     */
    int totalScoreValue, totalDistanceValue, totalTimeValue;

    ImageView menuBt, nextGameBt, repeatBt;

    Context ctxActivity;

    /**
     * Parsed round data. initUI reads its category and level, so it must be assigned before initUI
     * runs.
     */
    Results2 results2;

    Typeface customFont;

    RelativeLayout wrapperTotalRl, wrapperLevelRl;

    SeekBar totalSb;
    SeekBar levelSb;

    TextView tooltipLevelTv;
    TextView tooltipTotalTv;

    LinearLayout buttonsLl;

    /**
     * Gate for the three navigation buttons. It stays false until the animation started in
     * onWindowFocusChanged ends, so taps during the entry animation are ignored.
     */
    boolean buttonsClickable;

    ProgressBar loadingPb;

    ResultAdapter resultAdapter;

    PrefsManager pm;
    /**
     * Name sent with each score post. It starts as the stored value and is replaced when the
     * dialog accepts a non-empty name; the error-view retry reads it at tap time.
     */
    String username;

    /**
     * One LevelStats per answered question, built in onCreate and sent inside every PostIn.
     */
    List<LevelStats> stats;
    /**
     * Value returned by PrefsManager.increaseTimesPlayed for this category and level. The
     * increment happens on every onCreate, so a recreated activity counts the round again.
     */
    int timesPlayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting and analytics are set up here, before the custom event logged at the end
        // of onCreate.
        Fabric.with(this, new Crashlytics(), new Answers());
        this.setContentView(R.layout.activity_result);

        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

        ctxActivity = getApplicationContext();

        buttonsClickable = false;

        // get result from intent
        String resultJSON = getIntent().getStringExtra(IntentData.RESULT_JSON.toString());
        log(resultJSON);
        ObjectMapper mapper = new ObjectMapper();

        // A fresh Results2 is assigned first so results2 is not left unassigned. If Jackson fails
        // with an IOException, the error is only printed and everything below works on that
        // default instance.
        results2 = new Results2();
        try {
            results2 = mapper.readValue(resultJSON, Results2.class);
            log("results" + results2.getResults().size());
        } catch (IOException e) {
            e.printStackTrace();
        }

        int level = results2.getLevel();
        Category cat = results2.getCategory();

        // The font must be loaded before initUI, which applies it to most text views and the error
        // view.
        customFont = Typeface.createFromAsset(getAssets(), "fonts/cocogoose.otf");

        pm = new PrefsManager(getApplicationContext());

        // The play count is bumped before the stats and posts are built, so the incremented number
        // is what the server receives.
        timesPlayed = pm.increaseTimesPlayed(cat, level);

        // initUI depends on results2 and customFont, both set above.
        initUI();

        stats = new ArrayList<>();

        totalScoreValue = 0;
        totalDistanceValue = 0;
        totalTimeValue = 0;

        // Each result adds to the three totals and yields one LevelStats row. The row carries the
        // device id, the category as text, the expected city with its coordinates, the picked
        // coordinates, the per-question distance, time and score, and the current time in epoch
        // seconds.
        for (Result2 result : results2.getResults()) {

            totalScoreValue += result.getScore();
            totalDistanceValue += result.getDistance();
            totalTimeValue += result.getTime();

            stats.add(
                    new LevelStats(
                            Functions.getDevID(getApplicationContext()),
                            "" + result.getCategory(),
                            results2.getLevel(),
                            result.getId(),
                            result.getAnswerCity().getCityName(),
                            result.getAnswerCity().getLat(),
                            result.getAnswerCity().getLon(),
                            result.getPickedLat(),
                            result.getPickedLon(),
                            result.getDistance(),
                            result.getTime(),
                            result.getScore(),
                            System.currentTimeMillis() / 1000
                    )
            );
        }

        // Stars are chosen from the integer average score per question, so the list must not be
        // empty: a count of zero makes the integer division throw ArithmeticException. Example:
        // three answers totalling 4500 average 1500, which is above 1200 but not above 1800. That
        // shows two stars, fades the third to 10% opacity and stores 2. No star count is stored
        // when the average is 600 or less.
        int noQuestions = results2.getResults().size();
        if ((totalScoreValue / noQuestions) > STARS_3) {
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.VISIBLE);
            pm.setStars(cat, level, 3);
        } else if ((totalScoreValue / noQuestions) > STARS_2) {
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setAlpha(0.1f);
            pm.setStars(cat, level, 2);
        } else if ((totalScoreValue / noQuestions) > STARS_1) {
            star1.setVisibility(View.VISIBLE);
            star2.setAlpha(0.1f);
            star3.setAlpha(0.1f);
            pm.setStars(cat, level, 1);
        } else {
            star1.setAlpha(0.1f);
            star2.setAlpha(0.1f);
            star3.setAlpha(0.1f);
        }

        // The stored best is replaced only when none exists yet or the new total is strictly
        // higher; a tie keeps the old entry. The saved ToplistEntry passes 0 and two empty strings
        // as its first three arguments and carries only the three totals.
        ToplistEntry best = pm.getPersonalBest(cat, level);
        if (best != null) {
            if (best.getScore() < totalScoreValue) {
                setScore(totalScoreValue, totalDistanceValue, totalTimeValue, true);
                pm.setPersonalBest(cat, level, new ToplistEntry(0, "", "", totalScoreValue, totalDistanceValue, totalTimeValue));
            } else {
                setScore(totalScoreValue, totalDistanceValue, totalTimeValue, false);
            }
        } else {
            setScore(totalScoreValue, totalDistanceValue, totalTimeValue, true);
            pm.setPersonalBest(cat, level, new ToplistEntry(0, "", "", totalScoreValue, totalDistanceValue, totalTimeValue));
        }

        // An empty stored name opens the dialog, which starts the post itself; otherwise the score
        // is posted right away. username must not be null here, since equals is called on it.
        username = pm.getUsername();
        if (username.equals("")) {
            createInsertNameDialog();
        } else {
            // The task receives the application context plus the views it updates; it holds them
            // only weakly.
            new PostScore(
                    new PostIn(
                            totalScoreValue,
                            totalDistanceValue,
                            totalTimeValue,
                            results2.getLevel(),
                            Functions.getDevID(ctxActivity),
                            username,
                            System.currentTimeMillis() / 1000,
                            results2.getCategory().toString(),
                            stats,
                            timesPlayed
                    ),
                    getApplicationContext(),
                    tooltipTotalTv,
                    tooltipLevelTv,
                    totalSb,
                    levelSb,
                    wrapperTotalRl,
                    wrapperLevelRl,
                    errorTv,
                    loadingPb,
                    results2.getCategory(),
                    results2.getLevel()).execute();
        }
        // The dialog does not block, so when it was opened this stores the still-empty name. The
        // dialog's play button later saves the entered one.
        pm.setUsername(username);

        // PostScore shows the error view when a post fails, and tapping it sends the same totals
        // and stats again. The retry uses the username current at tap time, so a name entered in
        // the dialog is included.
        errorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PostScore(
                        new PostIn(
                                totalScoreValue,
                                totalDistanceValue,
                                totalTimeValue,
                                results2.getLevel(),
                                Functions.getDevID(ctxActivity),
                                username,
                                System.currentTimeMillis() / 1000,
                                results2.getCategory().toString(),
                                stats,
                                timesPlayed
                        ),
                        getApplicationContext(),
                        tooltipTotalTv,
                        tooltipLevelTv,
                        totalSb,
                        levelSb,
                        wrapperTotalRl,
                        wrapperLevelRl,
                        errorTv,
                        loadingPb,
                        results2.getCategory(),
                        results2.getLevel()).execute();
            }
        });

        // Logs the finished round with the category, the level, and the two combined as one
        // attribute.
        Answers.getInstance().logCustom(new CustomEvent("End Game")
                .putCustomAttribute("Category", "" + cat)
                .putCustomAttribute("Full Level", cat + " " + level)
                .putCustomAttribute("Level", "" + level)
        );

    }

    /**
     * Writes the totals into the result views, adding " miles" to the distance and " sec" to the
     * time. For example, 5230 and 42 appear as "5230 miles" and "42 sec".
     */
    public void setScore(int totalScoreValue, int totalDistanceValue, int totalTimeValue, boolean isPersonalBest) {
        scoreTv.setText("" + totalScoreValue);

        distanceTv.setText(totalDistanceValue + " miles");
        timeTv.setText(totalTimeValue + " sec");
    }

    /**
     * Builds the name prompt from insert_name_popup using the custom font. While the field is
     * empty, the play button keeps the dialog open and turns the question text red; a non-empty
     * name is saved, posted and the dialog dismissed. The dismiss listener posts only while
     * username is still empty. That way the play path posts once, and any other dismissal, such as
     * a cancel with the back key, still submits the score with the empty name.
     */
    private void createInsertNameDialog() {

        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        View view = getLayoutInflater().inflate(R.layout.insert_name_popup, null);

        TextView whereTv = (TextView) view.findViewById(R.id.whereTv);
        final TextView questionTv = (TextView) view.findViewById(R.id.questionTv);
        questionTv.setTypeface(customFont);
        whereTv.setTypeface(customFont);

        final EditText usernameEt = (EditText) view.findViewById(R.id.usernameEt);
        usernameEt.setTypeface(customFont);

        builder.setView(view);

        // The dialog is created before the listeners are attached so the play button's handler can
        // dismiss it.
        final AlertDialog alertDialog = builder.create();

        ImageView playBt = (ImageView) view.findViewById(R.id.playBt);
        playBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = usernameEt.getText().toString();
                if (name.equals("")) {
                    questionTv.setTextColor(Color.parseColor("#FFBC1513"));
                } else {
                    username = name;
                    pm.setUsername(username);
                    new PostScore(
                            new PostIn(
                                    totalScoreValue,
                                    totalDistanceValue,
                                    totalTimeValue,
                                    results2.getLevel(),
                                    Functions.getDevID(ctxActivity),
                                    username,
                                    System.currentTimeMillis() / 1000,
                                    results2.getCategory().toString(),
                                    stats,
                                    timesPlayed
                            ),
                            getApplicationContext(),
                            tooltipTotalTv,
                            tooltipLevelTv,
                            totalSb,
                            levelSb,
                            wrapperTotalRl,
                            wrapperLevelRl,
                            errorTv,
                            loadingPb,
                            results2.getCategory(),
                            results2.getLevel()).execute();
                    alertDialog.dismiss();
                }
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (username.equals("")) {
                    new PostScore(
                            new PostIn(
                                    totalScoreValue,
                                    totalDistanceValue,
                                    totalTimeValue,
                                    results2.getLevel(),
                                    Functions.getDevID(ctxActivity),
                                    username,
                                    System.currentTimeMillis() / 1000,
                                    results2.getCategory().toString(),
                                    stats,
                                    timesPlayed
                            ),
                            getApplicationContext(),
                            tooltipTotalTv,
                            tooltipLevelTv,
                            totalSb,
                            levelSb,
                            wrapperTotalRl,
                            wrapperLevelRl,
                            errorTv,
                            loadingPb,
                            results2.getCategory(),
                            results2.getLevel()).execute();
                }
            }
        });


        // Touches outside the dialog do not close it, so leaving it without a name needs an
        // explicit cancel.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();


    }


    /**
     * Returns an HTML snippet with the value large, bold and green, then a bold white caption,
     * then small green extra text, separated by br tags. For example, ("1500", "points", "3
     * cities") puts 1500 on top, points below it and 3 cities last.
     */
    public String getHtmlText(String score, String scoreText, String addInfo){
        return "<b><big><font color=\"#aad000\">" + score
                + "</font></big></b><br><small><font color=\"#ffffff\"><b>"
                + scoreText + "</b></font></small><br><small><font color=\"#aad000\">"
                + addInfo + "</font></small>";
    }

    /**
     * Same layout with an extra line between caption and extra text. A positive personalBest adds
     * a grey "personal best N" line, for example "personal best 1400". Zero or a negative value
     * adds a red "NEW personal best".
     */
    public String getHtmlTextScore(String score, String scoreText, String addInfo, int personalBest){
        return "<b><big><font color=\"#aad000\">" + score
                + "</font></big></b><br>"
                + "<small><font color=\"#ffffff\"><b>"
                + scoreText + "</b></font></small><br><small>"
                + (personalBest>0?"<font color=\"#aaaaaa\">personal best "+personalBest+"":"<font color=\"#be0f28\">NEW personal best")+"</font></small><br>"
                + "<small><font color=\"#aad000\">"
                + addInfo + "</font></small>";
    }

    /**
     * Binds the views, applies the font, turns the two rank seek bars into display-only indicators
     * and wires the three buttons. It reads results2 and customFont, so onCreate must set both
     * before calling it.
     */
    public void initUI() {
        buttonsLl = (LinearLayout) findViewById(R.id.buttonsLl);

        wrapperTotalRl = (RelativeLayout) findViewById(R.id.wrapperTotalRl);
        wrapperLevelRl = (RelativeLayout) findViewById(R.id.wrapperLevelRl);

        errorTv = (TextView) findViewById(R.id.errorTv);
        errorTv.setTypeface(customFont);
        loadingPb = (ProgressBar) findViewById(R.id.loadingPb);

        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);

        tooltipLevelTv = (TextView) findViewById(R.id.tooltipLevelTv);
        tooltipTotalTv = (TextView) findViewById(R.id.tooltipTotalTv);
        // The tooltips start hidden; the progress listeners below show them when they place them.
        tooltipLevelTv.setVisibility(View.INVISIBLE);
        tooltipTotalTv.setVisibility(View.INVISIBLE);

        tooltipLevelTv.setTypeface(customFont);
        tooltipTotalTv.setTypeface(customFont);

        // Progress is set to 100 before the listener is attached. That makes the later
        // setProgress(50) a real change, which fires the listener once and places the tooltip at
        // the middle.
        totalSb = (SeekBar) findViewById(R.id.totalSb);
        totalSb.setMax(100);
        totalSb.setProgress(100);
        totalSb.setClickable(false);
        totalSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only programmatic changes move the tooltip; the touch listener below already
                // blocks drags.
                if (!fromUser) {
                    log("ON PROGRESS CHANGED " + progress + " " + fromUser);
                    int x = (int) (seekBar.getX());
                    // Centres the tooltip over the progress point, treating 50dp at each end of
                    // the bar as padding. left margin = track width × progress / 100 + bar x −
                    // half tooltip width + padding. Example: a bar at x 20 px and 600 px wide, at
                    // density 2, has 100 px padding and a 400 px track. At progress 25 with a 60
                    // px tooltip, that gives 100 + 20 − 30 + 100 = 190.
                    float paddingOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                    int width = seekBar.getWidth() - ((int) (paddingOffset * 2));
                    tooltipTotalTv.setVisibility(View.VISIBLE);
                    // measure(0, 0) passes unspecified specs, so the tooltip reports its natural
                    // width even before layout has run.
                    tooltipTotalTv.measure(0, 0);
                    int widthTv = tooltipTotalTv.getMeasuredWidth();
                    int tvX = ((width * progress) / 100) + x - (widthTv / 2) + ((int) paddingOffset);

                    // New params are built from the current ones, and only the left margin is
                    // changed.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tooltipTotalTv.getLayoutParams());
                    params.leftMargin = tvX;
                    tooltipTotalTv.setLayoutParams(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Consuming every touch keeps the bar display-only, so its value changes only through
        // PostScore.
        totalSb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Fires the listener above, making the total tooltip visible at the midpoint until a rank
        // arrives.
        totalSb.setProgress(50);

        levelSb = (SeekBar) findViewById(R.id.levelSb);
        levelSb.setMax(100);
        levelSb.setProgress(100);
        levelSb.setClickable(false);
        levelSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // Same placement rule as the total bar, applied to the level tooltip.
                    int x = (int) (seekBar.getX());
                    float paddingOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                    int width = seekBar.getWidth() - ((int) (paddingOffset * 2));
                    tooltipLevelTv.setVisibility(View.VISIBLE);
                    tooltipLevelTv.measure(0, 0);
                    int widthTv = tooltipLevelTv.getMeasuredWidth();
                    int tvX = ((width * progress) / 100) + x - (widthTv / 2) + ((int) paddingOffset);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tooltipLevelTv.getLayoutParams());
                    params.leftMargin = tvX;
                    tooltipLevelTv.setLayoutParams(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Blocks user touches, as for the total bar.
        levelSb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Places the level tooltip at the midpoint through the listener, mirroring the total bar.
        levelSb.setProgress(50);

        scoreTv = (TextView) findViewById(R.id.scoreTv);

        totalBestTv = (TextView) findViewById(R.id.totalBestTv);
        levelBestTv = (TextView) findViewById(R.id.levelBestTv);

        totalWorstTv = (TextView) findViewById(R.id.totalWorstTv);
        levelWorstTv = (TextView) findViewById(R.id.levelWorstTv);

        totalTv = (TextView) findViewById(R.id.totalTv);
        levelTv = (TextView) findViewById(R.id.levelTv);

        totalBestTv.setTypeface(customFont);
        levelBestTv.setTypeface(customFont);
        totalWorstTv.setTypeface(customFont);
        levelWorstTv.setTypeface(customFont);
        totalTv.setTypeface(customFont);
        levelTv.setTypeface(customFont);

        distanceTv = (TextView) findViewById(R.id.distanceTv);
        timeTv = (TextView) findViewById(R.id.timeTv);

        distanceLabelTv = (TextView) findViewById(R.id.distanceLabelTv);
        timeLabelTv = (TextView) findViewById(R.id.timeLabelTv);
        scoreLabelTv = (TextView) findViewById(R.id.scoreLabelTv);

        distanceTv.setTypeface(customFont);
        timeTv.setTypeface(customFont);
        distanceLabelTv.setTypeface(customFont);
        timeLabelTv.setTypeface(customFont);
        scoreLabelTv.setTypeface(customFont);

        scoreTv.setTypeface(customFont);
        scoreTv.setIncludeFontPadding(false);

        // The level count for the category decides whether a next level exists. On the last level
        // the next button is hidden, and menu and back lead to the category list instead of the
        // level list.
        DBHelper db = new DBHelper(getApplicationContext());
        totalLevels = db.getNbrLevels(results2.getCategory());

        nextGameBt = (ImageView) findViewById(R.id.nextGameBt);
        nextGameBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the entry animation has finished.
                if (buttonsClickable) {
                    clickNextBt();
                }
            }
        });

        if (totalLevels == results2.getLevel()) {
            nextGameBt.setVisibility(View.GONE);
        }

        menuBt = (ImageView) findViewById(R.id.menuBt);
        menuBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonsClickable) {
                    clickMenuBt();
                }
            }
        });

        repeatBt = (ImageView) findViewById(R.id.repeatBt);
        repeatBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonsClickable) {
                    clickRepeatBt();
                }
            }
        });
    }

    /**
     * Submits one PostIn off the main thread and drives the result views around it. It holds the
     * context and views only through weak references. Each callback fetches them again and skips
     * UI work when any needed one has been collected. Being static, it cannot reach activity
     * fields, so everything it needs arrives through the constructor.
     */
    static class PostScore extends AsyncTask<String, String, PostOut> {

        PostIn in;

        int level;
        Category cat;

        private WeakReference<Context> weakCtx;

        private WeakReference<TextView> weakTooltipTotalTv;
        private WeakReference<TextView> weakTooltipLevelTv;
        private WeakReference<SeekBar> weakTotalSb;
        private WeakReference<SeekBar> weakLevelSb;
        private WeakReference<RelativeLayout> weakWrapperTotalRl;
        private WeakReference<RelativeLayout> weakWrapperLevelRl;

        private WeakReference<TextView> weakErrorTv;
        private WeakReference<ProgressBar> weakLoadingPb;


        /**
         * Stores the request, category and level as given, and wraps each context and view in its
         * own weak reference.
         */
        PostScore(
                PostIn in,
                Context ctx,

                TextView tooltipTotalTv,
                TextView tooltipLevelTv,
                SeekBar totalSb,
                SeekBar levelSb,
                RelativeLayout wrapperTotalRl,
                RelativeLayout wrapperLevelRl,

                final TextView errorTv,
                final ProgressBar loadingPb,

                Category cat,
                int level) {

            this.in = in;
            weakCtx = new WeakReference<Context>(ctx);

            weakTooltipTotalTv = new WeakReference<TextView>(tooltipTotalTv);
            weakTooltipLevelTv = new WeakReference<TextView>(tooltipLevelTv);
            weakTotalSb = new WeakReference<SeekBar>(totalSb);
            weakLevelSb = new WeakReference<SeekBar>(levelSb);
            weakWrapperTotalRl = new WeakReference<RelativeLayout>(wrapperTotalRl);
            weakWrapperLevelRl = new WeakReference<RelativeLayout>(wrapperLevelRl);
            weakErrorTv = new WeakReference<>(errorTv);
            weakLoadingPb = new WeakReference<>(loadingPb);

            this.cat = cat;
            this.level = level;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RelativeLayout wrapperTotalRl = weakWrapperTotalRl.get();
            RelativeLayout wrapperLevelRl = weakWrapperLevelRl.get();
            TextView errorTv = weakErrorTv.get();
            ProgressBar loadingPb = weakLoadingPb.get();
            if (wrapperTotalRl != null && wrapperLevelRl != null && errorTv != null && loadingPb != null) {
                errorTv.setVisibility(View.INVISIBLE);
                loadingPb.setVisibility(View.VISIBLE);
            } else {
                log("==== activity is not existent any more");
            }
        }

        @Override
        protected PostOut doInBackground(String... args) {

            log("===== GetScoresTask =====");

            Context ctx = weakCtx.get();
            if (ctx == null) {
                return null;
            }

            PostScoreAPI postScoreAPI = new PostScoreAPI(ctx);
            try {

                final PostOut out = postScoreAPI.performPostScore(in);

                log("isSuccess: ");
                PrefsManager pm = new PrefsManager(ctx);
                pm.setToplist(cat, level, out);

                return out;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Logs under the outer class's TAG, so the task and the activity share one log tag.
         */
        public void log(String msg) {
            Log.v(TAG, msg);
        }

        @Override
        protected void onPostExecute(PostOut out) {
            RelativeLayout wrapperTotalRl = weakWrapperTotalRl.get();
            RelativeLayout wrapperLevelRl = weakWrapperLevelRl.get();
            TextView errorTv = weakErrorTv.get();
            ProgressBar loadingPb = weakLoadingPb.get();
            if (wrapperTotalRl != null && wrapperLevelRl != null && errorTv != null && loadingPb != null) {

                loadingPb.setVisibility(View.VISIBLE);
                errorTv.setVisibility(View.INVISIBLE);
                wrapperTotalRl.setVisibility(View.INVISIBLE);
                wrapperLevelRl.setVisibility(View.INVISIBLE);
            }
            if (out != null) {

                // Server fractions become whole percentages by truncation; for example, 0.734
                // becomes 73.
                int percentBetterLevel = (int) (out.getPercentBetterLevel() * 100);
                int percentBetterTotal = (int) (out.getPercentBetterTotal() * 100);

                TextView tooltipTotalTv = weakTooltipTotalTv.get();
                TextView tooltipLevelTv = weakTooltipLevelTv.get();
                SeekBar totalSb = weakTotalSb.get();
                SeekBar levelSb = weakLevelSb.get();
                if (tooltipTotalTv != null && tooltipLevelTv != null && totalSb != null && levelSb != null
                        && wrapperTotalRl != null && wrapperLevelRl != null && errorTv != null && loadingPb != null) {

                    log("==== set views");

                    // Ranks get a trailing dot, such as "12.". The setProgress calls then fire the
                    // listeners from initUI, which move each tooltip to the new percentage before
                    // the wrappers are revealed.
                    tooltipTotalTv.setText(out.getTotalRankFromScore() + ".");
                    tooltipLevelTv.setText(out.getLevelRankFromScore() + ".");

                    totalSb.setProgress(percentBetterTotal);
                    levelSb.setProgress(percentBetterLevel);

                    loadingPb.setVisibility(View.INVISIBLE);
                    errorTv.setVisibility(View.INVISIBLE);
                    wrapperTotalRl.setVisibility(View.VISIBLE);
                    wrapperLevelRl.setVisibility(View.VISIBLE);
                } else {
                    log("==== activity is not existent any more");
                }
            } else if (wrapperTotalRl != null && wrapperLevelRl != null && errorTv != null && loadingPb != null) {
                loadingPb.setVisibility(View.INVISIBLE);
                errorTv.setVisibility(View.VISIBLE);
                wrapperTotalRl.setVisibility(View.INVISIBLE);
                wrapperLevelRl.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Starts MainActivity for the next level of the same category and finishes this screen. The
     * button is hidden on the last level, so level + 1 stays within the count from DBHelper.
     */
    public void clickNextBt() {
        Answers.getInstance().logCustom(new CustomEvent("Postgame Button")
                .putCustomAttribute("Button", "Next")
        );

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra(IntentData.CATEGORY.toString(), results2.getCategory().toString());
        intent.putExtra(IntentData.LEVEL.toString(), results2.getLevel() + 1);
        startActivity(intent);
        finish();

    }

    /**
     * Starts MainActivity again for the same category and level, then finishes this screen.
     */
    public void clickRepeatBt() {
        Answers.getInstance().logCustom(new CustomEvent("Postgame Button")
                .putCustomAttribute("Button", "Repeat")
        );

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra(IntentData.CATEGORY.toString(), results2.getCategory().toString());
        intent.putExtra(IntentData.LEVEL.toString(), results2.getLevel());
        startActivity(intent);
        finish();

    }

    /**
     * After the last level of a category, opens the category list; otherwise it opens the level
     * list for this category. Either way this screen is finished.
     */
    public void clickMenuBt() {
        Answers.getInstance().logCustom(new CustomEvent("Postgame Button")
                .putCustomAttribute("Button", "Menu")
        );

        if (totalLevels == results2.getLevel()) {

            Intent intent = new Intent(getApplicationContext(), CategoriesActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), LevelsActivity.class);
            intent.putExtra(IntentData.CATEGORY.toString(), results2.getCategory().toString());
            startActivity(intent);
            finish();
        }

    }

    /**
     * Same navigation as clickMenuBt, logged under its own button label; the back key leads here.
     */
    public void clickBackBt() {
        Answers.getInstance().logCustom(new CustomEvent("Postgame Button")
                .putCustomAttribute("Button", "BackPress")
        );

        if (totalLevels == results2.getLevel()) {

            Intent intent = new Intent(getApplicationContext(), CategoriesActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), LevelsActivity.class);
            intent.putExtra(IntentData.CATEGORY.toString(), results2.getCategory().toString());
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        log("ON STOP");
    }

    @Override
    public void onStart() {
        super.onStart();

        log("ON START");
    }

    /**
     * Runs each time the window gains focus, including when the name dialog closes, so the button
     * animation can play again. Its end sets buttonsClickable, which is never reset to false
     * afterwards.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            Animation resultButtonsAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.result_buttons);
            resultButtonsAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    buttonsClickable = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            buttonsLl.startAnimation(resultButtonsAnim);
        }
    }

    @Override
    public void onDestroy() {
        log("ON DESTROY");

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            result = true;
        } else result = super.onKeyDown(keyCode, event);
        return result;
    }

    /**
     * Navigates by level position instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        clickBackBt();
    }

    /**
     * Opens the category list and finishes this screen.
     */
    public void goToCategoryActivity() {
        Intent intent = new Intent(getApplicationContext(), CategoriesActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows a short toast through the application context stored in onCreate.
     */
    public void makeToast(String msg) {
        Toast.makeText(ctxActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes verbose log output under TAG.
     */
    public void log(String msg) {
        Log.v(TAG, msg);
    }
}
