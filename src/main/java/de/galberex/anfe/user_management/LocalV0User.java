/*
 * Holds a local account in its V0 form as an immutable name and Base64 password digest. A mutable
 * Builder is used to create, copy and restore it. store writes both fields under the addresses of
 * the Values enum, and Builder.restore reads them back. A missing name makes restoration fail,
 * while a missing digest keeps the Builder's empty default. Password checks are handed to
 * PasswordRecord.fromLocalV0, so this class never compares the digest itself.
 */
package de.galberex.anfe.user_management;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable local account in the first (V0) form: the user name and the MD5 account database realm
 * digest of the password, salted with the user name. A V0 account is upgraded to a
 * {@link LocalUser} when its password is changed and its name is a valid {@link LocalUserName}.
 */
public final class LocalV0User {

    /**
     * @throws PbRestorationException If the store holds no user name.
     */
    public static LocalV0User restore(PbStore store) throws PbRestorationException
    {
        // Builder.restore does all the field checks; build only freezes what it read.
        return Builder.restore(store).build();
    }

    private LocalV0User(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        // Copies the builder's fields, so changing the builder afterwards does not affect this
        // account.
        name = builder.name;
        passwordDigestBase64 = builder.passwordDigestBase64;
    }

    public String getName() { return name; }

    public String getPasswordDigestBase64() { return passwordDigestBase64; }

    /**
     * Returns whether the given password matches the stored digest.
     */
    @GwtIncompatible // JNI
    public boolean verifyPassword(String password)
    {
        PbArguments.checkNotNull(password, "password");
        // Builds a PasswordRecord from this account on each call and lets that record do the
        // comparison.
        return PasswordRecord.fromLocalV0(this).verifyPassword(password);
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.NAME.getAddress(), name);
        // The digest is written even when it is the empty default, so restoring the store gives an
        // equal account.
        storeBuilder.setValue(Values.PASSWORD_DIGEST_BASE64.getAddress(), passwordDigestBase64);
        return storeBuilder.build();
    }

    public Builder newBuilder() { return Builder.copyOf(this); }

    @Override
    public int hashCode()
    {
        // Combines the same two fields that equals compares, so equal accounts get equal hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + name.hashCode();
        result = prime * result + passwordDigestBase64.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (!(obj instanceof LocalV0User))
            return false;
        final LocalV0User other = (LocalV0User) obj;
        return name.equals(other.name) && passwordDigestBase64.equals(other.passwordDigestBase64);
    }

    /**
     * Leaves the digest out.
     */
    @Override
    public String toString() { return "LocalV0User[name=" + name + "]"; }

    // =================================================================================================================

    public static final class Builder {

        public static Builder newInstance(String name) { return new Builder(name); }

        public static Builder copyOf(LocalV0User source) { return new Builder(source); }

        public static Builder restore(PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");
            // The name is required, and the exception reports the address that was missing.
            final PbOptional<String> name = store.getValue(Values.NAME.getAddress());
            if (!name.isPresent())
                throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
            final Builder builder = Builder.newInstance(name.get());
            final PbOptional<String> passwordDigestBase64 = store.getValue(Values.PASSWORD_DIGEST_BASE64.getAddress());
            // Without a stored digest, the empty string set by the constructor stays in place.
            if (passwordDigestBase64.isPresent())
                builder.setPasswordDigestBase64(passwordDigestBase64.get());
            return builder;
        }

        private String name;
        private String passwordDigestBase64;

        private Builder(String name)
        {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            // Starts with an empty digest instead of null. Together with the null checks in the
            // setters, this means build, store, hashCode and equals never meet a null field.
            this.passwordDigestBase64 = "";
        }

        private Builder(LocalV0User source)
        {
            PbArguments.checkNotNull(source, "source");
            this.name = source.name;
            this.passwordDigestBase64 = source.passwordDigestBase64;
        }

        public String getName() { return name; }

        public Builder setName(String name)
        {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        public String getPasswordDigestBase64() { return passwordDigestBase64; }

        public Builder setPasswordDigestBase64(String passwordDigestBase64)
        {
            PbArguments.checkNotNull(passwordDigestBase64, "passwordDigestBase64");
            this.passwordDigestBase64 = passwordDigestBase64;
            return this;
        }

        public LocalV0User build() { return new LocalV0User(this); }

        public PbStore store() { return build().store(); }

        /**
         * Builds a new snapshot on each call, so the hash follows the builder's current state. A
         * builder used as a hash key must not be changed afterwards.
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
            // Two builders are equal when the accounts they would build are equal.
            return build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() { return build().toString(); }
    }

    // =================================================================================================================

    private enum Values implements PbStoreField {
        /**
         * Each string is the store address of its field. If one is changed, values saved under the
         * old address are no longer found on restore.
         */
        NAME("name"),
        PASSWORD_DIGEST_BASE64("passwordDigestBase64");

        private final PbStoreAddress address;

        Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return address; }
    }

    private final String name;
    private final String passwordDigestBase64;
}
