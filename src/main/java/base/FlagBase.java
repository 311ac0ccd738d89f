/*
 * A final flag holder whose only constructor passes false to its base class.
 */
package base;

import flag.BaseFlagHolder;
import flag.Tagged;

public final class FlagBase extends BaseFlagHolder
        implements Comparable<FlagBase>, Tagged {

    protected FlagBase() {
        super(false);
    }

}
