package event;

/**
 * Posted on the event bus when a frame tool's container has set a new frame, so the frame grids
 * move their check mark.
 */
public class SetFrameEvent {
}
