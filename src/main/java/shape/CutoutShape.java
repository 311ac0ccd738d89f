package shape;

/** A shape the cut-out tool cuts the photo to: its type (see ShapeRatios) and corner amount (dp). */
public class CutoutShape {
    private final int type;
    private final int amount;

    public CutoutShape(int type) {
        this(type, 0);
    }

    public CutoutShape(int type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public int getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
