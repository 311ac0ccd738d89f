package ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisario.gallery.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment base that requires a BaseActivity host and keeps its EventBus registration tied to the
 * view's lifetime.
 */
public abstract class BaseFragment extends Fragment implements Runnable {

    protected BaseActivity activity;
    private boolean destroyed;
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws if the host is not a BaseActivity.
        this.activity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) activity = (BaseActivity) getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) activity = (BaseActivity) getActivity();
        rootView = createView(inflater);
        destroyed = false;
        setupView(rootView, inflater, savedInstanceState);
        // Registered in onCreateView and unregistered in onDestroyView, so every view creation
        // must be paired with a destroy to avoid a second registration. Only fragments with
        // @Subscribe methods register: the bus refuses a subscriber that has none.
        if (usesEventBus()) EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected View createView(LayoutInflater inflater) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        return inflater.inflate(getLayoutRes(), null);
    }

    @Override
    public void run() {
        final Object payload = getPayload();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment.this.onPayload(payload);
            }
        });
    }

    protected void onPayload(Object payload) {

    }

    /** Fragments with @Subscribe methods return true to be registered on the event bus. */
    protected boolean usesEventBus() {
        return false;
    }

    protected abstract int getLayoutRes();

    protected Object getPayload() {
        return null;
    }

    protected abstract void setupView(View view, LayoutInflater inflater, Bundle bundle);

}
