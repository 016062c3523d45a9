/*
 * Holds immutable module information that has no known fields and keeps every entry of its store
 * as unknown options. Builder.restore copies the input and strips the addresses listed in the
 * empty Values and Stores enums, which leaves the copy unchanged. store merges the result into a
 * new store, and newBuilder copies an instance back into a builder. Builders start from an empty
 * store and hand hashing, equality and text to a freshly built instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class InsModuleInfo {

   /**
    * Built from an empty builder, so its unknown options are the empty store.
    */
   private static final InsModuleInfo DEFAULT_INSTANCE = InsModuleInfo.Builder.newInstance().build();

   /**
    * Empty, so the delValue loop in restore removes nothing.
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
    * Empty, so the delStore loop in restore removes nothing.
    */
   public enum Stores implements PbStoreField {

      ;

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

   public static InsModuleInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static InsModuleInfo restore(PbStore store) {
      return InsModuleInfo.Builder.restore(store).build();
   }

   /**
    * Holds the whole content of a restored store, since no known field claims any address.
    */
   private final PbStore unknownOptions;

   private InsModuleInfo(InsModuleInfo.Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      unknownOptions = builder.unknownOptions;
   }

   public PbStore getUnknownOptions() {
      return unknownOptions;
   }

   /**
    * Takes no flags, unlike InsModuleConfig.store; the output is the unknown options merged into
    * an empty store.
    */
   public PbStore store() {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.merge(unknownOptions, true);
      return storeBuilder.build();
   }

   public InsModuleInfo.Builder newBuilder() {
      return InsModuleInfo.Builder.copyOf(this);
   }

   /**
    * Cached hash, where 0 means not yet computed, so a computed result of 0 is recomputed on each
    * call.
    */
   private int hash;

   @Override
   public int hashCode() {
      int result = hash;
      if (result == 0) {
         final int prime = 31;
         result = 1;
         // The result is 31 + options hash, so an options hash of 5 gives 36.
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
      if (!(obj instanceof InsModuleInfo)) {
         return false;
      }
      InsModuleInfo other = (InsModuleInfo) obj;
      // Two cached hashes that are set and differ prove inequality; otherwise the options decide.
      if (hash != 0 && other.hash != 0) {
         if (hash != other.hash) {
            return false;
         }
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

      public static Builder copyOf(InsModuleInfo source) {
         return new Builder(source);
      }

      /**
       * With both address lists empty nothing is deleted, so the unknown options equal the input's
       * content.
       */
      public static Builder restore(PbStore store) {
         PbArguments.checkNotNull(store, "store");
         Builder builder = newInstance();
         PbStore.Builder unknownOptionsBuilder = store.newBuilder();
         for (InsModuleInfo.Values field : InsModuleInfo.Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
         }
         for (InsModuleInfo.Stores field : InsModuleInfo.Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
         }
         builder.setUnknownOptions(unknownOptionsBuilder.build());
         return builder;
      }

      private PbStore unknownOptions;

      private Builder() {
         unknownOptions = PbStore.getEmptyInstance();
      }

      private Builder(InsModuleInfo source) {
         PbArguments.checkNotNull(source, "source");
         unknownOptions = source.unknownOptions;
      }

      public PbStore getUnknownOptions() {
         return unknownOptions;
      }

      /**
       * Null is rejected; PbStore.getEmptyInstance() stands for no options.
       */
      public InsModuleInfo.Builder setUnknownOptions(PbStore unknownOptions) {
         PbArguments.checkNotNull(unknownOptions, "unknownOptions");
         this.unknownOptions = unknownOptions;
         return this;
      }

      public InsModuleInfo build() {
         return new InsModuleInfo(this);
      }

      public PbStore store() {
         return build().store();
      }

      /**
       * Builds a new instance on each call, so the value follows the current unknown options.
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
         if (!(obj instanceof InsModuleInfo.Builder)) {
            return false;
         }
         InsModuleInfo.Builder other = (InsModuleInfo.Builder) obj;
         return build().equals(other.build());
      }

      @Override
      public String toString() {
         return build().toString();
      }
   }
}
