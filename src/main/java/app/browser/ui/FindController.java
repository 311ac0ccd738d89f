/*
 * Adds a single-line text field at the top of the activity's content view, hidden until show(),
 * and each edit runs an asynchronous find of the whole text on whichever WebView WebViewManager
 * reports as active at that moment. hide() empties the field and clears the highlights. refresh()
 * repaints it for the current night-mode setting. release() detaches it and nulls the field, so
 * attach() can build a new one; show(), hide() and refresh() do nothing until attach() has run.
 */
package app.browser.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.prisario.browser.activity.MainActivity;

import theme.ThemeManager;

/**
 * The find-in-page bar of the main screen: a text field over the top of the page; typing
 * highlights the matches in the current page.
 */
public class FindController implements TextWatcher {

    private final MainActivity activity;
    private EditText input;

    public FindController(MainActivity activity) {
        this.activity = activity;
    }

    public void attach() {
        // A second attach() would add a second field, so it does nothing while one already exists.
        if (input != null) {
            return;
        }
        input = new EditText(activity);
        input.setSingleLine(true);
        input.setVisibility(View.GONE);
        input.addTextChangedListener(this);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Without a content view the field is still created but never placed on screen, though
        // show() still marks it visible.
        if (content != null) {
            content.addView(input, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        // Colours the new field at once instead of waiting for the next theme change.
        refresh();
    }

    public void show() {
        if (input != null) {
            input.setVisibility(View.VISIBLE);
            input.requestFocus();
        }
    }

    public void hide() {
        // Acts only while the field is visible, so calling hide() on a hidden bar leaves text and
        // highlights alone.
        if (input != null && input.getVisibility() == View.VISIBLE) {
            // Clearing the text fires afterTextChanged, which runs a find for the empty string
            // before the matches are cleared below.
            input.setText("");
            input.setVisibility(View.GONE);
            WebView webView = WebViewManager.getInstance().getActiveView();
            if (webView != null) {
                webView.clearMatches();
            }
        }
    }

    public boolean isShowing() {
        return input != null && input.getVisibility() == View.VISIBLE;
    }

    public void refresh() {
        if (input != null) {
            boolean night = ThemeManager.getInstance().loadNightMode();
            input.setBackgroundColor(night ? 0xFF1E2024 : Color.WHITE);
            input.setTextColor(night ? 0xFFB3B3B3 : Color.BLACK);
        }
    }

    public void release() {
        if (input != null && input.getParent() instanceof ViewGroup) {
            ((ViewGroup) input.getParent()).removeView(input);
        }
        // With the field nulled, a later attach() builds a fresh one.
        input = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        WebView webView = WebViewManager.getInstance().getActiveView();
        if (webView != null) {
            // An empty query also arrives here, for example when hide() clears the text.
            webView.findAllAsync(s.toString());
        }
    }
}
