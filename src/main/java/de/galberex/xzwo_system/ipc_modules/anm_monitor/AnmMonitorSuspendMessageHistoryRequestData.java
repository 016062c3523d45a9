/*
 * Holds one optional string identifier as an immutable value with a round trip through PbStore.
 * The nested Builder is the only way to create instances: it starts empty, can copy an instance
 * through newBuilder, or can be filled from a store by restore, and build passes its state to the
 * private constructor. store writes the identifier entry only when the identifier is present, and
 * restore treats a missing entry as empty, so an empty instance and an empty store map onto each
 * other.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnmMonitorSuspendMessageHistoryRequestData
{
    /**
     * The single constant supplies the store key; store and restore both read its address, so
     * writing and reading stay on the same key.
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
     * Made from a new builder and therefore has an empty identifier; getDefaultInstance returns
     * this one shared object.
     */
    private static final AnmMonitorSuspendMessageHistoryRequestData DEFAULT_INSTANCE = new AnmMonitorSuspendMessageHistoryRequestData(Builder.newInstance());

    public static AnmMonitorSuspendMessageHistoryRequestData getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Never fails on a missing identifier key; the result just has an empty identifier.
     */
    public static AnmMonitorSuspendMessageHistoryRequestData restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Never null, because the builder initializes it as empty and setIdentifier refuses null.
     */
    private final PbOptional<String> identifier;

    private AnmMonitorSuspendMessageHistoryRequestData(Builder builder)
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

        // Leaves the store without the key when the identifier is empty; restore maps that back to
        // empty.
        if(identifier.isPresent())
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier.get());

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash where 0 stands for not computed yet; if the real hash is 0, it is recomputed on
     * every call.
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
            // Worked example: an identifier optional with hash 7 gives 31 * 1 + 7 = 38.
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

        if(!(obj instanceof AnmMonitorSuspendMessageHistoryRequestData))
            return false;

        AnmMonitorSuspendMessageHistoryRequestData other = (AnmMonitorSuspendMessageHistoryRequestData) obj;
        // Only hashes cached on both sides can rule out equality early; if either is still 0 the
        // identifiers are compared directly.
        if((hash != 0) && (other.hash != 0) && (hash != other.hash))
            return false;

        if(!this.identifier.equals(other.identifier))
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        // The text form is the store's text form, so an empty identifier prints as an empty store.
        return store().toString();
    }

    /**
     * Mutable and chainable; each build creates a separate immutable instance, so changing the
     * builder afterwards does not alter earlier results.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(AnmMonitorSuspendMessageHistoryRequestData source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // If the store has no identifier entry, the builder keeps the empty value set by its
            // constructor.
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

        private Builder(AnmMonitorSuspendMessageHistoryRequestData source)
        {
            PbArguments.checkNotNull(source, "source");

            // Shares the source's identifier; a later setter replaces this field and leaves the
            // source unchanged.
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

        public Builder setIdentifier(String identifier)
        {
            // Always yields a present identifier; an empty PbOptional passed to the other overload
            // clears it.
            return setIdentifier(PbOptional.of(identifier));
        }

        public AnmMonitorSuspendMessageHistoryRequestData build()
        {
            return new AnmMonitorSuspendMessageHistoryRequestData(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        /**
         * Computes through a fresh instance each time, so no hash is cached and the value tracks
         * the builder's current identifier.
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
            // Two builders are equal when instances built from their current state are equal,
            // which here means their identifiers are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
