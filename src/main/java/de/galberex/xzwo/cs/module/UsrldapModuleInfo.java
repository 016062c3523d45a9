/*
 * Holds the usrldap module's runtime info as an immutable value that wraps only a PbStore of
 * unrecognised entries. The static restore and the Builder's restore take a store, remove the
 * addresses named by the Values and Stores enums, and keep the remainder. Because both enums are
 * empty, the whole store is kept, and store() emits it again. The Builder keeps a single mutable
 * reference; its hashCode, equals and toString each build a temporary info and delegate to it.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UsrldapModuleInfo {

    /**
     * Built with no entries, from the empty store.
     */
    private final static UsrldapModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static UsrldapModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UsrldapModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Always non-null, because every path that assigns it either uses the empty store, copies
     * another instance's value, or passes a null check.
     */
    private final PbStore unknownOptions;

    /**
     * Cache for hashCode, where 0 marks "not yet computed".
     */
    private int hash;

    private UsrldapModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }


    public PbStore getUnknownOptions() {
        return unknownOptions;
    }


    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Merges into a new empty builder; with no known fields to write, the output holds only
        // these entries.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }


    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode() {
        int result = hash;
        // When the real hash is 0, this branch runs again on each call. Worked case: a store hash
        // of -31 gives 31 * 1 + (-31) = 0, so it is never cached.
        if(result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }
        return result;
    }


    @Override
    public boolean equals(final Object obj) {
        if(this == obj) {
            return true;
        }

        if(!(obj instanceof UsrldapModuleInfo)) {
            return false;
        }

        final UsrldapModuleInfo other = (UsrldapModuleInfo) obj;
        // Cached hashes can prove inequality only when both are already computed; a zero on either
        // side falls through to the full store comparison.
        if((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if(!unknownOptions.equals(other.unknownOptions)) {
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


        public static Builder copyOf(final UsrldapModuleInfo source) {
            return new Builder(source);
        }


        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Deleting the known addresses leaves the unknown ones; both enums are empty, so
            // neither loop deletes anything.
            for(final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for(final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }


        private PbStore unknownOptions;


        private Builder() {
            this.unknownOptions = PbStore.getEmptyInstance();
        }


        private Builder(final UsrldapModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        }


        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }


        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // Rejects null, which keeps the non-null invariant that hashCode and equals depend on
            // when they dereference the field.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }


        public UsrldapModuleInfo build() {
            return new UsrldapModuleInfo(this);
        }


        public PbStore store() {
            return build().store();
        }


        @Override
        public int hashCode() {
            // Builds a new info on each call, so the result tracks later setter calls and nothing
            // is cached on the builder.
            return build().hashCode();
        }


        @Override
        public boolean equals(final Object obj) {
            if(this == obj) {
                return true;
            }

            if(!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;
            // Builder equality is the equality of the info objects the two builders would build.
            if(!build().equals(other.build())) {
                return false;
            }

            return true;
        }


        @Override
        public String toString() {
            return build().toString();
        }
    }

    public enum Values implements PbStoreField {
        /**
         * No constants; any constant added would mark a value address that restore keeps out of
         * the unknown options.
         */
        ;


        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public enum Stores implements PbStoreField {
        /**
         * No constants; a constant here would name a nested store that restore removes with
         * delStore.
         */
        ;


        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
