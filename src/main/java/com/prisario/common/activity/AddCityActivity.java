/*
 * Lets the user choose a city. A three-column grid of popular cities is filled by a background
 * task when the views are built. A typed query runs with a progress dialog, and its result comes
 * back as a CitySearchEvent over EventBus. search starts CitySearch.search; then onEvent, on the
 * main thread, dismisses the dialog and shows either the result list or the empty view. Any text
 * edit hides both views and clears old results. Registration with EventBus happens in
 * onDetachEvents, and onDestroy unregisters only if still registered.
 */
package com.prisario.common.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.util.BrowserUtils;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.dialog.DialogManager;
import com.lb.library.progress.ProgressDialogUtil;

import core.base.app.ui.ActivityConfig;
import core.base.app.util.TextHelper;
import com.prisario.ffmpegtrimlib.ffmpeg.BackgroundTask;
import core.base.app.util.task.ProgressPublisher;
import app.datasave.ResultCallback;
import core.base.app.util.task.TaskHelper;
import theme.ThemeManager;
import core.city.data.event.CitySearchEvent;
import core.city.data.model.City;
import core.city.data.search.CitySearch;
import core.city.ui.adapter.CityAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddCityActivity extends WebBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

    private Toolbar toolbar;
    private AppCompatEditText searchInput;
    private View rootView;
    private View emptyView;
    private RecyclerView resultList;

    /**
     * resultAdapter, created with mode 2, feeds the vertical result list. searchAdapter, created
     * with mode 1, feeds the popular-city grid.
     */
    private CityAdapter resultAdapter;
    private CityAdapter searchAdapter;

    @Override
    protected int getLayoutResId() {
        return 2131558428;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ActivityConfig.setEnabled(true);

        toolbar = findViewById(2131362674);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rootView = findViewById(2131362506);
        searchInput = findViewById(2131362513);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        // The same view id is matched in onClick to search with the current input text.
        findViewById(2131362504).setOnClickListener(this);

        RecyclerView gridView = findViewById(2131362438);
        gridView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        searchAdapter = new CityAdapter(this, 1);
        gridView.setAdapter(searchAdapter);
        // The popular-city load starts here and its callback touches only searchAdapter, which is
        // already assigned at this point.
        loadCities();

        resultList = findViewById(2131362499);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        resultList.setLayoutManager(manager);
        resultAdapter = new CityAdapter(this, 2);
        resultList.setAdapter(resultAdapter);
        emptyView = findViewById(2131362118);
    }

    @Override
    public boolean onDetachEvents() {
        // Registering here is what lets onEvent receive CitySearchEvent posts. The superclass
        // result is returned unchanged.
        EventBus.getDefault().register(this);
        return super.onDetachEvents();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbar(toolbar);
        // The root background switches between two drawables depending on night mode.
        rootView.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? 2131230907 : 2131230906);
    }

    /**
     * Null or empty text returns early, so no dialog appears and no search starts. Otherwise the
     * dialog is shown before the search begins, and onEvent dismisses it when the result arrives.
     */
    private void search(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ProgressDialogUtil.Params progressDialog = ProgressDialogUtil.Params.create(this);
        progressDialog.onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Releasing Back (action 1, ACTION_UP) dismisses the dialog. Returning false lets
                // the key event continue to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == 1) {
                    DialogManager.dismiss();
                }
                return false;
            }
        };
        progressDialog.message = this.getResources().getString(com.prisario.browser.R.string.string7f1101c6);
        ProgressDialogUtil.show(this, progressDialog);
        CitySearch.search(text);
    }

    /**
     * The hot-city fetch runs in a background task, and an exception there is printed and turns
     * into null. The callback fills the grid only when the target still exists and the list is
     * non-null and non-empty, so a failed or empty fetch leaves the grid unchanged.
     */
    private void loadCities() {
        TaskHelper.Builder task = TaskHelper.with(this);
        task.setBackgroundTask(new BackgroundTask<AddCityActivity, Void, Void, List<City>>() {
            @Override
            public List<City> doInBackground(AddCityActivity target, ProgressPublisher<Void> progress, Void... params) {
                try {
                    return BrowserUtils.getHotCities();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
        task.setResultCallback(new ResultCallback<AddCityActivity, List<City>>() {
            @Override
            public void onResult(AddCityActivity target, List<City> result) {
                if (target != null && result != null && result.size() != 0) {
                    target.searchAdapter.setData(result);
                }
            }
        });
        task.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Any open progress dialog is dismissed after the default back handling.
        DialogManager.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == 2131362504) {
            search(TextHelper.getText(searchInput));
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown dismisses the dialog, clears results, and unregisters from EventBus only when
        // registered, so it works whether or not onDetachEvents ran.
        DialogManager.dismiss();
        if (resultAdapter != null) {
            resultAdapter.clear();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME actions go, done, next, send and search, or a key-down Enter, start a search and
        // consume the event. Any other action returns false so default handling runs.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            search(TextHelper.getText(searchInput));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delivered on the main thread, so views change directly here. A null or empty city list hides
     * the list and shows the empty view; otherwise the list shows the new cities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CitySearchEvent result) {
        DialogManager.dismiss();
        if (result.getCities() == null || result.getCities().size() == 0) {
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            resultAdapter.setData(result.getCities());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Every edit hides both the list and the empty view and clears old results, so results never
     * stay next to a changed query until a new search returns.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        resultList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        resultAdapter.clear();
    }
}
