/*
 * Holds an immutable options value with one setting, the expiration timeout, and converts it to
 * and from a PbStore. Instances are made only through the nested Builder. The Builder starts at a
 * timeout of 10 and can also be seeded from an existing instance or from a store. store() writes
 * the timeout's int value under the "expirationTimeoutSeconds" address, and restore reads that
 * same address back. The Builder keeps its default when the store yields no duration there.
 * Equality, hashing and the text form all derive from that single field.
 */
package de.galberex.anfe.web_backend.file_upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class IdBasedMultipartFileUploadConnectionsServiceOptions {

    // Default instance
    private static final IdBasedMultipartFileUploadConnectionsServiceOptions DEFAULT_INSTANCE
        = new IdBasedMultipartFileUploadConnectionsServiceOptions(Builder.newInstance());

    /**
     * @return Default instance.
     */
    public static IdBasedMultipartFileUploadConnectionsServiceOptions
    getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * @param store
     *            Store.
     * @return Restored instance.
     */
    public static IdBasedMultipartFileUploadConnectionsServiceOptions
    restore(
        final PbStore store)
    {
        // Goes through Builder.restore, so a store that yields no duration for the timeout address
        // gives an instance with the default timeout.
        return (Builder.restore(store)).build();
    }

    /**
     * @param builder Builder.
     */
    private
    IdBasedMultipartFileUploadConnectionsServiceOptions(
        final Builder builder)
    {
        // Copies the builder's current value, so setting the builder again after build leaves this
        // instance unchanged.
        PbArguments.checkNotNull(builder, "builder");

        expirationTimeoutSeconds = builder.expirationTimeoutSeconds;
    }

    /*
     * -----------------------------------------------------------------
     * Fields
     * -----------------------------------------------------------------
     */

    private final PbDuration expirationTimeoutSeconds;

    /**
     * @return Value.
     */
    public PbDuration
    getExpirationTimeoutSeconds()
    {
        return expirationTimeoutSeconds;
    }

    /*
     * -----------------------------------------------------------------
     * Store
     * -----------------------------------------------------------------
     */

    /**
     * @return Store containing all values.
     */
    public PbStore
    store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The duration is written as its int value under the address from Values, the same address
        // Builder.restore reads, so store and restore round-trip the timeout.
        storeBuilder.setValueLong(Values.EXPIRATION_TIMEOUT_SECONDS.getAddress(),
            expirationTimeoutSeconds.intValue());

        return storeBuilder.build();
    }

    /*
     * -----------------------------------------------------------------
     * Builder
     * -----------------------------------------------------------------
     */

    /**
     * @return Builder.
     */
    public Builder
    newBuilder()
    {
        // The returned builder starts with this instance's timeout; changing it never affects this
        // instance.
        return Builder.copyOf(this);
    }

    /*
     * -----------------------------------------------------------------
     * Object
     * -----------------------------------------------------------------
     */

    private int hash;

    @Override
    public int
    hashCode()
    {
        // The field is final, so a cached value stays valid. The value is 31 * 1 + the duration's
        // hash. If that sum happens to be 0, it is recomputed on every call with the same result.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result
                + expirationTimeoutSeconds.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean
    equals(
        final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IdBasedMultipartFileUploadConnectionsServiceOptions)) {
            return false;
        }
        final IdBasedMultipartFileUploadConnectionsServiceOptions other =
            (IdBasedMultipartFileUploadConnectionsServiceOptions) obj;
        // Quick rejection: only when both hashes are already cached and they differ can the
        // objects not be equal; if either is still 0, the field comparison decides.
        if (hash != 0
            && other.hash != 0
            && hash != other.hash)
        {
            return false;
        }
        if (!expirationTimeoutSeconds.equals(other.expirationTimeoutSeconds)) {
            return false;
        }
        return true;
    }

    @Override
    public String
    toString()
    {
        // The text form is the store's text, so it shows the same key and value that store()
        // persists.
        return store().toString();
    }

    /*
     * -----------------------------------------------------------------
     * Builder
     * -----------------------------------------------------------------
     */

    /**
     * Builder.
     */
    public static final class Builder {

        /**
         * @return Instance.
         */
        public static Builder
        newInstance()
        {
            return new Builder();
        }

        /**
         * @param source Instance which serves as source.
         * @return Instance.
         */
        public static Builder
        copyOf(
            final IdBasedMultipartFileUploadConnectionsServiceOptions source)
        {
            return new Builder(source);
        }

        /**
         * @param store Store.
         * @return Builder.
         */
        public static Builder
        restore(
            final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            // The int at the timeout address becomes an optional duration; only a present one
            // replaces the builder's default of 10.
            final PbOptional<PbDuration> expirationTimeoutSeconds
                = PbDuration.fromInt(store.getValueInt(Values.EXPIRATION_TIMEOUT_SECONDS.getAddress()));
            if (expirationTimeoutSeconds.isPresent()) {
                builder.setExpirationTimeoutSeconds(expirationTimeoutSeconds.get());
            }

            return builder;
        }

        /**
         * Default used by newInstance, and therefore by the default instance and by restore when
         * the store yields no duration.
         */
        private PbDuration expirationTimeoutSeconds = PbDuration.valueOf(10);

        /**
         * Constructor.
         */
        private
        Builder()
        {
            // Nothing to do
        }

        /**
         * Constructor.
         *
         * @param source Instance which serves as source.
         */
        private
        Builder(
            final IdBasedMultipartFileUploadConnectionsServiceOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            // Seeds the builder with the source's timeout, so build() without changes gives an
            // instance equal to the source.
            expirationTimeoutSeconds = source.expirationTimeoutSeconds;
        }

        /**
         * @return Value.
         */
        public PbDuration
        getExpirationTimeoutSeconds()
        {
            return expirationTimeoutSeconds;
        }

        /**
         * @param expirationTimeoutSeconds Value.
         * @return Instance.
         */
        public Builder
        setExpirationTimeoutSeconds(
            final PbDuration expirationTimeoutSeconds)
        {
            PbArguments.checkNotNull(expirationTimeoutSeconds, "expirationTimeoutSeconds");
            this.expirationTimeoutSeconds = expirationTimeoutSeconds;
            return this;
        }

        /**
         * @param expirationTimeoutSeconds Value.
         * @return Instance.
         */
        public Builder
        setExpirationTimeoutSeconds(
            final int expirationTimeoutSeconds)
        {
            // Wraps the int in a PbDuration and then goes through the null-checking setter above.
            return setExpirationTimeoutSeconds(PbDuration.valueOf(expirationTimeoutSeconds));
        }

        /**
         * @return Built instance.
         */
        public IdBasedMultipartFileUploadConnectionsServiceOptions
        build()
        {
            // Each call makes a new instance from the current values, and the builder stays usable
            // afterwards.
            return new IdBasedMultipartFileUploadConnectionsServiceOptions(this);
        }

        /**
         * @return Results in build instance which store is returned.
         */
        public PbStore
        store()
        {
            return build().store();
        }

        @Override
        public int
        hashCode()
        {
            // Hashing, equality and text build a snapshot on each call, so they follow the
            // builder's current values and change after any setter; a builder used as a hash key
            // must not be modified.
            return build().hashCode();
        }

        @Override
        public boolean
        equals(
            final Object obj)
        {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when they would build equal instances at the moment of the
            // call.
            return build().equals(other.build());
        }

        @Override
        public String
        toString()
        {
            return build().toString();
        }
    }

    /*
     * -----------------------------------------------------------------
     * Address managements
     * -----------------------------------------------------------------
     */

    /**
     * Value name of store.
     */
    private enum Values implements PbStoreField {
        /**
         * This string is the store key for the timeout; stores written under a different key would
         * not be read back by restore.
         */
        EXPIRATION_TIMEOUT_SECONDS("expirationTimeoutSeconds")
        ;

        /**
         * Constructor.
         *
         * @param address Address.
         */
        private Values(
            final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return address; }

        private final PbStoreAddress address;
    }

}
