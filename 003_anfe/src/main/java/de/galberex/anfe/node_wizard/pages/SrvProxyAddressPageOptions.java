/*
 * Holds the optional domain entered on the SRV proxy address page and round-trips it through a
 * PbStore under the key "domain". The nested Builder collects the value and build() freezes it.
 * store() writes the domain only when it is present, and restore() parses it back, leaving it
 * empty when parsing yields nothing. Equality and the cached hash depend on the domain alone, and
 * the Builder compares, hashes and prints through a freshly built instance.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.in.dns.IdnaDomainName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SrvProxyAddressPageOptions {

    /**
     * Built from a fresh Builder, so its domain is empty and store() on it yields an empty store.
     */
    private static final SrvProxyAddressPageOptions DEFAULT_INSTANCE =
            new SrvProxyAddressPageOptions(Builder.newInstance());


    public static SrvProxyAddressPageOptions getDefaultInstance() {

        return DEFAULT_INSTANCE;
    }


    /**
     * If the store yields no present domain, the result keeps an empty domain rather than raising
     * an error.
     */
    public static SrvProxyAddressPageOptions restore(PbStore store) {

        return Builder
                .restore(store)
                .build();
    }


    // ---------------- Fields ----------------------------------------------------------------------------

    private final PbOptional<IdnaDomainName> domain;


    /**
     * Cached hashCode result, where zero means not yet computed. A domain whose hash works out to
     * zero is therefore recomputed on each call.
     */
    private int hash;


    // ---------------- Constructors ----------------------------------------------------------------------

    private SrvProxyAddressPageOptions(Builder builder) {

        PbArguments.checkNotNull(builder, "builder");
        domain = builder.domain;
    }

    // ---------------- Methods ---------------------------------------------------------------------------

    public PbOptional<IdnaDomainName> getDomain() {
        return domain;
    }

    /**
     * An empty domain writes nothing, and restore reads that back as empty, so the absent state
     * survives a round trip.
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore
                .Builder
                .newInstance();

        if(domain.isPresent()) {
            storeBuilder.setValue(Values.DOMAIN.getAddress(), domain.get());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {

        return Builder.copyOf(this);
    }


    // ---------------- Object ----------------------------------------------------------------------------

    @Override
    public int hashCode() {

        int result = hash;

        if(result == 0) {

            final int prime = 31;
            result = 1;
            // With a single field the hash is 31 plus the optional's hash. For example, an
            // optional hashing to 5 gives 36, which is then cached.
            result = prime * result + this.domain.hashCode();
            hash   = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        // =====>> Reference Equality <<=====

        if(this == obj) {
            return true;
        }
        else {
            if(!(obj instanceof SrvProxyAddressPageOptions)) {
                return false;
            }
        }

        final SrvProxyAddressPageOptions other = (SrvProxyAddressPageOptions) obj;

        // =====>> Hash Code Checking <<=====

        if(hash != 0 && other.hash != 0 && hash != other.hash) {
            // Returns early only when two already cached hashes differ. In every other case the
            // domain comparison below decides.
            return false;
        }

        // =====>> Field Match Checking <<=====

        if(!this.domain.equals(other.domain)) {
            return false;
        }


        // =====>> Equal! <<=====

        return true;
    }

    @Override
    public String toString() {

        return store().toString();
    }


    // ---------------- Static <native> Builder -----------------------------------------------------------

    public static final class Builder {


        public static Builder newInstance() {

            return new Builder();
        }


        public static Builder copyOf(SrvProxyAddressPageOptions source) {

            return new Builder(source);
        }


        public static Builder restore(PbStore store) {

            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            // The stored text is turned back into a domain by IdnaDomainName.fromString. Only a
            // present result replaces the builder's empty default.
            final PbOptional<IdnaDomainName> domain = IdnaDomainName.fromString(store.getValue(Values.DOMAIN.getAddress()));
            if(domain.isPresent()) {
                builder.setDomain(domain);
            }

            return builder;
        }


        // ---------------- Fields ------------------------------------------------------------------------

        private PbOptional<IdnaDomainName> domain = PbOptional.empty();


        // ---------------- Constructors ------------------------------------------------------------------

        private Builder() {

        }


        private Builder(SrvProxyAddressPageOptions source) {

            PbArguments.checkNotNull(source, "source");
            // Copies the source's optional reference into the new builder.
            domain = source.domain;
        }


        // ---------------- Methods -----------------------------------------------------------------------

        public PbOptional<IdnaDomainName> getDomain() {
            return domain;
        }

        public Builder setDomain(PbOptional<IdnaDomainName> domain) {

            PbArguments.checkNotNull(domain, "domain");
            this.domain = domain;
            return this;
        }

        public Builder setDomain(IdnaDomainName domain) {

            // Wraps the domain with PbOptional.of and reuses the optional setter's null check.
            return setDomain(PbOptional.of(domain));
        }

        public Builder setDomain(String domain) {

            // Converts the text with IdnaDomainName.newInstance before wrapping it. Whatever that
            // conversion checks or rejects happens before the builder changes.
            return setDomain(IdnaDomainName.newInstance(domain));
        }

        public SrvProxyAddressPageOptions build() {

            return new SrvProxyAddressPageOptions(this);
        }

        public PbStore store() {

            return build().store();
        }


        // ---------------- Object ------------------------------------------------------------------------

        @Override
        public int hashCode() {

            // Builds a fresh instance on each call, so the value follows the current domain and
            // changes after any setDomain call.
            return build().hashCode();
        }


        @Override
        public boolean equals(Object obj) {

            // =====>> Reference Equality <<=====

            if(this == obj) {
                return true;
            }
            else {
                if(!(obj instanceof Builder)) {
                    return false;
                }
            }

            // Two builders are equal when the instances they would build are equal, which comes
            // down to equal domains.
            final Builder other = (Builder) obj;

            // =====>> Comparing equality on built instances <<=====

            return build().equals(other.build());
        }


        @Override
        public String toString() {

            return build().toString();
        }
    }

    // ---------------- Values ----------------------------------------------------------------------------

    /**
     * Enumerates all available entries in this POJO
     */
    private static enum Values implements PbStoreField {

        /**
         * The only store key. store() and restore both use it, so changing this string moves where
         * the domain is written and read.
         */
        DOMAIN("domain");

        private final PbStoreAddress address;

        Values(String address) {

            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {

            return address;
        }
    }
}
