/*
 * Lets a type, such as an enum of stored fields, supply a fixed store address for each of its
 * fields.
 */
package de.galberex.pb;

public interface PbStoreField {
    
    public PbStoreAddress getAddress();
    
}
