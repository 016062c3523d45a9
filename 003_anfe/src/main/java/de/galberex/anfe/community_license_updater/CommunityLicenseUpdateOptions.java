package de.galberex.anfe.community_license_updater;

import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Duration;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable set of timing options for the community license updater. Each value is a Defaultable,
 * so a value left at its default is told apart from one set explicitly to the default number.
 */
public final class CommunityLicenseUpdateOptions {

    /**
     * Default minimum time interval in seconds between requesting a new community license.
     */
    private static final Duration REQUEST_MIN_INTERVAL_DEFAULT = Duration.valueOf(600);   // 10 minutes

    /**
     * Default maximum time interval in seconds between requesting a new community license.
     */
    private static final Duration REQUEST_MAX_INTERVAL_DEFAULT = Duration.valueOf(28800);  // 8 hours

    /**
     * Default timeout duration in seconds for auto-updating a community license.
     */
    private static final Duration AUTO_UPDATE_TIMEOUT_DEFAULT = Duration.valueOf(1800);   // 30 minutes

    /**
     * The default instance of community license update options.
     */
    private static final CommunityLicenseUpdateOptions DEFAULT_INSTANCE =
            new CommunityLicenseUpdateOptions(Builder.newInstance());

    /**
     * Returns the default instance of community license update options.
     */
    public static CommunityLicenseUpdateOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the default minimum time interval in seconds between requesting a new community license.
     */
    public static Duration getRequestMinIntervalDefault() {
        return REQUEST_MIN_INTERVAL_DEFAULT;
    }

    /**
     * Returns the default maximum time interval in seconds between requesting a new community license.
     */
    public static Duration getRequestMaxIntervalDefault() {
        return REQUEST_MAX_INTERVAL_DEFAULT;
    }

    /**
     * Returns the default timeout duration in seconds for auto-updating a community license.
     */
    public static Duration getAutoUpdateTimeoutDefault() {
        return AUTO_UPDATE_TIMEOUT_DEFAULT;
    }

    /**
     * Restores community license update options from a store.
     */
    public static CommunityLicenseUpdateOptions restore(Store store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates a new instance of community license update options.
     */
    private CommunityLicenseUpdateOptions(Builder builder) {
        // Only the Builder calls this. Its fields start as Defaultable.getDefault() and the
        // setters reject null, so these fields are never null.
        Arguments.checkNotNull(builder, "builder");

        requestMinInterval = builder.requestMinInterval;
        requestMaxInterval = builder.requestMaxInterval;
        autoUpdateTimeout = builder.autoUpdateTimeout;
    }

    /**
     * Returns the minimum time interval in seconds between requesting a new community license.
     */
    public Defaultable<Duration> getRequestMinInterval() {
        return requestMinInterval;
    }

    /**
     * Returns the maximum time interval in seconds between requesting a new community license.
     */
    public Defaultable<Duration> getRequestMaxInterval() {
        return requestMaxInterval;
    }

    /**
     * Returns the timeout duration in seconds for auto-updating a community license.
     */
    public Defaultable<Duration> getAutoUpdateTimeout() {
        return autoUpdateTimeout;
    }

    /**
     * Returns the community license update options as store.
     */
    public Store store(boolean includeDefaults) {
        Store.Builder storeBuilder = Store.Builder.newInstance();

        // Add minimum update interval to store.
        if (!requestMinInterval.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.REQUEST_MIN_INTERVAL.getAddress(),
                    requestMinInterval.orDefault(getRequestMinIntervalDefault()).intValue());
        }

        // Add maximum update interval to store.
        if (!requestMaxInterval.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.REQUEST_MAX_INTERVAL.getAddress(),
                    requestMaxInterval.orDefault(getRequestMaxIntervalDefault()).intValue());
        }

        // Add auto-update timeout to store.
        if (!autoUpdateTimeout.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.AUTO_UPDATE_TIMEOUT.getAddress(),
                    autoUpdateTimeout.orDefault(getAutoUpdateTimeoutDefault()).intValue());
        }

        return storeBuilder.build();
    }

    /**
     * Creates a new builder of community license update options initialized with the values of this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in a non-volatile field. This works because the
        // fields are final. A computed hash of 0 is recomputed on every call, which gives the same
        // result.
        int result = hash;
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + requestMinInterval.hashCode();
            result = prime * result + requestMaxInterval.hashCode();
            result = prime * result + autoUpdateTimeout.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CommunityLicenseUpdateOptions))
            return false;
        CommunityLicenseUpdateOptions other = (CommunityLicenseUpdateOptions) obj;
        // A hash of 0 means "not computed yet". The shortcut only applies when both hashes are
        // cached, and equal objects always have equal hashes.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        if (!requestMinInterval.equals(other.requestMinInterval))
            return false;
        if (!requestMaxInterval.equals(other.requestMaxInterval))
            return false;
        if (!autoUpdateTimeout.equals(other.autoUpdateTimeout))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Shows only the values that were set explicitly, because defaults are left out.
        return store(false).toString();
    }

    /**
     * Keys for accessing values in a store.
     */
    private static enum Values implements StoreField {

        /**
         * These key strings are the persisted names in stores. Renaming one stops existing stores
         * from restoring that value.
         */
        REQUEST_MIN_INTERVAL("requestMinInterval"),

        REQUEST_MAX_INTERVAL("requestMaxInterval"),

        AUTO_UPDATE_TIMEOUT("autoUpdateTimeout");


        private final StoreAddress address;

        private Values(String address) {
            Arguments.checkNotNull(address, "address");

            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    private final Defaultable<Duration> requestMinInterval;

    private final Defaultable<Duration> requestMaxInterval;

    private final Defaultable<Duration> autoUpdateTimeout;

    private int hash;

    public final static class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(CommunityLicenseUpdateOptions source) {
            return new Builder(source);
        }

        /**
         * Missing keys, or values Duration.fromInt rejects, leave the option at its default
         * instead of failing. An empty store gives options equal to the default instance.
         */
        public static Builder restore(Store store) {
            Arguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            Optional<Duration> requestMinInterval = Duration.fromInt(store.getValueInt(Values.REQUEST_MIN_INTERVAL.getAddress()));
            if (requestMinInterval.isPresent()) {
                builder.setRequestMinInterval(requestMinInterval.get());
            }

            Optional<Duration> requestMaxInterval = Duration.fromInt(store.getValueInt(Values.REQUEST_MAX_INTERVAL.getAddress()));
            if (requestMaxInterval.isPresent()) {
                builder.setRequestMaxInterval(requestMaxInterval.get());
            }

            Optional<Duration> autoUpdateTimeout = Duration.fromInt(store.getValueInt(Values.AUTO_UPDATE_TIMEOUT.getAddress()));
            if (autoUpdateTimeout.isPresent()) {
                builder.setAutoUpdateTimeout(autoUpdateTimeout.get());
            }

            return builder;
        }

        private Builder() {
            // Nothing to do here.
        }

        private Builder(CommunityLicenseUpdateOptions source) {
            Arguments.checkNotNull(source, "source");

            requestMinInterval = source.requestMinInterval;
            requestMaxInterval = source.requestMaxInterval;
            autoUpdateTimeout = source.autoUpdateTimeout;
        }

        public Defaultable<Duration> getRequestMinInterval() {
            return requestMinInterval;
        }

        public Builder setRequestMinInterval(Defaultable<Duration> requestMinInterval) {
            Arguments.checkNotNull(requestMinInterval, "requestMinInterval");

            this.requestMinInterval = requestMinInterval;

            return this;
        }

        public Builder setRequestMinInterval(Duration requestMinInterval) {
            return setRequestMinInterval(Defaultable.of(requestMinInterval));
        }

        public Defaultable<Duration> getRequestMaxInterval() {
            return requestMaxInterval;
        }

        public Builder setRequestMaxInterval(Defaultable<Duration> requestMaxInterval) {
            Arguments.checkNotNull(requestMaxInterval, "requestMaxInterval");

            this.requestMaxInterval = requestMaxInterval;

            return this;
        }

        public Builder setRequestMaxInterval(Duration requestMaxInterval) {
            return setRequestMaxInterval(Defaultable.of(requestMaxInterval));
        }

        public Defaultable<Duration> getAutoUpdateTimeout() {
            return autoUpdateTimeout;
        }

        public Builder setAutoUpdateTimeout(Defaultable<Duration> autoUpdateTimeout) {
            Arguments.checkNotNull(autoUpdateTimeout, "autoUpdateTimeout");

            this.autoUpdateTimeout = autoUpdateTimeout;

            return this;
        }

        public Builder setAutoUpdateTimeout(Duration autoUpdateTimeout) {
            return setAutoUpdateTimeout(Defaultable.of(autoUpdateTimeout));
        }

        /**
         * The int is converted through Duration.valueOf, so it is taken in the same unit as the
         * defaults, for example 1800 for 30 minutes.
         */
        public Builder setAutoUpdateTimeout(int autoUpdateTimeout) {
            return setAutoUpdateTimeout(Duration.valueOf(autoUpdateTimeout));
        }

        public CommunityLicenseUpdateOptions build() {
            return new CommunityLicenseUpdateOptions(this);
        }

        public Store store(boolean includeDefaults) {
            // Builds a fresh immutable instance on every call, so this reflects the builder's
            // current state.
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // Hash and equality follow the built instance. Because the builder is mutable, a
            // builder used as a hash key must not be changed afterwards.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        private Defaultable<Duration> requestMinInterval = Defaultable.getDefault();

        private Defaultable<Duration> requestMaxInterval = Defaultable.getDefault();

        private Defaultable<Duration> autoUpdateTimeout = Defaultable.getDefault();
    }
}
