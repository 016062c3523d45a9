/*
 * Holds four system identifiers and an IpcServerGroupTable as one immutable value, and converts it
 * to and from a PbStore. restore reads each identifier from its value address and the table from
 * the nested data store, then builds the object through newInstance. store writes to the same
 * addresses, so the two methods must stay symmetric. hashCode caches its result in the only
 * mutable field, and equals uses that cache to reject unequal pairs early. toString prints the
 * stored form.
 */
package de.galberex.anfe.rpc_server_client.ipc_servers;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public final class IpcServerGroupTableSystemData {
   private final PbIdentifier fixAnynodeSystemIdentifier;
   private final PbIdentifier fixAnynodemonSystemIdentifier;
   private final PbIdentifier fixAnynodeadSystemIdentifier;
   private final PbIdentifier fixAnynodeucmaSystemIdentifier;
   private final IpcServerGroupTable fixData;
   /**
    * Cached hash code, where 0 means not yet computed. A value whose hash really is 0 is therefore
    * recomputed on every call.
    */
   private int hash;

   /**
    * Public way to create a value; the private constructor does the null checks.
    */
   public static IpcServerGroupTableSystemData newInstance(PbIdentifier anynodeSystemIdentifier, PbIdentifier anynodemonSystemIdentifier,
           PbIdentifier anynodeadSystemIdentifier, PbIdentifier anynodeucmaSystemIdentifier, IpcServerGroupTable data) {
      return new IpcServerGroupTableSystemData(anynodeSystemIdentifier, anynodemonSystemIdentifier, anynodeadSystemIdentifier,
              anynodeucmaSystemIdentifier, data);
   }

   /**
    * Reads the five parts in a fixed order and throws a missing-address exception for the first
    * part that cannot be obtained. For example, a store lacking both the first identifier and the
    * data store reports only the first identifier's address.
    */
   public static IpcServerGroupTableSystemData restore(PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");

      // Whenever fromString yields no identifier for the value at this address, the failure is
      // reported as a missing address, not as a malformed value.
      PbOptional<PbIdentifier> anynodeSystemIdentifier =
              PbIdentifier.fromString(store.getValue(Values.ANYNODE_SYSTEM_IDENTIFIER.getAddress()));
      if (!anynodeSystemIdentifier.isPresent()) {
         throw PbRestorationException.newMissingAddressInstance(Values.ANYNODE_SYSTEM_IDENTIFIER.getAddress());
      }

      PbOptional<PbIdentifier> anynodemonSystemIdentifier =
              PbIdentifier.fromString(store.getValue(Values.ANYNODEMON_SYSTEM_IDENTIFIER.getAddress()));
      if (!anynodemonSystemIdentifier.isPresent()) {
         throw PbRestorationException.newMissingAddressInstance(Values.ANYNODEMON_SYSTEM_IDENTIFIER.getAddress());
      }

      PbOptional<PbIdentifier> anynodeadSystemIdentifier =
              PbIdentifier.fromString(store.getValue(Values.ANYNODEAD_SYSTEM_IDENTIFIER.getAddress()));
      if (!anynodeadSystemIdentifier.isPresent()) {
         throw PbRestorationException.newMissingAddressInstance(Values.ANYNODEAD_SYSTEM_IDENTIFIER.getAddress());
      }

      PbOptional<PbIdentifier> anynodeucmaSystemIdentifier =
              PbIdentifier.fromString(store.getValue(Values.ANYNODEUCMA_SYSTEM_IDENTIFIER.getAddress()));
      if (!anynodeucmaSystemIdentifier.isPresent()) {
         throw PbRestorationException.newMissingAddressInstance(Values.ANYNODEUCMA_SYSTEM_IDENTIFIER.getAddress());
      }

      // The table is kept in a nested store rather than a value, so it is read with getStore and
      // passed whole to IpcServerGroupTable.restore.
      PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
      if (!dataStore.isPresent()) {
         throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
      }

      return newInstance(anynodeSystemIdentifier.get(), anynodemonSystemIdentifier.get(), anynodeadSystemIdentifier.get(),
              anynodeucmaSystemIdentifier.get(), IpcServerGroupTable.restore(dataStore.get()));
   }

   /**
    * Null checks here cover anynodeSystemIdentifier and data. The fields are final and never
    * reassigned, which is what lets hashCode cache its result.
    */
   private IpcServerGroupTableSystemData(PbIdentifier anynodeSystemIdentifier, PbIdentifier anynodemonSystemIdentifier,
           PbIdentifier anynodeadSystemIdentifier, PbIdentifier anynodeucmaSystemIdentifier, IpcServerGroupTable data) {
      PbArguments.checkNotNull(anynodeSystemIdentifier, "anynodeSystemIdentifier");
      PbArguments.checkNotNull(data, "data");

      fixAnynodeSystemIdentifier = anynodeSystemIdentifier;
      fixAnynodemonSystemIdentifier = anynodemonSystemIdentifier;
      fixAnynodeadSystemIdentifier = anynodeadSystemIdentifier;
      fixAnynodeucmaSystemIdentifier = anynodeucmaSystemIdentifier;
      fixData = data;
   }

   public PbIdentifier getAnynodeSystemIdentifier() {
      return fixAnynodeSystemIdentifier;
   }

   public PbIdentifier getAnynodemonSystemIdentifier() {
      return fixAnynodemonSystemIdentifier;
   }

   public PbIdentifier getAnynodeadSystemIdentifier() {
      return fixAnynodeadSystemIdentifier;
   }

   public PbIdentifier getAnynodeucmaSystemIdentifier() {
      return fixAnynodeucmaSystemIdentifier;
   }

   public IpcServerGroupTable getData() {
      return fixData;
   }

   /**
    * The identifiers are always written. includeDefaults and includePrivateData only affect how
    * the nested table serializes itself under the data address, and the result can be read back by
    * restore from the same addresses.
    */
   public PbStore store(boolean includeDefaults, boolean includePrivateData) {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.setValue(Values.ANYNODE_SYSTEM_IDENTIFIER.getAddress(), fixAnynodeSystemIdentifier);
      storeBuilder.setValue(Values.ANYNODEMON_SYSTEM_IDENTIFIER.getAddress(), fixAnynodemonSystemIdentifier);
      storeBuilder.setValue(Values.ANYNODEAD_SYSTEM_IDENTIFIER.getAddress(), fixAnynodeadSystemIdentifier);
      storeBuilder.setValue(Values.ANYNODEUCMA_SYSTEM_IDENTIFIER.getAddress(), fixAnynodeucmaSystemIdentifier);
      storeBuilder.setStore(Stores.DATA.getAddress(), fixData.store(includeDefaults, includePrivateData));
      return storeBuilder.build();
   }

   @Override
   public int hashCode() {
      // Example: a fresh object has hash 0, so the first call starts at 1, folds in each of the
      // five parts as 31 * result + partHash, and stores the total. Later calls return the cached
      // value directly.
      int result = hash;

      if (result == 0) {
         int prime = 31;
         result = 1;
         result = prime * result + fixAnynodeSystemIdentifier.hashCode();
         result = prime * result + fixAnynodemonSystemIdentifier.hashCode();
         result = prime * result + fixAnynodeadSystemIdentifier.hashCode();
         result = prime * result + fixAnynodeucmaSystemIdentifier.hashCode();
         result = prime * result + fixData.hashCode();

         hash = result;
      }

      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof IpcServerGroupTableSystemData)) {
         return false;
      }

      IpcServerGroupTableSystemData other = (IpcServerGroupTableSystemData) obj;

      // When both objects have already cached a nonzero hash and the two differ, their fields
      // cannot all be equal, so the field comparisons are skipped. An uncomputed hash of 0 on
      // either side disables this shortcut.
      if (hash != 0 && other.hash != 0 && hash != other.hash) {
         return false;
      }

      if (!fixAnynodeSystemIdentifier.equals(other.fixAnynodeSystemIdentifier)) {
         return false;
      }

      if (!fixAnynodemonSystemIdentifier.equals(other.fixAnynodemonSystemIdentifier)) {
         return false;
      }

      if (!fixAnynodeadSystemIdentifier.equals(other.fixAnynodeadSystemIdentifier)) {
         return false;
      }

      if (!fixAnynodeucmaSystemIdentifier.equals(other.fixAnynodeucmaSystemIdentifier)) {
         return false;
      }

      if (!fixData.equals(other.fixData)) {
         return false;
      }

      return true;
   }

   @Override
   public String toString() {
      // Passes false for both flags, so the text leaves out the nested table's defaults and
      // private data.
      return store(false, false).toString();
   }

   /**
    * Keys of the four identifier values. restore and store both resolve their addresses through
    * these constants, so changing a key string stops restore from reading stores written under the
    * old key.
    */
   private enum Values implements PbStoreField {
      ANYNODE_SYSTEM_IDENTIFIER("anynodeSystemIdentifier"), ANYNODEMON_SYSTEM_IDENTIFIER("anynodemonSystemIdentifier"), ANYNODEAD_SYSTEM_IDENTIFIER(
              "anynodeadSystemIdentifier"), ANYNODEUCMA_SYSTEM_IDENTIFIER("anynodeucmaSystemIdentifier");

      private final PbStoreAddress address;

      private Values(String address) {
         PbArguments.checkNotNull(address, "address");

         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress() {
         return address;
      }
   }

   /**
    * Key of the nested table store. It is kept apart from Values because it is written with
    * setStore and read with getStore.
    */
   private enum Stores implements PbStoreField {
      DATA("data");

      private final PbStoreAddress address;

      private Stores(String address) {
         PbArguments.checkNotNull(address, "address");

         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress() {
         return address;
      }
   }
}
