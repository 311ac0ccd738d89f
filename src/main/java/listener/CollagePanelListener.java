package listener;

/**
 * Told which item of a navigation strip was clicked (screens name it onNavigationClick or
 * onNavigationSelected; both are called), and when the collage's panel changed.
 */
public interface CollagePanelListener {
    default void onNavigationClick(int index) {
    }

    default void onNavigationSelected(int index) {
    }

    default void onCollagePanelChanged() {
    }
}
