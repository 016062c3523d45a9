package de.galberex.anynodeucma.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable value made of a line name and its list of addresses. It is stored as a Store with one
 * value and one nested store.
 */
public final class UcmaIpcTapiProviderLine {

    // -----------------------------------------------------------------------------------------------------------------
    // Enums
    // -----------------------------------------------------------------------------------------------------------------

    private enum Values implements PbStoreField {

        /**
         * Store field name for the line name. Changing it breaks reading stores written under the
         * old name.
         */
        NAME("name");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    private enum Stores implements PbStoreField {

        /**
         * Store field name for the nested address list.
         */
        ADDRESSES("addresses");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Default instance
    // -----------------------------------------------------------------------------------------------------------------

    private static final UcmaIpcTapiProviderLine DEFAULT_INSTANCE = new UcmaIpcTapiProviderLine(Builder.newInstance());

    // -----------------------------------------------------------------------------------------------------------------
    // Static methods
    // -----------------------------------------------------------------------------------------------------------------

    // Returns the default instance.
    public static UcmaIpcTapiProviderLine getDefaultInstance() {
        // Shared instance with an empty name and the shared empty address list.
        return DEFAULT_INSTANCE;
    }

    // Restores a UcmaIpcTapiProviderLine instance from the specified Store instance.
    //
    // Let x be the return value of this method. x is considered indistinguishable
    // from the Builder instance that was used for initialization of the specified
    // store object.
    public static UcmaIpcTapiProviderLine restore(PbStore store) {
        // Missing fields fall back to the builder defaults, so a store with no entries restores to
        // the default instance.
        return Builder.restore(store).build();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------------------------------------------------

    // The values.
    private final String name;

    // The stores.
    private final UcmaIpcTapiProviderLineAddressList addresses;

    // The hash code.
    private int hash;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    // Initializes a new UcmaIpcTapiProviderLine instance by means of the specified Builder instance.
    private UcmaIpcTapiProviderLine(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.name      = builder.name;
        // Shares the builder's list reference. The list class has no mutators, so this object
        // cannot change later.
        this.addresses = builder.addresses;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Accessors
    // -----------------------------------------------------------------------------------------------------------------

    // Returns the name.
    public String getName() {
        return this.name;
    }

    // Returns the addresses store object.
    public UcmaIpcTapiProviderLineAddressList getAddresses() {
        return this.addresses;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Methods
    // -----------------------------------------------------------------------------------------------------------------

    // Returns the Store representation of this object.
    public PbStore store() {
        PbStore.Builder builder = PbStore.Builder.newInstance();

        builder.setValue(Values.NAME.getAddress(), this.name);

        // The addresses are written as a nested Store whose keys come from list positions.
        builder.setStore(Stores.ADDRESSES.getAddress(), this.addresses.store());

        return builder.build();
    }

    // Returns a new builder whose initial configuration is copied from this object.
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Object
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public int hashCode() {
        // Read once into a local so that the check and the return use the same value.
        int value = this.hash;

        if (value == 0) {
            final int prime = 31;

            value = 1;
            // Field order fixes the hash value. The fields are never null, because the builder
            // guarantees non-null values.
            value = prime * value + this.name.hashCode();
            value = prime * value + this.addresses.hashCode();

            this.hash = value;
        }

        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UcmaIpcTapiProviderLine)) {
            return false;
        }

        UcmaIpcTapiProviderLine other = (UcmaIpcTapiProviderLine)obj;

        // Stops early only when both sides have cached non-zero hashes that differ. Otherwise the
        // fields are compared.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.name.equals(other.name)) {
            return false;
        }

        if (!this.addresses.equals(other.addresses)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The Store form serves as the text form.
        return store().toString();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Builder
    // -----------------------------------------------------------------------------------------------------------------

    public static final class Builder {

        // -------------------------------------------------------------------------------------------------------------
        // Static methods
        // -------------------------------------------------------------------------------------------------------------

        // Creates a new, empty builder instance.
        public static Builder newInstance() {
            return new Builder();
        }

        // Creates a new builder instance, whose initial configuration is copied from the specified source object.
        public static Builder copyOf(UcmaIpcTapiProviderLine source) {
            return new Builder(source);
        }

        // Restores a Builder instance from the specified store object.
        //
        // Let x be the return value of this method. x is considered indistinguishable
        // from the Builder instance that was used for initialization of the specified
        // store object.
        public static Builder restore(PbStore store) {
            // Null is rejected up front.
            PbArguments.checkNotNull(store, "store");

            Builder       builder        = newInstance();
            PbOptional<String> name      = store.getValue(Values.NAME.getAddress());
            PbOptional<PbStore> addressesStore = store.getStore(Stores.ADDRESSES.getAddress());

            // Absent entries leave the defaults in place.
            if (name.isPresent()) {
                builder.setName(name.get());
            }

            if (addressesStore.isPresent()) {
                // Invalid address values inside the nested store are dropped by the list's
                // restore, not reported.
                builder.setAddresses(UcmaIpcTapiProviderLineAddressList.restore(addressesStore.get()));
            }

            return builder;
        }

        // -------------------------------------------------------------------------------------------------------------
        // Fields
        // -------------------------------------------------------------------------------------------------------------

        // The values.
        private String name;

        // The stores.
        private UcmaIpcTapiProviderLineAddressList addresses;

        // -------------------------------------------------------------------------------------------------------------
        // Constructors
        // -------------------------------------------------------------------------------------------------------------

        // Initializes a new, empty Builder instance.
        private Builder() {
            // Non-null defaults, which hashCode() and equals() depend on.
            this.name = "";

            this.addresses = UcmaIpcTapiProviderLineAddressList.getEmptyInstance();
        }

        // Initializes a new Builder instance, whose initial configuration is copied from the specified source object.
        private Builder(UcmaIpcTapiProviderLine source) {
            PbArguments.checkNotNull(source, "source");

            this.name = source.name;

            // Shared reference to the source's immutable list.
            this.addresses = source.addresses;
        }

        // -------------------------------------------------------------------------------------------------------------
        // Accessors
        // -------------------------------------------------------------------------------------------------------------

        // Returns the name.
        public String getName() {
            return this.name;
        }

        // Sets the name.
        public Builder setName(String value) {
            // Rejects null to keep the built object's fields non-null.
            PbArguments.checkNotNull(value, "name");

            this.name = value;

            return this;
        }

        public UcmaIpcTapiProviderLineAddressList getAddresses() {
            return this.addresses;
        }

        public Builder setAddresses(UcmaIpcTapiProviderLineAddressList value) {
            // Stores the given list reference as it is. A null argument is rejected.
            PbArguments.checkNotNull(value, "addresses");

            this.addresses = value;

            return this;
        }

        // -------------------------------------------------------------------------------------------------------------
        // Methods
        // -------------------------------------------------------------------------------------------------------------

        // Builds an UcmaIpcTapiProviderLine instance.
        public UcmaIpcTapiProviderLine build() {
            // Creates a new snapshot on each call, independent of later builder changes.
            return new UcmaIpcTapiProviderLine(this);
        }

        // Returns the Store representation of the UcmaIpcTapiProviderLine instance that would be built by a call
        // to the build() method.
        public PbStore store() {
            return build().store();
        }

        // -------------------------------------------------------------------------------------------------------------
        // Object
        // -------------------------------------------------------------------------------------------------------------

        @Override
        public int hashCode() {
            // Based on the content that build() would produce, so the value changes whenever the
            // builder changes.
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

            Builder other = (Builder)obj;

            // Equal when both builders would build equal objects.
            return (build().equals(other.build()));
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
