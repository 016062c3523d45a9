/*
 * Holds the options of a telephony forwarder as an immutable value and converts it to and from a
 * PbStore. Boolean options are PbDefaultable values that fall back to per-option static defaults,
 * and the three record names are PbOptional values. Any store keys not listed in the Values enum
 * are kept as unknownOptions, so restoring a store and storing it again keeps them. Instances come
 * from the nested Builder, either fresh, copied from an instance with newBuilder, or filled from a
 * store by restore. equals, hashCode and toString all work on the full set of fields.
 */
package de.galberex.xzwo.telrt.forwarder;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class TelrtForwarderOptions {

    /**
     * Built from a fresh Builder, so every boolean is left at its default, every name is empty and
     * unknownOptions is the empty store.
     */
    private static final TelrtForwarderOptions DEFAULT_INSTANCE = new TelrtForwarderOptions(Builder.newInstance());

    public static TelrtForwarderOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Parses the store into a Builder and freezes it at once; keys this class does not know end up
     * in getUnknownOptions.
     */
    public static TelrtForwarderOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Early media is the only option whose default is true; store uses these getters through
     * orDefault when a field was never set.
     */
    public static boolean getEarlyMediaDefault() {
        return true;
    }

    public static boolean getTransferDefault() {
        return false;
    }

    public static boolean getRecordMasterDefault() {
        return false;
    }

    public static boolean getRecordSlaveDefault() {
        return false;
    }

    public static boolean getAnnouncementMasterDefault() {
        return false;
    }

    public static boolean getAnnouncementSlaveDefault() {
        return false;
    }

    public static boolean getTrMarkDefault() {
        return false;
    }

    private final PbDefaultable<Boolean> earlyMedia;
    private final PbDefaultable<Boolean> transfer;
    private final PbOptional<CsObjectRecordName> telfwStackName;
    private final PbOptional<CsObjectRecordName> recStackName;
    private final PbDefaultable<Boolean> announcementMaster;
    private final PbDefaultable<Boolean> announcementSlave;
    private final PbOptional<CsObjectRecordName> msProviderName;
    private final PbDefaultable<Boolean> trMark;
    /**
     * Store entries whose addresses match no Values constant, kept so that store can write them
     * back.
     */
    private final PbStore unknownOptions;

    /**
     * Cached result of hashCode; 0 means not yet computed.
     */
    private int hash;

    /**
     * Copies the builder's current references, so later changes to the builder do not reach this
     * instance.
     */
    private TelrtForwarderOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        earlyMedia = builder.earlyMedia;
        transfer = builder.transfer;
        telfwStackName = builder.telfwStackName;
        recStackName = builder.recStackName;
        announcementMaster = builder.announcementMaster;
        announcementSlave = builder.announcementSlave;
        msProviderName = builder.msProviderName;
        trMark = builder.trMark;
        unknownOptions = builder.unknownOptions;
    }

    public PbDefaultable<Boolean> getEarlyMedia() {
        return earlyMedia;
    }

    public PbDefaultable<Boolean> getTransfer() {
        return transfer;
    }

    public PbOptional<CsObjectRecordName> getTelfwStackName() {
        return telfwStackName;
    }

    public PbOptional<CsObjectRecordName> getRecStackName() {
        return recStackName;
    }

    public PbDefaultable<Boolean> getAnnouncementMaster() {
        return announcementMaster;
    }

    public PbDefaultable<Boolean> getAnnouncementSlave() {
        return announcementSlave;
    }

    public PbOptional<CsObjectRecordName> getMsProviderName() {
        return msProviderName;
    }

    public PbDefaultable<Boolean> getTrMark() {
        return trMark;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Writes a boolean only when it was set or includeDefaults is true, and in the latter case
     * orDefault supplies the static default. For example, with earlyMedia unset, store(false)
     * omits "earlyMedia" while store(true) writes true. Names are written only when present,
     * whatever includeDefaults says.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (!earlyMedia.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.EARLY_MEDIA.getAddress(), earlyMedia.orDefault(getEarlyMediaDefault()));
        }
        if (!transfer.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.TRANSFER.getAddress(), transfer.orDefault(getTransferDefault()));
        }
        if (telfwStackName.isPresent()) {
            storeBuilder.setValue(Values.TELFW_STACK_NAME.getAddress(), telfwStackName.get());
        }
        if (recStackName.isPresent()) {
            storeBuilder.setValue(Values.REC_STACK_NAME.getAddress(), recStackName.get());
        }
        if (!announcementMaster.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.ANNOUNCEMENT_MASTER.getAddress(), announcementMaster.orDefault(getAnnouncementMasterDefault()));
        }
        if (!announcementSlave.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.ANNOUNCEMENT_SLAVE.getAddress(), announcementSlave.orDefault(getAnnouncementSlaveDefault()));
        }
        if (msProviderName.isPresent()) {
            storeBuilder.setValue(Values.MS_PROVIDER_NAME.getAddress(), msProviderName.get());
        }
        if (!trMark.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.TR_MARK.getAddress(), trMark.orDefault(getTrMarkDefault()));
        }
        // Unknown options are merged after the known fields. restore removed the known addresses
        // from them, so for restored instances they do not overlap.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Computes lazily and stores the result in hash. If the combined value happens to be 0, it is
     * recomputed on every call because 0 is the "not computed" marker.
     */
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            int prime = 31;
            result = 1;
            result = prime * result + earlyMedia.hashCode();
            result = prime * result + transfer.hashCode();
            result = prime * result + telfwStackName.hashCode();
            result = prime * result + recStackName.hashCode();
            result = prime * result + announcementMaster.hashCode();
            result = prime * result + announcementSlave.hashCode();
            result = prime * result + msProviderName.hashCode();
            result = prime * result + trMark.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * Compares every field, unknownOptions included.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelrtForwarderOptions)) {
            return false;
        }
        TelrtForwarderOptions other = (TelrtForwarderOptions) obj;
        // Cached hashes can only rule out equality when both sides have already computed theirs; a
        // zero on either side means unknown, so the check is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!earlyMedia.equals(other.earlyMedia)) {
            return false;
        }
        if (!transfer.equals(other.transfer)) {
            return false;
        }
        if (!telfwStackName.equals(other.telfwStackName)) {
            return false;
        }
        if (!recStackName.equals(other.recStackName)) {
            return false;
        }
        if (!announcementMaster.equals(other.announcementMaster)) {
            return false;
        }
        if (!announcementSlave.equals(other.announcementSlave)) {
            return false;
        }
        if (!msProviderName.equals(other.msProviderName)) {
            return false;
        }
        if (!trMark.equals(other.trMark)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    /**
     * Uses store(false), so options left at their default do not show up in the text.
     */
    public String toString() {
        return store(false).toString();
    }

    /**
     * Mutable counterpart used to assemble or change options; each setter returns the builder so
     * calls can be chained.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelrtForwarderOptions source) {
            return new Builder(source);
        }

        /**
         * Works in two passes. It first copies the whole store and deletes every address in Values
         * from the copy, leaving only foreign keys for unknownOptions. It then reads each known
         * address and calls the matching setter only when a value is found, so absent keys keep
         * the builder defaults. For example, a store with earlyMedia=false and a key "foo" yields
         * earlyMedia set to false and unknownOptions holding only "foo".
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Iterating Values.values() means a newly added constant is automatically kept out of
            // unknownOptions.
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            PbOptional<Boolean> earlyMedia = store.getValueBool(Values.EARLY_MEDIA.getAddress());
            if (earlyMedia.isPresent()) {
                builder.setEarlyMedia(earlyMedia.get());
            }
            PbOptional<Boolean> transfer = store.getValueBool(Values.TRANSFER.getAddress());
            if (transfer.isPresent()) {
                builder.setTransfer(transfer.get());
            }
            // The raw string at the address goes through CsObjectRecordName.fromString, and the
            // name is set only if that yields a present value; otherwise the field stays empty.
            PbOptional<CsObjectRecordName> telfwStackName = CsObjectRecordName.fromString(
                    store.getValue(Values.TELFW_STACK_NAME.getAddress()));
            if (telfwStackName.isPresent()) {
                builder.setTelfwStackName(telfwStackName);
            }
            PbOptional<CsObjectRecordName> recStackName = CsObjectRecordName.fromString(
                    store.getValue(Values.REC_STACK_NAME.getAddress()));
            if (recStackName.isPresent()) {
                builder.setRecStackName(recStackName);
            }
            PbOptional<Boolean> announcementMaster = store.getValueBool(Values.ANNOUNCEMENT_MASTER.getAddress());
            if (announcementMaster.isPresent()) {
                builder.setAnnouncementMaster(announcementMaster.get());
            }
            PbOptional<Boolean> announcementSlave = store.getValueBool(Values.ANNOUNCEMENT_SLAVE.getAddress());
            if (announcementSlave.isPresent()) {
                builder.setAnnouncementSlave(announcementSlave.get());
            }
            PbOptional<CsObjectRecordName> msProviderName = CsObjectRecordName.fromString(
                    store.getValue(Values.MS_PROVIDER_NAME.getAddress()));
            if (msProviderName.isPresent()) {
                builder.setMsProviderName(msProviderName);
            }
            PbOptional<Boolean> trMark = store.getValueBool(Values.TR_MARK.getAddress());
            if (trMark.isPresent()) {
                builder.setTrMark(trMark.get());
            }
            // Set last, from the copy whose known addresses were removed above.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Field initializers define the state of a fresh builder, and with it DEFAULT_INSTANCE.
         */
        private PbDefaultable<Boolean> earlyMedia = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> transfer = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> telfwStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> recStackName = PbOptional.empty();
        private PbDefaultable<Boolean> announcementMaster = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> announcementSlave = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> msProviderName = PbOptional.empty();
        private PbDefaultable<Boolean> trMark = PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {

        }

        /**
         * Takes over the source's field references, which start out identical to the source's
         * values.
         */
        private Builder(TelrtForwarderOptions source) {
            PbArguments.checkNotNull(source, "source");
            earlyMedia = source.earlyMedia;
            transfer = source.transfer;
            telfwStackName = source.telfwStackName;
            recStackName = source.recStackName;
            announcementMaster = source.announcementMaster;
            announcementSlave = source.announcementSlave;
            msProviderName = source.msProviderName;
            trMark = source.trMark;
            unknownOptions = source.unknownOptions;

        }

        public PbDefaultable<Boolean> getEarlyMedia() {
            return earlyMedia;
        }

        /**
         * The PbDefaultable overload is the only one that checks its argument and assigns the
         * field, so it is the way to put an option back to its default state. The Boolean and
         * boolean overloads wrap their value with PbDefaultable.of and forward here.
         */
        public Builder setEarlyMedia(PbDefaultable<Boolean> earlyMedia) {
            PbArguments.checkNotNull(earlyMedia, "earlyMedia");
            this.earlyMedia = earlyMedia;
            return this;
        }

        public Builder setEarlyMedia(Boolean earlyMedia) {
            return setEarlyMedia(PbDefaultable.of(earlyMedia));
        }

        public Builder setEarlyMedia(boolean earlyMedia) {
            return setEarlyMedia(Boolean.valueOf(earlyMedia));
        }

        public PbDefaultable<Boolean> getTransfer() {
            return transfer;
        }

        public Builder setTransfer(PbDefaultable<Boolean> transfer) {
            PbArguments.checkNotNull(transfer, "transfer");
            this.transfer = transfer;
            return this;
        }

        public Builder setTransfer(Boolean transfer) {
            return setTransfer(PbDefaultable.of(transfer));
        }

        public Builder setTransfer(boolean transfer) {
            return setTransfer(Boolean.valueOf(transfer));
        }

        public PbOptional<CsObjectRecordName> getTelfwStackName() {
            return telfwStackName;
        }

        /**
         * The PbOptional overload rejects null and can take an empty optional to clear the name.
         * The CsObjectRecordName overload wraps with PbOptional.of, and the String overload
         * converts through CsObjectRecordName.newInstance first.
         */
        public Builder setTelfwStackName(PbOptional<CsObjectRecordName> telfwStackName) {
            PbArguments.checkNotNull(telfwStackName, "telfwStackName");
            this.telfwStackName = telfwStackName;
            return this;
        }

        public Builder setTelfwStackName(CsObjectRecordName telfwStackName) {
            return setTelfwStackName(PbOptional.of(telfwStackName));
        }

        public Builder setTelfwStackName(String telfwStackName) {
            return setTelfwStackName(CsObjectRecordName.newInstance(telfwStackName));
        }

        public PbOptional<CsObjectRecordName> getRecStackName() {
            return recStackName;
        }

        public Builder setRecStackName(PbOptional<CsObjectRecordName> recStackName) {
            PbArguments.checkNotNull(recStackName, "recStackName");
            this.recStackName = recStackName;
            return this;
        }

        public Builder setRecStackName(CsObjectRecordName recStackName) {
            return setRecStackName(PbOptional.of(recStackName));
        }

        public Builder setRecStackName(String recStackName) {
            return setRecStackName(CsObjectRecordName.newInstance(recStackName));
        }

        public PbDefaultable<Boolean> getAnnouncementMaster() {
            return announcementMaster;
        }

        public Builder setAnnouncementMaster(PbDefaultable<Boolean> announcementMaster) {
            PbArguments.checkNotNull(announcementMaster, "announcementMaster");
            this.announcementMaster = announcementMaster;
            return this;
        }

        public Builder setAnnouncementMaster(Boolean announcementMaster) {
            return setAnnouncementMaster(PbDefaultable.of(announcementMaster));
        }

        public Builder setAnnouncementMaster(boolean announcementMaster) {
            return setAnnouncementMaster(Boolean.valueOf(announcementMaster));
        }

        public PbDefaultable<Boolean> getAnnouncementSlave() {
            return announcementSlave;
        }

        public Builder setAnnouncementSlave(PbDefaultable<Boolean> announcementSlave) {
            PbArguments.checkNotNull(announcementSlave, "announcementSlave");
            this.announcementSlave = announcementSlave;
            return this;
        }

        public Builder setAnnouncementSlave(Boolean announcementSlave) {
            return setAnnouncementSlave(PbDefaultable.of(announcementSlave));
        }

        public Builder setAnnouncementSlave(boolean announcementSlave) {
            return setAnnouncementSlave(Boolean.valueOf(announcementSlave));
        }

        public PbOptional<CsObjectRecordName> getMsProviderName() {
            return msProviderName;
        }

        public Builder setMsProviderName(PbOptional<CsObjectRecordName> msProviderName) {
            PbArguments.checkNotNull(msProviderName, "msProviderName");
            this.msProviderName = msProviderName;
            return this;
        }

        public Builder setMsProviderName(CsObjectRecordName msProviderName) {
            return setMsProviderName(PbOptional.of(msProviderName));
        }

        public Builder setMsProviderName(String msProviderName) {
            return setMsProviderName(CsObjectRecordName.newInstance(msProviderName));
        }

        public PbDefaultable<Boolean> getTrMark() {
            return trMark;
        }

        public Builder setTrMark(PbDefaultable<Boolean> trMark) {
            PbArguments.checkNotNull(trMark, "trMark");
            this.trMark = trMark;
            return this;
        }

        public Builder setTrMark(Boolean trMark) {
            return setTrMark(PbDefaultable.of(trMark));
        }

        public Builder setTrMark(boolean trMark) {
            return setTrMark(Boolean.valueOf(trMark));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Replaces the whole set of foreign entries; known keys placed here would be merged in by
         * store after the typed fields.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new immutable instance; the builder stays usable and later changes
         * do not alter instances built earlier.
         */
        public TelrtForwarderOptions build() {
            return new TelrtForwarderOptions(this);
        }

        /**
         * Goes through build, so the output matches that of an instance with the same field
         * values.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Builds a temporary instance on each call, so nothing is cached here and the value
         * follows the builder's current state; using a builder as a hash key breaks once it is
         * changed.
         */
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the instances they would build are equal, compared field by
         * field.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        public String toString() {
            return build().toString();
        }
    }

    /**
     * Lists every address this class reads and writes; restore treats anything outside this list
     * as an unknown option.
     */
    private static enum Values implements PbStoreField {
        EARLY_MEDIA("earlyMedia"),
        TRANSFER("transfer"),
        TELFW_STACK_NAME("telfwStackName"),
        REC_STACK_NAME("recStackName"),
        ANNOUNCEMENT_MASTER("announcementMaster"),
        ANNOUNCEMENT_SLAVE("announcementSlave"),
        MS_PROVIDER_NAME("msProviderName"),
        TR_MARK("trMark");

        private final PbStoreAddress address;

        /**
         * The string becomes the store key; changing it changes which key store writes and restore
         * reads.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
