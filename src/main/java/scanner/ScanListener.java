package scanner;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.List;

/**
 * Per-type callbacks of a ScanTask, delivered on the main thread.
 */
public interface ScanListener {

    void onScanStart(int type);

    void onScanEnd(int type, List<? extends AppInfo> items);

    void onScanProgress(int type, long size, int percent, String deletePath);
}
