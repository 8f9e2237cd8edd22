/*
 * Locks and frees the screen orientation of an activity, and keeps in private preferences whether
 * it is locked. lockOrientation reads the present rotation through getCurrentOrientation and asks
 * for exactly that orientation. unlockOrientation and restoreOrientation both hand the choice back
 * to the system, but only unlock clears the stored flag, so isOrientationLocked still reads true
 * after a restore.
 */
package com.caldabex.sshcommander.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

/**
 * Screen orientation lock of the terminal. The lock is kept in preferences, so that it holds when
 * the terminal is built again; restoreOrientation frees the screen without forgetting it.
 */
public class OrientationHelper {

    private static final String PREFS_NAME = "fc_orientation_pref";
    private static final String KEY_LOCKED = "fc_terminal_orientation_locked";

    private static SharedPreferences getPreferences(Activity activity) {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * False when nothing has been stored yet.
     */
    public static boolean isOrientationLocked(Activity activity) {
        return getPreferences(activity).getBoolean(KEY_LOCKED, false);
    }

    /**
     * Fixes the requested orientation to the one the screen has now.
     */
    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(getCurrentOrientation(activity));
        // apply writes in the background, so the requested orientation has already changed before
        // the flag is stored.
        getPreferences(activity).edit().putBoolean(KEY_LOCKED, true).apply();
    }

    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getPreferences(activity).edit().putBoolean(KEY_LOCKED, false).apply();
    }

    public static void restoreOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The configuration tells portrait from landscape; rotations of 180 and 270 degrees from the
     * natural orientation are the reversed ones, whether that is portrait (phone) or landscape.
     */
    private static int getCurrentOrientation(Activity activity) {
        // Example: a phone turned 270 degrees that reports landscape gives
        // SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean reversed = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return reversed ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return reversed ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
