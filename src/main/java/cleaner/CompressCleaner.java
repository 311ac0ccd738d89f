package cleaner;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.ArrayList;
import java.util.List;

import app.cleaner.TypedMediaCleaner;
import app.selmevio.Cleaner;
import app.selmevio.ItemSelectListener;

/**
 * Compresses the selected images of the given groups through the type-12 media cleaner, which
 * re-encodes each file in place and posts the start, progress and result events (type 12).
 */
public class CompressCleaner implements Cleaner {

    public static final int TYPE = 12;

    private final TypedMediaCleaner mediaCleaner = new TypedMediaCleaner(TYPE);
    private ItemSelectListener listener;
    private boolean started;

    /**
     * Takes the groups to work on and starts compressing their selected images.
     */
    @Override
    public void setGroups(List<AppInfoGroup> groups) {
        List<AppInfo> images = new ArrayList<>();
        for (AppInfoGroup group : groups) {
            for (int i = 0; i < group.getItemCount(); i++) {
                AppInfo item = group.getItem(i);
                if (item.isFullySelected()) {
                    images.add(item);
                }
            }
        }
        addItems(images);
    }

    @Override
    public void addItems(List<? extends AppInfo> items) {
        started = true;
        mediaCleaner.clean(items);
    }

    @Override
    public void start() {
    }

    @Override
    public boolean isBusy() {
        return mediaCleaner.isRunning();
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isCleanFinished() {
        return started && !mediaCleaner.isRunning();
    }

    @Override
    public void cancel() {
        mediaCleaner.cancel();
    }

    @Override
    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
