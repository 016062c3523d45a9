/*
 * Holds the reply to the address and domain names request as an immutable value that converts to
 * and from a PbStore. The request handler fills a Builder from the looked-up stack config and
 * sends Builder.store() as the reply payload. restore reverses that by reading the "address" value
 * and the "domainNames" sub-store at the addresses kept in the two field enums. build copies the
 * builder's two references into final fields, and store, hashCode, equals and toString all work
 * from those fields, with the hash computed once and then kept.
 */
package de.galberex.anfe.network;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameSet;

/**
 * Response of the address and domain names RPC. It holds an optional address and a domain name set
 * that may be empty.
 */
public final class GetAddressAndDomainNamesResponseData
{
    //******************************************************************************************************************
    // Static Area
    //******************************************************************************************************************

    private static final GetAddressAndDomainNamesResponseData DEFAULT_INSTANCE =
        new GetAddressAndDomainNamesResponseData(Builder.newInstance());

    /**
     * Returns one shared instance made from a fresh builder, so it has an empty address and the
     * empty domain set, and its store holds neither field.
     */
    public static GetAddressAndDomainNamesResponseData getDefaultInstance() { return DEFAULT_INSTANCE; }

    /**
     * Lenient restore. An unparseable address is left empty instead of failing, so no checked
     * exception is declared.
     */
    public static GetAddressAndDomainNamesResponseData restore(final PbStore store)
    {
        // Delegates to Builder.restore, so a null store fails its argument check before anything
        // is read.
        return Builder.restore(store).build();
    }


    //******************************************************************************************************************
    // Builder
    //******************************************************************************************************************

    public static final class Builder
    {
        // Static Area

        public static Builder newInstance() { return new Builder(); }

        /**
         * newBuilder uses this, so a copy starts from the source's values and only the fields that
         * change need setting.
         */
        public static Builder copyOf(final GetAddressAndDomainNamesResponseData source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The text at the "address" key goes straight to fromString. Only a present result is
            // applied; otherwise the builder keeps its empty default.
            final PbOptional<InAddress> address = InAddress.fromString(store.getValue(Values.ADDRESS.getAddress()));

            if (address.isPresent())
            {
                // Passes the Optional itself, which is known to be present here, to the Optional
                // overload.
                builder.setAddress(address);
            }

            // Domain names are read as a nested store rather than a value. When it is absent, the
            // builder keeps the empty set default.
            final PbOptional<PbStore> domainNamesStore = store.getStore(Stores.DOMAIN_NAMES.getAddress());

            if (domainNamesStore.isPresent())
            {
                // Any exception from IdnaDomainNameSet.restore is not caught here.
                builder.setDomainNames(IdnaDomainNameSet.restore(domainNamesStore.get()));
            }

            return builder;
        }

        // Class

        private PbOptional<InAddress> address = PbOptional.empty();

        /**
         * With this default and the null check in setDomainNames, the domain set held by a builder
         * or built instance is never null.
         */
        private IdnaDomainNameSet domainNames = IdnaDomainNameSet.getEmptyInstance();

        private Builder()
        {}

        /**
         * Shares the source's address and domain set, relying on their immutability.
         */
        private Builder(final GetAddressAndDomainNamesResponseData source)
        {
            PbArguments.checkNotNull(source, "source");

            this.address = source.address;
            this.domainNames = source.domainNames;
        }

        public PbOptional<InAddress> getAddress() { return this.address; }

        public Builder setAddress(final PbOptional<InAddress> address)
        {
            // The Optional itself must not be null. To clear the address, pass PbOptional.empty()
            // here rather than null.
            PbArguments.checkNotNull(address, "address");

            this.address = address;

            return this;
        }

        public Builder setAddress(final InAddress address)
        {
            // Wraps the value with PbOptional.of, so clearing the address goes through the
            // Optional overload instead.
            return this.setAddress(PbOptional.of(address));
        }

        /**
         * Parses through InAddress.newInstance. Use fromString-based code for lenient parsing.
         */
        public Builder setAddress(final String address)
        {
            return this.setAddress(InAddress.newInstance(address));
        }

        public IdnaDomainNameSet getDomainNames() { return this.domainNames; }

        public Builder setDomainNames(final IdnaDomainNameSet domainNames)
        {
            PbArguments.checkNotNull(domainNames, "domainNames");

            this.domainNames = domainNames;

            return this;
        }

        /**
         * Each call makes a new instance that takes the builder's current references. Setters
         * replace references rather than change them, so instances already built are not affected
         * by later setter calls.
         */
        public GetAddressAndDomainNamesResponseData build()
        {
            return new GetAddressAndDomainNamesResponseData(this);
        }

        /**
         * Builds a new instance each time. Builder hashCode, equals and toString all delegate to
         * the built data.
         */
        public PbStore store() { return this.build().store(); }

        /**
         * This value follows the builder's fields, so a builder must not be changed while it is a
         * key in a hash map or an element of a hash set.
         */
        @Override
        public int hashCode() { return this.build().hashCode(); }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;

            final Builder other = (Builder) obj;

            // Compares two freshly built instances, so two builders are equal exactly when their
            // address Optionals and domain sets are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() { return this.build().toString(); }
    }


    //******************************************************************************************************************
    // Class
    //******************************************************************************************************************

    private enum Values implements PbStoreField
    {
        /**
         * "address" is the store key the value is written under and read back from, so changing it
         * stops stores written with the old key from restoring their address.
         */
        ADDRESS("address");

        private final PbStoreAddress address;

        Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return this.address; }
    }

    private enum Stores implements PbStoreField
    {
        DOMAIN_NAMES("domainNames");

        private final PbStoreAddress address;

        Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return this.address; }
    }

    //******************************************************************************************************************

    private final PbOptional<InAddress> address;

    private final IdnaDomainNameSet domainNames;

    /**
     * Lazily cached hash with 0 as "unset". It is safe to race on because the fields are final.
     */
    private int hash;

    //******************************************************************************************************************

    private GetAddressAndDomainNamesResponseData(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.address = builder.address;
        this.domainNames = builder.domainNames;
    }

    //******************************************************************************************************************
    // Methods
    //******************************************************************************************************************

    public PbOptional<InAddress> getAddress() { return this.address; }

    public IdnaDomainNameSet getDomainNames() { return this.domainNames; }

    //******************************************************************************************************************
    // Store Handling
    //******************************************************************************************************************

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.address.isPresent())
        {
            // The address is written as a plain value, not a sub-store, and restore reads it back
            // through InAddress.fromString.
            storeBuilder.setValue(Values.ADDRESS.getAddress(), this.address.get());
        }

        // An empty domain set is omitted. Restore then falls back to the empty instance, so store
        // and restore round-trip.
        if (!this.domainNames.isEmpty())
        {
            storeBuilder.setStore(Stores.DOMAIN_NAMES.getAddress(), this.domainNames.store());
        }

        return storeBuilder.build();
    }

    //******************************************************************************************************************
    // Methods
    //******************************************************************************************************************

    public Builder newBuilder() { return Builder.copyOf(this); }

    @Override
    public int hashCode()
    {
        int result = this.hash;

        // Zero marks an uncomputed hash. A real hash of zero is therefore recomputed on every
        // call, which costs time but stays correct.
        if (result == 0)
        {
            final int prime = 31;

            result = 1;

            // The result is 31 * (31 + addressHash) + domainsHash. For example, an address hash of
            // 5 and a domain hash of 7 give 31 * 36 + 7 = 1123.
            result = prime * result + this.address.hashCode();
            result = prime * result + this.domainNames.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof GetAddressAndDomainNamesResponseData)) return false;

        final GetAddressAndDomainNamesResponseData other = (GetAddressAndDomainNamesResponseData) obj;

        // Different cached hashes prove inequality. When either hash is uncached, the full field
        // comparison decides.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;

        // The cached hash check above can only rule equality out. Equal or uncached hashes still
        // reach these field comparisons.
        if (!this.address.equals(other.address)) return false;
        if (!this.domainNames.equals(other.domainNames)) return false;

        return true;
    }

    /**
     * Renders the store form, so each call builds a new PbStore, and the text leaves out an absent
     * address and an empty domain set.
     */
    @Override
    public String toString() { return this.store().toString(); }
}
