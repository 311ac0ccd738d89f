/*
 * Lists the plain files directly inside the Download folder of the first storage root and, when a
 * second root exists, of the second root. Each file becomes an AppInfo with its name, size,
 * modification time and a label that depends on the device display mode. The second root's files
 * and their summed size go into ScanResultStore under type 8 and are added to the store's total.
 * The first root's files are returned by scan, and their byte total is passed to updateProgress.
 */
package app.scanner;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import app.selmevio.AppInfoFactory;
import app.selmevio.BaseScanner;
import app.selmevio.ScanResultStore;
import app.util.DeviceUtil;
import app.filetools.FileSizeUtils;
import app.resources.StringRes;
import app.task.ScanTask;
import app.util.DateFormatter;
import util.FileUtils;

public class DownloadScanner extends BaseScanner
{


    /**
     * Sum of the sizes of the first root's Download files, which is reported through
     * updateProgress at the end of scan.
     */
    long otherSize = 0;
    /**
     * Sum of the sizes of the second root's Download files, which is written to ScanResultStore
     * under type 8 and added to the store's total.
     */
    long duplicateSize = 0;
    private final String storageRoot;
    public DownloadScanner( ){
        super();
        // Prefix for the label given to each file when the display mode is 2 or 3, read once per
        // scanner.
        storageRoot = context.getString(StringRes.storagePrefix);
    }

    /**
     * The number 8 is also the key under which scan stores the second root's files in
     * ScanResultStore.
     */
    @Override
    public int getType( ){
        return 8;
    }

    // Scan Download folder(s)
    @Override
    public List<AppInfo> scan( ){
        // The second root is scanned first. Its list goes only to ScanResultStore, while the first
        // root's list is the one scan returns.
        List<AppInfo> secondaryDownloadList =scanSecondaryDownloads();
        List<AppInfo> downloadList = scanPrimaryDownloads();
        // When the second root has no Download files, nothing is stored and nothing is added to
        // the store's total.
        if(secondaryDownloadList.size()>0){
            ScanResultStore.getInstance().putResults(8,  secondaryDownloadList);
            for(int j = 0; j<secondaryDownloadList.size();j++){
                AppInfo info = secondaryDownloadList.get(j);
                duplicateSize += info.getSize();
            }
            ScanResultStore.getInstance().putSize( 8, duplicateSize);
            ScanResultStore.getInstance().putTotal( duplicateSize);

        }
        for(int i = 0; i<downloadList.size();i++){
            AppInfo info = downloadList.get(i);
            otherSize += info.getSize();
        }
        // The first root's byte total goes to updateProgress with 100. For example, three files of
        // 10, 20 and 30 bytes report 60.
        updateProgress(otherSize, 100);
        return downloadList;
    }
    private List<AppInfo> scanPrimaryDownloads(){
        List<AppInfo> downloadList = new ArrayList<>();
        List<String> storageRootPaths = FileUtils.getStorageRoots(context);
        // Only the first entry of the storage roots is read here; the second entry, if there is
        // one, is handled by scanSecondaryDownloads.
        File rootDirectory = new File(storageRootPaths.get(0), "Download/");
        if(rootDirectory.exists() && rootDirectory.isDirectory()){
            //directory exists and it is a directory
            File[] files = rootDirectory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Keeps plain files only, so subfolders of Download and everything inside them
                    // are left out.
                    return pathname.isFile();
                }
            });
            // listFiles gives null when the folder can't be listed, and the empty list is then
            // returned.
            if(files != null){
                int length = files.length;
                for (int i = 0; i<length; i++){
                    File file = files[i];
                    AppInfo info = AppInfoFactory.createFromPath(file.getAbsolutePath());
                    info.setName(file.getName());
                    info.setSize(FileSizeUtils.getDirectorySize(file));
                    int displayMode = DeviceUtil.getDisplayMode(context);
                    // Modes 0 and 1 label each file with its formatted modification time, and
                    // modes 2 and 3 with the storage prefix followed by "Download". Any other mode
                    // leaves the label unset.
                    switch (displayMode){
                        case 0:
                        case 1:
                            info.setLabel(DateFormatter.formatDate(file.lastModified(),null));
                            break;
                        case 2:
                        case 3:
                            info.setLabel(storageRoot+ "Download");
                            break;
                    }
                    info.setDate(file.lastModified());
                    downloadList.add(info);
                }
            }
        }
        return downloadList;
    }
    /**
     * Lists and labels files the same way as scanPrimaryDownloads, but for the second storage
     * root. With fewer than two roots it returns an empty list.
     */
    private List<AppInfo> scanSecondaryDownloads(){
        List<AppInfo> secondaryDownloadList = new ArrayList<>();
        List<String> storageRootPaths = FileUtils.getStorageRoots(context);
        if(storageRootPaths.size()>1) {
            String secondarySdcardRoot = storageRootPaths.get(1);
            File rootDirectory = new File(secondarySdcardRoot, "Download/");
            if (rootDirectory.exists() && rootDirectory.isDirectory()) {
                //directory exists and it is a directory
                File[] files = rootDirectory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isFile();
                    }
                });
                if (files != null) {
                    int length = files.length;
                    for (int i = 0; i < length; i++) {
                        File file = files[i];
                        AppInfo info = AppInfoFactory.createFromPath(file.getAbsolutePath());
                        info.setName(file.getName());
                        info.setSize(FileSizeUtils.getDirectorySize(file));
                        int displayMode = DeviceUtil.getDisplayMode(context);
                        switch (displayMode) {
                            case 0:
                            case 1:
                                info.setLabel(DateFormatter.formatDate(file.lastModified(), null));
                                break;
                            case 2:
                            case 3:
                                info.setLabel(storageRoot + "Download");
                                break;
                        }
                        info.setDate(file.lastModified());
                        secondaryDownloadList.add(info);
                    }
                }
            }
        }
        return secondaryDownloadList;
    }

    /**
     * Marks the task for notification before the base class handles the results. The cast requires
     * getTask() to return a ScanTask.
     */
    @Override
    public void onScanned(List<? extends AppInfo> list)
    {
        ((ScanTask)getTask()).setNotify(true);
        super.onScanned(list);
    }

}
