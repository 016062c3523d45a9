/*
 * Builds a new store from the entries of a source store whose addresses are not in the given
 * blacklists. Entries holding a string value are checked against the value blacklist, and
 * sub-store entries against the store blacklist. A null blacklist keeps every entry of its kind,
 * and entries that are neither kind are dropped.
 */
package de.galberex.pb.deprecated;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreEntry;
import de.galberex.pb.PbStoreField;

public final class PbDeprecatedStoreUtils2 {
  
  /**
   * Linear scan that compares the address with each field's address.
   */
  private static <T extends PbStoreField> boolean isAddressOfField(PbStoreAddress address, T[] fields) {
    for (PbStoreField field : fields) {
      if (address.equals(field.getAddress())) {
        return true;
      }
    }
    return false;
  }
  
  public static PbStore extractComplementaryFields(PbStore source, PbStoreField[] valueFieldsBlacklist, PbStoreField[] storeFieldsBlacklist) {
    PbStore.Builder unknownFieldsBuilder = PbStore.Builder.newInstance();
    for (PbStoreEntry entry : source) {
      PbOptional<String> value = entry.getValueString();
      if (value.isPresent()) {
        if (valueFieldsBlacklist == null || !isAddressOfField(entry.getAddress(), valueFieldsBlacklist)) {
          unknownFieldsBuilder.setValue(entry.getAddress(), value.get());
        }
      }
      else {
        PbOptional<PbStore> subStore = entry.getStore();
        if (subStore.isPresent() && (storeFieldsBlacklist == null || !isAddressOfField(entry.getAddress(), storeFieldsBlacklist))) {
          unknownFieldsBuilder.setStore(entry.getAddress(), subStore.get());
        }
      }
    }
    return unknownFieldsBuilder.build();
  }

}
