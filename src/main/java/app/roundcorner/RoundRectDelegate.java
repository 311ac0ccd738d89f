/*
 * Contract for a helper that gives a host view rounded or circular corners and an optional border.
 * In RoundRectHelper, init runs first and setSize follows each size change. saveLayer must come
 * before the view draws its content and drawOutline after it, since drawOutline restores that
 * layer.
 */
package app.roundcorner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public interface RoundRectDelegate {
    void saveLayer(Canvas canvas);

    void drawOutline(Canvas canvas);

    void setSize(int width, int height);

    void init(Context context, AttributeSet attrs, View view);

    void setRadius(float radius);

    void setBorderWidth(float width);

    void setBorderColor(int color);

    void setCircle(boolean circle);

    void setTopLeftRadius(float radius);

    void setTopRightRadius(float radius);

    void setBottomLeftRadius(float radius);

    void setBottomRightRadius(float radius);

    void setLeftRadius(float radius);

    void setTopRadius(float radius);

    void setRightRadius(float radius);

    void setBottomRadius(float radius);
}
