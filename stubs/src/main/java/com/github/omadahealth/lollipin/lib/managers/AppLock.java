// A small stand-in for lollipin (com.github.omadahealth:lollipin), which no registry serves; written
// from the app's calls. The app lock's contract; the app's implementation is
// com.caldabex.sshcommander.utils.security.CompatAppLock.
package com.github.omadahealth.lollipin.lib.managers;

public abstract class AppLock {

    /** Intent extra of the lock screen that holds its type. */
    public static final String EXTRA_TYPE = "type";

    /** Lock screen type: ask the PIN to enter the app. */
    public static final int UNLOCK_PIN = 4;

    /** Logo id meaning "no logo". */
    public static final int LOGO_ID_NONE = -1;

    /** Starts watching the screens: the lock screen shows when the app comes back after the timeout. */
    public abstract void enable();

    /** Stops watching the screens; the stored PIN is kept. */
    public abstract void disable();

    /** Stores the PIN (only a salted hash of it); null removes it. */
    public abstract boolean setPasscode(String passcode);

    /** @return whether passcode is the stored PIN */
    public abstract boolean checkPasscode(String passcode);

    /** Time in milliseconds after which the app asks the PIN again. */
    public abstract void setTimeout(long timeout);

    public abstract int getLogoId();

    public abstract void setLogoId(int logoId);

    public abstract boolean shouldShowForgot();

    public abstract void setShouldShowForgot(boolean showForgot);

    public abstract boolean isFingerprintAuthEnabled();

    public abstract void setFingerprintAuthEnabled(boolean enabled);

    /** Whether the user backed out of the unlock screen (the app then stays locked). */
    public abstract void setPinChallengeCancelled(boolean cancelled);

    /** True: only the time spent outside the app counts toward the timeout. */
    public abstract void setOnlyBackgroundTimeout(boolean onlyBackgroundTimeout);

    /** Marks now as the last moment the user was active in the app (the app is unlocked). */
    public abstract void setLastActiveMillis();
}
