/*
 * Holds two optional record names, one for incoming and one for outgoing calls, as an immutable
 * value that converts to and from a PbStore. Instances are made only through Builder, from a store
 * via restore, or from a TelcapicMapAddress via fromXzwo. The Values enum supplies the store keys
 * for every conversion path. Keys that restore does not read are kept out of the value and can be
 * collected with restoreUnknownOptions, which lets CapiClientNodeOptions keep and write back
 * entries under its mapAddress store. hashCode is cached lazily in a non-final field; all other
 * state is final.
 */
package de.galberex.anfe.config.capi_client_node;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telcapic.map.TelcapicMapAddress;

public final class CapiClientNodeMapAddress {
    /**
     * Each constant pairs a persisted key name with its PbStoreAddress. store, Builder.restore and
     * restoreUnknownOptions all look keys up through these addresses, so changing a string here
     * changes the key that is written and read.
     */
    public enum Values implements PbStoreField {
        /**
         * Rewrite table for incoming calls.
         * Type: CsObjectRecordName.
         */
        REWRITE_TABLE_INCOMING("rewriteTableIncoming"),

        /**
         * Rewrite table for outgoing calls.
         * Type: CsObjectRecordName.
         */
        REWRITE_TABLE_OUTGOING("rewriteTableOutgoing");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Has no constants, so the delStore loop in restoreUnknownOptions removes nothing through it.
     * A nested store added here would be removed as a known entry by that loop.
     */
    private enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from an empty builder, so both names are empty. CapiClientNodeOptions.Builder uses
     * this instance as its default mapAddress.
     */
    private static final CapiClientNodeMapAddress DEFAULT_INSTANCE =
            new CapiClientNodeMapAddress(Builder.newInstance());

    public static CapiClientNodeMapAddress getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CapiClientNodeMapAddress restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the given store into a builder and deletes every address listed in Values and Stores,
     * so what remains is exactly what restore ignores. For example, {rewriteTableIncoming: a, foo:
     * 1} yields {foo: 1}. The store that was passed in is only read.
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        PbArguments.checkNotNull(store, "store");
        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

        for (PbStoreField value : Values.values()) {
            unknownOptionsBuilder.delValue(value.getAddress());
        }

        for (PbStoreField store_ : Stores.values()) {
            unknownOptionsBuilder.delStore(store_.getAddress());
        }

        return unknownOptionsBuilder.build();
    }

    /**
     * Copies both names from the TelcapicMapAddress, including an empty one, because the
     * PbOptional setters replace each field outright.
     */
    public static CapiClientNodeMapAddress fromXzwo(final TelcapicMapAddress telcapicMapAddress) {
        return Builder.fromXzwo(telcapicMapAddress).build();
    }

    private final PbOptional<CsObjectRecordName> rewriteTableIncoming;
    private final PbOptional<CsObjectRecordName> rewriteTableOutgoing;

    /**
     * A value of 0 means not yet computed. A content whose hash really is 0 is computed again on
     * every call, which gives the same result because the fields are final.
     */
    private int hash; // lazy initialized

    private CapiClientNodeMapAddress(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        rewriteTableIncoming = builder.rewriteTableIncoming;
        rewriteTableOutgoing = builder.rewriteTableOutgoing;
    }

    public PbOptional<CsObjectRecordName> getRewriteTableIncoming() {
        return rewriteTableIncoming;
    }

    public PbOptional<CsObjectRecordName> getRewriteTableOutgoing() {
        return rewriteTableOutgoing;
    }

    /**
     * Writes only the fields that are present, so the default instance produces an empty store.
     * Its keys come from Values, which keeps the output readable by restore.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (rewriteTableIncoming.isPresent()) {
            storeBuilder.setValue(Values.REWRITE_TABLE_INCOMING.getAddress(),
                    rewriteTableIncoming.get());
        }

        if (rewriteTableOutgoing.isPresent()) {
            storeBuilder.setValue(Values.REWRITE_TABLE_OUTGOING.getAddress(),
                    rewriteTableOutgoing.get());
        }

        return storeBuilder.build();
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
            result = prime * result + rewriteTableIncoming.hashCode();
            result = prime * result + rewriteTableOutgoing.hashCode();
            hash = result; // write back to populate cache
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CapiClientNodeMapAddress)) {
            return false;
        }

        final CapiClientNodeMapAddress other = (CapiClientNodeMapAddress) obj;

        // Uses the cached hashes only when both are already computed. Different hashes prove the
        // objects differ, while equal hashes still fall through to the field checks.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }

        if (!rewriteTableIncoming.equals(other.rewriteTableIncoming)) {
            return false;
        }

        if (!rewriteTableOutgoing.equals(other.rewriteTableOutgoing)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the stored form, so absent fields do not appear in it at all.
        return store(false).toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CapiClientNodeMapAddress source) {
            return new Builder(source);
        }

        /**
         * Reads each key through CsObjectRecordName.fromString and sets a field only when the
         * result is present. An absent or unparsed key leaves the builder's empty default in
         * place.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            final PbOptional<CsObjectRecordName> rewriteTableIncoming =
                    CsObjectRecordName.fromString(store.getValue(Values.REWRITE_TABLE_INCOMING.getAddress()));

            if (rewriteTableIncoming.isPresent()) {
                builder.setRewriteTableIncoming(rewriteTableIncoming);
            }

            final PbOptional<CsObjectRecordName> rewriteTableOutgoing =
                    CsObjectRecordName.fromString(store.getValue(Values.REWRITE_TABLE_OUTGOING.getAddress()));

            if (rewriteTableOutgoing.isPresent()) {
                builder.setRewriteTableOutgoing(rewriteTableOutgoing);
            }

            return builder;
        }

        public static Builder fromXzwo(final TelcapicMapAddress telcapicMapAddress) {
            PbArguments.checkNotNull(telcapicMapAddress, "telcapicMapAddress");
            return newInstance()
                    .setRewriteTableIncoming(telcapicMapAddress.getIncomingRewriteDomainName())
                    .setRewriteTableOutgoing(telcapicMapAddress.getOutgoingRewriteDomainName());
        }

        /**
         * Both fields start empty, so an unset builder builds a value equal to the default
         * instance.
         */
        private PbOptional<CsObjectRecordName> rewriteTableIncoming = PbOptional.empty();
        private PbOptional<CsObjectRecordName> rewriteTableOutgoing = PbOptional.empty();

        private Builder() { }

        private Builder(final CapiClientNodeMapAddress source) {
            PbArguments.checkNotNull(source, "source");
            rewriteTableIncoming = source.rewriteTableIncoming;
            rewriteTableOutgoing = source.rewriteTableOutgoing;
        }

        public PbOptional<CsObjectRecordName> getRewriteTableIncoming() {
            return rewriteTableIncoming;
        }

        public Builder setRewriteTableIncoming(final PbOptional<CsObjectRecordName> rewriteTableIncoming) {
            PbArguments.checkNotNull(rewriteTableIncoming, "rewriteTableIncoming");
            this.rewriteTableIncoming = rewriteTableIncoming;
            return this;
        }

        /**
         * Convenience overload that wraps the name in PbOptional.of and delegates to the optional
         * setter, which does the null check on the wrapper.
         */
        public Builder setRewriteTableIncoming(final CsObjectRecordName rewriteTableIncoming) {
            return setRewriteTableIncoming(PbOptional.of(rewriteTableIncoming));
        }

        public PbOptional<CsObjectRecordName> getRewriteTableOutgoing() {
            return rewriteTableOutgoing;
        }

        public Builder setRewriteTableOutgoing(final PbOptional<CsObjectRecordName> rewriteTableOutgoing) {
            PbArguments.checkNotNull(rewriteTableOutgoing, "rewriteTableOutgoing");
            this.rewriteTableOutgoing = rewriteTableOutgoing;
            return this;
        }

        public Builder setRewriteTableOutgoing(final CsObjectRecordName rewriteTableOutgoing) {
            return setRewriteTableOutgoing(PbOptional.of(rewriteTableOutgoing));
        }

        public CapiClientNodeMapAddress build() {
            return new CapiClientNodeMapAddress(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Builds a new immutable instance on every call, so the result follows the builder's
         * current content and changes after any setter. A builder used as a hash key must not be
         * changed.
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
            // Two builders are equal when the values they would build are equal, so content
            // counts, not identity.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
