/*
 * Holds the database directory settings as an immutable value with a mutable Builder, converted to
 * and from a PbStore of string-keyed entries and the xzwo UsrdbOptions. The three names are
 * optional and stored only when present; the two marker characters are defaultable and stored only
 * when set, unless store is asked to include defaults, in which case the default character from
 * UsrdbOptions is written. Builder.restore reads each key listed in Values, parses markers as
 * one-character strings and keeps all other entries as unknownOptions for store to merge back.
 * xzwoUsrDirectoryName is the one setting not carried in the xzwo form.
 */
package de.galberex.anfe.config.db_directory;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usrdb.UsrdbOptions;

/**
 * Database Directory configuration options: the rewrite domains applied to the query and to the
 * result and the marker characters of column and JSON names.
 *
 * @see UsrdbOptions
 */
public final class DbDirectoryOptions {

    /**
     * Built from an empty builder: no names, both markers in the default state and no unknown
     * options, so store(false) on it writes no known key.
     */
    private static final DbDirectoryOptions DEFAULT_INSTANCE = new DbDirectoryOptions(Builder.newInstance());

    public static DbDirectoryOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DbDirectoryOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates the options for the given xzwo options; xzwoUsrDirectoryName is not part of the xzwo
     * options and is passed separately.
     */
    public static DbDirectoryOptions fromXzwo(final UsrdbOptions xzwoOptions,
            final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
        // The name argument must not be null: pass PbOptional.empty() for no name, since
        // setXzwoUsrDirectoryName checks it.
        return Builder.fromXzwo(xzwoOptions, xzwoUsrDirectoryName).build();
    }

    public static Character getMarkerColumnNameDefault() {
        // The default markers come from UsrdbOptions, so both sides share one source; store reads
        // them only when it has to write a marker that is still in the default state.
        return UsrdbOptions.getMarkerColumnNameDefault();
    }

    public static Character getMarkerJsonNameDefault() {
        return UsrdbOptions.getMarkerJsonNameDefault();
    }

    /**
     * None of these fields is ever null: the builder starts from empty or default values and each
     * setter checks its argument. hashCode and equals rely on this when they call methods on the
     * fields without null checks.
     */
    private final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName;
    private final PbOptional<CsObjectRecordName> rewriteDomainQueryName;
    private final PbOptional<CsObjectRecordName> rewriteDomainResultName;
    private final PbDefaultable<Character> markerColumnName;
    private final PbDefaultable<Character> markerJsonName;
    private final PbStore unknownOptions;

    /**
     * Cached hash code, computed lazily; zero means "not yet computed".
     */
    private int hash;

    private DbDirectoryOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Copies references. The builder's setters replace a field's reference rather than change
        // the object it points to, so later builder changes do not reach this instance.
        this.xzwoUsrDirectoryName = builder.xzwoUsrDirectoryName;
        this.rewriteDomainQueryName = builder.rewriteDomainQueryName;
        this.rewriteDomainResultName = builder.rewriteDomainResultName;
        this.markerColumnName = builder.markerColumnName;
        this.markerJsonName = builder.markerJsonName;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * The name of the xzwo user directory that refers to this directory, if any.
     */
    public PbOptional<CsObjectRecordName> getXzwoUsrDirectoryName() {
        return this.xzwoUsrDirectoryName;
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
     * Names are written only when present; with includeDefaults false, a defaultable setting is
     * written only if it was set. Unknown options are merged last.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each present name is written under its Values address; an absent name leaves no entry,
        // so restore gives it back as absent.
        if (this.xzwoUsrDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_USR_DIRECTORY_NAME.getAddress(), this.xzwoUsrDirectoryName.get());
        }
        if (this.rewriteDomainQueryName.isPresent()) {
            storeBuilder.setValue(Values.REWRITE_DOMAIN_QUERY_NAME.getAddress(), this.rewriteDomainQueryName.get());
        }
        if (this.rewriteDomainResultName.isPresent()) {
            storeBuilder.setValue(Values.REWRITE_DOMAIN_RESULT_NAME.getAddress(), this.rewriteDomainResultName.get());
        }
        // A set marker is always written; a default one only when includeDefaults is true, and
        // then as the UsrdbOptions default. Example: with markerColumnName set to '#',
        // store(false) and store(true) both write "#"; left default, store(false) writes no entry
        // and store(true) writes the default character as a one-character string.
        if (!this.markerColumnName.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.MARKER_COLUMN_NAME.getAddress(), String.valueOf(this.markerColumnName.orDefault(getMarkerColumnNameDefault())));
        }
        if (!this.markerJsonName.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.MARKER_JSON_NAME.getAddress(), String.valueOf(this.markerJsonName.orDefault(getMarkerJsonNameDefault())));
        }

        // For options made by restore, unknownOptions holds none of the Values addresses, so this
        // merge does not meet the entries written above.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * These options hold no private data.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        return store(includeDefaults);
    }

    /**
     * The returned builder does not contain xzwoUsrDirectoryName.
     */
    public UsrdbOptions.Builder toXzwoBuilder() {
        // Passes the markers as PbDefaultable values, not as resolved characters, and leaves out
        // xzwoUsrDirectoryName; pass getXzwoUsrDirectoryName() to fromXzwo to rebuild these
        // options.
        return UsrdbOptions.Builder.newInstance()
                .setRewriteDomainQueryName(this.rewriteDomainQueryName)
                .setRewriteDomainResultName(this.rewriteDomainResultName)
                .setMarkerColumnName(this.markerColumnName)
                .setMarkerJsonName(this.markerJsonName)
                .setUnknownOptions(this.unknownOptions);
    }

    public UsrdbOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached zero counts as not computed, so a combination whose hash is truly zero is
        // recomputed on every call. With all six field hashes zero the result is 31^6 = 887503681;
        // larger values wrap in int arithmetic.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.xzwoUsrDirectoryName.hashCode();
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
        if (this == obj) {
            return true;
        } else if (!(obj instanceof DbDirectoryOptions)) {
            return false;
        }

        final DbDirectoryOptions other = (DbDirectoryOptions) obj;

        // Fast reject only when both hashes are cached and differ; an uncomputed hash or equal
        // hashes fall through to the field checks.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.xzwoUsrDirectoryName.equals(other.xzwoUsrDirectoryName)) {
            return false;
        }

        if (!this.rewriteDomainQueryName.equals(other.rewriteDomainQueryName)) {
            return false;
        }

        if (!this.rewriteDomainResultName.equals(other.rewriteDomainResultName)) {
            return false;
        }

        if (!this.markerColumnName.equals(other.markerColumnName)) {
            return false;
        }

        if (!this.markerJsonName.equals(other.markerJsonName)) {
            return false;
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses store(false): absent names and markers still in the default state do not appear.
        return store(false).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final DbDirectoryOptions source) {
            // Copies all six fields, including xzwoUsrDirectoryName and the markers' default
            // state, so build on an unchanged copy gives an instance equal to the source.
            return new Builder(source);
        }

        /**
         * Missing or unparsable entries keep the builder defaults; everything not known here is kept
         * as unknown options.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts from the whole store and deletes every known address, leaving only entries
            // this class does not read. A known entry that fails to parse is deleted here too: a
            // marker stored as "ab" is removed, then rejected by characterFromString, so it is
            // lost and the default applies.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // An absent or unparsable name gives an empty optional, and the builder default, also
            // empty, stays in place.
            final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_USR_DIRECTORY_NAME.getAddress()));
            if (xzwoUsrDirectoryName.isPresent()) {
                builder.setXzwoUsrDirectoryName(xzwoUsrDirectoryName);
            }

            final PbOptional<CsObjectRecordName> rewriteDomainQueryName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_DOMAIN_QUERY_NAME.getAddress()));
            if (rewriteDomainQueryName.isPresent()) {
                builder.setRewriteDomainQueryName(rewriteDomainQueryName);
            }

            final PbOptional<CsObjectRecordName> rewriteDomainResultName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_DOMAIN_RESULT_NAME.getAddress()));
            if (rewriteDomainResultName.isPresent()) {
                builder.setRewriteDomainResultName(rewriteDomainResultName);
            }

            // For example "#" sets the marker to '#', while an absent value, "" or "##" leaves it
            // in the default state.
            final PbOptional<Character> markerColumnName = characterFromString(store.getValue(Values.MARKER_COLUMN_NAME.getAddress()));
            if (markerColumnName.isPresent()) {
                builder.setMarkerColumnName(markerColumnName.get());
            }

            final PbOptional<Character> markerJsonName = characterFromString(store.getValue(Values.MARKER_JSON_NAME.getAddress()));
            if (markerJsonName.isPresent()) {
                builder.setMarkerJsonName(markerJsonName.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * A marker is stored as a one-character string; anything else does not parse.
         */
        private static PbOptional<Character> characterFromString(final PbOptional<String> value) {
            // length counts UTF-16 units, so a character outside the Basic Multilingual Plane,
            // stored as two units, is rejected.
            if (value.isPresent() && value.get().length() == 1) {
                return PbOptional.of(Character.valueOf(value.get().charAt(0)));
            }
            return PbOptional.empty();
        }

        public static Builder fromXzwo(final UsrdbOptions xzwoOptions,
                final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
            PbArguments.checkNotNull(xzwoOptions, "xzwoOptions");

            // Starts from a fresh builder, so nothing outside the given arguments is carried over;
            // each setter rejects null.
            return Builder.newInstance()
                    .setXzwoUsrDirectoryName(xzwoUsrDirectoryName)
                    .setRewriteDomainQueryName(xzwoOptions.getRewriteDomainQueryName())
                    .setRewriteDomainResultName(xzwoOptions.getRewriteDomainResultName())
                    .setMarkerColumnName(xzwoOptions.getMarkerColumnName())
                    .setMarkerJsonName(xzwoOptions.getMarkerJsonName())
                    .setUnknownOptions(xzwoOptions.getUnknownOptions());
        }

        private PbOptional<CsObjectRecordName> xzwoUsrDirectoryName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> rewriteDomainQueryName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> rewriteDomainResultName = PbOptional.empty();
        /**
         * Markers start in the default state, not as the UsrdbOptions default character; store
         * looks up that character only when it has to write one.
         */
        private PbDefaultable<Character> markerColumnName = PbDefaultable.getDefault();
        private PbDefaultable<Character> markerJsonName = PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final DbDirectoryOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.xzwoUsrDirectoryName = source.xzwoUsrDirectoryName;
            this.rewriteDomainQueryName = source.rewriteDomainQueryName;
            this.rewriteDomainResultName = source.rewriteDomainResultName;
            this.markerColumnName = source.markerColumnName;
            this.markerJsonName = source.markerJsonName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getXzwoUsrDirectoryName() {
            return this.xzwoUsrDirectoryName;
        }

        public Builder setXzwoUsrDirectoryName(final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
            PbArguments.checkNotNull(xzwoUsrDirectoryName, "xzwoUsrDirectoryName");
            // The PbOptional overload is the one that stores; the CsObjectRecordName and String
            // overloads wrap their argument and delegate here.
            this.xzwoUsrDirectoryName = xzwoUsrDirectoryName;
            return this;
        }

        public Builder setXzwoUsrDirectoryName(final CsObjectRecordName xzwoUsrDirectoryName) {
            return setXzwoUsrDirectoryName(PbOptional.of(xzwoUsrDirectoryName));
        }

        public Builder setXzwoUsrDirectoryName(final String xzwoUsrDirectoryName) {
            // Conversion through CsObjectRecordName.newInstance happens before any field is
            // assigned, so if it fails the builder is left unchanged.
            return setXzwoUsrDirectoryName(CsObjectRecordName.newInstance(xzwoUsrDirectoryName));
        }

        public PbOptional<CsObjectRecordName> getRewriteDomainQueryName() {
            return this.rewriteDomainQueryName;
        }

        public Builder setRewriteDomainQueryName(final PbOptional<CsObjectRecordName> rewriteDomainQueryName) {
            PbArguments.checkNotNull(rewriteDomainQueryName, "rewriteDomainQueryName");
            this.rewriteDomainQueryName = rewriteDomainQueryName;
            return this;
        }

        public Builder setRewriteDomainQueryName(final CsObjectRecordName rewriteDomainQueryName) {
            return setRewriteDomainQueryName(PbOptional.of(rewriteDomainQueryName));
        }

        public Builder setRewriteDomainQueryName(final String rewriteDomainQueryName) {
            return setRewriteDomainQueryName(CsObjectRecordName.newInstance(rewriteDomainQueryName));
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

        public Builder setRewriteDomainResultName(final String rewriteDomainResultName) {
            return setRewriteDomainResultName(CsObjectRecordName.newInstance(rewriteDomainResultName));
        }

        public PbDefaultable<Character> getMarkerColumnName() {
            return this.markerColumnName;
        }

        public Builder setMarkerColumnName(final PbDefaultable<Character> markerColumnName) {
            PbArguments.checkNotNull(markerColumnName, "markerColumnName");
            // Takes the defaultable form directly, so passing PbDefaultable.getDefault() puts the
            // marker back into the builder's start state; the Character overload wraps its
            // argument with PbDefaultable.of.
            this.markerColumnName = markerColumnName;
            return this;
        }

        public Builder setMarkerColumnName(final Character markerColumnName) {
            return setMarkerColumnName(PbDefaultable.of(markerColumnName));
        }

        public PbDefaultable<Character> getMarkerJsonName() {
            return this.markerJsonName;
        }

        public Builder setMarkerJsonName(final PbDefaultable<Character> markerJsonName) {
            PbArguments.checkNotNull(markerJsonName, "markerJsonName");
            // Same rule as the column marker: a default PbDefaultable restores the start state,
            // and the Character overload wraps with PbDefaultable.of.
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
            // Replaces the whole unknown store; it is not merged with the previous one.
            this.unknownOptions = unknownOptions;
            return this;
        }

        public DbDirectoryOptions build() {
            // Each call makes a new instance with its own empty hash cache.
            return new DbDirectoryOptions(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        public UsrdbOptions toXzwo() {
            return build().toXzwo();
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance per call, so the value follows the current setter state
            // and changes when the builder is changed.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }
            // Two builders are equal when the options they would build are equal; a builder never
            // equals an options instance.
            return build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Restoring removes every address listed here from the unknown options.
     */
    public enum Values implements PbStoreField {

        /**
         * These strings are the store keys. Changing one makes restore miss entries written under
         * the old key; those then stay in unknownOptions and store writes them back beside the new
         * key.
         */
        XZWO_USR_DIRECTORY_NAME("xzwoUsrDirectoryName"),
        REWRITE_DOMAIN_QUERY_NAME("rewriteDomainQueryName"),
        REWRITE_DOMAIN_RESULT_NAME("rewriteDomainResultName"),
        MARKER_COLUMN_NAME("markerColumnName"),
        MARKER_JSON_NAME("markerJsonName");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // Each address is built once, when the enum constants are created, and reused by every
            // store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
