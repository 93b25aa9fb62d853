/*
 * Stand-in for the Crashlytics kit: a plain kit that Fabric.with is handed; it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
