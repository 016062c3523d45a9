/*
 * Holds immutable module information made of a network interface table and any store entries it
 * does not recognise, and converts it to and from a PbStore. Builder.restore copies the input and
 * strips the known "interfaces" nested store to get the unknown options. It restores the table
 * from that nested store when one is present. store writes the table back under "interfaces" and
 * merges in the leftovers. Builders start with an empty table and empty options, and hand hashing,
 * equality and text to a freshly built instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;

public final class InModuleInfo {

   /**
    * Built from an empty builder: an empty interface table and empty unknown options.
    */
   private static final InModuleInfo DEFAULT_INSTANCE = InModuleInfo.Builder.newInstance().build();

   /**
    * Empty here, so restore deletes no scalar value from the unknown options.
    */
   public enum Values implements PbStoreField {

      ;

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
    * Nested stores this class reads; restore removes "interfaces" from the unknown options and
    * store writes it again.
    */
   public enum Stores implements PbStoreField {

      INTERFACES("interfaces");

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

   public static InModuleInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static InModuleInfo restore(PbStore store) {
      return InModuleInfo.Builder.restore(store).build();
   }

   private final InNwInterfaceTable interfaces;
   private final PbStore unknownOptions;

   private InModuleInfo(InModuleInfo.Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      interfaces = builder.interfaces;
      unknownOptions = builder.unknownOptions;
   }

   public InNwInterfaceTable getInterfaces() {
      return interfaces;
   }

   public PbStore getUnknownOptions() {
      return unknownOptions;
   }

   /**
    * Always writes the interface table, even an empty one, so every output has an "interfaces"
    * entry; unknown options are merged in after it.
    */
   public PbStore store() {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.setStore(Stores.INTERFACES.getAddress(), interfaces.store());
      storeBuilder.merge(unknownOptions, true);
      return storeBuilder.build();
   }

   public InModuleInfo.Builder newBuilder() {
      return InModuleInfo.Builder.copyOf(this);
   }

   /**
    * Cached hash, where 0 means not yet computed.
    */
   private int hash;

   @Override
   public int hashCode() {
      int result = hash;
      if (result == 0) {
         final int prime = 31;
         result = 1;
         // The result is 961 + 31 * table hash + options hash, wrapping on int overflow.
         result = prime * result + interfaces.hashCode();
         result = prime * result + unknownOptions.hashCode();
         hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof InModuleInfo)) {
         return false;
      }
      InModuleInfo other = (InModuleInfo) obj;
      // A mismatch between two already cached hashes proves inequality; otherwise the fields
      // decide.
      if (hash != 0 && other.hash != 0) {
         if (hash != other.hash) {
            return false;
         }
      }
      if (!interfaces.equals(other.interfaces)) {
         return false;
      }
      if (!unknownOptions.equals(other.unknownOptions)) {
         return false;
      }
      return true;
   }

   @Override
   public String toString() {
      return store().toString();
   }

   public static final class Builder {

      public static Builder newInstance() {
         return new Builder();
      }

      public static Builder copyOf(InModuleInfo source) {
         return new Builder(source);
      }

      /**
       * Reads the table from the original input, not the stripped copy. A missing "interfaces"
       * store leaves the builder's empty table in place.
       */
      public static Builder restore(PbStore store) {
         PbArguments.checkNotNull(store, "store");
         Builder builder = newInstance();
         PbStore.Builder unknownOptionsBuilder = store.newBuilder();
         for (InModuleInfo.Values field : InModuleInfo.Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
         }
         for (InModuleInfo.Stores field : InModuleInfo.Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
         }
         {
            PbOptional<PbStore> maybe = store.getStore(Stores.INTERFACES.getAddress());
            if (maybe.isPresent()) {
               builder.setInterfaces(InNwInterfaceTable.restore(maybe.get()));
            }
         }
         builder.setUnknownOptions(unknownOptionsBuilder.build());
         return builder;
      }

      private InNwInterfaceTable interfaces;
      private PbStore unknownOptions;

      /**
       * Default state, used by DEFAULT_INSTANCE and by restore before any field is read.
       */
      private Builder() {
         interfaces = InNwInterfaceTable.getEmptyInstance();
         unknownOptions = PbStore.getEmptyInstance();
      }

      private Builder(InModuleInfo source) {
         PbArguments.checkNotNull(source, "source");
         interfaces = source.interfaces;
         unknownOptions = source.unknownOptions;
      }

      public InNwInterfaceTable getInterfaces() {
         return interfaces;
      }

      /**
       * Null is rejected; InNwInterfaceTable.getEmptyInstance() stands for no interfaces.
       */
      public InModuleInfo.Builder setInterfaces(InNwInterfaceTable interfaces) {
         PbArguments.checkNotNull(interfaces, "interfaces");
         this.interfaces = interfaces;
         return this;
      }

      public PbStore getUnknownOptions() {
         return unknownOptions;
      }

      public InModuleInfo.Builder setUnknownOptions(PbStore unknownOptions) {
         PbArguments.checkNotNull(unknownOptions, "unknownOptions");
         this.unknownOptions = unknownOptions;
         return this;
      }

      public InModuleInfo build() {
         return new InModuleInfo(this);
      }

      public PbStore store() {
         return build().store();
      }

      /**
       * Builds a new instance on each call, so the result follows the builder's current fields.
       */
      @Override
      public int hashCode() {
         return build().hashCode();
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj) {
            return true;
         }
         if (!(obj instanceof InModuleInfo.Builder)) {
            return false;
         }
         InModuleInfo.Builder other = (InModuleInfo.Builder) obj;
         return build().equals(other.build());
      }

      @Override
      public String toString() {
         return build().toString();
      }
   }
}
