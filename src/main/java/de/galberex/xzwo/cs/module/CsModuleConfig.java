/*
 * Holds the cs module's configuration as an immutable value: a required system identifier, an
 * optional comment, two boolean flags, and any stored entries the class does not model. The Values
 * enum ties each known field to its store address. Builder.restore reads those addresses from a
 * PbStore, requires the identifier, and keeps everything else as unknownOptions. store writes the
 * known fields and merges the unknown ones back, so a restore followed by store keeps entries this
 * class does not read. Instances come only from Builder, newBuilder copies one for editing, and
 * equality and hashing cover all five fields, with the hash cached after first use.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsModuleConfig {

    /**
     * Known scalar fields; restore removes each of these addresses from the copy that becomes
     * unknownOptions, so a new constant here also needs read code in restore and write code in
     * store.
     */
    public enum Values implements PbStoreField {

        SYSTEM_IDENTIFIER("systemIdentifier"),
        COMMENT("comment"),
        INCLUDE_PRIVATE_DATA("includePrivateData"),
        MAINTENANCE_MODE("maintenanceMode");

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
     * Has no constants, so the delStore loop in restore removes nothing.
     */
    public enum Stores implements PbStoreField {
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

    public static CsModuleConfig restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final PbIdentifier systemIdentifier;
    private final PbOptional<String> comment;
    private final boolean includePrivateData;
    private final boolean maintenanceMode;
    /**
     * For a restored config, the input entries whose addresses are not in Values or Stores; for
     * one built from scratch, the empty store.
     */
    private final PbStore unknownOptions;

    /**
     * Cached hashCode, 0 while not yet computed; the other fields are final, so a computed value
     * stays valid.
     */
    private int hash;

    private CsModuleConfig(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.systemIdentifier = builder.systemIdentifier;
        this.comment = builder.comment;
        this.includePrivateData = builder.includePrivateData;
        this.maintenanceMode = builder.maintenanceMode;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbIdentifier getSystemIdentifier() {
        return systemIdentifier;
    }

    public PbOptional<String> getComment() {
        return comment;
    }

    public boolean isIncludePrivateData() {
        return includePrivateData;
    }

    public boolean isMaintenanceMode() {
        return maintenanceMode;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The identifier is written unconditionally because restore fails on a store that lacks
        // it.
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);

        // An empty comment writes no entry, and a later restore then leaves the builder's empty
        // default.
        if (comment.isPresent()) {
            storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());
        }

        // Both flags are written even when false, unlike the comment.
        storeBuilder.setValueBool(Values.INCLUDE_PRIVATE_DATA.getAddress(), includePrivateData);
        storeBuilder.setValueBool(Values.MAINTENANCE_MODE.getAddress(), maintenanceMode);

        // Merged after the known fields; for a restored config the known addresses were already
        // removed from unknownOptions, so the merge adds only entries this class does not read.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        // Zero doubles as the not-computed marker, so a config whose real hash is 0 is simply
        // recomputed on each call.
        if (0 == result) {
            final int prime = 31;
            result = 1;
            result = prime * result + systemIdentifier.hashCode();
            result = prime * result + comment.hashCode();
            result = prime * result + Booleans.hashCode(includePrivateData);
            result = prime * result + Booleans.hashCode(maintenanceMode);
            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CsModuleConfig)) {
            return false;
        }
        CsModuleConfig other = (CsModuleConfig) obj;
        // When both hashes are already computed and differ the configs cannot be equal; if either
        // is still 0 this shortcut is skipped and the field checks decide.
        if ((0 != this.hash) && (0 != other.hash) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.systemIdentifier.equals(other.systemIdentifier)) {
            return false;
        }
        if (!this.comment.equals(other.comment)) {
            return false;
        }
        if (this.includePrivateData != other.includePrivateData) {
            return false;
        }
        if (this.maintenanceMode != other.maintenanceMode) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the stored form, so unknown options appear in the text as well.
        return store().toString();
    }

    public final static class Builder {

        public static Builder newInstance(PbIdentifier systemIdentifier) {
            return new Builder(systemIdentifier);
        }

        public static Builder copyOf(CsModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Example: a store holding systemIdentifier, maintenanceMode true and one other address x
         * gives a builder with maintenanceMode true, includePrivateData false, an empty comment,
         * and unknownOptions holding only x.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // If no identifier comes back, the restore stops with a missing-address exception
            // naming the systemIdentifier address.
            PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));

            if (!systemIdentifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
            }

            Builder builder = Builder.newInstance(systemIdentifier.get());

            // Starts from a copy of the whole input store and strips the known addresses, leaving
            // exactly what unknownOptions should carry.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (CsModuleConfig.Values field : CsModuleConfig.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (CsModuleConfig.Stores field : CsModuleConfig.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());

            // A missing field keeps the builder default: the empty comment, or false for either
            // flag.
            if (comment.isPresent()) {
                builder.setComment(comment);
            }

            PbOptional<Boolean> includePrivateData = store.getValueBool(Values.INCLUDE_PRIVATE_DATA.getAddress());

            if (includePrivateData.isPresent()) {
                builder.setIncludePrivateData(includePrivateData.get());
            }

            PbOptional<Boolean> maintenanceMode = store.getValueBool(Values.MAINTENANCE_MODE.getAddress());

            if (maintenanceMode.isPresent()) {
                builder.setMaintenanceMode(maintenanceMode.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Set by every constructor: the identifier constructor checks it for null and the copy
         * constructor takes it from a built config, so build never sees a null identifier.
         */
        private PbIdentifier systemIdentifier;
        private PbOptional<String> comment = PbOptional.empty();
        private boolean includePrivateData;
        private boolean maintenanceMode;
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder(PbIdentifier systemIdentifier) {
            this.setSystemIdentifier(systemIdentifier);
        }

        private Builder(CsModuleConfig source) {
            PbArguments.checkNotNull(source, "source");

            this.systemIdentifier = source.systemIdentifier;
            this.comment = source.comment;
            this.includePrivateData = source.includePrivateData;
            this.maintenanceMode = source.maintenanceMode;
            this.unknownOptions = source.unknownOptions;
        }

        public PbIdentifier getSystemIdentifier() {
            return this.systemIdentifier;
        }

        public Builder setSystemIdentifier(PbIdentifier systemIdentifier) {
            PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");

            this.systemIdentifier = systemIdentifier;

            return this;
        }

        public PbOptional<String> getComment() {
            return this.comment;
        }

        public Builder setComment(PbOptional<String> comment) {
            PbArguments.checkNotNull(comment, "comment");

            this.comment = comment;

            return this;
        }

        public Builder setComment(String comment) {
            return setComment(PbOptional.of(comment));
        }

        public boolean isIncludePrivateData() {
            return this.includePrivateData;
        }

        public Builder setIncludePrivateData(boolean includePrivateData) {
            this.includePrivateData = includePrivateData;

            return this;
        }

        public boolean isMaintenanceMode() {
            return this.maintenanceMode;
        }

        public Builder setMaintenanceMode(boolean maintenanceMode) {
            this.maintenanceMode = maintenanceMode;

            return this;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        public CsModuleConfig build() {
            return new CsModuleConfig(this);
        }

        /**
         * This method and the three below build a temporary config on each call, so two builders
         * with the same field values are equal, hash alike and print alike.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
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
}
