package de.galberex.anynodemon.system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This immutable object holds all version information about the monitoring system.
 */
@SuppressWarnings({ "unused", "WeakerAccess" })
public final class VersionInformation {

    private final int monitorMajorVersion;
    private final int monitorMinorVersion;
    private final int monitorBuildNumber;
    private final int interfaceMajorVersion;
    private final int interfaceMinorVersion;
    // This is a lazily cached hash code. It is written only by hashCode() and stays 0 until then.
    private int hash;

    // <editor-fold defaultstate="collapsed" desc="static methods">

    public static VersionInformation restore(final PbStore store) throws PbRestorationException {
        // Fails with PbRestorationException when a monitor version is missing, and with
        // IllegalArgumentException when a stored value is out of range.
        return Builder.restore(store).build();
    }

    /**
     * Returns true, if the passed in value is in a valid range for the monitoring system major version.
     *
     * @param monitorMajorVersion the value to validate
     * @return true, if the passed in value is in a valid range for the monitoring system major version
     */
    public static boolean isMonitorMajorVersionOk(final int monitorMajorVersion) {
        // 0 is allowed for the monitor major version, unlike the interface versions, which must be
        // at least 1.
        return monitorMajorVersion >= 0;
    }

    /**
     * Returns true, if the passed in value is in a valid range for the monitoring system minor version.
     *
     * @param monitorMinorVersion the value to validate
     * @return true, if the passed in value is in a valid range for the monitoring system minor version
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isMonitorMinorVersionOk(final int monitorMinorVersion) {
        return monitorMinorVersion >= 0;
    }

    /**
     * Returns true, if the passed in value is in a valid range for the monitoring system build number.
     *
     * @param monitorBuildNumber the value to validate
     * @return true, if the passed in value is in a valid range for the monitoring system build number
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isMonitorBuildNumberOk(final int monitorBuildNumber) {
        return monitorBuildNumber >= 0;
    }

    /**
     * Returns true, if the passed in value is in a valid range for the interface major version.
     *
     * @param interfaceMajorVersion the value to validate
     * @return true, if the passed in value is in a valid range for the interface major version
     */
    public static boolean isInterfaceMajorVersionOk(final int interfaceMajorVersion) {
        // The interface versions start at 1, so 0 is rejected here even though it is the builder's
        // default.
        return interfaceMajorVersion >= 1;
    }

    /**
     * Returns true, if the passed in value is in a valid range for the interface minor version.
     *
     * @param interfaceMinorVersion the value to validate
     * @return true, if the passed in value is in a valid range for the interface minor version
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isInterfaceMinorVersionOk(final int interfaceMinorVersion) {
        return interfaceMinorVersion >= 1;
    }

    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc="constructor">

    private VersionInformation(final Builder builder) {
        super();

        // The fields are copied from the builder without re-validation. Range checks happen only
        // in the Builder setters.
        PbArguments.checkNotNull(builder, "builder");

        this.monitorMajorVersion = builder.monitorMajorVersion;
        this.monitorMinorVersion = builder.monitorMinorVersion;
        this.monitorBuildNumber = builder.monitorBuildNumber;
        this.interfaceMajorVersion = builder.interfaceMajorVersion;
        this.interfaceMinorVersion = builder.interfaceMinorVersion;
    }

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="property methods">

    /**
     * Gets the monitoring system major version.
     *
     * @return the monitoring system major version
     */
    public int getMonitorMajorVersion() {
        return monitorMajorVersion;
    }

    /**
     * Gets the monitoring system minor version.
     *
     * @return the monitoring system minor version
     */
    public int getMonitorMinorVersion() {
        return monitorMinorVersion;
    }

    /**
     * Gets the monitoring system build number.
     *
     * @return the monitoring system build number
     */
    public int getMonitorBuildNumber() {
        return monitorBuildNumber;
    }

    /**
     * Gets the interface major version.
     *
     * @return the interface major version
     */
    public int getInterfaceMajorVersion() {
        return interfaceMajorVersion;
    }

    /**
     * Gets the interface minor version.
     *
     * @return the interface minor version
     */
    public int getInterfaceMinorVersion() {
        return interfaceMinorVersion;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="methods">

    /**
     * Stores this entity to a store.
     *
     * @return The stored VersionInformation
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The keys written here must match the ones read in Builder.restore, or a stored instance
        // cannot be restored.
        storeBuilder.setValueInt(Values.MONITOR_MAJOR_VERSION.getAddress(), this.monitorMajorVersion);
        storeBuilder.setValueInt(Values.MONITOR_MINOR_VERSION.getAddress(), this.monitorMinorVersion);
        storeBuilder.setValueInt(Values.MONITOR_BUILD_VERSION.getAddress(), this.monitorBuildNumber);

        storeBuilder.setValueInt(Values.INTERFACE_MAJOR_VERSION.getAddress(), this.interfaceMajorVersion);
        storeBuilder.setValueInt(Values.INTERFACE_MINOR_VERSION.getAddress(), this.interfaceMinorVersion);

        return storeBuilder.build();
    }

    /**
     * Creates a Builder from this VersionInformation.
     *
     * @return A builder created from this VersionInformation
     */
    public Builder newBuilder() {
        // The returned builder is independent, and changing it never affects this immutable
        // instance.
        return Builder.copyOf(this);
    }

    /**
     * Returns the hash code computed from the properties of the VersionInformation.
     *
     * @return the hash code computed from the properties of the VersionInformation
     */
    @Override
    public int hashCode() {
        // A hash of 0 means "not yet computed", so a version whose real hash is 0 is recomputed on
        // every call. Racing threads may each compute it, but they always produce the same int and
        // an int write is atomic, so the cache needs no locking.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            // Worked example: monitor 1.2 build 3, interface 1.0 gives 1 -> 32 -> 994 -> 30817 ->
            // 955328 -> 29615168. Overflow simply wraps, and equal objects still hash alike.
            result = 1;

            result = prime * result + this.monitorMajorVersion;
            result = prime * result + this.monitorMinorVersion;
            result = prime * result + this.monitorBuildNumber;
            result = prime * result + this.interfaceMajorVersion;
            result = prime * result + this.interfaceMinorVersion;

            this.hash = result;
        }
        return result;
    }

    /**
     * compares this object with the passed object for equality.
     *
     * @param obj VersionInformation to compare
     * @return true, if the VersionInformations are equal
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof check also returns false for null, so equals needs no separate null test.
        if (!(obj instanceof VersionInformation)) {
            return false;
        }
        final VersionInformation other = (VersionInformation) obj;
        // This is a shortcut only: both cached hashes must be set and must differ before it can
        // answer false. Equal objects always have equal hashes, so it never rejects a true match,
        // and the field checks below still decide every other case.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (this.monitorMajorVersion != other.monitorMajorVersion) {
            return false;
        }
        if (this.monitorMinorVersion != other.monitorMinorVersion) {
            return false;
        }
        if (this.monitorBuildNumber != other.monitorBuildNumber) {
            return false;
        }
        if (this.interfaceMajorVersion != other.interfaceMajorVersion) {
            return false;
        }
        if (this.interfaceMinorVersion != other.interfaceMinorVersion) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Reuses the store's text form, so toString lists the same five keyed values that store()
        // writes.
        return this.store().toString();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Builder">

    /**
     * Builder for VersionInformation.
     */
    public static final class Builder {

        private int monitorMajorVersion;
        private int monitorMinorVersion;
        private int monitorBuildNumber;
        private int interfaceMajorVersion;
        private int interfaceMinorVersion;


        // <editor-fold defaultstate="collapsed" desc="constructors">

        public static Builder newInstance(final int monitorMajorVersion, final int monitorMinorVersion,
            final int monitorBuildNumber) {
            return new Builder(monitorMajorVersion, monitorMinorVersion, monitorBuildNumber);
        }

        /**
         * Throws through the private constructor's null check when source is null.
         */
        public static Builder copyOf(final VersionInformation source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException {
            // A null store is rejected before any lookup.
            PbArguments.checkNotNull(store, "store");

            final PbOptional<Integer> monitorMajorVersion = store.getValueInt(Values.MONITOR_MAJOR_VERSION.getAddress());
            if (!monitorMajorVersion.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.MONITOR_MAJOR_VERSION.getAddress());
            }

            final PbOptional<Integer> monitorMinorVersion = store.getValueInt(Values.MONITOR_MINOR_VERSION.getAddress());
            if (!monitorMinorVersion.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.MONITOR_MINOR_VERSION.getAddress());
            }

            final PbOptional<Integer> monitorBuildNumber = store.getValueInt(Values.MONITOR_BUILD_VERSION.getAddress());
            if (!monitorBuildNumber.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.MONITOR_BUILD_VERSION.getAddress());
            }

            // The three monitor values are required and are checked before the builder exists. A
            // missing one raises PbRestorationException naming its address. A present but negative
            // value fails in the setter with IllegalArgumentException instead.
            final Builder builder = newInstance(monitorMajorVersion.get(), monitorMinorVersion.get(), monitorBuildNumber.get());

            // The interface versions are optional. If the store lacks them, the builder keeps its
            // default of 0, which is below the minimum of 1 the setters accept. build() does not
            // re-check this, so the restored object carries 0.
            final PbOptional<Integer> interfaceMajorVersion = store.getValueInt(Values.INTERFACE_MAJOR_VERSION.getAddress());
            if (interfaceMajorVersion.isPresent()) {
                builder.setInterfaceMajorVersion(interfaceMajorVersion.get());
            }

            final PbOptional<Integer> interfaceMinorVersion = store.getValueInt(Values.INTERFACE_MINOR_VERSION.getAddress());
            if (interfaceMinorVersion.isPresent()) {
                builder.setInterfaceMinorVersion(interfaceMinorVersion.get());
            }

            return builder;
        }

        /**
         * Goes through the setters so that negative monitor values are rejected here. The
         * interface versions are left at 0.
         */
        private Builder(final int monitorMajorVersion, final int monitorMinorVersion, final int monitorBuildNumber) {
            super();

            this.setMonitorMajorVersion(monitorMajorVersion);
            this.setMonitorMinorVersion(monitorMinorVersion);
            this.setMonitorBuildNumber(monitorBuildNumber);
        }

        private Builder(final VersionInformation source) {
            super();

            PbArguments.checkNotNull(source, "source");

            // Copies the fields directly, without the setters, so values already held by the
            // source are taken as they are, including interface versions of 0.
            this.monitorMajorVersion = source.monitorMajorVersion;
            this.monitorMinorVersion = source.monitorMinorVersion;
            this.monitorBuildNumber = source.monitorBuildNumber;
            this.interfaceMajorVersion = source.interfaceMajorVersion;
            this.interfaceMinorVersion = source.interfaceMinorVersion;
        }

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="property methods">

        /**
         * Gets the monitoring system major version.
         *
         * @return the monitoring system major version
         */
        public int getMonitorMajorVersion() {
            return this.monitorMajorVersion;
        }

        /**
         * Sets the monitoring system major version.
         *
         * @param monitorMajorVersion the monitoring system major version to set
         * @return Builder
         */
        public Builder setMonitorMajorVersion(final int monitorMajorVersion) {
            // Fails fast, so the builder never holds a negative monitor major version set through
            // this method.
            if (!isMonitorMajorVersionOk(monitorMajorVersion)) {
                throw new IllegalArgumentException("Invalid monitorMajorVersion: " + monitorMajorVersion);
            }

            this.monitorMajorVersion = monitorMajorVersion;
            return this;
        }

        /**
         * Gets the monitoring system minor version.
         *
         * @return the monitoring system minor version
         */
        public int getMonitorMinorVersion() {
            return this.monitorMinorVersion;
        }

        /**
         * Sets the monitoring system minor version.
         *
         * @param monitorMinorVersion the monitoring system minor version to set
         * @return Builder
         */
        public Builder setMonitorMinorVersion(final int monitorMinorVersion) {
            if (!isMonitorMinorVersionOk(monitorMinorVersion)) {
                throw new IllegalArgumentException("Invalid monitorMinorVersion: " + monitorMinorVersion);
            }

            this.monitorMinorVersion = monitorMinorVersion;
            return this;
        }

        /**
         * Gets the monitoring system build number.
         *
         * @return the monitoring system build number
         */
        public int getMonitorBuildNumber() {
            return this.monitorBuildNumber;
        }

        /**
         * Sets the monitoring system build number.
         *
         * @param monitorBuildNumber the monitoring system build number to set
         * @return Builder
         */
        public Builder setMonitorBuildNumber(final int monitorBuildNumber) {
            if (!isMonitorBuildNumberOk(monitorBuildNumber)) {
                throw new IllegalArgumentException("Invalid monitorBuildNumber: " + monitorBuildNumber);
            }

            this.monitorBuildNumber = monitorBuildNumber;
            return this;
        }

        /**
         * Gets the interface major version.
         *
         * @return the interface major version
         */
        public int getInterfaceMajorVersion() {
            return this.interfaceMajorVersion;
        }

        /**
         * Sets the interface major version.
         *
         * @param interfaceMajorVersion the interface major version to set
         * @return Builder
         */
        public Builder setInterfaceMajorVersion(final int interfaceMajorVersion) {
            if (!isInterfaceMajorVersionOk(interfaceMajorVersion)) {
                throw new IllegalArgumentException("Invalid interfaceMajorVersion: " + interfaceMajorVersion);
            }

            this.interfaceMajorVersion = interfaceMajorVersion;
            return this;
        }

        /**
         * Gets the interface minor version.
         *
         * @return the interface minor version
         */
        public int getInterfaceMinorVersion() {
            return this.interfaceMinorVersion;
        }

        /**
         * Sets the interface minor version.
         *
         * @param interfaceMinorVersion the interface minor version to set
         * @return Builder
         */
        public Builder setInterfaceMinorVersion(final int interfaceMinorVersion) {
            if (!isInterfaceMinorVersionOk(interfaceMinorVersion)) {
                throw new IllegalArgumentException("Invalid interfaceMinorVersion: " + interfaceMinorVersion);
            }

            this.interfaceMinorVersion = interfaceMinorVersion;
            return this;
        }

        /**
         * Creates an immutable VersionInformation.
         *
         * @return An immutable VersionInformation
         */
        public VersionInformation build() {
            return new VersionInformation(this);
        }

        /**
         * Stores this entity directly to a store.
         *
         * @return The stored VersionInformation
         */
        public PbStore store() {
            // Builds an intermediate immutable object each time. This is not cheaper than
            // build().store().
            return this.build().store();
        }

        /**
         * Returns the hash code computed from the properties of the VersionInformation.
         *
         * @return the hash code computed from the properties of the VersionInformation
         */
        @Override
        public int hashCode() {
            // This builds a fresh VersionInformation on every call. The builder is mutable, so a
            // builder used as a hash key must not be changed afterwards, or it can no longer be
            // found.
            return this.build().hashCode();
        }

        /**
         * compares this object with the passed object for equality.
         *
         * @param obj Builder to compare
         * @return true, if the built VersionInformations are equal
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Builders compare equal when they would build equal objects, not when they are the
            // same instance.
            return (this.build().equals(other.build()));
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

        // </editor-fold>
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="enums and stores">

    private static enum Values implements PbStoreField {

        /**
         * These strings are the persisted keys. Renaming one breaks restoring stores written
         * earlier. The constant MONITOR_BUILD_VERSION maps to the key "monitorBuildNumber".
         */
        MONITOR_MAJOR_VERSION("monitorMajorVersion"),
        MONITOR_MINOR_VERSION("monitorMinorVersion"),
        MONITOR_BUILD_VERSION("monitorBuildNumber"),
        INTERFACE_MAJOR_VERSION("interfaceMajorVersion"),
        INTERFACE_MINOR_VERSION("interfaceMinorVersion")

        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address.toString());
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    // This enum has no constants, so its constructor and getAddress() are never reached.
    private static enum Stores implements PbStoreField {

        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address.toString());
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    // </editor-fold>

}
