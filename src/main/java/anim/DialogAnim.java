package anim;

import com.prisario.browser.R;

/**
 * Window animation of centred dialogs: fade in and out.
 */
public class DialogAnim {
    public static final int style = R.style.DialogFadeAnimation;
}
