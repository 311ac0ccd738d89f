/*
 * Shows the result of an export: a thumbnail, duration, size and path, plus a four-column grid of
 * share targets. open passes the path and duration as extras, and bindView reads them back and
 * wires the grid. A tapped item's title selects an app package; known titles share directly to
 * that app, and any other title opens the system chooser through a content URI. Subclasses can
 * change the MIME type, the title-to-package mapping and the item list.
 */
package com.prisario.ffmpegtrimlib.convertmp3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.ffmpegtrimlib.util.TimeUtils;
import com.prisario.ffmpegtrimlib.util.Utils;
import com.prisario.ffmpegtrimlib.view.EditItem;
import com.prisario.ffmpegtrimlib.view.ShareAdapter;
import com.prisario.ffmpegtrimlib.view.ShareUtils;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;

import resources.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.ClickUtils;

public class ExportSuccessActivity extends BaseActivity implements View.OnClickListener {

  /**
   * The extra keys must match the ones bindView reads. A missing duration later reads as 0.
   */
  public static void open(Context context, String path, long duration) {
    Intent intent = new Intent(context, ExportSuccessActivity.class);
    intent.putExtra("FilePath", path);
    intent.putExtra("FileDuration", duration);
    context.startActivity(intent);
  }
  protected String mFilePath;
  protected ImageView mVideoPreview;

  protected final List<EditItem> mEditItems = new ArrayList<>();

  @Override
  protected void bindView(View view, Bundle savedInstanceState) {
    CustomToolbarLayout toolbarLayout = findViewById(R.id.toolbar_layout);
    toolbarLayout.setupToolbar(ExportSuccessActivity.this, getResources().getString(R.string.export_success_title));
    toolbarLayout.getToolbar().setTitleTextColor(0xffffffff);
    mFilePath = getIntent().getStringExtra("FilePath");
    // Defaults to 0 when the extra is absent, which is then shown as a zero-length time.
    long duration = getIntent().getLongExtra("FileDuration", 0);
    findViewById(R.id.play).setOnClickListener(this);
    findViewById(R.id.play_button).setOnClickListener(this);
    findViewById(R.id.home).setOnClickListener(this);
    mVideoPreview = findViewById(R.id.video_preview);
    // Loads a 200x200 preview frame from the file path, using the application context.
    Glide.with(getApplicationContext()).load(mFilePath).override(200, 200).into(mVideoPreview);
    ((TextView) findViewById(R.id.file_duration)).setText(TimeUtils.format(duration, "mm:ss.S") + "(" + Utils.getAutoFileOrFilesSize(mFilePath) + ")");
    ((TextView)findViewById(R.id.file_path)).setText(mFilePath);
    loadEditItems();
    RecyclerView editList = findViewById(R.id.edit_list);
    // Four columns, so for example eight items fill two rows.
    editList.setLayoutManager(new GridLayoutManager(ExportSuccessActivity.this, 4));
    ShareAdapter shareAdapter = new ShareAdapter(ExportSuccessActivity.this, mEditItems);
    editList.setAdapter(shareAdapter);
    shareAdapter.setOnItemClickListener(new ShareAdapter.onItemClickListener() {
      @Override
      public void onItemClick(int position, EditItem item) {
        // Ignores taps when there is no path and when ClickUtils rejects a quick repeated tap.
        if(!TextUtils.isEmpty(mFilePath) && ClickUtils.isClickAllowed()){
          String sharePackageName = getSharePackageName(item.getTitle());
          if(TextUtils.isEmpty(sharePackageName)){
            shareMore();
          }else {
            ShareUtils.shareToThird(ExportSuccessActivity.this, getFileMimeType(), sharePackageName, mFilePath);
          }
        }
      }
    });

  }

  /**
   * Subclasses override this to share other media types. Both the direct share and the chooser use
   * it.
   */
  protected String getFileMimeType(){
    return "video/*";
  }
  @Override
  protected int getLayoutId() {
    return R.layout.activity_export_success;
  }

  /**
   * Matching is exact and case-sensitive. Any other title, including the localized label that
   * loadEditItems puts in place of "Share", returns an empty string and falls through to the
   * chooser.
   */
  protected String getSharePackageName(String shareName) {
    switch (shareName){
      case "Whatsapp":
        return "com.whatsapp";
      case "Messenger":
        return "com.facebook.orca";
      case "Instagram":
        return "com.instagram.android";
      case "Youtube":
        return "com.google.android.youtube";
      case "Gmail":
        return "com.google.android.gm";
      case "Facebook":
        return "com.facebook.katana";
      case "Twitter":
        return "com.twitter.android";
      default:
        return "";

    }
  }

  public void goHome(){

  }

  /**
   * The two arrays are paired by index, so the icon array needs at least as many entries as the
   * name array. An icon name with no matching drawable resolves to id 0.
   */
  protected void loadEditItems() {
    String[] editNames = getResources().getStringArray(R.array.edit_names);
    String[] editIcons = getResources().getStringArray(R.array.edit_icons);
    int id;
    for (int i = 0; i < editNames.length; i++) {
      id = getResources().getIdentifier(editIcons[i], "drawable", getPackageName());
      // Only the literal "Share" entry is replaced by its localized string. Every other name is
      // shown as it appears in the array.
      if("Share".equals(editNames[i])){
        mEditItems.add(new EditItem(getResources().getString(R.string.share), id));
      }else {
        mEditItems.add(new EditItem(editNames[i], id));
      }
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if(id == R.id.play || id == R.id.play_button){
      play();
    }else if(id == R.id.home){
      goHome();
    }
  }

  public void play() {
  }

  protected void shareMore(){
    File file = new File(mFilePath);
    // From API 24 on, exposing a file URI to another app throws, so a FileProvider URI under the
    // package name plus ".fileprovider" is used there instead.
    Uri uri = Build.VERSION.SDK_INT >= 24 ?
            FileProvider.getUriForFile(ExportSuccessActivity.this, getPackageName() + ".fileprovider", file) :
            Uri.fromFile(file);
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    shareIntent.setType(getFileMimeType());
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
    shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.share_title));
    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The chooser title is read back from the intent's own title extra, so it always matches the
    // share_title string.
    startActivity(Intent.createChooser(shareIntent, shareIntent.getStringExtra(Intent.EXTRA_TITLE)));
  }
}
