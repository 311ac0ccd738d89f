/*
 * Shows saved weather for a city: a header with current conditions and daily figures, plus a list
 * of forecast days. initData sets up the list and starts loadWeatherData. That method reads the
 * city, current weather and day list from WeatherDao on an IO thread and hands them to the main
 * thread, where bindWeatherViews fills the views using units from WeatherPrefs. EventBus
 * ActionEvents trigger a reload (400) or a unit refresh (300 to 302, posted by
 * UnitSettingActivity). interceptBeforeSetContentView registers with EventBus and for
 * package-change broadcasts; onDestroy undoes both and also releases the held WeatherData.
 */
package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import app.ads2.ActionDialogs;
import app.concurrent.ThreadPools;
import app.dialog3.DialogHelper;
import app.data2.ActionEvent;
import app.util.FileOpener;
import app.browser.util.PermissionHelper;
import app.browser.util.UnitConverter;
import org.greenrobot.eventbus.EventBus;
import app.download3.ActivityTask;
import theme.ThemeManager;
import app.weather.WeatherDao;
import app.weather.WeatherPrefs;

import java.util.ArrayList;
import java.util.List;

import model.AddressInfo;
import model.WeatherData;

import util.ListUtils;
import util.Logger;
import util.MainThreadExecutor;
import app.util.StatusBarUtils;

import org.greenrobot.eventbus.Subscribe;

import weather.WeatherUtils;
import com.prisario.browser.R;

public class WeatherActivity extends WebBaseActivity implements View.OnClickListener {


    private AppCompatImageView weatherIcon;
    private TextView temperatureText;
    private TextView degreeText;
    private TextView descriptionText;
    private TextView maxMinTempText;
    private TextView windText;
    private TextView chanceOfRainText;
    private TextView humidityText;
    private TextView pressureText;
    private RecyclerView forecastList;
    private ViewGroup contentLayout;
    private View permissionView;
    private ViewGroup loadingLayout;
    private AppCompatImageView headerIcon;
    private TextView headerTitle;
    private TextView headerSubtitle;
    private Toolbar toolbar;
    /**
     * Unit labels taken from UnitSettingActivity's arrays by loadUnits; UnitConverter receives
     * them when converting and formatting values, and ForecastViewHolder reads temperatureUnit
     * when binding rows.
     */
    private String temperatureUnit;
    private String windSpeedUnit;
    private String pressureUnit;
    private String cityName;
    /**
     * Set together on the main thread by loadWeatherData's callback and null until the first
     * successful load, which bindWeatherViews checks for.
     */
    private WeatherData currentWeather;
    private List<WeatherData> forecastDays;
    private WeatherActivity.ForecastAdapter forecastAdapter;
    /**
     * Guards unregisterReceiver in onDestroy so it runs only after registerReceiver has been
     * called.
     */
    private boolean receiverRegistered = false;
    /**
     * Any package added, removed or replaced broadcast only hides the loading layout through
     * onDataChanged.
     */
    private final BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WeatherActivity.this.onDataChanged();
        }
    };

    /**
     * Maps each stored index to its label with modulo, e.g. a wind index of 4 with three units
     * yields index 1, miles/h.
     */
    private void loadUnits() {
        int temperatureIndex = WeatherPrefs.getInstance().getInt("temperature_unit", 0);
        this.temperatureUnit = UnitSettingActivity.TEMPERATURE_UNITS[temperatureIndex % UnitSettingActivity.TEMPERATURE_UNITS.length];
        int windIndex = WeatherPrefs.getInstance().getInt("wind_speed_unit", 0);
        this.windSpeedUnit = UnitSettingActivity.WIND_SPEED_UNITS[windIndex % UnitSettingActivity.WIND_SPEED_UNITS.length];
        int pressureIndex = WeatherPrefs.getInstance().getInt("pressure_unit", 0);
        this.pressureUnit = UnitSettingActivity.PRESSURE_UNITS[pressureIndex % UnitSettingActivity.PRESSURE_UNITS.length];
    }

    /**
     * Reads from WeatherDao off the main thread and switches to it only when a non-empty city name
     * and a current weather record both exist; otherwise nothing happens and the views keep their
     * content.
     */
    private void loadWeatherData() {
        ThreadPools.getIoExecutor().execute(new ActivityTask<WeatherActivity, Integer>(this, 0) {

            @Override
            public void handlePair(WeatherActivity weatherActivity, Integer integer) {
                AddressInfo city = WeatherDao.getInstance().getCity();
                final String name = city == null ? "" : city.getName();
                if (!TextUtils.isEmpty(name)) {
                    final WeatherData current = WeatherDao.getInstance().getCurrentWeather();
                    if (current != null) {
                        // getWeatherList runs here on the IO thread, while the task is being
                        // built; the main-thread task only checks the list, assigns the fields and
                        // rebinds.
                        MainThreadExecutor.getInstance().execute(new ActivityTask<WeatherActivity, List<WeatherData>>(weatherActivity, WeatherDao.getInstance().getWeatherList()) {
                            @Override
                            public void handlePair(WeatherActivity weatherActivity, List<WeatherData> list) {
                                // With an empty list the fields stay unchanged and only a debug
                                // log entry is written.
                                if (ListUtils.size(list) > 0) {
                                    WeatherActivity.setCityName(weatherActivity, name);
                                    WeatherActivity.setCurrentWeather(weatherActivity, current);
                                    WeatherActivity.setForecastDays(weatherActivity, list);
                                    WeatherActivity.refreshViews(weatherActivity);
                                    return;
                                }
                                Logger.log("DebugLog", "天气数据有缺失");
                            }

                        });
                    }
                }

            }
        });


    }

    /**
     * Recursively tints a view tree using each view's String tag. "gray" text gets grayColor and
     * other text gets color. "icon" images get a color filter, and "line" and "foreground" views
     * get fixed backgrounds. "invalid" skips the view itself but still visits its children.
     * Children of a RecyclerView or AdapterView are not visited, so forecast rows are tinted in
     * ForecastViewHolder instead. Tags must be a String or null, or the cast throws.
     */
    private static void applyColorTint(View view, int color, int grayColor) {
        String tag = (String) view.getTag();

        if (!"invalid".equals(tag)) {
            if (view instanceof TextView) {
                if ("gray".equals(tag)) {
                    ((TextView) view).setTextColor(grayColor);
                } else {
                    ((TextView) view).setTextColor(color);
                }
            }
            if ("icon".equals(tag) && view instanceof AppCompatImageView) {
                ((AppCompatImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            if ("line".equals(tag)) {
                view.setBackgroundColor(452984831);
            }
            if ("foreground".equals(tag)) {
                // The background depends on night mode at the moment of tinting; another call is
                // needed to change it after the mode switches.
                view.setBackgroundColor(ThemeManager.getInstance().loadNightMode() ? -2145969375 : 0);
            }
        }
        if ((view instanceof ViewGroup) && !(view instanceof RecyclerView) && !(view instanceof AdapterView)) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyColorTint(viewGroup.getChildAt(i), color, grayColor);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindWeatherViews() {
        // Unit changes can arrive before any weather data has been loaded
        if (this.currentWeather == null || this.forecastDays == null || this.forecastDays.isEmpty()) {
            return;
        }
        toolbar.setTitle(cityName);
        // weatherCode must parse as a decimal integer, or Integer.parseInt throws
        // NumberFormatException.
        weatherIcon.setImageResource(WeatherUtils.getWeatherIcon(Integer.parseInt(this.currentWeather.getValue("weatherCode")), WeatherUtils.isDaytime(this.currentWeather)));
        temperatureText.setText(UnitConverter.formatTemperature(this.currentWeather.getValue("tempC"), this.temperatureUnit, false));
        degreeText.setText("°");
        descriptionText.setText(WeatherUtils.getWeatherText(this, Integer.parseInt(this.currentWeather.getValue("weatherCode"))));
        // Starts at 14 and, after the next layout, drops the text size to 12 when the description
        // wraps, keeping 14 when it fits on one line.
        descriptionText.setTextSize(14.0f);
        descriptionText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
            public void onGlobalLayout() {
                // Removed first so the listener acts on a single layout pass; the next bind adds a
                // fresh one.
                descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (descriptionText.getLineCount() > 1) {
                    descriptionText.setTextSize(12.0f);
                } else {
                    descriptionText.setTextSize(14.0f);
                }
            }
        });
        // The max/min, wind, rain chance, humidity and pressure come from the first entry of
        // forecastDays, not from currentWeather.
        WeatherData firstForecastDay = this.forecastDays.get(0);
        maxMinTempText.setText(UnitConverter.convertTemperaturePair(firstForecastDay.getValue("maxtempC"), firstForecastDay.getValue("mintempC"), "/", this.temperatureUnit));
        windText.setText(UnitConverter.convertSpeed(firstForecastDay.getValue("windspeedKmph"), this.windSpeedUnit));
        // Chance of rain and humidity share one format string, with the raw value as its argument.
        chanceOfRainText.setText(String.format(getString(R.string.string7f1207bb), firstForecastDay.getValue("chanceofrain")));
        humidityText.setText(String.format(getString(R.string.string7f1207bb), firstForecastDay.getValue("humidity")));
        pressureText.setText(UnitConverter.convertPressure(firstForecastDay.getValue("pressure"), this.pressureUnit));
        // Hands the whole list to the adapter, which displays all but its last entry.
        this.forecastAdapter.setItems(this.forecastDays);
    }

    /**
     * After setItems it holds the same list object as forecastDays, not a copy, so clearing
     * forecastDays in onDestroy also empties the adapter.
     */
    private class ForecastAdapter extends RecyclerView.Adapter<ForecastViewHolder> {
        private AppCompatActivity activity;
        private List<WeatherData> items;

        ForecastAdapter(AppCompatActivity context) {
            this.items = new ArrayList<WeatherData>();
            this.activity = context;
        }

        @Override
        public int getItemCount() {
            // Shows every entry but the last: five days give four rows, and an empty list gives
            // zero instead of -1.
            return this.items.size() == 0 ? 0 : this.items.size() - 1;
        }

        @Override
        public void onBindViewHolder(ForecastViewHolder forecastViewHolder, int i) {
            forecastViewHolder.bind(this.items.get(i));
        }

        @Override
        public ForecastViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Rows are inflated against the parent without being attached, so RecyclerView can
            // size them by their layout params.
            return new ForecastViewHolder(this.activity.getLayoutInflater().inflate(R.layout.activity_weather_0241, viewGroup, false));
        }

        void setItems(List<WeatherData> list) {
            this.items = list;
            notifyDataSetChanged();
        }
    }

    private class ForecastViewHolder extends RecyclerView.ViewHolder {
        private TextView dayText;
        private AppCompatImageView dayIcon;
        private TextView maxTempText;
        private TextView minTempText;

        ForecastViewHolder(View view) {
            super(view);
            this.dayText = view.findViewById(R.id.dayText);
            this.dayIcon = view.findViewById(R.id.dayIcon);
            this.maxTempText = view.findViewById(R.id.maxTempText);
            this.minTempText = view.findViewById(R.id.minTempText);
            // Tints each new row once, because applyColorTint does not descend into the
            // RecyclerView; the colors follow night mode at creation time, so recycled rows keep
            // them.
            applyTint(view, ThemeManager.getInstance().loadNightMode() ? -1711276033 : -1, ThemeManager.getInstance().loadNightMode() ? 872415231 : -1962934273);
        }

        public void bind(WeatherData dayData) {
            dayText.setText(FileOpener.formatDate(dayData.getValue("date")));
            dayIcon.setImageResource(WeatherUtils.getWeatherIcon(Integer.parseInt(dayData.getValue("weatherCode")), true));
            // Reads the outer temperatureUnit at bind time, which is why event 300 also calls
            // notifyDataSetChanged.
            maxTempText.setText(UnitConverter.formatTemperature(dayData.getValue("maxtempC"), temperatureUnit, false));
            minTempText.setText(UnitConverter.formatTemperature(dayData.getValue("mintempC"), temperatureUnit, false));
        }
    }

    /**
     * Relies on initViews having found the views already. The adapter is attached before
     * loadWeatherData so the asynchronous callback can pass days to it. onDataChanged then hides
     * the loading layout straight away, and the permission prompt shows only when location
     * permission is missing.
     */
    @Override
    protected void initData() {
        super.initData();
        loadUnits();
        forecastList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        forecastList.setLayoutManager(linearLayoutManager);
        forecastAdapter = new WeatherActivity.ForecastAdapter(this);
        forecastList.setAdapter(forecastAdapter);
        loadWeatherData();
        onDataChanged();
        contentLayout.setVisibility(View.VISIBLE);
        permissionView.setVisibility(PermissionHelper.hasLocationPermission(this) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initViews(Bundle bundle) {
        StatusBarUtils.setTranslucentStatusBar(this);
        toolbar = this.findViewById(R.id.toolbar_0aec);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Row whose click opens UnitSettingActivity in onClick.
        findViewById(R.id.id7f0a0b8b).setOnClickListener(WeatherActivity.this);
        permissionView = findViewById(R.id.permissionView);
        permissionView.setOnClickListener(WeatherActivity.this);
        loadingLayout = findViewById(R.id.loadingLayout);
        loadingLayout.setOnClickListener(WeatherActivity.this);
        headerIcon = findViewById(R.id.headerIcon);
        headerTitle = findViewById(R.id.headerTitle);
        headerSubtitle = findViewById(R.id.headerSubtitle);
        weatherIcon = findViewById(R.id.weatherIcon);
        temperatureText = findViewById(R.id.temperatureText);
        degreeText = findViewById(R.id.degreeText);
        descriptionText = findViewById(R.id.descriptionText);
        maxMinTempText = findViewById(R.id.maxMinTempText);
        windText = findViewById(R.id.windText);
        chanceOfRainText = findViewById(R.id.chanceOfRainText);
        humidityText = findViewById(R.id.humidityText);
        pressureText = findViewById(R.id.pressureText);
        forecastList = findViewById(R.id.forecastList);
        contentLayout = findViewById(R.id.contentLayout);
    }

    @Override
    public void setStatusBarColor(final int color) {
    }

    /**
     * Replaces the base styling: sets the status bar, then applies tint colors picked by night
     * mode to the whole content tree and to the toolbar, so mContentView and toolbar must already
     * be set.
     */
    @Override
    public void applyWindowStyle() {
        StatusBarUtils.setStatusBarLightMode(this, false);
        StatusBarUtils.setStatusBarColor(this, 0, false);
        int i = ThemeManager.getInstance().loadNightMode() ? -6378051 : -1;
        applyColorTint(mContentView, i, ThemeManager.getInstance().loadNightMode() ? 872415231 : -1962934273);
        ThemeManager.getInstance().applyToolbarColor(toolbar, i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather_0081;
    }

    private static void applyTint(View view, int color, int grayColor) {
        applyColorTint(view, color, grayColor);
    }

    /**
     * Static setters used by the anonymous ActivityTask in loadWeatherData to write fields of the
     * activity instance it was handed.
     */
    private static void setCityName(WeatherActivity weatherActivity, String str) {
        weatherActivity.cityName = str;
    }

    private static void setCurrentWeather(WeatherActivity weatherActivity, WeatherData weatherData) {
        weatherActivity.currentWeather = weatherData;
    }

    private static void setForecastDays(WeatherActivity weatherActivity, List list) {
        weatherActivity.forecastDays = list;
    }

    private static void refreshViews(WeatherActivity weatherActivity) {
        weatherActivity.bindWeatherViews();
    }

    /**
     * Registers with EventBus and for package-change broadcasts with the package data scheme, and
     * sets receiverRegistered so onDestroy can undo both.
     */
    @Override
    protected boolean interceptBeforeSetContentView(Bundle bundle) {
        EventBus.getDefault().register(WeatherActivity.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        intentFilter.addDataScheme("package");
        registerReceiver(weatherReceiver, intentFilter);
        receiverRegistered = true;
        return super.interceptBeforeSetContentView(bundle);
    }


    /**
     * Index 400 reloads data. Indices 300, 301 and 302 reread the units and rebind the header, and
     * 300 also refreshes the forecast rows because they show temperatures while wind and pressure
     * appear only in the header. Other indices are ignored.
     */
    @Subscribe
    public void onEvent(ActionEvent baseEvent) {
        switch (baseEvent.getIndex()) {
            case 400:
                loadWeatherData();
                break;
            case 300:
                loadUnits();
                bindWeatherViews();
                forecastAdapter.notifyDataSetChanged();
                break;
            case 301:
            case 302:
                loadUnits();
                bindWeatherViews();
                break;
            default:
                break;
        }
    }

    /**
     * After a result for request code 3051, rechecks location permission and, if it is held, hides
     * the prompt and posts ActionEvent 107, matching onPermissionsGranted for request 3050.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 3051 && PermissionHelper.hasLocationPermission(this)) {
            permissionView.setVisibility(View.GONE);
            EventBus.getDefault().post(new ActionEvent(107));
        }
    }

    /**
     * Only request 3050 is handled: a denial shows the dialog built by PermissionHelper.
     */
    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        if (i == 3050) {
            DialogHelper.show(this, PermissionHelper.createLocationPermissionDialog(this));
        }
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        if (i == 3050) {
            permissionView.setVisibility(View.GONE);
            EventBus.getDefault().post(new ActionEvent(107));
        }
    }

    /**
     * Back does not finish directly: ActionDialogs.showFeatureAd receives a callback, and the
     * activity ends only when that callback runs.
     */
    @Override
    public void onBackPressed() {
        ActionDialogs.showFeatureAd(WeatherActivity.this, false, new Runnable() {
            @Override
            public void run() {
                AndroidUtil.end(WeatherActivity.this);
            }
        });
    }

    /**
     * If permission is already held, a click on the prompt posts ActionEvent 107 instead of
     * requesting again; loadingLayout and one other id start a VIEW intent for a fixed web
     * address.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.id7f0a0b8b) {
            startActivity(new Intent(this, UnitSettingActivity.class));
        } else if (id == R.id.permissionView) {
            if (PermissionHelper.hasLocationPermission(this)) {
                EventBus.getDefault().post(new ActionEvent(107));
            } else {
                PermissionHelper.requestLocationPermission(this);
            }
        } else if (id == R.id.loadingLayout || id == R.id.id7f0a0c16) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=weather.forecast.live.weather")));
        }
    }


    /**
     * Only hides the loading layout; called from initData and from the package broadcast receiver.
     */
    public void onDataChanged() {
        this.loadingLayout.setVisibility(View.GONE);
    }


    /**
     * Releases every held WeatherData and clears forecastDays, which the adapter shares, before
     * calling super; the receiver is unregistered only when its registration was recorded.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (currentWeather != null) {
            currentWeather.release();
        }
        if (!(forecastDays == null || forecastDays.size() == 0)) {
            for (WeatherData data : forecastDays) {
                if (data != null) {
                    data.release();
                }
            }
            forecastDays.clear();
        }
        if (weatherReceiver != null && receiverRegistered) {
            unregisterReceiver(weatherReceiver);
        }
        super.onDestroy();
    }
}
