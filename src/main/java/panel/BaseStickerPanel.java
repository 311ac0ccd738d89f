package panel;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A page of the sticker pager (custom, local or one online group): a view holder of
 * base.BasePanelAdapter that binds the page's group and redraws it from what is on disk.
 */
public abstract class BaseStickerPanel extends RecyclerView.ViewHolder {
    protected final AppCompatActivity activity;

    public BaseStickerPanel(View view, AppCompatActivity activity) {
        super(view);
        this.activity = activity;
    }

    /** Shows the page's item (a ResourceBean.GroupBean for the group pages). */
    public abstract void bind(int position, Object item);

    /** Reads the page's state again and redraws it. */
    public abstract void refreshState(int position);
}
