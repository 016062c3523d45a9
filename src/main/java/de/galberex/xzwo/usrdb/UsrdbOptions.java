/*
 * Holds the settings of a database-backed user directory as an immutable value that can be written
 * to and read back from a PbStore. A Builder collects two optional rewrite domain names, two
 * defaultable marker characters and a store of unrecognised entries. build() hands those field
 * values to a UsrdbOptions, and newBuilder() hands them back for editing. restore() reads the
 * known fields from a store and sets every other entry aside, and store() merges those entries
 * back after writing the known fields. Equality, hashing and the text form all derive from the
 * same five fields, and the builder's versions of them go through a freshly built instance.
 */
package de.galberex.xzwo.usrdb;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable options of a user directory backed by a database: the rewrite domains applied to
 * the query and to the result, and the marker characters that introduce a column name and a JSON
 * name in the query templates.
 */
public final class UsrdbOptions {

    /**
     * store() uses this as the fallback when the column marker was never set and defaults are
     * requested.
     */
    private static final Character MARKER_COLUMN_NAME_DEFAULT = Character.valueOf('$');

    private static final Character MARKER_JSON_NAME_DEFAULT = Character.valueOf('#');

    /**
     * Built from an empty builder, so it has no rewrite domains, both markers unset and an empty
     * unknown store.
     */
    private static final UsrdbOptions DEFAULT_INSTANCE = new UsrdbOptions(Builder.newInstance());

    public static UsrdbOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore followed by build, so absent values leave defaults in place.
     */
    public static UsrdbOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static Character getMarkerColumnNameDefault() {
        return MARKER_COLUMN_NAME_DEFAULT;
    }

    public static Character getMarkerJsonNameDefault() {
        return MARKER_JSON_NAME_DEFAULT;
    }

    /**
     * A marker is stored as a one-character text; an empty text carries no marker.
     */
    private static PbOptional<Character> characterFromString(final PbOptional<String> text) {
        // Both checks matter: an absent value and an empty text both give no marker. Only the
        // first character is taken, so a stored "ab" yields 'a'.
        if ( text.isPresent() && !text.get().isEmpty() ) {
            return PbOptional.of(Character.valueOf(text.get().charAt(0)));
        }
        return PbOptional.empty();
    }

    /**
     * The store addresses of the four scalar settings. restore() deletes each of them from the
     * copy that becomes the unknown options, so a constant added here is also kept out of that
     * copy.
     */
    public enum Values implements PbStoreField {
        REWRITE_DOMAIN_QUERY_NAME("rewriteDomainQueryName"),
        REWRITE_DOMAIN_RESULT_NAME("rewriteDomainResultName"),
        MARKER_COLUMN_NAME("markerColumnName"),
        MARKER_JSON_NAME("markerJsonName");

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
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        ;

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

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UsrdbOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts from a builder over the whole input store, so whatever is not deleted below
            // survives as unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // The known addresses are removed regardless of whether their values are usable. A
            // stored empty "markerColumnName", for example, is neither read as a marker nor kept
            // as unknown.
            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // The optional store value goes straight into fromString; when the result is empty,
            // the builder keeps its empty domain.
            final PbOptional<CsObjectRecordName> rewriteDomainQueryName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_DOMAIN_QUERY_NAME.getAddress()));
            if ( rewriteDomainQueryName.isPresent() ) {
                builder.setRewriteDomainQueryName(rewriteDomainQueryName.get());
            }

            final PbOptional<CsObjectRecordName> rewriteDomainResultName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_DOMAIN_RESULT_NAME.getAddress()));
            if ( rewriteDomainResultName.isPresent() ) {
                builder.setRewriteDomainResultName(rewriteDomainResultName.get());
            }

            // A stored "%" sets '%' as an explicitly set marker. An absent or empty text leaves
            // the marker unset, so a later store(false) omits it.
            final PbOptional<Character> markerColumnName = characterFromString(store.getValue(Values.MARKER_COLUMN_NAME.getAddress()));
            if ( markerColumnName.isPresent() ) {
                builder.setMarkerColumnName(markerColumnName.get());
            }

            final PbOptional<Character> markerJsonName = characterFromString(store.getValue(Values.MARKER_JSON_NAME.getAddress()));
            if ( markerJsonName.isPresent() ) {
                builder.setMarkerJsonName(markerJsonName.get());
            }

            // Set after the known fields so that the builder carries both the parsed settings and
            // the leftovers.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * The rewrite domains are plain optionals with nothing to fall back on. The markers are
         * defaultable, so store() can tell an explicitly set '$' from an unset marker.
         */
        private PbOptional<CsObjectRecordName> rewriteDomainQueryName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> rewriteDomainResultName = PbOptional.empty();
        private PbDefaultable<Character> markerColumnName = PbDefaultable.getDefault();
        private PbDefaultable<Character> markerJsonName = PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes over the source's field values. Setters replace fields rather than change them, so
         * editing this builder leaves the source as it was.
         */
        private Builder(final UsrdbOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.rewriteDomainQueryName = source.rewriteDomainQueryName;
            this.rewriteDomainResultName = source.rewriteDomainResultName;
            this.markerColumnName = source.markerColumnName;
            this.markerJsonName = source.markerJsonName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getRewriteDomainQueryName() {
            return this.rewriteDomainQueryName;
        }

        public Builder setRewriteDomainQueryName(final PbOptional<CsObjectRecordName> rewriteDomainQueryName) {
            PbArguments.checkNotNull(rewriteDomainQueryName, "rewriteDomainQueryName");
            this.rewriteDomainQueryName = rewriteDomainQueryName;
            return this;
        }

        /**
         * Always stores a present value; to clear the domain, pass PbOptional.empty() to the other
         * overload.
         */
        public Builder setRewriteDomainQueryName(final CsObjectRecordName rewriteDomainQueryName) {
            return setRewriteDomainQueryName(PbOptional.of(rewriteDomainQueryName));
        }

        public PbOptional<CsObjectRecordName> getRewriteDomainResultName() {
            return this.rewriteDomainResultName;
        }

        public Builder setRewriteDomainResultName(final PbOptional<CsObjectRecordName> rewriteDomainResultName) {
            PbArguments.checkNotNull(rewriteDomainResultName, "rewriteDomainResultName");
            this.rewriteDomainResultName = rewriteDomainResultName;
            return this;
        }

        public Builder setRewriteDomainResultName(final CsObjectRecordName rewriteDomainResultName) {
            return setRewriteDomainResultName(PbOptional.of(rewriteDomainResultName));
        }

        public PbDefaultable<Character> getMarkerColumnName() {
            return this.markerColumnName;
        }

        public Builder setMarkerColumnName(final PbDefaultable<Character> markerColumnName) {
            PbArguments.checkNotNull(markerColumnName, "markerColumnName");
            this.markerColumnName = markerColumnName;
            return this;
        }

        /**
         * Marks the marker as explicitly set even when it equals the default, so store(false)
         * still writes it.
         */
        public Builder setMarkerColumnName(final Character markerColumnName) {
            return setMarkerColumnName(PbDefaultable.of(markerColumnName));
        }

        public PbDefaultable<Character> getMarkerJsonName() {
            return this.markerJsonName;
        }

        public Builder setMarkerJsonName(final PbDefaultable<Character> markerJsonName) {
            PbArguments.checkNotNull(markerJsonName, "markerJsonName");
            this.markerJsonName = markerJsonName;
            return this;
        }

        public Builder setMarkerJsonName(final Character markerJsonName) {
            return setMarkerJsonName(PbDefaultable.of(markerJsonName));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public UsrdbOptions build() {
            return new UsrdbOptions(this);
        }

        /**
         * Builds a snapshot first, so the result reflects the builder's state at the time of this
         * call.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Compares snapshots, so two builders are equal while they hold equal field values.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbOptional<CsObjectRecordName> rewriteDomainQueryName;
    private final PbOptional<CsObjectRecordName> rewriteDomainResultName;
    private final PbDefaultable<Character> markerColumnName;
    private final PbDefaultable<Character> markerJsonName;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    private UsrdbOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.rewriteDomainQueryName = builder.rewriteDomainQueryName;
        this.rewriteDomainResultName = builder.rewriteDomainResultName;
        this.markerColumnName = builder.markerColumnName;
        this.markerJsonName = builder.markerJsonName;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getRewriteDomainQueryName() {
        return this.rewriteDomainQueryName;
    }

    public PbOptional<CsObjectRecordName> getRewriteDomainResultName() {
        return this.rewriteDomainResultName;
    }

    public PbDefaultable<Character> getMarkerColumnName() {
        return this.markerColumnName;
    }

    public PbDefaultable<Character> getMarkerJsonName() {
        return this.markerJsonName;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set.
     * Private data (secrets) is written only with includePrivateData.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Rewrite domains have no default, so each is written only when present, whatever
        // includeDefaults says.
        if ( this.rewriteDomainQueryName.isPresent() ) {
            storeBuilder.setValue(Values.REWRITE_DOMAIN_QUERY_NAME.getAddress(), this.rewriteDomainQueryName.get().toString());
        }

        if ( this.rewriteDomainResultName.isPresent() ) {
            storeBuilder.setValue(Values.REWRITE_DOMAIN_RESULT_NAME.getAddress(), this.rewriteDomainResultName.get().toString());
        }

        // The marker is written when it was set explicitly or when includeDefaults is true.
        // orDefault is given the '$' constant as its fallback for an unset marker.
        if ( ( !this.markerColumnName.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.MARKER_COLUMN_NAME.getAddress(), this.markerColumnName.orDefault(getMarkerColumnNameDefault()).toString());
        }

        if ( ( !this.markerJsonName.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.MARKER_JSON_NAME.getAddress(), this.markerJsonName.orDefault(getMarkerJsonNameDefault()).toString());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Convenience overload that leaves private data out.
     */
    public PbStore store(final boolean includeDefaults) {
        return store(includeDefaults, false);
    }

    /**
     * Starting point for a modified copy; this instance stays unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // The hash is computed on first use and then cached. A computed value of exactly 0 looks
        // uncached, so it is recomputed on each call.
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            // Each field is folded in as 31 * result + its hash. With all five field hashes 0, the
            // result would be 31^5 = 28629151.
            result = prime * result + this.rewriteDomainQueryName.hashCode();
            result = prime * result + this.rewriteDomainResultName.hashCode();
            result = prime * result + this.markerColumnName.hashCode();
            result = prime * result + this.markerJsonName.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( !(obj instanceof UsrdbOptions) ) {
            return false;
        }
        final UsrdbOptions other = (UsrdbOptions) obj;
        // When both hashes are cached and differ, the objects cannot be equal, so the field
        // comparison is skipped. A zero means not yet cached and disables this shortcut.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.rewriteDomainQueryName.equals(other.rewriteDomainQueryName) ) {
            return false;
        }
        if ( !this.rewriteDomainResultName.equals(other.rewriteDomainResultName) ) {
            return false;
        }
        if ( !this.markerColumnName.equals(other.markerColumnName) ) {
            return false;
        }
        if ( !this.markerJsonName.equals(other.markerJsonName) ) {
            return false;
        }
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false, false).toString();
    }
}
