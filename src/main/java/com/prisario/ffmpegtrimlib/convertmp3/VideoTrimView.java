/*
 * Draws a horizontal strip of video thumbnails with time labels and lets the user pick ranges on
 * it by dragging, in one of three modes: trim keeps one span between two handles, cut removes the
 * middle between two edge segments, and split places a single marker. Positions map to
 * milliseconds linearly as (x - padding) / length * totalTime. onSizeChanged and setTime build the
 * current mode's rectangles, onTouchEvent routes a gesture through checkTouch (what is grabbed)
 * and move (drag, clamp, convert to time, notify onSeekToProgressListener), and onDraw renders
 * everything from those shared rectangles and time fields. Playback position arrives through
 * updateProgress or seekTo and moves the indicator bitmap.
 */
package com.prisario.ffmpegtrimlib.convertmp3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.ffmpegtrimlib.util.BigDecimalUtils;
import com.prisario.ffmpegtrimlib.util.FfmpegUtil;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.resources.StringRes;

import java.util.ArrayList;
import java.util.List;

import util.ListUtils;

/**
 * 类：截取
 */
public class VideoTrimView extends View {

    /**
     * Cap on thumbnail slots when bitmapWidth is sized from the clip length in seconds; updatedata
     * also stops appending once the list holds more than this many.
     */
    public static final int MAX_BITMAP_NUM = 15;


    /**
     * Trim start in milliseconds; written by setTime, setTrimTime, dragging the left trim handle
     * and its release.
     */
    private long startTime;

    /**
     * Trim end in milliseconds; besides its label it decides the seconds-based thumbnail slot
     * width in setTime and onSizeChanged.
     */
    private long endTime;

    /**
     * Horizontal finger movement in raw pixels since the previous ACTION_MOVE; move computes it
     * and, in trim mode, may zero it before shifting the indicator.
     */
    float pushX = 0;

    /**
     * Last playback position in milliseconds passed to seekTo or updateProgress, returned by
     * getCurProgress.
     */
    private long curProgress;
    /**
     * Full media duration in milliseconds; the whole strip length maps to it and it scales every
     * pixel-to-time conversion.
     */
    private long totalTime;

    /**
     * Only affects split mode, where the indicator is drawn while this is true and the split
     * marker is not being dragged.
     */
    private boolean isPlay = false;

    private Context mContext;

    private List<Bitmap> mBitmaps = new ArrayList<>();

    /**
     * Horizontal margin in pixels (30dp) on each side; the strip runs from padding to width -
     * padding, and every time conversion subtracts it first.
     */
    private int padding;

    private int paddingBottom;

    /**
     * Notified at the end of onSizeChanged, once length and the mode rectangles exist, which is
     * the point where setTime can use real dimensions.
     */
    private onSizeReadyListener mOnSizeReadyListener;


    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; exposed through isTouchMode().
     */
    private boolean isTouchMode = false;

    /**
     * 指示器
     */
    private Drawable indiciteIcon;

    /**
     * Same resource decoded as a bitmap; onDraw paints this into mIndicateRect, while indiciteIcon
     * only supplies the intrinsic width.
     */
    private Bitmap indiciteBitmap;

    /**
     * 指示器半径
     */
    private int cutIndicateRadius;

    /**
     * Set by checkTouch when the press lands within 20 px of the indicator; while true,
     * caculateProgress reports the indicator position and updateProgress leaves the indicator
     * where the finger put it.
     */
    private boolean isProgressTouch;


    public static final int MODE_TRIM = 0x00;//修剪
    public static final int MODE_CUT = 0x01;//截取
    public static final int MODE_SPLIT = 0x02;//拆分

    /**
     * One of MODE_TRIM, MODE_CUT or MODE_SPLIT; onSizeChanged and setTime build split geometry for
     * any other value, while onDraw then draws only thumbnails and labels and move ignores drags.
     */
    private int mode = MODE_TRIM;

    private Paint mCutModeRectPaint;
    private Paint mTextPaint;

    //修剪mode
    private Drawable leftDrawable;
    private Drawable rightDrawable;

    /**
     * Kept span in trim mode; left and right are the handle positions in view pixels, top and
     * bottom match the thumbnail strip.
     */
    private RectF trimModeRect;

    /**
     * Label texts rebuilt in onDraw and setTime; start and end are drawn in every mode, so in
     * split mode they keep whatever was set last.
     */
    private String cutTotal;
    private String start;
    private String end;

    //截取mode
    private RectF cutLeftRect;
    /**
     * In cut mode cutLeftRect spans from padding to the left cut edge and cutRightRect from the
     * right cut edge to width - padding; the gap between their inner edges is the removed part.
     */
    private RectF cutRightRect;


    private long cutLeftEndTime;//截取时左边结束的时间
    private long cutRightStartTime;//截取时右边开始的时间

    /**
     * Remaining length after the cut; setTime sets it to endTime - startTime and each cut-mode
     * draw replaces it with totalTime minus the removed gap.
     */
    private long curTotalTime;

    private Paint mCutIndicatePaint;


    //拆分mode
    private RectF splitRect;
    /**
     * Horizontal centre used when the split rectangle is rebuilt; onSizeChanged sets it to half
     * the width.
     */
    private float spliteCurX;
    /**
     * Split point in milliseconds, shown as the split-mode label.
     */
    private long splitCurTime;
    private boolean splitTouch;


    private Paint mBitmapPaint;
    private int width, height;
    /**
     * Strip length in pixels, width - 2 * padding; the denominator of every pixel-to-time ratio.
     */
    private int length;
    /**
     * Time values of the current range edges, refreshed on each trim or cut draw through
     * setMinRange and setMaxRange.
     */
    private long max, min;
    private boolean leftTouch;
    private boolean rightTouch;
    /**
     * Baseline of the label row; the thumbnail strip starts below it at textPaddingBom + text
     * size.
     */
    private int textPaddingBom;

    //indiciate相关

    private RectF mIndicateRect;
    /**
     * Raw screen X of the previous touch event; move subtracts it from curX to get the per-event
     * delta.
     */
    private float lastDownX;
    private float lastDownY;
    private float curX;
    private float curY;

    private int iconWidth;

    public VideoTrimView(Context context) {
        this(context, null);
    }

    public VideoTrimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    /**
     * Creates the paints and converts fixed dp and sp sizes to pixels for the current density; the
     * rectangles are only allocated here and receive coordinates later in onSizeChanged or
     * setTime.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStrokeWidth(FfmpegUtil.dp2px(context, 3));
        mTextPaint.setColor(getResources().getColor(ColorRes.textColor));
        mTextPaint.setTextSize(FfmpegUtil.sp2px(context, 10));

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);

        mCutModeRectPaint = new Paint();
        mCutModeRectPaint.setAntiAlias(true);
        mCutModeRectPaint.setColor(getResources().getColor(ColorRes.accentColor));
        mCutModeRectPaint.setStrokeWidth(FfmpegUtil.dp2px(getContext(), 2));
        mCutModeRectPaint.setStyle(Paint.Style.STROKE);

        mCutIndicatePaint = new Paint();
        mCutIndicatePaint.setAntiAlias(true);
        mCutIndicatePaint.setColor(getResources().getColor(ColorRes.accentColor));

        padding = FfmpegUtil.dp2px(context, 30);

        paddingBottom = FfmpegUtil.dp2px(context, 3);

        iconWidth = FfmpegUtil.dp2px(getContext(), 16);

        textPaddingBom = FfmpegUtil.dp2px(getContext(), 13);
        cutIndicateRadius = FfmpegUtil.dp2px(getContext(), 10);

        indiciteIcon = context.getResources().getDrawable(DrawableRes.indicatorIcon);

        indiciteBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.indicatorIcon);

        leftDrawable = context.getResources().getDrawable(DrawableRes.trimLeftHandle);
        rightDrawable = context.getResources().getDrawable(DrawableRes.trimRightHandle);

        trimModeRect = new RectF();

        cutLeftRect = new RectF();
        cutRightRect = new RectF();

        splitRect = new RectF();

        mIndicateRect = new RectF();
    }


    /**
     * Converts the position of the element being dragged to milliseconds. When several flags are
     * set, the later check in each case wins, so the indicator overrides a handle in trim and cut
     * mode and the split marker overrides the indicator in split mode. With no flag set it returns
     * 0.
     */
    private long caculateProgress() {
        long retProgress = 0;

        switch (mode) {
            case MODE_TRIM:
                if (leftTouch) {
                    // The left handle snaps to zero within the first 2 % of the strip: with length
                    // 900, a left edge 15 px past padding gives about 0.0167 and leaves the result
                    // at 0 ms.
                    double leftRatio = BigDecimalUtils.divide_5(trimModeRect.left - padding, length);
                    if (leftRatio >= 0.02) {
                        retProgress = (long) (leftRatio * totalTime);
                    }
                }

                if (rightTouch) {
                    // The right handle snaps to the full duration in the last 2 %: with totalTime
                    // 60000, a ratio of 0.5 returns 30000 but 0.99 returns 60000.
                    double rightRatio = BigDecimalUtils.divide_5(trimModeRect.right - padding, length);
                    if (rightRatio <= 0.98) {
                        retProgress = (long) (rightRatio * totalTime);
                    } else {
                        retProgress = totalTime;
                    }

                }

                if (isProgressTouch) {
                    float progressRatio = BigDecimalUtils.divide_5(mIndicateRect.centerX() - padding, length);
                    retProgress = (long) (progressRatio * totalTime);
                }

                break;
            case MODE_CUT:
                if (leftTouch) {
                    // In cut mode the times come from the inner edges: the right side of the left
                    // segment and the left side of the right segment.
                    float leftRatio = BigDecimalUtils.divide_5(cutLeftRect.right - padding, length);
                    retProgress = (long) (leftRatio * totalTime);

                }

                if (rightTouch) {
                    float rightRatio = BigDecimalUtils.divide_5(cutRightRect.left - padding, length);
                    retProgress = (long) (rightRatio * totalTime);

                }

                if (isProgressTouch) {
                    float progressRatio = BigDecimalUtils.divide_5(mIndicateRect.centerX() - padding, length);
                    retProgress = (long) (progressRatio * totalTime);
                }

                break;
            case MODE_SPLIT:
                if (isProgressTouch) {
                    float progressRatio = BigDecimalUtils.divide_5(mIndicateRect.centerX() - padding, length);
                    retProgress = (long) (progressRatio * totalTime);
                }
                if (splitTouch) {
                    // The split marker's time comes from its centre, truncated to whole pixels
                    // before the division.
                    float splitRatio = BigDecimalUtils.divide_5((long) (splitRect.centerX() - padding), length);
                    retProgress = (long) (splitRatio * totalTime);
                }
                break;

            default:
                break;

        }

        return retProgress;
    }


    /**
     * 每秒对应的像素距离
     */
    private float oneSecondDistance;

    /**
     * 计算每秒对应的距离
     */
    private void caculateOneSecondDistance() {
        // Pixels per second of media: length 900 and totalTime 60000 give 15 px. It sets the
        // one-second minimum spans in move and is refreshed only from onSizeChanged, so it uses
        // the totalTime set before the last size change.
        oneSecondDistance = length / (totalTime / 1000.0f);
    }

    /**
     * Converts a pixel distance measured from padding into milliseconds; used by setMinRange and
     * setMaxRange.
     */
    private long distance2Progress(long mDistance) {
        return (long) (BigDecimalUtils.divide_5(mDistance, length) * totalTime);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Caches the measured size; onSizeChanged writes the same fields and builds the geometry
        // from them.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds all geometry for the new size in order: strip length, thumbnail slot width, the
        // current mode's rectangles, the indicator and pixels per second, then tells the size
        // listener.
        width = w;
        height = h;
        // Integer division: a width of 1081 puts the split centre at 540.
        spliteCurX = w / 2;
        length = w - 2 * padding;
        bitmapWidth = 0;
        if (endTime != 0) {
            // One slot per second of endTime, capped at MAX_BITMAP_NUM: 8000 ms gives 8 slots of
            // length / 8, while 40000 ms gives 15. Both operands are ints, so the slot width is
            // truncated.
            int maxBitmapNum = endTime / 1000 > MAX_BITMAP_NUM ? MAX_BITMAP_NUM : (int) (endTime / 1000);
            if (maxBitmapNum != 0) {
                bitmapWidth = length / (maxBitmapNum);
            }
        }

        switch (mode) {
            case MODE_TRIM:
                trimModeRect.set(padding, (int) (textPaddingBom + mTextPaint.getTextSize()), width - padding, height - paddingBottom);
                break;
            case MODE_CUT:
                // Cut mode starts with each kept segment a third of the strip: length 900 gives
                // two 300 px segments and a 300 px gap.
                int singleLength = (w - 2 * padding) / 3;
                cutLeftRect.set(padding, textPaddingBom + mTextPaint.getTextSize(), padding + singleLength, height - paddingBottom);
                cutRightRect.set(width - padding - singleLength, textPaddingBom + mTextPaint.getTextSize(), width - padding, height - paddingBottom);
                break;
            // Any mode other than trim and cut gets a split marker 2 * cutIndicateRadius wide,
            // centred on spliteCurX.
            default:
                splitRect.set((int) (spliteCurX - cutIndicateRadius), (int) (textPaddingBom + mTextPaint.getTextSize()), (int) (spliteCurX + cutIndicateRadius), height - paddingBottom);
                break;
        }

        // Must follow the rectangle setup, since the indicator is placed from those rectangles.
        resetIndicate();

        caculateOneSecondDistance();

        if (mOnSizeReadyListener != null) {
            mOnSizeReadyListener.onSizeReady();
        }
    }


    /**
     * Centres the indicator on the start of the playable range: the trim left edge, the left cut
     * segment's left edge, or padding in split mode. It reaches 8 px above the strip.
     */
    private void resetIndicate() {
        int intrinsicWidth = indiciteIcon.getIntrinsicWidth();
        if (mode == MODE_TRIM) {
            mIndicateRect.set(trimModeRect.left - intrinsicWidth / 2, trimModeRect.top - 8, trimModeRect.left + intrinsicWidth / 2, trimModeRect.bottom);
        } else if (mode == MODE_CUT) {
            mIndicateRect.set(cutLeftRect.left - intrinsicWidth / 2, cutLeftRect.top - 8, cutLeftRect.left + intrinsicWidth / 2, cutLeftRect.bottom);
        } else {
            mIndicateRect.set(padding - intrinsicWidth / 2, splitRect.top - 8, padding + intrinsicWidth / 2, splitRect.bottom);
        }
    }


    /**
     * Empties the thumbnail list in place without requesting a redraw, so the old thumbnails stay
     * on screen until the view is invalidated.
     */
    public void clearData() {
        if (!ListUtils.isEmpty(mBitmaps)) {
            mBitmaps.clear();
        }
    }


    /**
     * Thumbnail slot width in pixels; setTime and onSizeChanged set it from seconds, and onDraw
     * replaces it with an equal share of the strip per thumbnail.
     */
    private float bitmapWidth;

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing can be laid out before the view has a size.
        if (width == 0 || height == 0) {
            return;
        }

        // Sets the paint used for the thumbnails; trim mode instead resets it at the end of its
        // own branch, after drawing its masks.
        if (mode == MODE_CUT || mode == MODE_SPLIT) {
            mBitmapPaint.setColor(getResources().getColor(ColorRes.bitmapPaintColor));
        }

        for (int i = 0; i < mBitmaps.size(); i++) {
            Bitmap bitmap = mBitmaps.get(i);
            // The fit test reads bitmapWidth before the reassignment below, so until the first
            // thumbnail is drawn it can still hold the seconds-based width from setTime or
            // onSizeChanged.
            if ((i + 1) * bitmapWidth > length) {
                continue;
            }

            // Each thumbnail gets an equal slot: with length 900 and 10 bitmaps, thumbnail 3 spans
            // padding + 270 to padding + 360.
            bitmapWidth = length / (mBitmaps.size() * 1.0f);
            RectF position = new RectF(padding + i * bitmapWidth,
                    mTextPaint.getTextSize() + textPaddingBom,
                    padding + (i + 1) * bitmapWidth,
                    height - paddingBottom);
            canvas.drawBitmap(bitmap, null, position, mBitmapPaint);
        }

        // One dp in pixels, used to push the handles and mask edges just past the stroked outline.
        int strokeWidth = FfmpegUtil.dp2px(mContext, 1);
        switch (mode) {
            case MODE_TRIM:
                // Handles sit just outside the kept span, iconWidth wide; their bounds are set
                // only here, and checkTouch and move read them back, so touch hit areas follow the
                // last drawn frame.
                canvas.drawRect(trimModeRect, mCutModeRectPaint);
                //Left Image
                leftDrawable.setBounds((int) (trimModeRect.left - iconWidth),
                        (int) (trimModeRect.top - strokeWidth * 2),
                        (int) (trimModeRect.left),
                        (int) (trimModeRect.bottom + strokeWidth * 2));

                //Right Image
                rightDrawable.setBounds((int) trimModeRect.right,
                        (int) (trimModeRect.top - strokeWidth * 2),
                        (int) (trimModeRect.right + iconWidth),
                        (int) (trimModeRect.bottom + strokeWidth * 2));

                // Stores the kept span's edges as times for getMinRange and getMaxRange.
                setMinRange((long) trimModeRect.left);
                setMaxRange((long) trimModeRect.right);

                // Dims the thumbnails outside the kept span; the masks run from padding to the
                // left handle's right side and from the right handle's left side to width -
                // padding, which are the span edges.
                mBitmapPaint.setColor(getResources().getColor(ColorRes.maskColor));
                //alpha Rect
                //Left
                canvas.drawRect(padding,
                        mTextPaint.getTextSize() + textPaddingBom,
                        leftDrawable.getBounds().right,
                        height,
                        mBitmapPaint);
                //right
                canvas.drawRect(rightDrawable.getBounds().left,
                        mTextPaint.getTextSize() + textPaddingBom,
                        width - padding,
                        height,
                        mBitmapPaint);

                /** Draw the handles */
                leftDrawable.draw(canvas);
                rightDrawable.draw(canvas);

                // Puts the thumbnail colour back for the indicator and for the next frame's
                // thumbnails.
                mBitmapPaint.setColor(getResources().getColor(ColorRes.bitmapPaintColor));

                // Duration label: under an hour uses mm:ss.S, longer spans go through mm2hsm, and
                // the result is cut to 7 characters to fit the row.
                if (endTime <= startTime) {
                    cutTotal = FfmpegUtil.format(0, "mm:ss.S");
                } else {
                    long cutTime = endTime - startTime;
                    cutTotal = cutTime < 3600 * 1000 ? FfmpegUtil.format(cutTime, "mm:ss.S") : FfmpegUtil.mm2hsm(cutTime);
                    if (cutTotal.length() > 7) {
                        cutTotal = cutTotal.substring(0, 7);
                    }
                }

                /** Draw indicate */

                if (!leftTouch && !rightTouch) {
                    // The indicator is hidden while either handle is being dragged.
                    canvas.drawBitmap(indiciteBitmap, null, mIndicateRect, mBitmapPaint);

                }

                // Start and end labels follow the same under-an-hour rule and 7-character cut as
                // the duration.
                start = startTime < 60 * 60 * 1000 ? FfmpegUtil.format(startTime, "mm:ss.S") : FfmpegUtil.mm2hsm(startTime);

                if (start.length() > 7) {
                    start = start.substring(0, 7);
                }

                end = endTime < 60 * 60 * 1000 ? FfmpegUtil.format(endTime, "mm:ss.S") : FfmpegUtil.mm2hsm(endTime);
                if (end.length() > 7) {
                    end = end.substring(0, 7);
                }


                // Centres the total label horizontally on the label baseline.
                String totalText = getContext().getString(StringRes.totalDurationLabel) + " " + cutTotal;
                canvas.drawText(totalText, width / 2 - mTextPaint.measureText(totalText) / 2, textPaddingBom, mTextPaint);
                break;
            case MODE_CUT:
                // Outlines both kept segments, then masks the removed gap between their inner
                // edges, inset by 1 dp so the outlines stay visible.
                canvas.drawRect(cutLeftRect, mCutModeRectPaint);
                canvas.drawRect(cutRightRect, mCutModeRectPaint);

                mBitmapPaint.setColor(getResources().getColor(ColorRes.maskColor));
                int strokeWidth1 = FfmpegUtil.dp2px(getContext(), 1);
                canvas.drawRect(cutLeftRect.right + strokeWidth1, cutLeftRect.top, cutRightRect.left - strokeWidth1, cutRightRect.bottom + strokeWidth, mBitmapPaint);

                mBitmapPaint.setColor(getResources().getColor(ColorRes.bitmapPaintColor));
                // Round grips sit on the inner cut edges, centred vertically on the strip.
                canvas.drawCircle(cutLeftRect.right, height - paddingBottom - (cutLeftRect.bottom + strokeWidth - cutLeftRect.top) / 2, cutIndicateRadius, mCutIndicatePaint);
                canvas.drawCircle(cutRightRect.left, height - paddingBottom - (cutRightRect.bottom + strokeWidth - cutRightRect.top) / 2, cutIndicateRadius, mCutIndicatePaint);

                setMinRange((long) cutLeftRect.right);
                setMaxRange((long) cutRightRect.left);

                start = startTime < 60 * 60 * 1000 ? FfmpegUtil.format(startTime, "mm:ss.S") : FfmpegUtil.mm2hsm(startTime);
                if (start.length() > 7) {
                    start = start.substring(0, 7);
                }

                end = endTime < 60 * 60 * 1000 ? FfmpegUtil.format(endTime, "mm:ss.S") : FfmpegUtil.mm2hsm(endTime);
                if (end.length() > 7) {
                    end = end.substring(0, 7);
                }

                // Remaining length is the duration minus the removed gap: totalTime 60000,
                // cutLeftEndTime 20000 and cutRightStartTime 40000 leave 40000 ms. Unlike the trim
                // label, this one is not cut to 7 characters.
                long totalMiliSeconds = totalTime - (cutRightStartTime - cutLeftEndTime);

                curTotalTime = totalMiliSeconds;

                cutTotal = totalMiliSeconds < 60 * 60 * 1000 ? FfmpegUtil.format(totalMiliSeconds, "mm:ss.S") : FfmpegUtil.mm2hsm(totalMiliSeconds);

                String cutText = getContext().getString(StringRes.totalDurationLabel) + " " + cutTotal;
                canvas.drawText(cutText, width / 2 - mTextPaint.measureText(cutText) / 2, textPaddingBom, mTextPaint);

                if (!leftTouch && !rightTouch) {
                    canvas.drawBitmap(indiciteBitmap, null, mIndicateRect, mBitmapPaint);
                }


                break;
            case MODE_SPLIT:

                // Split mode labels the split point time rather than a duration.
                cutTotal = splitCurTime < 60 * 60 * 1000 ? FfmpegUtil.format(splitCurTime, "mm:ss.S") : FfmpegUtil.mm2hsm(splitCurTime);

                String splitText = getContext().getString(StringRes.totalDurationLabel) + " " + cutTotal;
                canvas.drawText(splitText, width / 2 - mTextPaint.measureText(splitText) / 2, textPaddingBom, mTextPaint);

                // The marker is a vertical line through the split rectangle's centre with a grip
                // circle at its middle.
                canvas.drawLine(splitRect.centerX(), splitRect.top, splitRect.centerX(), splitRect.bottom, mCutModeRectPaint);
                canvas.drawCircle(splitRect.centerX(), splitRect.centerY(), cutIndicateRadius, mCutIndicatePaint);

                if (isPlay && !splitTouch) {
                    canvas.drawBitmap(indiciteBitmap, null, mIndicateRect, mBitmapPaint);
                }

                break;
            default:
                break;

        }


        // Drawn in every mode; split mode never rebuilds start and end in onDraw, so they show the
        // values from setTime. The end label is right-aligned to width - padding.
        canvas.drawText(start, padding, textPaddingBom, mTextPaint);
        canvas.drawText(end, width - padding - mTextPaint.measureText(end), textPaddingBom, mTextPaint);

    }


    /**
     * Appends one thumbnail. The size check runs before the add, so a list holding 15 still
     * accepts one more and can reach 16 entries; after that calls return without a redraw. A null
     * bitmap only triggers a redraw, and postInvalidate lets this run off the UI thread.
     */
    public void updatedata(Bitmap bitmap) {
        if (mBitmaps == null) {
            mBitmaps = new ArrayList<>();
        }

        if (mBitmaps.size() > MAX_BITMAP_NUM) {
            return;
        }
        if (bitmap != null) {
            mBitmaps.add(bitmap);
        }

        postInvalidate();
    }

    /**
     * Applies one drag step of pushX pixels to whatever checkTouch grabbed, clamps it, converts
     * the result to time and notifies the listener. Rectangles stay in view pixels; only the time
     * fields and callbacks carry milliseconds. It returns true in every case.
     */
    private boolean move(float downX) {
        int indicateWidth = (int) mIndicateRect.width();

        pushX = curX - downX;
        if (mode == MODE_TRIM) {

            Rect leftRect = leftDrawable.getBounds();
            Rect rightRect = rightDrawable.getBounds();

            // The left trim handle keeps the span at least one second wide when moving right and
            // stops at padding when moving left: with oneSecondDistance 15 and right at 500, a
            // left edge pushed to 490 is set back to 485.
            if (leftTouch) {
                trimModeRect.left += pushX;

                if (pushX > 0) {
                    if (trimModeRect.right - trimModeRect.left < oneSecondDistance) {
                        trimModeRect.left = trimModeRect.right - oneSecondDistance;
                    }
                } else if (pushX < 0) {
                    if (trimModeRect.left < padding) {
                        trimModeRect.left = padding;
                    }
                }

                // The indicator's centre is pulled to the new left edge.
                mIndicateRect.offsetTo((int) (trimModeRect.left - indicateWidth / 2), mIndicateRect.top);

                startTime = caculateProgress();

                if (mOnSeekToProgressListener != null) {
                    mOnSeekToProgressListener.onLeftProgress(startTime);
                }
            }

            // The right handle mirrors this: at least one second from the left edge, and no
            // farther than width - padding.
            if (rightTouch) {
                trimModeRect.right += pushX;

                if (pushX < 0) {
                    if (trimModeRect.right - trimModeRect.left < oneSecondDistance) {
                        trimModeRect.right = trimModeRect.left + oneSecondDistance;
                    }
                } else if (pushX > 0) {
                    if (trimModeRect.right > (width - padding)) {
                        trimModeRect.right = (width - padding);
                    }
                }

                endTime = caculateProgress();
                if (mOnSeekToProgressListener != null) {
                    mOnSeekToProgressListener.onRightProgress(endTime);
                }

            }

            // These bounds come from the last drawn frame; if a drawn span edge lay outside the
            // strip (left handle starting before padding - iconWidth, or right handle ending after
            // width - padding + iconWidth), the indicator step below gets no movement.
            if (leftRect.left < padding - iconWidth) {
                pushX = 0;
            }

            if (rightRect.right > width - padding + iconWidth) {
                pushX = 0;
            }

            // An indicator drag is clamped so its centre stays between the two trim edges, then
            // reported as a seek.
            if (isProgressTouch) {
                mIndicateRect.offsetTo((int) (mIndicateRect.left + pushX),
                        mIndicateRect.top);

                if (mIndicateRect.centerX() >= trimModeRect.right) {
                    mIndicateRect.offsetTo((int) (trimModeRect.right - indicateWidth / 2),
                            mIndicateRect.top);
                } else if (mIndicateRect.centerX() <= trimModeRect.left) {
                    mIndicateRect.offsetTo((int) (trimModeRect.left - indicateWidth / 2),
                            mIndicateRect.top);
                }

                if (mOnSeekToProgressListener != null) {
                    mOnSeekToProgressListener.onProgressTouch();
                    mOnSeekToProgressListener.onSeekProgress(caculateProgress());
                }
            }

        } else if (mode == MODE_CUT) {

            // The left cut edge can reach but not pass the right cut edge, and keeps the left
            // segment at least one second long.
            if (leftTouch) {
                cutLeftRect.right += pushX;

                if (pushX > 0) {
                    if (cutLeftRect.right >= cutRightRect.left) {//没有重叠时：left < right
                        cutLeftRect.right = cutRightRect.left;
                    }
                } else if (pushX < 0) {

                    if (cutLeftRect.right <= cutLeftRect.left + oneSecondDistance) {
                        cutLeftRect.right = cutLeftRect.left + oneSecondDistance;
                    }
                }

                // caculateProgress is called twice on the same state, so the stored time and the
                // reported one match.
                cutLeftEndTime = caculateProgress();

                if (mOnSeekToProgressListener != null) {
                    mOnSeekToProgressListener.onLeftProgress(caculateProgress());
                }
            }

            // The right cut edge mirrors this: it cannot move left of the left cut edge and keeps
            // the right segment at least one second long.
            if (rightTouch) {

                cutRightRect.left += pushX;


                if (pushX < 0) {
                    if (cutRightRect.left < cutLeftRect.right) {
                        cutRightRect.left = cutLeftRect.right;
                    }
                } else if (pushX > 0) {
                    if (cutRightRect.left >= cutRightRect.right - oneSecondDistance) {
                        cutRightRect.left = cutRightRect.right - oneSecondDistance;
                    }
                }

                cutRightStartTime = caculateProgress();

                if (mOnSeekToProgressListener != null) {
                    mOnSeekToProgressListener.onRightProgress(caculateProgress());
                }

            }

            // The indicator is pushed out of areas with no kept media: before the left segment it
            // goes to cutLeftRect.left, inside the gap it returns to the left segment's end, the
            // next test moves it to the right segment's start only if it is still inside the gap,
            // and past the right segment it stops at its end.
            if (isProgressTouch) {
                mIndicateRect.offsetTo((int) (mIndicateRect.left + pushX),
                        mIndicateRect.top);

                if (mIndicateRect.centerX() < cutLeftRect.left) {
                    mIndicateRect.offsetTo((int) (cutLeftRect.left - indicateWidth / 2),
                            mIndicateRect.top);
                }

                if (mIndicateRect.centerX() > cutLeftRect.right
                        && mIndicateRect.centerX() < cutRightRect.left) {
                    mIndicateRect.offsetTo((int) (cutLeftRect.right - indicateWidth / 2),
                            mIndicateRect.top);
                }

                if (mIndicateRect.centerX() > cutLeftRect.right && mIndicateRect.centerX() < cutRightRect.left) {
                    mIndicateRect.offsetTo((int) (cutRightRect.left - indicateWidth / 2),
                            mIndicateRect.top);
                }

                if (mIndicateRect.centerX() > cutRightRect.right) {
                    mIndicateRect.offsetTo((int) (cutRightRect.right - indicateWidth / 2),
                            mIndicateRect.top);
                }

                if (mOnSeekToProgressListener != null) {
                    mOnSeekToProgressListener.onProgressTouch();
                    mOnSeekToProgressListener.onSeekProgress(caculateProgress());
                }
            }

        } else if (mode == MODE_SPLIT) {
            // In split mode the indicator may travel the whole strip, clamped to padding and width
            // - padding.
            if (isProgressTouch) {
                mIndicateRect.offsetTo((int) (mIndicateRect.left + pushX),
                        mIndicateRect.top);

                if (mIndicateRect.centerX() > width - padding) {
                    mIndicateRect.offsetTo(width - padding - indicateWidth / 2,
                            mIndicateRect.top);
                } else if (mIndicateRect.centerX() <= padding) {
                    mIndicateRect.offsetTo(padding - indicateWidth / 2,
                            mIndicateRect.top);
                }

                if (mOnSeekToProgressListener != null) {
                    mOnSeekToProgressListener.onProgressTouch();
                    mOnSeekToProgressListener.onSeekProgress(caculateProgress());
                }

            }

            // The split marker keeps one second from each end. Its time is computed before
            // clamping; only when it is clamped does it report the fixed totalTime - 1000 near the
            // end or 1000 near the start.
            if (splitTouch) {
                splitRect.offset(pushX, 0);

                long progress = caculateProgress();
                if (pushX > 0) {
                    if (splitRect.centerX() > width - padding - oneSecondDistance) {
                        splitRect.offsetTo(width - padding - oneSecondDistance - splitRect.width() / 2, splitRect.top);
                        progress = (totalTime - 1000);
                    }

                } else if (pushX < 0) {
                    if (splitRect.centerX() < padding + oneSecondDistance) {
                        splitRect.offsetTo(padding + oneSecondDistance - splitRect.width() / 2, splitRect.top);
                        progress = 1000;
                    }

                }

                // The split time goes to onLeftProgress, the same callback used for trim starts
                // and left cut edges.
                splitCurTime = progress;

                if (mOnSeekToProgressListener != null) {
                    mOnSeekToProgressListener.onProgressTouch();
                    mOnSeekToProgressListener.onLeftProgress(progress);
                }


            }
        }


        return true;
    }


    public void setByUser(boolean byUser) {
    }

    /**
     * Drives one gesture: DOWN decides what is grabbed, each MOVE applies the delta since the
     * previous event, and UP commits the final times and clears the flags. Returning true keeps
     * the rest of the gesture coming to this view, and every event ends with a redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchMode = true;
                // Deltas use raw screen X while the hit test uses view X; differences of raw
                // positions equal differences of view positions as long as the view itself does
                // not move.
                lastDownX = event.getRawX();
                lastDownY = event.getY();

                checkTouch(event.getX(), lastDownY);
                break;

            case MotionEvent.ACTION_MOVE:
                curX = event.getRawX();
                curY = event.getY();

                // Updating lastDownX after each move makes every step incremental rather than
                // measured from the press point.
                move(lastDownX);

                lastDownX = curX;
                lastDownY = curY;
                break;

            case MotionEvent.ACTION_UP:
                // On release the grabbed edge's time is recomputed, stored and reported once more
                // so listeners see the final value. A split-marker drag has no commit here;
                // splitCurTime was already set during move.
                if (leftTouch) {
                    long curLeftSide = caculateProgress();
                    if (mode == MODE_TRIM) {
                        startTime = curLeftSide;
                    } else if (mode == MODE_CUT) {
                        cutLeftEndTime = curLeftSide;
                    }

                    if (mOnSeekToProgressListener != null) {
                        mOnSeekToProgressListener.onLeftProgress(curLeftSide);
                    }

                } else if (rightTouch) {
                    long curRightSide = caculateProgress();
                    if (mode == MODE_TRIM) {
                        endTime = curRightSide;
                    } else if (mode == MODE_CUT) {
                        cutRightStartTime = curRightSide;
                    }

                    if (mOnSeekToProgressListener != null) {
                        mOnSeekToProgressListener.onRightProgress(curRightSide);
                    }

                }

                // Only an indicator drag reports onProgressStopTouch.
                if (isProgressTouch) {
                    if (mOnSeekToProgressListener != null) {
                        mOnSeekToProgressListener.onProgressStopTouch(caculateProgress());
                    }

                    isProgressTouch = false;
                }

                leftTouch = false;
                rightTouch = false;
                splitTouch = false;
                if (mode == MODE_TRIM) {
                    lastDownY = curY;
                    lastDownX = trimModeRect.left;
                } else {
                    lastDownX = curX;
                    lastDownY = curY;
                }
                isTouchMode = false;
                break;

            // Cancel clears every flag without committing times or notifying the listener.
            case MotionEvent.ACTION_CANCEL:
                leftTouch = false;
                rightTouch = false;
                splitTouch = false;
                isProgressTouch = false;
                isTouchMode = false;
                break;
        }
        postInvalidate();
        return true;
    }


    /**
     * Judge if the hand has touched to the left or right icon
     *
     * @param x
     * @param y
     */

    private void checkTouch(float x, float y) {
        //left or right image touched

        int addTouch = 0;//添加点击区域

        // Sets the grab flags from the press position and the current geometry. Branches are tried
        // in a fixed order and a hit often breaks out early, leaving the other flags as the
        // previous UP or CANCEL cleared them.
        switch (mode) {
            case MODE_TRIM:
                Rect leftRect = leftDrawable.getBounds();
                Rect rightRect = rightDrawable.getBounds();
                // Handle hit areas are widened horizontally by half a handle width on each side
                // and match the handle bounds vertically; left is tested first, so it wins where
                // both overlap.
                addTouch = leftRect.width() / 2;
                //Left Touched
                if (x >= leftRect.left - addTouch && x <= leftRect.right + addTouch && y >= leftRect.top && y <= leftRect.bottom) {
                    leftTouch = true;
                    break;
                } else {
                    leftTouch = false;
                }

                //Right Touched
                if (x >= rightRect.left - addTouch && x <= rightRect.right + addTouch && y >= rightRect.top && y <= rightRect.bottom) {
                    rightTouch = true;
                    break;
                } else {
                    rightTouch = false;
                }

                //progress Touch
                if (x >= mIndicateRect.left - 20 && x <= mIndicateRect.right + 20 && y >= mIndicateRect.top && y <= mIndicateRect.bottom) {
                    // Reached only if no handle was hit; the indicator's hit area extends 20 px
                    // beyond its rectangle on each side.
                    isProgressTouch = true;
                } else {
                    isProgressTouch = false;
                }
                break;

            case MODE_CUT:
                // The first two tests handle collapsed segments regardless of the press position:
                // a left segment of zero or negative width that meets the right segment hands the
                // press to the right edge, and a collapsed right segment that meets the left one
                // hands it to the left edge.
                float leftCutRight = cutLeftRect.right;
                float leftCutLeft = cutLeftRect.left;
                //挤在一起时，左边点右滑优先
                if (leftCutRight <= leftCutLeft && cutRightRect.left <= leftCutRight) {
                    rightTouch = true;
                    leftTouch = false;
                    break;
                }
                //挤在一起时，右边点左滑优先
                float rightCutLeft = cutRightRect.left;
                float rightCutRight = cutRightRect.right;
                if (rightCutLeft >= rightCutRight && leftCutRight >= rightCutLeft) {
                    leftTouch = true;
                    rightTouch = false;
                    break;
                }

                //Left Touched
                if (x >= leftCutRight - iconWidth && x <= leftCutRight + iconWidth && y >= cutLeftRect.top && y < cutLeftRect.bottom) {//靠近左边点左滑
                    // Near the left cut edge, within iconWidth either way: if the left segment is
                    // within one second of its minimum and the two edges meet, the left edge can
                    // move neither way, so the press goes to the right edge instead.
                    if (leftCutRight <= leftCutLeft + oneSecondDistance && leftCutRight >= rightCutLeft) {//靠近右边点右滑
                        leftTouch = false;
                        rightTouch = true;
                        break;
                    }
                    leftTouch = true;
                    rightTouch = false;
                    break;

                } else {
                    leftTouch = false;
                }

                //Right Touched
                if (x >= rightCutLeft - iconWidth && x <= rightCutLeft + iconWidth && y >= cutRightRect.top && y <= cutRightRect.bottom) {
                    // This branch mirrors that swap and does not break, so the indicator test
                    // below also runs and can set isProgressTouch on the same press;
                    // caculateProgress then reports the indicator.
                    if (rightCutLeft >= rightCutRight - oneSecondDistance && rightCutLeft <= leftCutRight) {//靠近左边点左滑
                        leftTouch = true;
                        rightTouch = false;
                    } else {
                        leftTouch = false;
                        rightTouch = true;
                    }
                } else {
                    rightTouch = false;
                }

                //indicate touch
                if (x >= mIndicateRect.left - 20 && x <= mIndicateRect.right + 20 && y >= mIndicateRect.top && y <= mIndicateRect.bottom) {
                    isProgressTouch = true;
                } else {
                    isProgressTouch = false;
                }
                break;
            case MODE_SPLIT://半径内点中
                // The split marker is tested first and excludes the indicator, so where both hit
                // areas overlap the marker is grabbed; each area extends 20 px sideways.
                if (x >= splitRect.left - 20 && x <= splitRect.right + 20 && y >= splitRect.top && y <= splitRect.bottom && !isProgressTouch) {
                    splitTouch = true;
                } else {
                    splitTouch = false;
                }

                if (x >= mIndicateRect.left - 20 && x <= mIndicateRect.right + 20 && y >= mIndicateRect.top && y <= mIndicateRect.bottom && !splitTouch) {
                    isProgressTouch = true;
                } else {
                    isProgressTouch = false;
                }
                break;
        }

    }

    public void setOnSizeReadyListener(onSizeReadyListener mOnSizeReadyListener) {
        this.mOnSizeReadyListener = mOnSizeReadyListener;
    }

    /**
     * Takes a view x coordinate, not a time: with padding 90, length 900 and totalTime 60000, x =
     * 540 stores 30000 ms. Trim and cut draws call both setters each frame, so a value set from
     * outside lasts only until the next draw.
     */
    public void setMaxRange(long max) {
        this.max = distance2Progress(max - padding);
    }

    public void setMinRange(long min) {
        this.min = distance2Progress(min - padding);
    }

    public long getMaxRange() {
        return max;
    }

    public long getMinRange() {
        return min;
    }


    public onSeekToProgressListener mOnSeekToProgressListener;

    public void setOnSeekToProgressListener(onSeekToProgressListener listener) {
        mOnSeekToProgressListener = listener;
    }


    /**
     * Called once per size change, after the geometry is rebuilt.
     */
    public interface onSizeReadyListener {
        void onSizeReady();
    }

    /**
     * Drag callbacks, all in milliseconds: onSeekProgress reports the indicator position,
     * onLeftProgress the trim start, left cut edge or split point, onRightProgress the trim end or
     * right cut edge, onProgressTouch each indicator or split-marker step, and onProgressStopTouch
     * the indicator position on release.
     */
    public interface onSeekToProgressListener {

        void onSeekProgress(long progress);

        void onLeftProgress(long startTime);

        void onRightProgress(long endTime);

        void onProgressTouch();

        void onProgressStopTouch(long curTime);
    }


    /**
     * Keeps the caller's list object itself, so later updatedata calls append to it and clearData
     * empties it.
     */
    public void setDatas(List<Bitmap> datas) {
        mBitmaps = datas;
        invalidate();
    }

    /**
     * Places the indicator's left edge, not its centre, at the x for msec and does not clamp it to
     * the kept range, unlike updateProgress.
     */
    public void seekTo(int msec) {
        float x = BigDecimalUtils.divide_5(msec, totalTime) * length + padding;

        curProgress = msec;

        mIndicateRect.offsetTo(x, mIndicateRect.top);

        invalidate();
    }

    public boolean isTouchMode() {
        return isTouchMode;
    }

    /**
     * Only stores the value; oneSecondDistance is recomputed from it on the next size change.
     */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

    /**
     * Rectangles for the new mode are not built here; they come from the next setTime or size
     * change, so this call has to come before those.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /**
     * Resets the selection for a clip from startTime to endTime and rebuilds the current mode's
     * rectangles from width and height, which are 0 until the view has been laid out; onSizeReady
     * marks the point where they are set.
     */
    public void setTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        curTotalTime = endTime - startTime;

        start = startTime < 60 * 60 * 1000 ? FfmpegUtil.format(startTime, "mm:ss.S") : FfmpegUtil.mm2hsm(startTime);
        end = endTime < 60 * 60 * 1000 ? FfmpegUtil.format(endTime, "mm:ss.S") : FfmpegUtil.mm2hsm(endTime);
        cutTotal = curTotalTime < 60 * 60 * 1000 ? FfmpegUtil.format(curTotalTime, "mm:ss.S") : FfmpegUtil.mm2hsm(curTotalTime);

        bitmapWidth = 0;
        if (endTime != 0) {
            int maxBitmapNum = endTime / 1000 > MAX_BITMAP_NUM ? MAX_BITMAP_NUM : (int) (endTime / 1000);
            if (maxBitmapNum != 0) {
                bitmapWidth = length / (maxBitmapNum);
            }
        }

        int intrinsicWidth = indiciteIcon.getIntrinsicWidth();
        if (mode == MODE_TRIM) {
            trimModeRect.set(padding, mTextPaint.getTextSize() + textPaddingBom, width - padding, height - paddingBottom);
            mIndicateRect.set((int) (trimModeRect.left - intrinsicWidth / 2), (int) (trimModeRect.top - 8),
                    (int) (trimModeRect.left + intrinsicWidth / 2), (int) trimModeRect.bottom);
        } else if (mode == MODE_CUT) {
            // Cut mode starts by removing the middle third: 0 to 90000 ms gives cutLeftEndTime
            // 30000 and cutRightStartTime 60000, matching the thirds of the strip below.
            cutLeftEndTime = curTotalTime / 3;
            cutRightStartTime = curTotalTime - curTotalTime / 3;

            int singleLength = (width - 2 * padding) / 3;
            cutLeftRect.set(padding, mTextPaint.getTextSize() + textPaddingBom, padding + singleLength, height - paddingBottom);
            cutRightRect.set(width - padding - singleLength, mTextPaint.getTextSize() + textPaddingBom, width - padding, height - paddingBottom);
            mIndicateRect.set((int) (cutLeftRect.left - intrinsicWidth / 2), (int) (cutLeftRect.top - 8),
                    (int) (cutLeftRect.left + intrinsicWidth / 2), (int) cutLeftRect.bottom);
        } else {
            // Split mode starts halfway; the marker here is the icon's width wide and runs from 8
            // px above the strip to 8 px above the view bottom.
            splitCurTime = curTotalTime / 2;

            int halfIconWidth = intrinsicWidth / 2;
            splitRect.set((int) (spliteCurX - halfIconWidth), (int) (mTextPaint.getTextSize() + textPaddingBom - 8),
                    (int) (spliteCurX + halfIconWidth), height - 8);
            mIndicateRect.set(padding - halfIconWidth, (int) splitRect.top, padding + halfIconWidth, (int) splitRect.bottom);
        }

        postInvalidate();
    }


    /**
     * Moves the edges by the time difference rather than setting them outright: with totalTime
     * 60000 and length 900, moving startTime from 0 to 6000 shifts the left edge 90 px right. The
     * result relies on the rectangles already matching the old times, and nothing is clamped.
     */
    public void setTrimTime(long startTime, long endTime) {


        if (mode == MODE_TRIM) {

            long leftDistance = startTime - this.startTime;
            long rightDistance = endTime - this.endTime;

            float leftRatio = BigDecimalUtils.divide_5(leftDistance, totalTime);
            float rightRatio = BigDecimalUtils.divide_5(rightDistance, totalTime);

            float leftX = leftRatio * length;
            float rightX = rightRatio * length;

            this.startTime = startTime;
            this.endTime = endTime;

            trimModeRect.left += leftX;

            mIndicateRect.offsetTo((int) (trimModeRect.left - mIndicateRect.width() / 2), mIndicateRect.top);

            trimModeRect.right += rightX;
        } else if (mode == MODE_CUT) {
            // Cut mode treats startTime and endTime as the new inner edge times.
            long distanceLeft = startTime - cutLeftEndTime;
            long distanceRight = endTime - cutRightStartTime;

            cutLeftEndTime = startTime;
            cutRightStartTime = endTime;

            float leftX = BigDecimalUtils.divide_5(distanceLeft, totalTime) * length;
            float rightX = BigDecimalUtils.divide_5(distanceRight, totalTime) * length;

            cutLeftRect.right += leftX;
            cutRightRect.left += rightX;

        } else {

            // Split mode uses only startTime, as the new split point.
            long splitDistance = startTime - splitCurTime;

            splitCurTime = startTime;

            float splitX = BigDecimalUtils.divide_5(splitDistance, totalTime) * length;

            splitRect.offset(splitX, 0);

        }

        postInvalidate();

    }

    /**
     * Changes only what split mode draws.
     */
    public void setPlay(boolean play) {
        isPlay = play;
        postInvalidate();
    }

    public boolean getPlay() {
        return isPlay;
    }

    /**
     * Follows playback: stores msec and, unless the user is dragging the indicator, moves its left
     * edge to the matching x and keeps it within the kept range. Uses invalidate, which Android
     * requires on the UI thread.
     */
    public void updateProgress(long msec) {
        // Returning early keeps a zero duration out of the division below.
        if (totalTime == 0) {
            return;
        }

        float proPertion = BigDecimalUtils.divide_5(msec, totalTime);
        float x = proPertion * length + padding;

        curProgress = msec;


        if (!isProgressTouch) {

            float indicateWidth = mIndicateRect.width();
            mIndicateRect.offsetTo(x, mIndicateRect.top);

            // A position equal to startTime puts the indicator back, centred, on the start edge
            // via resetIndicate.
            if (msec == startTime) {
                resetIndicate();
            }

            // In trim mode the centre is clamped between the two edges.
            if (mode == MODE_TRIM) {
                if (mIndicateRect.centerX() >= trimModeRect.right) {
                    mIndicateRect.offsetTo(trimModeRect.right - indicateWidth / 2,
                            mIndicateRect.top);
                } else if (mIndicateRect.centerX() <= trimModeRect.left) {
                    mIndicateRect.offsetTo(trimModeRect.left - indicateWidth / 2,
                            mIndicateRect.top);
                }

            } else if (mode == MODE_CUT) {

                // In cut mode a position inside the removed gap jumps to the right segment's
                // start; positions outside the gap are left as they are.
                if (mIndicateRect.centerX() > cutLeftRect.right && mIndicateRect.centerX() < cutRightRect.left) {
                    mIndicateRect.offsetTo(cutRightRect.left - indicateWidth / 2,
                            mIndicateRect.top);
                }
            }
        }

        invalidate();
    }

    /**
     * Only clears the play flag, which hides the indicator in split mode.
     */
    public void resetView() {
        isPlay = false;
        invalidate();
    }

    public long getCurProgress() {
        return curProgress;
    }
}
