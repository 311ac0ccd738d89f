/*
 * Gives HomePageAdapter a fixed item layout and a fixed default layout; all other behaviour comes
 * from that superclass.
 */
package app.adapter3;

import android.content.Context;
import com.prisario.browser.R;

// 提供列表项布局与默认布局的简易适配器
public class SimpleLayoutAdapter extends HomePageAdapter {

    public SimpleLayoutAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_simple_layout;
    }

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.item_simple_layout_009e;
    }

}
