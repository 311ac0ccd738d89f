/*
 * Digit keypad that collects up to four digits and reports progress to a LockCallback. It reports
 * the length after every key, a new entry when the length reaches one, and the full four digits
 * 100 ms after the fourth key. It inflates a landscape or portrait key layout once, at
 * construction. Clicks are ignored while clickable is false; the view sets that itself on
 * completion, and only setCanClick turns it back on.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fingerprint.LockCallback;

import registry.ViewRegistry;

import app.res.IdRes;
import app.resources.LayoutRes;

import util.ScreenUtils;

public class NumberLockView extends LinearLayout implements View.OnClickListener {
    /**
     * Holds 0 to 4 digits between clicks.
     */
    private final StringBuilder input = new StringBuilder();
    private LockCallback completeListener;
    private boolean clickable = true;

    public NumberLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupKeys();
    }

    private void setupKeys() {
        if (ScreenUtils.isLandscape(getContext())) {
            inflate(getContext(), LayoutRes.number_lock_view_land, this);
        } else {
            inflate(getContext(), LayoutRes.number_lock_view, this);
        }
        findViewById(IdRes.number_0).setOnClickListener(this);
        findViewById(IdRes.number_1).setOnClickListener(this);
        findViewById(IdRes.number_2).setOnClickListener(this);
        findViewById(IdRes.number_3).setOnClickListener(this);
        findViewById(IdRes.number_4).setOnClickListener(this);
        findViewById(IdRes.number_5).setOnClickListener(this);
        findViewById(IdRes.number_6).setOnClickListener(this);
        findViewById(IdRes.number_7).setOnClickListener(this);
        findViewById(IdRes.number_8).setOnClickListener(this);
        findViewById(IdRes.number_9).setOnClickListener(this);
        findViewById(IdRes.number_delete).setOnClickListener(this);
    }

    private void notifyComplete() {
        // Sends the buffer as it is when the delayed call runs, so a clearInput within the 100 ms
        // would send fewer digits.
        completeListener.onComplete(input.toString());
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        // Registers with ViewRegistry on each attach through this path; detachAllViewsFromParent
        // unregisters it.
        ViewRegistry.getInstance().register(this);
        super.attachViewToParent(child, index, params);
    }

    public void clearInput() {
        // Only the buffer is emptied; the dots and clickability are left to the caller.
        input.delete(0, input.length());
    }

    @Override
    protected void detachAllViewsFromParent() {
        ViewRegistry.getInstance().unregister(this);
        super.detachAllViewsFromParent();
    }

    @Override
    public void onClick(View v) {
        if (clickable) {
            // A full buffer from the previous entry is dropped before the key applies. With four
            // digits held, a 7 starts a new entry "7", while delete leaves the buffer empty and
            // reports length 0.
            if (input.length() >= 4) {
                input.delete(0, input.length());
            }
            int id = v.getId();
            if (id == IdRes.number_0) {
                input.append("0");
            } else if (id == IdRes.number_1) {
                input.append("1");
            } else if (id == IdRes.number_2) {
                input.append("2");
            } else if (id == IdRes.number_3) {
                input.append("3");
            } else if (id == IdRes.number_4) {
                input.append("4");
            } else if (id == IdRes.number_5) {
                input.append("5");
            } else if (id == IdRes.number_6) {
                input.append("6");
            } else if (id == IdRes.number_7) {
                input.append("7");
            } else if (id == IdRes.number_8) {
                input.append("8");
            } else if (id == IdRes.number_9) {
                input.append("9");
            } else if (id == IdRes.number_delete) {
                // Delete on an empty buffer changes nothing but still reports length 0 below.
                if (input.length() >= 1) {
                    input.deleteCharAt(input.length() - 1);
                }
            }
            // Without a listener, nothing is reported and the keypad never locks itself at four
            // digits.
            if (completeListener != null) {
                if (input.length() <= 4) {
                    completeListener.onInputChanged(input.length());
                    if (input.length() == 1) {
                        // Length 1 also fires after deleting back down to one digit.
                        completeListener.onInputStart();
                    }
                    if (input.length() == 4) {
                        // Further keys are ignored until setCanClick(true). Length 4 has already
                        // been reported above, so the fourth dot updates before the completion
                        // call.
                        clickable = false;
                        postDelayed(() -> notifyComplete(), 100L);
                    }
                } else {
                    input.delete(0, input.length());
                }
            }
        }
    }

    public void setCanClick(boolean canClick) {
        this.clickable = canClick;
    }

    public void setOnCompleteListener(LockCallback completeCallback) {
        this.completeListener = completeCallback;
    }
}
