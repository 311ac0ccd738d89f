/*
 * Builds the collage's layout panel: a close button beside a column that holds a strip of ratio
 * names and a seek bar running from 0 to 30. setType picks which control is visible, and
 * refreshLayout sets the bar to the collage's current spacing or corner radius. When the user
 * drags the bar, the value goes through onProgressChanged and setValue into collageView. Tapping a
 * ratio passes its RatioEntity to activity.applyRatio. addCloseButton is shared with the
 * background tool, so both panels close the same way.
 */
package tool;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.browser.R;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.view.collage.CollageView;

import base.BasePanel;
import listener.SeekBarListener;
import tools.FilterLoader;

/**
 * Layout tool of the collage: type 0 and 1 choose the picture ratio, type 2 the spacing between
 * cells (0-30 dp), type 3 the corner radius (0-30 dp).
 */
public class LayoutTool extends BasePanel implements SeekBarListener {
    private final CollageActivity activity;
    private final CollageView collageView;
    private final View parentView;
    private final LinearLayout ratioList;
    private final SeekBar seekBar;
    /**
     * Any value up to 1 shows the ratio strip, 2 edits the spacing and 3 edits the corner radius.
     */
    private int type;

    public LayoutTool(CollageActivity activity, CollageView collageView, View parentView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        this.parentView = parentView;
        // The close button at the start, as in the cell tool strip: it ends the operation, which
        // brings the title bar (Save) back.
        LinearLayout panel = new LinearLayout(activity);
        rootView = panel;
        // The close button is 48 dp wide and as tall as the panel.
        addCloseButton(activity, panel, R.id.layout_tool_close, (int) (48 * activity.getResources().getDisplayMetrics().density));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 gives the column all the width left after the close button.
        panel.addView(root, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        ratioList = new LinearLayout(activity);
        scroll.addView(ratioList);
        root.addView(scroll);
        for (final RatioEntity ratio : FilterLoader.getRatioEntities(activity)) {
            // FilterLoader gives Free and Original a 0:0 ratio, so this check leaves them out and
            // shows only the nine fixed ratios.
            if (ratio.getWidth() <= 0 || ratio.getHeight() <= 0) {
                continue;
            }
            TextView item = new TextView(activity);
            item.setText(ratio.getRatioName());
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            // 12 dp of padding on every side, converted to pixels.
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tool's own activity field from inside the anonymous listener.
                    CollageActivity host = LayoutTool.this.activity;
                    host.applyRatio(ratio);
                }
            });
            ratioList.addView(item);
        }
        seekBar = new SeekBar(activity);
        // The progress reaches the collage unchanged, so values the user sets stay within 0 to 30.
        seekBar.setMax(30);
        seekBar.setOnSeekBarChangeListener(this);
        root.addView(seekBar);
    }

    @Override
    public int getPanelHeight() {
        // 72 dp in pixels; for example, a density of 2.0 gives 144 px.
        return (int) (72 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected int getLayoutId() {
        // Returns no layout resource, because the constructor builds every view in code.
        return 0;
    }

    public void setType(int type) {
        this.type = type;
        // Changing the type shows the matching control at once.
        refreshLayout();
    }

    /** Shows the controls of the current type with the collage's current values. */
    public void refreshLayout() {
        boolean ratio = type <= 1;
        ((View) ratioList.getParent()).setVisibility(ratio ? View.VISIBLE : View.GONE);
        seekBar.setVisibility(ratio ? View.GONE : View.VISIBLE);
        if (type == 2) {
            // The cast drops any fraction; for example, a spacing of 12.7 shows as 12.
            seekBar.setProgress((int) collageView.getSpace());
        } else if (type == 3) {
            seekBar.setProgress((int) collageView.getCornerRadius());
        }
    }

    public void setValue(int value) {
        if (type == 2) {
            collageView.setSpace(value);
        } else if (type == 3) {
            collageView.setCornerRadius(value);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user are written to the collage.
        if (fromUser) {
            setValue(progress);
        }
    }

    /** Adds a tool's close button to the start of its panel: it ends the operation, which brings the title bar back. */
    static void addCloseButton(final CollageActivity activity, LinearLayout panel, int id, int width) {
        ImageView close = new ImageView(activity);
        // The id comes from the caller, so each tool's button has its own id.
        close.setId(id);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setContentDescription(activity.getString(android.R.string.cancel));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.clearOperation();
            }
        });
        // Fixed width, full height, added as the panel's first child.
        panel.addView(close, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
