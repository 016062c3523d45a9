/*
 * Holds an immutable sorted map from object record names to object information, and converts it to
 * and from a store. The private constructor wraps an ImmutableSortedMap, and copyOf returns one
 * shared instance for any empty input. The nested Builder gathers entries and builds through its
 * copyOfImpl, which leads back into copyOf. Storing writes one nested store per entry, addressed
 * by the key's string form. Restoring reads each entry back through the Builder and skips any
 * entry it cannot turn into a name and an ObjectInformation.
 */
package de.galberex.anfe.object_information;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.maps.PbBaseTreeMap;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class CsObjectRecordNameToObjectInformationMap
      extends PbBaseTreeMap<CsObjectRecordName, ObjectInformation, CsObjectRecordNameToObjectInformationMap.Builder, CsObjectRecordNameToObjectInformationMap>
      implements PbToStoreConvertible
{
   

   /**
    * Both getEmptyInstance and copyOf return this object, so every empty map they produce is this
    * one object.
    */
   private static final CsObjectRecordNameToObjectInformationMap EMPTY_INSTANCE =
      new CsObjectRecordNameToObjectInformationMap( ImmutableSortedMap.<CsObjectRecordName, ObjectInformation> of() );


   public static CsObjectRecordNameToObjectInformationMap getEmptyInstance()
   {
      return EMPTY_INSTANCE;
   }


   public static CsObjectRecordNameToObjectInformationMap copyOf( final SortedMap<CsObjectRecordName, ObjectInformation> map )
   {
      PbArguments.checkNotNull( map, "map" );
      // For empty input, the shared empty instance is returned and no new map is allocated.
      if ( map.isEmpty() )
      {
         return getEmptyInstance();
      }
      // copyOfSorted keeps the ordering of the given sorted map, including its comparator.
      return new CsObjectRecordNameToObjectInformationMap( ImmutableSortedMap.copyOfSorted( map ) );
   }


   public static CsObjectRecordNameToObjectInformationMap restore( final PbStore store )
   {
      return Builder.restore( store ).build();
   }


   /**
    * The options argument is ignored, because restoring depends only on the store.
    */
   public static final PbRestoreFactory<CsObjectRecordNameToObjectInformationMap> RESTORE_FACTORY =
      ( store, options ) -> restore( store );


   private CsObjectRecordNameToObjectInformationMap( final ImmutableSortedMap<CsObjectRecordName, ObjectInformation> map )
   {
      super( map );
   }


   @Override
   public PbStore store( final PbStoreOptions options )
   {
      PbArguments.checkNotNull( options, "options" );
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      for ( final Map.Entry<CsObjectRecordName, ObjectInformation> entry : entrySet() )
      {
         // The key's toString becomes the address, and restore parses it back with
         // CsObjectRecordName.fromString. The value's own store is nested under that address.
         storeBuilder.setStore( PbStoreAddress.newInstance( entry.getKey().toString() ), entry.getValue().store() );
      }
      return storeBuilder.build();
   }


   @Override
   public String toString()
   {
      // The text form is the text of the store produced with the to-string options.
      return store( PbStoreOptions.TO_STRING_INSTANCE ).toString();
   }


   @Override
   protected CsObjectRecordNameToObjectInformationMap copyOfImpl( final ImmutableSortedMap<CsObjectRecordName, ObjectInformation> map )
   {
      return new CsObjectRecordNameToObjectInformationMap( map );
   }


   @Override
   protected Builder copyToBuilderImpl( final ImmutableSortedMap<CsObjectRecordName, ObjectInformation> map )
   {
      return new Builder( map );
   }


   public static final class Builder
         extends PbBaseTreeMap.Builder<CsObjectRecordName, ObjectInformation, CsObjectRecordNameToObjectInformationMap, Builder>
         implements PbToStoreConvertible
   {


      public static Builder newInstance()
      {
         return new Builder();
      }


      public static Builder copyOf( final SortedMap<CsObjectRecordName, ObjectInformation> map )
      {
         return new Builder( map );
      }


      public static Builder copyOf( final CsObjectRecordNameToObjectInformationMap source )
      {
         return new Builder( source );
      }


      /**
       * Entries that cannot be read are dropped rather than failing the whole restore, so the
       * builder may hold fewer entries than the store has.
       */
      public static Builder restore( final PbStore store )
      {
         PbArguments.checkNotNull( store, "store" );

         final Builder builder = newInstance();

         for ( final PbStore.Entry entry : store.entries() )
         {
            // Entries that do not carry a nested store cannot hold object information.
            if ( !entry.hasStore() )
            {
               continue;
            }

            final PbOptional<CsObjectRecordName> objectName = CsObjectRecordName.fromString( entry.getAddress().toString() );
            // An address that does not parse as a record name is skipped.
            if ( !objectName.isPresent() )
            {
               continue;
            }

            final PbOptional<PbStore> objectInformationStore = entry.getOptionalStore();
            if ( !objectInformationStore.isPresent() )
            {
               continue;
            }
            final ObjectInformation objectInformation;
            try
            {
               objectInformation = ObjectInformation.restore( objectInformationStore.get() );
            }
            catch ( final PbConversionException e )
            {
               // Only a conversion failure skips the entry. Any other exception thrown by
               // ObjectInformation.restore propagates to the caller.
               continue;
            }
            builder.put( objectName.get(), objectInformation );

         }
         return builder;
      }


      private Builder()
      {
         super();
      }


      private Builder( final SortedMap<CsObjectRecordName, ObjectInformation> map )
      {
         super( map );
      }


      private Builder( final CsObjectRecordNameToObjectInformationMap source )
      {
         super( source );
      }


      @Override
      public PbStore store( final PbStoreOptions options )
      {
         // Builds a map from the current contents and stores that, so a builder and the map it
         // builds produce the same store.
         return build().store( options );
      }


      @Override
      protected CsObjectRecordNameToObjectInformationMap copyOfImpl( final TreeMap<CsObjectRecordName, ObjectInformation> map )
      {
         // Going through copyOf means an empty builder builds the shared empty instance.
         return CsObjectRecordNameToObjectInformationMap.copyOf( map );
      }
   }
}
