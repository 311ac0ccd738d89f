package loader;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.concurrent.ThreadPools;
import config.ConfigLoader;
import configversion.JsonConfigLoader;
import json.ConfigFetcher;
import util.AppContext;
import util.MainThreadExecutor;

/**
 * Runs config requests on the IO thread and hands each result to its callback on the main thread.
 * A request with the tag of a pending one replaces it; cancel(tag) drops a pending request, whose
 * callback then never runs.
 */
public class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();

    private final Map<String, Request<?>> pending = new HashMap<>();

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public synchronized void cancel(String tag) {
        Request<?> request = pending.remove(tag);
        if (request != null) {
            request.cancel();
        }
    }

    public <T> void submit(final Request<T> request) {
        if (request.getTag() != null) {
            synchronized (this) {
                Request<?> old = pending.put(request.getTag(), request);
                if (old != null) {
                    old.cancel();
                }
            }
        }
        ThreadPools.getIoExecutor().execute(() -> {
            final Result<T> result = run(request);
            MainThreadExecutor.getInstance().post(() -> {
                synchronized (TaskScheduler.this) {
                    if (request.getTag() != null && pending.get(request.getTag()) == request) {
                        pending.remove(request.getTag());
                    }
                }
                if (!request.isCancelled() && request.getCallback() != null) {
                    request.getCallback().onResult(result);
                }
            });
        });
    }

    private <T> Result<T> run(Request<T> request) {
        Context context = AppContext.getInstance().getAppContext();
        ConfigLoader<T> loader = request.getLoader();
        JsonConfigLoader parser = request.getParser();
        ConfigFetcher fetcher = request.getFetcher();
        Result<T> result = new Result<>();
        if (loader == null) {
            return result;
        }
        // The stored config is replaced when the remote version is higher, or always when forced.
        if (parser != null && fetcher != null && !request.isCancelled()) {
            String remote = fetcher.fetch(parser.getUrl(false));
            if (remote != null && (request.isForce()
                    || parser.parseVersion(remote) > parser.getLocalVersion(context, false))) {
                if (fetcher.download(loader.getUrl(false), loader.getFallbackPath(false))) {
                    parser.saveVersion(remote, false);
                }
            }
        }
        T data = loader.load(context, false);
        result.setData(data);
        result.setStatus(data != null ? 1 : 0);
        return result;
    }
}
