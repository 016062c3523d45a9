/*
 * Represents one entry of an LDAP search answer, made of a mandatory distinguished name and a
 * table of its attributes, with a Builder and PbStore conversion. Entries are created only through
 * the Builder, which takes the distinguished name up front and defaults the attributes to an empty
 * table, so every built entry has both fields non-null. store writes the name under
 * "distinguishedName", and writes "attributes" only when there are any. restore requires the name
 * and throws PbRestorationException without it, while a missing attributes store leaves the table
 * empty.
 */
package de.galberex.xzwo.ldap.search;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.ldap.LdapAttributeTable;

public final class LdapAnswerEntry {

    public static LdapAnswerEntry restore(
            final PbStore store)
            throws PbRestorationException
    {
        // The missing-name exception propagates from here; LdapAnswerEntryTable.Builder.restore
        // catches it and skips the entry.
        return Builder.restore(store)
                      .build();
    }

    private final String distinguishedName;

    private final LdapAttributeTable attributes;

    /**
     * Cached hash code, where 0 means not yet computed, so a real hash of 0 is recomputed on every
     * call.
     */
    private int hash;

    /**
     * Copies the fields without checking them; the Builder's constructors and setters are what
     * keep them non-null.
     */
    private LdapAnswerEntry(
            final Builder builder)
    {
        super();
        checkNotNull(builder, "builder");
        distinguishedName = builder.distinguishedName;
        attributes = builder.attributes;
    }

    public String getDistinguishedName() {
        return distinguishedName;
    }

    public LdapAttributeTable getAttributes() {
        return attributes;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.DISTINGUISHED_NAME.getAddress(), distinguishedName);
        // Empty attribute tables are not written, and restore falls back to the empty table, so
        // the round trip compares equal.
        if (!attributes.isEmpty()) {
            storeBuilder.setStore(Stores.ATTRIBUTES.getAddress(), attributes.store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + distinguishedName.hashCode();
            result = (prime * result) + attributes.hashCode();
            hash = result;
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

        if (!(obj instanceof LdapAnswerEntry)) {
            return false;
        }

        final LdapAnswerEntry other = (LdapAnswerEntry) obj;
        // Different cached hashes prove inequality; otherwise the name and the attributes are
        // compared.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!distinguishedName.equals(other.distinguishedName)) {
            return false;
        }

        if (!attributes.equals(other.attributes)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance(
                final String distinguishedName)
        {
            return new Builder(distinguishedName);
        }

        public static Builder copyOf(
                final LdapAnswerEntry source)
        {
            return new Builder(source);
        }

        public static Builder restore(
                final PbStore store)
                throws PbRestorationException
        {
            checkNotNull(store, "store");

            final PbOptional<String> distinguishedName = store.getValue(Values.DISTINGUISHED_NAME.getAddress());
            if (!distinguishedName.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.DISTINGUISHED_NAME.getAddress());
            }

            // The name passes through setDistinguishedName, which enforces non-null; an empty
            // string is accepted.
            final Builder builder = newInstance(distinguishedName.get());

            final PbOptional<PbStore> attributesStore = store.getStore(Stores.ATTRIBUTES.getAddress());
            if (attributesStore.isPresent()) {
                // Delegates to the imported LdapAttributeTable type to rebuild the attribute set
                // from the nested store.
                builder.setAttributes(LdapAttributeTable.restore(attributesStore.get()));
            }

            return builder;
        }

        private String distinguishedName;

        private LdapAttributeTable attributes;

        private Builder(
                final String distinguishedName)
        {
            super();
            // Defaults to the empty table so that build never receives null, even when
            // setAttributes is never called.
            attributes = LdapAttributeTable.getEmptyInstance();

            setDistinguishedName(distinguishedName);
        }

        private Builder(
                final LdapAnswerEntry source)
        {
            super();
            checkNotNull(source, "source");
            // Shares the source's name and attribute table; setters on this builder replace those
            // references without touching the source.
            distinguishedName = source.distinguishedName;
            attributes = source.attributes;
        }

        public String getDistinguishedName() {
            return distinguishedName;
        }

        public Builder setDistinguishedName(
                final String distinguishedName)
        {
            checkNotNull(distinguishedName, "distinguishedName");
            this.distinguishedName = distinguishedName;
            return this;
        }

        public LdapAttributeTable getAttributes() {
            return attributes;
        }

        public Builder setAttributes(
                final LdapAttributeTable attributes)
        {
            checkNotNull(attributes, "attributes");
            this.attributes = attributes;
            return this;
        }

        public LdapAnswerEntry build() {
            return new LdapAnswerEntry(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh entry on each call, so the value changes whenever a setter changes
            // the builder.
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

            final Builder other = (Builder) obj;

            // Builders are equal when the entries they would currently build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private enum Values
            implements
            PbStoreField
    {

        DISTINGUISHED_NAME(
                "distinguishedName");

        private final PbStoreAddress address;

        private Values(
                final String address)
        {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores
            implements
            PbStoreField
    {

        ATTRIBUTES(
                "attributes");

        private final PbStoreAddress address;

        private Stores(
                final String address)
        {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
