package de.galberex.in.qos;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbAsserts.assertNotNull;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbByteUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Represents a {@link InQosOptions} instance
 */
public final class InQosOptions {

    /**
     * Must hold an entry for every InQosDefaults constant; getLayer3TosDefault asserts that a
     * lookup never yields null. For example VOICE gives 184 and both IPC and SIGNALING give 160.
     */
    private static final ImmutableMap<InQosDefaults, PbByteUnsigned> LAYER3_TOS_DEFAULT;

    static {
        LAYER3_TOS_DEFAULT = PbEnumMaps.<InQosDefaults, PbByteUnsigned>immutableMapBuilder(InQosDefaults.class)
                .put(InQosDefaults.NONE, PbByteUnsigned.valueOf(0))
                .put(InQosDefaults.IPC, PbByteUnsigned.valueOf(160))
                .put(InQosDefaults.SIGNALING, PbByteUnsigned.valueOf(160))
                .put(InQosDefaults.VOICE, PbByteUnsigned.valueOf(184))
                .build();
    }

    /**
     * Returns the default of {@code layer3Tos} depending on the value of {@code defaults}.
     *
     * @param defaults the value of {@code defaults}.
     * @return the default.
     * @throws NullPointerException if {@code defaults} is {@code null} Java reference.
     */
    public static PbByteUnsigned getLayer3TosDefault(final InQosDefaults defaults) {
        checkNotNull(defaults, "defaults");
        final PbByteUnsigned result = LAYER3_TOS_DEFAULT.get(defaults);
        assertNotNull(result, "result");
        return result;
    }

    /**
     * Must cover every InQosDefaults constant for the same reason as the layer 3 map; IPC and
     * SIGNALING share EXCELLENT_EFFORT.
     */
    private static final ImmutableMap<InQosDefaults, InQosLayer2Pcp> LAYER2_PCP_DEFAULT;

    static {
        LAYER2_PCP_DEFAULT = PbEnumMaps.<InQosDefaults, InQosLayer2Pcp>immutableMapBuilder(InQosDefaults.class)
                .put(InQosDefaults.NONE, InQosLayer2Pcp.BEST_EFFORT)
                .put(InQosDefaults.IPC, InQosLayer2Pcp.EXCELLENT_EFFORT)
                .put(InQosDefaults.SIGNALING, InQosLayer2Pcp.EXCELLENT_EFFORT)
                .put(InQosDefaults.VOICE, InQosLayer2Pcp.VOICE)
                .build();
    }

    /**
     * Returns the default of {@code layer2Pcp} depending on the value of {@code defaults}.
     *
     * @param defaults the value of {@code defaults}.
     * @return the default.
     * @throws NullPointerException if {@code defaults} is {@code null} Java reference.
     */
    public static InQosLayer2Pcp getLayer2PcpDefault(final InQosDefaults defaults) {
        checkNotNull(defaults, "defaults");
        final InQosLayer2Pcp result = LAYER2_PCP_DEFAULT.get(defaults);
        assertNotNull(result, "result");
        return result;
    }

    /**
     * Kept in step with the layer 2 map: each preset maps to the traffic type of the same name.
     */
    private static final ImmutableMap<InQosDefaults, InQosWindowsTrafficType> WINDOWS_TRAFFIC_TYPE_DEFAULT;

    static {
        WINDOWS_TRAFFIC_TYPE_DEFAULT = PbEnumMaps.<InQosDefaults, InQosWindowsTrafficType>immutableMapBuilder(InQosDefaults.class)
                .put(InQosDefaults.NONE, InQosWindowsTrafficType.BEST_EFFORT)
                .put(InQosDefaults.IPC, InQosWindowsTrafficType.EXCELLENT_EFFORT)
                .put(InQosDefaults.SIGNALING, InQosWindowsTrafficType.EXCELLENT_EFFORT)
                .put(InQosDefaults.VOICE, InQosWindowsTrafficType.VOICE)
                .build();
    }

    /**
     * Returns the default of {@code windowsTrafficType} depending on the value of {@code defaults}.
     *
     * @param defaults the value of {@code defaults}.
     * @return the default.
     * @throws NullPointerException if {@code defaults} is {@code null} Java reference.
     */
    public static InQosWindowsTrafficType getWindowsTrafficTypeDefault(final InQosDefaults defaults) {
        checkNotNull(defaults, "defaults");
        final InQosWindowsTrafficType result = WINDOWS_TRAFFIC_TYPE_DEFAULT.get(defaults);
        assertNotNull(result, "result");
        return result;
    }

    /**
     * Declared after the three default maps, because static initialisers run in source order and
     * an instance built earlier could see them still null.
     */
    private static final InQosOptions DEFAULT_INSTANCE = new InQosOptions(Builder.newInstance());

    /**
     * Returns the singleton default instance.
     *
     * @return the default instance.
     */
    public static InQosOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns a instance with all fields set as described by {@code store}.
     *
     * @param store the backing {@link PbStore}, must not be {@code null} Java reference.
     * @return the restored instance.
     * @throws NullPointerException if {@code store} is {@code null} Java reference.
     */
    public static InQosOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Field {@code defaults}.
     *
     * @see #getDefaults()
     * @see #newBuilder()
     */
    private final InQosDefaults defaults;

    /**
     * Field {@code layer3Tos}.
     *
     * @see #getLayer3Tos()
     * @see #newBuilder()
     */
    private final PbDefaultable<PbByteUnsigned> layer3Tos;

    /**
     * Field {@code layer2Pcp}.
     *
     * @see #getLayer2Pcp()
     * @see #newBuilder()
     */
    private final PbDefaultable<InQosLayer2Pcp> layer2Pcp;

    /**
     * Field {@code windowsTrafficType}.
     *
     * @see #getWindowsTrafficType()
     * @see #newBuilder()
     */
    private final PbDefaultable<InQosWindowsTrafficType> windowsTrafficType;

    /**
     * The store for unknown options.
     *
     * @see #getUnknownOptions()
     * @see #newBuilder()
     */
    private final PbStore unknownOptions;

    /**
     * Hash code lazy cache.
     *
     * @see #hashCode()
     */
    private int hash;

    /**
     * Creates a new instance of {@link InQosOptions} from {@link Builder}.
     *
     * @param builder the builder to set the fields.
     * @throws NullPointerException if {@code builder} is {@code null} Java reference.
     */
    private InQosOptions(final Builder builder) {
        // Fields are copied by reference; the builder holds only immutable values, so the instance
        // does not change when the builder is changed afterwards.
        checkNotNull(builder, "builder");
        this.defaults = builder.defaults;
        this.layer3Tos = builder.layer3Tos;
        this.layer2Pcp = builder.layer2Pcp;
        this.windowsTrafficType = builder.windowsTrafficType;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Returns the defaults.
     *
     * @return the defaults.
     */
    public InQosDefaults getDefaults() {
        return defaults;
    }

    /**
     * Returns the layer3Tos.
     *
     * @return the layer3Tos.
     */
    public PbDefaultable<PbByteUnsigned> getLayer3Tos() {
        return layer3Tos;
    }

    /**
     * Returns the layer2Pcp.
     *
     * @return the layer2Pcp.
     */
    public PbDefaultable<InQosLayer2Pcp> getLayer2Pcp() {
        return layer2Pcp;
    }

    /**
     * Returns the windowsTrafficType.
     *
     * @return the windowsTrafficType.
     */
    public PbDefaultable<InQosWindowsTrafficType> getWindowsTrafficType() {
        return windowsTrafficType;
    }

    /**
     * Returns the unknown options store.
     *
     * @return the unknown options store.
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Returns the {@link PbStore} of this instance.
     *
     * @param includeDefaults if {@code true} include default values, else suppress them.
     * @return the store of this instance.
     */
    public PbStore store(boolean includeDefaults) {
        // An explicitly set value is written even when it equals the default of the current
        // preset, because isDefault reports only whether a value was set, not what it is.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // First store.
        storeBuilder.setValue(Values.DEFAULTS.getAddress(), this.defaults);

        // Then single values.
        if (!this.layer3Tos.isDefault() || includeDefaults) {
            // With includeDefaults an unset field is written as the default of the current preset,
            // e.g. VOICE stores 184; without it the field is left out and follows the preset when
            // restored.
            storeBuilder.setValueInt(Values.LAYER3_TOS.getAddress(), this.layer3Tos.orDefault(getLayer3TosDefault(this.defaults)).intValue());
        }

        if (!this.layer2Pcp.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.LAYER2_PCP.getAddress(), this.layer2Pcp.orDefault(getLayer2PcpDefault(this.defaults)));
        }

        if (!this.windowsTrafficType.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.WINDOWS_TRAFFIC_TYPE.getAddress(), this.windowsTrafficType.orDefault(getWindowsTrafficTypeDefault(this.defaults)));
        }

        // Unknown options are merged last; restore has removed every known address from them, so
        // they should not overwrite the values above.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Creates a builder initialized with the fields of this instance.
     *
     * @return the new builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Zero marks a hash not computed yet; an object whose real hash is zero simply recomputes
        // it on every call. The race is harmless because every thread computes the same value.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.defaults.hashCode();
            result = prime * result + this.layer3Tos.hashCode();
            result = prime * result + this.layer2Pcp.hashCode();
            result = prime * result + this.windowsTrafficType.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof InQosOptions)) {
            return false;
        }

        final InQosOptions other = (InQosOptions)obj;

        // Hash might be zero, so compare with hash where available.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.defaults.equals(other.defaults)) {
            return false;
        }

        // Compares the set or unset state, so an unset value and an explicitly set value equal to
        // its default are not equal.
        if (!this.layer3Tos.equals(other.layer3Tos)) {
            return false;
        }

        if (!this.layer2Pcp.equals(other.layer2Pcp)) {
            return false;
        }

        if (!this.windowsTrafficType.equals(other.windowsTrafficType)) {
            return false;
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Shows only explicitly set values, besides defaults, because defaults are suppressed.
        return store(false).toString();
    }

    /**
     * Builder for a {@link InQosOptions} instance.
     */
    public static final class Builder {

        /**
         * Creates a new builder.
         *
         * @return the new instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates new builder which is a shallow copy of {@code source}.
         *
         * @param source the instance to copy, must not be {@code null} Java reference.
         * @throws NullPointerException if {@code source} is {@code null} Java reference.
         * @return the new instance.
         */
        public static Builder copyOf(final InQosOptions source) {
            return new Builder(source);
        }

        /**
         * Restores a builder from {@code store}.
         *
         * @param store the backing {@link PbStore}, must not be {@code null} Java reference.
         * @return the restored builder.
         * @throws NullPointerException if {@code store} is {@code null} Java reference.
         * @see InQosOptions#restore(PbStore)
         */
        public static Builder restore(PbStore store) {
            // Starts from a new builder, so every field missing from the store or failing to parse
            // keeps the builder default.
            checkNotNull(store, "store");
            final Builder builder = newInstance();

            // Unknown options are difficult to manage. The easiest way is to delete all known
            // items and put this store in builder. It is assumed that other restores work as
            // described.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Stores has no constants, so this loop runs no iterations; it stays in place for
            // nested stores added later.
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Values.
            {
                // An unknown defaults name is ignored and the preset stays NONE, silently.
                final PbOptional<InQosDefaults> val_ = InQosDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
                if (val_.isPresent()) {
                    builder.setDefaults(val_.get());
                }
            }

            {
                // Values outside what PbByteUnsigned accepts give empty and leave layer3Tos unset
                // rather than failing the restore.
                final PbOptional<PbByteUnsigned> val_ = PbByteUnsigned.fromInt(store.getValueInt(Values.LAYER3_TOS.getAddress()));
                if (val_.isPresent()) {
                    builder.setLayer3Tos(val_.get());
                }
            }

            {
                final PbOptional<InQosLayer2Pcp> val_ = InQosLayer2Pcp.fromString(store.getValue(Values.LAYER2_PCP.getAddress()));
                if (val_.isPresent()) {
                    builder.setLayer2Pcp(val_.get());
                }
            }

            {
                final PbOptional<InQosWindowsTrafficType> val_ = InQosWindowsTrafficType.fromString(store.getValue(Values.WINDOWS_TRAFFIC_TYPE.getAddress()));
                if (val_.isPresent()) {
                    builder.setWindowsTrafficType(val_.get());
                }
            }

            // Throw in unknown options.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            // Unparseable known values are dropped, since their addresses were deleted from the
            // unknown options as well.
            return builder;
        }

        /**
         * Field {@code defaults}.
         *
         * @see InQosOptions#defaults
         */
        private InQosDefaults defaults;

        /**
         * Field {@code layer3Tos}.
         *
         * @see InQosOptions#layer3Tos
         */
        private PbDefaultable<PbByteUnsigned> layer3Tos;

        /**
         * Field {@code layer2Pcp}.
         *
         * @see InQosOptions#layer2Pcp
         */
        private PbDefaultable<InQosLayer2Pcp> layer2Pcp;

        /**
         * Field {@code windowsTrafficType}.
         *
         * @see InQosOptions#windowsTrafficType
         */
        private PbDefaultable<InQosWindowsTrafficType> windowsTrafficType;

        /**
         * The unknown options.
         *
         * @see InQosOptions#unknownOptions
         */
        private PbStore unknownOptions;

        /**
         * Constructor.
         */
        private Builder() {
            // A new builder starts on preset NONE with all three fields unset, so its store holds
            // only defaults unless includeDefaults is given.
            this.defaults = InQosDefaults.NONE;
            this.layer3Tos = PbDefaultable.getDefault();
            this.layer2Pcp = PbDefaultable.getDefault();
            this.windowsTrafficType = PbDefaultable.getDefault();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Constructor, copies all field from {@code source}.
         *
         * @param source the instance to copy fields from.
         * @throws NullPointerException if {@code source} is {@code null} Java reference.
         */
        private Builder(final InQosOptions source) {
            checkNotNull(source, "source");
            // Shallow copy is enough because all copied fields are immutable.
            this.defaults = source.defaults;
            this.layer3Tos = source.layer3Tos;
            this.layer2Pcp = source.layer2Pcp;
            this.windowsTrafficType = source.windowsTrafficType;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Returns the defaults.
         *
         * @return the defaults.
         */
        public InQosDefaults getDefaults() {
            return this.defaults;
        }

        /**
         * Sets the {@code defaults}.
         *
         * @param defaults the defaults to set.
         * @return this instance for chaining.
         * @throws NullPointerException if {@code defaults} is {@code null} Java reference.
         */
        public Builder setDefaults(final InQosDefaults defaults) {
            checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }

        /**
         * Returns the layer3Tos.
         *
         * @return the layer3Tos.
         */
        public PbDefaultable<PbByteUnsigned> getLayer3Tos() {
            return this.layer3Tos;
        }

        /**
         * Sets the {@code layer3Tos}.
         *
         * @param layer3Tos the layer3Tos to set.
         * @return this instance for chaining.
         * @throws NullPointerException if {@code layer3Tos} is {@code null} Java reference.
         */
        public Builder setLayer3Tos(final PbDefaultable<PbByteUnsigned> layer3Tos) {
            checkNotNull(layer3Tos, "layer3Tos");
            this.layer3Tos = layer3Tos;
            return this;
        }

        /**
         * Set {@code layer3Tos} to a value.
         *
         * @param layer3Tos the layer3Tos to set.
         * @return this instance for chaining.
         */
        public Builder setLayer3Tos(final PbByteUnsigned layer3Tos) {
            // Marks the value as explicitly set even if it equals the preset default, which
            // affects store and equals.
            return setLayer3Tos(PbDefaultable.of(layer3Tos));
        }

        /**
         * Set {@code layer3Tos} to a value.
         *
         * @param layer3Tos the layer3Tos to set.
         * @return this instance for chaining.
         */
        public Builder setLayer3Tos(final int layer3Tos) {
            // The int is converted by PbByteUnsigned.valueOf, which governs how values outside one
            // unsigned byte are treated.
            return setLayer3Tos(PbByteUnsigned.valueOf(layer3Tos));
        }

        /**
         * Returns the layer2Pcp.
         *
         * @return the layer2Pcp.
         */
        public PbDefaultable<InQosLayer2Pcp> getLayer2Pcp() {
            return this.layer2Pcp;
        }

        /**
         * Sets the {@code layer2Pcp}.
         *
         * @param layer2Pcp the layer2Pcp to set.
         * @return this instance for chaining.
         * @throws NullPointerException if {@code layer2Pcp} is {@code null} Java reference.
         */
        public Builder setLayer2Pcp(final PbDefaultable<InQosLayer2Pcp> layer2Pcp) {
            checkNotNull(layer2Pcp, "layer2Pcp");
            this.layer2Pcp = layer2Pcp;
            return this;
        }

        /**
         * Set {@code layer2Pcp} to a value.
         *
         * @param layer2Pcp the layer2Pcp to set.
         * @return this instance for chaining.
         */
        public Builder setLayer2Pcp(final InQosLayer2Pcp layer2Pcp) {
            return setLayer2Pcp(PbDefaultable.of(layer2Pcp));
        }

        /**
         * Returns the windowsTrafficType.
         *
         * @return the windowsTrafficType.
         */
        public PbDefaultable<InQosWindowsTrafficType> getWindowsTrafficType() {
            return this.windowsTrafficType;
        }

        /**
         * Sets the {@code windowsTrafficType}.
         *
         * @param windowsTrafficType the windowsTrafficType to set.
         * @return this instance for chaining.
         * @throws NullPointerException if {@code windowsTrafficType} is {@code null} Java reference.
         */
        public Builder setWindowsTrafficType(final PbDefaultable<InQosWindowsTrafficType> windowsTrafficType) {
            checkNotNull(windowsTrafficType, "windowsTrafficType");
            this.windowsTrafficType = windowsTrafficType;
            return this;
        }

        /**
         * Set {@code windowsTrafficType} to a value.
         *
         * @param windowsTrafficType the windowsTrafficType to set.
         * @return this instance for chaining.
         */
        public Builder setWindowsTrafficType(final InQosWindowsTrafficType windowsTrafficType) {
            return setWindowsTrafficType(PbDefaultable.of(windowsTrafficType));
        }

        /**
         * Returns the unknown options store.
         *
         * @return the unknown options store.
         */
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the unknown options store.
         *
         * @param unknownOptions the unknown options to set, must not be {@code null} Java reference.
         * @return this instance for chaining.
         * @throws NullPointerException if {@code unknownOptions} is {@code null} Java reference.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Creates a new {@link InQosOptions} instance using the values currently set in this
         * builder.
         *
         * @return the created {@link InQosOptions} instance.
         */
        public InQosOptions build() {
            return new InQosOptions(this);
        }

        /**
         * Returns the {@link PbStore} of the target {@link InQosOptions} instance in its current
         * state. The builder remains unchanged.
         *
         * @param includeDefaults if {@code true} include default values, else suppress them.
         * @return the store of the target {@link InQosOptions}.
         */
        public PbStore store(boolean includeDefaults) {
            // Builds a temporary instance on each call, so the builder keeps its state.
            return build().store(includeDefaults);
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Delegates to a freshly built instance, so the value follows the current builder
            // state; a builder used as a hash key must not be changed afterwards.
            return build().hashCode();
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder)obj;

            // Just build and compare with equals method.
            return build().equals(other.build());
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * The list of all simple values available in the store.
     */
    private static enum Values implements PbStoreField {
        /**
         * These strings are the store addresses; changing one makes older stores lose that value,
         * which then lands in the unknown options instead.
         */
        DEFAULTS("defaults"),
        LAYER3_TOS("layer3Tos"),
        LAYER2_PCP("layer2Pcp"),
        WINDOWS_TRAFFIC_TYPE("windowsTrafficType"),
        ;
        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of nested stores; none exist, but restore still removes them from the unknown
     * options.
     */
    private static enum Stores implements PbStoreField {
        ;
        private final PbStoreAddress address;

        private Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
