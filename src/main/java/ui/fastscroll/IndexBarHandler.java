/*
 * Base for the parts drawn on a RecyclerIndexBar: each subclass draws itself and handles touches
 * on the shared indexBar, while reset and onVisibilityChanged are optional hooks that do nothing
 * here.
 */
package ui.fastscroll;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.android.ijoysoftlib.view.fastscroll.index.RecyclerIndexBar;

public abstract class IndexBarHandler<E> {
    protected final RecyclerIndexBar indexBar;

    protected IndexBarHandler(RecyclerIndexBar indexBar) {
        this.indexBar = indexBar;
    }

    public abstract void draw(Canvas canvas);

    public abstract boolean onTouchEvent(MotionEvent event);

    public void reset() {

    }

    public void onVisibilityChanged(boolean shown) {

    }
}
