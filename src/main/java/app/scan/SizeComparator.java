/*
 * Acts as a list filter that accepts an app group when it holds no items or when its size is zero.
 */
package app.scan;

import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import util.ListUtils;

public class SizeComparator implements ListUtils.Filter<AppInfoGroup> {
    public SizeComparator() {
    }

    @Override // util.ListUtils.Filter
    public boolean accept(AppInfoGroup appInfoGroup) {
        return appInfoGroup.getItemCount() == 0 || appInfoGroup.getSize() == 0;
    }
}
