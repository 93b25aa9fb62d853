/*
 * Shows the levels of one quiz category as pages of star-rated buttons in a swipeable pager, with
 * a page indicator above it. When a level is tapped, a pre-game dialog opens with that level's
 * leaderboard and the player's rank, and its play button starts MainActivity. onCreate reads the
 * category from the intent, picks the grid size from the screen height, counts the levels through
 * DBHelper, then calls initUI and addButtons in that order. The nested GetScoreTask loads the
 * leaderboard off the UI thread, from the PrefsManager cache or else from the score server, and
 * fills the dialog's views when it finishes. Back navigation always opens CategoriesActivity and
 * finishes this screen.
 */
package com.welnelor.mapgame_gameofthrones_westeros.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welnelor.findtheplaceserver.io.AllToplists;
import com.welnelor.findtheplaceserver.io.PostOut;
import com.welnelor.findtheplaceserver.io.Toplist;
import com.welnelor.findtheplaceserver.io.ToplistEntry;
import com.welnelor.mapgame_gameofthrones_westeros.Category;
import com.welnelor.mapgame_gameofthrones_westeros.R;
import com.welnelor.mapgame_gameofthrones_westeros.ToplistAdapter;
import com.welnelor.mapgame_gameofthrones_westeros.api.GetScoreAPI;
import com.welnelor.mapgame_gameofthrones_westeros.util.DBHelper;
import com.welnelor.mapgame_gameofthrones_westeros.util.IntentData;
import com.welnelor.mapgame_gameofthrones_westeros.util.PrefsManager;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Per-screen state such as category, pages, customFont and the view references is set in onCreate
 * and initUI. The static grid fields are shared by every instance.
 */
public class LevelsActivity extends Activity {
    public static final String TAG = "LevelsActivity";

    public static final String EXTRAS_LEVEL = "extrasLevel";
    public static final String EXTRAS_RESULT_JSON = "extrasResult";

    /**
     * These are floats so that dividing the level count by BT_PER_PAGE in onCreate is a float
     * division; with ints, 20 / 12 would be 1 before Math.ceil and 8 levels would get no page.
     */
    public static float BT_PER_ROW = 3;
    public static float NUM_ROWS = 4;

    /**
     * A height of 1280 px at density 2.0 is 640 dp and keeps 4 rows, while 960 px at density 2.0
     * is 480 dp and gets 3.
     */
    public static int DP_HEIGHT_THRESHOLD = 540;

    /**
     * This value is computed once when the class loads; onCreate recomputes it after resetting
     * NUM_ROWS.
     */
    public static float BT_PER_PAGE  = BT_PER_ROW * NUM_ROWS;

    Typeface customFont;

    DBHelper db;
    PrefsManager pm;
    RelativeLayout content;
    /**
     * The base context is kept for makeToast.
     */
    Context ctxActivity;
    ViewPager pager;

    /**
     * The page count is set in onCreate before initUI runs, and both getSpinnerString and the page
     * loop in addButtons read it.
     */
    int pages;

    Category category;

    TextView numberTv;
    ImageView level1,level2,level3,level4,level5,level6;
    TextView levelNameTv;
    ImageView backBt;

    TextView instructionsTv;

    AllToplists allToplists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the Answers.getInstance() calls in showPregameDialog can log
        // events.
        Fabric.with(this, new Crashlytics(), new Answers());
        setContentView(R.layout.activity_levels);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);


        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        // Converting pixels to dp makes the threshold check independent of density, e.g. 1920 px /
        // 3.0 = 640 dp.
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth  = outMetrics.widthPixels / density;


        // Screens shorter than 540dp show 3 rows instead of 4. The fields are static and outlive
        // this activity, so both are set anew on every create, making 3 * 3 = 9 buttons per page
        // on a short screen and 12 on a tall one.
        NUM_ROWS = 4.0f;
        BT_PER_PAGE = BT_PER_ROW * NUM_ROWS;
        if(dpHeight<DP_HEIGHT_THRESHOLD) {
            NUM_ROWS = 3.0f;
            BT_PER_PAGE = BT_PER_ROW * NUM_ROWS;
            log("small dispaly");
        }


        ctxActivity =getBaseContext();
        allToplists = new AllToplists();
        pm = new PrefsManager(getBaseContext());
        log("density " + getResources().getDisplayMetrics().density);


        log("category activity receive ["+ IntentData.CATEGORY.toString());
        // The category arrives as an enum constant's name under the IntentData.CATEGORY key and is
        // turned back into the enum with Category.valueOf, so the sender must pass exactly a
        // constant name. Without extras, category stays null for the DB lookup and for initUI.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            log("ERROR: extras is null");
        } else {
            String receivedCat = extras.getString(IntentData.CATEGORY.toString());
            log("RECEIVED "+extras.getString(receivedCat));
            category = Category.valueOf(receivedCat);
        }

        AdView mAdView = (AdView) findViewById(R.id.adView);

        // The banner is removed from layout entirely when PrefsManager reports ads removed;
        // otherwise a default request loads it.
        if(pm.isAdsRemoved()) {
            mAdView.setVisibility(View.GONE);

        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }

        db = new DBHelper(getBaseContext());
        int nbrLevels =  db.getNbrLevels(category);

        // For example, 20 levels at 12 per page gives ceil(1.67) = 2 pages, and 0 levels gives 0
        // pages and an empty pager.
        pages = (int)Math.ceil(nbrLevels/BT_PER_PAGE);
        // initUI must come first because it assigns content, pager and customFont, which
        // addButtons uses.
        initUI();
        addButtons(content,pager,nbrLevels);

    }

    /**
     * Builds one vertical LinearLayout per page, fills it with rows of BT_PER_ROW level buttons,
     * and hands the list to a WizardPagerAdapter on the pager. Loop indices are 0-based, while the
     * labels and ids are 1-based.
     */
    private void addButtons(RelativeLayout parent,ViewPager pager, int nbrLevels) {

        int[] pageViewIDs = new int[pages];
        LinearLayout row = null;
        List<LinearLayout> pagesList =new ArrayList<LinearLayout>();

        for(int page=0;page<pages;page++)
        {
            log("=== page  "+page );

            LinearLayout pageWrapper = new LinearLayout(this);
            // Page ids are 3456 plus the page index, which differ from the button ids (the level
            // numbers) as long as there are fewer than 3456 levels. pageViewIDs records them.
            pageWrapper.setId(page + 3456);
            RelativeLayout.LayoutParams pageWrapperLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            pageWrapper.setOrientation(LinearLayout.VERTICAL);
            pageWrapper.setGravity(Gravity.CENTER_HORIZONTAL);
            pageWrapper.setLayoutParams(pageWrapperLayoutParams);

            LinearLayout.LayoutParams buttonBGLayoutParams = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.level_bt_width),
                    getResources().getDimensionPixelSize(R.dimen.level_bt_height)
            );

            RelativeLayout.LayoutParams rowLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            row = null;


            // Each page covers levels from levelStart up to but not including stopNbr. With 12 per
            // page and 20 levels, page 0 covers 0–11, and page 1 covers 12–19 after 24 is clamped
            // to 20.
            int levelStart = page*(int)BT_PER_PAGE;

            int stopNbr = levelStart+(int)BT_PER_PAGE;
            if(stopNbr>nbrLevels) {
                stopNbr   = nbrLevels;
            }
            log("=== START LEVEL "+levelStart);
            log("=== STOP  LEVEL "+stopNbr);
            for(int level=levelStart;level<stopNbr;level++)
            {
                log("=== level "+level );


                // Rows start on the global level index, not the page-local one. This lines up with
                // every page only because BT_PER_PAGE (9 or 12) is a multiple of BT_PER_ROW. For
                // levels 12–19, rows start at 12, 15 and 18.
                if(level%BT_PER_ROW==0) {
                    log("init row");
                    row = new LinearLayout(this);
                    // Each cell has weight 0.1 and the row sums to 0.1 per button slot. A full row
                    // of 3 therefore splits its width evenly, and a short last row keeps the same
                    // sum, so its cells stay the same width.
                    row.setWeightSum(0.1f * BT_PER_ROW);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_HORIZONTAL);


                }

                RelativeLayout buttonRL = new RelativeLayout(this);
                buttonRL.setGravity(Gravity.CENTER_HORIZONTAL);
                buttonRL.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_level_bt),
                        getResources().getDimensionPixelSize(R.dimen.padding_level_bt),
                        getResources().getDimensionPixelSize(R.dimen.padding_level_bt),
                        getResources().getDimensionPixelSize(R.dimen.padding_level_bt));
                LinearLayout.LayoutParams buttonRLLayoutParams = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        0.1f);

                // levelNbr is final so the click listener captures this iteration's value. It is
                // the 1-based level passed to showPregameDialog and also the view id.
                final int levelNbr = level + 1;

                ImageView button = new ImageView(this);

                // The star count stored in PrefsManager picks the button image, and any value
                // outside 0–3 falls back to the zero-star image.
                switch (pm.getStars(category, levelNbr)) {
                    case 0:
                        button.setImageDrawable(getResources().getDrawable(R.drawable.star_bt_0));
                        break;
                    case 1:
                        button.setImageDrawable(getResources().getDrawable(R.drawable.star_bt_1));
                        break;
                    case 2:
                        button.setImageDrawable(getResources().getDrawable(R.drawable.star_bt_2));
                        break;
                    case 3:
                        button.setImageDrawable(getResources().getDrawable(R.drawable.star_bt_3));
                        break;
                    default:
                        button.setImageDrawable(getResources().getDrawable(R.drawable.star_bt_0));
                        break;
                }

                button.setId(levelNbr);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showPregameDialog(category, levelNbr);
                    }
                });
                log("add button");

                buttonRL.addView(button,buttonBGLayoutParams);

                final TextView levelNbrTv = new TextView(this);
                levelNbrTv.setText(levelNbr+"");
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.margin_level_bt_tv_top),0,0);
                levelNbrTv.setLayoutParams(params);
                levelNbrTv.setTypeface(customFont);
                // The color is black with alpha 0x88, so it is roughly half transparent over the
                // button image.
                levelNbrTv.setTextColor(Color.parseColor("#88000000"));
                buttonRL.addView(levelNbrTv);



                row.addView(buttonRL,buttonRLLayoutParams);


                // The row closes after every third level. For example, level 14 gives 15 % 3 == 0,
                // so levels 12–14 go in as one row and row is cleared for the next one.
                if((level+1)%(BT_PER_ROW)==0f) {
                    log("add row");
                    pageWrapper.addView(row, rowLayoutParams);
                    row = null;
                    log("null row");
                }
            }

            // A non-null row here is a partly filled last row, such as levels 18–19 of a 20-level
            // category, which the check inside the loop never adds.
            if(row!=null) {
                log("AFTER add row");
                pageWrapper.addView(row,rowLayoutParams);
            }

            pageViewIDs[page] = pageWrapper.getId();
            pagesList.add(pageWrapper);
        }

        WizardPagerAdapter adapter = new WizardPagerAdapter(LevelsActivity.this,pagesList);

        pager.setAdapter(adapter);




    }

    /**
     * Passes the category name and level number to MainActivity, then finishes so that this screen
     * is not left on the back stack.
     */
    public void startGame(Category category,int level) {
        log("start MainActivity: ["+IntentData.CATEGORY.toString()+", "+category);
        log("start MainActivity: ["+IntentData.LEVEL.toString()+", "+level);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra(IntentData.CATEGORY.toString(), category.toString());
        intent.putExtra(IntentData.LEVEL.toString(), level);

        startActivity(intent);
        finish();
    }


    /**
     * Builds HTML for the page indicator: every page number in order, with the selected one bold,
     * big and green and the others small and grey. For pages = 3 and pos = 1 it gives three
     * numbers, with only "2" highlighted. With 0 pages it returns a single space.
     */
    public String getSpinnerString(int pos) {

        String spinnerString = " ";
        for(int i=0;i<pages;i++) {
            if(pos==i) {
                spinnerString+="<b><big><font color=\"#aad000\">"+(i+1)+"</font></big></b> ";
            } else {
                spinnerString+="<small><font color=\"#aaaaaa\">"+(i+1)+"</font></small> ";
            }
        }

        return spinnerString;
    }

    public void initUI() {
        content = (RelativeLayout)findViewById(R.id.content);

        customFont = Typeface.createFromAsset(getAssets(), "fonts/cocogoose.otf");

        instructionsTv = (TextView)findViewById(R.id.instructionsTv);
        instructionsTv.setTypeface(customFont);
        // Page 0 starts out selected, and onPageSelected redraws the indicator after every swipe.
        instructionsTv.setText(Html.fromHtml(getSpinnerString(0)));

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int pos) {
                instructionsTv.setText(Html.fromHtml(getSpinnerString(pos)));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        backBt = (ImageView)findViewById(R.id.backBt);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCategoryActivity();
            }
        });

        // Only QUESTIONS and CITIES get a heading image here; any other category keeps the image
        // from the layout.
        switch (category) {
            case QUESTIONS:
                backBt.setImageResource(R.drawable.heading_trivia);
                break;
            case CITIES:
                backBt.setImageResource(R.drawable.heading_cities);
                break;
        }


    }

    /**
     * Logs an analytics event, inflates the popup, starts a GetScoreTask to fill its leaderboard
     * and rank bar, and wires the play button to startGame. The dialog's size is clamped once it
     * is shown.
     */
    public void showPregameDialog(final Category cat, final int level) {

        // The analytics attributes come from the category field; addButtons passes that same field
        // as cat.
        Answers.getInstance().logCustom(new CustomEvent("Pregame Dialog")
                .putCustomAttribute("Category",""+category)
                .putCustomAttribute("Full Level",category+" "+level)
                .putCustomAttribute("Level",""+level));


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.pregame_popup, null);


        final ListView listView = (ListView) view.findViewById(R.id.listView);
        final TextView errorTv = (TextView) view.findViewById(R.id.errorTv);
        final TextView levelTv = (TextView) view.findViewById(R.id.levelTv);
        final TextView loadingToplistTv = (TextView) view.findViewById(R.id.loadingToplistTv);
        final ProgressBar loadingPb = (ProgressBar)view.findViewById(R.id.loadingPb);
        levelTv.setText("Level " + level);
        levelTv.setTypeface(customFont);
        errorTv.setTypeface(customFont);
        loadingToplistTv.setTypeface(customFont);

        final RelativeLayout wrapperLevelRl = (RelativeLayout)view.findViewById(R.id.wrapperLevelRl);
        final TextView tooltipLevelTv = (TextView)view.findViewById(R.id.tooltipLevelTv);
        tooltipLevelTv.setVisibility(View.INVISIBLE);
        tooltipLevelTv.setTypeface(customFont);
        TextView levelRankTv = (TextView)view.findViewById(R.id.levelRankTv);
        TextView levelBestTv = (TextView)view.findViewById(R.id.levelBestTv);
        TextView levelWorstTv = (TextView)view.findViewById(R.id.levelWorstTv);
        levelBestTv.setTypeface(customFont);
        levelWorstTv.setTypeface(customFont);
        levelRankTv.setTypeface(customFont);
        final SeekBar levelSb = (SeekBar)view.findViewById(R.id.levelSb);
        // The bar only displays the player's standing on a 0–100 scale; touches are swallowed
        // below so it cannot be dragged.
        levelSb.setMax(100);
        levelSb.setProgress(100);
        levelSb.setClickable(false);
        // Only changes made from code reveal the rank tooltip, such as the setProgress below or
        // the one in onPostExecute.
        levelSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean isFromUser) {
                if(!isFromUser) {
                    tooltipLevelTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // consume all touches so the user cannot move the seek bar
        levelSb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // This change from 100 to 50 happens after the listener is attached, so it fires
        // onProgressChanged with isFromUser false.
        levelSb.setProgress(50);

        // Tapping the error text retries with a new task. An AsyncTask can run only once, so a
        // fresh instance is built on each tap.
        errorTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new GetScoreTask(getApplicationContext(),cat, level,listView,loadingToplistTv,errorTv,loadingPb,wrapperLevelRl,tooltipLevelTv,levelSb).execute();
            }
        });



        // The first load starts before the dialog is even built. The task gets the application
        // context and holds the popup's views only weakly.
        new GetScoreTask(getApplicationContext(),cat,level,listView,loadingToplistTv,errorTv,loadingPb,wrapperLevelRl,tooltipLevelTv,levelSb).execute();


        builder.setView(view);
        final AlertDialog alertDialog =builder.create();

        final ImageView playBt = (ImageView) view.findViewById(R.id.playBt);
        // startGame finishes this activity, and the dialog is then dismissed.
        playBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Answers.getInstance().logCustom(new CustomEvent("Start Game")
                        .putCustomAttribute("Category",""+category)
                        .putCustomAttribute("Full Level",category+" "+level)
                        .putCustomAttribute("Level",""+level));
                startGame(category,level);
                alertDialog.dismiss();
            }
        });

        // The screen size is read when the dialog is created and is used in onShow as the upper
        // bound.
        DisplayMetrics displayMetrics = alertDialog.getContext().getResources().getDisplayMetrics();
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // limit the dialog to 80% of the screen size
                final View view = ((AlertDialog) dialog)
                        .getWindow()
                        .getDecorView()
                        .findViewById(android.R.id.content);

                int curWidth = view.getWidth();
                int curHeight = view.getHeight();
                log("cur width "+curWidth);
                log("cur height "+curHeight);


                // For example, a 1080 px wide screen gives a cap of 864 px, and content already
                // narrower than that keeps its measured width.
                int maxWidth = 8*width/10;
                int maxHeight= 8*height/10;


                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) view.getLayoutParams();
                if(curWidth>maxWidth)
                    params.width    = maxWidth;
                else
                    params.width    = curWidth;

                if(curHeight>maxHeight)
                    params.height    =  maxHeight;
                else
                    params.height    =  curHeight;


                // Once resized, the content is centered in its FrameLayout parent in both
                // directions.
                params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
                view.setLayoutParams(params);
            }
        });

        alertDialog.show();

    }



    public void onStop() {
        super.onStop();
        log("ON STOP");
    }

    public void onDestroy() {
        log("ON DESTROY");
        super.onDestroy();

    }

     /**
      * The back key is routed through onBackPressed, so it opens CategoriesActivity instead of
      * just closing this screen.
      */
     public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("CDA","onKeyDown Called");
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        goToCategoryActivity();
    }

    /**
     * The categories screen is started explicitly and this one is finished, rather than relying on
     * the back stack.
     */
    public void goToCategoryActivity() {
        Intent intent = new Intent(getApplicationContext(), CategoriesActivity.class);
        startActivity(intent);
        finish();
    }

    public void makeToast(String msg) {
        Toast.makeText(ctxActivity, msg, Toast.LENGTH_SHORT).show();
    }

    public void log(String msg) {
        Log.v(TAG, msg);
    }


    /**
     * The class is static so it holds no implicit reference to the activity. The context and each
     * view are held weakly, so a closed dialog or destroyed activity can be collected while the
     * request runs. Every callback checks these references before touching views, and the pre and
     * post steps run on the UI thread.
     */
    static class GetScoreTask extends AsyncTask<String, String, PostOut> {

        private  WeakReference<Context> weakCtx;
        private WeakReference<ListView> weakListView;
        private WeakReference<TextView> weakLoadingTv;
        private WeakReference<TextView> weakErrorTv;
        private WeakReference<ProgressBar> weakLoadingPb;
        private WeakReference<RelativeLayout> weakWrapperLevelRl;
        private WeakReference<TextView> weakTooltipLevelTv;
        private WeakReference<SeekBar> weakLevelSb;
        Category cat;
        int level;

        GetScoreTask(Context ctx, Category cat, int level, ListView listView, TextView loadingTv, final TextView errorTv, ProgressBar loadingPb, final RelativeLayout wrapperLevelRl, final TextView tooltipLevelTv, SeekBar levelSb) {
            super();

            this.weakCtx = new WeakReference<Context>(ctx);
            this.weakListView = new WeakReference<ListView>(listView);
            this.weakLoadingTv = new WeakReference<TextView>(loadingTv);
            this.weakErrorTv = new WeakReference<TextView>(errorTv);
            this.weakLoadingPb = new WeakReference<ProgressBar> (loadingPb);
            this.weakWrapperLevelRl = new WeakReference<RelativeLayout>(wrapperLevelRl);
            this.weakTooltipLevelTv = new WeakReference<TextView>(tooltipLevelTv);
            this.weakLevelSb = new WeakReference<SeekBar>(levelSb);
            this.cat = cat;
            this.level = level;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            final ListView listView = weakListView.get();
            final TextView loadingTv = weakLoadingTv.get();
            final TextView errorTv = weakErrorTv.get();
            final ProgressBar loadingPb = weakLoadingPb.get();
            final RelativeLayout wrapperLevelRl = weakWrapperLevelRl.get();
            final TextView tooltipLevelTv = weakTooltipLevelTv.get();
            final SeekBar levelSb = weakLevelSb.get();


            if(listView==null||loadingTv==null||errorTv==null||loadingPb==null||wrapperLevelRl==null) {
                log("==== activity is not existent any more preexecute");
            }
            else {
                listView.setVisibility(View.INVISIBLE);
                loadingTv.setVisibility(View.VISIBLE);
                errorTv.setVisibility(View.INVISIBLE);
                loadingPb.setVisibility(View.VISIBLE);
                wrapperLevelRl.setVisibility(View.GONE);
            }

        }

        /**
         * Returns the cached toplist for this category and level if there is one; otherwise it
         * asks the server and caches the answer. The result is null when the context is gone or
         * the request throws IOException or JSONException, and onPostExecute then shows the error
         * view.
         */
        protected PostOut doInBackground(String... args)
        {

            PostOut result = null;
            log("===== GetScoresTask =====");


            Context ctx = weakCtx.get();
            if(ctx==null) {
                return null;
            }


            // use the cached toplist if there is one, otherwise ask the server
            PrefsManager pm = new PrefsManager(ctx);
            result = pm.getToplist(cat, level);
            if(result!=null) {
                log("TOPLIST: IN CASH");
            } else {
                GetScoreAPI getScoreData = new GetScoreAPI(ctx);
                // The stored personal best entry is sent along with the request.
                ToplistEntry pbEntry = pm.getPersonalBest(cat, level);
                try {
                    result = getScoreData.performGetScore(cat, level, pbEntry);
                    log("TOPLIST: FROM SERVER");

                    pm.setToplist(cat, level, result);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            return result;
        }


        /**
         * The task is a static class and cannot call the activity's log method, so it has its own
         * that uses the outer TAG.
         */
        public void log(String msg) {
            Log.v(TAG, msg);
        }

        @Override
        protected void onPostExecute(PostOut postOut) {
            final ListView listView = weakListView.get();
            final TextView loadingTv = weakLoadingTv.get();
            final TextView errorTv = weakErrorTv.get();
            final ProgressBar loadingPb = weakLoadingPb.get();
            final RelativeLayout wrapperLevelRl = weakWrapperLevelRl.get();
            final TextView tooltipLevelTv = weakTooltipLevelTv.get();
            final SeekBar levelSb = weakLevelSb.get();

            if(listView==null||loadingTv==null||errorTv==null||loadingPb==null||wrapperLevelRl==null|| tooltipLevelTv==null|| levelSb==null) {
                log("==== activity is not existent any more");
            }
            else {
                // On success the list is shown and both the loading views and the error text are
                // hidden, even when the result carries no toplist.
                if (postOut != null) {

                    Context ctx = weakCtx.get();
                    if(ctx==null) {
                        log("==== activity is not existent any more");
                    }
                    else {

                        log("==== set views");
                        log("level rank " + postOut.getLevelRankFromScore());
                        Toplist toplist = postOut.getToplist();
                        if (toplist != null) {
                            ToplistAdapter adapter = new ToplistAdapter(toplist, ctx);
                            listView.setAdapter(adapter);
                        } else {
                            log("entrys null");
                        }

                        listView.setVisibility(View.VISIBLE);
                        loadingTv.setVisibility(View.INVISIBLE);
                        errorTv.setVisibility(View.INVISIBLE);
                        loadingPb.setVisibility(View.INVISIBLE);

                        // The rank section appears only for a positive rank. The percent value is
                        // a fraction scaled to 0–100 and truncated, so 0.734 becomes 73, and the
                        // tooltip reads like "5.".
                        int rank = postOut.getLevelRankFromScore();
                        if (rank > 0) {
                            int percentBetterLevel = (int) (postOut.getPercentBetterLevel() * 100.0f);
                            tooltipLevelTv.setText(rank + ".");
                            levelSb.setProgress(percentBetterLevel);
                            wrapperLevelRl.setVisibility(View.VISIBLE);
                            levelSb.setProgress(percentBetterLevel);
                        }
                    }

                } else {
                    // On failure only the error text is visible, and tapping it starts a retry.
                    listView.setVisibility(View.INVISIBLE);
                    loadingTv.setVisibility(View.INVISIBLE);
                    errorTv.setVisibility(View.VISIBLE);
                    loadingPb.setVisibility(View.INVISIBLE);
                }
            }
        }

    }
}
