package app.pen;

/**
 * A brush drawing in one colour (line, arrow, glow...).
 */
public interface PenShape extends Pen {
    void setColor(int color);
}
