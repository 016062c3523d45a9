/*
 * Holds the options of a Teams domain: an optional MnsNetworkOptions for the internal network and
 * a PbStore of the stored entries this class does not recognise. Restoring splits an incoming
 * store into the known sub-store at the address from the Stores enum and a remainder kept as
 * unknown options. store reverses this by writing the known sub-store and merging the remainder
 * back in, so unrecognised entries survive a restore and store round trip. Instances are immutable
 * and created only through the Builder, and the hash code is cached on first use.
 */
package de.galberex.xzwo.mns.teams;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.mns.MnsNetworkOptions;

public final class MnsTeamsDomainOptions
{
   // --- properties -----------------------------------------------------------
   private static final MnsTeamsDomainOptions DEFAULT_INSTANCE = new MnsTeamsDomainOptions(Builder.newInstance());
   
   public static MnsTeamsDomainOptions getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }
   
   
   public static MnsTeamsDomainOptions restore(final PbStore store)
   {
      return Builder.restore(store).build();
   }
   
   /**
    * Empty when no internal network options were set or stored; store then writes no sub-store for
    * it.
    */
   private final PbOptional<MnsNetworkOptions> internalNetworkOptions;
   /**
    * Holds what restore left after removing the known sub-store address; the Builder setter checks
    * it with checkNotNull.
    */
   private final PbStore unknownOptions;
   
   // --- data -----------------------------------------------------------------
   private int hash;
   
   // --- construction ---------------------------------------------------------
   private MnsTeamsDomainOptions(Builder builder)
   {
      checkNotNull(builder, "builder");
      
      internalNetworkOptions = builder.internalNetworkOptions;
      unknownOptions = builder.unknownOptions;
   }
   
   // --- methods --------------------------------------------------------------
   
   public PbOptional<MnsNetworkOptions> getInternalNetworkOptions()
   {
      return internalNetworkOptions;
   }
   
   
   public PbStore getUnknownOptions()
   {
      return unknownOptions;
   }
   
   
   @Override
   public int hashCode()
   {
      // Zero marks an uncomputed hash, and a computed zero is recomputed on each call; both fields
      // feed the 31-based combination.
      int result = hash;
      if (result == 0) {
         final int prime = 31;
         result = 1;
         result = prime * result + internalNetworkOptions.hashCode();
         result = prime * result + unknownOptions.hashCode();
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
      if (!(obj instanceof MnsTeamsDomainOptions)) {
         return false;
      }
      
      MnsTeamsDomainOptions other = (MnsTeamsDomainOptions)obj;
      // Cached hashes reject a mismatch early only when both sides are computed; unknown options
      // count toward equality just like the known field.
      if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
         return false;
      }
      if (!internalNetworkOptions.equals(other.internalNetworkOptions)) {
         return false;
      }
      if (!unknownOptions.equals(other.unknownOptions)) {
         return false;
      }
      
      return true;
   }
   
   
   @Override
   public String toString()
   {
      return store().toString();
   }
   
   
   public PbStore store()
   {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      
      // The known sub-store is written only when present, so an absent value leaves no entry at
      // its address rather than an empty store.
      if (internalNetworkOptions.isPresent()) {
         storeBuilder.setStore(Stores.INTERNAL_NETWORK_OPTIONS.getAddress(),
            internalNetworkOptions.get().store());
      }
      // Unknown entries are merged after the known one; when both come from restore, the known
      // address was already removed from them, so they do not overlap.
      storeBuilder.merge(unknownOptions, true);
      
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
      
      
      public static Builder copyOf(MnsTeamsDomainOptions source)
      {
         return new Builder(source);
      }
      
      
      public static Builder restore(final PbStore store)
      {
         checkNotNull(store, "store");
         
         Builder builder = newInstance();
         
         // A copy of the whole store minus each known sub-store address becomes the unknown
         // options; for a store holding internalNetworkOptions and one other entry, only the other
         // entry is kept here.
         PbStore.Builder unknownOptionsBuilder = store.newBuilder();
         for (PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
         }
         
         PbOptional<PbStore> internalNetworkOptionsStore = store
            .getStore(Stores.INTERNAL_NETWORK_OPTIONS.getAddress());
         // A missing sub-store leaves internalNetworkOptions empty instead of restoring default
         // network options.
         if (internalNetworkOptionsStore.isPresent()) {
            builder.setInternalNetworkOptions(MnsNetworkOptions.restore(internalNetworkOptionsStore.get()));
         }
         builder.setUnknownOptions(unknownOptionsBuilder.build());
         
         return builder;
      }
      
      // --- data --------------------------------------------------------------
      private PbOptional<MnsNetworkOptions> internalNetworkOptions = PbOptional.empty();
      /**
       * Together with the empty optional above, these defaults match what restoring an empty store
       * produces.
       */
      private PbStore unknownOptions = PbStore.getEmptyInstance();
      
      // --- construction ------------------------------------------------------
      private Builder()
      {
      }
      
      
      private Builder(MnsTeamsDomainOptions source)
      {
         checkNotNull(source, "source");
         
         internalNetworkOptions = source.internalNetworkOptions;
         unknownOptions = source.unknownOptions;
      }
      
      // --- methods -----------------------------------------------------------
      
      public PbOptional<MnsNetworkOptions> getInternalNetworkOptions()
      {
         return internalNetworkOptions;
      }
      
      
      public Builder setInternalNetworkOptions(PbOptional<MnsNetworkOptions> internalNetworkOptions)
      {
         checkNotNull(internalNetworkOptions, "internalNetworkOptions");
         this.internalNetworkOptions = internalNetworkOptions;
         return this;
      }
      
      
      public Builder setInternalNetworkOptions(MnsNetworkOptions internalNetworkOptions)
      {
         // Wraps the value with PbOptional.of and goes through the checked setter above.
         return setInternalNetworkOptions(PbOptional.of(internalNetworkOptions));
      }
      
      
      public PbStore getUnknownOptions()
      {
         return unknownOptions;
      }
      
      
      public Builder setUnknownOptions(PbStore unknownOptions)
      {
         checkNotNull(unknownOptions, "unknownOptions");
         this.unknownOptions = unknownOptions;
         return this;
      }
      
      
      public MnsTeamsDomainOptions build()
      {
         // Each call produces a new instance with its own uncached hash, so later Builder changes
         // do not alter instances already built.
         return new MnsTeamsDomainOptions(this);
      }
      
      
      public PbStore store()
      {
         return build().store();
      }
      
      
      @Override
      public int hashCode()
      {
         // Like equals and toString below, this builds a temporary instance, so builders compare
         // by option content.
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
   
   private enum Stores implements PbStoreField
   {
      
      /**
       * Names the sub-store used by store and Builder.restore; since restore loops over all
       * constants when stripping unknown options, any constant added here is excluded from them as
       * well.
       */
      INTERNAL_NETWORK_OPTIONS("internalNetworkOptions"),
      
      ;
      
      // --- properties ----------------------------------------------------------
      private final PbStoreAddress address;
      
      
      private Stores(String address)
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
