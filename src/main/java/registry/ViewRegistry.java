package registry;

import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The views that currently hold children (registered on attach, dropped on detach).
 */
public class ViewRegistry {

    private static final ViewRegistry instance = new ViewRegistry();

    private final Set<View> views = Collections.newSetFromMap(new WeakHashMap<>());

    public static ViewRegistry getInstance() {
        return instance;
    }

    public void register(View view) {
        views.add(view);
    }

    public void unregister(View view) {
        views.remove(view);
    }
}
