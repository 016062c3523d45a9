/*
 * Models the local account of a custom user as an immutable value built through its Builder, and
 * converts it to and from a PbStore. The store holds a "name" value plus "password" and
 * "obsoletePasswords" sub-stores. Restore requires only a valid name; a missing sub-store leaves
 * the builder default, either the default password record or the empty obsolete list. equals and
 * hashCode cover all three fields, and the hash is cached lazily. Builder keeps only these fields,
 * and its store, equals, hashCode and toString all go through build.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable local account of a custom user: the local user name, the current password record and
 * the former passwords that may not be used again.
 */
public final class LocalUser {

    /**
     * @throws PbRestorationException If the store holds no valid local user name.
     */
    public static LocalUser restore(PbStore store) throws PbRestorationException
    {
        // Reads the fields into a Builder and builds it; any restoration error comes from
        // Builder.restore.
        return Builder.restore(store).build();
    }

    private LocalUser(Builder builder)
    {
        // Fields are copied straight from the builder, whose constructors and setters reject null,
        // so none of them is null here.
        PbArguments.checkNotNull(builder, "builder");
        name = builder.name;
        password = builder.password;
        obsoletePasswords = builder.obsoletePasswords;
    }

    public LocalUserName getName() { return name; }

    public PasswordRecord getPassword() { return password; }

    public ObsoletePasswordList getObsoletePasswords() { return obsoletePasswords; }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The name is written as its string. Restore parses it again with
        // LocalUserName.fromString, so a stored name that is empty or contains a backslash fails
        // restoration.
        storeBuilder.setValue(Values.NAME.getAddress(), name.toString());
        storeBuilder.setStore(Stores.PASSWORD.getAddress(), password.store());
        // An empty list writes nothing; restore then keeps the empty default.
        if (!obsoletePasswords.isEmpty())
            storeBuilder.setStore(Stores.OBSOLETE_PASSWORDS.getAddress(), obsoletePasswords.store());
        return storeBuilder.build();
    }

    /**
     * The new builder starts with this user's three fields.
     */
    public Builder newBuilder() { return Builder.copyOf(this); }

    @Override
    public int hashCode()
    {
        // A hash of 0 means not yet computed. An account whose real hash is 0 just recomputes it
        // on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + name.hashCode();
            result = prime * result + password.hashCode();
            result = prime * result + obsoletePasswords.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof LocalUser))
            return false;
        final LocalUser other = (LocalUser) obj;
        // Cached hashes are compared only when both are computed; different values prove
        // inequality without comparing the fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        return name.equals(other.name)
                && password.equals(other.password)
                && obsoletePasswords.equals(other.obsoletePasswords);
    }

    @Override
    public String toString() { return store().toString(); }

    // =================================================================================================================

    public static final class Builder {

        public static Builder newInstance(LocalUserName name) { return new Builder(name); }

        public static Builder copyOf(LocalUser source) { return new Builder(source); }

        /**
         * Absent or unreadable password data keep the defaults; only the name is required.
         */
        public static Builder restore(PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");
            // A missing name, or one that LocalUserName rejects, fails restoration with a
            // missing-address error for "name".
            final PbOptional<LocalUserName> name = LocalUserName.fromString(store.getValue(Values.NAME.getAddress()));
            if (!name.isPresent())
                throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
            final Builder builder = Builder.newInstance(name.get());
            {
                final PbOptional<PbStore> passwordStore = store.getStore(Stores.PASSWORD.getAddress());
                // An absent password sub-store leaves the default password record from the
                // constructor.
                if (passwordStore.isPresent())
                    builder.setPassword(PasswordRecord.restore(passwordStore.get()));
            }
            {
                final PbOptional<PbStore> obsoletePasswordsStore = store.getStore(Stores.OBSOLETE_PASSWORDS.getAddress());
                // An absent obsoletePasswords sub-store leaves the empty list, which matches store
                // writing nothing for an empty list.
                if (obsoletePasswordsStore.isPresent())
                    builder.setObsoletePasswords(ObsoletePasswordList.restore(obsoletePasswordsStore.get()));
            }
            return builder;
        }

        private LocalUserName name;
        private PasswordRecord password;
        private ObsoletePasswordList obsoletePasswords;

        private Builder(LocalUserName name)
        {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            // A new account starts with the default password record and no obsolete passwords.
            this.password = PasswordRecord.getDefaultInstance();
            this.obsoletePasswords = ObsoletePasswordList.getEmptyInstance();
        }

        private Builder(LocalUser source)
        {
            PbArguments.checkNotNull(source, "source");
            this.name = source.name;
            // The copy shares the source's field objects, so later setters replace fields without
            // affecting the source.
            this.password = source.password;
            this.obsoletePasswords = source.obsoletePasswords;
        }

        public LocalUserName getName() { return name; }

        public Builder setName(LocalUserName name)
        {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        public PasswordRecord getPassword() { return password; }

        public Builder setPassword(PasswordRecord password)
        {
            PbArguments.checkNotNull(password, "password");
            this.password = password;
            return this;
        }

        public ObsoletePasswordList getObsoletePasswords() { return obsoletePasswords; }

        public Builder setObsoletePasswords(ObsoletePasswordList obsoletePasswords)
        {
            PbArguments.checkNotNull(obsoletePasswords, "obsoletePasswords");
            this.obsoletePasswords = obsoletePasswords;
            return this;
        }

        /**
         * Each call creates a new LocalUser from the current fields.
         */
        public LocalUser build() { return new LocalUser(this); }

        public PbStore store() { return build().store(); }

        /**
         * Because this builds from the current fields, a builder's hash changes whenever a setter
         * is called.
         */
        @Override
        public int hashCode() { return build().hashCode(); }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            return build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() { return build().toString(); }
    }

    // =================================================================================================================

    private enum Values implements PbStoreField {
        /**
         * The only plain value in the store: the name string under the "name" address.
         */
        NAME("name");

        private final PbStoreAddress address;

        Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return address; }
    }

    /**
     * Nested stores for the current password record and the former passwords.
     */
    private enum Stores implements PbStoreField {
        PASSWORD("password"),
        OBSOLETE_PASSWORDS("obsoletePasswords");

        private final PbStoreAddress address;

        Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return address; }
    }

    private final LocalUserName name;
    private final PasswordRecord password;
    private final ObsoletePasswordList obsoletePasswords;

    /**
     * Stays 0 until the first hashCode call caches the result.
     */
    private int hash;
}
