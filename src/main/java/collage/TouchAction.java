package collage;

/** What the current touch on the freestyle canvas does. */
public enum TouchAction {
    NONE, DOWN, MOVE, ZOOM, ADJUST
}
