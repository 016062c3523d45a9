package de.galberex.base.deprecated;

import de.galberex.base.StoreAddress;

/**
 * A field that can be found in a store by its address.
 */
public interface StoreField {
    /**
     * Returns the address used in {@link PbStore}s for this field.
     * 
     * @return Address
     */
    public StoreAddress getAddress();
}
