/*
 * Provides the browser's search screen: a text input whose edits drive a filtered suggestion list,
 * search-history labels, engine shortcut buttons, a card for the current page and a popup that
 * follows the soft keyboard. Bookmarks, user history and search-history labels are gathered in
 * getAsyncData, stored by onAsyncDataLoaded and then filtered on every text change. Suggestion
 * words arrive through EventBus as AssociativeWordsEvent and go to the same adapter under the same
 * lock as the filter results. Every submit path (search and searchWithEngine) opens the URL
 * through WebViewManager, hides the keyboard, saves history unless private browsing is on and
 * finishes the hosting activity.
 */
package app.bookmark3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;
import com.prisario.browser.R;
import com.prisario.browser.entity.SearchHistoryItem;
import com.prisario.browser.view.TouchView;
import com.prisario.browser.view.labelview.StackLabel;

import app.adapter3.HistoryListAdapter;
import app.dialog3.DialogHelper;
import org.greenrobot.eventbus.Subscribe;
import app.tabs.ThemeAwareFragment;
import app.browser.ui.VoiceSearchSettings;
import app.browser.ui.WebViewManager;
import org.greenrobot.eventbus.EventBus;
import app.storage2.BrowserDatabase;
import app.dialogs.EditorDialog;
import app.dialogs.PastePopup;
import event.AssociativeWordsEvent;
import app.util.BackgroundExecutor;
import app.util.FileOpener;
import image.FaviconLoader;
import app.listener.ViewActionCallback;
import app.listener.ViewActionListener;
import app.weather2.WeatherService;
import browser.webview.AppSettings;
import theme.ThemeManager;
import app.browser.util.BrowserUtils2;
import tools.SearchEngineUtils;
import app.fileutils.UrlNormalizer;
import util.KeyboardUtils;
import util.ListUtils;
import util.MainThreadExecutor;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

/**
 * Fragment for the search screen, which acts as its own click, text-change, editor-action and
 * global-layout listener so that every input event is handled by the methods below. Views are
 * bound in initViews and released in onDestroyView.
 */
public class SearchFragment extends ThemeAwareFragment implements View.OnClickListener,
        TextWatcher,
        TextView.OnEditorActionListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    private View emptyView;
    private View rootView2;
    private StackLabel labelView;
    private List<String> labels;
    /**
     * Created lazily by updateKeyboardPopup the first time a global layout pass runs. It stays
     * null until then, which is why every other use of it is null-checked.
     */
    private EditorDialog keyboardHelper;
    private View voiceButton;
    private AppCompatImageView voiceIcon;
    private AppCompatImageView clearInputButton;
    private AppCompatImageView searchButton;
    private TextView backButton;
    private AppCompatEditText searchInput;
    private RecyclerView suggestionList;
    private HistoryListAdapter suggestionAdapter;
    private PastePopup pastePopup;
    public View scanButton;
    /**
     * Read from the fragment arguments in initViews and cleared after the first voice launch in
     * onResume.
     */
    private boolean autoStartVoice = false;
    private TextView engineButton0;
    private TextView engineButton1;
    private TextView engineButton2;
    private TextView engineButton3;
    private TextView engineButton4;
    private View pageInfoBar;
    private View pageInfoCard;
    private AppCompatImageView pageIcon;
    private TextView pageTitle;
    private TextView pageUrl;
    private View searchQueryRow;
    private TextView searchHintText;
    private TextView searchQueryText;

    /**
     * Bundle key shared by newInstance, which writes it, and initViews, which reads it with a
     * default of false.
     */
    private static final String EXTRA_AUTO_START_VOICE = "auto_start_voice_recognition";
    private View adSpacer;
    private NativeAdsContainer adsContainer;

    /**
     * These two lists and labels stay null until onAsyncDataLoaded runs. filterSuggestions checks
     * each one with ListUtils.isEmpty before iterating over it.
     */
    private List<BookmarkItem> bookmarks;
    private List<UserHistoryItem> history;

    public SearchFragment() {
    }

    /**
     * Preferred constructor path, because the voice flag has to travel in the arguments Bundle for
     * initViews to pick it up.
     */
    public static SearchFragment newInstance(boolean autoStartVoice) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_AUTO_START_VOICE, autoStartVoice);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isBlankPage() {
        return WebViewManager.getInstance().isBlankPage();
    }

    /**
     * All five engine buttons get the same stroke background, chosen by the current night-mode
     * setting. onThemeChanged calls this again after a theme switch.
     */
    private void updateEngineIcons() {
        int res = (ThemeManager.getInstance().loadNightMode() ? R.drawable.square_stroke_dark : R.drawable.square_stroke);
        engineButton0.setBackgroundResource(res);
        engineButton1.setBackgroundResource(res);
        engineButton2.setBackgroundResource(res);
        engineButton3.setBackgroundResource(res);
        engineButton4.setBackgroundResource(res);
    }

    private void updateClipboardRow() {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The text checked here is always empty, so the row stays hidden
                if (!TextUtils.isEmpty("")) {
                    searchHintText.setText(UrlNormalizer.isKeyword("") ? R.string.search_hint : R.string.go_address);
                    searchQueryText.setText("");
                    searchQueryRow.setVisibility(View.VISIBLE);
                } else {
                    searchQueryRow.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Refreshes the current-page card. It runs once in initViews and again after every text
     * change, so the copy bar follows the input text. If there is no active web view, the icon,
     * title and URL keep whatever they last showed.
     */
    private void updatePageInfo() {
        if (isBlankPage()) {
            pageInfoCard.setVisibility(View.GONE);
            pageInfoBar.setVisibility(View.GONE);
            return;
        }

        pageInfoCard.setVisibility(View.VISIBLE);
        // The copy bar appears only when the input has text. The card itself is shown whenever
        // isBlankPage is false.
        pageInfoBar.setVisibility(searchInput != null && !TextUtils.isEmpty(searchInput.getText()) ? View.VISIBLE : View.GONE);

        if (WebViewManager.getInstance().getActiveView() != null) {
            CustomWebView webView = WebViewManager.getInstance().getActiveView();
            FaviconLoader.loadFavicon(pageIcon, webView.getFavicon(),
                    ThemeManager.getInstance().loadNightMode() ? R.drawable.ic_default_favicon_dark : R.drawable.ic_default_favicon);
            pageTitle.setText(webView.getTitle());
            pageUrl.setText(webView.getUrl());
        }
    }

    /**
     * The first argument is the gap between the root view height and the visible frame bottom, and
     * the second is that bottom edge. A gap of 200 or more shows the popup at the bottom edge;
     * anything smaller dismisses it. Example: root height 2000 and visible bottom 1200 give a gap
     * of 800, so the popup is shown at y 1200.
     */
    private void updateKeyboardPopup(int cutTheKeyboardHeight, int mostDistance) {
        if (keyboardHelper == null)
            keyboardHelper = new EditorDialog(activity, searchInput);

        if (cutTheKeyboardHeight >= 200) {
            if (keyboardHelper.isShowing()) {
                // Moves the popup only when the target y has changed, because layout passes fire
                // repeatedly while the keyboard stays in place.
                if (mostDistance != keyboardHelper.getWindowY())
                    keyboardHelper.moveTo(mostDistance);
            } else {
                keyboardHelper.showAt(mostDistance);
            }
        } else {
            keyboardHelper.dismiss();
        }
    }

    /**
     * The argument is true when the input is empty. An empty input shows the back button and, if
     * enabled, the voice button. A non-empty input shows the clear button instead.
     */
    private void setClearVisible(boolean empty) {
        voiceButton.setVisibility((empty && VoiceSearchSettings.getInstance().isEnabled()) ? View.VISIBLE : View.GONE);
        clearInputButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        backButton.setVisibility(empty ? View.VISIBLE : View.GONE);
        // The search button needs both non-empty input and isBlankPage being true. The voice
        // button additionally needs voice search to be available.
        searchButton.setVisibility(!empty && isBlankPage() ? View.VISIBLE : View.GONE);
    }

    /**
     * Wraps the text in a plain-text ACTION_SEND intent and opens the system chooser, so the user
     * picks the target app.
     */
    private void shareText(String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share));
        share.putExtra(Intent.EXTRA_TEXT, url);
        share = Intent.createChooser(share, activity.getString(R.string.share_link));
        activity.startActivity(share);
    }

    /**
     * Runs on every tap of the input. The popup appears only when the clipboard has text and the
     * input is empty, so tapping inside existing text does nothing here.
     */
    private void showPastePopup(View anchor) {
        String clipboardValue = FileOpener.getClipboardText(activity);
        if (TextUtils.isEmpty(clipboardValue) || (searchInput != null && searchInput.getText() != null && !TextUtils.isEmpty(searchInput.getText()))) {
            return;
        }

        pastePopup = new PastePopup(activity);
        pastePopup.setListener(new PastePopup.ActionListener() {
            @Override
            public void onItemClick(PastePopup popup, View view) {
                popup.dismiss();
                searchInput.setText(clipboardValue);
                CharSequence text = searchInput.getText();
                int length = 0;
                if (!TextUtils.isEmpty(text)) {
                    length = text.length();
                }
                // Places the cursor at the end of whatever text the input actually holds, which
                // may be shorter than the clipboard value.
                searchInput.setSelection(length);
                // The tapped view's tag picks the action: "PasteAndGo" also submits, while any
                // other tag only pastes.
                if ("PasteAndGo".equals(view.getTag())) {
                    // If the input ended up shorter than the clipboard text, the full clipboard
                    // value is searched. Example: a 120-character clipboard with 100 characters in
                    // the input submits all 120 characters.
                    search(clipboardValue.length() > length ? clipboardValue : searchInput.getText().toString());
                }
            }
        });
        pastePopup.show(anchor);
    }

    /**
     * Case-insensitive substring match over bookmarks, history and labels, done by upper-casing
     * both sides. Example: the query "note" becomes "NOTE" and matches the title "My Notes" ("MY
     * NOTES"). A source with no matches passes null, not an empty list, to the adapter.
     */
    private void filterSuggestions(String search) {
        if (suggestionAdapter == null)
            return;
        // Uses the same class-level lock as onFoundSearchAssociativeWords, so filter results and
        // suggestion words never reach the adapter at the same moment.
        synchronized (HistoryListAdapter.class) {
            String searchUpperCase = search.toUpperCase();
            List<BookmarkItem> filteredBookmarks = null;
            List<UserHistoryItem> filteredHistory = null;
            List<String> filteredLabels = null;

            if (!ListUtils.isEmpty(bookmarks)) {
                for (BookmarkItem bookmarkItem : bookmarks) {
                    String url = bookmarkItem.getUrl();
                    String title = bookmarkItem.getTitle();
                    // A bookmark matches if either its URL or its title contains the query. Empty
                    // fields are skipped, so a null title cannot throw.
                    if ((!TextUtils.isEmpty(url) && url.toUpperCase().contains(searchUpperCase))
                            || (!TextUtils.isEmpty(title) && title.toUpperCase().contains(searchUpperCase))) {
                        if (filteredBookmarks == null) {
                            filteredBookmarks = new ArrayList<>();
                        }
                        filteredBookmarks.add(bookmarkItem);
                    }
                }
            }
            if (!ListUtils.isEmpty(history)) {
                for (UserHistoryItem historyItem : history) {
                    String url = historyItem.getUrl();
                    String title = historyItem.getTitle();
                    if ((!TextUtils.isEmpty(url) && url.toUpperCase().contains(searchUpperCase))
                            || (!TextUtils.isEmpty(title) && title.toUpperCase().contains(searchUpperCase))) {
                        if (filteredHistory == null) {
                            filteredHistory = new ArrayList<>();
                        }
                        filteredHistory.add(historyItem);
                    }
                }
            }
            if (!ListUtils.isEmpty(labels)) {
                for (String label : labels) {
                    if (!TextUtils.isEmpty(label) && label.toUpperCase().contains(searchUpperCase)) {
                        if (filteredLabels == null) {
                            filteredLabels = new ArrayList<>();
                        }
                        filteredLabels.add(label);
                    }
                }
            }

            suggestionAdapter.setData(filteredBookmarks, filteredHistory, filteredLabels);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.browser_search_fragment;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        // The arguments are read before anything else so that onResume can see the voice flag.
        if (getArguments() != null) {
            autoStartVoice = getArguments().getBoolean(EXTRA_AUTO_START_VOICE, false);
        }
        // Guarded because onCreate has already registered this instance, and registering the same
        // subscriber a second time is rejected by EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootView2 = root;
        searchInput = rootView2.findViewById(R.id.search_input);
        searchInput.setFocusable(true);
        searchInput.requestFocus();
        searchInput.setFocusableInTouchMode(true);
        searchInput.setOnEditorActionListener(this);
        // Installs the layout observer that drives the keyboard popup through onGlobalLayout.
        // releaseListeners removes it again.
        searchInput.getViewTreeObserver().addOnGlobalLayoutListener(this);
        searchInput.setOnClickListener(this);
        suggestionList = rootView2.findViewById(R.id.suggestion_list);
        suggestionList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        suggestionAdapter = new HistoryListAdapter(activity);
        suggestionList.setAdapter(suggestionAdapter);
        voiceButton = rootView2.findViewById(R.id.voice_search_button);
        voiceIcon = rootView2.findViewById(R.id.voice_search_icon);
        voiceIcon.setOnClickListener(this);
        clearInputButton = rootView2.findViewById(R.id.clear_input_button);
        clearInputButton.setOnClickListener(this);
        backButton = rootView2.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        searchButton = rootView2.findViewById(R.id.search_icon);
        searchButton.setOnClickListener(this);
        // Sets the initial button state directly, because the text watcher is attached only on the
        // next line and would not fire for the current text.
        setClearVisible(TextUtils.isEmpty(searchInput.getText()));
        // From here on, any setText call runs onTextChanged, which touches scanButton, the page
        // info views and labelView. All of those must be bound before the setText at the end of
        // this method.
        searchInput.addTextChangedListener(this);

        rootView2.findViewById(R.id.clear_label_history).setOnClickListener(this);
        labelView = rootView2.findViewById(R.id.label_view);
        emptyView = rootView2.findViewById(R.id.empty_suggestions_view);

        scanButton = root.findViewById(R.id.search_scan_icon);
        // The scan button can only be visible when isBlankPage is true. In that case its
        // visibility depends on the current input text.
        scanButton.setVisibility(isBlankPage() ? (SearchEngineUtils.getScanButtonVisibility(FileOpener.getText(searchInput))) : View.GONE);

        // Search engines
        engineButton0 = root.findViewById(R.id.search_engine_button0);
        engineButton0.setOnClickListener(this);
        engineButton1 = root.findViewById(R.id.search_engine_button1);
        engineButton1.setOnClickListener(this);
        engineButton2 = root.findViewById(R.id.search_engine_button2);
        engineButton2.setOnClickListener(this);
        engineButton3 = root.findViewById(R.id.search_engine_button3);
        engineButton3.setOnClickListener(this);
        engineButton4 = root.findViewById(R.id.search_engine_button4);
        engineButton4.setOnClickListener(this);

        // Page info
        pageInfoBar = root.findViewById(R.id.copy_url_button);
        pageInfoBar.setOnClickListener(this);
        pageInfoCard = root.findViewById(R.id.page_info_card);
        pageInfoCard.setOnClickListener(this);
        pageIcon = root.findViewById(R.id.page_info_icon);
        pageTitle = root.findViewById(R.id.page_info_title);
        pageUrl = root.findViewById(R.id.page_info_url);
        root.findViewById(R.id.share_button).setOnClickListener(this);
        root.findViewById(R.id.page_info_bar_copy).setOnClickListener(this);
        root.findViewById(R.id.page_info_bar_paste).setOnClickListener(this);
        updatePageInfo();

        searchQueryRow = root.findViewById(R.id.search_query_button);
        searchQueryRow.setOnClickListener(this);
        searchQueryText = root.findViewById(R.id.search_query_text);
        searchHintText = root.findViewById(R.id.search_query_text_hint);
        root.findViewById(R.id.copy_query_button).setOnClickListener(this);
        updateClipboardRow();

	    // Final so the ad listener below can capture it. It is applied as both the top and bottom
	    // margin of the spacer.
	    final int margin = activity.getResources().getDimensionPixelSize(R.dimen.browser_smart_ad_mv);

        adSpacer = root.findViewById(R.id.smart_ad_spacer);
        adsContainer = root.findViewById(R.id.native_ads_container_smart_ads);

        // Gives the spacer its margins only while a native ad view is present, and resets them to
        // zero when the ad is removed (null).
        adsContainer.setOnNativeViewChangedListener(new NativeAdsContainer.OnNativeViewChangedListener() {
            @Override
            public void onNativeViewChanged(NativeAdView nativeView) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adSpacer.getLayoutParams();
                lp.topMargin = nativeView != null ? margin : 0;
                lp.bottomMargin = nativeView != null ? margin : 0;
                adSpacer.setLayoutParams(lp);
            }
        });
	    refresh();

        // When isBlankPage is true, the input starts empty. Otherwise it holds the current URL,
        // fully selected so that typing replaces it. This runs after the text listener is
        // attached, so it also triggers onTextChanged.
        searchInput.setText(WebViewManager.getInstance().isBlankPage() ? "" : WebViewManager.getInstance().getUrl());
        // Selects the whole text, from 0 to its length, so that the first keystroke replaces the
        // prefilled URL.
        searchInput.setSelection(0, searchInput.length());
        FileOpener.showKeyboard(searchInput, activity);
    }

	@Override
	protected Object getAsyncData() {
		// Packs the three lists into one SearchState. onAsyncDataLoaded casts its argument back to
		// SearchState, so the two methods must agree on this type.
		SearchState aSD = new SearchState();

		// Bookmarks and user history come from one BrowserDatabase, while search-history labels
		// come from the app.browser.storage BrowserDatabase, which is the same store that search
		// and the label delete handler write to.
		aSD.bookmarks = BrowserDatabase.getInstance().getBookmarksByType(0);
		aSD.history = BrowserDatabase.getInstance().getUserHistory();
		aSD.labels = app.browser.storage.BrowserDatabase.getInstance().getSearchHistoryUrls();
		return aSD;
	}

	@Override
	protected void onAsyncDataLoaded(Object data) {
		// Stores all three lists in fields first, so later text changes can filter them even when
		// the label section is hidden.
		SearchState aSD = (SearchState) data;
		labels = aSD.labels;
		bookmarks = aSD.bookmarks;
		history = aSD.history;
		// With no labels, the divider and empty-state view are hidden and no label listeners are
		// installed.
		if (labels.isEmpty()) {
			rootView2.findViewById(R.id.split3).setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			return;
		}
		suggestionAdapter.setData(null, null, labels);
		// The label view shows at most the first 20 labels, while the adapter receives the full
		// list. Example: 35 labels give the view labels 0 to 19 and the adapter all 35.
		labelView.setLabelList(labels.size() > 20 ? labels.subList(0, 20) : labels);
		labelView.setOnLabelClickListener(new ViewActionListener() {
			@Override
			public void onViewAction(View view, String label) {
				// In edit mode, only a tap on the label's image deletes that entry; any other tap
				// is ignored. Outside edit mode, a tap searches the label text.
				if (labelView.isEditable()) {
					if (view.getId() == R.id.label_image) {
						app.browser.storage.BrowserDatabase.getInstance().deleteSearchHistory(label);
						refresh();
					}
					return;
				}
				search(label);
			}
		});
		labelView.setOnLabelLongClickListener(new ViewActionCallback() {
			@Override
			public void onViewAction(View view, String label) {
				if (!labelView.isEditable()) {
					labelView.setEditable(true);
				}
			}
		});
		((TouchView) rootView2).setStackLabelAndListener(labelView, new TouchView.OnOutsideTouchListener() {

			@Override
			public void onOutsideTouch(View view, MotionEvent motionEvent) {
				if(labelView.isEditable()) {
					labelView.setEditable(false);
				}
			}
		});
	}

	@Override
    public void onThemeChanged() {
        // labelView, the adapter and keyboardHelper may not exist yet when the theme changes, so
        // each one is null-checked before use.
        super.onThemeChanged();
        updateEngineIcons();
        if (labelView != null) {
            labelView.updateTheme();
        }
        if (suggestionAdapter != null) {
            suggestionAdapter.notifyDataSetChanged();
        }
        if (keyboardHelper != null) {
            keyboardHelper.applyTheme();
        }

	    int resid = ThemeManager.getInstance().loadNightMode() ? R.drawable.drawable_ad_bg_dark : R.drawable.drawable_ad_bg;
            adSpacer.setBackgroundResource(resid);
            ThemeManager.getInstance().applyViewTheme(adsContainer);
    }

    /**
     * Hides both the system soft keyboard and the popup that follows it.
     */
    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(searchInput, activity);
        if (keyboardHelper != null) {
            keyboardHelper.dismiss();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit sends the full current text, not the changed range, to
        // WeatherService.requestWords.
        WeatherService.requestWords(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Terminal action: it finishes the hosting activity, so nothing should run on this fragment
     * after the call. The history entry stores the trimmed text with a count of 1 and the current
     * time.
     */
    public void search(final String url) {
        WebViewManager.getInstance().openUrl(url, false);
        hideKeyboard();
        // 不保存无痕浏览搜索记录
        if (!AppSettings.getInstance().isPrivateBrowsing()) {
            final SearchHistoryItem historyItem = new SearchHistoryItem();
            historyItem.setUrl(url.trim());
            historyItem.setTime(System.currentTimeMillis());
            historyItem.setCount(1);
            // The database write is handed to BackgroundExecutor. The activity finishes right
            // after, without waiting for it.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    app.browser.storage.BrowserDatabase.getInstance().saveSearchHistory(historyItem);
                }
            });
        }
        activity.finish();
    }

    public void disableLabelEditing() {
        labelView.setEditable(false);
    }

    /**
     * engineId 0 to 4 selects one of the SearchEngineUtils URL builders, in the same order as the
     * five engine buttons. Any other id opens the raw query as given.
     */
    public void searchWithEngine(String query, int engineId) {
        String encoded = query;
        switch (engineId) {
            case 0: encoded = SearchEngineUtils.buildGoogleUrl(query); break;
            case 1: encoded = SearchEngineUtils.buildBingUrl(query); break;
            case 2: encoded = SearchEngineUtils.buildDuckDuckGoUrl(query); break;
            case 3: encoded = SearchEngineUtils.buildYahooUrl(query); break;
            case 4: encoded = SearchEngineUtils.buildBaiduUrl(query); break;
        }
        WebViewManager.getInstance().openUrl(encoded, false);
        hideKeyboard();
        // 不保存无痕浏览搜索记录
        if (!AppSettings.getInstance().isPrivateBrowsing()) {
            final SearchHistoryItem historyItem = new SearchHistoryItem();
            // Unlike search, the history entry here records the typed query rather than the built
            // engine URL, so the label later replays through search as plain text.
            historyItem.setUrl(query.trim());
            historyItem.setTime(System.currentTimeMillis());
            historyItem.setCount(1);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    app.browser.storage.BrowserDatabase.getInstance().saveSearchHistory(historyItem);
                }
            });
        }
        activity.finish();
    }

    public boolean isLabelEditable() {
        return labelView.isEditable();
    }

    /**
     * Detaches the layout observer and closes both popups. onDestroyView calls it after the text
     * watcher has been removed.
     */
    public void releaseListeners() {
        if (searchInput != null) {
            searchInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (keyboardHelper != null) {
            keyboardHelper.dismiss();
        }
        if (pastePopup != null) {
            if (pastePopup.isShowing()) {
                pastePopup.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 300 is the same one passed to startVoiceSearch in onClick and onResume.
        // Cancelled or unrelated results are ignored.
        if (requestCode != 300 || resultCode != Activity.RESULT_OK) {
            return;
        }
        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // Only the first recognition result is used. It is shown in the input and then submitted
        // at once.
        if (matches.size() > 0) {
            String voiceCommand = matches.get(0);
            searchInput.setText(voiceCommand);
            search(voiceCommand);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.voice_search_icon) {
            BrowserUtils2.startVoiceSearch(activity, 300, this);
        } else if (id == R.id.clear_input_button) {
            searchInput.setText("");
        } else if (id == R.id.back_button) {
            hideKeyboard();
			activity.onBackPressed();
        } else if (id == R.id.search_icon) {
            search(FileOpener.getText(searchInput));
        } else if (id == R.id.clear_label_history) {
            hideKeyboard();
            // The confirmation dialog is built 100 ms after hiding the keyboard rather than
            // straight away.
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
                    builder.title = SearchFragment.this.activity.getString(R.string.dialog_confirm_clean_history_title);
                    builder.negativeText = SearchFragment.this.activity.getString(R.string.cancle);
                    builder.positiveText = SearchFragment.this.activity.getString(R.string.confirm);
                    builder.positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing and the following refresh are handed to BackgroundExecutor,
                            // and the dialog is dismissed right away without waiting for them.
                            BackgroundExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    app.browser.storage.BrowserDatabase.getInstance().clearSearchHistory();
                                    // 重新加载数据
                                    refresh();
                                }
                            });
                            dialog.dismiss();
                        }
                    };
	                DialogHelper.show(activity, builder);
                }
            }, 100);
        } else if (id == R.id.search_input) {
            showPastePopup(view);
        } else if (id == R.id.search_engine_button0) {
            searchWithEngine(FileOpener.getText(searchInput), 0);
        } else if (id == R.id.search_engine_button1) {
            searchWithEngine(FileOpener.getText(searchInput), 1);
        } else if (id == R.id.search_engine_button2) {
            searchWithEngine(FileOpener.getText(searchInput), 2);
        } else if (id == R.id.search_engine_button3) {
            searchWithEngine(FileOpener.getText(searchInput), 3);
        } else if (id == R.id.search_engine_button4) {
            searchWithEngine(FileOpener.getText(searchInput), 4);
        } else if (id == R.id.copy_query_button) {
            // Copies the query row text into the input with the cursor at the end, without
            // submitting.
            setInputText(searchQueryText.getText().toString());
        } else if (id == R.id.search_query_button) {
            search(searchQueryText.getText().toString());
        } else if (id == R.id.page_info_card) {
            search(pageUrl.getText().toString());
        } else if (id == R.id.share_button) {
            shareText(pageUrl.getText().toString());
        } else if (id == R.id.page_info_bar_copy || id == R.id.copy_url_button) {
            KeyboardUtils.hideSoftInput(searchInput, activity);
            FileOpener.copyToClipboard(activity, pageUrl.getText().toString());
            ToastUtils.show(activity, R.string.copy_url_success);
        } else if (id == R.id.page_info_bar_paste) {
            // Replaces the input with the page URL and puts the cursor at the end so the user can
            // edit it further.
            searchInput.setText(pageUrl.getText().toString());
            searchInput.setSelection(searchInput.length());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch to landscape dismisses the popup. onGlobalLayout does nothing outside
        // portrait, so the popup is not shown again until the device returns to portrait.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE || keyboardHelper == null) {
            return;
        }
        keyboardHelper.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreate and initViews. The guard avoids
        // unregistering twice when the view is recreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (searchInput != null) {
            // A pending word request is cancelled only when the input still holds text. The
            // watcher is removed before releaseListeners and super run.
            if (searchInput.length() > 0) {
                WeatherService.cancelRequest();
            }
            searchInput.removeTextChangedListener(this);
        }
        releaseListeners();
        super.onDestroyView();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // These are the EditorInfo IME actions GO (2), DONE (6), NEXT (5), SEND (4) and SEARCH
        // (3), plus the Enter key press. Any of them submits the current input. Returning true
        // consumes the action so the IME does not run its default handling.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            search(FileOpener.getText(searchInput));
            return true;
        }
        return false;
    }

    /**
     * EventBus delivers suggestion words here. The adapter check covers events that arrive before
     * initViews has created it.
     */
    @Subscribe
    public void onFoundSearchAssociativeWords(AssociativeWordsEvent event) {
        synchronized (HistoryListAdapter.class) {
            if (suggestionAdapter != null) {
                suggestionAdapter.setSuggestions(event.getWords());
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        // Measures the keyboard only in portrait. The gap between the root view height and the
        // visible frame bottom is what updateKeyboardPopup compares against its threshold.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Rect rect = new Rect();
            searchInput.getWindowVisibleDisplayFrame(rect);
            int screenHeight = searchInput.getRootView().getHeight();
            int displayBottom = rect.bottom;
            updateKeyboardPopup(screenHeight - displayBottom, displayBottom);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Chooses the soft-input state for when the window returns: the keyboard is kept visible
        // if the popup was showing, and hidden otherwise.
        if (keyboardHelper != null && keyboardHelper.isShowing()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Voice search starts automatically only once, because the flag is cleared after the first
        // launch.
        if (autoStartVoice) {
            BrowserUtils2.startVoiceSearch(activity, 300, this);
            autoStartVoice = false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any NullPointerException raised while updating the views is caught and ignored, so the
        // edit goes through and the screen keeps its previous state.
        try {
            // Any edit leaves label edit mode first.
            disableLabelEditing();
            if (TextUtils.isEmpty(s)) {
                // An empty input shows the empty-state view only when labels have loaded and are
                // non-empty. The suggestion list is hidden and the adapter is reset to the labels
                // alone.
                if (labels != null && !labels.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                suggestionAdapter.setDataWithSuggestions(null, null, labels, null);
                setClearVisible(true);
                suggestionList.setVisibility(View.GONE);
            } else {
                setClearVisible(false);
                suggestionList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // A non-empty input hides the empty-state view and refilters all three sources on
                // every keystroke.
                filterSuggestions(s.toString());
            }
            scanButton.setVisibility(isBlankPage() ? SearchEngineUtils.getScanButtonVisibility(FileOpener.getText(searchInput)) : View.GONE);
            updatePageInfo();
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Unlike initViews, this puts the cursor at the end instead of selecting the text, and it does
     * nothing once the input view is gone.
     */
    public void setInputText(String query) {
        if (searchInput != null) {
            searchInput.setText(query);
            searchInput.setSelection(searchInput.length());
        }
    }

    /**
     * Holder passed from getAsyncData to onAsyncDataLoaded. Its private fields are read directly
     * by the enclosing fragment, which Java allows for nested classes.
     */
    public static class SearchState {
        private List<String> labels;
        private List<BookmarkItem> bookmarks;
        private List<UserHistoryItem> history;
    }
}
