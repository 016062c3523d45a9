/*
 * Holds an LDAP module's configuration as a value made of one PbStore of entries it does not
 * recognise. restore copies an incoming store, deletes the addresses that the Values and Stores
 * enums name, and keeps the rest as unknownOptions. store merges those entries into a new store to
 * write them out. Only the nested Builder makes instances, and equality, hashing and toString
 * depend on unknownOptions alone.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class LdapModuleConfig {
    /**
     * Built from a builder whose unknownOptions begins as PbStore.getEmptyInstance(), so the
     * default carries no entries.
     */
    private static final LdapModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    public static LdapModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    public static LdapModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    /**
     * Never null: the builder starts with the empty store, and setUnknownOptions refuses null.
     */
    private final PbStore unknownOptions;

    private LdapModuleConfig(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }


    public PbStore getUnknownOptions() {
        return unknownOptions;
    }


    public PbStore store() {
        // Creates an empty store builder and merges unknownOptions into it with the flag true, so
        // each call returns a new PbStore.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }


    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    /**
     * Memoised hashCode, where 0 stands for not computed; equals reads it as a cheap way to reject
     * unequal pairs.
     */
    private int hash;

    @Override
    public int hashCode() {
        // Evaluates 31 * 1 + unknownOptions.hashCode() once and stores it; an inner hash of 7
        // gives 38. When the total is 0 (inner hash -31), the cache stays empty and the same value
        // is computed again on each call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LdapModuleConfig)) {
            return false;
        }
        final LdapModuleConfig other = (LdapModuleConfig)obj;
        // This shortcut applies only when both objects hold a cached hash; otherwise equality is
        // decided by comparing the stores.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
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

        public static Builder copyOf(final LdapModuleConfig source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // With no constants in Values or Stores, these loops do nothing and every input entry
            // survives as an unknown option; once constants exist, their addresses are removed
            // here.
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }


        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
            super();
        }

        /**
         * Shares the source's PbStore reference instead of copying its entries; a null source is
         * rejected.
         */
        private Builder(final LdapModuleConfig source) {
            super();
            PbArguments.checkNotNull(source, "source");
            unknownOptions = source.unknownOptions;
        }


        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }


        public LdapModuleConfig build() {
            return new LdapModuleConfig(this);
        }


        public PbStore store() {
            return build().store();
        }


        @Override
        public int hashCode() {
            // Hashes a freshly built instance on each call, matching equals, which also compares
            // built instances.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            // Builders compare equal when their current builds are equal, so the result changes as
            // either builder is edited.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }


    /**
     * Known value addresses that restore strips from the store; the string for each constant
     * becomes a PbStoreAddress during enum initialisation, where a null string fails.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }


    /**
     * Same role as Values, but for nested stores, which restore removes with delStore.
     */
    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

}
