/*
 * Holds an immutable result with an optional list of output strings and an optional long exit
 * value. store() writes the output list as a nested store and the exit value as a long, each under
 * an address from the private Stores or Values enum. Builder.restore reads them back, and a
 * Builder's equals, hashCode and toString delegate to a freshly built result. An empty output list
 * is treated like a missing one: store() omits it and restore skips an empty nested store. Because
 * of this, a result whose output is present but empty comes back from a store and restore round
 * trip with the output absent, and so is not equal to the original.
 */
package de.galberex.anynodead.ana_admin.rexec;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;

public final class AnaAdminRexecReadResult {

   /**
    * Built from an empty Builder, so both fields are empty and its stored form has no entries.
    */
   private static final AnaAdminRexecReadResult DEFAULT_INSTANCE = new AnaAdminRexecReadResult(Builder.newInstance());

   public static AnaAdminRexecReadResult getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static AnaAdminRexecReadResult restore(PbStore store) {
      return Builder.restore(store).build();
   }

   private final PbOptional<PbStringList> output;
   private final PbOptional<Long>                 exitValue;
   /**
    * Cached hashCode() result, where 0 means not yet computed.
    */
   private       int                                hash;

   private AnaAdminRexecReadResult(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      this.output = builder.output;
      this.exitValue = builder.exitValue;
   }

   public PbOptional<PbStringList> getOutput() {
      return this.output;
   }

   public PbOptional<Long> getExitValue() {
      return this.exitValue;
   }

   public PbStore store() {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      // A present but empty list is skipped, which matches restore ignoring an empty output store.
      if (this.output.isPresent() && !this.output.get().isEmpty()) {
         storeBuilder.setStore(Stores.OUTPUT.getAddress(), this.output.get().store());
      }
      if (this.exitValue.isPresent()) {
         storeBuilder.setValueLong(Values.EXIT_VALUE.getAddress(), this.exitValue.get());
      }
      return storeBuilder.build();
   }

   public Builder newBuilder() {
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode() {
      int result = this.hash;
      if (result == 0) {
         final int prime = 31;
         result = 1;
         // Fields are final, so the lazily cached hash never goes stale.
         result = result * prime + this.output.hashCode();
         result = result * prime + this.exitValue.hashCode();
         this.hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof AnaAdminRexecReadResult)) {
         return false;
      }
      AnaAdminRexecReadResult other = (AnaAdminRexecReadResult)obj;
      // Early rejection only when both hashes are already cached and differ.
      if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
         return false;
      }
      if (!this.output.equals(other.output)) {
         return false;
      }
      if (!this.exitValue.equals(other.exitValue)) {
         return false;
      }
      return true;
   }

   @Override
   public String toString() {
      // Shows the stored form, so an empty output list does not appear, just as an absent one does
      // not.
      return this.store().toString();
   }

   public static final class Builder {

      public static Builder newInstance() {
         return new Builder();
      }

      public static Builder copyOf(AnaAdminRexecReadResult source) {
         return new Builder(source);
      }

      public static Builder restore(PbStore store) {
         PbArguments.checkNotNull(store, "store");
         Builder builder = newInstance();
         PbOptional<PbStore> outputStore = store.getStore(Stores.OUTPUT.getAddress());
         // Requires the nested store to exist and hold at least one value; otherwise output stays
         // empty instead of becoming an empty list.
         if (outputStore.isPresent() && !outputStore.get().values().isEmpty()) {
            builder.setOutput(PbStringList.restore(outputStore.get()));
         }
         // A missing exit value leaves the field empty; no exception is thrown for any missing
         // address here.
         PbOptional<Long> exitValue = store.getValueLong(Values.EXIT_VALUE.getAddress());
         if (exitValue.isPresent()) {
            builder.setExitValue(exitValue.get());
         }
         return builder;
      }

      private Builder() {
         super();
      }


      /**
       * Copies the source's references; later setter calls replace only the builder's fields.
       */
      private Builder(AnaAdminRexecReadResult source) {
         super();
         PbArguments.checkNotNull(source, "source");
         this.output = source.output;
         this.exitValue = source.exitValue;
      }
      /**
       * Empty defaults make a newInstance() builder build a result equal to the default instance.
       */
      private PbOptional<PbStringList> output   = PbOptional.empty();
      private PbOptional<Long>                 exitValue = PbOptional.empty();

      public PbOptional<PbStringList> getOutput() {
         return this.output;
      }

      /**
       * Null is rejected; PbOptional.empty() clears the output.
       */
      public Builder setOutput(PbOptional<PbStringList> output) {
         PbArguments.checkNotNull(output, "output");
         this.output = output;
         return this;
      }

      public Builder setOutput(PbStringList output) {
         return this.setOutput(PbOptional.of(output));
      }

      public PbOptional<Long> getExitValue() {
         return this.exitValue;
      }

      public Builder setExitValue(PbOptional<Long> exitValue) {
         PbArguments.checkNotNull(exitValue, "exitValue");
         this.exitValue = exitValue;
         return this;
      }

      public Builder setExitValue(Long exitValue) {
         return this.setExitValue(PbOptional.of(exitValue));
      }

      /**
       * Boxes the primitive and then wraps it through the Long overload.
       */
      public Builder setExitValue(long exitValue) {
         return this.setExitValue(Long.valueOf(exitValue));
      }

      public AnaAdminRexecReadResult build() {
         return new AnaAdminRexecReadResult(this);
      }

      public PbStore store() {
         return this.build().store();
      }

      /**
       * Rebuilds on every call, so the hash follows the builder's current contents.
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
         Builder other = (Builder)obj;
         return this.build().equals(other.build());
      }

      @Override
      public String toString() {
         return this.build().toString();
      }

   }

   private enum Values implements PbStoreField {

      EXIT_VALUE("exitValue");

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

   /**
    * Kept apart from Values because the output is written as a nested store through setStore
    * rather than as a single value.
    */
   private enum Stores implements PbStoreField {

      OUTPUT("output");

      private Stores(String address) {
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
