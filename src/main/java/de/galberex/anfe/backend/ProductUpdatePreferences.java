/*
 * Holds two product update preferences: whether updates are enabled, and how often to refresh.
 * Each is wrapped in PbDefaultable, so an unset value stays distinct from an explicit one. Values
 * move both ways with AvailableProductUpdatesServiceOptions: fromServiceOptions copies them out of
 * the service options, and applyTo writes them onto a service options builder. store and
 * Builder.restore translate the same fields to and from a PbStore under the addresses in Values,
 * with -1 standing for an explicitly empty refresh interval. Instances come only from the Builder,
 * whose hashCode, equals and toString delegate to a freshly built instance.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.product_update.AvailableProductUpdatesServiceOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ProductUpdatePreferences {

    @SuppressWarnings("StaticInitializerReferencesSubClass")
    private static final ProductUpdatePreferences DEFAULT_INSTANCE = new ProductUpdatePreferences(Builder.newInstance());

    public static ProductUpdatePreferences getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ProductUpdatePreferences restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static ProductUpdatePreferences fromServiceOptions(final AvailableProductUpdatesServiceOptions options) {
        return Builder.fromServiceOptions(options).build();
    }

    public static boolean getEnabledDefault() {
        return true;
    }

    /**
     * Fallback interval of 1440 minutes, which is 24 hours, used when the field is at its default.
     * Because it is present, the default means an interval applies rather than none.
     */
    private static final PbOptional<PbIntPositive> REFRESH_INTERVAL_MINUTES_DEFAULT = PbOptional.of(PbIntPositive.valueOf(1440));

    public static PbOptional<PbIntPositive> getRefreshIntervalMinutesDefault() {
        return REFRESH_INTERVAL_MINUTES_DEFAULT;
    }

    private final PbDefaultable<Boolean> enabled;
    private final PbDefaultable<PbOptional<PbIntPositive>> refreshIntervalMinutes;

    private ProductUpdatePreferences(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        enabled = builder.enabled;
        refreshIntervalMinutes = builder.refreshIntervalMinutes;
    }

    public PbDefaultable<Boolean> getEnabled() {
        return enabled;
    }

    public PbDefaultable<PbOptional<PbIntPositive>> getRefreshIntervalMinutes() {
        return refreshIntervalMinutes;
    }

    /**
     * Each field is written only if it is not at its default or includeDefaults is true. orDefault
     * then supplies the class default for a field still at its default.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (!enabled.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled.orDefault(getEnabledDefault()));
        }
        if (!refreshIntervalMinutes.isDefault() || includeDefaults) {
            final PbOptional<PbIntPositive> value = refreshIntervalMinutes.orDefault(getRefreshIntervalMinutesDefault());
            // An empty interval is written as -1 because the store holds a plain int, and
            // Builder.restore maps -1 back to an explicit empty value. For example, the default
            // writes 1440, while setRefreshIntervalMinutes(PbOptional.empty()) writes -1.
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.REFRESH_INTERVAL_MINUTES.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.REFRESH_INTERVAL_MINUTES.getAddress(), -1);
            }
        }
        return storeBuilder.build();
    }

    public AvailableProductUpdatesServiceOptions applyTo(final AvailableProductUpdatesServiceOptions options) {
        PbArguments.checkNotNull(options, "options");
        // Goes through the builder overload on options.newBuilder() and builds the result.
        return applyTo(options.newBuilder()).build();
    }

    /**
     * Passes the PbDefaultable wrappers on unchanged. A field at its default is therefore handed
     * over as a default, not resolved to the class default values above.
     */
    public AvailableProductUpdatesServiceOptions.Builder applyTo(final AvailableProductUpdatesServiceOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        return builder
                .setEnabled(enabled)
                .setRefreshIntervalMinutes(refreshIntervalMinutes);
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash, where 0 means not computed yet. A real hash of 0 is recomputed on each
     * call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + enabled.hashCode();
            result = prime * result + refreshIntervalMinutes.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductUpdatePreferences)) {
            return false;
        }
        final ProductUpdatePreferences other = (ProductUpdatePreferences) obj;
        // When both hashes are cached and differ, the objects are unequal without comparing
        // fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!enabled.equals(other.enabled)) {
            return false;
        }
        if (!refreshIntervalMinutes.equals(other.refreshIntervalMinutes)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(false).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final ProductUpdatePreferences source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // A field missing from the store leaves the builder at its default, and a field that
            // is present becomes an explicit value.
            final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }
            final PbOptional<Integer> refreshIntervalMinutesInt = store.getValueInt(Values.REFRESH_INTERVAL_MINUTES.getAddress());
            if (refreshIntervalMinutesInt.isPresent()) {
                // -1 is the marker that store writes for an empty interval, so it restores as an
                // explicit empty value, not as the default. Any other int goes through
                // PbIntPositive.fromInt; if that yields nothing, the stored value is dropped and
                // the field stays at its default.
                if (refreshIntervalMinutesInt.get() == -1) {
                    builder.setRefreshIntervalMinutes(PbOptional.empty());
                } else {
                    final PbOptional<PbIntPositive> refreshIntervalMinutes = PbIntPositive.fromInt(refreshIntervalMinutesInt.get());
                    if (refreshIntervalMinutes.isPresent()) {
                        builder.setRefreshIntervalMinutes(refreshIntervalMinutes);
                    }
                }
            }
            return builder;
        }

        public static Builder fromServiceOptions(final AvailableProductUpdatesServiceOptions options) {
            // Copies both values from the service options through whichever setEnabled and
            // setRefreshIntervalMinutes overloads match their types. applyTo performs the reverse
            // step.
            PbArguments.checkNotNull(options, "options");
            final Builder builder = newInstance();
            builder
                    .setEnabled(options.getEnabled())
                    .setRefreshIntervalMinutes(options.getRefreshIntervalMinutes());
            return builder;
        }

        /**
         * A new builder starts with both fields at PbDefaultable.getDefault(), which is what lets
         * store omit them.
         */
        private PbDefaultable<Boolean> enabled = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntPositive>> refreshIntervalMinutes = PbDefaultable.getDefault();

        private Builder() {
            super();
        }

        private Builder(final ProductUpdatePreferences source) {
            PbArguments.checkNotNull(source, "source");
            enabled = source.enabled;
            refreshIntervalMinutes = source.refreshIntervalMinutes;
        }

        public PbDefaultable<Boolean> getEnabled() {
            return enabled;
        }

        public Builder setEnabled(final PbDefaultable<Boolean> enabled) {
            PbArguments.checkNotNull(enabled, "enabled");
            this.enabled = enabled;
            return this;
        }

        /**
         * The boxed and primitive overloads wrap the value with PbDefaultable.of rather than
         * leaving the field at getDefault(), even when the value equals getEnabledDefault().
         */
        public Builder setEnabled(final Boolean enabled) {
            return setEnabled(PbDefaultable.of(enabled));
        }

        public Builder setEnabled(final boolean enabled) {
            return setEnabled(PbDefaultable.of(enabled));
        }

        public PbDefaultable<PbOptional<PbIntPositive>> getRefreshIntervalMinutes() {
            return refreshIntervalMinutes;
        }

        public Builder setRefreshIntervalMinutes(final PbDefaultable<PbOptional<PbIntPositive>> refreshIntervalMinutes) {
            PbArguments.checkNotNull(refreshIntervalMinutes, "refreshIntervalMinutes");
            this.refreshIntervalMinutes = refreshIntervalMinutes;
            return this;
        }

        /**
         * These overloads narrow step by step: an int becomes a PbIntPositive via valueOf, then a
         * present PbOptional, then PbDefaultable.of. Only this PbOptional overload can express an
         * explicit empty interval.
         */
        public Builder setRefreshIntervalMinutes(final PbOptional<PbIntPositive> refreshIntervalMinutes) {
            return setRefreshIntervalMinutes(PbDefaultable.of(refreshIntervalMinutes));
        }

        public Builder setRefreshIntervalMinutes(final PbIntPositive refreshIntervalMinutes) {
            return setRefreshIntervalMinutes(PbOptional.of(refreshIntervalMinutes));
        }

        public Builder setRefreshIntervalMinutes(final int refreshIntervalMinutes) {
            return setRefreshIntervalMinutes(PbIntPositive.valueOf(refreshIntervalMinutes));
        }

        public ProductUpdatePreferences build() {
            return new ProductUpdatePreferences(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Builder hashing and equality build a fresh instance on each call, so they compare
         * current contents and change whenever a setter runs. Do not keep a builder in a hash
         * collection while it is still being modified.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Store keys for the two fields. store and Builder.restore both take their addresses from
     * here, so renaming a string means values stored under the old name are no longer found on
     * restore.
     */
    private static enum Values implements PbStoreField {
        ENABLED("enabled"),
        REFRESH_INTERVAL_MINUTES("refreshIntervalMinutes");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
