/*
 * Holds an immutable set of TURN settings (a protocol, an optional relay, and STUN session options
 * that may be left at their default) and converts it to and from a PbStore. Instances come only
 * from the nested Builder. newInstance starts from MSTURN with no relay and default STUN options,
 * copyOf seeds a builder from an existing instance, and restore reads a store into a builder.
 * store writes the same addresses that restore reads. hashCode is computed lazily and cached, and
 * equals uses that cache as a quick reject before comparing fields.
 */
package de.galberex.xzwo.turn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.stun.session.StunSessionOptions;

/**
 * <p>
 * Options for TURN operations. There is a default instance; other instances
 * are built with a {@code Builder}.
 */
public final class TurnOptions
{
    /*
     * consts
     */

    private static final StunSessionOptions STUN_SESSION_OPTIONS_DEFAULT =
            StunSessionOptions.getDefaultInstance();

    /**
     * Store addresses for scalar values, kept apart from the nested-store addresses in Stores;
     * each constant turns its key into a PbStoreAddress once, when the enum is initialised.
     */
    private static enum Values implements PbStoreField
    {
        PROTOCOL("protocol");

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
     * Addresses of nested stores: RELAY holds a TurnRelay's own store and STUN_SESSION_OPTIONS
     * holds a StunSessionOptions store.
     */
    private static enum Stores implements PbStoreField
    {
        RELAY("relay"),
        STUN_SESSION_OPTIONS("stunSessionOptions");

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

    /*
     * instances
     */

    private static final TurnOptions DEFAULT_INSTANCE =
            new TurnOptions(TurnOptions.Builder.newInstance());

    /**
     * Shared instance built from a fresh builder: protocol MSTURN, no relay, and STUN session
     * options left as the default marker.
     */
    public static TurnOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /*
     * static accessors
     */

    /**
     * <p>
     * Gets {@code StunSessionOptions} default instance.
     * 
     * @return An instance, never {@code null}.
     */

    public static StunSessionOptions getStunSessionOptionsDefault()
    {
        return STUN_SESSION_OPTIONS_DEFAULT;
    }

    /*
     * static utilities
     */

    public static TurnOptions restore(final PbStore store)
    {
        // Shorthand for Builder.restore followed by build, so missing or unreadable entries leave
        // the builder defaults in place.
        return Builder.restore(store).build();
    }

    /*
     * fields
     */

    private final TurnProtocol protocol;
    /**
     * Empty means no relay is configured; store then writes no relay entry at all.
     */
    private final PbOptional<TurnRelay> relay;
    /**
     * Either the default marker or an explicit value; the marker is kept unresolved so store can
     * decide whether to write it.
     */
    private final PbDefaultable<StunSessionOptions> stunSessionOptions;

    /*
     * constructor
     */

    private TurnOptions(final TurnOptions.Builder builder)
    {
        // Fields are copied from the builder by reference, so later builder changes do not reach
        // this instance; the builder's setters and constructors never assign null, keeping every
        // field non-null.
        PbArguments.checkNotNull(builder, "builder");

        this.protocol = builder.protocol;
        this.relay = builder.relay;
        this.stunSessionOptions = builder.stunSessionOptions;
    }

    /*
     * single accessors
     */

    public TurnProtocol getProtocol()
    {
        return this.protocol;
    }

    public PbOptional<TurnRelay> getRelay()
    {
        return this.relay;
    }

    /**
     * <p>
     * Gets STUN session options.
     * 
     * @return A defaultable value. The value can be {@code default} or explicit.
     */

    public PbDefaultable<StunSessionOptions> getStunSessionOptions()
    {
        return this.stunSessionOptions;
    }

    /*
     * accessors
     */

    public PbStore store(final PbStoreOptions storeOptions)
    {
        PbArguments.checkNotNull(storeOptions, "storeOptions");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Written unconditionally, since every instance has a protocol.
        storeBuilder.setValue(Values.PROTOCOL.getAddress(), this.protocol);
        // The relay is stored as a nested store built with the same options, so flags such as
        // private-data inclusion reach the relay's password handling too.
        if (this.relay.isPresent())
        {
            storeBuilder.setStore(Stores.RELAY.getAddress(),
                    this.relay.get().store(storeOptions));
        }
        // An explicit value is always written; the default marker is written only when the options
        // ask for defaults, and then the shared instance from getStunSessionOptionsDefault is
        // serialised in its place. With default STUN options and isIncludeDefaults false, the
        // result holds only protocol and, if present, relay.
        if (!this.stunSessionOptions.isDefault()
                || storeOptions.isIncludeDefaults())
        {
            storeBuilder.setStore(Stores.STUN_SESSION_OPTIONS.getAddress(),
                    this.stunSessionOptions
                            .orDefault(getStunSessionOptionsDefault())
                            .store(storeOptions));
        }

        return storeBuilder.build();
    }

    /**
     * Starts a builder holding this instance's values, for deriving a changed copy.
     */
    public TurnOptions.Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /*
     * hash-code
     */

    private int hash;

    /**
     * Computed on the first call and cached in hash, where zero means not yet computed; an
     * instance whose combined value is exactly zero recomputes it on every call. Concurrent
     * callers derive the same number from final fields, so a racing write stores the same value.
     */
    @Override
    public int hashCode()
    {
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;

            result = 1;

            // Starting from 1, the three steps give 31^3 + 31^2·h(protocol) + 31·h(relay) +
            // h(stunSessionOptions), wrapping on int overflow.
            result = prime * result + this.protocol.hashCode();
            result = prime * result + this.relay.hashCode();
            result = prime * result + this.stunSessionOptions.hashCode();

            this.hash = result;
        }

        return result;
    }

    /*
     * equals
     */

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof TurnOptions))
        {
            return false;
        }

        final TurnOptions other = (TurnOptions) obj;

        // When both hashes are already cached and differ, the objects cannot be equal; a zero,
        // uncached side skips this check instead of forcing a computation.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
        {
            return false;
        }

        // Compares the same three fields that hashCode combines, keeping equals and hashCode
        // consistent.
        if (!this.protocol.equals(other.protocol))
        {
            return false;
        }
        if (!this.relay.equals(other.relay))
        {
            return false;
        }
        if (!this.stunSessionOptions.equals(other.stunSessionOptions))
        {
            return false;
        }

        return true;
    }

    /*
     * toString
     */

    @Override
    public String toString()
    {
        // The text follows whatever store writes under TO_STRING_INSTANCE, so it changes whenever
        // the stored layout changes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /*
     * builder
     */

    public static final class Builder
    {
        /*
         * instances
         */

        /**
         * <p>
         * Gets a builder with default values. This method is good for getting
         * builder a starting point.
         * 
         * @return A builder instance, never {@code null}.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * <p>
         * Gets a builder with values from an existing instance. This method is good
         * for copy another instance or primary existing state resurrection.
         * 
         * @param source
         *            The source instance as a values source.
         * @return A builder instance, never {@code null}.
         */
        public static Builder copyOf(final TurnOptions source)
        {
            // The builder starts with the source's field references; setters replace them and
            // never alter the source.
            return new Builder(source);
        }

        /*
         * static utilities
         */

        public static Builder restore(final PbStore store)
        {
            // Starts from newInstance defaults and then overrides only the entries that are
            // present and parse.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // When fromString yields nothing, for a missing or unparseable value, the MSTURN
            // default from newInstance stays in place.
            final PbOptional<TurnProtocol> protocol =
                    TurnProtocol.fromString(store.getValue(Values.PROTOCOL.getAddress()));
            if (protocol.isPresent())
            {
                builder.setProtocol(protocol.get());
            }
            // The nested relay store goes through TurnRelay.restore, which applies the same
            // skip-if-absent rule to each relay entry.
            final PbOptional<PbStore> relayStore = store.getStore(Stores.RELAY.getAddress());
            if (relayStore.isPresent())
            {
                builder.setRelay(TurnRelay.restore(relayStore.get()));
            }
            // A missing entry keeps the default marker. A present entry becomes an explicit value
            // even if it matches the default, so a store written with defaults included restores
            // as explicit.
            final PbOptional<PbStore> stunSessionOptionsStore =
                    store.getStore(Stores.STUN_SESSION_OPTIONS.getAddress());
            if (stunSessionOptionsStore.isPresent())
            {
                builder.setStunSessionOptions(
                        StunSessionOptions.restore(stunSessionOptionsStore.get()));
            }

            return builder;
        }

        /*
         * fields
         */

        private TurnProtocol protocol;
        private PbOptional<TurnRelay> relay;
        private PbDefaultable<StunSessionOptions> stunSessionOptions;

        /*
         * constructor
         */

        private Builder()
        {
            // These defaults feed newInstance, the shared default instance, and restore whenever
            // entries are missing.
            this.protocol = TurnProtocol.MSTURN;
            this.relay = PbOptional.empty();
            this.stunSessionOptions = PbDefaultable.getDefault();
        }

        /**
         * Copies field references only; setters replace fields rather than change them, so the
         * source is unaffected.
         */
        private Builder(final TurnOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            this.protocol = source.protocol;
            this.relay = source.relay;
            this.stunSessionOptions = source.stunSessionOptions;
        }

        /*
         * single accessors
         */

        public TurnProtocol getProtocol()
        {
            return this.protocol;
        }

        /**
         * <p>
         * Sets the TURN protocol.
         * 
         * @param protocol
         *            The protocol, never {@code null}.
         * @return A builder instance, never {@code null}.
         */

        public Builder setProtocol(final TurnProtocol protocol)
        {
            PbArguments.checkNotNull(protocol, "protocol");
            this.protocol = protocol;
            return this;
        }

        public PbOptional<TurnRelay> getRelay()
        {
            return this.relay;
        }

        /**
         * <p>
         * Sets an optional relay options.
         * 
         * @param relay
         *            Optional value, never {@code null}.
         * @return A builder instance, never {@code null}.
         */

        public Builder setRelay(final PbOptional<TurnRelay> relay)
        {
            PbArguments.checkNotNull(relay, "relay");
            this.relay = relay;
            return this;
        }

        /**
         * <p>
         * See {@code setRelay(PbOptional<TurnRelay>)}.
         */

        public Builder setRelay(final TurnRelay relay)
        {
            // Wraps a single relay as present; to clear the relay, pass PbOptional.empty() to the
            // other overload.
            return setRelay(PbOptional.of(relay));
        }

        public PbDefaultable<StunSessionOptions> getStunSessionOptions()
        {
            return this.stunSessionOptions;
        }

        /**
         * <p>
         * Sets STUN session options.
         * 
         * @param stunSessionOptions
         *            A defaultable value. The value can be {@code default} or
         *            explicit.
         * @return A builder instance, never {@code null}.
         */

        public Builder setStunSessionOptions(final PbDefaultable<StunSessionOptions> stunSessionOptions)
        {
            PbArguments.checkNotNull(stunSessionOptions, "stunSessionOptions");
            this.stunSessionOptions = stunSessionOptions;
            return this;
        }

        /**
         * <p>
         * See {@code setStunSessionOptions(PbDefaultable<StunSessionOptions>)}.
         */

        public Builder setStunSessionOptions(final StunSessionOptions stunSessionOptions)
        {
            // Wraps the value as explicit, so store writes it even when the store options exclude
            // defaults.
            return setStunSessionOptions(PbDefaultable.of(stunSessionOptions));
        }

        /*
         * build
         */

        public TurnOptions build()
        {
            // Each call makes a new instance from the builder's current values, and the builder
            // stays usable afterwards.
            return new TurnOptions(this);
        }

        public PbStore store(final PbStoreOptions storeOptions)
        {
            // Builds a temporary instance so that a builder and the instance it builds serialise
            // identically.
            return build().store(storeOptions);
        }

        /*
         * hash-code
         */

        @Override
        public int hashCode()
        {
            // Builds a fresh instance on every call, so the value tracks the builder's current
            // state and is never cached; a builder used as a hash key changes hash when it is
            // modified.
            return build().hashCode();
        }

        /*
         * equals
         */

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof TurnOptions.Builder))
            {
                return false;
            }

            final TurnOptions.Builder other = (TurnOptions.Builder) obj;

            // Builders are equal when they would build equal instances, which matches hashCode
            // above.
            return build().equals(other.build());
        }

        /*
         * toString
         */

        @Override
        public String toString()
        {
            // Same text as the instance this builder would build at this moment.
            return build().toString();
        }
    }
}
