/*
 * Carries the five values of a version response as an immutable object: three unsigned numbers
 * plus an optional text and an optional DateTime, all filled in through the nested Builder.
 * store() turns the object into a PbStore. It always writes the numbers, writes each optional only
 * when it is present, and turns the time into text with AnmMonitorDateTimeUtils. Builder.restore
 * reads the same addresses back, so both directions depend on the keys in the Values enum.
 * newBuilder/copyOf let a caller change a copy while the original stays as it was. The Builder's
 * equals, hashCode and toString build a fresh snapshot and delegate to it.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;

/**
 * Holds content of response to a UCMA version request.
 */
public final class AnynodeMonitorGetUcmaVersionResponseData {

    /**
     * Shared instance made from a fresh Builder, so all three numbers are 0 and both optionals are
     * empty.
     */
    private static final AnynodeMonitorGetUcmaVersionResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorGetUcmaVersionResponseData(Builder.newInstance());

    public static AnynodeMonitorGetUcmaVersionResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through Builder.restore, so any field that restore does not set keeps its Builder
     * default of 0 or empty.
     */
    public static AnynodeMonitorGetUcmaVersionResponseData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbIntUnsigned anynodeUcmaMajorVersion;
    private final PbIntUnsigned anynodeUcmaMinorVersion;
    private final PbIntUnsigned anynodeUcmaBuildNumber;
    private final PbOptional<String> anynodeUcmaOperatingSystemInfo;
    private final PbOptional<DateTime> anynodeUcmaServiceStartTime;
    /**
     * Lazily cached hash, where 0 means not yet computed. A state whose hash really is 0 is
     * recomputed on every call. The cache is not part of equality.
     */
    private int hash;

    /**
     * Copies the builder's references, so later setter calls on that builder do not reach this
     * instance.
     */
    private AnynodeMonitorGetUcmaVersionResponseData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.anynodeUcmaMajorVersion = builder.anynodeUcmaMajorVersion;
        this.anynodeUcmaMinorVersion = builder.anynodeUcmaMinorVersion;
        this.anynodeUcmaBuildNumber = builder.anynodeUcmaBuildNumber;
        this.anynodeUcmaOperatingSystemInfo = builder.anynodeUcmaOperatingSystemInfo;
        this.anynodeUcmaServiceStartTime = builder.anynodeUcmaServiceStartTime;
    }

    public PbIntUnsigned getAnynodeUcmaMajorVersion() {
        return this.anynodeUcmaMajorVersion;
    }

    public PbIntUnsigned getAnynodeUcmaMinorVersion() {
        return this.anynodeUcmaMinorVersion;
    }

    public PbIntUnsigned getAnynodeUcmaBuildNumber() {
        return this.anynodeUcmaBuildNumber;
    }

    public PbOptional<String> getAnynodeUcmaOperatingSystemInfo() {
        return this.anynodeUcmaOperatingSystemInfo;
    }

    public PbOptional<DateTime> getAnynodeUcmaServiceStartTime() {
        return this.anynodeUcmaServiceStartTime;
    }

    /**
     * A new store is made on each call. The numbers are always written, but an optional that is
     * absent leaves its address unset, and restore then leaves that field empty.
     */
    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.ANYNODE_UCMA__MAJOR_VERSION.getAddress(), this.anynodeUcmaMajorVersion);
        storeBuilder.setValue(Values.ANYNODE_UCMA__MINOR_VERSION.getAddress(), this.anynodeUcmaMinorVersion);
        storeBuilder.setValue(Values.ANYNODE_UCMA__BUILD_NUMBER.getAddress(), this.anynodeUcmaBuildNumber);

        if (this.anynodeUcmaOperatingSystemInfo.isPresent()) {

            storeBuilder.setValue(Values.ANYNODE_UCMA_OPERATING_SYSTEM_INFO.getAddress(), this.anynodeUcmaOperatingSystemInfo.get());
        }

        if (this.anynodeUcmaServiceStartTime.isPresent()) {

            // The DateTime is stored as text, and Builder.restore parses it back with the matching
            // AnmMonitorDateTimeUtils.fromString.
            storeBuilder.setValue(Values.ANYNODE_UCMA_SERVICE_START_TIME.getAddress(), AnmMonitorDateTimeUtils.toString(this.anynodeUcmaServiceStartTime.get()));
        }

        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this instance's values; changing it never alters this
     * instance.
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
            result = prime * result + this.anynodeUcmaMajorVersion.hashCode();
            result = prime * result + this.anynodeUcmaMinorVersion.hashCode();
            result = prime * result + this.anynodeUcmaBuildNumber.hashCode();
            result = prime * result + this.anynodeUcmaOperatingSystemInfo.hashCode();
            result = prime * result + this.anynodeUcmaServiceStartTime.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnynodeMonitorGetUcmaVersionResponseData)) {
            return false;
        }

        final AnynodeMonitorGetUcmaVersionResponseData other = (AnynodeMonitorGetUcmaVersionResponseData) obj;

        // If both hashes are already cached and differ, the values cannot be equal, so the field
        // checks are skipped. If either hash is still 0, the fields decide.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        // Fields are compared in declaration order, and the first mismatch returns false.
        if (!this.anynodeUcmaMajorVersion.equals(other.anynodeUcmaMajorVersion)) {
            return false;
        }

        if (!this.anynodeUcmaMinorVersion.equals(other.anynodeUcmaMinorVersion)) {
            return false;
        }

        if (!this.anynodeUcmaBuildNumber.equals(other.anynodeUcmaBuildNumber)) {
            return false;
        }

        if (!this.anynodeUcmaOperatingSystemInfo.equals(other.anynodeUcmaOperatingSystemInfo)) {
            return false;
        }

        if (!this.anynodeUcmaServiceStartTime.equals(other.anynodeUcmaServiceStartTime)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text comes from the store, so absent optionals do not show and the time appears in
        // its stored text form.
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnynodeMonitorGetUcmaVersionResponseData source) {
            return new Builder(source);
        }

        /**
         * Each address is read on its own. A value that does not come back present leaves its
         * field at the default, so a partly filled store still yields a usable builder.
         */
        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The stored int goes through PbIntUnsigned.fromInt, and the field is set only when
            // that gives a present value.
            final PbOptional<PbIntUnsigned> anynodeUcmaMajorVersion = PbIntUnsigned.fromInt(store.getValueInt(Values.ANYNODE_UCMA__MAJOR_VERSION.getAddress()));
            if (anynodeUcmaMajorVersion.isPresent()) {
                builder.setAnynodeUcmaMajorVersion(anynodeUcmaMajorVersion.get());
            }

            final PbOptional<PbIntUnsigned> anynodeUcmaMinorVersion = PbIntUnsigned.fromInt(store.getValueInt(Values.ANYNODE_UCMA__MINOR_VERSION.getAddress()));
            if (anynodeUcmaMinorVersion.isPresent()) {
                builder.setAnynodeUcmaMinorVersion(anynodeUcmaMinorVersion.get());
            }

            final PbOptional<PbIntUnsigned> anynodeUcmaBuildNumber = PbIntUnsigned.fromInt(store.getValueInt(Values.ANYNODE_UCMA__BUILD_NUMBER.getAddress()));
            if (anynodeUcmaBuildNumber.isPresent()) {
                builder.setAnynodeUcmaBuildNumber(anynodeUcmaBuildNumber.get());
            }

            final PbOptional<String> anynodeUcmaOperatingSystemInfo = store.getValue(Values.ANYNODE_UCMA_OPERATING_SYSTEM_INFO.getAddress());
            if(anynodeUcmaOperatingSystemInfo.isPresent()) {
                // Passing the whole PbOptional selects the PbOptional overload rather than the
                // String one.
                builder.setAnynodeUcmaOperatingSystemInfo(anynodeUcmaOperatingSystemInfo);
            }

            // fromString takes the store's optional text and returns an optional DateTime. Only a
            // present result replaces the empty default.
            final PbOptional<DateTime> anynodeUcmaServiceStartTime = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.ANYNODE_UCMA_SERVICE_START_TIME.getAddress()));
            if(anynodeUcmaServiceStartTime.isPresent()) {
                builder.setAnynodeUcmaServiceStartTime(anynodeUcmaServiceStartTime);
            }

            return builder;
        }

        private PbIntUnsigned anynodeUcmaMajorVersion;
        private PbIntUnsigned anynodeUcmaMinorVersion;
        private PbIntUnsigned anynodeUcmaBuildNumber;
        private PbOptional<String> anynodeUcmaOperatingSystemInfo;
        private PbOptional<DateTime> anynodeUcmaServiceStartTime;

        /**
         * Defaults are 0 for each number and empty for each optional, the same state as the
         * default instance.
         */
        private Builder() {
            this.anynodeUcmaMajorVersion = PbIntUnsigned.valueOf(0);
            this.anynodeUcmaMinorVersion = PbIntUnsigned.valueOf(0);
            this.anynodeUcmaBuildNumber = PbIntUnsigned.valueOf(0);
            this.anynodeUcmaOperatingSystemInfo = PbOptional.empty();
            this.anynodeUcmaServiceStartTime = PbOptional.empty();
        }

        /**
         * Shares the source's field references, which is enough because the source is immutable.
         */
        private Builder(final AnynodeMonitorGetUcmaVersionResponseData source) {
            PbArguments.checkNotNull(source, "source");
            this.anynodeUcmaMajorVersion = source.anynodeUcmaMajorVersion;
            this.anynodeUcmaMinorVersion = source.anynodeUcmaMinorVersion;
            this.anynodeUcmaBuildNumber = source.anynodeUcmaBuildNumber;
            this.anynodeUcmaOperatingSystemInfo = source.anynodeUcmaOperatingSystemInfo;
            this.anynodeUcmaServiceStartTime = source.anynodeUcmaServiceStartTime;
        }

        public PbIntUnsigned getAnynodeUcmaMajorVersion() {
            return this.anynodeUcmaMajorVersion;
        }

        public Builder setAnynodeUcmaMajorVersion(final PbIntUnsigned anynodeUcmaMajorVersion) {
            this.anynodeUcmaMajorVersion = anynodeUcmaMajorVersion;
            return this;
        }

        public PbIntUnsigned getAnynodeUcmaMinorVersion() {
            return this.anynodeUcmaMinorVersion;
        }

        public Builder setAnynodeUcmaMinorVersion(final PbIntUnsigned anynodeUcmaMinorVersion) {
            this.anynodeUcmaMinorVersion = anynodeUcmaMinorVersion;
            return this;
        }

        public PbIntUnsigned getAnynodeUcmaBuildNumber() {
            return this.anynodeUcmaBuildNumber;
        }

        public Builder setAnynodeUcmaBuildNumber(final PbIntUnsigned anynodeUcmaBuildNumber) {
            this.anynodeUcmaBuildNumber = anynodeUcmaBuildNumber;
            return this;
        }

        public PbOptional<String> getAnynodeUcmaOperatingSystemInfo() {
            return this.anynodeUcmaOperatingSystemInfo;
        }

        /**
         * Null is rejected here. An empty PbOptional is how a caller clears the value so that
         * store() leaves it out.
         */
        public Builder setAnynodeUcmaOperatingSystemInfo(final PbOptional<String> anynodeUcmaOperatingSystemInfo) {
            PbArguments.checkNotNull(anynodeUcmaOperatingSystemInfo, "anynodeUcmaOperatingSystemInfo");
            this.anynodeUcmaOperatingSystemInfo = anynodeUcmaOperatingSystemInfo;
            return this;
        }

        /**
         * Wraps the text with PbOptional.of and then runs the null-checked PbOptional overload.
         */
        public Builder setAnynodeUcmaOperatingSystemInfo(final String anynodeUcmaOperatingSystemInfo) {
            return this.setAnynodeUcmaOperatingSystemInfo(PbOptional.of(anynodeUcmaOperatingSystemInfo));
        }

        public PbOptional<DateTime> getAnynodeUcmaServiceStartTime() {
            return this.anynodeUcmaServiceStartTime;
        }

        public Builder setAnynodeUcmaServiceStartTime(final PbOptional<DateTime> anynodeUcmaServiceStartTime) {
            PbArguments.checkNotNull(anynodeUcmaServiceStartTime, "anynodeUcmaServiceStartTime");
            this.anynodeUcmaServiceStartTime = anynodeUcmaServiceStartTime;
            return this;
        }

        /**
         * Wraps the time with PbOptional.of and then runs the null-checked overload.
         */
        public Builder setAnynodeUcmaServiceStartTime(final DateTime anynodeUcmaServiceStartTime) {
            return this.setAnynodeUcmaServiceStartTime(PbOptional.of(anynodeUcmaServiceStartTime));
        }

        /**
         * Each call makes a new immutable snapshot, so the builder can keep being changed and
         * built again.
         */
        public AnynodeMonitorGetUcmaVersionResponseData build() {
            return new AnynodeMonitorGetUcmaVersionResponseData(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a fresh instance on every call, so nothing is cached and the result always
         * follows the builder's current values.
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
     * Maps each field to its PbStoreAddress. These strings are the keys that store writes and
     * restore reads, so renaming one means stores written earlier no longer restore that field.
     */
    private static enum Values implements PbStoreField {

        ANYNODE_UCMA__MAJOR_VERSION("anynodeUcmaMajorVersion"),
        ANYNODE_UCMA__MINOR_VERSION("anynodeUcmaMinorVersion"),
        ANYNODE_UCMA__BUILD_NUMBER("anynodeUcmaBuildNumber"),
        ANYNODE_UCMA_OPERATING_SYSTEM_INFO("anynodeUcmaOperatingSystemInfo"),
        ANYNODE_UCMA_SERVICE_START_TIME("anynodeUcmaServiceStartTime");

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
