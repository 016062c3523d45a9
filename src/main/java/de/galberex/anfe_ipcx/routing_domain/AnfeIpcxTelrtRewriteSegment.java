package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * A segment of a TELRT rewrite: an optional prefix, a part captured from a source and trimmed, and an optional suffix.
 */
public class AnfeIpcxTelrtRewriteSegment {
    /**
     * Built from an empty builder, so every field of the default instance is absent.
     */
    private static final AnfeIpcxTelrtRewriteSegment DEFAULT_INSTANCE = new AnfeIpcxTelrtRewriteSegment(Builder.newInstance());

    private final PbOptional<String> prefix;

    private final PbOptional<AnfeIpcxTelrtRewriteCaptureSource> source;

    private final PbOptional<PbIntUnsigned> matchedPart;

    private final PbOptional<PbIntUnsigned> delLeading;

    private final PbOptional<PbIntUnsigned> delTrailing;

    private final PbOptional<PbIntUnsigned> keepLeading;

    private final PbOptional<PbIntUnsigned> keepTrailing;

    private final PbOptional<String> suffix;

    /**
     * Lazily cached hash code; zero means not yet computed.
     */
    private int hash;

    public static AnfeIpcxTelrtRewriteSegment getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads back what store() writes; entries missing from the store stay absent.
     */
    public static AnfeIpcxTelrtRewriteSegment restore(final PbStore storeArg) {
        return Builder.restore(storeArg).build();
    }

    /**
     * Copies the builder's current optionals; later builder changes do not affect this instance.
     */
    public AnfeIpcxTelrtRewriteSegment(final Builder builderArg) {
        PbArguments.checkNotNull(builderArg, "builder");

        prefix = builderArg.prefix;
        source = builderArg.source;
        matchedPart = builderArg.matchedPart;
        delLeading = builderArg.delLeading;
        delTrailing = builderArg.delTrailing;
        keepLeading = builderArg.keepLeading;
        keepTrailing = builderArg.keepTrailing;
        suffix = builderArg.suffix;
    }

    /**
     * The part of the E.164 number placed in front of the match from the source.
     *
     * @return The part of the E.164 number placed in front of the match from the source
     */
    public PbOptional<String> getPrefix() {
        return prefix;
    }

    /**
     * Where the match should be captured from.
     *
     * @return Where the match should be captured from
     */
    public PbOptional<AnfeIpcxTelrtRewriteCaptureSource> getSource() {
        return source;
    }

    /**
     * The part of the E.164 number taken from the source.
     *
     * @return The part of the E.164 number taken from the source
     */
    public PbOptional<PbIntUnsigned> getMatchedPart() {
        return matchedPart;
    }

    /**
     * How many characters are to be removed from the leading part of the matched sub.
     *
     * @return How many characters are to be removed from the leading part of the matched sub
     */
    public PbOptional<PbIntUnsigned> getDelLeading() {
        return delLeading;
    }

    /**
     * How many characters are to be removed from the trailing part of the matched sub.
     *
     * @return How many characters are to be removed from the trailing part of the matched sub
     */
    public PbOptional<PbIntUnsigned> getDelTrailing() {
        return delTrailing;
    }

    /**
     * How many characters are to be retained from the leading part of the matched sub.
     *
     * @return How many characters are to be retained from the leading part of the matched sub
     */
    public PbOptional<PbIntUnsigned> getKeepLeading() {
        return keepLeading;
    }

    /**
     * How many characters are to be retained from the trailing part of the matched sub.
     *
     * @return How many characters are to be retained from the trailing part of the matched sub
     */
    public PbOptional<PbIntUnsigned> getKeepTrailing() {
        return keepTrailing;
    }

    /**
     * The part of the E.164 number placed after of the match from the source.
     *
     * @return The part of the E.164 number placed after of the match from the source
     */
    public PbOptional<String> getSuffix() {
        return suffix;
    }

    /**
     * Only present fields are written, so absent and empty round-trip through restore(). The
     * source is stored by its stored name, not its constant name, and the counts as plain ints.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (prefix.isPresent()) {
            storeBuilder.setValue(Values.PREFIX.getAddress(), prefix.get());
        }

        if (source.isPresent()) {
            storeBuilder.setValue(Values.SOURCE.getAddress(), source.get().toString());
        }

        if (matchedPart.isPresent()) {
            storeBuilder.setValueInt(Values.MATCHED_PART.getAddress(), matchedPart.get().intValue());
        }

        if (delLeading.isPresent()) {
            storeBuilder.setValueInt(Values.DEL_LEADING.getAddress(), delLeading.get().intValue());
        }

        if (delTrailing.isPresent()) {
            storeBuilder.setValueInt(Values.DEL_TRAILING.getAddress(), delTrailing.get().intValue());
        }

        if (keepLeading.isPresent()) {
            storeBuilder.setValueInt(Values.KEEP_LEADING.getAddress(), keepLeading.get().intValue());
        }

        if (keepTrailing.isPresent()) {
            storeBuilder.setValueInt(Values.KEEP_TRAILING.getAddress(), keepTrailing.get().intValue());
        }

        if (suffix.isPresent()) {
            storeBuilder.setValue(Values.SUFFIX.getAddress(), suffix.get());
        }

        return storeBuilder.build();
    }

    /**
     * Creates a new builder whose fields are prefilled with the values of this instance.
     *
     * @return The newly created builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The cache is written without synchronisation; concurrent callers may each compute it, but
     * the result is the same because all fields are final.
     */
    @Override
    public int hashCode() {
        // Return the immutable hash code if already calculated
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;

            // Fields are folded in declaration order with multiplier 31; every field used by
            // equals() must also feed into this hash.
            result = prime * result + prefix.hashCode();

            result = prime * result + source.hashCode();

            result = prime * result + matchedPart.hashCode();

            result = prime * result + delLeading.hashCode();

            result = prime * result + delTrailing.hashCode();

            result = prime * result + keepLeading.hashCode();

            result = prime * result + keepTrailing.hashCode();

            result = prime * result + suffix.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object objArg) {
        if (this == objArg) {
            return true;
        } else if (!(objArg instanceof AnfeIpcxTelrtRewriteSegment)) {
            return false;
        }

        // Differing cached hashes prove different content; otherwise every field is compared.
        final AnfeIpcxTelrtRewriteSegment other = (AnfeIpcxTelrtRewriteSegment) objArg;

        // Quit if the instances hold two different immutable hash codes
        // (indicates different content with high certainty)
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!prefix.equals(other.prefix)) {
            return false;
        }

        if (!source.equals(other.source)) {
            return false;
        }

        if (!matchedPart.equals(other.matchedPart)) {
            return false;
        }

        if (!delLeading.equals(other.delLeading)) {
            return false;
        }

        if (!delTrailing.equals(other.delTrailing)) {
            return false;
        }

        if (!keepLeading.equals(other.keepLeading)) {
            return false;
        }

        if (!keepTrailing.equals(other.keepTrailing)) {
            return false;
        }

        if (!suffix.equals(other.suffix)) {
            return false;
        }

        return true;
    }

    /**
     * The text form is the store form, so only present fields appear in it.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxTelrtRewriteSegment sourceArg) {
            return new Builder(sourceArg);
        }

        /**
         * Each field is set only when present in the store, so missing entries leave the builder's
         * empty defaults in place.
         */
        public static Builder restore(final PbStore storeArg) {
            PbArguments.checkNotNull(storeArg, "store");

            final Builder builder = newInstance();

            final PbOptional<String> prefix = storeArg.getValue(Values.PREFIX.getAddress());

            if (prefix.isPresent()) {
                builder.setPrefix(prefix.get());
            }

            // An unknown source name gives an empty result and leaves the source unset, so a bad
            // name is dropped without an error.
            final PbOptional<AnfeIpcxTelrtRewriteCaptureSource> source = AnfeIpcxTelrtRewriteCaptureSource.fromString(storeArg.getValue(Values.SOURCE.getAddress()));

            if (source.isPresent()) {
                builder.setSource(source.get());
            }

            // The stored int is turned back into an unsigned value; an absent entry or a value
            // that fromInt() turns down leaves the field unset.
            final PbOptional<PbIntUnsigned> matchedPart = PbIntUnsigned.fromInt(storeArg.getValueInt(Values.MATCHED_PART.getAddress()));

            if (matchedPart.isPresent()) {
                builder.setMatchedPart(matchedPart.get());
            }

            final PbOptional<PbIntUnsigned> delLeading = PbIntUnsigned.fromInt(storeArg.getValueInt(Values.DEL_LEADING.getAddress()));

            if (delLeading.isPresent()) {
                builder.setDelLeading(delLeading.get());
            }

            final PbOptional<PbIntUnsigned> delTrailing = PbIntUnsigned.fromInt(storeArg.getValueInt(Values.DEL_TRAILING.getAddress()));

            if (delTrailing.isPresent()) {
                builder.setDelTrailing(delTrailing.get());
            }

            final PbOptional<PbIntUnsigned> keepLeading = PbIntUnsigned.fromInt(storeArg.getValueInt(Values.KEEP_LEADING.getAddress()));

            if (keepLeading.isPresent()) {
                builder.setKeepLeading(keepLeading.get());
            }

            final PbOptional<PbIntUnsigned> keepTrailing = PbIntUnsigned.fromInt(storeArg.getValueInt(Values.KEEP_TRAILING.getAddress()));

            if (keepTrailing.isPresent()) {
                builder.setKeepTrailing(keepTrailing.get());
            }

            final PbOptional<String> suffix = storeArg.getValue(Values.SUFFIX.getAddress());

            if (suffix.isPresent()) {
                builder.setSuffix(suffix.get());
            }

            return builder;
        }

        private PbOptional<String> prefix = PbOptional.empty();

        private PbOptional<AnfeIpcxTelrtRewriteCaptureSource> source = PbOptional.empty();

        private PbOptional<PbIntUnsigned> matchedPart = PbOptional.empty();

        private PbOptional<PbIntUnsigned> delLeading = PbOptional.empty();

        private PbOptional<PbIntUnsigned> delTrailing = PbOptional.empty();

        private PbOptional<PbIntUnsigned> keepLeading = PbOptional.empty();

        private PbOptional<PbIntUnsigned> keepTrailing = PbOptional.empty();

        private PbOptional<String> suffix = PbOptional.empty();

        private Builder() {
        }

        /**
         * Shares the source's optionals; setters replace them rather than changing them, so the
         * source instance stays unchanged.
         */
        private Builder(final AnfeIpcxTelrtRewriteSegment sourceArg) {
            PbArguments.checkNotNull(sourceArg, "source");

            prefix = sourceArg.prefix;
            source = sourceArg.source;
            matchedPart = sourceArg.matchedPart;
            delLeading = sourceArg.delLeading;
            delTrailing = sourceArg.delTrailing;
            keepLeading = sourceArg.keepLeading;
            keepTrailing = sourceArg.keepTrailing;
            suffix = sourceArg.suffix;
        }

        /**
         * The part of the E.164 number placed in front of the match from the source.
         *
         * @return The part of the E.164 number placed in front of the match from the source
         */
        public PbOptional<String> getPrefix() {
            return prefix;
        }

        /**
         * Sets the value of the given field.
         *
         * @param prefixArg
         *            The optional new field value
         * @return This builder for chaining
         * @see #getPrefix()
         */
        public Builder setPrefix(final PbOptional<String> prefixArg) {
            PbArguments.checkNotNull(prefixArg, "prefix");

            prefix = prefixArg;
            return this;
        }

        /**
         * Wraps the value as present; to clear the prefix, pass an empty optional to the other
         * overload.
         */
        public Builder setPrefix(final String prefixArg) {
            return setPrefix(PbOptional.of(prefixArg));
        }

        /**
         * Where the match should be captured from.
         *
         * @return Where the match should be captured from
         */
        public PbOptional<AnfeIpcxTelrtRewriteCaptureSource> getSource() {
            return source;
        }

        /**
         * Sets the value of the given field.
         *
         * @param sourceArg
         *            The optional new field value
         * @return This builder for chaining
         * @see #getSource()
         */
        public Builder setSource(final PbOptional<AnfeIpcxTelrtRewriteCaptureSource> sourceArg) {
            PbArguments.checkNotNull(sourceArg, "source");

            source = sourceArg;
            return this;
        }

        public Builder setSource(final AnfeIpcxTelrtRewriteCaptureSource sourceArg) {
            return setSource(PbOptional.of(sourceArg));
        }

        /**
         * The part of the E.164 number taken from the source.
         *
         * @return The part of the E.164 number taken from the source
         */
        public PbOptional<PbIntUnsigned> getMatchedPart() {
            return matchedPart;
        }

        /**
         * Sets the value of the given field.
         *
         * @param matchedPartArg
         *            The optional new field value
         * @return This builder for chaining
         * @see #getMatchedPart()
         */
        public Builder setMatchedPart(final PbOptional<PbIntUnsigned> matchedPartArg) {
            PbArguments.checkNotNull(matchedPartArg, "matchedPart");

            matchedPart = matchedPartArg;
            return this;
        }

        public Builder setMatchedPart(final PbIntUnsigned matchedPartArg) {
            return setMatchedPart(PbOptional.of(matchedPartArg));
        }

        /**
         * How many characters are to be removed from the leading part of the matched sub.
         *
         * @return How many characters are to be removed from the leading part of the matched sub
         */
        public PbOptional<PbIntUnsigned> getDelLeading() {
            return delLeading;
        }

        /**
         * Sets the value of the given field.
         *
         * @param delLeadingArg
         *            The optional new field value
         * @return This builder for chaining
         * @see #getDelLeading()
         */
        public Builder setDelLeading(final PbOptional<PbIntUnsigned> delLeadingArg) {
            PbArguments.checkNotNull(delLeadingArg, "delLeading");

            delLeading = delLeadingArg;
            return this;
        }

        public Builder setDelLeading(final PbIntUnsigned delLeadingArg) {
            return setDelLeading(PbOptional.of(delLeadingArg));
        }

        /**
         * How many characters are to be removed from the trailing part of the matched sub.
         *
         * @return How many characters are to be removed from the trailing part of the matched sub
         */
        public PbOptional<PbIntUnsigned> getDelTrailing() {
            return delTrailing;
        }

        /**
         * Sets the value of the given field.
         *
         * @param delTrailingArg
         *            The optional new field value
         * @return This builder for chaining
         * @see #getDelTrailing()
         */
        public Builder setDelTrailing(final PbOptional<PbIntUnsigned> delTrailingArg) {
            PbArguments.checkNotNull(delTrailingArg, "delTrailing");

            delTrailing = delTrailingArg;
            return this;
        }

        public Builder setDelTrailing(final PbIntUnsigned delTrailingArg) {
            return setDelTrailing(PbOptional.of(delTrailingArg));
        }

        /**
         * How many characters are to be retained from the leading part of the matched sub.
         *
         * @return How many characters are to be retained from the leading part of the matched sub
         */
        public PbOptional<PbIntUnsigned> getKeepLeading() {
            return keepLeading;
        }

        /**
         * Sets the value of the given field.
         *
         * @param keepLeadingArg
         *            The optional new field value
         * @return This builder for chaining
         * @see #getKeepLeading()
         */
        public Builder setKeepLeading(final PbOptional<PbIntUnsigned> keepLeadingArg) {
            PbArguments.checkNotNull(keepLeadingArg, "keepLeading");

            keepLeading = keepLeadingArg;
            return this;
        }

        public Builder setKeepLeading(final PbIntUnsigned keepLeadingArg) {
            return setKeepLeading(PbOptional.of(keepLeadingArg));
        }

        /**
         * How many characters are to be retained from the trailing part of the matched sub.
         *
         * @return How many characters are to be retained from the trailing part of the matched sub
         */
        public PbOptional<PbIntUnsigned> getKeepTrailing() {
            return keepTrailing;
        }

        /**
         * Sets the value of the given field.
         *
         * @param keepTrailingArg
         *            The optional new field value
         * @return This builder for chaining
         * @see #getKeepTrailing()
         */
        public Builder setKeepTrailing(final PbOptional<PbIntUnsigned> keepTrailingArg) {
            PbArguments.checkNotNull(keepTrailingArg, "keepTrailing");

            keepTrailing = keepTrailingArg;
            return this;
        }

        public Builder setKeepTrailing(final PbIntUnsigned keepTrailingArg) {
            return setKeepTrailing(PbOptional.of(keepTrailingArg));
        }

        /**
         * The part of the E.164 number placed after of the match from the source.
         *
         * @return The part of the E.164 number placed after of the match from the source
         */
        public PbOptional<String> getSuffix() {
            return suffix;
        }

        /**
         * Sets the value of the given field.
         *
         * @param suffixArg
         *            The optional new field value
         * @return This builder for chaining
         * @see #getSuffix()
         */
        public Builder setSuffix(final PbOptional<String> suffixArg) {
            PbArguments.checkNotNull(suffixArg, "suffix");

            suffix = suffixArg;
            return this;
        }

        public Builder setSuffix(final String suffixArg) {
            return setSuffix(PbOptional.of(suffixArg));
        }

        /**
         * Creates a new immutable instance with the field values provided by this builder.
         *
         * @return The created instance
         */
        public AnfeIpcxTelrtRewriteSegment build() {
            return new AnfeIpcxTelrtRewriteSegment(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builders compare and hash by the instance they would build; each call builds a new
         * instance.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object objArg) {
            if (this == objArg) {
                return true;
            } else if (!(objArg instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) objArg;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store keys for store() and restore(); renaming an address breaks reading stores written
     * under the old name.
     */
    private enum Values implements PbStoreField {
        PREFIX("prefix"),
        SOURCE("source"),
        MATCHED_PART("matchedPart"),
        DEL_LEADING("delLeading"),
        DEL_TRAILING("delTrailing"),
        KEEP_LEADING("keepLeading"),
        KEEP_TRAILING("keepTrailing"),
        SUFFIX("suffix");

        private final PbStoreAddress address;

        private Values(final String addressArg) {
            PbArguments.checkNotNull(addressArg, "address");

            address = PbStoreAddress.newInstance(addressArg);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
