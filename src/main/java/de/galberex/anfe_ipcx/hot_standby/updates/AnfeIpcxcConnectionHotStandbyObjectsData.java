package de.galberex.anfe_ipcx.hot_standby.updates;

import de.galberex.anfe_ipcx.AnfeIpcxValueNotInitializedException;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxHotStandbyOptionsList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.PbToStoreConvertible;

/**
 * This class represents an immutable object for storing the Connection's hot standby options list.<br>
 * <br>
 * The following data is stored:<br>
 * - connection identifier: the identifier of the connection<br>
 * - lastUpdate: the {@link PbTimestamp} of the last update of the {@link AnfeIpcxHotStandbyOptionsList hot standby options}<br>
 * - value: the {@link AnfeIpcxHotStandbyOptionsList hot standby options} of the connection; not always present
 * <br>
 * All operations can be called by all threads concurrently.
 *
 */
public class AnfeIpcxcConnectionHotStandbyObjectsData implements PbToStoreConvertible {

    /**
     * The identifier of the connection
     */
    private final PbIdentifier connectionIdentifier;

    /**
     * The {@link PbTimestamp} of the last update of the {@link AnfeIpcxHotStandbyOptionsList hot standby options}
     */
    private final PbOptional<PbTimestamp> lastUpdate;

    /**
     * The {@link AnfeIpcxHotStandbyOptionsList hot standby options} of the connection, which might not be present.
     */
    private final PbExpected<AnfeIpcxHotStandbyOptionsList> value;

    /**
     * The cached <code>hashCode</code>; <code>0</code> means it has not been computed yet.
     */
    private int hash;

    /**
     * This enumeration represents the key values that are used in {@link #store(PbStoreOptions) store operations}.
     *
     */
    private static enum Values implements PbStoreField{

        /**
         * The connection's identifier.
         */
        CONNECTION_IDENTIFIER("connectionIdentifier"),

        /**
         * The last update.
         */
        LAST_UPDATE("lastUpdate");

        /**
         * Address
         */
        private final PbStoreAddress address;

        /**
         * Constructor.
         *
         * @param address the address as stored, not <code>null</code>
         */
        private Values(String address) {
            // An address is required for every constant; a null would fail during class
            // initialisation of the enum.
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    };

    /**
     * This enumeration represents the sub store keys that are used in {@link #store(PbStoreOptions) store operations}.
     *
     */
    private static enum Stores implements PbStoreField{

        /**
         * The hot standby options.
         */
        VALUE("value");

        /**
         * Address
         */
        private final PbStoreAddress address;

        /**
         * Constructor.
         *
         * @param address the address as stored, not <code>null</code>
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    };

    /**
     * This class represents a builder to create {@link AnfeIpcxcConnectionHotStandbyObjectsData}s.
     *
     */
    public static final class Builder {

        /**
         * Returns a new builder instance to build {@link AnfeIpcxcConnectionHotStandbyObjectsData}.
         *
         * @param connectionIdentifier connection's identifier
         *
         * @return the new builder instance
         */
        public static Builder newInstance(PbIdentifier connectionIdentifier) {
            return new Builder(connectionIdentifier);
        }

        /**
         * Returns a builder instance to create a {@link AnfeIpcxcConnectionHotStandbyObjectsData} based on the fields
         * of the given object.
         *
         * @param source source object, not <code>null</code>
         *
         * @return the new builder instance
         *
         * @throws IllegalArgumentException in case <code>source</code> is <code>null</code>
         */
        public static Builder copyOf(AnfeIpcxcConnectionHotStandbyObjectsData source) {
            return new Builder(source);
        }

        /**
         * Restores a {@link Builder} by using its {@link PbStore}.<br>
         * <br>
         * The connection identifier is required; lastUpdate and value are optional.
         *
         * @param store the {@link PbStore}, not <code>null</code>
         *
         * @return the restored {@link Builder}
         * @throws PbRestorationException in case the connection identifier is missing or the value cannot be restored
         * @throws IllegalArgumentException in case <code>store</code> is <code>null</code>
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // The identifier is mandatory; without it no builder is created and restoration fails
            // with a missing-address error.
            PbOptional<PbIdentifier> connectionIdentifier = null;
            // get and check the connectionIdentifier
            connectionIdentifier = PbIdentifier.fromString(store.getValue(Values.CONNECTION_IDENTIFIER.getAddress()));
            // An identifier that is present in the store but cannot be parsed is treated the same
            // as a missing one.
            if (!connectionIdentifier.isPresent()) {
                // the object cannot be restored, as the required attribute is missing
                throw PbRestorationException.newMissingAddressInstance(Values.CONNECTION_IDENTIFIER.getAddress());
            }

            final Builder builder = newInstance(connectionIdentifier.get());

            // get and set the lastUpdate
            PbOptional<Long> value = store.getValueLong(Values.LAST_UPDATE.getAddress());
            // An absent last update leaves the builder default of an empty optional.
            if(value.isPresent()){
                builder.setLastUpdate(PbTimestamp.newInstance(value.get()));
            }

            // get and set the value
            PbOptional<PbStore> valueStore = store.getStore(Stores.VALUE.getAddress());
            // An absent value store leaves the value as not initialised; a value store that fails
            // to restore propagates its exception.
            if(valueStore.isPresent()){
                builder.setValue(AnfeIpcxHotStandbyOptionsList.restore(valueStore.get()));
            }

            return builder;
        }

        /**
         * The connection's identifier
         */
        private PbIdentifier connectionIdentifier;

        /**
         * The last update is set to {@link PbOptional#empty()} by default.
         */
        private PbOptional<PbTimestamp> lastUpdate = PbOptional.empty();

        /**
         * The value is set to {@link AnfeIpcxValueNotInitializedException not initialized} by default.
         */
        private PbExpected<AnfeIpcxHotStandbyOptionsList> value = PbExpected.ofException(AnfeIpcxValueNotInitializedException.newInstance());

        /**
         * Constructor. Creates a {@link Builder} based on the given identifier.
         *
         * @param connectionIdentifier the connection identifier
         */
        private Builder(PbIdentifier connectionIdentifier) {
            // No null check here, unlike the setter, so a builder can start with a null
            // identifier; storing or hashing the built object would then fail.
            this.connectionIdentifier = connectionIdentifier;
        }

        /**
         * Constructor. Creates a builder based on the fields of the given object.<br>
         *
         * @param source source object, not <code>null</code>
         *
         * @throws IllegalArgumentException in case <code>source</code> is <code>null</code>
         */
        private Builder(AnfeIpcxcConnectionHotStandbyObjectsData source) {
            // The fields are shared, not copied; this relies on the field types being immutable.
            PbArguments.checkNotNull(source, "source");

            this.connectionIdentifier = source.connectionIdentifier;
            this.lastUpdate = source.lastUpdate;
            this.value = source.value;
        }

        /**
         * Returns the connection's {@link PbIdentifier}.
         *
         * @return the connection's identifier
         */
        public PbIdentifier getConnectionIdentifier() {
            return connectionIdentifier;
        }

        /**
         * Sets the connection's identifier.
         *
         * @param connectionIdentifier the connection's identifer, not <code>null</code>
         *
         * @return this builder instance
         * @throws IllegalArgumentException in case <code>connectionIdentifier</code> is <code>null</code>
         */
        public Builder setConnectionIdentifier(PbIdentifier connectionIdentifier) {
            PbArguments.checkNotNull(connectionIdentifier, "connectionIdentifier");

            this.connectionIdentifier = connectionIdentifier;
            return this;
        }

        /**
         * Returns the {@link PbTimestamp} of the last update of the {@link AnfeIpcxHotStandbyOptionsList hot standby options}.
         *
         * @return the lastUpdate, not <code>null</code>
         */
        public PbOptional<PbTimestamp> getLastUpdate() {
            return lastUpdate;
        }

        /**
         * Sets the {@link PbTimestamp} of the last update of the {@link AnfeIpcxHotStandbyOptionsList hot standby options}.
         *
         * @param lastUpdate the lastUpdate, not <code>null</code>
         *
         * @return this builder instance
         * @throws IllegalArgumentException in case <code>lastUpdate</code> is <code>null</code>
         */
        public Builder setLastUpdate(PbOptional<PbTimestamp> lastUpdate) {
            PbArguments.checkNotNull(lastUpdate, "lastUpdate");

            this.lastUpdate = lastUpdate;
            return this;
        }

        /**
         * Sets the given {@link PbTimestamp} as the last update of the {@link AnfeIpcxHotStandbyOptionsList hot standby options}.
         *
         * @param lastUpdate the lastUpdate
         *
         * @return this builder instance
         */
        public Builder setLastUpdate(PbTimestamp lastUpdate) {
            // Wraps the timestamp in a present optional; passing an empty optional through the
            // other overload clears it instead.
            return setLastUpdate(PbOptional.of(lastUpdate));
        }

        /**
         * Returns the {@link AnfeIpcxHotStandbyOptionsList hot standby options} of the connection.
         *
         * @return the value, not <code>null</code>
         */
        public PbExpected<AnfeIpcxHotStandbyOptionsList> getValue() {
            return value;
        }

        /**
         * Sets the {@link AnfeIpcxHotStandbyOptionsList hot standby options} of the connection.
         *
         * @param value the value, not <code>null</code>
         *
         * @return this builder instance
         * @throws IllegalArgumentException in case <code>value</code> is <code>null</code>
         */
        public Builder setValue(PbExpected<AnfeIpcxHotStandbyOptionsList> value) {
            PbArguments.checkNotNull(value, "value");

            this.value = value;
            return this;
        }

        /**
         * Sets the {@link PbExpected#of(Object) PbExpected created from the given options list} as the {@link AnfeIpcxHotStandbyOptionsList hot standby options} of the connection.
         *
         * @param value the value
         *
         * @return this builder instance
         */
        public Builder setValue(AnfeIpcxHotStandbyOptionsList value) {
            // Replaces a not-initialised default with a present value.
            return setValue(PbExpected.of(value));
        }

        /**
         * Returns a new {@link AnfeIpcxcConnectionHotStandbyObjectsData} instance based on this builder.
         *
         * @return the new {@link AnfeIpcxcConnectionHotStandbyObjectsData} instance
         */
        public AnfeIpcxcConnectionHotStandbyObjectsData build() {
            // Each call yields a new object holding the builder's current fields; later builder
            // changes do not affect it.
            return new AnfeIpcxcConnectionHotStandbyObjectsData(this);
        }

        /**
         * Returns the {@link PbStore store} based on this builder.
         *
         * @param storeOptions the {@link PbStoreOptions options} to use for storing
         *
         * @return the {@link PbStore}
         */
        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // Hash and equality go through a freshly built object, so two builders are equal when
            // the objects they would build are equal.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // A builder never equals a built object, even when their fields match.
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;

            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Restores a {@link AnfeIpcxcConnectionHotStandbyObjectsData} by using its {@link PbStore}.<br>
     * <br>
     * The connection identifier is required; lastUpdate and value are optional.
     *
     * @param store the {@link PbStore}, not <code>null</code>
     *
     * @return the restored {@link AnfeIpcxcConnectionHotStandbyObjectsData}
     * @throws PbRestorationException in case the connection identifier is missing or the value cannot be restored
     * @throws IllegalArgumentException in case <code>store</code> is <code>null</code>
     */
    public static AnfeIpcxcConnectionHotStandbyObjectsData restore(PbStore store) throws PbRestorationException {
        // Fails with PbRestorationException when the identifier is missing, which the table
        // restore then skips.
        return Builder.restore(store).build();
    }

    /**
     * Constructor. Creates the object based on its {@link Builder builder}.
     *
     * @param builder builder object, not <code>null</code>
     *
     * @throws IllegalArgumentException in case <code>builder</code> is <code>null</code>
     */
    public AnfeIpcxcConnectionHotStandbyObjectsData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // No null check on the identifier, so it is null when the builder was created with null;
        // store, hashCode and equals would then throw.
        this.connectionIdentifier = builder.connectionIdentifier;
        this.lastUpdate = builder.lastUpdate;
        this.value = builder.value;
    }

    /**
     * Returns the {@link PbIdentifier}.
     *
     * @return the connection's identifier
     */
    public PbIdentifier getConnectionIdentifier() {
        return connectionIdentifier;
    }

    /**
     * Returns the {@link PbTimestamp} of the last update of the {@link AnfeIpcxHotStandbyOptionsList hot standby options}.
     *
     * @return the lastUpdate, not <code>null</code>
     */
    public PbOptional<PbTimestamp> getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Returns the {@link AnfeIpcxHotStandbyOptionsList hot standby options} of the connection.
     *
     * @return the value, not <code>null</code>, maybe {@link AnfeIpcxValueNotInitializedException not initialized}
     */
    public PbExpected<AnfeIpcxHotStandbyOptionsList> getValue() {
        return value;
    }

    /**
     * The value is written only when present, so a not-initialised value is dropped and comes back
     * not initialised after a restore.
     */
    public PbStore store(PbStoreOptions storeOptions) {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // store the connectionIdentifier
        storeBuilder.setValue(Values.CONNECTION_IDENTIFIER.getAddress(), connectionIdentifier.toString());

        // store the lastUpdate, in case it is present
        if (lastUpdate.isPresent()) {
            // The timestamp is stored as its long value and read back through the same address
            // with getValueLong.
            storeBuilder.setValueLong(Values.LAST_UPDATE.getAddress(), lastUpdate.get().getValue());
        }

        // store the value, in case it is present
        if (value.isPresent()) {
            storeBuilder.setStore(Stores.VALUE.getAddress(), value.get().store(storeOptions));
        }

        return storeBuilder.build();
    }

    /**
     * Returns a {@link Builder} that is filled with the data of this {@link AnfeIpcxcConnectionHotStandbyObjectsData}.
     *
     * @return the builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The hash is cached lazily without synchronisation; a racing thread at worst recomputes the
     * same value, since the fields are final.
     */
    @Override
    public int hashCode() {
        int result = hash;

        // A hash that really computes to 0 is never cached and is recomputed on every call.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + connectionIdentifier.hashCode();
            result = prime * result + lastUpdate.hashCode();
            result = prime * result + value.hashCode();
            hash = result;
            return result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AnfeIpcxcConnectionHotStandbyObjectsData)) return false;

        final AnfeIpcxcConnectionHotStandbyObjectsData other = (AnfeIpcxcConnectionHotStandbyObjectsData) obj;
        // Unequal cached hashes prove inequality; 0 stands for not yet computed, so the shortcut
        // only applies when both hashes are cached.
        if (hash != 0 && other.hash != 0 && hash != other.hash) return false;

        if (!connectionIdentifier.equals(other.connectionIdentifier)) return false;
        if (!lastUpdate.equals(other.lastUpdate)) return false;
        if (!value.equals(other.value)) return false;
        return true;
    }

    @Override
    public String toString() {
        // Uses the serialisation options, while the tables use the to-string options for their
        // text form.
        return store(PbStoreOptions.SERIALIZATION_INSTANCE).toString();
    }
}
