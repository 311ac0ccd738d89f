/*
 * Hosts a ViewPager2 with three fragment pages whose tabs take their titles from TITLES, opening
 * on the page given by the resource-type extra. The page fragments call the public methods below,
 * each of which finishes the screen with RESULT_OK and an intent carrying the choice under one of
 * the KEY_ extras. The screen that opened the shop reads that result in onActivityResult with the
 * same keys.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.browser.R;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.view.collage.template.Template;

import frame.BackgroundFragment;
import frame.DecorateFragment;
import frame.StickerFragment;

/**
 * Material shop: one page per resource type (0 backgrounds, 1 stickers, 2 decorations). Using a
 * downloaded group or picking a resource returns it to the screen that opened the shop.
 */
public class ShopActivity extends BaseActivity {
    /**
     * Extra keys shared by the request and result intents; callers must read results with these
     * constants.
     */
    public static final String KEY_RESOURCE_TYPE = "key_resource_type";
    public static final String KEY_USE_GROUP = "key_use_group";
    public static final String KEY_MODE = "key_shop_mode";
    public static final String KEY_FRAME = "key_frame";
    public static final String KEY_TEMPLATE = "key_template";
    public static final String KEY_FONT = "key_font";

    /**
     * Page count is this array's length, and createFragment must keep the same index order, 0 to
     * 2, as these titles.
     */
    private static final int[] TITLES = {R.string.resource_background, R.string.resource_sticker, R.string.resource_frame};

    /**
     * Started from the fragment, so the result is delivered to that fragment's onActivityResult
     * rather than the activity's.
     */
    public static void openShop(Fragment fragment, int mode, int resourceType, boolean closeEditor, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ShopActivity.class);
        intent.putExtra(KEY_MODE, mode);
        intent.putExtra(KEY_RESOURCE_TYPE, resourceType);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openShop(Activity activity, int mode, int resourceType, int requestCode) {
        Intent intent = new Intent(activity, ShopActivity.class);
        intent.putExtra(KEY_MODE, mode);
        intent.putExtra(KEY_RESOURCE_TYPE, resourceType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        findViewById(R.id.shop_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ViewPager2 pager = findViewById(R.id.shop_pager);
        TabLayout tabs = findViewById(R.id.shop_tabs);
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Any position other than 0 or 1 falls through to DecorateFragment; only position
                // 2 occurs with three titles.
                if (position == 0) {
                    return new BackgroundFragment();
                } else if (position == 1) {
                    return new StickerFragment();
                }
                return new DecorateFragment();
            }

            @Override
            public int getItemCount() {
                return TITLES.length;
            }
        });
        new TabLayoutMediator(tabs, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Positions run from 0 to TITLES.length - 1 because getItemCount returns that
                // length.
                tab.setText(TITLES[position]);
            }
        }).attach();
        // A missing extra defaults to 0; an out-of-range value such as 5 or -1 leaves the pager on
        // its first page. false switches pages without the scroll animation.
        int type = getIntent().getIntExtra(KEY_RESOURCE_TYPE, 0);
        if (type >= 0 && type < TITLES.length) {
            pager.setCurrentItem(type, false);
        }
    }

    /**
     * Every result path goes through here so the result is set before finish.
     */
    private void finishWith(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    /** A downloaded group of the given type is to be used by the editor. */
    public void useGroup(int type, String groupName) {
        // The result carries both the resource type and the group name, so the caller can tell
        // which kind of group to apply.
        Intent data = new Intent();
        data.putExtra(KEY_RESOURCE_TYPE, type);
        data.putExtra(KEY_USE_GROUP, groupName);
        finishWith(data);
    }

    /**
     * useResource and applyGroup produce the same result as useGroup.
     */
    public void useResource(int type, String groupName) {
        useGroup(type, groupName);
    }

    public void applyGroup(int type, String groupName) {
        useGroup(type, groupName);
    }

    public void selectFrame(FrameBean.Frame frame) {
        // Frame, template and font results carry only their own key; no resource type is set on
        // them.
        Intent data = new Intent();
        data.putExtra(KEY_FRAME, frame);
        finishWith(data);
    }

    public void selectTemplate(Template template) {
        Intent data = new Intent();
        data.putExtra(KEY_TEMPLATE, template);
        finishWith(data);
    }

    public void applyFont(FontEntity font) {
        Intent data = new Intent();
        data.putExtra(KEY_FONT, font);
        finishWith(data);
    }
}
