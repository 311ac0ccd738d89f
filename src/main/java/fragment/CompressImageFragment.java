package fragment;

import app.filetab.ImageTabProvider;

/**
 * Image list page of the compress screen.
 */
public class CompressImageFragment extends ImageTabProvider {
}
