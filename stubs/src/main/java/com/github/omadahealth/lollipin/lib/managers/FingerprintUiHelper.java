// A small stand-in for lollipin (com.github.omadahealth:lollipin), which no registry serves; written
// from the app's calls. Listens for a fingerprint on the lock screen; unavailable (and then does
// nothing) when the device has no fingerprint hardware or no enrolled finger.
package com.github.omadahealth.lollipin.lib.managers;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

public class FingerprintUiHelper {

    public interface Callback {
        void onAuthenticated();

        void onError();
    }

    public static class FingerprintUiHelperBuilder {
        private final FingerprintManager fingerprintManager;

        public FingerprintUiHelperBuilder(FingerprintManager fingerprintManager) {
            this.fingerprintManager = fingerprintManager;
        }

        /**
         * The icon argument is ignored in this stub, so the fingerprint icon is never changed.
         * Lollipin's helper swaps that icon on success and on error.
         */
        public FingerprintUiHelper build(ImageView icon, TextView errorTextView, Callback callback) {
            return new FingerprintUiHelper(fingerprintManager, errorTextView, callback);
        }
    }

    private final FingerprintManager fingerprintManager;
    private final TextView errorTextView;
    private final Callback callback;
    private CancellationSignal cancellationSignal;

    private FingerprintUiHelper(FingerprintManager fingerprintManager, TextView errorTextView, Callback callback) {
        this.fingerprintManager = fingerprintManager;
        this.errorTextView = errorTextView;
        this.callback = callback;
    }

    public boolean isFingerprintAuthAvailable() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening() {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        fingerprintManager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                cancellationSignal = null;
                callback.onAuthenticated();
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                if (errorTextView != null) {
                    errorTextView.setText(helpString);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (signal.isCanceled()) {
                    return;
                }
                if (errorTextView != null) {
                    errorTextView.setText(errString);
                }
                callback.onError();
            }
        }, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
