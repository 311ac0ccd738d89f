package app.selmevio;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.List;

/**
 * Scanner callbacks. BaseScanner posts all three to the main thread and skips them once cancelled.
 */
public interface ItemSelectListener {

    /**
     * 扫描前准备，可执行开始动画和状态更新，主线程执行
     * @param type
     */
    default void onStart(int type) {
        showLoading(type);
    }

    /**
     * 扫描结束，主线程执行，并可针对扫描的结果进行相关 UI 操作，比如更新页面统计等
     * @param list
     * @param type
     */
    default void onFinished(int type, List<? extends AppInfo> list) {
        onDataLoaded(type, list);
    }

    /**
     * 扫描进度回调，可提示相关扫描的数量，和正在扫描的内容。
     * @param fileSize
     * @param itemCount
     * @param path
     */
    default void onProgress(int type, long fileSize, int itemCount, String path) {
        onScanProgress(type, fileSize, itemCount, path);
    }

    // The clean screens name the three callbacks in these forms.
    default void showLoading(int scanType) {
    }

    default void onDataLoaded(int scanType, List<? extends AppInfo> itemData) {
    }

    default void onScanProgress(int scanType, long size, int currentItem, String filterExtra) {
    }

    default void onItemSelected(int position, long childSize, int childCount, String groupName) {
    }
}
