/*
 * Immutable option set holding an optional device name, an optional positive controller index and
 * a store of any other options it does not recognise. Builder.restore splits an incoming store
 * into the two known values and a remainder with the known addresses deleted. store(boolean) puts
 * them back together, writing the known values and then merging the remainder. A default instance
 * with nothing set is shared through getDefaultInstance, and builders pass fields by reference in
 * both directions.
 */
package de.galberex.xzwo.capic;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CapicOptions {

    // --- Default ---

    private static final CapicOptions DEFAULT_INSTANCE = new CapicOptions(Builder.newInstance());

    /**
     * Built from a fresh builder, so both known options are empty and the unknown store is the
     * empty store.
     */
    public static CapicOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // --- Restoration ---

    public static CapicOptions restore(PbStore store) {
        // Declares no PbRestorationException, unlike CapiDevice.restore, because both known
        // options may be absent.
        return Builder.restore(store).build();
    }

    private final PbOptional<String> deviceName;
    private final PbOptional<PbIntPositive> controllerIndex;

    /**
     * Entries from a restored store under addresses this class does not handle, kept so that store
     * can write them out again.
     */
    private final PbStore unknownOptions;

    /**
     * Lazily cached hashCode, where zero means not computed yet.
     */
    private int hash;

    private CapicOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.deviceName = builder.deviceName;
        this.controllerIndex = builder.controllerIndex;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<String> getDeviceName() {
        return deviceName;
    }

    public PbOptional<PbIntPositive> getControllerIndex() {
        return controllerIndex;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * The known values that are present are written first, then the unknown options are merged in;
     * an absent optional writes nothing.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (deviceName.isPresent()) {
            storeBuilder.setValue(Values.DEVICE_NAME.getAddress(), deviceName.get());
        }
        if (controllerIndex.isPresent()) {
            // The positive wrapper is unwrapped to a plain int for the store.
            storeBuilder.setValueInt(Values.CONTROLLER_INDEX.getAddress(), controllerIndex.get().intValue());
        }
        // Because restore deleted the known addresses from this store, its content normally does
        // not overlap the values just written.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int hash = this.hash;
        if (hash == 0) {
            final int prime = 31;
            hash = 1;
            // Same 31-multiplier scheme as CapiDevice: with hashes d, c and u of the three fields
            // the result is 31*(31*(31+d)+c)+u.
            hash = prime * hash + deviceName.hashCode();
            hash = prime * hash + controllerIndex.hashCode();
            hash = prime * hash + unknownOptions.hashCode();
            this.hash = hash;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CapicOptions)) {
            return false;
        }
        CapicOptions other = (CapicOptions) obj;
        // Cached hashes are only compared when both sides have one; a mismatch proves inequality
        // without comparing fields.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.deviceName.equals(other.deviceName)) {
            return false;
        }
        if (!this.controllerIndex.equals(other.controllerIndex)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(false).toString();
    }

    // --- Builder ---

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(CapicOptions source) {
            return new Builder(source);
        }

        // --- Restoration ---

        public static Builder restore(PbStore store) {
            // Restoration works from two views: the given store for reading the known fields, and
            // a builder derived from it from which every known address is removed to form the
            // unknown options.
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // The deletions go to this builder, while the reads below still use store itself.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // Stores declares no constants, so this loop deletes nothing; a nested-store option
            // added there would have its address removed from the unknown options by this loop.
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            PbOptional<String> deviceNameOpt = store.getValue(Values.DEVICE_NAME.getAddress());
            if (deviceNameOpt.isPresent()) {
                builder.setDeviceName(deviceNameOpt);
            }
            // The stored int passes through PbIntPositive.fromInt, and the index is set only when
            // that yields a value; otherwise the builder keeps its empty index.
            PbOptional<PbIntPositive> controllerIndexOpt = PbIntPositive.fromInt(store.getValueInt(Values.CONTROLLER_INDEX.getAddress()));
            if (controllerIndexOpt.isPresent()) {
                builder.setControllerIndex(controllerIndexOpt);
            }
            // Set after the known values, from the derived store with the known addresses removed.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Both known options start empty, so a builder from newInstance builds an instance equal
         * to the default one.
         */
        private PbOptional<String> deviceName = PbOptional.empty();
        private PbOptional<PbIntPositive> controllerIndex = PbOptional.empty();

        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies references; later builder changes replace the builder's fields and never reach
         * source.
         */
        private Builder(CapicOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.deviceName = source.deviceName;
            this.controllerIndex = source.controllerIndex;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<String> getDeviceName() {
            return deviceName;
        }

        /**
         * Accepts PbOptional.empty() to clear the name; only a null optional is rejected.
         */
        public Builder setDeviceName(PbOptional<String> deviceName) {
            PbArguments.checkNotNull(deviceName, "deviceName");
            this.deviceName = deviceName;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            return setDeviceName(PbOptional.of(deviceName));
        }

        public PbOptional<PbIntPositive> getControllerIndex() {
            return controllerIndex;
        }

        public Builder setControllerIndex(PbOptional<PbIntPositive> controllerIndex) {
            PbArguments.checkNotNull(controllerIndex, "controllerIndex");
            this.controllerIndex = controllerIndex;
            return this;
        }

        public Builder setControllerIndex(PbIntPositive controllerIndex) {
            return setControllerIndex(PbOptional.of(controllerIndex));
        }

        /**
         * Goes through PbIntPositive.valueOf, which decides how zero or negative input is handled.
         */
        public Builder setControllerIndex(int controllerIndex) {
            return setControllerIndex(PbIntPositive.valueOf(controllerIndex));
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
         * Each call yields a new instance from the current fields, leaving the builder reusable.
         */
        public CapicOptions build() {
            return new CapicOptions(this);
        }

        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance per call, so a builder's hash follows its current
            // settings and changes when a setter is called.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    // --- Store Bindings

    private enum Values implements PbStoreField {
        /**
         * These keys are the addresses that restore strips from the unknown options and that store
         * writes the known values under.
         */
        DEVICE_NAME("deviceName"),
        CONTROLLER_INDEX("controllerIndex");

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

    private enum Stores implements PbStoreField {
        /**
         * The empty constant list still needs this semicolon before the enum body; the constructor
         * and getAddress only take effect once a constant is declared.
         */
        ;

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
