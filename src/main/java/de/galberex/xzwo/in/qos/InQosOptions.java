/*
 * Holds an immutable QoS option set: a default profile plus three settings (layer-3 TOS byte,
 * layer-2 PCP, Windows traffic type), each either set explicitly or left to the profile. Values
 * are assembled in Builder and frozen by build(). store() writes them to a PbStore, and
 * Builder.restore() reads them back while keeping any store entries it does not recognise, so
 * those entries survive a round trip. An unset setting is resolved from the profile through the
 * static lookup methods and their three maps. equals, hashCode and toString all derive from the
 * five fields.
 */
package de.galberex.xzwo.in.qos;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbByteUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class InQosOptions {

    public static InQosOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; entries that are absent or yield no value
     * leave the builder's initial values in place.
     */
    public static InQosOptions restore(PbStore store) {
        return InQosOptions.Builder.restore(store).build();
    }

    /**
     * Resolves the TOS byte a profile implies, e.g. VOICE gives 184 and NONE gives 0. Every
     * InQosDefaults constant has an entry in LAYER3_TOS_DEFAULT, so the assertion can only fail
     * for a constant with no map entry.
     */
    public static PbByteUnsigned getLayer3TosDefault(InQosDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");

        PbByteUnsigned result = LAYER3_TOS_DEFAULT.get(defaults);
        PbAsserts.assertNotNull(result, "result");

        return result;
    }

    /**
     * Same lookup in LAYER2_PCP_DEFAULT: IPC and SIGNALING both give EXCELLENT_EFFORT, and VOICE
     * gives VOICE.
     */
    public static InQosLayer2Pcp getLayer2PcpDefault(InQosDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");

        InQosLayer2Pcp result = LAYER2_PCP_DEFAULT.get(defaults);
        PbAsserts.assertNotNull(result, "result");

        return result;
    }

    /**
     * The Windows table mirrors the PCP table constant for constant.
     */
    public static InQosWindowsTrafficType getWindowsTrafficTypeDefault(InQosDefaults defaults) {
        PbArguments.checkNotNull(defaults, "defaults");

        InQosWindowsTrafficType result = WINDOWS_TRAFFIC_TYPE_DEFAULT.get(defaults);
        PbAsserts.assertNotNull(result, "result");

        return result;
    }

    /**
     * Profile-to-TOS table in which IPC and SIGNALING share 160. All four profiles must be present
     * for the getters' assertions to hold.
     */
    private static final ImmutableMap<InQosDefaults, PbByteUnsigned> LAYER3_TOS_DEFAULT = PbEnumMaps
            .<InQosDefaults, PbByteUnsigned> immutableMapBuilder(InQosDefaults.class)
            .put(InQosDefaults.NONE, PbByteUnsigned.valueOf(0))
            .put(InQosDefaults.IPC, PbByteUnsigned.valueOf(160))
            .put(InQosDefaults.SIGNALING, PbByteUnsigned.valueOf(160))
            .put(InQosDefaults.VOICE, PbByteUnsigned.valueOf(184))
            .build();

    private static final ImmutableMap<InQosDefaults, InQosLayer2Pcp> LAYER2_PCP_DEFAULT = PbEnumMaps
            .<InQosDefaults, InQosLayer2Pcp> immutableMapBuilder(InQosDefaults.class)
            .put(InQosDefaults.NONE, InQosLayer2Pcp.BEST_EFFORT)
            .put(InQosDefaults.IPC, InQosLayer2Pcp.EXCELLENT_EFFORT)
            .put(InQosDefaults.SIGNALING, InQosLayer2Pcp.EXCELLENT_EFFORT)
            .put(InQosDefaults.VOICE, InQosLayer2Pcp.VOICE)
            .build();

    private static final ImmutableMap<InQosDefaults, InQosWindowsTrafficType> WINDOWS_TRAFFIC_TYPE_DEFAULT = PbEnumMaps
            .<InQosDefaults, InQosWindowsTrafficType> immutableMapBuilder(InQosDefaults.class)
            .put(InQosDefaults.NONE, InQosWindowsTrafficType.BEST_EFFORT)
            .put(InQosDefaults.IPC, InQosWindowsTrafficType.EXCELLENT_EFFORT)
            .put(InQosDefaults.SIGNALING, InQosWindowsTrafficType.EXCELLENT_EFFORT)
            .put(InQosDefaults.VOICE, InQosWindowsTrafficType.VOICE)
            .build();

    /**
     * Equal to a fresh Builder's result: profile NONE, all three settings unset and no unknown
     * options.
     */
    private static final InQosOptions DEFAULT_INSTANCE = new InQosOptions(InQosOptions.Builder.newInstance());

    private InQosOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.defaults = builder.defaults;
        this.layer3Tos = builder.layer3Tos;
        this.layer2Pcp = builder.layer2Pcp;
        this.windowsTrafficType = builder.windowsTrafficType;
        this.unknownOptions = builder.unknownOptions;
    }

    public InQosDefaults getDefaults() {
        return defaults;
    }

    public PbDefaultable<PbByteUnsigned> getLayer3Tos() {
        return layer3Tos;
    }

    public PbDefaultable<InQosLayer2Pcp> getLayer2Pcp() {
        return layer2Pcp;
    }

    public PbDefaultable<InQosWindowsTrafficType> getWindowsTrafficType() {
        return windowsTrafficType;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Serialises the options, always writing the profile. A setting is written when it was set
     * explicitly, or in every case when includeDefaults is true; an unset setting is then written
     * as its profile value. With profile VOICE and TOS unset, store(true) writes layer3Tos=184 and
     * store(false) omits it.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);

        // The TOS byte goes in as an int via intValue, matching the getValueInt read in restore.
        if (!layer3Tos.isDefault() || includeDefaults)
            storeBuilder.setValueInt(Values.LAYER3_TOS.getAddress(),
                    layer3Tos
                    .orDefault(InQosOptions.getLayer3TosDefault(defaults))
                    .intValue());

        if (!layer2Pcp.isDefault() || includeDefaults)
            storeBuilder.setValue(Values.LAYER2_PCP.getAddress(),
                    layer2Pcp
                    .orDefault(InQosOptions.getLayer2PcpDefault(defaults)));

        if (!windowsTrafficType.isDefault() || includeDefaults)
            storeBuilder.setValue(Values.WINDOWS_TRAFFIC_TYPE.getAddress(),
                    windowsTrafficType
                    .orDefault(InQosOptions.getWindowsTrafficTypeDefault(defaults)));

        // Unrecognised entries kept by restore are merged in after the known fields, so they are
        // written back alongside them.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Starts a builder holding this instance's values, for making a modified copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(InQosOptions source) {
            return new Builder(source);
        }

        /**
         * Reads a builder from a store. Each known field is parsed on its own, and everything else
         * in the store is kept as unknownOptions. A field that is absent or yields no value keeps
         * the builder's initial value, so a setting missing from the store stays unset and follows
         * the profile.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // Starts from a copy of the whole store and deletes each known address, leaving only
            // the entries this class does not interpret.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Stores declares no constants, so no sub-store address is removed here.
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Known values are read from the original store, not from the trimmed copy.
            PbOptional<InQosDefaults> defaults = InQosDefaults.fromString(
                    store.getValue(Values.DEFAULTS.getAddress()));
            if (defaults.isPresent())
                builder.setDefaults(defaults.get());

            // The TOS value is read as an int and converted with PbByteUnsigned.fromInt; it is
            // applied only when a result is present.
            PbOptional<PbByteUnsigned> layer3Tos = PbByteUnsigned.fromInt(
                    store.getValueInt(Values.LAYER3_TOS.getAddress()));
            if (layer3Tos.isPresent())
                builder.setLayer3Tos(layer3Tos.get());

            PbOptional<InQosLayer2Pcp> layer2Pcp = InQosLayer2Pcp.fromString(
                    store.getValue(Values.LAYER2_PCP.getAddress()));
            if (layer2Pcp.isPresent())
                builder.setLayer2Pcp(layer2Pcp.get());

            PbOptional<InQosWindowsTrafficType> windowsTrafficType =
                    InQosWindowsTrafficType.fromString(
                            store.getValue(Values.WINDOWS_TRAFFIC_TYPE.getAddress()));
            if (windowsTrafficType.isPresent())
                builder.setWindowsTrafficType(windowsTrafficType.get());

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private Builder() {
        }

        private Builder(InQosOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.defaults = source.defaults;
            this.layer3Tos = source.layer3Tos;
            this.layer2Pcp = source.layer2Pcp;
            this.windowsTrafficType = source.windowsTrafficType;
            this.unknownOptions = source.unknownOptions;
        }

        public InQosDefaults getDefaults() {
            return defaults;
        }

        /**
         * The profile cannot be null; changing it also changes what every unset setting resolves
         * to in store().
         */
        public Builder setDefaults(InQosDefaults defaults) {
            PbArguments.checkNotNull(defaults, "defaults");

            this.defaults = defaults;

            return this;
        }

        public PbDefaultable<PbByteUnsigned> getLayer3Tos() {
            return layer3Tos;
        }

        public Builder setLayer3Tos(PbDefaultable<PbByteUnsigned> layer3Tos) {
            PbArguments.checkNotNull(layer3Tos, "layer3Tos");

            this.layer3Tos = layer3Tos;

            return this;
        }

        /**
         * These overloads wrap a plain value with PbDefaultable.of; the int form first goes
         * through PbByteUnsigned.valueOf.
         */
        public Builder setLayer3Tos(PbByteUnsigned layer3Tos) {
            return setLayer3Tos(PbDefaultable.of(layer3Tos));
        }

        public Builder setLayer3Tos(int layer3Tos) {
            return setLayer3Tos(PbByteUnsigned.valueOf(layer3Tos));
        }

        public PbDefaultable<InQosLayer2Pcp> getLayer2Pcp() {
            return layer2Pcp;
        }

        public Builder setLayer2Pcp(PbDefaultable<InQosLayer2Pcp> layer2Pcp) {
            PbArguments.checkNotNull(layer2Pcp, "layer2Pcp");

            this.layer2Pcp = layer2Pcp;

            return this;
        }

        public Builder setLayer2Pcp(InQosLayer2Pcp layer2Pcp) {
            return setLayer2Pcp(PbDefaultable.of(layer2Pcp));
        }

        public PbDefaultable<InQosWindowsTrafficType> getWindowsTrafficType() {
            return windowsTrafficType;
        }

        public Builder setWindowsTrafficType(PbDefaultable<InQosWindowsTrafficType> windowsTrafficType) {
            PbArguments.checkNotNull(windowsTrafficType, "windowsTrafficType");

            this.windowsTrafficType = windowsTrafficType;

            return this;
        }

        public Builder setWindowsTrafficType(InQosWindowsTrafficType windowsTrafficType) {
            return setWindowsTrafficType(PbDefaultable.of(windowsTrafficType));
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
         * Each call creates a new instance from the builder's current state.
         */
        public InQosOptions build() {
            return new InQosOptions(this);
        }

        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString each build a fresh instance and delegate to it, so two
         * builders are equal exactly when the options they would build are equal.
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

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        /**
         * Initial builder state: profile NONE, every setting unset and no unknown entries. Both
         * restore and DEFAULT_INSTANCE start from here.
         */
        private InQosDefaults defaults = InQosDefaults.NONE;
        private PbDefaultable<PbByteUnsigned> layer3Tos = PbDefaultable.getDefault();
        private PbDefaultable<InQosLayer2Pcp> layer2Pcp = PbDefaultable.getDefault();
        private PbDefaultable<InQosWindowsTrafficType> windowsTrafficType = PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();
    }

    @Override
    public int hashCode() {
        // Computes the hash lazily and caches it; 0 marks it as not yet computed, so a hash that
        // works out to 0 is recomputed on every call.
        int result = hash;

        if (result == 0) {
            int prime = 31;
            result = 1;
            result = prime * result + defaults.hashCode();
            result = prime * result + layer3Tos.hashCode();
            result = prime * result + layer2Pcp.hashCode();
            result = prime * result + windowsTrafficType.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof InQosOptions))
            return false;

        InQosOptions other = (InQosOptions) obj;

        // Two cached hashes that differ prove the objects differ; otherwise every field is
        // compared.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!defaults.equals(other.defaults)) {
            return false;
        }
        if (!layer3Tos.equals(other.layer3Tos)) {
            return false;
        }
        if (!layer2Pcp.equals(other.layer2Pcp)) {
            return false;
        }
        if (!windowsTrafficType.equals(other.windowsTrafficType)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    /**
     * Shows the compact store form: the profile, the explicitly set settings and any unknown
     * entries.
     */
    @Override
    public String toString() {
        return store(false).toString();
    }

    /**
     * Store addresses of the four scalar fields. restore deletes each of them from its copy of the
     * store to isolate the unknown entries.
     */
    private enum Values implements PbStoreField {

        DEFAULTS("defaults"),
        LAYER3_TOS("layer3Tos"),
        LAYER2_PCP("layer2Pcp"),
        WINDOWS_TRAFFIC_TYPE("windowsTrafficType");

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }

    private enum Stores implements PbStoreField {
        ;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }

    private final InQosDefaults defaults;
    private final PbDefaultable<PbByteUnsigned> layer3Tos;
    private final PbDefaultable<InQosLayer2Pcp> layer2Pcp;
    private final PbDefaultable<InQosWindowsTrafficType> windowsTrafficType;
    private final PbStore unknownOptions;
    /**
     * Cached result of hashCode, filled in on first use and therefore not final.
     */
    private int hash;
}
