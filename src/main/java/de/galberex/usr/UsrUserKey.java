package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbObjects;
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
 * Base class for user key implementations.
 */
public abstract class UsrUserKey implements Comparable<UsrUserKey>, PbToStoreConvertible {
    /**
     * Registers a restore factory.
     * 
     * @param <T>            the type of the builder.
     * @param type           the user key type.
     * @param restoreFactory the restore factory to register.
     * @throws NullPointerException if type or restoreFactory is null.
     */
    public static <T extends Builder> void registerRestoreFactory(String type,
            PbRestoreThrowableFactory<T> restoreFactory) {
        PbArguments.checkNotNull(type, "type");
        PbArguments.checkNotNull(restoreFactory, "restoreFactory");

        // A later registration for the same type replaces the earlier one.
        restoreFactories.put(type, restoreFactory);
    }

    /**
     * De-registers a restore factory.
     * 
     * @param <T>  the type of the builder.
     * @param type the user key type to deregister.
     * @throws NullPointerException if type is null.
     */
    public static <T extends Builder> void deregisterRestoreFactory(String type) {
        PbArguments.checkNotNull(type, "type");

        restoreFactories.remove(type);
    }

    /**
     * Shared by all key subclasses; concurrent access lets registration and restore run on
     * different threads.
     */
    private static ConcurrentHashMap<String, PbRestoreThrowableFactory<? extends Builder>> restoreFactories = new ConcurrentHashMap<>();

    /**
     * Restores user key from the provided store.
     * 
     * @param store   the store to read from.
     * @param options the restore options.
     * @return the user key.
     * @throws NullPointerException   if store is null.
     * @throws PbRestorationException if the store has no value at the address identified by
     *                                {@linkplain Values#TYPE TYPE}, no restore factory is registered for the type
     *                                or a restore impl throws this exception type.
     */
    public static UsrUserKey restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        // The concrete key class is chosen by the factory registered for the stored type.
        return Builder.restore(store, options).build();
    }

    /**
     * Creates a new user key instance.
     * 
     * @param builder the builder.
     * @throws NullPointerException if builder is null.
     */
    protected UsrUserKey(Builder builder) {
        // The base key holds no fields; the builder is only checked for null.
        PbArguments.checkNotNull(builder, "builder");
    }

    /**
     * Returns the type.
     * <p>
     * This type is unique for the user key type, e.g. {@code the value must be a value like the fully-classified-name
     * of the user key class or similar }. This must be verified in the {@code UsrUserKey}
     * subclass and this must be verified via unit test-cases on each supported serialization type, e.g. xml, json,
     * etc. This value is used as a hint (similar to a class type) to determine the correct internal type to use for
     * parsing within the {@linkplain #store(PbStoreOptions)} / {@linkplain #restore(PbStore,PbRestoreOptions)}
     * implementations.
     * </p>
     * <p>
     * This method must never return {@code null}.
     * </p>
     * 
     * @return the type.
     */
    public abstract String getType();

    /**
     * Returns a string representation of this user key suitable for displaying to a user.
     * 
     * @return the display string.
     */
    public abstract String toDisplayText();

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
     * @throws NullPointerException  if storeBuilder is null.
     * @throws IllegalStateException if there was a problem during store due to the missing store value or any other
     *                               unsupported state. Please see the specific implementation for detail information.
     */
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");

        // The type is the only base value stored; subclasses add their own fields after it so
        // restore can dispatch on the type.
        storeBuilder.setValue(Values.TYPE.getAddress(), getType());
    }

    /**
     * Calculates the hash code based on the public getters.
     * 
     * @param prime  the prime.
     * @param result the base result value.
     * @return the resulting hash code.
     */
    protected int hashCodeImpl(int prime, int result) {
        // Example with prime 31 and result 1: 31 + type hash; subclasses continue from this
        // result.
        result = prime * result + getType().hashCode();

        return result;
    }

    /**
     * Compares this instance with the provided one. The comparation is based on the public getters.
     * 
     * @param other the other object.
     * @return false if this instance is not equal to the provided one.
     * @throws NullPointerException if other is null.
     */
    protected boolean equalsImpl(UsrUserKey other) {
        PbArguments.checkNotNull(other, "other");

        if (!getType().equals(other.getType())) {
            return false;
        }

        return true;
    }

    /**
     * Compares this instance with the provided object. The comparation is based on the public getters.
     * <p>
     * Note: Be aware that it depends on the inheritance levels how this method must be implemented. Especially when the
     * stored type value determines related Java implementation classes which are in inheritance relation, then the
     * relation chain must be followed. So this chaining must be implemented in the parent comparison method
     * {@linkplain #compareImpl(UsrUserKey) compareImpl} and called by the subtype {@linkplain #compareTo(UsrUserKey)
     * compareTo} implementation.
     * </p>
     * 
     * @param other the other object.
     * @return the value 0 if this is equal to the provided object; a value less than 0 if this is less than the
     *         specified object; and a value greater than 0 if this is greater the specified object.
     * @throws NullPointerException if other is null.
     */
    protected int compareImpl(UsrUserKey other) {
        // Orders first by type, so keys of different types never compare as equal; a null other
        // throws NullPointerException.
        return PbObjects.compare(getType(), other.getType());
    }

    /**
     * Base class for user key builder implementations.
     */
    public static abstract class Builder implements PbToStoreConvertible {
        /**
         * Creates a new builder for user key and restores the user key into this builder.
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

            // A missing type throws before the factory lookup.
            String type = restoreTypeImpl(store);

            PbRestoreThrowableFactory<? extends Builder> restoreFactory = restoreFactories.get(type);

            // An unregistered type raises the same missing-address exception as a missing type
            // value.
            if (restoreFactory == null) {
                throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
            } else {
                return restoreFactory.restore(store, options);
            }
        }

        /**
         * Restore tool method to read user key data from a store.
         * 
         * @param builder the builder to store the read values to.
         * @param store   the store to read from.
         * @throws NullPointerException if builder or store is null.
         */
        protected static void restoreImpl(Builder builder, PbStore store) throws PbRestorationException {
            // The base key has nothing to read; only the arguments are checked, so subclasses can
            // call it uniformly.
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(store, "store");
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
        protected Builder(UsrUserKey source) {
            // Nothing is copied because the base key has no state.
            PbArguments.checkNotNull(source, "source");
        }

        /**
         * Returns the type.
         * <p>
         * This type is unique for the user key type, e.g. {@code the value must be a value like the
         * fully-classified-name of the user key class or similar }. This must be verified in the
         * {@code UsrUserKey} subclass and this must be verified via unit test-cases on each supported
         * serialization type, e.g. xml, json, etc. This value is used as a hint (similar to a class type) to determine
         * the correct internal type to use for parsing within the {@linkplain UsrUserKey#store(PbStoreOptions)} /
         * {@linkplain UsrUserKey#restore(PbStore,PbRestoreOptions)} implementations.
         * </p>
         * <p>
         * This method must never return {@code null}.
         * </p>
         * 
         * @return the type.
         */
        public abstract String getType();

        /**
         * Builds the user key from this builder.
         * <p>
         * This method should always return {@link UsrUserKey}.
         * </p>
         * 
         * @return the created user key.
         */
        public abstract UsrUserKey build();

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
            // Builders hash, compare and print by the key they build, so each call builds a new
            // key.
            return build().hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            // Builders of different subclasses can still be equal if their built keys are equal.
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

            // The address is created once per constant and shared by store and restore.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
