/*
 * Holds an immutable snapshot of a user database's status: a comment, an optional record name, an
 * optional database type and state, unsigned success and error search counts, and a
 * last-search-failed flag. Instances come only from Builder.build. The builder starts from fresh
 * defaults, from a copy of an existing status (newBuilder) or from a PbStore read by restore.
 * store writes the same values back under the keys held by the Values enum. Equality and the
 * cached hash cover all seven values, and toString prints the store form.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class USRDBStatus {

    /**
     * Holds the builder defaults: an empty comment, no record name, no database type or state, zero counts and a false flag.
     */
    private static final USRDBStatus DEFAULT_INSTANCE = new USRDBStatus(Builder.newInstance());

    /**
     * Returns the one shared default status; all fields are final and there are no setters, so
     * sharing it lets no caller change another's view of it.
     */
    public static USRDBStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads each known entry into a fresh builder and builds it. An entry that is missing, or that
     * the matching parser turns into empty, keeps the builder default.
     */
    public static USRDBStatus restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final String usrdbComment;
    /**
     * Empty means no record name was set or read; store then writes no entry for it, so the
     * absence survives a store and restore round trip.
     */
    private final PbOptional<CsObjectRecordName> usrdbObjectRecordName;
    private final PbOptional<UsrdbDbType> usrdbDbType;
    private final PbOptional<UsrdbDbState> usrdbDbState;
    /**
     * Unsigned counts; store writes them through intValue, and restore reads them back through
     * PbIntUnsigned.fromInt.
     */
    private final PbIntUnsigned usrdbSearchSuccessCount;
    private final PbIntUnsigned usrdbSearchErrorCount;
    private final boolean usrdbLastSearchFailed;

    /**
     * Cached hash code; 0 until first computed.
     */
    private int hash;

    /**
     * Copies the builder's current references into final fields, so later setter calls on the
     * builder leave this instance unchanged.
     */
    private USRDBStatus(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        usrdbComment = builder.usrdbComment;
        usrdbObjectRecordName = builder.usrdbObjectRecordName;
        usrdbDbType = builder.usrdbDbType;
        usrdbDbState = builder.usrdbDbState;
        usrdbSearchSuccessCount = builder.usrdbSearchSuccessCount;
        usrdbSearchErrorCount = builder.usrdbSearchErrorCount;
        usrdbLastSearchFailed = builder.usrdbLastSearchFailed;
    }

    public String getUsrdbComment() {
        return usrdbComment;
    }

    public PbOptional<CsObjectRecordName> getUsrdbObjectRecordName() {
        return usrdbObjectRecordName;
    }

    public PbOptional<UsrdbDbType> getUsrdbDbType() {
        return usrdbDbType;
    }

    public PbOptional<UsrdbDbState> getUsrdbDbState() {
        return usrdbDbState;
    }

    public PbIntUnsigned getUsrdbSearchSuccessCount() {
        return usrdbSearchSuccessCount;
    }

    public PbIntUnsigned getUsrdbSearchErrorCount() {
        return usrdbSearchErrorCount;
    }

    public boolean isUsrdbLastSearchFailed() {
        return usrdbLastSearchFailed;
    }

    /**
     * The comment, both counts and the flag are always written, even when empty or zero. The three
     * optional values are written only when present, so a missing entry means empty rather than a
     * blank value. Type and state go out as their getName strings, which restore parses with the
     * enums' fromString.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.USRDB_COMMENT.getAddress(), usrdbComment);
        if (usrdbObjectRecordName.isPresent()) {
            storeBuilder.setValue(Values.USRDB_OBJECT_RECORD_NAME.getAddress(), usrdbObjectRecordName.get());
        }
        if (usrdbDbType.isPresent()) {
            storeBuilder.setValue(Values.USRDB_DB_TYPE.getAddress(), usrdbDbType.get().getName());
        }
        if (usrdbDbState.isPresent()) {
            storeBuilder.setValue(Values.USRDB_DB_STATE.getAddress(), usrdbDbState.get().getName());
        }
        // setValueInt takes the int form; when restore's PbIntUnsigned.fromInt gives empty, the
        // count stays at the builder default of 0.
        storeBuilder.setValueInt(Values.USRDB_SEARCH_SUCCESS_COUNT.getAddress(), usrdbSearchSuccessCount.intValue());
        storeBuilder.setValueInt(Values.USRDB_SEARCH_ERROR_COUNT.getAddress(), usrdbSearchErrorCount.intValue());
        storeBuilder.setValueBool(Values.USRDB_LAST_SEARCH_FAILED.getAddress(), usrdbLastSearchFailed);
        return storeBuilder.build();
    }

    /**
     * Starts a builder holding this status's values, so one field can be changed and a new status
     * built while this one stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A computed hash of 0 cannot be told apart from "not yet computed", so such a status
        // recomputes on every call, with the same result each time.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Each step multiplies by 31 and adds the next field's hash, so the same values in
            // different fields usually give a different result; int overflow simply wraps.
            result = prime * result + usrdbComment.hashCode();
            result = prime * result + usrdbObjectRecordName.hashCode();
            result = prime * result + usrdbDbType.hashCode();
            result = prime * result + usrdbDbState.hashCode();
            result = prime * result + usrdbSearchSuccessCount.hashCode();
            result = prime * result + usrdbSearchErrorCount.hashCode();
            result = prime * result + Booleans.hashCode(usrdbLastSearchFailed);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof USRDBStatus))
            return false;
        USRDBStatus other = (USRDBStatus) obj;
        // Equal statuses always have equal hashes. So when both hashes are already cached and
        // differ, for example 17 and 42, the objects cannot be equal and the field comparisons are
        // skipped. When either hash is still 0, the fields decide.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
            return false;
        // String equality is exact: case and whitespace count, so "abc" and "abc " are different
        // comments.
        if (!usrdbComment.equals(other.usrdbComment))
            return false;
        if (!usrdbObjectRecordName.equals(other.usrdbObjectRecordName))
            return false;
        if (!usrdbDbType.equals(other.usrdbDbType))
            return false;
        if (!usrdbDbState.equals(other.usrdbDbState))
            return false;
        if (!usrdbSearchSuccessCount.equals(other.usrdbSearchSuccessCount))
            return false;
        if (!usrdbSearchErrorCount.equals(other.usrdbSearchErrorCount))
            return false;
        if (usrdbLastSearchFailed != other.usrdbLastSearchFailed)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Prints the store form, showing the same keys and values that store writes, with optional
        // entries only when present.
        return store().toString();
    }

    /**
     * Mutable collector for the seven values. Each object setter checks its argument for null and
     * returns the builder, so calls chain, as in newInstance().setUsrdbComment("x").build().
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(USRDBStatus source) {
            return new Builder(source);
        }

        /**
         * Looks up each key in turn and calls the matching setter only when the lookup or parse
         * yields a value; anything else keeps the newInstance default. Example: a store holding
         * only usrdbSearchErrorCount 3 gives comment "", empty optionals, success count 0, error
         * count 3 and flag false.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<String> usrdbComment = store.getValue(Values.USRDB_COMMENT.getAddress());
            if (usrdbComment.isPresent()) {
                builder.setUsrdbComment(usrdbComment.get());
            }
            // The PbOptional overload of fromString takes the store lookup directly, so a missing
            // key flows through as empty without a separate presence check.
            final PbOptional<CsObjectRecordName> usrdbObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.USRDB_OBJECT_RECORD_NAME.getAddress()));
            if (usrdbObjectRecordName.isPresent()) {
                builder.setUsrdbObjectRecordName(usrdbObjectRecordName.get());
            }
            final PbOptional<UsrdbDbType> usrdbDbType = UsrdbDbType.fromString(store.getValue(Values.USRDB_DB_TYPE.getAddress()));
            if (usrdbDbType.isPresent()) {
                builder.setUsrdbDbType(usrdbDbType);
            }
            final PbOptional<UsrdbDbState> usrdbDbState = UsrdbDbState.fromString(store.getValue(Values.USRDB_DB_STATE.getAddress()));
            if (usrdbDbState.isPresent()) {
                builder.setUsrdbDbState(usrdbDbState);
            }
            final PbOptional<PbIntUnsigned> usrdbSearchSuccessCount = PbIntUnsigned.fromInt(store.getValueInt(Values.USRDB_SEARCH_SUCCESS_COUNT.getAddress()));
            if (usrdbSearchSuccessCount.isPresent()) {
                builder.setUsrdbSearchSuccessCount(usrdbSearchSuccessCount.get());
            }
            final PbOptional<PbIntUnsigned> usrdbSearchErrorCount = PbIntUnsigned.fromInt(store.getValueInt(Values.USRDB_SEARCH_ERROR_COUNT.getAddress()));
            if (usrdbSearchErrorCount.isPresent()) {
                builder.setUsrdbSearchErrorCount(usrdbSearchErrorCount.get());
            }
            final PbOptional<Boolean> usrdbLastSearchFailed = store.getValueBool(Values.USRDB_LAST_SEARCH_FAILED.getAddress());
            if (usrdbLastSearchFailed.isPresent()) {
                builder.setUsrdbLastSearchFailed(usrdbLastSearchFailed.get());
            }
            return builder;
        }

        private String usrdbComment;
        private PbOptional<CsObjectRecordName> usrdbObjectRecordName;
        private PbOptional<UsrdbDbType> usrdbDbType;
        private PbOptional<UsrdbDbState> usrdbDbState;
        private PbIntUnsigned usrdbSearchSuccessCount;
        private PbIntUnsigned usrdbSearchErrorCount;
        private boolean usrdbLastSearchFailed;

        /**
         * These are the defaults that DEFAULT_INSTANCE and restore start from; changing one
         * changes what a store lacking that entry restores to.
         */
        private Builder() {
            usrdbComment = "";
            usrdbObjectRecordName = PbOptional.empty();
            usrdbDbType = PbOptional.empty();
            usrdbDbState = PbOptional.empty();
            usrdbSearchSuccessCount = PbIntUnsigned.valueOf(0);
            usrdbSearchErrorCount = PbIntUnsigned.valueOf(0);
            usrdbLastSearchFailed = false;
        }

        private Builder(USRDBStatus source) {
            PbArguments.checkNotNull(source, "source");
            usrdbComment = source.usrdbComment;
            usrdbObjectRecordName = source.usrdbObjectRecordName;
            usrdbDbType = source.usrdbDbType;
            usrdbDbState = source.usrdbDbState;
            usrdbSearchSuccessCount = source.usrdbSearchSuccessCount;
            usrdbSearchErrorCount = source.usrdbSearchErrorCount;
            usrdbLastSearchFailed = source.usrdbLastSearchFailed;
        }

        public String getUsrdbComment() {
            return usrdbComment;
        }

        public Builder setUsrdbComment(String usrdbComment) {
            PbArguments.checkNotNull(usrdbComment, "usrdbComment");
            this.usrdbComment = usrdbComment;
            return this;
        }

        public PbOptional<CsObjectRecordName> getUsrdbObjectRecordName() {
            return usrdbObjectRecordName;
        }

        /**
         * Taking a PbOptional lets a caller clear the value again with PbOptional.empty(); the
         * plain overload below wraps its argument with PbOptional.of.
         */
        public Builder setUsrdbObjectRecordName(PbOptional<CsObjectRecordName> usrdbObjectRecordName) {
            PbArguments.checkNotNull(usrdbObjectRecordName, "usrdbObjectRecordName");
            this.usrdbObjectRecordName = usrdbObjectRecordName;
            return this;
        }

        public Builder setUsrdbObjectRecordName(CsObjectRecordName usrdbObjectRecordName) {
            return setUsrdbObjectRecordName(PbOptional.of(usrdbObjectRecordName));
        }

        public PbOptional<UsrdbDbType> getUsrdbDbType() {
            return usrdbDbType;
        }

        public Builder setUsrdbDbType(PbOptional<UsrdbDbType> usrdbDbType) {
            PbArguments.checkNotNull(usrdbDbType, "usrdbDbType");
            this.usrdbDbType = usrdbDbType;
            return this;
        }

        public Builder setUsrdbDbType(UsrdbDbType usrdbDbType) {
            return setUsrdbDbType(PbOptional.of(usrdbDbType));
        }

        public PbOptional<UsrdbDbState> getUsrdbDbState() {
            return usrdbDbState;
        }

        public Builder setUsrdbDbState(PbOptional<UsrdbDbState> usrdbDbState) {
            PbArguments.checkNotNull(usrdbDbState, "usrdbDbState");
            this.usrdbDbState = usrdbDbState;
            return this;
        }

        public Builder setUsrdbDbState(UsrdbDbState usrdbDbState) {
            return setUsrdbDbState(PbOptional.of(usrdbDbState));
        }

        public PbIntUnsigned getUsrdbSearchSuccessCount() {
            return usrdbSearchSuccessCount;
        }

        public Builder setUsrdbSearchSuccessCount(PbIntUnsigned usrdbSearchSuccessCount) {
            PbArguments.checkNotNull(usrdbSearchSuccessCount, "usrdbSearchSuccessCount");
            this.usrdbSearchSuccessCount = usrdbSearchSuccessCount;
            return this;
        }

        public PbIntUnsigned getUsrdbSearchErrorCount() {
            return usrdbSearchErrorCount;
        }

        public Builder setUsrdbSearchErrorCount(PbIntUnsigned usrdbSearchErrorCount) {
            PbArguments.checkNotNull(usrdbSearchErrorCount, "usrdbSearchErrorCount");
            this.usrdbSearchErrorCount = usrdbSearchErrorCount;
            return this;
        }

        public boolean isUsrdbLastSearchFailed() {
            return usrdbLastSearchFailed;
        }

        public Builder setUsrdbLastSearchFailed(boolean usrdbLastSearchFailed) {
            PbArguments.checkNotNull(usrdbLastSearchFailed, "usrdbLastSearchFailed");
            this.usrdbLastSearchFailed = usrdbLastSearchFailed;
            return this;
        }

        /**
         * Each call creates a new status from the current values; the builder stays usable, and
         * later builds reflect later setter calls.
         */
        public USRDBStatus build() {
            return new USRDBStatus(this);
        }

        /**
         * Same as build().store(); it builds a throwaway status on each call.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Delegates to a freshly built status, so a builder hashes like the status it would build.
         * Each call builds anew, so nothing is cached between calls.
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
            // Two builders are equal when their built statuses are equal; a builder is never equal
            // to a USRDBStatus itself, because the instanceof check above rejects it.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Each constant's string is the key under which store writes a value and restore reads it
     * back; renaming a key makes entries stored under the old name restore to the default.
     */
    private static enum Values implements PbStoreField {

        USRDB_COMMENT("usrdbComment"),

        USRDB_OBJECT_RECORD_NAME("usrdbObjectRecordName"),

        USRDB_DB_TYPE("usrdbDbType"),

        USRDB_DB_STATE("usrdbDbState"),

        USRDB_SEARCH_SUCCESS_COUNT("usrdbSearchSuccessCount"),

        USRDB_SEARCH_ERROR_COUNT("usrdbSearchErrorCount"),

        USRDB_LAST_SEARCH_FAILED("usrdbLastSearchFailed");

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
     * Addresses of nested stores; this status stores none, so the enum declares no constants.
     */
    private static enum Stores implements PbStoreField {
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

}
