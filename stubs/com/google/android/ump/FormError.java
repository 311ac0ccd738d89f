package com.google.android.ump;

// Stand-in for the Google User Messaging Platform SDK (not served here): consent is never
// required, so updates succeed at once, ads may be requested and no form is shown.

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
