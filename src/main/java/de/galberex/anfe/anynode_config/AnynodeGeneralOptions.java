package de.galberex.anfe.anynode_config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.CsStub;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;

/**
 * Encapsulates general options, stored as a CS stub.
 */
public final class AnynodeGeneralOptions {


    /**
     * Key of the CS stub row that holds these options; extractFrom and insertInto must use the
     * same name.
     */
    private static final CsObjectRecordName CS_STUB_NAME = CsObjectRecordName.newInstance("anynodefe-CONFIG");

    /**
     * Contains default options.
     */
    private static final AnynodeGeneralOptions DEFAULT_INSTANCE = new AnynodeGeneralOptions(Builder.newInstance());

    /**
     * Retrieves the default instance.
     */
    public static AnynodeGeneralOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance of this class from a store.
     */
    public static AnynodeGeneralOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Extracts an instance from the provided objects table builder. If the cs
     * stub does not exist this method will return the default instance.
     */
    public static AnynodeGeneralOptions extractFrom(CsObjectTable.Builder objects) {
        return Builder.extractFrom(objects).build();
    }

    private int hash; // 0

    /**
     * The builder carries no values yet, so only its presence is checked.
     */
    private AnynodeGeneralOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
    }

    /**
     * Generates a store containing all values of this instance.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Empty store, since the class has no values; restore ignores the content accordingly.
        return storeBuilder.build();
    }

    /**
     * Inserts this instance into the provided builder.
     */
    public void insertInto(CsObjectTable.Builder objects) {
        PbArguments.checkNotNull(objects, "objects");

        final CsStub stub = CsStub.Builder.newInstance(CS_STUB_NAME, store()).build();

        // replace overwrites any existing stub with the same name, so inserting twice leaves a
        // single entry.
        objects.csStubs().replace(stub);
    }

    /**
     * Creates a builder containing all values of this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if (0 == result) {
            result = 1;

            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnynodeGeneralOptions)) {
            return false;
        }

        final AnynodeGeneralOptions other = (AnynodeGeneralOptions) obj;

        // Check the hash code.
        if (0 != this.hash && 0 != other.hash && this.hash != other.hash) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Builds instances of {@link AnynodeGeneralOptions}.
     */
    public static final class Builder {

        /**
         * Creates a new builder with default values.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder with values copied from the provided instance.
         */
        public static Builder copyOf(AnynodeGeneralOptions source) {
            return new Builder(source);
        }

        /**
         * Restores a builder from a store.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // The store content is not read because there are no values to restore; only null is
            // rejected.
            return newInstance();
        }

        /**
         * Extracts an instance from the provided objects table builder. If the
         * cs stub does not exist this method will return the default instance.
         */
        public static Builder extractFrom(CsObjectTable.Builder objects) {
            PbArguments.checkNotNull(objects, "objects");

            // The stub is removed from the table as it is read, so a second call finds nothing and
            // returns the defaults.
            final PbOptional<CsStub> stub = objects.csStubs().remove(AnynodeGeneralOptions.CS_STUB_NAME);
            if (stub.isPresent()) {
                return AnynodeGeneralOptions.Builder.restore(stub.get().getConfig());
            } else {
                return AnynodeGeneralOptions.Builder.newInstance();
            }
        }

        private Builder() {

        }

        private Builder(AnynodeGeneralOptions source) {
            PbArguments.checkNotNull(source, "source");


        }

        /**
         * Builds the instance.
         */
        public AnynodeGeneralOptions build() {
            return new AnynodeGeneralOptions(this);
        }

        /**
         * Generates a store containing all values.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // See #build().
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

            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
