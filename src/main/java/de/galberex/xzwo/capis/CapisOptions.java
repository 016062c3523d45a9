package de.galberex.xzwo.capis;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.capi.CapiCipValue;
import de.galberex.xzwo.capi.CapiCodecType;

/**
 * Represents the configuration options of {@code CAPIS} stacks.
 *
 */
public final class CapisOptions {

    // -------------------------------------------------------------------------
    //  static constants
    // -------------------------------------------------------------------------

    /**
     * The default instance of {@link CapisOptions}.
     */
    private static final CapisOptions DEFAULT_INSTANCE =
        new CapisOptions(Builder.newInstance());

    /**
     * The default value of channels.
     */
    private static final PbIntUnsigned CHANNELS_DEFAULT =
        PbIntUnsigned.valueOf(2);

    // -------------------------------------------------------------------------
    //  static factory methods
    // -------------------------------------------------------------------------

    public static CapisOptions getDefaultInstance() {
        // One shared instance; it is safe to share because the class has no setters and its fields
        // never change after construction.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a {@code CapisOptions} from a persistent store.
     *
     * @param store the {@link PbStore} to be restored
     * @return the restored {@code CapisOptions}
     */
    public static CapisOptions restore(
        final PbStore store
    ) {
        // Fields that cannot be parsed stay at their defaults, and anything unrecognised is kept
        // as unknown options.
        return Builder.restore(store).build();
    }

    /**
     * Returns the default value of channels.
     *
     * @return the default value of channels
     */
    public static PbIntUnsigned getChannelsDefault() {
        return CHANNELS_DEFAULT;
    }

    /**
     * Returns the default value of codec.
     *
     * @return the default value of codec
     */
    public static CapiCodecType getCodecDefault() {
        // Returned from code rather than held in a stored field; store() falls back to this value
        // when the codec is left at its default.
        return CapiCodecType.G711_A;
    }

    /**
     * Returns the default value of cip value.
     *
     * @return the default value of cip value
     */
    public static CapiCipValue getCipValueDefault() {
        return CapiCipValue.SPEECH;
    }

    // -------------------------------------------------------------------------
    //  instance variables
    // -------------------------------------------------------------------------

    /**
     * The number (1, 2, 3, ...) of channels.
     */
    private final PbDefaultable<PbIntUnsigned> channels;

    /**
     * The codec type.
     */
    private final PbDefaultable<CapiCodecType> codec;

    /**
     * The CIP value (number).
     */
    private final PbDefaultable<CapiCipValue> cipValue;

    /**
     * Unknown options
     */
    private final PbStore unknownOptions;

    /**
     * Hash value of the object. (0 = not yet calculated)
     */
    private int hash;

    // -------------------------------------------------------------------------
    //  constructors
    // -------------------------------------------------------------------------

    /**
     * Constructs a {@code CapisOptions}.
     *
     * @param builder a {@link Builder} for constructing a {@code CapisOptions}
     */
    private CapisOptions(final Builder builder) {
        // The builder's current values are copied into final fields, so changing the builder later
        // does not affect this object.
        PbArguments.checkNotNull(builder, "builder");
        this.channels = builder.channels;
        this.codec = builder.codec;
        this.cipValue = builder.cipValue;
        this.unknownOptions = builder.unknownOptions;
    }

    // -------------------------------------------------------------------------
    //  instance methods
    // -------------------------------------------------------------------------

    /**
     * Returns the number of channels.
     *
     * @return the number of channels
     */
    public PbDefaultable<PbIntUnsigned> getChannels() {
        return channels;
    }

    /**
     * Returns the codec.
     *
     * @return the codec
     */
    public PbDefaultable<CapiCodecType> getCodec() {
        return codec;
    }

    /**
     * Returns the cip value.
     *
     * @return the cip value
     */
    public PbDefaultable<CapiCipValue> getCipValue() {
        return cipValue;
    }

    /**
     * Returns the unknown options.
     *
     * @return the unknown options
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Creates a {@link PbStore} from this {@code CapisOptions}.
     *
     * @param includeDefaults if {@code true} default values will be included,
     *        otherwise they won't
     * @return a {@code PbStore} representing this {@code CapisOptions}
     */
    public PbStore store(final boolean includeDefaults) {
        // With includeDefaults false, only values explicitly set are written. For example, with
        // only channels set to 4, the store holds just "channels"=4.
        final PbStore.Builder storeBuilder =
            PbStore.Builder.newInstance();
        // Defaulted fields are written only when includeDefaults is true, and then with the
        // default value, e.g. channels=2.
        if (!channels.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(
                Values.CHANNELS.getAddress(),
                channels.orDefault(getChannelsDefault()).intValue()
            );
        }
        if (!codec.isDefault() || includeDefaults) {
            storeBuilder.setValue(
                Values.CODEC.getAddress(),
                codec.orDefault(getCodecDefault())
            );
        }
        if (!cipValue.isDefault() || includeDefaults) {
            storeBuilder.setValue(
                Values.CIP_VALUE.getAddress(),
                cipValue.orDefault(getCipValueDefault())
            );
        }

        // Unknown options read by restore are merged back in, so a restore followed by a store
        // keeps fields this class does not know about.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Returns a new {@link Builder} that is a copy of this
     * {@code CapisOptions}.
     *
     * @return the new {@code Builder}
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // ---------------------------------------------------------------------
    //  overridden methods of class Object
    // ---------------------------------------------------------------------

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached. A real hash of 0 is simply recomputed each time,
        // which is harmless because the object cannot change.
        int h = hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + channels.hashCode();
            h = prime * h + codec.hashCode();
            h = prime * h + cipValue.hashCode();
            h = prime * h + unknownOptions.hashCode();
            hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CapisOptions)) {
            return false;
        }
        final CapisOptions other = (CapisOptions)obj;
        // This shortcut is used only when both hashes are already cached; unequal cached hashes
        // prove the objects differ.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!channels.equals(other.channels)) {
            return false;
        }
        if (!codec.equals(other.codec)) {
            return false;
        }
        if (!cipValue.equals(other.cipValue)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text shows only the values that were set explicitly, because defaults are left out.
        return store(false).toString();
    }

    // -------------------------------------------------------------------------
    //  static type definitions
    // -------------------------------------------------------------------------

    /**
     * Builder for {@link CapisOptions}.
     */
    public static final class Builder {

        // ---------------------------------------------------------------------
        //  static factory methods
        // ---------------------------------------------------------------------

        /**
         * Creates a new {@code Builder} for constructing a {@link CapisOptions}.
         *
         * @return the new {@link Builder}
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * @param source the {@code CapisOptions} to be copied
         * @return a new {@code Builder} that is a copy of the passed object
         */
        public static Builder copyOf(
            final CapisOptions source
        ) {
            return new Builder(source);
        }

        /**
         * @param store the {@link PbStore} to be restored
         * @return a {@code Builder} restored from the passed {@link PbStore}
         */
        public static Builder restore(
            final PbStore store
        ) {
            // The copy starts as the whole store; every known address is then removed, so only
            // unrecognised entries are left as unknown options.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Every known value address is removed, including ones whose content fails to parse,
            // so bad values are dropped rather than kept as unknown options.
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // A value that is missing or not accepted by fromInt leaves channels at its default
            // rather than failing the restore.
            final PbOptional<PbIntUnsigned> channels =
                PbIntUnsigned.fromInt(
                    store.getValueInt(Values.CHANNELS.getAddress())
                );
            if (channels.isPresent()) {
                builder.setChannels(channels.get());
            }

            // An unrecognised codec string leaves the codec at its default; no error is raised.
            final PbOptional<CapiCodecType> codec =
                CapiCodecType.fromString(store.getValue(Values.CODEC.getAddress()));
            if (codec.isPresent()) {
                builder.setCodec(codec.get());
            }

            final PbOptional<CapiCipValue> cipValue =
                CapiCipValue.fromString(store.getValue(Values.CIP_VALUE.getAddress()));
            if (cipValue.isPresent()) {
                builder.setCipValue(cipValue.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        // ---------------------------------------------------------------------
        //  instance variables
        // ---------------------------------------------------------------------

        /**
         * The number (1, 2, 3, ...) of channels.
         */
        private PbDefaultable<PbIntUnsigned> channels;

        /**
         * The codec type.
         */
        private PbDefaultable<CapiCodecType> codec;

        /**
         * The CIP value (number).
         */
        private PbDefaultable<CapiCipValue> cipValue;

        /**
         * Unknown options.
         */
        private PbStore unknownOptions;

        // ---------------------------------------------------------------------
        //  constructors
        // ---------------------------------------------------------------------

        /**
         * Constructs a {@code Builder} for creating a {@link CapisOptions}.
         */
        private Builder() {
            // A new builder marks every field as default, and store() then omits them unless
            // includeDefaults is set.
            this.channels = PbDefaultable.getDefault();
            this.codec = PbDefaultable.getDefault();
            this.cipValue = PbDefaultable.getDefault();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Copy-constructor.
         *
         * @param source the {@link CapisOptions} to be copied
         */
        private Builder(final CapisOptions source) {
            PbArguments.checkNotNull(source, "source");
            // The fields are shared, not deep-copied; this is harmless because CapisOptions never
            // changes its fields after construction.
            this.channels = source.channels;
            this.codec = source.codec;
            this.cipValue = source.cipValue;
            this.unknownOptions = source.unknownOptions;
        }

        // ---------------------------------------------------------------------
        //  instance methods
        // ---------------------------------------------------------------------

        /**
         * Returns the configured number of channels.
         *
         * @return the configured number of channels
         */
        public PbDefaultable<PbIntUnsigned> getChannels() {
            return channels;
        }

        /**
         * Configures the number of channels.
         *
         * @param channels the number of channels
         * @return this {@code Builder} with the number of channels configured
         */
        public Builder setChannels(
            final PbDefaultable<PbIntUnsigned> channels
        ) {
            PbArguments.checkNotNull(channels, "channels");
            this.channels = channels;
            return this;
        }

        /**
         * Configures the number of channels.
         *
         * @param channels the number of channels
         * @return this {@code Builder} with the number of channels configured
         */
        public Builder setChannels(
            final PbIntUnsigned channels
        ) {
            // Wrapping the value marks it as set explicitly, so store() writes it even when it
            // equals the default.
            return setChannels(PbDefaultable.of(channels));
        }

        /**
         * Configures the number of channels.
         *
         * @param channels the number of channels
         * @return this {@code Builder} with the number of channels configured
         */
        public Builder setChannels(
            final int channels
        ) {
            // The int is converted with PbIntUnsigned.valueOf; whatever that conversion does with
            // negative input applies here.
            return setChannels(PbIntUnsigned.valueOf(channels));
        }

        /**
         * Returns the configured codec.
         *
         * @return the configured codec
         */
        public PbDefaultable<CapiCodecType> getCodec() {
            return codec;
        }

        /**
         * Configures the codec.
         *
         * @param codec the codec
         * @return this {@code Builder} with codec configured
         */
        public Builder setCodec(
            final PbDefaultable<CapiCodecType> codec
        ) {
            PbArguments.checkNotNull(codec, "codec");
            this.codec = codec;
            return this;
        }


        /**
         * Configures the codec.
         *
         * @param codec the codec
         * @return this {@code Builder} with codec configured
         */
        public Builder setCodec(
            final CapiCodecType codec
        ) {
            return setCodec(PbDefaultable.of(codec));
        }

        /**
         * Returns the configured cip value (number).
         *
         * @return the configured cip value (number)
         */
        public PbDefaultable<CapiCipValue> getCipValue() {
            return cipValue;
        }

        /**
         * Configures the cip value (number)
         *
         * @param cipValue the cip value (number).
         * @return this {@code Builder} with cip value configured
         */
        public Builder setCipValue(
            final PbDefaultable<CapiCipValue> cipValue
        ) {
            PbArguments.checkNotNull(cipValue, "cipValue");
            this.cipValue = cipValue;
            return this;
        }


        /**
         * Configures the cip value (number)
         *
         * @param cipValue the cip value (number).
         * @return this {@code Builder} with cip value configured
         */
        public Builder setCipValue(
            final CapiCipValue cipValue
        ) {
            return setCipValue(PbDefaultable.of(cipValue));
        }

        /**
         * Returns the configured {@link PbStore} of unknown options.
         *
         * @return the configured {@code PbStore} of unknown options
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Configures a {@link PbStore} with unknown options.
         *
         * @param unknownOptions unknown options
         * @return this {@code Builder} with unknown options configured
         */
        public Builder setUnknownOptions(
            final PbStore unknownOptions
        ) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Creates a new instance of {@code CapisOptions}.
         *
         * @return the built {@code CapisOptions}
         */
        public CapisOptions build() {
            return new CapisOptions(this);
        }

        /**
         * Creates a {@link PbStore} that represents the already configured
         * {@code CapisOptions}.
         *
         * @param includeDefaults if {@code true} default values will be added
         *        to the generated {@link PbStore}, otherwise they won't
         * @return a {@code PbStore} representing the {@code CapisOptions}
         */
        public PbStore store(final boolean includeDefaults) {
            // Each call builds a throwaway CapisOptions just to produce the store.
            return build().store(includeDefaults);
        }

        // ---------------------------------------------------------------------
        //  overridden methods of class Object
        // ---------------------------------------------------------------------

        @Override
        public int hashCode() {
            // hashCode, equals and toString all go through build(), so two builders compare by
            // their configured values, not by identity.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    // -------------------------------------------------------------------------
    //  PbStoreField definitions
    // -------------------------------------------------------------------------

    /**
     * {@link PbStoreField} definitions for values.
     */
    private enum Values implements PbStoreField {

        /**
         * The number of channels.
         */
        CHANNELS("channels"),
        /**
         * The codec.
         */
        CODEC("codec"),
        /**
         * The CIP value (number).
         */
        CIP_VALUE("cipValue");

        /**
         * The {@link PbStoreAddress} of this {@code Field}.
         */
        private final PbStoreAddress address;

        /**
         * Creates a {@code Field}.
         *
         * @param address the address of this field
         */
        private Values(final String address) {
            // Each field's address is parsed once, when the enum constant is created.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * {@link PbStoreField} definitions for stores.
     */
    private enum Stores implements PbStoreField {
        // no stores

        ;

        /**
         * The {@link PbStoreAddress} of this {@code Field}.
         */
        private final PbStoreAddress address;

        /**
         * Creates a {@code Field}.
         *
         * @param address the address of this field
         */
        private Stores(final String address) {
            // This enum has no constants, so this constructor never runs; restore still loops over
            // it so that any store fields added later are removed from the unknown options.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
