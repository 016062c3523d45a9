/*
 * Carries the res name of a saved Media Sources file as event data and converts it to and from a
 * PbStore under the single key "resName". Restoring fails with a missing-address exception when
 * the stored value yields no ResName. Equality depends only on the res name, and the hash is
 * cached on first use.
 */
package de.galberex.anfe.backend.anynode.media_sources_file_handling;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;

/**
 * Event data sent by the channel server if the file is saved.
 * 
 * Instances of this class are IMMUTABLE.
 */

public final class FeAnynodeMediaSourcesFileHandlingSaveFileFinishdEventData
{
    /**
     * Creates a new data instance from the res name of the saved file.
     */

    public static FeAnynodeMediaSourcesFileHandlingSaveFileFinishdEventData newInstance(ResName resName)
    {
        return new FeAnynodeMediaSourcesFileHandlingSaveFileFinishdEventData(resName);
    }

    /**
     * Restores an instance of this class.
     */

    public static FeAnynodeMediaSourcesFileHandlingSaveFileFinishdEventData restore(PbStore store) throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");

        // Whatever the stored value is, an empty result from ResName.fromString is reported as a
        // missing "resName" address.
        final PbOptional<ResName> resName = ResName.fromString(store.getValue(Values.RES_NAME.getAddress()));

        if (!resName.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(Values.RES_NAME.getAddress());
        }

        return newInstance(resName.get());
    }

    private final ResName resName;

    /**
     * Creates a new data instance from the res name of the saved file.
     */

    private FeAnynodeMediaSourcesFileHandlingSaveFileFinishdEventData(ResName resName)
    {
        PbArguments.checkNotNull(resName, "resName");

        this.resName = resName;
    }

    /**
     * Encodes this data to a {@link Store}.
     */

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Writes the encoded name under the same address that restore reads from.
        storeBuilder.setValue(Values.RES_NAME.getAddress(), this.resName.encode());

        return storeBuilder.build();
    }

    /**
     * Gets the res name of the saved file.
     */

    public ResName getResName()
    {
        return this.resName;
    }

    /**
     * Zero means the hash has not been computed yet; if a computed hash is itself zero, it is
     * recomputed on every call.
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
            // Gives 31 * 1 + resName.hashCode(); for example, a res name hash of 5 yields 36.
            result = (prime * result) + this.resName.hashCode();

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
        else if (!(obj instanceof FeAnynodeMediaSourcesFileHandlingSaveFileFinishdEventData))
        {
            return false;
        }

        final FeAnynodeMediaSourcesFileHandlingSaveFileFinishdEventData other = (FeAnynodeMediaSourcesFileHandlingSaveFileFinishdEventData) obj;

        // Compares the cached hashes only when both are computed; different hashes mean different
        // res names, so the method can return false early.
        if ((this.hash != 0) && (other.hash != 0))
        {
            if (this.hash != other.hash)
            {
                return false;
            }
        }

        if (!this.resName.equals(other.resName))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Shows the same key and value that store would write.
        return store().toString();
    }

    private static enum Values implements PbStoreField
    {
        RES_NAME("resName");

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
