/*
 * The same subtitle download form as SubtitleDownloadDialog2, but built in BaseDialogFragment's
 * createView, without window sizing, system bar setup or button margins of its own. newInstance
 * stores the entity in SubtitleDownloadDialog2's SubtitleViewModel in the activity's store.
 * createView reads it back, fills the name from the entity's file name and shows the saved
 * languages. onClick queues a request, closes, reopens language selection or opens the subtitle
 * site. The active flag stops the dismiss listener from calling playCurrent once a download has
 * been queued.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.lb.country.Language;

import app.privacy.policy.PrivacyLinkSpan;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.gallery.ui.ViewStyleHelper;

import theme.ThemeManager;

import util.EditTextUtil;
import util.Logger;
import util.ToastUtils;

import util.IntentUtils;

import subtitles.DownloadManager2;
import app.subtitle.download.LanguagePreferences;

import ui.BaseDialogFragment;

import videoplayer.PlayerManager;

import java.io.File;
import java.util.List;

public class SubtitleDownloadPanel extends BaseDialogFragment implements View.OnClickListener {
    private EditText nameEdit;
    private ImageEntity entity;
    private List<Language> languages;
    private TextView languageView, siteView;
    /**
     * Set to false once a download is queued; onDismissStopPlayer reads it.
     */
    private boolean active = true;

    public static SubtitleDownloadPanel newInstance(BActivity activity, ImageEntity entity) {
        SubtitleDownloadPanel panel = new SubtitleDownloadPanel();
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()));
        // Uses SubtitleDownloadDialog2's view model class, so this panel and that dialog share one
        // entity slot per activity, and the latest newInstance of either decides what both show.
        viewModelProvider.get(SubtitleDownloadDialog2.SubtitleViewModel.class).setEntity(entity);
        return panel;
    }

    @SuppressLint("StringFormatInvalid")
    private CharSequence createSourceText() {
        // The host string is both the format argument and the search key, so the span follows the
        // host wherever the translated text puts it; if the host is missing, the span starts at 0.
        String text = activity.getResources().getString(StringIds2.subtitle_source_format, "www.opensubtitles.org");
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        PrivacyLinkSpan privacyLinkSpan = new PrivacyLinkSpan(ThemeManager.getInstance().getCurrentTheme().getHighlightAccent());
        privacyLinkSpan.setClickListener(this);
        int start = text.indexOf("www.opensubtitles.org");
        if (start < 0) {
            start = 0;
        }
        builder.setSpan(privacyLinkSpan, start, start + "www.opensubtitles.org".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    private void onDismissStopPlayer(DialogInterface dialog) {
        // Only a VideoPlayActivity in picture-in-picture mode, with no download queued, gets
        // playCurrent.
        if (active && activity instanceof VideoPlayActivity && ((VideoPlayActivity) activity).isInPipMode()) {
            PlayerManager.getInstance().playCurrent();
        }
    }

    private void showLanguages(List<Language> languages) {
        // Example: for English, German and Spanish after a label of "Language", the text is
        // "Language: English,German,Spanish", and the span covers index 10 to the end, so only the
        // names are linked.
        StringBuilder stringBuilder = new StringBuilder(activity.getResources().getString(StringIds2.subtitle_language) + ": ");
        int start = stringBuilder.length();
        // Kept for onClick, which sends this list with the request.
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

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()));
        // If newInstance never ran on this activity, a new empty view model is created here, and
        // the entity is null.
        entity = viewModelProvider.get(SubtitleDownloadDialog2.SubtitleViewModel.class).getEntity();
        View view = LayoutInflater.from(activity).inflate(StringIds.dialog_subtitle_download, null);
        ViewStyleHelper.applyStyle(view);
        siteView = view.findViewById(IdRes.subtitle_source);
        siteView.setMovementMethod(LinkMovementMethod.getInstance());
        siteView.setText(createSourceText());
        languageView = view.findViewById(IdRes.subtitle_language);
        languageView.setMovementMethod(LinkMovementMethod.getInstance());
        nameEdit = view.findViewById(IdRes.subtitle_name);
        EditTextUtil.limitLength(nameEdit, 80);
        // The view is still built and returned after dismiss, so the fields below are set either
        // way.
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
        // Language selection starts from the saved preferences.
        showLanguages(LanguagePreferences.getSelectedLanguages());
        setDismissListener(this::onDismissStopPlayer);
        return view;
    }

    public void openFile(Activity activity, String path) {
        IntentUtils.openWith(activity, path);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.subtitle_download) {
            String editTextValue = EditTextUtil.getText(nameEdit, true);
            // A blank name keeps the panel open and only shows a toast.
            if (TextUtils.isEmpty(editTextValue)) {
                ToastUtils.showToast(activity, StringIds2.subtitle_name_empty);
            } else {
                // The request carries the entity, the languages last passed to showLanguages and
                // the typed name; it is queued together with DetailDialog's subtitle info result.
                SubtitleRequest request = new SubtitleRequest().setEntity(entity).setLanguages(languages).setName(editTextValue).setSource("YOUR_USER_AGENT");
                DownloadManager2.enqueue(activity, request, DetailDialog.showSubtitleInfo(activity, request, null));
                ToastUtils.showToast(activity, StringIds2.subtitle_download_message);
                // Must be cleared before dismiss so that the dismiss listener skips playCurrent.
                active = false;
                dismiss();
            }
        } else if (id == IdRes.subtitle_cancel) {
            dismiss();
        } else if (id == IdRes.subtitle_language) {
            // Passing showLanguages as the callback means the chosen list replaces both the shown
            // text and the list sent on download.
            DetailDialog.showInputDialog(activity, this::showLanguages);
        } else if (id == IdRes.subtitle_source) {
            siteView.setText(siteView.getText());
            Uri content_url = Uri.parse("https://www.opensubtitles.org");
            Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
            // Tags the intent with this app's package so the browser can reuse one window for this
            // app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
            // Errors such as having no browser installed are only logged, and only when logging is
            // enabled.
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                if (Logger.enabled) {
                    Logger.log("Exception", e.toString());
                }
            }
        }
    }
}
