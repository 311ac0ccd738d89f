package app.clean.event;

/**
 * Progress of a running clean of one type, in percent.
 */
public class CleanProgressEvent {

    private final int type;
    private final int progress;

    public CleanProgressEvent(int type, int progress) {
        this.type = type;
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }
}
