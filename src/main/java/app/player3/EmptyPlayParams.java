/*
 * Offers getEmpty both statically and through a companion singleton. Each always returns null, and
 * the companion's version calls the static one and discards its result.
 */
package app.player3;

import kotlin.jvm.internal.DefaultConstructorMarker;

final public class EmptyPlayParams {
    public static final Companion companion = new Companion(null);

    public static final EmptyPlayParams getEmpty() {
        return null;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final EmptyPlayParams getEmpty() {
            EmptyPlayParams.getEmpty();
            return null;
        }
    }
}
