/*
 * Places a collage's photo cells and decorative shapes from a template's fractional layout and
 * edge relations, and lets the user drag a cell edge while related edges follow. layoutAll is the
 * full pass. It sets each non-isolated cell from its fractions, then fitLayout insets chained
 * edges by the inner padding and squares isolated cells, then applyChainSpacing opens the gaps.
 * The last two steps add to the rectangles, so they must run on freshly set ones. layoutShapes
 * reads the resulting cell rectangles. The adjust*Edge methods clamp a drag delta against a
 * minimum length and pass it to the matching move*Edge method, which rewrites related cells and
 * notifies every item.
 */
package collage.layout;

import android.content.Context;
import android.graphics.RectF;

import com.prisario.photoeditor.view.collage.template.LayoutInfo;
import com.prisario.photoeditor.view.collage.template.Relation;
import com.prisario.photoeditor.view.collage.template.ShapeInfo;
import com.prisario.photoeditor.view.collage.template.Template;

import java.util.Arrays;
import java.util.List;

import collage.shape.ShapeRatios;
import collage.item.CollageItem;
import collage.item.CollageShape;

/**
 * Holds no state; every method is static, matches template entries to items by list index and
 * mutates the items' rects in place.
 */
public class CollageLayoutAdjuster {

    /**
     * Types for which needsAspectFit returns false, so their cell keeps the rectangle taken from
     * the template fractions instead of being shrunk to the ratio from ShapeRatios.
     */
    private static final List<Integer> NO_CROP_TYPES = Arrays.asList(
            0, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12, -13,
            -22, -23, -24, -25, -26, -27, -28, -29, -30, -31, -32, -33, -34, -35,
            -36, -37, -38, -39, -40, -41, -42, -43, -44, -45, -46, -47, -48, -49,
            -50, -51, -52, -53, -54, -55, -56, -57, -58, -59, -60, -61, -62, -63,
            -64, -65, -66, -67, -68, -69, -70
    );

    /**
     * Multiplier for the minimum edge length in the adjust methods, chosen by item count: 1.5
     * below 10 items, 4/3 from 10 to 15, and 1.25 from 16 up.
     */
    private static float spacingForCount(int n) {
        if (n < 10) {
            return 1.5f;
        }
        if (n < 16) {
            return 4f / 3f;
        }
        return 1.25f;
    }

    // 根据模板更新布局中photo item的rect
    public static void fitLayout(Context context, Template template, List<CollageItem> layout, int baseW, int baseH,
                                     float innerPadding, float outerPadding) {
        // 拿到布局模板信息数组，包括位置关系
        List<LayoutInfo> infoList = template.getLayoutInfo();

        // Walks the item list, so the template needs at least as many layout entries as there are
        // items.
        for (int i = 0; i < layout.size(); i++) {
            LayoutInfo info = infoList.get(i);
            RectF rect = layout.get(i).getRect();
            // An isolated cell is placed from scratch in a centered square. Every other cell keeps
            // its current rectangle and only has its edges shifted, so this call must follow a
            // pass that set those rectangles.
            if (isIsolated(info)) {
                // Both axes are scaled by the shorter of the padded width and height, and the
                // leftover length on the longer axis is split as an offset so the square is
                // centered.
                float dw = baseW - 2 * innerPadding;
                float dh = baseH - 2 * innerPadding;
                float left, top, right, bottom;
                if (dw > dh) {
                    // Example: base 1000x800 with padding 10 gives dw 980, dh 780 and offset 100,
                    // so fractions 0..1 map to x 110..890 and y 10..790.
                    float offset = (dw - dh) / 2;
                    left = info.getLeft() * dh + offset + innerPadding;
                    top = info.getTop() * dh + innerPadding;
                    right = info.getRight() * dh + offset + innerPadding;
                    bottom = info.getBottom() * dh + innerPadding;
                } else {
                    float offset = (dh - dw) / 2;
                    left = info.getLeft() * dw + innerPadding;
                    top = info.getTop() * dw + offset + innerPadding;
                    right = info.getRight() * dw + innerPadding;
                    bottom = info.getBottom() * dw + offset + innerPadding;
                }
                // 根据形状垂直与水平中心居中，并裁剪
                if (needsAspectFit(info)) {
                    float w = right - left;
                    float h = bottom - top;
                    float a = ShapeRatios.getRatio(context, info.getType());
                    // The ratio is width over height. A shape wider than the cell keeps the width,
                    // gets height w/a and is centered vertically; otherwise it gets width h*a and
                    // is centered horizontally. Example: a 200x100 cell with ratio 1 becomes 100
                    // wide, with 50 trimmed from each side.
                    if (a > w / h) {
                        float newh = w / a;
                        top += (h - newh) / 2;
                        bottom -= (h - newh) / 2;
                    } else {
                        float neww = h * a;
                        left += (w - neww) / 2;
                        right -= (w - neww) / 2;
                    }
                }
                rect.set(left, top, right, bottom);
            } else {
                // Positive multiples move left/top edges inward and negative ones move
                // right/bottom edges inward. Edges shared inside a chain get the same shift from
                // both cells, so neighbours stay joined while the chain's two outer edges each
                // move in by one padding.
                rect.left += chainScale(info.getLeftChainLength(), info.getLeftChainPosition(), false)
                        * outerPadding;
                rect.top += chainScale(info.getTopChainLength(), info.getTopChainPosition(), false)
                        * outerPadding;
                rect.right += chainScale(info.getRightChainLength(), info.getRightChainPosition(), true)
                        * outerPadding;
                rect.bottom += chainScale(info.getBottomChainLength(), info.getBottomChainPosition(), true)
                        * outerPadding;
            }
        }
    }

    /** 返回关系链中边的间距系数，计算关系链中元素间距时使用 */
    private static float chainScale(int chainLength, int chainPosition, boolean reverse) {
        // A side with no chain is inset by one full padding: +1 for left/top and -1 for
        // right/bottom.
        if (chainLength == 0) {
            return reverse ? -1f : 1f;
        } else {
            // For a chain of n cells, the edge shared by positions p-1 and p gets 1 - 2p/n from
            // both cells, so every cell loses 2/n of a padding. Example n=3: position 0 gives 1
            // and 1/3, position 1 gives 1/3 and -1/3, position 2 gives -1/3 and -1.
            return 1f - (reverse ? chainPosition + 1 : chainPosition) * 2f / chainLength;
        }
    }

    /** 返回比值，计算关系链中元素位置比例时使用 */
    public static float chainRatio(int chainLength, int chainPosition, boolean reverse) {
        // Share of the gap taken off this edge: p/n for left/top and (n-p-1)/n for right/bottom.
        // With n=3, cell 0 loses 2/3 on its right and cell 1 gains 1/3 on its left, so their
        // shared edge opens into one full gap and every cell shrinks by 2/3 of it.
        return (float) (reverse ? (chainLength - chainPosition - 1) : chainPosition) / (float) chainLength;
    }

    /**
     * Adds to the current rects, so each call widens the gaps again; layoutAll runs it once, after
     * fitLayout.
     */
    public static void applyChainSpacing(Template template, List<CollageItem> layout, float spacing) {
        List<LayoutInfo> infoList = template.getLayoutInfo();

        for (int i = 0; i < infoList.size(); i++) {
            LayoutInfo info = infoList.get(i);
            RectF rect = layout.get(i).getRect();

            List<Relation> lrel = info.getLeftRelations();
            List<Relation> trel = info.getTopRelations();
            List<Relation> rrel = info.getRightRelations();
            List<Relation> brel = info.getBottomRelations();

            // Only the first relation with the neighbour code on each side counts, so a cell with
            // several such relations is shifted once. Codes 2, 5, 8 and 11 are the ones the move
            // methods treat as a neighbour across a gap.
            for (Relation rel : lrel) {
                if (rel.getRelation() == 2) {
                    rect.left += spacing * chainRatio(info.getLeftChainLength(), info.getLeftChainPosition(), false);
                    break;
                }
            }
            for (Relation rel : trel) {
                if (rel.getRelation() == 5) {
                    rect.top += spacing * chainRatio(info.getTopChainLength(), info.getTopChainPosition(), false);
                    break;
                }
            }
            for (Relation rel : rrel) {
                if (rel.getRelation() == 8) {
                    rect.right -= spacing * chainRatio(info.getRightChainLength(), info.getRightChainPosition(), true);
                    break;
                }
            }
            for (Relation rel : brel) {
                if (rel.getRelation() == 11) {
                    rect.bottom -= spacing * chainRatio(info.getBottomChainLength(), info.getBottomChainPosition(), true);
                    break;
                }
            }
        }
    }

    public static boolean needsAspectFit(LayoutInfo info) {
        return !NO_CROP_TYPES.contains(info.getType());
    }

    /**
     * A cell is isolated only if each side has exactly one relation, with codes 0, 3, 6 and 9 for
     * left, top, right and bottom. A side with no relations or with several fails the test.
     */
    public static boolean isIsolated(LayoutInfo info) {
        List<Relation> lr = info.getLeftRelations();
        List<Relation> tr = info.getTopRelations();
        List<Relation> rr = info.getRightRelations();
        List<Relation> br = info.getBottomRelations();
        return lr.size() == 1 && lr.get(0).getRelation() == 0 &&
                tr.size() == 1 && tr.get(0).getRelation() == 3 &&
                rr.size() == 1 && rr.get(0).getRelation() == 6 &&
                br.size() == 1 && br.get(0).getRelation() == 9;
    }

    /**
     * Code 1 cells get the same left edge, and code 2 cells get their right edge one spacing left
     * of it. Only direct relations are rewritten; the neighbours' own relations are not followed.
     */
    public static void moveLeftEdge(Template template, List<CollageItem> layout, float spacing, int index, float delta) {
        LayoutInfo info = template.getLayoutInfo().get(index);
        RectF rect = layout.get(index).getRect();
        List<Relation> lrel = info.getLeftRelations();

        rect.left += delta;
        for (Relation rel : lrel) {
            if (rel.getRelation() == 1) {
                layout.get(rel.getPosition()).getRect().left = rect.left;
            } else if (rel.getRelation() == 2) {
                layout.get(rel.getPosition()).getRect().right = rect.left - spacing;
            }
        }
        // Every item is notified, not just the ones touched, and only after all rects are written.
        for (CollageItem cs : layout) {
            cs.onRectChanged();
        }
    }

    /**
     * Mirrors moveLeftEdge: code 7 shares the right edge, and code 8 puts the neighbour's left
     * edge one spacing past it.
     */
    public static void moveRightEdge(Template template, List<CollageItem> layout, float spacing, int index, float delta) {
        LayoutInfo info = template.getLayoutInfo().get(index);
        RectF rect = layout.get(index).getRect();
        List<Relation> rrel = info.getRightRelations();

        rect.right += delta;
        for (Relation rel : rrel) {
            if (rel.getRelation() == 7) {
                layout.get(rel.getPosition()).getRect().right = rect.right;
            } else if (rel.getRelation() == 8) {
                layout.get(rel.getPosition()).getRect().left = rect.right + spacing;
            }
        }
        for (CollageItem cs : layout) {
            cs.onRectChanged();
        }
    }

    /**
     * Code 4 shares the top edge, and code 5 puts the neighbour's bottom edge one spacing above
     * it.
     */
    public static void moveTopEdge(Template template, List<CollageItem> layout, float spacing, int index, float delta) {
        LayoutInfo info = template.getLayoutInfo().get(index);
        RectF rect = layout.get(index).getRect();
        List<Relation> trel = info.getTopRelations();

        rect.top += delta;
        for (Relation rel : trel) {
            if (rel.getRelation() == 4) {
                layout.get(rel.getPosition()).getRect().top = rect.top;
            } else if (rel.getRelation() == 5) {
                layout.get(rel.getPosition()).getRect().bottom = rect.top - spacing;
            }
        }
        for (CollageItem cs : layout) {
            cs.onRectChanged();
        }
    }

    /**
     * Code 10 shares the bottom edge, and code 11 puts the neighbour's top edge one spacing below
     * it.
     */
    public static void moveBottomEdge(Template template, List<CollageItem> layout, float spacing, int index, float delta) {
        LayoutInfo info = template.getLayoutInfo().get(index);
        RectF rect = layout.get(index).getRect();
        List<Relation> brel = info.getBottomRelations();

        rect.bottom += delta;
        for (Relation rel : brel) {
            if (rel.getRelation() == 10) {
                layout.get(rel.getPosition()).getRect().bottom = rect.bottom;
            } else if (rel.getRelation() == 11) {
                layout.get(rel.getPosition()).getRect().top = rect.bottom + spacing;
            }
        }
        for (CollageItem cs : layout) {
            cs.onRectChanged();
        }
    }

    /**
     * A positive delta shrinks this cell and code 1 cells but widens the code 2 neighbour; a
     * negative delta does the reverse. The delta is clamped so each of these keeps at least minLen
     * width.
     */
    public static void adjustLeftEdge(Template template, List<CollageItem> layout, float baseW, float spacing, int index, float delta) {
        // Example: baseW 100, spacing 4 and 12 items give 96 * 4/3 + 40 = 168, truncated to an
        // int.
        int minLen = (int) ((baseW - spacing) * spacingForCount(layout.size()) + 40);
        LayoutInfo info = template.getLayoutInfo().get(index);
        RectF rect = layout.get(index).getRect();
        List<Relation> lrel = info.getLeftRelations();

        // The comparisons use delta truncated to an int. Example: width 300, minLen 168 and delta
        // 150 give 150 < 168, so delta becomes 132 and the width ends at exactly 168.
        if (rect.width() - (int) (delta) < minLen) {
            delta = rect.width() - minLen;
        }
        // The first related cell that would drop below minLen resets delta and ends the loop, so
        // relations after it are not checked.
        for (Relation rel : lrel) {
            if (rel.getRelation() == 1) {
                RectF srect = layout.get(rel.getPosition()).getRect();
                if (srect.width() - (int) (delta) < minLen) {
                    delta = srect.width() - minLen;
                    break;
                }
            } else if (rel.getRelation() == 2) {
                RectF srect = layout.get(rel.getPosition()).getRect();
                // A code 2 neighbour grows by delta, so only a negative delta can shrink it; delta
                // is set so its width lands on minLen.
                if (srect.width() + (int) (delta) < minLen) {
                    delta = -(srect.width() - minLen);
                    break;
                }
            }
        }
        // A zero delta skips the move, which also skips the onRectChanged calls.
        if (delta != 0) {
            moveLeftEdge(template, layout, spacing, index, delta);
        }
    }

    /**
     * Mirrors adjustLeftEdge: a positive delta widens this cell and code 7 cells and shrinks the
     * code 8 neighbour on the right.
     */
    public static void adjustRightEdge(Template template, List<CollageItem> layout, float baseW, float spacing, int index, float delta) {
        int minLen = (int) ((baseW - spacing) * spacingForCount(layout.size()) + 40);
        LayoutInfo info = template.getLayoutInfo().get(index);
        RectF rect = layout.get(index).getRect();
        List<Relation> rrel = info.getRightRelations();

        if (rect.width() + (int) (delta) < minLen) {
            delta = -(rect.width() - minLen);
        }
        for (Relation rel : rrel) {
            if (rel.getRelation() == 7) {
                RectF srect = layout.get(rel.getPosition()).getRect();
                if (srect.width() + (int) (delta) < minLen) {
                    delta = -(srect.width() - minLen);
                    break;
                }
            } else if (rel.getRelation() == 8) {
                RectF srect = layout.get(rel.getPosition()).getRect();
                if (srect.width() - (int) (delta) < minLen) {
                    delta = srect.width() - minLen;
                    break;
                }
            }
        }
        if (delta != 0) {
            moveRightEdge(template, layout, spacing, index, delta);
        }
    }

    /**
     * Vertical form of adjustLeftEdge using baseH and heights: code 4 shares the top edge and code
     * 5 is the neighbour above.
     */
    public static void adjustTopEdge(Template template, List<CollageItem> layout, float baseH, float spacing, int index, float delta) {
        int minLen = (int) ((baseH - spacing) * spacingForCount(layout.size()) + 40);
        LayoutInfo info = template.getLayoutInfo().get(index);
        RectF rect = layout.get(index).getRect();
        List<Relation> trel = info.getTopRelations();

        if (rect.height() - (int) (delta) < minLen) {
            delta = rect.height() - minLen;
        }
        for (Relation rel : trel) {
            if (rel.getRelation() == 4) {
                RectF srect = layout.get(rel.getPosition()).getRect();
                if (srect.height() - (int) (delta) < minLen) {
                    delta = srect.height() - minLen;
                    break;
                }
            } else if (rel.getRelation() == 5) {
                RectF srect = layout.get(rel.getPosition()).getRect();
                if (srect.height() + (int) (delta) < minLen) {
                    delta = -(srect.height() - minLen);
                    break;
                }
            }
        }
        if (delta != 0) {
            moveTopEdge(template, layout, spacing, index, delta);
        }
    }

    /**
     * Vertical form of adjustRightEdge: code 10 shares the bottom edge and code 11 is the
     * neighbour below.
     */
    public static void adjustBottomEdge(Template template, List<CollageItem> layout, float baseH, float spacing, int index, float delta) {
        int minLen = (int) ((baseH - spacing) * spacingForCount(layout.size()) + 40);
        LayoutInfo info = template.getLayoutInfo().get(index);
        RectF rect = layout.get(index).getRect();
        List<Relation> brel = info.getBottomRelations();

        if (rect.height() + (int) (delta) < minLen) {
            delta = -(rect.height() - minLen);
        }
        for (Relation rel : brel) {
            if (rel.getRelation() == 10) {
                RectF srect = layout.get(rel.getPosition()).getRect();
                if (srect.height() + (int) (delta) < minLen) {
                    delta = -(srect.height() - minLen);
                    break;
                }
            } else if (rel.getRelation() == 11) {
                RectF srect = layout.get(rel.getPosition()).getRect();
                if (srect.height() - (int) (delta) < minLen) {
                    delta = srect.height() - minLen;
                    break;
                }
            }
        }
        if (delta != 0) {
            moveBottomEdge(template, layout, spacing, index, delta);
        }
    }

    /** 对齐所有照片，其中涉及间距 */
    public static void layoutAll(Context context, Template template, List<CollageItem> layout, int baseW, int baseH,
                                     float innerPadding, float outerPadding) {
        // 布局信息，一条一个
        List<LayoutInfo> infoList = template.getLayoutInfo();
        for (int i = 0; i < infoList.size(); i++) {
            LayoutInfo info = infoList.get(i);
            RectF rect = layout.get(i).getRect();
            // Isolated cells are skipped here because fitLayout places them from scratch.
            if (!isIsolated(info)) {
                // Unlike the isolated square, each axis is scaled by its own base size, so these
                // cells follow the canvas aspect.
                float left = info.getLeft() * baseW;
                float top = info.getTop() * baseH;
                float right = info.getRight() * baseW;
                float bottom = info.getBottom() * baseH;
                // 根据形状垂直与水平中心居中，并裁剪
                if (needsAspectFit(info)) {
                    float w = right - left;
                    float h = bottom - top;
                    float a = ShapeRatios.getRatio(context, info.getType());
                    if (a > w / h) {
                        float newh = w / a;
                        top += (h - newh) / 2;
                        bottom -= (h - newh) / 2;
                    } else {
                        float neww = h * a;
                        left += (w - neww) / 2;
                        right -= (w - neww) / 2;
                    }
                }
                rect.set(left, top, right, bottom);
            }
        }

        // 根据间距innerPadding及关系链，调整四条边
        fitLayout(context, template, layout, baseW, baseH, innerPadding, innerPadding);
        // 按关系链中的位置分配outerPadding间距
        applyChainSpacing(template, layout, outerPadding);
    }

    /** 对齐形状 */
    public static void layoutShapes(Template template, List<CollageItem> layout, List<CollageShape> shapes, int baseW, int baseH, float innerPadding, float outerPadding) {
        // With no shape info nothing is placed and the shapes keep their rects.
        if (template.getShapeInfo() == null) {
            return;
        }
        List<ShapeInfo> infoList = template.getShapeInfo();
        // Shapes match shape info by index, while relation positions index into the photo items,
        // so the cells must already be laid out.
        for (int i = 0; i < infoList.size(); i++) {
            ShapeInfo info = infoList.get(i);
            CollageShape cs = shapes.get(i);
            RectF rect = cs.getRect();

            Relation lr = info.getLeftRelation();
            Relation tr = info.getTopRelation();
            Relation rr = info.getRightRelation();
            Relation br = info.getBottomRelation();

            // Example: a 1000x800 canvas with size 0.2 gives half 80, so the square is 160 before
            // the inset.
            float half = Math.min(baseW, baseH) * info.getSize() / 2f;

            // Without a left or top relation, the start point is the canvas centre on that axis.
            float cx = baseW / 2f;
            float cy = baseH / 2f;

            // Codes 1 and 4 centre on a cell; codes 2 and 5 use the middle of the gap after a
            // cell's right or bottom edge.
            if (lr.getRelation() == 1) {
                RectF srect = layout.get(lr.getPosition()).getRect();
                cx = srect.centerX();
            } else if (lr.getRelation() == 2) {
                RectF srect = layout.get(lr.getPosition()).getRect();
                cx = srect.right + outerPadding / 2f;
            }
            if (tr.getRelation() == 4) {
                RectF srect = layout.get(tr.getPosition()).getRect();
                cy = srect.centerY();
            } else if (tr.getRelation() == 5) {
                RectF srect = layout.get(tr.getPosition()).getRect();
                cy = srect.bottom + outerPadding / 2f;
            }

            float left = cx - half;
            float top = cy - half;

            // The right and bottom relations are read separately and set the far corner, so the
            // rect stretches when the two anchors differ. Example: left and right anchors both at
            // 510 with half 80 give x from 430 to 590.
            if (rr.getRelation() == 7) {
                RectF srect = layout.get(rr.getPosition()).getRect();
                cx = srect.centerX();
            } else if (rr.getRelation() == 8) {
                RectF srect = layout.get(rr.getPosition()).getRect();
                cx = srect.left - outerPadding / 2f;
            } else {
                cx = baseW / 2f;
            }
            if (br.getRelation() == 10) {
                RectF srect = layout.get(br.getPosition()).getRect();
                cy = srect.centerY();
            } else if (br.getRelation() == 11) {
                RectF srect = layout.get(br.getPosition()).getRect();
                cy = srect.top - outerPadding / 2f;
            } else {
                cy = baseH / 2f;
            }

            float right = cx + half;
            float bottom = cy + half;

            rect.set(left, top, right, bottom);

            // Half the inner padding comes off every side, so a 160 square with innerPadding 20
            // becomes 140.
            float padding = innerPadding / 2f;
            rect.inset(padding, padding);
            cs.updateShape();
            cs.setSpacing(outerPadding);
        }
    }

    /**
     * Requires the template flag and a basic type in every layout entry; an empty layout list with
     * the flag set counts as adjustable.
     */
    public static boolean isAdjustable(Template template) {
        if (template.isCanAdjust()) {
            List<LayoutInfo> infoList = template.getLayoutInfo();
            for (int i = 0; i < infoList.size(); i++) {
                if (!isBasicType(infoList.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as any entry has a positive chain length on any side.
     */
    public static boolean hasChain(Template template) {
        List<LayoutInfo> infoList = template.getLayoutInfo();
        for (LayoutInfo info : infoList) {
            if (info.getLeftChainLength() > 0 || info.getRightChainLength() > 0 || info.getTopChainLength() > 0 || info.getBottomChainLength() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true at the first layout entry of type 0, a type that isBasicType also accepts.
     */
    public static boolean hasFreeLayout(Template template) {
        List<LayoutInfo> infoList = template.getLayoutInfo();
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).getType() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Basic types are 0, -2 and -3, all listed in NO_CROP_TYPES, so basic cells are never
     * aspect-fitted.
     */
    public static boolean isBasicType(LayoutInfo info) {
        int type = info.getType();
        return type == 0 || type == -2 || type == -3;
    }

}
