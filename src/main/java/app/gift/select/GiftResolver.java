/*
 * Resolves a gift from a title and a package name: first by exact title, then by exact package
 * name. If neither matches, it builds a stand-alone entry. In every case the result's installed
 * flag is refreshed from the device before it is returned.
 */
package app.gift.select;

import com.prisario.appwall.GiftEntity;

import java.util.List;

import util.ActionHelper;
import util.AppContext;
import install.InstallChecker;

public class GiftResolver implements Selector<GiftEntity> {
    private final String packageName;
    private final String title;

    public GiftResolver(String title, String packageName) {
        this.title = title;
        this.packageName = packageName;
    }

    @Override
    public GiftEntity select(List<GiftEntity> allGifts) {
        // 先按标题查找
        GiftEntity matchedGift = null;
        if (title != null) {
            for (GiftEntity gift : allGifts) {
                if (title.equals(gift.getTitle())) {
                    matchedGift = gift;
                    break;
                }
            }
        }

        // 标题未找到，再按包名查找
        if (matchedGift == null) {
            // Only the first gift with that package name is used; a title match always wins over
            // this.
            for (GiftEntity gift : allGifts) {
                if (packageName.equals(gift.getPackageName())) {
                    matchedGift = gift;
                    break;
                }
            }
        }

        // 都未找到，创建临时礼物
        if (matchedGift == null) {
            // The built entry is not added to the list. Its index is set to -10 and its text
            // fields are set to empty strings, and its icon is looked up from the package name
            // alone.
            matchedGift = new GiftEntity();
            matchedGift.setPackageName(packageName);
            matchedGift.setIndex(-10);
            matchedGift.setDescription("");
            matchedGift.setDetails("");
            matchedGift.setIcon(ActionHelper.resolveIcon(packageName));
        }

        // 更新安装状态
        matchedGift.setInstalled(InstallChecker.isInstalled(AppContext.getInstance()
                .getApplication(), matchedGift.getPackageName()));
        // A matched gift from the list is changed in place, so the caller's list sees the new
        // installed flag.
        return matchedGift;
    }
}
