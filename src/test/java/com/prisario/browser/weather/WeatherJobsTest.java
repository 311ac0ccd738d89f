/*
 * Runs the city search and weather fetch end to end against a local JDK HttpServer that answers
 * with fixed JSON. startServer resets the config and weather singletons and starts the server on a
 * free port. It then writes the server's base URL into ConfigManager, so the app's requests go to
 * it. Each test types a query into AddCityActivity, fires the search action, and polls with
 * waitFor until the asynchronous replies have landed. The first test checks the picked city and
 * weather in WeatherDao and on a fresh WeatherActivity. The second checks the empty-result view.
 */
package com.prisario.browser.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.browser.activity.AddCityActivity;
import com.prisario.browser.activity.WeatherActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.storage2.ConfigManager;
import app.weather.WeatherDao;
import model.AddressInfo;
import util.AppContext;
import model.WeatherData;

/** Search a city on the weather server, pick it: its weather is stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {
    /**
     * Created and started in startServer before each test and stopped in stopServer after it, so
     * every test gets its own port.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // The shared AppContext gets the test application and is marked as started before anything
        // below uses it.
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setInitialized(true);
        // Any static field of ConfigManager or WeatherDao whose type is the class itself is set to
        // null, so an instance stored by an earlier test does not carry over. Other static fields
        // are left untouched.
        for (Class<?> type : new Class<?>[]{ConfigManager.class, WeatherDao.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Port 0 lets the OS choose a free port, and backlog 0 takes the system default; the
        // server listens only on loopback.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A query containing "q=Nowhere" gets an empty result array. Any other query gets the
        // single Lyon, Rhone, France result that the first test expects as its one row.
        server.createContext("/search.ashx", ex -> reply(ex, ex.getRequestURI().getQuery().contains("q=Nowhere")
                ? "{\"search_api\":{\"result\":[]}}" : "{\"search_api\":{\"result\":[{\"areaName\":[{\"value\":\"Lyon\"}],"
                + "\"region\":[{\"value\":\"Rhone\"}],\"country\":[{\"value\":\"France\"}],\"latitude\":\"45.750\",\"longitude\":\"4.850\"}]}}"));
        // Every weather request gets the same body, whatever its query. It carries temp_C 21,
        // maxtempC 24, humidity 40 and chanceofrain 10, which the assertions below read back.
        server.createContext("/weather.ashx", ex -> reply(ex, "{\"data\":{\"current_condition\":[{\"observation_time\":\"10:00 AM\",\"temp_C\":\"21\",\"temp_F\":\"70\","
                + "\"weatherCode\":\"113\",\"humidity\":\"40\"}],\"weather\":[{\"date\":\"2026-12-14\",\"maxtempC\":\"24\",\"mintempC\":\"12\","
                + "\"astronomy\":[{\"sunrise\":\"07:50 AM\",\"sunset\":\"05:00 PM\"}],\"hourly\":[{\"tempC\":\"20\",\"weatherCode\":\"113\","
                + "\"windspeedKmph\":\"9\",\"humidity\":\"40\",\"pressure\":\"1015\",\"chanceofrain\":\"10\"}]}]}}"));
        server.start();
        // The port comes from the bound address, which is known only after create. The base URL
        // ends in a slash, and both endpoints are registered at the server root.
        ConfigManager.getInstance().putString("prisario_weather_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        server.stop(0);
    }

    /**
     * Writes body as a 200 reply. The length sent is the UTF-8 byte count, not the character
     * count, so the declared length matches what is written. Closing the stream ends the exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Polls every 50 ms for up to 60 s, idling the main looper on each turn so callbacks posted by
     * background work can run. The final assert fails the test at the timeout instead of letting
     * it hang.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void searchedCityIsPickedAndItsWeatherStored() throws Exception {
        AddCityActivity activity = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.et_search);
        input.setText("Lyon");
        // Fires the search as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = activity.findViewById(R.id.history_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The list is measured and laid out at a fixed 1000×1000 px so it creates and binds its
        // visible rows. Without this, findViewHolderForAdapterPosition(0) has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row text joins the area name, region and country from the single search result.
        assertEquals("Lyon, Rhone (France)", ((TextView) row.findViewById(R.id.textView)).getText().toString());

        try {
            // Execution continues after the error, and the next line waits for the weather to
            // arrive in WeatherDao.
            row.performClick();
        } catch (UnsatisfiedLinkError closeWithoutNativeLib) {
            // the row then closes the screen through AndroidUtil.end, a native call (no .so here)
        }
        waitFor(() -> WeatherDao.getInstance().getCurrentWeather() != null);
        AddressInfo city = WeatherDao.getInstance().getCity();
        assertNotNull(city);
        assertEquals("Lyon", city.getName());
        WeatherData current = WeatherDao.getInstance().getCurrentWeather();
        // getValue("tempC") reads back the served temp_C of 21 from current_condition.
        assertEquals("21", current.getValue("tempC"));
        // The first entry of the weather list is the served day, whose maxtempC is 24.
        assertEquals("24", WeatherDao.getInstance().getWeatherList().get(0).getValue("maxtempC"));

        // A new WeatherActivity is built after the data is stored, so it shows what WeatherDao
        // holds.
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        Toolbar toolbar = weather.findViewById(R.id.toolbar_0aec);
        // The toolbar title is set asynchronously, so it is polled rather than read once.
        waitFor(() -> "Lyon".contentEquals(String.valueOf(toolbar.getTitle())));
        assertTrue(((TextView) weather.findViewById(R.id.temperatureText)).getText().toString().contains("21"));
        // Code 113 is a clear sky; humidity and chance of rain read as percentages.
        assertEquals("Clear", ((TextView) weather.findViewById(R.id.descriptionText)).getText().toString());
        assertEquals("40%", ((TextView) weather.findViewById(R.id.humidityText)).getText().toString());
        assertEquals("10%", ((TextView) weather.findViewById(R.id.chanceOfRainText)).getText().toString());
    }

    @Test
    public void searchWithoutResultShowsEmptyView() throws Exception {
        AddCityActivity activity = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.et_search);
        // This query hits the server branch that returns an empty result array.
        input.setText("Nowhere");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View empty = activity.findViewById(R.id.no_data);
        // The empty view becomes visible only after the reply is handled, and the list adapter
        // stays at zero rows.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.history_list)).getAdapter().getItemCount());
    }
}
