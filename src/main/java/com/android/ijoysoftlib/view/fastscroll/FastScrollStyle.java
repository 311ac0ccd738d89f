/*
 * Empty interface that declares no methods, constants or default behaviour.
 */
package com.android.ijoysoftlib.view.fastscroll;

public interface FastScrollStyle {
}
