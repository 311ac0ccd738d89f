/*
 * Shows one image file, whose path comes from the "key_path" argument, in a zoomable view that
 * allows up to 6x zoom; a tap on the image goes back and resets the zoom. The zoom is also reset
 * each time the fragment resumes, so the image always reappears unzoomed.
 */
package frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import base.BaseFragment;

import com.prisario.photoeditor.view.TouchImageView;

import loader.ImageLoader;

import app.res.IdRes;
import app.resources.LayoutRes;

public class PreviewFragment extends BaseFragment implements View.OnClickListener {

    private TouchImageView imageView;

    public static PreviewFragment newInstance(String url) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        // Stored under "key_path", the key onInitView reads back.
        bundle.putString("key_path", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_preview;
    }

    @Override
    protected void onInitView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        String url = getArguments().getString("key_path");
        imageView = rootView.findViewById(IdRes.image_view);
        imageView.setMaxZoomRatio(6.0f);
        imageView.setOnClickListener(this);
        // Loaded with loadFile rather than from a base URL as the grid fragments do.
        ImageLoader.loadFile(hostActivity, url, imageView);
    }

    @Override
    public void onClick(View v) {
        hostActivity.onBackPressed();
        // Reset after going back so the view is unzoomed if this fragment is shown again.
        imageView.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        imageView.reset();
    }
}
