/*
 * Holds an immutable store header: a required type name plus an optional module version, header
 * info and encoding. Headers are built through the nested Builder, which starts from a type, from
 * a copy of an existing header, or from a PbStore read by restore. restore reads the fixed
 * addresses "type", "moduleVersion" and "encoding" and the nested "info" store, and store() writes
 * those same addresses back, so a header written by store() restores to an equal header. Equality
 * and the lazily cached hash cover all four fields.
 */
package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.io.PbHeaderInfo;

public final class PbStoreHeader {
    /**
     * Restoration fails with PbRestorationException when no type can be read; the three optional
     * fields are simply left empty when absent.
     */
    public static PbStoreHeader restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        return Builder
                .restore(store, options)
                .build();
    }

    private final PbName type;
    private final PbOptional<PbModuleVersion> moduleVersion;
    private final PbOptional<PbHeaderInfo> info;
    private final PbOptional<PbStoreEncoding> encoding;

    /**
     * Lazily cached result of hashCode; 0 means not yet computed, so a header whose real hash is 0
     * recomputes it on every call, which costs time but never gives a wrong result.
     */
    private int hash;

    private PbStoreHeader(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        type = builder.type;
        moduleVersion = builder.moduleVersion;
        info = builder.info;
        encoding = builder.encoding;
    }

    public PbName getType() {
        return type;
    }

    /**
     * Compares by PbName equality; a null argument is rejected by checkNotNull before the
     * comparison.
     */
    public boolean isType(PbName type) {
        PbArguments.checkNotNull(type, "type");
        return this.type.equals(type);
    }

    public boolean isType(String type) {
        return isType(PbName.newInstance(type));
    }

    /**
     * Throws PbException when this header's type differs from the given one; the message shows
     * both the argument and this header's type.
     */
    public void checkType(PbName type) throws PbException {
        if (!isType(type))
            throw PbException.newInstanceFmt("Header type is invalid. Type: %s, Expected: %s", type, this.type);
    }

    public void checkType(String type) throws PbException {
        checkType(PbName.newInstance(type));
    }

    public PbOptional<PbModuleVersion> getModuleVersion() {
        return moduleVersion;
    }

    public PbOptional<PbHeaderInfo> getInfo() {
        return info;
    }

    public PbOptional<PbStoreEncoding> getEncoding() {
        return encoding;
    }

    /**
     * The type is always written, but each optional field is written only when present, so an
     * absent field leaves no address behind and restore reads it back as empty. The info part is
     * written as a nested store, with the same options passed down.
     */
    public PbStore store(PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.TYPE.getAddress(), type.toString());

        if (moduleVersion.isPresent())
            storeBuilder.setValue(Values.MODULE_VERSION.getAddress(), moduleVersion.get().toString());

        if (info.isPresent())
            storeBuilder.setStore(Stores.INFO.getAddress(), info.get().store(options));

        if (encoding.isPresent())
            storeBuilder.setValue(Values.ENCODING.getAddress(), encoding.get().toString());

        return storeBuilder.build();
    }

    /**
     * The new builder starts with this header's field values; setters on it replace fields in the
     * builder only, so this header is left unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reading the cache once into a local means every return in this call uses the same value,
        // even if another thread stores the hash meanwhile.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + type.hashCode();
            result = prime * result + moduleVersion.hashCode();
            result = prime * result + info.hashCode();
            result = prime * result + encoding.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof PbStoreHeader))
            return false;

        PbStoreHeader other = (PbStoreHeader) obj;
        // When both hashes are already cached and they differ, the headers cannot be equal, so the
        // field comparison is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        if (!type.equals(other.type))
            return false;

        if (!moduleVersion.equals(other.moduleVersion))
            return false;

        if (!info.equals(other.info))
            return false;

        if (!encoding.equals(other.encoding))
            return false;

        return true;
    }

    @Override
    public String toString() {
        // Renders the header through store() with the to-string options, so the text follows the
        // same address layout that store() writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart of the header: type is never null after construction, and each optional
     * field defaults to empty until a setter is called.
     */
    public static final class Builder {
        public static Builder newInstance(PbName type) {
            return new Builder(type);
        }

        public static Builder newInstance(String type) {
            return new Builder(PbName.newInstance(type));
        }

        public static Builder copyOf(PbStoreHeader source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // The type is read as a plain value at the "type" address and parsed into a name; when
            // no name comes out, the missing "type" address is reported as the failure.
            PbOptional<PbName> type = PbName.fromString(store.getValue(Values.TYPE.getAddress()));
            if (!type.isPresent())
                throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());

            Builder builder = Builder.newInstance(type.get());

            // A module version or encoding that fromString does not yield is skipped, so the
            // builder keeps its empty default for that field.
            PbOptional<PbModuleVersion> moduleVersion =
                    PbModuleVersion.fromString(store.getValue(Values.MODULE_VERSION.getAddress()));

            if (moduleVersion.isPresent())
                builder.setModuleVersion(moduleVersion);

            // Info is a nested store, not a value, so it is read with getStore and restored with
            // the same options as the outer store.
            PbOptional<PbStore> info = store.getStore(Stores.INFO.getAddress());
            if (info.isPresent())
                builder.setInfo(PbHeaderInfo.restore(info.get(), options));

            PbOptional<PbStoreEncoding> encoding = PbStoreEncoding.fromString(store.getValue(Values.ENCODING.getAddress()));
            if (encoding.isPresent())
                builder.setEncoding(encoding);

            return builder;
        }

        private PbName type;
        private PbOptional<PbModuleVersion> moduleVersion = PbOptional.empty();
        private PbOptional<PbHeaderInfo> info = PbOptional.empty();
        private PbOptional<PbStoreEncoding> encoding = PbOptional.empty();

        private Builder(PbName type) {
            setType(type);
        }

        /**
         * The copy takes the fields directly, without setType's null check, because a built header
         * always holds a non-null type.
         */
        private Builder(PbStoreHeader source) {
            PbArguments.checkNotNull(source, "source");
            type = source.type;
            moduleVersion = source.moduleVersion;
            info = source.info;
            encoding = source.encoding;
        }

        public PbName getType() {
            return type;
        }

        public Builder setType(PbName type) {
            PbArguments.checkNotNull(type, "type");
            this.type = type;
            return this;
        }

        public PbOptional<PbModuleVersion> getModuleVersion() {
            return moduleVersion;
        }

        public Builder setModuleVersion(PbOptional<PbModuleVersion> moduleVersion) {
            PbArguments.checkNotNull(moduleVersion, "moduleVersion");
            this.moduleVersion = moduleVersion;
            return this;
        }

        public Builder setModuleVersion(PbModuleVersion moduleVersion) {
            return setModuleVersion(PbOptional.of(moduleVersion));
        }

        public PbOptional<PbHeaderInfo> getInfo() {
            return info;
        }

        public Builder setInfo(PbOptional<PbHeaderInfo> info) {
            PbArguments.checkNotNull(info, "info");
            this.info = info;
            return this;
        }

        public Builder setInfo(PbHeaderInfo info) {
            return setInfo(PbOptional.of(info));
        }

        /**
         * Guava's GwtIncompatible marks this method to be left out of GWT builds; the info comes
         * from PbHeaderInfo.generate().
         */
        @GwtIncompatible
        public Builder generateInfo() {
            return setInfo(PbHeaderInfo.generate());
        }

        public PbOptional<PbStoreEncoding> getEncoding() {
            return encoding;
        }

        public Builder setEncoding(PbOptional<PbStoreEncoding> encoding) {
            PbArguments.checkNotNull(encoding, "encoding");
            this.encoding = encoding;
            return this;
        }

        public Builder setEncoding(PbStoreEncoding encoding) {
            return setEncoding(PbOptional.of(encoding));
        }

        /**
         * Each call creates a new header from the builder's current values, so the builder can go
         * on being changed and built again.
         */
        public PbStoreHeader build() {
            return new PbStoreHeader(this);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * hashCode, equals and toString build a header on every call, so their results follow the
         * builder's current state and change after any setter.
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
    }

    /**
     * Addresses of the header's scalar fields; restore and store both go through these, so
     * changing an address string changes where headers are read from and written to.
     */
    private enum Values implements PbStoreField {
        TYPE("type"),
        MODULE_VERSION("moduleVersion"),
        ENCODING("encoding");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Address of the header's only nested store, the info part.
     */
    private enum Stores implements PbStoreField {
        INFO("info");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
