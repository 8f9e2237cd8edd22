package com.caldabex.sshcommander.utils.security;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldabex.sshcommander.R;
import com.github.omadahealth.lollipin.lib.PinCompatActivity;
import com.github.omadahealth.lollipin.lib.managers.AppLockActivity;
import com.github.omadahealth.lollipin.lib.views.KeyboardView;
import com.github.omadahealth.lollipin.lib.views.PinCodeRoundView;

import java.util.Arrays;
import java.util.List;

/**
 * PIN screen driven by stepType: 0 create, 1 remove, 2 change, 3 confirm, 4 unlock. These codes
 * match the titles in titleForType. Any other value shows no title, and verifyPin ignores it.
 */
public abstract class AppLockCompatActivity extends PinCompatActivity
        implements com.github.omadahealth.lollipin.lib.interfaces.KeyboardButtonClickedListener, View.OnClickListener,
        com.github.omadahealth.lollipin.lib.managers.FingerprintUiHelper.Callback
{

    /**
     * This value is the simple name of the library's AppLockActivity
     */
    public static final String LOCK_ACTIVITY_NAME = AppLockActivity.class.getSimpleName();

    /**
     * This value is a string representation of an action if the lock is cancelled
     */
    public static final String ACTION_CANCELLED = LOCK_ACTIVITY_NAME + ".actionCancelled";

    /**
     * The type chosen for the PinActivity
     */
    protected int stepType = 4;
    /**
     * The attempts that the user have made in order to succeed
     */
    protected int attempts = 1;
    /**
     * Will be filled if the step requires typing and confirming the PIN
     */
    protected String pinInput, confirmPinInput;
    /**
     * Will be filled e.g "Type your PIN"
     */
    protected TextView titleView;
    /**
     * Will be filled e.g "Forgot your PIN ?"
     */
    protected TextView forgotPinView;
    /**
     * Represents the PIN progress in circular dots
     */
    protected PinCodeRoundView pinRoundView;
    /**
     * Represents the keyboard on which user types the PIN
     */
    protected KeyboardView keyboardView;
    /**
     * Represents the actual AppLockManager which handles the app lock
     */
    protected AppLockManager appLock;

    protected ImageView fingerprintIcon;
    protected TextView fingerprintText;
    protected FingerprintManager fingerprintManager;
    protected com.github.omadahealth.lollipin.lib.managers.FingerprintUiHelper fingerprintHandler;

    /**
     * Starts the app lock from the lock manager
     */
    private void setupAppLock()
    {
        // Any failure here is swallowed, and readIntent carries on.
        try
        {
            if (appLock != null
                    && appLock.getAppLock() == null)
            {
                appLock.startLock(this, getLockClass());
            }
        }
        catch (Exception e)
        {
            e.toString();
        }
    }

    private boolean pinSucceeded = false;

    /**
     * Marks success so that finish() notifies the lock manager. The reported attempt count is then
     * reset to 1.
     */
    protected void completeStep()
    {
        pinSucceeded = true;
        onFinished(attempts);
        attempts = 1;
    }

    /**
     * Initiates the comportement of the lock
     *
     * @param intent the current PinActivity intent
     */
    private void readIntent(Intent intent)
    {
        // Starting a pop up pin activity transition
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            overridePendingTransition(R.anim.modal_fade_in, R.anim.modal_fade_in);
        }

        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            stepType = extras.getInt("type", 4);
        }

        appLock = AppLockManager.getInstance();
        pinInput = confirmPinInput = "";

        setupAppLock();

        appLock.getAppLock().setPinChallengeCancelled(false);

        titleView = (TextView) findViewById(R.id.pin_code_step_textview);

        pinRoundView = (PinCodeRoundView) findViewById(R.id.pin_code_round_view);
        pinRoundView.setPinLength(getPinLength());

        forgotPinView = (TextView) findViewById(R.id.pin_code_forgot_textview);
        forgotPinView.setOnClickListener(this);

        keyboardView = (KeyboardView) findViewById(R.id.pin_code_keyboard_view);
        keyboardView.setKeyboardButtonClickedListener(this);


        int headerLogo = appLock.getAppLock().getLogoId();
        ImageView header = (ImageView) findViewById(R.id.pin_code_header_logo);
        // A value of -1 means no logo, and the header keeps its layout visibility.
        if (headerLogo != -1)
        {
            header.setVisibility(View.VISIBLE);
            header.setImageResource(headerLogo);
        }

        forgotPinView.setText(getForgotText());
        // The forgot-PIN link is shown only when the lock manager's shouldShowForgot() is true.
        forgotPinView.setVisibility(appLock.getAppLock().shouldShowForgot() ? View.VISIBLE : View.GONE);

        updateTitle();

    }

    /**
     * Runs on every onResume; onPause calls stopListening(). Fingerprint is offered only on the
     * unlock step, on API 23 or above, with hardware present. On a SecurityException it is hidden.
     */
    private void setupFingerprint()
    {
        fingerprintIcon = (ImageView) findViewById(R.id.fingerprint_button);
        fingerprintText = (TextView) findViewById(R.id.fingerprint_text);
        if(stepType == 4 &&
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            fingerprintHandler = new com.github.omadahealth.lollipin.lib.managers.FingerprintUiHelper.FingerprintUiHelperBuilder(fingerprintManager).build(fingerprintIcon,fingerprintText,this);
            try
            {
                if(fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintHandler.isFingerprintAuthAvailable() && appLock.getAppLock().isFingerprintAuthEnabled())
                {
                    fingerprintIcon.setVisibility(View.VISIBLE);
                    fingerprintText.setVisibility(View.VISIBLE);
                    fingerprintHandler.startListening();
                }
                else
                {
                    fingerprintIcon.setVisibility(View.GONE);
                    fingerprintText.setVisibility(View.GONE);
                }
            }
            catch (SecurityException e)
            {
                e.toString();
                fingerprintIcon.setVisibility(View.GONE);
                fingerprintText.setVisibility(View.GONE);
            }
        }
        else
        {
            fingerprintIcon.setVisibility(View.GONE);
            fingerprintText.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the title if it's needed
     */
    private void updateTitle()
    {
        titleView.setText(titleForType(stepType));
    }

    public abstract void onForgotPin();

    /**
     * Verification starts only when the entered length equals getPinLength().
     */
    @Override
    public void onRippleAnimationEnd()
    {
        if (pinInput.length() == getPinLength())
        {
            verifyPin();
        }
    }

    @Override
    public void onKeyboardClick(com.github.omadahealth.lollipin.lib.enums.KeyboardButtonEnum button)
    {
        // Keys count only while the PIN is shorter than getPinLength(). Digits are appended as
        // text, so "12" plus 3 gives "123". Clear on an empty PIN leaves it empty.
        if (pinInput.length() < getPinLength())
        {
            int value = button.getButtonValue();

            String newPin;
            if (value == com.github.omadahealth.lollipin.lib.enums.KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue())
            {
                newPin = pinInput.isEmpty() ? "" :
                        pinInput.substring(0, pinInput.length() - 1);
            }
            else
            {
                newPin = pinInput + value;
            }

            setPin(newPin);
        }
    }

    /**
     * Pins the given pin
     *
     * @param newPin the new pin
     */
    public void setPin(String newPin)
    {
        pinInput = newPin;
        pinRoundView.refresh(pinInput.length());
    }

    /**
     * Fingerprint success ends the step the same way a correct PIN does.
     */
    @Override
    public void onAuthenticated()
    {
        setResult(RESULT_OK);
        completeStep();
        finish();
    }

    @Override
    public void onError()
    {
    }

    public abstract void onFinished(int attempts);

    /**
     * Gets the title corresponding to the type
     *
     * @param type : the type to process
     * @return the title, or null for an unknown type
     */
    public String titleForType(int type)
    {
        switch (type)
        {
            case 0:
                return getString(R.string.pin_code_step_create, getPinLength());
            case 1:
                return getString(R.string.pin_code_step_remove, getPinLength());
            case 2:
                return getString(R.string.pin_code_step_change, getPinLength());
            case 3:
                return getString(R.string.pin_code_step_confirm, getPinLength());
            case 4:
                return getString(R.string.pin_code_step_unlock, getPinLength());
            default:
                return null;
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // The lock manager hears about it only after a successful step.
        if(pinSucceeded && appLock != null)
        {
            com.github.omadahealth.lollipin.lib.managers.AppLock lockManager = appLock.getAppLock();
            if(lockManager != null)
            {
                lockManager.setLastActiveMillis();
            }
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            overridePendingTransition(R.anim.modal_fade_in, R.anim.modal_fade_out);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is honoured only for the steps in getValidTypes(), which by default are 2 and 1.
        // Unlock (4) therefore blocks back unless a subclass adds it. When it is allowed, the
        // cancel is flagged and ACTION_CANCELLED is broadcast.
        if (getValidTypes().contains(stepType))
        {
            if (4 == getType())
            {
                appLock.getAppLock().setPinChallengeCancelled(true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction(ACTION_CANCELLED));
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {
        onForgotPin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        readIntent(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (fingerprintHandler != null)
        {
            fingerprintHandler.stopListening();
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        setupFingerprint();
    }

    /**
     * Gets the valid types list for each concrete activity of this class
     * This returns the types 2 and 1
     * Override this method to specify other valid types
     *
     * @return the list of valid types
     */
    public List<Integer> getValidTypes()
    {
        return Arrays.asList(2, 1);
    }

    /**
     * Gets the layout id associated to this class
     * Override this method to provide a new concrete view
     *
     * @return the layout id
     */
    public int getLayoutId()
    {
        return R.layout.activity_pin_code;
    }


    /**
     * Gets the concrete class of the lock
     * Override this method to specify a home screen of an application
     *
     * @return the lock class
     */
    public Class<? extends AppLockCompatActivity> getLockClass()
    {
        return this.getClass();
    }

    /**
     * Gets the custom forgot PIN text
     * Override this method to change default text
     *
     * @return the text
     */
    public String getForgotText()
    {
        return getString(R.string.pin_code_forgot_text);
    }

    /**
     * Gets the PIN length
     * Override this method to fix PIN length
     *
     * @return the length of the PIN
     */
    public int getPinLength()
    {
        // Keystroke limits, the dot count and the titles all read this value.
        return 4;
    }

    /**
     * Gets the actual type of the pin activity
     *
     * @return the type
     */
    public int getType()
    {
        return stepType;
    }

    /**
     * onAttempt receives the count before the increment, so the first failure reports 1. The
     * entered PIN and its dots are cleared on the UI thread.
     */
    protected void shakeAndReset()
    {
        onAttempt(attempts++);
        runOnUiThread(new Thread()
        {
            @Override
            public void run()
            {
                pinInput = "";
                pinRoundView.refresh(pinInput.length());
                Animation shake = AnimationUtils.loadAnimation(AppLockCompatActivity.this,
                        R.anim.shake);
                keyboardView.startAnimation(shake);
            }
        });
    }

    public abstract void onAttempt(int attempts);

    /**
     * nextPin is "" here, so setPin(nextPin) clears the input; only the remove step replaces it
     * with null.
     */
    protected void verifyPin()
    {
        String nextPin = "";
        switch (stepType)
        {

            case 1:
                if (appLock.getAppLock().checkPasscode(pinInput))
                {
                    // A null PIN is passed to setPasscode() once the current PIN matches.
                    nextPin = null;
                    setResult(RESULT_OK);
                    appLock.getAppLock().setPasscode(nextPin);
                    completeStep();
                    finish();
                }
                else
                {
                    shakeAndReset();
                }
                break;
            case 4:
                if (appLock.getAppLock().checkPasscode(pinInput))
                {
                    setResult(RESULT_OK);
                    completeStep();
                    finish();
                }
                else
                {
                    shakeAndReset();
                }
                break;
            case 2:
                if (appLock.getAppLock().checkPasscode(pinInput))
                {
                    // After the old PIN is verified, the flow moves to create (0). onFinished is
                    // called and attempts reset at this point, before the new PIN is chosen.
                    stepType = 0;
                    updateTitle();
                    setPin(nextPin);
                    completeStep();
                }
                else
                {
                    shakeAndReset();
                }
                break;
            case 0:
                // The first entry is kept for comparison in step 3.
                confirmPinInput = pinInput;
                setPin(nextPin);
                stepType = 3;
                updateTitle();
                break;
            case 3:
                if (pinInput.equals(confirmPinInput))
                {
                    setResult(RESULT_OK);
                    // The PIN is stored only after two identical entries.
                    appLock.getAppLock().setPasscode(pinInput);
                    completeStep();
                    finish();
                }
                else
                {
                    // A mismatch restarts from step 0, and the first entry must be typed again.
                    confirmPinInput = nextPin;
                    setPin(nextPin);
                    stepType = 0;
                    updateTitle();
                    shakeAndReset();
                }
                break;
        }
    }

}
