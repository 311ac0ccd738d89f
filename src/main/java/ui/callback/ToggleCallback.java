/*
 * Reports whether content is still loading and whether it is empty.
 */
package ui.callback;

public interface ToggleCallback {

    boolean isLoading();

    boolean isEmpty();
}
