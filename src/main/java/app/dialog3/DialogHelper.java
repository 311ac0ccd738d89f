/*
 * Turns a DialogBuilder into a CommonBaseDialog that shows an icon, title, message, custom view
 * and up to three buttons, with any empty part hidden. BuilderDialog first runs prepare, which
 * copies each alternate field name into its short form and turns touchOutside, animated and
 * cornerRadius into the base config's own settings. Only after that does it pass the builder to
 * the base class. createContent then inflates common_dialog_builder and binds each part, and
 * onDismiss forwards to the builder's dismissListener. The static show and createDialog methods
 * hand back the dialog itself, while the instance form wraps it so callers can show, dismiss or
 * query it later.
 */
package app.dialog3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.browser.R;

/**
 * Shows a message dialog described by a DialogBuilder: icon, title, message or custom view and up
 * to three buttons. The dialog is a CommonBaseDialog, so dismissAll() closes it too.
 */
public class DialogHelper {

    /** The dialog of the instance form: new DialogHelper(context, builder), then show(). */
    private Dialog dialog;

    /**
     * With this constructor the dialog field stays null, so show, dismiss, isShowing and getWindow
     * throw NullPointerException; only the two-argument form sets it.
     */
    public DialogHelper() {
    }

    /**
     * Builds the dialog but does not show it; call show() afterwards.
     */
    public DialogHelper(Context context, DialogBuilder builder) {
        dialog = createDialog(context, builder);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public android.view.Window getWindow() {
        return dialog.getWindow();
    }

    /**
     * Returns an unshown dialog; prepare has already changed the builder by the time this returns.
     */
    public static Dialog createDialog(Context context, DialogBuilder builder) {
        return new BuilderDialog(context, builder);
    }

    /**
     * Builds and shows the dialog; the return type lets callers reach CommonBaseDialog methods
     * directly.
     */
    public static CommonBaseDialog show(Context context, DialogBuilder builder) {
        CommonBaseDialog dialog = new BuilderDialog(context, builder);
        dialog.show();
        return dialog;
    }

    /**
     * Does the same as show(context, builder) but returns the dialog typed as a plain Dialog.
     */
    public static Dialog showDialog(Context context, DialogBuilder builder) {
        return show(context, builder);
    }

    public static class DialogBuilder extends CommonBaseDialog.DialogConfig {
        public int layoutRes;
        /** Top and bottom padding of the custom content; -1 keeps the layout's. */
        public int contentPaddingTop = -1;
        public int contentPaddingBottom = -1;
        public Drawable icon;
        public CharSequence title;
        public int titleColor;
        public Typeface titleTypeface;
        public CharSequence message;
        public View customView;
        public View contentView;
        /** The custom content under another name some callers use; taken when customView and contentView are unset. */
        public View view;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public CharSequence neutralText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;
        public DialogInterface.OnDismissListener dismissListener;
        public Drawable positiveBackground;
        public Drawable negativeBackground;
        public Drawable neutralBackground;
        public int buttonColor;
        public int headerColor;
        public int bodyColor;
        public int footerColor;
        public int dividerColor;
        /**
         * Read in createContent: false hides the divider view; dividerColor only changes its
         * background.
         */
        public boolean showDivider = true;
        public boolean showShadow = true;
        public float cornerRadius;
        /**
         * prepare copies this into canceledOnOutsideTouch, which is the field the base config
         * reads.
         */
        public boolean touchOutside = true;
        public int style;
        // app.util.DialogUtil: button fill/stroke colours, title text appearance, blurred backdrop
        public int backgroundColor;
        public int strokeColor;
        public int titleStyle;
        public boolean blurBehind;
        public int hintTextColor;
        // app.music.util.DialogFactory's names: message text size in px and colour, the neutral
        // button's colour/background, the tag (the dialog key) and the long names of the
        // button texts/listener; each is taken where its short form is unset.
        public float messageTextSize;
        public int messageColor;
        public int neutralButtonColor;
        public Drawable neutralButtonBackground;
        public String tag;
        public CharSequence positiveButtonText;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        /** With false, the window opens and closes with no animation. */
        public boolean animated = true;

        /** An action-sheet (bottom-sheet) builder. */
        public static DialogBuilder create(Context context) {
            // Passing true gives the same preset as create(context, true).
            return create(context, true);
        }

        /** A builder with the bottom-sheet or centered-dialog defaults. */
        public static DialogBuilder create(Context context, boolean bottomSheet) {
            DialogBuilder builder = new DialogBuilder();
            builder.applyPreset(bottomSheet);
            return builder;
        }
    }

    /** The dialog built from a DialogBuilder; a button click runs its listener, which closes it when it means to; a button with no listener closes it. */
    static class BuilderDialog extends CommonBaseDialog implements DialogInterface.OnDismissListener {

        /**
         * prepare runs inside the super call, so the fallbacks are in place before the base class
         * first sees the config.
         */
        BuilderDialog(Context context, DialogBuilder builder) {
            super(context, prepare(builder));
            // The dialog is its own dismiss listener so builder.dismissListener can run; calling
            // setOnDismissListener again later would replace this and stop that forwarding.
            setOnDismissListener(this);
        }

        /**
         * Changes the builder in place and returns it: a value given only under a long or
         * alternate name is copied into the short field, while a short field that is already set
         * wins.
         */
        private static DialogBuilder prepare(DialogBuilder builder) {
            builder.canceledOnOutsideTouch = builder.touchOutside;
            // A windowAnim of 0 means the window opens and closes with no animation.
            if (!builder.animated) builder.windowAnim = 0;
            // For example, a builder with only positiveButtonText "OK" leaves here with
            // positiveText "OK", which is the field createContent reads.
            if (builder.positiveText == null) builder.positiveText = builder.positiveButtonText;
            if (builder.negativeText == null) builder.negativeText = builder.negativeButtonText;
            if (builder.positiveListener == null) builder.positiveListener = builder.positiveButtonListener;
            if (builder.positiveBackground == null) builder.positiveBackground = builder.positiveButtonBackground;
            if (builder.negativeBackground == null) builder.negativeBackground = builder.negativeButtonBackground;
            if (builder.neutralBackground == null) builder.neutralBackground = builder.neutralButtonBackground;
            if (builder.bodyColor == 0) builder.bodyColor = builder.messageColor;
            // The tag fills in the dialog key only when no key was set.
            if (builder.key == null) builder.key = builder.tag;
            // A radius of 0 or less leaves cornerRadii as the preset set it; a radius of 8 gives
            // eight entries of 8.
            if (builder.cornerRadius > 0) {
                float r = builder.cornerRadius;
                builder.cornerRadii = new float[]{r, r, r, r, r, r, r, r};
            }
            return builder;
        }

        @Override
        protected View createContent(Context context, CommonBaseDialog.DialogConfig config) {
            DialogBuilder builder = (DialogBuilder) config;
            // The layout must contain every dialog_builder_* id looked up below, since none of the
            // lookups is checked for null.
            View root = LayoutInflater.from(context).inflate(R.layout.common_dialog_builder, null);

            ImageView icon = root.findViewById(R.id.dialog_builder_icon);
            if (builder.icon != null) {
                icon.setImageDrawable(builder.icon);
            } else {
                icon.setVisibility(View.GONE);
            }
            TextView title = root.findViewById(R.id.dialog_builder_title);
            bindText(title, builder.title);
            if (builder.titleStyle != 0) title.setTextAppearance(builder.titleStyle);
            if (builder.titleColor != 0) title.setTextColor(builder.titleColor);
            if (builder.titleTypeface != null) title.setTypeface(builder.titleTypeface);
            if (builder.titleTextSize > 0) title.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.titleTextSize);
            View header = root.findViewById(R.id.dialog_builder_header);
            // The header is hidden only when both the icon and the title are missing; a title
            // alone still shows, with the icon view gone.
            if (builder.icon == null && TextUtils.isEmpty(builder.title)) header.setVisibility(View.GONE);
            if (builder.headerColor != 0) header.setBackgroundColor(builder.headerColor);

            View divider = root.findViewById(R.id.dialog_builder_divider);
            divider.setVisibility(builder.showDivider ? View.VISIBLE : View.GONE);
            // A dividerColor of 0 keeps the layout's divider background.
            if (builder.dividerColor != 0) divider.setBackground(new ColorDrawable(builder.dividerColor));

            TextView message = root.findViewById(R.id.dialog_builder_message);
            bindText(message, builder.message);
            if (builder.bodyColor != 0) message.setTextColor(builder.bodyColor);
            if (builder.messageTextSize > 0) message.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.messageTextSize);

            FrameLayout custom = root.findViewById(R.id.dialog_builder_custom);
            // The first non-null of customView, contentView and view is used.
            View customView = builder.customView != null ? builder.customView : builder.contentView != null ? builder.contentView : builder.view;
            if (customView != null) {
                // A padding value of -1 (or any negative) keeps the layout's own top or bottom
                // padding; 0 removes it.
                custom.setPadding(custom.getPaddingLeft(), builder.contentPaddingTop >= 0 ? builder.contentPaddingTop : custom.getPaddingTop(),
                        custom.getPaddingRight(), builder.contentPaddingBottom >= 0 ? builder.contentPaddingBottom : custom.getPaddingBottom());
                // A View can have only one parent, so addView would throw IllegalStateException if
                // the view were still attached to an earlier dialog or layout.
                if (customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                custom.addView(customView);
            } else {
                custom.setVisibility(View.GONE);
            }

            View footer = root.findViewById(R.id.dialog_builder_footer);
            if (builder.footerColor != 0) footer.setBackgroundColor(builder.footerColor);
            // Each button takes its own colour when it is non-zero, and otherwise buttonColor;
            // when both are 0, the layout's text colour stays.
            boolean any = bindButton(root.findViewById(R.id.dialog_builder_positive), builder.positiveText,
                    builder.positiveBackground, builder.positiveButtonColor != 0 ? builder.positiveButtonColor : builder.buttonColor, builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
            // The non-short-circuit |= makes every bindButton call run, so each button is bound or
            // hidden even after an earlier one returned true.
            any |= bindButton(root.findViewById(R.id.dialog_builder_negative), builder.negativeText,
                    builder.negativeBackground, builder.negativeButtonColor != 0 ? builder.negativeButtonColor : builder.buttonColor, builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
            any |= bindButton(root.findViewById(R.id.dialog_builder_neutral), builder.neutralText,
                    builder.neutralBackground, builder.neutralButtonColor != 0 ? builder.neutralButtonColor : builder.buttonColor, builder.neutralListener, DialogInterface.BUTTON_NEUTRAL);
            // When none of the three buttons has text, the whole footer is hidden.
            if (!any) footer.setVisibility(View.GONE);
            return root;
        }

        /**
         * Empty or null text hides the view rather than showing an empty line.
         */
        private static void bindText(TextView view, CharSequence text) {
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
            }
        }

        private boolean bindButton(TextView button, CharSequence text, Drawable background, int color,
                                   DialogInterface.OnClickListener listener, int which) {
            // A button with no text is hidden and returns false, which counts toward hiding the
            // footer.
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
                return false;
            }
            button.setText(text);
            if (background != null) button.setBackground(background);
            if (color != 0) button.setTextColor(color);
            // The listener gets this dialog and the BUTTON_* constant, and the dialog stays open
            // unless the listener closes it; a button with no listener only dismisses.
            button.setOnClickListener(v -> {
                if (listener != null) listener.onClick(this, which);
                else dismiss();
            });
            return true;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // config is the builder that prepare returned, so the cast holds.
            DialogBuilder builder = (DialogBuilder) config;
            if (builder.dismissListener != null) builder.dismissListener.onDismiss(dialog);
        }
    }
}
