/*
 * Holds a value with final fields made of an identifier, an unsigned version and four lists of
 * certificate and SAN entries, and converts it to and from a PbStore and a JSON object. Data
 * enters through Builder.restore or Builder.fromCommunityJson, which require an id, leave absent
 * optional fields at the Builder defaults, and finish with build(). store() writes every field
 * back under the addresses named by the Values and Stores enums. The store addresses and the JSON
 * keys use the same spellings, so both formats name fields alike. The constructor is private and
 * called only from Builder.build, and the Builder's own equals, hashCode and toString delegate to
 * a freshly built object.
 */
package de.galberex.anfe.object_information;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonArray;
import de.galberex.pb.json.PbJsonMissingMandatoryNameException;
import de.galberex.base.JsonObject;

/**
 * Immutable value with a mandatory id and a version, plus four add/remove lists for trusted
 * certificates and SANs. Every field except id has a non-null default in the Builder.
 */
public final class ObjectInformation
{


   /**
    * Throws PbConversionException when the id is missing or unparsable, or when a nested list
    * fails to restore.
    */
   public static ObjectInformation restore( final PbStore store ) throws PbConversionException
   {
      // Delegates parsing and defaults to Builder.restore, so both entry points apply the same
      // rules and throw the same exceptions.
      return Builder.restore( store ).build();
   }


   /**
    * Excluded from GWT compilation, as is the Builder method it calls.
    */
   @GwtIncompatible
   public static ObjectInformation fromCommunityJson( final JsonObject jsonObject ) throws PbConversionException
   {
      return Builder.fromCommunityJson( jsonObject ).build();
   }


   /**
    * Store addresses for the two scalar fields; each constant turns its name string into a
    * PbStoreAddress once, when the enum is initialized.
    */
   private enum Values
         implements
         PbStoreField
   {

      ID( "id" ),

      VERSION( "version" );

      private final PbStoreAddress address;


      private Values( final String address )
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
    * Addresses of the four nested stores, one per list; kept apart from Values because these are
    * written with setStore and read with getStore rather than as single values.
    */
   private enum Stores
         implements
         PbStoreField
   {


      ADD_TRUSTED_CERTIFICATES( "addTrustedCertificates" ),

      REMOVE_TRUSTED_CERTIFICATES( "removeTrustedCertificates" ),

      ADD_TRUSTED_SANS( "addTrustedSans" ),

      REMOVE_TRUSTED_SANS( "removeTrustedSans" );

      private final PbStoreAddress address;


      private Stores( final String address )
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
    * JSON keys as plain strings because JsonObject is looked up by name; they match the store
    * addresses letter for letter, so renaming one side alone makes the two formats diverge.
    */
   private enum JsonValues
   {

      ID( "id" ),

      VERSION( "version" ),

      ADD_TRUSTED_CERTIFICATES( "addTrustedCertificates" ),

      REMOVE_TRUSTED_CERTIFICATES( "removeTrustedCertificates" ),

      ADD_TRUSTED_SANS( "addTrustedSans" ),

      REMOVE_TRUSTED_SANS( "removeTrustedSans" );

      private final String key;


      private JsonValues( final String key )
      {
         PbArguments.checkNotNull( key, "key" );
         this.key = key;
      }


      public String getKey()
      {
         return key;
      }
   }


   /**
    * Never null: build passes a Builder whose setId rejects null, and copyOf copies it from an
    * already built object.
    */
   private final PbIdentifier id;

   private final PbIntUnsigned version;

   /**
    * None of the four lists is null: the Builder starts each with its empty instance and every
    * list setter rejects null, which hashCode, equals and store rely on since they dereference
    * each field without a check.
    */
   private final ObjectInformationAddCryX509CertificateInfoList addTrustedCertificates;

   private final ObjectInformationRemoveCryX509CertificateInfoList removeTrustedCertificates;

   private final ObjectInformationAddCryX509SanInfoList addTrustedSans;

   private final ObjectInformationRemoveCryX509SanInfoList removeTrustedSans;

   /**
    * Cached hash code; 0 means not yet computed. Because of this, an object whose real hash is 0
    * recomputes it on every call, which gives the same result.
    */
   private int hash;


   /**
    * Copies the builder's current references, so later setter calls on the same builder do not
    * affect this object.
    */
   private ObjectInformation( final ObjectInformation.Builder builder )
   {
      PbArguments.checkNotNull( builder, "builder" );
      this.id = builder.id;
      this.version = builder.version;
      this.addTrustedCertificates = builder.addTrustedCertificates;
      this.removeTrustedCertificates = builder.removeTrustedCertificates;
      this.addTrustedSans = builder.addTrustedSans;
      this.removeTrustedSans = builder.removeTrustedSans;
   }


   public PbIdentifier getId()
   {
      return id;
   }

   public PbIntUnsigned getVersion()
   {
      return version;
   }

   public ObjectInformationAddCryX509CertificateInfoList getAddTrustedCertificates()
   {
      return addTrustedCertificates;
   }

   public ObjectInformationRemoveCryX509CertificateInfoList getRemoveTrustedCertificates()
   {
      return removeTrustedCertificates;
   }

   public ObjectInformationAddCryX509SanInfoList getAddTrustedSans()
   {
      return addTrustedSans;
   }

   public ObjectInformationRemoveCryX509SanInfoList getRemoveTrustedSans()
   {
      return removeTrustedSans;
   }


   /**
    * Builds a new PbStore on each call and writes all six fields, the lists as nested stores
    * produced by their own store methods, so the result has an entry for every address restore
    * reads.
    */
   public PbStore store()
   {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.setValue( Values.ID.getAddress(), id );
      // Version is written as a plain int. restore reads it back through PbIntUnsigned.fromInt,
      // and a value that is absent there leaves the default of 0.
      storeBuilder.setValueInt( Values.VERSION.getAddress(), version.intValue() );
      storeBuilder.setStore( Stores.ADD_TRUSTED_CERTIFICATES.getAddress(), addTrustedCertificates.store() );
      storeBuilder.setStore( Stores.REMOVE_TRUSTED_CERTIFICATES.getAddress(), removeTrustedCertificates.store() );
      storeBuilder.setStore( Stores.ADD_TRUSTED_SANS.getAddress(), addTrustedSans.store() );
      storeBuilder.setStore( Stores.REMOVE_TRUSTED_SANS.getAddress(), removeTrustedSans.store() );
      return storeBuilder.build();

   }


   /**
    * The returned Builder starts with this object's field values; changing it and calling build
    * yields a new object and leaves this one unchanged.
    */
   public Builder newBuilder()
   {
      return Builder.copyOf( this );
   }


   @Override
   public int hashCode()
   {
      // The benign race on hash is tolerated because every field is final and each thread computes
      // the same value.
      int result = hash;
      if ( result == 0 )
      {
         // Fields are combined in a fixed order starting from 1; each step multiplies by 31 and
         // adds the next field hash, so if the id hash were 5 the first step would give 31 * 1 + 5
         // = 36. Reordering these lines changes every hash value.
         final int prime = 31;
         result = 1;
         result = prime * result + this.id.hashCode();
         result = prime * result + this.version.hashCode();
         result = prime * result + this.addTrustedCertificates.hashCode();
         result = prime * result + this.removeTrustedCertificates.hashCode();
         result = prime * result + this.addTrustedSans.hashCode();
         result = prime * result + this.removeTrustedSans.hashCode();
         // Written once after the full result is computed, so another thread reading hash sees
         // either 0 or the final value, since int writes are atomic in Java.
         hash = result;
      }
      return result;
   }


   @Override
   public boolean equals( final Object obj )
   {
      if ( this == obj )
      {
         return true;
      }
      if ( !( obj instanceof ObjectInformation ) )
      {
         return false;
      }
      final ObjectInformation other = (ObjectInformation)obj;
      // Shortcut only when both hashes are already cached: different hashes prove inequality,
      // while equal or uncached hashes fall through to the field comparison.
      if ( ( hash != 0 ) && ( other.hash != 0 ) && ( hash != other.hash ) )
      {
         return false;
      }
      // Fields are compared in the same order hashCode combines them, and the first mismatch ends
      // the check.
      if ( !this.id.equals( other.id ) )
      {
         return false;
      }
      if ( !this.version.equals( other.version ) )
      {
         return false;
      }
      if ( !this.addTrustedCertificates.equals( other.addTrustedCertificates ) )
      {
         return false;
      }
      if ( !this.removeTrustedCertificates.equals( other.removeTrustedCertificates ) )
      {
         return false;
      }
      if ( !this.addTrustedSans.equals( other.addTrustedSans ) )
      {
         return false;
      }
      if ( !this.removeTrustedSans.equals( other.removeTrustedSans ) )
      {
         return false;
      }
      return true;
   }


   @Override
   public String toString()
   {
      // Each call performs a full store() conversion, so the text is whatever PbStore.toString
      // produces for that store.
      return store().toString();
   }


   /**
    * Mutable holder for the six fields with no synchronization; every setter rejects null and
    * returns this for chaining, and build copies the current values into a new ObjectInformation.
    */
   public static final class Builder
   {


      /**
       * The id is the only argument because it is the only field without a default; the others
       * start at 0 and empty lists.
       */
      public static Builder newInstance( final PbIdentifier id )
      {
         return new Builder( id );
      }


      /**
       * Used by newBuilder; the result starts equal to source, so build() without changes returns
       * an equal but distinct object.
       */
      public static Builder copyOf( final ObjectInformation source )
      {
         return new Builder( source );
      }


      /**
       * Only the id is mandatory. A missing version keeps 0 and a missing list keeps its empty
       * instance, so stores that lack later fields still restore.
       */
      public static Builder restore( final PbStore store ) throws PbConversionException
      {
         PbArguments.checkNotNull( store, "store" );

         final PbOptional<PbIdentifier> id =
               PbIdentifier.fromString( store.getValue( Values.ID.getAddress() ) );
         // An absent or unparsable id is reported as a missing address instead of producing an
         // object without an id.
         if ( !id.isPresent() )
         {
            throw PbRestorationException.newMissingAddressInstance( Values.ID.getAddress() );
         }
         // Created only after the id check has passed, so every later step fills a builder that
         // already holds a valid id.
         final Builder builder = newInstance( id.get() );

         // When fromInt yields no value the version stays at the default 0 rather than failing the
         // restore.
         final PbOptional<PbIntUnsigned> version =
               PbIntUnsigned.fromInt( store.getValueInt( Values.VERSION.getAddress() ) );
         if ( version.isPresent() )
         {
            builder.setVersion( version.get() );
         }

         // Each list is restored only if its nested store exists; an exception from a nested
         // restore is not caught here and ends the whole restore.
         final PbOptional<PbStore> addTrustedCertificatesStore =
               store.getStore( Stores.ADD_TRUSTED_CERTIFICATES.getAddress() );
         if ( addTrustedCertificatesStore.isPresent() )
         {
            builder.setAddTrustedCertificates( ObjectInformationAddCryX509CertificateInfoList.restore( addTrustedCertificatesStore.get() ) );
         }

         final PbOptional<PbStore> removeTrustedCertificatesStore =
               store.getStore( Stores.REMOVE_TRUSTED_CERTIFICATES.getAddress() );
         if ( removeTrustedCertificatesStore.isPresent() )
         {
            builder.setRemoveTrustedCertificates( ObjectInformationRemoveCryX509CertificateInfoList.restore( removeTrustedCertificatesStore.get() ) );
         }

         final PbOptional<PbStore> addTrustedSansStore =
               store.getStore( Stores.ADD_TRUSTED_SANS.getAddress() );
         if ( addTrustedSansStore.isPresent() )
         {
            builder.setAddTrustedSans( ObjectInformationAddCryX509SanInfoList.restore( addTrustedSansStore.get() ) );
         }

         final PbOptional<PbStore> removeTrustedSansStore =
               store.getStore( Stores.REMOVE_TRUSTED_SANS.getAddress() );
         if ( removeTrustedSansStore.isPresent() )
         {
            builder.setRemoveTrustedSans( ObjectInformationRemoveCryX509SanInfoList.restore( removeTrustedSansStore.get() ) );
         }
         // Returned unbuilt so callers can adjust fields before calling build.
         return builder;
      }


      /**
       * Same field rules as restore, read from a JSON object: only "id" is required, and a missing
       * id raises PbJsonMissingMandatoryNameException.
       */
      @GwtIncompatible
      public static Builder fromCommunityJson( final JsonObject jsonObject ) throws PbConversionException
      {
         PbArguments.checkNotNull( jsonObject, "jsonObject" );

         // The JSON id goes through the same PbIdentifier.fromString check as the store path, so
         // an id that is present but not accepted also raises the missing-name exception.
         final PbOptional<PbIdentifier> id =
               PbIdentifier.fromString( jsonObject.getString2( JsonValues.ID.getKey() ) );
         if ( !id.isPresent() )
         {
            throw new PbJsonMissingMandatoryNameException( JsonValues.ID.getKey() );
         }
         final Builder builder = newInstance( id.get() );

         // As in restore, a version that fromInt does not accept keeps the default 0.
         final PbOptional<PbIntUnsigned> version =
               PbIntUnsigned.fromInt( jsonObject.getInt2( JsonValues.VERSION.getKey() ) );
         if ( version.isPresent() )
         {
            builder.setVersion( version.get() );
         }

         // Each array key is optional; a present array is converted by the list type's own
         // fromCommunityJson, and any exception from there is not caught here.
         final PbOptional<JsonArray> addTrustedCertificatesJsonArray =
               jsonObject.getOptionalArray2( JsonValues.ADD_TRUSTED_CERTIFICATES.getKey(), false );
         if ( addTrustedCertificatesJsonArray.isPresent() )
         {
            builder.setAddTrustedCertificates( ObjectInformationAddCryX509CertificateInfoList.fromCommunityJson( addTrustedCertificatesJsonArray.get() ) );
         }

         final PbOptional<JsonArray> removeTrustedCertificatesJsonArray =
               jsonObject.getOptionalArray2( JsonValues.REMOVE_TRUSTED_CERTIFICATES.getKey(), false );
         if ( removeTrustedCertificatesJsonArray.isPresent() )
         {
            builder.setRemoveTrustedCertificates( ObjectInformationRemoveCryX509CertificateInfoList.fromCommunityJson( removeTrustedCertificatesJsonArray.get() ) );
         }

         final PbOptional<JsonArray> addTrustedSansJsonArray =
               jsonObject.getOptionalArray2( JsonValues.ADD_TRUSTED_SANS.getKey(), false );
         if ( addTrustedSansJsonArray.isPresent() )
         {
            builder.setAddTrustedSans( ObjectInformationAddCryX509SanInfoList.fromCommunityJson( addTrustedSansJsonArray.get() ) );
         }

         final PbOptional<JsonArray> removeTrustedSansJsonArray =
               jsonObject.getOptionalArray2( JsonValues.REMOVE_TRUSTED_SANS.getKey(), false );
         if ( removeTrustedSansJsonArray.isPresent() )
         {
            builder.setRemoveTrustedSans( ObjectInformationRemoveCryX509SanInfoList.fromCommunityJson( removeTrustedSansJsonArray.get() ) );
         }
         // Returned unbuilt, matching restore, so both readers can be followed by further setter
         // calls.
         return builder;
      }


      /**
       * Has no default: the id constructor sets it through setId and the copy constructor takes it
       * from a built object, so it is non-null once either constructor returns.
       */
      private PbIdentifier id;

      /**
       * Defaults make build() always succeed once an id is set, and give store() a value for every
       * field.
       */
      private PbIntUnsigned version = PbIntUnsigned.valueOf( 0 );

      /**
       * Empty instances instead of null, so an object read from a store or JSON without this field
       * still compares and hashes by value like one built by hand.
       */
      private ObjectInformationAddCryX509CertificateInfoList addTrustedCertificates =
            ObjectInformationAddCryX509CertificateInfoList.getEmptyInstance();

      private ObjectInformationRemoveCryX509CertificateInfoList removeTrustedCertificates =
            ObjectInformationRemoveCryX509CertificateInfoList.getEmptyInstance();

      private ObjectInformationAddCryX509SanInfoList addTrustedSans =
            ObjectInformationAddCryX509SanInfoList.getEmptyInstance();

      private ObjectInformationRemoveCryX509SanInfoList removeTrustedSans =
            ObjectInformationRemoveCryX509SanInfoList.getEmptyInstance();


      /**
       * Routed through setId so a null id fails at once, not later in hashCode or store.
       */
      private Builder( final PbIdentifier id )
      {
         setId( id );
      }


      /**
       * Shares the source's field references; this is valid as long as those list types are
       * immutable values, as their getEmptyInstance defaults suggest.
       */
      private Builder( final ObjectInformation source )
      {
         PbArguments.checkNotNull( source, "source" );
         this.id = source.id;
         this.version = source.version;
         this.addTrustedCertificates = source.addTrustedCertificates;
         this.removeTrustedCertificates = source.removeTrustedCertificates;
         this.addTrustedSans = source.addTrustedSans;
         this.removeTrustedSans = source.removeTrustedSans;
      }


      public PbIdentifier getId()
      {
         return id;
      }


      public Builder setId( final PbIdentifier id )
      {
         PbArguments.checkNotNull( id, "id" );
         this.id = id;
         return this;
      }

      public PbIntUnsigned getVersion()
      {
         return version;
      }


      /**
       * Replaces the default 0; null is rejected so that store can call intValue without a check.
       */
      public Builder setVersion( final PbIntUnsigned version )
      {
         PbArguments.checkNotNull( version, "version" );
         this.version = version;
         return this;
      }

      /**
       * Convenience overload; range checking is left to PbIntUnsigned.valueOf.
       */
      public Builder setVersion( final int version )
      {
         return setVersion( PbIntUnsigned.valueOf( version ) );
      }

      public ObjectInformationAddCryX509CertificateInfoList getAddTrustedCertificates()
      {
         return addTrustedCertificates;
      }


      public Builder setAddTrustedCertificates( final ObjectInformationAddCryX509CertificateInfoList addTrustedCertificates )
      {
         // Like every list setter, replaces the whole list rather than merging with the current
         // one.
         PbArguments.checkNotNull( addTrustedCertificates, "addTrustedCertificates" );
         this.addTrustedCertificates = addTrustedCertificates;
         return this;
      }

      public ObjectInformationRemoveCryX509CertificateInfoList getRemoveTrustedCertificates()
      {
         return removeTrustedCertificates;
      }


      public Builder setRemoveTrustedCertificates( final ObjectInformationRemoveCryX509CertificateInfoList removeTrustedCertificates )
      {
         PbArguments.checkNotNull( removeTrustedCertificates, "removeTrustedCertificates" );
         this.removeTrustedCertificates = removeTrustedCertificates;
         return this;
      }

      public ObjectInformationAddCryX509SanInfoList getAddTrustedSans()
      {
         return addTrustedSans;
      }


      public Builder setAddTrustedSans( final ObjectInformationAddCryX509SanInfoList addTrustedSans )
      {
         PbArguments.checkNotNull( addTrustedSans, "addTrustedSans" );
         this.addTrustedSans = addTrustedSans;
         return this;
      }

      public ObjectInformationRemoveCryX509SanInfoList getRemoveTrustedSans()
      {
         return removeTrustedSans;
      }


      public Builder setRemoveTrustedSans( final ObjectInformationRemoveCryX509SanInfoList removeTrustedSans )
      {
         PbArguments.checkNotNull( removeTrustedSans, "removeTrustedSans" );
         this.removeTrustedSans = removeTrustedSans;
         return this;
      }

      public ObjectInformation build()
      {
         // Each call makes a new object from the current fields, so repeated calls without changes
         // give equal but distinct instances.
         return new ObjectInformation( this );
      }


      public PbStore store()
      {
         // Builds first, so the store matches what build() would return at this moment.
         return build().store();
      }


      /**
       * Equality and hash are defined on a freshly built snapshot, so two builders with equal
       * content are equal. Because builders are mutable, a builder used as a hash key must not
       * change afterwards.
       */
      @Override
      public int hashCode()
      {
         // A freshly built object has no cached hash, so every call recomputes it from all six
         // fields.
         return build().hashCode();
      }


      @Override
      public boolean equals( final Object obj )
      {
         if ( this == obj )
         {
            return true;
         }
         if ( !( obj instanceof Builder ) )
         {
            return false;
         }
         final Builder other = (Builder)obj;
         // Both temporary objects start with no cached hash, so the hash shortcut in
         // ObjectInformation.equals never applies here and the comparison always runs field by
         // field.
         return build().equals( other.build() );
      }


      @Override
      public String toString()
      {
         // Builds a temporary object and then a PbStore, so printing a builder costs a full
         // conversion each time.
         return build().toString();
      }
   }
}
