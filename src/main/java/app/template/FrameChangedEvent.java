package app.template;

/** Posted when the frame over the freestyle canvas is set or cleared. */
public class FrameChangedEvent {
}
