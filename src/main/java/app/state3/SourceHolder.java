package app.state3;

import app.playmode.BasePlayMode;

/**
 * Holds one BasePlayMode reference, set only through create().
 */
public class SourceHolder {
    private final BasePlayMode source;

    private SourceHolder(BasePlayMode sourceEffect) {
        this.source = sourceEffect;
    }

    public static SourceHolder create(BasePlayMode sourceEffect) {
        return new SourceHolder(sourceEffect);
    }
}
