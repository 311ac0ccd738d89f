/*
 * Full-window dialog fragment that asks for a subtitle name and languages for one media entity and
 * then queues a subtitle download. newInstance puts the entity into a SubtitleViewModel in the
 * activity's view model store. onCreateView reads it from there, prefills the name from the
 * entity's file name and shows the saved language choice. Both buttons and both link spans report
 * to onClick, which queues the request, closes, reopens language selection or opens the subtitle
 * site. The active flag links the download to the dismiss listener, which calls playCurrent in
 * picture-in-picture only when no download was started.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BDialogFragment;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.lb.country.Language;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import app.theme.ThemeColors;

import app.privacy.policy.PrivacyLinkSpan;

import app.gallery.ui.ViewStyleHelper;

import theme.ThemeManager;

import app.util2.DensityUtils;
import util.EditTextUtil;
import util.Logger;
import app.util.StatusBarUtils;
import util.ToastUtils;

import util.IntentUtils;

import subtitles.DownloadManager2;
import app.subtitle.download.LanguagePreferences;

import videoplayer.PlayerManager;

import java.io.File;
import java.util.List;

public class SubtitleDownloadDialog2<T extends BActivity> extends BDialogFragment<T> implements View.OnClickListener {
    private EditText nameEdit;
    private ImageEntity entity;
    private List<Language> languages;
    private TextView languageView, siteView;
    /**
     * Cleared when a download is queued, so the dismiss listener then leaves the player alone.
     */
    private boolean active = true;

    /**
     * The entity is not stored in arguments but in the activity-scoped view model. The last call
     * on that activity therefore wins for every instance of this dialog and of
     * SubtitleDownloadPanel, which reads the same view model class.
     */
    public static SubtitleDownloadDialog2<BActivity> newInstance(BActivity activity, ImageEntity entity) {
        SubtitleDownloadDialog2<BActivity> dialog = new SubtitleDownloadDialog2<>();
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()));
        viewModelProvider.get(SubtitleViewModel.class).setEntity(entity);
        return dialog;
    }

    @SuppressLint("StringFormatInvalid")
    private CharSequence createSourceText() {
        // The host is passed as the format argument and then searched for, so the link span covers
        // the host text wherever the translated string places it.
        String text = activity.getResources().getString(StringIds2.subtitle_source_format, "www.opensubtitles.org");
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        PrivacyLinkSpan privacyLinkSpan = new PrivacyLinkSpan(ThemeManager.getInstance().getCurrentTheme().getHighlightAccent());
        // Clicks on the span are handed to this fragment as its View.OnClickListener.
        privacyLinkSpan.setClickListener(this);
        int start = text.indexOf("www.opensubtitles.org");
        // If the host text is not found, the span starts at the beginning of the text.
        if (start < 0) {
            start = 0;
        }
        builder.setSpan(privacyLinkSpan, start, start + "www.opensubtitles.org".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    private void onDismissStopPlayer(DialogInterface dialog) {
        // Acts only while active is still true and the host is a VideoPlayActivity in
        // picture-in-picture mode; other hosts are left unchanged.
        if (active && activity instanceof VideoPlayActivity && ((VideoPlayActivity) activity).isInPipMode()) {
            PlayerManager.getInstance().playCurrent();
        }
    }

    private void showLanguages(List<Language> languages) {
        // Example: with a label of "Language" and the languages English and French, the text
        // becomes "Language: English,French". The span runs from index 10 to 24, covering just the
        // names, and no comma follows the last name.
        StringBuilder stringBuilder = new StringBuilder(activity.getResources().getString(StringIds2.subtitle_language) + ": ");
        int start = stringBuilder.length();
        // Stored so that the request built in onClick sends the same list that is shown.
        this.languages = languages;
        for (int i = 0; i < this.languages.size(); i++) {
            stringBuilder.append(this.languages.get(i).getName());
            if (i != this.languages.size() - 1) {
                stringBuilder.append(",");
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(stringBuilder.toString());
        PrivacyLinkSpan privacyLinkSpan = new PrivacyLinkSpan(ThemeManager.getInstance().getCurrentTheme().getHighlightAccent());
        privacyLinkSpan.setClickListener(this);
        builder.setSpan(privacyLinkSpan, start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        languageView.setText(builder);
    }

    /**
     * Both window sizes fill the parent, and onStart sets the same full layout on the window
     * again.
     */
    @Override
    protected final int getWindowWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getWindowHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()));
        SubtitleViewModel viewModel = viewModelProvider.get(SubtitleViewModel.class);
        entity = viewModel.getEntity();
        View view = LayoutInflater.from(activity).inflate(StringIds.dialog_subtitle_download, null);
        ViewStyleHelper.applyStyle(view);
        siteView = view.findViewById(IdRes.subtitle_source);
        siteView.setMovementMethod(LinkMovementMethod.getInstance());
        siteView.setText(createSourceText());
        applyButtonMargins(view);
        languageView = view.findViewById(IdRes.subtitle_language);
        languageView.setMovementMethod(LinkMovementMethod.getInstance());
        nameEdit = view.findViewById(IdRes.subtitle_name);
        EditTextUtil.limitLength(nameEdit, 80);
        // dismiss is called, but the method carries on, so the views below are still set up and
        // returned.
        if (entity == null) {
            // Restored without an entity in the shared view model; there is nothing to request.
            dismiss();
        } else {
            nameEdit.setText(new File(entity.getDataPath()).getName());
        }
        if (ThemeManager.getInstance().getCurrentTheme().isDarkTheme()) {
            nameEdit.setHighlightColor(nameEdit.getResources().getColor(ColorRes.text_highlight_dark));
        } else {
            nameEdit.setHighlightColor(nameEdit.getResources().getColor(ColorRes.text_highlight_light));
        }
        view.findViewById(IdRes.subtitle_cancel).setOnClickListener(this);
        view.findViewById(IdRes.subtitle_download).setOnClickListener(this);
        // Starts from the saved language preferences; the language link can replace this list
        // later through showLanguages.
        showLanguages(LanguagePreferences.getSelectedLanguages());
        setDismissListener(this::onDismissStopPlayer);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog and getWindow can both return null, and in that case the layout is left as it
        // is. Turning off decor fitting lets the content draw behind the system bars.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
    }

    /**
     * Casts the layout params to LinearLayout's, so the button group's parent must be a
     * LinearLayout. The margins are 8 dp below and 10 dp on each side.
     */
    protected void applyButtonMargins(View view) {
        View group = view.findViewById(IdRes.subtitle_button_layout);
        group.setBackground(((ThemeColors) ThemeManager.getInstance().getCurrentTheme()).getBackIcon());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) group.getLayoutParams();
        layoutParams.bottomMargin = DensityUtils.dpToPx(activity, 8);
        layoutParams.leftMargin = DensityUtils.dpToPx(activity, 10);
        layoutParams.rightMargin = DensityUtils.dpToPx(activity, 10);
        group.setLayoutParams(layoutParams);
    }

    public void openFile(Activity activity, String path) {
        IntentUtils.openWith(activity, path);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.subtitle_download) {
            // An empty name only shows a toast and leaves the dialog open.
            String editTextValue = EditTextUtil.getText(nameEdit, true);
            if (TextUtils.isEmpty(editTextValue)) {
                ToastUtils.showToast(activity, StringIds2.subtitle_name_empty);
            } else {
                // Builds the request from the entity, the languages last shown and the typed name,
                // then hands it to the download queue together with DetailDialog's subtitle info
                // result.
                SubtitleRequest request = new SubtitleRequest().setEntity(entity).setLanguages(languages).setName(editTextValue).setSource("YOUR_USER_AGENT");
                DownloadManager2.enqueue(activity, request, DetailDialog.showSubtitleInfo(activity, request, null));
                ToastUtils.showToast(activity, StringIds2.subtitle_download_message);
                // Cleared before dismiss so that the dismiss listener sees a download was started
                // and skips playCurrent.
                active = false;
                dismiss();
            }
        } else if (id == IdRes.subtitle_cancel) {
            dismiss();
        } else if (id == IdRes.subtitle_language) {
            // showLanguages is the callback, so a new choice replaces both the shown text and the
            // list sent with a later download.
            DetailDialog.showInputDialog(activity, this::showLanguages);
        } else if (id == IdRes.subtitle_source) {
            siteView.setText(siteView.getText());
            Uri content_url = Uri.parse("https://www.opensubtitles.org");
            Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
            // Browser.EXTRA_APPLICATION_ID tags the intent with this app's package, so the browser
            // can reuse one window for this app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
            // Launch failures, such as having no app that can open the link, are only logged, and
            // only when logging is enabled.
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                if (Logger.enabled) {
                    Logger.log("Exception", e.toString());
                }
            }
        }
    }

    @Override
    public boolean isLightNavigationBar() {
        return true;
    }

    @Override
    protected boolean shouldStyleSystemBars() {
        return true;
    }

    @Override
    protected void setupWindow(Dialog dialog, Window window) {
        // Bar styling runs only when shouldStyleSystemBars returns true, which this class always
        // does.
        if (shouldStyleSystemBars()) {
            StatusBarUtils.setStatusBarStyle(window, getStatusBarColor(), getNavigationBarColor(), isLightStatusBar(), isLightNavigationBar(), getBackgroundColor());
        }
        // In immersive mode the window is kept focusable, so the name field can take key input.
        if (isFullScreen()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    protected void onSetWindowAttributes(WindowManager.LayoutParams attributes) {
        // The display cutout mode exists only from Android P; on older versions the attributes are
        // passed on unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.onSetWindowAttributes(attributes);
    }

    @Override
    public void updateWindow() {
        super.updateWindow();
    }

    @Override
    protected Drawable getWindowBackground() {
        return new ColorDrawable(getBackgroundColor());
    }

    /**
     * Holds the entity between newInstance and view creation in the activity's store.
     * SubtitleDownloadPanel also reads this class.
     */
    public static class SubtitleViewModel extends ViewModel {
        private ImageEntity entity;

        public ImageEntity getEntity() {
            return entity;
        }

        public void setEntity(ImageEntity entity) {
            this.entity = entity;
        }
    }
}
