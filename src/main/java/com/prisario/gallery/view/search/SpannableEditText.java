/*
 * An edit field that shows search keywords as rounded tag images inside its text. Each tag is a
 * KeySpan, an ImageSpan that carries a SearchKeyEntity and is drawn here from the keyword, the
 * theme colors and a selected flag; a selected tag is wider and shows a delete icon.
 * buildSpanInfos finds the loose text between tags so other methods can read it or turn it into
 * tags. rebuildSpans redraws every tag so one tag is selected and moves the caret to the end. The
 * movement method maps taps to tags: a first tap selects a tag, a tap on a selected tag deletes
 * it. onSelectionChanged keeps the caret out of tags.
 */
package com.prisario.gallery.view.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.gallery.entity.SearchKeyEntity;

import res.DrawableCache;

import listener.EditTextClickListener;

import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.StyleAttrs;

import theme.Theme;
import skin.ThemeListener;
import theme.ThemeManager;

import app.theme.ThemeColors;

import app.util2.DensityUtils;
import util.KeyboardUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpannableEditText extends AppCompatEditText implements ThemeListener {
    /**
     * Tag geometry in pixels, converted once from dp: 16 dp side padding, 4 dp top and bottom
     * padding, 8 dp gap before the delete icon, 2 dp outer margin and a 24 dp corner radius.
     */
    private final int horizontalPadding;
    private final int verticalPadding;
    private final int tagSpacing;
    private final int tagPadding;
    private final float tagRadius;
    /**
     * Its color is set in onThemeChanged; tags drawn before the first theme change use the Paint
     * defaults.
     */
    private final Paint textPaint;
    private final Paint bgPaint;
    private final int iconSize;
    private final Drawable deleteIcon;
    private boolean touched;
    /**
     * Set on ACTION_DOWN and reused by the ACTION_UP of the same gesture.
     */
    private boolean rtl;
    /**
     * Chooses the tag text color: the accent color when true, the navigation color when false.
     */
    private boolean inTitle = true;
    /**
     * The caret start from the previous onSelectionChanged call, which shows the direction the
     * caret came from.
     */
    private int lastSelStart;

    public SpannableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpannableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        boolean setMovementMethod;
        TypedArray array = context.obtainStyledAttributes(attrs, StyleAttrs.SpannableEditText, defStyleAttr, 0);
        // Defaults to true when the attribute is absent; the TypedArray is recycled at once after
        // this single read.
        setMovementMethod = array.getBoolean(StyleAttrs.SpannableEditText_setMovementMethod, true);
        array.recycle();
        // Without this movement method, taps cannot select or delete tags.
        if (setMovementMethod) setMovementMethod(new SpannableMovementMethod());
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
        setTypeface(Typeface.DEFAULT);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(DimenRes.search_tag_text_size));
        textPaint.setTextAlign(Paint.Align.CENTER);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        iconSize = DensityUtils.dpToPx(context, 16f);
        deleteIcon = DrawableCache.getDrawable(context, DrawableRes.search_tag_delete);
        horizontalPadding = DensityUtils.dpToPx(context, 16f);
        verticalPadding = DensityUtils.dpToPx(context, 4f);
        tagSpacing = DensityUtils.dpToPx(context, 8f);
        tagPadding = DensityUtils.dpToPx(context, 2f);
        tagRadius = DensityUtils.dpToPx(context, 24f);
    }

    /**
     * Bounds are set to the bitmap's own size because KeySpan.getSize uses bounds.right as the tag
     * width. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the tag.
     */
    private KeySpan createSpan(Editable s, SpanInfo spanInfo) {
        int start = spanInfo.start;
        int end = spanInfo.end;
        BitmapDrawable keyBitmap = createTagBitmap(spanInfo);
        keyBitmap.setBounds(0, 0, keyBitmap.getIntrinsicWidth(), keyBitmap.getIntrinsicHeight());
        KeySpan keySpan = new KeySpan(keyBitmap, spanInfo.entity);
        keySpan.setSelected(spanInfo.selected);
        s.setSpan(keySpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return keySpan;
    }

    /**
     * At a density of 3 with text 100 px wide, the padding is 48, the margin 6, the gap 24 and the
     * icon 48. An unselected tag is 48*2+100+6*2 = 208 px wide and a selected one is
     * 24+100+48+96+12 = 280. The text center stays at 48+6+50 = 104 in both, and the icon starts
     * at 280-6-48-48 = 178.
     */
    private BitmapDrawable createTagBitmap(SpanInfo spanInfo) {
        String keyword = spanInfo.entity.getKeyword();
        int textWidth = (int) this.textPaint.measureText(keyword);
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        // a selected tag leaves room for the delete icon
        int width = (spanInfo.selected
                ? tagSpacing
                + textWidth
                + iconSize
                + this.horizontalPadding * 2
                : this.horizontalPadding * 2
                + textWidth)
                + tagPadding * 2;
        // Height is the font's full top-to-bottom extent plus vertical padding on both sides.
        int height = (int) (fontMetrics.bottom - fontMetrics.top) + this.verticalPadding * 2;
        // The baseline is computed from the vertical middle so the text sits centered in the tag.
        float textY = DensityUtils.getBaselineY(this.textPaint, height / 2f);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The rounded background is inset by the margin on the left and right only, leaving a
        // clear strip between neighbouring tags.
        RectF rect = new RectF(tagPadding, 0, width - tagPadding, height);
        canvas.drawRoundRect(rect, tagRadius, tagRadius, bgPaint);
        float textX = horizontalPadding + tagPadding + textWidth / 2f;
        canvas.drawText(keyword, textX, textY, this.textPaint);
        if (spanInfo.selected) {
            Rect deleteIconBounds = new Rect(0, 0, iconSize, iconSize);
            deleteIconBounds.offsetTo(width - tagPadding - horizontalPadding - iconSize, (height - iconSize) / 2);
            deleteIcon.setBounds(deleteIconBounds);
            deleteIcon.draw(canvas);
        }
        return new BitmapDrawable(getResources(), bitmap);
    }


    /**
     * Tag boundaries are placed between 0 and the text length, and the sorted list is read in
     * pairs to get the gaps. For text of length 10 with tags over 2..5 and 7..9, the list
     * 0,2,5,7,9,10 gives the gaps 0..2, 5..7 and 9..10. This requires tags that do not overlap.
     * With no tags the whole text is one gap, and empty gaps are skipped.
     */
    private List<SpanInfo> buildSpanInfos(KeySpan[] keySpans, Editable s) {
        List<SpanInfo> spanInfoList = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();
        indexes.add(0);
        for (KeySpan keySpan : keySpans) {
            indexes.add(s.getSpanStart(keySpan));
            indexes.add(s.getSpanEnd(keySpan));
        }
        indexes.add(s.length());
        Collections.sort(indexes);
        for (int i = 0; i < indexes.size(); i += 2) {
            int start = indexes.get(i);
            int end = indexes.get(i + 1);
            CharSequence unSpanSequence = s.subSequence(start, end);
            if (!TextUtils.isEmpty(unSpanSequence)) {
                // Loose text gets a new entity with 0 as its first argument, unlike tags, which
                // keep their own entity.
                spanInfoList.add(new SpanInfo(start, end, new SearchKeyEntity(0, unSpanSequence.toString())));
            }
        }
        return spanInfoList;
    }

    /**
     * Every tag is removed and drawn again because its bitmap depends on the selection and the
     * current paint colors. The given tag ends up selected; with null, only the last collected tag
     * is selected.
     */
    private void rebuildSpans(KeySpan active) {
        Editable s = getText();
        if (s == null) {
            return;
        }
        KeySpan[] keySpans = s.getSpans(0, s.length(), KeySpan.class);
        List<SpanInfo> spanInfos = new ArrayList<>();
        for (KeySpan span : keySpans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            SpanInfo spanInfo = new SpanInfo(start, end, span.entity);
            // The compare uses the live span objects before they are removed, so a span just
            // created by addSearchKey can still be matched.
            spanInfo.markSelected(span.equals(active));
            spanInfos.add(spanInfo);
            s.removeSpan(span);
        }
        if (active == null && !spanInfos.isEmpty()) {
            spanInfos.get(spanInfos.size() - 1).markSelected(true);
        }
        for (SpanInfo spanInfo : spanInfos) {
            createSpan(s, spanInfo);
        }
        // Moving the caret to the end also runs onSelectionChanged.
        setSelection(s.length());
    }

    /**
     * Loose text is turned into tags first so the appended keyword cannot merge with typed text.
     * For "cat" followed by addSearchKey("dog"), "cat" becomes a tag over 0..3, "dog" is appended
     * and tagged over 3..6, and rebuildSpans leaves "dog" selected.
     */
    public void addSearchKey(SearchKeyEntity entity) {
        Editable s = getText();
        if (s == null) {
            return;
        }
        List<SpanInfo> unSpanInfos = buildSpanInfos(s.getSpans(0, s.length(), KeySpan.class), s);
        for (SpanInfo spanInfo : unSpanInfos) {
            createSpan(s, spanInfo);
        }
        String keyword = entity.getKeyword();
        s.append(keyword);
        KeySpan keySpan = createSpan(s, new SpanInfo(s.length() - keyword.length(), s.length(), entity));
        rebuildSpans(keySpan);
    }

    /**
     * The returned text is non-empty only when the field held no tags before the call and had
     * loose text. For a field holding only "cat" it returns "cat"; once any tag exists it returns
     * "".
     */
    public String convertTagsToText() {
        Editable s = getText();
        if (s == null) {
            return "";
        }
        // The tag list is captured before the loose text is wrapped, so the check below sees only
        // the tags that existed before.
        KeySpan[] keySpans = s.getSpans(0, s.length(), KeySpan.class);
        List<SpanInfo> unSpanInfos = buildSpanInfos(keySpans, s);
        for (SpanInfo spanInfo : unSpanInfos) {
            createSpan(s, spanInfo);
        }
        String firstText = "";
        if (keySpans.length == 0 && !unSpanInfos.isEmpty()) {
            firstText = unSpanInfos.get(0).entity.getKeyword();
        }
        rebuildSpans(null);
        return firstText;
    }

    /**
     * The list holds tags in getSpans order, then loose segments left to right, so mixed text is
     * not returned in reading order.
     */
    public List<SearchKeyEntity> getSearchKeyList() {
        List<SearchKeyEntity> searchKeyEntities = new ArrayList<>();
        Editable s = getText();
        if (s == null) {
            return searchKeyEntities;
        }
        KeySpan[] keySpans = s.getSpans(0, s.length(), KeySpan.class);
        for (KeySpan keySpan : keySpans) {
            searchKeyEntities.add(keySpan.entity);
        }
        List<SpanInfo> unSpanInfos = buildSpanInfos(keySpans, s);
        for (SpanInfo spanInfo : unSpanInfos) {
            searchKeyEntities.add(spanInfo.entity);
        }
        return searchKeyEntities;
    }

    /**
     * Loose segments are joined with no separator: "ab", then a tag, then "cd" gives "abcd".
     */
    public String getUnSpanText() {
        Editable s = getText();
        StringBuilder textBuilder = new StringBuilder();
        if (s == null) {
            return "";
        }
        KeySpan[] keySpans = s.getSpans(0, s.length(), KeySpan.class);
        List<SpanInfo> unSpanInfos = buildSpanInfos(keySpans, s);
        for (SpanInfo spanInfo : unSpanInfos) {
            String keyword = spanInfo.entity.getKeyword();
            if (!TextUtils.isEmpty(keyword)) {
                textBuilder.append(keyword);
            }
        }
        return textBuilder.toString();
    }

    public void markTouched() {
        touched = true;
    }

    /**
     * Each addSearchKey selects the key it adds, so after the loop the last key in the list is the
     * selected one.
     */
    public void setSearchKeys(List<SearchKeyEntity> keyList) {
        setText("");
        for (SearchKeyEntity entity : keyList) {
            addSearchKey(entity);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        // Applying the theme here also rebuilds all tags with the current colors.
        ThemeManager.getInstance().addListener(this);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Only selStart is tested, and only the first tag that holds it strictly inside is handled; a
     * caret exactly at a tag edge is allowed. The nested setSelection runs this method again with
     * the edge, and that inner call stores lastSelStart first.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Editable s = getText();
        if (s != null) {
            KeySpan[] keySpans = s.getSpans(0, s.length(), KeySpan.class);
            // keep the caret from landing inside a tag
            for (KeySpan keySpan : keySpans) {
                int start = s.getSpanStart(keySpan);
                int end = s.getSpanEnd(keySpan);
                // A caret inside a tag moves to the edge it was heading for. For a tag over 2..5,
                // a caret coming from 5 to 4 moves to 2, and one coming from 2 to 3 moves to 5.
                if (start < selStart && selStart < end) {
                    selStart = lastSelStart >= end ? start : end;
                    setSelection(selStart);
                    break;
                }
            }
        }
        lastSelStart = selStart;
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        if (isInEditMode()) {
            return;
        }
        // Colors are read from ThemeManager's current theme and cast to ThemeColors.
        ThemeColors themeColors = (ThemeColors) ThemeManager.getInstance().getCurrentTheme();
        if (inTitle) {
            textPaint.setColor(themeColors.getDefaultAccent());
        } else {
            textPaint.setColor(themeColors.getNavigationColor());
        }
        bgPaint.setColor(themeColors.getPrimaryTint());
        // Redrawing selects the last tag and moves the caret to the end.
        rebuildSpans(null);
    }

    public void setEditTextClickListener(EditTextClickListener editTextClickListener) {
    }

    public void setInTitle(boolean inTitle) {
        this.inTitle = inTitle;
    }

    /**
     * An empty text also puts the caret back at 0.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        if (TextUtils.isEmpty(text)) {
            setSelection(0);
        }
    }

    /**
     * An inner class so a tag can read the field's text and call rebuildSpans on it.
     */
    private class KeySpan extends ImageSpan {
        private final SearchKeyEntity entity;
        private boolean selected;

        public KeySpan(BitmapDrawable drawable, SearchKeyEntity entity) {
            super(drawable);
            this.entity = entity;
        }

        /**
         * A tap on a selected tag deletes its text and span, after which the last remaining tag
         * becomes selected. A tap on an unselected tag makes it the selected one.
         */
        public void toggleSelect() {
            Editable s = getText();
            if (s == null) {
                return;
            }
            int start = s.getSpanStart(this);
            int end = s.getSpanEnd(this);
            if (this.selected) {
                s.replace(start, end, "");
                s.removeSpan(this);
                rebuildSpans(null);
            } else {
                rebuildSpans(this);
            }
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Sets the line's ascent and descent so the line is as tall as the tag, with the baseline
         * a quarter font height below the middle. For a 60 px tag and a 40 px font: half height
         * 30, top 20, bottom 40, so ascent is -40 and descent 20, a 60 px line.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable drawable = getDrawable();
            Rect rect = drawable.getBounds();
            if (fm != null) {
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                int fontHeight = (int) (fontMetrics.bottom - fontMetrics.top);
                int drWH = (rect.bottom - rect.top) / 2;
                int top = drWH - fontHeight / 4;
                int bottom = drWH + fontHeight / 4;
                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }
            // The tag width equals bounds.right because createSpan sets the left bound to 0.
            return rect.right;
        }
    }

    /**
     * Holds a text range, its entity and a selected flag until a KeySpan is created for it.
     */
    private static class SpanInfo {
        public boolean selected;
        public int start;
        public int end;
        public SearchKeyEntity entity;

        public SpanInfo(int start, int end, SearchKeyEntity entity) {
            this.start = start;
            this.end = end;
            this.entity = entity;
        }

        public void markSelected(boolean selected) {
            this.selected = selected;
        }

    }

    /**
     * On ACTION_DOWN and ACTION_UP the touch point becomes a text offset. When a tag touches that
     * offset, the tag is handled and the event consumed. Otherwise the selection is cleared and
     * the event goes on to LinkMovementMethod.
     */
    public class SpannableMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_DOWN) {
                    rtl = ViewUtils.isRtl(SpannableEditText.this);
                }
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Converts the point to layout coordinates; in RTL the horizontal scroll is not
                // added.
                x -= widget.getTotalPaddingStart();
                y -= widget.getTotalPaddingTop();
                if (!rtl) {
                    x += widget.getScrollX();
                }
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A query at one offset also returns a tag that only starts or ends there, so the
                // width check below decides which tag lies under the finger.
                KeySpan[] link = buffer.getSpans(off, off, KeySpan.class);


                if (link.length != 0) {
                    // Tags toggle only on ACTION_UP, and only when the point lies right of the
                    // start padding.
                    if (action == MotionEvent.ACTION_UP && x > 0) {
                        Editable s = getText();
                        if (s != null) {
                            KeySpan[] keySpans = s.getSpans(0, s.length(), KeySpan.class);
                            int width = getWidth();
                            // Tag positions are computed by adding up widths in getSpans order
                            // from the line start. With widths 200 and 150, the second tag covers
                            // x from 200 to 350 in LTR; in RTL it covers from width-350 to
                            // width-200.
                            int totalWidth = 0;
                            for (KeySpan keySpan : keySpans) {
                                Drawable drawable = keySpan.getDrawable();
                                Rect bounds = drawable.getBounds();
                                totalWidth += bounds.right;
                                if (rtl) {
                                    int selectLeft = width - totalWidth;
                                    if (selectLeft < x && x < selectLeft + bounds.right) {
                                        keySpan.toggleSelect();
                                    }
                                } else {
                                    for (KeySpan activeSpan : link) {
                                        if (keySpan.equals(activeSpan)
                                                && (totalWidth - bounds.right < x && x < totalWidth)) {
                                            activeSpan.toggleSelect();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Both ACTION_DOWN and ACTION_UP on a tag are consumed, so the caret is not
                    // moved into the tag.
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                }
            }

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                if (!touched) {
                    markTouched();
                }
            }

            // With empty text, setText("") puts the caret at 0 and the keyboard is shown.
            if (TextUtils.isEmpty(widget.getText())) {
                setText("");
                KeyboardUtils.showSoftInput(widget, getContext());
            }
            // An exception from the base handler is printed and the event is reported as handled.
            try {
                return super.onTouchEvent(widget, buffer, event);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
    }

    /** The typed text without the search-key tags. */
    public String getInputText() {
        return getUnSpanText();
    }
}
