// A small stand-in for lollipin (com.github.omadahealth:lollipin), which no registry serves; written
// from the app's calls. The base of every screen: it reports resume, pause and user interaction to
// the one registered listener (the app lock), which can then show the lock screen.
package com.github.omadahealth.lollipin.lib;

import android.support.v7.app.AppCompatActivity;

import com.github.omadahealth.lollipin.lib.interfaces.LifeCycleInterface;

public class PinCompatActivity extends AppCompatActivity {
    private static LifeCycleInterface lifeCycleListener;

    public static void setListener(LifeCycleInterface listener) {
        lifeCycleListener = listener;
    }

    public static void clearListeners() {
        lifeCycleListener = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifeCycleListener != null) {
            lifeCycleListener.onActivityResumed(this);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (lifeCycleListener != null) {
            lifeCycleListener.onActivityUserInteraction(this);
        }
    }

    @Override
    protected void onPause() {
        if (lifeCycleListener != null) {
            lifeCycleListener.onActivityPaused(this);
        }
        super.onPause();
    }
}
