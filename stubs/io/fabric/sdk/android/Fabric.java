/*
 * Stand-in for the Fabric SDK (analytics and crash reporting are not rebuilt here):
 * it only logs which kits the app starts.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    public static void with(Context context, Object... kits) {
        Log.v("Fabric", "with " + Arrays.toString(kits));
    }
}
