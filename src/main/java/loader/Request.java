/*
 * Carries one config load through TaskScheduler. The Builder collects the settings, and build()
 * copies them into a Request whose fields never change afterwards. Only the cancelled flag
 * changes; the scheduler checks it before fetching and before delivering the result. Unset fields
 * stay null or false.
 */
package loader;

import config.ConfigLoader;
import configversion.JsonConfigLoader;
import json.ConfigFetcher;

/**
 * One config load for TaskScheduler: the loader reads and parses the config, the version parser
 * and fetcher update the stored copy first.
 */
public class Request<T> {
    /**
     * This is the key in the scheduler's pending map. A later request with the same tag cancels
     * this one, while a null tag is never replaced or cancelled by tag.
     */
    private final String tag;
    private final ConfigLoader<T> loader;
    private final JsonConfigLoader parser;
    private final ConfigFetcher fetcher;
    /**
     * When true, the scheduler downloads the config without comparing the remote and local
     * versions.
     */
    private final boolean force;
    private final ResultCallback<T> callback;
    /**
     * Volatile because the flag is written by whichever thread cancels and read on the IO worker
     * and on the main thread.
     */
    private volatile boolean cancelled;

    private Request(Builder<T> builder) {
        this.tag = builder.tag;
        this.loader = builder.loader;
        this.parser = builder.parser;
        this.fetcher = builder.fetcher;
        this.force = builder.force;
        this.callback = builder.callback;
    }

    public String getTag() {
        return tag;
    }

    public ConfigLoader<T> getLoader() {
        return loader;
    }

    public JsonConfigLoader getParser() {
        return parser;
    }

    public ConfigFetcher getFetcher() {
        return fetcher;
    }

    public boolean isForce() {
        return force;
    }

    public ResultCallback<T> getCallback() {
        return callback;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Cancelling is one-way, since nothing clears the flag again.
     */
    public void cancel() {
        cancelled = true;
    }

    public static class Builder<T> {
        private String tag;
        private ConfigLoader<T> loader;
        private JsonConfigLoader parser;
        private ConfigFetcher fetcher;
        private boolean force;
        private ResultCallback<T> callback;

        public Builder<T> setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder<T> setLoader(ConfigLoader<T> loader) {
            this.loader = loader;
            return this;
        }

        public Builder<T> setParser(JsonConfigLoader parser) {
            this.parser = parser;
            return this;
        }

        public Builder<T> setFetcher(ConfigFetcher fetcher) {
            this.fetcher = fetcher;
            return this;
        }

        public Builder<T> setForce(boolean force) {
            this.force = force;
            return this;
        }

        public Builder<T> setCallback(ResultCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public Request<T> build() {
            return new Request<>(this);
        }
    }
}
