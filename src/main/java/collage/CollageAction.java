package collage;

/**
 * What a touch on the collage does: nothing special, swapping the touched cell with another
 * (SWAP), or waiting for the second cell of a swap started from the tool strip (SWAP2).
 */
public enum CollageAction {
    NONE, SWAP, SWAP2
}
