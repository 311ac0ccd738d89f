/*
 * Runs HTTP look-ups on one shared OkHttpClient, each enqueued so its answer is handled on
 * OkHttp's callback thread. Results are not returned. They leave as EventBus events handed to
 * MainThreadExecutor: a city list, a reload signal after WeatherDao has stored the weather,
 * suggestion words, or an ErrorEvent when a weather look-up fails. Only the suggestion request is
 * tracked, in pendingCall, so a newer request or cancelRequest can cancel it; weather calls always
 * run to completion.
 */
package app.weather2;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;

import app.data2.ActionEvent;
import app.storage2.ConfigManager;
import app.weather.WeatherDao;
import model.AddressInfo;
import org.json.JSONObject;
import weather.CitiesEvent;
import weather.ErrorEvent;
import weather.WeatherUtils;
import event.AssociativeWordsEvent;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import util.MainThreadExecutor;

/**
 * Online look-ups of the browser. requestWords fetches search suggestions for the text typed in
 * the search screen and posts them as an AssociativeWordsEvent; a newer request cancels the older.
 * The suggestion address is the setting "prisario_suggest_url" ("%s" stands for the query).
 * Weather: searchCity and getWeatherByLatLng ask the weather server whose base address is the
 * setting "prisario_weather_url" (search.ashx / weather.ashx, JSON answers).
 */
public class WeatherService {
    private static final String DEFAULT_SUGGEST_URL = "https://suggestqueries.google.com/complete/search?client=firefox&q=%s";
    /**
     * One client serves every request, so all calls share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * The latest suggestion call, or null; it is read and replaced only inside the class-locked
     * requestWords and cancelRequest.
     */
    private static Call pendingCall;
    private static final String DEFAULT_WEATHER_URL = "https://api.worldweatheronline.com/premium/v1/";
    private static final String[] CURRENT_KEYS = {"observation_time", "temp_C", "temp_F", "weatherCode",
            "windspeedMiles", "windspeedKmph", "winddirDegree", "winddir16Point", "precipMM", "humidity",
            "visibility", "pressure", "cloudcover", "FeelsLikeC", "FeelsLikeF"};
    private static final String[] DAY_KEYS = {"date", "maxtempC", "mintempC", "maxtempF", "mintempF"};
    private static final String[] ASTRONOMY_KEYS = {"sunrise", "sunset", "moonrise", "moonset"};
    private static final String[] HOURLY_KEYS = {"tempC", "tempF", "weatherCode", "windspeedMiles",
            "windspeedKmph", "winddirDegree", "winddir16Point", "precipMM", "humidity", "visibility",
            "pressure", "cloudcover", "FeelsLikeC", "FeelsLikeF", "chanceofrain"};

    /**
     * Joins the configured base, the endpoint name and a URL-encoded q parameter; e.g.
     * weather.ashx with query 48.85,2.35 gives base + weather.ashx?format=json&q=48.85%2C2.35.
     */
    private static String weatherUrl(String path, String query) throws java.io.UnsupportedEncodingException {
        return ConfigManager.getInstance().getString("prisario_weather_url", DEFAULT_WEATHER_URL)
                + path + "?format=json&q=" + URLEncoder.encode(query, "UTF-8");
    }

    /**
     * Errors are posted through MainThreadExecutor, the same way as the success events. The
     * message is null when the exception carries none.
     */
    private static void postError(final String message) {
        MainThreadExecutor.getInstance().post(() -> EventBus.getDefault().post(new ErrorEvent(message)));
    }

    /**
     * Text values arrive as arrays of objects with a value field: {"areaName":[{"value":"Paris"}]}
     * yields Paris, and a missing or empty array yields an empty string.
     */
    private static String first(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        return array == null || array.length() == 0 ? "" : array.optJSONObject(0).optString("value");
    }

    /**
     * Writes every key, even absent ones, because optString gives an empty string for a missing
     * field and a null source gives empty strings throughout. So each row holds the full key set.
     */
    private static void copy(JSONObject from, String[] keys, ContentValues to) {
        for (String key : keys) {
            to.put(key, from == null ? "" : from.optString(key));
        }
    }

    /** Looks the query up on the weather server and posts the cities found as a CitiesEvent. */
    public static void searchCity(final String query) {
        String url;
        try {
            url = weatherUrl("search.ashx", query);
        } catch (Exception e) {
            postError(e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, java.io.IOException e) {
                postError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-success status or a missing body is reported as HTTP plus the code,
                    // and the finally block still closes the response.
                    if (!response.isSuccessful() || response.body() == null) {
                        postError("HTTP " + response.code());
                        return;
                    }
                    // search_api is required, since getJSONObject throws without it. A missing
                    // result array only yields an empty city list, which is still posted.
                    JSONArray results = new JSONObject(response.body().string())
                            .getJSONObject("search_api").optJSONArray("result");
                    final List<AddressInfo> cities = new ArrayList<>();
                    for (int i = 0; results != null && i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        AddressInfo city = new AddressInfo();
                        city.setCityName(first(result, "areaName"));
                        city.setPrimaryText(city.getCityName());
                        city.setSecondaryText(first(result, "region"));
                        city.setNoteText(first(result, "country"));
                        city.setLatitude(result.optString("latitude"));
                        city.setLongitude(result.optString("longitude"));
                        // The key comes from the parsed coordinates. An empty or non-numeric
                        // latitude throws NumberFormatException, caught below, so the search posts
                        // an error instead of a partial list.
                        city.setCityKey(WeatherUtils.generateLocationKey(Float.parseFloat(city.getLatitude()),
                                Float.parseFloat(city.getLongitude())));
                        cities.add(city);
                    }
                    MainThreadExecutor.getInstance().post(() -> EventBus.getDefault().post(new CitiesEvent(cities)));
                } catch (Exception e) {
                    postError(e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Fetches current conditions and forecast for the city's position, stores the city and the
     * weather (WeatherDao) and posts ActionEvent 400 so the weather views reload.
     */
    public static void getWeatherByLatLng(final AddressInfo city, boolean fromLocation) {
        String url;
        try {
            // The comma of lat,lng is encoded as %2C. num_of_days is appended after encoding so it
            // stays a separate parameter.
            url = weatherUrl("weather.ashx", city.getLatitude() + "," + city.getLongitude()) + "&num_of_days=5";
        } catch (Exception e) {
            postError(e.getMessage());
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, java.io.IOException e) {
                postError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        postError("HTTP " + response.code());
                        return;
                    }
                    JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
                    ContentValues current = new ContentValues();
                    // current_condition must hold at least one entry; otherwise the JSON exception
                    // turns the update into an ErrorEvent and nothing is saved.
                    copy(data.getJSONArray("current_condition").getJSONObject(0), CURRENT_KEYS, current);
                    List<ContentValues> days = new ArrayList<>();
                    JSONArray weather = data.optJSONArray("weather");
                    for (int i = 0; weather != null && i < weather.length(); i++) {
                        JSONObject day = weather.getJSONObject(i);
                        ContentValues row = new ContentValues();
                        copy(day, DAY_KEYS, row);
                        JSONArray astronomy = day.optJSONArray("astronomy");
                        copy(astronomy == null ? null : astronomy.optJSONObject(0), ASTRONOMY_KEYS, row);
                        JSONArray hourly = day.optJSONArray("hourly");
                        // Only the first hourly entry feeds the row. Without an hourly array, the
                        // hourly keys are looked up on the day object itself.
                        copy(hourly == null ? day : hourly.optJSONObject(0), HOURLY_KEYS, row);
                        days.add(row);
                    }
                    // Saving comes before the event, so views that reload on it read the new rows.
                    // A failing save skips the event and posts an error.
                    WeatherDao.getInstance().saveCity(city);
                    WeatherDao.getInstance().saveWeather(current, days);
                    MainThreadExecutor.getInstance().post(() -> EventBus.getDefault().post(new ActionEvent(400)));
                } catch (Exception e) {
                    postError(e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * This method and cancelRequest both lock the class, so replacing pendingCall never
     * interleaves with another request or a cancel.
     */
    public static synchronized void requestWords(final String query) {
        // Cancelling first means even an empty query stops an older request from delivering stale
        // words.
        cancelRequest();
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) return;
        String url;
        try {
            url = String.format(ConfigManager.getInstance().getString("prisario_suggest_url", DEFAULT_SUGGEST_URL),
                    URLEncoder.encode(query, "UTF-8"));
        } catch (Exception e) {
            // A template or encoding failure drops the request silently; the older call is already
            // cancelled.
            return;
        }
        pendingCall = client.newCall(new Request.Builder().url(url).build());
        pendingCall.enqueue(new Callback() {
            // Network errors and cancellation, which OkHttp reports here as an IOException, both
            // end without any event.
            @Override
            public void onFailure(Call call, java.io.IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call cancelled while in flight is dropped before its body is parsed. The
                    // second check below covers a cancel that lands during parsing.
                    if (call.isCanceled() || !response.isSuccessful() || response.body() == null) return;
                    // The answer is ["query", ["word 1", "word 2", ...]].
                    JSONArray array = new JSONArray(response.body().string()).getJSONArray(1);
                    List<String> words = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) words.add(array.getString(i));
                    // Delivered on the main thread: the search screen puts the words into its list.
                    if (!call.isCanceled()) MainThreadExecutor.getInstance().post(
                            () -> EventBus.getDefault().post(new AssociativeWordsEvent(query, words)));
                } catch (Exception ignored) {
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Clearing pendingCall makes a repeated cancel a no-op.
     */
    public static synchronized void cancelRequest() {
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
    }
}
