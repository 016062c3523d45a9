/*
 * Holds the options of a static dial string directory as a value object: an optional record name,
 * a prefix-lookup flag that may be left at its default, an address table and a store of keys this
 * class does not model. Every instance is made by the Builder, which starts empty, copies an
 * instance, reads a PbStore in restore, or takes UsrtelOptions plus a record name in fromXzwo.
 * store and toXzwo turn an instance back into those forms. restore deletes every known key from a
 * copy of the input to form unknownOptions, and store merges them back, so extra keys survive a
 * restore/store round trip.
 */
package de.galberex.anfe.config.static_dial_string_directory;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.tel.TelAddressTable;
import de.galberex.xzwo.usrtel.UsrtelOptions;

public final class StaticDialStringDirectoryOptions {

    /**
     * Built from an empty Builder: no record name, prefix lookup left at default, the empty
     * address table and the empty store.
     */
    private final static StaticDialStringDirectoryOptions DEFAULT_INSTANCE = new StaticDialStringDirectoryOptions(
            Builder.newInstance());

    public static StaticDialStringDirectoryOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Taken from UsrtelOptions, so an unset flag resolves here to the same value as on the xzwo
     * side; store(true) writes this value when the flag is at default.
     */
    public static boolean getPrefixLookupDefault() {
        return UsrtelOptions.getPrefixLookupDefault();
    }

    public static StaticDialStringDirectoryOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The record name is a separate argument, and toXzwoBuilder does not hand it back, so it is
     * lost when converting to UsrtelOptions and back.
     */
    public static StaticDialStringDirectoryOptions fromXzwo(UsrtelOptions xzwoOptions,
                                                            PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
        return Builder.fromXzwo(xzwoOptions, xzwoUsrDirectoryName).build();
    }

    private final PbOptional<CsObjectRecordName> xzwoUsrDirectoryName;

    private final PbDefaultable<Boolean> prefixLookup;

    private final TelAddressTable addresses;

    private final PbStore unknownOptions;

    /**
     * Lazily cached hashCode; 0 means not yet computed, so an instance whose real hash is 0
     * recomputes it on each call.
     */
    private int hash;

    /**
     * Takes the builder's references as they are; the builder's constructors and setters reject
     * null, so every field here is non-null.
     */
    private StaticDialStringDirectoryOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.xzwoUsrDirectoryName = builder.xzwoUsrDirectoryName;
        this.prefixLookup = builder.prefixLookup;
        this.addresses = builder.addresses;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getXzwoUsrDirectoryName() {
        return this.xzwoUsrDirectoryName;
    }

    public PbDefaultable<Boolean> getPrefixLookup() {
        return this.prefixLookup;
    }

    public TelAddressTable getAddresses() {
        return this.addresses;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Writes the name only when present, the prefix flag only when set or when includeDefaults is
     * true, and always writes the address table as a nested store. Example: the default instance
     * with store(false) yields just the addresses entry.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.xzwoUsrDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_USR_DIRECTORY_NAME.getAddress(),
                    this.xzwoUsrDirectoryName.get());
        }
        // A flag still at default is resolved through getPrefixLookupDefault before writing; with
        // includeDefaults false it is left out entirely.
        if (!this.prefixLookup.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.PREFIX_LOOKUP.getAddress(),
                    this.prefixLookup.orDefault(getPrefixLookupDefault()));
        }
        storeBuilder.setStore(Stores.ADDRESSES.getAddress(), this.addresses.store());
        // Merged last; restore removed the known keys from these options, so they normally add
        // only keys the lines above did not write.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Passes prefixLookup still wrapped, so a default flag stays default on the xzwo side;
     * xzwoUsrDirectoryName is not passed.
     */
    public UsrtelOptions.Builder toXzwoBuilder() {
        return UsrtelOptions.Builder.newInstance()
                .setPrefixLookup(this.prefixLookup)
                .setAddresses(this.addresses)
                .setUnknownOptions(this.unknownOptions);
    }

    public UsrtelOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields equals compares, with prime 31, and caches the result in
        // hash.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.xzwoUsrDirectoryName.hashCode();
            result = prime * result + this.prefixLookup.hashCode();
            result = prime * result + this.addresses.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StaticDialStringDirectoryOptions)) {
            return false;
        }
        StaticDialStringDirectoryOptions other = (StaticDialStringDirectoryOptions) obj;
        // Two cached, non-zero hashes that differ prove the objects unequal without comparing
        // fields; a 0 hash is unknown and falls through.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.xzwoUsrDirectoryName.equals(other.xzwoUsrDirectoryName)) {
            return false;
        }
        if (!this.prefixLookup.equals(other.prefixLookup)) {
            return false;
        }
        if (!this.addresses.equals(other.addresses)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses the stored form without defaults, so a prefix flag left at default does not appear.
        return store(false).toString();
    }

    /**
     * Mutable counterpart of the options. Its hashCode, equals and toString build a fresh instance
     * on each call, so two builders are equal when their current contents would build equal
     * options.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(StaticDialStringDirectoryOptions source) {
            return new Builder(source);
        }

        /**
         * Fields missing from the store keep the empty-builder defaults set in newInstance.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            // Known keys are stripped from a copy, so each value read into a typed field below is
            // not also kept in unknownOptions.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // An empty result leaves the name empty, the same as the default.
            PbOptional<CsObjectRecordName> xzwoUsrDirectoryName = CsObjectRecordName
                    .fromString(store.getValue(Values.XZWO_USR_DIRECTORY_NAME.getAddress()));
            if (xzwoUsrDirectoryName.isPresent()) {
                builder.setXzwoUsrDirectoryName(xzwoUsrDirectoryName);
            }
            // setPrefixLookup(Boolean) wraps via PbDefaultable.of, so a restored flag counts as
            // explicitly set even when it equals the default, and store(false) writes it again.
            PbOptional<Boolean> prefixLookup = store.getValueBool(Values.PREFIX_LOOKUP.getAddress());
            if (prefixLookup.isPresent()) {
                builder.setPrefixLookup(prefixLookup.get());
            }
            PbOptional<PbStore> addresses = store.getStore(Stores.ADDRESSES.getAddress());
            if (addresses.isPresent()) {
                builder.setAddresses(TelAddressTable.restore(addresses.get()));
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        public static Builder fromXzwo(UsrtelOptions xzwoOptions,
                                       PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
            // Only xzwoOptions is checked here; a null name is rejected by
            // setXzwoUsrDirectoryName.
            PbArguments.checkNotNull(xzwoOptions, "xzwoOptions");
            Builder builder = newInstance()
                    .setXzwoUsrDirectoryName(xzwoUsrDirectoryName)
                    .setPrefixLookup(xzwoOptions.getPrefixLookup())
                    .setAddresses(xzwoOptions.getAddresses())
                    .setUnknownOptions(xzwoOptions.getUnknownOptions());
            return builder;
        }

        private PbOptional<CsObjectRecordName> xzwoUsrDirectoryName;
        private PbDefaultable<Boolean> prefixLookup;
        private TelAddressTable addresses;
        private PbStore unknownOptions;

        private Builder() {
            this.xzwoUsrDirectoryName = PbOptional.empty();
            this.prefixLookup = PbDefaultable.getDefault();
            this.addresses = TelAddressTable.getEmptyInstance();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's references; the address table and stores are not copied.
         */
        private Builder(StaticDialStringDirectoryOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.xzwoUsrDirectoryName = source.xzwoUsrDirectoryName;
            this.prefixLookup = source.prefixLookup;
            this.addresses = source.addresses;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getXzwoUsrDirectoryName() {
            return this.xzwoUsrDirectoryName;
        }

        public Builder setXzwoUsrDirectoryName(PbOptional<CsObjectRecordName> xzwoUsrDirectoryName) {
            PbArguments.checkNotNull(xzwoUsrDirectoryName, "xzwoUsrDirectoryName");
            this.xzwoUsrDirectoryName = xzwoUsrDirectoryName;
            return this;
        }

        /**
         * Wraps a single name as present; pass PbOptional.empty() to the other overload to clear
         * it.
         */
        public Builder setXzwoUsrDirectoryName(CsObjectRecordName xzwoUsrDirectoryName) {
            return setXzwoUsrDirectoryName(PbOptional.of(xzwoUsrDirectoryName));
        }

        /**
         * Goes through CsObjectRecordName.newInstance before wrapping.
         */
        public Builder setXzwoUsrDirectoryName(String xzwoUsrDirectoryName) {
            return setXzwoUsrDirectoryName(CsObjectRecordName.newInstance(xzwoUsrDirectoryName));
        }

        public PbDefaultable<Boolean> getPrefixLookup() {
            return this.prefixLookup;
        }

        public Builder setPrefixLookup(PbDefaultable<Boolean> prefixLookup) {
            PbArguments.checkNotNull(prefixLookup, "prefixLookup");
            this.prefixLookup = prefixLookup;
            return this;
        }

        /**
         * Wraps in PbDefaultable.of, marking the flag as explicitly set.
         */
        public Builder setPrefixLookup(Boolean prefixLookup) {
            return setPrefixLookup(PbDefaultable.of(prefixLookup));
        }

        public Builder setPrefixLookup(boolean prefixLookup) {
            return setPrefixLookup(Boolean.valueOf(prefixLookup));
        }

        public TelAddressTable getAddresses() {
            return this.addresses;
        }

        public Builder setAddresses(TelAddressTable addresses) {
            PbArguments.checkNotNull(addresses, "addresses");
            this.addresses = addresses;
            return this;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public StaticDialStringDirectoryOptions build() {
            return new StaticDialStringDirectoryOptions(this);
        }

        /**
         * Convenience methods that build a fresh instance on each call.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        public UsrtelOptions toXzwo() {
            return build().toXzwo();
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Keys of scalar values. restore deletes every constant here from the unknown options, so a
     * new constant must also be read in restore and written in store or its value is lost.
     */
    private enum Values implements PbStoreField {
        XZWO_USR_DIRECTORY_NAME("xzwoUsrDirectoryName"),
        PREFIX_LOOKUP("prefixLookup");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Keys of nested stores, handled the same way as Values.
     */
    private enum Stores implements PbStoreField {
        ADDRESSES("addresses");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
