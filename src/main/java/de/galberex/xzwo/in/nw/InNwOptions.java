/*
 * Holds the options of a /in/nw object record (an interface identifier, a condition name, a status
 * flag, a unicast address and a network) in final fields, together with a PbStore of entries it
 * does not recognise. The nested Builder collects these values, and build() copies its current
 * references into a new instance. restore() reads the known addresses from a store and keeps
 * everything else as unknown options. store() does the reverse: it writes the present values back
 * and then merges the unknown options, so a restore/store round trip keeps entries this class does
 * not model. The hash is computed on first use and cached.
 */
package de.galberex.xzwo.in.nw;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InNetwork;

public final class InNwOptions {

    /**
     * Built from a fresh Builder, so every optional is empty, status is false and the unknown
     * options are the empty store; getDefaultInstance() hands out this one shared object.
     */
    private static final InNwOptions DEFAULT_INSTANCE = new InNwOptions(Builder.newInstance());

    private final PbOptional<String> interfaceIdentifier;
    private final PbOptional<CsObjectRecordName> csConditionName;
    private final boolean status;
    private final PbOptional<InAddress> layer3UnicastAddress;
    private final PbOptional<InNetwork> layer3Network;
    /**
     * Holds whatever remains of a restored store after every address in Values and Stores has been
     * deleted, so store() can write those entries back unchanged.
     */
    private final PbStore unknownOptions;

    /**
     * A value of 0 means the hash has not been computed yet; if the computed hash really is 0 it
     * is recomputed on every call, which gives the same result because every field it reads is
     * final.
     */
    private int hash;

    /**
     * Returns a {@code InNwOptions} instance with default values for all options of a <em>/in/nw</em> object record.
     */
    public static InNwOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the {@code InNwOptions} instance that represents a {@link PbStore store} that stores the configuration
     * for a <em>/in/nw</em> object record.
     *
     * @throws NullPointerException if {@code PbStore} is {@code null}.
     */
    public static InNwOptions restore(PbStore store) {

        // The null check on store happens in Builder.restore, which throws before any field is
        // read.
        return Builder.restore(store).build();
    }

    private InNwOptions(Builder builder) {

        // The builder's setters replace its references rather than changing the objects they point
        // to, so calling setters on the builder after build() does not change this instance.
        PbArguments.checkNotNull(builder, "builder");

        this.interfaceIdentifier = builder.interfaceIdentifier;
        this.csConditionName = builder.csConditionName;
        this.status = builder.status;
        this.layer3UnicastAddress = builder.layer3UnicastAddress;
        this.layer3Network = builder.layer3Network;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<String> getInterfaceIdentifier() {

        return this.interfaceIdentifier;
    }

    public PbOptional<CsObjectRecordName> getCsConditionName() {

        return this.csConditionName;
    }

    public boolean isStatus() {

        return this.status;
    }

    public PbOptional<InAddress> getLayer3UnicastAddress() {

        return this.layer3UnicastAddress;
    }

    public PbOptional<InNetwork> getLayer3Network() {

        return this.layer3Network;
    }

    public PbStore getUnknownOptions() {

        return this.unknownOptions;
    }

    /**
     * Returns a {@link PbStore store} that stores the configuration of this instance of {@code InNwOptions}.
     */
    public PbStore store() {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Absent optionals are left out of the store, so restoring the result yields empty
        // optionals again rather than some stored placeholder.
        if (this.interfaceIdentifier.isPresent()) {
            storeBuilder.setValue(Values.INTERFACE_IDENTIFIER.getAddress(), this.interfaceIdentifier.get());
        }

        if (this.csConditionName.isPresent()) {
            storeBuilder.setValue(Values.CS_CONDITION_NAME.getAddress(), this.csConditionName.get());
        }

        // Status is written unconditionally, so every stored form contains it and false appears as
        // an explicit value.
        storeBuilder.setValueBool(Values.STATUS.getAddress(), this.status);

        if (this.layer3UnicastAddress.isPresent()) {
            storeBuilder.setValue(Values.LAYER3_UNICAST_ADDRESS.getAddress(), this.layer3UnicastAddress.get());
        }

        if (this.layer3Network.isPresent()) {
            storeBuilder.setValue(Values.LAYER3_NETWORK.getAddress(), this.layer3Network.get());
        }

        // Unknown options are merged after the known fields; restore() strips the known addresses
        // from them, so a restored instance normally has no overlapping keys, but a store passed
        // to setUnknownOptions may contain any address.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {

        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        int result = this.hash;

        // The six fields are folded with multiplier 31 in the same order that equals compares
        // them; the result is stored only after the whole chain is done.
        if (result == 0) {

            final int prime = 31;
            result = 1;

            result = prime * result + this.interfaceIdentifier.hashCode();
            result = prime * result + this.csConditionName.hashCode();
            // The primitive status goes through Booleans.hashCode because a boolean has no
            // hashCode method of its own.
            result = prime * result + Booleans.hashCode(this.status);
            result = prime * result + this.layer3UnicastAddress.hashCode();
            result = prime * result + this.layer3Network.hashCode();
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

        if (!(obj instanceof InNwOptions)) {
            return false;
        }

        InNwOptions other = (InNwOptions) obj;

        // If both hashes are already cached and differ, the objects cannot be equal, so the field
        // comparisons are skipped; a cached value of 0 means the hash is unknown and disables this
        // shortcut.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.interfaceIdentifier.equals(other.interfaceIdentifier)) {
            return false;
        }

        if (!this.csConditionName.equals(other.csConditionName)) {
            return false;
        }

        if (this.status != other.status) {
            return false;
        }

        if (!this.layer3UnicastAddress.equals(other.layer3UnicastAddress)) {
            return false;
        }

        if (!this.layer3Network.equals(other.layer3Network)) {
            return false;
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        // Renders the stored form, so the text shows exactly what store() would persist, including
        // the always-present status and any unknown options.
        return store().toString();
    }

    /**
     * Builder for {@link InNwOptions}.
     */
    public static final class Builder {

        /**
         * Returns a {@code InNwOptions.Builder} instance with default values for all options of a <em>/in/nw</em>
         * object record.
         */
        public static Builder newInstance() {

            return new Builder();
        }

        /**
         * Returns a copy of the provided {@link InNwOptions} instance as a {@code InNwOptions.Builder} instance.
         *
         * @throws NullPointerException if {@code source} is {@code null}.
         */
        public static Builder copyOf(InNwOptions source) {

            return new Builder(source);
        }

        /**
         * Returns a {@code InNwOptions.Builder} instance that represents the provided {@link PbStore store} that stores
         * the configuration for a <em>/in/nw</em> object record.
         *
         * @throws NullPointerException if {@code PbStore} is {@code null}.
         */
        public static Builder restore(PbStore store) {

            PbArguments.checkNotNull(store, "store");

            // Starts from the builder defaults, so any address missing from the store keeps the
            // value that getDefaultInstance() has.
            Builder builder = newInstance();
            // The copy starts as the entire store; the two loops then remove the addresses this
            // class understands, leaving only the unknown entries.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Stores declares no constants, so this loop removes nothing; it deletes sub-store
            // addresses, whereas the previous loop deletes value addresses.
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Known values are read from the original store, not from the trimmed copy, because
            // their addresses have just been deleted from the copy.
            PbOptional<String> interfaceIdentifier = store.getValue(Values.INTERFACE_IDENTIFIER.getAddress());

            if (interfaceIdentifier.isPresent()) {
                builder.setInterfaceIdentifier(interfaceIdentifier);
            }

            // The optional string is converted by CsObjectRecordName.fromString, and the setter is
            // called only if the result is present; otherwise the empty default stays.
            PbOptional<CsObjectRecordName> csConditionName =
                CsObjectRecordName.fromString(store.getValue(Values.CS_CONDITION_NAME.getAddress()));

            if (csConditionName.isPresent()) {
                builder.setCsConditionName(csConditionName);
            }

            // If the store has no status value, the builder keeps its default of false.
            PbOptional<Boolean> status = store.getValueBool(Values.STATUS.getAddress());

            if (status.isPresent()) {
                builder.setStatus(status.get());
            }

            PbOptional<InAddress> layer3UnicastAddress =
                InAddress.fromString(store.getValue(Values.LAYER3_UNICAST_ADDRESS.getAddress()));

            if (layer3UnicastAddress.isPresent()) {
                builder.setLayer3UnicastAddress(layer3UnicastAddress);
            }

            PbOptional<InNetwork> layer3Network =
                InNetwork.fromString(store.getValue(Values.LAYER3_NETWORK.getAddress()));

            if (layer3Network.isPresent()) {
                builder.setLayer3Network(layer3Network);
            }

            // Whatever the known fields did not claim becomes the unknown options of the restored
            // instance.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * These initial values are the defaults; the shared default instance is built from them,
         * and restore() falls back to them for missing addresses.
         */
        private PbOptional<String> interfaceIdentifier = PbOptional.empty();
        private PbOptional<CsObjectRecordName> csConditionName = PbOptional.empty();
        private boolean status = false;
        private PbOptional<InAddress> layer3UnicastAddress = PbOptional.empty();
        private PbOptional<InNetwork> layer3Network = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {

            super();
        }

        private Builder(InNwOptions source) {

            PbArguments.checkNotNull(source, "source");

            this.interfaceIdentifier = source.interfaceIdentifier;
            this.csConditionName = source.csConditionName;
            this.status = source.status;
            this.layer3UnicastAddress = source.layer3UnicastAddress;
            this.layer3Network = source.layer3Network;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<String> getInterfaceIdentifier() {

            return this.interfaceIdentifier;
        }

        /**
         * Passing PbOptional.empty() clears the value; null is rejected by the check.
         */
        public Builder setInterfaceIdentifier(PbOptional<String> interfaceIdentifier) {

            PbArguments.checkNotNull(interfaceIdentifier, "interfaceIdentifier");
            this.interfaceIdentifier = interfaceIdentifier;

            return this;
        }

        public Builder setInterfaceIdentifier(String interfaceIdentifier) {

            return setInterfaceIdentifier(PbOptional.of(interfaceIdentifier));
        }

        public PbOptional<CsObjectRecordName> getCsConditionName() {

            return this.csConditionName;
        }

        public Builder setCsConditionName(PbOptional<CsObjectRecordName> csConditionName) {

            PbArguments.checkNotNull(csConditionName, "csConditionName");
            this.csConditionName = csConditionName;

            return this;
        }

        public Builder setCsConditionName(CsObjectRecordName csConditionName) {

            return setCsConditionName(PbOptional.of(csConditionName));
        }

        /**
         * The string goes through CsObjectRecordName.newInstance, so whatever checks that factory
         * applies happen here before the value is stored.
         */
        public Builder setCsConditionName(String csConditionName) {

            return setCsConditionName(CsObjectRecordName.newInstance(csConditionName));
        }

        public boolean isStatus() {

            return this.status;
        }

        public Builder setStatus(boolean status) {

            this.status = status;

            return this;
        }

        public PbOptional<InAddress> getLayer3UnicastAddress() {

            return this.layer3UnicastAddress;
        }

        public Builder setLayer3UnicastAddress(PbOptional<InAddress> layer3UnicastAddress) {

            PbArguments.checkNotNull(layer3UnicastAddress, "layer3UnicastAddress");
            this.layer3UnicastAddress = layer3UnicastAddress;

            return this;
        }

        public Builder setLayer3UnicastAddress(InAddress layer3UnicastAddress) {

            return setLayer3UnicastAddress(PbOptional.of(layer3UnicastAddress));
        }

        public PbOptional<InNetwork> getLayer3Network() {

            return this.layer3Network;
        }

        public Builder setLayer3Network(PbOptional<InNetwork> layer3Network) {

            PbArguments.checkNotNull(layer3Network, "layer3Network");
            this.layer3Network = layer3Network;

            return this;
        }

        public Builder setLayer3Network(InNetwork layer3Network) {

            return setLayer3Network(PbOptional.of(layer3Network));
        }

        public PbStore getUnknownOptions() {

            return this.unknownOptions;
        }

        /**
         * Use PbStore.getEmptyInstance() to clear the unknown options; null is rejected.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {

            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;

            return this;
        }

        public InNwOptions build() {

            return new InNwOptions(this);
        }

        /**
         * Returns a {@link PbStore store} that stores the configuration of this instance of {@code InNwOptions.Builder}.
         */
        public PbStore store() {

            // Builds a throwaway instance on each call, so the result reflects the builder's state
            // at that moment.
            return build().store();
        }

        @Override
        public int hashCode() {

            // Each call builds a new instance whose cached hash starts at 0, so the hash is
            // recomputed every time and changes as setters are called; a builder used as a hash
            // key must not be modified.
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

            // Two builders are equal when snapshots built from their current state are equal, so
            // equality depends on field values, not on identity.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {

            return build().toString();
        }
    }

    /**
     * The string of each constant becomes its store address. store() writes under these keys, and
     * restore() reads them and strips them from the unknown options, so changing a string changes
     * the persisted format.
     */
    private static enum Values implements PbStoreField {

        INTERFACE_IDENTIFIER("interfaceIdentifier"),
        CS_CONDITION_NAME("csConditionName"),
        STATUS("status"),
        LAYER3_UNICAST_ADDRESS("layer3UnicastAddress"),
        LAYER3_NETWORK("layer3Network");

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
     * A constant added here would have its sub-store removed from the unknown options during
     * restore; with no constants, sub-stores are all kept as unknown options.
     */
    private static enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(String address) {

            // Each address string is rejected if null and turned into a PbStoreAddress once, at
            // enum initialisation.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {

            return this.address;
        }
    }

}
