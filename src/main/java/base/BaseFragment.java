package base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import app.concurrent.ThreadPools;

/**
 * Base of the editor's fragments (shop pages, editor tools). It inflates getLayoutId(), hands the
 * view to the set-up hook, loads data off the main thread with loadData and delivers it to
 * onLoadFinished/onDataLoaded, and registers on the event bus when the fragment asks for events
 * (usesEventBus, also named isFullScreen by the shop pages).
 */
public abstract class BaseFragment extends Fragment {
    protected AppCompatActivity hostActivity;
    protected AppCompatActivity activity;
    protected View rootView;
    /** Set once the user confirmed leaving the tool with unsaved changes. */
    protected boolean exitConfirmed;
    private Object loadArgument;
    private boolean registered;

    /** The layout of the fragment; a fragment names it here or through getLayoutResId. */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Whether the tool shows its own title bar (close and save); such a tool gets its picks
     * from the event bus, so it is registered like usesEventBus.
     */
    protected boolean isTitleBarVisible() {
        return false;
    }

    /** While true, closeFragment leaves the tool open. */
    public boolean isCloseBlocked() {
        return false;
    }

    public View getContentView() {
        return rootView;
    }

    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    protected void onInitView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    protected void setupContent(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    /** Runs on a background thread; the result goes to onLoadFinished and onDataLoaded. */
    protected Object loadData(Object argument) {
        return null;
    }

    protected void onLoadFinished(Object argument, Object data) {
    }

    protected void onDataLoaded(Object argument, Object data) {
    }

    protected boolean usesEventBus() {
        return false;
    }

    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            hostActivity = (AppCompatActivity) context;
            activity = hostActivity;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        if (usesEventBus() || isFullScreen() || isTitleBarVisible()) {
            EventBus.getDefault().register(this);
            registered = true;
        }
        onViewCreated(rootView, inflater, savedInstanceState);
        onInitView(rootView, inflater, savedInstanceState);
        initViews(rootView, inflater, savedInstanceState);
        initView(rootView, inflater, savedInstanceState);
        setupContent(rootView, inflater, savedInstanceState);
        return rootView;
    }

    /**
     * Back pressed while the tool is open: true when the tool used it (e.g. to ask before losing
     * changes).
     */
    public boolean handleBack() {
        return onBackPressed();
    }

    /** The tools' other name for handleBack: true when the back press was used. */
    public boolean onBackPressed() {
        return false;
    }

    /** Asks whether to leave the tool and lose its changes. */
    protected void showExitDialog(final app.photoeditor.dialog.ConfirmCallback callback) {
        new androidx.appcompat.app.AlertDialog.Builder(hostActivity)
                .setMessage(com.prisario.browser.R.string.editor_discard_changes)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onConfirm())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Closes the tool: the fragment is removed from its screen. */
    public void close() {
        if (hostActivity != null && isAdded()) {
            hostActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public void closeFragment() {
        if (isCloseBlocked()) {
            return;
        }
        close();
    }

    /** A panel of the tool asked to leave the tool. */
    public void closePanel() {
        closeFragment();
    }

    /** Being removed or already gone from its screen. */
    public boolean isFinished() {
        return isRemoving() || !isAdded();
    }

    public void startLoad() {
        reloadData();
    }

    /** Loads again with the last argument. */
    public void reloadData() {
        reloadData(loadArgument);
    }

    public void reloadData(final Object argument) {
        loadArgument = argument;
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object data = loadData(argument);
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rootView != null && isAdded()) {
                                onLoadFinished(argument, data);
                                onDataLoaded(argument, data);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (registered) {
            EventBus.getDefault().unregister(this);
            registered = false;
        }
        rootView = null;
        super.onDestroyView();
    }
}
