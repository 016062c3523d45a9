/*
 * Pairs an application name with an opaque PbStore record, which is immutable, and comes with a
 * builder that creates it, copies it, restores it or reads it from JSON. The record store is kept
 * as given and is returned unchanged by getRecord and store(). The name is not part of that store
 * and appears only in toString, where the record is nested under the name. Both restore and
 * fromJson go through Builder.newInstance, so a null name fails in setName. The builder's
 * equality, hashing and text delegate to a freshly built instance.
 */
package de.galberex.xzwo.usrt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonObject;

public final class UsrtUserRecordApplication {

    //
    // static
    //

    public static UsrtUserRecordApplication restore(UsrtUserRecordApplicationName name, final PbStore record) {
        // Unlike UsrtUserRecord.restore this declares no PbRestorationException: any non-null
        // store is accepted as the record.
        return Builder.restore(name, record).build();
    }

    public static UsrtUserRecordApplication fromJson(UsrtUserRecordApplicationName usrtUserRecordApplicationName, JsonObject jsonObject) {
        return Builder.fromJson(usrtUserRecordApplicationName, jsonObject).build();
    }

    //
    // private
    //

    private final UsrtUserRecordApplicationName name;
    private final PbStore record;

    private UsrtUserRecordApplication(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.name = builder.name;
        this.record = builder.record;
    }

    //
    // public
    //

    public UsrtUserRecordApplicationName getName() {
        return name;
    }

    public PbStore getRecord() {
        return record;
    }

    /**
     * Returns the same store as getRecord and does not write the name into it, so round-tripping
     * through restore(name, record) needs the name to be kept alongside.
     */
    public PbStore store() {
        return record;
    }

    public JsonObject toJsonObject() {
        // The JSON holds the record alone; the name is left out here as well.
        return record.toJsonObject();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash as in UsrtUserRecord: 0 means not computed, and caching relies on both
     * fields being final.
     */
    private int hash;

    @Override
    public int hashCode() {
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + name.hashCode();
            result = prime * result + record.hashCode();
            hash = result;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof UsrtUserRecordApplication == false) {
            return false;
        }
        final UsrtUserRecordApplication other = (UsrtUserRecordApplication) obj;
        // The hash shortcut applies only once both sides have cached their hashes; otherwise the
        // fields are compared.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            // if both called hashCode() and values differ -> records are not equal
            return false;
        }
        if (name.equals(other.name) == false) {
            return false;
        }
        if (record.equals(other.record) == false) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Wraps the record in a store with one entry keyed by the name's text, so the printed form
        // shows which application the record belongs to.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance(1);
        storeBuilder.setStore(name.toString(), store());
        return storeBuilder.build().toString();
    }

    //
    // inner classes
    //

    public static final class Builder {

        //
        // static
        //

        public static Builder newInstance(UsrtUserRecordApplicationName name) {
            return new Builder(name);
        }

        public static Builder fromJson(UsrtUserRecordApplicationName usrtUserRecordApplicationName, JsonObject jsonObject) {
            // The JSON object is checked first, then the name; the name is checked again in
            // setName.
            PbArguments.checkNotNull(jsonObject, "jsonObject");
            PbArguments.checkNotNull(usrtUserRecordApplicationName, "usrtUserRecordApplicationName");

            final Builder builder = newInstance(usrtUserRecordApplicationName);
            // The JSON is converted to a store with toStoreDeprecated and replaces the default
            // empty record.
            builder.setRecord(jsonObject.toStoreDeprecated());
            return builder;
        }

        public static Builder copyOf(UsrtUserRecordApplication source) {
            return new Builder(source);
        }

        public static Builder restore(UsrtUserRecordApplicationName name, PbStore record) {
            // Only the record is checked here; a null name fails later, in newInstance and then
            // setName.
            PbArguments.checkNotNull(record, "record");

            final Builder builder = newInstance(name);
            builder.setRecord(record);
            return builder;
        }

        //
        // private
        //

        private UsrtUserRecordApplicationName name;
        /**
         * Defaults to the empty store, so a builder made by newInstance can be built without
         * calling setRecord.
         */
        private PbStore record = PbStore.getEmptyInstance();

        private Builder(UsrtUserRecordApplicationName name) {
            setName(name);
        }

        private Builder(UsrtUserRecordApplication source) {
            PbArguments.checkNotNull(source, "source");

            this.name = source.name;
            this.record = source.record;
        }

        //
        // public
        //

        public UsrtUserRecordApplicationName getName() {
            return name;
        }

        public Builder setName(UsrtUserRecordApplicationName name) {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
            return this;
        }

        public Builder setName(String name) {
            // The text is parsed through UsrtUserRecordApplicationName.newInstance, which throws
            // IllegalArgumentException for a name that fails isOk.
            return setName(UsrtUserRecordApplicationName.newInstance(name));
        }

        public PbStore getRecord() {
            return record;
        }

        public Builder setRecord(PbStore record) {
            PbArguments.checkNotNull(record, "record");
            this.record = record;
            return this;
        }

        public UsrtUserRecordApplication build() {
            return new UsrtUserRecordApplication(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a record on every call, so the hash follows the builder's current name and
         * record.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof Builder == false) {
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
