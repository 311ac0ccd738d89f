/*
 * Dialog showing a percentage as a bar and a text label. setProgress updates both, and a value of
 * exactly 100 dismisses the dialog.
 */
package app.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.gallery.ui.ProgressStyles;

import app.res.Ids;
import res.Layouts;
import res.Strings;

import ui.BaseDialog;

public class VideoProgressDialog extends BaseDialog implements ProgressView {

    private ProgressBar progressBar;
    private TextView messageText;

    public VideoProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void dismissProgress() {
        dismiss();
    }

    @Override
    public void setProgress(int progress) {
        // progress is formatted into the progress_percent string as an Integer, so the label and
        // the bar show the same number.
        messageText.setText(context.getString(Strings.progress_percent, Integer.valueOf(progress)));
        progressBar.setProgress(progress);
        // Only exactly 100 dismisses the dialog; any failure while dismissing is ignored.
        if (progress == 100) {
            try {
                dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(Layouts.dialog_progress, null);
        this.progressBar = view.findViewById(Ids.progress_bar);
        // The bar uses a drawable built by ProgressStyles instead of the one from the layout.
        progressBar.setProgressDrawable(ProgressStyles.createProgressDrawable(context));
        this.messageText = view.findViewById(Ids.progress_text);
        return view;
    }
}
