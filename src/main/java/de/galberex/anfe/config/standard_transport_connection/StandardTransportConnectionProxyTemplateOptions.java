/*
 * Holds nine final option fields for a proxy transport connection, each wrapped in PbDefaultable
 * so an unset value can be told apart from an explicitly set one, and converts them to and from a
 * PbStore. Builder collects values starting from all-default, and build copies its current
 * references into a new instance. Builder.restore fills a Builder from the store addresses named
 * by the Values and Stores enums, and store writes the same addresses back. Default values are not
 * kept here but fetched from SiprtPlainOptions when needed. toPlainTransportConnectionOptions
 * passes the same wrapped values on to SipRoutesPlainOptions.
 */
package de.galberex.anfe.config.standard_transport_connection;

import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.siprt.plain.SiprtPlainErrorFlag;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap;

/**
 * Instances are only created through Builder.build because the constructor is private; equality
 * and hashing cover all nine wrapped fields and ignore the cached hash.
 */
public final class StandardTransportConnectionProxyTemplateOptions
{
    /**
     * Returns the shared instance built from a fresh Builder, so every field holds
     * PbDefaultable.getDefault().
     */
    public static StandardTransportConnectionProxyTemplateOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; any field whose address the store lacks
     * stays default.
     */
    public static StandardTransportConnectionProxyTemplateOptions restore(final PbStore store)
    {
        return Builder.restore(store)
                .build();
    }

    /**
     * Returns the given store with every address this class reads removed, leaving only entries it
     * does not know. For example, a store holding optionsInterval and one extra key comes back
     * holding only the extra key. A new field must also be added to Values or Stores, or it will
     * be reported here as unknown.
     */
    public static PbStore restoreUnknownOptions(final PbStore store)
    {
        PbArguments.checkNotNull(store, "store");

        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        // Scalar fields are removed with delValue; the nested status code map below is removed
        // with delStore.
        for(final PbStoreField field : Values.values())
        {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        for(final PbStoreField field : Stores.values())
        {
            unknownOptionsBuilder.delStore(field.getAddress());
        }

        return unknownOptionsBuilder.build();
    }

    /**
     * Each of the nine default getters delegates to SiprtPlainOptions, so this class and the plain
     * route options share one set of defaults; store uses them to fill in unset fields when
     * defaults are requested.
     */
    public static PbIntUnsigned getOptionsIntervalDefault()
    {
        return SiprtPlainOptions.getOptionsIntervalDefault();
    }

    public static PbIntUnsigned getOptionsLoadIntervalDefault()
    {
        return SiprtPlainOptions.getOptionsLoadIntervalDefault();
    }

    public static PbFlagSet<SiprtPlainErrorFlag> getOptionsErrorFlagsDefault()
    {
        return SiprtPlainOptions.getOptionsErrorFlagsDefault();
    }

    public static PbFlagSet<SiprtPlainErrorFlag> getTimeoutErrorFlagsDefault()
    {
        return SiprtPlainOptions.getTimeoutErrorFlagsDefault();
    }

    public static PbFlagSet<SiprtPlainErrorFlag> getTransportErrorFlagsDefault()
    {
        return SiprtPlainOptions.getTransportErrorFlagsDefault();
    }

    public static SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap getStatusCodeErrorFlagsDefault()
    {
        return SiprtPlainOptions.getStatusCodeErrorFlagsDefault();
    }

    public static PbIntPositive getRetryTimeoutDefault()
    {
        return SiprtPlainOptions.getRetryTimeoutDefault();
    }

    public static PbIntPositive getRetryAfterMinDefault()
    {
        return SiprtPlainOptions.getRetryAfterMinDefault();
    }

    public static PbIntPositive getRetryAfterMaxDefault()
    {
        return SiprtPlainOptions.getRetryAfterMaxDefault();
    }

    /**
     * Built from a Builder with every field unset; storing it with isIncludeDefaults false gives
     * an empty store.
     */
    private static final StandardTransportConnectionProxyTemplateOptions DEFAULT_INSTANCE = new StandardTransportConnectionProxyTemplateOptions(Builder.newInstance());

    /**
     * A default wrapper here means no explicit value; readers resolve it with orDefault and the
     * matching static default getter.
     */
    private final PbDefaultable<PbIntUnsigned> optionsInterval;

    private final PbDefaultable<PbIntUnsigned> optionsLoadInterval;

    private final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags;

    private final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags;

    private final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags;

    private final PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags;

    private final PbDefaultable<PbIntPositive> retryTimeout;

    private final PbDefaultable<PbIntPositive> retryAfterMin;

    private final PbDefaultable<PbIntPositive> retryAfterMax;

    /**
     * Cached result of hashCode; 0 means not yet computed, so a field combination that truly
     * hashes to 0 is recomputed on every call. This field takes no part in equals.
     */
    private int hash;

    /**
     * Copies the builder's references as they are now; later setter calls replace the builder's
     * fields rather than changing these, so they do not reach this instance.
     */
    private StandardTransportConnectionProxyTemplateOptions(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.optionsInterval = builder.optionsInterval;
        this.optionsLoadInterval = builder.optionsLoadInterval;
        this.optionsErrorFlags = builder.optionsErrorFlags;
        this.timeoutErrorFlags = builder.timeoutErrorFlags;
        this.transportErrorFlags = builder.transportErrorFlags;
        this.statusCodeErrorFlags = builder.statusCodeErrorFlags;
        this.retryTimeout = builder.retryTimeout;
        this.retryAfterMin = builder.retryAfterMin;
        this.retryAfterMax = builder.retryAfterMax;
    }

    /**
     * Getters return the wrapper itself, not a resolved value; a caller needing a concrete number
     * applies orDefault with the matching default getter, as store does.
     */
    public PbDefaultable<PbIntUnsigned> getOptionsInterval()
    {
        return this.optionsInterval;
    }

    public PbDefaultable<PbIntUnsigned> getOptionsLoadInterval()
    {
        return this.optionsLoadInterval;
    }

    public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getOptionsErrorFlags()
    {
        return this.optionsErrorFlags;
    }

    public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTimeoutErrorFlags()
    {
        return this.timeoutErrorFlags;
    }

    public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTransportErrorFlags()
    {
        return this.transportErrorFlags;
    }

    public PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> getStatusCodeErrorFlags()
    {
        return this.statusCodeErrorFlags;
    }

    public PbDefaultable<PbIntPositive> getRetryTimeout()
    {
        return this.retryTimeout;
    }

    public PbDefaultable<PbIntPositive> getRetryAfterMin()
    {
        return this.retryAfterMin;
    }

    public PbDefaultable<PbIntPositive> getRetryAfterMax()
    {
        return this.retryAfterMax;
    }

    /**
     * Serializes into a new PbStore. A field is written when it holds an explicit value, or when
     * the options ask for defaults, in which case an unset field is filled from SiprtPlainOptions
     * through orDefault. Example: with only retryTimeout set to 5 and isIncludeDefaults false, the
     * result holds just retryTimeout=5; with isIncludeDefaults true, all eight scalar addresses
     * and the nested statusCodeErrorFlags store are written.
     */
    public PbStore store(final PbStoreOptions storeOptions)
    {
        PbArguments.checkNotNull(storeOptions, "storeOptions");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if(!this.optionsInterval.isDefault() || storeOptions.isIncludeDefaults())
        {
            // Numeric wrappers are written as plain ints through intValue, which matches the
            // getValueInt calls in Builder.restore.
            storeBuilder.setValueInt(Values.OPTIONS_INTERVAL.getAddress(), this.optionsInterval.orDefault(getOptionsIntervalDefault())
                    .intValue());
        }
        if(!this.optionsLoadInterval.isDefault() || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setValueInt(Values.OPTIONS_LOAD_INTERVAL.getAddress(), this.optionsLoadInterval.orDefault(getOptionsLoadIntervalDefault())
                    .intValue());
        }
        if(!this.optionsErrorFlags.isDefault() || storeOptions.isIncludeDefaults())
        {
            // Flag sets are written with setValue and read back by Builder.restore through
            // PbFlagSet.parseDefaultable.
            storeBuilder.setValue(Values.OPTIONS_ERROR_FLAGS.getAddress(), this.optionsErrorFlags.orDefault(getOptionsErrorFlagsDefault()));
        }
        if(!this.timeoutErrorFlags.isDefault() || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setValue(Values.TIMEOUT_ERROR_FLAGS.getAddress(), this.timeoutErrorFlags.orDefault(getTimeoutErrorFlagsDefault()));
        }
        if(!this.transportErrorFlags.isDefault() || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setValue(Values.TRANSPORT_ERROR_FLAGS.getAddress(), this.transportErrorFlags.orDefault(getTransportErrorFlagsDefault()));
        }
        if(!this.statusCodeErrorFlags.isDefault() || storeOptions.isIncludeDefaults())
        {
            // The status code map serializes itself into a nested store under the Stores address,
            // which is why restoreUnknownOptions removes it with delStore rather than delValue.
            storeBuilder.setStore(Stores.STATUS_CODE_ERROR_FLAGS.getAddress(), this.statusCodeErrorFlags.orDefault(getStatusCodeErrorFlagsDefault())
                    .store());
        }
        if(!this.retryTimeout.isDefault() || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setValueInt(Values.RETRY_TIMEOUT.getAddress(), this.retryTimeout.orDefault(getRetryTimeoutDefault())
                    .intValue());
        }
        if(!this.retryAfterMin.isDefault() || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setValueInt(Values.RETRY_AFTER_MIN.getAddress(), this.retryAfterMin.orDefault(getRetryAfterMinDefault())
                    .intValue());
        }
        if(!this.retryAfterMax.isDefault() || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setValueInt(Values.RETRY_AFTER_MAX.getAddress(), this.retryAfterMax.orDefault(getRetryAfterMaxDefault())
                    .intValue());
        }

        return storeBuilder.build();
    }

    /**
     * Passes the PbDefaultable wrappers on unchanged, so a field left default here stays default
     * in the SipRoutesPlainOptions instead of becoming a concrete value.
     */
    public SipRoutesPlainOptions toPlainTransportConnectionOptions()
    {
        return SipRoutesPlainOptions.Builder.newInstance()
                .setOptionsInterval(this.optionsInterval)
                .setOptionsLoadInterval(this.optionsLoadInterval)
                .setOptionsErrorFlags(this.optionsErrorFlags)
                .setTimeoutErrorFlags(this.timeoutErrorFlags)
                .setTransportErrorFlags(this.transportErrorFlags)
                .setStatusCodeErrorFlags(this.statusCodeErrorFlags)
                .setRetryTimeout(this.retryTimeout)
                .setRetryAfterMin(this.retryAfterMin)
                .setRetryAfterMax(this.retryAfterMax)
                .build();
    }

    /**
     * Returns a Builder preloaded with this instance's values; building it with no changes gives
     * an equal instance.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Uses the cached value when it is nonzero; otherwise it combines all nine field hashes
        // with the multiply-by-31 scheme and stores the result for later calls.
        int result = this.hash;
        if(0 == result)
        {
            final int prime = 31;

            result = 1;
            result = prime * result + this.optionsInterval.hashCode();
            result = prime * result + this.optionsLoadInterval.hashCode();
            result = prime * result + this.optionsErrorFlags.hashCode();
            result = prime * result + this.timeoutErrorFlags.hashCode();
            result = prime * result + this.transportErrorFlags.hashCode();
            result = prime * result + this.statusCodeErrorFlags.hashCode();
            // retryAfterMin and retryAfterMax are mixed in before retryTimeout, unlike the
            // declaration order; reordering these lines changes every hash value, though equality
            // is unaffected.
            result = prime * result + this.retryAfterMin.hashCode();
            result = prime * result + this.retryAfterMax.hashCode();
            result = prime * result + this.retryTimeout.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if(this == obj)
        {
            return true;
        }

        if(!(obj instanceof StandardTransportConnectionProxyTemplateOptions))
        {
            return false;
        }

        final StandardTransportConnectionProxyTemplateOptions other = (StandardTransportConnectionProxyTemplateOptions)obj;
        // Fast rejection: when both sides already hold a cached hash and the two differ, some
        // field must differ, so the field comparisons are skipped. A zero on either side means not
        // computed yet and falls through to the full check.
        if(0 != this.hash && 0 != other.hash && this.hash != other.hash)
        {
            return false;
        }

        if(!this.optionsInterval.equals(other.optionsInterval))
        {
            return false;
        }
        if(!this.optionsLoadInterval.equals(other.optionsLoadInterval))
        {
            return false;
        }
        if(!this.optionsErrorFlags.equals(other.optionsErrorFlags))
        {
            return false;
        }
        if(!this.timeoutErrorFlags.equals(other.timeoutErrorFlags))
        {
            return false;
        }
        if(!this.transportErrorFlags.equals(other.transportErrorFlags))
        {
            return false;
        }
        if(!this.statusCodeErrorFlags.equals(other.statusCodeErrorFlags))
        {
            return false;
        }
        if(!this.retryAfterMin.equals(other.retryAfterMin))
        {
            return false;
        }
        if(!this.retryAfterMax.equals(other.retryAfterMax))
        {
            return false;
        }
        if(!this.retryTimeout.equals(other.retryTimeout))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Renders the store produced with PbStoreOptions.TO_STRING_INSTANCE, so whether default
        // fields appear follows that options object's isIncludeDefaults.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable, chainable collector for the nine fields. Each setter rejects null through
     * PbArguments.checkNotNull and replaces the field. build can be called repeatedly, and each
     * call gives a new instance from the current values.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Starts from the source's field references; a null source is rejected by the private
         * constructor.
         */
        public static Builder copyOf(final StandardTransportConnectionProxyTemplateOptions source)
        {
            return new Builder(source);
        }

        /**
         * Creates a default Builder and sets a field only when the store supplies something usable
         * for it, so missing addresses keep the default. Integers are set only when the optional
         * from fromInt is present. Flag sets are set only when the parsed wrapper is not default,
         * and the status code map is set only when a nested store exists under its address.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for(final PbStoreField field : Values.values())
            {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for(final PbStoreField field : Stores.values())
            {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            {
                // Reads the int at the optionsInterval address and wraps it as unsigned; an empty
                // optional leaves the field at its default.
                final PbOptional<PbIntUnsigned> optionsInterval = PbIntUnsigned.fromInt(store.getValueInt(Values.OPTIONS_INTERVAL.getAddress()));
                if(optionsInterval.isPresent())
                {
                    builder.setOptionsInterval(optionsInterval.get());
                }
            }
            {
                final PbOptional<PbIntUnsigned> optionsLoadInterval = PbIntUnsigned.fromInt(store.getValueInt(Values.OPTIONS_LOAD_INTERVAL.getAddress()));
                if(optionsLoadInterval.isPresent())
                {
                    builder.setOptionsLoadInterval(optionsLoadInterval.get());
                }
            }
            {
                // Parses the stored value against the full list of SiprtPlainErrorFlag constants;
                // a default result leaves the builder untouched.
                final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags = PbFlagSet.parseDefaultable(store.getValue(Values.OPTIONS_ERROR_FLAGS.getAddress()), SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);
                if(!optionsErrorFlags.isDefault())
                {
                    builder.setOptionsErrorFlags(optionsErrorFlags);
                }
            }
            {
                final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags = PbFlagSet.parseDefaultable(store.getValue(Values.TIMEOUT_ERROR_FLAGS.getAddress()), SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);
                if(!timeoutErrorFlags.isDefault())
                {
                    builder.setTimeoutErrorFlags(timeoutErrorFlags);
                }
            }
            {
                final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags = PbFlagSet.parseDefaultable(store.getValue(Values.TRANSPORT_ERROR_FLAGS.getAddress()), SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);
                if(!transportErrorFlags.isDefault())
                {
                    builder.setTransportErrorFlags(transportErrorFlags);
                }
            }
            {
                // The status code map lives in a nested store, so it is read with getStore rather
                // than getValue or getValueInt.
                final PbOptional<PbStore> statusCodeErrorFlagsStore = store.getStore(Stores.STATUS_CODE_ERROR_FLAGS.getAddress());
                if(statusCodeErrorFlagsStore.isPresent())
                {
                    builder.setStatusCodeErrorFlags(SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.restore(statusCodeErrorFlagsStore.get()));
                }
            }
            {
                // The three retry fields use PbIntPositive.fromInt, while the two interval fields
                // above use PbIntUnsigned.fromInt.
                final PbOptional<PbIntPositive> retryTimeout = PbIntPositive.fromInt(store.getValueInt(Values.RETRY_TIMEOUT.getAddress()));
                if(retryTimeout.isPresent())
                {
                    builder.setRetryTimeout(retryTimeout.get());
                }
            }
            {
                final PbOptional<PbIntPositive> retryAfterMin = PbIntPositive.fromInt(store.getValueInt(Values.RETRY_AFTER_MIN.getAddress()));
                if(retryAfterMin.isPresent())
                {
                    builder.setRetryAfterMin(retryAfterMin.get());
                }
            }
            {
                final PbOptional<PbIntPositive> retryAfterMax = PbIntPositive.fromInt(store.getValueInt(Values.RETRY_AFTER_MAX.getAddress()));
                if(retryAfterMax.isPresent())
                {
                    builder.setRetryAfterMax(retryAfterMax.get());
                }
            }

            return builder;
        }

        private PbDefaultable<PbIntUnsigned> optionsInterval;

        private PbDefaultable<PbIntUnsigned> optionsLoadInterval;

        private PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags;

        private PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags;

        private PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags;

        private PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags;

        private PbDefaultable<PbIntPositive> retryTimeout;

        private PbDefaultable<PbIntPositive> retryAfterMin;

        private PbDefaultable<PbIntPositive> retryAfterMax;

        /**
         * Every field starts as PbDefaultable.getDefault(), meaning not set, which is what
         * DEFAULT_INSTANCE and restore rely on.
         */
        private Builder()
        {
            this.optionsInterval = PbDefaultable.getDefault();
            this.optionsLoadInterval = PbDefaultable.getDefault();
            this.optionsErrorFlags = PbDefaultable.getDefault();
            this.timeoutErrorFlags = PbDefaultable.getDefault();
            this.transportErrorFlags = PbDefaultable.getDefault();
            this.statusCodeErrorFlags = PbDefaultable.getDefault();
            this.retryTimeout = PbDefaultable.getDefault();
            this.retryAfterMin = PbDefaultable.getDefault();
            this.retryAfterMax = PbDefaultable.getDefault();
        }

        private Builder(final StandardTransportConnectionProxyTemplateOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            this.optionsInterval = source.optionsInterval;
            this.optionsLoadInterval = source.optionsLoadInterval;
            this.optionsErrorFlags = source.optionsErrorFlags;
            this.timeoutErrorFlags = source.timeoutErrorFlags;
            this.transportErrorFlags = source.transportErrorFlags;
            this.statusCodeErrorFlags = source.statusCodeErrorFlags;
            this.retryTimeout = source.retryTimeout;
            this.retryAfterMin = source.retryAfterMin;
            this.retryAfterMax = source.retryAfterMax;
        }

        public PbDefaultable<PbIntUnsigned> getOptionsInterval()
        {
            return this.optionsInterval;
        }

        /**
         * Accepts a wrapper directly, so passing PbDefaultable.getDefault() here resets the field
         * to unset.
         */
        public Builder setOptionsInterval(final PbDefaultable<PbIntUnsigned> optionsInterval)
        {
            PbArguments.checkNotNull(optionsInterval, "optionsInterval");

            this.optionsInterval = optionsInterval;
            return this;
        }

        /**
         * Wraps a concrete value with PbDefaultable.of, marking the field as explicitly set even
         * when it equals the library default; store will then write it regardless of
         * isIncludeDefaults.
         */
        public Builder setOptionsInterval(final PbIntUnsigned optionsInterval)
        {
            return setOptionsInterval(PbDefaultable.of(optionsInterval));
        }

        /**
         * Converts through PbIntUnsigned.valueOf and then follows the same path as the wrapper
         * overload.
         */
        public Builder setOptionsInterval(final int optionsInterval)
        {
            return setOptionsInterval(PbIntUnsigned.valueOf(optionsInterval));
        }

        public PbDefaultable<PbIntUnsigned> getOptionsLoadInterval()
        {
            return this.optionsLoadInterval;
        }

        public Builder setOptionsLoadInterval(final PbDefaultable<PbIntUnsigned> optionsLoadInterval)
        {
            PbArguments.checkNotNull(optionsLoadInterval, "optionsLoadInterval");

            this.optionsLoadInterval = optionsLoadInterval;
            return this;
        }

        public Builder setOptionsLoadInterval(final PbIntUnsigned optionsLoadInterval)
        {
            return setOptionsLoadInterval(PbDefaultable.of(optionsLoadInterval));
        }

        public Builder setOptionsLoadInterval(final int optionsLoadInterval)
        {
            return setOptionsLoadInterval(PbIntUnsigned.valueOf(optionsLoadInterval));
        }

        public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getOptionsErrorFlags()
        {
            return this.optionsErrorFlags;
        }

        public Builder setOptionsErrorFlags(final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags)
        {
            PbArguments.checkNotNull(optionsErrorFlags, "optionsErrorFlags");

            this.optionsErrorFlags = optionsErrorFlags;
            return this;
        }

        public Builder setOptionsErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> optionsErrorFlags)
        {
            return setOptionsErrorFlags(PbDefaultable.of(optionsErrorFlags));
        }

        /**
         * Builds a PbFlagSet from the iterable and stores it as an explicit value.
         */
        public Builder setOptionsErrorFlags(final Iterable<SiprtPlainErrorFlag> flags)
        {
            return setOptionsErrorFlags(PbFlagSet.of(flags));
        }

        /**
         * Checks flag0 and the varargs array for null before handing them to PbFlagSet.of, so this
         * overload always receives at least one flag.
         */
        public Builder setOptionsErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags)
        {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");

            return setOptionsErrorFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTimeoutErrorFlags()
        {
            return this.timeoutErrorFlags;
        }

        public Builder setTimeoutErrorFlags(final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags)
        {
            PbArguments.checkNotNull(timeoutErrorFlags, "timeoutErrorFlags");

            this.timeoutErrorFlags = timeoutErrorFlags;
            return this;
        }

        public Builder setTimeoutErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> timeoutErrorFlags)
        {
            return setTimeoutErrorFlags(PbDefaultable.of(timeoutErrorFlags));
        }

        public Builder setTimeoutErrorFlags(final Iterable<SiprtPlainErrorFlag> flags)
        {
            return setTimeoutErrorFlags(PbFlagSet.of(flags));
        }

        public Builder setTimeoutErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags)
        {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");

            return setTimeoutErrorFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTransportErrorFlags()
        {
            return this.transportErrorFlags;
        }

        public Builder setTransportErrorFlags(final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags)
        {
            PbArguments.checkNotNull(transportErrorFlags, "transportErrorFlags");

            this.transportErrorFlags = transportErrorFlags;
            return this;
        }

        public Builder setTransportErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> transportErrorFlags)
        {
            return setTransportErrorFlags(PbDefaultable.of(transportErrorFlags));
        }

        public Builder setTransportErrorFlags(final Iterable<SiprtPlainErrorFlag> flags)
        {
            return setTransportErrorFlags(PbFlagSet.of(flags));
        }

        public Builder setTransportErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags)
        {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");

            return setTransportErrorFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> getStatusCodeErrorFlags()
        {
            return this.statusCodeErrorFlags;
        }

        public Builder setStatusCodeErrorFlags(final PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags)
        {
            PbArguments.checkNotNull(statusCodeErrorFlags, "statusCodeErrorFlags");

            this.statusCodeErrorFlags = statusCodeErrorFlags;
            return this;
        }

        /**
         * Wraps the map as an explicit value; store then writes it as a nested store even when
         * defaults are excluded.
         */
        public Builder setStatusCodeErrorFlags(final SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap statusCodeErrorFlags)
        {
            return setStatusCodeErrorFlags(PbDefaultable.of(statusCodeErrorFlags));
        }

        public PbDefaultable<PbIntPositive> getRetryTimeout()
        {
            return this.retryTimeout;
        }

        public Builder setRetryTimeout(final PbDefaultable<PbIntPositive> retryTimeout)
        {
            PbArguments.checkNotNull(retryTimeout, "retryTimeout");

            this.retryTimeout = retryTimeout;
            return this;
        }

        public Builder setRetryTimeout(final PbIntPositive retryTimeout)
        {
            return setRetryTimeout(PbDefaultable.of(retryTimeout));
        }

        /**
         * Converts through PbIntPositive.valueOf before wrapping, the positive counterpart of the
         * unsigned interval setters.
         */
        public Builder setRetryTimeout(final int retryTimeout)
        {
            return setRetryTimeout(PbIntPositive.valueOf(retryTimeout));
        }

        public PbDefaultable<PbIntPositive> getRetryAfterMin()
        {
            return this.retryAfterMin;
        }

        public Builder setRetryAfterMin(final PbDefaultable<PbIntPositive> retryAfterMin)
        {
            PbArguments.checkNotNull(retryAfterMin, "retryAfterMin");

            this.retryAfterMin = retryAfterMin;
            return this;
        }

        public Builder setRetryAfterMin(final PbIntPositive retryAfterMin)
        {
            return setRetryAfterMin(PbDefaultable.of(retryAfterMin));
        }

        public Builder setRetryAfterMin(final int retryAfterMin)
        {
            return setRetryAfterMin(PbIntPositive.valueOf(retryAfterMin));
        }

        public PbDefaultable<PbIntPositive> getRetryAfterMax()
        {
            return this.retryAfterMax;
        }

        public Builder setRetryAfterMax(final PbDefaultable<PbIntPositive> retryAfterMax)
        {
            PbArguments.checkNotNull(retryAfterMax, "retryAfterMax");

            this.retryAfterMax = retryAfterMax;
            return this;
        }

        public Builder setRetryAfterMax(final PbIntPositive retryAfterMax)
        {
            return setRetryAfterMax(PbDefaultable.of(retryAfterMax));
        }

        public Builder setRetryAfterMax(final int retryAfterMax)
        {
            return setRetryAfterMax(PbIntPositive.valueOf(retryAfterMax));
        }

        /**
         * Creates a new instance from the current field references; the builder can go on being
         * changed afterwards without affecting what was built.
         */
        public StandardTransportConnectionProxyTemplateOptions build()
        {
            return new StandardTransportConnectionProxyTemplateOptions(this);
        }

        /**
         * Builds a temporary instance and serializes it, so the output always matches
         * build().store with the same options.
         */
        public PbStore store(final PbStoreOptions storeOptions)
        {
            return build().store(storeOptions);
        }

        /**
         * Builder hashing and equality are by value, each call delegating to a freshly built
         * instance. Nothing is cached, and the result changes whenever a setter is called, so a
         * Builder held as a hash key must not be changed afterwards.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if(this == obj)
            {
                return true;
            }

            if(!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }

    /**
     * Addresses of the eight scalar fields, written with setValue or setValueInt. Each name string
     * becomes a PbStoreAddress once, when the enum is loaded. store, Builder.restore and
     * restoreUnknownOptions all use these constants, which keeps the read and write addresses the
     * same.
     */
    private static enum Values implements PbStoreField
    {
        OPTIONS_INTERVAL("optionsInterval"),
        OPTIONS_LOAD_INTERVAL("optionsLoadInterval"),
        OPTIONS_ERROR_FLAGS("optionsErrorFlags"),
        TIMEOUT_ERROR_FLAGS("timeoutErrorFlags"),
        TRANSPORT_ERROR_FLAGS("transportErrorFlags"),
        RETRY_TIMEOUT("retryTimeout"),
        RETRY_AFTER_MIN("retryAfterMin"),
        RETRY_AFTER_MAX("retryAfterMax"),
        ;

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * Addresses of fields kept as nested stores; the status code map is the only one, and it is
     * read with getStore and removed with delStore.
     */
    private static enum Stores implements PbStoreField
    {
        STATUS_CODE_ERROR_FLAGS("statusCodeErrorFlags"),
        ;

        private final PbStoreAddress address;

        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }
}
