/*
 * Holds a local user's name, password and enabled flag as one value and converts it to and from a
 * PbStore. store writes the name as text under "name", the password as a nested store under
 * "password" and the flag under "enabled", and Builder.restore reads the same three addresses
 * back. The static restore then builds the result. newBuilder copies an instance into a Builder,
 * so a changed copy can be built while the original is left as it is. hashCode is cached in a
 * field, and equals uses both cached values as a quick mismatch test before comparing fields.
 */
package de.galberex.usr.local;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Immutable credentials of a user at the local authentication backend: the local user name, the
 * stored password and whether the credentials may be used. Instances are built only through
 * Builder.
 */
public final class UsrLocalCredentials implements PbToStoreConvertible {

    /**
     * The name is required, so a store without a valid name fails; a missing password or enabled
     * flag keeps the Builder default.
     */
    public static UsrLocalCredentials restore(final PbStore store, final PbRestoreOptions options)
            throws PbRestorationException {
        // Delegating to Builder.restore keeps the required-name check and the password and flag
        // defaults in one place, and any PbRestorationException propagates unchanged.
        return Builder.restore(store, options).build();
    }

    /**
     * Never null: the Builder constructor and setName both reject null.
     */
    private final UsrLocalUserName name;
    /**
     * Never null: the Builder starts from UsrLocalPassword.getDefaultInstance() and setPassword
     * rejects null.
     */
    private final UsrLocalPassword password;
    private final boolean enabled;

    // lazily computed hash code, 0 while not yet computed
    private int hash;

    /**
     * Copies the builder's current field values, so setting fields on the builder after build does
     * not change this instance.
     */
    private UsrLocalCredentials(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.name = builder.name;
        this.password = builder.password;
        this.enabled = builder.enabled;
    }

    public UsrLocalUserName getName() {
        return this.name;
    }

    public UsrLocalPassword getPassword() {
        return this.password;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");

        final PbStore.Builder builder = PbStore.Builder.newInstance();
        // The name is stored as its text form; Builder.restore parses it back with
        // UsrLocalUserName.fromString, which rejects an empty name or one containing a backslash.
        builder.setValue(Values.NAME.getAddress(), this.name.toString());
        builder.setStore(Stores.PASSWORD.getAddress(), this.password.store());
        builder.setValueBool(Values.ENABLED.getAddress(), this.enabled);
        return builder.build();
    }

    /**
     * Because fields are final, changing credentials means building a new instance from this
     * preset builder; this instance stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // Two threads may both compute the hash, but they store the same value derived from final
        // fields; a computed result of 0 is simply recomputed on each call.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.name.hashCode();
            result = prime * result + this.password.hashCode();
            result = prime * result + Boolean.hashCode(this.enabled);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrLocalCredentials)) {
            return false;
        }
        final UsrLocalCredentials other = (UsrLocalCredentials) obj;
        // The hashes are compared only when both are cached, because 0 means not yet computed;
        // equal instances have equal hashes, so differing cached hashes prove inequality without
        // comparing fields.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        return this.name.equals(other.name)
            && this.password.equals(other.password)
            && this.enabled == other.enabled;
    }

    /**
     * The text form leaves out the password, so digests and salts stay out of traces.
     */
    @Override
    public String toString() {
        return "name=" + this.name + ", enabled=" + this.enabled;
    }

    /**
     * Mutable and without synchronization; the name is required from the start, the password
     * defaults to UsrLocalPassword.getDefaultInstance() and enabled defaults to true.
     */
    public static final class Builder {
        public static Builder newInstance(final UsrLocalUserName name) {
            return new Builder(name);
        }

        /**
         * The new builder refers to the same name and password objects as the source.
         */
        public static Builder copyOf(final UsrLocalCredentials source) {
            PbArguments.checkNotNull(source, "source");
            return new Builder(source.name)
                .setPassword(source.password)
                .setEnabled(source.enabled);
        }

        /**
         * An absent name fails with a missing-address exception, and an empty name or one
         * containing a backslash fails with an invalid-value exception. A missing password or
         * enabled entry keeps the default, so a store holding only name=admin restores as enabled
         * with the default password.
         */
        public static Builder restore(final PbStore store, final PbRestoreOptions options)
                throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<String> nameValue = store.getValue(Values.NAME.getAddress());
            if (!nameValue.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
            }
            final PbOptional<UsrLocalUserName> name = UsrLocalUserName.fromString(nameValue.get());
            if (!name.isPresent()) {
                throw PbRestorationException.newInvalidValueInstance(nameValue.get(), Values.NAME.getAddress());
            }
            final Builder builder = newInstance(name.get());

            final PbOptional<PbStore> passwordStore = store.getStore(Stores.PASSWORD.getAddress());
            if (passwordStore.isPresent()) {
                builder.setPassword(UsrLocalPassword.restore(passwordStore.get()));
            }

            final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }
            return builder;
        }

        private UsrLocalUserName name;
        private UsrLocalPassword password = UsrLocalPassword.getDefaultInstance();
        /**
         * Stays true unless it is set explicitly or the store holds enabled=false.
         */
        private boolean enabled = true;

        private Builder(final UsrLocalUserName name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        public UsrLocalUserName getName() {
            return this.name;
        }

        /**
         * Only a null check is needed, because every UsrLocalUserName has already passed isOk in
         * newInstance or fromString.
         */
        public Builder setName(final UsrLocalUserName name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        public UsrLocalPassword getPassword() {
            return this.password;
        }

        public Builder setPassword(final UsrLocalPassword password) {
            PbArguments.checkNotNull(password, "password");
            this.password = password;
            return this;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public Builder setEnabled(final boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public UsrLocalCredentials build() {
            return new UsrLocalCredentials(this);
        }
    }

    /**
     * The addresses are the persisted field names and must stay stable.
     */
    private enum Values implements PbStoreField {
        NAME("name"),
        ENABLED("enabled");

        private final PbStoreAddress address;

        Values(final String address) {
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Kept apart from Values because the password is a nested store rather than a plain value; its
     * key "password" must match the one used when the store was written, or the password falls
     * back to the default.
     */
    private enum Stores implements PbStoreField {
        PASSWORD("password");

        private final PbStoreAddress address;

        Stores(final String address) {
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
