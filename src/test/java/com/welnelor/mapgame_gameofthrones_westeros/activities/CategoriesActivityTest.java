/*
 * Checks the category screen under Robolectric: the first launch counts one start and fills the
 * database, the rate dialog appears on the third and tenth starts, the back key brings a good-bye
 * dialog, and the buttons open the level list or the settings. Each helper idles the main looper
 * after acting, so dialogs and started activities are in place before the asserts run.
 */
package com.welnelor.mapgame_gameofthrones_westeros.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welnelor.mapgame_gameofthrones_westeros.Category;
import com.welnelor.mapgame_gameofthrones_westeros.R;
import com.welnelor.mapgame_gameofthrones_westeros.util.DBHelper;
import com.welnelor.mapgame_gameofthrones_westeros.util.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every call builds a new activity through create, start and resume, and the tests count each
     * call as one more start.
     */
    private CategoriesActivity launch() {
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog may be an earlier one that is already closed; only a showing dialog
        // counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStoreOpened() {
        // getNextStartedActivity takes the intent off the queue, so a later call sees only newer
        // starts.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void firstLaunchInstallsDatabaseCountsStartAndShowsCategories() {
        CategoriesActivity activity = launch();

        assertEquals("Choose a Category", ((TextView) activity.findViewById(R.id.instructionsTv)).getText().toString());
        // Expecting one start after a single launch relies on the preferences starting empty in
        // each test.
        assertEquals(1, new PrefsManager(app).getNbrStarts());
        assertEquals(14, new DBHelper(app).getNbrLevels(Category.CITIES));
        assertEquals(3, new DBHelper(app).getNbrLevels(Category.QUESTIONS));
        assertNull(shownDialog());
    }

    @Test
    public void rateDialogOnThirdAndTenthStart() {
        launch();
        launch();
        // After two starts, no dialog is shown yet.
        assertNull(shownDialog());
        launch();
        AlertDialog rate = shownDialog();
        assertEquals(app.getString(R.string.rateNow), rate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(rate, DialogInterface.BUTTON_POSITIVE);
        assertStoreOpened();

        // Six increments, for 4 through 9, lift the count from 3 to 9, so the next launch is the
        // tenth start.
        for (int start = 4; start < 10; start++) {
            new PrefsManager(app).increaseNbrStarts();
        }
        launch();
        AlertDialog later = shownDialog();
        press(later, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(later.isShowing());
        // The store intent from the third start was already taken, so null here shows that the
        // negative button opened nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backAsksGoodByeWithRateAndNo() {
        CategoriesActivity activity = launch();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog bye = shownDialog();
        assertEquals(app.getString(R.string.yes), bye.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button reads yes; the neutral one is the button that opens the store.
        press(bye, DialogInterface.BUTTON_NEUTRAL);
        assertStoreOpened();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog no = shownDialog();
        press(no, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(no.isShowing());
        // Answering no dismisses the dialog and leaves the screen running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void buttonsOpenLevelsAndSettings() {
        CategoriesActivity activity = launch();
        activity.findViewById(R.id.questionsBt).performClick();
        Intent levels = shadowOf(activity).getNextStartedActivity();
        assertEquals(LevelsActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals("QUESTIONS", levels.getStringExtra("CATEGORY"));

        activity = launch();
        activity.findViewById(R.id.settingsBt).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the settings also finishes the category screen.
        assertTrue(activity.isFinishing());
    }
}
