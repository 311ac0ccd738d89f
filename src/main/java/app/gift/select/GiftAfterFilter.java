/*
 * Narrows a list of gifts to the ones still worth offering after a reference gift: each gift must
 * be uninstalled, have a non-null link, not be hidden, and sit at or past the reference index. The
 * list order is kept, and a null reference gives an empty list.
 */
package app.gift.select;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

public class GiftAfterFilter implements Selector<List<GiftEntity>> {
    private GiftEntity after;
    private boolean equal;

    public GiftAfterFilter(GiftEntity after, boolean equal) {
        this.after = after;
        this.equal = equal;
    }

    @Override
    public List<GiftEntity> select(List<GiftEntity> allGifts) {
        List<GiftEntity> result = new ArrayList<>();
        if (after != null) {
            // 过滤条件：未安装、序号满足要求、链接不为空且未隐藏
            for (GiftEntity gift : allGifts) {
                // Example: with the reference at index 3, equal false keeps indexes 4 and 5 and
                // drops 3. With equal true, index 3 passes too, including the reference itself if
                // it is in the list and uninstalled.
                if (!gift.isInstalled()) {
                    if ((equal ? gift.getIndex() >= after.getIndex() :
                             gift.getIndex() > after.getIndex()) &&
                            gift.getLink() != null &&
                            !gift.isHidden()) {
                        result.add(gift);
                    }
                }
            }
        }
        return result;
    }
}
