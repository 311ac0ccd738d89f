package base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import panel.BaseStickerPanel;

/**
 * Adapter of a pager of sticker pages: each page is inflated from getItemLayoutId(viewType) and
 * held by the BaseStickerPanel that createHolder makes for it.
 */
public abstract class BasePanelAdapter extends RecyclerView.Adapter<BaseStickerPanel> {
    protected final AppCompatActivity activity;

    public BasePanelAdapter(AppCompatActivity activity) {
        this.activity = activity;
    }

    public abstract BaseStickerPanel createHolder(View root, int viewType);

    public abstract int getItemLayoutId(int viewType);

    @Override
    public BaseStickerPanel onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(activity).inflate(getItemLayoutId(viewType), parent, false);
        return createHolder(root, viewType);
    }
}
