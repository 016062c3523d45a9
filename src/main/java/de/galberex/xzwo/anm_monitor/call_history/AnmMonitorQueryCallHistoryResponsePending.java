/*
 * Holds an identifier and a waiting flag as an immutable value that moves to and from a PbStore
 * under the keys named in Values. Instances come only from Builder.build, which is reached through
 * newInstance, copyOf or restore, and newBuilder copies an instance back into a builder for edits.
 * storeImpl, hashCodeImpl and equalsImpl each call the superclass first and then add the two
 * subclass fields, so store, hashCode and equals cover the base fields too. restore reads both
 * keys before the base fields and throws PbRestorationException when either key is absent.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable value restored from or written to a PbStore. Both fields are required, and a store
 * missing either one fails to restore.
 */
public final class AnmMonitorQueryCallHistoryResponsePending extends AnmMonitorQueryCallHistoryResponseData
{
    /**
     * Each constant wraps the store key for one field. storeImpl writes through the same address
     * that the Builder's restore helpers read, so a changed key string affects both sides
     * together.
     */
    public enum Values implements PbStoreField
    {
        IDENTIFIER("identifier"),
        WAITING("waiting");

        private final PbStoreAddress address;

        private Values(final String address)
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

    private final String identifier;

    private final boolean waiting;

    /**
     * Lazily cached hash. Zero means not computed yet, so a real hash of zero is recomputed on
     * every call.
     */
    private int hash;

    /**
     * Throws PbRestorationException when the identifier or waiting key is missing from the store.
     */
    public static AnmMonitorQueryCallHistoryResponsePending restore(final PbStore store) throws PbRestorationException
    {
        return Builder.restore(store).build();
    }

    /**
     * The builder's field values are copied here, so later setter calls on that builder do not
     * change this instance.
     */
    private AnmMonitorQueryCallHistoryResponsePending(final Builder builder)
    {
        super(builder);
        this.identifier = builder.identifier;
        this.waiting = builder.waiting;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public boolean isWaiting()
    {
        return waiting;
    }

    @Override
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder);
        return storeBuilder.build();
    }

    @Override
    public Builder newBuilder()
    {
        // The returned builder starts with this instance's values. Building from it yields a new
        // instance and leaves this one unchanged.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int result = hash;
        if (result == 0)
        {
            // With s as the superclass result, the final hash is 31 * (31 * s +
            // identifier.hashCode()) + Booleans.hashCode(waiting). It is computed once and then
            // kept in hash.
            final int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);
            this.hash = result;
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
        else if (!(obj instanceof AnmMonitorQueryCallHistoryResponsePending))
        {
            return false;
        }

        final AnmMonitorQueryCallHistoryResponsePending other = (AnmMonitorQueryCallHistoryResponsePending) obj;
        // Differing cached hashes prove inequality cheaply. The check is skipped while either side
        // has not been hashed yet.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        else if (!equalsImpl(other))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public String toString()
    {
        // The text is the stored form, so each call builds a full PbStore first.
        return store().toString();
    }

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder)
    {
        // The superclass writes its fields first, so the subclass keys are added to the same
        // builder.
        super.storeImpl(storeBuilder);
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
        storeBuilder.setValueBool(Values.WAITING.getAddress(), waiting);
    }

    @Override
    protected int hashCodeImpl(final int prime, int result)
    {
        result = super.hashCodeImpl(prime, result);
        // The identifier is never null, because the builder's setter rejects null and restore
        // throws when the value is absent.
        result = prime * result + identifier.hashCode();
        result = prime * result + Booleans.hashCode(waiting);
        return result;
    }

    /**
     * Base fields are compared first, then identifier, then waiting. The first difference returns
     * false.
     */
    protected boolean equalsImpl(final AnmMonitorQueryCallHistoryResponsePending other)
    {
        if (!super.equalsImpl(other))
        {
            return false;
        }
        else if (!identifier.equals(other.identifier))
        {
            return false;
        }
        else if (waiting != other.waiting)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public static final class Builder extends AnmMonitorQueryCallHistoryResponseData.Builder
    {
        /**
         * Both values are required parameters, so no builder exists without them. A null
         * identifier is rejected by setIdentifier inside the constructor.
         */
        public static Builder newInstance(final String identifier, final boolean waiting)
        {
            return new Builder(identifier, waiting);
        }

        public static Builder copyOf(final AnmMonitorQueryCallHistoryResponsePending source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");
            // Both required values are read before the builder exists, so a missing key throws
            // before any partial builder is returned.
            final Builder builder = newInstance(restoreIdentifierImpl(store),
                                                restoreWaitingImpl(store));
            // The base fields are restored into the same builder after the two subclass values are
            // set.
            restoreImpl(builder, store);
            return builder;
        }

        private static String restoreIdentifierImpl(final PbStore store) throws PbRestorationException
        {
            // A missing key comes back as an empty optional rather than an exception. The
            // exception is raised here and names the key's address.
            final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
            if (!identifier.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }
            else
            {
                return identifier.get();
            }
        }

        private static boolean restoreWaitingImpl(final PbStore store) throws PbRestorationException
        {
            // This follows the identifier pattern: an absent boolean key is an error, not a false
            // default.
            final PbOptional<Boolean> waiting = store.getValueBool(Values.WAITING.getAddress());
            if (!waiting.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(Values.WAITING.getAddress());
            }
            else
            {
                return waiting.get();
            }
        }

        protected static void restoreImpl(final Builder builder, final PbStore store)
                throws PbRestorationException
        {
            // No subclass work is left here, because the constructor already set both subclass
            // values.
            AnmMonitorQueryCallHistoryResponseData.Builder.restoreImpl(builder, store);
        }

        /**
         * Never null after construction, because each constructor sets it either from the checked
         * setter or from a built instance.
         */
        private String identifier;

        private boolean waiting;

        private Builder(final String identifier, final boolean waiting)
        {
            super();
            // Going through the setters applies the identifier null check on this path as well.
            setIdentifier(identifier);
            setWaiting(waiting);
        }

        private Builder(final AnmMonitorQueryCallHistoryResponsePending source)
        {
            super(source);
            // Fields are copied directly because the source already holds checked values.
            this.identifier = source.identifier;
            this.waiting = source.waiting;
        }

        public String getIdentifier()
        {
            return identifier;
        }

        public Builder setIdentifier(final String identifier)
        {
            // Rejecting null here is what keeps identifier.hashCode() and identifier.equals from
            // failing in the built instance.
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public boolean isWaiting()
        {
            return waiting;
        }

        public Builder setWaiting(final boolean waiting)
        {
            // No check is needed since a primitive boolean cannot be null.
            this.waiting = waiting;
            return this;
        }

        @Override
        public AnmMonitorQueryCallHistoryResponsePending build()
        {
            // Each call creates a new instance from the current values, so one builder can produce
            // several instances.
            return new AnmMonitorQueryCallHistoryResponsePending(this);
        }
    }
}
