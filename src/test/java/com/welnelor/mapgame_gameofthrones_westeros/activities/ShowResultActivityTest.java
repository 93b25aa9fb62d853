/*
 * Drives ShowResultActivity with a round serialized into the RESULT_JSON extra. It then checks
 * what the activity shows, what it stores through PrefsManager, its name dialog, the ranks it gets
 * from the score server and the screens its buttons start. Preferences live in the shared
 * Robolectric application, so pm reads what the activity saved. Tests that are not about the
 * dialog store a username first.
 */
package com.welnelor.mapgame_gameofthrones_westeros.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welnelor.findtheplaceserver.ScoreServer;
import com.welnelor.mapgame_gameofthrones_westeros.Category;
import com.welnelor.mapgame_gameofthrones_westeros.City2;
import com.welnelor.mapgame_gameofthrones_westeros.R;
import com.welnelor.mapgame_gameofthrones_westeros.Result2;
import com.welnelor.mapgame_gameofthrones_westeros.Results2;
import com.welnelor.mapgame_gameofthrones_westeros.api.PostScoreAPI;
import com.welnelor.mapgame_gameofthrones_westeros.api.ScoreApiTest;
import com.welnelor.mapgame_gameofthrones_westeros.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowResultActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PrefsManager pm;

    @Before
    public void installDatabase() {
        // CategoriesActivity is set up before each test and before pm exists, so whatever it
        // prepares in the application is ready when ShowResultActivity starts.
        Robolectric.buildActivity(CategoriesActivity.class).setup();
        pm = new PrefsManager(app);
    }

    /** A round of five answers of the given score, 10 miles and 3 seconds each, as MainActivity sends it. */
    private ActivityController<ShowResultActivity> showResult(int level, int scoreEach) throws Exception {
        // Five equal answers make each total five times the input: 1850 per answer gives 9250
        // points, 10 miles gives 50 miles and 3 seconds gives 15 sec.
        List<Result2> results = new ArrayList<Result2>();
        for (int i = 0; i < 5; i++) {
            City2 city = new City2(610, 930, 610, 930, "Winterfell", "The North", "");
            results.add(new Result2("Winterfell", "", city, Category.CITIES, 10, scoreEach, 3));
        }
        Intent intent = new Intent(app, ShowResultActivity.class);
        intent.putExtra("RESULT_JSON", new ObjectMapper().writeValueAsString(new Results2(results, level, Category.CITIES)));
        ActivityController<ShowResultActivity> controller = Robolectric.buildActivity(ShowResultActivity.class, intent).setup();
        // Runs the work the activity posted to the main looper during setup before the caller
        // reads anything.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(ShowResultActivity result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    /**
     * Gives the window focus and advances the looper one second so timed work has run before the
     * click; button 0 presses the back key instead of a view. Returns the started activity's short
     * class name and its LEVEL extra, or 0 when that extra is absent.
     */
    private String clickAfterAnimation(int level, int button) throws Exception {
        ActivityController<ShowResultActivity> controller = showResult(level, 1000);
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (button == 0) {
            controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            controller.get().findViewById(button).performClick();
        }
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        return next.getComponent().getShortClassName() + " " + next.getIntExtra("LEVEL", 0);
    }

    @Test
    public void totalsStarsAndPersonalBestOnlyRise() throws Exception {
        pm.setUsername("Ann");
        // An average of 1850 lies above 1800, so all three stars are fully opaque, and level 1
        // stores three stars and a best of 9250.
        ShowResultActivity result = showResult(1, 1850).get();
        assertEquals("9250", text(result, R.id.scoreTv));
        assertEquals("50 miles", text(result, R.id.distanceTv));
        assertEquals("15 sec", text(result, R.id.timeTv));
        assertEquals(1f, result.findViewById(R.id.star3).getAlpha(), 0f);
        assertEquals(3, pm.getStars(Category.CITIES, 1));
        assertEquals(9250, pm.getPersonalBest(Category.CITIES, 1).getScore());

        // an average of exactly 1800 is two stars; the stored stars and best stay
        result = showResult(1, 1800).get();
        assertEquals(1f, result.findViewById(R.id.star2).getAlpha(), 0f);
        assertEquals(0.1f, result.findViewById(R.id.star3).getAlpha(), 0f);
        assertEquals(3, pm.getStars(Category.CITIES, 1));
        assertEquals(9250, pm.getPersonalBest(Category.CITIES, 1).getScore());

        // An average of 600 leaves even the first star at alpha 0.1 and stores no stars for level
        // 2.
        result = showResult(2, 600).get();
        assertEquals(0.1f, result.findViewById(R.id.star1).getAlpha(), 0f);
        assertEquals(0, pm.getStars(Category.CITIES, 2));
    }

    @Test
    public void firstRoundAsksForANameAndRefusesAnEmptyOne() throws Exception {
        showResult(1, 1000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView question = (TextView) dialog.findViewById(R.id.questionTv);

        // With no name stored, the round opened the dialog; confirming it empty changes the
        // question's colour and keeps the dialog open.
        dialog.findViewById(R.id.playBt).performClick();
        assertEquals(0xFFBC1513, question.getCurrentTextColor());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.usernameEt)).setText("Ann");
        dialog.findViewById(R.id.playBt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("Ann", pm.getUsername());
    }

    @Test
    public void ranksFromServerAfterAFailedPostIsRetried() throws Exception {
        pm.setUsername("Ann");
        ShowResultActivity result = showResult(1, 1850).get();
        View error = result.findViewById(R.id.errorTv);
        // No server runs yet, so Ann's post fails and shows the error view; starting the server
        // before this would let the first post succeed.
        Await.visible(error);
        // a failed post whose screen is gone leaves its views alone
        new ShowResultActivity.PostScore(ScoreApiTest.round("Ann", 1, 9250), app,
                null, null, null, null, null, null, null, null, Category.CITIES, 1).onPostExecute(null);

        ScoreServer server = new ScoreServer(ScoreApiTest.PORT);
        try {
            // Ann's round was never stored, so the retry from clicking the error view meets only
            // Bob's 9800 on level 1 and Cid's 9500 on level 5.
            new PostScoreAPI(app).performPostScore(ScoreApiTest.round("Bob", 1, 9800));
            new PostScoreAPI(app).performPostScore(ScoreApiTest.round("Cid", 5, 9500));
            error.performClick();
            Await.visible(result.findViewById(R.id.wrapperTotalRl));
            // Only Bob beats 9250 on level 1, giving rank 2; across the category both 9800 and
            // 9500 do, giving rank 3.
            assertEquals("2.", text(result, R.id.tooltipLevelTv));
            assertEquals("3.", text(result, R.id.tooltipTotalTv));
            assertEquals(View.INVISIBLE, error.getVisibility());
            // The stored level 1 toplist is best first, so Ann follows Bob.
            assertEquals("Ann", pm.getToplist(Category.CITIES, 1).getToplist().getEntries().get(1).getName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void buttonsLeadOnAndTheLastLevelHasNoNext() throws Exception {
        pm.setUsername("Ann");
        // From level 1, next starts MainActivity with LEVEL 2 and repeat starts it with LEVEL 1;
        // menu and back both start LevelsActivity without a LEVEL extra.
        assertEquals(".activities.MainActivity 2", clickAfterAnimation(1, R.id.nextGameBt));
        assertEquals(".activities.MainActivity 1", clickAfterAnimation(1, R.id.repeatBt));
        assertEquals(".activities.LevelsActivity 0", clickAfterAnimation(1, R.id.menuBt));
        assertEquals(".activities.LevelsActivity 0", clickAfterAnimation(1, 0));
        // Level 14 is treated as the last level: its menu leads to CategoriesActivity and its next
        // button is gone.
        assertEquals(".activities.CategoriesActivity 0", clickAfterAnimation(14, R.id.menuBt));
        assertEquals(View.GONE, showResult(14, 1000).get().findViewById(R.id.nextGameBt).getVisibility());
    }
}
