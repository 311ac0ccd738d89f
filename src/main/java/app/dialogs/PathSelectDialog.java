/*
 * Lets the user pick a skin from a horizontal RecyclerView of image paths inside an AlertDialog,
 * applying each tap through ThemeManager at once as a live preview. show() records the current
 * skin path and style index, builds the path list on an IO thread, and posts the refill back to
 * the main thread. The list instance is shared with the adapter and refilled in place. On dismiss,
 * the recorded path and index are restored if the skin changed and confirmed is not set. Only the
 * textView2 click sets confirmed.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ijoysoftlib.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.material.R;
import com.prisario.base.activity.BActivity;

import app.concurrent.ThreadPools;
import app.browser.storage.BrowserDatabase;
import app.browser.util.BrowserUtils2;
import app.browser.util.ModeUtils;

import layout.LayoutUtils;

import util.BitFlagUtil;
import app.util2.DensityUtils;
import util.MainThreadExecutor;
import app.util.StatusBarUtils;

import theme.ThemeManager;

import app.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class PathSelectDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private final Context context;
    private final AlertDialog dialog;
    private final Window window;
    private View rootView, contentView;
    private RecyclerView pathList;
    private PathAdapter adapter;
    private List<String> paths;
    /**
     * Position of the row whose path matches the current skin; bind updates it and the row click
     * handler reads it to ignore taps on that row.
     */
    private int selectedIndex;
    /**
     * Snapshot taken in show(); onDismiss restores it when the choice is not confirmed.
     */
    private String originalPath;
    private int originalIndex;
    /**
     * Cleared at the end of every dismiss, so each showing starts unconfirmed.
     */
    private boolean confirmed;
    private DismissListener dismissListener;
    private ConfirmListener confirmListener;

    public PathSelectDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.style7f130119);
        // createView runs before the dialog exists and assigns rootView and contentView, which the
        // window styling below depends on.
        builder.setView(createView());
        dialog = builder.create();
        dialog.setOnDismissListener(this);
        window = dialog.getWindow();
        // With no window, all styling is skipped and show() later returns early.
        if (window != null) {
            window.setDimAmount(0.18f);
            // A transparent window background lets the content view's own drawable act as the
            // panel background.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setWindowAnimations(R.style.style7f130343);
            int backgroundColor = ThemeManager.getInstance().getBackgroundColor();
            boolean isNightOpen = ThemeManager.getInstance().loadNightMode();
            StatusBarUtils.makeTransparent(window);
            StatusBarUtils.setStatusBarColor(window, backgroundColor, !isNightOpen);
            LayoutUtils.applyTint(rootView, backgroundColor);
            contentView.setBackgroundResource(isNightOpen ? R.drawable.drawable7f080437 : R.drawable.drawable7f080435);
        }
    }

    @SuppressLint("InflateParams")
    private View createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_path_select, null);
        contentView = rootView.findViewById(R.id.content);
        initViews(rootView);
        applyTheme();
        return rootView;
    }

    private void initViews(View rootView) {
        // Root clicks fall into the final branch of onClick and dismiss. Content clicks hit the
        // early return, so taps inside the panel keep it open.
        this.rootView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        pathList = rootView.findViewById(R.id.pathList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pathList.setLayoutManager(layoutManager);
        adapter = new PathAdapter(context);
        // The adapter holds this same list instance; loadPaths refills it with clear and addAll
        // rather than replacing it.
        paths = new ArrayList<>();
        adapter.setItems(paths);
        pathList.setAdapter(adapter);
        rootView.findViewById(R.id.id7f0a07db).setOnClickListener(this);
        TextView textView1 = rootView.findViewById(R.id.resourceIdLowerV);
        textView1.setOnClickListener(this);
        BrowserUtils2.setDimTextStyle(textView1);
        TextView textView2 = rootView.findViewById(R.id.textView2);
        textView2.setOnClickListener(this);
        BrowserUtils2.setBrightTextStyle(textView2);
    }

    /**
     * Rows are rebound first. The loop keeps the last matching index, and with no match it scrolls
     * to 0; for example, paths [a, b, c] with current skin b scrolls to 1.
     */
    private void updateSelection() {
        adapter.notifyDataSetChanged();
        int position = 0;
        for (int i = 0; i < paths.size(); i++) {
            if (ThemeManager.getInstance().getSkinPath().equals(paths.get(i))) {
                position = i;
            }
        }
        pathList.scrollToPosition(position);
    }

    /**
     * The order is defaults, presets, custom skins from the database (added without the prefix),
     * then extras. The row click handler relies on this order: with 3 defaults and 4 presets,
     * positions 3 to 6 are the presets.
     */
    private void loadPaths() {
        List<String> loaded = new ArrayList<>();
        for (String name : ThemeManager.getInstance().getStyleConfig().defaultSkins) {
            loaded.add(ThemeManager.getInstance().getStyleConfig().skinPrefix + name);
        }
        for (String name : ThemeManager.getInstance().getStyleConfig().presetSkins) {
            loaded.add(ThemeManager.getInstance().getStyleConfig().skinPrefix + name);
        }
        loaded.addAll(BrowserDatabase.getInstance().getCustomSkins());
        for (String name : ThemeManager.getInstance().getStyleConfig().extraSkins) {
            loaded.add(ThemeManager.getInstance().getStyleConfig().skinPrefix + name);
        }
        // The list refill, refresh and scroll must happen on the main thread, since RecyclerView
        // may only be touched there.
        MainThreadExecutor.getInstance().post(() -> {
            paths.clear();
            paths.addAll(loaded);
            updateSelection();
        });
    }

    private void loadPathsAsync() {
        // Runs the build, including the database read, on the IO executor; only the list swap goes
        // to the main thread.
        ThreadPools.getIoExecutor().execute(this::loadPaths);
    }

    public void applyTheme() {
        ThemeManager.getInstance().applyViewTheme(rootView);
    }

    /**
     * The window is stretched and anchored to the bottom. In landscape the content gets a fixed
     * 242dp height and a dimension-based width; in portrait only the width changes, to match
     * parent.
     */
    public void updateLayout(Configuration configuration) {
        Window window = this.window;
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);

            ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                contentParams.height = DensityUtils.dpToPx(context, 242f);
                contentParams.width = context.getResources().getDimensionPixelOffset(R.dimen.dimen7f0700e3);
            } else {
                contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            contentView.setLayoutParams(contentParams);
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks on the panel itself are swallowed so they do not dismiss the dialog.
        if (id == R.id.content) {
            return;
        }
        if (id == R.id.id7f0a07db) {
            // The confirm callback runs before dismissal, so it sees the skin as it stands before
            // onDismiss checks confirmed.
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            dialog.dismiss();
        } else if (id == R.id.resourceIdLowerV) {
            dialog.dismiss();
        } else if (id == R.id.textView2) {
            confirmed = true;
            dialog.dismiss();
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The external listener is told first, then the preview is reverted. That happens only
        // when the current path differs from the snapshot and no confirm click set the flag.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
        if (!confirmed && !ThemeManager.getInstance().getSkinPath().equals(originalPath)) {
            ThemeManager.getInstance().setSkinPath(originalPath);
            ThemeManager.getInstance().setStyleIndex(originalIndex);
        }
        confirmed = false;
    }

    public void show() {
        // Returning while already showing also keeps a second call from overwriting the snapshot
        // with a previewed skin.
        if (window == null || dialog == null || dialog.isShowing()) {
            return;
        }
        View decorView = window.getDecorView();
        int uiVisibility = decorView.getSystemUiVisibility();
        // The config flag decides whether the immersive and fullscreen bits are added to or
        // removed from the dialog's decor view.
        if (AppConfig.getInstance().getConfig().lightStatusBar) {
            uiVisibility = BitFlagUtil.addFlag(uiVisibility, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            uiVisibility = BitFlagUtil.removeFlag(uiVisibility, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        decorView.setSystemUiVisibility(uiVisibility);

        // The snapshot is taken before any preview can change the skin, giving onDismiss its
        // baseline.
        originalPath = ThemeManager.getInstance().getSkinPath();
        originalIndex = ThemeManager.getInstance().getStyleIndex();
        loadPathsAsync();
        dialog.show();
        Configuration configuration = context.getResources().getConfiguration();
        // Layout is applied after dialog.show(), using the current resource configuration.
        updateLayout(configuration);
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialogInterface);
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Displays the shared path list; setItems must be called before the RecyclerView asks for the
     * count, which initViews does before setAdapter.
     */
    private class PathAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private List<String> items;

        PathAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((PathViewHolder) viewHolder).bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PathViewHolder(LayoutInflater.from(context).inflate(R.layout.dialog_path_select_0127, viewGroup, false));
        }
    }

    private class PathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AppCompatImageView image;
        private final TextView text;
        private final View select;
        private String path = "";

        PathViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iconView);
            select = view.findViewById(R.id.checkView);
            text = view.findViewById(com.google.android.flexbox.R.id.text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Tapping the row that is already selected does nothing.
            int position = getAdapterPosition();
            if (selectedIndex == position) {
                return;
            }
            // The skin is applied immediately as a preview; whether it is kept depends on
            // confirmed at dismiss time.
            ThemeManager.getInstance().setSkinPath(path);
            // Preset skins store their index; any other skin uses 999
            if (position >= ThemeManager.getInstance().getStyleConfig().defaultSkins.length
                    && position < ThemeManager.getInstance().getStyleConfig().defaultSkins.length + ThemeManager.getInstance().getStyleConfig().presetSkins.length) {
                // Only the preset range gets a real index. With 2 defaults and 3 presets, position
                // 3 gives index 1, while positions 0, 1 and 5 give 999.
                ThemeManager.getInstance().setStyleIndex(position - ThemeManager.getInstance().getStyleConfig().defaultSkins.length);
            } else {
                ThemeManager.getInstance().setStyleIndex(999);
            }
            // Rebinding every row moves the check mark, and applyTheme repaints the dialog's own
            // views with the new skin.
            adapter.notifyDataSetChanged();
            applyTheme();
        }

        void bind(String path) {
            this.path = path;
            int mode = ModeUtils.getCurrentMode();
            // In modes 1, 3 and 4 only the first row shows a text label and background; every
            // other row, and every row in other modes, has both cleared.
            if (mode == 1 || mode == 3 || mode == 4) {
                if (getLayoutPosition() == 0) {
                    text.setVisibility(View.VISIBLE);
                    text.setText(BrowserUtils2.getStringResource(getLayoutPosition()));
                    image.setBackgroundResource(R.drawable.drawable7f080411);
                } else {
                    text.setVisibility(View.GONE);
                    image.setBackground(null);
                }
            } else {
                text.setVisibility(View.GONE);
                image.setBackground(null);
            }

            // Thumbnails load only while the host activity is alive. They are decoded at a quarter
            // of the configured thumb size, so a 400 by 600 thumb loads at 100 by 150.
            if (context instanceof BaseActivity && !((BaseActivity) context).isDestroyed()) {
                BActivity activity = (BaseActivity) context;
                Glide.with(activity).load(path)
                        .override(ThemeManager.getInstance().getStyleConfig().thumbWidth / 4, ThemeManager.getInstance().getStyleConfig().thumbHeight / 4)
                        .placeholder(R.drawable.drawable7f0803e8).error(R.drawable.drawable7f0803e8)
                        .priority(Priority.HIGH).centerCrop().dontAnimate().into(image);
            }
            // Binding also updates selectedIndex, so it tracks the position of the bound row that
            // matches the current skin.
            boolean selected = path.equals(ThemeManager.getInstance().getSkinPath());
            if (selected) {
                selectedIndex = getLayoutPosition();
            }
            select.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
