/*
 * Describes one named part of a build definition: its name, an optional description, the names of
 * parts it depends on, its directories, its source table, and optional bin and info sections. The
 * nested Builder collects these, requiring the name up front and starting every other field empty,
 * and build() copies them into a BuildDefPart whose fields are final. store() turns the part into
 * a PbStore, writing the name always and each other field only when present or non-empty, with
 * sub-values nested as their own stores. equals, hashCode and toString cover all seven fields, and
 * toString goes through store().
 */
package de.galberex.xzwo.build.def;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.build.BuildDirectorySet;
import de.galberex.xzwo.build.BuildPartDescription;
import de.galberex.xzwo.build.BuildPartName;
import de.galberex.xzwo.build.BuildPartNameSet;

public final class BuildDefPart {
    /**
     * The only field without an empty default; every Builder path fills it either through a null
     * check or from an already built part.
     */
    private final BuildPartName name;
    /**
     * Optional rather than a collection, so absence is explicit; store() writes the value only
     * when present.
     */
    private final PbOptional<BuildPartDescription> description;

    private final BuildPartNameSet dependencies;
    private final BuildDirectorySet directories;
    private final BuildDefSourceTable sources;

    /**
     * Bin and info are optional sections: when absent nothing is stored under their addresses, and
     * when present their own store() output is nested.
     */
    private final PbOptional<BuildDefBin> bin;
    private final PbOptional<BuildDefInfo> info;

    /**
     * Cached hash, 0 while not yet computed.
     */
    private int hash;

    private BuildDefPart(
            final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.name = builder.name;
        this.description = builder.description;
        this.dependencies = builder.dependencies;
        this.directories = builder.directories;
        this.sources = builder.sources;
        this.bin = builder.bin;
        this.info = builder.info;
    }

    public BuildPartName getName() {
        return this.name;
    }

    public PbOptional<BuildPartDescription> getDescription() {
        return this.description;
    }

    public BuildPartNameSet getDependencies() {
        return this.dependencies;
    }

    public BuildDirectorySet getDirectories() {
        return this.directories;
    }

    public BuildDefSourceTable getSources() {
        return this.sources;
    }

    public PbOptional<BuildDefBin> getBin() {
        return this.bin;
    }

    public PbOptional<BuildDefInfo> getInfo() {
        return this.info;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Written unconditionally as a plain value, so every stored part carries at least its
        // name.
        storeBuilder.setValue(Values.NAME.getAddress(), this.name);
        if (this.description.isPresent()) {
            storeBuilder.setValue(Values.DESCRIPTION.getAddress(), this.description.get());
        }
        // Collections are skipped when empty, so a part with only a name stores just the name
        // entry.
        if (!this.dependencies.isEmpty()) {
            storeBuilder.setStore(Stores.DEPENDENCIES.getAddress(), this.dependencies.store());
        }
        if (!this.directories.isEmpty()) {
            storeBuilder.setStore(Stores.DIRECTORIES.getAddress(), this.directories.store());
        }
        if (!this.sources.isEmpty()) {
            storeBuilder.setStore(Stores.SOURCES.getAddress(), this.sources.store());
        }
        if (this.bin.isPresent()) {
            storeBuilder.setStore(Stores.BIN.getAddress(), this.bin.get().store());
        }
        // Presence, not content, decides here: a present BuildDefInfo whose fields are all empty
        // still produces an info entry, holding a nested store with nothing set.
        if (this.info.isPresent()) {
            storeBuilder.setStore(Stores.INFO.getAddress(), this.info.get().store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Same lazy scheme as BuildDefInfo: the seven field hashes are folded with 31 in
        // declaration order and cached, except that a result of 0 is recomputed next time.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.name.hashCode();
            result = prime * result + this.description.hashCode();
            result = prime * result + this.dependencies.hashCode();
            result = prime * result + this.directories.hashCode();
            result = prime * result + this.sources.hashCode();
            result = prime * result + this.bin.hashCode();
            result = prime * result + this.info.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BuildDefPart)) {
            return false;
        }
        final BuildDefPart other = (BuildDefPart)obj;
        // Cached hashes are compared only when both sides have one; otherwise every field is
        // checked in declaration order.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.name.equals(other.name)) {
            return false;
        }
        if (!this.description.equals(other.description)) {
            return false;
        }
        if (!this.dependencies.equals(other.dependencies)) {
            return false;
        }
        if (!this.directories.equals(other.directories)) {
            return false;
        }
        if (!this.sources.equals(other.sources)) {
            return false;
        }
        if (!this.bin.equals(other.bin)) {
            return false;
        }
        if (!this.info.equals(other.info)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Addresses for the fields stored as plain values with setValue.
     */
    private enum Values implements PbStoreField {
        NAME("name"),
        DESCRIPTION("description");

        private final PbStoreAddress address;

        private Values(
                final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses for the fields stored as nested stores with setStore.
     */
    private enum Stores implements PbStoreField {
        DEPENDENCIES("dependencies"),
        DIRECTORIES("directories"),
        SOURCES("sources"),
        BIN("bin"),
        INFO("info");

        private final PbStoreAddress address;

        private Stores(
                final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {
        /**
         * A name must be given to start, because the name field has no default value.
         */
        public static Builder newInstance(final BuildPartName name) {
            return new Builder(name);
        }

        public static Builder copyOf(final BuildDefPart source) {

            return new Builder(source);
        }

        private BuildPartName name;
        private PbOptional<BuildPartDescription> description = PbOptional.empty();

        private BuildPartNameSet dependencies = BuildPartNameSet.getEmptyInstance();
        private BuildDirectorySet directories = BuildDirectorySet.getEmptyInstance();
        private BuildDefSourceTable sources = BuildDefSourceTable.getEmptyInstance();

        private PbOptional<BuildDefBin> bin = PbOptional.empty();
        private PbOptional<BuildDefInfo> info = PbOptional.empty();

        /**
         * Goes through setName so its null check applies here as well.
         */
        private Builder(
                final BuildPartName name) {
            setName(name);
        }

        /**
         * Copies fields directly; the source's name was already checked when that part was built.
         */
        private Builder(
                final BuildDefPart source) {
            PbArguments.checkNotNull(source, "source");

            this.name = source.name;
            this.description = source.description;
            this.dependencies = source.dependencies;
            this.directories = source.directories;
            this.sources = source.sources;
            this.bin = source.bin;
            this.info = source.info;
        }

        public BuildPartName getName() {
            return this.name;
        }

        public Builder setName(
                final BuildPartName name) {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
            return this;
        }

        public PbOptional<BuildPartDescription> getDescription() {
            return this.description;
        }

        /**
         * Accepts an explicit empty optional, which clears a description set earlier; null itself
         * is rejected.
         */
        public Builder setDescription(
                final PbOptional<BuildPartDescription> description) {
            PbArguments.checkNotNull(description, "description");

            this.description = description;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of, so setting a description this way makes it present.
         */
        public Builder setDescription(
                final BuildPartDescription description) {
            return setDescription(PbOptional.of(description));
        }

        public BuildPartNameSet getDependencies() {
            return this.dependencies;
        }

        public Builder setDependencies(
                final BuildPartNameSet dependencies) {
            PbArguments.checkNotNull(dependencies, "dependencies");

            this.dependencies = dependencies;
            return this;
        }

        public BuildDirectorySet getDirectories() {
            return this.directories;
        }

        public Builder setDirectories(
                final BuildDirectorySet directories) {
            PbArguments.checkNotNull(directories, "directories");

            this.directories = directories;
            return this;
        }

        public BuildDefSourceTable getSources() {
            return this.sources;
        }

        public Builder setSources(
                final BuildDefSourceTable sources) {
            PbArguments.checkNotNull(sources, "sources");

            this.sources = sources;
            return this;
        }

        public PbOptional<BuildDefBin> getBin() {
            return this.bin;
        }

        public Builder setBin(
                final PbOptional<BuildDefBin> bin) {
            PbArguments.checkNotNull(bin, "bin");

            this.bin = bin;
            return this;
        }

        /**
         * Marks bin present; the optional overload with an empty value is the way to remove it
         * again.
         */
        public Builder setBin(
                final BuildDefBin bin) {
            return setBin(PbOptional.of(bin));
        }

        public PbOptional<BuildDefInfo> getInfo() {
            return this.info;
        }

        public Builder setInfo(
                final PbOptional<BuildDefInfo> info) {
            PbArguments.checkNotNull(info, "info");

            this.info = info;
            return this;
        }

        public Builder setInfo(
                final BuildDefInfo info) {
            return setInfo(PbOptional.of(info));
        }

        /**
         * Every call yields a new part from the builder's current fields.
         */
        public BuildDefPart build() {
            return new BuildDefPart(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new part per call, so the hash tracks the builder's current fields.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            // Builders compare by the parts they would build.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
