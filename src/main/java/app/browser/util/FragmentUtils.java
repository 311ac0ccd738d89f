package app.browser.util;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.q_2;

import com.prisario.browser.R;

/**
 * Wraps fragment transactions in the container view. Pass -1 for either animation to skip
 * animations.
 */
public class FragmentUtils {

    public static void replaceFragment(AppCompatActivity activity, Fragment fragment, String fragmentTag, int enterAnim, int exitAnim) {
        q_2 transaction = activity.getSupportFragmentManager().m();
        // Animations must be set before the add or remove is called for them to take effect.
        if (enterAnim != -1 && exitAnim != -1) {
            transaction.t(enterAnim, exitAnim);
        }
        transaction.b(R.id.fragment_container, fragment, fragmentTag);
        transaction.h();
    }

    public static void removeFragment(AppCompatActivity activity, Fragment fragment, int enterAnim, int exitAnim) {
        q_2 transaction = activity.getSupportFragmentManager().m();
        if (enterAnim != -1 && exitAnim != -1) {
            transaction.t(enterAnim, exitAnim);
        }
        transaction.q(fragment);
        transaction.h();
    }
}
