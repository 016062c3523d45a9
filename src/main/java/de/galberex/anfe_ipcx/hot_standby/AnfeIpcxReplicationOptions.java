/*
 * Holds two optional replication settings and converts them to and from a PbStore in the same way
 * as the standby options that embed them. A boolean goes under "systemIdentifiersEnabled", and a
 * PbIdentifierSet goes as a nested store under "systemIdentifiers". Only present fields are
 * written, so restore sets only what the store contains. The constructor is private, so every
 * instance comes from Builder.build(), either directly or through restore and getDefaultInstance.
 */
package de.galberex.anfe_ipcx.hot_standby;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxReplicationOptions {
    /**
     * Both fields are empty here, and store() on this instance produces an empty store.
     */
    private final static AnfeIpcxReplicationOptions DEFAULT_INSTANCE = new AnfeIpcxReplicationOptions(Builder.newInstance());

    /**
     * The scalar key. Its string is the stored name that restore looks up, so it must stay stable
     * for stores that already exist.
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
     * The nested-store key. The identifier set writes its own store beneath this name.
     */
    private static enum Stores implements PbStoreField {
        SYSTEM_IDENTIFIERS("systemIdentifiers");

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

    public static AnfeIpcxReplicationOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxReplicationOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<Boolean> systemIdentifiersEnabled;
    private final PbOptional<PbIdentifierSet> systemIdentifiers;

    /**
     * Zero means "not computed", as in the hashCode() method below.
     */
    private int hash;

    private AnfeIpcxReplicationOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        systemIdentifiersEnabled = builder.systemIdentifiersEnabled;
        systemIdentifiers = builder.systemIdentifiers;
    }

    public PbOptional<Boolean> getSystemIdentifiersEnabled() {
        return systemIdentifiersEnabled;
    }

    public PbOptional<PbIdentifierSet> getSystemIdentifiers() {
        return systemIdentifiers;
    }

    /**
     * For example, with only systemIdentifiersEnabled set to false, the store holds just that
     * boolean entry. With neither field set, the store is empty.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();


        if (systemIdentifiersEnabled.isPresent()) {
            storeBuilder.setValueBool(Values.SYSTEM_IDENTIFIERS_ENABLED.getAddress(), systemIdentifiersEnabled.get());
        }

        if (systemIdentifiers.isPresent()) {
            storeBuilder.setStore(Stores.SYSTEM_IDENTIFIERS.getAddress(), systemIdentifiers.get().store());
        }


        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes as 31 * (31 * 1 + enabledHash) + identifiersHash and
        // caches the result.
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + systemIdentifiersEnabled.hashCode();
            result = prime * result + systemIdentifiers.hashCode();

            hash = result;
        }

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnfeIpcxReplicationOptions)) {
            return false;
        }

        AnfeIpcxReplicationOptions other = (AnfeIpcxReplicationOptions) obj;

        // Leaves early only when both hashes are cached and differ. Otherwise the fields decide
        // the outcome.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!systemIdentifiersEnabled.equals(other.systemIdentifiersEnabled)) {
            return false;
        }

        if (!systemIdentifiers.equals(other.systemIdentifiers)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxReplicationOptions source) {
            return new Builder(source);
        }

        /**
         * A key that is absent leaves its field empty. Because store() writes nothing for empty
         * fields, a store/restore round trip gives an equal instance.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();
            PbOptional<Boolean> systemIdentifiersEnabled;
            PbOptional<PbStore> systemIdentifiers;

            // Here the whole optional returned by getValueBool is passed to the optional-taking
            // setter. Within the isPresent check, this has the same effect as unwrapping it.
            systemIdentifiersEnabled = store.getValueBool(Values.SYSTEM_IDENTIFIERS_ENABLED.getAddress());
            if (systemIdentifiersEnabled.isPresent()) {
                builder.setSystemIdentifiersEnabled(systemIdentifiersEnabled);
            }

            // The nested store is rebuilt into a PbIdentifierSet through PbIdentifierSet.restore
            // before it is set.
            systemIdentifiers = store.getStore(Stores.SYSTEM_IDENTIFIERS.getAddress());
            if (systemIdentifiers.isPresent()) {
                builder.setSystemIdentifiers(PbIdentifierSet.restore(systemIdentifiers.get()));
            }

            return builder;
        }

        private PbOptional<Boolean> systemIdentifiersEnabled = PbOptional.empty();
        private PbOptional<PbIdentifierSet> systemIdentifiers = PbOptional.empty();

        private Builder() {
        }

        /**
         * Reuses the source's PbOptional references. Later setter calls replace only the builder's
         * fields.
         */
        private Builder(AnfeIpcxReplicationOptions source) {
            PbArguments.checkNotNull(source, "source");

            systemIdentifiersEnabled = source.systemIdentifiersEnabled;
            systemIdentifiers = source.systemIdentifiers;
        }

        public PbOptional<Boolean> getSystemIdentifiersEnabled() {
            return systemIdentifiersEnabled;
        }

        public Builder setSystemIdentifiersEnabled(PbOptional<Boolean> systemIdentifiersEnabled) {
            PbArguments.checkNotNull(systemIdentifiersEnabled, "systemIdentifiersEnabled");

            this.systemIdentifiersEnabled = systemIdentifiersEnabled;
            return this;
        }

        public Builder setSystemIdentifiersEnabled(Boolean systemIdentifiersEnabled) {
            return setSystemIdentifiersEnabled(PbOptional.of(systemIdentifiersEnabled));
        }

        public PbOptional<PbIdentifierSet> getSystemIdentifiers() {
            return systemIdentifiers;
        }

        public Builder setSystemIdentifiers(PbOptional<PbIdentifierSet> systemIdentifiers) {
            PbArguments.checkNotNull(systemIdentifiers, "systemIdentifiers");

            this.systemIdentifiers = systemIdentifiers;
            return this;
        }

        public Builder setSystemIdentifiers(PbIdentifierSet systemIdentifiers) {
            return setSystemIdentifiers(PbOptional.of(systemIdentifiers));
        }

        public AnfeIpcxReplicationOptions build() {
            return new AnfeIpcxReplicationOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new instance on each call, so this hash reflects the builder's current fields
         * and is not cached.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof AnfeIpcxReplicationOptions.Builder)) {
                return false;
            }

            AnfeIpcxReplicationOptions.Builder other = (AnfeIpcxReplicationOptions.Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
