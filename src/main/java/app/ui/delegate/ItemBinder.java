/*
 * Contract for one kind of list item: it claims items, binds them into a holder and supplies their
 * layout.
 */
package app.ui.delegate;

import com.prisario.music.activity.base.BaseActivity;

public interface ItemBinder<T> {
    void attach(BaseActivity activity);

    boolean isForViewType(T item, int postion);

    void convert(HolderView helper, T item, int postion);
    int getItemLayoutId();
}
