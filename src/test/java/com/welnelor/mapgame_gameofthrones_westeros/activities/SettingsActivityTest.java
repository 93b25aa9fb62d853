/*
 * Checks SettingsActivity against the stored username. The field starts with the saved name, and
 * the play button saves an edited name, opens CategoriesActivity and finishes. Back also opens
 * CategoriesActivity, but it does not save a field that was emptied.
 */
package com.welnelor.mapgame_gameofthrones_westeros.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.welnelor.mapgame_gameofthrones_westeros.R;
import com.welnelor.mapgame_gameofthrones_westeros.util.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Built on the same Robolectric application as the activity, so it reads and writes the
     * preferences the activity uses.
     */
    private final PrefsManager pm = new PrefsManager(RuntimeEnvironment.getApplication());

    @Test
    public void nameIsShownChangedOnConfirmAndKeptOnBack() {
        pm.setUsername("Ann");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText name = (EditText) settings.findViewById(R.id.usernameEt);
        assertEquals("Ann", name.getText().toString());

        name.setText("Bob");
        settings.findViewById(R.id.playBt).performClick();
        assertEquals("Bob", pm.getUsername());
        assertEquals(CategoriesActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // A fresh activity reads "Bob" back and its field is then cleared; back must leave the
        // stored name at "Bob" rather than save the empty text.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.usernameEt)).setText("");
        settings.onBackPressed();
        assertEquals("Bob", pm.getUsername());
        assertEquals(CategoriesActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
