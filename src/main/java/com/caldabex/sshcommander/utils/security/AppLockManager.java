package com.caldabex.sshcommander.utils.security;

import android.content.Context;

import com.github.omadahealth.lollipin.lib.managers.AppLock;

/**
 * Singleton wrapper for AppLock
 */

public class AppLockManager<T extends AppLockCompatActivity> {
    private static AppLockManager instance;
    private static AppLock lockManager;

    /**
     * Creation is synchronized on the class, so concurrent callers get one instance. lockManager
     * is static and shared by every instance.
     */
    public static AppLockManager getInstance(){
        synchronized (AppLockManager.class) {
            if (instance == null) {
                instance = new AppLockManager();
            }
        }
        return instance;
    }

    public void release(){
        if (lockManager != null) {
            lockManager.disable();
        }
        lockManager = null;
    }

    /**
     * An existing lock gets the same disable() call as in release() before it is replaced, so only the
     * newest lock is kept.
     */
    public void startLock(Context ctx, Class<T> activity){
        if (lockManager != null) {
            lockManager.disable();
        }
        lockManager = CompatAppLock.create(ctx, activity);
        lockManager.enable();
    }

    public AppLock getAppLock() {
        return lockManager;
    }
}
