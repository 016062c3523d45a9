package de.galberex.xzwo.provisioning;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;

/**
 * A provisioning static variable: this contains a name and a string
 */
public final class ProvisioningStaticVariable {

    //<editor-fold defaultstate="collapsed" desc="Fields">
    /**
     * Name of static variable.
     */
    private final ProvisioningStaticVariableName name;
    /**
     * Value of static variable.
     */
    private final String value;

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Cache Fields">
    /**
     * Caches the hash code of this instance
     */
    private int hash;

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Static Methods">

    /**
     * Creates an instance from given field values.
     *
     * @param name  See {@link #name}
     * @param value See {@link #value}
     * @return The instance.
     */
    public static ProvisioningStaticVariable newInstance(
            ProvisioningStaticVariableName name,
            String value) {
        // Null checks happen in the constructor.
        return new ProvisioningStaticVariable(
                name, value);
    }

    /**
     * Restores an instance from a store.
     *
     * @param store The store.
     * @return The restored instance.
     * @throws PbRestorationException Thrown if a required address was not present.
     */
    public static ProvisioningStaticVariable restore(PbStore store)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        // A name that is missing or not a valid store address counts as missing and throws.
        PbOptional<ProvisioningStaticVariableName> name = ProvisioningStaticVariableName.fromString(
                store.getValue(Values.NAME.getAddress()));
        if (!(name.isPresent())) {
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
        }
        // An empty string is a present value and is accepted.
        PbOptional<String> value = store
                .getValue(Values.VALUE.getAddress());
        if (!(value.isPresent())) {
            throw PbRestorationException.newMissingAddressInstance(
                    Values.VALUE.getAddress());
        }
        return ProvisioningStaticVariable.newInstance(
                name.get(), value.get());
    }

    /**
     * Restores an instance from a json-object.
     *
     * @param jsonObject The json-object.
     * @return The restored instance.
     * @throws PbRestorationException Thrown if a required address was not present.
     */
    public static ProvisioningStaticVariable fromJson(JsonObject jsonObject)
            throws PbRestorationException {
        PbArguments.checkNotNull(jsonObject, "jsonObject");
        // JSON keys are the same strings as the store addresses, so both formats share field
        // names.
        PbOptional<ProvisioningStaticVariableName> name =
                ProvisioningStaticVariableName.fromString(jsonObject
                        .getString(Values.NAME.getAddress().toString()));
        if (!(name.isPresent())) {
            throw PbRestorationException.newMissingAddressInstance(
                    Values.NAME.getAddress());
        }
        PbOptional<String> value = jsonObject
                .getString(Values.VALUE.getAddress().toString());
        if (!(value.isPresent())) {
            throw PbRestorationException.newMissingAddressInstance(
                    Values.VALUE.getAddress());
        }
        return ProvisioningStaticVariable.newInstance(
                name.get(), value.get());
    }
    //</editor-fold>

    /**
     * Constructor.
     *
     * @param name  See {@link #name}.
     * @param value See {@link #value}.
     */
    private ProvisioningStaticVariable(
            ProvisioningStaticVariableName name
            , String value
    ) {

        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(value, "value");

        this.name = name;
        this.value = value;
    }

    //<editor-fold defaultstate="collapsed" desc="Accessor Methods">

    /**
     * Getter for {@link #name}.
     */
    public ProvisioningStaticVariableName getName() {
        return this.name;
    }

    /**
     * Getter for {@link #value}.
     */
    public String getValue() {
        return this.value;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Serialisation Methods">

    /**
     * Returns a store representing this instance.
     *
     * @return The store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The name is stored as an object; restore reads it back as a string through fromString,
        // so its toString form has to round-trip.
        storeBuilder.setValue(Values.NAME.getAddress(), this.name);
        storeBuilder.setValue(Values.VALUE.getAddress(), this.value);
        return storeBuilder.build();
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Object Methods">

    @Override
    public int hashCode() {
        // Zero means "not yet computed"; a hash that is really zero is just recomputed, with the
        // same result.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.name.hashCode();
            result = prime * result + this.value.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ProvisioningStaticVariable)) {
            return false;
        }
        final ProvisioningStaticVariable other = (ProvisioningStaticVariable) obj;
        // Differing cached hashes prove inequality early; a zero cache is skipped.
        if (this.hash != 0 && other.hash != 0 && this.hash != other
                .hash) {
            return false;
        }

        if (!this.name.equals(other.name)) {
            return false;
        }
        if (!this.value.equals(other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    //</editor-fold>


    private enum Values implements PbStoreField {
        /**
         * Address strings double as JSON keys in fromJson.
         */
        NAME("name"), VALUE("value");
        private final PbStoreAddress address;

        private Values(
                String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }
}
