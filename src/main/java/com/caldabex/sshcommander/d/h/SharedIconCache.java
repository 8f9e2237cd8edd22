package com.caldabex.sshcommander.d.h;

import android.content.Context;

/**
 * Process-wide IconCache. Its cache is set up once, when the instance is first created.
 */
public final class SharedIconCache extends IconCache {

    private static SharedIconCache instance;

    // Private constructor prevents instantiation from other classes
    private SharedIconCache(Context context)
    {
    }

    public static SharedIconCache getInstance(Context context)
    {
        // Created only on the first call. Later calls return the same instance and ignore their
        // context.
        if (instance == null) {
            // swap in a null state while the instance is created, then restore the previous one
            org.androidannotations.api.view.OnViewChangedNotifier state = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
            instance = new SharedIconCache(context.getApplicationContext());
            instance.setUp();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(state);
        }

        return instance;
    }

    private void setUp()
    {
        // Without this, drawableCache stays null and every getIcon call would throw.
        initCache();
    }
}
