/*
 * Draws RecyclerView dividers between adapter items, either as a coloured stroke or as a drawable,
 * set up through a self-typed BaseBuilder. The constructor picks the mode once. A colour provider
 * wins over a drawable provider, and colour mode falls back to a fixed size when none is given. On
 * each pass, onDraw asks the subclass for the divider rectangle of every visible child except the
 * last adapter item. getItemOffsets hands the spacing to the subclass's setItemOffsets.
 */
package filetools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.BaseDividerDecoration;

/**
 * Base of the list divider decorations: each divider is drawn as a line in a colour or as a
 * drawable, with a size per position. Subclasses give the bounds and the item offsets.
 */
public abstract class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Stroke width in pixels used in colour mode when the builder set no size.
     */
    private static final int DEFAULT_SIZE = 2;

    protected enum DividerType {
        DRAWABLE, PAINT, COLOR
    }

    /**
     * Chosen in the constructor; this class never assigns PAINT, so onDraw here sees only DRAWABLE
     * or COLOR.
     */
    protected DividerType dividerType = DividerType.DRAWABLE;
    protected ColorProvider colorProvider;
    protected DrawableProvider dividerDrawableProvider;
    protected DividerSizeProvider dividerSizeProvider;
    protected boolean drawInsideItem;
    protected int orientation = RecyclerView.VERTICAL;
    /**
     * Reused for every colour divider; its colour and width are set again for each position before
     * the line is drawn.
     */
    private final Paint paint = new Paint();

    protected DividerDecoration(BaseBuilder<?> builder) {
        // A colour provider decides the mode even if a drawable provider was also set; the
        // drawable provider is then ignored.
        if (builder.colorProvider != null) {
            dividerType = DividerType.COLOR;
            colorProvider = builder.colorProvider;
            dividerSizeProvider = builder.sizeProvider;
            if (dividerSizeProvider == null) {
                dividerSizeProvider = new DividerSizeProvider() {
                    @Override
                    public int getDividerSize(int position, RecyclerView parent) {
                        return DEFAULT_SIZE;
                    }
                };
            }
        } else {
            // Drawable mode keeps the size provider as given, which may be null; onDraw does not
            // read it in this mode.
            dividerType = DividerType.DRAWABLE;
            dividerDrawableProvider = builder.drawableProvider;
            dividerSizeProvider = builder.sizeProvider;
        }
        drawInsideItem = builder.drawInsideItem;
        orientation = builder.orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips children being removed (NO_POSITION) and the last adapter item, so a list of 5
            // items gets dividers after positions 0 to 3 only.
            if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1) {
                continue;
            }
            // The subclass returns the rectangle the divider fills for this child, not the child's
            // spacing.
            Rect bounds = getItemOffsets(position, parent, child);
            if (dividerType == DividerType.DRAWABLE) {
                // With no drawable provider nothing is drawn in drawable mode.
                if (dividerDrawableProvider != null) {
                    Drawable drawable = dividerDrawableProvider.getDividerDrawable(position, parent);
                    drawable.setBounds(bounds);
                    drawable.draw(c);
                }
            } else {
                paint.setColor(colorProvider.getDividerColor(position, parent));
                paint.setStrokeWidth(dividerSizeProvider.getDividerSize(position, parent));
                // The line runs from the rectangle's top-left to its bottom-right corner, so a
                // rectangle of zero height gives a horizontal stroke of the chosen width.
                c.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect rect, View v, RecyclerView parent, RecyclerView.State state) {
        // The adapter position is passed on as given, which is RecyclerView.NO_POSITION for a
        // child no longer in the adapter.
        int position = parent.getChildAdapterPosition(v);
        setItemOffsets(rect, position, parent);
    }

    protected boolean isReverseLayout(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Only LinearLayoutManager and its subclasses can report reversal; any other layout
        // manager counts as not reversed.
        return layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getReverseLayout();
    }

    /**
     * Returns the rectangle onDraw fills with the divider for the given position.
     */
    protected abstract Rect getItemOffsets(int position, RecyclerView parent, View child);

    /**
     * Fills the space RecyclerView reserves around the item at the given position.
     */
    protected abstract void setItemOffsets(Rect outRect, int position, RecyclerView parent);

    public interface ColorProvider {
        int getDividerColor(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable getDividerDrawable(int position, RecyclerView parent);
    }

    public interface DividerSizeProvider {
        int getDividerSize(int position, RecyclerView parent);
    }

    /**
     * Self-typed builder: each setter casts this to T, so chained calls keep the subclass builder
     * type.
     */
    @SuppressWarnings("unchecked")
    public static class BaseBuilder<T extends BaseBuilder<T>> {

        protected final Context context;
        private ColorProvider colorProvider;
        private DrawableProvider drawableProvider;
        private DividerSizeProvider sizeProvider;
        private boolean drawInsideItem;
        private int orientation = RecyclerView.VERTICAL;

        public BaseBuilder(Context context) {
            this.context = context;
        }

        public T colorProvider(ColorProvider provider) {
            this.colorProvider = provider;
            return (T) this;
        }

        public T drawableProvider(DrawableProvider provider) {
            this.drawableProvider = provider;
            return (T) this;
        }

        /**
         * Captures one fixed size for every position, replacing any earlier size provider.
         */
        public T size(final int size) {
            this.sizeProvider = new DividerSizeProvider() {
                @Override
                public int getDividerSize(int position, RecyclerView parent) {
                    return size;
                }
            };
            return (T) this;
        }

        /**
         * The provider's value is the divider colour for each position.
         */
        public T setSizeProvider(final BaseDividerDecoration.SizeProvider provider) {
            // Goes through colorProvider, so it replaces any colour provider set before.
            return colorProvider(new ColorProvider() {
                @Override
                public int getDividerColor(int position, RecyclerView parent) {
                    return provider.getSize(position, parent);
                }
            });
        }

        public T setOrientation(int orientation) {
            this.orientation = orientation;
            return (T) this;
        }

        public T drawInsideItem(boolean inside) {
            this.drawInsideItem = inside;
            return (T) this;
        }

        /**
         * When neither provider was set, installs a fixed default colour, so the decoration ends
         * up in colour mode.
         */
        protected void checkParams() {
            if (colorProvider == null && drawableProvider == null) {
                colorProvider = new ColorProvider() {
                    @Override
                    public int getDividerColor(int position, RecyclerView parent) {
                        return 0x1f000000;
                    }
                };
            }
        }
    }
}
