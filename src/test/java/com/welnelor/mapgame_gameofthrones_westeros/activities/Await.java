package com.welnelor.mapgame_gameofthrones_westeros.activities;

import static org.junit.Assert.fail;

import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the paused main looper until a view that an AsyncTask's onPostExecute shows is visible.
 */
final class Await {

    static void visible(View view) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (view.getVisibility() == View.VISIBLE) {
                return;
            }
            Thread.sleep(20);
        }
        fail("view never became visible");
    }
}
