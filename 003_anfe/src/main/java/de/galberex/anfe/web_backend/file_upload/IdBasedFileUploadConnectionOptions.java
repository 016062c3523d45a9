package de.galberex.anfe.web_backend.file_upload;

import de.galberex.base.Arguments;
import de.galberex.base.Duration;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable options for one id-based upload; change a value by taking newBuilder(), setting it and
 * building again.
 */
public final class IdBasedFileUploadConnectionOptions
{
    //
    // Constants.
    //

    private static final IdBasedFileUploadConnectionOptions DEFAULT_INSTANCE = new IdBasedFileUploadConnectionOptions(Builder.newInstance());

    //
    // Interfaces - Values.
    //

    private enum Values implements StoreField {
        EXPIRATION_TIMEOUT_SECONDS("expirationTimeoutSeconds");
        
        //
        // Constructor.
        //

        private Values(final String address)
        {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        //
        // StoreField.
        //
        
        @Override
        public StoreAddress getAddress()
        {
            return address;
        }

        //
        // address.
        //

        private final StoreAddress address;
    }

    //
    // Static access.
    //

    public static IdBasedFileUploadConnectionOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads the expiration timeout from the store; if it cannot be turned into a Duration, the
     * ten-second default stays.
     */
    public static IdBasedFileUploadConnectionOptions restore(final Store store)
    {
        return Builder.restore(store).build();
    }

    //
    // Constructor.
    //

    private IdBasedFileUploadConnectionOptions(final Builder builder)
    {
        Arguments.checkNotNull(builder, "builder");

        expirationTimeoutSeconds = builder.expirationTimeoutSeconds;
    }

    //
    // Property access.
    //

    public Duration getExpirationTimeoutSeconds()
    {
        return expirationTimeoutSeconds;
    }

    //
    // Store.
    //

    public Store store()
    {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        // Written as the Duration's intValue() but under a long setter, while restore reads it
        // back with getValueInt, so keep both sides in step.
        storeBuilder.setValueLong(Values.EXPIRATION_TIMEOUT_SECONDS.getAddress(), expirationTimeoutSeconds.intValue());
        return storeBuilder.build();
    }

    //
    // Builder.
    //

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    //
    // Object.
    //

    @Override
    public final int hashCode()
    {
        // The hash is computed once and cached; zero means "not computed yet", so a real hash of
        // zero is recomputed on every call.
        int result = hash;

        if (hash == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + expirationTimeoutSeconds.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof IdBasedFileUploadConnectionOptions)) {
            return false;
        }

        final IdBasedFileUploadConnectionOptions other = (IdBasedFileUploadConnectionOptions) obj;

        // When both cached hashes are known and differ, the objects cannot be equal, which skips
        // the field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!expirationTimeoutSeconds.equals(other.expirationTimeoutSeconds)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return store().toString();
    }

    //
    // Types.
    //

    public final static class Builder
    {
        //
        // Static access.
        //

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final IdBasedFileUploadConnectionOptions source)
        {
            return new Builder(source);
        }

        public static Builder restore(final Store store)
        {
            Arguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            // Duration.fromInt returns an Optional; when it is empty the builder keeps its
            // existing value.
            Optional<Duration> expirationTimeoutSeconds = Duration.fromInt(store.getValueInt(Values.EXPIRATION_TIMEOUT_SECONDS.getAddress()));
            
            if (expirationTimeoutSeconds.isPresent()) {
                builder.setExpirationTimeoutSeconds(expirationTimeoutSeconds.get());
            }

            return builder;
        }

        //
        // Constructor.
        //

        private Builder()
        {
        }

        private Builder(final IdBasedFileUploadConnectionOptions source)
        {
            Arguments.checkNotNull(source, "source");

            expirationTimeoutSeconds = source.expirationTimeoutSeconds;
        }

        //
        // Property access.
        //

        public Duration getExpirationTimeoutSeconds()
        {
            return expirationTimeoutSeconds;
        }

        public Builder setExpirationTimeoutSeconds(final Duration expirationTimeoutSeconds)
        {
            Arguments.checkNotNull(expirationTimeoutSeconds, "expirationTimeoutSeconds");
            this.expirationTimeoutSeconds = expirationTimeoutSeconds;
            return this;
        }
        
        /**
         * Convenience overload: wraps the seconds in a Duration and goes through the null-checked
         * setter.
         */
        public Builder setExpirationTimeoutSeconds(final int expirationTimeoutSeconds)
        {
            return setExpirationTimeoutSeconds(Duration.valueOf(expirationTimeoutSeconds));
        }

        //
        // Access.
        //

        public IdBasedFileUploadConnectionOptions build()
        {
            return new IdBasedFileUploadConnectionOptions(this);
        }

        public Store store()
        {
            return build().store();
        }

        //
        // Object.
        //

        @Override
        public final int hashCode()
        {
            // Equality and hashing of a builder are those of the options it would build now, so
            // they change whenever a setter is called.
            return build().hashCode();
        }

        @Override
        public final boolean equals(Object obj)
        {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public final String toString()
        {
            return build().toString();
        }

        //
        // expirationTimeoutSeconds.
        //

        private Duration expirationTimeoutSeconds = Duration.valueOf(10);
    }

    //
    // expirationTimeoutSeconds.
    //

    private final Duration expirationTimeoutSeconds;
    
    //
    // hash.
    //

    private int hash;
}
