/*
 * An immutable request for a message-history query, holding an optional system identifier filter,
 * an optional session identifier filter and an optional result format, with a builder and PbStore
 * conversion. Builder.restore reads each value from its address in the Values enum, and build
 * copies the builder's three fields into a new instance. store writes back only the present
 * values, to those same addresses. The result format travels as its string: store writes toString,
 * and restore parses it through AnfeIpcxMessageHistoryMessageFormat.fromString. Hashing is lazy
 * and cached per instance, and equals uses the cache to reject early.
 */
package de.galberex.anfe_ipcx.message_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxQueryMessageHistoryRequestData implements PbToStoreConvertible {

    /**
     * Every field is empty, so store on this instance yields a store with no entries.
     */
    private static final AnfeIpcxQueryMessageHistoryRequestData DEFAULT_INSTANCE = new AnfeIpcxQueryMessageHistoryRequestData(Builder.newInstance());

    public static AnfeIpcxQueryMessageHistoryRequestData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxQueryMessageHistoryRequestData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * When empty, store writes no entry for it and restore leaves it empty.
     */
    private final PbOptional<String> filterSystemIdentifier;

    private final PbOptional<String> filterSessionIdentifier;

    /**
     * Kept as the enum rather than its string; conversion happens only in store and restore.
     */
    private final PbOptional<AnfeIpcxMessageHistoryMessageFormat> resultFormat;
    /**
     * Cached hash, where 0 marks it as not computed, so a true hash of 0 is recomputed on each
     * call.
     */
    private int hash;

    /**
     * Copies the builder's three current references; changing the builder afterwards leaves this
     * instance as it was.
     */
    public AnfeIpcxQueryMessageHistoryRequestData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.filterSystemIdentifier = builder.filterSystemIdentifier;
        this.filterSessionIdentifier = builder.filterSessionIdentifier;
        this.resultFormat = builder.resultFormat;
    }

    public PbOptional<String> getFilterSystemIdentifier() {
        return this.filterSystemIdentifier;
    }

    public PbOptional<String> getFilterSessionIdentifier() {
        return this.filterSessionIdentifier;
    }

    public PbOptional<AnfeIpcxMessageHistoryMessageFormat> getResultFormat() {
        return this.resultFormat;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.filterSystemIdentifier.isPresent()) {
            storeBuilder.setValue(Values.FILTER_SYSTEM_IDENTIFIER.getAddress(), this.filterSystemIdentifier.get());
        }
        if (this.filterSessionIdentifier.isPresent()) {
            storeBuilder.setValue(Values.FILTER_SESSION_IDENTIFIER.getAddress(), this.filterSessionIdentifier.get());
        }

        if (this.resultFormat.isPresent()) {
            // Writes the constant's toString string, so TEXT_FLOW is stored as textFlow, the form
            // that fromString reads back in restore.
            storeBuilder.setValue(Values.RESULT_FORMAT.getAddress(), this.resultFormat.get().toString());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A 31-based combination in field order: with field hashes a, b and c the result is ((31 +
        // a) * 31 + b) * 31 + c. For a=1, b=2, c=3 that gives (32 * 31 + 2) * 31 + 3 = 30817,
        // which is stored for later calls.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.filterSystemIdentifier.hashCode();
            result = prime * result + this.filterSessionIdentifier.hashCode();
            result = prime * result + this.resultFormat.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnfeIpcxQueryMessageHistoryRequestData)) {
            return false;
        }
        final AnfeIpcxQueryMessageHistoryRequestData other = (AnfeIpcxQueryMessageHistoryRequestData) obj;
        // A mismatch is conclusive only when both sides have cached their hash; otherwise the
        // fields are compared one by one.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.filterSystemIdentifier.equals(other.filterSystemIdentifier)) {
            return false;
        }

        if (!this.filterSessionIdentifier.equals(other.filterSessionIdentifier)) {
            return false;
        }

        if (!this.resultFormat.equals(other.resultFormat)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxQueryMessageHistoryRequestData source) {
            return new Builder(source);
        }

        /**
         * Each value is read on its own, and any address that yields no value leaves its field
         * empty, so a partial store restores a partial request.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<String> filterSystemIdentifier = store.getValue(Values.FILTER_SYSTEM_IDENTIFIER.getAddress());
            if (filterSystemIdentifier.isPresent()) {
                builder.setFilterSystemIdentifier(filterSystemIdentifier.get());
            }

            final PbOptional<String> filterSessionIdentifier = store.getValue(Values.FILTER_SESSION_IDENTIFIER.getAddress());
            if (filterSessionIdentifier.isPresent()) {
                builder.setFilterSessionIdentifier(filterSessionIdentifier.get());
            }

            // The stored string goes through fromString, and the builder is set only when a format
            // comes back present.
            final PbOptional<AnfeIpcxMessageHistoryMessageFormat> resultFormat = AnfeIpcxMessageHistoryMessageFormat
                    .fromString(store.getValue(Values.RESULT_FORMAT.getAddress()));
            if (resultFormat.isPresent()) {
                builder.setResultFormat(resultFormat.get());
            }

            return builder;
        }

        private PbOptional<String> filterSystemIdentifier;

        private PbOptional<String> filterSessionIdentifier;

        private PbOptional<AnfeIpcxMessageHistoryMessageFormat> resultFormat;

        /**
         * A fresh builder has every field empty, matching the default instance.
         */
        private Builder() {
            this.filterSystemIdentifier = PbOptional.empty();
            this.filterSessionIdentifier = PbOptional.empty();
            this.resultFormat = PbOptional.empty();
        }

        private Builder(final AnfeIpcxQueryMessageHistoryRequestData source) {
            PbArguments.checkNotNull(source, "source");
            this.filterSystemIdentifier = source.filterSystemIdentifier;
            this.filterSessionIdentifier = source.filterSessionIdentifier;
            this.resultFormat = source.resultFormat;
        }

        public PbOptional<String> getFilterSystemIdentifier() {
            return this.filterSystemIdentifier;
        }

        /**
         * Takes an optional, so a caller can clear the filter by passing an empty one; the String
         * overload wraps its argument with PbOptional.of.
         */
        public Builder setFilterSystemIdentifier(final PbOptional<String> filterSystemIdentifier) {
            PbArguments.checkNotNull(filterSystemIdentifier, "filterSystemIdentifier");
            this.filterSystemIdentifier = filterSystemIdentifier;
            return this;
        }

        public Builder setFilterSystemIdentifier(final String filterSystemIdentifier) {
            return setFilterSystemIdentifier(PbOptional.of(filterSystemIdentifier));
        }

        public PbOptional<String> getFilterSessionIdentifier() {
            return this.filterSessionIdentifier;
        }

        public Builder setFilterSessionIdentifier(final PbOptional<String> filterSessionIdentifier) {
            PbArguments.checkNotNull(filterSessionIdentifier, "filterSessionIdentifier");
            this.filterSessionIdentifier = filterSessionIdentifier;
            return this;
        }

        public Builder setFilterSessionIdentifier(final String filterSessionIdentifier) {
            return setFilterSessionIdentifier(PbOptional.of(filterSessionIdentifier));
        }

        public PbOptional<AnfeIpcxMessageHistoryMessageFormat> getResultFormat() {
            return this.resultFormat;
        }

        /**
         * Like the other optional setters, it passes the optional through PbArguments.checkNotNull
         * before replacing the field.
         */
        public Builder setResultFormat(final PbOptional<AnfeIpcxMessageHistoryMessageFormat> resultFormat) {
            PbArguments.checkNotNull(resultFormat, "resultFormat");
            this.resultFormat = resultFormat;
            return this;
        }

        public Builder setResultFormat(final AnfeIpcxMessageHistoryMessageFormat resultFormat) {
            return setResultFormat(PbOptional.of(resultFormat));
        }

        /**
         * Can be called repeatedly, and each call makes a separate instance from the current
         * fields.
         */
        public AnfeIpcxQueryMessageHistoryRequestData build() {
            return new AnfeIpcxQueryMessageHistoryRequestData(this);
        }

        /**
         * Serializes the current builder state through a freshly built instance.
         */
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * Builds a new instance on each call, so builder equality and hash follow the field values
         * and never reuse a cached hash across builders.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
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

    /**
     * Store keys for the three fields; store and restore share them, so renaming one changes the
     * key on both sides.
     */
    private enum Values implements PbStoreField {

        FILTER_SYSTEM_IDENTIFIER("filterSystemIdentifier"),
        FILTER_SESSION_IDENTIFIER("filterSessionIdentifier"),
        RESULT_FORMAT("resultFormat");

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
