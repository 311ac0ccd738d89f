/*
 * Lets the user choose the browser skin from a grid that shows the built-in skins first and then
 * the custom skins stored in BrowserDatabase. Tapping a tile stores its path and index in
 * ThemeManager. The add button opens an image picker when storage permission is held, and the
 * picked image goes to CropImageActivity, whose output file under SKIN_DIR becomes a new custom
 * skin. Long-pressing a custom skin opens a menu to apply or delete it. loadSkins rebuilds the
 * list in the background after data loading, after a crop and after a delete, and the adapter
 * shares the activity's skinPaths list.
 */
package com.prisario.common.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.firebase.R;
import com.prisario.browser.util.BrowserUtil;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.CommonDialog;

import core.common.base.helper.PageHelper;
import core.common.base.util.task.AsyncTaskHelper;
import com.prisario.ffmpegtrimlib.ffmpeg.BackgroundTask;
import core.common.base.util.task.PostExecuteCallback;
import core.common.base.util.task.ProgressPublisher;
import theme.ThemeManager;
import core.module.browser.data.BrowserDatabase;
import core.module.common.dialog.MenuDialog;
import app.browser.util.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends WebBaseActivity
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Computed once, when the class loads, from the external storage root. Crop outputs are named
     * by appending the current time in milliseconds to this path.
     */
    public static final String SKIN_DIR =
        Environment.getExternalStorageDirectory().getPath() + "/WebBrowser/CustomSkin/fast.private.secure.browser/";

    private Toolbar toolbar;
    private GridView gridView;
    private ThemeGridAdapter adapter;
    private MenuDialog menuDialog;
    /**
     * Grid position of the most recent long-pressed tile. The menu handlers read skinPaths at this
     * position.
     */
    private int selectedPosition;
    private List<String> skinPaths;
    /**
     * Set just before the crop screen is started and read when its result arrives with request
     * code 1101.
     */
    private String cropOutputPath;

    @Override
    protected int getLayoutId() {
        return 2131558442;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        PageHelper.setSubPage(true);
        toolbar = (Toolbar) findViewById(2131362654);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(2131362436).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With storage permission held, the picker opens with request code 1100, whose
                // result onActivityResult handles. Without it, permission is requested instead.
                if (PermissionHelper.hasStoragePermission(ThemeActivity.this)) {
                    BrowserUtil.openImagePicker(ThemeActivity.this, 1100);
                } else {
                    PermissionHelper.requestStoragePermission(ThemeActivity.this, 1);
                }
            }
        });
        gridView = (GridView) findViewById(2131362653);
        // The column count comes from the theme config and is applied again in
        // onConfigurationChanged.
        gridView.setNumColumns(ThemeManager.getInstance().getThemeConfig().getColumnCount());
        adapter = new ThemeGridAdapter(getLayoutInflater());
        // An empty list is set first because getCount calls size() with no null check, and the
        // grid may ask for a count before loadSkins delivers any paths.
        skinPaths = new ArrayList<>();
        adapter.setPaths(skinPaths);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    protected void loadData() {
        super.loadData();
        loadSkins();
    }

    /**
     * Builds the full path list in the background. Each built-in skin name is joined to
     * skinPathPrefix, and the custom skin paths from the database follow, which is why built-in
     * skins sit at positions 0 to builtinSkins.length minus 1. A missing target or any exception
     * yields null.
     */
    private void loadSkins() {
        AsyncTaskHelper.Builder builder = AsyncTaskHelper.with(this);
        builder.setBackgroundTask(new BackgroundTask<ThemeActivity, Void, Void, List<String>>() {
            @Override
            public List<String> doInBackground(ThemeActivity target, ProgressPublisher<Void> publisher, Void... params) {
                if (target == null) {
                    return null;
                }
                try {
                    List<String> list = new ArrayList<>();
                    for (String s : ThemeManager.getInstance().getThemeConfig().builtinSkins) {
                        list.add(ThemeManager.getInstance().getThemeConfig().skinPathPrefix + s);
                    }
                    list.addAll(BrowserDatabase.getInstance().getCustomSkins());
                    return list;
                } catch (Exception e) {
                    return null;
                }
            }
        });
        builder.setPostExecute(new PostExecuteCallback<ThemeActivity, List<String>>() {
            @Override
            public void onPostExecute(ThemeActivity target, List<String> skinPaths) {
                // A null or empty result is ignored, so the grid keeps its current list.
                if (target != null && skinPaths != null && skinPaths.size() != 0) {
                    // Clears the old list, then points both the activity field and the adapter at
                    // the new list object so they keep sharing one list.
                    target.skinPaths.clear();
                    target.skinPaths = skinPaths;
                    target.adapter.setPaths(target.skinPaths);
                    target.adapter.notifyDataSetChanged();
                }
            }
        });
        builder.execute();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 3002 is handled here. Granting opens the picker, and denial shows the
        // settings dialog that PermissionHelper builds.
        if (requestCode == 3002) {
            BrowserUtil.openImagePicker(this, 1100);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 3002) {
            CommonDialog.show(this, PermissionHelper.createSettingsDialog(this, 1));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3003 opens the picker if storage permission is now held, 1100 receives the
        // picked image and starts the crop, and 1101 receives the crop result.
        switch (requestCode) {
            case 3003:
                if (PermissionHelper.hasStoragePermission(this)) {
                    BrowserUtil.openImagePicker(this, 1100);
                }
                break;
            case 1100:
                if (data != null) {
                    // If no file path can be resolved from the returned Uri, a toast is shown and
                    // the method stops before any file or directory is created.
                    String imagePath = BrowserUtil.getPathFromUri(this, data.getData());
                    if (TextUtils.isEmpty(imagePath)) {
                        ToastUtil.show(this, com.prisario.browser.R.string.string7f110205);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // Each crop gets its own file name, as long as two crops do not start in the
                    // same millisecond.
                    cropOutputPath = SKIN_DIR + System.currentTimeMillis();
                    File skinDir = new File(SKIN_DIR);
                    // The directory is created on demand. If mkdirs fails, the method returns
                    // without starting the crop, and cropOutputPath stays set.
                    if (!skinDir.exists()) {
                        if (!skinDir.mkdirs()) {
                            return;
                        }
                    }
                    // The crop screen receives the output file's Uri in the "output" extra and the
                    // picked image as its data, and reports back with request code 1101.
                    bundle.putParcelable("output", Uri.fromFile(new File(cropOutputPath)));
                    Intent intent = new Intent(this, CropImageActivity.class);
                    intent.putExtras(bundle);
                    intent.setData(data.getData());
                    startActivityForResult(intent, 1101);
                }
                break;
            case 1101:
                if (resultCode == RESULT_OK) {
                    // On success the new file is recorded as a custom skin and applied at once
                    // with the custom index 999, and then the grid is reloaded so the new tile
                    // appears.
                    BrowserDatabase.getInstance().addCustomSkin(cropOutputPath);
                    ThemeManager.getInstance().setSkinPath(cropOutputPath);
                    ThemeManager.getInstance().setSkinIndex(999);
                    loadSkins();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gridView != null) {
            gridView.setNumColumns(ThemeManager.getInstance().getThemeConfig().getColumnCount());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Index follows grid position for built-in skins, which come first in the list; custom
        // skins use 999.
        ThemeManager.getInstance().setSkinPath(skinPaths.get(position));
        ThemeManager.getInstance().setSkinIndex(
            position < ThemeManager.getInstance().getThemeConfig().builtinSkins.length ? position : 999);
        // Redraws every tile so the check mark moves to the newly chosen path.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Built-in skins cannot be changed or deleted
        if (position < ThemeManager.getInstance().getThemeConfig().builtinSkins.length) {
            return false;
        }
        selectedPosition = position;
        showSkinMenu();
        return true;
    }

    /**
     * Holds the three views of a grid tile. It is stored as the tile's tag, so a recycled tile
     * reuses the lookups.
     */
    private static class ThemeViewHolder {
        private AppCompatImageView preview;
        private AppCompatImageView selectedIcon;
        private TextView label;

        ThemeViewHolder(View view) {
            this.preview = (AppCompatImageView) view.findViewById(2131362698);
            this.selectedIcon = (AppCompatImageView) view.findViewById(2131362518);
            this.label = (TextView) view.findViewById(R.id.text);
        }
    }

    private class ThemeGridAdapter extends BaseAdapter {
        private List<String> paths;
        private LayoutInflater inflater;

        ThemeGridAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setPaths(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public int getCount() {
            // There is no null check, so setPaths must receive a list before the grid asks for a
            // count. initViews does this.
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThemeViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(2131558542, null);
                holder = new ThemeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ThemeViewHolder) convertView.getTag();
            }
            // Each call hides the label and clears the preview background, because a recycled tile
            // may still carry state from another position.
            holder.label.setVisibility(View.GONE);
            holder.preview.setBackground(null);
            String path = paths.get(position);
            // Glide loads the preview from the tile's path at high priority.
            Glide.with(ThemeActivity.this)
                .load(path)
                .V(2131231106)
                .k(2131231106)
                .priority(Priority.HIGH)
                .e()
                .i()
                .into(holder.preview);
            // The check icon shows on tiles whose path equals ThemeManager's current skin path and
            // is hidden on all others.
            holder.selectedIcon.setVisibility(path.equals(ThemeManager.getInstance().getSkinPath()) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * The menu dialog is created once and reused. Its listener reads selectedPosition when an
     * entry is chosen, so it acts on the latest long-pressed tile.
     */
    private void showSkinMenu() {
        if (menuDialog == null) {
            menuDialog = new MenuDialog(this, new int[] { com.prisario.browser.R.string.string7f1101f9, com.prisario.browser.R.string.string7f1100b3 });
            menuDialog.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position) {
                    switch (position) {
                        case 1:
                            // Deletes the custom skin. If it was the current skin, the configured
                            // default skin path and index are restored, and then loadSkins
                            // rebuilds the grid.
                            BrowserDatabase.getInstance().deleteCustomSkin(skinPaths.get(selectedPosition));
                            if (skinPaths.get(selectedPosition).equals(ThemeManager.getInstance().getSkinPath())) {
                                ThemeManager.getInstance().setSkinPath(ThemeManager.getInstance().getThemeConfig().defaultSkin);
                                ThemeManager.getInstance().setSkinIndex(ThemeManager.getInstance().getThemeConfig().defaultSkinIndex);
                            }
                            loadSkins();
                            break;
                        case 0:
                            // Applies the long-pressed custom skin with index 999 and redraws the
                            // tiles to move the check mark.
                            ThemeManager.getInstance().setSkinPath(skinPaths.get(selectedPosition));
                            ThemeManager.getInstance().setSkinIndex(999);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
            });
        }
        menuDialog.show();
    }
}
