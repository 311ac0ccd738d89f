/*
 * Builds a one-row panel with a padded white label and a seek bar that fills the rest of the
 * width, then reads the bar's progress back as the brush size.
 */
package editor.panel;

import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lfj.common.view.seekbar.CustomSeekBar;

import base.BasePanel;

import app.res.StringIds2;

/** The brush settings of the frame editor: the brush size (0 to 100). */
public class BrushTab extends BasePanel {
    private final CustomSeekBar sizeSeekBar;

    public BrushTab(AppCompatActivity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(activity);
        label.setText(StringIds2.size);
        label.setTextColor(0xFFFFFFFF);
        // 12 dp in pixels: at density 2.0 this is 24 px on each side.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        layout.addView(label);
        sizeSeekBar = new CustomSeekBar(activity);
        // This start value of 40 matches the size FrameEditTool uses when it has no brush tab.
        sizeSeekBar.setProgress(40);
        layout.addView(sizeSeekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // Hands the row to the inherited contentView field as this panel's view.
        contentView = layout;
    }

    public int getBrushSize() {
        return sizeSeekBar.getProgress();
    }
}
