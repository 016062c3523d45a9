/*
 * Holds one optional entry for internal network options, plus a store of entries that were not
 * recognized, and converts between three forms: a PbStore, an MnsTeamsDomainOptions, and this
 * value. The Builder gathers the two fields, and build() passes their references to the private
 * constructor. Builder.restore splits an incoming store into the known entry and the leftovers,
 * and store() writes the known entry back and then merges the leftovers, so unrecognized entries
 * survive a restore/store round trip. The instance fields are final apart from a hash code that is
 * computed on first use and cached.
 */
package de.galberex.anfe.config.media_negotiation_ms_teams_ext;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.mns.MnsNetworkOptions;
import de.galberex.xzwo.mns.teams.MnsTeamsDomainOptions;

public final class MediaNegotiationMsTeamsExtOptions {


    /**
     * Built from an empty builder, so the internal network options are empty and the unknown
     * options are the empty store instance.
     */
    private static final MediaNegotiationMsTeamsExtOptions DEFAULT_INSTANCE =
            new MediaNegotiationMsTeamsExtOptions(Builder.newInstance());


    public static MediaNegotiationMsTeamsExtOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    public static MediaNegotiationMsTeamsExtOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }


    public static MediaNegotiationMsTeamsExtOptions fromXzwo(MnsTeamsDomainOptions options) {
        return Builder.fromXzwo(options).build();
    }


    /**
     * Lists the addresses of the known sub-stores. Builder.restore deletes every address listed
     * here from its copy of the unknown options, so adding a constant changes what restore treats
     * as known.
     */
    public static enum Stores implements PbStoreField {
        // --- [ enum values ] ---
        INTERNAL_NETWORK_OPTIONS("internalNetworkOptions");


        // --- [ fields ] ---

        private final PbStoreAddress address;


        // --- [ constructors ] ---

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            // The address object is created once per constant, when the enum is initialized, and
            // getAddress() returns that same object each time.
            this.address = PbStoreAddress.newInstance(address);
        }


        // --- [ methods ] ---

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    private final PbOptional<MediaNegotiationNetworkOptions> internalNetworkOptions;

    /**
     * Holds top-level entries that restore did not recognize. It can also hold the internal
     * network options' own unknown entries, which restore re-attaches under the
     * internalNetworkOptions address.
     */
    private final PbStore unknownOptions;


    /**
     * A value of 0 means the hash has not been computed yet. If the real hash happens to be 0, it
     * is recomputed on every call, which costs time but gives the same result.
     */
    private int hash;

    private MediaNegotiationMsTeamsExtOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.internalNetworkOptions = builder.internalNetworkOptions;
        this.unknownOptions = builder.unknownOptions;
    }


    public PbOptional<MediaNegotiationNetworkOptions> getInternalNetworkOptions() {
        return internalNetworkOptions;
    }


    public PbStore getUnknownOptions() {
        return unknownOptions;
    }


    public PbStore store(PbStoreOptions storeOptions) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();


        // An empty optional writes nothing, so the output has no internalNetworkOptions address at
        // all rather than an empty sub-store.
        if (internalNetworkOptions.isPresent()) {
            storeBuilder.setStore(
                    MediaNegotiationMsTeamsExtOptions.Stores.INTERNAL_NETWORK_OPTIONS.getAddress(),
                    this.internalNetworkOptions.get().store(storeOptions));
        }


        // The unknown options are merged after the known entry is set. Restore may have placed the
        // sub-store's unknown entries under that same address, so this merge puts them back beside
        // the stored known fields.
        storeBuilder.merge(unknownOptions, true);


        return storeBuilder.build();
    }


    public MnsTeamsDomainOptions.Builder toXzwoBuilder() {
        // An empty optional stays empty. A present one is mapped through the nested toXzwo().
        PbOptional<MnsNetworkOptions> internalNetworkOptions = PbOptional.empty();
        if (this.internalNetworkOptions.isPresent()) {
            internalNetworkOptions = PbOptional.of(this.internalNetworkOptions.get().toXzwo());
        }

        MnsTeamsDomainOptions.Builder result = MnsTeamsDomainOptions.Builder.newInstance()
                .setInternalNetworkOptions(internalNetworkOptions)
                .setUnknownOptions(this.unknownOptions);

        return result;
    }


    public MnsTeamsDomainOptions toXzwo() {
        return this.toXzwoBuilder().build();
    }


    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode() {
        // Example: internal hash a and unknown hash b give 31 * (31 + a) + b, which is cached in
        // hash for later calls.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + internalNetworkOptions.hashCode();
            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }

        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MediaNegotiationMsTeamsExtOptions)) {
            return false;
        }

        MediaNegotiationMsTeamsExtOptions other = (MediaNegotiationMsTeamsExtOptions) obj;

        // Optimization (if both hashes are calculated, compare them and return, if these are different)
        if (hash != 0 && other.hash != 0 && hash != other.hash) {

            return false;
        }


        // The same two fields feed hashCode, so equal instances also have equal hashes.
        if (!internalNetworkOptions.equals(other.internalNetworkOptions)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }


        return true;
    }


    @Override
    public String toString() {
        // Renders the store produced with the to-string options, so the text shows what store()
        // would write under those options, unknown entries included.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }


    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }


        public static Builder copyOf(MediaNegotiationMsTeamsExtOptions source) {
            return new Builder(source);
        }


        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // The fields are filled in separately from the unknown store, which is built from a
            // copy of the input.
            Builder builder = Builder.newInstance();

            PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Remove any known stores from the unknown options store (step 1)
            for (PbStoreField field : MediaNegotiationMsTeamsExtOptions.Stores.values()) {
                // Deleting the known addresses from the copy leaves only the unrecognized entries
                // in it. The original store is still read below for the known values.
                unknownOptionsBuilder.delStore(field.getAddress());
            }


            // Restore object from store

            PbOptional<PbStore> internalNetworkOptionsStore =
                    store.getStore(Stores.INTERNAL_NETWORK_OPTIONS.getAddress());
            if (internalNetworkOptionsStore.isPresent()) {
                builder.setInternalNetworkOptions(MediaNegotiationNetworkOptions.restore(internalNetworkOptionsStore.get()));

                // The nested options pull out their own unknown entries here, because restoring
                // them alone would drop those entries.
                PbStore internalNetworkOptionsUnknownOptionsStore =
                        MediaNegotiationNetworkOptions.restoreUnknownOptions(internalNetworkOptionsStore.get());

                // A sub-store is added only when the nested options have leftovers, so an empty
                // sub-store is never added to the unknown options.
                if (!internalNetworkOptionsUnknownOptionsStore.isEmpty()) {
                    // Copy unknown options from substore to main store (unknown options step 1)
                    unknownOptionsBuilder.setStore(
                            Stores.INTERNAL_NETWORK_OPTIONS.getAddress(),
                            internalNetworkOptionsUnknownOptionsStore);
                }
            }


            // Copy all unknown options to the builder (unknown options step 2)
            builder.setUnknownOptions(unknownOptionsBuilder.build());


            return builder;
        }


        public static Builder fromXzwo(MnsTeamsDomainOptions options) {
            // Mirrors toXzwoBuilder: an empty optional stays empty, and the unknown store is
            // passed through unchanged.
            PbOptional<MediaNegotiationNetworkOptions> internalNetworkOptions = PbOptional.empty();
            if (options.getInternalNetworkOptions().isPresent()) {
                internalNetworkOptions = PbOptional.of(
                        MediaNegotiationNetworkOptions.fromXzwo(options.getInternalNetworkOptions().get()));
            }

            return Builder.newInstance()
                    .setInternalNetworkOptions(internalNetworkOptions)
                    .setUnknownOptions(options.getUnknownOptions());
        }


        // --- [ fields ] ---

        private PbOptional<MediaNegotiationNetworkOptions> internalNetworkOptions = PbOptional.empty();

        private PbStore unknownOptions = PbStore.getEmptyInstance();

        // --- [ constructors ] ---

        private Builder() {
        }


        /**
         * Shares the source's field references instead of copying their contents.
         */
        private Builder(MediaNegotiationMsTeamsExtOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.internalNetworkOptions = source.internalNetworkOptions;

            this.unknownOptions = source.unknownOptions;
        }


        // --- [ methods ] ---

        public PbOptional<MediaNegotiationNetworkOptions> getInternalNetworkOptions() {
            return internalNetworkOptions;
        }


        public Builder setInternalNetworkOptions(PbOptional<MediaNegotiationNetworkOptions> internalNetworkOptions) {
            PbArguments.checkNotNull(internalNetworkOptions, "internalNetworkOptions");
            this.internalNetworkOptions = internalNetworkOptions;
            return this;
        }


        public Builder setInternalNetworkOptions(MediaNegotiationNetworkOptions internalNetworkOptions) {
            // Wraps the value as a present optional and then applies the same check and assignment
            // as the optional overload.
            return this.setInternalNetworkOptions(PbOptional.of(internalNetworkOptions));
        }


        public PbStore getUnknownOptions() {
            return unknownOptions;
        }


        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }


        /**
         * Each call creates a new instance, so later setter calls do not affect instances that
         * were already built.
         */
        public MediaNegotiationMsTeamsExtOptions build() {
            return new MediaNegotiationMsTeamsExtOptions(this);
        }

        public PbStore store(PbStoreOptions storeOptions) {
            // Builds a new instance on every call, so the cached hash of one build does not carry
            // over to the next.
            return build().store(storeOptions);
        }

        public MnsTeamsDomainOptions.Builder toXzwoBuilder() {
            return build().toXzwoBuilder();
        }

        public MnsTeamsDomainOptions toXzwo() {
            return build().toXzwo();
        }

        @Override
        public int hashCode() {
            // The value follows the builder's current fields, so it changes after a setter call.
            // Keep this in mind before putting builders in hashed collections.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            // Two builders are equal when the instances they currently build are equal, whatever
            // their origin.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
