package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.bookmark4.BookmarkManager;
import app.config.AppConfig;
import app.data2.MarkerTwo;
import app.storage2.ConfigManager;
import app.browser.util.BrowserUtils;
import org.greenrobot.eventbus.EventBus;
import theme.ThemeManager;
import app.util2.DensityUtils;

public class SearchEnginePopup implements View.OnClickListener {
    private AppCompatImageView systemQuicklyMark;

    private PopupWindow popupWindow;
    private Context context;

    public SearchEnginePopup(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(this.context);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, BrowserUtils.getThemeIconRes()));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the window or the back key dismiss
        // the popup.
        popupWindow.setAnimationStyle(2131952452);
    }

    /**
     * Must be set before an option is picked, or onClick has no icon to refresh and updateIcon
     * skips the null.
     */
    public void setTargetImage(AppCompatImageView systemBarImageButton) {
        this.systemQuicklyMark = systemBarImageButton;
    }

    /**
     * Inflated with a null parent because the view becomes a PopupWindow's content and has no
     * parent yet.
     */
    @SuppressLint("InflateParams")
    private View createContentView() {
        // setCompoundDrawables draws nothing without bounds, so every option icon gets an explicit
        // 24dp square.
        int iconSize = DensityUtils.dpToPx(context, 24);
        View view = LayoutInflater.from(context).inflate(2131558686, null);
        ThemeManager.getInstance().applyViewTheme(view);
        // Each option view id here must match a branch in onClick, which maps it to the stored
        // engine index.
        TextView mTextViewGoogle = view.findViewById(2131363111);
        mTextViewGoogle.setOnClickListener(this);
        styleOption(mTextViewGoogle, 2131231640, iconSize);


        TextView mTextViewBing = view.findViewById(2131363084);
        mTextViewBing.setOnClickListener(this);
        styleOption(mTextViewBing, 2131231636, iconSize);


        TextView mTextViewYandex = view.findViewById(2131363163);
        mTextViewYandex.setOnClickListener(this);
        styleOption(mTextViewYandex, 2131231648, iconSize);


        TextView mTextViewDuckDuckGo = view.findViewById(2131363086);
        mTextViewDuckDuckGo.setOnClickListener(this);
        styleOption(mTextViewDuckDuckGo, 2131231638, iconSize);


        TextView mTextViewYahoo = view.findViewById(2131363153);
        mTextViewYahoo.setOnClickListener(this);
        styleOption(mTextViewYahoo, 2131231643, iconSize);

        TextView mTextViewBaidu = view.findViewById(2131363101);
        mTextViewBaidu.setOnClickListener(this);
        styleOption(mTextViewBaidu, 2131231639, iconSize);

        TextView mTextViewSogou = view.findViewById(2131363082);
        mTextViewSogou.setOnClickListener(this);
        styleOption(mTextViewSogou, 2131231635, iconSize);

        TextView mTextViewQwant = view.findViewById(2131363165);
        mTextViewQwant.setOnClickListener(this);
        styleOption(mTextViewQwant, 2131231649, iconSize);

        TextView mTextViewEcosia = view.findViewById(2131363103);
        mTextViewEcosia.setOnClickListener(this);
        styleOption(mTextViewEcosia, 2131231639, iconSize);
        return view;
    }

    /**
     * Dims the icon to 180 of 255 alpha in night mode, full opacity otherwise; a missing drawable
     * leaves the option with text only.
     */
    private void styleOption(TextView textView, int drawableResId, int iconSize) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        if (drawable != null) {
            drawable.setBounds(0, 0, iconSize, iconSize);
            drawable.setAlpha(ThemeManager.getInstance().loadNightMode() ? 180 : 255);
            textView.setCompoundDrawables(drawable, null, null, null);
        }
        textView.setOnClickListener(this);
    }

    // Shows the icon of the currently stored search engine.
    public static void updateIcon(AppCompatImageView systemBarImageButton) {
        if (systemBarImageButton != null) {
            switch (ConfigManager.getInstance().getInt("prisario_search_engine", AppConfig.getInstance().getConfig().defaultSearchEngine)) {
                case 0:
                    systemBarImageButton.setImageResource(2131231640);
                    break;
                case 1:
                    systemBarImageButton.setImageResource(2131231636);
                    break;
                case 2:
                    systemBarImageButton.setImageResource(2131231648);
                    break;
                case 3:
                    systemBarImageButton.setImageResource(2131231643);
                    break;
                case 4:
                case 7:
                    systemBarImageButton.setImageResource(2131231639);
                    break;
                case 5:
                    systemBarImageButton.setImageResource(2131231635);
                    break;
                case 6:
                    systemBarImageButton.setImageResource(2131231649);
                    break;
                case 8:
                    systemBarImageButton.setImageResource(2131231638);
                    break;
                default:
            }
        }
    }


    /**
     * Rebuilds the content on every show so theme and night-mode alpha reflect current settings.
     */
    public void show(View anchorView) {
        View parent = createContentView();
        popupWindow.setContentView(parent);
        popupWindow.showAsDropDown(anchorView);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Starting from the stored value means an unknown view id leaves newSearch unchanged and
        // behaves like re-picking the current engine.
        int oldSearch = ConfigManager.getInstance().getInt("prisario_search_engine", AppConfig.getInstance().getConfig().defaultSearchEngine);
        int newSearch = oldSearch;

        if (viewId == 2131363111) {
            newSearch = 0;
        } else if (viewId == 2131363084) {
            newSearch = 1;

        } else if (viewId == 2131363163) {
            newSearch = 2;

        } else if (viewId == 2131363153) {
            newSearch = 3;

        } else if (viewId == 2131363101) {
            newSearch = 4;

        } else if (viewId == 2131363082) {
            newSearch = 5;

        } else if (viewId == 2131363165) {
            newSearch = 6;

        } else if (viewId == 2131363103) {
            newSearch = 7;

        } else if (viewId == 2131363086) {
            newSearch = 8;

        }
        // Dismisses on every click, including the no-change path below.
        popupWindow.dismiss();
        if (oldSearch == newSearch) {
            return;
        }
        // Stored before updateIcon because updateIcon reads the engine back from ConfigManager.
        ConfigManager.getInstance().putInt("prisario_search_engine", newSearch);
        updateIcon(systemQuicklyMark);
        // Listeners are told only after the new value is stored, so anything they read sees the
        // new engine.
        EventBus.getDefault().post(new MarkerTwo());
        BookmarkManager.getInstance().notifyWidgetSearchEngineChanged();
    }
}
