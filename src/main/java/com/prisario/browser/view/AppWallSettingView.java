/*
 * A settings row that opens the gift screen when tapped and shows the current gift count in its
 * badge. While attached it listens to AppWallManager for data changes and refreshes the badge on
 * each change.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.prisario.browser.R;

import app.wall.AppWallManager;
import app.prinolia.GiftDataSource;

public class AppWallSettingView extends RelativeLayout implements View.OnClickListener, GiftDataSource.DataChangeListener {
    private final AppWallCountView countView;

    public AppWallSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_setting_gift, this);
        countView = findViewById(R.id.setting_gift_count);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        // Refreshes the badge before registering, so the count is correct at once and does not
        // wait for the next change event.
        onDataChanged();
        AppWallManager.getInstance().addDataListener(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View view) {
        AppWallManager.getInstance().openGiftActivity(getContext());
    }

    @Override
    public void onDataChanged() {
        int count = AppWallManager.getInstance().getGiftCount();
        countView.setText(String.valueOf(count));
        // A zero count hides the badge with INVISIBLE, not GONE, so the row layout keeps the
        // badge's space and does not shift.
        countView.setVisibility(count == 0 ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        AppWallManager.getInstance().removeDataListener(this);
        super.onDetachedFromWindow();
    }
}
