/*
 * Holds the optional column names for the USRDB provisioning feature and converts them to and from
 * a PbStore. Instances cannot be changed after construction and are made through the nested
 * Builder. Builder.restore reads each known address from a store and sets only the ones present,
 * and it passes the UsrdbMarker on to the restoration of the static variable table. store writes
 * back only present values, so an empty option leaves no entry. Equality and hashing compare all
 * four options, and the Builder's equals, hashCode and toString delegate to a freshly built
 * instance.
 */
package de.galberex.xzwo.usrdb;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.usrdb.provisioning.UsrdbProvisioningStaticVariableTable;

/**
 * Options for USRDB provisioning feature.
 */
public class UsrdbProvisioningOptions {

    /**
     * Built from an empty Builder, so all four options are empty and store() on it produces a
     * store with no entries.
     */
    private static final UsrdbProvisioningOptions DEFAULT_INSTANCE = new UsrdbProvisioningOptions(Builder.newInstance());

    private final PbOptional<String> columnNameDeviceId;
    private final PbOptional<String> columnNameSubId;
    private final PbOptional<String> columnNameAorName;

    private final PbOptional<UsrdbProvisioningStaticVariableTable> columnNamesStaticVariable;

    /**
     * Lazily cached hash code where 0 means not yet computed; if the combined hash really is 0, it
     * is recomputed on every call.
     */
    private int hash;


    /**
     * Returns an instance of {@link UsrdbProvisioningOptions} with default values set.
     *
     * @return The default instance.
     */
    public static UsrdbProvisioningOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The marker is only used when the store contains a nested static variable table; the plain
     * column names are read without it.
     */
    public static UsrdbProvisioningOptions restore(PbStore store, UsrdbMarker usrdbMarker) {
        return Builder.restore(store, usrdbMarker).build();
    }

    /**
     * Takes the builder's current field values; later setter calls on the builder replace the
     * builder's own fields and so do not change this instance.
     */
    private UsrdbProvisioningOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.columnNameDeviceId = builder.columnNameDeviceId;
        this.columnNameSubId = builder.columnNameSubId;
        this.columnNameAorName = builder.columnNameAorName;
        this.columnNamesStaticVariable = builder.columnNamesStaticVariable;
    }

    public PbOptional<String> getColumnNameDeviceId() {
        return this.columnNameDeviceId;
    }

    public PbOptional<String> getColumnNameSubId() {
        return this.columnNameSubId;
    }

    public PbOptional<String> getColumnNameAorName() {
        return this.columnNameAorName;
    }

    public PbOptional<UsrdbProvisioningStaticVariableTable> getColumnNamesStaticVariable() {
        return this.columnNamesStaticVariable;
    }

    /**
     * Absent options are skipped rather than written as empty entries, so restoring the result
     * leaves those options empty again. The three column names are written as values, and the
     * static variable table is written as a nested store.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.columnNameDeviceId.isPresent()) {
            storeBuilder.setValue(Values.COLUMN_NAME_DEVICE_ID.getAddress(), this.columnNameDeviceId.get());
        }
        if (this.columnNameSubId.isPresent()) {
            storeBuilder.setValue(Values.COLUMN_NAME_SUB_ID.getAddress(), this.columnNameSubId.get());
        }
        if (this.columnNameAorName.isPresent()) {
            storeBuilder.setValue(Values.COLUMN_NAME_AOR_NAME.getAddress(), this.columnNameAorName.get());
        }
        if (this.columnNamesStaticVariable.isPresent()) {
            storeBuilder.setStore(Stores.COLUMN_NAMES_STATIC_VARIABLE.getAddress(), this.columnNamesStaticVariable.get().store());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Computes the hash code once and caches it.
     */
    @Override
    public int hashCode() {
        // Starts at 1 and, for each field in declaration order, multiplies by 31 and adds the
        // field's hash. For example, field hashes 1, 2, 3, 4 give 1→32→994→30817→955331.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.columnNameDeviceId.hashCode();
            result = prime * result + this.columnNameSubId.hashCode();
            result = prime * result + this.columnNameAorName.hashCode();
            result = prime * result + this.columnNamesStaticVariable.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof UsrdbProvisioningOptions)) {
            return false;
        }
        UsrdbProvisioningOptions other = (UsrdbProvisioningOptions) obj;

        // This shortcut applies only when both hashes are already cached; differing hashes prove
        // inequality, while equal hashes still fall through to the field comparison.
        if ((hash != 0) && (other.hash != 0)) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (!this.columnNameDeviceId.equals(other.columnNameDeviceId)) {
            return false;
        }
        if (!this.columnNameSubId.equals(other.columnNameSubId)) {
            return false;
        }
        if (!this.columnNameAorName.equals(other.columnNameAorName)) {
            return false;
        }
        if (!this.columnNamesStaticVariable.equals(other.columnNamesStaticVariable)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Because this is based on store(), absent options do not appear in the text at all.
        return store().toString();
    }

    /**
     * Builder of an {@link UsrdbProvisioningOptions}.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(UsrdbProvisioningOptions source) {
            return new Builder(source);
        }

        /**
         * Each option is set only when its address is present, so a missing entry keeps the
         * builder's empty default instead of being overwritten. An empty store yields a builder
         * equal to newInstance().
         */
        public static Builder restore(PbStore store, UsrdbMarker usrdbMarker) {
            PbArguments.checkNotNull(store, "store");
            UsrdbProvisioningOptions.Builder builder = newInstance();

            PbOptional<String> columnNameDeviceId = store.getValue(Values.COLUMN_NAME_DEVICE_ID.getAddress());
            if (columnNameDeviceId.isPresent()) {
                builder.setColumnNameDeviceId(columnNameDeviceId);
            }
            PbOptional<String> columnNameSubId = store.getValue(Values.COLUMN_NAME_SUB_ID.getAddress());
            if (columnNameSubId.isPresent()) {
                builder.setColumnNameSubId(columnNameSubId);
            }
            PbOptional<String> columnNameAorName = store.getValue(Values.COLUMN_NAME_AOR_NAME.getAddress());
            if (columnNameAorName.isPresent()) {
                builder.setColumnNameAorName(columnNameAorName);
            }
            // The static variable table lives in a nested store, not a value, so it is read with
            // getStore and restored separately with the marker.
            PbOptional<PbStore> columnNamesStaticVariableStore = store.getStore(Stores.COLUMN_NAMES_STATIC_VARIABLE.getAddress());
            if (columnNamesStaticVariableStore.isPresent()) {
                builder.setColumnNamesStaticVariable(UsrdbProvisioningStaticVariableTable.restore(columnNamesStaticVariableStore.get(), usrdbMarker));
            }
            return builder;
        }

        /**
         * All options start empty, which is what makes newInstance() and the default instance have
         * no stored entries.
         */
        private PbOptional<String> columnNameDeviceId = PbOptional.empty();
        private PbOptional<String> columnNameSubId = PbOptional.empty();
        private PbOptional<String> columnNameAorName = PbOptional.empty();
        private PbOptional<UsrdbProvisioningStaticVariableTable> columnNamesStaticVariable = PbOptional.empty();

        private Builder() {}

        /**
         * Starts from the source's options, so unchanged fields carry over and build() returns an
         * instance equal to the source.
         */
        private Builder(UsrdbProvisioningOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.columnNameDeviceId = source.columnNameDeviceId;
            this.columnNameSubId = source.columnNameSubId;
            this.columnNameAorName = source.columnNameAorName;
            this.columnNamesStaticVariable = source.columnNamesStaticVariable;
        }

        public PbOptional<String> getColumnNameDeviceId() {
            return this.columnNameDeviceId;
        }

        public Builder setColumnNameDeviceId(PbOptional<String> columnNameDeviceId) {
            PbArguments.checkNotNull(columnNameDeviceId, "columnNameDeviceId");
            this.columnNameDeviceId = columnNameDeviceId;
            return this;
        }

        /**
         * Convenience overload that wraps the name in PbOptional.of and then goes through the same
         * null check as the optional variant.
         */
        public Builder setColumnNameDeviceId(String columnNameDeviceId) {
            return this.setColumnNameDeviceId(PbOptional.of(columnNameDeviceId));
        }

        public PbOptional<String> getColumnNameSubId() {
            return this.columnNameSubId;
        }

        public Builder setColumnNameSubId(PbOptional<String> columnNameSubId) {
            PbArguments.checkNotNull(columnNameSubId, "columnNameSubId");
            this.columnNameSubId = columnNameSubId;
            return this;
        }

        public Builder setColumnNameSubId(String columnNameSubId) {
            return this.setColumnNameSubId(PbOptional.of(columnNameSubId));
        }

        public PbOptional<String> getColumnNameAorName() {
            return this.columnNameAorName;
        }

        public Builder setColumnNameAorName(PbOptional<String> columnNameAorName) {
            PbArguments.checkNotNull(columnNameAorName, "columnNameAorName");
            this.columnNameAorName = columnNameAorName;
            return this;
        }

        public Builder setColumnNameAorName(String columnNameAorName) {
            return this.setColumnNameAorName(PbOptional.of(columnNameAorName));
        }


        public PbOptional<UsrdbProvisioningStaticVariableTable> getColumnNamesStaticVariable() {
            return this.columnNamesStaticVariable;
        }

        public Builder setColumnNamesStaticVariable(PbOptional<UsrdbProvisioningStaticVariableTable> columnNamesStaticVariable) {
            PbArguments.checkNotNull(columnNamesStaticVariable, "columnNamesStaticVariable");
            this.columnNamesStaticVariable = columnNamesStaticVariable;
            return this;
        }

        public Builder setColumnNamesStaticVariable(UsrdbProvisioningStaticVariableTable columnNamesStaticVariable) {
            return this.setColumnNamesStaticVariable(PbOptional.of(columnNamesStaticVariable));
        }

        public UsrdbProvisioningOptions build() {
            return new UsrdbProvisioningOptions(this);
        }

        /**
         * Builds a throwaway instance on each call, so the result reflects the builder's current
         * state.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * A new instance is built on every call, so nothing is cached and the value changes
         * whenever a setter changes a field. A builder used as a hash key must therefore not be
         * modified afterwards.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof UsrdbProvisioningOptions.Builder)) {
                return false;
            }
            UsrdbProvisioningOptions.Builder other = (UsrdbProvisioningOptions.Builder) obj;

            // Two builders are equal exactly when the instances they would currently build are
            // equal, comparing all four options.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Addresses of the plain string values; the nested table uses the separate Stores enum because
     * it is written with setStore and read with getStore.
     */
    private enum Values implements PbStoreField {

        COLUMN_NAME_DEVICE_ID("columnNameDeviceId"),
        COLUMN_NAME_SUB_ID("columnNameSubId"),
        COLUMN_NAME_AOR_NAME("columnNameAorName");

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

    /**
     * Address of the nested store holding the static variable table's own stored form.
     */
    private enum Stores implements PbStoreField {
        COLUMN_NAMES_STATIC_VARIABLE("columnNamesStaticVariable");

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
