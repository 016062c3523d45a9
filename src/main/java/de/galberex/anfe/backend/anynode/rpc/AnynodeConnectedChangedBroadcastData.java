/*
 * Immutable value that carries one optional boolean "connected" flag and converts to and from a
 * PbStore under the "connected" address. restore reads a store into a Builder and builds from it;
 * store() writes the flag only when present, so an absent flag stays absent across a round trip.
 * The hash is computed lazily and cached in a mutable field, and equals uses two cached hashes as
 * a quick way to reject. The nested Builder is the only way to create instances, and its equals,
 * hashCode and toString work on a freshly built snapshot.
 */
package de.galberex.anfe.backend.anynode.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodeConnectedChangedBroadcastData
{
   /**
    * Maps each stored field to its store address; CONNECTED is the only constant, so it is the
    * only key that store() writes and restore() reads.
    */
   private static enum Stores
      implements
         PbStoreField
   {
      CONNECTED("connected");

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
    * Built from an empty Builder, so its connected flag is empty and store() on it yields a store
    * without the "connected" key.
    */
   private static final AnynodeConnectedChangedBroadcastData DEFAULT_INSTANCE =
      new AnynodeConnectedChangedBroadcastData( Builder.newInstance() );

   public static AnynodeConnectedChangedBroadcastData getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }

   public static AnynodeConnectedChangedBroadcastData restore( PbStore store )
   {
      return Builder.restore( store ).build();
   }

   private final PbOptional<Boolean> connected;

   /**
    * Cached hash, where 0 means "not yet computed"; if the computed value really is 0
    * (connected.hashCode() equal to -31), it is recomputed on every call.
    */
   private int hash;

   private AnynodeConnectedChangedBroadcastData( Builder builder )
   {
      PbArguments.checkNotNull( builder, "builder" );

      connected = builder.connected;
   }

   public PbOptional<Boolean> getConnected()
   {
      return connected;
   }

   public PbStore store()
   {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      // An empty flag writes nothing, so restoring that store gives back an empty flag rather than
      // false.
      if( connected.isPresent() )
      {
         storeBuilder.setValueBool( Stores.CONNECTED.getAddress(), connected.get().booleanValue() );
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
      int result = hash;

      if( result == 0 )
      {
         final int prime = 31;
         result = 1;
         // With the starting value 1, the result is 31 + connected.hashCode(); for example, a flag
         // whose hash is 5 gives 36.
         result = prime * result + connected.hashCode();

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

      if( !( obj instanceof AnynodeConnectedChangedBroadcastData ) )
      {
         return false;
      }

      final AnynodeConnectedChangedBroadcastData other = (AnynodeConnectedChangedBroadcastData)obj;
      // Differing hashes prove inequality without comparing fields, but only when both have been
      // computed, because 0 marks an uncomputed hash.
      if( ( hash != 0 ) && ( other.hash != 0 ) && ( hash != other.hash ) )
      {
         return false;
      }

      if( !connected.equals( other.connected ) )
      {
         return false;
      }

      return true;
   }

   @Override
   public String toString()
   {
      // The text form is the store's text, so it lists only the fields that are present.
      return store().toString();
   }

   public static final class Builder
   {
      public static Builder newInstance()
      {
         return new Builder();
      }

      public static Builder copyOf( AnynodeConnectedChangedBroadcastData source )
      {
         return new Builder( source );
      }

      public static Builder restore( PbStore store )
      {
         PbArguments.checkNotNull( store, "store" );

         final Builder builder = Builder.newInstance();

         final PbOptional<Boolean> connected = store.getValueBool( Stores.CONNECTED.getAddress() );
         // When the key is missing the builder keeps the empty flag it started with.
         if( connected.isPresent() )
         {
            builder.setConnected( connected );
         }

         return builder;
      }

      private PbOptional<Boolean> connected;

      private Builder()
      {
         connected = PbOptional.empty();
      }

      private Builder( AnynodeConnectedChangedBroadcastData source )
      {
         PbArguments.checkNotNull( source, "source" );

         connected = source.connected;
      }

      public PbOptional<Boolean> getConnected()
      {
         return connected;
      }

      public Builder setConnected( PbOptional<Boolean> connected )
      {
         PbArguments.checkNotNull( connected, "connected" );

         // Replaces the reference rather than changing it in place, so instances built earlier
         // keep their own flag.
         this.connected = connected;

         return this;
      }

      public Builder setConnected( Boolean connected )
      {
         return setConnected( PbOptional.of( connected ) );
      }

      public Builder setConnected( boolean connected )
      {
         return setConnected( Boolean.valueOf( connected ) );
      }

      public AnynodeConnectedChangedBroadcastData build()
      {
         return new AnynodeConnectedChangedBroadcastData( Builder.this );
      }

      public final PbStore store()
      {
         return build().store();
      }

      /**
       * Equality and hash follow the current flag, so mutating a Builder that sits in a hash-based
       * collection changes its hash.
       */
      @Override
      public final int hashCode()
      {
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
         return build().equals( other.build() );
      }

      @Override
      public final String toString()
      {
         return build().toString();
      }
   }
}
