/*
 * Plays level 1 of the cities under Robolectric. Each of the five questions opens with a question
 * dialog closed by its play button. A drag on the map places the pin, and ok shows the flag and
 * the distance. After one second an answer dialog with the score appears, and a second ok moves
 * on. After the fifth question the game starts the result screen with the round as Results2 JSON,
 * which is checked against the recorded pin position.
 */
package com.welnelor.mapgame_gameofthrones_westeros.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welnelor.mapgame_gameofthrones_westeros.Category;
import com.welnelor.mapgame_gameofthrones_westeros.City2;
import com.welnelor.mapgame_gameofthrones_westeros.R;
import com.welnelor.mapgame_gameofthrones_westeros.Result2;
import com.welnelor.mapgame_gameofthrones_westeros.Results2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The five cities that level 1 may ask for; every question and every answer city must be one
     * of them.
     */
    private static final List<String> LEVEL_1_CITIES =
            Arrays.asList("Castle Black", "Eastwatch-by-the-Sea", "The Shadow Tower", "Winterfell", "Last Hearth");

    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs the database, then starts level 1 of the cities as the level list does. */
    private MainActivity startLevel1() {
        // The category screen is set up only so that it installs the database; the activity itself
        // is not used.
        Robolectric.buildActivity(CategoriesActivity.class).setup();
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("CATEGORY", "CITIES");
        intent.putExtra("LEVEL", 1);
        MainActivity game = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    private AlertDialog closeDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Question and answer dialogs both close through their play button.
        dialog.findViewById(R.id.playBt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void touch(View map, int action, float x, float y) {
        // Down and event times are 0 and no meta state is set; only the action and the position
        // vary between calls.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void roundOfFiveQuestionsEndsWithResults() throws Exception {
        MainActivity game = startLevel1();
        View map = game.findViewById(R.id.map);
        View pin = game.findViewById(R.id.pin);
        String question = text(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.questionTv));
        // The question text is a city name with ... or ? added, and these are stripped before the
        // lookup.
        assertTrue(question, LEVEL_1_CITIES.contains(question.replace("...", "").replace("?", "")));
        closeDialog();

        float pinX = 0;
        float pinY = 0;
        String firstMiles = null;
        for (int no = 1; no <= 5; no++) {
            assertEquals(no + " / 5", text(game.findViewById(R.id.progressTv)));
            // Each question gets the same drag, from (100, 100) to (130, 140).
            touch(map, MotionEvent.ACTION_DOWN, 100, 100);
            touch(map, MotionEvent.ACTION_MOVE, 130, 140);
            touch(map, MotionEvent.ACTION_UP, 130, 140);
            if (no == 1) {
                // The pin's bottom-left corner, taken after the first drag, is the point that the
                // distance check below measures from.
                pinX = pin.getX();
                pinY = pin.getY() + pin.getHeight();
            }
            AlertDialog questionDialog = (AlertDialog) ShadowDialog.getLatestDialog();
            game.findViewById(R.id.okBt).performClick();
            assertEquals(View.VISIBLE, game.findViewById(R.id.flag).getVisibility());
            String miles = text(game.findViewById(R.id.distanceTv));
            firstMiles = no == 1 ? miles : firstMiles;

            // Advancing the clock one second lets the delayed answer dialog show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AlertDialog answer = closeDialog();
            assertNotSame(questionDialog, answer);
            assertTrue(text(answer.findViewById(R.id.questionTv)).contains("Score: "));

            game.findViewById(R.id.okBt).performClick();
            // After the fifth ok no further question dialog opens; the result screen starts
            // instead.
            if (no < 5) {
                closeDialog();
            }
        }

        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ShowResultActivity.class.getName(), intent.getComponent().getClassName());
        Results2 results = new ObjectMapper().readValue(intent.getStringExtra("RESULT_JSON"), Results2.class);
        assertEquals(1, results.getLevel());
        assertEquals(Category.CITIES, results.getCategory());
        assertEquals(5, results.getResults().size());
        for (Result2 result : results.getResults()) {
            assertTrue(LEVEL_1_CITIES.contains(result.getAnswerCity().getCityName()));
            // Each stored score must match calculateScore applied to the stored time and distance.
            assertEquals(Result2.calculateScore(result.getTime(), result.getDistance()), result.getScore());
        }

        // the first answer: the pin's bottom-left corner against the city, in miles of the shown map
        Result2 first = results.getResults().get(0);
        int mapWidth = map.getWidth();
        assertTrue(mapWidth > 0);
        // Big-map pixels per shown pixel; City2.getPosX divides by it to place the city on the
        // shown map.
        double ratio = (float) MainActivity.BIG_MAP_WIDTH / (float) mapWidth;
        City2 city = first.getAnswerCity();
        double pixels = Math.hypot(pinX - city.getPosX(ratio), pinY - city.getPosY(ratio));
        // Shown pixels are scaled back to big-map size and by 1.3333334, then cut to an int; for
        // example, with a shown map half as wide as the big map, 30 pixels give (int) (30 x
        // 1.3333334 x 2) = 80.
        assertEquals((int) (pixels * (1.3333334f * MainActivity.BIG_MAP_WIDTH / (float) mapWidth)), first.getDistance());
        assertEquals(first.getDistance() + " miles", firstMiles);
        // The picked value must equal the pin's x in shown-map pixels exactly.
        assertEquals(pinX, first.getPickedLat(), 0);
    }

    @Test
    public void backAsksBeforeQuittingToTheLevelList() {
        MainActivity game = startLevel1();
        closeDialog();
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back shows a quit dialog with the quit_descr text, and its positive button returns to
        // the level list of the same category.
        assertEquals(app.getString(R.string.quit_descr), text(quit.findViewById(android.R.id.message)));
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent levels = shadowOf(game).getNextStartedActivity();
        assertEquals(LevelsActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals("CITIES", levels.getStringExtra("CATEGORY"));
    }
}
