/*
 * Bundles three optional option sets, for network controller, network security profile and IPC
 * client, into one request that serializes to and from a PbStore. Each present set is written as a
 * nested store under its own address by calling that set's own store method. restore() reads each
 * nested store back through that set's own restore method and lets PbRestorationException
 * propagate. The Builder holds the three fields until build() copies their references into the
 * immutable object, while newBuilder() and copyOf go the other way. Equality and the cached hash
 * cover all three fields in a fixed order.
 */
package de.galberex.anfe.backend.anynode.rpc;

import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable request carrying the three nested option sets; each one is optional and is stored as a
 * nested store under its own address.
 */
public final class AnynodeGetUcmaTapiProvidersRequestData
{
   /**
    * store() and Builder.restore() both look up these addresses, so each key must stay the same in
    * both; changing one makes existing stores restore that option set as absent.
    */
   private static enum Stores
      implements
         PbStoreField
   {
      NETWORK_CONTROLLER_OPTIONS("networkControllerOptions"),
      NETWORK_SECURITY_PROFILE_OPTIONS("networkSecurityProfileOptions"),
      IPC_CLIENT_OPTIONS("ipcClientOptions");

      private final PbStoreAddress address;

      private Stores( String address )
      {
         PbArguments.checkNotNull( address, "address" );

         this.address = PbStoreAddress.newInstance( address );
      }

      @Override
      public PbStoreAddress getAddress()
      {
         return address;
      }
   }

   /**
    * All three fields are empty, so store() on this instance writes no nested entries, whatever
    * flags are passed.
    */
   private static final AnynodeGetUcmaTapiProvidersRequestData DEFAULT_INSTANCE =
      new AnynodeGetUcmaTapiProvidersRequestData( Builder.newInstance() );

   public static AnynodeGetUcmaTapiProvidersRequestData getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }

   /**
    * Fails with PbRestorationException if a nested option store cannot be restored.
    */
   public static AnynodeGetUcmaTapiProvidersRequestData restore( PbStore store )
      throws
         PbRestorationException
   {
      // A built object is returned only if every present nested store restores; on failure the
      // exception reaches the caller and no object is returned.
      return Builder.restore( store ).build();
   }

   /**
    * These hold the same PbOptional references the Builder had at build() time; no option set is
    * copied or re-serialized on construction.
    */
   private final PbOptional<NetworkControllerOptions> networkControllerOptions;
   private final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions;
   private final PbOptional<InterprocessCommunicationClientOptions> ipcClientOptions;

   /**
    * Cached hash combining all three fields; 0 means not yet computed.
    */
   private int hash;

   private AnynodeGetUcmaTapiProvidersRequestData( Builder builder )
   {
      PbArguments.checkNotNull( builder, "builder" );

      networkControllerOptions = builder.networkControllerOptions;
      networkSecurityProfileOptions = builder.networkSecurityProfileOptions;
      ipcClientOptions = builder.ipcClientOptions;
   }

   public PbOptional<NetworkControllerOptions> getNetworkControllerOptions()
   {
      return networkControllerOptions;
   }

   public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions()
   {
      return networkSecurityProfileOptions;
   }

   public PbOptional<InterprocessCommunicationClientOptions> getIpcClientOptions()
   {
      return ipcClientOptions;
   }

   /**
    * includeDefaults goes to every nested store, but includePrivateData goes only to the security
    * profile options, the only one whose store() takes it.
    */
   public PbStore store( boolean includeDefaults, boolean includePrivateData )
   {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      // An absent option set writes no entry, so a later restore() leaves it absent instead of
      // creating default options.
      if( networkControllerOptions.isPresent() )
      {
         storeBuilder.setStore( Stores.NETWORK_CONTROLLER_OPTIONS.getAddress(),
            networkControllerOptions.get().store( includeDefaults ) );
      }

      if( networkSecurityProfileOptions.isPresent() )
      {
         storeBuilder.setStore( Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress(),
            networkSecurityProfileOptions.get().store( includeDefaults, includePrivateData ) );
      }

      // The nested stores are written in a fixed order, but each goes under its own address, so
      // the order carries no meaning when reading back.
      if( ipcClientOptions.isPresent() )
      {
         storeBuilder.setStore( Stores.IPC_CLIENT_OPTIONS.getAddress(), ipcClientOptions.get()
            .store( includeDefaults ) );
      }

      return storeBuilder.build();
   }

   public Builder newBuilder()
   {
      return Builder.copyOf( this );
   }

   @Override
   public int hashCode()
   {
      // The cached value is read once into a local, so the zero check and the returned value
      // cannot disagree if another thread stores the hash in between.
      int result = hash;

      if( result == 0 )
      {
         final int prime = 31;
         result = 1;
         // Field order is fixed; with prime 31, changing the order changes the hash value, though
         // it keeps the hash consistent with equals().
         result = prime * result + networkControllerOptions.hashCode();
         result = prime * result + networkSecurityProfileOptions.hashCode();
         result = prime * result + ipcClientOptions.hashCode();

         // With field hashes 1, 2 and 3 this yields 31 * (31 * (31 + 1) + 2) + 3 = 30817. A result
         // that happens to be 0 is never treated as cached and is recomputed on every call.
         hash = result;
      }

      return result;
   }

   @Override
   public boolean equals( Object obj )
   {
      if( this == obj )
      {
         return true;
      }

      if( !( obj instanceof AnynodeGetUcmaTapiProvidersRequestData ) )
      {
         return false;
      }

      final AnynodeGetUcmaTapiProvidersRequestData other =
         (AnynodeGetUcmaTapiProvidersRequestData)obj;
      // Fast reject only when both hashes are cached; otherwise all three fields are compared.
      if( ( hash != 0 ) && ( other.hash != 0 ) && ( hash != other.hash ) )
      {
         return false;
      }

      // Fields are compared in the same order they are hashed, and the first mismatch returns
      // false without comparing the rest.
      if( !networkControllerOptions.equals( other.networkControllerOptions ) )
      {
         return false;
      }

      if( !networkSecurityProfileOptions.equals( other.networkSecurityProfileOptions ) )
      {
         return false;
      }

      if( !ipcClientOptions.equals( other.ipcClientOptions ) )
      {
         return false;
      }

      return true;
   }

   @Override
   public String toString()
   {
      // The text form leaves out defaults and private data, so it can be logged without exposing
      // private values.
      return store( false, false ).toString();
   }

   public static final class Builder
   {
      public static Builder newInstance()
      {
         return new Builder();
      }

      public static Builder copyOf( AnynodeGetUcmaTapiProvidersRequestData source )
      {
         return new Builder( source );
      }

      /**
       * Each nested store is restored only if present; the first failing nested restore throws and
       * stops the rest.
       */
      public static Builder restore( PbStore store )
         throws
            PbRestorationException
      {
         // A null store is rejected before any nested lookup runs, so no partial builder is ever
         // produced for it.
         PbArguments.checkNotNull( store, "store" );

         final Builder builder = Builder.newInstance();

         final PbOptional<PbStore> networkControllerOptionsStore =
            store.getStore( Stores.NETWORK_CONTROLLER_OPTIONS.getAddress() );
         // A missing nested store leaves the field absent rather than defaulted.
         if( networkControllerOptionsStore.isPresent() )
         {
            builder.setNetworkControllerOptions( NetworkControllerOptions.restore( networkControllerOptionsStore.get() ) );
         }

         // Each nested store is looked up on its own, so a missing security profile entry does not
         // affect the other two fields.
         final PbOptional<PbStore> networkSecurityProfileOptionsStore =
            store.getStore( Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress() );
         if( networkSecurityProfileOptionsStore.isPresent() )
         {
            builder.setNetworkSecurityProfileOptions( NetworkSecurityProfileOptions.restore( networkSecurityProfileOptionsStore.get() ) );
         }

         final PbOptional<PbStore> ipcClientOptionsStore =
            store.getStore( Stores.IPC_CLIENT_OPTIONS.getAddress() );
         if( ipcClientOptionsStore.isPresent() )
         {
            builder.setIpcClientOptions( InterprocessCommunicationClientOptions.restore( ipcClientOptionsStore.get() ) );
         }

         // The caller still gets a mutable builder and may change or clear fields before calling
         // build().
         return builder;
      }

      /**
       * These references are shared with objects built from this builder or copied into it; a
       * setter replaces the reference here and leaves objects already built unchanged.
       */
      private PbOptional<NetworkControllerOptions> networkControllerOptions;
      private PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions;
      private PbOptional<InterprocessCommunicationClientOptions> ipcClientOptions;

      /**
       * A new builder starts with all three sets absent, which is exactly the state of the default
       * instance.
       */
      private Builder()
      {
         networkControllerOptions = PbOptional.empty();
         networkSecurityProfileOptions = PbOptional.empty();
         ipcClientOptions = PbOptional.empty();
      }

      private Builder( AnynodeGetUcmaTapiProvidersRequestData source )
      {
         PbArguments.checkNotNull( source, "source" );

         networkControllerOptions = source.networkControllerOptions;
         networkSecurityProfileOptions = source.networkSecurityProfileOptions;
         ipcClientOptions = source.ipcClientOptions;
      }

      public PbOptional<NetworkControllerOptions> getNetworkControllerOptions()
      {
         return networkControllerOptions;
      }

      /**
       * Passing Optional.empty() clears the field; null is rejected.
       */
      public Builder setNetworkControllerOptions( PbOptional<NetworkControllerOptions> networkControllerOptions )
      {
         // Checking here catches null at the setter instead of later in store(), hashCode() or
         // equals(), which call methods on these fields.
         PbArguments.checkNotNull( networkControllerOptions, "networkControllerOptions" );

         this.networkControllerOptions = networkControllerOptions;

         return this;
      }

      public Builder setNetworkControllerOptions( NetworkControllerOptions networkControllerOptions )
      {
         // Wraps the value as present and goes through the checked setter; how a null argument is
         // handled is left to PbOptional.of.
         return setNetworkControllerOptions( PbOptional.of( networkControllerOptions ) );
      }

      public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions()
      {
         return networkSecurityProfileOptions;
      }

      public Builder setNetworkSecurityProfileOptions( PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions )
      {
         PbArguments.checkNotNull( networkSecurityProfileOptions,
            "networkSecurityProfileOptions" );

         this.networkSecurityProfileOptions = networkSecurityProfileOptions;

         return this;
      }

      public Builder setNetworkSecurityProfileOptions( NetworkSecurityProfileOptions networkSecurityProfileOptions )
      {
         return setNetworkSecurityProfileOptions( PbOptional.of( networkSecurityProfileOptions ) );
      }

      public PbOptional<InterprocessCommunicationClientOptions> getIpcClientOptions()
      {
         return ipcClientOptions;
      }

      public Builder setIpcClientOptions( PbOptional<InterprocessCommunicationClientOptions> ipcClientOptions )
      {
         PbArguments.checkNotNull( ipcClientOptions, "ipcClientOptions" );

         this.ipcClientOptions = ipcClientOptions;

         return this;
      }

      public Builder setIpcClientOptions( InterprocessCommunicationClientOptions ipcClientOptions )
      {
         return setIpcClientOptions( PbOptional.of( ipcClientOptions ) );
      }

      public AnynodeGetUcmaTapiProvidersRequestData build()
      {
         // The new object copies the three field references from this builder, so the builder can
         // keep being changed and reused without affecting it.
         return new AnynodeGetUcmaTapiProvidersRequestData( Builder.this );
      }

      /**
       * Builds a snapshot and serializes it, with the same flag rules as the data class.
       */
      public final PbStore store( boolean includeDefaults, boolean includePrivateData )
      {
         return build().store( includeDefaults, includePrivateData );
      }

      /**
       * Hash and equality go through build(), so builders with equal contents compare equal.
       */
      @Override
      public final int hashCode()
      {
         // A new object is built on every call, so nothing is cached and the result follows the
         // current fields; a builder changed after being placed in a hash-based collection will no
         // longer be found there.
         return build().hashCode();
      }

      @Override
      public final boolean equals( Object obj )
      {
         if( this == obj )
         {
            return true;
         }

         if( !( obj instanceof Builder ) )
         {
            return false;
         }

         final Builder other = (Builder)obj;
         // Both sides are freshly built with uncached hashes, so the hash shortcut in the data
         // class never applies and all three fields are compared each time.
         return build().equals( other.build() );
      }

      @Override
      public final String toString()
      {
         // Uses the data object's text form, so a builder's text also leaves out defaults and
         // private data.
         return build().toString();
      }
   }
}
