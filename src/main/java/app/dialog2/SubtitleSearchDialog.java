/*
 * Form for starting a subtitle search for one MediaItem. It has a keyword field prefilled with the
 * item's title, a clickable language line and a credits line that links to the subtitle site.
 * Submitting builds a SubtitleRequest, shows SubtitleDownloadDialog in search mode, starts the
 * search and dismisses. Before dismissing, it clears searchSubmitted so onDismiss leaves playback
 * resumption to the progress dialog. The language line opens LanguagePickerDialog, whose confirm
 * posts a SubtitleLanguageEvent back to onSubtitleLanguageChanged; that handler redraws the line
 * and replaces the languages used by the next request.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.mediaplayer.view.commen.AutoClearEditText;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.country.Language;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import app.music.util.EditTextUtil;
import app.playback.PlaybackController;
import app.privacy.policy.PrivacyLinkSpan;
import app.resources.LayoutRes;
import app.resources.ResourceIdsG;
import app.resources.StringRes;
import app.subtitle.download.LanguagePreferences;
import app.subtitle.download.SubtitleTasks;
import org.greenrobot.eventbus.EventBus;
import events.SubtitleLanguageEvent;
import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;
import utils.InputUtils;
import util.Logger;
import util.ToastUtils;
import util.IntentUtils;

public class SubtitleSearchDialog extends com.prisario.music.activity.base.BaseDialogFragment implements View.OnClickListener, ThemeApplier {
    private MediaItem mediaItem;
    private TextView websiteView;
    private TextView languageView;
    private AutoClearEditText keywordEdit;
    private List<Language> languages;
    /**
     * True by default, so cancelling or pressing back resumes paused video on dismiss; only a
     * successful submit clears it.
     */
    private boolean searchSubmitted = true;

    @SuppressLint("StringFormatInvalid")
    private CharSequence buildCreditsText() {
        String text = getContext().getResources().getString(StringRes.subtitleSourceCredit, "www.opensubtitles.org");
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        PrivacyLinkSpan opensubtitles = new PrivacyLinkSpan(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        opensubtitles.setClickListener(this);
        int start = 0;
        // Looks for the host name inside the localized text; if it is missing, the span falls back
        // to starting at index 0.
        int offset = text.indexOf("www.opensubtitles.org");
        if (offset >= 0) {
            start = offset;
        }
        // 21 is the length of the host name string, so the link span covers exactly that name.
        ssb.setSpan(opensubtitles, start, start + 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }

    public static SubtitleSearchDialog newInstance(MediaItem mediaItem) {
        SubtitleSearchDialog dialog = new SubtitleSearchDialog();
        Bundle args = new Bundle();
        args.putParcelable("video", mediaItem);
        dialog.setArguments(args);
        return dialog;
    }

    public void openUrl(Activity ac, String url) {
        IntentUtils.open(ac, url);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setLinkTextColor(theme.getThemeColor());
            InputUtils.setLineColors(editText, Color.WHITE, theme.getThemeColor());
            EditTextUtil.setCursorColor(editText, theme.getThemeColor());
            return true;
        } else if ("dialogView".equals(tag) && view instanceof TextView) {
            ((TextView) view).setTextColor(Color.WHITE);
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIdsG.resourceIdUpperQ) {
            String query = InputUtils.getText(keywordEdit, true);
            // An empty query shows a toast and keeps the dialog open.
            if (TextUtils.isEmpty(query)) {
                ToastUtils.show(activity, StringRes.inputEmpty);
                return;
            }
            SubtitleRequest request = new SubtitleRequest()
                    .setMediaItem(mediaItem)
                    .setLanguages(languages)
                    .setQuery(query)
                    .setSourceName("YOUR_APP_ID");
            // showNow commits at once, so the progress dialog is added before the search task
            // starts.
            SubtitleDownloadDialog.newInstance(request, null).showNow(getHostFragmentManager(), null);
            SubtitleTasks.searchSubtitles(request);
            openUrl(activity, getString(StringRes.subtitleSearchUrl));
            // Cleared before dismissing so onDismiss skips resuming playback while the search is
            // pending.
            searchSubmitted = false;
            dismissAllowingStateLoss();
        } else if (id == ResourceIdsG.resourceIdUpperP) {
            dismissAllowingStateLoss();
        } else if (id == ResourceIdsG.resourceIdUpperC4) {
            // The picker's result comes back through EventBus to onSubtitleLanguageChanged, not
            // through a return value.
            LanguagePickerDialog.newInstance().show(getHostFragmentManager(), null);
            languageView.setText(languageView.getText());
        } else if (id == ResourceIdsG.resourceIdUpperK4) {
            websiteView.setText(websiteView.getText());
            Uri uri = Uri.parse("https://www.opensubtitles.org");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Passing the package name as the browser application id lets the browser reuse one
            // window for this app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
            // If no activity can handle the link, the exception is logged in debug builds only.
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Logger.log("Exception", e.toString());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mediaItem = (MediaItem) getArguments().getParcelable("video");
        View root = inflater.inflate(LayoutRes.dialogSubtitleSearch, null);
        // The website and language texts carry clickable spans that report to onClick
        websiteView = (TextView) root.findViewById(ResourceIdsG.resourceIdUpperK4);
        websiteView.setMovementMethod(LinkMovementMethod.getInstance());
        websiteView.setText(buildCreditsText());
        languageView = root.findViewById(ResourceIdsG.resourceIdUpperC4);
        languageView.setMovementMethod(LinkMovementMethod.getInstance());
        keywordEdit = root.findViewById(ResourceIdsG.resourceIdUpperB4);
        // Keywords are capped at 80 characters, which also applies to the prefilled title.
        InputUtils.setMaxLength(keywordEdit, 80);
        keywordEdit.setText(mediaItem.getTitle());
        root.findViewById(ResourceIdsG.resourceIdUpperP).setOnClickListener(this);
        root.findViewById(ResourceIdsG.resourceIdUpperQ).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(root, this);
        // The initial language line is drawn through the same handler that events use, before this
        // dialog registers for them.
        onSubtitleLanguageChanged(new SubtitleLanguageEvent(LanguagePreferences.getSelectedLanguages()));
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Playback resumes only when no search was submitted and the video activity has its
        // overlay hidden.
        if (searchSubmitted) {
            if (activity instanceof VideoPlayActivity && ((VideoPlayActivity) activity).isHideOverlay()) {
                PlaybackController.getInstance().resumePlayback();
            }
        }
    }

    /**
     * Uses the default thread mode, so the handler runs on the posting thread; the picker posts
     * from a click on the main thread.
     */
    @Subscribe
    public void onSubtitleLanguageChanged(SubtitleLanguageEvent event) {
        String prefix = getContext().getResources().getString(StringRes.subtitleLanguage) + ": ";
        // The span starts after the label, so only the names are clickable. For example, with the
        // label "Language: " (10 characters) and English and French chosen, the text is "Language:
        // English,French" and the span runs from 10 to 24.
        int start = prefix.length();
        languages = event.getLanguages();
        // With an empty list, the text is only the label and the span has zero length.
        for (int i = 0; i < languages.size(); i++) {
            prefix += languages.get(i).getName();
            if (i != languages.size() - 1) {
                prefix += ",";
            }
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(prefix);
        PrivacyLinkSpan opensubtitles = new PrivacyLinkSpan(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        opensubtitles.setClickListener(this);
        ssb.setSpan(opensubtitles, start, prefix.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        languageView.setText(ssb);
    }
}
