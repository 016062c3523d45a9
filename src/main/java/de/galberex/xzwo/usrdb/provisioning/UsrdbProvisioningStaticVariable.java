package de.galberex.xzwo.usrdb.provisioning;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.usrdb.UsrdbMarker;

/**
 * Immutable pairing of a static variable name or column token with its string value; neither part
 * may be null.
 */
public final class UsrdbProvisioningStaticVariable {

    private final UsrdbProvisioningStaticVariableNameOrColumn name;

    private final String value;

    /**
     * Cached hash code; zero means not yet computed, so a value whose real hash is zero is
     * recomputed on every call.
     */
    private int hash;

    /**
     * Returns a new instance of a {@link UsrdbProvisioningStaticVariable}.
     *
     * @param name The name of the static variable.
     * @param value The value of the static variable.
     * @return A new instance of a {@link UsrdbProvisioningStaticVariable}.
     */
    public static UsrdbProvisioningStaticVariable newInstance(
            final UsrdbProvisioningStaticVariableNameOrColumn name,
            final String value) {
        return new UsrdbProvisioningStaticVariable(name, value);
    }

    /**
     * Restores a {@link UsrdbProvisioningStaticVariable} from the given {@link PbStore}. If the store
     * does not contain a {@link UsrdbProvisioningStaticVariable} a
     * {@link PbRestorationException} is thrown.
     *
     * @param store The store holding a {@link UsrdbProvisioningStaticVariable}
     * @param usrdbMarker The marker used for the variables in the user db provisioning process.
     * @return A new instance of a {@link UsrdbProvisioningStaticVariable}.
     * @throws PbRestorationException If the restoration failed.
     */
    public static UsrdbProvisioningStaticVariable restore(
            final PbStore store,
            final UsrdbMarker usrdbMarker)
            throws PbRestorationException {
        // The marker is not checked here; it is handed on to the name parser together with the
        // stored name.
        PbArguments.checkNotNull(store, "store");

        /* Deserialize name. */
        final PbOptional<UsrdbProvisioningStaticVariableNameOrColumn> name = UsrdbProvisioningStaticVariableNameOrColumn
                .fromString(store.getValue(Values.NAME.getAddress()), usrdbMarker);

        // An absent name and a name that parses as neither column token nor static variable name
        // both end up here as a missing address.
        if (!name.isPresent()) {
            throw PbRestorationException
                    .newMissingAddressInstance(Values.NAME.getAddress());
        }

        /* Deserialize value. */
        final PbOptional<String> value = store.getValue(Values.VALUE.getAddress());

        // Any present string is accepted as the value, including an empty one.
        if (!value.isPresent()) {
            throw PbRestorationException
                    .newMissingAddressInstance(Values.VALUE.getAddress());
        }

        /* Done. */
        return newInstance(name.get(),value.get());
    }

    /**
     * Restores a {@link UsrdbProvisioningStaticVariable} from the given {@link PbJsonObject}.
     *
     * @param jsonObject The JSON object.
     * @param usrdbMarker The marker used for the variables in the user db provisioning process.
     * @return A new instance of a {@link UsrdbProvisioningStaticVariable}.
     * @throws PbRestorationException If the restoration failed.
     */
    public static UsrdbProvisioningStaticVariable fromJson(
            final JsonObject jsonObject,
            final UsrdbMarker usrdbMarker) throws PbRestorationException {
        PbArguments.checkNotNull(jsonObject, "jsonObject");

        /* Deserialize name. */
        final PbOptional<UsrdbProvisioningStaticVariableNameOrColumn> name = UsrdbProvisioningStaticVariableNameOrColumn
                .fromString(jsonObject.getString(Values.NAME.getAddress().toString()), usrdbMarker);

        // As in restore, a name that fails to parse is reported as missing, not as malformed.
        if (!name.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
        }

        /* Deserialize value. */
        final PbOptional<String> value = jsonObject.getString(Values.VALUE.getAddress().toString());

        if (!value.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
        }

        /* Done. */
        return newInstance(name.get(), value.get());
    }

    private UsrdbProvisioningStaticVariable(final UsrdbProvisioningStaticVariableNameOrColumn name,
                                            final String value) {
        // These checks are what make hashCode, equals and store free of null handling.
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(value, "value");

        this.name = name;
        this.value = value;
    }

    public UsrdbProvisioningStaticVariableNameOrColumn getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Returns a copy of this UsrdbProvisioningStaticVariable as a {@link PbStore}.
     *
     * @return A copy of this UsrdbProvisioningStaticVariable as a {@link PbStore}.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The name is written as an object, while restore reads it back as a string, so restoring
        // depends on how the store turns the name into text.
        storeBuilder.setValue(Values.NAME.getAddress(), this.name);
        storeBuilder.setValue(Values.VALUE.getAddress(), this.value);

        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        int hash = this.hash;
        // The race is benign: concurrent callers compute the same value from immutable fields.
        if (hash == 0) {
            final int prime = 31;
            hash = 1;
            hash = prime * hash + this.name.hashCode();
            hash = prime * hash + this.value.hashCode();

            this.hash = hash;
        }
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrdbProvisioningStaticVariable)) {
            return false;
        }
        final UsrdbProvisioningStaticVariable other = (UsrdbProvisioningStaticVariable) obj;
        // A quick reject only when both hashes are already cached and differ; equal or uncached
        // hashes fall through to the full field comparison.
        if ((this.hash != 0) &&
                (other.hash != 0) &&
                (this.hash != other.hash)) {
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
        return this.store().toString();
    }

    /**
     * Available fields for a {@link UsrdbProvisioningStaticVariable} {@link PbStore}.
     *
     */
    private enum Values implements PbStoreField {
        NAME("name"),
        VALUE("value");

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
}
