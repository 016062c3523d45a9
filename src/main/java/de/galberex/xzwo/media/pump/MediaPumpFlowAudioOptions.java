/*
 * Holds the audio settings of a media pump flow as a value object. Instances come only from the
 * nested Builder. Builder.restore reads each address listed in Values from a PbStore and converts
 * it to a typed field. It keeps every entry it did not match as unknownOptions, and store writes
 * the typed fields back and merges those unknown entries in again, so entries this class does not
 * parse survive a restore/store round trip. Boolean settings are PbDefaultable and resolve to the
 * static default getters only when written out, while media domain names are PbOptional and are
 * written only when present. The Builder's equals, hashCode, toString and store all work by
 * building a temporary instance.
 */
package de.galberex.xzwo.media.pump;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Audio options of a media pump flow.
 */
public final class MediaPumpFlowAudioOptions {

    /**
     * Built from a fresh Builder, so every boolean is in its unset default state, every name is
     * empty and unknownOptions is the empty store; it is created during class initialisation and
     * shared by every caller.
     */
    private static final MediaPumpFlowAudioOptions DEFAULT_INSTANCE = new MediaPumpFlowAudioOptions(MediaPumpFlowAudioOptions.Builder.newInstance());

    /**
     * Returns the default instance.
     *
     * @return the default instance
     */
    public static MediaPumpFlowAudioOptions getDefaultInstance() {
        // Returns the same shared object on every call, which is equal to any instance built from
        // an untouched builder.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore the given store to an instance value.
     *
     * @param store the store to restore
     * @return the restored instance
     */
    public static MediaPumpFlowAudioOptions restore(final PbStore store) {
        // Delegates to Builder.restore, which rejects a null store, and builds the result
        // immediately, so the caller cannot adjust fields before the instance exists.
        return MediaPumpFlowAudioOptions.Builder.restore(store).build();
    }

    /**
     * Field definitions.
     */
    public enum Values implements PbStoreField {
        /**
         * Each string is the key under which store writes and restore reads the field; changing
         * one changes the persisted key, and entries saved under the old key would then be kept
         * only as unknown options.
         */
        CAPABILITY_PREFER_PASSTHROUGH("capabilityPreferPassthrough"),
        CAPABILITY_PREFER_FRAME_RATE("capabilityPreferFrameRate"),

        DECODER_MEDIA_DOMAIN_NAME("decoderMediaDomainName"),
        ENCODER_MEDIA_DOMAIN_NAME("encoderMediaDomainName"),
        PCM_RECODER_MEDIA_DOMAIN_NAME("pcmRecoderMediaDomainName"),

        PASSTHROUGH("passthrough"),

        PROCESS_SILENCE("processSilence"),
        PROCESS_SILENCE_MEDIA_DOMAIN_NAME("processSilenceMediaDomainName"),

        PROCESS_PACKET_DURATION("processPacketDuration"),
        PROCESS_PACKET_DURATION_MEDIA_DOMAIN_NAME("processPacketDurationMediaDomainName"),

        /**
         * The lone semicolon ends the constant list and is required because the enum declares a
         * field, constructor and method after it.
         */
        ;

        private final PbStoreAddress address;

        /**
         * Runs once per constant during enum initialisation, turning the key string into a
         * PbStoreAddress that is reused for every later read, write and delete.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Store definitions.
     */
    public enum Stores implements PbStoreField {
        /**
         * Has no constants, so both loops over Stores.values() run zero times today; any constant
         * added here would make those loops delete that nested store from the unknown options.
         */
        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Restore all unknown options.
     *
     * @param store the original store
     * @return only unknown options store
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        // Rejects a null store before copying it.
        PbArguments.checkNotNull(store, "store");

        // Works on a builder copied from the given store, so removing known entries below leaves
        // the caller's store untouched.
        PbStore.Builder unknownOptionsBuilder = store.newBuilder();

        // Deletes every value address this class understands, leaving only entries it would
        // otherwise discard; Builder.restore repeats this same removal, and the two must list the
        // same addresses to agree.
        for (PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        for (PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }

        return unknownOptionsBuilder.build();
    }

    /**
     * The defaults are applied only when store resolves an unset field through orDefault; restore
     * never writes them into a builder, and readers of a PbDefaultable getter must use these
     * methods to get the effective value.
     */
    public static boolean getCapabilityPreferPassthroughDefault() {
        return true;
    }

    public static boolean getCapabilityPreferFrameRateDefault() {
        return true;
    }

    public static boolean getPassthroughDefault() {
        return true;
    }

    /**
     * With this false default, an instance that never set processSilence is written as false by
     * store(true) and omitted by store(false).
     */
    public static boolean getProcessSilenceDefault() {
        return false;
    }

    public static boolean getProcessPacketDurationDefault() {
        return false;
    }

    /**
     * PbDefaultable separates a value never set from an explicitly chosen one, which decides
     * whether store(false) writes it; PbOptional name fields simply hold a name or nothing.
     */
    private final PbDefaultable<Boolean> capabilityPreferPassthrough;
    private final PbDefaultable<Boolean> capabilityPreferFrameRate;
    private final PbOptional<CsObjectRecordName> decoderMediaDomainName;
    private final PbOptional<CsObjectRecordName> encoderMediaDomainName;
    private final PbOptional<CsObjectRecordName> pcmRecoderMediaDomainName;
    private final PbDefaultable<Boolean> passthrough;
    private final PbDefaultable<Boolean> processSilence;
    private final PbOptional<CsObjectRecordName> processSilenceMediaDomainName;
    private final PbDefaultable<Boolean> processPacketDuration;
    private final PbOptional<CsObjectRecordName> processPacketDurationMediaDomainName;

    /**
     * Holds the store entries left after removing every Values address and Stores address during
     * restore, so they can be written back unchanged by store.
     */
    private final PbStore unknownOptions;

    /**
     * Lazily cached hash code, where 0 means not yet computed; it is not final because hashCode
     * fills it on first use.
     */
    private int hash;

    /**
     * Copies only references from the builder; since builder setters replace references rather
     * than mutate the objects, later builder changes never reach an already built instance.
     */
    private MediaPumpFlowAudioOptions(final MediaPumpFlowAudioOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.capabilityPreferPassthrough = builder.capabilityPreferPassthrough;
        this.capabilityPreferFrameRate = builder.capabilityPreferFrameRate;
        this.decoderMediaDomainName = builder.decoderMediaDomainName;
        this.encoderMediaDomainName = builder.encoderMediaDomainName;
        this.pcmRecoderMediaDomainName = builder.pcmRecoderMediaDomainName;
        this.passthrough = builder.passthrough;
        this.processSilence = builder.processSilence;
        this.processSilenceMediaDomainName = builder.processSilenceMediaDomainName;
        this.processPacketDuration = builder.processPacketDuration;
        this.processPacketDurationMediaDomainName = builder.processPacketDurationMediaDomainName;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Prefer using passthrough?.
     *
     * @return the passthrough preference or default
     */
    public PbDefaultable<Boolean> getCapabilityPreferPassthrough() {
        return this.capabilityPreferPassthrough;
    }

    /**
     * Prefer using frame rate?.
     *
     * @return the frame rate preference or default
     */
    public PbDefaultable<Boolean> getCapabilityPreferFrameRate() {
        return this.capabilityPreferFrameRate;
    }

    /**
     * Get the media domain name of the decoder.
     *
     * @return the object record name or empty
     */
    public PbOptional<CsObjectRecordName> getDecoderMediaDomainName() {
        return this.decoderMediaDomainName;
    }

    /**
     * Get the media domain name of the encoder.
     *
     * @return the object record name or empty
     */
    public PbOptional<CsObjectRecordName> getEncoderMediaDomainName() {
        return this.encoderMediaDomainName;
    }

    /**
     * Get the media domain name of the pcm recoder.
     *
     * @return the object record name or empty
     */
    public PbOptional<CsObjectRecordName> getPcmRecoderMediaDomainName() {
        return this.pcmRecoderMediaDomainName;
    }

    /**
     * Allow passthrough of the data stream?.
     *
     * @return the passthrough setting or default
     */
    public PbDefaultable<Boolean> getPassthrough() {
        return this.passthrough;
    }

    /**
     * Process silence?.
     *
     * @return the process silence setting or default
     */
    public PbDefaultable<Boolean> getProcessSilence() {
        return this.processSilence;
    }

    /**
     * Empty unless a name was set in the builder or found under the processSilenceMediaDomainName
     * key during restore.
     */
    public PbOptional<CsObjectRecordName> getProcessSilenceMediaDomainName() {
        return this.processSilenceMediaDomainName;
    }

    /**
     * Process the packet duration?.
     *
     * @return the process packet duration setting or default
     */
    public PbDefaultable<Boolean> getProcessPacketDuration() {
        return this.processPacketDuration;
    }

    /**
     * Empty unless a name was set in the builder or found under the
     * processPacketDurationMediaDomainName key during restore.
     */
    public PbOptional<CsObjectRecordName> getProcessPacketDurationMediaDomainName() {
        return this.processPacketDurationMediaDomainName;
    }

    /**
     * Get the un-parsed options.
     *
     * @return the PbStore that holds all un-parsed options
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Stores the values to a new store and returns it.
     *
     * @param includeDefaults also store values that are still default?
     * @return the store with all current values
     */
    public PbStore store(final boolean includeDefaults) {
        // Starts from an empty store, so the result holds only what the steps below add. For a
        // default instance, store(false) yields just the unknown options. store(true) adds five
        // booleans: capabilityPreferPassthrough true, capabilityPreferFrameRate true, passthrough
        // true, processSilence false and processPacketDuration false.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // A boolean is written when it was explicitly set or when includeDefaults asks for
        // everything; orDefault then gives either the set value or the static default.
        if (!this.capabilityPreferPassthrough.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(
                    MediaPumpFlowAudioOptions.Values.CAPABILITY_PREFER_PASSTHROUGH.getAddress(),
                    this.capabilityPreferPassthrough.orDefault(MediaPumpFlowAudioOptions.getCapabilityPreferPassthroughDefault()));
        }
        if (!this.capabilityPreferFrameRate.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(
                    MediaPumpFlowAudioOptions.Values.CAPABILITY_PREFER_FRAME_RATE.getAddress(),
                    this.capabilityPreferFrameRate.orDefault(MediaPumpFlowAudioOptions.getCapabilityPreferFrameRateDefault()));
        }
        // Names have no default, so includeDefaults has no effect on them; an empty name is never
        // written.
        if (this.decoderMediaDomainName.isPresent()) {
            storeBuilder.setValue(
                    MediaPumpFlowAudioOptions.Values.DECODER_MEDIA_DOMAIN_NAME.getAddress(),
                    this.decoderMediaDomainName.get());
        }
        if (this.encoderMediaDomainName.isPresent()) {
            storeBuilder.setValue(
                    MediaPumpFlowAudioOptions.Values.ENCODER_MEDIA_DOMAIN_NAME.getAddress(),
                    this.encoderMediaDomainName.get());
        }
        if (this.pcmRecoderMediaDomainName.isPresent()) {
            storeBuilder.setValue(
                    MediaPumpFlowAudioOptions.Values.PCM_RECODER_MEDIA_DOMAIN_NAME.getAddress(),
                    this.pcmRecoderMediaDomainName.get());
        }
        if (!this.passthrough.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(
                    MediaPumpFlowAudioOptions.Values.PASSTHROUGH.getAddress(),
                    this.passthrough.orDefault(MediaPumpFlowAudioOptions.getPassthroughDefault()));
        }
        if (!this.processSilence.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(
                    MediaPumpFlowAudioOptions.Values.PROCESS_SILENCE.getAddress(),
                    this.processSilence.orDefault(MediaPumpFlowAudioOptions.getProcessSilenceDefault()));
        }
        if (this.processSilenceMediaDomainName.isPresent()) {
            storeBuilder.setValue(
                    MediaPumpFlowAudioOptions.Values.PROCESS_SILENCE_MEDIA_DOMAIN_NAME.getAddress(),
                    this.processSilenceMediaDomainName.get());
        }
        if (!this.processPacketDuration.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(
                    MediaPumpFlowAudioOptions.Values.PROCESS_PACKET_DURATION.getAddress(),
                    this.processPacketDuration.orDefault(MediaPumpFlowAudioOptions.getProcessPacketDurationDefault()));
        }
        if (this.processPacketDurationMediaDomainName.isPresent()) {
            storeBuilder.setValue(
                    MediaPumpFlowAudioOptions.Values.PROCESS_PACKET_DURATION_MEDIA_DOMAIN_NAME.getAddress(),
                    this.processPacketDurationMediaDomainName.get());
        }

        // Unknown options are merged after every known field. After a restore they hold no known
        // address, so nothing collides. A store passed to setUnknownOptions may still contain
        // known addresses, and the merge flag then decides how they meet the values written above.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Creates a Builder holding all current values.
     *
     * @return a new builder instance
     */
    public MediaPumpFlowAudioOptions.Builder newBuilder() {
        // Goes through Builder.copyOf, so the builder starts with this instance's references; the
        // cached hash is not copied, and an instance built from it computes its own.
        return MediaPumpFlowAudioOptions.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines all eleven fields in a fixed order with multiplier 31, starting from 1, and
        // caches the result. A result that happens to be 0 is computed again on every call,
        // because 0 also means not cached.
        int h = this.hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + this.capabilityPreferPassthrough.hashCode();
            h = prime * h + this.capabilityPreferFrameRate.hashCode();
            h = prime * h + this.decoderMediaDomainName.hashCode();
            h = prime * h + this.encoderMediaDomainName.hashCode();
            h = prime * h + this.pcmRecoderMediaDomainName.hashCode();
            h = prime * h + this.passthrough.hashCode();
            h = prime * h + this.processSilence.hashCode();
            h = prime * h + this.processSilenceMediaDomainName.hashCode();
            h = prime * h + this.processPacketDuration.hashCode();
            h = prime * h + this.processPacketDurationMediaDomainName.hashCode();
            h = prime * h + this.unknownOptions.hashCode();
            // Written only after the full computation, so a reader never caches a partial result.
            this.hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test also rejects null and Builder objects, so only another options
        // instance can be equal.
        if (!(obj instanceof MediaPumpFlowAudioOptions)) {
            return false;
        }
        MediaPumpFlowAudioOptions other = (MediaPumpFlowAudioOptions) obj;
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field comparisons are skipped. This holds because hashCode and equals use exactly the
        // same eleven fields.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Fields are compared in the same order as in hashCode. Any new field must be added here,
        // in hashCode, in both constructors, in store and in Builder.restore, or equal-looking
        // instances will disagree.
        if (!this.capabilityPreferPassthrough.equals(other.capabilityPreferPassthrough)) {
            return false;
        }
        if (!this.capabilityPreferFrameRate.equals(other.capabilityPreferFrameRate)) {
            return false;
        }
        if (!this.decoderMediaDomainName.equals(other.decoderMediaDomainName)) {
            return false;
        }
        if (!this.encoderMediaDomainName.equals(other.encoderMediaDomainName)) {
            return false;
        }
        if (!this.pcmRecoderMediaDomainName.equals(other.pcmRecoderMediaDomainName)) {
            return false;
        }
        if (!this.passthrough.equals(other.passthrough)) {
            return false;
        }
        if (!this.processSilence.equals(other.processSilence)) {
            return false;
        }
        if (!this.processSilenceMediaDomainName.equals(other.processSilenceMediaDomainName)) {
            return false;
        }
        if (!this.processPacketDuration.equals(other.processPacketDuration)) {
            return false;
        }
        if (!this.processPacketDurationMediaDomainName.equals(other.processPacketDurationMediaDomainName)) {
            return false;
        }
        // Unknown options take part in equality, so two instances with identical typed fields but
        // different leftover store entries are not equal.
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders store(false), so the text shows only explicitly set booleans, present names and
        // unknown options, never the resolved defaults.
        return store(false).toString();
    }

    /**
     * Builder.
     */
    public static final class Builder {

        /**
         * Returns a new instance.
         *
         * @return a new Builder
         */
        public static MediaPumpFlowAudioOptions.Builder newInstance() {
            // The private constructor it calls starts with every boolean unset, every name empty
            // and empty unknown options.
            return new MediaPumpFlowAudioOptions.Builder();
        }

        /**
         * Creates a new builder instance containing all values of the given
         * source.
         *
         * @param source the instance used for value creation
         * @return a new Builder containing all current values from the source
         */
        public static MediaPumpFlowAudioOptions.Builder copyOf(final MediaPumpFlowAudioOptions source) {
            // Copies references from the source; a null source is rejected in the copy
            // constructor.
            return new MediaPumpFlowAudioOptions.Builder(source);
        }

        /**
         * Restore the given store into a builder object.
         *
         * @param store the store to restore
         * @return a new builder instance
         */
        public static MediaPumpFlowAudioOptions.Builder restore(final PbStore store) {
            // Rejects a null store before anything else.
            PbArguments.checkNotNull(store, "store");

            MediaPumpFlowAudioOptions.Builder builder = MediaPumpFlowAudioOptions.Builder.newInstance();

            // Builds the unknown options from a copy of the store with every known address
            // removed, the same steps as restoreUnknownOptions; the typed fields below are read
            // from the original store, not from this copy.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : MediaPumpFlowAudioOptions.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : MediaPumpFlowAudioOptions.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // A boolean is applied only when getValueBool finds one; otherwise the builder field
            // stays in its unset default state, so store(false) will not write it later.
            PbOptional<Boolean> capabilityPreferPassthrough = store.getValueBool(MediaPumpFlowAudioOptions.Values.CAPABILITY_PREFER_PASSTHROUGH.getAddress());
            if (capabilityPreferPassthrough.isPresent()) {
                builder.setCapabilityPreferPassthrough(capabilityPreferPassthrough.get());
            }
            PbOptional<Boolean> capabilityPreferFrameRate = store.getValueBool(MediaPumpFlowAudioOptions.Values.CAPABILITY_PREFER_FRAME_RATE.getAddress());
            if (capabilityPreferFrameRate.isPresent()) {
                builder.setCapabilityPreferFrameRate(capabilityPreferFrameRate.get());
            }

            // Raw values at the name addresses go through CsObjectRecordName.fromString, and the
            // field is set only when that yields a name; when it yields nothing the field stays
            // empty.
            PbOptional<CsObjectRecordName> decoderMediaDomainName = CsObjectRecordName.fromString(store.getValue(MediaPumpFlowAudioOptions.Values.DECODER_MEDIA_DOMAIN_NAME.getAddress()));
            if (decoderMediaDomainName.isPresent()) {
                // Passes the PbOptional itself to the wrapper setter rather than unwrapping it, so
                // the same null check applies as for any other caller.
                builder.setDecoderMediaDomainName(decoderMediaDomainName);
            }
            PbOptional<CsObjectRecordName> encoderMediaDomainName = CsObjectRecordName.fromString(store.getValue(MediaPumpFlowAudioOptions.Values.ENCODER_MEDIA_DOMAIN_NAME.getAddress()));
            if (encoderMediaDomainName.isPresent()) {
                builder.setEncoderMediaDomainName(encoderMediaDomainName);
            }
            PbOptional<CsObjectRecordName> pcmRecoderMediaDomainName = CsObjectRecordName.fromString(store.getValue(MediaPumpFlowAudioOptions.Values.PCM_RECODER_MEDIA_DOMAIN_NAME.getAddress()));
            if (pcmRecoderMediaDomainName.isPresent()) {
                builder.setPcmRecoderMediaDomainName(pcmRecoderMediaDomainName);
            }

            PbOptional<Boolean> passthrough = store.getValueBool(MediaPumpFlowAudioOptions.Values.PASSTHROUGH.getAddress());
            if (passthrough.isPresent()) {
                builder.setPassthrough(passthrough.get());
            }

            PbOptional<Boolean> processSilence = store.getValueBool(MediaPumpFlowAudioOptions.Values.PROCESS_SILENCE.getAddress());
            if (processSilence.isPresent()) {
                builder.setProcessSilence(processSilence.get());
            }
            PbOptional<CsObjectRecordName> processSilenceMediaDomainName = CsObjectRecordName.fromString(store.getValue(MediaPumpFlowAudioOptions.Values.PROCESS_SILENCE_MEDIA_DOMAIN_NAME.getAddress()));
            if (processSilenceMediaDomainName.isPresent()) {
                builder.setProcessSilenceMediaDomainName(processSilenceMediaDomainName);
            }

            PbOptional<Boolean> processPacketDuration = store.getValueBool(MediaPumpFlowAudioOptions.Values.PROCESS_PACKET_DURATION.getAddress());
            if (processPacketDuration.isPresent()) {
                builder.setProcessPacketDuration(processPacketDuration.get());
            }
            PbOptional<CsObjectRecordName> processPacketDurationMediaDomainName = CsObjectRecordName.fromString(store.getValue(MediaPumpFlowAudioOptions.Values.PROCESS_PACKET_DURATION_MEDIA_DOMAIN_NAME.getAddress()));
            if (processPacketDurationMediaDomainName.isPresent()) {
                builder.setProcessPacketDurationMediaDomainName(processPacketDurationMediaDomainName);
            }

            // Sets the unknown options last and returns the builder unbuilt, so callers can change
            // fields before calling build.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Mutable counterparts of the instance fields; none is ever null, because both
         * constructors initialise each one and every setter rejects null.
         */
        private PbDefaultable<Boolean> capabilityPreferPassthrough;
        private PbDefaultable<Boolean> capabilityPreferFrameRate;
        private PbOptional<CsObjectRecordName> decoderMediaDomainName;
        private PbOptional<CsObjectRecordName> encoderMediaDomainName;
        private PbOptional<CsObjectRecordName> pcmRecoderMediaDomainName;
        private PbDefaultable<Boolean> passthrough;
        private PbDefaultable<Boolean> processSilence;
        private PbOptional<CsObjectRecordName> processSilenceMediaDomainName;
        private PbDefaultable<Boolean> processPacketDuration;
        private PbOptional<CsObjectRecordName> processPacketDurationMediaDomainName;

        private PbStore unknownOptions;

        /**
         * Puts every field into its unset state, which is exactly what DEFAULT_INSTANCE and a
         * restore of an empty store start from.
         */
        private Builder() {
            super();

            this.capabilityPreferPassthrough = PbDefaultable.getDefault();
            this.capabilityPreferFrameRate = PbDefaultable.getDefault();
            this.decoderMediaDomainName = PbOptional.empty();
            this.encoderMediaDomainName = PbOptional.empty();
            this.pcmRecoderMediaDomainName = PbOptional.empty();
            this.passthrough = PbDefaultable.getDefault();
            this.processSilence = PbDefaultable.getDefault();
            this.processSilenceMediaDomainName = PbOptional.empty();
            this.processPacketDuration = PbDefaultable.getDefault();
            this.processPacketDurationMediaDomainName = PbOptional.empty();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's field objects; this is sound here because neither class mutates
         * them, and setters only replace the references.
         */
        private Builder(final MediaPumpFlowAudioOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.capabilityPreferPassthrough = source.capabilityPreferPassthrough;
            this.capabilityPreferFrameRate = source.capabilityPreferFrameRate;
            this.decoderMediaDomainName = source.decoderMediaDomainName;
            this.encoderMediaDomainName = source.encoderMediaDomainName;
            this.pcmRecoderMediaDomainName = source.pcmRecoderMediaDomainName;
            this.passthrough = source.passthrough;
            this.processSilence = source.processSilence;
            this.processSilenceMediaDomainName = source.processSilenceMediaDomainName;
            this.processPacketDuration = source.processPacketDuration;
            this.processPacketDurationMediaDomainName = source.processPacketDurationMediaDomainName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbDefaultable<Boolean> getCapabilityPreferPassthrough() {
            return this.capabilityPreferPassthrough;
        }

        /**
         * Each field's setter taking the wrapper type does the null check and assignment; the
         * convenience overloads for the same field wrap their argument and delegate here, so every
         * path passes the check.
         */
        public MediaPumpFlowAudioOptions.Builder setCapabilityPreferPassthrough(final PbDefaultable<Boolean> capabilityPreferPassthrough) {
            PbArguments.checkNotNull(capabilityPreferPassthrough, "capabilityPreferPassthrough");
            this.capabilityPreferPassthrough = capabilityPreferPassthrough;
            return this;
        }

        /**
         * Wraps the boxed value with PbDefaultable.of, making it an explicit setting that
         * store(false) will write even when it matches the default.
         */
        public MediaPumpFlowAudioOptions.Builder setCapabilityPreferPassthrough(final Boolean capabilityPreferPassthrough) {
            return setCapabilityPreferPassthrough(PbDefaultable.of(capabilityPreferPassthrough));
        }

        public MediaPumpFlowAudioOptions.Builder setCapabilityPreferPassthrough(final boolean capabilityPreferPassthrough) {
            return setCapabilityPreferPassthrough(PbDefaultable.of(capabilityPreferPassthrough));
        }

        public PbDefaultable<Boolean> getCapabilityPreferFrameRate() {
            return this.capabilityPreferFrameRate;
        }

        public MediaPumpFlowAudioOptions.Builder setCapabilityPreferFrameRate(final PbDefaultable<Boolean> capabilityPreferFrameRate) {
            PbArguments.checkNotNull(capabilityPreferFrameRate, "capabilityPreferFrameRate");
            this.capabilityPreferFrameRate = capabilityPreferFrameRate;
            return this;
        }

        public MediaPumpFlowAudioOptions.Builder setCapabilityPreferFrameRate(final Boolean capabilityPreferFrameRate) {
            return setCapabilityPreferFrameRate(PbDefaultable.of(capabilityPreferFrameRate));
        }

        public MediaPumpFlowAudioOptions.Builder setCapabilityPreferFrameRate(final boolean capabilityPreferFrameRate) {
            return setCapabilityPreferFrameRate(PbDefaultable.of(capabilityPreferFrameRate));
        }

        public PbOptional<CsObjectRecordName> getDecoderMediaDomainName() {
            return this.decoderMediaDomainName;
        }

        /**
         * Taking a PbOptional lets a caller clear the name again by passing an empty optional,
         * which the single-name overloads cannot do.
         */
        public MediaPumpFlowAudioOptions.Builder setDecoderMediaDomainName(final PbOptional<CsObjectRecordName> decoderMediaDomainName) {
            PbArguments.checkNotNull(decoderMediaDomainName, "decoderMediaDomainName");
            this.decoderMediaDomainName = decoderMediaDomainName;
            return this;
        }

        public MediaPumpFlowAudioOptions.Builder setDecoderMediaDomainName(final CsObjectRecordName decoderMediaDomainName) {
            return setDecoderMediaDomainName(PbOptional.of(decoderMediaDomainName));
        }

        /**
         * A string goes through CsObjectRecordName.newInstance, whereas restore parses stored text
         * with CsObjectRecordName.fromString; the two paths may treat the same text differently.
         */
        public MediaPumpFlowAudioOptions.Builder setDecoderMediaDomainName(final String decoderMediaDomainName) {
            return setDecoderMediaDomainName(CsObjectRecordName.newInstance(decoderMediaDomainName));
        }

        public PbOptional<CsObjectRecordName> getEncoderMediaDomainName() {
            return this.encoderMediaDomainName;
        }

        public MediaPumpFlowAudioOptions.Builder setEncoderMediaDomainName(final PbOptional<CsObjectRecordName> encoderMediaDomainName) {
            PbArguments.checkNotNull(encoderMediaDomainName, "encoderMediaDomainName");
            this.encoderMediaDomainName = encoderMediaDomainName;
            return this;
        }

        public MediaPumpFlowAudioOptions.Builder setEncoderMediaDomainName(final CsObjectRecordName encoderMediaDomainName) {
            return setEncoderMediaDomainName(PbOptional.of(encoderMediaDomainName));
        }

        public MediaPumpFlowAudioOptions.Builder setEncoderMediaDomainName(final String encoderMediaDomainName) {
            return setEncoderMediaDomainName(CsObjectRecordName.newInstance(encoderMediaDomainName));
        }

        public PbOptional<CsObjectRecordName> getPcmRecoderMediaDomainName() {
            return this.pcmRecoderMediaDomainName;
        }

        public MediaPumpFlowAudioOptions.Builder setPcmRecoderMediaDomainName(final PbOptional<CsObjectRecordName> pcmRecoderMediaDomainName) {
            PbArguments.checkNotNull(pcmRecoderMediaDomainName, "pcmRecoderMediaDomainName");
            this.pcmRecoderMediaDomainName = pcmRecoderMediaDomainName;
            return this;
        }

        public MediaPumpFlowAudioOptions.Builder setPcmRecoderMediaDomainName(final CsObjectRecordName pcmRecoderMediaDomainName) {
            return setPcmRecoderMediaDomainName(PbOptional.of(pcmRecoderMediaDomainName));
        }

        public MediaPumpFlowAudioOptions.Builder setPcmRecoderMediaDomainName(final String pcmRecoderMediaDomainName) {
            return setPcmRecoderMediaDomainName(CsObjectRecordName.newInstance(pcmRecoderMediaDomainName));
        }

        public PbDefaultable<Boolean> getPassthrough() {
            return this.passthrough;
        }

        /**
         * Replaces the passthrough setting; passing the result of PbDefaultable.getDefault()
         * returns it to the unset state, so store(false) omits it again.
         */
        public MediaPumpFlowAudioOptions.Builder setPassthrough(final PbDefaultable<Boolean> passthrough) {
            PbArguments.checkNotNull(passthrough, "passthrough");
            this.passthrough = passthrough;
            return this;
        }

        public MediaPumpFlowAudioOptions.Builder setPassthrough(final Boolean passthrough) {
            return setPassthrough(PbDefaultable.of(passthrough));
        }

        public MediaPumpFlowAudioOptions.Builder setPassthrough(final boolean passthrough) {
            return setPassthrough(PbDefaultable.of(passthrough));
        }

        public PbDefaultable<Boolean> getProcessSilence() {
            return this.processSilence;
        }

        public MediaPumpFlowAudioOptions.Builder setProcessSilence(final PbDefaultable<Boolean> processSilence) {
            PbArguments.checkNotNull(processSilence, "processSilence");
            this.processSilence = processSilence;
            return this;
        }

        public MediaPumpFlowAudioOptions.Builder setProcessSilence(final Boolean processSilence) {
            return setProcessSilence(PbDefaultable.of(processSilence));
        }

        public MediaPumpFlowAudioOptions.Builder setProcessSilence(final boolean processSilence) {
            return setProcessSilence(PbDefaultable.of(processSilence));
        }

        public PbOptional<CsObjectRecordName> getProcessSilenceMediaDomainName() {
            return this.processSilenceMediaDomainName;
        }

        /**
         * Same pattern as the other name fields: the wrapper setter checks for null, and the
         * overloads below convert and delegate to it.
         */
        public MediaPumpFlowAudioOptions.Builder setProcessSilenceMediaDomainName(final PbOptional<CsObjectRecordName> processSilenceMediaDomainName) {
            PbArguments.checkNotNull(processSilenceMediaDomainName, "processSilenceMediaDomainName");
            this.processSilenceMediaDomainName = processSilenceMediaDomainName;
            return this;
        }

        public MediaPumpFlowAudioOptions.Builder setProcessSilenceMediaDomainName(final CsObjectRecordName processSilenceMediaDomainName) {
            return setProcessSilenceMediaDomainName(PbOptional.of(processSilenceMediaDomainName));
        }

        public MediaPumpFlowAudioOptions.Builder setProcessSilenceMediaDomainName(final String processSilenceMediaDomainName) {
            return setProcessSilenceMediaDomainName(CsObjectRecordName.newInstance(processSilenceMediaDomainName));
        }

        public PbDefaultable<Boolean> getProcessPacketDuration() {
            return this.processPacketDuration;
        }

        public MediaPumpFlowAudioOptions.Builder setProcessPacketDuration(final PbDefaultable<Boolean> processPacketDuration) {
            PbArguments.checkNotNull(processPacketDuration, "processPacketDuration");
            this.processPacketDuration = processPacketDuration;
            return this;
        }

        public MediaPumpFlowAudioOptions.Builder setProcessPacketDuration(final Boolean processPacketDuration) {
            return setProcessPacketDuration(PbDefaultable.of(processPacketDuration));
        }

        public MediaPumpFlowAudioOptions.Builder setProcessPacketDuration(final boolean processPacketDuration) {
            return setProcessPacketDuration(PbDefaultable.of(processPacketDuration));
        }

        public PbOptional<CsObjectRecordName> getProcessPacketDurationMediaDomainName() {
            return this.processPacketDurationMediaDomainName;
        }

        /**
         * Same pattern as the other name fields: the wrapper setter checks for null, and the
         * overloads below convert and delegate to it.
         */
        public MediaPumpFlowAudioOptions.Builder setProcessPacketDurationMediaDomainName(final PbOptional<CsObjectRecordName> processPacketDurationMediaDomainName) {
            PbArguments.checkNotNull(processPacketDurationMediaDomainName, "processPacketDurationMediaDomainName");
            this.processPacketDurationMediaDomainName = processPacketDurationMediaDomainName;
            return this;
        }

        public MediaPumpFlowAudioOptions.Builder setProcessPacketDurationMediaDomainName(final CsObjectRecordName processPacketDurationMediaDomainName) {
            return setProcessPacketDurationMediaDomainName(PbOptional.of(processPacketDurationMediaDomainName));
        }

        public MediaPumpFlowAudioOptions.Builder setProcessPacketDurationMediaDomainName(final String processPacketDurationMediaDomainName) {
            return setProcessPacketDurationMediaDomainName(CsObjectRecordName.newInstance(processPacketDurationMediaDomainName));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * The store is kept as given and not filtered; any known address it contains reaches the
         * merge at the end of store alongside the typed field written for that address.
         */
        public MediaPumpFlowAudioOptions.Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Returns a new instance containing all current values of this builder.
         *
         * @return a new MediaPumpFlowAudioOptions instance
         */
        public MediaPumpFlowAudioOptions build() {
            // Creates a new instance on each call with an uncached hash, so repeated builds are
            // equal but not the same object.
            return new MediaPumpFlowAudioOptions(this);
        }

        /**
         * Stores the values to a new store and returns it.
         * <p>
         * Note: Use build().store() instead.
         * </p>
         *
         * @param includeDefaults also store values that are still default?
         * @return the store containing the values restored in this builder
         */
        public PbStore store(final boolean includeDefaults) {
            // Builds a temporary instance and stores that, so the output always matches what build
            // would produce now.
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance on every call, so the result follows the builder's current
            // state; a builder changed after being put into a hash-based collection may no longer
            // be found there.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof MediaPumpFlowAudioOptions.Builder)) {
                return false;
            }
            MediaPumpFlowAudioOptions.Builder other = (MediaPumpFlowAudioOptions.Builder) obj;
            // Two builders are equal when the instances they currently build are equal, so the
            // comparison follows later setter calls on either side.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Shows the same text as the instance it would build, so only non-default content
            // appears.
            return build().toString();
        }
    }

}
