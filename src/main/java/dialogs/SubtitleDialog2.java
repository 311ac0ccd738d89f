/*
 * Lists downloadable subtitles for a video and starts a download of the one the user picks.
 * newInstance puts the request, the candidate list and the subtitle style into SubtitleDialog's
 * activity-scoped view model, and onCreateContentView reads them back from the same store, so the
 * fragment carries no arguments of its own. The adapter and the view holders share the outer
 * selectedSubtitle field: tapping a row replaces it and rebinds every row to move the check mark.
 * Download requires a selection; it closes the dialog, shows the subtitle details and hands the
 * job to DownloadManager2. Dismissing while the player activity is in picture-in-picture mode
 * resumes playback.
 */
package dialogs;

import android.app.Activity;
import android.content.DialogInterface;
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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import app.gallery.ui.StoragePaths;
import app.gallery.ui.ViewStyleHelper;

import subtitles.DownloadManager2;

import util.IntentUtils;

import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

import subtitle.SubtitleStyle;

import theme.Theme;
import theme.ThemeManager;

import ui.BaseDialogFragment;

import util.AppContext;
import util.ColorUtils;
import util.ListUtils;
import util.StringUtils;
import util.ToastUtils;

import videoplayer.PlayerManager;

import java.util.ArrayList;
import java.util.List;

public class SubtitleDialog2 extends BaseDialogFragment implements View.OnClickListener {
    private SubtitleRequest request;
    private List<SubtitleInfo> subtitles;
    private SubtitleAdapter adapter;
    private SubtitleInfo selectedSubtitle;
    private SubtitleStyle config;

    public static SubtitleDialog2 newInstance(BActivity activity, SubtitleRequest request, ArrayList<SubtitleInfo> list, SubtitleStyle config) {
        // Uses the activity's ViewModelStore with the application factory, the same pair
        // onCreateContentView uses, so both calls obtain one shared instance.
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()));
        SubtitleDialog.SubtitleViewModel viewModel = viewModelProvider.get(SubtitleDialog.SubtitleViewModel.class);
        viewModel.setSubtitleRequest(request);
        viewModel.setSubtitles(list);
        viewModel.setSubtitleStyle(config);
        return new SubtitleDialog2();
    }

    private void onDialogDismiss(DialogInterface dialogInterface) {
        // Resumes only when the host is a VideoPlayActivity currently in picture-in-picture mode;
        // other hosts and full-screen playback are left as they are.
        if (activity instanceof VideoPlayActivity) {
            if (((VideoPlayActivity) activity).isInPipMode()) {
                PlayerManager.getInstance().playCurrent();
            }
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dialog_subtitle_list, null);
        ViewStyleHelper.applyStyle(view);
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        SubtitleDialog.SubtitleViewModel viewModel = viewModelProvider.get(SubtitleDialog.SubtitleViewModel.class);
        request = viewModel.getSubtitleRequest();
        subtitles = viewModel.getSubtitles();
        config = viewModel.getSubtitleStyle();
        View listContainer = view.findViewById(IdRes.subtitle_list_container);
        RecyclerView recyclerView = view.findViewById(IdRes.subtitle_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new SubtitleAdapter(inflater));
        // With more than five subtitles, the list container height is set to
        // DetailDialog.getDialogWidth(), so a long list scrolls within a fixed area. Five or fewer
        // keep the layout's own height.
        if (ListUtils.size(subtitles) > 5) {
            ViewGroup.LayoutParams params = listContainer.getLayoutParams();
            params.height = DetailDialog.getDialogWidth();
            listContainer.setLayoutParams(params);
        }
        view.findViewById(IdRes.subtitle_cancel).setOnClickListener(this);
        view.findViewById(IdRes.subtitle_download).setOnClickListener(this);
        // Registered on every view creation, so the picture-in-picture check runs however the
        // dialog is closed.
        setDismissListener(dialogInterface -> SubtitleDialog2.this.onDialogDismiss(dialogInterface));
        return view;
    }

    public void showMessage(Activity context, String message) {
        ToastUtils.showToast(context, message);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.subtitle_download) {
            if (selectedSubtitle != null) {
                // Order matters: close this list, show the chosen subtitle's details, start the
                // download into StoragePaths.getSubtitlePath() with the current style, then toast
                // on the activity that AppContext reports as current.
                dismiss();
                DetailDialog.showSubtitleInfo(activity, request, selectedSubtitle);
                DownloadManager2.download(activity, request, selectedSubtitle, StoragePaths.getSubtitlePath(), config);
                showMessage(AppContext.getInstance().getCurrentActivity(), activity.getString(StringIds.subtitle_downloading));
            } else {
                // Without a selection, download only shows a toast and the list stays open.
                ToastUtils.showToast(activity, StringIds.subtitle_not_selected);
            }
        } else if (id == IdRes.subtitle_cancel) {
            dismiss();
        }
    }

    private class SubtitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final ImageView checkView;
        /**
         * The row's current item, replaced on every bind because holders are recycled.
         */
        private SubtitleInfo subtitle;

        public SubtitleViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(IdRes.subtitle_name);
            checkView = itemView.findViewById(IdRes.subtitle_check);
            itemView.setOnClickListener(this);
            Theme theme = ThemeManager.getInstance().getTheme();
            nameView.setTextColor(theme.getBorderColor());
            ImageViewCompat.setImageTintList(checkView, ColorUtils.createTintList(theme.getBorderColor(), theme.getHighlightAccent()));
        }

        /**
         * Builds the name followed by " description,size" and colors only that suffix with the
         * theme border color. For a 5-character name and a 12-character suffix, the span covers
         * positions 5 to 17.
         */
        private CharSequence buildLabel(SubtitleInfo info) {
            String source = info.getName();
            String suffix = " " + info.getDescription() + "," + Formatter.formatFileSize(itemView.getContext(), info.getSize());
            SpannableStringBuilder builder = new SpannableStringBuilder(source + suffix);
            Theme theme = ThemeManager.getInstance().getTheme();
            builder.setSpan(new ForegroundColorSpan(theme.getBorderColor()), source.length(), source.length() + suffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }

        private void updateChecked() {
            // Selected when this row's subtitle matches the shared selection, compared through
            // StringUtils.isEqual.
            checkView.setSelected(StringUtils.isEqual(selectedSubtitle, subtitle));
        }

        @Override
        public void onClick(View view) {
            // A tap on the row that is already selected does nothing. Otherwise every row is
            // notified with the "updateState" payload. Since only the two-argument
            // onBindViewHolder is overridden, each row goes through a full bind that recomputes
            // its check mark.
            if (!StringUtils.isEqual(selectedSubtitle, subtitle)) {
                selectedSubtitle = subtitle;
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
            }
        }

        public void bind(SubtitleInfo info) {
            subtitle = info;
            nameView.setText(buildLabel(info));
            updateChecked();
        }
    }

    private class SubtitleAdapter extends RecyclerView.Adapter<SubtitleViewHolder> {
        private final LayoutInflater inflater;

        public SubtitleAdapter(LayoutInflater layoutInflater) {
            inflater = layoutInflater;
        }

        @Override
        public int getItemCount() {
            // The row count comes from the list loaded out of the view model.
            return ListUtils.size(subtitles);
        }

        @Override
        public void onBindViewHolder(SubtitleViewHolder holder, int position) {
            holder.bind(subtitles.get(position));
        }

        @Override
        public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubtitleViewHolder(inflater.inflate(LayoutIds.item_subtitle, parent, false));
        }
    }
}
