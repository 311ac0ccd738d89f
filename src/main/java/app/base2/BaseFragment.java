/*
 * Base fragment that inflates the layout given by getLayoutId(), works out a flag name from its
 * arguments or saved state, and copies the AppInfo list that BundleUtil holds under that name into
 * appInfos before calling initView and then initData. The viewDestroyed flag tracks whether the
 * view exists and is shared between the UI thread and whatever thread calls run(). run() calls
 * loadData() on its own thread and posts the result to onDataLoaded on the UI thread only while
 * the view is still alive. The hidden state and the flag name are saved with the instance state
 * and applied again when the fragment is restored.
 */
package app.base2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import util.BundleUtil;
import util.Logger;

public abstract class BaseFragment extends Fragment implements Runnable {
    protected Activity activity;
    protected View rootView;
    /**
     * Starts true, so run() does nothing before onCreateView; it is set false in onCreateView and
     * true in onDestroyView. It is atomic because it is read both on the thread calling run() and
     * on the UI thread.
     */
    protected AtomicBoolean viewDestroyed = new AtomicBoolean(true);
    protected String flagName;
    protected ArrayList<AppInfo> appInfos = new ArrayList<>();

    /**
     * 加载比较耗时任务获取的数据
     *
     * @return 耗时任务获取的数据
     */
    protected Object loadData() {
        // The default returns null, so onDataLoaded receives null unless a subclass overrides
        // this.
        return null;
    }

    /**
     * 数据加载完毕时回调
     */
    protected void onDataLoaded(Object object) {
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View root, LayoutInflater inflater, Bundle savedInstanceState);

    protected abstract void initData();

    /**
     * Arguments take precedence, and saved state is read only when the arguments give no name, so
     * a name passed in arguments always wins over a restored one.
     */
    protected void loadFlagName(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            flagName = bundle.getString(KEY_FLAG_NAME);
        }
        if (flagName == null && savedInstanceState != null) {
            flagName = savedInstanceState.getString(KEY_FLAG_NAME);
        }
    }

    /**
     * The same key is used for the fragment arguments and for the value written in
     * onSaveInstanceState.
     */
    protected final String KEY_FLAG_NAME = "key_flag_name";

    @Override
    public void onAttach(@NonNull Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.e(getClass().getSimpleName(), "onCreate");
        super.onCreate(savedInstanceState);
        // Covers the case where onAttach(Activity) did not set the field, so activity is non-null
        // as far as getActivity() allows.
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.e(getClass().getSimpleName(), "onCreateView");
        if (activity == null) {
            activity = getActivity();
        }
        // Inflated with no parent, so layout params declared on the layout's root element are not
        // applied.
        rootView = inflater.inflate(getLayoutId(), null);
        viewDestroyed.set(false);
        loadFlagName(savedInstanceState);
        if (flagName != null) {
            // The unchecked cast assumes the value stored under flagName is an ArrayList of
            // AppInfo; a null result leaves appInfos unchanged.
            ArrayList<AppInfo> data = (ArrayList<AppInfo>) BundleUtil.getData(flagName, false);
            if (data != null) {
                // Clearing first replaces the old contents, so a recreated view does not end up
                // with duplicate entries.
                appInfos.clear();
                appInfos.addAll(data);
            }
        }
        initView(rootView, inflater, savedInstanceState);
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Set before anything else so any pending run() or posted callback skips onDataLoaded from
        // here on.
        viewDestroyed.set(true);
        if (flagName != null && (activity == null || !activity.isChangingConfigurations())) {
            // release the data held under this flag name, unless the activity is being recreated
            BundleUtil.getData(flagName, true);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.e(getClass().getSimpleName(), "onDetach");
        super.onDetach();
    }

    @Override
    public void onResume() {
        Logger.e(getClass().getSimpleName(), "onResume");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        String KEY_HIDDEN = "KEY_HIDDEN";
        // The hidden flag is read back in onViewStateRestored.
        outState.putBoolean(KEY_HIDDEN, isHidden());
        if (flagName != null) {
            outState.putString(KEY_FLAG_NAME, flagName);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        String KEY_HIDDEN = "KEY_HIDDEN";
        // hide the fragment again if it was hidden when its state was saved
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_HIDDEN, false) && getFragmentManager() != null) {
            // The hide is committed as a normal transaction, so it takes effect asynchronously
            // after restore.
            getFragmentManager().beginTransaction().hide(this).commit();
        }
    }

    @Override
    public void run() {
        // loadData runs on the thread that calls run(), not on the UI thread.
        if (viewDestroyed.get()) return;
        Object data = loadData();
        // deliver the result on the UI thread only while the view still exists
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the view can be destroyed between loading and the posted
                // callback running.
                if (viewDestroyed.get()) return;
                onDataLoaded(data);
            }
        });
    }
}
