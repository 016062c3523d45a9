/*
 * Holds one segment of a telephone match pattern as seven optional values, with a mutable Builder
 * that creates it and a key-value PbStore form to save and reload it. The constructor copies the
 * builder's seven optionals. store() writes only the present ones under the keys in Values, and
 * Builder.restore reads them back from the same keys. The type is written by its toString name and
 * the counts as ints, so a round trip goes through AnfeIpcxTelMatchPatternSegmentType.fromString
 * and PbIntUnsigned.fromInt. The hash is computed on first use and cached, and equals compares all
 * seven values.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxTelMatchPatternSegment {

    /**
     * Shared instance built from a fresh Builder, so all seven values are empty and its store()
     * writes no entries.
     */
    public static AnfeIpcxTelMatchPatternSegment getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build(): any key missing from the store leaves that value
     * empty.
     */
    public static AnfeIpcxTelMatchPatternSegment restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Takes the builder's current optionals by reference. The builder's setters replace those
     * references rather than changing them, so later setter calls on the builder do not reach this
     * segment.
     */
    public AnfeIpcxTelMatchPatternSegment(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.comment = builder.comment;
        this.type = builder.type;
        this.digits = builder.digits;
        this.text = builder.text;
        this.minCount = builder.minCount;
        this.maxCount = builder.maxCount;
        this.greedyMatch = builder.greedyMatch;
    }

    public PbOptional<String> getComment() {
        return comment;
    }

    public PbOptional<AnfeIpcxTelMatchPatternSegmentType> getType() {
        return type;
    }

    public PbOptional<String> getDigits() {
        return digits;
    }

    public PbOptional<String> getText() {
        return text;
    }

    public PbOptional<PbIntUnsigned> getMinCount() {
        return minCount;
    }

    public PbOptional<PbIntUnsigned> getMaxCount() {
        return maxCount;
    }

    public PbOptional<Boolean> getGreedyMatch() {
        return greedyMatch;
    }

    /**
     * Each present value becomes one entry and each absent value writes nothing. An all-empty
     * segment therefore gives an empty store, and Builder.restore turns that back into an equal,
     * all-empty segment.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (comment.isPresent()) {
            storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());
        }

        if (type.isPresent()) {
            // toString gives the external name, not the constant name: STRING is stored as "text"
            // and ANY as "anything". Builder.restore parses this name back, so the two must stay
            // in step.
            storeBuilder.setValue(Values.TYPE.getAddress(), type.get().toString());
        }

        if (digits.isPresent()) {
            storeBuilder.setValue(Values.DIGITS.getAddress(), digits.get());
        }

        if (text.isPresent()) {
            storeBuilder.setValue(Values.TEXT.getAddress(), text.get());
        }

        if (minCount.isPresent()) {
            // The unsigned count is stored as a plain int, and Builder.restore turns it back with
            // PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.MIN_COUNT.getAddress(), minCount.get().intValue());
        }

        if (maxCount.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_COUNT.getAddress(), maxCount.get().intValue());
        }

        if (greedyMatch.isPresent()) {
            storeBuilder.setValueBool(Values.GREEDY_MATCH.getAddress(), greedyMatch.get());
        }

        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this segment's values. Changing that builder and building
     * again gives a new segment and leaves this one as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        // A hash of 0 means it has not been computed yet. If the combined result itself is 0, it
        // is recomputed on every call, but the value returned stays the same.
        int result = hash;
        if (result == 0) {
            // Folds each value into the result with the usual multiplier of 31, in declared order.
            // Reordering these lines changes every hash value but not equality.
            final int prime = 31;
            result = 1;
            result = prime * result + comment.hashCode();
            result = prime * result + type.hashCode();
            result = prime * result + digits.hashCode();
            result = prime * result + text.hashCode();
            result = prime * result + minCount.hashCode();
            result = prime * result + maxCount.hashCode();
            result = prime * result + greedyMatch.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnfeIpcxTelMatchPatternSegment)) {
            return false;
        }

        final AnfeIpcxTelMatchPatternSegment other = (AnfeIpcxTelMatchPatternSegment) obj;

        // Shortcut: it applies only when both hashes are already cached and they differ. If either
        // side still holds 0, the full value comparison below decides.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!comment.equals(other.comment)) {
            return false;
        }

        if (!type.equals(other.type)) {
            return false;
        }

        if (!digits.equals(other.digits)) {
            return false;
        }

        if (!text.equals(other.text)) {
            return false;
        }

        if (!minCount.equals(other.minCount)) {
            return false;
        }

        if (!maxCount.equals(other.maxCount)) {
            return false;
        }

        if (!greedyMatch.equals(other.greedyMatch)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text is the store's text, so it shows only the present values and an empty segment
        // prints as an empty store.
        return store().toString();
    }

    private static final AnfeIpcxTelMatchPatternSegment DEFAULT_INSTANCE = new AnfeIpcxTelMatchPatternSegment(
            Builder.newInstance());

    private final PbOptional<String> comment;
    private final PbOptional<AnfeIpcxTelMatchPatternSegmentType> type;
    private final PbOptional<String> digits;
    private final PbOptional<String> text;
    private final PbOptional<PbIntUnsigned> minCount;
    private final PbOptional<PbIntUnsigned> maxCount;
    private final PbOptional<Boolean> greedyMatch;
    /**
     * Cached result of hashCode, 0 until the first call. It is not final because it is filled in
     * lazily.
     */
    private int hash;

    /**
     * Maps each value to its store key. store() and Builder.restore both read the keys from here,
     * so changing a key string means stores written earlier can no longer be read into that value.
     */
    private enum Values implements PbStoreField {
        COMMENT("comment"),
        TYPE("type"),
        DIGITS("digits"),
        TEXT("text"),
        MIN_COUNT("minCount"),
        MAX_COUNT("maxCount"),
        GREEDY_MATCH("greedyMatch");

        public PbStoreAddress getAddress() {
            return address;
        }

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }

    /**
     * Mutable counterpart of the segment. Setters return the builder for chaining, and each
     * build() call makes a new segment from the values held at that moment.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxTelMatchPatternSegment source) {
            return new Builder(source);
        }

        /**
         * Reads every key and sets only the values it finds. It returns the builder rather than a
         * segment so a caller can adjust values before building.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }

            // Passing the optional straight to fromString lets a missing key come out as an empty
            // type without a separate presence check.
            final PbOptional<AnfeIpcxTelMatchPatternSegmentType> type = AnfeIpcxTelMatchPatternSegmentType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (type.isPresent()) {
                builder.setType(type.get());
            }

            final PbOptional<String> digits = store.getValue(Values.DIGITS.getAddress());
            if (digits.isPresent()) {
                builder.setDigits(digits.get());
            }

            final PbOptional<String> text = store.getValue(Values.TEXT.getAddress());
            if (text.isPresent()) {
                builder.setText(text.get());
            }

            // Same pattern for both counts: getValueInt gives an optional int and fromInt wraps
            // it, so a missing key leaves the count empty.
            final PbOptional<PbIntUnsigned> minCount = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_COUNT.getAddress()));
            if (minCount.isPresent()) {
                builder.setMinCount(minCount.get());
            }

            final PbOptional<PbIntUnsigned> maxCount = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_COUNT.getAddress()));
            if (maxCount.isPresent()) {
                builder.setMaxCount(maxCount.get());
            }

            final PbOptional<Boolean> greedyMatch = store.getValueBool(Values.GREEDY_MATCH.getAddress());
            if (greedyMatch.isPresent()) {
                builder.setGreedyMatch(greedyMatch.get());
            }

            return builder;
        }

        private Builder() {
        }

        /**
         * Copies the source's optional references, so a fresh copy builds a segment equal to the
         * source.
         */
        private Builder(final AnfeIpcxTelMatchPatternSegment source) {

            PbArguments.checkNotNull(source, "source");

            comment = source.comment;
            type = source.type;
            digits = source.digits;
            text = source.text;
            minCount = source.minCount;
            maxCount = source.maxCount;
            greedyMatch = source.greedyMatch;
        }

        public PbOptional<String> getComment() {
            return comment;
        }

        /**
         * Rejects a null optional; to clear a value, pass PbOptional.empty() here.
         */
        public Builder setComment(final PbOptional<String> comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        /**
         * Convenience form that wraps the value with PbOptional.of; the same pattern is used by
         * every plain-value setter below.
         */
        public Builder setComment(final String comment) {
            return setComment(PbOptional.of(comment));
        }

        public PbOptional<AnfeIpcxTelMatchPatternSegmentType> getType() {
            return type;
        }

        public Builder setType(final PbOptional<AnfeIpcxTelMatchPatternSegmentType> type) {
            PbArguments.checkNotNull(type, "type");
            this.type = type;
            return this;
        }

        public Builder setType(final AnfeIpcxTelMatchPatternSegmentType type) {
            return setType(PbOptional.of(type));
        }

        public PbOptional<String> getDigits() {
            return digits;
        }

        public Builder setDigits(final PbOptional<String> digits) {
            PbArguments.checkNotNull(digits, "digits");
            this.digits = digits;
            return this;
        }

        public Builder setDigits(final String digits) {
            return setDigits(PbOptional.of(digits));
        }

        public PbOptional<String> getText() {
            return text;
        }

        public Builder setText(final PbOptional<String> text) {
            PbArguments.checkNotNull(text, "text");
            this.text = text;
            return this;
        }

        public Builder setText(final String text) {
            return setText(PbOptional.of(text));
        }

        public PbOptional<PbIntUnsigned> getMinCount() {
            return minCount;
        }

        public Builder setMinCount(final PbOptional<PbIntUnsigned> minCount) {
            PbArguments.checkNotNull(minCount, "minCount");
            this.minCount = minCount;
            return this;
        }

        public Builder setMinCount(final PbIntUnsigned minCount) {
            return setMinCount(PbOptional.of(minCount));
        }

        public PbOptional<PbIntUnsigned> getMaxCount() {
            return maxCount;
        }

        public Builder setMaxCount(final PbOptional<PbIntUnsigned> maxCount) {
            PbArguments.checkNotNull(maxCount, "maxCount");
            this.maxCount = maxCount;
            return this;
        }

        public Builder setMaxCount(final PbIntUnsigned maxCount) {
            return setMaxCount(PbOptional.of(maxCount));
        }

        public PbOptional<Boolean> getGreedyMatch() {
            return greedyMatch;
        }

        public Builder setGreedyMatch(final PbOptional<Boolean> greedyMatch) {
            PbArguments.checkNotNull(greedyMatch, "greedyMatch");
            this.greedyMatch = greedyMatch;
            return this;
        }

        public Builder setGreedyMatch(final Boolean greedyMatch) {
            return setGreedyMatch(PbOptional.of(greedyMatch));
        }

        public AnfeIpcxTelMatchPatternSegment build() {
            return new AnfeIpcxTelMatchPatternSegment(this);
        }

        /**
         * Builds a temporary segment and stores that, so the output always matches build().store()
         * for the current values.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builder hash and equality are those of the segment it would build right now, so they
         * change as setters are called. A builder kept as a hash key or set element must not be
         * modified.
         */
        @Override
        public int hashCode() {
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

            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        private PbOptional<String> comment;
        private PbOptional<AnfeIpcxTelMatchPatternSegmentType> type;
        private PbOptional<String> digits;
        private PbOptional<String> text;
        private PbOptional<PbIntUnsigned> minCount;
        private PbOptional<PbIntUnsigned> maxCount;
        private PbOptional<Boolean> greedyMatch;

        {
            // This initializer runs before both constructor bodies, so every builder starts with
            // all values empty. The copy constructor then overwrites them with the source's
            // values.
            comment = PbOptional.empty();
            type = PbOptional.empty();
            digits = PbOptional.empty();
            text = PbOptional.empty();
            minCount = PbOptional.empty();
            maxCount = PbOptional.empty();
            greedyMatch = PbOptional.empty();
        }
    }
}
