/*
 * Carries the settings and result callback that ConsentHelper.checkConsent reads; the setters
 * return this so calls can be chained.
 */
package app.privacy.policy;

import util.Logger;

public class ConsentOptions {

    private boolean underAgeOfConsent;
    private boolean debugEnabled;
    private ConsentResultCallback resultCallback;

    public ConsentResultCallback getResultCallback() {
        return resultCallback;
    }

    public boolean isUnderAgeOfConsent() {
        return underAgeOfConsent;
    }

    /**
     * Debug counts only while Logger.debugMode is on, both here and in the setter, so a flag set
     * earlier stops counting once debug mode is off.
     */
    public boolean isDebugEnabled() {
        return debugEnabled && Logger.debugMode;
    }

    public ConsentOptions setDebugEnabled(boolean debugEnabled) {
        if (Logger.debugMode) {
            this.debugEnabled = debugEnabled;
        }
        return this;
    }

    public ConsentOptions setResultCallback(ConsentResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }
}
