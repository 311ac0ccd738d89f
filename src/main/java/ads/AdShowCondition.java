/*
 * Lets callers decide, for each activity, whether an ad may show.
 */
package ads;

import android.app.Activity;

public interface AdShowCondition {
    boolean canShow(Activity activity);
}
