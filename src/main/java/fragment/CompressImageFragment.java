package fragment;

import app.filetab.ImageTabProvider;
import app.resources.StringRes;

/**
 * Image list page of the compress screen: its button and confirm say Compress.
 */
public class CompressImageFragment extends ImageTabProvider {

    @Override
    protected String getTitleText() {
        return getResources().getString(StringRes.compress);
    }

    @Override
    protected int getConfirmMessage() {
        return StringRes.compress_confirm;
    }
}
