/*
 * Holds the immutable outcome of a query: a permitted flag plus three optional parts, namely an
 * address list, a match list and failover data. Instances come only from the nested Builder, which
 * starts from defaults, copies an existing result through newBuilder, or is filled from a PbStore
 * by restore. store() writes the flag under a value address and each present part as a nested
 * store under its own address. restore reads back exactly those addresses, so the two must change
 * together. Absent parts are left out when storing and stay empty when restoring, and a missing
 * flag restores as false.
 */
package de.galberex.xzwo.telsipreg.usr;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.TelAddressList;
import de.galberex.xzwo.tel.match.TelMatchList;
import de.galberex.xzwo.telsipreg.failover.TelsipregFailover;

public class TelsipregUsrQueryResult {

    /**
     * Built from an untouched Builder, so it is not permitted and has all three parts empty; the
     * same instance is handed to every caller.
     */
    private static final TelsipregUsrQueryResult DEFAULT_INSTANCE = new TelsipregUsrQueryResult(Builder.newInstance());

    public static TelsipregUsrQueryResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Entries missing from the store keep the Builder defaults, so an empty store restores to a
     * result equal to the default instance.
     */
    public static TelsipregUsrQueryResult restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Takes the builder's field values at this moment; because these fields are final, later
     * setter calls on the builder replace only the builder's own fields and never reach this
     * instance.
     */
    private TelsipregUsrQueryResult(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.permitted = builder.permitted;
        this.addressesDict = builder.addressesDict;
        this.matchesDict = builder.matchesDict;
        this.failover = builder.failover;
    }

    // Whether this query was permitted
    private final boolean permitted;

    public boolean isPermitted() {
        return this.permitted;
    }

    // Query result in other dictionaries: Addresses
    private final PbOptional<TelAddressList> addressesDict;

    public PbOptional<TelAddressList> getAddressesDict() {
        return this.addressesDict;
    }

    // Query result in other dictionaries: Pattern
    private final PbOptional<TelMatchList> matchesDict;

    public PbOptional<TelMatchList> getMatchesDict() {
        return this.matchesDict;
    }

    // Query result contains failover information
    private final PbOptional<TelsipregFailover> failover;

    public PbOptional<TelsipregFailover> getFailover() {
        return this.failover;
    }

    /**
     * Builds a new store on each call. The flag is always written, even when false, while each
     * optional part is written only when present, as that part's own store() output nested under
     * the part's address.
     */
    public PbStore store() {
        final PbStore.Builder pb = PbStore.Builder.newInstance();

        pb.setValueBool(Values.PERMITTED.getAddress(), this.permitted);

        if (this.addressesDict.isPresent()) {
            pb.setStore(Stores.ADDRESSES.getAddress(), this.addressesDict.get().store());
        }

        if (this.matchesDict.isPresent()) {
            pb.setStore(Stores.MATCHES.getAddress(), this.matchesDict.get().store());
        }

        if (this.failover.isPresent()) {
            pb.setStore(Stores.FAILOVER.getAddress(), this.failover.get().store());
        }

        return pb.build();
    }

    /**
     * The builder starts from this instance's values, so building it without changes gives a
     * result equal to this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code, where 0 means not computed yet; if the combined value really is 0 it is
     * simply recomputed on every call, giving the same number.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Fields are folded in with the usual multiply-by-31 scheme, in declaration order; for
            // example, a result with all parts empty gives ((31 + b) * 31 + e) * 31 + e) * 31 + e,
            // with b the flag hash and e the empty-optional hash.
            result = prime * result + Booleans.hashCode(this.permitted);
            result = prime * result + this.addressesDict.hashCode();
            result = prime * result + this.matchesDict.hashCode();
            result = prime * result + this.failover.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TelsipregUsrQueryResult)) {
            return false;
        }

        final TelsipregUsrQueryResult other = (TelsipregUsrQueryResult) obj;

        // Shortcut: when both sides have already cached their hash and the hashes differ, the
        // objects cannot be equal; a 0 on either side skips this test and falls through to the
        // field comparisons.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (this.permitted != other.permitted) {
            return false;
        }

        if (!this.addressesDict.equals(other.addressesDict)) {
            return false;
        }

        if (!this.matchesDict.equals(other.matchesDict)) {
            return false;
        }

        if (!this.failover.equals(other.failover)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders through store(), so the text shows the same fields as the stored form, and
        // absent parts do not appear at all.
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelsipregUsrQueryResult source) {
            return new Builder(source);
        }

        /**
         * Each block reads one address and calls the setter only when a value is found, so
         * anything missing keeps the constructor default. Nested parts are rebuilt by their own
         * restore methods.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.PERMITTED.getAddress());

                if (value.isPresent()) {
                    builder.setPermitted(value.get());
                }
            }
            {
                final PbOptional<PbStore> value = store.getStore(Stores.ADDRESSES.getAddress());

                if (value.isPresent()) {
                    builder.setAddressesDict(TelAddressList.restore(value.get()));
                }
            }
            {
                final PbOptional<PbStore> value = store.getStore(Stores.MATCHES.getAddress());

                if (value.isPresent()) {
                    builder.setMatchesDict(TelMatchList.restore(value.get()));
                }
            }
            {
                final PbOptional<PbStore> value = store.getStore(Stores.FAILOVER.getAddress());

                if (value.isPresent()) {
                    builder.setFailover(TelsipregFailover.restore(value.get()));
                }
            }
            return builder;
        }

        private boolean permitted;

        private PbOptional<TelAddressList> addressesDict;

        private PbOptional<TelMatchList> matchesDict;

        private PbOptional<TelsipregFailover> failover;

        /**
         * These defaults define the default instance: not permitted, no addresses, no matches, no
         * failover.
         */
        private Builder() {
            this.permitted = false;
            this.addressesDict = PbOptional.empty();
            this.matchesDict = PbOptional.empty();
            this.failover = PbOptional.empty();
        }

        private Builder(final TelsipregUsrQueryResult source) {
            PbArguments.checkNotNull(source, "source");

            this.permitted = source.permitted;
            this.addressesDict = source.addressesDict;
            this.matchesDict = source.matchesDict;
            this.failover = source.failover;
        }

        // Whether this query was permitted
        public boolean isPermitted() {
            return this.permitted;
        }

        public Builder setPermitted(final boolean permitted) {
            this.permitted = permitted;

            return this;
        }

        public PbOptional<TelAddressList> getAddressesDict() {
            return this.addressesDict;
        }

        /**
         * A null optional is rejected; to clear a part, pass PbOptional.empty().
         */
        public Builder setAddressesDict(final PbOptional<TelAddressList> addressesDict) {
            PbArguments.checkNotNull(addressesDict, "addressesDict");
            this.addressesDict = addressesDict;

            return this;
        }

        /**
         * Wraps the value with PbOptional.of, so after this call the part counts as present.
         */
        public Builder setAddressesDict(final TelAddressList addressesDict) {
            return this.setAddressesDict(PbOptional.of(addressesDict));
        }

        public PbOptional<TelMatchList> getMatchesDict() {
            return this.matchesDict;
        }

        public Builder setMatchesDict(final PbOptional<TelMatchList> matchesDict) {
            PbArguments.checkNotNull(matchesDict, "matchesDict");
            this.matchesDict = matchesDict;

            return this;
        }

        public Builder setMatchesDict(final TelMatchList matchesDict) {
            return this.setMatchesDict(PbOptional.of(matchesDict));
        }

        public PbOptional<TelsipregFailover> getFailover() {
            return this.failover;
        }

        public Builder setFailover(final PbOptional<TelsipregFailover> failover) {
            PbArguments.checkNotNull(failover, "failover");
            this.failover = failover;

            return this;
        }

        public Builder setFailover(final TelsipregFailover failover) {
            return this.setFailover(PbOptional.of(failover));
        }

        public TelsipregUsrQueryResult build() {
            return new TelsipregUsrQueryResult(this);
        }

        /**
         * Builds a throwaway result on each call, so the output always reflects the builder's
         * current fields.
         */
        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Derived from a freshly built result, so the value changes whenever a setter changes
            // a field; a builder used as a hash key must not be changed afterwards.
            return this.build().hashCode();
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

            // Two builders are equal exactly when they would build equal results, whatever their
            // history.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Addresses of the plain values in the stored form; nested parts use Stores below. Each
     * constant turns its key text into a PbStoreAddress once, when the enum is initialised.
     */
    private enum Values implements PbStoreField {

        PERMITTED(
                "permitted"),
        ;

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

    /**
     * Addresses under which the three optional parts are nested as separate stores; store() and
     * Builder.restore both look these up, so renaming a key changes the stored format.
     */
    private enum Stores implements PbStoreField {

        ADDRESSES(
                "addresses"),
        MATCHES(
                "matches"),

        FAILOVER(
                "failover"),;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
