/*
 * Shows only as much of the text as fits on one line of the current width, cutting back to the
 * last space so a word is not split. Text passed to setText is kept whole in fullText and trimmed
 * again on each size change. setSuperText is the only route to the platform setText while the
 * intercept flag is on.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class BrokenWordTextView extends AppCompatTextView {

    private CharSequence fullText;

    private boolean interceptSetText = true;

    public BrokenWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // During the superclass constructor the flag field is not yet initialised, so XML text
        // goes straight to the platform; it is copied here as the full text.
        fullText = getText();
    }

    private void fitTextToWidth() {
        // Before layout the width is 0, so setText only stores the text and the display changes at
        // the next size change.
        int width = getWidth();
        int avail = width - (getPaddingLeft() + getPaddingRight());
        if (fullText != null && avail > 0) {
            // breakText returns how many leading characters fit within avail.
            int end = getPaint().breakText(fullText, 0, fullText.length(), true, avail, null);
            if (end < fullText.length() && end > 0) {
                CharSequence text = fullText.subSequence(0, end);
                // If the first character that does not fit is a space, the cut already falls
                // between words; otherwise it moves back to the last space, e.g. "hello world"
                // with 8 fitting characters becomes "hello". With no space after index 0 the hard
                // cut stays.
                if (!isSpace(fullText.charAt(end))) {
                    end = findLastSpace(text);
                    if (end > 0) {
                        text = text.subSequence(0, end);
                    }
                }
                setSuperText(text);
            } else {
                setSuperText(fullText);
            }
        }
    }

    private int findLastSpace(CharSequence text) {
        for (int index = text.length() - 1; index >= 0; index--) {
            if (isSpace(text.charAt(index))) {
                return index;
            }
        }
        return -1;
    }

    private boolean isSpace(char value) {
        return value == ' ';
    }


    private void setSuperText(CharSequence text) {
        interceptSetText = false;
        super.setText(text);
        interceptSetText = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitTextToWidth();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (interceptSetText) {
            fullText = text;
            fitTextToWidth();
            return;
        }
        super.setText(text, type);
    }

}
