package com.caldabex.sshcommander.utils.security;

import android.content.Context;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.activities.CommanderLockActivity;

/**
 * Helper class with handful static methods to help enable/disable app lock
 */

public class AppLockHelper {

    /**
     * Enable app lock
     * @param ctx context to launch lock screen
     */
    public static void enableLock(Context ctx){
        AppLockManager appLockManager = AppLockManager.getInstance();
        // startLock must come first, because it replaces the lock manager. The settings below
        // would otherwise go to a released or null instance.
        appLockManager.startLock(ctx, CommanderLockActivity.class);
        appLockManager.getAppLock().setFingerprintAuthEnabled(true);
        appLockManager.getAppLock().setOnlyBackgroundTimeout(true);
        appLockManager.getAppLock().setShouldShowForgot(false);
        appLockManager.getAppLock().setTimeout(1000L);
        appLockManager.getAppLock().setLogoId(R.mipmap.ic_launcher_commander);
    }
    /**
     * Disable app lock
     */
    public static void disableLock(){
        // After this, getAppLock() returns null until enableLock runs again, so callers of it
        // must check.
        AppLockManager appLockManager = AppLockManager.getInstance();
        appLockManager.release();
    }

}
