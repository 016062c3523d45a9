/*
 * Holds one optional string identifier as an immutable value and converts it to and from a
 * PbStore. Instances come only through the nested Builder, which starts empty, copies an existing
 * instance or is filled by restore from a store. build hands the builder's current identifier to
 * the private constructor. store writes the identifier only when present, so store followed by
 * restore gives back an equal value, and an empty instance gives an empty store.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnmMonitorSuspendEventLogRequestData
{
    /**
     * Maps the stored field to its PbStoreAddress; store and restore both go through this
     * constant, so the key written is always the key read.
     */
    private enum Values implements PbStoreField
    {
        IDENTIFIER("identifier");

        private final PbStoreAddress address;

        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * Built from a fresh builder, so its identifier is empty; every caller of getDefaultInstance
     * gets this same object.
     */
    private static final AnmMonitorSuspendEventLogRequestData DEFAULT_INSTANCE = new AnmMonitorSuspendEventLogRequestData(Builder.newInstance());

    public static AnmMonitorSuspendEventLogRequestData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * A store without the identifier key yields an instance with an empty identifier rather than
     * an error; see Builder.restore.
     */
    public static AnmMonitorSuspendEventLogRequestData restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Never null: the builder starts it as empty, copies it from an existing instance, or sets it
     * through setIdentifier, which rejects null.
     */
    private final PbOptional<String> identifier;

    private AnmMonitorSuspendEventLogRequestData(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        identifier = builder.identifier;
    }

    public PbOptional<String> getIdentifier()
    {
        return identifier;
    }

    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An empty identifier writes no entry at all, which restore reads back as empty.
        if(identifier.isPresent())
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier.get());

        return storeBuilder.build();
    }

    /**
     * The builder takes over the current identifier; setters on it change only the builder, and
     * build returns a new instance.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash, where 0 means not yet computed; a value whose computed hash is 0 is
     * recomputed on each call.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        int result = hash;

        if(result == 0)
        {
            final int prime = 31;
            result = 1;
            // Example: if the identifier optional hashes to h, the result is 31 * 1 + h, that is
            // 31 + h.
            result = prime * result + identifier.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;

        if(!(obj instanceof AnmMonitorSuspendEventLogRequestData))
            return false;

        AnmMonitorSuspendEventLogRequestData other = (AnmMonitorSuspendEventLogRequestData) obj;
        // Differing hashes prove inequality only when both sides have already cached theirs;
        // otherwise the field comparison decides.
        if((hash != 0) && (other.hash != 0) && (hash != other.hash))
            return false;

        if(!this.identifier.equals(other.identifier))
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        return store().toString();
    }

    /**
     * Mutable helper whose setters return the builder for chaining; each build call creates a new
     * immutable instance from the current state.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(AnmMonitorSuspendEventLogRequestData source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // A missing key leaves the builder at its initial empty identifier.
            PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
            if(identifier.isPresent())
                builder.setIdentifier(identifier.get());

            return builder;
        }

        private PbOptional<String> identifier;

        private Builder()
        {
            identifier = PbOptional.empty();
        }

        private Builder(AnmMonitorSuspendEventLogRequestData source)
        {
            PbArguments.checkNotNull(source, "source");

            identifier = source.identifier;
        }

        public PbOptional<String> getIdentifier()
        {
            return identifier;
        }

        public Builder setIdentifier(PbOptional<String> identifier)
        {
            PbArguments.checkNotNull(identifier, "identifier");

            this.identifier = identifier;

            return this;
        }

        /**
         * Wraps the string as a present optional; to clear the identifier, pass an empty
         * PbOptional to the other overload.
         */
        public Builder setIdentifier(String identifier)
        {
            return setIdentifier(PbOptional.of(identifier));
        }

        public AnmMonitorSuspendEventLogRequestData build()
        {
            return new AnmMonitorSuspendEventLogRequestData(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        /**
         * Builds a throwaway instance on each call, so the result follows the builder's current
         * state and changes after a setter.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;

            if(!(obj instanceof Builder))
                return false;

            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
