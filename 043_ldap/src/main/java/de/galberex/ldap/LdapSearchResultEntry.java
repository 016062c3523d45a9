/*
 * Holds one LDAP search result entry as an immutable pair of a distinguished name and an attribute
 * table. Instances are made through the nested Builder, which starts from empty defaults, copies
 * an existing entry, or restores fields from a PbStore; build hands the builder's fields to the
 * private constructor. store writes the name as an RFC 2253 string under "name" and the table as a
 * nested store under "attributes", and restore reads the same two addresses back, so both sides
 * must stay in step. Equality, hashing and text form depend only on those two fields.
 */
package de.galberex.ldap;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.cry.auth.X500Name;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class LdapSearchResultEntry
{
    /**
     * The default instance carries the empty name and empty attribute table that the no-argument
     * Builder starts with.
     */
    public static LdapSearchResultEntry getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * A field is set only when the store yields a value for it; otherwise the builder's empty
     * default is kept.
     */
    public static LdapSearchResultEntry restore(PbStore store)
    {
        return LdapSearchResultEntry.Builder.restore(store).build();
    }

    private LdapSearchResultEntry(LdapSearchResultEntry.Builder builder)
    {
        checkNotNull(builder, "builder");

        name = builder.name;
        attributes = builder.attributes;
    }

    public X500Name getName()
    {
        return name;
    }

    public LdapAttributeTable getAttributes()
    {
        return attributes;
    }

    /**
     * The name goes out in RFC 2253 text form, which Builder.restore parses back with
     * X500Name.fromString; the attribute table is written as its own nested store.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(LdapSearchResultEntry.Values.NAME.getAddress(), name.toRfc2253String());
        storeBuilder.setStore(LdapSearchResultEntry.Stores.ATTRIBUTES.getAddress(), attributes.store());

        return storeBuilder.build();
    }

    public LdapSearchResultEntry.Builder newBuilder()
    {
        return LdapSearchResultEntry.Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // The hash is cached in a field where zero means not yet computed, so an entry whose real
        // hash is zero recomputes it on every call. Because both fields are final, threads that
        // race here compute and write the same value.
        int result = hash;

        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + name.hashCode();
            result = prime * result + attributes.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof LdapSearchResultEntry))
        {
            return false;
        }

        final LdapSearchResultEntry other = (LdapSearchResultEntry) obj;

        // NOTE: For better performance the hash is first compared if both hash
        // codes are computed already.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
        {
            return false;
        }

        if (!name.equals(other.name))
        {
            return false;
        }

        if (!attributes.equals(other.attributes))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // The text form is the store's text form, so it shows exactly the fields that store
        // writes.
        return store().toString();
    }

    private static final LdapSearchResultEntry DEFAULT_INSTANCE = new LdapSearchResultEntry(LdapSearchResultEntry.Builder.newInstance());

    private final X500Name name;
    private final LdapAttributeTable attributes;

    /**
     * Filled lazily by hashCode and compared early in equals only when both sides are non-zero.
     */
    private int hash;

    public static final class Builder
    {
        public static LdapSearchResultEntry.Builder newInstance()
        {
            return new LdapSearchResultEntry.Builder();
        }

        public static LdapSearchResultEntry.Builder copyOf(LdapSearchResultEntry source)
        {
            return new LdapSearchResultEntry.Builder(source);
        }

        /**
         * Returns a builder rather than an entry, so callers can change fields before calling
         * build.
         */
        public static LdapSearchResultEntry.Builder restore(PbStore store)
        {
            checkNotNull(store, "store");

            final LdapSearchResultEntry.Builder builder = newInstance();

            final PbOptional<X500Name> name = X500Name.fromString(store.getValue(LdapSearchResultEntry.Values.NAME.getAddress()));
            if (name.isPresent())
            {
                builder.setName(name.get());
            }

            final PbOptional<PbStore> attributesStore = store.getStore(LdapSearchResultEntry.Stores.ATTRIBUTES.getAddress());
            if (attributesStore.isPresent())
            {
                builder.setAttributes(LdapAttributeTable.restore(attributesStore.get()));
            }

            return builder;
        }

        /**
         * Both fields start as empty instances and the setters reject null, so build never passes
         * a null field to the entry.
         */
        private Builder()
        {
            name = X500Name.getEmptyInstance();
            attributes = LdapAttributeTable.getEmptyInstance();
        }

        /**
         * Only references are copied, so the builder and the source entry share the same name and
         * table objects.
         */
        private Builder(LdapSearchResultEntry source)
        {
            checkNotNull(source, "source");

            name = source.name;
            attributes = source.attributes;
        }

        public X500Name getName()
        {
            return name;
        }

        public LdapSearchResultEntry.Builder setName(X500Name name)
        {
            checkNotNull(name, "name");

            this.name = name;

            return this;
        }

        public LdapAttributeTable getAttributes()
        {
            return attributes;
        }

        public LdapSearchResultEntry.Builder setAttributes(LdapAttributeTable attributes)
        {
            checkNotNull(attributes, "attributes");

            this.attributes = attributes;

            return this;
        }

        public LdapSearchResultEntry build()
        {
            return new LdapSearchResultEntry(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        /**
         * Each call builds a fresh entry, costing one allocation. Two builders are equal exactly
         * when the entries they would build are equal. The result changes as setters run, so a
         * builder kept in a hash-based collection must not be changed.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }

            if (!(obj instanceof LdapSearchResultEntry.Builder))
            {
                return false;
            }

            final LdapSearchResultEntry.Builder other = (LdapSearchResultEntry.Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

        private X500Name name;
        private LdapAttributeTable attributes;
    }

    /**
     * These address strings are the keys inside stored data. Renaming one leaves stores written
     * under the old name unreadable for that field.
     */
    private enum Values implements PbStoreField
    {
        NAME("name");

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

        private Values(String address)
        {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }

    /**
     * Holds the address of the nested store, kept apart from Values, whose addresses are read as
     * plain strings.
     */
    private enum Stores implements PbStoreField
    {
        ATTRIBUTES("attributes");

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

        private Stores(String address)
        {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }
}
