/*
 * Carries the reply to the active-sessions request as one optional unsigned count that round-trips
 * through a PbStore under the key "activeSessions". The Builder collects the value, build()
 * freezes it into the immutable data object, and store() writes it out. restore() reads a store
 * back into a Builder and then builds. A store from an empty builder has no entry, so it restores
 * to an object whose count is again absent. Equality, hashing and text form of the data object and
 * its Builder all follow from that single field.
 */
package de.galberex.anfe.backend.anynode.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable response holding the active session count; an absent count is not written to the
 * store.
 */
public final class AnynodeGetActiveSessionsResponseData
{
   /**
    * store() and Builder.restore() both look up this address, so the key string must stay the same
    * in both directions; changing it makes existing stores restore with the count absent.
    */
   private static enum Values
      implements
         PbStoreField
   {
      ACTIVE_SESSIONS("activeSessions");

      private final PbStoreAddress address;

      private Values( String address )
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
    * Built from an empty builder, so its count is absent and store() on it writes no entries.
    */
   private static final AnynodeGetActiveSessionsResponseData DEFAULT_INSTANCE =
      new AnynodeGetActiveSessionsResponseData( Builder.newInstance() );

   public static AnynodeGetActiveSessionsResponseData getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }

   public static AnynodeGetActiveSessionsResponseData restore( PbStore store )
   {
      return Builder.restore( store ).build();
   }

   /**
    * Holds the very PbOptional reference the Builder had when build() ran; the builder constructor
    * assigns it without wrapping.
    */
   private final PbOptional<PbIntUnsigned> activeSessions;

   /**
    * Cached hash; 0 means not yet computed.
    */
   private int hash;

   private AnynodeGetActiveSessionsResponseData( Builder builder )
   {
      PbArguments.checkNotNull( builder, "builder" );

      activeSessions = builder.activeSessions;
   }

   public PbOptional<PbIntUnsigned> getActiveSessions()
   {
      return activeSessions;
   }

   public PbStore store()
   {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      if( activeSessions.isPresent() )
      {
         // Written as a plain int; restore() converts it back through Count.fromInt.
         storeBuilder.setValueInt( Values.ACTIVE_SESSIONS.getAddress(), activeSessions.get()
            .intValue() );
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
      // The cached value is read once into a local, so the check and the return see the same value
      // even if another thread writes the field in between.
      int result = hash;

      if( result == 0 )
      {
         final int prime = 31;
         result = 1;
         // For this one field the result is 31 * 1 + activeSessions.hashCode(); a field hash of 5,
         // for example, gives 36.
         result = prime * result + activeSessions.hashCode();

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

      if( !( obj instanceof AnynodeGetActiveSessionsResponseData ) )
      {
         return false;
      }

      final AnynodeGetActiveSessionsResponseData other =
         (AnynodeGetActiveSessionsResponseData)obj;
      // Cached hashes are compared only when both are already set; a mismatch proves the objects
      // differ.
      if( ( hash != 0 ) && ( other.hash != 0 ) && ( hash != other.hash ) )
      {
         return false;
      }

      // Reached whenever either hash is still uncached, so the outcome does not depend on whether
      // hashCode() was called before.
      if( !activeSessions.equals( other.activeSessions ) )
      {
         return false;
      }

      return true;
   }

   @Override
   public String toString()
   {
      return store().toString();
   }

   public static final class Builder
   {
      public static Builder newInstance()
      {
         return new Builder();
      }

      public static Builder copyOf( AnynodeGetActiveSessionsResponseData source )
      {
         return new Builder( source );
      }

      public static Builder restore( PbStore store )
      {
         PbArguments.checkNotNull( store, "store" );

         final Builder builder = Builder.newInstance();

         // A missing entry, or an int that Count.fromInt rejects, leaves the count absent.
         final PbOptional<PbIntUnsigned> activeSessions =
            PbIntUnsigned.fromInt( store.getValueInt( Values.ACTIVE_SESSIONS.getAddress() ) );
         // Only a present value is set, so otherwise the builder keeps the empty default from its
         // constructor.
         if( activeSessions.isPresent() )
         {
            builder.setActiveSessions( activeSessions.get() );
         }

         return builder;
      }

      private PbOptional<PbIntUnsigned> activeSessions;

      private Builder()
      {
         activeSessions = PbOptional.empty();
      }

      private Builder( AnynodeGetActiveSessionsResponseData source )
      {
         PbArguments.checkNotNull( source, "source" );

         activeSessions = source.activeSessions;
      }

      public PbOptional<PbIntUnsigned> getActiveSessions()
      {
         return activeSessions;
      }

      /**
       * Unlike the other setters in these classes, this one does not null-check its argument, so a
       * null here surfaces later as a NullPointerException in store() or hashCode().
       */
      public Builder setActiveSessions( PbOptional<PbIntUnsigned> activeSessions )
      {
         this.activeSessions = activeSessions;

         return this;
      }

      public Builder setActiveSessions( PbIntUnsigned activeSessions )
      {
         return setActiveSessions( PbOptional.of( activeSessions ) );
      }

      /**
       * The int goes through Count.valueOf, which decides what range of values is accepted.
       */
      public Builder setActiveSessions( int activeSessions )
      {
         return setActiveSessions( PbIntUnsigned.valueOf( activeSessions ) );
      }

      /**
       * Each call creates a new object from the builder's current field; setter calls made
       * afterwards do not change objects already built.
       */
      public AnynodeGetActiveSessionsResponseData build()
      {
         return new AnynodeGetActiveSessionsResponseData( Builder.this );
      }

      public final PbStore store()
      {
         return build().store();
      }

      @Override
      public final int hashCode()
      {
         // A new object is built on every call, so no hash is cached across calls on the builder,
         // and the result changes whenever the field does.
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
         // class's equals() never applies here and the fields are always compared.
         return build().equals( other.build() );
      }

      @Override
      public final String toString()
      {
         return build().toString();
      }
   }
}
