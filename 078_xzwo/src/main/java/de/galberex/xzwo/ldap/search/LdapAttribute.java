/*
 * Holds one LDAP attribute as an immutable name plus its string values, and converts it to and
 * from a PbStore. store writes the name under the "attribute" address, and writes a nested
 * "values" store only when values exist. restore reads the same addresses back and treats a
 * missing values store as an empty list, so store followed by restore yields an equal attribute.
 * Equality and the lazily cached hash both use the name and the values, and the private Values and
 * Stores enums hold the addresses used in both directions.
 */
package de.galberex.xzwo.ldap.search;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;

public final class LdapAttribute {

    /**
     * Shared instance with an empty name and no values; restore returns it for exactly that
     * content instead of allocating a new object.
     */
    private static final LdapAttribute EMPTY_INSTANCE = new LdapAttribute("",
                                                                          PbStringList.getEmptyInstance());

    public static LdapAttribute getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static LdapAttribute restore(
            final PbStore store)
            throws PbRestorationException
    {
        checkNotNull(store, "store");

        // The name is mandatory and an empty string still counts as present;
        // LdapAttributeTable.Builder.restore catches the exception thrown below and skips that
        // sub-store.
        final PbOptional<String> name = store.getValue(Values.ATTRIBUTE.getAddress());
        if (!name.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.ATTRIBUTE.getAddress());
        }

        // Starts empty because store leaves out the values sub-store whenever the list is empty.
        PbStringList values = PbStringList.getEmptyInstance();
        final PbOptional<PbStore> valuesStore = store.getStore(Stores.VALUES.getAddress());
        if (valuesStore.isPresent()) {
            values = PbStringList.restore(valuesStore.get());
        }

        if (name.get()
                .isEmpty() && values.isEmpty())
        {
            return getEmptyInstance();
        }

        return new LdapAttribute(name.get(),
                                 values);
    }

    private final String name;

    private final PbStringList values;

    /**
     * Cached hash code, where 0 means not yet computed; an attribute whose real hash is 0
     * therefore recomputes it on every call.
     */
    private int hash;

    private LdapAttribute(
            final String name,
            final PbStringList values)
    {
        super();

        checkNotNull(name, "name");
        checkNotNull(values, "values");

        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public PbStringList getValues() {
        return values;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.ATTRIBUTE.getAddress(), name);
        // Empty value lists are not written; restore reads the missing store back as an empty
        // list, so both forms compare equal.
        if (!values.isEmpty()) {
            storeBuilder.setStore(Stores.VALUES.getAddress(), values.store());
        }
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + name.hashCode();
            result = (prime * result) + values.hashCode();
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

        if (!(obj instanceof LdapAttribute)) {
            return false;
        }

        final LdapAttribute other = (LdapAttribute) obj;
        // Shortcut only when both hashes are already cached: differing cached hashes prove
        // inequality, while uncomputed or equal ones fall through to the field comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!name.equals(other.name)) {
            return false;
        }

        if (!values.equals(other.values)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form, so the text shows the same addresses that store writes.
        return store().toString();
    }

    private enum Values
            implements
            PbStoreField
    {

        ATTRIBUTE(
                "attribute");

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

        VALUES(
                "values");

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
