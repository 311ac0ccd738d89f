/*
 * Reuses CropImageActivity unchanged except for the layout it inflates.
 */
package com.prisario.browser.activity;

import com.prisario.browser.R;

public class HomeIconCropActivity extends CropImageActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.browser_activity_home_crop;
    }
}
