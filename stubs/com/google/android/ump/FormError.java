// Stand-in for the User Messaging Platform consent SDK (com.google.android.ump), which no registry serves.
// Only the members the app calls; consent is never required, so the app may request ads at once.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
