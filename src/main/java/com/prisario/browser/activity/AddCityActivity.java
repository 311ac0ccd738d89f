/*
 * Lets the user type a city name and search for it through WeatherService, with a loading dialog
 * shown until a result arrives on the EventBus. The activity registers with EventBus before its
 * layout is set and unregisters in onDestroy. A CitiesEvent fills the list bound to
 * historyAdapter, or shows the empty view when no cities came back, and an ErrorEvent only closes
 * the dialog. A search starts from an IME action, the Enter key, or the search icon, and any
 * typing hides the empty view again.
 */
package com.prisario.browser.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ijoysoftlib.view.avi.AVLoadingIndicatorView;
import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import app.dialog3.CommonBaseDialog;
import app.weather2.WeatherService;
import theme.ThemeManager;

import app.util.FileOpener;

import weather.CitiesEvent;
import weather.ErrorEvent;

import util.KeyboardUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.ads2.ActionDialogs;

import app.adapter3.UrlListAdapter;

import app.dialog3.DialogHelper;
import android.view.inputmethod.EditorInfo;

public class AddCityActivity extends WebBaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    private UrlListAdapter resultAdapter;
    private RecyclerView historyList;
    private UrlListAdapter historyAdapter;
    private View emptyView;
    private AppCompatEditText searchInput;
    private View searchBar;
    private Toolbar toolbar;
    private AVLoadingIndicatorView loadingView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_city;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // Registering before the layout is set means the subscriber exists for the whole screen
        // life. onDestroy checks isRegistered before unregistering.
        EventBus.getDefault().register(this);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ActionDialogs.setShowEnabled(true);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCityActivity.this.onBackPressed();
            }
        });
        searchBar = findViewById(R.id.lay_search);
        searchInput = findViewById(R.id.et_search);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        findViewById(R.id.iv_search_cancel).setOnClickListener(this);
        RecyclerView searchResults = findViewById(R.id.search_list);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setIndicatorColor(ThemeManager.getInstance().getAccentColor());
        // One span with orientation 1, RecyclerView's vertical constant, so the grid lays results
        // out as a single vertical column.
        GridLayoutManager gridManager = new GridLayoutManager(this, 1, 1, false);
        searchResults.setLayoutManager(gridManager);
        resultAdapter = new UrlListAdapter(this, 1);
        searchResults.setAdapter(resultAdapter);
        historyList = findViewById(R.id.history_list);
        // Vertical list in normal order, not reversed.
        LinearLayoutManager linearManager = new LinearLayoutManager(this, 1, false);
        historyList.setLayoutManager(linearManager);
        historyAdapter = new UrlListAdapter(this, 2);
        historyList.setAdapter(historyAdapter);
        emptyView = findViewById(R.id.no_data);
        // Opens the keyboard on the search field as soon as the screen is built.
        KeyboardUtils.showSoftInput(searchInput, this);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        searchBar.setBackgroundResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.shape_search_night : R.drawable.shape_search_light);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_search_cancel) {
            // Runs the same search as the keyboard action, using the field's current text.
            searchCity(FileOpener.getText(searchInput));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes any loading dialog still open once back navigation has run.
        CommonBaseDialog.dismissAll();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and the history list cleared before super.onDestroy. The
        // isRegistered check keeps a second unregister from being attempted.
        CommonBaseDialog.dismissAll();
        if (historyAdapter != null) {
            historyAdapter.clear();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit hides the "no data" view, so it only stays visible for the query that produced
        // no results.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the IME go, done, next, send and search actions, plus the Enter key press.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Returning true consumes the action, so the editor does no further handling of it.
            searchCity(FileOpener.getText(searchInput));
            return true;
        }
        return false;
    }

    private void searchCity(String query) {
        // A null or empty query returns before the loading dialog opens, so no request is sent.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        DialogHelper.DialogBuilder params = DialogHelper.DialogBuilder.create(this);
        // Releasing Back dismisses every open dialog. Returning false still lets the dialog handle
        // the key, and the search request itself keeps running.
        params.onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    CommonBaseDialog.dismissAll();
                }
                return false;
            }
        };
        params.message = getResources().getString(R.string.loading);
        DialogHelper.show(this, params);
        // The result arrives later as a CitiesEvent or an ErrorEvent; both handlers below dismiss
        // the loading dialog.
        WeatherService.searchCity(query);
    }

    @Subscribe
    public void onEvent(CitiesEvent event) {
        CommonBaseDialog.dismissAll();
        // On a null or empty result only the empty view is shown, and the previously listed cities
        // stay in the adapter.
        if (event.getCities() == null || event.getCities().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            historyAdapter.setItems(event.getCities());
        }
    }

    @Subscribe
    public void onEvent(ErrorEvent event) {
        // On error the dialog closes, and both the list and the empty view stay as they were.
        CommonBaseDialog.dismissAll();
    }
}
