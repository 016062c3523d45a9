/*
 * Keeps three replication settings, a flag and two identifier sets, as one immutable value that is
 * made through Builder and converted to and from a PbStore. A stored form is read by
 * Builder.restore, which starts from the defaults and overrides each key it finds, and build
 * copies the builder's fields into a new ReplicationOptions. To change an instance, call
 * newBuilder, use the setters, and build again. store writes the flag as a plain value and each
 * non-empty set as a nested store, at the addresses named by the Values and Stores enums.
 * Builder's equals, hashCode and toString each work on a freshly built object.
 */
package de.galberex.anfe.backend.anynode.replication;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifierSet;

/**
 * Immutable replication options. The identifier sets are never null: they default to the empty
 * set, and the setters reject null.
 */
public final class ReplicationOptions {
    /**
     * Made from an untouched builder, so the flag is false and both sets are empty.
     * getDefaultInstance returns this same object on every call.
     */
    private static final ReplicationOptions DEFAULT_INSTANCE = new ReplicationOptions(Builder.newInstance());

    public static ReplicationOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A null store is rejected inside Builder.restore. A store that holds none of the keys gives
     * an object equal to the default instance.
     */
    public static ReplicationOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final boolean systemIdentifiersEnabled;
    private final PbIdentifierSet systemIdentifiers;
    private final PbIdentifierSet roleIdentifiers;
    /**
     * Lazily cached hash code with 0 meaning not computed. This follows the same pattern as the
     * other options class.
     */
    private int hash;

    /**
     * Copies the builder's three references. Later setter calls replace fields in the builder
     * only, so this object does not change.
     */
    private ReplicationOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.systemIdentifiersEnabled = builder.systemIdentifiersEnabled;
        this.systemIdentifiers = builder.systemIdentifiers;
        this.roleIdentifiers = builder.roleIdentifiers;
    }

    public boolean isSystemIdentifiersEnabled() {
        return systemIdentifiersEnabled;
    }

    public PbIdentifierSet getSystemIdentifiers() {
        return systemIdentifiers;
    }

    public PbIdentifierSet getRoleIdentifiers() {
        return roleIdentifiers;
    }

    /**
     * The flag is written on every call, even when it is false. That gives every stored form at
     * least one key.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.SYSTEM_IDENTIFIERS_ENABLED.getAddress(), systemIdentifiersEnabled);
        // Empty sets are left out of the store. restore treats a missing store as the empty
        // default, so a stored object restores to an equal one.
        if (!systemIdentifiers.isEmpty()) {
            storeBuilder.setStore(Stores.SYSTEM_IDENTIFIERS.getAddress(), systemIdentifiers.store());
        }
        if (!roleIdentifiers.isEmpty()) {
            storeBuilder.setStore(Stores.ROLE_IDENTIFIERS.getAddress(), roleIdentifiers.store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A computed hash of 0 is never cached and is recomputed on each call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Fields are folded in a fixed order: flag, system set, role set. Swapping the two
            // identifier sets therefore usually changes the hash, even though both have the same
            // type.
            result = prime * result + Booleans.hashCode(systemIdentifiersEnabled);
            result = prime * result + systemIdentifiers.hashCode();
            result = prime * result + roleIdentifiers.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReplicationOptions)) {
            return false;
        }
        final ReplicationOptions other = (ReplicationOptions)obj;
        // This is only a shortcut. When either hash is still uncached, the fields are compared.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        // The cheap boolean check runs before the two set comparisons, and each set is compared
        // with its own counterpart only.
        if (systemIdentifiersEnabled != other.systemIdentifiersEnabled) {
            return false;
        }
        if (!systemIdentifiers.equals(other.systemIdentifiers)) {
            return false;
        }
        if (!roleIdentifiers.equals(other.roleIdentifiers)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public final static class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(ReplicationOptions source) {
            return new Builder(source);
        }

        /**
         * Each value that is absent keeps the default from newInstance: false and the empty
         * identifier sets.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // The builder begins with the defaults, so every branch below only needs to handle a
            // key that is present.
            final Builder builder = newInstance();
            final PbOptional<Boolean> systemIdentifiersEnabled = store.getValueBool(Values.SYSTEM_IDENTIFIERS_ENABLED.getAddress());
            if (systemIdentifiersEnabled.isPresent()) {
                builder.setSystemIdentifiersEnabled(systemIdentifiersEnabled.get());
            }
            final PbOptional<PbStore> systemIdentifiersStore = store.getStore(Stores.SYSTEM_IDENTIFIERS.getAddress());
            if (systemIdentifiersStore.isPresent()) {
                // The nested store is the one that store() wrote for this set, rebuilt through
                // PbIdentifierSet.restore.
                builder.setSystemIdentifiers(PbIdentifierSet.restore(systemIdentifiersStore.get()));
            }
            final PbOptional<PbStore> roleIdentifiersStore = store.getStore(Stores.ROLE_IDENTIFIERS.getAddress());
            if (roleIdentifiersStore.isPresent()) {
                builder.setRoleIdentifiers(PbIdentifierSet.restore(roleIdentifiersStore.get()));
            }
            return builder;
        }

        private boolean systemIdentifiersEnabled;
        private PbIdentifierSet systemIdentifiers;
        private PbIdentifierSet roleIdentifiers;

        /**
         * Both sets start as the empty instance, so the never-null rule already holds before any
         * setter runs.
         */
        private Builder() {
            this.systemIdentifiers = PbIdentifierSet.getEmptyInstance();
            this.roleIdentifiers = PbIdentifierSet.getEmptyInstance();
        }

        /**
         * Shares the source's identifier set references rather than copying them.
         */
        private Builder(ReplicationOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.systemIdentifiersEnabled = source.systemIdentifiersEnabled;
            this.systemIdentifiers = source.systemIdentifiers;
            this.roleIdentifiers = source.roleIdentifiers;
        }

        public boolean isSystemIdentifiersEnabled() {
            return systemIdentifiersEnabled;
        }

        public Builder setSystemIdentifiersEnabled(boolean systemIdentifiersEnabled) {
            this.systemIdentifiersEnabled = systemIdentifiersEnabled;
            return this;
        }

        public PbIdentifierSet getSystemIdentifiers() {
            return systemIdentifiers;
        }

        /**
         * Rejecting null protects store, hashCode and equals, which call methods on these fields
         * without checking them.
         */
        public Builder setSystemIdentifiers(PbIdentifierSet systemIdentifiers) {
            PbArguments.checkNotNull(systemIdentifiers, "systemIdentifiers");
            this.systemIdentifiers = systemIdentifiers;
            return this;
        }

        public PbIdentifierSet getRoleIdentifiers() {
            return roleIdentifiers;
        }

        /**
         * Same null rule as setSystemIdentifiers. An empty set is accepted and is then left out of
         * the stored form.
         */
        public Builder setRoleIdentifiers(PbIdentifierSet roleIdentifiers) {
            PbArguments.checkNotNull(roleIdentifiers, "roleIdentifiers");
            this.roleIdentifiers = roleIdentifiers;
            return this;
        }

        /**
         * Each call returns a new object, so one builder can keep being changed and built again
         * without affecting objects built earlier.
         */
        public ReplicationOptions build() {
            return new ReplicationOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new object on each call, so the result changes whenever a setter is called.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // A builder is equal only to another builder. It never equals a ReplicationOptions,
            // even when it would build an equal one.
            if (!(obj instanceof ReplicationOptions.Builder)) {
                return false;
            }
            final ReplicationOptions.Builder other = (ReplicationOptions.Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Addresses of plain values, which are read with getValueBool. These names are the keys in
     * stored data, so renaming one stops older stores from restoring that value.
     */
    private static enum Values implements PbStoreField {
        SYSTEM_IDENTIFIERS_ENABLED("systemIdentifiersEnabled");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of nested stores, which are read with getStore and PbIdentifierSet.restore. Like
     * Values, these names are keys in stored data and must stay stable for existing stores to
     * restore.
     */
    private static enum Stores implements PbStoreField {
        SYSTEM_IDENTIFIERS("systemIdentifiers"),
        ROLE_IDENTIFIERS("roleIdentifiers");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
