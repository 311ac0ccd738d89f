/*
 * Shows the current weather and a multi-day forecast for the stored city, with a promotion card
 * and an ad button. loadWeatherData fetches the city, current conditions and the forecast list off
 * the main thread. Its callback stores them in fields and calls bindWeatherData, which fills the
 * header and hands the list to ForecastAdapter; the adapter skips entry 0 because the header
 * already shows today. Unit strings from loadUnitSettings are shared by the header and the rows.
 * EventBus events and package broadcasts trigger reloads, and initData needs the views that
 * initViews looks up.
 */
package com.prisario.common.activity;

import com.prisario.browser.R;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.util.PackageUtil;
import com.prisario.browser.util.WeatherUnitUtil;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.DrawableUtil;
import com.lb.library.LogUtil;
import com.lb.library.StatusBarUtil;
import filesystem.ViewUtil;
import com.lb.library.dialog.CommonDialog;

import app.common.core.ads.AdHelper;
import app.common.core.event.BaseEvent;
import app.common.core.util.DateUtil;
import com.prisario.ffmpegtrimlib.ffmpeg.BackgroundTask;
import app.common.core.util.task.ProgressPublisher;
import app.datasave.ResultCallback;
import app.common.core.util.task.TaskExecutor;
import app.common.skin.SkinManager;
import app.browser.util.PermissionHelper;
import app.feature.weather.data.WeatherPreferences;
import app.feature.weather.data.WeatherRepository;
import app.feature.weather.model.WeatherData;
import app.feature.weather.util.WeatherUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeatherActivity extends WebBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private AppCompatImageView currentIcon;
    private TextView temperatureText;
    private TextView descriptionText;
    private TextView rangeText;
    private TextView windText;
    private TextView rainText;
    private TextView humidityText;
    private TextView pressureText;
    private RecyclerView forecastList;
    private ForecastAdapter forecastAdapter;
    /**
     * City name from the last load, used as the toolbar title; it is overwritten on every load,
     * even with an empty name.
     */
    private String location;
    /**
     * Set only by the load callback and released in onDestroy; entry 0 of forecasts is today and
     * feeds the header.
     */
    private WeatherData currentWeather;
    private List<WeatherData> forecasts;
    /**
     * Unit strings resolved by loadUnitSettings, read both by bindWeatherData and by
     * ForecastViewHolder.bind.
     */
    private String temperatureUnit;
    private String windSpeedUnit;
    private String pressureUnit;
    private View adView;
    private ViewGroup contentLayout;
    private ViewGroup weatherCard;
    private AppCompatImageView bannerImage;
    private TextView titleText;
    private TextView subtitleText;
    /**
     * Lets onDestroy unregister packageReceiver only if onPreCreate registered it.
     */
    private boolean receiverRegistered = false;
    /**
     * Fires when any package is added, removed or replaced, so the promotion card can hide or
     * reappear while the screen is open.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            refreshWeatherCard();
        }
    };

    /**
     * Turns the stored unit indexes into unit strings; the modulo wraps an out-of-range index, so
     * with three units a stored 4 maps to entry 1.
     */
    private void loadUnitSettings() {
        int temperatureIndex = WeatherPreferences.getInstance().getInt("temperature_unit", 0);
        temperatureUnit = UnitSettingActivity.TEMPERATURE_UNITS[temperatureIndex % UnitSettingActivity.TEMPERATURE_UNITS.length];
        int windIndex = WeatherPreferences.getInstance().getInt("wind_speed_unit", 0);
        windSpeedUnit = UnitSettingActivity.WIND_SPEED_UNITS[windIndex % UnitSettingActivity.WIND_SPEED_UNITS.length];
        int pressureIndex = WeatherPreferences.getInstance().getInt("pressure_unit", 0);
        pressureUnit = UnitSettingActivity.PRESSURE_UNITS[pressureIndex % UnitSettingActivity.PRESSURE_UNITS.length];
    }

    private void loadWeatherData() {
        // One-element arrays let the background task pass the city and current weather to the
        // main-thread callback, because anonymous classes can only capture effectively final
        // locals.
        final String[] cityHolder = new String[1];
        final WeatherData[] weatherHolder = new WeatherData[1];
        TaskExecutor.Builder loader = TaskExecutor.with(this);
        loader.setTask(new BackgroundTask<WeatherActivity, Void, Void, List<WeatherData>>() {
            @Override
            public List<WeatherData> doInBackground(WeatherActivity activity, ProgressPublisher<Void> progress, Void... params) {
                // Results are kept in local holders here and copied to the fields in the
                // main-thread callback.
                cityHolder[0] = WeatherRepository.getInstance().getCurrentCity().getName();
                // With no city, nothing else is fetched and the null result makes the callback
                // skip binding.
                if (TextUtils.isEmpty(cityHolder[0])) {
                    return null;
                }
                // Null current weather also ends the load with a null result, so the header is not
                // bound with half the data.
                weatherHolder[0] = WeatherRepository.getInstance().getCurrentWeather();
                if (weatherHolder[0] == null) {
                    return null;
                }
                return WeatherRepository.getInstance().getForecasts();
            }
        });
        loader.setCallback(new ResultCallback<WeatherActivity, List<WeatherData>>() {
            @Override
            public void onResult(WeatherActivity activity, List<WeatherData> list) {
                activity.location = cityHolder[0];
                // Current weather is replaced only when a city was found, so a failed city lookup
                // keeps the previous conditions.
                if (!TextUtils.isEmpty(cityHolder[0])) {
                    activity.currentWeather = weatherHolder[0];
                }
                // A null or empty forecast list only logs; fields and views keep their old values.
                if (list == null || list.size() == 0) {
                    LogUtil.d("tracelog", "天气数据有缺失");
                } else {
                    activity.forecasts = list;
                    activity.bindWeatherData();
                }
            }
        });
        loader.execute(new Void[0]);
    }

    /**
     * Fills the promotion card for the weather app.
     */
    @SuppressLint("SetTextI18n")
    private void showBanner() {
        // Styles the title pill before its text is set.
        styleTitleView();
        titleText.setText("Weather Forecast");
        // The "[image]" marker is replaced by an inline icon in createImageText.
        subtitleText.setText(createImageText(this, "[image] Best Accurate, Real time, Daily Live weather forecast & Radar."));
        bannerImage.setImageResource(R.drawable.bg_weather_card);
    }

    /**
     * Colors a view tree by each view's String tag: "gray" text views get colorGray and other text
     * views colorNormal. "icon" image views are tinted, and "line" and "foreground" views get
     * background colors. A view tagged "invalid" is not colored itself, but its children still
     * are.
     */
    private static void applyThemeColors(View view, int colorNormal, int colorGray) {
        // The cast expects a String or null tag; any other tag type throws ClassCastException.
        String tag = (String) view.getTag();
        if (!"invalid".equals(tag)) {
            if (view instanceof TextView) {
                if ("gray".equals(tag)) {
                    ((TextView) view).setTextColor(colorGray);
                } else {
                    ((TextView) view).setTextColor(colorNormal);
                }
            }

            if ("icon".equals(tag) && view instanceof AppCompatImageView) {
                ((AppCompatImageView) view).setColorFilter(colorNormal, PorterDuff.Mode.SRC_IN);
            }
            if ("line".equals(tag)) {
                view.setBackgroundColor(0x1affffff);
            }
            if ("foreground".equals(tag)) {
                // In day mode the foreground is 0, which is fully transparent.
                view.setBackgroundColor(SkinManager.getInstance().isNightMode() ? -2145969375 : 0);
            }
        }

        // Recursion stops at RecyclerView and AdapterView because their children are recycled item
        // views; forecast rows are themed in ForecastViewHolder instead.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView) && !(view instanceof AdapterView)) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyThemeColors(viewGroup.getChildAt(i), colorNormal, colorGray);
            }
        }
    }

    private void styleTitleView() {
        TextView tvWelcomeTitle1 = findViewById(R.id.tv_welcome_title1);
        // Pill-shaped background: a corner radius of 100dp is larger than the view's half-height,
        // so the ends are fully round.
        ViewUtil.setBackground(tvWelcomeTitle1, DrawableUtil.createRoundedDrawable(getResources().getColor(R.color.white_color), 0x33FFFFFF, DensityUtil.dp2px(this, 100F)));

        // The icon is a square 2sp larger than the text; with 40px text and 2sp equal to 6px it is
        // 46px on each side.
        int size = (int) tvWelcomeTitle1.getTextSize() + DensityUtil.sp2px(this, 2F);
        Drawable drawableStart = getResources().getDrawable(R.drawable.m_splash_zap);
        // setCompoundDrawables draws using the drawable's bounds, so the bounds must be set first
        // or the icon has no size.
        drawableStart.setBounds(0, 0, size, size);
        tvWelcomeTitle1.setCompoundDrawables(drawableStart, null, null, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather;
    }

    /**
     * Does nothing until currentWeather and forecasts are set; weatherCode must parse as an
     * integer, otherwise parseInt throws.
     */
    @SuppressLint("SetTextI18n")
    private void bindWeatherData() {
        if (currentWeather == null || forecasts == null || forecasts.isEmpty()) {
            return;
        }
        this.toolbar.setTitle(this.location);
        // The weather code picks the icon, and isDaytime chooses between its day and night
        // variants.
        currentIcon.setImageResource(WeatherUtil.getIconRes(Integer.parseInt(currentWeather.get("weatherCode")), WeatherUtil.isDaytime(currentWeather)));
        this.temperatureText.setText(WeatherUnitUtil.formatTemperature(currentWeather.get("tempC"), temperatureUnit, false) + "°");
        descriptionText.setText(WeatherUtil.getDescription(this, Integer.parseInt(currentWeather.get("weatherCode"))));
        // Range, wind, rain chance, humidity and pressure come from today's forecast entry; the
        // big temperature and the description come from currentWeather.
        WeatherData today = forecasts.get(0);
        rangeText.setText(WeatherUnitUtil.formatTemperatureRange(today.get("maxtempC"), today.get("mintempC"), "/", temperatureUnit));
        windText.setText(WeatherUnitUtil.formatWindSpeed(today.get("windspeedKmph"), windSpeedUnit));
        rainText.setText(String.format(getString((R.string.number_percent)), today.get("chanceofrain")));
        humidityText.setText(String.format(getString(R.string.number_percent), today.get("humidity")));
        pressureText.setText(WeatherUnitUtil.formatPressure(today.get("pressure"), pressureUnit));
        // The adapter keeps this same list and shows it from index 1.
        this.forecastAdapter.setForecasts(this.forecasts);
    }

    @Override
    protected void initData() {
        super.initData();
        // Units are loaded before the data so the first bind already formats with them.
        loadUnitSettings();
        this.forecastList.setHasFixedSize(true);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        this.forecastList.setLayoutManager(layoutManager);
        this.forecastAdapter = new ForecastAdapter(this);
        this.forecastList.setAdapter(this.forecastAdapter);
        // The load is asynchronous, so the header stays empty until its callback binds data; the
        // card below is filled right away.
        loadWeatherData();
        refreshWeatherCard();

        contentLayout.setVisibility(View.VISIBLE);
        // The ad button shows only while the permission is missing.
        adView.setVisibility(PermissionHelper.hasPermission(this) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.iv_location).setOnClickListener(this);
        adView = findViewById(R.id.iv_ad);
        adView.setOnClickListener(this);
        weatherCard = findViewById(R.id.weather_card);
        weatherCard.setOnClickListener(this);
        bannerImage = findViewById(R.id.banner_image);
        titleText = findViewById(R.id.tv_welcome_title);
        subtitleText = findViewById(R.id.tv_welcome_subtitle);
        this.currentIcon = findViewById(R.id.current_icon);
        this.temperatureText = (TextView) findViewById(R.id.temperature_text);
        descriptionText = findViewById(R.id.description_text);
        rangeText = findViewById(R.id.range_text);
        windText = (TextView) findViewById(R.id.wind_text);
        rainText = (TextView) findViewById(R.id.rain_text);
        humidityText = (TextView) findViewById(R.id.humidity_text);
        pressureText = (TextView) findViewById(R.id.pressure_text);
        forecastList = findViewById(R.id.forecast_list);
        contentLayout = findViewById(R.id.weather_content_layout);
    }

    @Override
    public boolean onPreCreate() {
        // The subscription is undone in onDestroy, which checks isRegistered first.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, intentFilter);
        receiverRegistered = true;
        return super.onPreCreate();
    }

    @Override
    public void onSelectionChanged(int position) {
    }

    @Override
    public void applyTheme() {
        StatusBarUtil.setLightStatusBar(this, false);
        // Night mode uses dimmer header colors; applyThemeColors walks the whole screen from the
        // activity's root view.
        int colorNormal = SkinManager.getInstance().isNightMode() ? 0xFF9EADBD : 0xFFFFFFFF;
        int colorGray = SkinManager.getInstance().isNightMode() ? 0x33FFFFFF : 0x8AFFFFFF;
        applyThemeColors(rootView, colorNormal, colorGray);
        SkinManager.getInstance().tintToolbar(toolbar, colorNormal);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 3050) {
            CommonDialog.show(this, PermissionHelper.createWeatherSettingsParams(this));
        }
    }

    /**
     * Replaces the first "[image]" in content with a drawable 16dp wide, scaled to keep its aspect
     * ratio: a 64x32 drawable with 16dp equal to 48px gets a height of 32/64*48 = 24px. The span
     * flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE and alignment 0 is ALIGN_BOTTOM. Any exception gives an
     * empty string.
     */
    public CharSequence createImageText(Context context, String content) {
        try {
            SpannableString spannableString = new SpannableString(content);
            int index = content.indexOf("[image]");
            if (index != -1) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.nav_splash_on);
                int intrinsicWidth = DensityUtil.dp2px(context, 16F);
                int intrinsicHeight = (int) ((((float) drawable.getIntrinsicHeight()) / (((float) drawable.getIntrinsicWidth()) * 1.0f)) * ((float) intrinsicWidth));
                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                spannableString.setSpan(new ImageSpan(drawable, 0), index, index + "[image]".length(), 33);
            }
            return spannableString;
        } catch (Exception ignored) {
            return "";
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 3050) {
            // A grant hides the ad button and posts the same event that a click sends when the
            // permission is already held.
            adView.setVisibility(View.GONE);
            EventBus.getDefault().post(new BaseEvent(107));
        }
    }

    public void refreshWeatherCard() {
        // The promotion card shows only while the named package is not installed, and it is filled
        // each time it is shown.
        if (PackageUtil.isInstalled(this, "weather.forecast.live.weather")) {
            weatherCard.setVisibility(View.GONE);
        } else {
            weatherCard.setVisibility(View.VISIBLE);
            this.showBanner();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_location:
                this.startActivity(new Intent(this, UnitSettingActivity.class));
                break;
            case R.id.iv_ad:
                // With the permission held, a click only posts the event; otherwise it starts the
                // request whose result comes back through the permission callbacks.
                if (PermissionHelper.hasPermission(this)) {
                    EventBus.getDefault().post(new BaseEvent(107));
                } else {
                    PermissionHelper.requestPermission(this);
                }
                break;
            case R.id.weather_card:
            case R.id.tv_welcome_btn:
                // The card and the welcome button open a store listing URI with ACTION_VIEW.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=weather.forecast.live.weather");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from request 3051 checks the permission again instead of trusting resultCode.
        if (requestCode == 3051 && PermissionHelper.hasPermission(this)) {
            adView.setVisibility(View.GONE);
            EventBus.getDefault().post(new BaseEvent(107));
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving goes through the exit-ad helper, and the activity is ended only in its callback.
        AdHelper.showExitAd(this, false, new Runnable() {
            @Override
            public void run() {
                AndroidUtil.end(WeatherActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Releases the loaded WeatherData before super.onDestroy.
        if (currentWeather != null) {
            currentWeather.release();
        }
        if (forecasts != null && forecasts.size() != 0) {
            for (WeatherData data : forecasts) {
                if (data != null) {
                    data.release();
                }
            }
            // The adapter holds this same list object, so clearing it also empties the adapter's
            // items.
            forecasts.clear();
        }
        if (packageReceiver != null && receiverRegistered) {
            unregisterReceiver(packageReceiver);
        }
        super.onDestroy();
    }

    /**
     * Event 300 also refreshes the forecast rows, since they format temperatures with the current
     * unit; events 301 and 302 only affect header fields. All of them re-bind, which does nothing
     * before data has loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        switch (event.getType()) {
            case 400:
                // Event 400 reloads the city and all weather data.
                loadWeatherData();
                break;
            case 300:
                loadUnitSettings();
                bindWeatherData();
                forecastAdapter.notifyDataSetChanged();
                break;
            case 301:
            case 302:
                loadUnitSettings();
                bindWeatherData();
                break;
        }
    }

    /**
     * Shows forecast entries from index 1 on, reading the activity's temperatureUnit when binding.
     */
    private class ForecastAdapter extends RecyclerView.Adapter<ForecastViewHolder> {
        private AppCompatActivity activity;
        private List<WeatherData> forecastItems = new ArrayList<>();

        ForecastAdapter(AppCompatActivity activity) {
            this.activity = activity;
        }

        public void onBindViewHolder(ForecastViewHolder holder, int position) {
            // Position 0 shows forecastItems[1], since getItemCount leaves out today.
            holder.bind(forecastItems.get(position + 1));
        }

        public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ForecastViewHolder(activity.getLayoutInflater().inflate(R.layout.forecast_item, parent, false));
        }

        void setForecasts(List<WeatherData> forecasts) {
            // Keeps the caller's list reference rather than copying it.
            this.forecastItems = forecasts;
            notifyDataSetChanged();
        }

        // The first entry is today, which is shown in the header rather than the list.
        public int getItemCount() {
            return this.forecastItems.size() == 0 ? 0 : this.forecastItems.size() - 1;
        }
    }

    private class ForecastViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;
        private AppCompatImageView iconView;
        private TextView maxTempText;
        private TextView minTempText;

        ForecastViewHolder(View itemView) {
            super(itemView);
            this.dateText = itemView.findViewById(R.id.date_text);
            this.iconView = itemView.findViewById(R.id.icon_view);
            this.maxTempText = itemView.findViewById(R.id.max_temperature_text);
            this.minTempText = itemView.findViewById(R.id.min_temperature_text);
            // Rows are themed here, with dimmer night colors than the header, because
            // applyThemeColors does not descend into the RecyclerView.
            int colorNormal = SkinManager.getInstance().isNightMode() ? 0x99FFFFFF : 0xffffffff;
            int colorGray = SkinManager.getInstance().isNightMode() ? 0x33FFFFFF : 0x8AFFFFFF;
            applyThemeColors(itemView, colorNormal, colorGray);
        }

        public void bind(WeatherData data) {
            this.dateText.setText(DateUtil.formatDate(data.get("date")));
            // Rows always use the daytime icon variant.
            this.iconView.setImageResource(WeatherUtil.getIconRes(Integer.parseInt(data.get("weatherCode")), true));
            this.maxTempText.setText(WeatherUnitUtil.formatTemperature(data.get("maxtempC"), temperatureUnit, false));
            this.minTempText.setText(WeatherUnitUtil.formatTemperature(data.get("mintempC"), temperatureUnit, false));
        }
    }
}
