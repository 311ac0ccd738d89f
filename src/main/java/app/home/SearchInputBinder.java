/*
 * Turns a text field into a launcher for the search screen: a tap on it opens the search activity.
 * Callers can update its text through setInputText, which writes only while the field lacks focus.
 */
package app.home;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SearchActivity;

public class SearchInputBinder {
    private final MainActivity activity;
    private final AppCompatEditText input;

    public SearchInputBinder(MainActivity mainActivity, AppCompatEditText appCompatEditText) {
        this.activity = mainActivity;
        this.input = appCompatEditText;
        this.input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SearchActivity.startSearch(SearchInputBinder.this.activity);
            }
        });
    }

    public void setInputText(String text) {
        // The write is skipped while the field has focus, so text being typed is not replaced.
        if (!this.input.isFocused()) {
            this.input.setText(text);
        }
    }
}
