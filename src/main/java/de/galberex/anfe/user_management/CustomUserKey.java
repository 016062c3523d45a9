package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.usr.UsrUserKey;

/**
 * A user key identified by a custom user identifier.
 * 
 */
public final class CustomUserKey extends UsrUserKey {

    /** A restore factory to restore {@link CustomUserKey CustomUserKey} objects */
    public static final PbRestoreThrowableFactory<Builder> RESTORE_FACTORY = Builder::restore;

    // Constants

    /** The unique type */
    public static final String TYPE = "FE_CUSTOM_USER_KEY";

    // Values

    private enum Values implements PbStoreField {
        /**
         * The store field holding the string form of the identifier; restore reads it back from
         * this address.
         */
        IDENTIFIER("identifier");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    // Factory Methods

    /**
     * Creates a new instance.
     * 
     * @param identifier A custom user identifier<br>
     *                   Not <code>null</code><br>
     * @return An instance<br>
     *         Not <code>null</code><br>
     */
    public static CustomUserKey newInstance(CustomUserId identifier) {
        return Builder.newInstance(identifier).build();
    }

    /**
     * Restores the key from a store.
     * 
     * @param store   A store<br>
     *                Not <code>null</code><br>
     * @param options Some restore options<br>
     *                Not <code>null</code><br>
     * @return An instance<br>
     *         Not <code>null</code><br>
     * @throws PbRestorationException Some value in the store had a wrong format
     */
    public static CustomUserKey restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    // Members

    private final CustomUserId identifier;
    /**
     * Caches the hash code lazily; 0 means it has not been computed yet, so a real hash of 0 is
     * recomputed on every call.
     */
    private int hash;

    // Initialization

    private CustomUserKey(Builder builder) {
        // The superclass constructor runs before the null check, so a null builder fails in the
        // superclass first.
        super(builder);
        PbArguments.checkNotNull(builder, "builder");

        this.identifier = builder.identifier;
    }

    // Methods

    /**
     * @return The unique type<br>
     *         Not <code>null</code><br>
     */
    public String getType() {
        return TYPE;
    }

    /**
     * @return The display text of the instance<br>
     *         Not <code>null</code><br>
     */
    public String toDisplayText() {
        return "<" + identifier + ">";
    }

    /**
     * @return A custom user identifier<br>
     *         Not <code>null</code><br>
     */
    public CustomUserId getIdentifier() {
        return identifier;
    }

    /**
     * Creates a store representing the instance.
     *
     * @param options Some store options<br>
     *                Not <code>null</code><br>
     * @return A store<br>
     *         A store which has no entries is possible<br>
     *         Not <code>null</code><br>
     *
     */
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeImpl(storeBuilder, options);

        return storeBuilder.build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // Object

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // The result is read into a local so that the field is read once and the hash written only
        // after it is complete.
        int result = hash;
        if (result == 0) {
            int prime = 31;

            result = 1;
            result = hashCodeImpl(prime, result);

            hash = result;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CustomUserKey)) {
            return false;
        }

        CustomUserKey other = (CustomUserKey) obj;
        // Two keys that both have a cached hash and whose hashes differ cannot be equal, so they
        // are rejected without comparing fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!equalsImpl(other)) {
            return false;
        }

        return true;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(UsrUserKey o) {
        // The superclass comparison runs first; only keys it ranks equal go on to the instance
        // check and the identifier comparison.
        int result = super.compareImpl(o);
        if (result != 0) {
            return result;

        }
        PbAsserts.assertInstanceOf(o instanceof CustomUserKey, "o", CustomUserKey.class);

        result = compareImpl((CustomUserKey) o);

        return result;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // UsrUserKey

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        // Super store implementation
        super.storeImpl(storeBuilder, options);

        // Add values
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier.toString());
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        // Example: with a superclass result r, the hash is 31 * r + identifier.hashCode().
        result = prime * result + identifier.hashCode();

        return result;
    }

    protected boolean equalsImpl(CustomUserKey other) {
        if (!super.equalsImpl(other)) {
            return false;
        }

        if (!identifier.equals(other.identifier)) {
            return false;
        }

        return true;
    }

    protected int compareImpl(CustomUserKey other) {
        int result = super.compareImpl(other);

        // PbObjects.compare is passed the superclass result, so it can decide between that result
        // and the identifier comparison.
        result = PbObjects.compare(result, identifier, other.identifier);

        return result;
    }

    // Nested Classes

    /**
     * A friend of <em>{@link CustomUserKey CustomUserKey}</em>.
     * 
     */
    public interface Friend {

        /**
         * Registers the restore factory for {@link CustomUserKey CustomUserKey} objects.
         */
        static void startup() {
            // Until this runs, UsrUserKey has no factory for the TYPE string, so stores of this
            // type cannot be restored through it.
            UsrUserKey.registerRestoreFactory(TYPE, RESTORE_FACTORY);
        }

        /**
         * Deregisters the restore factory for {@link CustomUserKey CustomUserKey} objects.
         */
        static void shutdown() {
            UsrUserKey.deregisterRestoreFactory(TYPE);
        }

    }

    /**
     * A builder of a {@link CustomUserKey CustomUserKey}.
     * 
     */
    public static final class Builder extends UsrUserKey.Builder {

        // Factory Methods

        /**
         * Creates a new instance.
         * 
         * @param identifier A custom user identifier<br>
         *                   Not <code>null</code><br>
         * @return A builder<br>
         *         Not <code>null</code><br>
         */
        public static Builder newInstance(CustomUserId identifier) {
            return new Builder(identifier);
        }

        /**
         * Creates a new instance by copying the state of a custom user key.
         * 
         * @param source A source key<br>
         *               Not <code>null</code><br>
         * @return A builder<br>
         *         Not <code>null</code><br>
         */
        public static Builder copyOf(CustomUserKey source) {
            return new Builder(source);
        }

        /**
         * Restores the builder from a store.
         * 
         * @param store   A store<br>
         *                Not <code>null</code><br>
         * @param options Some restore options<br>
         *                Not <code>null</code><br>
         * @return A builder<br>
         *         Not <code>null</code><br>
         * @throws PbRestorationException Some value in the store had a wrong format
         */
        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // A missing or unparsable identifier both lead to the missing-address exception.
            PbOptional<CustomUserId> identifier = CustomUserId.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }

            Builder builder = newInstance(identifier.get());

            // The superclass values are restored after the identifier has been set on the builder.
            restoreImpl(builder, store);

            return builder;
        }

        /**
         * Restore implementation.
         * 
         * @param builder A builder<br>
         *                Not <code>null</code><br>
         * @param store   A store<br>
         *                Not <code>null</code><br>
         * @throws PbRestorationException Some value in the store had a wrong format
         */
        protected static void restoreImpl(Builder builder, PbStore store) throws PbRestorationException {
            // Restore super values
            UsrUserKey.Builder.restoreImpl(builder, store);
        }

        // Members

        private CustomUserId identifier;

        // Initialization

        private Builder(CustomUserId identifier) {
            // Goes through the setter so that null is rejected here too.
            setIdentifier(identifier);
        }

        private Builder(CustomUserKey source) {
            PbArguments.checkNotNull(source, "source");

            // Copies only the identifier field; no superclass state is copied by this constructor.
            this.identifier = source.identifier;
        }

        // Methods

        /**
         * @return The unique type<br>
         *         Not <code>null</code><br>
         */
        public String getType() {
            return TYPE;
        }

        /**
         * @return A custom user identifier<br>
         *         Not <code>null</code><br>
         */
        public CustomUserId getIdentifier() {
            return identifier;
        }

        /**
         * Sets a custom user identifier.
         * 
         * @param identifier A custom user identifier<br>
         *                   Not <code>null</code><br>
         * @return This builder<br>
         *         Not <code>null</code><br>
         */
        public Builder setIdentifier(CustomUserId identifier) {
            PbArguments.checkNotNull(identifier, "identifier");

            this.identifier = identifier;

            return this;
        }

        /**
         * Builds an instance.
         * 
         * @return An instance<br>
         *         Not <code>null</code><br>
         */
        @Override
        public CustomUserKey build() {
            return new CustomUserKey(this);
        }

    }

}
