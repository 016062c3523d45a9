/*
 * Holds one immutable registration record made of an AOR match, an address list and a match list.
 * It converts to and from a PbStore and a JsonObject, keyed by the addresses in the private Stores
 * enum. restore and fromJson both go through Builder, which starts from the defaults (the
 * match-always TelMatch and two empty lists) and replaces only the parts that are present in the
 * input. The hash is computed lazily and cached. equals uses the two cached hashes to reject
 * unequal records early.
 */
package de.galberex.xzwo.usrttelsipreg;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.tel.TelAddressList;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchList;

@SuppressWarnings("checkstyle:AbbreviationAsWordInName")
public final class UsrttelsipregRecord {
    /**
     * Built from a fresh Builder, so it holds the match-always TelMatch and the empty address and
     * match lists.
     */
    private static final UsrttelsipregRecord DEFAULT_INSTANCE =
        new UsrttelsipregRecord(Builder.newInstance());

    public static UsrttelsipregRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A store with none of the three keys gives a record whose content equals the default
     * instance, because the builder defaults are kept.
     */
    public static UsrttelsipregRecord restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static UsrttelsipregRecord fromJson(JsonObject jsonObject) {
        return Builder.fromJson(jsonObject).build();
    }

    private final TelMatch aorMatch;

    private final TelAddressList addresses;

    private final TelMatchList matches;

    /**
     * Lazily cached hash code, where 0 means not yet computed. A record whose real hash is 0
     * recomputes it on every call, which is slower but still correct.
     */
    private int hash;

    /**
     * The builder setters reject null, so all three fields are non-null here, and store, toJson,
     * hashCode and equals dereference them without checks.
     */
    private UsrttelsipregRecord(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        aorMatch = builder.aorMatch;
        addresses = builder.addresses;
        matches = builder.matches;
    }

    public TelMatch getAorMatch() {
        return aorMatch;
    }

    public TelAddressList getAddresses() {
        return addresses;
    }

    public TelMatchList getMatches() {
        return matches;
    }

    /**
     * All three parts are written on every call, even when they still hold their defaults, so a
     * restored store always carries every key.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore(Stores.AOR_MATCH.getAddress(), aorMatch.store());
        storeBuilder.setStore(Stores.ADDRESSES.getAddress(), addresses.store());
        storeBuilder.setStore(Stores.MATCHES.getAddress(), matches.store());

        return storeBuilder.build();
    }

    public JsonObject toJson() {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // The AOR match is written through its store's JSON form, while the two lists use their
        // own toJson methods and are written as arrays.
        builder.putObject(Stores.AOR_MATCH.getAddress().toString(),
                          aorMatch.store().toJsonObject());
        builder.putArray(Stores.ADDRESSES.getAddress().toString(),
                         addresses.toJson());
        builder.putArray(Stores.MATCHES.getAddress().toString(),
                         matches.toJson());

        return builder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        // Zero marks "not computed", so the field combination below runs at most once per record
        // unless its result is itself 0.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            // Standard 31-multiplier combination. With part hashes a, b and c the result is
            // 31*(31*(31+a)+b)+c, so the order of the three lines changes the value.
            result = prime * result + aorMatch.hashCode();
            result = prime * result + addresses.hashCode();
            result = prime * result + matches.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof UsrttelsipregRecord))
            return false;

        UsrttelsipregRecord other = (UsrttelsipregRecord) obj;

        // Equal records always produce equal hashes. So when both hashes are already cached and
        // differ, the records are unequal and the field comparisons can be skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        if (!aorMatch.equals(other.aorMatch))
            return false;

        if (!addresses.equals(other.addresses))
            return false;

        if (!matches.equals(other.matches))
            return false;

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(UsrttelsipregRecord source) {
            return new Builder(source);
        }

        /**
         * Each sub-store is optional. A missing key leaves that part at its builder default
         * instead of failing.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();
            PbOptional<PbStore> aorMatchStore =
                store.getStore(Stores.AOR_MATCH.getAddress());

            if (aorMatchStore.isPresent())
                builder.setAorMatch(TelMatch.restore(aorMatchStore.get()));

            PbOptional<PbStore> addressesStore =
                store.getStore(Stores.ADDRESSES.getAddress());

            if (addressesStore.isPresent())
                builder.setAddresses(TelAddressList.restore(addressesStore.get()));

            PbOptional<PbStore> matchesStore =
                store.getStore(Stores.MATCHES.getAddress());

            if (matchesStore.isPresent())
                builder.setMatches(TelMatchList.restore(matchesStore.get()));

            return builder;
        }

        /**
         * The AOR match is read as a JSON object and the two lists as arrays, matching the shapes
         * that toJson writes.
         */
        public static Builder fromJson(JsonObject jsonObject) {
            PbArguments.checkNotNull(jsonObject, "jsonObject");

            Builder builder = newInstance();
            PbOptional<JsonObject> aorMatchObject =
                jsonObject.getObject(Stores.AOR_MATCH.getAddress().toString());

            if (aorMatchObject.isPresent())
                builder.setAorMatch(TelMatch.fromJson(aorMatchObject.get()));

            PbOptional<JsonArray> addressesArray =
                jsonObject.getArray(Stores.ADDRESSES.getAddress().toString());

            if (addressesArray.isPresent())
                builder.setAddresses(TelAddressList.fromJson(addressesArray.get()));

            PbOptional<JsonArray> matchesArray =
                jsonObject.getArray(Stores.MATCHES.getAddress().toString());

            if (matchesArray.isPresent())
                builder.setMatches(TelMatchList.fromJson(matchesArray.get()));

            return builder;
        }

        /**
         * Defaults used by newInstance, restore and fromJson for every part the input does not
         * supply.
         */
        private TelMatch aorMatch = TelMatch.getMatchAlwaysInstance();
        private TelAddressList addresses = TelAddressList.getEmptyInstance();
        private TelMatchList matches = TelMatchList.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes the source's component references directly, so a copied builder starts with
         * exactly the source's content.
         */
        private Builder(UsrttelsipregRecord source) {
            PbArguments.checkNotNull(source, "source");

            aorMatch = source.aorMatch;
            addresses = source.addresses;
            matches = source.matches;
        }

        public TelMatch getAorMatch() {
            return aorMatch;
        }

        /**
         * Rejecting null here keeps the record invariant that every field is non-null.
         */
        public Builder setAorMatch(TelMatch aorMatch) {
            PbArguments.checkNotNull(aorMatch, "aorMatch");
            this.aorMatch = aorMatch;
            return this;
        }

        public TelAddressList getAddresses() {
            return addresses;
        }

        public Builder setAddresses(TelAddressList addresses) {
            PbArguments.checkNotNull(addresses, "addresses");
            this.addresses = addresses;
            return this;
        }

        public TelMatchList getMatches() {
            return matches;
        }

        public Builder setMatches(TelMatchList matches) {
            PbArguments.checkNotNull(matches, "matches");
            this.matches = matches;
            return this;
        }

        public UsrttelsipregRecord build() {
            return new UsrttelsipregRecord(this);
        }

        /**
         * Builds a new record on each call, so the result reflects the builder's current content.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * hashCode and equals delegate to freshly built records, so two builders with equal
         * content are equal. Changing a builder also changes its hash.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof Builder))
                return false;

            Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Fixed keys that serve as PbStore addresses and, through toString, as JSON member names.
     * Renaming one breaks reading of data that was stored earlier.
     */
    private static enum Stores
        implements PbStoreField {
        AOR_MATCH("aorMatch"),
        ADDRESSES("addresses"),
        MATCHES("matches");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
