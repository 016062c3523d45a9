/*
 * Value object for the response of the capabilities request, holding one optional set of
 * AnaAdminCapability flags that maps to the store address "capabilities". Builder.restore parses a
 * store into a builder, and build() passes that builder to the private constructor, which takes
 * over the field. store() writes the flag set back only when present, so a round trip keeps an
 * absent value absent. The hash is cached lazily and also serves as a fast reject in equals.
 * Builder's equals, hashCode and toString build a temporary instance each time and delegate to it.
 */
package de.galberex.anfe.backend.anynodead.rpc;

import de.galberex.anynodead.ana_admin.AnaAdminCapability;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbFlagSet;

public final class AnynodeadCapabilitiesResponseData {

    public static AnynodeadCapabilitiesResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * An empty builder gives empty capabilities, so this instance serializes to an empty store.
     */
    private static final AnynodeadCapabilitiesResponseData DEFAULT_INSTANCE = new AnynodeadCapabilitiesResponseData(Builder.newInstance());

    /**
     * A null store fails the check in Builder.restore. Parsing that yields an empty optional
     * leaves capabilities empty.
     */
    public static AnynodeadCapabilitiesResponseData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<PbFlagSet<AnaAdminCapability>> capabilities;

    private AnynodeadCapabilitiesResponseData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.capabilities = builder.capabilities;
    }

    public PbOptional<PbFlagSet<AnaAdminCapability>> getCapabilities() {
        return this.capabilities;
    }

    /**
     * When capabilities is empty, nothing is written. The address is left absent instead of
     * holding an empty flag set.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.capabilities.isPresent()) {
            storeBuilder.setValue(Values.CAPABILITIES.getAddress(), this.capabilities.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The cache treats 0 as "not computed". The first call computes 31 * 1 +
        // capabilities.hashCode(), wrapping on overflow. A result that happens to be 0 is
        // recomputed on later calls, which costs time but stays correct because the field never
        // changes.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + this.capabilities.hashCode();
            this.hash = result;
        }
        return result;
    }

    private int hash;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodeadCapabilitiesResponseData)) {
            return false;
        }
        final AnynodeadCapabilitiesResponseData other = (AnynodeadCapabilitiesResponseData) obj;
        // Cached hashes are compared only when both are non-zero. Since equal objects hash
        // equally, a difference proves inequality without touching capabilities.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.capabilities.equals(other.capabilities)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Text output comes from the serialized store, so it shows exactly what would be sent.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnynodeadCapabilitiesResponseData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            // The stored value is mapped onto the AnaAdminCapability constants to produce a typed
            // flag set.
            PbOptional<PbFlagSet<AnaAdminCapability>> capabilities = PbFlagSet.parseOptional(
                store.getValue(Values.CAPABILITIES.getAddress()),
                AnaAdminCapability.values(),
                AnaAdminCapability.class);
            // Nothing is set when parsing gives an empty optional, so the builder keeps its
            // initial empty value.
            if (capabilities.isPresent()) {
                builder.setCapabilities(capabilities.get());
            }

            return builder;
        }

        /**
         * Initially empty, which makes newInstance().build() equal to the default instance.
         */
        private PbOptional<PbFlagSet<AnaAdminCapability>> capabilities = PbOptional.empty();

        private Builder() {
            super();
        }

        private Builder(final AnynodeadCapabilitiesResponseData source) {
            PbArguments.checkNotNull(source, "source");
            // The optional reference is shared with the source. Setters replace it rather than
            // mutate it, so the source is unaffected by later changes.
            this.capabilities = source.capabilities;
        }

        public PbOptional<PbFlagSet<AnaAdminCapability>> getCapabilities() {
            return this.capabilities;
        }

        /**
         * Null is refused. Clearing requires PbOptional.empty().
         */
        public Builder setCapabilities(final PbOptional<PbFlagSet<AnaAdminCapability>> capabilities) {
            PbArguments.checkNotNull(capabilities, "capabilities");
            this.capabilities = capabilities;
            return this;
        }

        public Builder setCapabilities(final PbFlagSet<AnaAdminCapability> capabilities) {
            return setCapabilities(PbOptional.of(capabilities));
        }

        public AnynodeadCapabilitiesResponseData build() {
            return new AnynodeadCapabilitiesResponseData(this);
        }

        public final PbStore store() {
            return build().store();
        }

        /**
         * No caching across calls, since every call builds a new instance. A builder changed while
         * stored in a hashed collection would be lost there.
         */
        @Override
        public final int hashCode() {
            return build().hashCode();
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public final String toString() {
            return build().toString();
        }
    }

    /**
     * Holds the single store address, created once per constant and used by both store() and
     * restore.
     */
    private enum Values implements PbStoreField {

        CAPABILITIES("capabilities");

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
    }
}
