/*
 * Holds an ACME external account binding as a key identifier paired with an HMAC key, both
 * required and fixed once built. Instances come from newInstance or from restore, which reads the
 * two values back from a PbStore written by store() at the addresses in the Values enum. Equality
 * and hashing cover both values, and the hash is computed lazily and cached in a mutable field.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AcmeExternalAccountBinding
{
    private final String kid;
    private final AcmeExternalAccountBindingHmacKey macKey;
    /**
     * Cached hash code; 0 means not yet computed, so a binding whose real hash is 0 is recomputed
     * on every call.
     */
    private int hash;

    public static AcmeExternalAccountBinding newInstance(final String kid, final AcmeExternalAccountBindingHmacKey macKey)
    {
        return new AcmeExternalAccountBinding(kid, macKey);
    }

    /**
     * Rebuilds a binding from a store; the key id is checked before the MAC key, and each absent
     * value raises a missing-address restoration exception naming its address.
     */
    public static AcmeExternalAccountBinding restore(final PbStore store) throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        final PbOptional<String> kid = store.getValue(Values.KID.getAddress());
        if(!kid.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(Values.KID.getAddress());
        }
        // The stored MAC key value is converted by the key type itself, and an empty conversion
        // result is reported as a missing address rather than as a format error.
        final PbOptional<AcmeExternalAccountBindingHmacKey> macKey = AcmeExternalAccountBindingHmacKey.fromString(store.getValue(Values.MAC_KEY.getAddress()));
        if(!macKey.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(Values.MAC_KEY.getAddress());
        }
        return newInstance(kid.get(), macKey.get());
    }

    private AcmeExternalAccountBinding(final String kid, final AcmeExternalAccountBindingHmacKey macKey)
    {
        PbArguments.checkNotNull(kid, "kid");
        PbArguments.checkNotNull(macKey, "macKey");
        this.kid = kid;
        this.macKey = macKey;
    }

    public String getKid()
    {
        return kid;
    }

    public AcmeExternalAccountBindingHmacKey getMacKey()
    {
        return macKey;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.KID.getAddress(), kid);
        storeBuilder.setValue(Values.MAC_KEY.getAddress(), macKey);
        return storeBuilder.build();
    }

    @Override
    public int hashCode()
    {
        int result = hash;
        if(result != 0)
        {
            return result;
        }
        final int prime = 31;
        result = 1;
        result = prime * result + kid.hashCode();
        result = prime * result + macKey.hashCode();
        hash = result;
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof AcmeExternalAccountBinding))
        {
            return false;
        }
        final AcmeExternalAccountBinding other = (AcmeExternalAccountBinding)obj;
        // Cached hashes are compared only when both sides have computed one; a mismatch proves
        // inequality early, otherwise the field comparison below decides.
        if(hash != 0 && other.hash != 0)
        {
            if(hash != other.hash)
            {
                return false;
            }
        }
        if(!kid.equals(other.kid))
        {
            return false;
        }
        if(!macKey.equals(other.macKey))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return store().toString();
    }

    /**
     * Store addresses for the two fields; store and restore must use the same entries, or restored
     * bindings would not find their values.
     */
    private static enum Values implements PbStoreField
    {
        KID("kid"),
        MAC_KEY("macKey"),

        ;

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }
}
