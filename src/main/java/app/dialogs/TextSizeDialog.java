/*
 * Lets the user pick a text size in steps of 5 using a seek bar, mapping size to progress as (size
 * - 60) / 5. For example, a size of 100 is progress 8, and progress 8 maps back to 100. The stored
 * value is read from ConfigManager and capped at the configured maximum. Moving the bar changes
 * only the preview and label. The positive button converts progress back, notifies the listener
 * and persists the value. show() resets the views from the last stored or accepted size, so an
 * unconfirmed drag is discarded on the next showing.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.browser.util.BrowserUtils2;
import app.dialog3.DialogHelper;
import app.storage2.ConfigManager;

import app.util2.DensityUtils;

import theme.ThemeManager;

import app.config.AppConfig;
import com.prisario.browser.R;

public class TextSizeDialog {

    private Activity activity;

    private int textSize;
    private View dialogView;
    private AppCompatSeekBar sizeSeekBar;
    private TextView valueText;
    private TextView previewText;
    private TextSizeChangeListener listener;
    private DialogHelper dialog;
    private DialogHelper.DialogBuilder dialogBuilder;
    private ScrollView scrollView;
    private int progressValue;

    public TextSizeDialog(Activity activity) {
        this.activity = activity;
        // Only an upper cap is applied: with a maximum of 200, a stored 250 becomes 200, which is
        // progress 28.
        textSize = ConfigManager.getInstance().getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().defaultTextSize);
        textSize = Math.min(textSize, AppConfig.getInstance().getConfig().maxTextSize);
        progressValue = (textSize - 60) / 5;
        initViews();
        initDialogConfig();
        // The helper is built last because the builder carries the already inflated view.
        dialog = new DialogHelper(activity, dialogBuilder);
    }

    private void initDialogConfig() {
        dialogBuilder = BrowserUtils2.createDialogBuilder(activity);
        dialogBuilder.title = activity.getString(R.string.string7f1209af);
        dialogBuilder.customView = dialogView;
        dialogBuilder.positiveText = activity.getString(R.string.string7f1201c2);
        dialogBuilder.negativeText = activity.getString(R.string.string7f120110);
        dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Progress 12 becomes size 120. progressValue is kept in step so the next show()
                // starts from the accepted value.
                textSize = sizeSeekBar.getProgress() * 5 + 60;
                progressValue = (textSize - 60) / 5;
                if (listener != null) {
                    listener.onTextSizeChanged(textSize);
                }
                // The listener is notified before the value is saved under the same key the
                // constructor and refreshText read.
                ConfigManager.getInstance().putInt("prisario_text_size_change", textSize);
                dialog.dismiss();
            }
        };
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_text_size, null);
        previewText = dialogView.findViewById(R.id.previewText);
        valueText = dialogView.findViewById(R.id.valueText);
        sizeSeekBar = dialogView.findViewById(R.id.sb);
        scrollView = dialogView.findViewById(R.id.scrollView);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Preview point size uses integer steps: progress 10 gives 17, 20 gives 25, 0
                // gives 9 and 15 gives 21.
                previewText.setTextSize(17 + 8 * (progress - 10) / 10);
                // The label uses the same progress * 5 + 60 mapping as the positive button.
                valueText.setText(String.format(activity.getString(R.string.string7f1207ba), seekBar.getProgress() * 5 + 60));
            }
        });
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Window attributes are written back unchanged; only the scroll view height depends on
     * orientation, 90dp in landscape and 160dp in portrait.
     */
    public void updateLayout(Configuration config) {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setAttributes(params);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = DensityUtils.dpToPx(activity, 90);
        } else {
            params.height = DensityUtils.dpToPx(activity, 160);
        }
        scrollView.setLayoutParams(params);
    }

    /**
     * Re-reads the stored size with the same cap and brings preview, label and bar back in line
     * with it.
     */
    public void refreshText() {
        textSize = ConfigManager.getInstance().getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().defaultTextSize);
        textSize = Math.min(textSize, AppConfig.getInstance().getConfig().maxTextSize);
        progressValue = (textSize - 60) / 5;
        previewText.setTextSize(17 + 8 * (progressValue - 10) / 10);
        valueText.setText(String.format(activity.getString(R.string.string7f1207ba), textSize));
        sizeSeekBar.setProgress(progressValue);
    }

    public void setListener(TextSizeChangeListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The scroll view background follows night mode on each showing.
        if (ThemeManager.getInstance().loadNightMode()) {
            scrollView.setBackgroundResource(R.drawable.drawable7f0805cc);
        } else {
            scrollView.setBackgroundResource(R.drawable.drawable7f0805cb);
        }
        // The views are reset from progressValue and textSize, not from the bar's last position.
        previewText.setTextSize(17 + 8 * (progressValue - 10) / 10);
        valueText.setText(String.format(activity.getString(R.string.string7f1207ba), textSize));
        sizeSeekBar.setProgress(progressValue);
        ThemeManager.getInstance().applyViewTheme(dialogBuilder.customView);
        dialog.show();
        // The height is adjusted after the dialog is shown, from the activity's current
        // configuration.
        updateLayout(activity.getResources().getConfiguration());
    }

    public interface TextSizeChangeListener {
        void onTextSizeChanged(int textSize);
    }
}
