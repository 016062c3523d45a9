/*
 * Carries five unsigned version numbers, split into monitor and interface values, as an immutable
 * object filled in through the nested Builder. store() writes all five numbers into a PbStore
 * under the addresses in the Values enum, and Builder.restore reads those addresses back. Any
 * number that cannot be read stays at 0. newBuilder/copyOf let a caller change a copy while the
 * original stays as it was. Equality and hashing cover all five numbers, and the Builder's equals,
 * hashCode and toString build a fresh snapshot and delegate to it.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Holds content of response to a monitor version request.
 */
public final class AnynodeMonitorGetVersionResponseData {

    /**
     * Shared instance made from a fresh Builder, so all five numbers are 0.
     */
    private static final AnynodeMonitorGetVersionResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorGetVersionResponseData(Builder.newInstance());

    public static AnynodeMonitorGetVersionResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through Builder.restore, so any number it does not set stays at 0.
     */
    public static AnynodeMonitorGetVersionResponseData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbIntUnsigned monitorMajorVersion;
    private final PbIntUnsigned monitorMinorVersion;
    private final PbIntUnsigned monitorBuildNumber;
    private final PbIntUnsigned interfaceMajorVersion;
    private final PbIntUnsigned interfaceMinorVersion;
    /**
     * Lazily cached hash, where 0 means not yet computed. A state whose hash really is 0 is
     * recomputed on every call. The cache is not part of equality.
     */
    private int hash;

    /**
     * Copies the builder's references, so later setter calls on that builder do not change this
     * instance.
     */
    private AnynodeMonitorGetVersionResponseData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.monitorMajorVersion = builder.monitorMajorVersion;
        this.monitorMinorVersion = builder.monitorMinorVersion;
        this.monitorBuildNumber = builder.monitorBuildNumber;
        this.interfaceMajorVersion = builder.interfaceMajorVersion;
        this.interfaceMinorVersion = builder.interfaceMinorVersion;
    }

    public PbIntUnsigned getMonitorMajorVersion() {
        return this.monitorMajorVersion;
    }

    public PbIntUnsigned getMonitorMinorVersion() {
        return this.monitorMinorVersion;
    }

    public PbIntUnsigned getMonitorBuildNumber() {
        return this.monitorBuildNumber;
    }

    public PbIntUnsigned getInterfaceMajorVersion() {
        return this.interfaceMajorVersion;
    }

    public PbIntUnsigned getInterfaceMinorVersion() {
        return this.interfaceMinorVersion;
    }

    /**
     * Writes all five numbers unconditionally into a new store on each call. No field here is
     * optional.
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.MONITOR_MAJOR_VERSION.getAddress(), this.monitorMajorVersion);
        storeBuilder.setValue(Values.MONITOR_MINOR_VERSION.getAddress(), this.monitorMinorVersion);
        storeBuilder.setValue(Values.MONITOR_BUILD_NUMBER.getAddress(), this.monitorBuildNumber);
        storeBuilder.setValue(Values.INTERFACE_MAJOR_VERSION.getAddress(), this.interfaceMajorVersion);
        storeBuilder.setValue(Values.INTERFACE_MINOR_VERSION.getAddress(), this.interfaceMinorVersion);

        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with these values; changing it never alters this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        // Starts from 1 and folds in each field with factor 31, wrapping on int overflow. If every
        // field hash were 0, the result would be 31^5 = 28629151. In general it is 28629151 +
        // 923521*h1 + 29791*h2 + 961*h3 + 31*h4 + h5.
        int result = this.hash;

        if (result == 0) {

            final int prime = 31;
            result = 1;
            result = prime * result + this.monitorMajorVersion.hashCode();
            result = prime * result + this.monitorMinorVersion.hashCode();
            result = prime * result + this.monitorBuildNumber.hashCode();
            result = prime * result + this.interfaceMajorVersion.hashCode();
            result = prime * result + this.interfaceMinorVersion.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnynodeMonitorGetVersionResponseData)) {
            return false;
        }

        final AnynodeMonitorGetVersionResponseData other = (AnynodeMonitorGetVersionResponseData) obj;

        // If both hashes are cached and differ, the values must differ, so the five comparisons
        // are skipped. If either hash is still 0, the fields decide.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.monitorMajorVersion.equals(other.monitorMajorVersion)) {
            return false;
        }

        if (!this.monitorMinorVersion.equals(other.monitorMinorVersion)) {
            return false;
        }

        if (!this.monitorBuildNumber.equals(other.monitorBuildNumber)) {
            return false;
        }

        if (!this.interfaceMajorVersion.equals(other.interfaceMajorVersion)) {
            return false;
        }

        if (!this.interfaceMinorVersion.equals(other.interfaceMinorVersion)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text comes from the store built for this instance, so it lists the fields under
        // their store keys.
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnynodeMonitorGetVersionResponseData source) {
            return new Builder(source);
        }

        /**
         * Each address is read on its own, and a number that does not come back present keeps its
         * default of 0. The store must not be null.
         */
        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The stored int goes through PbIntUnsigned.fromInt, and the field is set only when
            // that gives a present value.
            final PbOptional<PbIntUnsigned> monitorMajorVersion = PbIntUnsigned.fromInt(store.getValueInt(Values.MONITOR_MAJOR_VERSION.getAddress()));
            if (monitorMajorVersion.isPresent()) {
                builder.setMonitorMajorVersion(monitorMajorVersion.get());
            }

            final PbOptional<PbIntUnsigned> monitorMinorVersion = PbIntUnsigned.fromInt(store.getValueInt(Values.MONITOR_MINOR_VERSION.getAddress()));
            if (monitorMinorVersion.isPresent()) {
                builder.setMonitorMinorVersion(monitorMinorVersion.get());
            }

            final PbOptional<PbIntUnsigned> monitorBuildNumber = PbIntUnsigned.fromInt(store.getValueInt(Values.MONITOR_BUILD_NUMBER.getAddress()));
            if (monitorBuildNumber.isPresent()) {
                builder.setMonitorBuildNumber(monitorBuildNumber.get());
            }

            final PbOptional<PbIntUnsigned> interfaceMajorVersion = PbIntUnsigned.fromInt(store.getValueInt(Values.INTERFACE_MAJOR_VERSION.getAddress()));
            if (interfaceMajorVersion.isPresent()) {
                builder.setInterfaceMajorVersion(interfaceMajorVersion.get());
            }

            final PbOptional<PbIntUnsigned> interfaceMinorVersion = PbIntUnsigned.fromInt(store.getValueInt(Values.INTERFACE_MINOR_VERSION.getAddress()));
            if (interfaceMinorVersion.isPresent()) {
                builder.setInterfaceMinorVersion(interfaceMinorVersion.get());
            }

            // Returns the builder rather than an instance, so a caller can adjust fields before
            // build().
            return builder;
        }

        private PbIntUnsigned monitorMajorVersion;
        private PbIntUnsigned monitorMinorVersion;
        private PbIntUnsigned monitorBuildNumber;
        private PbIntUnsigned interfaceMajorVersion;
        private PbIntUnsigned interfaceMinorVersion;

        /**
         * Every number starts at 0, which is the state of the default instance.
         */
        private Builder() {
            this.monitorMajorVersion = PbIntUnsigned.valueOf(0);
            this.monitorMinorVersion = PbIntUnsigned.valueOf(0);
            this.monitorBuildNumber = PbIntUnsigned.valueOf(0);
            this.interfaceMajorVersion = PbIntUnsigned.valueOf(0);
            this.interfaceMinorVersion = PbIntUnsigned.valueOf(0);
        }

        /**
         * Shares the source's field references, which is enough because the source is immutable.
         */
        private Builder(final AnynodeMonitorGetVersionResponseData source) {
            PbArguments.checkNotNull(source, "source");
            this.monitorMajorVersion = source.monitorMajorVersion;
            this.monitorMinorVersion = source.monitorMinorVersion;
            this.monitorBuildNumber = source.monitorBuildNumber;
            this.interfaceMajorVersion = source.interfaceMajorVersion;
            this.interfaceMinorVersion = source.interfaceMinorVersion;
        }

        public PbIntUnsigned getMonitorMajorVersion() {
            return this.monitorMajorVersion;
        }

        public Builder setMonitorMajorVersion(final PbIntUnsigned monitorMajorVersion) {
            this.monitorMajorVersion = monitorMajorVersion;
            return this;
        }

        public PbIntUnsigned getMonitorMinorVersion() {
            return this.monitorMinorVersion;
        }

        public Builder setMonitorMinorVersion(final PbIntUnsigned monitorMinorVersion) {
            this.monitorMinorVersion = monitorMinorVersion;
            return this;
        }

        public PbIntUnsigned getMonitorBuildNumber() {
            return this.monitorBuildNumber;
        }

        public Builder setMonitorBuildNumber(final PbIntUnsigned monitorBuildNumber) {
            this.monitorBuildNumber = monitorBuildNumber;
            return this;
        }

        public PbIntUnsigned getInterfaceMajorVersion() {
            return this.interfaceMajorVersion;
        }

        public Builder setInterfaceMajorVersion(final PbIntUnsigned interfaceMajorVersion) {
            this.interfaceMajorVersion = interfaceMajorVersion;
            return this;
        }

        public PbIntUnsigned getInterfaceMinorVersion() {
            return this.interfaceMinorVersion;
        }

        public Builder setInterfaceMinorVersion(final PbIntUnsigned interfaceMinorVersion) {
            this.interfaceMinorVersion = interfaceMinorVersion;
            return this;
        }

        /**
         * Each call makes a new immutable snapshot, so the builder can keep being changed and
         * built again.
         */
        public AnynodeMonitorGetVersionResponseData build() {
            return new AnynodeMonitorGetVersionResponseData(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a fresh instance on every call, so nothing is cached and the result follows the
         * builder's current values.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {

            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal when the instances they would build right now are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Maps each number to its PbStoreAddress. These strings are the keys that store writes and
     * restore reads, so renaming one means stores written earlier restore that number as 0.
     */
    private static enum Values implements PbStoreField {

        MONITOR_MAJOR_VERSION("monitorMajorVersion"),
        MONITOR_MINOR_VERSION("monitorMinorVersion"),
        MONITOR_BUILD_NUMBER("monitorBuildNumber"),
        INTERFACE_MAJOR_VERSION("interfaceMajorVersion"),
        INTERFACE_MINOR_VERSION("interfaceMinorVersion");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
