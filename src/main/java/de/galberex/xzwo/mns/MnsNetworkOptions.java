/*
 * Holds six optional record names for stacks and a filter as an immutable value, with a mutable
 * Builder and a round trip through PbStore. store writes each present name under its fixed address
 * from the private Values enum, and restore reads the same addresses back through Builder.restore,
 * leaving absent ones empty. restoreUnknownOptions strips those known addresses from a store.
 * Instances come only from Builder.build, go back into a builder through newBuilder, and cache
 * their hash code lazily; Builder equality, hashing and text all go through a freshly built
 * instance.
 */
package de.galberex.xzwo.mns;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class MnsNetworkOptions {
    /**
     * Built from an untouched builder, so every name is empty and its store() writes no entries.
     */
    private static final MnsNetworkOptions DEFAULT_INSTANCE = new MnsNetworkOptions(Builder.newInstance());

    public static MnsNetworkOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore followed by build; entries at addresses other than the six in Values
     * are not read.
     */
    public static MnsNetworkOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Deletes each of the six addresses this class reads and writes, so the result holds only
     * entries that restore does not use.
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        PbArguments.checkNotNull(store, "store");

        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

        // The loop runs over Values itself, so a constant added there is stripped here too without
        // further changes.
        for (final Values value : Values.values()) {
            unknownOptionsBuilder.delValue(value.getAddress());
        }

        return unknownOptionsBuilder.build();
    }

    /**
     * None of the six fields is ever null: they are copied from a builder whose fields start as
     * PbOptional.empty() and whose setters reject null, and an empty optional marks a name as
     * unset.
     */
    private final PbOptional<CsObjectRecordName> inStackName;
    private final PbOptional<CsObjectRecordName> inQosStackName;
    private final PbOptional<CsObjectRecordName> inMapStackName;
    private final PbOptional<CsObjectRecordName> inFilterName;
    private final PbOptional<CsObjectRecordName> iceStackName;
    private final PbOptional<CsObjectRecordName> dtlsInsStackName;

    /**
     * Cached hash; 0 means not yet computed, so a value whose real hash is 0 is recomputed on
     * every call.
     */
    private int hash;

    /**
     * Takes the builder's current optionals; later setter calls replace the builder's fields and
     * leave this instance unchanged.
     */
    private MnsNetworkOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.inStackName = builder.inStackName;
        this.inQosStackName = builder.inQosStackName;
        this.inMapStackName = builder.inMapStackName;
        this.inFilterName = builder.inFilterName;
        this.iceStackName = builder.iceStackName;
        this.dtlsInsStackName = builder.dtlsInsStackName;
    }

    public PbOptional<CsObjectRecordName> getInStackName() {
        return this.inStackName;
    }

    public PbOptional<CsObjectRecordName> getInQosStackName() {
        return this.inQosStackName;
    }

    public PbOptional<CsObjectRecordName> getInMapStackName() {
        return this.inMapStackName;
    }

    public PbOptional<CsObjectRecordName> getInFilterName() {
        return this.inFilterName;
    }

    public PbOptional<CsObjectRecordName> getIceStackName() {
        return this.iceStackName;
    }

    public PbOptional<CsObjectRecordName> getDtlsInsStackName() {
        return this.dtlsInsStackName;
    }

    /**
     * Absent names are not written at all, so an all-empty instance produces a store with no
     * entries.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.inStackName.isPresent()) {
            // The record name object is stored as the value; restore reads it back as a String and
            // parses it with CsObjectRecordName.fromString.
            storeBuilder.setValue(Values.IN_STACK_NAME.getAddress(), this.inStackName.get());
        }

        if (this.inQosStackName.isPresent()) {
            storeBuilder.setValue(Values.IN_QOS_STACK_NAME.getAddress(), this.inQosStackName.get());
        }

        if (this.inMapStackName.isPresent()) {
            storeBuilder.setValue(Values.IN_MAP_STACK_NAME.getAddress(), this.inMapStackName.get());
        }

        if (this.inFilterName.isPresent()) {
            storeBuilder.setValue(Values.IN_FILTER_NAME.getAddress(), this.inFilterName.get());
        }

        if (this.iceStackName.isPresent()) {
            storeBuilder.setValue(Values.ICE_STACK_NAME.getAddress(), this.iceStackName.get());
        }

        if (this.dtlsInsStackName.isPresent()) {
            storeBuilder.setValue(Values.DTLS_INS_STACK_NAME.getAddress(), this.dtlsInsStackName.get());
        }

        return storeBuilder.build();
    }

    /**
     * Starts a builder holding this instance's values, for deriving a modified copy without
     * touching this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local so the check and the return use the same value.
        int miHash = this.hash;

        if (miHash == 0) {
            // 31-based combination over the six fields in declaration order, so moving a name from
            // one field to another changes the hash.
            final int prime = 31;
            miHash = 1;
            miHash = prime * miHash + this.inStackName.hashCode();
            miHash = prime * miHash + this.inQosStackName.hashCode();
            miHash = prime * miHash + this.inMapStackName.hashCode();
            miHash = prime * miHash + this.inFilterName.hashCode();
            miHash = prime * miHash + this.iceStackName.hashCode();
            miHash = prime * miHash + this.dtlsInsStackName.hashCode();

            this.hash = miHash;
        }

        return miHash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MnsNetworkOptions)) {
            return false;
        }

        final MnsNetworkOptions other = (MnsNetworkOptions) obj;

        // Shortcut only when both hashes are already cached: different cached hashes mean unequal
        // values; a 0 on either side skips it and the fields are compared.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.inStackName.equals(other.inStackName)) {
            return false;
        }

        if (!this.inQosStackName.equals(other.inQosStackName)) {
            return false;
        }

        if (!this.inMapStackName.equals(other.inMapStackName)) {
            return false;
        }

        if (!this.inFilterName.equals(other.inFilterName)) {
            return false;
        }

        if (!this.iceStackName.equals(other.iceStackName)) {
            return false;
        }

        if (!this.dtlsInsStackName.equals(other.dtlsInsStackName)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses the store's text, so absent names do not appear in the output.
        return this.store().toString();
    }

    /**
     * Mutable counterpart of the value; each setter returns this for chaining. The
     * CsObjectRecordName and String overloads funnel into the PbOptional overload, which is where
     * null is rejected and where PbOptional.empty() clears a name.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MnsNetworkOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from empty fields and sets a name only when fromString yields a present record
         * name; otherwise that field keeps its empty default.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The stored value is read as a String and handed to CsObjectRecordName.fromString,
            // whose optional result is checked next.
            final PbOptional<CsObjectRecordName> inStackName = CsObjectRecordName
                    .fromString(store.<String> getValue(Values.IN_STACK_NAME.getAddress()));
            if (inStackName.isPresent()) {
                builder.setInStackName(inStackName);
            }

            final PbOptional<CsObjectRecordName> inQosStackName = CsObjectRecordName
                    .fromString(store.<String> getValue(Values.IN_QOS_STACK_NAME.getAddress()));
            if (inQosStackName.isPresent()) {
                builder.setInQosStackName(inQosStackName);
            }

            final PbOptional<CsObjectRecordName> inMapStackName = CsObjectRecordName
                    .fromString(store.<String> getValue(Values.IN_MAP_STACK_NAME.getAddress()));
            if (inMapStackName.isPresent()) {
                builder.setInMapStackName(inMapStackName);
            }

            final PbOptional<CsObjectRecordName> inFilterName = CsObjectRecordName
                    .fromString(store.<String> getValue(Values.IN_FILTER_NAME.getAddress()));
            if (inFilterName.isPresent()) {
                builder.setInFilterName(inFilterName);
            }

            final PbOptional<CsObjectRecordName> iceStackName = CsObjectRecordName
                    .fromString(store.<String> getValue(Values.ICE_STACK_NAME.getAddress()));
            if (iceStackName.isPresent()) {
                builder.setIceStackName(iceStackName);
            }

            final PbOptional<CsObjectRecordName> dtlsInsStackName = CsObjectRecordName
                    .fromString(store.<String> getValue(Values.DTLS_INS_STACK_NAME.getAddress()));
            if (dtlsInsStackName.isPresent()) {
                builder.setDtlsInsStackName(dtlsInsStackName);
            }

            return builder;
        }

        /**
         * Defaults of empty make an untouched builder build a value equal to the default instance.
         */
        private PbOptional<CsObjectRecordName> inStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> inQosStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> inMapStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> inFilterName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> iceStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> dtlsInsStackName = PbOptional.empty();

        private Builder() {
        }

        /**
         * Shares the source's optionals; setters replace fields rather than change them, so
         * editing this builder never alters source.
         */
        private Builder(MnsNetworkOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.inStackName = source.inStackName;
            this.inQosStackName = source.inQosStackName;
            this.inMapStackName = source.inMapStackName;
            this.inFilterName = source.inFilterName;
            this.iceStackName = source.iceStackName;
            this.dtlsInsStackName = source.dtlsInsStackName;
        }

        public PbOptional<CsObjectRecordName> getInStackName() {
            return this.inStackName;
        }

        /**
         * Rejects null; a caller clears the name by passing PbOptional.empty().
         */
        public Builder setInStackName(PbOptional<CsObjectRecordName> inStackName) {
            PbArguments.checkNotNull(inStackName, "inStackName");

            this.inStackName = inStackName;

            return this;
        }

        /**
         * Wraps the record name with PbOptional.of and delegates to the optional overload.
         */
        public Builder setInStackName(CsObjectRecordName inStackName) {
            return this.setInStackName(PbOptional.of(inStackName));
        }

        /**
         * Converts the text with CsObjectRecordName.newInstance first; the same chain of overloads
         * repeats for the other five names.
         */
        public Builder setInStackName(String inStackName) {
            return this.setInStackName(CsObjectRecordName.newInstance(inStackName));
        }

        public PbOptional<CsObjectRecordName> getInQosStackName() {
            return this.inQosStackName;
        }

        public Builder setInQosStackName(PbOptional<CsObjectRecordName> inQosStackName) {
            PbArguments.checkNotNull(inQosStackName, "inQosStackName");

            this.inQosStackName = inQosStackName;

            return this;
        }

        public Builder setInQosStackName(CsObjectRecordName inQosStackName) {
            return this.setInQosStackName(PbOptional.of(inQosStackName));
        }

        public Builder setInQosStackName(String inQosStackName) {
            return this.setInQosStackName(CsObjectRecordName.newInstance(inQosStackName));
        }

        public PbOptional<CsObjectRecordName> getInMapStackName() {
            return this.inMapStackName;
        }

        public Builder setInMapStackName(PbOptional<CsObjectRecordName> inMapStackName) {
            PbArguments.checkNotNull(inMapStackName, "inMapStackName");

            this.inMapStackName = inMapStackName;

            return this;
        }

        public Builder setInMapStackName(CsObjectRecordName inMapStackName) {
            return this.setInMapStackName(PbOptional.of(inMapStackName));
        }

        public Builder setInMapStackName(String inMapStackName) {
            return this.setInMapStackName(CsObjectRecordName.newInstance(inMapStackName));
        }

        public PbOptional<CsObjectRecordName> getInFilterName() {
            return this.inFilterName;
        }

        public Builder setInFilterName(PbOptional<CsObjectRecordName> inFilterName) {
            PbArguments.checkNotNull(inFilterName, "inFilterName");

            this.inFilterName = inFilterName;

            return this;
        }

        public Builder setInFilterName(CsObjectRecordName inFilterName) {
            return this.setInFilterName(PbOptional.of(inFilterName));
        }

        public Builder setInFilterName(String inFilterName) {
            return this.setInFilterName(CsObjectRecordName.newInstance(inFilterName));
        }

        public PbOptional<CsObjectRecordName> getIceStackName() {
            return this.iceStackName;
        }

        public Builder setIceStackName(PbOptional<CsObjectRecordName> iceStackName) {
            PbArguments.checkNotNull(iceStackName, "iceStackName");

            this.iceStackName = iceStackName;

            return this;
        }

        public Builder setIceStackName(CsObjectRecordName iceStackName) {
            return this.setIceStackName(PbOptional.of(iceStackName));
        }

        public Builder setIceStackName(String iceStackName) {
            return this.setIceStackName(CsObjectRecordName.newInstance(iceStackName));
        }

        public PbOptional<CsObjectRecordName> getDtlsInsStackName() {
            return this.dtlsInsStackName;
        }

        public Builder setDtlsInsStackName(PbOptional<CsObjectRecordName> dtlsInsStackName) {
            PbArguments.checkNotNull(dtlsInsStackName, "dtlsInsStackName");

            this.dtlsInsStackName = dtlsInsStackName;

            return this;
        }

        public Builder setDtlsInsStackName(CsObjectRecordName dtlsInsStackName) {
            return this.setDtlsInsStackName(PbOptional.of(dtlsInsStackName));
        }

        public Builder setDtlsInsStackName(String dtlsInsStackName) {
            return this.setDtlsInsStackName(CsObjectRecordName.newInstance(dtlsInsStackName));
        }

        /**
         * Each call makes a new instance from the current fields, and the builder stays usable
         * afterwards.
         */
        public MnsNetworkOptions build() {
            return new MnsNetworkOptions(this);
        }

        /**
         * Builds first so the result is exactly the store of the built value.
         */
        public PbStore store() {
            return this.build().store();
        }

        /**
         * Hash and equality follow the built value, so two builders with the same names are equal;
         * changing a builder after putting it in a hash-based collection changes its hash.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Freshly built instances have no cached hash, so the cached-hash shortcut in
            // MnsNetworkOptions.equals never fires here and all six fields are compared.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Fixed store addresses for the six names; store and restore both use them, so if an address
     * string changes, entries written under the old one are no longer read by restore.
     */
    private enum Values implements PbStoreField {
        IN_STACK_NAME("inStackName"),
        IN_QOS_STACK_NAME("inQosStackName"),
        IN_MAP_STACK_NAME("inMapStackName"),
        IN_FILTER_NAME("inFilterName"),
        ICE_STACK_NAME("iceStackName"),
        DTLS_INS_STACK_NAME("dtlsInsStackName");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            // Each address object is created once per constant and reused for every store, restore
            // and restoreUnknownOptions call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
