/*
 * Adds or removes fragments in R.id.fragment_container through a single committed transaction,
 * with optional custom animations. Despite its name, replaceFragment adds the fragment on top of
 * whatever the container holds and leaves the existing fragments in place.
 */
package app.browser.util;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.browser.R;

public class FragmentUtils {

    public static void replaceFragment(AppCompatActivity activity, Fragment fragment, String fragmentTag, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Animations are used only when both ids differ from -1; passing -1 for either one turns
        // them off.
        if (enterAnim != -1 && exitAnim != -1) {
            transaction.setCustomAnimations(enterAnim, exitAnim);
        }
        transaction.add(R.id.fragment_container, fragment, fragmentTag);
        // commit runs asynchronously, and it throws IllegalStateException if it is called after
        // the activity has saved its state.
        transaction.commit();
    }

    public static void removeFragment(AppCompatActivity activity, Fragment fragment, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (enterAnim != -1 && exitAnim != -1) {
            transaction.setCustomAnimations(enterAnim, exitAnim);
        }
        transaction.remove(fragment);
        transaction.commit();
    }
}
