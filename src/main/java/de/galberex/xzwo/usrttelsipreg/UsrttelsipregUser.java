/*
 * Holds one user's registration data for the application named by the module: a list of records
 * and an optional failover setting. store and toJson always write the records, and write the
 * failover only when it is present. restore and fromJson start from an empty record list and no
 * failover, then apply whatever keys exist, so data without a failover key round-trips with the
 * failover still absent. The hash is cached lazily and is also used to short-circuit equals.
 */
package de.galberex.xzwo.usrttelsipreg;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.module.UsrttelsipregModule;
import de.galberex.xzwo.telsipreg.failover.TelsipregFailover;
import de.galberex.xzwo.usrt.UsrtUserRecordApplicationName;

@SuppressWarnings("checkstyle:AbbreviationAsWordInName")
public final class UsrttelsipregUser {
    /**
     * The application name is taken from the module's NAME string.
     */
    public static final UsrtUserRecordApplicationName APPLICATION_NAME =
        UsrtUserRecordApplicationName.newInstance(UsrttelsipregModule.NAME.toString());
    private static final UsrttelsipregUser DEFAULT_INSTANCE =
        new UsrttelsipregUser(Builder.newInstance());

    public static UsrttelsipregUser getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UsrttelsipregUser fromJson(JsonObject jsonObject) {
        return Builder.fromJson(jsonObject).build();
    }

    public static UsrttelsipregUser restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final UsrttelsipregRecordList records;

    /**
     * An empty optional means no failover, and neither the store nor the JSON gets a failover key.
     */
    private final PbOptional<TelsipregFailover> failover;

    /**
     * Cached hash where 0 means not yet computed, the same scheme as UsrttelsipregRecord.
     */
    private int hash;

    private UsrttelsipregUser(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        records = builder.records;
        failover = builder.failover;
    }

    public UsrttelsipregRecordList getRecords() {
        return records;
    }

    public PbOptional<TelsipregFailover> getFailover() {
        return failover;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore(Stores.RECORDS.getAddress(), records.store());

        // The failover is written only when present, so restore sees the key missing and keeps the
        // builder's empty default.
        if (failover.isPresent())
            storeBuilder.setStore(Stores.FAILOVER.getAddress(),
                                  failover.get().store());

        return storeBuilder.build();
    }

    public JsonObject toJson() {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        builder.putArray(Stores.RECORDS.getAddress().toString(), records.toJson());

        if (failover.isPresent())
            builder.putObject(Stores.FAILOVER.getAddress().toString(),
                              failover.get().toJson());

        return builder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + records.hashCode();
            // The optional's own hash is combined, so an absent failover and a present one
            // generally hash differently.
            result = prime * result + failover.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof UsrttelsipregUser))
            return false;

        UsrttelsipregUser other = (UsrttelsipregUser) obj;

        // Equal users always have equal hashes, so two cached hashes that differ already prove
        // inequality.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        if (!records.equals(other.records))
            return false;

        if (!failover.equals(other.failover))
            return false;

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(UsrttelsipregUser source) {
            return new Builder(source);
        }

        /**
         * Records are read with tryGetArray and the failover with getObject. A missing key leaves
         * the matching default in place.
         */
        public static Builder fromJson(JsonObject jsonObject) {
            PbArguments.checkNotNull(jsonObject, "jsonObject");

            Builder builder = newInstance();
            PbOptional<JsonArray> records =
                jsonObject.tryGetArray(Stores.RECORDS.getAddress().toString());

            if (records.isPresent())
                builder.setRecords(UsrttelsipregRecordList.fromJson(records.get()));

            PbOptional<JsonObject> failOvers =
                jsonObject.getObject(Stores.FAILOVER.getAddress().toString());

            if (failOvers.isPresent())
                builder.setFailover(TelsipregFailover.fromJson(failOvers.get()));

            return builder;
        }

        /**
         * Mirrors store: the records key is read as a record list, and the optional failover key
         * is read only if it exists.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();
            PbOptional<PbStore> recordsStore =
                store.getStore(Stores.RECORDS.getAddress());

            if (recordsStore.isPresent())
                builder.setRecords(UsrttelsipregRecordList.restore(recordsStore.get()));

            PbOptional<PbStore> failoverStore =
                store.getStore(Stores.FAILOVER.getAddress());

            if (failoverStore.isPresent())
                builder.setFailover(TelsipregFailover.restore(failoverStore.get()));

            return builder;
        }

        /**
         * Defaults for a new builder: no records and no failover.
         */
        private UsrttelsipregRecordList records = UsrttelsipregRecordList.getEmptyInstance();
        private PbOptional<TelsipregFailover> failover = PbOptional.empty();

        private Builder() {
        }

        private Builder(UsrttelsipregUser source) {
            PbArguments.checkNotNull(source, "source");

            records = source.records;
            failover = source.failover;
        }

        public UsrttelsipregRecordList getRecords() {
            return records;
        }

        public Builder setRecords(UsrttelsipregRecordList records) {
            PbArguments.checkNotNull(records, "records");
            this.records = records;
            return this;
        }

        public PbOptional<TelsipregFailover> getFailover() {
            return failover;
        }

        /**
         * Passing PbOptional.empty() clears a failover set earlier; null itself is rejected.
         */
        public Builder setFailover(PbOptional<TelsipregFailover> failover) {
            PbArguments.checkNotNull(failover, "failover");
            this.failover = failover;
            return this;
        }

        /**
         * Convenience form that wraps the value with PbOptional.of before storing it.
         */
        public Builder setFailover(TelsipregFailover failover) {
            return setFailover(PbOptional.of(failover));
        }

        public UsrttelsipregUser build() {
            return new UsrttelsipregUser(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Delegates to a newly built user, so builders with equal content are equal and hash
         * alike.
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
     * Fixed keys that serve as store addresses and, through toString, as JSON member names for
     * both the write and read paths.
     */
    private static enum Stores
        implements PbStoreField {
        RECORDS("records"),
        FAILOVER("failover");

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
