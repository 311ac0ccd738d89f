/*
 * Hosts a SubtitleView the user can drag up and down, anchoring it to the top or bottom edge by a
 * margin, chosen by which half of the layout holds its center. Each drag step packs the anchor and
 * the current orientation into one int and stores it with the margin on the MediaItem; a second
 * later an IO thread writes both to the database and posts a MediaItemEvent. updateLayout restores
 * a saved placement from a MediaItem or gallery ImageEntity, using a default margin when none is
 * saved and rescaling one saved in the other orientation. setMargins sets optional minimum margins
 * that dragging and applyMargins keep.
 */
package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.mediaplayer.entity.MediaItem;

import app.concurrent.MainTaskHandler;
import app.concurrent.ThreadPools;
import app.database4.MediaDataFacade;
import app.playback.AudioController;

import media.MediaItemEvent;

import app.util2.DensityUtils;
import util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

import playback.PlaybackEvent;

public class SubtitleDragLayout extends RelativeLayout implements SubtitleView.OnTextChangeListener {

    /**
     * Low 30 bits of a packed position: the anchor, 1 for top and 2 for bottom.
     */
    public static int getOffset(int position) {
        return position & 0x3fffffff;
    }

    /**
     * Top two bits: 0x40000000 when saved in portrait, 0x80000000 in landscape, 0 when no
     * orientation was stored.
     */
    public static int getPositionMode(int position) {
        return position & 0xc0000000;
    }

    /**
     * 1 when anchored to the top, 2 to the bottom; restoring turns any other value into 2.
     */
    private int position;
    private int lastTouchY;
    private boolean dragging;
    private int bottomLimit, topLimit;
    /**
     * -1 means no margin has been recorded by a drag or restore, so applyMargins leaves the params
     * alone when limits are off.
     */
    private int savedBottomMargin = -1, savedTopMargin = -1;
    private MediaItem mediaItem;
    private SubtitleView subtitleView;
    /**
     * The larger of top and bottom margin; the drag and restore code zero the side that is not
     * anchored, so this is the active margin.
     */
    private int savedMargin;
    private final Rect bounds = new Rect(), tmpRect = new Rect();
    private boolean limitEnabled;
    private int touchSlop;
    private int shortSide, longSide;
    private int orientation;
    /**
     * 32 dp in px, the margin used when nothing is saved.
     */
    private int defaultOffset;

    public SubtitleDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        shortSide = ScreenUtils.getScreenShortSide(context);
        longSide = ScreenUtils.getScreenLongSide(context);
        orientation = getResources().getConfiguration().orientation;
        defaultOffset = DensityUtils.dp2px(getContext(), 32f);
    }

    /**
     * With limits on, a margin below its limit is raised to it on the anchored side and the other
     * side set to 0: bottomLimit 120 lifts a bottom margin of 40 to 120 and leaves 200 alone. With
     * limits off the margin last recorded is put back. Any position other than 2, including 0
     * before the first restore, is handled as top.
     */
    private void applyMargins(boolean save) {
        RelativeLayout.LayoutParams params = (LayoutParams) subtitleView.getLayoutParams();
        int bottomMargin = params.bottomMargin;
        int topMargin = params.topMargin;
        if (position == 2) {
            if (limitEnabled) {
                if (bottomMargin < bottomLimit) {
                    params.topMargin = 0;
                    params.bottomMargin = bottomLimit;
                }
            } else if (savedBottomMargin != -1) {
                params.bottomMargin = savedBottomMargin;
            }
        } else {
            if (limitEnabled) {
                if (topMargin < topLimit) {
                    params.topMargin = topLimit;
                    params.bottomMargin = 0;
                }
            } else if (savedTopMargin != -1) {
                params.topMargin = savedTopMargin;
            }
        }

        subtitleView.setLayoutParams(params);
    }

    // The top two bits hold the orientation mode, the rest holds the position
    private static int packPosition(int orientationMode, int position) {
        // For example, portrait 0x40000000 with bottom anchor 2 packs to 0x40000002.
        return orientationMode & 0xc0000000 | position & 0x3fffffff;
    }

    private void savePosition(int x) {
        // Nothing is stored without a MediaItem, which is the case for gallery videos set through
        // setVideo.
        if (mediaItem == null)
            return;
        // The item is captured so a later setMediaItem does not redirect the write; the delayed
        // task reads margin and position from it when it runs, so it stores the newest values.
        final MediaItem item = mediaItem;
        item.setSubtitlePosition(x);
        item.setSubtitleMargin(savedMargin);

        MainTaskHandler.postDelayed("updateSubtitlePosition", new Runnable() {
            @Override
            public void run() {
                // The database write and the event run on the IO executor, off the main thread.
                ThreadPools.getIoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        MediaDataFacade.updateLyricOffsetAndPosition(item.getId(), item.getSubtitleMargin(), item.getSubtitlePosition());
                        EventBus.getDefault().post(new MediaItemEvent(item));
                    }
                });
            }
        }, 1000L);
    }


    private void saveCurrentPosition() {
        RelativeLayout.LayoutParams params = (LayoutParams) subtitleView.getLayoutParams();
        savedMargin = Math.max(params.topMargin, params.bottomMargin);
        // Any orientation other than portrait, undefined included, is saved as landscape.
        savePosition(packPosition(orientation == Configuration.ORIENTATION_PORTRAIT ? 0x40000000 : 0x80000000, this.position));
    }

    public void setMargins(boolean limitEnabled, int bottom, int top, boolean save) {
        this.limitEnabled = limitEnabled;
        // Positive bottoms get a fixed adjustment: at 2x density a bottom of 100 px gives 84 in
        // landscape (minus 8 dp) and 148 in portrait (plus 24 dp); zero or negative values are
        // used as is.
        if (bottom > 0) {
            if (ScreenUtils.isLandscape(getContext())) {
                bottomLimit = bottom - DensityUtils.dp2px(getContext(), 8f);
            } else {
                bottomLimit = bottom + DensityUtils.dp2px(getContext(), 24f);
            }
        } else {
            bottomLimit = bottom;
        }
        topLimit = top;
        applyMargins(save);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = newConfig.orientation;
        // The field is updated even for undefined orientations, but only portrait and landscape
        // re-run the layout, which rescales the saved margin for the new screen shape.
        this.orientation = newOrientation;
        if (newOrientation != Configuration.ORIENTATION_PORTRAIT && newOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        updateLayoutFromMediaItem();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first SubtitleView child becomes the dragged view and gets this layout as its text
        // listener; updateLayout needs it found here before any restore.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SubtitleView) {
                subtitleView = (SubtitleView) child;
                subtitleView.setOnTextChangeListener(this);
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gallery videos clear mediaItem, so they are never dragged.
        if (!isEnabled() || subtitleView == null || mediaItem == null)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bounds.set(subtitleView.getLeft(), subtitleView.getTop(), subtitleView.getRight(), subtitleView.getBottom());
                lastTouchY = (int) event.getY();
                // A drag starts only when the press lands inside the subtitle; the returned flag
                // claims the rest of the gesture only in that case.
                dragging = bounds.contains((int) event.getX(), (int) event.getY());
                if (dragging) {
                    subtitleView.setPressed(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Offset since the previous event, so each move shifts by its own delta.
                    final int offset = (int) event.getY() - lastTouchY;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
                    // Example: layout height 1000, subtitle top 300 and height 100 give a center
                    // of 350 < 500, so it anchors to the top with topMargin 300 + offset.
                    boolean atTop = subtitleView.getTop() + subtitleView.getHeight() / 2 < getHeight() / 2;
                    if (atTop) {
                        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.bottomMargin = 0;
                        // Clamped to topLimit when limits are on, otherwise to 0.
                        params.topMargin = Math.max(limitEnabled ? topLimit : 0, subtitleView.getTop() + offset);
                        savedTopMargin = params.topMargin;
                        savedBottomMargin = 0;
                        position = 1;
                    } else {
                        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.topMargin = 0;
                        // Distance from the subtitle's bottom to the layout's bottom, less the
                        // finger's move: height 1000, bottom 900 and offset 20 give 80, so
                        // dragging down shrinks the margin.
                        params.bottomMargin = Math.max(limitEnabled ? bottomLimit : 0, getHeight() - subtitleView.getBottom() - offset);
                        savedTopMargin = 0;
                        savedBottomMargin = params.bottomMargin;
                        position = 2;
                    }
                    subtitleView.setLayoutParams(params);
                    lastTouchY = (int) event.getY();
                    saveCurrentPosition();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    subtitleView.setPressed(false);
                }
                // Sent on every release or cancel, whether or not a drag happened.
                AudioController.getInstance().dispatchCustomEvent(new PlaybackEvent());
                break;
        }
        return dragging;
    }

    public void setAlignment(int alignment) {
        if (subtitleView != null)
            subtitleView.setAlignment(alignment);
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        updateLayoutFromMediaItem();
    }

    private void updateLayoutFromMediaItem() {
        if (mediaItem != null) {
            updateLayout(mediaItem.getSubtitlePosition(), mediaItem.getSubtitleMargin());
        }
    }

    /**
     * The gallery player's form of setMediaItem: the anchor and margin saved on the gallery video
     * (subtitle position and position offset). Drags are not stored for it.
     */
    public void setVideo(ImageEntity entity) {
        // With mediaItem null, touches are refused and orientation changes do not re-run
        // updateLayout for this video.
        this.mediaItem = null;
        if (entity != null) {
            updateLayout(entity.getSubtitlePosition(), entity.getSubtitlePositionOffset());
        }
    }

    private void updateLayout(int pos, int margin) {
        {
            position = getOffset(pos);
            int mode = getPositionMode(pos);
            if (mode == 0x40000000)
                mode = Configuration.ORIENTATION_PORTRAIT;
            else if (mode == 0x80000000)
                mode = Configuration.ORIENTATION_LANDSCAPE;
            // Nothing saved (pos 0) or no anchor falls back to defaultOffset, scaled by short/long
            // side in landscape: 64 px on a 1080 by 2400 screen gives 64*1080/2400 = 28.
            if (pos == 0 || position == 0) {
                margin = this.orientation == Configuration.ORIENTATION_PORTRAIT ? defaultOffset : defaultOffset * shortSide / longSide;
            }
            RelativeLayout.LayoutParams params = (LayoutParams) subtitleView.getLayoutParams();
            // Rescale a margin saved in the other orientation
            if (mode != 0 && mode != orientation) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    margin = margin * longSide / shortSide;
                } else {
                    margin = margin * shortSide / longSide;
                }
            }
            // Any anchor other than 1 becomes bottom, and position is normalised to 2.
            if (position != 1) {
                position = 2;
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.topMargin = 0;
                params.bottomMargin = margin;
                savedTopMargin = 0;
                savedBottomMargin = margin;
            } else {
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.bottomMargin = 0;
                params.topMargin = margin;
                savedTopMargin = margin;
                savedBottomMargin = 0;
            }
            subtitleView.setLayoutParams(params);
        }
    }
}
