/*
 * Holds an immutable description of a binary build definition: an optional type, base name and
 * version, the parts it extends, system libraries, and C, C++ and linker argument lists. Instances
 * are made only through the nested Builder. The Builder starts with every optional empty and every
 * collection set to its shared empty instance, and newBuilder copies an existing value back into a
 * Builder for edits. store() writes only present optionals and non-empty collections, so the
 * default instance produces an empty store. Equality, hashing and toString of both the value and
 * the builder rest on the same eight fields.
 */
package de.galberex.xzwo.build.def;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.build.BuildFileName;
import de.galberex.xzwo.build.BuildPartNameSet;
import de.galberex.xzwo.build.BuildSystemLibraryNameSet;

public final class BuildDefBin {
    /**
     * Built from an untouched Builder, so every optional and every collection is empty.
     */
    private static final BuildDefBin DEFAULT_INSTANCE = new BuildDefBin(BuildDefBin.Builder.newInstance());

    public static BuildDefBin getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private final PbOptional<BuildDefBinType> type;
    private final PbOptional<BuildFileName> baseName;
    private final PbOptional<PbModuleVersion> version;
    /**
     * The trailing underscore is needed because extends is a Java keyword; the stored key is still
     * "extends".
     */
    private final BuildPartNameSet extends_;
    private final BuildSystemLibraryNameSet systemLibraries;
    private final PbStringList cCompilerArguments;
    private final PbStringList cxxCompilerArguments;
    private final PbStringList linkerArguments;
    /**
     * Cached hash; 0 means not computed yet, so a definition whose hash is 0 recomputes it on
     * every call.
     */
    private int hash;

    /**
     * Copies the builder's current field references; later setter calls on the builder replace its
     * own references and leave this instance unchanged.
     */
    private BuildDefBin(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.type = builder.type;
        this.baseName = builder.baseName;
        this.version = builder.version;
        this.extends_ = builder.extends_;
        this.systemLibraries = builder.systemLibraries;
        this.cCompilerArguments = builder.cCompilerArguments;
        this.cxxCompilerArguments = builder.cxxCompilerArguments;
        this.linkerArguments = builder.linkerArguments;
    }

    public PbOptional<BuildDefBinType> getType() {
        return this.type;
    }

    public PbOptional<BuildFileName> getBaseName() {
        return this.baseName;
    }

    public PbOptional<PbModuleVersion> getVersion() {
        return this.version;
    }

    public BuildPartNameSet getExtends() {
        return this.extends_;
    }

    public BuildSystemLibraryNameSet getSystemLibraries() {
        return this.systemLibraries;
    }

    public PbStringList getcCompilerArguments() {
        return this.cCompilerArguments;
    }

    public PbStringList getCxxCompilerArguments() {
        return this.cxxCompilerArguments;
    }

    public PbStringList getLinkerArguments() {
        return this.linkerArguments;
    }

    /**
     * Scalars are written as values and collections as nested stores. Absent optionals and empty
     * collections are skipped, so an empty list and an unset one store the same way. For example,
     * a definition with only the type set stores a single "type" entry.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.type.isPresent()) {
            storeBuilder.setValue(Values.TYPE.getAddress(), this.type.get());
        }
        if (this.baseName.isPresent()) {
            storeBuilder.setValue(Values.BASE_NAME.getAddress(), this.baseName.get());
        }
        if (this.version.isPresent()) {
            storeBuilder.setValue(Values.VERSION.getAddress(), this.version.get());
        }
        if (!this.extends_.isEmpty()) {
            storeBuilder.setStore(Stores.EXTENDS.getAddress(), this.extends_.store());
        }
        if (!this.systemLibraries.isEmpty()) {
            storeBuilder.setStore(Stores.SYSTEM_LIBRARIES.getAddress(), this.systemLibraries.store());
        }
        if (!this.cCompilerArguments.isEmpty()) {
            storeBuilder.setStore(Stores.C_COMPILER_ARGUMENTS.getAddress(), this.cCompilerArguments.store());
        }
        if (!this.cxxCompilerArguments.isEmpty()) {
            storeBuilder.setStore(Stores.CXX_COMPILER_ARGUMENTS.getAddress(), this.cxxCompilerArguments.store());
        }
        if (!this.linkerArguments.isEmpty()) {
            storeBuilder.setStore(Stores.LINKER_ARGUMENTS.getAddress(), this.linkerArguments.store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Same caching and 31-multiplier folding as in BuildTarget, over all eight fields in
        // declaration order; the optionals contribute their own hash codes whether or not they are
        // present.
        int hash = this.hash;
        if (hash != 0) {
            return hash;
        }
        final int prime = 31;
        hash = 1;
        hash = prime * hash + this.type.hashCode();
        hash = prime * hash + this.baseName.hashCode();
        hash = prime * hash + this.version.hashCode();
        hash = prime * hash + this.extends_.hashCode();
        hash = prime * hash + this.systemLibraries.hashCode();
        hash = prime * hash + this.cCompilerArguments.hashCode();
        hash = prime * hash + this.cxxCompilerArguments.hashCode();
        hash = prime * hash + this.linkerArguments.hashCode();
        this.hash = hash;
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BuildDefBin)) {
            return false;
        }
        final BuildDefBin other = (BuildDefBin) obj;
        // Different cached hashes prove inequality, but only when both sides have computed one;
        // otherwise every field is compared.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.type.equals(other.type)) {
            return false;
        }
        if (!this.baseName.equals(other.baseName)) {
            return false;
        }
        if (!this.version.equals(other.version)) {
            return false;
        }
        if (!this.extends_.equals(other.extends_)) {
            return false;
        }
        if (!this.systemLibraries.equals(other.systemLibraries)) {
            return false;
        }
        if (!this.cCompilerArguments.equals(other.cCompilerArguments)) {
            return false;
        }
        if (!this.cxxCompilerArguments.equals(other.cxxCompilerArguments)) {
            return false;
        }
        if (!this.linkerArguments.equals(other.linkerArguments)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    /**
     * Addresses for the three optional scalar fields, which store() writes with setValue.
     */
    private enum Values implements PbStoreField {
        TYPE("type"),
        BASE_NAME("baseName"),
        VERSION("version");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses for the five collection fields, which store() writes as nested stores with
     * setStore.
     */
    private enum Stores implements PbStoreField {
        EXTENDS("extends"),
        SYSTEM_LIBRARIES("systemLibraries"),
        C_COMPILER_ARGUMENTS("cCompilerArguments"),
        CXX_COMPILER_ARGUMENTS("cxxCompilerArguments"),
        LINKER_ARGUMENTS("linkerArguments");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Mutable counterpart of BuildDefBin. Every setter returns this for chaining, and each
     * non-optional overload wraps its argument with PbOptional.of before delegating.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final BuildDefBin source) {
            return new Builder(source);
        }

        private PbOptional<BuildDefBinType> type;
        private PbOptional<BuildFileName> baseName;
        private PbOptional<PbModuleVersion> version;
        private BuildPartNameSet extends_;
        private BuildSystemLibraryNameSet systemLibraries;
        private PbStringList cCompilerArguments;
        private PbStringList cxxCompilerArguments;
        private PbStringList linkerArguments;

        /**
         * Defaults match DEFAULT_INSTANCE, so build() on a fresh builder gives a value equal to
         * getDefaultInstance().
         */
        private Builder() {
            this.type = PbOptional.empty();
            this.baseName = PbOptional.empty();
            this.version = PbOptional.empty();
            this.extends_ = BuildPartNameSet.getEmptyInstance();
            this.systemLibraries = BuildSystemLibraryNameSet.getEmptyInstance();
            this.cCompilerArguments = PbStringList.getEmptyInstance();
            this.cxxCompilerArguments = PbStringList.getEmptyInstance();
            this.linkerArguments = PbStringList.getEmptyInstance();
        }

        /**
         * Shares the source's references. The source's fields are final, so building from this
         * copy cannot change the source.
         */
        private Builder(final BuildDefBin source) {
            PbArguments.checkNotNull(source, "source");
            this.type = source.type;
            this.baseName = source.baseName;
            this.version = source.version;
            this.extends_ = source.extends_;
            this.systemLibraries = source.systemLibraries;
            this.cCompilerArguments = source.cCompilerArguments;
            this.cxxCompilerArguments = source.cxxCompilerArguments;
            this.linkerArguments = source.linkerArguments;
        }

        public PbOptional<BuildDefBinType> getType() {
            return this.type;
        }

        /**
         * Passing an empty optional is the way to clear the type; the overload below can only set
         * one.
         */
        public Builder setType(final PbOptional<BuildDefBinType> type) {
            this.type = type;
            return this;
        }

        public Builder setType(final BuildDefBinType type) {
            return this.setType(PbOptional.of(type));
        }

        public PbOptional<BuildFileName> getBaseName() {
            return this.baseName;
        }

        /**
         * As with setType, the optional overload is the way to clear the base name.
         */
        public Builder setBaseName(final PbOptional<BuildFileName> baseName) {
            this.baseName = baseName;
            return this;
        }

        public Builder setBaseName(final BuildFileName baseName) {
            return this.setBaseName(PbOptional.of(baseName));
        }

        public PbOptional<PbModuleVersion> getVersion() {
            return this.version;
        }

        /**
         * As with setType, the optional overload is the way to clear the version.
         */
        public Builder setVersion(final PbOptional<PbModuleVersion> version) {
            this.version = version;
            return this;
        }

        public Builder setVersion(final PbModuleVersion version) {
            return this.setVersion(PbOptional.of(version));
        }

        public BuildPartNameSet getExtends() {
            return this.extends_;
        }

        public Builder setExtends(final BuildPartNameSet extends_) {
            this.extends_ = extends_;
            return this;
        }

        public BuildSystemLibraryNameSet getSystemLibraries() {
            return this.systemLibraries;
        }

        public Builder setSystemLibraries(final BuildSystemLibraryNameSet systemLibraries) {
            this.systemLibraries = systemLibraries;
            return this;
        }

        public PbStringList getcCompilerArguments() {
            return this.cCompilerArguments;
        }

        public Builder setcCompilerArguments(final PbStringList cCompilerArguments) {
            this.cCompilerArguments = cCompilerArguments;
            return this;
        }

        public PbStringList getCxxCompilerArguments() {
            return this.cxxCompilerArguments;
        }

        public Builder setCxxCompilerArguments(final PbStringList cxxCompilerArguments) {
            this.cxxCompilerArguments = cxxCompilerArguments;
            return this;
        }

        public PbStringList getLinkerArguments() {
            return this.linkerArguments;
        }

        public Builder setLinkerArguments(final PbStringList linkerArguments) {
            this.linkerArguments = linkerArguments;
            return this;
        }

        public BuildDefBin build() {
            return new BuildDefBin(this);
        }

        /**
         * store, hashCode, equals and toString each build a fresh BuildDefBin first. Two builders
         * holding equal field values are therefore equal and hash alike, and every call pays for a
         * build.
         */
        public PbStore store() {
            return this.build()
                       .store();
        }

        @Override
        public int hashCode() {
            // Recomputed on every call, because the built instance and its cached hash are
            // discarded afterwards.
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
            // Compares the built values, so two different builders with the same fields are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
