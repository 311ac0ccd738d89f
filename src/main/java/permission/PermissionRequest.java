/*
 * Bundles what one runtime permission request needs: the asking Activity, a request code, the
 * permission names and an optional rationale text. Values come only through the nested Builder:
 * its constructor takes the three required values, setRationale chains, and build() copies the
 * Builder's fields into a new request whose fields cannot be reassigned.
 */
package permission;

import android.app.Activity;

/**
 * A runtime permission request: the screen asking, its request code, the permissions and the text
 * that explains why they are needed.
 */
public class PermissionRequest {

    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final String rationale;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.rationale = builder.rationale;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public String getRationale() {
        return rationale;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        /**
         * Not final because it is optional; it stays null unless setRationale is called before
         * build().
         */
        private String rationale;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            // The varargs array is kept as passed, so the Builder, the built request and
            // getPermissions() all refer to that one array.
            this.permissions = permissions;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
