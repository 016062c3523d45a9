/*
 * Holds an immutable SIP node route made of three optional parts: a transport connection, a
 * transport connection record name used as an id, and a telephone match condition. The Builder
 * collects the parts, and build() passes it to the constructor, which takes over its optionals;
 * newBuilder and copyOf go the other way, from an instance back to a builder. store writes each
 * present part under a fixed address from the Stores or Values enum, and restore reads the same
 * addresses back through Builder.restore. Equality and hashing compare all three optionals, with
 * the instance hash cached lazily in a non-final field.
 */
package de.galberex.anfe_ipcx.nodes;

import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatch;
import de.galberex.anfe_ipcx.transport_connection.AnfeIpcxTransportConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * SIP node route.
 */
public class AnfeIpcxSipNodeRoute
    implements PbToStoreConvertible
{
    // -------------------------------------------------------------------------------------------------------------------
    // Stores
    // -------------------------------------------------------------------------------------------------------------------

    private static enum Stores implements PbStoreField
    {
        /**
         * These strings are the keys that store writes and Builder.restore reads, so changing one
         * makes stores written with the old key lose that field on restore.
         */
        TRANSPORT_CONNECTION("transportConnection"),
        MATCHING_CONDITION("matchingCondition");

        private final PbStoreAddress address;

        /**
         * The address is checked and built once per constant, so every store and restore call
         * reuses the same PbStoreAddress.
         */
        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Values
    // -------------------------------------------------------------------------------------------------------------------

    private static enum Values implements PbStoreField
    {
        /**
         * Kept apart from Stores because the id is written as a single string value with setValue,
         * while the other two parts are nested stores.
         */
        TRANSPORT_CONNECTION_ID("transportConnectionId");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------------------------------------------------

    private static final AnfeIpcxSipNodeRoute DEFAULT_INSTANCE = new AnfeIpcxSipNodeRoute(Builder.newInstance());

    /**
     * Each field may be absent independently; no rule ties the connection to its id.
     */
    private final PbOptional<AnfeIpcxTransportConnection> transportConnection;
    private final PbOptional<CsObjectRecordName> transportConnectionId;
    /**
     * Like the other two fields, this is never null: the builder starts it as empty and its
     * setters reject null.
     */
    private final PbOptional<AnfeIpcxTelMatch> matchingCondition;

    // -------------------------------------------------------------------------------------------------------------------
    // Lazy vars
    // -------------------------------------------------------------------------------------------------------------------

    private int hash;

    // -------------------------------------------------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------------------------------------------------

    public static AnfeIpcxSipNodeRoute getDefaultInstance()
    {
        // The shared instance has all three parts absent, because it is built from a fresh builder
        // whose fields all start empty.
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxSipNodeRoute restore(final PbStore store) throws PbRestorationException
    {
        // Any PbRestorationException from a nested part propagates, so no half-restored route is
        // returned.
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's optionals, so later changes to the builder do not affect this instance.
     */
    public AnfeIpcxSipNodeRoute(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.transportConnection = builder.transportConnection;
        this.transportConnectionId = builder.transportConnectionId;
        this.matchingCondition = builder.matchingCondition;
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------------------------------------------------

    public PbOptional<AnfeIpcxTransportConnection> getTransportConnection()
    {
        // Returns the stored optional itself; an absent part comes back as an empty optional, not
        // as null.
        return transportConnection;
    }

    public PbOptional<CsObjectRecordName> getTransportConnectionId()
    {
        return transportConnectionId;
    }

    public PbOptional<AnfeIpcxTelMatch> getMatchingCondition()
    {
        return matchingCondition;
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------------------------------------------------

    @Override
    public PbStore store(final PbStoreOptions options)
    {
        // Absent fields are left out of the store rather than written as empty, and restore treats
        // a missing key as absent.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (transportConnection.isPresent())
        {
            // The caller's options are passed on to the nested transport connection store.
            storeBuilder.setStore(Stores.TRANSPORT_CONNECTION.getAddress(), transportConnection.get().store(options));
        }
        if (transportConnectionId.isPresent())
        {
            // The id is written in its string form and parsed back with
            // CsObjectRecordName.fromString on restore.
            storeBuilder.setValue(Values.TRANSPORT_CONNECTION_ID.getAddress(), transportConnectionId.get().toString());
        }
        if (matchingCondition.isPresent())
        {
            // The matching condition is stored without forwarding the options, unlike the
            // transport connection.
            storeBuilder.setStore(Stores.MATCHING_CONDITION.getAddress(), matchingCondition.get().store());
        }
        // A route with no parts present yields a store with no entries.
        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        // The builder starts from this instance's parts; because the fields here are final,
        // changing the builder never alters this instance.
        return Builder.copyOf(this);
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Overrides
    // -------------------------------------------------------------------------------------------------------------------

    @Override
    public int hashCode()
    {
        // The race on the cache is benign: every thread computes the same value from the immutable
        // fields.
        int result = hash;
        // Zero means not yet computed; if the computed hash happens to be zero, it is recomputed
        // on every call, which is slower but still correct.
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            // With the three part hashes h1, h2 and h3 the result is 31*(31*(31+h1)+h2)+h3; for
            // example with all parts hashing to 0 it is 29791.
            result = (prime * result) + transportConnection.hashCode();
            result = (prime * result) + transportConnectionId.hashCode();
            result = (prime * result) + matchingCondition.hashCode();
            // The cache is written only after the full value is computed, so a reader never sees a
            // partial result.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof AnfeIpcxSipNodeRoute))
        {
            return false;
        }
        // Any other route is accepted here, including an instance of a subclass.
        final AnfeIpcxSipNodeRoute other = (AnfeIpcxSipNodeRoute)obj;
        // Shortcut only when both hashes are already cached and differ; otherwise the fields are
        // compared one by one.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
        {
            return false;
        }

        // The parts are compared in declaration order, and the first mismatch ends the check.
        if (!transportConnection.equals(other.transportConnection))
        {
            return false;
        }
        if (!transportConnectionId.equals(other.transportConnectionId))
        {
            return false;
        }
        if (!matchingCondition.equals(other.matchingCondition))
        {
            return false;
        }

        // All three optionals are equal, which also covers two routes whose parts are all absent.
        return true;
    }

    @Override
    public String toString()
    {
        // The text is the store representation, so absent parts do not appear and the format
        // follows PbStore.toString.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Building
    // -------------------------------------------------------------------------------------------------------------------

    public static final class Builder
    {
        // ---------------------------------------------------------------------------------------------------------------
        // Static methods
        // ---------------------------------------------------------------------------------------------------------------

        public static Builder newInstance()
        {
            // Every part starts absent, so building right away gives a route equal to the default
            // instance.
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxSipNodeRoute source)
        {
            // The copy takes over the source's optionals.
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException
        {
            // A null store is rejected before any field is read.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Each field is restored on its own: missing keys stay absent, and a nested store that
            // fails to restore raises the restoration exception.
            final PbOptional<PbStore> transportConnectionStore = store.getStore(Stores.TRANSPORT_CONNECTION.getAddress());
            if (transportConnectionStore.isPresent())
            {
                // A nested store that is present but cannot be restored aborts the whole restore
                // with the exception.
                builder.setTransportConnection(AnfeIpcxTransportConnection.restore(transportConnectionStore.get()));
            }

            // A value that does not parse as a record name leaves the id absent instead of failing
            // the restore.
            final PbOptional<CsObjectRecordName> transportConnectionId = CsObjectRecordName.fromString(store.getValue(Values.TRANSPORT_CONNECTION_ID.getAddress()));
            if (transportConnectionId.isPresent())
            {
                builder.setTransportConnectionId(transportConnectionId.get());
            }

            final PbOptional<PbStore> matchingConditionStore = store.getStore(Stores.MATCHING_CONDITION.getAddress());
            if (matchingConditionStore.isPresent())
            {
                // The matching condition is rebuilt from its nested store the same way, and a
                // failure here also aborts the restore.
                builder.setMatchingCondition(AnfeIpcxTelMatch.restore(matchingConditionStore.get()));
            }

            // A builder is returned rather than a route, so callers can adjust parts before
            // calling build.
            return builder;
        }

        // ---------------------------------------------------------------------------------------------------------------
        // Fields
        // ---------------------------------------------------------------------------------------------------------------

        private PbOptional<AnfeIpcxTransportConnection> transportConnection;
        private PbOptional<CsObjectRecordName> transportConnectionId;
        private PbOptional<AnfeIpcxTelMatch> matchingCondition;

        // ---------------------------------------------------------------------------------------------------------------
        // Constructors
        // ---------------------------------------------------------------------------------------------------------------

        private Builder()
        {
            super();
            // Empty optionals rather than null let store and equals call isPresent and equals on
            // every field without null checks.
            this.transportConnection = PbOptional.empty();
            this.transportConnectionId = PbOptional.empty();
            this.matchingCondition = PbOptional.empty();
        }

        private Builder(final AnfeIpcxSipNodeRoute source)
        {
            super();
            PbArguments.checkNotNull(source, "source");
            // The builder continues from the source's current optionals.
            this.transportConnection = source.transportConnection;
            this.transportConnectionId = source.transportConnectionId;
            this.matchingCondition = source.matchingCondition;
        }

        // ---------------------------------------------------------------------------------------------------------------
        // Mutators
        // ---------------------------------------------------------------------------------------------------------------

        public PbOptional<AnfeIpcxTransportConnection> getTransportConnection()
        {
            // Reflects the latest setter call, not any route already built from this builder.
            return transportConnection;
        }

        public Builder setTransportConnection(final PbOptional<AnfeIpcxTransportConnection> transportConnection)
        {
            // A null optional is rejected; to clear the part, pass PbOptional.empty() instead.
            PbArguments.checkNotNull(transportConnection, "transportConnection");

            // Replaces any earlier value, so the last setter call wins at build time.
            this.transportConnection = transportConnection;
            return this;
        }

        /**
         * Wraps the value in an optional; clearing the field requires the optional overload with
         * an empty optional.
         */
        public Builder setTransportConnection(final AnfeIpcxTransportConnection transportConnection)
        {
            return setTransportConnection(PbOptional.of(transportConnection));
        }

        public PbOptional<CsObjectRecordName> getTransportConnectionId()
        {
            // Returns the optional currently set, which is empty until a setter has given a value.
            return transportConnectionId;
        }

        public Builder setTransportConnectionId(final PbOptional<CsObjectRecordName> transportConnectionId)
        {
            // The same null rule applies to the id as to the transport connection.
            PbArguments.checkNotNull(transportConnectionId, "transportConnectionId");

            this.transportConnectionId = transportConnectionId;
            return this;
        }

        public Builder setTransportConnectionId(final CsObjectRecordName transportConnectionId)
        {
            // Wraps the value like the transport connection overload; clearing the id needs the
            // optional overload.
            return setTransportConnectionId(PbOptional.of(transportConnectionId));
        }

        public PbOptional<AnfeIpcxTelMatch> getMatchingCondition()
        {
            // Returns the optional currently set, which is empty until a setter has given a value.
            return matchingCondition;
        }

        public Builder setMatchingCondition(final PbOptional<AnfeIpcxTelMatch> matchingCondition)
        {
            // The same null rule applies to the matching condition.
            PbArguments.checkNotNull(matchingCondition, "matchingCondition");

            this.matchingCondition = matchingCondition;
            return this;
        }

        public Builder setMatchingCondition(final AnfeIpcxTelMatch matchingCondition)
        {
            // Wraps the value like the other overloads; clearing needs the optional overload.
            return setMatchingCondition(PbOptional.of(matchingCondition));
        }

        // ---------------------------------------------------------------------------------------------------------------
        // Public methods
        // ---------------------------------------------------------------------------------------------------------------

        public AnfeIpcxSipNodeRoute build()
        {
            // Each call makes a new route from the current values, so the builder can keep being
            // changed and built again.
            return new AnfeIpcxSipNodeRoute(this);
        }

        public PbStore store(final PbStoreOptions options)
        {
            // Builds a route first, so a builder and the route built from it produce the same
            // store.
            return build().store(options);
        }

        // ---------------------------------------------------------------------------------------------------------------
        // Overrides
        // ---------------------------------------------------------------------------------------------------------------

        @Override
        public int hashCode()
        {
            // A fresh route is built on each call, so nothing is cached; the result follows the
            // current values and changes when a setter changes them.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof Builder))
            {
                return false;
            }
            final AnfeIpcxSipNodeRoute.Builder other = (AnfeIpcxSipNodeRoute.Builder)obj;
            // Builders are equal when their current parts are equal; a builder changed after being
            // added to a hash-based set no longer matches the hash it was stored under.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            // The text is that of a route built from the current values, so it matches the route's
            // own toString.
            return build().toString();
        }

    }

}
