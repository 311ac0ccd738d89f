/*
 * Holds one AudioEffect2 in a final field, set once through the static create factory.
 */
package app.state3;

import app.playmode.AudioEffect2;

public class SourceHolder {
    private final AudioEffect2 source;

    private SourceHolder(AudioEffect2 sourceEffect) {
        this.source = sourceEffect;
    }

    public static SourceHolder create(AudioEffect2 sourceEffect) {
        return new SourceHolder(sourceEffect);
    }
}
