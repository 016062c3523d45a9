/*
 * Builds a new Store from every entry of the source whose address is not listed in the matching
 * blacklist. Values and child stores are tested separately, each against its own blacklist, so one
 * entry can contribute a value, a store, both or neither. A null blacklist keeps everything of
 * that kind.
 */
package de.galberex.base.deprecated;

import de.galberex.base.Store;
import de.galberex.base.StoreAddress;

public final class StoreUtils {
    
    /*--------------------------------------------------------------------------------------------- Complementary --*/
    
    private static <T extends StoreField> boolean isAddressOfField(StoreAddress address, T[] fields) {
        // Linear scan that compares the address with each field's getAddress; an empty array
        // returns false.
        for (StoreField field: fields) {
            if (address.equals(field.getAddress())) return true;
        }
        
        return false;
    }
    
    public static Store extractComplementaryFields(
            Store source, StoreField[] valueFieldsBlacklist, StoreField[] storeFieldsBlacklist) {
        Store.Builder unknownFieldsBuilder = Store.Builder.newInstance();
        for (Store.Entry entry: source.entries()) {
            if (entry.hasValue() &&
                    (valueFieldsBlacklist == null || !isAddressOfField(entry.getAddress(), valueFieldsBlacklist))) {
                unknownFieldsBuilder.setValue(entry.getAddress(), entry.getValue());
            }
            if (entry.hasStore() &&
                    (storeFieldsBlacklist == null || !isAddressOfField(entry.getAddress(), storeFieldsBlacklist))) {
                unknownFieldsBuilder.setStore(entry.getAddress(), entry.getStore());
            }
        }
        
        return unknownFieldsBuilder.build();
    }
}
