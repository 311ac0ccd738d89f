package app.weather2;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.storage2.ConfigManager;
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
 */
public class WeatherService {
    private static final String DEFAULT_SUGGEST_URL = "https://suggestqueries.google.com/complete/search?client=firefox&q=%s";
    private static final OkHttpClient client = new OkHttpClient();
    private static Call pendingCall;

    public static synchronized void requestWords(final String query) {
        cancelRequest();
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) return;
        String url;
        try {
            url = String.format(ConfigManager.getInstance().getString("prisario_suggest_url", DEFAULT_SUGGEST_URL),
                    URLEncoder.encode(query, "UTF-8"));
        } catch (Exception e) {
            return;
        }
        pendingCall = client.newCall(new Request.Builder().url(url).build());
        pendingCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, java.io.IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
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

    public static synchronized void cancelRequest() {
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
    }
}
