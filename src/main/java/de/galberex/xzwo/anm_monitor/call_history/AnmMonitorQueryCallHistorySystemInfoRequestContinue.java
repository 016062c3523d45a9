/*
 * Represents a continuation request as an immutable identifier and cancel flag that round-trips
 * through a PbStore using the keys in Values. Builder is the only way to create an instance:
 * newInstance takes both values, copyOf starts from an existing instance, and restore reads from a
 * store. newBuilder hands an instance back as a copy for changes. Every store, hash and equality
 * step runs the superclass logic first and then handles identifier and cancel. A store lacking
 * either key fails restore with PbRestorationException, and this happens before the base fields
 * are read.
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
 * Continuation request that carries an identifier and a cancel flag. Both values are required on
 * restore.
 */
public final class AnmMonitorQueryCallHistorySystemInfoRequestContinue
        extends AnmMonitorQueryCallHistorySystemInfoRequestData
{
    /**
     * Maps identifier and cancel to their store addresses. storeImpl writes and restore reads
     * through these same constants.
     */
    public enum Values implements PbStoreField
    {
        IDENTIFIER("identifier"),
        CANCEL("cancel");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            // The key string is checked and turned into an address once, when the constant is
            // initialised.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    private final String identifier;

    private final boolean cancel;

    /**
     * Cached hash where zero means unset. A computed hash of zero is recomputed each time rather
     * than cached.
     */
    private int hash;

    /**
     * Fails with PbRestorationException if identifier or cancel is absent, and no partial instance
     * is returned.
     */
    public static AnmMonitorQueryCallHistorySystemInfoRequestContinue restore(final PbStore store)
            throws PbRestorationException
    {
        return Builder.restore(store).build();
    }

    /**
     * Field values are copied out of the builder, so changing the builder afterwards leaves this
     * instance as it was.
     */
    private AnmMonitorQueryCallHistorySystemInfoRequestContinue(final Builder builder)
    {
        super(builder);
        this.identifier = builder.identifier;
        this.cancel = builder.cancel;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public boolean isCancel()
    {
        return cancel;
    }

    @Override
    public PbStore store()
    {
        // A fresh store builder is used on each call, so no store state is shared between calls.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder);
        return storeBuilder.build();
    }

    @Override
    public Builder newBuilder()
    {
        // Edits go to the returned copy. Build it to get a changed instance.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int result = hash;
        if (result == 0)
        {
            // With s from the superclass, the hash is 31 * (31 * s + identifier.hashCode()) +
            // Booleans.hashCode(cancel). Two instances with the same identifier and opposite
            // cancel values differ only through the last term.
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
        else if (!(obj instanceof AnmMonitorQueryCallHistorySystemInfoRequestContinue))
        {
            return false;
        }

        final AnmMonitorQueryCallHistorySystemInfoRequestContinue other = (AnmMonitorQueryCallHistorySystemInfoRequestContinue) obj;
        // Returns early only when both hashes are already cached and differ. Otherwise the
        // comparison falls through to a full field check.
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
        // Renders the stored key-value form, building a new PbStore on each call.
        return store().toString();
    }

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder)
    {
        // Base fields go first, then identifier and cancel are added to the same store builder.
        super.storeImpl(storeBuilder);
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
        storeBuilder.setValueBool(Values.CANCEL.getAddress(), cancel);
    }

    @Override
    protected int hashCodeImpl(final int prime, int result)
    {
        result = super.hashCodeImpl(prime, result);
        // The identifier is non-null, guaranteed by the setIdentifier check and by restore
        // throwing on a missing key.
        result = prime * result + identifier.hashCode();
        result = prime * result + Booleans.hashCode(cancel);
        return result;
    }

    /**
     * Checks the same set of fields that hashCodeImpl uses, which keeps equals and hashCode
     * consistent.
     */
    protected boolean equalsImpl(final AnmMonitorQueryCallHistorySystemInfoRequestContinue other)
    {
        if (!super.equalsImpl(other))
        {
            return false;
        }
        else if (!identifier.equals(other.identifier))
        {
            return false;
        }
        else if (cancel != other.cancel)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public static final class Builder extends AnmMonitorQueryCallHistorySystemInfoRequestData.Builder
    {
        /**
         * Both fields are mandatory parameters here. setIdentifier and setCancel can change them
         * later.
         */
        public static Builder newInstance(final String identifier, final boolean cancel)
        {
            return new Builder(identifier, cancel);
        }

        public static Builder copyOf(final AnmMonitorQueryCallHistorySystemInfoRequestContinue source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");
            // The identifier is read first, so a store missing both keys reports the identifier as
            // the missing address.
            final Builder builder = newInstance(restoreIdentifierImpl(store), restoreCancelImpl(store));
            // Base-class fields are filled into the builder only after both subclass keys have
            // been read.
            restoreImpl(builder, store);
            return builder;
        }

        private static String restoreIdentifierImpl(final PbStore store) throws PbRestorationException
        {
            // getValue reports absence as an empty optional. This method turns that into a
            // missing-address exception naming the identifier key.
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

        private static boolean restoreCancelImpl(final PbStore store) throws PbRestorationException
        {
            // A missing cancel key fails restore instead of defaulting to false.
            final PbOptional<Boolean> cancel = store.getValueBool(Values.CANCEL.getAddress());
            if (!cancel.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(Values.CANCEL.getAddress());
            }
            else
            {
                return cancel.get();
            }
        }

        protected static void restoreImpl(final Builder builder, final PbStore store)
                throws PbRestorationException
        {
            // Only the base fields are restored here. identifier and cancel were already passed to
            // the constructor in restore.
            AnmMonitorQueryCallHistorySystemInfoRequestData.Builder.restoreImpl(builder, store);
        }

        /**
         * Stays non-null from construction on, because both constructors fill it through a checked
         * path.
         */
        private String identifier;

        private boolean cancel;

        private Builder(final String identifier, final boolean cancel)
        {
            super();
            // The constructor goes through the setter so the null check on identifier applies here
            // too.
            setIdentifier(identifier);
            setCancel(cancel);
        }

        private Builder(final AnmMonitorQueryCallHistorySystemInfoRequestContinue source)
        {
            super(source);
            // No null check is repeated, since the source instance already holds a non-null
            // identifier.
            this.identifier = source.identifier;
            this.cancel = source.cancel;
        }

        public String getIdentifier()
        {
            return identifier;
        }

        public Builder setIdentifier(final String identifier)
        {
            // This check is what lets hashCodeImpl and equalsImpl call methods on identifier
            // directly.
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public boolean isCancel()
        {
            return cancel;
        }

        public Builder setCancel(final boolean cancel)
        {
            // Any boolean is accepted, so there is nothing to check.
            this.cancel = cancel;
            return this;
        }

        @Override
        public AnmMonitorQueryCallHistorySystemInfoRequestContinue build()
        {
            // Every call yields a new instance, and the builder stays usable for further builds.
            return new AnmMonitorQueryCallHistorySystemInfoRequestContinue(this);
        }
    }
}
