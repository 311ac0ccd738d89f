/*
 * Builds a colour-swatch strip for the collage's doodle panel and wires it to the DrawView. The
 * constructor gives the view a shared DoodleConfig and a line pen. Each swatch click changes that
 * config's colour, and drawing is switched on in onShow and off in onHide.
 */
package tool;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lfj.draw.DrawView;
import com.prisario.photoeditor.activity.CollageActivity;

import app.pen.LinePen;
import base.BasePanel;
import color.ColorItem;
import color.ColorRepository;
import doodle.DoodleConfig;

/**
 * Doodle tool of the collage: while it is open the finger draws on the picture with a line
 * brush in the chosen palette colour.
 */
public class DoodleTool extends BasePanel {
    private final DrawView drawView;
    private final DoodleConfig config;

    public DoodleTool(CollageActivity activity, DrawView drawView) {
        super(activity);
        this.drawView = drawView;
        // Starts with the palette's sixth colour, so the repository must hold at least six. Stroke
        // widths run from 4 to 30 dp converted to pixels by density, for example 8 to 60 px at
        // density 2.
        config = new DoodleConfig().setColor(ColorRepository.getInstance(activity).getColors().get(5).getColor(), false)
                .setMinStrokeWidth(4 * activity.getResources().getDisplayMetrics().density)
                .setMaxStrokeWidth(30 * activity.getResources().getDisplayMetrics().density)
                .setSizeProgress(20);
        drawView.setDrawConfigure(config);
        drawView.setPen(new LinePen(activity));
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        LinearLayout list = new LinearLayout(activity);
        // Swatches are 40 dp squares (80 px at density 2) placed in one horizontal row that
        // scrolls.
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        for (final ColorItem color : ColorRepository.getInstance(activity).getColors()) {
            View item = new View(activity);
            item.setBackgroundColor(color.getColor());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setValue(color.getColor());
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(size, size));
        }
        scroll.addView(list);
        rootView = scroll;
    }

    public void setValue(int color) {
        // Changes the config the DrawView already holds, so the next stroke uses the new colour
        // without the pen being reset.
        config.setColor(color, false);
    }

    @Override
    public void onShow() {
        drawView.setDrawEnable(true);
    }

    @Override
    public void onHide() {
        drawView.setDrawEnable(false);
    }
}
