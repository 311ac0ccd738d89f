/*
 * Empty interface that declares no methods and receives no calls here.
 */
package com.android.ijoysoftlib.view.fastscroll;

public interface FastScrollListener {
}
