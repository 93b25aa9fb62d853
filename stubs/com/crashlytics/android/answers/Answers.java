/*
 * Stand-in for the Answers analytics kit: custom events are written to the log, not sent.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.v("Answers", event.toString());
    }
}
