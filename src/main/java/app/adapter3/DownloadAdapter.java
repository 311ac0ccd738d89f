/*
 * Lists download tasks in two sections, in progress and finished, each led by a title row, and can
 * narrow them to one file-type category. allDownloading and allFinished hold every task, while
 * groups holds what is shown: the same two lists when the filter is "all", or filtered copies
 * otherwise. setFilter and setTasks rebuild groups and refresh the view. Binding a task row
 * attaches a callback to its download handle. That callback rebinds the row on progress, and when
 * a task completes it moves the task into the finished list by date and reapplies the filter.
 */
package app.adapter3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okserver.model.ProgressExtra1;

import app.browser.util.MimeUtils;
import app.ui.callback.ItemEventListener;
import download.DownloadItem;
import download.DownloadController;
import download.DownloadCallback;
import download.DownloadHandle;
import util.ListUtils;
import util.Logger;
import ui.holder.DownloadItemHolder;
import ui.holder.TitleHolder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.prisario.browser.R;

/**
 * 通用适配器，可同时展示下载对象和分组项
 */
public class DownloadAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These two keys index groups; getItemCount, getItemViewType and getItemAt all reach the
     * sections through them.
     */
    private final String downloadingKey = "DOWNLOADING";//正在下载的key
    private final String finishedKey = "FINISHED";//已完成的key

    private final Activity activity;

    private boolean editMode = false;//是否编辑模式

    private ItemEventListener iconProvider;// 图标提供器

    private List<DownloadItem> allDownloading;//正在下载所有item
    private List<DownloadItem> allFinished;//已完成所有item
    /**
     * With filter "all", the values are the very lists in allDownloading and allFinished, so a
     * removal through either reaches both.
     */
    private Map<String, List<DownloadItem>> groups;//分组后的数据
    private String pathFilter;//高亮关键字

    /**
     * Public, and read back by the completion callback to rebuild groups after a task moves to the
     * finished list.
     */
    public String filterMime = "all";//过滤的文件类型

    private final LayoutInflater inflater;
    private ArrayList<DownloadItem> selectedTask = null;

    public void setSelectedTask(ArrayList<DownloadItem> selectedTask) {
        this.selectedTask = selectedTask;
    }

    public DownloadAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        allDownloading = new ArrayList<>();
        allFinished = new ArrayList<>();
        groups = new HashMap<>(2);
    }

    @Override
    public int getItemCount() {
        // Each section gets one title row, but the finished title appears only when the
        // in-progress section also has rows. With 2 in progress and 3 finished this gives 3 + 4 =
        // 7 rows; with none in progress and 3 finished it gives 3 rows and no title.
        int a = ListUtils.size(groups.get(downloadingKey));
        int b = ListUtils.size(groups.get(finishedKey));
        if (a != 0) {
            a += 1;
        }
        if (a != 0) {
            if (b != 0) {
                b += 1;
            }
        }
        return a + b;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the in-progress header at position 0, and type 1 marks the finished header
        // right after the in-progress rows, at position 3 when two tasks are in progress. Every
        // task row uses 999, and so does every row when nothing is in progress.
        if (!ListUtils.isEmpty(groups.get(downloadingKey))) {
            if (position == 0) {
                return 0;
            }
            if (!ListUtils.isEmpty(groups.get(finishedKey))) {
                if (position == ListUtils.size(groups.get(downloadingKey)) + 1) {
                    return 1;
                }
            }
        }
        return 999;
    }

    /**
     * Counts tasks in the shown groups only, without title rows, so under a filter it can be lower
     * than the unfiltered totals.
     */
    public int getDownloadCount() {
        int downloadsCount = 0;
        downloadsCount = ListUtils.size(groups.get(downloadingKey)) + ListUtils.size(groups.get(finishedKey));
        return downloadsCount;
    }

    public List<DownloadItem> getDownloading() {
        // Returns the live unfiltered list, which the callbacks modify in place.
        return allDownloading;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DownloadItemHolder) {
            DownloadItemHolder downloadItemHolder = (DownloadItemHolder) holder;
            DownloadItem task = getItemAt(position);
            if (null != task) {
                // The handle is looked up by the task's tag, and each bind sets a fresh callback
                // tied to this holder, so a reused holder gets a callback for its new task.
                DownloadHandle handle = DownloadController.getInstance().getHandle(task.tag);
                if (null != handle) {
                    //添加回调
                    handle.setCallback(new DownloadTaskListener(task.tag, this, downloadItemHolder));
                }
                downloadItemHolder.setKeyword(task.tag);
                downloadItemHolder.setSelectionMode(editMode);
                downloadItemHolder.setSelectedTasks(selectedTask);
                downloadItemHolder.bind(task);
                downloadItemHolder.highlightName(pathFilter);
            }
        }
        // A title row only needs its title drawn, since its holder received the view type when it
        // was created.
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).bindTitle();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and 1 both use the title layout and pass the type to the holder; every other
        // type becomes a task row.
        if (viewType == 0 || viewType == 1) {
            return new TitleHolder(inflater.inflate(R.layout.item_download, parent, false), viewType);
        }
        View item = inflater.inflate(R.layout.item_download_01d3, parent, false);
        return new DownloadItemHolder(this.activity, item, iconProvider);
    }

    /**
     * 下载回调.
     */
    private static class DownloadTaskListener extends DownloadCallback {

        /**
         * Both references are weak, so the download handle that holds this callback does not keep
         * the adapter or a reused holder reachable.
         */
        private final WeakReference<DownloadAdapter> adapterRef;
        private final WeakReference<DownloadItemHolder> holderRef;

        DownloadTaskListener(Object tag,
                             DownloadAdapter adapter,
                             DownloadItemHolder holder) {
            super(tag);
            adapterRef = new WeakReference<>(adapter);
            holderRef = new WeakReference<>(holder);
        }

        /*更新列表数据*/
        private void replaceTask(DownloadItem task) {
            // Matches tasks by hashCode across the unfiltered in-progress list, and when several
            // match, the last one is replaced. Any exception during the search or the set is
            // swallowed.
            try {
                DownloadAdapter adapter = adapterRef.get();
                if (null != adapter) {
                    int index = -1;
                    for (int i = 0; i < adapter.getDownloading().size(); i++) {
                        if (task.hashCode() == adapter.getDownloading().get(i).hashCode()) {
                            index = i;
                        }
                    }
                    if (index != -1) {
                        adapter.getDownloading().set(index, task);
                    }
                }
            } catch (Exception e) {
                //ignore
            }
        }

        @Override
        public void onProgress(DownloadItem task) {
            DownloadItemHolder holder = holderRef.get();
            if (holder != null) {
                // Holders are reused for other rows, so the update applies only while the holder
                // still shows this same task.
                if (task.equals(holder.task)) {
                    holder.bind(task);
                    //进度更新只更新列表数据
                    replaceTask(task);
                }
            }
        }

        @Override
        public void onError(DownloadItem task) {
            if (task.exception != null) {
                Logger.log("DevLog", "文件下载报错" + task.exception);
            }

            DownloadItemHolder holder = holderRef.get();
            if (holder != null) {
                if (task.equals(holder.task)) {
                    holder.bind(task);
                    replaceTask(task);
                }
            }
        }

        @Override
        public void onFinish(DownloadItem task) {
            DownloadItemHolder holder = holderRef.get();
            if (holder != null) {
                if (task.equals(holder.task)) {
                    holder.bind(task);
                    replaceTask(task);
                }
            }
        }

        @Override
        public void onStart(DownloadItem task) {

        }

        @Override
        public void onFinish(File file, DownloadItem task) {
            // Unlike the other callbacks, this one leaves the holder alone; it moves the task
            // between the adapter's lists and lets setFilter refresh the whole view.
            DownloadAdapter adapter = adapterRef.get();
            if (null != adapter) {
                // 1. 从下载队列中移除这个任务
                DownloadAdapter.getDownloadingList(adapter).remove(task);
                // 2. 添加到完成队列的适当位置
                int b = DownloadAdapter.getFinishedList(adapter).size();
                // Inserts before the first finished entry whose createdAt is not above the task's.
                // With createdAt 50, 40, 30, a task at 45 gets index 1. With no such entry, or an
                // empty list, the task goes at the end.
                for (int i = 0; i < DownloadAdapter.getFinishedList(adapter).size(); i++) {
                    if (task.date >= DownloadAdapter.getFinishedList(adapter).get(i).date) {
                        b = i;
                        break;
                    }
                }
                DownloadAdapter.getFinishedList(adapter).add(b, task);
                // The current filter is reapplied so the grouped lists follow the unfiltered ones.
                adapter.setFilter(adapter.filterMime);
            }
        }
    }

    /**
     * 获取正在下载的列表
     */
    static List<DownloadItem> getDownloadingList(DownloadAdapter adapter) {
        // These static accessors serve the nested callback and return the live lists, not copies.
        return adapter.allDownloading;
    }

    /**
     * 获取完成的列表
     */
    static List<DownloadItem> getFinishedList(DownloadAdapter adapter) {
        return adapter.allFinished;
    }

    /**
     * 获取完成的列表
     */
    public List<DownloadItem> getFinished() {
        return allFinished;
    }

    /**
     * 获取给定索引的任务，任务是不区分类型的
     */
    public DownloadItem getItemAt(int position) {
        // Maps a row position to a task by skipping title rows. With 2 in progress and 3 finished,
        // position 1 gives in-progress index 0, and position 4 gives finished index 4 - 2 - 2 = 0.
        // A title position such as 0 or 3 yields index -1; the resulting exception is caught and
        // null is returned.
        DownloadItem item = null;
        try {
            int downloadingSize = ListUtils.size(groups.get(downloadingKey));
            int completedSize = ListUtils.size(groups.get(finishedKey));
            if (downloadingSize > 0) {
                if (completedSize > 0 && position >= downloadingSize + 1) {
                    if (groups.get(finishedKey) == null) {
                        return item;
                    }
                    item = groups.get(finishedKey).get(position - downloadingSize - 2);
                } else {
                    if (groups.get(downloadingKey) == null) {
                        return item;
                    }
                    item = groups.get(downloadingKey).get(position - 1);
                }
            } else if (completedSize > 0) {
                if (groups.get(finishedKey) == null) {
                    return item;
                }
                item = groups.get(finishedKey).get(position);
            }
        } catch (Exception e) {
            //ignore
        }
        return item;
    }

    public List<DownloadItem> getAllTasks() {
        // Builds a new list of the shown in-progress tasks followed by the shown finished ones, so
        // changes to the returned list itself do not reach the adapter.
        List tasks = new ArrayList();
        List<DownloadItem> downloading = groups.get(downloadingKey);
        if (!ListUtils.isEmpty(downloading)) {
            tasks.addAll(downloading);
        }
        List<DownloadItem> completed = groups.get(finishedKey);
        if (!ListUtils.isEmpty(completed)) {
            tasks.addAll(completed);
        }
        return tasks;
    }

    public void setFilter(String category) {
        filterMime = category;
        groups.clear();
        // "all" shares the unfiltered lists; any other category keeps only tasks whose mime type
        // maps to an equal category. Every task's extra must be a ProgressExtra1, and the category
        // must be non-null whenever the lists hold tasks.
        if ("all".equals(filterMime)) {
            groups.put(downloadingKey, allDownloading);
            groups.put(finishedKey, allFinished);
        } else {
            List<DownloadItem> downloading = new ArrayList<>();
            for (DownloadItem mission : allDownloading) {
                String mimeCategory = MimeUtils.getMimeCategory(((ProgressExtra1) mission.extra).mMimeType);
                if (filterMime.equals(mimeCategory)) {
                    downloading.add(mission);
                }
            }
            List<DownloadItem> completed = new ArrayList<>();
            for (DownloadItem mission : allFinished) {
                String mimeCategory = MimeUtils.getMimeCategory(((ProgressExtra1) mission.extra).mMimeType);
                if (filterMime.equals(mimeCategory)) {
                    completed.add(mission);
                }
            }
            groups.put(downloadingKey, downloading);
            groups.put(finishedKey, completed);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the task from the unfiltered lists and from the shown groups; under "all" these are
     * the same lists, and the second remove of a missing task just returns false.
     */
    public void removeItem(DownloadItem task) {
        allDownloading.remove(task);
        allFinished.remove(task);
        if (!ListUtils.isEmpty(groups.get(downloadingKey))) {
            groups.get(downloadingKey).remove(task);
        }
        if (!ListUtils.isEmpty(groups.get(finishedKey))) {
            groups.get(finishedKey).remove(task);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        allDownloading.clear();
        allFinished.clear();
        // Clearing groups drops both keys, so getItemCount and getItemAt see empty sections until
        // setFilter or setTasks runs again.
        groups.clear();
        notifyDataSetChanged();
    }

    public void removeItems(List<DownloadItem> task) {
        allDownloading.removeAll(task);
        allFinished.removeAll(task);
        if (!ListUtils.isEmpty(groups.get(downloadingKey))) {
            groups.get(downloadingKey).removeAll(task);
        }
        if (!ListUtils.isEmpty(groups.get(finishedKey))) {
            groups.get(finishedKey).removeAll(task);
        }
        notifyDataSetChanged();
    }

    /**
     * 设置是否编辑模式
     *
     * @param value 是否编辑模式
     */
    public void setEditMode(boolean value) {
        // Applies to rows bound after this call, because no refresh is requested here.
        editMode = value;
    }

    /**
     * 设置图标提供器
     */
    public void setIconProvider(ItemEventListener listener) {
        iconProvider = listener;
    }


    /**
     * 设置高亮关键词
     */
    public void setPathFilter(String keyword) {
        pathFilter = keyword;
    }

    /**
     * 设置列表项
     */
    public void setTasks(List<DownloadItem> downloading, List<DownloadItem> completed) {
        // The given lists are kept, not copied, so later removals and clear() also change the
        // caller's lists; they must be non-null for the filter loops.
        this.allDownloading = downloading;
        this.allFinished = completed;
        groups.clear();
        if ("all".equals(filterMime)) {
            groups.put(downloadingKey, allDownloading);
            groups.put(finishedKey, allFinished);
        } else {
            List<DownloadItem> downloading1 = new ArrayList<>();
            for (DownloadItem mission : allDownloading) {
                String mimeCategory = MimeUtils.getMimeCategory(((ProgressExtra1) mission.extra).mMimeType);
                if (filterMime.equals(mimeCategory)) {
                    downloading1.add(mission);
                }
            }
            List<DownloadItem> completed1 = new ArrayList<>();
            for (DownloadItem mission : allFinished) {
                String mimeCategory = MimeUtils.getMimeCategory(((ProgressExtra1) mission.extra).mMimeType);
                if (filterMime.equals(mimeCategory)) {
                    completed1.add(mission);
                }
            }
            groups.put(downloadingKey, downloading1);
            groups.put(finishedKey, completed1);
        }
        notifyDataSetChanged();
    }

    /**
     * setData and setLists, like the other one-line methods below, only forward to setTasks,
     * setSelectedTask, setIconProvider, setFilter, getDownloadCount, getAllTasks or clear.
     */
    public void setData(List<DownloadItem> downloading, List<DownloadItem> completed) {
        setTasks(downloading, completed);
    }

    public void setLists(List<DownloadItem> downloading, List<DownloadItem> completed) {
        setTasks(downloading, completed);
    }

    public void setSelectedItems(ArrayList<DownloadItem> selectedTask) {
        setSelectedTask(selectedTask);
    }

    public void setItemListener(ItemEventListener listener) {
        setIconProvider(listener);
    }

    public void setSelectedType(String category) {
        setFilter(category);
    }

    public int getDataCount() {
        return getDownloadCount();
    }

    public int getCount() {
        return getDownloadCount();
    }

    public int getTotalCount() {
        return getDownloadCount();
    }

    public List<DownloadItem> getItems() {
        return getAllTasks();
    }

    public List<DownloadItem> getItemList() {
        return getAllTasks();
    }

    public List<DownloadItem> getAllItems() {
        return getAllTasks();
    }

    public List<DownloadItem> getSelectableItems() {
        return getAllTasks();
    }

    public void clearItems() {
        clear();
    }

    /**
     * Rebinds every row with this payload.
     */
    public void notifyItemsChanged(String payload) {
        // No payload overload of onBindViewHolder is defined here, so RecyclerView's default sends
        // each of these rows through the full bind.
        notifyItemRangeChanged(0, getItemCount(), payload);
    }
}
