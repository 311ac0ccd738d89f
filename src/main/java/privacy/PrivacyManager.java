package privacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import app.browser.util.AppPreferences;
import app.fileutils.AppUtils;
import app.privacy.policy.PrivacyPolicyInfo;

import com.prisario.privacy.PrivacyPolicyActivity;

/**
 * Privacy protection: while it is on, the app's screens are kept out of screenshots and the
 * recent-apps preview. Screens listen for changes to show the current state.
 */
public class PrivacyManager {

    public interface StateListener {
        void onStateChanged(ProtectionState state);
    }

    private static final PrivacyManager instance = new PrivacyManager();
    private final Map<Object, StateListener> listeners = new WeakHashMap<>();

    public static PrivacyManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return AppPreferences.getInstance().getBoolean("privacy_protection_enabled", false);
    }

    public void setEnabled(boolean enabled) {
        AppPreferences.getInstance().putBoolean("privacy_protection_enabled", enabled);
        removeDestroyedOwners();
        ProtectionState state = new ProtectionState(enabled);
        for (StateListener listener : listeners.values().toArray(new StateListener[0])) {
            listener.onStateChanged(state);
        }
    }

    /** Applies the protection to a screen being created. */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (isEnabled()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void attach(Activity activity, Bundle savedInstanceState) {
        onCreate(activity, savedInstanceState);
    }

    /** Registers the owner's listener (dropped with the owner) and tells it the current state. */
    public void addListener(Object owner, StateListener listener) {
        removeDestroyedOwners();
        listeners.put(owner, listener);
        listener.onStateChanged(new ProtectionState(isEnabled()));
    }

    public void observe(Object owner, StateListener listener) {
        addListener(owner, listener);
    }

    private void removeDestroyedOwners() {
        Iterator<Map.Entry<Object, StateListener>> it = listeners.entrySet().iterator();
        while (it.hasNext()) {
            Object owner = it.next().getKey();
            if (owner instanceof Activity && ((Activity) owner).isDestroyed()) {
                it.remove();
            }
        }
    }

    /** Opens the privacy policy screen with the policy the splash shows (local page, then the web address). */
    public void showPolicy(Activity activity) {
        PrivacyPolicyActivity.start(activity, new PrivacyPolicyInfo().setPathEn("AppPrivacy.html").setPathCn("AppPrivacy_cn.html")
                .setUrlEn(AppUtils.getPolicyUrlEn()).setUrlCn(AppUtils.getPolicyUrlCn()));
    }

    public void open(Activity activity) {
        showPolicy(activity);
    }
}
