/*
 * Holds seven immutable detail levels for telephony forwarding (general, object, masterSlaveFlow,
 * slaveMasterFlow, mediaForwarding, additionalSettings, replication) and converts them to and from
 * a PbStore. All instances come from the nested Builder, which begins with every level at
 * DetailLevel.LOW; setGeneral sets all seven levels to one value, and the six specific setters
 * each change just their own level afterwards. store writes every level under an address from the
 * Values enum, and restore reads them back into a fresh Builder with general applied before the
 * specific levels. equals and the lazily cached hashCode compare all seven fields.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class TelephonyForwardingDetailLevels {
    /**
     * Created from a Builder with no setter called, so all seven levels are LOW; isDefault
     * compares against this shared instance.
     */
    private static final TelephonyForwardingDetailLevels DEFAULT_INSTANCE = new TelephonyForwardingDetailLevels(Builder
            .newInstance());

    public static TelephonyForwardingDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelephonyForwardingDetailLevels restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel masterSlaveFlow;
    private final DetailLevel slaveMasterFlow;
    private final DetailLevel mediaForwarding;
    private final DetailLevel additionalSettings;
    private final DetailLevel replication;

    /**
     * Lazily filled by hashCode; the value 0 stands for "not computed yet", and recomputing it
     * always yields the same number because the seven level fields are final.
     */
    private int hash;

    /**
     * Copies the seven levels the builder holds at this moment; setter calls on that builder
     * afterwards leave this instance unchanged.
     */
    private TelephonyForwardingDetailLevels(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.masterSlaveFlow = builder.masterSlaveFlow;
        this.slaveMasterFlow = builder.slaveMasterFlow;
        this.mediaForwarding = builder.mediaForwarding;
        this.additionalSettings = builder.additionalSettings;
        this.replication = builder.replication;
    }

    public DetailLevel getGeneral() {
        return general;
    }

    public DetailLevel getObject() {
        return object;
    }

    public DetailLevel getMasterSlaveFlow() {
        return masterSlaveFlow;
    }

    public DetailLevel getSlaveMasterFlow() {
        return slaveMasterFlow;
    }

    public DetailLevel getMediaForwarding() {
        return mediaForwarding;
    }

    public DetailLevel getAdditionalSettings() {
        return additionalSettings;
    }

    public DetailLevel getReplication() {
        return replication;
    }

    /**
     * True only when every one of the seven levels equals the corresponding level of the all-LOW
     * default instance.
     */
    public boolean isDefault() {
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes all seven levels, general among them; restore applies general first and each specific
     * entry after it, so a store written here brings back specific levels that differ from
     * general.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.MASTER_SLACE_FLOW.getAddress(), masterSlaveFlow);
        storeBuilder.setValue(Values.SLAVE_MASTER_FLOW.getAddress(), slaveMasterFlow);
        storeBuilder.setValue(Values.MEDIA_FORWARDING.getAddress(), mediaForwarding);
        storeBuilder.setValue(Values.ADDITIONAL_SETTINGS.getAddress(), additionalSettings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Each step computes result = 31 * result + next level hash, starting from 1: after
        // general the value is 31+g, after object 31*(31+g)+o, and so on through replication;
        // overflow wraps as int arithmetic does. A final result of exactly 0 is never cached and
        // is recomputed on each call.
        int result = this.hash;
        if (result == 0) {
            final int prime = 0x1F;
            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + masterSlaveFlow.hashCode();
            result = prime * result + slaveMasterFlow.hashCode();
            result = prime * result + mediaForwarding.hashCode();
            result = prime * result + additionalSettings.hashCode();
            result = prime * result + replication.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Scalar fast fails
        if (this == obj)
            return true;
        if (!(obj instanceof TelephonyForwardingDetailLevels))
            return false;
        TelephonyForwardingDetailLevels other = (TelephonyForwardingDetailLevels) obj;
        // The stored hashes only serve as a shortcut when both objects have already computed them;
        // different hashes prove inequality, while equal hashes still require the seven field
        // comparisons below.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash)
                return false;
        }
        // Look at subobjects
        if (!general.equals(other.general))
            return false;
        if (!this.object.equals(other.object))
            return false;
        if (!this.masterSlaveFlow.equals(other.masterSlaveFlow))
            return false;
        if (!this.slaveMasterFlow.equals(other.slaveMasterFlow))
            return false;
        if (!this.mediaForwarding.equals(other.mediaForwarding))
            return false;
        if (!this.additionalSettings.equals(other.additionalSettings))
            return false;
        if (!this.replication.equals(other.replication))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable holder for the seven levels; it is not shared with the instances it builds, and each
     * build call produces an independent immutable snapshot.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelephonyForwardingDetailLevels source) {
            return new Builder(source);
        }

        /**
         * Begins with every level at LOW and overrides a level only when DetailLevel.fromString
         * yields a present value for its address; an entry yielding nothing keeps LOW, or the
         * general value if general was present. General is read first on purpose, since setGeneral
         * resets all six specific levels and reading it later would throw away the stored specific
         * values.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }

            final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            // The address comes from MASTER_SLACE_FLOW, whose key is "masterSlaveFlow", the same
            // constant store writes with, so both directions use one address.
            final PbOptional<DetailLevel> masterSlaveFlow = DetailLevel.fromString(store
                    .getValue(Values.MASTER_SLACE_FLOW.getAddress()));
            if (masterSlaveFlow.isPresent()) {
                builder.setMasterSlaveFlow(masterSlaveFlow.get());
            }

            final PbOptional<DetailLevel> slaveMasterFlow = DetailLevel.fromString(store.getValue(Values.SLAVE_MASTER_FLOW
                    .getAddress()));
            if (slaveMasterFlow.isPresent()) {
                builder.setSlaveMasterFlow(slaveMasterFlow.get());
            }

            final PbOptional<DetailLevel> mediaForwarding = DetailLevel.fromString(store
                    .getValue(Values.MEDIA_FORWARDING
                            .getAddress()));
            if (mediaForwarding.isPresent()) {
                builder.setMediaForwarding(mediaForwarding.get());
            }

            final PbOptional<DetailLevel> additionalSettings = DetailLevel.fromString(store
                    .getValue(Values.ADDITIONAL_SETTINGS
                            .getAddress()));
            if (additionalSettings.isPresent()) {
                builder.setAdditionalSettings(additionalSettings.get());
            }

            final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION
                    .getAddress()));
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            return builder;
        }

        /**
         * Unlike the instance fields these are reassigned by the setters; setGeneral writes all
         * seven at once.
         */
        private DetailLevel general;
        private DetailLevel object;
        private DetailLevel masterSlaveFlow;
        private DetailLevel slaveMasterFlow;
        private DetailLevel mediaForwarding;
        private DetailLevel additionalSettings;
        private DetailLevel replication;

        private Builder() {
            this.general = DetailLevel.LOW;
            this.object = DetailLevel.LOW;
            this.masterSlaveFlow = DetailLevel.LOW;
            this.slaveMasterFlow = DetailLevel.LOW;
            this.mediaForwarding = DetailLevel.LOW;
            this.additionalSettings = DetailLevel.LOW;
            this.replication = DetailLevel.LOW;
        }

        /**
         * Copies all seven levels verbatim without running the general cascade, so a copied
         * builder keeps specific levels that differ from general.
         */
        private Builder(TelephonyForwardingDetailLevels source) {
            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.masterSlaveFlow = source.masterSlaveFlow;
            this.slaveMasterFlow = source.slaveMasterFlow;
            this.mediaForwarding = source.mediaForwarding;
            this.additionalSettings = source.additionalSettings;
            this.replication = source.replication;
        }

        public DetailLevel getGeneral() {
            return general;
        }

        /**
         * Order of calls matters: setGeneral(X) followed by setMediaForwarding(Y) gives six levels
         * at X and mediaForwarding at Y, whereas calling setGeneral(X) last resets mediaForwarding
         * to X as well.
         */
        public Builder setGeneral(DetailLevel general) {
            PbArguments.checkNotNull(general, "general");

            // The general level also overwrites all specific levels
            this.general = general;
            this.object = general;
            this.masterSlaveFlow = general;
            this.slaveMasterFlow = general;
            this.mediaForwarding = general;
            this.additionalSettings = general;
            this.replication = general;

            return this;
        }

        public DetailLevel getObject() {
            return object;
        }

        /**
         * Touches only the object level; general is left as it was, so general and object may hold
         * different values afterwards.
         */
        public Builder setObject(DetailLevel object) {
            PbArguments.checkNotNull(object, "object");

            this.object = object;

            return this;
        }

        public DetailLevel getMasterSlaveFlow() {
            return masterSlaveFlow;
        }

        /**
         * Changes masterSlaveFlow alone; slaveMasterFlow is a separate level and keeps its own
         * value.
         */
        public Builder setMasterSlaveFlow(DetailLevel masterSlaveFlow) {
            PbArguments.checkNotNull(masterSlaveFlow, "masterSlaveFlow");

            this.masterSlaveFlow = masterSlaveFlow;

            return this;
        }

        public DetailLevel getSlaveMasterFlow() {
            return slaveMasterFlow;
        }

        public Builder setSlaveMasterFlow(DetailLevel slaveMasterFlow) {
            PbArguments.checkNotNull(slaveMasterFlow, "slaveMasterFlow");

            this.slaveMasterFlow = slaveMasterFlow;

            return this;
        }

        public DetailLevel getMediaForwarding() {
            return mediaForwarding;
        }

        public Builder setMediaForwarding(DetailLevel mediaForwarding) {
            PbArguments.checkNotNull(mediaForwarding, "mediaForwarding");

            this.mediaForwarding = mediaForwarding;

            return this;
        }

        public DetailLevel getAdditionalSettings() {
            return additionalSettings;
        }

        public Builder setAdditionalSettings(DetailLevel additionalSettings) {
            PbArguments.checkNotNull(additionalSettings, "additionalSettings");

            this.additionalSettings = additionalSettings;

            return this;
        }

        public DetailLevel getReplication() {
            return replication;
        }

        public Builder setReplication(DetailLevel replication) {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;

            return this;
        }

        /**
         * Each call creates a new instance, so its cached hash starts at 0 and is computed afresh
         * on first use.
         */
        public TelephonyForwardingDetailLevels build() {
            return new TelephonyForwardingDetailLevels(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a fresh instance per call, so the value tracks the current levels and changes
         * after any setter; changing a builder while it is a key in a hash-based collection leaves
         * it under its old hash.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            Builder other = (Builder) obj;
            // Builders compare equal exactly when the instances they would build compare equal,
            // i.e. all seven levels match.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Supplies the PbStore address of each of the seven levels; the key strings fix where store
     * writes and restore reads, so renaming a key stops restore from finding values saved under
     * the old name.
     */
    private static enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        MASTER_SLACE_FLOW("masterSlaveFlow"),
        SLAVE_MASTER_FLOW("slaveMasterFlow"),
        MEDIA_FORWARDING("mediaForwarding"),
        ADDITIONAL_SETTINGS("additionalSettings"),
        REPLICATION("replication"),
        ;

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

}
