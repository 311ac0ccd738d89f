/*
 * Builds and drives the themed progress dialog. createView inflates the layout, caches the panels,
 * bar and texts, and wires the buttons to the callbacks. updateProgress then moves the bar, the
 * count and a bold percent label, and finishes the activity on completion or on a -1/-1 signal.
 * showProgress and showResult switch between the progress panel and the result panel, and show the
 * confirm button only with the result. All of these expect createView to have run first.
 */
package app.filedialog;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.file.entity.OperationParam;

import java.text.NumberFormat;

import res.Layouts;
import app.resources.ViewIds;

import theme.DialogTheme;

import app.util2.DensityUtils;
import util.ScreenUtils;
import app.util.StatusBarUtils;

public class DefaultProgressDialogController implements ProgressDialogController {
    private View rootView;
    private View mainPanel;
    private View resultPanel;
    private ProgressBar progressBar;
    /**
     * Set up in the constructor with no fraction digits, so a ratio of 0.456 is shown as "46%", in
     * the default locale's percent style.
     */
    private NumberFormat percentFormat;
    private TextView percentText;
    private TextView countText;
    private TextView confirmButton;

    public DefaultProgressDialogController() {
        this.percentFormat = NumberFormat.getPercentInstance();
        this.percentFormat.setMaximumFractionDigits(0);
    }

    @Override
    public View createView(DialogProgress activity, OperationParam operationParam, Runnable onConfirm, Runnable onCancel) {
        View view = LayoutInflater.from(activity).inflate(Layouts.dialogProgress, null);
        this.rootView = view.findViewById(ViewIds.dialogContainer);
        this.mainPanel = view.findViewById(ViewIds.progressLayout);
        this.resultPanel = view.findViewById(ViewIds.resultLayout);
        this.progressBar = view.findViewById(ViewIds.progressBar);
        this.percentText = view.findViewById(ViewIds.progressPercent);
        this.countText = view.findViewById(ViewIds.progressCount);
        TextView title = view.findViewById(ViewIds.progressTitle);
        TextView detail = view.findViewById(ViewIds.dialogMessage);
        TextView cancelButton = view.findViewById(ViewIds.btnCancel);
        cancelButton.setOnClickListener(v -> onCancel.run());
        this.confirmButton = view.findViewById(ViewIds.btnConfirm);
        this.confirmButton.setOnClickListener(v -> onConfirm.run());
        rootView.setBackground(DialogTheme.getInstance().getDialogBackground());
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(activity, 1f) - DensityUtils.dp2px(activity, 32f);
        rootView.setLayoutParams(layoutParams);
        percentText.setTextColor(DialogTheme.getInstance().getContentTextColor());
        countText.setTextColor(DialogTheme.getInstance().getContentTextColor());
        title.setTextColor(DialogTheme.getInstance().getTitleTextColor());
        detail.setTextColor(DialogTheme.getInstance().getContentTextColor());
        cancelButton.setTextColor(DialogTheme.getInstance().getButtonTextColor());
        confirmButton.setTextColor(DialogTheme.getInstance().getButtonTextColor());
        Drawable drawable = DialogTheme.getInstance().getProgressDrawable();
        if (drawable!=null) {
            progressBar.setProgressDrawable(drawable);
        }
        return view;
    }

    @Override
    public void updateProgress(DialogProgress activity, int progress, int max) {
        // Both values being -1 finishes the activity at once, without touching the views.
        if (progress==-1 && max==-1) {
            activity.finish();
            return;
        }
        // A max of 0 returns early to avoid dividing by zero below. A null bar means createView
        // has not run yet.
        if (max == 0 || progressBar == null) {
            return;
        }
        // finish() does not stop this method, so the final values are still written to the views
        // after it is called.
        if (progress >= max) {
            activity.finish();
        }
        this.progressBar.setProgress(progress);
        this.progressBar.setMax(max);
        // The 2 in %2d is a minimum width, so 3 of 5 shows as "3/ 5" while 3 of 12 shows as
        // "3/12".
        this.countText.setText(String.format("%1d/%2d", progress, max));
        if (percentFormat != null) {
            // The cast avoids integer division; for example, 3 of 5 gives 0.6, which formats as
            // "60%".
            String percent = percentFormat.format((double) progress / max);
            Spannable spanText = new SpannableString(percent);
            // The bold style spans the whole percent string.
            spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            percentText.setText(spanText);
        } else {
            percentText.setText("");
        }
    }

    @Override
    public void showProgress() {
        // Does nothing before createView. The check on mainPanel assumes that resultPanel and
        // confirmButton were set at the same time.
        if (mainPanel != null) {
            mainPanel.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showResult() {
        if (mainPanel != null) {
            mainPanel.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupWindow(DialogProgress activity, OperationParam operationParam) {
        // Same window setup as the accredit controller: a transparent status bar, and the
        // navigation bar hidden only when operationParam asks for it.
        StatusBarUtils.makeTransparent(activity);
        StatusBarUtils.setSystemBarColors(activity, false, 0, false, 0);
        if (operationParam.isHideNavigation()) {
            Window window = activity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    @Override
    public void updateWidth(DialogProgress activity, boolean isLandscape) {
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth(activity, 1.0f) - DensityUtils.dp2px(activity, 32.0f);
            rootView.setLayoutParams(layoutParams);
        }
    }
}
