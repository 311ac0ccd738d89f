/*
 * Base for the gift screens. It keeps its own activity reference, inflates the subclass layout and
 * calls initViews once the view exists. The viewDetached flag is false only between onCreateView
 * and onDestroyView, which lets subclasses drop async results that arrive when there is no view.
 */
package app.wall2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseGiftFragment extends Fragment {
    /**
     * Starts true, so a check made before the first onCreateView treats the view as absent.
     */
    private boolean viewDetached = true;
    protected FragmentActivity activity;
    protected View rootView;

    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(getLayoutId(), null);
    }

    protected abstract int getLayoutId();

    public boolean isViewDetached() {
        return viewDetached;
    }

    protected abstract void initViews(View view, LayoutInflater inflater, Bundle bundle);

    @Override
    public Context getContext() {
        // Returns the cached activity, which stays null until onAttach(Activity), onCreate or
        // onCreateView fills it.
        return activity;
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle graphBundle) {
        super.onCreate(graphBundle);
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Falls back to getActivity in case neither onAttach(Activity) nor onCreate filled the
        // field.
        if (activity == null) {
            activity = getActivity();
        }
        rootView = createContentView(inflater);
        // Cleared before initViews, so any work started there already sees the view as attached.
        viewDetached = false;
        initViews(rootView, inflater, bundle);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Set before the superclass teardown, so callbacks landing after this point skip their
        // view updates.
        viewDetached = true;
        super.onDestroyView();
    }
}
