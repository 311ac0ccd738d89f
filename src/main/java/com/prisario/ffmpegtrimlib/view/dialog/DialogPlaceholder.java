/*
 * Empty final class with no members, state or behavior.
 */
package com.prisario.ffmpegtrimlib.view.dialog;

public final class DialogPlaceholder {
}
