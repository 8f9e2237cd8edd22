// A small stand-in for lollipin (com.github.omadahealth:lollipin), which no registry serves; written
// from the app's calls. Receives the lifecycle of every PinCompatActivity.
package com.github.omadahealth.lollipin.lib.interfaces;

import android.app.Activity;

public interface LifeCycleInterface {

    void onActivityResumed(Activity activity);

    void onActivityUserInteraction(Activity activity);

    void onActivityPaused(Activity activity);
}
