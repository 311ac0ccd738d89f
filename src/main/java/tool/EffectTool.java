/*
 * Applies a colour-matrix effect to the collage's selected cell. Tapping the panel steps through
 * the effect types, and setType builds the matrix with matrixOf, sets it as the cell's colour
 * filter and redraws the collage.
 */
package tool;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;

import base.BasePanel;
import collage.CollageItem;

/**
 * Effect tool of a collage cell: type 100 original, 101 black and white, 102 sepia, 103 warm,
 * 104 cool, 105 negative; the effect of the given type is applied to the selected cell's photo.
 */
public class EffectTool extends BasePanel {
    private final CollageActivity activity;
    private final CollageView collageView;
    private final TextView label;
    private int type;

    public EffectTool(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        LinearLayout root = new LinearLayout(activity);
        label = new TextView(activity);
        label.setText(R.string.editor_tool_effect);
        root.addView(label);
        rootView = root;
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles from 100 to 105 and back: starting from 0 the first tap gives 100, 104
                // gives 105, and 105 wraps to 100.
                setType(type >= 100 && type < 105 ? type + 1 : 100);
            }
        });
    }

    /**
     * Types other than 101 to 105 get the identity matrix, which leaves colours unchanged.
     */
    public static ColorMatrix matrixOf(int type) {
        ColorMatrix matrix = new ColorMatrix();
        switch (type) {
            case 101:
                matrix.setSaturation(0);
                break;
            case 102:
                matrix.setSaturation(0);
                ColorMatrix sepia = new ColorMatrix();
                sepia.setScale(1f, 0.95f, 0.82f, 1f);
                // postConcat applies the sepia scale after greyscale, so a grey pixel keeps its
                // red but loses 5% of its green and 18% of its blue.
                matrix.postConcat(sepia);
                break;
            case 103:
                matrix.setScale(1.1f, 1f, 0.9f, 1f);
                break;
            case 104:
                matrix.setScale(0.9f, 1f, 1.1f, 1f);
                break;
            case 105:
                // Each colour channel becomes 255 minus itself, while alpha is kept.
                matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            default:
                break;
        }
        return matrix;
    }

    public void setType(int type) {
        this.type = type;
        CollageItem item = collageView.getCurrentLayout();
        if (item != null) {
            // Type 100 removes the filter instead of setting an identity one. With no selected
            // cell only the type is stored and nothing is redrawn.
            item.setColorFilter(type == 100 ? null : new ColorMatrixColorFilter(matrixOf(type)));
            collageView.invalidate();
        }
    }
}
