/*
 * Inflates a search box layout into itself and wires up its edit field and clear button. It then
 * focuses the field, asks KeyboardUtils to show the keyboard and applies the current ThemeManager
 * theme. Typing drives the clear button's visibility through the TextWatcher callbacks, and
 * tapping the button empties the field, which hides the button again. Input is limited to 120
 * characters through EditTextUtil.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import app.res.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import theme.Theme;
import theme.ThemeManager;

import util.DrawableUtils;
import util.EditTextUtil;
import util.KeyboardUtils;
import util.ViewUtils;

public class SearchView extends LinearLayout implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    private EditText editText;
    private ImageView clearButton;

    public interface OnQueryTextListener {
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attaching with true makes the inflated views children of this layout so the findViewById
        // calls below can find them. Both views must be found before the listeners are set and
        // before applyTheme, which uses them.
        LayoutInflater.from(context).inflate(LayoutRes.searchView, this, true);
        clearButton = findViewById(ViewIds.searchClear);
        editText = findViewById(ViewIds.searchEdit);
        EditTextUtil.limitLength(editText, 120);
        clearButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.requestFocus(0);
        editText.setOnEditorActionListener(this);
        KeyboardUtils.showKeyboard(editText,context);
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    private void applyTheme(Theme theme) {
        // A dark theme gets dark content: black text, a black hint at 0x80 alpha (about half
        // opacity) and a black clear icon. A light theme gets the same in white.
        boolean isDark = theme.isDark();
        Drawable boxDrawable = getResources().getDrawable(isDark ? DrawableRes.searchBoxDark : DrawableRes.searchBoxLight);
        DrawableCompat.setTint(DrawableCompat.wrap(boxDrawable), theme.isDark() ? 0x1A000000 : 0x33FFFFFF);
        editText.setTextColor(isDark ? Color.BLACK : Color.WHITE);
        editText.setHintTextColor(isDark ? 0x80000000 : 0x80FFFFFF);
        editText.setHighlightColor(theme.getHighlightColor());
        ViewUtils.setBackground(findViewById(ViewIds.searchBox), boxDrawable);
        ImageViewCompat.setImageTintList(clearButton, ColorStateList.valueOf(theme.isDark() ? Color.BLACK : Color.WHITE));
        ViewUtils.setBackground(clearButton, DrawableUtils.createShape(0, theme.getIconColor()));
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {

    }

    @Override
    public void onClick(View v) {
        // Setting empty text triggers onTextChanged, which hides the button.
        if (v == clearButton)
            editText.setText("");
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // onTextChanged fires only on edits, so until the first change the clear button keeps the
        // visibility the inflated layout gives it.
        CharSequence text = s != null ? s : "";
        boolean hasText = text.length() > 0;
        if (hasText) {
            clearButton.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout while it is
            // hidden.
            clearButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both branches return false, leaving the editor action unconsumed so the TextView's
        // default handling for search and done still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            onSearchSubmit();
            return false;
        }
        return false;
    }


    private void onSearchSubmit() {
    }
}
