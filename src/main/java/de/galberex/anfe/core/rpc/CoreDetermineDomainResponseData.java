/*
 * Holds an immutable, optional domain string and converts it to and from a PbStore under the
 * address "domain". Instances are created only through the nested Builder: restore reads a store
 * into a builder and builds it, and store writes the value back. Equality, hash code and text form
 * all come from the domain alone. The builder's own equality, hash and text are computed from a
 * freshly built instance.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/***
 * Response data carrying an optional domain.
 **/
public final class CoreDetermineDomainResponseData {

    public static CoreDetermineDomainResponseData getDefaultInstance() {

        return DEFAULT_INSTANCE;
    }

    public static CoreDetermineDomainResponseData restore(PbStore store) {

        return Builder.restore(store).build();
    }

    /**
     * Built from an empty builder, so its domain is empty and its store() yields a store with no
     * values.
     */
    private static final CoreDetermineDomainResponseData DEFAULT_INSTANCE = new CoreDetermineDomainResponseData(Builder.newInstance());

    private final PbOptional<String> domain;

    /**
     * Takes the builder's reference as is; the builder starts with PbOptional.empty() and
     * setDomain rejects null, so domain is never null here.
     */
    private CoreDetermineDomainResponseData(Builder builder) {

        super();

        PbArguments.checkNotNull(builder, "builder");

        this.domain = builder.domain;
    }


    public PbOptional<String> getDomain() {

        return this.domain;
    }

    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An absent domain writes nothing, so restoring the result leaves the builder's empty
        // default and the empty state survives a round trip.
        if (domain.isPresent()) {

            storeBuilder.setValue(Values.DOMAIN.getAddress(), domain.get());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {

        return Builder.copyOf(this);
    }

    /**
     * Cached hash code, where 0 means not computed yet; a computed result of 0 is simply
     * recomputed on every call.
     */
    private int h;

    @Override
    public int hashCode() {

        int h = this.h;

        if (h == 0) {

            final int prime = 31;
            int result = 1;

            // With one field the result is 31 * 1 + domain.hashCode(), so an empty domain hashes
            // to 31 plus the empty optional's hash.
            result = prime * result + domain.hashCode();

            h = result;
            this.h = h;
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {

            return true;
        }
        if (obj instanceof CoreDetermineDomainResponseData == false) {

            return false;
        }

        final CoreDetermineDomainResponseData other = (CoreDetermineDomainResponseData) obj;

        // A quick rejection applies only when both hashes are already cached and differ; otherwise
        // the field comparison below decides.
        if (h != 0 && other.h != 0 && h != other.h) {

            return false;
        }

        if (domain.equals(other.domain) == false) {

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

        public static Builder copyOf(CoreDetermineDomainResponseData coreDetermineDomainResponse) {

            return new Builder(coreDetermineDomainResponse);
        }

        public static Builder restore(PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<String> domain = store.getValue(Values.DOMAIN.getAddress());

            if (domain.isPresent()) {

                // Only a present value is copied, so a missing address leaves the builder's empty
                // default.
                builder.setDomain(domain);
            }

            return builder;
        }

        private PbOptional<String> domain = PbOptional.empty();

        private Builder() {

            super();
        }

        private Builder(CoreDetermineDomainResponseData coreDetermineDomainResponse) {

            super();

            PbArguments.checkNotNull(coreDetermineDomainResponse, "source");

            this.domain = coreDetermineDomainResponse.domain;
        }

        public PbOptional<String> getDomain() {

            return this.domain;
        }

        public Builder setDomain(PbOptional<String> domain) {

            PbArguments.checkNotNull(domain, "domain");

            this.domain = domain;

            return this;
        }

        public Builder setDomain(String domain) {

            return setDomain(PbOptional.of(domain));
        }

        public CoreDetermineDomainResponseData build() {

            return new CoreDetermineDomainResponseData(this);
        }

        public final PbStore store() {

            return build().store();
        }

        /**
         * Each call builds a new instance, so the result follows later setDomain calls; a builder
         * used as a hash key changes its hash when mutated.
         */
        @Override
        public final int hashCode() {

            return build().hashCode();
        }

        @Override
        public final boolean equals(Object obj) {

            if (this == obj) {

                return true;
            }
            if (obj instanceof Builder == false) {

                return false;
            }

            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public final String toString() {

            return build().toString();
        }
    }

    /**
     * Maps each stored field to its PbStoreAddress; DOMAIN's "domain" is shared by store and
     * restore, so renaming it changes the stored format in both directions.
     */
    private enum Values implements PbStoreField {

        DOMAIN("domain");

        private Values(String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {

            return this.address;
        }

        private final PbStoreAddress address;
    }

}
