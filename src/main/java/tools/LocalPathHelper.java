package tools;

import com.prisario.photoeditor.entity.ResourceBean;

import java.util.ArrayList;
import java.util.List;

import resource.DownloadHelper;
import resource.UrlConstants;

/**
 * Where the files of a downloaded resource group are kept: the group folder under the download
 * folder (type 0 backgrounds, otherwise stickers) with each item under its URL's file name, the
 * same places DownloadHelper saves them to.
 */
public final class LocalPathHelper {
    private LocalPathHelper() {
    }

    public static List<String> getLocalPaths(List<ResourceBean.GroupBean.DataListBean> dataList, String groupName, int type) {
        String dir = UrlConstants.DOWNLOAD_DIR + (type == 0 ? "/Background/" : "/Sticker/") + groupName;
        List<String> paths = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean data : dataList) {
            paths.add(dir + "/" + DownloadHelper.getFileName(data.getUrl()));
        }
        return paths;
    }
}
