/*
 * A search bar that loads its layout, finds a search icon, a clear icon, a hint label and a
 * SpannableEditText, and colors them from the current theme. The hint label shows only while the
 * field is empty. Tapping or long-pressing the search icon focuses the field, opens the keyboard
 * and moves the caret. The keyboard's search or done key turns typed text into tags and closes the
 * keyboard. A click on the bar itself passes SearchActivity to AndroidUtil.start. While attached,
 * the view listens for theme changes.
 */
package com.prisario.gallery.view.search;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.lb.library.AndroidUtil;

import listener.EditTextClickListener;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;

import theme.Theme;
import skin.ThemeListener;
import theme.ThemeManager;

import app.theme.ThemeColors;

import util.KeyboardUtils;

import java.util.List;

public class SearchView extends LinearLayout implements View.OnClickListener, ThemeListener {
    /**
     * Read only by setSearchViewListener, so it must be set before that call to take effect.
     */
    private boolean autoFocus = false;
    private boolean inTitle = true;
    /**
     * Holds the text and the keyword tags; the getters below delegate to it.
     */
    private SpannableEditText editText;
    private TextView hintView;
    private ImageView searchButton;
    private ImageView clearButton;

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view before initViews, because initViews finds every
        // child by id and would get null otherwise.
        inflate(context, StringIds.search_view, this);
        initViews();
    }

    /**
     * Tag keywords come first, then loose typed segments, as built by
     * SpannableEditText.getSearchKeyList.
     */
    public List<SearchKeyEntity> getSearchKeyList() {
        return editText.getSearchKeyList();
    }

    public String getUnSpanText() {
        return editText.getUnSpanText();
    }

    private void initViews() {
        searchButton = findViewById(IdRes.search_button);
        searchButton.setOnClickListener(this::onSearchClick);
        searchButton.setOnLongClickListener(this::onSearchLongClick);

        clearButton = findViewById(IdRes.clear_button);
        clearButton.setOnClickListener(this::onClearClick);

        hintView = findViewById(IdRes.editText_hint);

        editText = findViewById(IdRes.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint label sits over the field and hides as soon as the text has any
                // character, including one made only of tag text.
                hintView.setVisibility(TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
            }
        });
        editText.setOnEditorActionListener(this::onEditorAction);

        // Taps on the bar outside the child views reach onClick below.
        setOnClickListener(this);
    }

    private void onSearchClick(View view) {
        focusAndShowKeyboard();
    }

    private boolean onSearchLongClick(View view) {
        focusAndShowKeyboard();
        // Returning true marks the long press as handled.
        return true;
    }

    private void onClearClick(View view) {

    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only search and done finish the input, but true is returned for every action, so the
        // field's default editor handling never runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            editText.convertTagsToText();
            KeyboardUtils.hideSoftInput(editText, getContext());
        }
        return true;
    }

    private void focusAndShowKeyboard() {
        if (editText != null) {
            editText.requestFocus();
            editText.markTouched();
            KeyboardUtils.showSoftInput(editText, getContext());
            // With empty text the caret goes to 0, otherwise after the last character; for "cat"
            // it lands at 3.
            Editable text = editText.getText();
            if (TextUtils.isEmpty(text)) {
                editText.setSelection(0);
            } else if (text != null) {
                editText.setSelection(text.length());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The listener is added and the current theme applied at once, so the colors are set
        // before the first draw.
        ThemeManager.getInstance().addListener(this);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        AndroidUtil.start(getContext(), SearchActivity.class);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener on detach keeps ThemeManager from calling back into a view that
        // left the window.
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        if (isInEditMode()) {
            return;
        }
        // The cast requires the theme to be a ThemeColors; any other Theme throws
        // ClassCastException here.
        ThemeColors themeColors = (ThemeColors) theme;
        setBackgroundResource(DrawableRes.search_background);
        // One filter object tints both the search and clear icons with the placeholder color.
        ColorFilter colorFilter = new LightingColorFilter(themeColors.getPlaceholderColor(), 0x00000001);
        searchButton.setColorFilter(colorFilter);
        hintView.setTextColor(0xffa1a1a1);
        editText.setTextColor(themeColors.getNavigationColor());
        clearButton.setColorFilter(colorFilter);
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setEditTextClickListener(EditTextClickListener editTextClickListener) {
        if (editText != null) {
            editText.setEditTextClickListener(editTextClickListener);
        }
    }

    public void setHintText(String hint) {
        hintView.setText(hint);
    }

    public void setInTitle(boolean inTitle) {
        this.inTitle = inTitle;
        // The field keeps this flag for its tag text color, which changes only at its next theme
        // change or attach.
        editText.setInTitle(inTitle);
    }

    public void setInputEnable(boolean inputEnable) {
        if (editText != null) {
            editText.setEnabled(inputEnable);
        }
    }

    /**
     * Shows the keyboard row, focuses the field when autoFocus was set first, and disables this
     * view, so the bar-level click no longer fires.
     */
    public void setSearchViewListener(SearchViewListener searchViewListener) {
        findViewById(IdRes.search_keyBoard_layout).setVisibility(VISIBLE);
        if (autoFocus) {
            editText.requestFocus();
        }
        setEnabled(false);
    }

    /**
     * Plain text is set; it does not become tags until convertTagsToText runs.
     */
    public void setText(String text) {
        editText.setText(text);
    }

    public interface SearchViewListener {
    }
}
