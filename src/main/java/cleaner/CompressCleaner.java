package cleaner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.clean.event.AppGroup;
import app.clean.event.CleanProgressEvent;
import app.clean.event.ValueHolder;
import app.selmevio.Cleaner;
import app.selmevio.ItemSelectListener;
import util.MainThreadExecutor;

import org.greenrobot.eventbus.EventBus;

/**
 * Recompresses the selected images of the given groups as JPEG and keeps a result only when it is
 * smaller than the original. Events (type 12): a ValueHolder at the start, CleanProgressEvent per
 * image and an AppGroup with the compressed images, their count and the bytes freed at the end.
 */
public class CompressCleaner implements Cleaner {

    public static final int TYPE = 12;
    private static final int QUALITY = 60;

    private List<AppInfoGroup> groups;
    private ItemSelectListener listener;
    private volatile boolean running;
    private volatile boolean finished;
    private volatile boolean cancelled;

    /**
     * Takes the groups to work on and starts compressing them.
     */
    @Override
    public void setGroups(List<AppInfoGroup> groups) {
        this.groups = groups;
        start();
    }

    @Override
    public void start() {
        if (running || groups == null) {
            return;
        }
        running = true;
        final List<AppInfo> images = new ArrayList<>();
        for (AppInfoGroup group : groups) {
            for (int i = 0; i < group.getItemCount(); i++) {
                AppInfo item = group.getItem(i);
                if (item.isFullySelected()) {
                    images.add(item);
                }
            }
        }
        post(new ValueHolder<Integer>(TYPE));
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppGroup result = new AppGroup(TYPE);
                long freed = 0;
                for (int i = 0; i < images.size() && !cancelled; i++) {
                    AppInfo image = images.get(i);
                    long saved = compress(image);
                    if (saved > 0) {
                        freed += saved;
                        result.addApp(image);
                    }
                    post(new CleanProgressEvent(TYPE, (int) ((i + 1) * 100f / images.size())));
                }
                result.setCount(result.getApps().size());
                result.setTotalSize(freed);
                running = false;
                finished = true;
                post(result);
            }
        }).start();
    }

    /**
     * @return bytes saved, 0 when the image was left as it was
     */
    private long compress(AppInfo image) {
        File file = new File(image.getPath());
        long oldSize = file.length();
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return 0;
        }
        File temp = new File(file.getPath() + ".compress");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (Exception e) {
            temp.delete();
            return 0;
        } finally {
            bitmap.recycle();
        }
        long newSize = temp.length();
        if (newSize > 0 && newSize < oldSize && temp.renameTo(file)) {
            image.setSize(newSize);
            return oldSize - newSize;
        }
        temp.delete();
        return 0;
    }

    private void post(final Object event) {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public void addItems(List<? extends AppInfo> items) {
    }

    @Override
    public boolean isBusy() {
        return running;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isCleanFinished() {
        return finished;
    }

    @Override
    public void cancel() {
        cancelled = true;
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
