package de.galberex.xzwo.media.audio;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

/**
 * Contains the {@link MediaAudioOpus} coder definition.
 */
public final class MediaAudioOpus {

    /**
     * <p>
     * Returns the default standard instance.
     * </p>
     * 
     * @return the default standard instance
     */
    public static MediaAudioOpus getDefaultStandardInstance() {
        return DEFAULT_STANDARD_INSTANCE;
    }

    /**
     * <p>
     * Returns the default wideband telephony instance.
     * </p>
     * 
     * @return the default wideband telephony instance
     */
    public static MediaAudioOpus getDefaultWidebandTelephonyInstance() {
        return DEFAULT_WIDEBAND_TELEPHONY_INSTANCE;
    }

    /**
     * <p>
     * Retrieves a {@link MediaAudioOpus} instance from the given {@link PbStore}.
     * </p>
     * 
     * @param store
     *            {@link PbStore} containing the {@link MediaAudioOpus} serialization, not <code>null</code>
     * @return initialized instance of {@link MediaAudioOpus}
     */
    public static MediaAudioOpus restore(PbStore store) {
        return MediaAudioOpus.Builder.restore(store).build();
    }

    /**
     * <p>
     * Returns a suggested default value for the application.
     * </p>
     * 
     * @return a suggested default value for the application
     */
    public static MediaAudioOpusApplication getApplicationDefault() {
        return MediaAudioOpusApplication.VOIP;
    }

    /**
     * <p>
     * Returns a suggested default value for the pcm frame rate for the given defaults.
     * </p>
     * 
     * @param defaults
     *            the preset defaults, not <code>null</code>
     * @return a suggested default value for the pcm frame rate for the given defaults
     */
    public static MediaAudioOpusPcmFrameRate getPcmFrameRateDefault(MediaAudioOpusDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");
        MediaAudioOpusPcmFrameRate result = PCM_FRAME_RATE_DEFAULTS.get(defaults);
        PbAsserts.assertNotNull(result, "result");
        return result;
    }

    /**
     * <p>
     * Returns a suggested default value for the channels for the given defaults.
     * </p>
     * 
     * @param defaults
     *            the preset defaults, not <code>null</code>
     * @return a suggested default value for the channels for the given defaults
     */
    public static MediaAudioOpusChannels getChannelsDefault(MediaAudioOpusDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");
        MediaAudioOpusChannels result = CHANNELS_DEFAULTS.get(defaults);
        PbAsserts.assertNotNull(result, "result");
        return result;
    }

    /**
     * <p>
     * Returns a suggested default value for the complexity, which is empty.
     * </p>
     * 
     * @return a suggested default value for the complexity
     */
    public static PbOptional<MediaAudioOpusComplexity> getComplexityDefault() {
        return PbOptional.empty();
    }

    /**
     * <p>
     * Returns a suggested default value for the bitrate, which is empty.
     * </p>
     * 
     * @return a suggested default value for the bitrate
     */
    public static PbOptional<MediaAudioOpusBitrate> getBitrateDefault() {
        return PbOptional.empty();
    }

    /**
     * Static fields initialise in textual order, so the two default instances are built before
     * PCM_FRAME_RATE_DEFAULTS and CHANNELS_DEFAULTS exist. The constructor must therefore never
     * read those maps, or class initialisation would see them as null.
     */
    private static final MediaAudioOpus DEFAULT_STANDARD_INSTANCE = new MediaAudioOpus(MediaAudioOpus.Builder.newInstance());

    private static final MediaAudioOpus DEFAULT_WIDEBAND_TELEPHONY_INSTANCE = new MediaAudioOpus(MediaAudioOpus.Builder.newInstance().setDefaults(MediaAudioOpusDefaults.WIDEBAND_TELEPHONY));

    /**
     * Every MediaAudioOpusDefaults constant needs an entry here. getPcmFrameRateDefault asserts
     * non-null, so a new preset without a mapping fails when it is looked up.
     */
    private static final ImmutableMap<MediaAudioOpusDefaults, MediaAudioOpusPcmFrameRate> PCM_FRAME_RATE_DEFAULTS = PbEnumMaps.<MediaAudioOpusDefaults, MediaAudioOpusPcmFrameRate> immutableMapBuilder(MediaAudioOpusDefaults.class).put(MediaAudioOpusDefaults.STANDARD, MediaAudioOpusPcmFrameRate.HZ_48000).put(MediaAudioOpusDefaults.WIDEBAND_TELEPHONY, MediaAudioOpusPcmFrameRate.HZ_16000).put(MediaAudioOpusDefaults.TELEPHONY, MediaAudioOpusPcmFrameRate.HZ_8000).build();

    /**
     * As with the frame rate map, each preset must be mapped, because getChannelsDefault asserts
     * that the lookup found a value.
     */
    private static final ImmutableMap<MediaAudioOpusDefaults, MediaAudioOpusChannels> CHANNELS_DEFAULTS = PbEnumMaps.<MediaAudioOpusDefaults, MediaAudioOpusChannels> immutableMapBuilder(MediaAudioOpusDefaults.class).put(MediaAudioOpusDefaults.STANDARD, MediaAudioOpusChannels.TWO).put(MediaAudioOpusDefaults.WIDEBAND_TELEPHONY, MediaAudioOpusChannels.ONE).put(MediaAudioOpusDefaults.TELEPHONY, MediaAudioOpusChannels.ONE).build();

    /**
     * Store keys for each field. The address strings are the persisted names, so renaming one
     * makes data written earlier unreadable under the new key.
     */
    private enum Values implements PbStoreField {
        DEFAULTS("defaults"),
        APPLICATION("application"),
        PCM_FRAME_RATE("pcmFrameRate"),
        CHANNELS("channels"),
        COMPLEXITY("complexity"),
        BITRATE("bitrate");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Only defaults is a plain value. Every other field is a PbDefaultable, so "left at default"
     * stays distinct from "explicitly set to the default value". Defaults are then resolved at use
     * time against the current preset.
     */
    private final MediaAudioOpusDefaults defaults;
    private final PbDefaultable<MediaAudioOpusApplication> application;
    private final PbDefaultable<MediaAudioOpusPcmFrameRate> pcmFrameRate;
    private final PbDefaultable<MediaAudioOpusChannels> channels;
    private final PbDefaultable<PbOptional<MediaAudioOpusComplexity>> complexity;
    private final PbDefaultable<PbOptional<MediaAudioOpusBitrate>> bitrate;

    private MediaAudioOpus(MediaAudioOpus.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.defaults = builder.defaults;
        this.application = builder.application;
        this.pcmFrameRate = builder.pcmFrameRate;
        this.channels = builder.channels;
        this.complexity = builder.complexity;
        this.bitrate = builder.bitrate;
    }

    /**
     * <p>
     * Returns defaults.
     * </p>
     * 
     * @return defaults
     */
    public MediaAudioOpusDefaults getDefaults() {
        return this.defaults;
    }

    /**
     * <p>
     * Returns application.
     * </p>
     * 
     * @return application
     */
    public PbDefaultable<MediaAudioOpusApplication> getApplication() {
        return this.application;
    }

    /**
     * <p>
     * Returns pcmFrameRate.
     * </p>
     * 
     * @return pcmFrameRate
     */
    public PbDefaultable<MediaAudioOpusPcmFrameRate> getPcmFrameRate() {
        return this.pcmFrameRate;
    }

    /**
     * <p>
     * Returns channels.
     * </p>
     * 
     * @return channels
     */
    public PbDefaultable<MediaAudioOpusChannels> getChannels() {
        return this.channels;
    }

    /**
     * <p>
     * Returns complexity.
     * </p>
     * 
     * @return complexity
     */
    public PbDefaultable<PbOptional<MediaAudioOpusComplexity>> getComplexity() {
        return this.complexity;
    }

    /**
     * <p>
     * Returns bitrate.
     * </p>
     * 
     * @return bitrate
     */
    public PbDefaultable<PbOptional<MediaAudioOpusBitrate>> getBitrate() {
        return this.bitrate;
    }

    /**
     * <p>
     * Dumps the object into a new {@link PbStore} instance and returns it.
     * </p>
     * 
     * @param storeOptions
     *            {@link PbStoreOptions} configuring the behaviour of the storage operation, not <code>null</code>
     * @return {@link MediaAudioOpus} serialization, not <code>null</code>
     */
    public PbStore store(PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // STANDARD is the builder's initial preset, so it is left out of the store. restore then
        // falls back to STANDARD when the key is absent, and the round trip is preserved.
        if (!this.defaults.equals(MediaAudioOpusDefaults.STANDARD)) {
            storeBuilder.setValue(Values.DEFAULTS.getAddress(), this.defaults);
        }
        // A field is written when it was explicitly set, or when the options ask for defaults to
        // be included. An unset field is written as its resolved default.
        if (!this.application.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.APPLICATION.getAddress(), this.application.orDefault(getApplicationDefault()));
        }
        if (!this.pcmFrameRate.isDefault() || storeOptions.isIncludeDefaults()) {
            // The default depends on the preset. An unset frame rate stored with
            // WIDEBAND_TELEPHONY and defaults included is written as HZ_16000's int value, while
            // under STANDARD it would be HZ_48000's.
            storeBuilder.setValueInt(Values.PCM_FRAME_RATE.getAddress(), this.pcmFrameRate.orDefault(getPcmFrameRateDefault(this.defaults)).intValue());
        }
        if (!this.channels.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.CHANNELS.getAddress(), this.channels.orDefault(getChannelsDefault(this.defaults)).intValue());
        }
        // Complexity has three states: unset, explicitly empty, and a value. A missing key means
        // unset; -1 means explicitly empty.
        if (!this.complexity.isDefault() || storeOptions.isIncludeDefaults()) {
            PbOptional<MediaAudioOpusComplexity> complexity = this.complexity.orDefault(getComplexityDefault());
            if (complexity.isPresent()) {
                storeBuilder.setValueInt(Values.COMPLEXITY.getAddress(), complexity.get().intValue());
            } else {
                // -1 marks "explicitly no complexity". It can never collide with a real value
                // because the constants only cover 0 to 10. restore maps -1 back to an explicit
                // empty.
                storeBuilder.setValueInt(Values.COMPLEXITY.getAddress(), -1);
            }
        }
        if (!this.bitrate.isDefault() || storeOptions.isIncludeDefaults()) {
            PbOptional<MediaAudioOpusBitrate> bitrate = this.bitrate.orDefault(getBitrateDefault());
            if (bitrate.isPresent()) {
                storeBuilder.setValueInt(Values.BITRATE.getAddress(), bitrate.get().intValue());
            } else {
                // -1 marks "explicitly no bitrate". It lies outside the valid 500 to 512000 range,
                // so it never collides with a real bitrate.
                storeBuilder.setValueInt(Values.BITRATE.getAddress(), -1);
            }
        }
        return storeBuilder.build();
    }

    /**
     * <p>
     * Returns a new {@link Builder} instance based on this instance.
     * </p>
     * 
     * @return a new {@link Builder} instance based on this instance
     */
    public MediaAudioOpus.Builder newBuilder() {
        return MediaAudioOpus.Builder.copyOf(this);
    }

    /**
     * Lazily cached hash, where 0 means "not yet computed". A hash that really is 0 is simply
     * recomputed on every call. Racing threads compute the same value, so the unsynchronised write
     * does no harm.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + (this.defaults.hashCode());
            result = prime * result + (this.application.hashCode());
            result = prime * result + (this.pcmFrameRate.hashCode());
            result = prime * result + (this.channels.hashCode());
            result = prime * result + (this.complexity.hashCode());
            result = prime * result + (this.bitrate.hashCode());
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaAudioOpus)) {
            return false;
        }
        MediaAudioOpus other = (MediaAudioOpus) obj;
        // This shortcut applies only when both hashes are already cached. A zero on either side
        // means the hash is unknown, so the full comparison must run.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Values are compared in their PbDefaultable form, not resolved. An unset field and one
        // explicitly set to the same default value may therefore compare unequal.
        if (!this.defaults.equals(other.defaults)) {
            return false;
        }
        if (!this.application.equals(other.application)) {
            return false;
        }
        if (!this.pcmFrameRate.equals(other.pcmFrameRate)) {
            return false;
        }
        if (!this.channels.equals(other.channels)) {
            return false;
        }
        if (!this.complexity.equals(other.complexity)) {
            return false;
        }
        if (!this.bitrate.equals(other.bitrate)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses the store serialisation, so the text shows the same fields that store would write
        // under TO_STRING_INSTANCE.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * <p>
     * Builder for {@link MediaAudioOpus}.
     * </p>
     */
    public static final class Builder {

        /**
         * <p>
         * Creates a new Builder instance.
         * </p>
         * 
         * @return new Builder instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * <p>
         * Creates a new Builder instance based on the given {@link MediaAudioOpus} instance.
         * </p>
         * 
         * @param source
         *            the source instance, not <code>null</code>
         * @return new Builder instance based on the given {@link MediaAudioOpus} instance
         */
        public static Builder copyOf(MediaAudioOpus source) {
            return new Builder(source);
        }

        /**
         * <p>
         * Creates a new Builder instance and initializes it with data retrieved from the given {@link PbStore} instance.
         * </p>
         * 
         * @param store
         *            the store to restore from, not <code>null</code>
         * @return new Builder instance initialized with data retrieved from the given {@link PbStore} instance
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = Builder.newInstance();
            // Restoring is lenient. A missing key or an unrecognised value leaves the builder's
            // default in place rather than failing.
            PbOptional<MediaAudioOpusDefaults> defaults = MediaAudioOpusDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }
            PbOptional<MediaAudioOpusApplication> application = MediaAudioOpusApplication.fromString(store.getValue(Values.APPLICATION.getAddress()));
            if (application.isPresent()) {
                builder.setApplication(application.get());
            }
            PbOptional<MediaAudioOpusPcmFrameRate> pcmFrameRate = MediaAudioOpusPcmFrameRate.fromInt(store.getValueInt(Values.PCM_FRAME_RATE.getAddress()));
            if (pcmFrameRate.isPresent()) {
                builder.setPcmFrameRate(pcmFrameRate.get());
            }
            PbOptional<MediaAudioOpusChannels> channels = MediaAudioOpusChannels.fromInt(store.getValueInt(Values.CHANNELS.getAddress()));
            if (channels.isPresent()) {
                builder.setChannels(channels.get());
            }
            // The raw int is read first, and not through MediaAudioOpusComplexity.fromInt, so that
            // -1 can be told apart from an absent key. Both give an empty fromInt result.
            PbOptional<Integer> complexityInt = store.getValueInt(Values.COMPLEXITY.getAddress());
            if (complexityInt.isPresent()) {
                PbOptional<MediaAudioOpusComplexity> complexity = MediaAudioOpusComplexity.fromInt(complexityInt.get().intValue());
                if (complexity.isPresent()) {
                    builder.setComplexity(complexity);
                } else if (complexityInt.get().equals(-1)) {
                    builder.setComplexity(PbOptional.<MediaAudioOpusComplexity> empty());
                }
            }
            PbOptional<Integer> bitrateInt = store.getValueInt(Values.BITRATE.getAddress());
            if (bitrateInt.isPresent()) {
                // Values outside 500 to 512000, apart from -1, are ignored and leave bitrate
                // unset.
                PbOptional<MediaAudioOpusBitrate> bitrate = MediaAudioOpusBitrate.fromInt(bitrateInt.get());
                if (bitrate.isPresent()) {
                    builder.setBitrate(bitrate);
                } else if (bitrateInt.get().equals(-1)) {
                    builder.setBitrate(PbOptional.<MediaAudioOpusBitrate> empty());
                }
            }
            return builder;
        }

        /**
         * The initial preset is STANDARD, matching the value that store omits.
         */
        private MediaAudioOpusDefaults defaults = MediaAudioOpusDefaults.STANDARD;
        private PbDefaultable<MediaAudioOpusApplication> application = PbDefaultable.getDefault();
        private PbDefaultable<MediaAudioOpusPcmFrameRate> pcmFrameRate = PbDefaultable.getDefault();
        private PbDefaultable<MediaAudioOpusChannels> channels = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<MediaAudioOpusComplexity>> complexity = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<MediaAudioOpusBitrate>> bitrate = PbDefaultable.getDefault();

        private Builder() {

        }

        /**
         * This copies references only. That is enough because every field holds immutable values
         * shared with the source.
         */
        private Builder(MediaAudioOpus source) {
            PbArguments.checkNotNull(source, "source");
            this.defaults = source.defaults;
            this.application = source.application;
            this.pcmFrameRate = source.pcmFrameRate;
            this.channels = source.channels;
            this.complexity = source.complexity;
            this.bitrate = source.bitrate;
        }

        /**
         * <p>
         * Returns defaults.
         * </p>
         * 
         * @return defaults
         */
        public MediaAudioOpusDefaults getDefaults() {
            return this.defaults;
        }

        /**
         * <p>
         * Sets defaults.
         * </p>
         * 
         * @param defaults
         *            the new value for defaults, not <code>null</code>
         * @return the same instance
         */
        public MediaAudioOpus.Builder setDefaults(MediaAudioOpusDefaults defaults) {
            PbArguments.checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }

        /**
         * <p>
         * Returns application.
         * </p>
         * 
         * @return application
         */
        public PbDefaultable<MediaAudioOpusApplication> getApplication() {
            return this.application;
        }

        /**
         * <p>
         * Sets application.
         * </p>
         * 
         * @param application
         *            the new value for application, not <code>null</code>
         * @return the same instance
         */
        public MediaAudioOpus.Builder setApplication(PbDefaultable<MediaAudioOpusApplication> application) {
            PbArguments.checkNotNull(application, "application");
            this.application = application;
            return this;
        }

        /**
         * <p>
         * Sets the value for application.
         * </p>
         * 
         * @param application
         *            the new value for application, not <code>null</code>
         * @return the same instance
         */
        public MediaAudioOpus.Builder setApplication(MediaAudioOpusApplication application) {
            return setApplication(PbDefaultable.of(application));
        }

        /**
         * <p>
         * Returns pcmFrameRate.
         * </p>
         * 
         * @return pcmFrameRate
         */
        public PbDefaultable<MediaAudioOpusPcmFrameRate> getPcmFrameRate() {
            return this.pcmFrameRate;
        }

        /**
         * <p>
         * Sets pcmFrameRate.
         * </p>
         * 
         * @param pcmFrameRate
         *            the new value for pcmFrameRate, not <code>null</code>
         * @return the same instance
         */
        public MediaAudioOpus.Builder setPcmFrameRate(PbDefaultable<MediaAudioOpusPcmFrameRate> pcmFrameRate) {
            PbArguments.checkNotNull(pcmFrameRate, "pcmFrameRate");
            this.pcmFrameRate = pcmFrameRate;
            return this;
        }

        /**
         * <p>
         * Sets the value for pcmFrameRate.
         * </p>
         * 
         * @param pcmFrameRate
         *            the new value for pcmFrameRate, not <code>null</code>
         * @return the same instance
         */
        public MediaAudioOpus.Builder setPcmFrameRate(MediaAudioOpusPcmFrameRate pcmFrameRate) {
            return setPcmFrameRate(PbDefaultable.of(pcmFrameRate));
        }

        /**
         * <p>
         * Returns channels.
         * </p>
         * 
         * @return channels
         */
        public PbDefaultable<MediaAudioOpusChannels> getChannels() {
            return this.channels;
        }

        /**
         * <p>
         * Sets channels.
         * </p>
         * 
         * @param channels
         *            the new value for channels, not <code>null</code>
         * @return the same instance
         */
        public MediaAudioOpus.Builder setChannels(PbDefaultable<MediaAudioOpusChannels> channels) {
            PbArguments.checkNotNull(channels, "channels");
            this.channels = channels;
            return this;
        }

        /**
         * <p>
         * Sets the value for channels.
         * </p>
         * 
         * @param channels
         *            the new value for channels, not <code>null</code>
         * @return the same instance
         */
        public MediaAudioOpus.Builder setChannels(MediaAudioOpusChannels channels) {
            return setChannels(PbDefaultable.of(channels));
        }

        /**
         * <p>
         * Returns complexity.
         * </p>
         * 
         * @return complexity
         */
        public PbDefaultable<PbOptional<MediaAudioOpusComplexity>> getComplexity() {
            return this.complexity;
        }

        /**
         * <p>
         * Sets complexity.
         * </p>
         * 
         * @param complexity
         *            the new value for complexity, not <code>null</code>
         * @return the same instance
         */
        public MediaAudioOpus.Builder setComplexity(PbDefaultable<PbOptional<MediaAudioOpusComplexity>> complexity) {
            PbArguments.checkNotNull(complexity, "complexity");
            this.complexity = complexity;
            return this;
        }

        /**
         * <p>
         * Sets the value for complexity.
         * </p>
         * 
         * @param complexity
         *            the new value for complexity, not <code>null</code>
         * @return the same instance
         */
        public MediaAudioOpus.Builder setComplexity(PbOptional<MediaAudioOpusComplexity> complexity) {
            return setComplexity(PbDefaultable.of(complexity));
        }

        /**
         * <p>
         * Sets the value for complexity.
         * </p>
         * 
         * @param complexity
         *            the new value for complexity, not <code>null</code>
         * @return the same instance
         */
        public MediaAudioOpus.Builder setComplexity(MediaAudioOpusComplexity complexity) {
            // Wraps the value twice, first as present and then as explicitly set. This is the same
            // state that restore produces for a stored int.
            return setComplexity(PbOptional.of(complexity));
        }

        /**
         * <p>
         * Returns bitrate.
         * </p>
         * 
         * @return bitrate
         */
        public PbDefaultable<PbOptional<MediaAudioOpusBitrate>> getBitrate() {
            return this.bitrate;
        }

        /**
         * <p>
         * Sets bitrate.
         * </p>
         * 
         * @param bitrate
         *            the new value for bitrate, not <code>null</code>
         * @return the same instance
         */
        public MediaAudioOpus.Builder setBitrate(PbDefaultable<PbOptional<MediaAudioOpusBitrate>> bitrate) {
            PbArguments.checkNotNull(bitrate, "bitrate");
            this.bitrate = bitrate;
            return this;
        }

        /**
         * <p>
         * Sets the value for bitrate.
         * </p>
         * 
         * @param bitrate
         *            the new value for bitrate, not <code>null</code>
         * @return the same instance
         */
        public MediaAudioOpus.Builder setBitrate(PbOptional<MediaAudioOpusBitrate> bitrate) {
            return setBitrate(PbDefaultable.of(bitrate));
        }

        /**
         * <p>
         * Sets the value for bitrate.
         * </p>
         * 
         * @param bitrate
         *            the new value for bitrate, not <code>null</code>
         * @return the same instance
         */
        public MediaAudioOpus.Builder setBitrate(MediaAudioOpusBitrate bitrate) {
            return setBitrate(PbOptional.of(bitrate));
        }

        /**
         * <p>
         * Builds and returns a new {@link MediaAudioOpus} instance.
         * </p>
         * 
         * @return new {@link MediaAudioOpus} instance, not <code>null</code>
         */
        public MediaAudioOpus build() {
            return new MediaAudioOpus(this);
        }

        /**
         * <p>
         * Dumps the object into a new {@link PbStore} instance and returns it.
         * </p>
         * 
         * @param storeOptions
         *            {@link PbStoreOptions} configuring the behaviour of the storage operation, not <code>null</code>
         * @return {@link MediaAudioOpus} serialization, not <code>null</code>
         */
        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance on every call, so the result follows the builder's current
            // state and must not be relied on while the builder is still being changed.
            return this.build().hashCode();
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
            // Two builders are equal exactly when the instances they would build are equal,
            // including the distinction between unset and explicit fields.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

}
