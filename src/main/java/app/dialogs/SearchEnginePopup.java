/*
 * Drop-down picker for the stored search engine. Each show inflates a fresh themed list of nine
 * engine rows, each with a 24dp icon. A tap maps the row id to an integer code and closes the
 * window. When the code differs from the stored one, it is saved under a config key, the target
 * image set by setTargetImage gets the new icon, an event is posted and the bookmark widget is
 * notified. updateIcon is static, so other code can apply the same mapping from stored code to
 * icon.
 */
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
import app.data2.SearchEngineChangedEvent;
import app.storage2.ConfigManager;
import app.browser.util.BrowserUtils;
import org.greenrobot.eventbus.EventBus;
import theme.ThemeManager;
import app.util2.DensityUtils;
import com.prisario.browser.R;

public class SearchEnginePopup implements View.OnClickListener {
    /**
     * Target for the icon refresh after a change; if it is never set, updateIcon receives null and
     * does nothing.
     */
    private AppCompatImageView systemQuicklyMark;

    private PopupWindow popupWindow;
    private Context context;

    public SearchEnginePopup(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(this.context);
        // Focusable and outside-touchable with a background set, so a tap outside or the back key
        // closes the window.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, BrowserUtils.getThemeIconRes()));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.style7f130344);
    }

    public void setTargetImage(AppCompatImageView systemBarImageButton) {
        this.systemQuicklyMark = systemBarImageButton;
    }

    @SuppressLint("InflateParams")
    private View createContentView() {
        // 24dp converted to pixels once and used as the bounds of every row icon.
        int iconSize = DensityUtils.dpToPx(context, 24);
        // Inflated without a parent, so the popup window supplies layout params; the theme is
        // applied before the rows are styled.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_search_engine, null);
        ThemeManager.getInstance().applyViewTheme(view);
        TextView mTextViewGoogle = view.findViewById(R.id.textViewGoogle);
        mTextViewGoogle.setOnClickListener(this);
        styleOption(mTextViewGoogle, R.drawable.drawable7f080398, iconSize);


        TextView mTextViewBing = view.findViewById(R.id.textViewBing);
        mTextViewBing.setOnClickListener(this);
        styleOption(mTextViewBing, R.drawable.drawable7f080394, iconSize);


        TextView mTextViewYandex = view.findViewById(R.id.textViewYandex);
        mTextViewYandex.setOnClickListener(this);
        styleOption(mTextViewYandex, R.drawable.drawable7f0803a0, iconSize);


        TextView mTextViewDuckDuckGo = view.findViewById(R.id.textViewDuckDuckGo);
        mTextViewDuckDuckGo.setOnClickListener(this);
        styleOption(mTextViewDuckDuckGo, R.drawable.drawable7f080396, iconSize);


        TextView mTextViewYahoo = view.findViewById(R.id.textViewYahoo);
        mTextViewYahoo.setOnClickListener(this);
        styleOption(mTextViewYahoo, R.drawable.drawable7f08039b, iconSize);

        TextView mTextViewBaidu = view.findViewById(R.id.textViewBaidu);
        mTextViewBaidu.setOnClickListener(this);
        styleOption(mTextViewBaidu, R.drawable.drawable7f080397, iconSize);

        TextView mTextViewSogou = view.findViewById(R.id.textViewSogou);
        mTextViewSogou.setOnClickListener(this);
        styleOption(mTextViewSogou, R.drawable.drawable7f080393, iconSize);

        TextView mTextViewQwant = view.findViewById(R.id.textViewQwant);
        mTextViewQwant.setOnClickListener(this);
        styleOption(mTextViewQwant, R.drawable.drawable7f0803a1, iconSize);

        TextView mTextViewEcosia = view.findViewById(R.id.textViewEcosia);
        mTextViewEcosia.setOnClickListener(this);
        // Shares its icon resource with the Baidu row, just as codes 4 and 7 share one in
        // updateIcon.
        styleOption(mTextViewEcosia, R.drawable.drawable7f080397, iconSize);
        return view;
    }

    /**
     * Bounds must be set because setCompoundDrawables draws with the drawable's existing bounds.
     * Alpha 180 in night mode dims the icon, and 255 is fully opaque. A missing drawable leaves
     * the row text without an icon.
     */
    private void styleOption(TextView textView, int drawableResId, int iconSize) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        if (drawable != null) {
            drawable.setBounds(0, 0, iconSize, iconSize);
            drawable.setAlpha(ThemeManager.getInstance().loadNightMode() ? 180 : 255);
            textView.setCompoundDrawables(drawable, null, null, null);
        }
        // Sets the same click listener that the callers already set, so the row's single listener
        // is unchanged.
        textView.setOnClickListener(this);
    }

    // Shows the icon of the currently stored search engine.
    public static void updateIcon(AppCompatImageView systemBarImageButton) {
        if (systemBarImageButton != null) {
            // Reads the stored code, defaulting to the app config value, and picks the drawable
            // that code's row uses in createContentView. The codes match those onClick writes, and
            // any other value leaves the current image.
            switch (ConfigManager.getInstance().getInt("prisario_search_engine", AppConfig.getInstance().getConfig().defaultSearchEngine)) {
                case 0:
                    systemBarImageButton.setImageResource(R.drawable.drawable7f080398);
                    break;
                case 1:
                    systemBarImageButton.setImageResource(R.drawable.drawable7f080394);
                    break;
                case 2:
                    systemBarImageButton.setImageResource(R.drawable.drawable7f0803a0);
                    break;
                case 3:
                    systemBarImageButton.setImageResource(R.drawable.drawable7f08039b);
                    break;
                case 4:
                case 7:
                    systemBarImageButton.setImageResource(R.drawable.drawable7f080397);
                    break;
                case 5:
                    systemBarImageButton.setImageResource(R.drawable.drawable7f080393);
                    break;
                case 6:
                    systemBarImageButton.setImageResource(R.drawable.drawable7f0803a1);
                    break;
                case 8:
                    systemBarImageButton.setImageResource(R.drawable.drawable7f080396);
                    break;
                default:
            }
        }
    }


    public void show(View anchorView) {
        // The content is rebuilt on every show, so the theme and night-mode alpha reflect the
        // state at that moment.
        View parent = createContentView();
        popupWindow.setContentView(parent);
        popupWindow.showAsDropDown(anchorView);
    }

    @Override
    public void onClick(View view) {
        // Reads the stored code with the same default as updateIcon; an unrecognised view id
        // leaves newSearch equal to it.
        int viewId = view.getId();
        int oldSearch = ConfigManager.getInstance().getInt("prisario_search_engine", AppConfig.getInstance().getConfig().defaultSearchEngine);
        int newSearch = oldSearch;

        if (viewId == R.id.textViewGoogle) {
            newSearch = 0;
        } else if (viewId == R.id.textViewBing) {
            newSearch = 1;

        } else if (viewId == R.id.textViewYandex) {
            newSearch = 2;

        } else if (viewId == R.id.textViewYahoo) {
            newSearch = 3;

        } else if (viewId == R.id.textViewBaidu) {
            newSearch = 4;

        } else if (viewId == R.id.textViewSogou) {
            newSearch = 5;

        } else if (viewId == R.id.textViewQwant) {
            newSearch = 6;

        } else if (viewId == R.id.textViewEcosia) {
            newSearch = 7;

        } else if (viewId == R.id.textViewDuckDuckGo) {
            newSearch = 8;

        }
        // The window closes before the comparison, so picking the current engine again only
        // dismisses it.
        popupWindow.dismiss();
        if (oldSearch == newSearch) {
            return;
        }
        // updateIcon reads the stored code, so the new value must be saved before it runs.
        ConfigManager.getInstance().putInt("prisario_search_engine", newSearch);
        updateIcon(systemQuicklyMark);
        // The event and the widget notification fire only when the code actually changed.
        EventBus.getDefault().post(new SearchEngineChangedEvent());
        BookmarkManager.getInstance().notifyWidgetSearchEngineChanged();
    }
}
