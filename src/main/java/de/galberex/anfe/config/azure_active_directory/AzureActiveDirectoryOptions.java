/*
 * Holds the Azure Active Directory settings as an immutable value with a mutable Builder, and
 * converts them to and from two other forms: a PbStore of string-keyed entries and the xzwo
 * UsraadOptions. Every instance is made by Builder.build, which copies the builder's fields, so
 * restore, fromXzwo, copyOf and the setters all end there. The store keys come from the Values
 * enum; restore reads each known key and keeps every other entry as unknownOptions, which store
 * merges back in. Only xzwoUsrDirectoryName stays outside the xzwo form and must be carried beside
 * it.
 */
package de.galberex.anfe.config.azure_active_directory;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usraad.UsraadOptions;

/**
 * Azure Active Directory configuration options: the Microsoft Graph client the directory queries
 * through and the rewrite tables applied to the query and to the result.
 *
 * @see UsraadOptions
 */
public final class AzureActiveDirectoryOptions {

    /**
     * Built from an empty builder, so every name is absent and unknownOptions is the empty store;
     * restore and fromXzwo start from these same builder defaults.
     */
    private static final AzureActiveDirectoryOptions DEFAULT_INSTANCE = new AzureActiveDirectoryOptions(Builder.newInstance());

    public static AzureActiveDirectoryOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; a missing or unparsable name stays absent.
     */
    public static AzureActiveDirectoryOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates the options for the given xzwo options; xzwoUsrDirectoryName is not part of the xzwo
     * options and is passed separately.
     */
    public static AzureActiveDirectoryOptions fromXzwo(final UsraadOptions xzwoOptions,
            final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
        // The name argument must not be null: pass PbOptional.empty() for no name, since
        // setXzwoUsrDirectoryName checks it.
        return Builder.fromXzwo(xzwoOptions, xzwoUsrDirectoryName).build();
    }

    /**
     * None of these fields is ever null: the builder starts from empty values and each setter
     * checks its argument. hashCode and equals rely on this when they call methods on the fields
     * without null checks.
     */
    private final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName;
    private final PbOptional<CsObjectRecordName> msGraphClientName;
    private final PbOptional<CsObjectRecordName> rewriteTableQueryName;
    private final PbOptional<CsObjectRecordName> rewriteTableResultName;
    private final PbStore unknownOptions;

    /**
     * Cached hash code, computed lazily; zero means "not yet computed".
     */
    private int hash;

    private AzureActiveDirectoryOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Copies references. The builder's setters replace a field's reference rather than change
        // the object it points to, so later builder changes do not reach this instance.
        this.xzwoUsrDirectoryName = builder.xzwoUsrDirectoryName;
        this.msGraphClientName = builder.msGraphClientName;
        this.rewriteTableQueryName = builder.rewriteTableQueryName;
        this.rewriteTableResultName = builder.rewriteTableResultName;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * The name of the xzwo user directory that refers to this directory, if any.
     */
    public PbOptional<CsObjectRecordName> getXzwoUsrDirectoryName() {
        return this.xzwoUsrDirectoryName;
    }

    public PbOptional<CsObjectRecordName> getMsGraphClientName() {
        return this.msGraphClientName;
    }

    public PbOptional<CsObjectRecordName> getRewriteTableQueryName() {
        return this.rewriteTableQueryName;
    }

    public PbOptional<CsObjectRecordName> getRewriteTableResultName() {
        return this.rewriteTableResultName;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Names are written only when present; with includeDefaults false, a defaultable setting is
     * written only if it was set. Unknown options are merged last.
     */
    public PbStore store(final boolean includeDefaults) {
        // Each present name is written under its Values address; an absent name leaves no entry,
        // so restore gives it back as absent.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.xzwoUsrDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_USR_DIRECTORY_NAME.getAddress(), this.xzwoUsrDirectoryName.get());
        }
        if (this.msGraphClientName.isPresent()) {
            storeBuilder.setValue(Values.MS_GRAPH_CLIENT_NAME.getAddress(), this.msGraphClientName.get());
        }
        if (this.rewriteTableQueryName.isPresent()) {
            storeBuilder.setValue(Values.REWRITE_TABLE_QUERY.getAddress(), this.rewriteTableQueryName.get());
        }
        if (this.rewriteTableResultName.isPresent()) {
            storeBuilder.setValue(Values.REWRITE_TABLE_RESULT.getAddress(), this.rewriteTableResultName.get());
        }

        // For options made by restore, unknownOptions holds none of the Values addresses, so this
        // merge does not meet the names written above.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * The returned builder does not contain xzwoUsrDirectoryName.
     */
    public UsraadOptions.Builder toXzwoBuilder() {
        // To rebuild these options from the result, pass getXzwoUsrDirectoryName() to fromXzwo
        // beside it.
        return UsraadOptions.Builder.newInstance()
                .setMsgraphClientName(this.msGraphClientName)
                .setRewriteTableQueryName(this.rewriteTableQueryName)
                .setRewriteTableResultName(this.rewriteTableResultName)
                .setUnknownOptions(this.unknownOptions);
    }

    public UsraadOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached zero counts as not computed, so a combination whose hash is truly zero is
        // recomputed on every call. With all five field hashes zero the result is 31^5 = 28629151;
        // larger values wrap in int arithmetic.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.xzwoUsrDirectoryName.hashCode();
            result = prime * result + this.msGraphClientName.hashCode();
            result = prime * result + this.rewriteTableQueryName.hashCode();
            result = prime * result + this.rewriteTableResultName.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AzureActiveDirectoryOptions)) {
            return false;
        }

        final AzureActiveDirectoryOptions other = (AzureActiveDirectoryOptions) obj;

        // Fast reject only when both hashes are cached and differ; an uncomputed hash or equal
        // hashes fall through to the field checks.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.xzwoUsrDirectoryName.equals(other.xzwoUsrDirectoryName)) {
            return false;
        }

        if (!this.msGraphClientName.equals(other.msGraphClientName)) {
            return false;
        }

        if (!this.rewriteTableQueryName.equals(other.rewriteTableQueryName)) {
            return false;
        }

        if (!this.rewriteTableResultName.equals(other.rewriteTableResultName)) {
            return false;
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so only present names and unknown options appear.
        return store(false).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AzureActiveDirectoryOptions source) {
            // Copies all five fields, including xzwoUsrDirectoryName and unknownOptions, so build
            // on an unchanged copy gives an instance equal to the source.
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
            // this class does not read. A known entry that fails to parse is deleted here too, so
            // it is dropped entirely instead of being kept as unknown.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // An absent or unparsable value gives an empty optional, and the builder default, also
            // empty, stays in place.
            final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_USR_DIRECTORY_NAME.getAddress()));
            if (xzwoUsrDirectoryName.isPresent()) {
                builder.setXzwoUsrDirectoryName(xzwoUsrDirectoryName);
            }

            final PbOptional<CsObjectRecordName> msGraphClientName = CsObjectRecordName.fromString(store.getValue(Values.MS_GRAPH_CLIENT_NAME.getAddress()));
            if (msGraphClientName.isPresent()) {
                builder.setMsGraphClientName(msGraphClientName);
            }

            final PbOptional<CsObjectRecordName> rewriteTableQueryName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_TABLE_QUERY.getAddress()));
            if (rewriteTableQueryName.isPresent()) {
                builder.setRewriteTableQueryName(rewriteTableQueryName);
            }

            final PbOptional<CsObjectRecordName> rewriteTableResultName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_TABLE_RESULT.getAddress()));
            if (rewriteTableResultName.isPresent()) {
                builder.setRewriteTableResultName(rewriteTableResultName);
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        public static Builder fromXzwo(final UsraadOptions xzwoOptions,
                final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
            PbArguments.checkNotNull(xzwoOptions, "xzwoOptions");

            // Starts from a fresh builder, so nothing outside the given arguments is carried over;
            // each setter rejects null.
            return Builder.newInstance()
                    .setXzwoUsrDirectoryName(xzwoUsrDirectoryName)
                    .setMsGraphClientName(xzwoOptions.getMsgraphClientName())
                    .setRewriteTableQueryName(xzwoOptions.getRewriteTableQueryName())
                    .setRewriteTableResultName(xzwoOptions.getRewriteTableResultName())
                    .setUnknownOptions(xzwoOptions.getUnknownOptions());
        }

        /**
         * Start values for newInstance and so for getDefaultInstance and restore.
         */
        private PbOptional<CsObjectRecordName> xzwoUsrDirectoryName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> msGraphClientName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> rewriteTableQueryName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> rewriteTableResultName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final AzureActiveDirectoryOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.xzwoUsrDirectoryName = source.xzwoUsrDirectoryName;
            this.msGraphClientName = source.msGraphClientName;
            this.rewriteTableQueryName = source.rewriteTableQueryName;
            this.rewriteTableResultName = source.rewriteTableResultName;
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

        public PbOptional<CsObjectRecordName> getMsGraphClientName() {
            return this.msGraphClientName;
        }

        public Builder setMsGraphClientName(final PbOptional<CsObjectRecordName> msGraphClientName) {
            PbArguments.checkNotNull(msGraphClientName, "msGraphClientName");
            this.msGraphClientName = msGraphClientName;
            return this;
        }

        public Builder setMsGraphClientName(final CsObjectRecordName msGraphClientName) {
            return setMsGraphClientName(PbOptional.of(msGraphClientName));
        }

        public Builder setMsGraphClientName(final String msGraphClientName) {
            return setMsGraphClientName(CsObjectRecordName.newInstance(msGraphClientName));
        }

        public PbOptional<CsObjectRecordName> getRewriteTableQueryName() {
            return this.rewriteTableQueryName;
        }

        public Builder setRewriteTableQueryName(final PbOptional<CsObjectRecordName> rewriteTableQueryName) {
            PbArguments.checkNotNull(rewriteTableQueryName, "rewriteTableQueryName");
            this.rewriteTableQueryName = rewriteTableQueryName;
            return this;
        }

        public Builder setRewriteTableQueryName(final CsObjectRecordName rewriteTableQueryName) {
            return setRewriteTableQueryName(PbOptional.of(rewriteTableQueryName));
        }

        public Builder setRewriteTableQueryName(final String rewriteTableQueryName) {
            return setRewriteTableQueryName(CsObjectRecordName.newInstance(rewriteTableQueryName));
        }

        public PbOptional<CsObjectRecordName> getRewriteTableResultName() {
            return this.rewriteTableResultName;
        }

        public Builder setRewriteTableResultName(final PbOptional<CsObjectRecordName> rewriteTableResultName) {
            PbArguments.checkNotNull(rewriteTableResultName, "rewriteTableResultName");
            this.rewriteTableResultName = rewriteTableResultName;
            return this;
        }

        public Builder setRewriteTableResultName(final CsObjectRecordName rewriteTableResultName) {
            return setRewriteTableResultName(PbOptional.of(rewriteTableResultName));
        }

        public Builder setRewriteTableResultName(final String rewriteTableResultName) {
            return setRewriteTableResultName(CsObjectRecordName.newInstance(rewriteTableResultName));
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

        public AzureActiveDirectoryOptions build() {
            // Each call makes a new instance with its own empty hash cache.
            return new AzureActiveDirectoryOptions(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        public UsraadOptions toXzwo() {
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
        MS_GRAPH_CLIENT_NAME("msGraphClientName"),
        REWRITE_TABLE_QUERY("rewriteTableQueryName"),
        REWRITE_TABLE_RESULT("rewriteTableResultName");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
