/*
 * Holds an immutable module configuration that has no known fields and keeps every entry of its
 * store as unknown options, so they survive a restore-then-store round trip. Builder.restore
 * copies the input and strips the addresses from the empty Values and Stores lists, which leaves
 * the copy unchanged. build freezes the copy into an instance, and store merges it into a new
 * store. Builders start from an empty store and hand hashing, equality and text to a freshly built
 * instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class InsModuleConfig {

   /**
    * Built from an empty builder, so its unknown options are the empty store.
    */
   private static final InsModuleConfig DEFAULT_INSTANCE = InsModuleConfig.Builder.newInstance().build();
   private static final PbIntPositive UPDATE_INTERVAL_DEFAULT = PbIntPositive.valueOf(5000);

   /**
    * Empty, so the delValue loop in restore does nothing; adding a constant here would remove that
    * address from the unknown options.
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

   public static InsModuleConfig getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static PbIntPositive getUpdateIntervalDefault() {
      return UPDATE_INTERVAL_DEFAULT;
   }

   public static InsModuleConfig restore(PbStore store) {
      return InsModuleConfig.Builder.restore(store).build();
   }

   /**
    * Holds the whole content of a restored store, since no known field claims any address.
    */
   private final PbStore unknownOptions;

   private InsModuleConfig(InsModuleConfig.Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      unknownOptions = builder.unknownOptions;
   }

   public PbStore getUnknownOptions() {
      return unknownOptions;
   }

   /**
    * includeDefaults has no effect because there are no defaultable fields; the result is the
    * unknown options merged into an empty store.
    */
   public PbStore store(boolean includeDefaults) {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.merge(unknownOptions, true);
      return storeBuilder.build();
   }

   public InsModuleConfig.Builder newBuilder() {
      return InsModuleConfig.Builder.copyOf(this);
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
      if (!(obj instanceof InsModuleConfig)) {
         return false;
      }
      InsModuleConfig other = (InsModuleConfig) obj;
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
      return store(false).toString();
   }

   public static final class Builder {

      public static Builder newInstance() {
         return new Builder();
      }

      public static Builder copyOf(InsModuleConfig source) {
         return new Builder(source);
      }

      /**
       * Copies the input into a builder. With both address lists empty nothing is deleted, so the
       * unknown options equal the input's content.
       */
      public static Builder restore(PbStore store) {
         PbArguments.checkNotNull(store, "store");
         Builder builder = newInstance();
         PbStore.Builder unknownOptionsBuilder = store.newBuilder();
         for (InsModuleConfig.Values field : InsModuleConfig.Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
         }
         for (InsModuleConfig.Stores field : InsModuleConfig.Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
         }
         builder.setUnknownOptions(unknownOptionsBuilder.build());
         return builder;
      }

      private PbStore unknownOptions;

      private Builder() {
         unknownOptions = PbStore.getEmptyInstance();
      }

      private Builder(InsModuleConfig source) {
         PbArguments.checkNotNull(source, "source");
         unknownOptions = source.unknownOptions;
      }

      public PbStore getUnknownOptions() {
         return unknownOptions;
      }

      /**
       * Null is rejected; PbStore.getEmptyInstance() stands for no options.
       */
      public InsModuleConfig.Builder setUnknownOptions(PbStore unknownOptions) {
         PbArguments.checkNotNull(unknownOptions, "unknownOptions");
         this.unknownOptions = unknownOptions;
         return this;
      }

      public InsModuleConfig build() {
         return new InsModuleConfig(this);
      }

      public PbStore store(boolean includeDefaults) {
         return build().store(includeDefaults);
      }

      /**
       * Builds a new instance on each call, so the value changes after setUnknownOptions runs.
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
         if (!(obj instanceof InsModuleConfig.Builder)) {
            return false;
         }
         InsModuleConfig.Builder other = (InsModuleConfig.Builder) obj;
         return build().equals(other.build());
      }

      @Override
      public String toString() {
         return build().toString();
      }
   }
}
