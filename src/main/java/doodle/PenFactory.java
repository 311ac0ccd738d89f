package doodle;

import android.content.Context;

import app.pen.ArrowPen;
import app.pen.BitmapPen;
import app.pen.GlowPen;
import app.pen.LinePen;
import app.pen.Pen;

import material.MaterialRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The brushes offered by the drawing tools, the plain line first.
 */
public class PenFactory {

    public static List<Pen> createPens(Context context) {
        List<Pen> pens = new ArrayList<>();
        pens.add(new LinePen(context));
        pens.add(new GlowPen(context));
        pens.add(new ArrowPen(context));
        // The bitmap brush needs a material to stamp, so it is offered once one is downloaded.
        if (!MaterialRepository.getInstance().getMaterials().isEmpty()) {
            pens.add(new BitmapPen(context));
        }
        return pens;
    }
}
