/*
 * Builds the collage's background panel: a close button beside a strip of square swatches that
 * scrolls sideways, where tapping a swatch replaces the background of parentView. Colour swatches
 * come from ColorRepository, and picture swatches come from the files of the selected downloaded
 * background group. selectGroup stores the group name and rebuilds the strip through refreshData,
 * which clears the strip and refills it each time. setBackgroundImage decodes the file again and
 * can blur it before setting it.
 */
package tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.browser.R;
import com.prisario.photoeditor.activity.CollageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import base.BasePanel;
import color.ColorItem;
import color.ColorRepository;
import image.BlurUtil;
import resource.UrlConstants;

/**
 * Background tool of the collage: a colour from the palette, a picture from a downloaded
 * background group, or a photo (optionally blurred) fills the picture behind the cells.
 */
public class FrameEditTool extends BasePanel {
    private final CollageActivity activity;
    /**
     * The view whose background every swatch replaces; the panel never adds it to its own layout.
     */
    private final View parentView;
    private final LinearLayout list;
    /**
     * While this is null, the strip shows colours only; only selectGroup sets it.
     */
    private String groupName;

    public FrameEditTool(CollageActivity activity, View parentView) {
        super(activity);
        this.activity = activity;
        this.parentView = parentView;
        // The close button at the start, as in the layout tool: it ends the operation, which
        // brings the title bar (Save) back.
        LinearLayout panel = new LinearLayout(activity);
        // Tapping the close button calls activity.clearOperation; the button is as wide as one
        // swatch.
        LayoutTool.addCloseButton(activity, panel, R.id.background_tool_close, itemSize());
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        list = new LinearLayout(activity);
        scroll.addView(list);
        // Width 0 with weight 1 lets the scroll view take whatever width the close button leaves.
        panel.addView(scroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // rootView is inherited from BasePanel, and assigning it here hands the panel over as the
        // tool's view.
        rootView = panel;
        // This has to come after list is created; groupName is still null here, so the first fill
        // shows colours only.
        refreshData();
    }

    @Override
    public int getPanelHeight() {
        // 64 dp in pixels; for example, a density of 2.0 gives 128 px.
        return (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    private int itemSize() {
        // Each swatch is a 48 dp square (for example, 144 px at density 3.0), which fits inside
        // the 64 dp panel.
        return (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    /** Palette colours, then the pictures of the selected background group. */
    public void refreshData() {
        // Without this, every call to selectGroup would add a second copy of every swatch.
        list.removeAllViews();
        for (final ColorItem color : ColorRepository.getInstance(activity).getColors()) {
            View item = new View(activity);
            item.setBackgroundColor(color.getColor());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setValue(color.getColor());
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(itemSize(), itemSize()));
        }
        for (final String path : getGroupFiles()) {
            View item = new View(activity);
            // Each swatch decodes its picture file at full size.
            item.setBackground(new BitmapDrawable(activity.getResources(), BitmapFactory.decodeFile(path)));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBackgroundImage(path, false);
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(itemSize(), itemSize()));
        }
    }

    /**
     * Collects the regular files in the group's folder under the download folder and skips
     * subfolders. It returns an empty list when there is no group or when listFiles gives null
     * (for example, when the folder is missing).
     */
    private List<String> getGroupFiles() {
        List<String> paths = new ArrayList<>();
        if (groupName != null) {
            File[] files = new File(UrlConstants.DOWNLOAD_DIR + "/Background/" + groupName).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) paths.add(file.getPath());
                }
            }
        }
        return paths;
    }

    /** Shows the pictures of a downloaded background group. */
    public void selectGroup(String groupName) {
        this.groupName = groupName;
        refreshData();
    }

    /** A palette colour as background. */
    public void setValue(int color) {
        parentView.setBackgroundColor(color);
    }

    public void setBackgroundImage(String path, boolean blur) {
        // If the file can't be decoded, the method returns and the current background stays as it
        // is.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        if (blur) {
            // Swatch taps pass false, so this blur runs only when other callers ask for it.
            bitmap = BlurUtil.blur(bitmap, 25);
        }
        parentView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
    }
}
