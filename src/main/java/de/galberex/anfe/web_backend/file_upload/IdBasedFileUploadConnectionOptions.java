/*
 * Holds the immutable per-upload options of an ID-based file upload, which consist of a single
 * expiration timeout that defaults to 10 seconds. Instances come only from the nested Builder: a
 * fresh one, a copy of an existing instance through newBuilder, or one restored from a PbStore.
 * store() writes the timeout under the address of the Values constant, and Builder.restore reads
 * it back from that same address. The Builder's equals, hashCode and toString build a snapshot and
 * delegate to it, and toString on both types prints the stored form.
 */
package de.galberex.anfe.web_backend.file_upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class IdBasedFileUploadConnectionOptions
{
    //
    // Constants.
    //

    private static final IdBasedFileUploadConnectionOptions DEFAULT_INSTANCE = new IdBasedFileUploadConnectionOptions(Builder.newInstance());

    //
    // Interfaces - Values.
    //

    private enum Values implements PbStoreField {
        /**
         * The only store key: store() writes the timeout under this address and Builder.restore
         * reads it from here.
         */
        EXPIRATION_TIMEOUT_SECONDS("expirationTimeoutSeconds");
        
        //
        // Constructor.
        //

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            // The address is built once per constant when the enum initializes, so getAddress
            // hands back the same object on every call.
            this.address = PbStoreAddress.newInstance(address);
        }

        //
        // StoreField.
        //
        
        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

        //
        // address.
        //

        private final PbStoreAddress address;
    }

    //
    // Static access.
    //

    public static IdBasedFileUploadConnectionOptions getDefaultInstance()
    {
        // Returns one shared instance built from a fresh Builder, so it carries the 10-second
        // default; callers get this object rather than a new one.
        return DEFAULT_INSTANCE;
    }

    public static IdBasedFileUploadConnectionOptions restore(final PbStore store)
    {
        // A store without a usable timeout still restores successfully, keeping the builder's
        // 10-second default.
        return Builder.restore(store).build();
    }

    //
    // Constructor.
    //

    private IdBasedFileUploadConnectionOptions(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        expirationTimeoutSeconds = builder.expirationTimeoutSeconds;
    }

    //
    // Property access.
    //

    public PbDuration getExpirationTimeoutSeconds()
    {
        return expirationTimeoutSeconds;
    }

    //
    // Store.
    //

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The duration is written through intValue(), so the store holds whatever integer the
        // duration reports.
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
        // The hash is computed lazily and cached in a non-final field; 0 means "not yet computed",
        // so a result that is itself 0 is recomputed on each call.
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

        // Cached hashes serve only as a shortcut when both sides have computed one: differing
        // non-zero values prove inequality, while equal ones fall through to the field comparison.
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
            // A new builder starts with a 10-second timeout, which build() keeps unless a setter
            // or restore replaces it.
            return new Builder();
        }

        public static Builder copyOf(final IdBasedFileUploadConnectionOptions source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            // When the store yields no duration, the optional is empty and the builder keeps its
            // 10-second default instead of failing.
            PbOptional<PbDuration> expirationTimeoutSeconds = PbDuration.fromInt(store.getValueInt(Values.EXPIRATION_TIMEOUT_SECONDS.getAddress()));
            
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
            PbArguments.checkNotNull(source, "source");

            // Takes over the source's duration object, so build() on an unchanged copy yields an
            // instance equal to the source.
            expirationTimeoutSeconds = source.expirationTimeoutSeconds;
        }

        //
        // Property access.
        //

        public PbDuration getExpirationTimeoutSeconds()
        {
            return expirationTimeoutSeconds;
        }

        public Builder setExpirationTimeoutSeconds(final PbDuration expirationTimeoutSeconds)
        {
            PbArguments.checkNotNull(expirationTimeoutSeconds, "expirationTimeoutSeconds");
            this.expirationTimeoutSeconds = expirationTimeoutSeconds;
            return this;
        }
        
        public Builder setExpirationTimeoutSeconds(final int expirationTimeoutSeconds)
        {
            // The int overload wraps the value with PbDuration.valueOf; for example, passing 30
            // gives a duration that store() later writes back as 30.
            return setExpirationTimeoutSeconds(PbDuration.valueOf(expirationTimeoutSeconds));
        }

        //
        // Access.
        //

        public IdBasedFileUploadConnectionOptions build()
        {
            return new IdBasedFileUploadConnectionOptions(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        //
        // Object.
        //

        @Override
        public final int hashCode()
        {
            // Hash, equality and text are taken from a fresh snapshot on each call, so they change
            // whenever a setter is called. Two builders holding the same timeout are equal.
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

        private PbDuration expirationTimeoutSeconds = PbDuration.valueOf(10);
    }

    //
    // expirationTimeoutSeconds.
    //

    private final PbDuration expirationTimeoutSeconds;
    
    //
    // hash.
    //

    private int hash;
}
