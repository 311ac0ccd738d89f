package app.adapter3;

import android.content.Context;

// 提供列表项布局与默认布局的简易适配器
public class SimpleLayoutAdapter extends HomePageAdapter {

    public SimpleLayoutAdapter(Context context) {
        super(context);
    }

    /**
     * Both overrides return fixed layout resource ids, the same value on every call.
     */
    @Override
    protected int getItemLayoutId() {
        return 2131558557;
    }

    @Override
    protected int getDefaultLayoutId() {
        return 2131558558;
    }

}
