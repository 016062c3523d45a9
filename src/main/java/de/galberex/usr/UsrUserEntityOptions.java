package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class for user entity options implementations.
 */
public abstract class UsrUserEntityOptions implements PbToStoreConvertible {
    /**
     * Registers a restore factory.
     * 
     * @param <T>            the type of the builder.
     * @param type           the user entity options type.
     * @param restoreFactory the restore factory to register.
     * @throws NullPointerException if type or restoreFactory is null.
     */
    public static <T extends Builder> void registerRestoreFactory(String type,
            PbRestoreThrowableFactory<T> restoreFactory) {
        PbArguments.checkNotNull(type, "type");
        PbArguments.checkNotNull(restoreFactory, "restoreFactory");

        // A later registration for the same type silently replaces the earlier one.
        restoreFactories.put(type, restoreFactory);
    }

    /**
     * De-registers a restore factory.
     * 
     * @param <T>  the type of the builder.
     * @param type the user entity options type to deregister.
     * @throws NullPointerException if type is null.
     */
    public static <T extends Builder> void deregisterRestoreFactory(String type) {
        PbArguments.checkNotNull(type, "type");

        // Removing an unregistered type is a no-op.
        restoreFactories.remove(type);
    }

    /**
     * Shared across all subclasses and threads; the concurrent map lets registration race with
     * restore without external locking.
     */
    private static ConcurrentHashMap<String, PbRestoreThrowableFactory<? extends Builder>> restoreFactories = new ConcurrentHashMap<>();

    /**
     * Restores user entity options from the provided store.
     * 
     * @param store   the store to read from.
     * @param options the restore options.
     * @return the user entity options.
     * @throws NullPointerException   if store is null.
     * @throws PbRestorationException if the store has no value at the address identified by
     *                                {@linkplain Values#TYPE TYPE}, no restore factory is registered for the type
     *                                or a restore impl throws this exception type.
     */
    public static UsrUserEntityOptions restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        // The factory chosen by the stored type decides the concrete subclass built here.
        return Builder.restore(store, options).build();
    }

    private final UsrUserPluginOptionsMap config;

    /**
     * Creates a new user entity options instance.
     * 
     * @param builder the builder.
     * @throws NullPointerException if builder is null.
     */
    protected UsrUserEntityOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The config map is shared, not copied, between builder and instance.
        this.config = builder.config;
    }

    /**
     * Returns the type.
     * <p>
     * This type is unique for the user entity type, e.g. {@code the value must be a value like the fully-classified-name
     * of the user entity class or similar }. This must be verified in the {@code UsrUserEntityOptions} subclass and
     * this must be verified via unit test-cases on each supported serialization type, e.g. xml, json, etc. This value is
     * used as a hint (similar to a class type) to determine the correct internal type to use for parsing within the
     * {@linkplain #store(PbStoreOptions)} / {@linkplain #restore(PbStore,PbRestoreOptions)} implementations.
     * </p>
     * <p>
     * This method must never return {@code null}.
     * </p>
     * 
     * @return the type.
     */
    public abstract String getType();

    /**
     * Returns the configuration for the plugins.
     * 
     * @return the configuration for the plugins.
     */
    public final UsrUserPluginOptionsMap getConfig() {
        return config;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method must never return {@code null}.
     * </p>
     * 
     * @param options the serialization options.
     * @throws NullPointerException if options is null.
     */
    @Override
    public abstract PbStore store(PbStoreOptions options);

    /**
     * Returns a new builder initialized with the values of this instance.
     * 
     * @return the related builder.
     */
    public abstract Builder newBuilder();

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract String toString();

    /**
     * Stores the provided builder to the provided destination store. The store destinations are related with the public
     * getters. If an appropriate getter returns a null value then the appropriate store or value is not set. In order
     * to avoid a null value you can use e.g.
     * {@linkplain PbOptional#getOr(PbToStoreConvertible) PbOptional.getOr(PbToStoreConvertible)} or
     * {@linkplain PbOptional#getOrFailWithNullPointerException(String, String) PbOptional.getOrFailWithNullPointerException(String, String)}
     * for this purpose.
     * 
     * @param storeBuilder the destination to write all values to.
     * @param options      the serialization options.
     * @throws NullPointerException  if storeBuilder or options is null.
     * @throws IllegalStateException if there was a problem during store due to the missing store value or any other
     *                               unsupported state. Please see the specific implementation for detail information.
     */
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");

        // The type is written first so restore can pick the factory before any subclass fields are
        // read.
        storeBuilder.setValue(Values.TYPE.getAddress(), getType());

        // config is never null because the builder starts from the empty map and setConfig rejects
        // null.
        storeBuilder.setStore(Stores.CONFIG.getAddress(), config.store(options));
    }

    /**
     * Calculates the hash code based on the public getters.
     * 
     * @param prime  the prime.
     * @param result the base result value.
     * @return the resulting hash code.
     */
    protected int hashCodeImpl(int prime, int result) {
        // Example with prime 31 and result 1: 31*1 + type hash, then times 31 plus config hash;
        // int overflow simply wraps.
        result = prime * result + getType().hashCode();

        result = prime * result + config.hashCode();

        return result;
    }

    /**
     * Compares this instance with the provided one. The comparation is based on the public getters.
     * 
     * @param other the other object.
     * @return false if this instance is not equal to the provided one.
     * @throws NullPointerException if other is null.
     */
    protected boolean equalsImpl(UsrUserEntityOptions other) {
        PbArguments.checkNotNull(other, "other");

        // Options of different types are unequal even with identical config.
        if (!getType().equals(other.getType())) {
            return false;
        }

        if (!config.equals(other.config)) {
            return false;
        }

        return true;
    }

    /**
     * Base class for user entity options builder implementations.
     */
    public static abstract class Builder implements PbToStoreConvertible {
        /**
         * Creates a new builder for user entity options and restores the options into this builder.
         * 
         * @param store   the store to read from.
         * @param options the restore options.
         * @return the builder.
         * @throws NullPointerException   if store is null.
         * @throws PbRestorationException if the store has no value at the address identified by
         *                                {@linkplain Values#TYPE TYPE}, no restore factory is registered for the
         *                                type or a restore impl throws this exception type.
         */
        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // Throws when the type value is absent, before any lookup happens.
            String type = restoreTypeImpl(store);

            PbRestoreThrowableFactory<? extends Builder> restoreFactory = restoreFactories.get(type);

            // An unknown type is reported the same way as a missing type address, so callers
            // cannot tell the two apart.
            if (restoreFactory == null) {
                throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
            } else {
                return restoreFactory.restore(store, options);
            }
        }

        /**
         * Restore tool method to read user entity options data from a store.
         * 
         * @param builder the builder to store the read values to.
         * @param store   the store to read from.
         * @param options the restore options.
         * @throws NullPointerException if builder or store is null.
         */
        protected static void restoreImpl(Builder builder, PbStore store, PbRestoreOptions options) {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(store, "store");

            // An absent config store leaves the builder's default empty config, so older stores
            // without config still restore.
            PbOptional<PbStore> configStore = store.getStore(Stores.CONFIG.getAddress());
            if (configStore.isPresent()) {
                builder.setConfig(UsrUserPluginOptionsMap.restore(configStore.get(), options));
            }
        }

        /**
         * Restorable structure type tool method to read just the type from provided store.
         * 
         * @param store the store to read from.
         * @return the type value.
         * @throws PbRestorationException if the store has no value at the address identified by
         *                                {@linkplain Values#TYPE TYPE}.
         */
        private static String restoreTypeImpl(PbStore store) throws PbRestorationException {
            PbOptional<String> type = store.getValue(Values.TYPE.getAddress());

            if (!type.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
            }

            return type.get();
        }

        /**
         * Starts empty so a builder built without setConfig yields a non-null config.
         */
        private UsrUserPluginOptionsMap config = UsrUserPluginOptionsMap.getEmptyInstance();

        /**
         * Creates a new builder.
         */
        protected Builder() {
        }

        /**
         * Creates a new builder.
         * 
         * @param source the source to use for the field initialization.
         * @throws NullPointerException if source is null.
         */
        protected Builder(UsrUserEntityOptions source) {
            PbArguments.checkNotNull(source, "source");

            // Shares the source's config map instead of copying it.
            this.config = source.config;
        }

        /**
         * Returns the type.
         * <p>
         * This type is unique for the user entity type, e.g. {@code the value must be a value like the
         * fully-classified-name of the user entity class or similar }. This must be verified in the
         * {@code UsrUserEntityOptions} subclass and this must be verified via unit test-cases on each supported
         * serialization type, e.g. xml, json, etc. This value is used as a hint (similar to a class type) to determine
         * the correct internal type to use for parsing within the
         * {@linkplain UsrUserEntityOptions#store(PbStoreOptions)} /
         * {@linkplain UsrUserEntityOptions#restore(PbStore,PbRestoreOptions)} implementations.
         * </p>
         * <p>
         * This method must never return {@code null}.
         * </p>
         * 
         * @return the type.
         */
        public abstract String getType();

        /**
         * Returns the configuration for the plugins.
         * 
         * @return the configuration for the plugins.
         */
        public final UsrUserPluginOptionsMap getConfig() {
            return config;
        }

        /**
         * Sets the configuration for the plugins.
         * 
         * @param config the configuration for the plugins
         * @return this instance for method chaining.
         * @throws NullPointerException if config is null.
         */
        public Builder setConfig(UsrUserPluginOptionsMap config) {
            PbArguments.checkNotNull(config, "config");

            this.config = config;

            return this;
        }

        /**
         * Builds the user entity options from this builder.
         * <p>
         * This method should always return {@link UsrUserEntityOptions}.
         * </p>
         * 
         * @return the created user entity options.
         */
        public abstract UsrUserEntityOptions build();

        /**
         * Returns the store persistence of this object without provided destination store.
         * 
         * @param options the serialization options.
         * @return the created store.
         * @throws NullPointerException  if options is null.
         * @throws IllegalStateException if there was a problem during store due to the missing store value or any other
         *                               unsupported state. Please see the specific implementation for detail
         *                               information.
         */
        public final PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public final int hashCode() {
            // Each hashCode, equals and toString call builds a full instance, so builders compare
            // by the options they would produce.
            return build().hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            // Any two builders are compared by their built options, even builders of different
            // subclasses.
            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public final String toString() {
            return build().toString();
        }
    }

    /**
     * Enumeration of all direct values.
     */
    private enum Values implements PbStoreField {
        /**
         * The type.
         */
        TYPE("type"),
        //
        ;

        private final PbStoreAddress address;

        /**
         * Creates a new element with the provided address.
         * 
         * @param address the unique content address.
         * @throws NullPointerException if address is null.
         */
        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            // Each address is created once per enum constant and reused by every store and
            // restore.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Enumeration of all related direct stores.
     */
    private enum Stores implements PbStoreField {
        /**
         * The configuration for the plugins.
         */
        CONFIG("config"),
        //
        ;

        private final PbStoreAddress address;

        /**
         * Creates a new element with the provided address.
         * 
         * @param address the unique content address.
         * @throws NullPointerException if address is null.
         */
        Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
