/*
 * Holds one set of options as final fields: an optional interface identifier, condition name,
 * layer-3 unicast address and layer-3 network, a status flag, and a store of entries that no known
 * address matched. A mutable Builder collects the values, and build() copies them into a new
 * instance. store() writes each present option at the address of its Values constant and then
 * merges the unknown entries. restore() reads those same addresses back and keeps every other
 * entry as unknown options, so entries this class does not know about survive a restore followed
 * by a store. The builder's equals, hashCode and toString all go through a freshly built instance.
 */
package de.galberex.in.nw;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.in.InAddress;
import de.galberex.in.InNetwork;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBooleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class InNwOptions {

    /* *******************
 * Inner class: Values *
 ******************** */
    private enum Values implements PbStoreField {

        /* Values: Values */
        INTERFACE_IDENTIFIER("interfaceIdentifier"),
        CS_CONDITION_NAME("csConditionName"),
        STATUS("status"),
        LAYER3_UNICAST_ADDRESS("layer3UnicastAddress"),
        LAYER3_NETWORK("layer3Network");

        /* Values: constructors */
        /* Values: Constructors: constructor */
        Values(String address) {
            // Each constant's string becomes the store address under which store() writes the
            // option and from which restore() reads it; restore() also deletes these addresses
            // from its copy of the incoming store.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /* Values: PbStoreField Implementation */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        /* Values: attributes */

        private final PbStoreAddress address;

    }


    /* ********************
 * Inner class: Stores *
 ********************* */

    private enum Stores implements PbStoreField {

        /* Stores: Values */
        ;

        /* Stores: constructors */
        /* Stores: Constructors: constructor */
        Stores(String address) {
            // No constants are declared, so this constructor never runs and the loop over
            // Stores.values() in restore() deletes nothing.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /* Stores: PbStoreField Implementation */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        /* Stores: attributes */

        private final PbStoreAddress address;

    }


    /* ***********************
 * Inner class: Builder *
 ************************ */

    public static final class Builder {

        /* *******************
   * Static constructors *
   ******************** */

        public static Builder newInstance() {
            // A new builder starts with every optional empty, status false and an empty
            // unknown-options store, the same values as the default instance.
            return new Builder();
        }

        public static Builder copyOf(InNwOptions source) {
            // Copies the source's field references into the builder, and later setters replace
            // fields rather than change them, so the source instance is not altered.
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            // The store must not be null.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // Starts from a builder over the whole incoming store and deletes every known address
            // from it. For a store with interfaceIdentifier and an extra entry "foo", only "foo"
            // is left as unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // An option is set only when its address is present; otherwise the builder keeps its
            // default of empty, or false for status.
            PbOptional<String> interfaceIdentifier = store.getValue(Values.INTERFACE_IDENTIFIER.getAddress());
            if (interfaceIdentifier.isPresent()) {
                builder.setInterfaceIdentifier(interfaceIdentifier);
            }
            // The raw string is converted by CsObjectRecordName.fromString, and the result is used
            // only when it is present.
            PbOptional<CsObjectRecordName> csConditionName = CsObjectRecordName.fromString(store.getValue(Values.CS_CONDITION_NAME.getAddress()));
            if (csConditionName.isPresent()) {
                builder.setCsConditionName(csConditionName);
            }
            // Status is read as a boolean. When it is absent the builder default of false stays in
            // place.
            PbOptional<Boolean> status = store.getValueBool(Values.STATUS.getAddress());
            if (status.isPresent()) {
                builder.setStatus(status.get());
            }
            PbOptional<InAddress> layer3UnicastAddress = InAddress.fromString(store.getValue(Values.LAYER3_UNICAST_ADDRESS.getAddress()));
            if (layer3UnicastAddress.isPresent()) {
                builder.setLayer3UnicastAddress(layer3UnicastAddress);
            }
            PbOptional<InNetwork> layer3Network = InNetwork.fromString(store.getValue(Values.LAYER3_NETWORK.getAddress()));
            if (layer3Network.isPresent()) {
                builder.setLayer3Network(layer3Network);
            }

            // Set after all known fields, from the store with every known address deleted.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private Builder() {
        }

        private Builder(InNwOptions source) {
            // A null source is rejected before any field is copied.
            PbArguments.checkNotNull(source, "source");
            interfaceIdentifier = source.interfaceIdentifier;
            csConditionName = source.csConditionName;
            status = source.status;
            layer3UnicastAddress = source.layer3UnicastAddress;
            layer3Network = source.layer3Network;
            unknownOptions = source.unknownOptions;
        }

        /* ***********
   * Accessors *
   ************ */

        public PbOptional<String> getInterfaceIdentifier() {
            return interfaceIdentifier;
        }

        public Builder setInterfaceIdentifier(PbOptional<String> interfaceIdentifier) {
            // Null is rejected, but an empty optional is accepted and clears the option.
            PbArguments.checkNotNull(interfaceIdentifier, "interfaceIdentifier");
            this.interfaceIdentifier = interfaceIdentifier;
            return this;
        }

        public Builder setInterfaceIdentifier(String interfaceIdentifier) {
            return setInterfaceIdentifier(PbOptional.of(interfaceIdentifier));
        }

        public PbOptional<CsObjectRecordName> getCsConditionName() {
            return csConditionName;
        }

        public Builder setCsConditionName(PbOptional<CsObjectRecordName> csConditionName) {
            PbArguments.checkNotNull(csConditionName, "csConditionName");
            this.csConditionName = csConditionName;
            return this;
        }

        public Builder setCsConditionName(CsObjectRecordName csConditionName) {
            return setCsConditionName(PbOptional.of(csConditionName));
        }

        public Builder setCsConditionName(String csConditionName) {
            // The string is turned into a record name by CsObjectRecordName.newInstance before it
            // is wrapped as present.
            return setCsConditionName(CsObjectRecordName.newInstance(csConditionName));
        }

        public boolean isStatus() {
            return status;
        }

        public Builder setStatus(boolean status) {
            this.status = status;
            return this;
        }

        public PbOptional<InAddress> getLayer3UnicastAddress() {
            return layer3UnicastAddress;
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
            return layer3Network;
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
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            // Replaces the whole unknown-options store; it does not merge into the existing one.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /* *********
   * Methods *
   ********** */

        public InNwOptions build() {
            // Each call snapshots the builder's current fields, so the builder can be changed and
            // built again without affecting earlier instances.
            return new InNwOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /* *****************
   * Common methods *
   **************** */

        @Override
        public int hashCode() {
            // Hashes the built instance, so equal builders hash alike and match the hash of the
            // instance they build.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // A builder never equals an InNwOptions instance, even one with the same values,
            // because only Builder objects pass this check.
            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;
            // Two builders are equal when the instances they build are equal, field by field.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        /* ***************
   * Builder Fields *
   **************** */

        private PbOptional<String> interfaceIdentifier = PbOptional.empty();
        private PbOptional<CsObjectRecordName> csConditionName = PbOptional.empty();
        private boolean status = false;
        private PbOptional<InAddress> layer3UnicastAddress = PbOptional.empty();
        private PbOptional<InNetwork> layer3Network = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

    }


    /* ******************
 * Static constructors *
 ******************* */


    public static InNwOptions getDefaultInstance() {
        // Shared instance built from a fresh builder: no optional values, status false and no
        // unknown options.
        return DEFAULT_INSTANCE;
    }


    public static InNwOptions restore(PbStore store) {
        // Same as Builder.restore followed by build, including its null check on the store.
        return Builder.restore(store).build();
    }

    /* *************
 * Constructors *
 ************** */

    private InNwOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        interfaceIdentifier = builder.interfaceIdentifier;
        csConditionName = builder.csConditionName;
        status = builder.status;
        layer3UnicastAddress = builder.layer3UnicastAddress;
        layer3Network = builder.layer3Network;
        unknownOptions = builder.unknownOptions;
    }

    /* ***********
 * Accessors *
 ************ */

    public PbOptional<String> getInterfaceIdentifier() {
        return interfaceIdentifier;
    }

    public PbOptional<CsObjectRecordName> getCsConditionName() {
        return csConditionName;
    }

    public boolean isStatus() {
        return status;
    }

    public PbOptional<InAddress> getLayer3UnicastAddress() {
        return layer3UnicastAddress;
    }

    public PbOptional<InNetwork> getLayer3Network() {
        return layer3Network;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /* *********
 * Methods *
 ********** */

    public PbStore store() {
        // Builds a new store on every call rather than caching one.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Absent optionals write no entry, which restore() reads back as empty.
        if (interfaceIdentifier.isPresent()) {
            storeBuilder.setValue(Values.INTERFACE_IDENTIFIER.getAddress(), interfaceIdentifier.get());
        }
        if (csConditionName.isPresent()) {
            storeBuilder.setValue(Values.CS_CONDITION_NAME.getAddress(), csConditionName.get());
        }
        // Status is always written, even when false, so restore() recovers it exactly rather than
        // relying on the default.
        storeBuilder.setValueBool(Values.STATUS.getAddress(), status);
        if (layer3UnicastAddress.isPresent()) {
            storeBuilder.setValue(Values.LAYER3_UNICAST_ADDRESS.getAddress(), layer3UnicastAddress.get());
        }
        if (layer3Network.isPresent()) {
            storeBuilder.setValue(Values.LAYER3_NETWORK.getAddress(), layer3Network.get());
        }

        // Unknown options are merged only after all known fields are written.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // The returned builder starts from this instance's values and can change them without
        // altering this instance.
        return Builder.copyOf(this);
    }

    /* *****************
 * Common methods *
 **************** */

    @Override
    public int hashCode() {
        // A cached value of 0 means the hash is not computed yet. A hash that really comes out as
        // 0 is therefore recomputed on every call.
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            // Standard 31-multiplier combination: start from 1, then for each field multiply by 31
            // and add that field's hash, in declaration order.
            result = prime * result + interfaceIdentifier.hashCode();
            result = prime * result + csConditionName.hashCode();
            result = prime * result + PbBooleans.hashCode(status);
            result = prime * result + layer3UnicastAddress.hashCode();
            result = prime * result + layer3Network.hashCode();
            result = prime * result + unknownOptions.hashCode();

            hash = result;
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

        final InNwOptions other = (InNwOptions) obj;
        // Exits early only when both hashes are already cached and differ. Otherwise every field
        // is compared below.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!interfaceIdentifier.equals(other.interfaceIdentifier)) {
            return false;
        }
        if (!csConditionName.equals(other.csConditionName)) {
            return false;
        }
        if (status != other.status) {
            return false;
        }
        if (!layer3UnicastAddress.equals(other.layer3UnicastAddress)) {
            return false;
        }
        if (!layer3Network.equals(other.layer3Network)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form, including unknown options, rather than a list of fields.
        return store().toString();
    }

    /* *******************
 * Static Attributes *
 ******************* */

    private static final InNwOptions DEFAULT_INSTANCE = new InNwOptions(Builder.newInstance());

    /* **********************
 * Instance Attributes *
 ********************** */

    private final PbOptional<String> interfaceIdentifier;
    private final PbOptional<CsObjectRecordName> csConditionName;
    private final boolean status;
    private final PbOptional<InAddress> layer3UnicastAddress;
    private final PbOptional<InNetwork> layer3Network;
    /**
     * Entries from a restored store that matched no Values address, written back by store().
     */
    private final PbStore unknownOptions;

    /* **********************
 * Common Attributes *
 ********************** */

    private int hash;

}
