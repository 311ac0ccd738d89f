package curve;

/** The channel a tone curve works on: all three together, or red, green or blue alone. */
public enum ColorAdjustType {
    RGB, R, G, B
}
