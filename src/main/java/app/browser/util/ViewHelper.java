/*
 * Small view helpers for list screens: swapping the visibility of two views, spacing RecyclerView
 * items and setting ListLayout modes.
 */
package app.browser.util;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.DensityUtils;
import decor.SpacingDecoration;
import app.adapter3.ListLayout;

/**
 * 视图操作工具类，提供显示切换、列表间距等视图层面的便捷方法。
 */
public class ViewHelper {

    /**
     * 显示第一个视图，隐藏第二个视图
     */
    public static void showFirstHideSecond(View first, View second) {
        first.setVisibility(View.VISIBLE);
        second.setVisibility(View.GONE);
    }

    /**
     * 为列表添加间距分隔线（通过 SpaceItemDecoration 实现）
     */
    public static void addListDivider(Activity activity, RecyclerView recyclerView) {
        // The 4 dp gap is converted to pixels for the activity's screen density before the
        // decoration is built.
        recyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(activity, 4.0f)));
    }

    /**
     * currentMode 小于 ascMode 时返回 101，否则返回 100
     */
    public static int resolveSortMode(int currentMode, int ascMode, int descMode) {
        // For example, currentMode 2 with ascMode 5 gives 101, while currentMode 5 gives 100,
        // because equal values don't count as less.
        if (currentMode < ascMode) {
            return 101;
        }
        return 100;
    }

    public static void setLayoutLinear(ListLayout listLayout) {
        listLayout.setMode(0);
    }

    public static void setLayoutGrid(ListLayout listLayout) {
        listLayout.setType(1);
    }
}
