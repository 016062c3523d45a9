/*
 * Immutable IPC options holding a version, a flag set and a request timeout, each as a
 * PbDefaultable that is either set explicitly or left at its default. The nested Builder collects
 * values, build copies them into a new instance, and newBuilder goes the other way. store writes
 * the values into a PbStore and Builder.restore reads them back through the same addresses, which
 * Values supplies. Equality, hashing and toString all derive from the three fields.
 */
package de.galberex.trio.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.trio.TrioFlag;
import de.galberex.trio.TrioVersion;

public final class TrioIpcOptions
implements PbToStoreConvertible
{
    public static TrioIpcOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static TrioIpcOptions restore(
        final PbStore store)
    {
        return Builder.restore(store).build();
    }

    public static TrioVersion getVersionDefault()
    {
        return VERSION_DEFAULT;
    }

    public static PbFlagSet<TrioFlag> getFlagsDefault()
    {
        return FLAGS_DEFAULT;
    }

    public static PbLongUnsigned getRequestTimeoutDefault()
    {
        return REQUEST_TIMEOUT_DEFAULT;
    }

    /**
     * These defaults are substituted only when storing. A field left unset still reports isDefault
     * through its getter.
     */
    private static final TrioVersion VERSION_DEFAULT = TrioVersion.VERSION_20191112;
    private static final PbFlagSet<TrioFlag> FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();
    private static final PbLongUnsigned REQUEST_TIMEOUT_DEFAULT = PbLongUnsigned.valueOf(2000L);
    /**
     * Built from an empty Builder, so all three fields are PbDefaultable defaults.
     */
    private static final TrioIpcOptions DEFAULT_INSTANCE = new TrioIpcOptions(Builder.newInstance());

    private final PbDefaultable<TrioVersion> version;
    private final PbDefaultable<PbFlagSet<TrioFlag>> flags;
    private final PbDefaultable<PbLongUnsigned> requestTimeout;
    /**
     * Lazily cached hash code; 0 means it has not been computed yet.
     */
    private int hash;

    private TrioIpcOptions(
        final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.version = builder.version;
        this.flags = builder.flags;
        this.requestTimeout = builder.requestTimeout;
    }

    public PbDefaultable<TrioVersion> getVersion()
    {
        return this.version;
    }

    public PbDefaultable<PbFlagSet<TrioFlag>> getFlags()
    {
        return this.flags;
    }

    public PbDefaultable<PbLongUnsigned> getRequestTimeout() 
    {
        return this.requestTimeout;
    }

    @Override
    public PbStore store(
        final PbStoreOptions options)
    {
        PbArguments.checkNotNull(options, "options");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // A field is written when it was set explicitly or when the options ask for defaults. For
        // example, with only the request timeout set to 5000, a store without defaults holds just
        // requestTimeout = 5000. A store with defaults also gets version and flags from the
        // default values.
        if (!this.version.isDefault() || options.isIncludeDefaults()) {
            storeBuilder.setValue(Values.VERSION.getAddress(), this.version.orDefault(getVersionDefault()).toString());
        }
        if (!this.flags.isDefault() || options.isIncludeDefaults()) {
            storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault()).toString());
        }
        if (!this.requestTimeout.isDefault() || options.isIncludeDefaults()) {
            // The timeout is written as a long rather than a string, which matches the
            // getValueLong read in restore.
            storeBuilder.setValueLong(Values.REQUEST_TIMEOUT.getAddress(), this.requestTimeout.orDefault(getRequestTimeoutDefault()).longValue());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int result = this.hash;
        // A computed hash that happens to be 0 cannot be told apart from the not-computed state,
        // so it is recomputed on every call. The result stays the same because the three value
        // fields are final.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.version.hashCode();
            result = prime * result + this.flags.hashCode();
            result = prime * result + this.requestTimeout.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(
        final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrioIpcOptions)) {
            return false;
        }
        final TrioIpcOptions other = (TrioIpcOptions)obj;
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field comparisons are skipped.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.version.equals(other.version)) {
            return false;
        }
        if (!this.flags.equals(other.flags)) {
            return false;
        }
        return this.requestTimeout.equals(other.requestTimeout);
    }

    @Override
    public String toString()
    {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder
    implements PbToStoreConvertible
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(
            final TrioIpcOptions source)
        {
            return new Builder(source);
        }

        public static Builder restore(
            final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // Starts from all defaults. Each field is overwritten only when parsing its stored
            // value gives a present or non-default result; otherwise it keeps the default.
            final Builder builder = Builder.newInstance();
            // version
            final PbOptional<TrioVersion> version = TrioVersion.fromString(store.getValue((Values.VERSION.getAddress())));
            if (version.isPresent()) {
                builder.setVersion(version.get());
            }
            // flags
            final PbDefaultable<PbFlagSet<TrioFlag>> flags = PbFlagSet.parseDefaultable(store.getValue((Values.FLAGS.getAddress())), TrioFlag.values(), TrioFlag.class);
            // Only a non-default parse result is copied. Otherwise the field stays as newInstance
            // set it.
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }
            // requestTimeout
            final PbOptional<PbLongUnsigned> requestTimeout = PbLongUnsigned.fromLong(store.getValueLong(Values.REQUEST_TIMEOUT.getAddress()));
            if (requestTimeout.isPresent()) {
                builder.setRequestTimeout(requestTimeout.get());
            }
            return builder;
        }

        /**
         * Mutable counterparts of the instance fields. build passes the builder to the private
         * constructor, which copies the current references.
         */
        private PbDefaultable<TrioVersion> version;
        private PbDefaultable<PbFlagSet<TrioFlag>> flags;
        private PbDefaultable<PbLongUnsigned> requestTimeout;

        private Builder()
        {
            this.version = PbDefaultable.getDefault();
            this.flags = PbDefaultable.getDefault();
            this.requestTimeout = PbDefaultable.getDefault();
        }

        private Builder(
            final TrioIpcOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            // Copies the PbDefaultable references as they are, so the explicit and default states
            // carry over unchanged.
            this.version = source.version;
            this.flags = source.flags;
            this.requestTimeout = source.requestTimeout;
        }

        public PbDefaultable<TrioVersion> getVersion()
        {
            return this.version;
        }

        public Builder setVersion(
            final PbDefaultable<TrioVersion> version)
        {
            PbArguments.checkNotNull(version, "version");

            this.version = version;
            return this;
        }

        public Builder setVersion(
            final TrioVersion version)
        {
            return setVersion(PbDefaultable.of(version));
        }

        public PbDefaultable<PbFlagSet<TrioFlag>> getFlags()
        {
            return this.flags;
        }

        public Builder setFlags(
            final PbDefaultable<PbFlagSet<TrioFlag>> flags)
        {
            PbArguments.checkNotNull(flags, "flags");

            this.flags = flags;
            return this;
        }

        public Builder setFlags(
            final PbFlagSet<TrioFlag> flags)
        {
            return setFlags(PbDefaultable.of(flags));
        }

        /**
         * Needs at least one flag, and the otherFlags array itself must not be null. An empty set
         * has to go through setFlags(PbFlagSet) or setFlags(PbDefaultable).
         */
        public Builder setFlags(
            final TrioFlag flag0,
            final TrioFlag ... otherFlags)
        {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");

            return setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbDefaultable<PbLongUnsigned> getRequestTimeout()
        {
            return this.requestTimeout;
        }

        public Builder setRequestTimeout(
            final PbDefaultable<PbLongUnsigned> requestTimeout)
        {
            PbArguments.checkNotNull(requestTimeout, "requestTimeout");

            this.requestTimeout = requestTimeout;
            return this;
        }

        public Builder setRequestTimeout(
            final PbLongUnsigned requestTimeout)
        {
            return setRequestTimeout(PbDefaultable.of(requestTimeout));
        }

        /**
         * Can be called repeatedly, and each call yields a new TrioIpcOptions. Later setter calls
         * do not affect instances already built.
         */
        public TrioIpcOptions build()
        {
            return new TrioIpcOptions(this);
        }

        @Override
        public PbStore store(
            final PbStoreOptions options)
        {
            // store, hashCode, equals and toString each build a fresh TrioIpcOptions from the
            // current state. Their results therefore change as setters are called, and a builder's
            // hash is not stable while it is being modified.
            return build().store(options);
        }

        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(
            final Object obj)
        {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            // Two builders are equal when the options they would build are equal, whatever their
            // identity.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }

    /**
     * Store field names. store and restore must use the same addresses for a stored value to be
     * read back.
     */
    private enum Values
    implements PbStoreField
    {
        VERSION("version"),
        FLAGS("flags"),
        REQUEST_TIMEOUT("requestTimeout");

        private final PbStoreAddress address;

        Values(
            final String address)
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
