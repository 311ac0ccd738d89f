/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.prisario.mediaplayer.view.recycle.fastscroll;

public final class FastScrollDefaults {
}
