/*
 * Identifies an app user by a single PbIdentifier and plugs that key kind into UsrUserKey's
 * type-tagged persistence. Keys are immutable and made through Builder. store writes the inherited
 * fields and then the identifier as a string, and Builder.restore reads them back in the same
 * split. Lookup by type depends on RESTORE_FACTORY being registered under TYPE, which _startup and
 * Friend.startup both do and the shutdown methods undo. Equality, hashing and ordering each
 * combine the inherited part with the identifier.
 */
package de.galberex.usr.app_user;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.usr.UsrUserKey;

public final class UsrAppUserKey extends UsrUserKey {

    /**
     * Returns a Builder rather than a finished key, so whoever restores through the registry can
     * still adjust it before build.
     */
    public static final PbRestoreThrowableFactory<UsrAppUserKey.Builder> RESTORE_FACTORY = (s, o) -> {
        return UsrAppUserKey.Builder.restore(s, o);
    };

    /**
     * String under which RESTORE_FACTORY is registered and removed; getType on both key and
     * builder reports it.
     */
    public static final String TYPE = "APP_USER_KEY";

    public static UsrAppUserKey newInstance(PbIdentifier identifier) {
        return UsrAppUserKey.Builder.newInstance(identifier).build();
    }

    public static UsrAppUserKey restore(PbStore store, PbRestoreOptions restoreOptions) throws PbRestorationException {
        return UsrAppUserKey.Builder.restore(store, restoreOptions).build();
    }

    public static void _startup() {
        UsrUserKey.registerRestoreFactory(TYPE, RESTORE_FACTORY);
    }

    public static void _shutdown() {
        UsrUserKey.deregisterRestoreFactory(TYPE);
    }

    private final PbIdentifier identifier;

    /**
     * Cached hash code where 0 means not yet computed, so a key whose computed hash is 0
     * recomputes it on every call.
     */
    private int hash;

    private UsrAppUserKey(UsrAppUserKey.Builder builder) {
        super(builder);
        PbArguments.checkNotNull(builder, "builder");
        this.identifier = builder.identifier;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toDisplayText() {
        // For an identifier whose toString is abc this gives "<abc>".
        return "<" + this.identifier + ">";
    }

    public PbIdentifier getIdentifier() {
        return this.identifier;
    }

    @Override
    public PbStore store(PbStoreOptions storeOptions) {
        PbStore.Builder storeBuilder = PbStore.Builder.<PbStore.Builder> newInstance();
        this.storeImpl(storeBuilder, storeOptions);
        return storeBuilder.build();
    }

    @Override
    public UsrAppUserKey.Builder newBuilder() {
        return UsrAppUserKey.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed on first use from seed 1 with prime 31: the inherited part runs first, then 31
        // * result + identifier hash. For example, a base result of 7 and an identifier hash of 5
        // give 222.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = this.hashCodeImpl(prime, result);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof UsrAppUserKey))
            return false;
        UsrAppUserKey other = (UsrAppUserKey) obj;
        // Quick rejection only when both sides have cached a hash; equal keys have equal hashes,
        // so different cached values prove inequality, and otherwise equalsImpl decides.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(UsrUserKey o) {
        // The inherited ordering decides first. Only when it ties is o asserted to be an app user
        // key and its identifier compared.
        int result = super.compareImpl(o);
        if (result != 0) {
            return result;
        }
        PbAsserts.assertInstanceOf(o instanceof UsrAppUserKey, "o", UsrAppUserKey.class);
        return this.compareImpl((UsrAppUserKey) o);
    }

    @Override
    public String toString() {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        super.storeImpl(storeBuilder, options);
        // The identifier is stored under the address "identifier" in its string form;
        // Builder.restore parses it back with PbIdentifier.fromString.
        storeBuilder.setValue(UsrAppUserKey.Values.IDENTIFIER.getAddress(), this.identifier.toString());
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        result = prime * result + this.identifier.hashCode();
        return result;
    }

    protected boolean equalsImpl(UsrAppUserKey other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        if (!this.identifier.equals(other.identifier)) {
            return false;
        }
        return true;
    }

    protected int compareImpl(UsrAppUserKey other) {
        int result = super.compareImpl(other);
        // PbObjects.compare receives the inherited result together with both identifiers, so both
        // parts feed the final order.
        result = PbObjects.compare(result, this.identifier, other.identifier);
        return result;
    }

    public static final class Builder extends UsrUserKey.Builder {

        public static UsrAppUserKey.Builder newInstance(PbIdentifier identifier) {
            return new UsrAppUserKey.Builder(identifier);
        }

        public static UsrAppUserKey.Builder copyOf(UsrAppUserKey source) {
            return new UsrAppUserKey.Builder(source);
        }

        public static UsrAppUserKey.Builder restore(PbStore store, PbRestoreOptions restoreOptions) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(UsrAppUserKey.Values.IDENTIFIER.getAddress()));
            // When fromString yields nothing, restoration fails with a missing-address error for
            // the identifier address before any inherited field is read.
            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(UsrAppUserKey.Values.IDENTIFIER.getAddress());
            }
            UsrAppUserKey.Builder builder = UsrAppUserKey.Builder.newInstance(identifier.get());
            // Inherited fields are restored only after the builder exists, because a builder can
            // only be created with an identifier.
            UsrAppUserKey.Builder.restoreImpl(builder, store);
            return builder;
        }

        protected static void restoreImpl(UsrAppUserKey.Builder builder, PbStore store) throws PbRestorationException {
            UsrUserKey.Builder.restoreImpl(builder, store);
        }

        private PbIdentifier identifier;

        private Builder(PbIdentifier identifier) {
            this.setIdentifier(identifier);
        }

        /**
         * Skips setIdentifier's null check; source.identifier is non-null because it came from a
         * builder whose identifier was set through that check.
         */
        private Builder(UsrAppUserKey source) {
            PbArguments.checkNotNull(source, "source");
            this.identifier = source.identifier;
        }

        @Override
        public String getType() {
            return UsrAppUserKey.TYPE;
        }

        public PbIdentifier getIdentifier() {
            return this.identifier;
        }

        public UsrAppUserKey.Builder setIdentifier(PbIdentifier identifier) {
            // Rejecting null here keeps every key's identifier non-null, which hashCodeImpl,
            // equalsImpl and storeImpl dereference without checking.
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        @Override
        public UsrAppUserKey build() {
            return new UsrAppUserKey(this);
        }
    }

    /**
     * Same registration and removal as _startup and _shutdown, under the same tag and factory.
     */
    public static interface Friend {
        public static void startup() {
            UsrUserKey.registerRestoreFactory(UsrAppUserKey.TYPE, UsrAppUserKey.RESTORE_FACTORY);
        }

        public static void shutdown() {
            UsrUserKey.deregisterRestoreFactory(UsrAppUserKey.TYPE);
        }
    }

    /**
     * Store addresses of this class's own fields; each constant builds its PbStoreAddress once
     * from its name string.
     */
    private static enum Values implements PbStoreField {
        IDENTIFIER("identifier");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
