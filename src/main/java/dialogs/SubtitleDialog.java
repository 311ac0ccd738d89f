/*
 * Lists downloadable subtitles for a video, lets the user pick one and starts its download.
 * newInstance writes the request, list and style into a SubtitleViewModel scoped to the activity,
 * and onCreateView reads them back into fields, so the fragment needs no arguments.
 * SubtitleAdapter and SubtitleHolder render the list and share the dialog's selectedSubtitle,
 * which the download button requires. The window fills the screen, and dismissing resumes playback
 * when the video activity is in picture-in-picture mode.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ui.StoragePaths;
import app.gallery.ui.ViewStyleHelper;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.theme.ThemeColors;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BDialogFragment;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import subtitles.DownloadManager2;

import util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import theme.Theme;
import theme.ThemeManager;

import subtitle.SubtitleStyle;

import util.AppContext;
import util.ColorUtils;
import app.util2.DensityUtils;
import util.ListUtils;
import app.util.StatusBarUtils;
import util.StringUtils;
import util.ToastUtils;

import videoplayer.PlayerManager;

public class SubtitleDialog<T extends BActivity> extends BDialogFragment<T> implements View.OnClickListener {
    private List<SubtitleInfo> subtitles;
    private SubtitleInfo selectedSubtitle;
    private SubtitleStyle subtitleStyle;
    private SubtitleAdapter subtitleAdapter;
    private SubtitleRequest subtitleRequest;

    /**
     * Must be called before the fragment's view is created. Dialogs in the same activity read the
     * same model instance, so a later call replaces the values for any dialog built after it.
     */
    public static SubtitleDialog newInstance(BActivity activity, SubtitleRequest subtitleRequest, ArrayList<SubtitleInfo> subtitles, SubtitleStyle subtitleStyle) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        SubtitleViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(SubtitleViewModel.class);
        viewModel.setSubtitleRequest(subtitleRequest);
        viewModel.setSubtitles(subtitles);
        viewModel.setSubtitleStyle(subtitleStyle);
        return new SubtitleDialog();
    }


    @Override
    protected boolean usesStatusBarStyle() {
        return true;
    }

    /**
     * Playback resumes only in picture-in-picture mode. Otherwise the player is left as it is.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        if (activity instanceof VideoPlayActivity && ((VideoPlayActivity) activity).isInPipMode()) {
            PlayerManager.getInstance().playCurrent();
        }
    }

    /**
     * Passes the text straight to IntentUtils.shareText. onClick uses it with the downloading
     * message.
     */
    public void shareText(Activity activity, String shareTitle) {
        IntentUtils.shareText(activity, shareTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(StringIds.dialog_subtitle, null);
        ViewStyleHelper.applyStyle(contentView);
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        SubtitleViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(SubtitleViewModel.class);
        subtitleRequest = viewModel.getSubtitleRequest();
        subtitles = viewModel.getSubtitles();
        subtitleStyle = viewModel.getSubtitleStyle();
        View content = contentView.findViewById(IdRes.subtitle_content);
        // Requires the current theme to be a ThemeColors. Its back icon becomes the panel
        // background.
        ThemeColors theme = (ThemeColors) ThemeManager.getInstance().getCurrentTheme();
        content.setBackground(theme.getBackIcon());
        // Sets margins of 8 dp below and 10 dp on each side, which keep the panel off the screen
        // edges inside the full-window dialog.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        lp.bottomMargin = DensityUtils.dp2px(activity, 8f);
        lp.leftMargin = DensityUtils.dp2px(activity, 10f);
        lp.rightMargin = DensityUtils.dp2px(activity, 10f);
        content.setLayoutParams(lp);
        RecyclerView subtitleList = contentView.findViewById(IdRes.subtitle_list);
        subtitleList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        subtitleList.setAdapter(subtitleAdapter = new SubtitleAdapter(inflater));
        // With more than five entries the panel gets a fixed height from
        // DetailDialog.getDialogWidth, so the list scrolls inside it instead of growing. Five or
        // fewer entries keep the layout's own height.
        if (ListUtils.size(subtitles) > 5) {
            ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
            layoutParams.height = DetailDialog.getDialogWidth();
            content.setLayoutParams(layoutParams);
        }
        contentView.findViewById(IdRes.subtitle_cancel).setOnClickListener(this);
        contentView.findViewById(IdRes.subtitle_download).setOnClickListener(this);
        setDismissListener(this::onDialogDismissed);
        return contentView;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); //调节窗口大小
        window.setGravity(Gravity.CENTER);
        // Turning off decor fitting lets the content draw under the system bars. This pairs with
        // the cutout mode set in applyLayoutParams.
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }


    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams lp) {
        // Cutout mode exists only from Android P onward. It is set before the base class applies
        // the rest of the parameters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = 1;
        }
        super.applyLayoutParams(lp);
    }

    @Override
    public boolean fillsWidth() {
        return true;
    }

    /**
     * -1 is the same value as the MATCH_PARENT used in onStart, so width and height stay
     * full-window.
     */
    @Override
    protected final int getDialogWidth(Configuration configuration) {
        return -1;
    }

    @Override
    protected final int getDialogHeight(Configuration configuration) {
        return -1;
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(getBackgroundColor());
    }

    /**
     * Replaces the base styling. The system bars take this dialog's background color. In
     * full-screen mode, sticky immersive flags hide the navigation bar and the window is made
     * non-focusable.
     */
    @Override
    protected void applyWindowStyle(Dialog dialog, Window window) {
        if (usesStatusBarStyle()) {
            StatusBarUtils.applySystemBars(window, useLightStatusBar(), getStatusBarColor(), useLightNavigationBar(), fillsWidth(), getBackgroundColor());
        }
        if (isFullScreen()) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a selection, only a toast is shown. With one, the dialog closes and the info
        // dialog opens. The download then starts into the subtitle storage path with the chosen
        // style, and the downloading message is shared from whichever activity is current.
        if (id == IdRes.subtitle_download) {
            if (selectedSubtitle != null) {
                dismiss();
                DetailDialog.showSubtitleInfo(activity, subtitleRequest, selectedSubtitle);
                DownloadManager2.startDownload(activity, subtitleRequest, selectedSubtitle, StoragePaths.getSubtitlePath(), subtitleStyle);
                shareText(AppContext.getInstance().getCurrentActivity(), activity.getString(StringIds2.subtitle_downloading));
            } else {
                ToastUtils.showMessage(activity, StringIds2.subtitle_select_first);
            }
        } else if (id == IdRes.subtitle_cancel) {
            dismiss();
        }
    }


    /**
     * Reads the dialog's subtitles field directly, so the list must be loaded from the model
     * before the adapter is set. onCreateView does this in that order.
     */
    private class SubtitleAdapter extends RecyclerView.Adapter<SubtitleHolder> {
        private final LayoutInflater inflater;

        public SubtitleAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public SubtitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubtitleHolder(inflater.inflate(StringIds.item_subtitle, parent, false));
        }

        @Override
        public void onBindViewHolder(SubtitleHolder holder, int position) {
            holder.bind(subtitles.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(subtitles);
        }
    }

    private class SubtitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final ImageView checkView;
        private SubtitleInfo subtitle;

        public SubtitleHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(IdRes.subtitle_item_name);
            checkView = itemView.findViewById(IdRes.subtitle_item_check);
            itemView.setOnClickListener(this);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            nameView.setTextColor(theme.getTextColor());
            ImageViewCompat.setImageTintList(checkView, ColorUtils.createColorStateList(theme.getTextColor(), theme.getAccentColor()));
        }

        /**
         * Builds "title language,size" and colors the part after the title with the theme text
         * color. For example, title "Intro" with language "en" gives "Intro en," followed by the
         * size as formatted by Formatter.formatFileSize.
         */
        private CharSequence getName(SubtitleInfo info) {
            String title = info.getTitle();
            String owhName = " " + info.getLanguage() + "," + Formatter.formatFileSize(itemView.getContext(), info.getSize());
            SpannableStringBuilder builder = new SpannableStringBuilder(title + owhName);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            ForegroundColorSpan span = new ForegroundColorSpan(theme.getTextColor());
            builder.setSpan(span, title.length(), title.length() + owhName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }

        /**
         * Clicking the item that is already selected does nothing. Otherwise every row is rebound
         * with the "updateState" payload. The adapter has no payload-aware bind, so each row runs
         * bind again and refreshes its check mark.
         */
        @Override
        public void onClick(View v) {
            if (!StringUtils.isEqual(selectedSubtitle, subtitle)) {
                selectedSubtitle = subtitle;
                subtitleAdapter.notifyItemRangeChanged(0, subtitleAdapter.getItemCount(), "updateState");
            }
        }


        public void bind(SubtitleInfo subtitle) {
            this.subtitle = subtitle;
            nameView.setText(getName(subtitle));
            refreshState();
        }

        /**
         * Only the row whose subtitle matches selectedSubtitle shows as selected. Every other row
         * is cleared on the same pass.
         */
        private void refreshState() {
            checkView.setSelected(StringUtils.isEqual(selectedSubtitle, subtitle));
        }
    }

    /**
     * 字幕数据
     */
    public static class SubtitleViewModel extends ViewModel {
        //字幕下载参数
        private SubtitleRequest subtitleRequest;
        //字幕列表
        private List<SubtitleInfo> subtitles;
        //字幕样式
        private SubtitleStyle subtitleStyle;

        public SubtitleStyle getSubtitleStyle() {
            return subtitleStyle;
        }

        public List<SubtitleInfo> getSubtitles() {
            return subtitles;
        }

        public SubtitleRequest getSubtitleRequest() {
            return subtitleRequest;
        }

        public void setSubtitleStyle(SubtitleStyle subtitleStyle) {
            this.subtitleStyle = subtitleStyle;
        }

        public void setSubtitles(List<SubtitleInfo> subtitles) {
            this.subtitles = subtitles;
        }

        public void setSubtitleRequest(SubtitleRequest subtitleRequest) {
            this.subtitleRequest = subtitleRequest;
        }
    }
}
