/*
 * Immutable value that holds a directory status as seven optional fields and converts it to and
 * from a key/value PbStore. Instances come only from the nested Builder: fill it with setters or
 * with Builder.restore(store), then call build(), which copies each optional reference into a
 * final field. store(options) writes one entry for each present field and skips empty ones, and
 * Builder.restore reads the same keys back. newBuilder() copies an instance back into a builder so
 * a changed copy can be built. Equality and the cached hash cover all seven fields.
 */
package de.galberex.anfe_ipcx.dashboard.db_directory;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Dashboard status of one database user directory, as reported by the monitor: database type and
 * state and the search counters.
 */
public class AnfeIpcxDashboardDbDirectoryStatus implements PbToStoreConvertible {

    /**
     * Store keys of the seven fields. The text given to each constant is the entry name that
     * store() writes and Builder.restore() reads, so renaming one makes stores written earlier
     * lose that field on restore.
     */
    private static enum Values implements PbStoreField {
        DISPLAY_NAME("displayName"),
        NAME("name"),
        DATABASE_TYPE("databaseType"),
        STATE("state"),
        SUCCESSFULL_SEARCHES("successfullSearches"),
        FAILED_SEARCHES("failedSearches"),
        LAST_SEARCH_FAILED("lastSearchFailed");

        private final PbStoreAddress address;

        /**
         * Each constant turns its key text into a PbStoreAddress once, when the enum is
         * initialised. A null text is rejected through PbArguments.checkNotNull.
         */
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
     * Built from an untouched builder, so every field is empty.
     */
    private static final AnfeIpcxDashboardDbDirectoryStatus DEFAULT_INSTANCE = new AnfeIpcxDashboardDbDirectoryStatus(Builder.newInstance());

    /**
     * Shared instance with every field empty; its store() returns a store with no entries.
     */
    public static AnfeIpcxDashboardDbDirectoryStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Absent entries in the store leave the matching field empty.
     */
    public static AnfeIpcxDashboardDbDirectoryStatus restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Lazily cached hash code; 0 means "not computed yet".
     */
    private int hash;

    /**
     * No field is ever null. The builder starts each one at PbOptional.empty(), its setters reject
     * a null optional, and the copy constructor copies only fields of an existing instance. That
     * is why equals and hashCode can call methods on the fields without null checks.
     */
    private final PbOptional<String> displayName;
    private final PbOptional<CsObjectRecordName> name;
    private final PbOptional<AnfeIpcxDatabaseType> databaseType;
    private final PbOptional<AnfeIpcxDatabaseState> state;
    private final PbOptional<PbIntUnsigned> successfullSearches;
    private final PbOptional<PbIntUnsigned> failedSearches;
    private final PbOptional<Boolean> lastSearchFailed;

    /**
     * Takes the builder's current optional references. Builder setters replace their own
     * references instead of changing the objects, so later builder calls do not reach this
     * instance.
     */
    private AnfeIpcxDashboardDbDirectoryStatus(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.displayName = builder.displayName;
        this.name = builder.name;
        this.databaseType = builder.databaseType;
        this.state = builder.state;
        this.successfullSearches = builder.successfullSearches;
        this.failedSearches = builder.failedSearches;
        this.lastSearchFailed = builder.lastSearchFailed;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbOptional<CsObjectRecordName> getName() {
        return name;
    }

    public PbOptional<AnfeIpcxDatabaseType> getDatabaseType() {
        return databaseType;
    }

    public PbOptional<AnfeIpcxDatabaseState> getState() {
        return state;
    }

    public PbOptional<PbIntUnsigned> getSuccessfullSearches() {
        return successfullSearches;
    }

    public PbOptional<PbIntUnsigned> getFailedSearches() {
        return failedSearches;
    }

    public PbOptional<Boolean> getLastSearchFailed() {
        return lastSearchFailed;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        if (name.isPresent()) {
            // The record name, database type and state are stored as their toString text; restore
            // parses each back with the matching fromString.
            storeBuilder.setValue(Values.NAME.getAddress(), name.get().toString());
        }
        if (databaseType.isPresent()) {
            storeBuilder.setValue(Values.DATABASE_TYPE.getAddress(), databaseType.get().toString());
        }
        if (state.isPresent()) {
            storeBuilder.setValue(Values.STATE.getAddress(), state.get().toString());
        }
        if (successfullSearches.isPresent()) {
            // Counters are written as plain ints through intValue(); restore wraps them again with
            // PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.SUCCESSFULL_SEARCHES.getAddress(), successfullSearches.get().intValue());
        }
        if (failedSearches.isPresent()) {
            storeBuilder.setValueInt(Values.FAILED_SEARCHES.getAddress(), failedSearches.get().intValue());
        }
        if (lastSearchFailed.isPresent()) {
            storeBuilder.setValueBool(Values.LAST_SEARCH_FAILED.getAddress(), lastSearchFailed.get());
        }
        return storeBuilder.build();
    }

    /**
     * Convenience form that uses the serialization options. Because options is ignored here, it
     * gives the same entries as the store behind toString.
     */
    public PbStore store() {
        return store(PbStoreOptions.SERIALIZATION_INSTANCE);
    }

    /**
     * Starts a builder that holds this instance's current optionals, so a caller can change a few
     * fields and build a new status while this one stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the seven field hashes in declaration order, starting from 1 and multiplying by
        // 31 each step, with int overflow wrapping: 31^7 + 31^6·h1 + … + h7. The result is kept in
        // hash. A result of exactly 0 looks uncomputed, so in that case the sum is redone on every
        // call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + displayName.hashCode();
            result = prime * result + name.hashCode();
            result = prime * result + databaseType.hashCode();
            result = prime * result + state.hashCode();
            result = prime * result + successfullSearches.hashCode();
            result = prime * result + failedSearches.hashCode();
            result = prime * result + lastSearchFailed.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity shortcut first. The instanceof test then also turns a null obj into false,
        // because instanceof is false for null.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxDashboardDbDirectoryStatus)) {
            return false;
        }
        final AnfeIpcxDashboardDbDirectoryStatus other = (AnfeIpcxDashboardDbDirectoryStatus) obj;
        // Different cached hashes prove inequality; equal ones prove nothing.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Compares field by field in declaration order and stops at the first unequal pair. It
        // must cover the same fields as hashCode so that equal objects hash alike.
        if (!displayName.equals(other.displayName)) {
            return false;
        }
        if (!name.equals(other.name)) {
            return false;
        }
        if (!databaseType.equals(other.databaseType)) {
            return false;
        }
        if (!state.equals(other.state)) {
            return false;
        }
        if (!successfullSearches.equals(other.successfullSearches)) {
            return false;
        }
        if (!failedSearches.equals(other.failedSearches)) {
            return false;
        }
        if (!lastSearchFailed.equals(other.lastSearchFailed)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the store built with TO_STRING_INSTANCE, so the text shows the same keys and
        // values that serialization writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable builder with one PbOptional per field, all starting empty. build() may be called
     * repeatedly, each time giving a new status from the current values.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxDashboardDbDirectoryStatus source) {
            return new Builder(source);
        }

        /**
         * Reads each of the seven keys into a fresh builder and rejects a null store through
         * PbArguments.checkNotNull. A key that is missing, or whose parse gives an empty optional,
         * leaves that field empty instead of failing.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            {
                final PbOptional<String> value = store.getValue(Values.DISPLAY_NAME.getAddress());
                if (value.isPresent()) {
                    builder.setDisplayName(value.get());
                }
            }
            {
                // The parsers take the optional lookup result directly, so this block has no
                // presence check of its own before parsing. Only a present parse result is set.
                final PbOptional<CsObjectRecordName> value = CsObjectRecordName.fromString(store.getValue(Values.NAME.getAddress()));
                if (value.isPresent()) {
                    builder.setName(value.get());
                }
            }
            {
                final PbOptional<AnfeIpcxDatabaseType> value = AnfeIpcxDatabaseType.fromString(store.getValue(Values.DATABASE_TYPE.getAddress()));
                if (value.isPresent()) {
                    builder.setDatabaseType(value.get());
                }
            }
            {
                final PbOptional<AnfeIpcxDatabaseState> value = AnfeIpcxDatabaseState.fromString(store.getValue(Values.STATE.getAddress()));
                if (value.isPresent()) {
                    builder.setState(value.get());
                }
            }
            {
                // The int lookup result goes straight into PbIntUnsigned.fromInt, and only a
                // present result reaches the setter.
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.SUCCESSFULL_SEARCHES.getAddress()));
                if (value.isPresent()) {
                    builder.setSuccessfullSearches(value.get());
                }
            }
            {
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SEARCHES.getAddress()));
                if (value.isPresent()) {
                    builder.setFailedSearches(value.get());
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.LAST_SEARCH_FAILED.getAddress());
                if (value.isPresent()) {
                    builder.setLastSearchFailed(value.get());
                }
            }
            return builder;
        }

        private PbOptional<String> displayName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> name = PbOptional.empty();
        private PbOptional<AnfeIpcxDatabaseType> databaseType = PbOptional.empty();
        private PbOptional<AnfeIpcxDatabaseState> state = PbOptional.empty();
        private PbOptional<PbIntUnsigned> successfullSearches = PbOptional.empty();
        private PbOptional<PbIntUnsigned> failedSearches = PbOptional.empty();
        private PbOptional<Boolean> lastSearchFailed = PbOptional.empty();

        private Builder() {
        }

        /**
         * Copies the source's optional references, so the builder starts as an exact copy. Its
         * setters then replace those references without touching the source.
         */
        private Builder(AnfeIpcxDashboardDbDirectoryStatus source) {
            PbArguments.checkNotNull(source, "source");
            this.displayName = source.displayName;
            this.name = source.name;
            this.databaseType = source.databaseType;
            this.state = source.state;
            this.successfullSearches = source.successfullSearches;
            this.failedSearches = source.failedSearches;
            this.lastSearchFailed = source.lastSearchFailed;
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        /**
         * Setters that take an optional reject a null optional but accept PbOptional.empty(),
         * which is how a field is cleared again. Every setter returns this, so calls can be
         * chained.
         */
        public Builder setDisplayName(PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        /**
         * Setters that take a plain value wrap it with PbOptional.of and delegate to the
         * optional-taking setter.
         */
        public Builder setDisplayName(String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<CsObjectRecordName> getName() {
            return name;
        }

        public Builder setName(PbOptional<CsObjectRecordName> name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        public Builder setName(CsObjectRecordName name) {
            return setName(PbOptional.of(name));
        }

        public PbOptional<AnfeIpcxDatabaseType> getDatabaseType() {
            return databaseType;
        }

        public Builder setDatabaseType(PbOptional<AnfeIpcxDatabaseType> databaseType) {
            PbArguments.checkNotNull(databaseType, "databaseType");
            this.databaseType = databaseType;
            return this;
        }

        public Builder setDatabaseType(AnfeIpcxDatabaseType databaseType) {
            return setDatabaseType(PbOptional.of(databaseType));
        }

        public PbOptional<AnfeIpcxDatabaseState> getState() {
            return state;
        }

        public Builder setState(PbOptional<AnfeIpcxDatabaseState> state) {
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        public Builder setState(AnfeIpcxDatabaseState state) {
            return setState(PbOptional.of(state));
        }

        public PbOptional<PbIntUnsigned> getSuccessfullSearches() {
            return successfullSearches;
        }

        public Builder setSuccessfullSearches(PbOptional<PbIntUnsigned> successfullSearches) {
            PbArguments.checkNotNull(successfullSearches, "successfullSearches");
            this.successfullSearches = successfullSearches;
            return this;
        }

        public Builder setSuccessfullSearches(PbIntUnsigned successfullSearches) {
            return setSuccessfullSearches(PbOptional.of(successfullSearches));
        }

        public PbOptional<PbIntUnsigned> getFailedSearches() {
            return failedSearches;
        }

        public Builder setFailedSearches(PbOptional<PbIntUnsigned> failedSearches) {
            PbArguments.checkNotNull(failedSearches, "failedSearches");
            this.failedSearches = failedSearches;
            return this;
        }

        public Builder setFailedSearches(PbIntUnsigned failedSearches) {
            return setFailedSearches(PbOptional.of(failedSearches));
        }

        public PbOptional<Boolean> getLastSearchFailed() {
            return lastSearchFailed;
        }

        public Builder setLastSearchFailed(PbOptional<Boolean> lastSearchFailed) {
            PbArguments.checkNotNull(lastSearchFailed, "lastSearchFailed");
            this.lastSearchFailed = lastSearchFailed;
            return this;
        }

        public Builder setLastSearchFailed(Boolean lastSearchFailed) {
            return setLastSearchFailed(PbOptional.of(lastSearchFailed));
        }

        /**
         * Each call makes a new instance from the builder's current state, and the builder stays
         * usable afterwards.
         */
        public AnfeIpcxDashboardDbDirectoryStatus build() {
            return new AnfeIpcxDashboardDbDirectoryStatus(this);
        }
    }
}
