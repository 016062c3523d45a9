/*
 * Represents a rewrite step that carries no settings at all. It stores nothing, restores from any
 * store without reading it, and every instance, like every builder, compares equal to any other of
 * its kind. It keeps the same builder, store and restore shape as the other rewrite classes, with
 * empty field tables.
 */
package de.galberex.xzwo.tel.rewrite;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Removes extensions from the uri
 */
public class TelRewriteLegacyRemoveExt {
   /**
    * Declares no constants, so this constructor and getAddress are never reached; the same holds
    * for Stores below.
    */
   private static enum Values implements PbStoreField {
      ;

      private final PbStoreAddress address;

      private Values(final String address) {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress() {
         return this.address;
      }
   }

   private static enum Stores implements PbStoreField {
      ;

      private final PbStoreAddress address;

      private Stores(final String address) {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress() {
         return this.address;
      }
   }

   private static final TelRewriteLegacyRemoveExt DEFAULT_INSTANCE = new TelRewriteLegacyRemoveExt(Builder.newInstance());

   public static TelRewriteLegacyRemoveExt getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static TelRewriteLegacyRemoveExt restore(final PbStore store) {
      return Builder.restore(store).build();
   }

   private int hash;

   private TelRewriteLegacyRemoveExt(final Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
   }

   /**
    * Returns a store built with no values each time, since the class has no fields to write.
    */
   public PbStore store() {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      return storeBuilder.build();
   }

   public Builder newBuilder() {
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode() {
      // With no fields the computed hash is always 1, and it is cached after the first call.
      int result = this.hash;
      if (result == 0) {
         final int prime = 31;
         result = 1;
         this.hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(final Object obj) {
      if ((this == obj)) {
         return true;
      }
      if (!(obj instanceof TelRewriteLegacyRemoveExt)) {
         return false;
      }
      final TelRewriteLegacyRemoveExt other = (TelRewriteLegacyRemoveExt) obj;
      // Both cached hashes are either 0 or 1, so this test never rejects and any two instances are
      // equal.
      if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
         return false;
      }
      return true;
   }

   @Override
   public String toString() {
      return this.store().toString();
   }

   public static final class Builder {
      public static Builder newInstance() {
         return new Builder();
      }

      public static Builder copyOf(final TelRewriteLegacyRemoveExt source) {
         return new Builder(source);
      }

      /**
       * Checks only that the store is not null; its contents are ignored and a fresh builder is
       * returned.
       */
      public static Builder restore(final PbStore store) {
         PbArguments.checkNotNull(store, "store");
         return newInstance();
      }

      private Builder() {
      }

      private Builder(final TelRewriteLegacyRemoveExt source) {
         PbArguments.checkNotNull(source, "source");
      }

      public TelRewriteLegacyRemoveExt build() {
         return new TelRewriteLegacyRemoveExt(this);
      }

      public PbStore store() {
         return this.build().store();
      }

      @Override
      public int hashCode() {
         return this.build().hashCode();
      }

      @Override
      public boolean equals(final Object obj) {
         if ((this == obj)) {
            return true;
         }
         if (!(obj instanceof Builder)) {
            return false;
         }
         final Builder other = (Builder) obj;
         // Both built instances are always equal, so any two builders are equal as well.
         return this.build().equals(other.build());
      }

      @Override
      public String toString() {
         return this.build().toString();
      }
   }
}
