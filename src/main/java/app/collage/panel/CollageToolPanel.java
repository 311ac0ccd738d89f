/*
 * Shows the main tool strip for a selected collage layout and sends each tool tap to an action.
 * The tools are children of a NavigationLayout, configured by AdPolicy from the launcher's collage
 * tool list. Each child carries an integer tag that picks the action. onShow shows or hides the
 * photo-count-dependent tools and resets the scroll. The first layout pass scrolls the strip to
 * its end and then animates it back to the start. Taps with no selected layout only close the
 * operation.
 */
package app.collage.panel;

import android.view.View;
import android.view.ViewTreeObserver;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lfj.common.view.CustomHorizontalScrollView;
import com.lfj.common.view.navigation.NavigationLayout;

import app.bridge.PhotoEditorLauncher;
import app.res.IdRes;
import app.res.StringIds;
import collage.CollageItem;
import helper.AdPolicy;
import helper.CollageNavigator;
import listener.CollagePanelListener;
import base.BasePanel;
import app.util2.DensityUtils;

public class CollageToolPanel extends BasePanel implements View.OnClickListener, CollagePanelListener {
    private CollageActivity activity;
    private CollageView collageView;
    private CustomHorizontalScrollView toolScroll;
    private NavigationLayout navigationLayout;

    public CollageToolPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        // 72 dp converted to pixels; for example, 144 px at a density of 2.
        return DensityUtils.dp2px(activity, 72f);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.collageToolLayout;
    }

    public void initViews() {
        rootView.findViewById(IdRes.toolClose).setOnClickListener(this);
        toolScroll = rootView.findViewById(IdRes.toolScrollView);
        navigationLayout = rootView.findViewById(IdRes.toolNavigation);
        navigationLayout.setOnNavigationClickListener(this);
        // Builds the tool children from the launcher configuration; their tags are read later by
        // onShow and onNavigationClick.
        AdPolicy.setupNavigation(activity, navigationLayout, PhotoEditorLauncher.getConfig().getCollageOptions().getToolItems());
        toolScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the scroll runs only on the first global layout, not on every
                // later layout pass.
                toolScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                toolScroll.scrollToEnd();
                // Jumps to the end and then scrolls back to the start, with 1000 as the duration
                // argument.
                toolScroll.smoothScrollToStart(1000);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The close button is the only view registered for this listener.
        activity.clearOperation();
    }

    @Override
    public boolean interceptBack() {
        // Returning false leaves back presses to the caller.
        return false;
    }

    @Override
    public boolean interceptTouch() {
        // Returning false leaves touch handling to the caller.
        return false;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
        // Items tagged 0 and 11 only apply when the collage holds more than one photo
        for (int i = 0; i < navigationLayout.getChildCount(); i++) {
            View view = navigationLayout.getChildAt(i);
            // Every child's tag must be an Integer; the cast unboxes it and throws on any other
            // tag.
            int type = (int) view.getTag();
            if (type == 0) {
                view.setVisibility(collageView.getCollagePhotos().size() > 1 ? View.VISIBLE : View.GONE);
            } else if (type == 11) {
                view.setVisibility(collageView.getCollagePhotos().size() > 1 ? View.VISIBLE : View.GONE);
            }
        }
        // The first show skips this so the animated scroll from the global layout listener is not
        // cut short; later shows jump straight to the start.
        if (initialized)
            toolScroll.scrollToStart();
        initialized = true;
    }

    private boolean initialized;

    @Override
    public void onNavigationClick(int type) {
        CollageItem currentLayout = collageView.getCurrentLayout();
        if (currentLayout == null) {
            activity.clearOperation();
            return;
        }
        // The callback value is used as a child index, and the action is chosen from that child's
        // tag, not from the index itself.
        int t = (int) navigationLayout.getChildAt(type).getTag();
        switch (t) {
            case 0:
                // Tag 0 swaps photos and then closes the operation at once.
                collageView.exchangePhoto();
                activity.clearOperation();
                break;
            case 1:
                activity.showSwapTool();
                break;
            case 2:
                if (collageView.getCurrentPhoto() != null) {
                    // Tag 2 opens the editor on the current photo's file with request code 66;
                    // with no photo the operation is closed instead.
                    CollageNavigator.openEditor(activity, collageView.getCurrentPhoto().getRealPath(), 66);
                } else {
                    activity.clearOperation();
                }
                break;
            case 3:
                // Tags 3 to 8 move or zoom the current layout one step and invalidate the view so
                // the change is drawn.
                currentLayout.moveLeft();
                collageView.invalidate();
                break;
            case 4:
                currentLayout.moveRight();
                collageView.invalidate();
                break;
            case 5:
                currentLayout.moveUp();
                collageView.invalidate();
                break;
            case 6:
                currentLayout.moveDown();
                collageView.invalidate();
                break;
            case 7:
                currentLayout.zoomIn();
                collageView.invalidate();
                break;
            case 8:
                currentLayout.zoomOut();
                collageView.invalidate();
                break;
            case 9:
                CollagePhoto image = collageView.getCurrentPhoto();
                if (image != null) {
                    // Tag 9 opens cropping for the current photo's bitmap and crop settings with
                    // request code 65.
                    CollageNavigator.openCrop(activity, 65, image.getBitmap(), image.getCropConfig());
                } else {
                    activity.clearOperation();
                }
                break;
            case 10:
                activity.showBorderTool(1);
                break;
            case 11:
                // Tag 11 only removes a photo while more than one remains; with one photo the tap
                // does nothing.
                if (collageView.getCollagePhotos().size() > 1) {
                    collageView.removeCurrentPhoto();
                    activity.clearOperation();
                }
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                // Tags 100 to 105 all open the effect tool, with the tag passed through unchanged.
                // Any other tag does nothing.
                activity.showEffectTool(t);
                break;
        }
    }
}
