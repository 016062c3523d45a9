/*
 * Immutable transcoding options made of a required master-to-slave flow setting, an optional
 * slave-to-master one, and a PbStore of entries that were not recognised. The Builder creates
 * instances from defaults, as a copy, from a PbStore through restore, or from a MediaPumpOptions
 * through fromXzwo; store and toXzwo convert back the same way. restore strips the known addresses
 * and keeps the remainder, including each flow's leftovers nested under that flow's address, and
 * store merges that remainder back in after writing the known fields. The hash code is computed on
 * first use and cached in the instance.
 */
package de.galberex.anfe.config.media_transcoding_options;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.media.pump.MediaPumpOptions;

public final class MediaTranscodingOptionsOptions {

    /**
     * The default has the default master-slave flow options, no slave-master flow and empty
     * unknown options, matching the no-argument Builder constructor.
     */
    private static final MediaTranscodingOptionsOptions DEFAULT_INSTANCE = new MediaTranscodingOptionsOptions(Builder.newInstance());

    public static MediaTranscodingOptionsOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MediaTranscodingOptionsOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static MediaTranscodingOptionsOptions fromXzwo(MediaPumpOptions options, CsObjectTable objectTable) {
        return Builder.fromXzwo(options, objectTable).build();
    }

    private final MediaPumpFlowOptions masterSlaveFlowOptions;
    private final PbOptional<MediaPumpFlowOptions> slaveMasterFlowOptions;
    /**
     * Entries that restore did not recognise; store merges them back, and toXzwo and fromXzwo pass
     * them through unchanged.
     */
    private final PbStore unknownOptions;
    /**
     * Cached hash code; 0 means it has not been computed yet.
     */
    private int hash;

    private MediaTranscodingOptionsOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        masterSlaveFlowOptions = builder.masterSlaveFlowOptions;
        slaveMasterFlowOptions = builder.slaveMasterFlowOptions;
        unknownOptions = builder.unknownOptions;
    }

    public MediaPumpFlowOptions getMasterSlaveFlowOptions() {
        return masterSlaveFlowOptions;
    }

    public PbOptional<MediaPumpFlowOptions> getSlaveMasterFlowOptions() {
        return slaveMasterFlowOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The master-slave flow is always written, but the slave-master flow only when it is
        // present, so an absent flow leaves no entry.
        storeBuilder.setStore(Stores.MASTER_SLAVE_FLOW_OPTIONS.getAddress(), masterSlaveFlowOptions.store(includeDefaults));
        if (slaveMasterFlowOptions.isPresent()) {
            storeBuilder.setStore(Stores.SLAVE_MASTER_FLOW_OPTIONS.getAddress(), slaveMasterFlowOptions.get().store(includeDefaults));
        }
        // Unknown options go in after the known fields; this is where the leftovers from restore,
        // including those nested under the two flow addresses, re-enter the output.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // A computed hash that happens to be 0 is never treated as cached and is recomputed on
        // each call, which gives the same result each time.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // With field hashes a, b and c the result is 31*(31*(31*1 + a) + b) + c; for example,
            // a=1, b=2, c=3 gives 31*(31*32 + 2) + 3 = 30820.
            result = prime * result + masterSlaveFlowOptions.hashCode();
            result = prime * result + slaveMasterFlowOptions.hashCode();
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
        if (!(obj instanceof MediaTranscodingOptionsOptions)) {
            return false;
        }
        MediaTranscodingOptionsOptions other = (MediaTranscodingOptionsOptions) obj;
        // Reads the cached fields directly, so no hash is computed here; only when both are cached
        // and they differ can the objects be ruled unequal without comparing fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!masterSlaveFlowOptions.equals(other.masterSlaveFlowOptions)) {
            return false;
        }
        if (!slaveMasterFlowOptions.equals(other.slaveMasterFlowOptions)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders store(false), so the text shows the same fields that store writes, unknown
        // options included.
        return store(false).toString();
    }

    /**
     * Each flow gets its own pair of domain names; the slave-master pair has no effect when there
     * is no slave-master flow.
     */
    public MediaPumpOptions toXzwo(
            PbOptional<CsObjectRecordName> masterSlaveProcessSilenceMediaDomainName,
            PbOptional<CsObjectRecordName> masterSlaveProcessPacketDurationMediaDomainName,
            PbOptional<CsObjectRecordName> slaveMasterProcessSilenceMediaDomainName,
            PbOptional<CsObjectRecordName> slaveMasterProcessPacketDurationMediaDomainName) {

        MediaPumpOptions.Builder builder = MediaPumpOptions.Builder.newInstance()
                .setMasterSlaveFlowOptions(masterSlaveFlowOptions.toXzwo(
                        masterSlaveProcessSilenceMediaDomainName,
                        masterSlaveProcessPacketDurationMediaDomainName))
                .setUnknownOptions(unknownOptions);
        // Mirrors store: the slave-master flow is set on the target only when it is present here.
        if (slaveMasterFlowOptions.isPresent()) {
            builder.setSlaveMasterFlowOptions(slaveMasterFlowOptions.get().toXzwo(
                    slaveMasterProcessSilenceMediaDomainName,
                    slaveMasterProcessPacketDurationMediaDomainName));
        }
        return builder.build();
    }

    /**
     * These strings are the keys in stored data: if one were renamed, restore would no longer find
     * data stored under the old key and would leave it in unknown options.
     */
    public enum Stores implements PbStoreField {
        MASTER_SLAVE_FLOW_OPTIONS("masterSlaveFlowOptions"),
        SLAVE_MASTER_FLOW_OPTIONS("slaveMasterFlowOptions");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Values has no constants, so the delValue loop in restore removes nothing.
     */
    public enum Values implements PbStoreField {
        ;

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

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MediaTranscodingOptionsOptions source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // Whatever is left after removing the known fields is kept as unknown options
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Both flow addresses are removed whether or not they are present; the full flow
            // stores are read from the original store below, not from this copy.
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // If there is no master-slave store, the builder keeps the default flow options from
            // newInstance.
            PbOptional<PbStore> masterSlaveFlowOptionsStore = store.getStore(Stores.MASTER_SLAVE_FLOW_OPTIONS.getAddress());
            if (masterSlaveFlowOptionsStore.isPresent()) {
                builder.setMasterSlaveFlowOptions(MediaPumpFlowOptions.restore(masterSlaveFlowOptionsStore.get()));
                PbStore masterSlaveFlowOptionsUnknownOptionsStore = MediaPumpFlowOptions.restoreUnknownOptions(masterSlaveFlowOptionsStore.get());
                // Only non-empty leftovers are nested back under the flow's address, so a flow
                // with nothing unrecognised adds no entry to the unknown options.
                if (!masterSlaveFlowOptionsUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.MASTER_SLAVE_FLOW_OPTIONS.getAddress(), masterSlaveFlowOptionsUnknownOptionsStore);
                }
            }
            PbOptional<PbStore> slaveMasterFlowOptionsStore = store.getStore(Stores.SLAVE_MASTER_FLOW_OPTIONS.getAddress());
            // Same steps as for the master-slave flow; if there is no slave-master store, the
            // builder's slave-master flow stays empty.
            if (slaveMasterFlowOptionsStore.isPresent()) {
                builder.setSlaveMasterFlowOptions(MediaPumpFlowOptions.restore(slaveMasterFlowOptionsStore.get()));
                PbStore slaveMasterFlowOptionsUnknownOptionsStore = MediaPumpFlowOptions.restoreUnknownOptions(slaveMasterFlowOptionsStore.get());
                if (!slaveMasterFlowOptionsUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.SLAVE_MASTER_FLOW_OPTIONS.getAddress(), slaveMasterFlowOptionsUnknownOptionsStore);
                }
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * objectTable is not checked here; it is passed straight to MediaPumpFlowOptions.fromXzwo
         * for each flow that exists.
         */
        public static Builder fromXzwo(MediaPumpOptions options, CsObjectTable objectTable) {
            PbArguments.checkNotNull(options, "options");
            Builder builder = newInstance()
                    .setMasterSlaveFlowOptions(MediaPumpFlowOptions.fromXzwo(options.getMasterSlaveFlowOptions(), objectTable))
                    .setUnknownOptions(options.getUnknownOptions());
            if (options.getSlaveMasterFlowOptions().isPresent()) {
                builder.setSlaveMasterFlowOptions(MediaPumpFlowOptions.fromXzwo(options.getSlaveMasterFlowOptions().get(), objectTable));
            }
            return builder;
        }

        private MediaPumpFlowOptions masterSlaveFlowOptions;
        private PbOptional<MediaPumpFlowOptions> slaveMasterFlowOptions;
        private PbStore unknownOptions;

        /**
         * These starting values are the same defaults that DEFAULT_INSTANCE is built from.
         */
        private Builder() {
            masterSlaveFlowOptions = MediaPumpFlowOptions.getDefaultInstance();
            slaveMasterFlowOptions = PbOptional.empty();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Takes over the source's field references; the setters replace whole values rather than
         * changing them in place.
         */
        private Builder(MediaTranscodingOptionsOptions source) {
            PbArguments.checkNotNull(source, "source");
            masterSlaveFlowOptions = source.masterSlaveFlowOptions;
            slaveMasterFlowOptions = source.slaveMasterFlowOptions;
            unknownOptions = source.unknownOptions;
        }

        public MediaPumpFlowOptions getMasterSlaveFlowOptions() {
            return masterSlaveFlowOptions;
        }

        public Builder setMasterSlaveFlowOptions(MediaPumpFlowOptions masterSlaveFlowOptions) {
            PbArguments.checkNotNull(masterSlaveFlowOptions, "masterSlaveFlowOptions");
            this.masterSlaveFlowOptions = masterSlaveFlowOptions;
            return this;
        }

        public PbOptional<MediaPumpFlowOptions> getSlaveMasterFlowOptions() {
            return slaveMasterFlowOptions;
        }

        /**
         * Passing PbOptional.empty() removes the slave-master flow; the overload below wraps a
         * plain value with PbOptional.of.
         */
        public Builder setSlaveMasterFlowOptions(PbOptional<MediaPumpFlowOptions> slaveMasterFlowOptions) {
            PbArguments.checkNotNull(slaveMasterFlowOptions, "slaveMasterFlowOptions");
            this.slaveMasterFlowOptions = slaveMasterFlowOptions;
            return this;
        }

        public Builder setSlaveMasterFlowOptions(MediaPumpFlowOptions slaveMasterFlowOptions) {
            return setSlaveMasterFlowOptions(PbOptional.of(slaveMasterFlowOptions));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public MediaTranscodingOptionsOptions build() {
            return new MediaTranscodingOptionsOptions(this);
        }

        /**
         * store, hashCode, equals and toString each build a new instance first, so every call pays
         * for a build, and no hash stays cached between calls.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // The value follows the builder's current fields, so it changes whenever a setter
            // changes a field.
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
            // Two builders are equal when the objects they would build now are equal, even if they
            // were filled in different ways.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
