package de.galberex.xzwo.usrdb.telsipreg;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchList;
import de.galberex.xzwo.usrdb.UsrdbMarker;
import de.galberex.xzwo.usrdb.tel.UsrdbTelAddressList;

/**
 * UsrdbTelsipregRecord.
 * 
 */
public class UsrdbTelsipregRecord
{
    /**
     * Default instance.
     */
    private static final UsrdbTelsipregRecord DEFAULT_INSTANCE = new UsrdbTelsipregRecord(Builder.newInstance());

    /**
     * Gets the default instance.
     * 
     * @return The default instance. Never {@code null}.
     */
    public static UsrdbTelsipregRecord getDefaultInstance()
    {
        // The default has empty addresses, an always-matching AOR match and no matches, as set by
        // the builder field defaults.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the record using the provided store.
     * 
     * @param store
     *            The store. Must not be {@code null}.
     * @param usrdbMarker
     *            The usrdb marker. Must not be {@code null}.
     * 
     * @return Never {@code null}.
     */
    public static UsrdbTelsipregRecord restore( final PbStore store, final UsrdbMarker usrdbMarker )
    {
        // Substores that are absent keep those defaults. A store with nothing in it restores to an
        // object equal to the default instance.
        return Builder.restore(store, usrdbMarker).build();
    }

    /**
     * UsrdbTelAddressList.
     */
    private final UsrdbTelAddressList addresses;

    /**
     * Address of record match.
     */
    private final TelMatch aorMatch;

    /**
     * List of matches.
     */
    private final TelMatchList matches;

    /**
     * Pre-computed hash code.
     */
    private int hash;

    /**
     * Constructor.
     * 
     * @param builder
     *            The builder. Must not be {@code null}.
     */
    private UsrdbTelsipregRecord( final Builder builder )
    {
        PbArguments.checkNotNull(builder, "builder");

        // All three fields come from builder fields that are initialized non-null and guarded by
        // the setters, so they are never null here.
        this.addresses = builder.addresses;
        this.aorMatch = builder.aorMatch;
        this.matches = builder.matches;
    }

    /**
     * Gets the addresses list.
     * 
     * @return The addresses list. Never {@code null}.
     */
    public UsrdbTelAddressList getAddresses()
    {
        return this.addresses;
    }

    /**
     * Gets a match for an address of record.
     * 
     * @return A match to check an address of record. Never {@code null}.
     */
    public TelMatch getAorMatch()
    {
        return this.aorMatch;
    }

    /**
     * Gets matches.
     * 
     * @return The matches. Never {@code null}.
     */
    public TelMatchList getMatches()
    {
        return this.matches;
    }

    /**
     * Generates a store.
     * 
     * @return The store. Never {@code null}.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // All three substores are always written, defaults included. A restored record therefore
        // gets its values from the store rather than falling back to builder defaults.
        storeBuilder.setStore(Stores.ADDRESSES.getAddress(), this.addresses.store());
        storeBuilder.setStore(Stores.AOR_MATCH.getAddress(), this.aorMatch.store());
        storeBuilder.setStore(Stores.MATCHES.getAddress(), this.matches.store());

        return storeBuilder.build();
    }

    /**
     * Creates a new builder prefilled with the properties of this object.
     * 
     * @return The new builder. Never {@code null}.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Computes hash value.
     * 
     * @return The hash value of this instance.
     */
    @Override
    public int hashCode()
    {
        // Zero marks the hash as not computed. A genuine zero is recomputed on every call without
        // changing the result.
        int result = this.hash;

        if ( result == 0 )
        {
            final int prime = 31;
            result = 1;
            result = prime * result + this.addresses.hashCode();
            result = prime * result + this.aorMatch.hashCode();
            result = prime * result + this.matches.hashCode();
            this.hash = result;
        }

        return result;
    }

    /**
     * @param obj
     *            The object to compare. May be {@code null}.
     * 
     * @return {@code true} if {@code obj} is equal to this instance. {@code false} otherwise.
     */
    @Override
    public boolean equals( final Object obj )
    {
        if ( this == obj )
        {
            return true;
        }

        if ( !(obj instanceof UsrdbTelsipregRecord) )
        {
            return false;
        }

        final UsrdbTelsipregRecord other = (UsrdbTelsipregRecord) obj;

        // The cached-hash shortcut is used only when both hashes are nonzero. A mismatch proves
        // the objects are unequal.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash )
        {
            return false;
        }

        // Field order in the comparison does not affect the result, only how soon a mismatch is
        // found.
        if ( !this.addresses.equals(other.addresses) )
        {
            return false;
        }

        if ( !this.aorMatch.equals(other.aorMatch) )
        {
            return false;
        }

        if ( !this.matches.equals(other.matches) )
        {
            return false;
        }

        return true;
    }

    /**
     * Generates a store in string format.
     * 
     * @return The store in string format. Never {@code null}.
     */
    @Override
    public String toString()
    {
        // The printed form includes every substore, because store() always writes all three.
        return this.store().toString();
    }

    /**
     * Builder for UsrdbTelsipregRecord.
     * 
     */
    public static final class Builder
    {
        /**
         * Creates a new builder.
         * 
         * @return The new builder. Never {@code null}.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Creates a new builder from existing instance.
         * 
         * @param source
         *            The source instance. Must not be {@code null}.
         * 
         * @return The new builder. Never {@code null}.
         */
        public static Builder copyOf( final UsrdbTelsipregRecord source )
        {
            return new Builder(source);
        }

        /**
         * Restores the record using the provided store.
         * 
         * @param store
         *            The store. Must not be {@code null}.
         * @param usrdbMarker
         *            The usrdb marker. Must not be {@code null}.
         * 
         * @return Never {@code null}.
         */
        public static Builder restore( final PbStore store, final UsrdbMarker usrdbMarker )
        {
            // The marker is used only for the addresses. TelMatch and TelMatchList are restored
            // without it.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<PbStore> oAddressesStore = store.getStore(Stores.ADDRESSES.getAddress());

            if ( oAddressesStore.isPresent() )
            {
                // A missing addresses substore keeps the empty list.
                builder.setAddresses(UsrdbTelAddressList.restore(oAddressesStore.get(), usrdbMarker));
            }

            final PbOptional<PbStore> oAorMatchStore = store.getStore(Stores.AOR_MATCH.getAddress());

            if ( oAorMatchStore.isPresent() )
            {
                // A missing AOR match substore keeps the always-match default rather than leaving
                // the field unset.
                builder.setAorMatch(TelMatch.restore(oAorMatchStore.get()));
            }

            final PbOptional<PbStore> oMatchesStore = store.getStore(Stores.MATCHES.getAddress());

            if ( oMatchesStore.isPresent() )
            {
                // A missing matches substore keeps the empty list.
                builder.setMatches(TelMatchList.restore(oMatchesStore.get()));
            }

            return builder;
        }

        /**
         * UsrdbTelAddressList.
         */
        private UsrdbTelAddressList addresses = UsrdbTelAddressList.getEmptyInstance();

        /**
         * Address of record match.
         */
        private TelMatch aorMatch = TelMatch.getMatchAlwaysInstance();

        /**
         * TelMatchList.
         */
        private TelMatchList matches = TelMatchList.getEmptyInstance();

        /**
         * Constructor.
         */
        private Builder()
        {
        }

        /**
         * Constructor using a source instance.
         * 
         * @param source
         *            The source instance. Must not be {@code null}.
         */
        private Builder( final UsrdbTelsipregRecord source )
        {
            PbArguments.checkNotNull(source, "source");

            // References are shared with the source, which is never modified by this builder.
            this.addresses = source.addresses;
            this.aorMatch = source.aorMatch;
            this.matches = source.matches;
        }

        /**
         * Gets the addresses list.
         * 
         * @return The addresses list. Never {@code null}.
         */
        public UsrdbTelAddressList getAddresses()
        {
            return this.addresses;
        }

        /**
         * Sets the adresses list.
         * 
         * @param value
         *            The new addresses list. Must not be {@code null}.
         * 
         * @return The builder to use for chaining. Never {@code null}.
         */
        public Builder setAddresses( final UsrdbTelAddressList value )
        {
            // Null is rejected. Pass the empty list from UsrdbTelAddressList.getEmptyInstance to
            // clear the addresses.
            PbArguments.checkNotNull(value, "addresses");
            this.addresses = value;

            return this;
        }

        /**
         * Gets a match for an address of record.
         * 
         * @return A match to check an address of record. Never {@code null}.
         */
        public TelMatch getAorMatch()
        {
            return this.aorMatch;
        }

        /**
         * Sets a match to check for an address of record.
         * 
         * @param value
         *            The new match to use. Must not be {@code null}.
         * 
         * @return The builder to use for chaining. Never {@code null}.
         */
        public Builder setAorMatch( final TelMatch value )
        {
            // Null is rejected. TelMatch.getMatchAlwaysInstance restores the default.
            PbArguments.checkNotNull(value, "aorMatch");
            this.aorMatch = value;

            return this;
        }

        /**
         * Gets the matches.
         * 
         * @return The matches. Never {@code null}.
         */
        public TelMatchList getMatches()
        {
            return this.matches;
        }

        /**
         * Sets the matches.
         * 
         * @param value
         *            The matches list. Must not be {@code null}.
         * 
         * @return The builder to use for chaining. Never {@code null}.
         */
        public Builder setMatches( final TelMatchList value )
        {
            // Null is rejected. TelMatchList.getEmptyInstance restores the default.
            PbArguments.checkNotNull(value, "matches");
            this.matches = value;

            return this;
        }

        /**
         * Creates a new instance using the property values of this builder.
         * 
         * @return A new instance. Never {@code null}.
         */
        public UsrdbTelsipregRecord build()
        {
            return new UsrdbTelsipregRecord(this);
        }

        /**
         * Generates a store.
         * 
         * @return The store. Never {@code null}.
         */
        public PbStore store()
        {
            return this.build().store();
        }

        /**
         * Computes hash value.
         * 
         * @return The hash value of this instance.
         */
        @Override
        public int hashCode()
        {
            // Builds a throwaway instance on every call, so the result follows the current builder
            // state.
            return this.build().hashCode();
        }

        /**
         * @param obj
         *            The object to compare. May be {@code null}.
         * 
         * @return {@code true} if {@code obj} is equal to this instance. {@code false} otherwise.
         */
        @Override
        public boolean equals( final Object obj )
        {
            if ( this == obj )
            {
                return true;
            }

            if ( !(obj instanceof Builder) )
            {
                return false;
            }

            final Builder other = (Builder) obj;

            // Equality is defined by the built objects, so it changes whenever a setter changes
            // the builder state.
            return this.build().equals(other.build());
        }

        /**
         * Generates a store in string format.
         * 
         * @return The store in string format. Never {@code null}.
         */
        @Override
        public String toString()
        {
            return this.build().toString();
        }
    }

    /**
     * Stores.
     * 
     */
    private static enum Stores implements PbStoreField
    {
        /**
         * Addresses value.
         */
        ADDRESSES("addresses"),

        /**
         * AOR match value.
         */
        AOR_MATCH("aorMatch"),

        /**
         * Matches value.
         */
        MATCHES("matches");

        /**
         * Store address.
         */
        private final PbStoreAddress address;

        /**
         * Constructor.
         * 
         * @param address
         *            The store address. Must not be {@code null}.
         */
        private Stores( final String address )
        {
            // These names are the persisted substore addresses. Renaming one breaks restoring
            // records that were stored earlier.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Gets the store address.
         * 
         * @return The store address. Never {@code null}.
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }
}
