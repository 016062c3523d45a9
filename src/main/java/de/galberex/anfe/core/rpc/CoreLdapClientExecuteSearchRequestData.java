/*
 * Wraps the LDAP search options for a search request as an immutable value that converts to and
 * from a PbStore. The options are nested under one Stores address. store() passes its
 * includeDefaults and includePrivateData flags straight through to the options' own store. restore
 * goes through the Builder, and a missing nested store yields the default options. The hash is
 * computed lazily and cached.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.anfe.config.ldap_client.LdapClientExecuteSearchOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CoreLdapClientExecuteSearchRequestData {


    /**
     * Built from a fresh Builder, so it holds LdapClientExecuteSearchOptions.getDefaultInstance().
     */
    private static final CoreLdapClientExecuteSearchRequestData DEFAULT_INSTANCE = new CoreLdapClientExecuteSearchRequestData(Builder.newInstance());


    private final LdapClientExecuteSearchOptions options;


    /**
     * Cached hash, where 0 means not yet computed. A concurrent recompute yields the same value.
     */
    private int hash;


    public static CoreLdapClientExecuteSearchRequestData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    /**
     * Nested restore failures propagate. An absent options field is accepted.
     */
    public static CoreLdapClientExecuteSearchRequestData restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store)
                      .build();
    }


    private CoreLdapClientExecuteSearchRequestData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Never null: the builder starts from default options and setOptions rejects null.
        this.options = builder.options;
    }


    public LdapClientExecuteSearchOptions getOptions() {
        return this.options;
    }


    /**
     * Whether defaults and private data appear in the output is decided entirely by the options'
     * store for the given flags.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore(Stores.OPTIONS.getAddress(), this.options.store(includeDefaults, includePrivateData));

        return storeBuilder.build();
    }


    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;

            // Example: options hashing to h gives 31 + h. A result that wraps to 0 is recomputed
            // on every call.
            result = prime * result + this.options.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CoreLdapClientExecuteSearchRequestData)) {
            return false;
        }

        CoreLdapClientExecuteSearchRequestData other = (CoreLdapClientExecuteSearchRequestData) obj;

        // Rejects early only when both hashes are cached and differ. Otherwise the options
        // themselves are compared.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.options.equals(other.options)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Passes false for both flags, so the text omits defaults and private data.
        return store(false, false)
                .toString();
    }


    /**
     * Each of store, hashCode, equals and toString builds a new value first, so builder equality
     * reflects only the current options.
     */
    public static final class Builder {


        public static Builder newInstance() {
            return new Builder();
        }


        public static Builder copyOf(CoreLdapClientExecuteSearchRequestData source) {
            return new Builder(source);
        }


        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // Begins from the defaults, so an absent field keeps the default options.
            Builder builder = newInstance();

            {
                PbOptional<PbStore> nestedStore = store.getStore(Stores.OPTIONS.getAddress());

                if (nestedStore.isPresent()) {
                    builder.setOptions(LdapClientExecuteSearchOptions.restore(nestedStore.get()));
                }
            }

            return builder;
        }


        private LdapClientExecuteSearchOptions options;


        private Builder() {
            // Uses default options rather than null, so build() works without any setter call.
            this.options = LdapClientExecuteSearchOptions.getDefaultInstance();
        }


        private Builder(CoreLdapClientExecuteSearchRequestData source) {
            PbArguments.checkNotNull(source, "source");

            // Takes the same options reference as the source.
            this.options = source.options;
        }


        public LdapClientExecuteSearchOptions getOptions() {
            return this.options;
        }


        public Builder setOptions(LdapClientExecuteSearchOptions options) {
            PbArguments.checkNotNull(options, "options");

            this.options = options;

            return this;
        }


        public CoreLdapClientExecuteSearchRequestData build() {
            return new CoreLdapClientExecuteSearchRequestData(this);
        }


        public final PbStore store(boolean includeDefaults, boolean includePrivateData) {
            return build()
                    .store(includeDefaults, includePrivateData);
        }

        @Override
        public final int hashCode() {
            return build()
                    .hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            return build()
                    .equals(other.build());
        }

        @Override
        public final String toString() {
            return build()
                    .toString();
        }

    }


    /**
     * Public, unlike a private field enum, so other code can address the options field by name.
     * Restore must read the address that store() writes.
     */
    public enum Stores implements PbStoreField {
        OPTIONS("options");


        private final PbStoreAddress address;


        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
