/*
 * Exposes the default tab as a constant read from StringRes.
 */
package app.startup;

import app.resources.StringRes;

public class DefaultConfig {
    public static final int defaultTab = StringRes.defaultTab;
}
