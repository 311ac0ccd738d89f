/*
 * Gathers ad settings through five nested holder objects, each created once with the builder and
 * handed to the caller's lambda by the matching configure method, so repeated calls edit the same
 * holder instead of replacing it. Every configure method returns the builder so calls chain. Only
 * the overall enabled flag, the type name list and the style are read back here; the other holders
 * are filled but have no getter in this class.
 */
package advert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Collects the ad manager's settings: which ad types are enabled, the start delay, the ad units,
 * remote-config defaults and the interstitial interval.
 */
public class AdConfigBuilder {

    public static class AdsConfig {
        boolean enabled;
        /**
         * Per-type switches and flags keyed by the int type; setting the same type twice keeps the
         * last value.
         */
        final Map<Integer, Boolean> typeEnabled = new HashMap<>();
        final Map<Integer, Boolean> typeFlags = new HashMap<>();

        public AdsConfig setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public AdsConfig setTypeEnabled(int type, boolean enabled) {
            typeEnabled.put(type, enabled);
            return this;
        }

        public AdsConfig setTypeFlag(int type, boolean flag) {
            typeFlags.put(type, flag);
            return this;
        }
    }

    public static class DelayConfig {
        long delayMillis;

        public DelayConfig setDelayMillis(long delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }
    }

    public static class TypesConfig {
        /**
         * Type names in the order added, duplicates kept; getTypes returns this list itself, not a
         * copy, so a caller that edits it changes the config.
         */
        final List<String> types = new ArrayList<>();

        public TypesConfig addType(String type) {
            types.add(type);
            return this;
        }
    }

    public static class RemoteConfig {
        Object config;

        public RemoteConfig setConfig(Object config) {
            this.config = config;
            return this;
        }
    }

    public static class IntervalConfig {
        long interval;

        public IntervalConfig setInterval(long interval) {
            this.interval = interval;
            return this;
        }
    }

    private final AdsConfig ads = new AdsConfig();
    private final DelayConfig delay = new DelayConfig();
    private final TypesConfig types = new TypesConfig();
    private final RemoteConfig remote = new RemoteConfig();
    private final IntervalConfig interval = new IntervalConfig();

    /**
     * The consumer gets the shared holder, so its setters change this builder's state directly; a
     * null consumer throws NullPointerException.
     */
    public AdConfigBuilder configureAds(Consumer<AdsConfig> consumer) {
        consumer.accept(ads);
        return this;
    }

    public AdConfigBuilder configureDelay(Consumer<DelayConfig> consumer) {
        consumer.accept(delay);
        return this;
    }

    public AdConfigBuilder configureTypes(Consumer<TypesConfig> consumer) {
        consumer.accept(types);
        return this;
    }

    public AdConfigBuilder configureFirebase(Consumer<RemoteConfig> consumer) {
        consumer.accept(remote);
        return this;
    }

    public AdConfigBuilder configureInterval(Consumer<IntervalConfig> consumer) {
        consumer.accept(interval);
        return this;
    }

    private int style;

    /** The look of the ad views: 1 dark, 0 light (Theme.getStyle()). */
    public AdConfigBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    public int getStyle() {
        return style;
    }

    public boolean isEnabled() {
        return ads.enabled;
    }

    public List<String> getTypes() {
        return types.types;
    }
}
