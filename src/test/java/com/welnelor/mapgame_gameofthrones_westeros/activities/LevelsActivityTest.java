/*
 * Checks the level list of the cities category and its pre-game dialog. Screens are reached the
 * way a player reaches them: the category screen is created first, which installs the database,
 * and its cities button yields the intent that starts the level list. The dialog's toplist comes
 * from a local ScoreServer filled through the real PostScoreAPI, or fails to load when no server
 * runs. Because the toplist is fetched in the background, the tests wait with Await before reading
 * it.
 */
package com.welnelor.mapgame_gameofthrones_westeros.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelor.findtheplaceserver.ScoreServer;
import com.welnelor.findtheplaceserver.io.ToplistEntry;
import com.welnelor.mapgame_gameofthrones_westeros.Category;
import com.welnelor.mapgame_gameofthrones_westeros.R;
import com.welnelor.mapgame_gameofthrones_westeros.api.PostScoreAPI;
import com.welnelor.mapgame_gameofthrones_westeros.api.ScoreApiTest;
import com.welnelor.mapgame_gameofthrones_westeros.util.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LevelsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs the database and opens the cities' level list as the category screen does. */
    private LevelsActivity launchCities() {
        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        categories.findViewById(R.id.citiesBt).performClick();
        Intent intent = shadowOf(categories).getNextStartedActivity();
        LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return levels;
    }

    private AlertDialog openLevel(LevelsActivity levels, int level) {
        // Level buttons carry their level number as view id, so level 1 is found with
        // findViewById(1).
        levels.findViewById(level).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is returned as soon as it shows, and its toplist may still be loading.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String nextActivity(LevelsActivity levels) {
        return shadowOf(levels).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listShowsEveryLevelOnPagesWithItsStars() {
        // Three stars on level 2 and none on level 1 let the two star images be told apart.
        new PrefsManager(app).setStars(Category.CITIES, 2, 3);
        LevelsActivity levels = launchCities();

        // Fourteen levels fill two pages, and no view has id 15.
        assertEquals(2, ((ViewPager) levels.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("1 2", ((TextView) levels.findViewById(R.id.instructionsTv)).getText().toString().trim());
        for (int level = 1; level <= 14; level++) {
            assertTrue("level " + level, levels.findViewById(level) instanceof ImageView);
        }
        assertEquals(null, levels.findViewById(15));
        assertEquals(R.drawable.star_bt_3, shadowOf(((ImageView) levels.findViewById(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_bt_0, shadowOf(((ImageView) levels.findViewById(1)).getDrawable()).getCreatedFromResId());

        // Both the back button and the back key must start the category screen again; a fresh
        // level list is launched for the key because the first one has already been left.
        levels.findViewById(R.id.backBt).performClick();
        assertEquals(CategoriesActivity.class.getName(), nextActivity(levels));
        levels = launchCities();
        levels.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(CategoriesActivity.class.getName(), nextActivity(levels));
    }

    @Test
    public void pregameDialogShowsToplistAndRankFromServer() throws Exception {
        // The server listens on ScoreApiTest.PORT and is stopped in finally, so the port is free
        // for later tests.
        ScoreServer server = new ScoreServer(ScoreApiTest.PORT);
        try {
            new PostScoreAPI(app).performPostScore(ScoreApiTest.round("Ann", 1, 5000));
            new PostScoreAPI(app).performPostScore(ScoreApiTest.round("Bob", 1, 7000));
            // A personal best of 5000 lies below Bob's 7000, so the dialog must show rank 2; only
            // the score of this entry goes into the request.
            new PrefsManager(app).setPersonalBest(Category.CITIES, 1, new ToplistEntry(0, "", "", 5000, 10, 3));
            LevelsActivity levels = launchCities();

            AlertDialog dialog = openLevel(levels, 1);
            ListView list = (ListView) dialog.findViewById(R.id.listView);
            // The list becomes visible only once the background fetch has posted its result.
            Await.visible(list);

            assertEquals("Level 1", ((TextView) dialog.findViewById(R.id.levelTv)).getText().toString());
            // Both posted rounds appear, with the highest score first.
            assertEquals(2, list.getAdapter().getCount());
            View first = list.getAdapter().getView(0, null, list);
            assertEquals("1.", ((TextView) first.findViewById(R.id.rankTv)).getText().toString());
            assertEquals("Bob", ((TextView) first.findViewById(R.id.nameTv)).getText().toString());
            assertEquals("7000", ((TextView) first.findViewById(R.id.scoreTv)).getText().toString());
            assertEquals("2.", ((TextView) dialog.findViewById(R.id.tooltipLevelTv)).getText().toString());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.wrapperLevelRl).getVisibility());

            dialog.findViewById(R.id.playBt).performClick();
            // Play starts the game with the category name and the level number as extras.
            Intent game = shadowOf(levels).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
            assertEquals("CITIES", game.getStringExtra("CATEGORY"));
            assertEquals(1, game.getIntExtra("LEVEL", 0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void pregameDialogShowsErrorWithoutServerAndRetriesOnTap() throws Exception {
        LevelsActivity levels = launchCities();
        // No server is running yet, so the fetch for level 3 fails and the error text shows
        // instead of the list.
        AlertDialog dialog = openLevel(levels, 3);
        View error = dialog.findViewById(R.id.errorTv);
        Await.visible(error);
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.listView).getVisibility());

        ScoreServer server = new ScoreServer(ScoreApiTest.PORT);
        try {
            // Tapping the error text fetches again; with the server now up, the list replaces the
            // error.
            error.performClick();
            Await.visible(dialog.findViewById(R.id.listView));
            assertEquals(View.INVISIBLE, error.getVisibility());
        } finally {
            server.stop();
        }
    }
}
