/*
 * Lets the user pick one subtitle from a list passed in through arguments, then starts its
 * download. onCreateView unpacks the request and list, fills a RecyclerView, and wires both
 * buttons. The adapter and view holders share the dialog's selectedSubtitle field. Tapping a row
 * replaces that selection and rebinds every row so that only the matching icon is selected. OK
 * requires a selection, closes this dialog, opens a download dialog and starts the download; on
 * dismissal, playback resumes if the video player's overlay is hidden.
 */
package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.IntentUtils;
import app.music.util.AudioFileChecker;
import app.playback.PlaybackController;
import app.resources.LayoutRes;
import app.resources.ResourceIdsG;
import app.resources.StringRes;
import app.subtitle.download.SubtitleTasks;
import theme.Theme;
import theme.ThemeManager;
import util.ColorUtils;
import app.music.util.DialogFactory;
import util.ListUtils;
import util.ObjectUtils;
import util.ScreenUtils;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.video.VideoPlayActivity;

import java.util.ArrayList;
import java.util.List;

public class SubtitleDialog extends BaseDialogFragment implements View.OnClickListener {
    private SubtitleRequest request;
    private List<SubtitleInfo> subtitleList;
    private SubtitleInfo selectedSubtitle;
    private SubtitleAdapter adapter;

    /**
     * Stores values under "request" and "list", the keys onCreateView reads back.
     */
    public static SubtitleDialog newInstance(SubtitleRequest request, ArrayList<SubtitleInfo> subtitleList) {
        SubtitleDialog dialog = new SubtitleDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", request);
        bundle.putParcelableArrayList("list", subtitleList);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void openExternal(Activity activity, String url) {
        IntentUtils.open(activity, url);
    }

    /**
     * Fewer than 5 subtitles let the dialog wrap its content. Five or more cap it at 80% of the
     * screen height, e.g. 2000 px gives 1600. Reads adapter, which onCreateView assigns.
     */
    @Override
    protected int getDialogHeight(Configuration configuration) {
        if (adapter.getItemCount() < 5) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return (int) (ScreenUtils.getScreenHeight(activity) * 0.8f);
    }

    @Override
    protected Drawable getDialogBackground() {
        // The labels are forced white (interpretTag), so the panel is dark.
        return new ColorDrawable(0xFF212121);
    }

    /**
     * Used by applyTheme in onCreateView: TextViews tagged "dialogView" are set to white whatever
     * the theme; other tags go to the base class.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogView".equals(tag) && view instanceof TextView) {
            ((TextView) view).setTextColor(Color.WHITE);
            return true;
        }

        return super.interpretTag(theme, tag, view);
    }

    /**
     * OK with nothing selected shows a message and keeps the dialog open. Otherwise this dialog
     * closes, the download dialog is added and committed at once, and only then does the download
     * start and a notice appear. Cancel just closes the dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIdsG.dialog_button_ok) {
            if (selectedSubtitle == null) {
                DialogFactory.showMessage(activity, StringRes.subtitle_not_selected);
                return;
            }

            dismissAllowingStateLoss();
            SubtitleDownloadDialog downloadDialog = SubtitleDownloadDialog.newInstance(request, selectedSubtitle);
            activity.getSupportFragmentManager().beginTransaction().add(downloadDialog, null).commitNowAllowingStateLoss();

            SubtitleTasks.downloadSubtitle(request, selectedSubtitle, AudioFileChecker.getInstance());
            DialogFactory.showMessage(activity, StringRes.subtitle_downloading);
        } else if (id == ResourceIdsG.dialog_button_cancel) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values must be set before the adapter and the click handler use them.
        subtitleList = getArguments().getParcelableArrayList("list");
        request = getArguments().getParcelable("request");

        View view = inflater.inflate(LayoutRes.dialog_subtitle_list, null);

        RecyclerView recyclerView = view.findViewById(ResourceIdsG.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new SubtitleAdapter(inflater));
        view.findViewById(ResourceIdsG.dialog_button_ok).setOnClickListener(this);
        view.findViewById(ResourceIdsG.dialog_button_cancel).setOnClickListener(this);
        // Runs after all views are built, so interpretTag reaches the tagged labels.
        ThemeManager.getInstance().applyTheme(view, this);
        return view;
    }

    /**
     * Resumes playback only when the host is the video player and its overlay is hidden; other
     * hosts are left alone.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (activity instanceof VideoPlayActivity && ((VideoPlayActivity) activity).isHideOverlay()) {
            PlaybackController.getInstance().resumePlayback();
        }
    }

    /**
     * Reads the dialog's subtitleList directly, so rows mirror that list as it was unpacked in
     * onCreateView.
     */
    private class SubtitleAdapter extends RecyclerView.Adapter<SubtitleViewHolder> {
        private LayoutInflater inflater;

        public SubtitleAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(subtitleList);
        }

        @Override
        public void onBindViewHolder(SubtitleViewHolder holder, int position) {
            holder.bind(subtitleList.get(position));
        }

        @Override
        public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubtitleViewHolder(inflater.inflate(LayoutRes.dialog_subtitle_item, parent, false));
        }
    }

    /**
     * Each holder keeps the item it was last bound to and compares it with the dialog-wide
     * selection to set its icon.
     */
    private class SubtitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private ImageView selectedIcon;
        private SubtitleInfo subtitleInfo;

        public SubtitleViewHolder(View view) {
            super(view);
            nameView = view.findViewById(ResourceIdsG.subtitle_item_name);
            selectedIcon = view.findViewById(ResourceIdsG.subtitle_item_select);
            view.setOnClickListener(this);

            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            // Same color as the detail span in buildLabel. The icon's tint list pairs it with the
            // theme color, keyed by the selected state that updateSelected sets.
            nameView.setTextColor(0xb3ffffff);
            ImageViewCompat.setImageTintList(selectedIcon, ColorUtils.createColorStateList(0xb3ffffff, theme.getThemeColor()));
        }

        /**
         * The label is name + " " + description + "," + formatted size. The color span starts at
         * name.length(), so it covers exactly the appended details and not the name.
         */
        private CharSequence buildLabel(SubtitleInfo subtitleInfo) {
            String name = subtitleInfo.getName();
            String info = " " + subtitleInfo.getDescription() + "," + Formatter.formatFileSize(itemView.getContext(), subtitleInfo.getSize());
            SpannableStringBuilder builder = new SpannableStringBuilder(name + info);
            builder.setSpan(new ForegroundColorSpan(0xb3ffffff), name.length(), name.length() + info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }

        private void updateSelected() {
            selectedIcon.setSelected(ObjectUtils.equalsSafe(selectedSubtitle, subtitleInfo));
        }

        /**
         * Tapping the current selection does nothing, so a choice cannot be cleared. A new choice
         * notifies every row with an "updateState" payload. Only the two-argument onBindViewHolder
         * is overridden, so each row gets a full bind that refreshes its icon.
         */
        @Override
        public void onClick(View v) {
            if (!ObjectUtils.equalsSafe(selectedSubtitle, subtitleInfo)) {
                selectedSubtitle = subtitleInfo;
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
            }
        }

        /**
         * The item is stored before updateSelected, which compares against it.
         */
        public void bind(SubtitleInfo subtitleInfo) {
            this.subtitleInfo = subtitleInfo;
            nameView.setText(buildLabel(subtitleInfo));
            updateSelected();
        }
    }
}
