/*
 * Holds a single SDP filter flag, avpSavpRemoveAvp, as an immutable value that is converted to and
 * from a PbStore. Instances are created only through the nested Builder. Builder.restore reads the
 * flag from a store into a fresh Builder, build copies it into a new immutable object, and store
 * writes it back under the address kept in the private Values enum. restoreUnknownOptions uses the
 * same enum to strip every known address from a store, leaving the entries this class does not
 * model. The hash code is computed on first use and cached in a non-final field.
 */
package de.galberex.xzwo.mns.sdp;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MnsSdpFilter
{
   // --- properties -----------------------------------------------------------
   private static final MnsSdpFilter DEFAULT_INSTANCE = new MnsSdpFilter(Builder.newInstance());
   
   public static MnsSdpFilter getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }
   
   
   /**
    * Delegates to Builder.restore, so a store without the flag yields an instance equal to the
    * default one, because the Builder field starts as false.
    */
   public static MnsSdpFilter restore(PbStore store)
   {
      return Builder.restore(store).build();
   }
   
   
   public static PbStore restoreUnknownOptions(PbStore store)
   {
      checkNotNull(store, "store");
      
      // Deletes the value at each address listed in Values from a builder made from the store and
      // returns what is left; a store holding avpSavpRemoveAvp and one other key comes back with
      // only the other key.
      PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      for (PbStoreField field : Values.values()) {
         unknownOptionsBuilder.delValue(field.getAddress());
      }
      
      return unknownOptionsBuilder.build();
   }
   
   
   /**
    * The only setting; copied from the Builder at construction and never changed afterwards.
    */
   private final boolean avpSavpRemoveAvp;
   // --- data -----------------------------------------------------------------
   
   private int hash;
   // --- construction ---------------------------------------------------------
   
   private MnsSdpFilter(Builder builder)
   {
      checkNotNull(builder, "builder");
      
      avpSavpRemoveAvp = builder.avpSavpRemoveAvp;
   }
   // --- methods --------------------------------------------------------------
   
   public boolean isAvpSavpRemoveAvp()
   {
      return avpSavpRemoveAvp;
   }
   
   @Override
   public int hashCode()
   {
      // Zero means not yet computed, so a result that itself happens to be zero is recomputed on
      // every call.
      int result = hash;
      if (result == 0) {
         final int prime = 31;
         result = 1;
         result = prime * result + Booleans.hashCode(avpSavpRemoveAvp);
         hash = result;
      }
      
      return result;
   }
   
   
   @Override
   public boolean equals(Object obj)
   {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof MnsSdpFilter)) {
         return false;
      }
      
      MnsSdpFilter other = (MnsSdpFilter)obj;
      // Cached hashes give an early rejection only when both sides have already computed theirs;
      // otherwise the flag comparison below decides.
      if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
         return false;
      }
      if (avpSavpRemoveAvp != other.avpSavpRemoveAvp) {
         return false;
      }
      
      return true;
   }
   
   
   @Override
   public String toString()
   {
      // The text form is the store form, so two equal filters print the same.
      return store().toString();
   }
   
   
   public PbStore store()
   {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      
      // The flag is written even when false, so restoring this store gives back the same value
      // rather than relying on the default.
      storeBuilder.setValueBool(Values.AVP_SAVP_REMOVE_AVP.getAddress(), avpSavpRemoveAvp);
      
      return storeBuilder.build();
   }
   
   
   public Builder newBuilder()
   {
      return Builder.copyOf(this);
   }
   
   
   // --- types ----------------------------------------------------------------
   
   public final static class Builder
   {
      // --- properties --------------------------------------------------------
      
      public static Builder newInstance()
      {
         return new Builder();
      }
      
      
      public static Builder copyOf(MnsSdpFilter source)
      {
         return new Builder(source);
      }
      
      
      public static Builder restore(PbStore store)
      {
         checkNotNull(store, "store");
         // Starts from a default Builder and overrides the flag only if the store holds a boolean
         // at the expected address; an absent value leaves it false.
         Builder builder = newInstance();
         
         PbOptional<Boolean> avpSavpRemoveAvp = store.getValueBool(Values.AVP_SAVP_REMOVE_AVP.getAddress());
         if (avpSavpRemoveAvp.isPresent()) {
            builder.setAvpSavpRemoveAvp(avpSavpRemoveAvp.get());
         }
         
         return builder;
      }
      // --- data --------------------------------------------------------------
      private boolean avpSavpRemoveAvp;
      // --- construction ------------------------------------------------------
      
      private Builder()
      {
      }
      
      
      private Builder(MnsSdpFilter source)
      {
         checkNotNull(source, "source");
         
         avpSavpRemoveAvp = source.avpSavpRemoveAvp;
      }
      // --- methods -----------------------------------------------------------
      
      public boolean isAvpSavpRemoveAvp()
      {
         return avpSavpRemoveAvp;
      }
      
      
      public Builder setAvpSavpRemoveAvp(boolean avpSavpRemoveAvp)
      {
         this.avpSavpRemoveAvp = avpSavpRemoveAvp;
         return this;
      }
      
      
      public MnsSdpFilter build()
      {
         // Each call creates a new immutable instance, so later setter calls on this Builder do
         // not affect objects already built.
         return new MnsSdpFilter(this);
      }
      
      
      public PbStore store()
      {
         return build().store();
      }
      
      
      @Override
      public int hashCode()
      {
         // Builders compare and hash by content: this method, equals and toString each build a
         // temporary instance and delegate to it, so two builders with the same flag are equal.
         return build().hashCode();
      }
      
      
      @Override
      public boolean equals(Object obj)
      {
         if (this == obj) {
            return true;
         }
         if (!(obj instanceof Builder)) {
            return false;
         }
         
         Builder other = (Builder)obj;
         return build().equals(other.build());
      }
      
      
      @Override
      public String toString()
      {
         return build().toString();
      }
   }
   
   // --- enum -----------------------------------------------------------------
   
   private enum Values implements PbStoreField
   {
      
      /**
       * The string becomes the PbStoreAddress used by store, Builder.restore and
       * restoreUnknownOptions, so changing it changes the stored format.
       */
      AVP_SAVP_REMOVE_AVP("avpSavpRemoveAvp"),
      
      ;
      
      // --- properties ----------------------------------------------------------
      private final PbStoreAddress address;
      
      
      private Values(String address)
      {
         checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }
      
      
      // --- methods -------------------------------------------------------------
      
      @Override
      public PbStoreAddress getAddress()
      {
         return address;
      }
   }
}
