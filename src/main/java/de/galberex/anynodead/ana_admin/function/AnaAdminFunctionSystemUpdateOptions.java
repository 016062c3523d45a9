/*
 * Wraps the optional initiator of a system update in an immutable value, with a nested Builder, a
 * shared default instance and conversion to and from a PbStore. The only field is optional, so
 * restore never fails over a missing entry. An empty store yields a value equal to the default
 * instance, and storing the default yields an empty store. The Builder delegates store, hashCode,
 * equals and toString to a freshly built instance.
 */
package de.galberex.anynodead.ana_admin.function;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Options of the admin daemon's "systemUpdate" function. They are sent as the parameters of the
 * remote execution; the initiator names who asked for the update (e.g. the product name).
 */
public final class AnaAdminFunctionSystemUpdateOptions {

   /**
    * Built from a fresh builder, so its initiator is empty. The class is immutable, so one shared
    * instance serves every caller.
    */
   private static final AnaAdminFunctionSystemUpdateOptions DEFAULT_INSTANCE =
         new AnaAdminFunctionSystemUpdateOptions(Builder.newInstance());

   public static AnaAdminFunctionSystemUpdateOptions getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Declares no checked exception, because no field is mandatory and so no missing entry has to
    * be rejected.
    */
   public static AnaAdminFunctionSystemUpdateOptions restore(PbStore store) {
      return Builder.restore(store).build();
   }

   private final PbOptional<String> initiator;
   private       int                hash;

   private AnaAdminFunctionSystemUpdateOptions(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      this.initiator = builder.initiator;
   }

   public PbOptional<String> getInitiator() {
      return this.initiator;
   }

   /**
    * An absent initiator writes no entry.
    */
   public PbStore store() {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      if (this.initiator.isPresent()) {
         storeBuilder.setValue(Values.INITIATOR.getAddress(), this.initiator.get());
      }
      return storeBuilder.build();
   }

   public Builder newBuilder() {
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode() {
      // Lazily cached in the same way as the package install options. With initiator hash h the
      // result is 31 + h, so h = 5 gives 36. If h = -31 the result is 0, and it is recomputed on
      // every call.
      int result = this.hash;
      if (result == 0) {
         final int prime = 31;
         result = 1;
         result = result * prime + this.initiator.hashCode();
         this.hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof AnaAdminFunctionSystemUpdateOptions)) {
         return false;
      }
      AnaAdminFunctionSystemUpdateOptions other = (AnaAdminFunctionSystemUpdateOptions)obj;
      // Differing cached hashes prove inequality. An uncomputed 0 on either side skips this test.
      if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
         return false;
      }
      return this.initiator.equals(other.initiator);
   }

   @Override
   public String toString() {
      return this.store().toString();
   }

   public static final class Builder {

      public static Builder newInstance() {
         return new Builder();
      }

      public static Builder copyOf(AnaAdminFunctionSystemUpdateOptions source) {
         return new Builder(source);
      }

      public static Builder restore(PbStore store) {
         PbArguments.checkNotNull(store, "store");
         Builder builder = newInstance();
         // Only the initiator address is read, so any other entries in the store are ignored.
         PbOptional<String> initiator = store.getValue(Values.INITIATOR.getAddress());
         if (initiator.isPresent()) {
            builder.setInitiator(initiator);
         }
         return builder;
      }

      /**
       * Starts empty, which is what makes DEFAULT_INSTANCE carry no initiator.
       */
      private PbOptional<String> initiator = PbOptional.empty();

      private Builder() {
      }

      private Builder(AnaAdminFunctionSystemUpdateOptions source) {
         PbArguments.checkNotNull(source, "source");
         this.initiator = source.initiator;
      }

      public PbOptional<String> getInitiator() {
         return this.initiator;
      }

      public Builder setInitiator(PbOptional<String> initiator) {
         PbArguments.checkNotNull(initiator, "initiator");
         this.initiator = initiator;
         return this;
      }

      /**
       * Convenience form that wraps the string with PbOptional.of and passes it to the optional
       * form, which does the null check and the assignment.
       */
      public Builder setInitiator(String initiator) {
         return this.setInitiator(PbOptional.of(initiator));
      }

      public AnaAdminFunctionSystemUpdateOptions build() {
         return new AnaAdminFunctionSystemUpdateOptions(this);
      }

      public PbStore store() {
         return this.build().store();
      }

      /**
       * Builds a new instance on every call, so the hash changes whenever setInitiator changes the
       * builder.
       */
      @Override
      public int hashCode() {
         return this.build().hashCode();
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj) {
            return true;
         }
         if (!(obj instanceof Builder)) {
            return false;
         }
         return this.build().equals(((Builder)obj).build());
      }

      @Override
      public String toString() {
         return this.build().toString();
      }

   }

   /**
    * INITIATOR's string is the key in a stored PbStore. Renaming it makes restore ignore
    * initiators written under the old name.
    */
   private enum Values implements PbStoreField {

      INITIATOR("initiator");

      private Values(String address) {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }
      private final PbStoreAddress address;

      @Override
      public PbStoreAddress getAddress() {
         return this.address;
      }

   }

}
