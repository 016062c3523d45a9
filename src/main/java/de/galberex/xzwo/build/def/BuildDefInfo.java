/*
 * Holds the run-time dependencies, build-time dependencies and named values of a build definition
 * as one value object and writes them into a PbStore. Instances are made only through the nested
 * Builder, whose fields start as the empty instances and are copied into final fields by the
 * private constructor. newBuilder and Builder.copyOf go the other way, so a caller changes one
 * field by copying, setting and building again. equals, hashCode and toString all look at the same
 * three fields, and toString renders the store form.
 */
package de.galberex.xzwo.build.def;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringSet;
import de.galberex.xzwo.build.BuildInfoNamedValueMap;

public final class BuildDefInfo {
    /**
     * Built from a fresh Builder, so all three fields hold the empty instances and store() on it
     * sets no entries at all.
     */
    private static final BuildDefInfo DEFAULT_INSTANCE = new BuildDefInfo(Builder.newInstance());
    public static BuildDefInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private final PbStringSet runTimeDependencies;
    private final PbStringSet buildTimeDependencies;
    private final BuildInfoNamedValueMap namedValues;

    /**
     * Cached hash code, where 0 means not yet computed; it is left non-final so hashCode can fill
     * it in lazily.
     */
    private int hash;

    private BuildDefInfo(
            final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.runTimeDependencies = builder.runTimeDependencies;
        this.buildTimeDependencies = builder.buildTimeDependencies;
        this.namedValues = builder.namedValues;
    }

    public PbStringSet getRunTimeDependencies() {
        return this.runTimeDependencies;
    }

    public PbStringSet getBuildTimeDependencies() {
        return this.buildTimeDependencies;
    }

    public BuildInfoNamedValueMap getNamedValues() {
        return this.namedValues;
    }

    /**
     * Each field is written under its Stores address only when non-empty, so an empty set or map
     * leaves no key behind.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (!this.runTimeDependencies.isEmpty()) {
            storeBuilder.setStore(Stores.RUN_TIME_DEPENDENCIES.getAddress(), this.runTimeDependencies.store());
        }
        if (!this.buildTimeDependencies.isEmpty()) {
            storeBuilder.setStore(Stores.BUILD_TIME_DEPENDENCIES.getAddress(), this.buildTimeDependencies.store());
        }
        if (!this.namedValues.isEmpty()) {
            storeBuilder.setStore(Stores.NAMED_VALUES.getAddress(), this.namedValues.store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A computed result of exactly 0 cannot be told apart from the unset cache, so that value
        // is recomputed on each call; the fields are final, so each recomputation gives the same
        // number.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.runTimeDependencies.hashCode();
            result = prime * result + this.buildTimeDependencies.hashCode();
            result = prime * result + this.namedValues.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BuildDefInfo)) {
            return false;
        }
        final BuildDefInfo other = (BuildDefInfo)obj;
        // Shortcut used only when both hashes are already cached, because differing cached hashes
        // prove inequality; an uncached 0 on either side falls through to the field comparisons.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.runTimeDependencies.equals(other.runTimeDependencies)) {
            return false;
        }
        if (!this.buildTimeDependencies.equals(other.buildTimeDependencies)) {
            return false;
        }
        if (!this.namedValues.equals(other.namedValues)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Goes through store(), so empty fields are absent from the text as well.
        return store().toString();
    }

    /**
     * Keys under which store() nests each field's own store; the strings become the addresses seen
     * in the stored form.
     */
    private enum Stores implements PbStoreField {
        RUN_TIME_DEPENDENCIES("runTimeDependencies"),
        BUILD_TIME_DEPENDENCIES("buildTimeDependencies"),
        NAMED_VALUES("namedValues");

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
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Starts from the source's current field values, which is the path newBuilder uses.
         */
        public static Builder copyOf(final BuildDefInfo source) {

            return new Builder(source);
        }

        /**
         * These defaults match DEFAULT_INSTANCE, so a builder that sets nothing builds a value
         * equal to it.
         */
        private PbStringSet runTimeDependencies = PbStringSet.getEmptyInstance();
        private PbStringSet buildTimeDependencies = PbStringSet.getEmptyInstance();
        private BuildInfoNamedValueMap namedValues = BuildInfoNamedValueMap.getEmptyInstance();

        private Builder() {
        }

        private Builder(
                final BuildDefInfo source) {
            PbArguments.checkNotNull(source, "source");

            this.runTimeDependencies = source.runTimeDependencies;
            this.buildTimeDependencies = source.buildTimeDependencies;
            this.namedValues = source.namedValues;
        }

        public PbStringSet getRunTimeDependencies() {
            return this.runTimeDependencies;
        }

        /**
         * Null is rejected, so the way to express no run-time dependencies is an empty set.
         */
        public Builder setRunTimeDependencies(
                final PbStringSet runTimeDependencies) {
            PbArguments.checkNotNull(runTimeDependencies, "runTimeDependencies");

            this.runTimeDependencies = runTimeDependencies;
            return this;
        }

        public PbStringSet getBuildTimeDependencies() {
            return this.buildTimeDependencies;
        }

        public Builder setBuildTimeDependencies(
                final PbStringSet buildTimeDependencies) {
            PbArguments.checkNotNull(buildTimeDependencies, "buildTimeDependencies");

            this.buildTimeDependencies = buildTimeDependencies;
            return this;
        }

        public BuildInfoNamedValueMap getNamedValues() {
            return this.namedValues;
        }

        public Builder setNamedValues(
                final BuildInfoNamedValueMap namedValues) {
            PbArguments.checkNotNull(namedValues, "namedValues");

            this.namedValues = namedValues;
            return this;
        }

        /**
         * Each call makes a new BuildDefInfo from the builder's current fields, and later setter
         * calls do not change values built earlier.
         */
        public BuildDefInfo build() {
            return new BuildDefInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new value on every call, so the result follows the builder's current fields
            // and changes when a setter is called.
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
            // Two builders are equal when the values they would build are equal field by field.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
