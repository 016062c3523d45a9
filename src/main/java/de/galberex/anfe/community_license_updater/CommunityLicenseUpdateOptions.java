/*
 * Holds three duration settings (minimum and maximum request interval and auto-update timeout),
 * each either set explicitly or left in the PbDefaultable default state, and converts them to and
 * from a PbStore. Instances are immutable and are made only through the nested Builder, which
 * newInstance, copyOf and restore create and build() turns into an options object. store writes
 * each value under its Values key and replaces a defaulted field with the matching static default
 * only when asked; restore reads the same keys back. hashCode is computed on first use and cached
 * in hash, which equals also uses to reject a mismatch early.
 */
package de.galberex.anfe.community_license_updater;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Fields are final and only assigned from a Builder, so an instance never changes after
 * construction and can be shared freely, as the default instance is.
 */
public final class CommunityLicenseUpdateOptions {

    /**
     * Default minimum time interval in seconds between requesting a new community license.
     */
    private static final PbDuration REQUEST_MIN_INTERVAL_DEFAULT = PbDuration.valueOf(600);   // 10 minutes

    /**
     * Default maximum time interval in seconds between requesting a new community license.
     */
    private static final PbDuration REQUEST_MAX_INTERVAL_DEFAULT = PbDuration.valueOf(28800);  // 8 hours

    /**
     * Default timeout duration in seconds for auto-updating a community license.
     */
    private static final PbDuration AUTO_UPDATE_TIMEOUT_DEFAULT = PbDuration.valueOf(1800);   // 30 minutes

    /**
     * The default instance of community license update options.
     */
    private static final CommunityLicenseUpdateOptions DEFAULT_INSTANCE =
            new CommunityLicenseUpdateOptions(Builder.newInstance());

    /**
     * Returns the default instance of community license update options.
     */
    public static CommunityLicenseUpdateOptions getDefaultInstance() {
        // The shared default is built from a fresh Builder, so every field holds
        // PbDefaultable.getDefault().
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the default minimum time interval in seconds between requesting a new community license.
     */
    public static PbDuration getRequestMinIntervalDefault() {
        return REQUEST_MIN_INTERVAL_DEFAULT;
    }

    /**
     * Returns the default maximum time interval in seconds between requesting a new community license.
     */
    public static PbDuration getRequestMaxIntervalDefault() {
        return REQUEST_MAX_INTERVAL_DEFAULT;
    }

    /**
     * Returns the default timeout duration in seconds for auto-updating a community license.
     */
    public static PbDuration getAutoUpdateTimeoutDefault() {
        return AUTO_UPDATE_TIMEOUT_DEFAULT;
    }

    /**
     * Restores community license update options from a store.
     */
    public static CommunityLicenseUpdateOptions restore(PbStore store) {
        // Keys that are missing from the store, or that cannot be converted, leave the matching
        // field in its default state, so any store, even an empty one, yields an instance.
        return Builder.restore(store).build();
    }

    /**
     * Creates a new instance of community license update options.
     */
    private CommunityLicenseUpdateOptions(Builder builder) {
        // Copies the builder's current references, so setters called on the builder later replace
        // the builder's fields and do not reach this instance.
        PbArguments.checkNotNull(builder, "builder");

        requestMinInterval = builder.requestMinInterval;
        requestMaxInterval = builder.requestMaxInterval;
        autoUpdateTimeout = builder.autoUpdateTimeout;
    }

    /**
     * Returns the minimum time interval in seconds between requesting a new community license.
     */
    public PbDefaultable<PbDuration> getRequestMinInterval() {
        return requestMinInterval;
    }

    /**
     * Returns the maximum time interval in seconds between requesting a new community license.
     */
    public PbDefaultable<PbDuration> getRequestMaxInterval() {
        return requestMaxInterval;
    }

    /**
     * Returns the timeout duration in seconds for auto-updating a community license.
     */
    public PbDefaultable<PbDuration> getAutoUpdateTimeout() {
        return autoUpdateTimeout;
    }

    /**
     * Returns the community license update options as store.
     */
    public PbStore store(boolean includeDefaults) {
        // A field is skipped when it is in its default state and includeDefaults is false.
        // Example: with only requestMaxInterval set explicitly, store(false) holds just
        // requestMaxInterval. store(true) also holds requestMinInterval and autoUpdateTimeout,
        // taken from REQUEST_MIN_INTERVAL_DEFAULT and AUTO_UPDATE_TIMEOUT_DEFAULT.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Add minimum update interval to store.
        if (!requestMinInterval.isDefault() || includeDefaults) {
            // orDefault supplies the static default only for a defaulted field, which reaches this
            // line only when includeDefaults is true; the duration is then written as a plain int.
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
        // The builder starts from this instance's three values, so changing it and calling build()
        // yields a new instance and leaves this one unchanged.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A hash of 0 means "not yet computed"; a field combination whose hash really is 0 is
        // recomputed on every call, which costs time but gives the same result.
        int result = hash;
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + requestMinInterval.hashCode();
            result = prime * result + requestMaxInterval.hashCode();
            result = prime * result + autoUpdateTimeout.hashCode();

            // The fields are final, so the cached value stays valid for the life of the instance.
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
        // Cached hashes are compared only when both objects have computed theirs; differing values
        // prove inequality without touching the fields, while equal or uncomputed hashes fall
        // through to the field checks.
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
        // Uses store(false), so the text lists only fields that are not in the default state.
        return store(false).toString();
    }

    /**
     * Keys for accessing values in a store.
     */
    private static enum Values implements PbStoreField {

        /**
         * These strings become the store key names that store writes and restore reads, so
         * renaming one leaves stores written under the old name unreadable for that field.
         */
        REQUEST_MIN_INTERVAL("requestMinInterval"),

        REQUEST_MAX_INTERVAL("requestMaxInterval"),

        AUTO_UPDATE_TIMEOUT("autoUpdateTimeout");


        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            // The address is built once per constant when the enum loads and is reused on every
            // store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private final PbDefaultable<PbDuration> requestMinInterval;

    private final PbDefaultable<PbDuration> requestMaxInterval;

    private final PbDefaultable<PbDuration> autoUpdateTimeout;

    /**
     * Lazily filled cache for hashCode. It is not final because it is written after construction,
     * and 0 marks it as empty.
     */
    private int hash;

    /**
     * Mutable builder whose three fields start in the default state; every setter rejects null and
     * returns this, so calls can be chained before build().
     */
    public final static class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(CommunityLicenseUpdateOptions source) {
            return new Builder(source);
        }

        /**
         * Each key is read as an int and converted with PbDuration.fromInt; when that yields
         * nothing, the field keeps its default state. A value that is found goes through the
         * PbDuration setter, which wraps it with PbDefaultable.of.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            PbOptional<PbDuration> requestMinInterval = PbDuration.fromInt(store.getValueInt(Values.REQUEST_MIN_INTERVAL.getAddress()));
            if (requestMinInterval.isPresent()) {
                builder.setRequestMinInterval(requestMinInterval.get());
            }

            PbOptional<PbDuration> requestMaxInterval = PbDuration.fromInt(store.getValueInt(Values.REQUEST_MAX_INTERVAL.getAddress()));
            if (requestMaxInterval.isPresent()) {
                builder.setRequestMaxInterval(requestMaxInterval.get());
            }

            PbOptional<PbDuration> autoUpdateTimeout = PbDuration.fromInt(store.getValueInt(Values.AUTO_UPDATE_TIMEOUT.getAddress()));
            if (autoUpdateTimeout.isPresent()) {
                builder.setAutoUpdateTimeout(autoUpdateTimeout.get());
            }

            return builder;
        }

        private Builder() {
            // Nothing to do here.
        }

        /**
         * Takes the source's PbDefaultable references as they are, so a field that is in the
         * default state in the source stays in the default state in the builder.
         */
        private Builder(CommunityLicenseUpdateOptions source) {
            PbArguments.checkNotNull(source, "source");

            requestMinInterval = source.requestMinInterval;
            requestMaxInterval = source.requestMaxInterval;
            autoUpdateTimeout = source.autoUpdateTimeout;
        }

        public PbDefaultable<PbDuration> getRequestMinInterval() {
            return requestMinInterval;
        }

        /**
         * Accepts a PbDefaultable directly, so passing PbDefaultable.getDefault() puts a field
         * back into the default state after it was set.
         */
        public Builder setRequestMinInterval(PbDefaultable<PbDuration> requestMinInterval) {
            PbArguments.checkNotNull(requestMinInterval, "requestMinInterval");

            this.requestMinInterval = requestMinInterval;

            return this;
        }

        /**
         * Wraps the plain duration with PbDefaultable.of and delegates, so the null check happens
         * in the overload that takes a PbDefaultable.
         */
        public Builder setRequestMinInterval(PbDuration requestMinInterval) {
            return setRequestMinInterval(PbDefaultable.of(requestMinInterval));
        }

        public PbDefaultable<PbDuration> getRequestMaxInterval() {
            return requestMaxInterval;
        }

        public Builder setRequestMaxInterval(PbDefaultable<PbDuration> requestMaxInterval) {
            PbArguments.checkNotNull(requestMaxInterval, "requestMaxInterval");

            this.requestMaxInterval = requestMaxInterval;

            return this;
        }

        public Builder setRequestMaxInterval(PbDuration requestMaxInterval) {
            return setRequestMaxInterval(PbDefaultable.of(requestMaxInterval));
        }

        public PbDefaultable<PbDuration> getAutoUpdateTimeout() {
            return autoUpdateTimeout;
        }

        public Builder setAutoUpdateTimeout(PbDefaultable<PbDuration> autoUpdateTimeout) {
            PbArguments.checkNotNull(autoUpdateTimeout, "autoUpdateTimeout");

            this.autoUpdateTimeout = autoUpdateTimeout;

            return this;
        }

        public Builder setAutoUpdateTimeout(PbDuration autoUpdateTimeout) {
            return setAutoUpdateTimeout(PbDefaultable.of(autoUpdateTimeout));
        }

        /**
         * Only the timeout has an int overload; it converts the int with PbDuration.valueOf and
         * then wraps it like the other setters do.
         */
        public Builder setAutoUpdateTimeout(int autoUpdateTimeout) {
            return setAutoUpdateTimeout(PbDuration.valueOf(autoUpdateTimeout));
        }

        public CommunityLicenseUpdateOptions build() {
            return new CommunityLicenseUpdateOptions(this);
        }

        /**
         * Builds a throwaway instance, so the output always matches build().store for the same
         * flag.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // The builder is mutable, so nothing is cached here; each call builds a fresh
            // instance, and the hash reflects the field values at the time of the call.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            Builder other = (Builder) obj;
            // Two distinct builders are equal when the options they would build are equal, which
            // keeps equals consistent with hashCode.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        /**
         * These initializers also run before the copy constructor's body, which then overwrites
         * all three fields.
         */
        private PbDefaultable<PbDuration> requestMinInterval = PbDefaultable.getDefault();

        private PbDefaultable<PbDuration> requestMaxInterval = PbDefaultable.getDefault();

        private PbDefaultable<PbDuration> autoUpdateTimeout = PbDefaultable.getDefault();
    }
}
