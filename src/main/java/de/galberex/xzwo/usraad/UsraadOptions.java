/*
 * Holds three optional record names, one for a Graph client and two for rewrite tables, as an
 * immutable value, together with any store entries it does not recognise. Builder.restore splits a
 * PbStore into the known names and the leftover unknown options; store() writes back the present
 * names and then merges the leftovers, so foreign keys survive a read-write cycle. Instances are
 * made only through Builder, which newBuilder can seed from an existing instance. equals and
 * hashCode cover all four fields, and the hash is cached once computed.
 */
package de.galberex.xzwo.usraad;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable options of a user directory backed by Azure Active Directory: the Microsoft Graph
 * client it queries through and the rewrite tables applied to the query and to the result.
 */
public final class UsraadOptions {

    /**
     * Built from a fresh builder: all three names are absent and the unknown options are empty.
     */
    private static final UsraadOptions DEFAULT_INSTANCE = new UsraadOptions(Builder.newInstance());

    public static UsraadOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UsraadOptions restore(final PbStore store) {
        // Missing or malformed names do not raise an error; they are left empty.
        return Builder.restore(store).build();
    }

    /**
     * Store keys of the three names; restore() removes exactly these addresses before keeping the
     * rest as unknown options, so a new constant needs matching read and write code.
     */
    public enum Values implements PbStoreField {
        MSGRAPH_CLIENT_NAME("msgraphClientName"),
        REWRITE_TABLE_QUERY_NAME("rewriteTableQueryName"),
        REWRITE_TABLE_RESULT_NAME("rewriteTableResultName");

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

        public static Builder copyOf(final UsraadOptions source) {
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

            // Starts as a copy of the whole input; after the deletions below it holds only entries
            // this class does not read.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                // Deleted unconditionally, so a known key whose value does not parse is neither
                // set nor kept, and store() does not write it back.
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Example: a missing msgraphClientName key makes fromString return an empty optional,
            // so the builder's empty default stays.
            final PbOptional<CsObjectRecordName> msgraphClientName = CsObjectRecordName.fromString(store.getValue(Values.MSGRAPH_CLIENT_NAME.getAddress()));
            if ( msgraphClientName.isPresent() ) {
                builder.setMsgraphClientName(msgraphClientName.get());
            }

            // Each name is parsed on its own; a bad value for one does not stop the others from
            // being read.
            final PbOptional<CsObjectRecordName> rewriteTableQueryName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_TABLE_QUERY_NAME.getAddress()));
            if ( rewriteTableQueryName.isPresent() ) {
                builder.setRewriteTableQueryName(rewriteTableQueryName.get());
            }

            final PbOptional<CsObjectRecordName> rewriteTableResultName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_TABLE_RESULT_NAME.getAddress()));
            if ( rewriteTableResultName.isPresent() ) {
                builder.setRewriteTableResultName(rewriteTableResultName.get());
            }

            // Set after all known names are read, from the trimmed copy.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Every field starts empty, the same state the default instance has.
         */
        private PbOptional<CsObjectRecordName> msgraphClientName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> rewriteTableQueryName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> rewriteTableResultName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final UsraadOptions source) {
            // A null source is rejected; the fields are taken over as they are, so later setter
            // calls replace values rather than change the source.
            PbArguments.checkNotNull(source, "source");
            this.msgraphClientName = source.msgraphClientName;
            this.rewriteTableQueryName = source.rewriteTableQueryName;
            this.rewriteTableResultName = source.rewriteTableResultName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getMsgraphClientName() {
            return this.msgraphClientName;
        }

        /**
         * Accepts an empty optional to clear the name; null itself is rejected.
         */
        public Builder setMsgraphClientName(final PbOptional<CsObjectRecordName> msgraphClientName) {
            PbArguments.checkNotNull(msgraphClientName, "msgraphClientName");
            this.msgraphClientName = msgraphClientName;
            return this;
        }

        public Builder setMsgraphClientName(final CsObjectRecordName msgraphClientName) {
            // Wraps the value with PbOptional.of; restore() uses these plain overloads.
            return setMsgraphClientName(PbOptional.of(msgraphClientName));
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

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the leftover entries as a whole; store() merges whatever is set here after the
         * known names.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public UsraadOptions build() {
            // Each call makes a new instance whose hash is not yet computed.
            return new UsraadOptions(this);
        }

        public PbStore store(final boolean includeDefaults) {
            // Builds first, so the store reflects the builder's state at this moment.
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
            // Compares the built values, so builders with the same settings are equal even when
            // they are distinct objects.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbOptional<CsObjectRecordName> msgraphClientName;
    private final PbOptional<CsObjectRecordName> rewriteTableQueryName;
    private final PbOptional<CsObjectRecordName> rewriteTableResultName;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    private UsraadOptions(final Builder builder) {
        // Copies each field reference from the builder; builder setters reassign their fields, so
        // later builder changes do not reach this instance.
        PbArguments.checkNotNull(builder, "builder");
        this.msgraphClientName = builder.msgraphClientName;
        this.rewriteTableQueryName = builder.rewriteTableQueryName;
        this.rewriteTableResultName = builder.rewriteTableResultName;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getMsgraphClientName() {
        return this.msgraphClientName;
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
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set;
     * with true, its effective value is always written.
     */
    public PbStore store(final boolean includeDefaults) {
        // Starts from an empty store, so an absent name adds no key.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if ( this.msgraphClientName.isPresent() ) {
            // Names go in as their text form, the form restore() parses back.
            storeBuilder.setValue(Values.MSGRAPH_CLIENT_NAME.getAddress(), this.msgraphClientName.get().toString());
        }

        if ( this.rewriteTableQueryName.isPresent() ) {
            storeBuilder.setValue(Values.REWRITE_TABLE_QUERY_NAME.getAddress(), this.rewriteTableQueryName.get().toString());
        }

        if ( this.rewriteTableResultName.isPresent() ) {
            storeBuilder.setValue(Values.REWRITE_TABLE_RESULT_NAME.getAddress(), this.rewriteTableResultName.get().toString());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Worked example: with field hashes a, b, c and d the result is 923521 + 29791a + 961b +
        // 31c + d, wrapping on int overflow; a result of exactly 0 is not cached and is recomputed
        // on each call.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.msgraphClientName.hashCode();
            result = prime * result + this.rewriteTableQueryName.hashCode();
            result = prime * result + this.rewriteTableResultName.hashCode();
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
        if ( !(obj instanceof UsraadOptions) ) {
            return false;
        }
        final UsraadOptions other = (UsraadOptions) obj;
        // The shortcut holds because equal values have equal hashes; it applies only when both
        // hashes are already cached.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        // Field checks run in hash order and stop at the first mismatch; unknown options take
        // part, so two instances with the same names but different leftover entries are not equal.
        if ( !this.msgraphClientName.equals(other.msgraphClientName) ) {
            return false;
        }
        if ( !this.rewriteTableQueryName.equals(other.rewriteTableQueryName) ) {
            return false;
        }
        if ( !this.rewriteTableResultName.equals(other.rewriteTableResultName) ) {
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
        return store(false).toString();
    }
}
