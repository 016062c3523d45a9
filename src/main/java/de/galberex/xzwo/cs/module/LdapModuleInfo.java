/*
 * Holds an LDAP module's info part as a value wrapping one PbStore of unrecognised entries.
 * restore starts from a copy of the given store, removes each address listed in the Values and
 * Stores enums, and keeps the remainder as unknownOptions. store writes them out by merging into a
 * new store. The nested Builder is the only way to create instances, and equals, hashCode and
 * toString rest on unknownOptions.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class LdapModuleInfo {
    /**
     * The builder starts with the empty PbStore, so this shared default contains no entries.
     */
    private static final LdapModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static LdapModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    public static LdapModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    /**
     * Guaranteed non-null, since the builder's initial value is the empty store and its setter
     * checks for null.
     */
    private final PbStore unknownOptions;

    private LdapModuleInfo(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }


    public PbStore getUnknownOptions() {
        return unknownOptions;
    }


    public PbStore store() {
        // Merges unknownOptions into a newly created store with the merge flag true; the result is
        // a new PbStore each time.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }


    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    /**
     * Holds the computed hash once known, with 0 meaning not yet computed; equals uses it for an
     * early mismatch.
     */
    private int hash;

    @Override
    public int hashCode() {
        // Stores 31 plus unknownOptions.hashCode() on first use; an inner hash of 2 gives 33. An
        // inner hash of -31 gives 0, which is never treated as cached, so it is recalculated on
        // every call.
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
        if (!(obj instanceof LdapModuleInfo)) {
            return false;
        }
        final LdapModuleInfo other = (LdapModuleInfo)obj;
        // Only two already-cached, differing hashes prove inequality; otherwise the full store
        // comparison decides.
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

        public static Builder copyOf(final LdapModuleInfo source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Both enums are empty, so nothing is deleted and the entire input store becomes
            // unknownOptions; any constant added later would be removed from it here.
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
         * Keeps the same PbStore reference as the source rather than copying its entries; a null
         * source is rejected.
         */
        private Builder(final LdapModuleInfo source) {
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


        public LdapModuleInfo build() {
            return new LdapModuleInfo(this);
        }


        public PbStore store() {
            return build().store();
        }


        @Override
        public int hashCode() {
            // Builds a temporary LdapModuleInfo on each call, so the builder's hash follows its
            // state and matches equals.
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
            // Equality compares what each builder would build right now, so it follows later
            // edits.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }


    /**
     * Known value addresses removed during restore; each constant's string becomes a
     * PbStoreAddress during enum initialisation, and a null string fails there.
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
     * Works like Values, but for nested stores, which restore removes with delStore.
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
