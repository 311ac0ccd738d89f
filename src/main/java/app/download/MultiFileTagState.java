/*
 * Aggregates a list of child tags into one tag. Progress is measured in bytes when a total size is
 * given. With a total of zero it is measured by count instead, with 1000 units per child. The tag
 * ends on the first child failure, or with success once every child has ended. A failure also asks
 * the manager to cancel this tag and, through that call, the states that depend on its children.
 */
package app.download;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.download4.DownloadService2;

public class MultiFileTagState extends DownloadTagState {
    private final Set<String> tags;
    /**
     * Starts at the list length, so a child tag that appears twice in the list counts twice toward
     * completion.
     */
    private int remaining;
    private final boolean progressByCount;
    private double accumulatedProgress;  // 累积进度

    public MultiFileTagState(DownloadService2 manager, String tag, List<String> childTags, long totalSize) {
        super(manager, tag);

        remaining = childTags.size();
        this.tags = new HashSet<>(childTags);

        if (totalSize == 0) {
            // Example: four children with no total size give 4000 units.
            this.totalBytes = remaining * 1000L;
            progressByCount = true;
        } else {
            this.totalBytes = totalSize;
            progressByCount = false;
        }
    }

    @Override
    public List<String> getDependentTags() {
        return new ArrayList<>(this.tags);
    }

    @Override
    public void onProgress(String childTag, long currentSize, long totalChildSize) {
        if (this.tags.contains(childTag)) {
            if (progressByCount) {
                // 按文件个数计算，每个文件占 1/total
                if (totalChildSize > 0) {
                    // 单个文件进度转换为全局进度并累积
                    double fileProgress = (double) currentSize / totalChildSize;
                    // Example: a report of 4096 bytes out of 8192 adds 500 units.
                    accumulatedProgress += fileProgress * (1000.0);
                } else {
                    // A report with an unknown child size adds a single unit.
                    accumulatedProgress += 1;
                }
                // 使用累积进度，保证不减小
                downloadedBytes = (long) accumulatedProgress;
            } else {
                // 按文件大小计算，直接累加大小
                downloadedBytes += currentSize;
            }
            if (downloadedBytes > totalBytes) {
                // Clamping keeps the reported value at or below the total, so the fraction never
                // exceeds 1.
                downloadedBytes = totalBytes; // 防止溢出
            }
            if (listener != null) {
                listener.onProgress(tag, downloadedBytes, totalBytes);
            }
            // Both this tag's own listener and the manager's global listeners receive the same
            // numbers.
            manager.notifyProgress(tag, downloadedBytes, totalBytes);
        }
    }

    @Override
    public boolean dependsOn(String childTag) {
        return this.tags.contains(childTag);
    }

    @Override
    public void onChildEnd(String childTag, int result) {
        if (this.tags.contains(childTag)) {
            remaining--;
            // Example with three children: two results of 0 leave the tag running, and a third
            // result of 0 ends it with 0. A nonzero result at any point ends it at once with that
            // result.
            if (result != 0 || remaining == 0) {
                this.state = 3;
                this.result = result;
                if (listener != null) {
                    listener.onEnd(tag, this.result);
                }
                manager.notifyEnd(tag, this.result);
                if (result != 0) {
                    // This runs inside the manager's locked onChildEnd loop, so cancelTask is
                    // posted to run later, after this child event has finished.
                    manager.cancelTask(this.tag);
                }
            }
        }
    }

    @Override
    public void onChildStart(String childTag) {
        // Only the first child start moves the tag from 1 to 2, so onStart fires once per tag.
        if (this.tags.contains(childTag) && this.state == 1) {
            this.state = 2;
            if (listener != null) {
                listener.onStart(tag);
            }
            manager.notifyStart(tag);
        }
    }
}
