package fragment;

import com.prisario.browser.R;
import com.prisario.music.activity.base.BaseFragment;

/**
 * Lower section of the URL screen (ActivityNetWork's secondary_container). The first commit has
 * no code for its content and nothing calls into it, so the section stays empty.
 */
public class NetworkSecondaryFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_network_secondary;
    }
}
