/*
 * Keeps the PIN hash, its salt and the last-active stamp in one preferences file, and decides on
 * each resumed screen whether to start the unlock screen. setPasscode and checkPasscode share one
 * hash helper, so a PIN matches only when it is hashed with the same stored salt text. The
 * lifecycle callbacks write the stamp. onActivityResumed clears the stamp before it starts the
 * unlock screen, which keeps the app locked until the stamp is written again. No callback arrives
 * until enable has run.
 */
package com.caldabex.sshcommander.utils.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Base64;

import com.github.omadahealth.lollipin.lib.PinCompatActivity;
import com.github.omadahealth.lollipin.lib.interfaces.LifeCycleInterface;
import com.github.omadahealth.lollipin.lib.managers.AppLock;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The app lock of the app's screens (every PinCompatActivity). The PIN is kept as a salted SHA-256
 * hash in SharedPreferences, with the last moment the user was active, so both survive a restart of
 * the app. Time is SystemClock.elapsedRealtime(), so changing the wall clock does not skip the lock;
 * it restarts at a reboot, and a stored moment ahead of it counts as timed out.
 * When a screen other than a lock screen resumes while a PIN is set and the timeout has passed since
 * then (or the user backed out of the unlock screen), the lock class starts with type 4 (unlock).
 */
public class CompatAppLock extends AppLock implements LifeCycleInterface
{
    private static final String PREFS_NAME = "app_lock";
    private static final String KEY_PIN_HASH = "pin_hash";
    private static final String KEY_PIN_SALT = "pin_salt";
    private static final String KEY_LAST_ACTIVE = "last_active_millis";

    /**
     * create opens this on the application context, so the lock holds no activity.
     */
    private final SharedPreferences prefs;
    private final Class<? extends AppLockCompatActivity> lockActivity;
    /**
     * In milliseconds. Only a gap strictly longer than this locks.
     */
    private long timeout = 10000L;
    private int logoId = LOGO_ID_NONE;
    private boolean showForgot = true;
    private boolean fingerprintAuthEnabled = true;
    /**
     * While this is true, every resumed screen locks, whatever the time.
     */
    private boolean pinChallengeCancelled;
    /**
     * Chooses when the stamp is taken. When false, it is taken on each user interaction. When
     * true, it is taken only when a screen pauses, so the timeout runs from leaving a screen.
     */
    private boolean onlyBackgroundTimeout;

    private CompatAppLock(Context context, Class<? extends AppLockCompatActivity> lockActivity)
    {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.lockActivity = lockActivity;
    }

    public static CompatAppLock create(Context context, Class<? extends AppLockCompatActivity> lockActivity)
    {
        return new CompatAppLock(context.getApplicationContext(), lockActivity);
    }

    /**
     * Registers this object as the lifecycle listener of every PinCompatActivity; without this,
     * nothing ever locks.
     */
    @Override
    public void enable()
    {
        PinCompatActivity.setListener(this);
    }

    @Override
    public void disable()
    {
        PinCompatActivity.clearListeners();
    }

    @Override
    public boolean setPasscode(String passcode)
    {
        // A null passcode removes both the hash and the salt, and shouldLockScreen then never
        // locks.
        if (passcode == null)
        {
            prefs.edit().remove(KEY_PIN_HASH).remove(KEY_PIN_SALT).apply();
            return true;
        }
        // A fresh 16-byte salt is made each time, so storing the same PIN twice gives different
        // hashes. The salt is stored as Base64 text, and that text, not the raw bytes, is what
        // gets hashed.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
        prefs.edit().putString(KEY_PIN_SALT, saltText).putString(KEY_PIN_HASH, hash(saltText, passcode)).apply();
        return true;
    }

    @Override
    public boolean checkPasscode(String passcode)
    {
        String storedHash = prefs.getString(KEY_PIN_HASH, null);
        String salt = prefs.getString(KEY_PIN_SALT, null);
        // When no PIN is set, or nothing was typed, there is never a match.
        if (storedHash == null || salt == null || passcode == null)
        {
            return false;
        }
        return MessageDigest.isEqual(storedHash.getBytes(Charset.forName("UTF-8")),
                hash(salt, passcode).getBytes(Charset.forName("UTF-8")));
    }

    private static String hash(String salt, String passcode)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The salt text goes in first and the PIN after it, in one digest: SHA-256 of the salt
            // text bytes followed by the PIN bytes.
            digest.update(salt.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(digest.digest(passcode.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
    }

    @Override
    public int getLogoId()
    {
        return logoId;
    }

    @Override
    public void setLogoId(int logoId)
    {
        this.logoId = logoId;
    }

    @Override
    public boolean shouldShowForgot()
    {
        return showForgot;
    }

    @Override
    public void setShouldShowForgot(boolean showForgot)
    {
        this.showForgot = showForgot;
    }

    @Override
    public boolean isFingerprintAuthEnabled()
    {
        return fingerprintAuthEnabled;
    }

    @Override
    public void setFingerprintAuthEnabled(boolean enabled)
    {
        this.fingerprintAuthEnabled = enabled;
    }

    @Override
    public void setPinChallengeCancelled(boolean cancelled)
    {
        this.pinChallengeCancelled = cancelled;
    }

    @Override
    public void setOnlyBackgroundTimeout(boolean onlyBackgroundTimeout)
    {
        this.onlyBackgroundTimeout = onlyBackgroundTimeout;
    }

    @Override
    public void setLastActiveMillis()
    {
        // Stamps the time since boot, so the stamp is only ever compared with elapsedRealtime in
        // shouldLockScreen.
        prefs.edit().putLong(KEY_LAST_ACTIVE, SystemClock.elapsedRealtime()).apply();
    }

    /**
     * A last-active time of 0 means locked: it is removed when the unlock screen is started and set
     * again when a lock screen step succeeds.
     */
    private boolean shouldLockScreen()
    {
        if (prefs.getString(KEY_PIN_HASH, null) == null)
        {
            return false;
        }
        long lastActive = prefs.getLong(KEY_LAST_ACTIVE, 0L);
        long now = SystemClock.elapsedRealtime();
        // Example with the default timeout: a stamp of 50000 read at 60000 gives a gap of 10000
        // and no lock, while at 61000 it locks. A stamp of 50000 read at 3000 after a reboot locks
        // through now < lastActive.
        return pinChallengeCancelled || lastActive <= 0 || now < lastActive || now - lastActive > timeout;
    }

    /**
     * Time spent on the unlock screen does not count as activity; time spent on the other lock
     * screen steps (create, remove, change, confirm) does.
     */
    private boolean countsAsActivity(Activity activity)
    {
        // The stamp must already be positive. So while the stamp is removed, no interaction here
        // writes it back.
        return !(activity instanceof AppLockCompatActivity
                && ((AppLockCompatActivity) activity).getType() == UNLOCK_PIN)
                && prefs.getLong(KEY_LAST_ACTIVE, 0L) > 0;
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // Lock screens themselves are skipped; otherwise the unlock screen would start another
        // unlock screen each time it resumed.
        if (activity instanceof AppLockCompatActivity || !shouldLockScreen())
        {
            return;
        }
        // The stamp is removed before the screen starts. Later resumes then keep locking through
        // lastActive <= 0, and countsAsActivity stops stamping until setLastActiveMillis is called
        // again.
        prefs.edit().remove(KEY_LAST_ACTIVE).apply();
        Intent intent = new Intent(activity, lockActivity);
        intent.putExtra(EXTRA_TYPE, UNLOCK_PIN);
        activity.startActivity(intent);
    }

    @Override
    public void onActivityUserInteraction(Activity activity)
    {
        // Exactly one of this callback and onActivityPaused writes the stamp;
        // onlyBackgroundTimeout picks which one.
        if (!onlyBackgroundTimeout && countsAsActivity(activity))
        {
            setLastActiveMillis();
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        if (onlyBackgroundTimeout && countsAsActivity(activity))
        {
            setLastActiveMillis();
        }
    }
}
