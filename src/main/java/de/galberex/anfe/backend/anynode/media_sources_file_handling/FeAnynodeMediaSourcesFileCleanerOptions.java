package de.galberex.anfe.backend.anynode.media_sources_file_handling;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Options to configure a file cleaner for unused files in the 'Media Sources' folder.
 * 
 * Instances of this class are IMMUTABLE.
 */

public final class FeAnynodeMediaSourcesFileCleanerOptions
{
    /**
     * The default instance.
     */

    private static final FeAnynodeMediaSourcesFileCleanerOptions DEFAULT_INSTANCE = newInstance(10);

    /**
     * Creates a new options instance from the specified parameters.
     * 
     * @param maxConcurrentCleans
     *        Maximum number of concurrent file cleaning operations.
     */

    public static FeAnynodeMediaSourcesFileCleanerOptions newInstance(PbIntPositive maxConcurrentCleans)
    {
        return new FeAnynodeMediaSourcesFileCleanerOptions(maxConcurrentCleans);
    }

    /**
     * Creates a new options instance from the specified parameters.
     * 
     * @param maxConcurrentCleans
     *        Maximum number of concurrent file cleaning operations.
     */

    public static FeAnynodeMediaSourcesFileCleanerOptions newInstance(int maxConcurrentCleans)
    {
        // Increment.valueOf decides what happens when the int is not a valid increment; this
        // factory adds no check of its own.
        return newInstance(PbIntPositive.valueOf(maxConcurrentCleans));
    }

    /**
     * Restores an instance of this class.
     */

    public static FeAnynodeMediaSourcesFileCleanerOptions restore(PbStore store) throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");

        // Restoring goes through Increment.fromInt, so an integer it rejects is treated the same
        // as a missing field and reported as a missing address.
        PbOptional<PbIntPositive> maxConcurrentCleans = PbIntPositive.fromInt(store.getValueInt(Values.MAX_CONCURRENT_CLEANS.getAddress()));

        if (!maxConcurrentCleans.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(Values.MAX_CONCURRENT_CLEANS.getAddress());
        }

        // Rebuilding through newInstance puts restored options through the same null check as
        // newly created ones.
        return newInstance(maxConcurrentCleans.get());
    }

    /**
     * Gets the default instance.
     */

    public static FeAnynodeMediaSourcesFileCleanerOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    private final PbIntPositive maxConcurrentCleans;


    /**
     * Creates a new options instance from the specified parameters.
     * 
     * @param maxConcurrentCleans
     *        Maximum number of concurrent file cleaning operations.
     */

    private FeAnynodeMediaSourcesFileCleanerOptions(PbIntPositive maxConcurrentCleans)
    {
        PbArguments.checkNotNull(maxConcurrentCleans, "maxConcurrentCleans");

        this.maxConcurrentCleans = maxConcurrentCleans;
    }

    /**
     * Encodes this instance to a {@link Store}.
     */

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueInt(Values.MAX_CONCURRENT_CLEANS.getAddress(), maxConcurrentCleans.intValue());

        return storeBuilder.build();
    }

    /**
     * Maximum number of concurrent file cleaning operations.
     */

    public PbIntPositive getMaxConcurrentCleans()
    {
        return this.maxConcurrentCleans;
    }

    /**
     * Cached hash code. Zero means it has not been computed yet, so a real hash of zero is
     * recomputed on every call. This is harmless because the only field is immutable.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            result = (prime * result) + this.maxConcurrentCleans.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (!(obj instanceof FeAnynodeMediaSourcesFileCleanerOptions))
        {
            return false;
        }

        final FeAnynodeMediaSourcesFileCleanerOptions other = (FeAnynodeMediaSourcesFileCleanerOptions) obj;

        // Two non-zero cached hashes can reject a pair early. Equal hashes still fall through to
        // the field comparison.
        if ((this.hash != 0) && (other.hash != 0))
        {
            if (this.hash != other.hash)
            {
                return false;
            }
        }

        if (!this.maxConcurrentCleans.equals(other.maxConcurrentCleans))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // toString shows the stored form, so its output follows the store addresses defined in
        // Values.
        return store().toString();
    }

    private static enum Values implements PbStoreField
    {
        /**
         * The address string is the persisted key. Renaming it breaks restore() for stores that
         * were already saved.
         */
        MAX_CONCURRENT_CLEANS("maxConcurrentCleans");

        private final PbStoreAddress address;

        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }
}
