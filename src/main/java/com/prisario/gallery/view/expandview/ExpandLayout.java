/*
 * A concrete expand view that inflates the same item layout for the top and bottom edges, each
 * with one text line. Callers pass a selected count and a total, and both edges get the same
 * formatted text.
 */
package com.prisario.gallery.view.expandview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.gallery.ui.TextFormats;

import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

public class ExpandLayout extends ExpandBaseView {

    private TextView topTextView;
    private TextView bottomTextView;

    public ExpandLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Picks one of four strings by whether each count is above one, so 0 and 1 both take the
     * singular form: selected 1 of total 5 uses countSinglePlural. bottomTextView is set only once
     * onFinishInflate has built the bottom view, so this needs the layout to have been inflated.
     */
    public void updateCountText(int selected, int total) {
        if (selected > 1) {
            if (total > 1) {
                topTextView.setText(getContext().getString(StringIds2.countPluralPlural, TextFormats.formatCount(selected),
                        TextFormats.formatCount(total)));
            } else {
                topTextView.setText(getContext().getString(StringIds2.countPluralSingle, TextFormats.formatCount(selected),
                        TextFormats.formatCount(total)));
            }
        } else {
            if (total > 1) {
                topTextView.setText(getContext().getString(StringIds2.countSinglePlural, TextFormats.formatCount(selected),
                        TextFormats.formatCount(total)));
            } else {
                topTextView.setText(getContext().getString(StringIds2.countSingleSingle, TextFormats.formatCount(selected),
                        TextFormats.formatCount(total)));
            }
        }
        bottomTextView.setText(topTextView.getText());
    }

    @Override
    protected View getBottomExpandView() {
        // Called from the base class's onFinishInflate; this is the only place bottomTextView is
        // assigned.
        View view = View.inflate(getContext(), StringIds.expandItem, null);
        bottomTextView = view.findViewById(IdRes.expandText);
        return view;
    }

    @Override
    protected View getTopExpandView() {
        // Runs from the base-class constructor; topTextView has no initializer, so the value
        // assigned here survives this class's own field initialization.
        View view = View.inflate(getContext(), StringIds.expandItem, null);
        topTextView = view.findViewById(IdRes.expandText);
        return view;
    }

    public void setCounts(int count, int total) {
        updateCountText(count, total);
    }
}
