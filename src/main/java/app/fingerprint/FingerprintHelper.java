/*
 * Runs fingerprint authentication through FingerprintManagerCompat and reports each outcome as an
 * EventBus event or a toast. The static methods check hardware and enrollment, and whether unlock
 * is allowed, which needs hardware plus the preference flag. startListening ends any live session
 * before it opens a new one. cancelListening clears the session state, so the next start builds
 * fresh objects. One authentication callback is built lazily and shared by every session.
 */
package app.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import app.gallery.ui.AppPreferences;

import app.res.StringIds2;

import org.greenrobot.eventbus.EventBus;
import app.event.FingerprintSucceeded;
import app.event.FingerprintFailed;

import util.ToastUtils;

public class FingerprintHelper {
    private FingerprintManagerCompat.AuthenticationCallback callback;

    /**
     * Non-null only while a session may be live; cancelListening nulls it together with
     * fingerprintManager.
     */
    private CancellationSignal cancellationSignal;
    private final Context context;
    private FingerprintManagerCompat fingerprintManager;

    public FingerprintHelper(Context context) {
        this.context = context;
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    public static boolean isFingerprintUnlockEnabled(Context context) {
        return isHardwareDetected(context) && AppPreferences.getInstance().isEnableFingerprint();
    }

    public static boolean isHardwareDetected(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    public void startListening() {
        // A canceled CancellationSignal cannot be reused, so any running session is stopped first;
        // that leaves the signal null and forces the fresh objects built below.
        cancelListening();
        if (this.fingerprintManager == null || this.cancellationSignal == null || this.cancellationSignal.isCanceled()) {
            this.fingerprintManager = FingerprintManagerCompat.from(this.context);
        }
        if (this.cancellationSignal == null || this.cancellationSignal.isCanceled()) {
            this.cancellationSignal = new CancellationSignal();
        }
        // Built on the first start only and reused by every later session, so events are posted
        // from one callback instance.
        if (this.callback == null) {
            this.callback = new FingerprintManagerCompat.AuthenticationCallback() {

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    // A rejected finger posts FingerprintFailed and shows a toast, while the
                    // session keeps listening.
                    EventBus.getDefault().post(new FingerprintFailed());
                    ToastUtils.showTextRes(FingerprintHelper.this.context, StringIds2.FINGERPRINT_FAILED);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    EventBus.getDefault().post(new FingerprintSucceeded());
                    super.onAuthenticationSucceeded(result);
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errorMessage) {
                    super.onAuthenticationError(errorCode, errorMessage);
                    // Only the two lockout errors show the message text as a toast; all other codes
                    // stay silent.
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                        ToastUtils.showText(FingerprintHelper.this.context, errorMessage);
                    }
                }
            };
        }
        // Authenticates with no crypto object, flags 0 and no handler; results arrive through the
        // shared callback.
        this.fingerprintManager.authenticate(null, 0, this.cancellationSignal, this.callback, null);
    }

    public void cancelListening() {
        // Acts only on a live signal, so a second call, or a call before any start, does nothing.
        if (this.cancellationSignal != null && !this.cancellationSignal.isCanceled()) {
            this.cancellationSignal.cancel();
            this.cancellationSignal = null;
            this.fingerprintManager = null;
        }
    }
}
