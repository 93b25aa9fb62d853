package com.welnelor.mapgame_gameofthrones_westeros.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelor.mapgame_gameofthrones_westeros.R;
import com.welnelor.mapgame_gameofthrones_westeros.util.PrefsManager;

/**
 * Shows and changes the player's name, the one posted with the scores.
 */
public class SettingsActivity extends Activity {

    public static final String TAG = "SettingsActivity";

    Typeface customFont;
    PrefsManager pm;
    EditText usernameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

        customFont = Typeface.createFromAsset(getAssets(), "fonts/cocogoose.otf");
        pm = new PrefsManager(getApplicationContext());

        ((TextView) findViewById(R.id.instructionsTv)).setTypeface(customFont);
        usernameEt = (EditText) findViewById(R.id.usernameEt);
        usernameEt.setTypeface(customFont);
        usernameEt.setText(pm.getUsername());

        ImageView playBt = (ImageView) findViewById(R.id.playBt);
        playBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name means no name: the next result screen asks for one.
                pm.setUsername(usernameEt.getText().toString());
                log("username set");
                goToCategoryActivity();
            }
        });
    }

    /**
     * Back returns to the categories without storing the name.
     */
    @Override
    public void onBackPressed() {
        goToCategoryActivity();
    }

    /**
     * The category screen finished itself when it opened this one, so it is started again.
     */
    public void goToCategoryActivity() {
        Intent intent = new Intent(getApplicationContext(), CategoriesActivity.class);
        startActivity(intent);
        finish();
    }

    public void log(String msg) {
        Log.v(TAG, msg);
    }
}
