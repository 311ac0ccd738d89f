/*
 * Lists picked image URIs as thumbnails with a delete button, followed by an add tile while fewer
 * than five are picked. setItems copies the URIs into the adapter's own list, appends the
 * Uri.EMPTY sentinel when there is room, and passes that list to ListItemAdapter. Each holder then
 * shows either the add button or a Glide-loaded image, depending on whether its URI is the
 * sentinel.
 */
package app.adapter3;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.android.ijoysoftlib.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.prisario.browser.R;

import app.util2.DensityUtils;
import util.DrawableUtils;
import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class UriImageAdapter extends ListItemAdapter<Uri, UriImageAdapter.UriImageViewHolder> {

  /**
   * Sentinel for the add tile, matched by reference in bindItem.
   */
  public static final Uri emptyUri = Uri.EMPTY;
  private final List<Uri> uris = new ArrayList<>();

  public UriImageAdapter(LayoutInflater inflater) {
    super(inflater);
  }

  @Override
  public void setItems(List<Uri> items) {
    uris.clear();
    if (items != null) {
      uris.addAll(items);
    }
    // Below five entries, one add tile is appended: 3 URIs give 4 rows, while 5 or more give no
    // add tile.
    if (uris.size() < 5) {
      uris.add(emptyUri);
    }
    // The adapter's own list is handed over, not the caller's list.
    super.setItems(uris);
  }

  @NonNull
  @Override
  public UriImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new UriImageViewHolder(this, inflater.inflate(R.layout.item_compress_image, parent, false));
  }

  public static class UriImageViewHolder extends ListItemAdapter.ListItemHolder<Uri> {
    private final ImageView imageView;
    private final View deleteButton;
    private final View addButton;

    public UriImageViewHolder(ListItemAdapter<Uri, ? extends ListItemAdapter.ListItemHolder<Uri>> adapter, @NonNull View itemView) {
      super(adapter, itemView);
      imageView = itemView.findViewById(R.id.compress_image);
      deleteButton = itemView.findViewById(R.id.compress_delete);
      addButton = itemView.findViewById(R.id.compress_add);
      // Clears the row's click listener so that only the delete and add buttons, handled by this
      // holder, react.
      itemView.setOnClickListener(null);
      deleteButton.setOnClickListener(this);
      addButton.setOnClickListener(this);

      int radius = DensityUtils.dpToPx(itemView.getContext(), 6.0f);
      boolean isNightMode = ThemeManager.getInstance().loadNightMode();
      // The add button's rounded 6dp background uses the night or day colour pair, read once at
      // creation.
      addButton.setBackground(DrawableUtils.createBackground(isNightMode ? 0x1AFFFFFF : 0x1A000000, isNightMode ? 0x33FFFFFF : 0x26000000, radius));
    }

    /**
     * Glide.with fails for a destroyed activity, so loading is skipped in that case. Contexts that
     * are not a BaseActivity count as alive.
     */
    private boolean isActivityDestroyed(Context context) {
      if (context instanceof BaseActivity) {
        return ((BaseActivity) context).isDestroyed();
      }
      return false;
    }

    @Override
    public void onBindExtras() {
    }

    @Override
    public void bindItem(Uri uri) {
      // A reference check: any entry that is the Uri.EMPTY instance is shown as the add tile.
      if (uri == emptyUri) {
        imageView.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
      } else {
        Context context = imageView.getContext();
        if (!isActivityDestroyed(context)) {
          Glide.with(context).load(uri).into(imageView);
        }
        imageView.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
      }
    }
  }
}
