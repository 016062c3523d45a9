/*
 * Holds an immutable module configuration made of an optional positive update interval and any
 * store entries it does not recognise, and converts it to and from a PbStore. Builder.restore
 * splits an incoming store into the known "updateInterval" value and a leftover store of unknown
 * options. build freezes the builder's fields into an instance. store writes the interval back and
 * merges in the leftovers, so unrecognised entries survive a restore-then-store round trip.
 * newBuilder copies an instance into a builder for changes, and the builder hands hashing,
 * equality and text to a freshly built instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class InModuleConfig {

   /**
    * Built from an empty builder, so the interval is the default marker and the unknown options
    * are the empty store. Building reads no other static field of this class, so this can run
    * before UPDATE_INTERVAL_DEFAULT is assigned.
    */
   private static final InModuleConfig DEFAULT_INSTANCE = InModuleConfig.Builder.newInstance().build();
   private static final PbIntPositive UPDATE_INTERVAL_DEFAULT = PbIntPositive.valueOf(5000);

   /**
    * Scalar entries this class reads by address; restore deletes each address listed here from the
    * unknown options.
    */
   public enum Values implements PbStoreField {

      UPDATE_INTERVAL("updateInterval");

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

   public static InModuleConfig getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static PbIntPositive getUpdateIntervalDefault() {
      return UPDATE_INTERVAL_DEFAULT;
   }

   public static InModuleConfig restore(PbStore store) {
      return InModuleConfig.Builder.restore(store).build();
   }

   /**
    * Either an explicit positive interval or the default marker; the default value is resolved
    * only when storing.
    */
   private final PbDefaultable<PbIntPositive> updateInterval;
   private final PbStore unknownOptions;

   private InModuleConfig(InModuleConfig.Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      updateInterval = builder.updateInterval;
      unknownOptions = builder.unknownOptions;
   }

   public PbDefaultable<PbIntPositive> getUpdateInterval() {
      return updateInterval;
   }

   public PbStore getUnknownOptions() {
      return unknownOptions;
   }

   /**
    * Writes the interval only when it was set explicitly or includeDefaults is true. An unset
    * interval with false leaves "updateInterval" out; with true it writes 5000. Unknown options
    * are merged afterwards, and for a restored instance they never hold the known address, because
    * restore strips it.
    */
   public PbStore store(boolean includeDefaults) {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      if (!updateInterval.isDefault() || includeDefaults) {
         storeBuilder.setValueInt(Values.UPDATE_INTERVAL.getAddress(), updateInterval.orDefault(getUpdateIntervalDefault()).intValue());
      }
      storeBuilder.merge(unknownOptions, true);
      return storeBuilder.build();
   }

   public InModuleConfig.Builder newBuilder() {
      return InModuleConfig.Builder.copyOf(this);
   }

   /**
    * Cached hash, where 0 means not yet computed, so a computed result of 0 is recomputed on every
    * call.
    */
   private int hash;

   @Override
   public int hashCode() {
      // The result is 31 * (31 + a) + b, that is 961 + 31a + b, for interval hash a and options
      // hash b, with int overflow wrapping.
      int result = hash;
      if (result == 0) {
         final int prime = 31;
         result = 1;
         result = prime * result + updateInterval.hashCode();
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
      if (!(obj instanceof InModuleConfig)) {
         return false;
      }
      InModuleConfig other = (InModuleConfig) obj;
      // Cached hashes are compared only when both are set. Differing values prove inequality, but
      // equal values still need the field checks below.
      if (hash != 0 && other.hash != 0) {
         if (hash != other.hash) {
            return false;
         }
      }
      if (!updateInterval.equals(other.updateInterval)) {
         return false;
      }
      if (!unknownOptions.equals(other.unknownOptions)) {
         return false;
      }
      return true;
   }

   @Override
   public String toString() {
      // Uses store(false), so a defaulted interval does not appear in the text.
      return store(false).toString();
   }

   public static final class Builder {

      public static Builder newInstance() {
         return new Builder();
      }

      public static Builder copyOf(InModuleConfig source) {
         return new Builder(source);
      }

      /**
       * Known addresses are deleted from a copy of the input to form the unknown options, while
       * the interval is read from the unmodified input. When fromInt yields nothing, the builder
       * keeps the default marker.
       */
      public static Builder restore(PbStore store) {
         PbArguments.checkNotNull(store, "store");
         Builder builder = newInstance();
         PbStore.Builder unknownOptionsBuilder = store.newBuilder();
         for (InModuleConfig.Values field : InModuleConfig.Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
         }
         for (InModuleConfig.Stores field : InModuleConfig.Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
         }
         PbOptional<PbIntPositive> updateInterval = PbIntPositive.fromInt(store.getValueInt(Values.UPDATE_INTERVAL.getAddress()));
         if (updateInterval.isPresent()) {
            builder.setUpdateInterval(updateInterval.get());
         }
         builder.setUnknownOptions(unknownOptionsBuilder.build());
         return builder;
      }

      private PbDefaultable<PbIntPositive> updateInterval;
      private PbStore unknownOptions;

      private Builder() {
         updateInterval = PbDefaultable.getDefault();
         unknownOptions = PbStore.getEmptyInstance();
      }

      private Builder(InModuleConfig source) {
         PbArguments.checkNotNull(source, "source");
         updateInterval = source.updateInterval;
         unknownOptions = source.unknownOptions;
      }

      public PbDefaultable<PbIntPositive> getUpdateInterval() {
         return updateInterval;
      }

      public InModuleConfig.Builder setUpdateInterval(PbDefaultable<PbIntPositive> updateInterval) {
         PbArguments.checkNotNull(updateInterval, "updateInterval");
         this.updateInterval = updateInterval;
         return this;
      }

      /**
       * Wraps a concrete interval as an explicit value, so store writes it even when
       * includeDefaults is false and the value equals 5000.
       */
      public InModuleConfig.Builder setUpdateInterval(PbIntPositive updateInterval) {
         return setUpdateInterval(PbDefaultable.of(updateInterval));
      }

      public InModuleConfig.Builder setUpdateInterval(int updateInterval) {
         return setUpdateInterval(PbIntPositive.valueOf(updateInterval));
      }

      public PbStore getUnknownOptions() {
         return unknownOptions;
      }

      public InModuleConfig.Builder setUnknownOptions(PbStore unknownOptions) {
         PbArguments.checkNotNull(unknownOptions, "unknownOptions");
         this.unknownOptions = unknownOptions;
         return this;
      }

      public InModuleConfig build() {
         return new InModuleConfig(this);
      }

      public PbStore store(boolean includeDefaults) {
         return build().store(includeDefaults);
      }

      /**
       * Each call builds a new instance, so the builder's hash follows its current fields and
       * changes after a setter runs. A builder held in a hashed collection must not be changed.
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
         if (!(obj instanceof InModuleConfig.Builder)) {
            return false;
         }
         InModuleConfig.Builder other = (InModuleConfig.Builder) obj;
         return build().equals(other.build());
      }

      @Override
      public String toString() {
         return build().toString();
      }
   }
}
