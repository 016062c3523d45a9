/*
 * Holds the options an RPC carries for a basic configuration: an optional private key and
 * certificate, a list of extra certificates, an optional local SIP address, and a fingerprint
 * source with an optional node name and custom fingerprint. Instances are immutable and are made
 * through the nested Builder. The Builder is filled field by field, from a PbStore by restore, or
 * from MsTeamsSbaBasicConfigServiceOptions by extractFrom. The store method writes the fields back
 * into a PbStore under the keys of the Values and Stores enums, so restore and store must agree on
 * those keys. integrateInto copies the fields onto a service options builder, the inverse of
 * extractFrom.
 */
package de.galberex.anfe.ms_teams_sba.basic_config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Final with a private constructor, so every instance comes from Builder.build and its fields are
 * fixed once set; only the cached hash changes afterwards.
 */
public final class MsTeamsSbaBasicRpcOptions
{
   /**
    * Returns the shared instance built from an untouched Builder: every optional empty, an empty
    * extra certificate list and MS_TEAMS_NODE as fingerprint source.
    */
   public static final MsTeamsSbaBasicRpcOptions getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }

   /**
    * Shortcut for Builder.restore followed by build; keys that are missing, or a key or
    * certificate that cannot be restored, end as defaults rather than errors.
    */
   public static final MsTeamsSbaBasicRpcOptions restore( final PbStore store )
   {
      return Builder.restore( store ).build();
   }

   /**
    * Shortcut for Builder.extractFrom followed by build; a null argument is rejected by the check
    * in the builder method.
    */
   public static final MsTeamsSbaBasicRpcOptions extractFrom( final MsTeamsSbaBasicConfigServiceOptions options )
   {
      return Builder.extractFrom( options ).build();
   }

   /**
    * Built once at class initialization and handed out by getDefaultInstance, so all callers share
    * one object.
    */
   private static final MsTeamsSbaBasicRpcOptions DEFAULT_INSTANCE = new MsTeamsSbaBasicRpcOptions( Builder.newInstance() );

   /**
    * Mutable counterpart of the options; each setter returns the builder for chaining, and build
    * may be called more than once, each time giving a new immutable snapshot of the current
    * fields.
    */
   public static final class Builder
   {
      public static final Builder newInstance()
      {
         return new Builder();
      }

      /**
       * Starts from the fields of an existing instance, so a caller can change a few settings and
       * build a new value while the source stays as it is.
       */
      public static final Builder copyOf( final MsTeamsSbaBasicRpcOptions source )
      {
         return new Builder( source );
      }

      /**
       * Reads each field from its key in the store and sets it only when the key is present, so
       * every absent key keeps the builder's default. A private key or certificate whose nested
       * store fails to restore is dropped silently and the field stays empty; the extra
       * certificate list has no such catch. For example, a store holding only fingerprintSource
       * and msTeamsNodeName gives a builder with those two set and everything else at its default.
       */
      public static final Builder restore( final PbStore store )
      {
         PbArguments.checkNotNull( store, "store" );

         final Builder builder = newInstance();

         // Private key, certificate and extra certificates are nested stores under Stores
         // addresses, while the text settings further down are values under Values addresses.
         final PbOptional<PbStore> privateKeyStore = store.getStore( Stores.PRIVATE_KEY.getAddress() );

         if( privateKeyStore.isPresent() )
         {
            try
            {
               builder.setPrivateKey( CryPkeyPrivate.restore( privateKeyStore.get() ) );
            }
            catch( final PbRestorationException ignored ){}
         }

         final PbOptional<PbStore> certificateStore = store.getStore( Stores.CERTIFICATE.getAddress() );

         if( certificateStore.isPresent() )
         {
            try
            {
               builder.setCertificate( CryX509Certificate.restore( certificateStore.get() ) );
            }
            catch( final PbRestorationException ignored ){}
         }

         final PbOptional<PbStore> extraCertificatesStore = store.getStore( Stores.EXTRA_CERTIFICATES.getAddress() );

         if( extraCertificatesStore.isPresent() )
         {
            builder.setExtraCertificates( CryX509CertificateList.restore( extraCertificatesStore.get() ) );
         }

         // The present PbOptional is passed as it is to the PbOptional overload of the setter, so
         // no unwrapping is needed here.
         final PbOptional<String> localSipAddress = store.getValue( Values.LOCAL_SIP_IP_ADDRESS.getAddress() );

         if( localSipAddress.isPresent() )
         {
            builder.setLocalSipAddress( localSipAddress );
         }

         // fromString receives the optional raw value directly; when it yields nothing, the
         // builder keeps MS_TEAMS_NODE.
         final PbOptional<MsTeamsSbaBasicFingerprintSource> fingerprintSource = MsTeamsSbaBasicFingerprintSource.fromString( store.getValue( Values.FINGERPRINT_SOURCE.getAddress() ) );

         if( fingerprintSource.isPresent() )
         {
            builder.setFingerprintSource( fingerprintSource.get() );
         }

         // The node name is parsed the same way and kept only when parsing gives a value.
         final PbOptional<CsObjectRecordName> msTeamsNodeName = CsObjectRecordName.fromString( store.getValue( Values.MS_TEAMS_NODE_NAME.getAddress() ) );

         if( msTeamsNodeName.isPresent() )
         {
            builder.setMsTeamsNodeName( msTeamsNodeName );
         }

         final PbOptional<String> customFingerprint = store.getValue( Values.CUSTOM_FINGERPRINT.getAddress() );

         if( customFingerprint.isPresent() )
         {
            builder.setCustomFingerprint( customFingerprint );
         }

         return builder;
      }

      /**
       * Copies all seven settings from the service options in one chain, so each setter's null
       * check applies to what the service options return.
       */
      public static final Builder extractFrom( final MsTeamsSbaBasicConfigServiceOptions options )
      {
         PbArguments.checkNotNull( options, "options" );

         return newInstance().setPrivateKey( options.getPrivateKey() )
                             .setCertificate( options.getCertificate() )
                             .setExtraCertificates( options.getExtraCertificates() )
                             .setLocalSipAddress( options.getLocalSipAddress() )
                             .setFingerprintSource( options.getFingerprintSource() )
                             .setMsTeamsNodeName( options.getMsTeamsNodeName() )
                             .setCustomFingerprint( options.getCustomFingerprint() );
      }

      private Builder()
      {
         // EMPTY
      }

      /**
       * Copies the source's field references one by one instead of copying their contents; the new
       * builder then diverges only as its setters replace fields.
       */
      private Builder( final MsTeamsSbaBasicRpcOptions source )
      {
         PbArguments.checkNotNull( source, "source" );

         this.privateKey = source.privateKey;
         this.certificate = source.certificate;
         this.extraCertificates = source.extraCertificates;
         this.localSipAddress = source.localSipAddress;
         this.fingerprintSource = source.fingerprintSource;
         this.msTeamsNodeName = source.msTeamsNodeName;
         this.customFingerprint = source.customFingerprint;
      }

      public final PbOptional<CryPkeyPrivate> getPrivateKey()
      {
         return this.privateKey;
      }

      /**
       * Rejects a null optional; passing an empty PbOptional is the way to clear the field.
       */
      public final Builder setPrivateKey( final PbOptional<CryPkeyPrivate> privateKey )
      {
         PbArguments.checkNotNull( privateKey, "privateKey" );

         this.privateKey = privateKey;
         return this;
      }

      /**
       * Convenience overload that wraps the key with PbOptional.of; certificate, local SIP
       * address, node name and custom fingerprint follow the same pattern.
       */
      public final Builder setPrivateKey( final CryPkeyPrivate privateKey )
      {
         return this.setPrivateKey( PbOptional.of( privateKey ) );
      }

      public final PbOptional<CryX509Certificate> getCertificate()
      {
         return this.certificate;
      }

      public final Builder setCertificate( final PbOptional<CryX509Certificate> certificate )
      {
         PbArguments.checkNotNull( certificate, "certificate" );

         this.certificate = certificate;
         return this;
      }

      public final Builder setCertificate( final CryX509Certificate certificate )
      {
         return this.setCertificate( PbOptional.of( certificate ) );
      }

      public final CryX509CertificateList getExtraCertificates()
      {
         return this.extraCertificates;
      }

      /**
       * The list itself cannot be null; an empty list, the default, means no extra certificates
       * and is left out by store.
       */
      public final Builder setExtraCertificates( final CryX509CertificateList extraCertificates )
      {
         PbArguments.checkNotNull( extraCertificates, "extraCertificates" );

         this.extraCertificates = extraCertificates;
         return this;
      }

      public final PbOptional<String> getLocalSipAddress()
      {
         return this.localSipAddress;
      }

      public final Builder setLocalSipAddress( final PbOptional<String> localSipAddress )
      {
         PbArguments.checkNotNull( localSipAddress, "localSipAddress" );

         this.localSipAddress = localSipAddress;
         return this;
      }

      public final Builder setLocalSipAddress( final String localSipAddress )
      {
         return this.setLocalSipAddress( PbOptional.of( localSipAddress ) );
      }

      public final MsTeamsSbaBasicFingerprintSource getFingerprintSource()
      {
         return this.fingerprintSource;
      }

      /**
       * Not optional: a fingerprint source is always set, MS_TEAMS_NODE unless changed.
       */
      public final Builder setFingerprintSource( final MsTeamsSbaBasicFingerprintSource fingerprintSource )
      {
         PbArguments.checkNotNull( fingerprintSource, "fingerprintSource" );

         this.fingerprintSource = fingerprintSource;
         return this;
      }

      public final PbOptional<CsObjectRecordName> getMsTeamsNodeName()
      {
         return this.msTeamsNodeName;
      }

      public final Builder setMsTeamsNodeName( final PbOptional<CsObjectRecordName> msTeamsNodeName )
      {
         PbArguments.checkNotNull( msTeamsNodeName, "msTeamsNodeName" );

         this.msTeamsNodeName = msTeamsNodeName;
         return this;
      }

      public final Builder setMsTeamsNodeName( final CsObjectRecordName msTeamsNodeName )
      {
         return this.setMsTeamsNodeName( PbOptional.of( msTeamsNodeName ) );
      }

      public final PbOptional<String> getCustomFingerprint()
      {
         return this.customFingerprint;
      }

      public final Builder setCustomFingerprint( final PbOptional<String> customFingerprint )
      {
         PbArguments.checkNotNull( customFingerprint, "customFingerprint" );

         this.customFingerprint = customFingerprint;
         return this;
      }

      public final Builder setCustomFingerprint( final String customFingerprint )
      {
         return this.setCustomFingerprint( PbOptional.of( customFingerprint ) );
      }

      public final MsTeamsSbaBasicRpcOptions build()
      {
         return new MsTeamsSbaBasicRpcOptions( this );
      }

      /**
       * Builds a temporary instance so that a builder and a built value with the same settings
       * give the same stored form.
       */
      public final PbStore store( final boolean includePrivateData )
      {
         return this.build().store(includePrivateData);
      }

      /**
       * Hashing and equality of a builder go through a freshly built instance, so two builders
       * with equal settings are equal. Because setters change those settings, the hash changes
       * after each setter call, and a builder held in a hash set can then no longer be found
       * there.
       */
      @Override
      public final int hashCode()
      {
         return this.build().hashCode();
      }

      @Override
      public final boolean equals( final Object obj )
      {
         if( this == obj )
         {
            return true;
         }

         if( !( obj instanceof Builder ) )
         {
            return false;
         }

         final Builder other = ( Builder )obj;

         return this.build().equals( other.build() );
      }

      /**
       * Same text as the built instance, which leaves out the private key.
       */
      @Override
      public final String toString()
      {
         return this.build().toString();
      }

      /**
       * These defaults give the state of getDefaultInstance: no key, certificate, SIP address,
       * node name or custom fingerprint, no extra certificates, and MS_TEAMS_NODE as fingerprint
       * source.
       */
      private PbOptional<CryPkeyPrivate> privateKey = PbOptional.empty();
      private PbOptional<CryX509Certificate> certificate = PbOptional.empty();
      private CryX509CertificateList extraCertificates = CryX509CertificateList.getEmptyInstance();
      private PbOptional<String> localSipAddress = PbOptional.empty();
      private MsTeamsSbaBasicFingerprintSource fingerprintSource = MsTeamsSbaBasicFingerprintSource.MS_TEAMS_NODE;
      private PbOptional<CsObjectRecordName> msTeamsNodeName = PbOptional.empty();
      private PbOptional<String> customFingerprint = PbOptional.empty();
   }

   /**
    * Takes the builder's current field references; builder setters replace fields rather than
    * altering them, so later builder changes leave this instance as it is.
    */
   private MsTeamsSbaBasicRpcOptions( final Builder builder )
   {
      PbArguments.checkNotNull( builder, "builder" );

      this.privateKey = builder.privateKey;
      this.certificate = builder.certificate;
      this.extraCertificates = builder.extraCertificates;
      this.localSipAddress = builder.localSipAddress;
      this.fingerprintSource = builder.fingerprintSource;
      this.msTeamsNodeName = builder.msTeamsNodeName;
      this.customFingerprint = builder.customFingerprint;
   }

   public final PbOptional<CryPkeyPrivate> getPrivateKey()
   {
      return this.privateKey;
   }

   public final PbOptional<CryX509Certificate> getCertificate()
   {
      return this.certificate;
   }

   public final CryX509CertificateList getExtraCertificates()
   {
      return this.extraCertificates;
   }

   public final PbOptional<String> getLocalSipAddress()
   {
      return this.localSipAddress;
   }

   public final MsTeamsSbaBasicFingerprintSource getFingerprintSource()
   {
      return this.fingerprintSource;
   }

   public final PbOptional<CsObjectRecordName> getMsTeamsNodeName()
   {
      return this.msTeamsNodeName;
   }

   public final PbOptional<String> getCustomFingerprint()
   {
      return this.customFingerprint;
   }

   /**
    * Writes each set field under its key and leaves out absent optionals and an empty extra
    * certificate list. This matches the layout restore reads, where a missing key means the
    * default.
    */
   public final PbStore store( final boolean includePrivateData  )
   {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      // The private key is written only when includePrivateData is true; with false, restoring the
      // result gives an empty key even though this instance has one.
      if( this.privateKey.isPresent() && includePrivateData )
      {
         storeBuilder.setStore( Stores.PRIVATE_KEY.getAddress(), this.privateKey.get().store() );
      }

      if( this.certificate.isPresent() )
      {
         storeBuilder.setStore( Stores.CERTIFICATE.getAddress(), this.certificate.get().store() );
      }

      if( ! this.extraCertificates.isEmpty() )
      {
         storeBuilder.setStore( Stores.EXTRA_CERTIFICATES.getAddress(), this.extraCertificates.store() );
      }

      if( this.localSipAddress.isPresent() )
      {
         storeBuilder.setValue( Values.LOCAL_SIP_IP_ADDRESS.getAddress(), this.localSipAddress.get() );
      }

      // The fingerprint source is written unconditionally, even at its default, since it is never
      // absent.
      storeBuilder.setValue( Values.FINGERPRINT_SOURCE.getAddress(), this.fingerprintSource );

      if( this.msTeamsNodeName.isPresent() )
      {
         storeBuilder.setValue( Values.MS_TEAMS_NODE_NAME.getAddress(), this.msTeamsNodeName.get() );
      }

      if( this.customFingerprint.isPresent() )
      {
         storeBuilder.setValue( Values.CUSTOM_FINGERPRINT.getAddress(), this.customFingerprint.get() );
      }

      return storeBuilder.build();
   }

   /**
    * Copies all seven settings onto the given service options builder and returns that same
    * builder, so callers can keep chaining; extractFrom reads the same seven settings back.
    */
   public final MsTeamsSbaBasicConfigServiceOptions.Builder integrateInto(final MsTeamsSbaBasicConfigServiceOptions.Builder options)
   {
      return options.setPrivateKey( this.privateKey )
                    .setCertificate( this.certificate )
                    .setExtraCertificates( this.extraCertificates )
                    .setLocalSipAddress( this.localSipAddress )
                    .setFingerprintSource( this.fingerprintSource )
                    .setMsTeamsNodeName( this.msTeamsNodeName )
                    .setCustomFingerprint( this.customFingerprint );
   }

   /**
    * Builder seeded with this instance's fields; calling build on it without changes gives an
    * equal instance.
    */
   public final Builder newBuilder()
   {
      return Builder.copyOf( this );
   }

   /**
    * Computes the usual 31-based combination over the seven fields once and caches it in hash.
    * Zero marks a hash not yet computed, so a combination that happens to be 0 is recomputed on
    * every call, giving the same value each time.
    */
   @Override
   public final int hashCode()
   {
      int hashCode = this.hash;

      if( hashCode == 0 )
      {
         final int prime = 31;
         hashCode = 1;

         hashCode = prime * hashCode + this.privateKey.hashCode();
         hashCode = prime * hashCode + this.certificate.hashCode();
         hashCode = prime * hashCode + this.extraCertificates.hashCode();
         hashCode = prime * hashCode + this.localSipAddress.hashCode();
         hashCode = prime * hashCode + this.fingerprintSource.hashCode();
         hashCode = prime * hashCode + this.msTeamsNodeName.hashCode();
         hashCode = prime * hashCode + this.customFingerprint.hashCode();

         // A race between threads here can only store the same value twice, since each thread
         // computes it from the same final fields.
         this.hash = hashCode;
      }

      return hashCode;
   }

   /**
    * Compares all seven fields with equals, in the same order hashCode combines them.
    */
   @Override
   public final boolean equals( final Object obj )
   {
      if( this == obj )
      {
         return true;
      }

      if( !( obj instanceof MsTeamsSbaBasicRpcOptions ) )
      {
         return false;
      }

      final MsTeamsSbaBasicRpcOptions other = ( MsTeamsSbaBasicRpcOptions )obj;

      // Cheap early exit: when both hashes are already cached and differ, the objects cannot be
      // equal, so the field comparisons are skipped; a zero on either side skips this test
      // instead.
      if( ( this.hash != 0 ) && ( other.hash != 0 ) && ( this.hash != other.hash ) )
      {
         return false;
      }

      if( !this.privateKey.equals(other.privateKey) )
      {
         return false;
      }

      if( !this.certificate.equals(other.certificate) )
      {
         return false;
      }

      if( !this.extraCertificates.equals(other.extraCertificates) )
      {
         return false;
      }

      if( !this.localSipAddress.equals(other.localSipAddress) )
      {
         return false;
      }

      if( !this.fingerprintSource.equals(other.fingerprintSource) )
      {
         return false;
      }

      if( !this.msTeamsNodeName.equals(other.msTeamsNodeName) )
      {
         return false;
      }

      if( !this.customFingerprint.equals(other.customFingerprint) )
      {
         return false;
      }

      return true;
   }

   /**
    * Renders the stored form without private data, so the private key never appears in the text
    * toString returns.
    */
   @Override
   public final String toString()
   {
      return this.store( false ).toString();
   }

   /**
    * Lazily filled cache for hashCode; not final and not part of equality.
    */
   private int hash;

   private final PbOptional<CryPkeyPrivate> privateKey;
   private final PbOptional<CryX509Certificate> certificate;
   private final CryX509CertificateList extraCertificates;
   private final PbOptional<String> localSipAddress;
   private final MsTeamsSbaBasicFingerprintSource fingerprintSource;
   private final PbOptional<CsObjectRecordName> msTeamsNodeName;
   private final PbOptional<String> customFingerprint;

   /**
    * Keys for settings stored as plain values. Renaming an address string changes the stored
    * layout, and stores written with the old name could no longer be read by restore.
    */
   private static enum Values implements PbStoreField
   {
      LOCAL_SIP_IP_ADDRESS( "localSipIpAddress" ),
      FINGERPRINT_SOURCE( "fingerprintSource" ),
      MS_TEAMS_NODE_NAME( "msTeamsNodeName" ),
      CUSTOM_FINGERPRINT( "customFingerprint" );

      private Values( final String address )
      {
         PbArguments.checkNotNull( address, "address" );

         this.address = PbStoreAddress.newInstance( address );
      }

      @Override
      public final PbStoreAddress getAddress()
      {
         return this.address;
      }

      private final PbStoreAddress address;
   }

   /**
    * Keys for settings stored as nested stores, each restored with its own type's restore method.
    */
   private static enum Stores implements PbStoreField
   {
      PRIVATE_KEY( "privateKey" ),
      CERTIFICATE( "certificate" ),
      EXTRA_CERTIFICATES( "extraCertificates" );

      private Stores( final String address )
      {
         PbArguments.checkNotNull( address, "address" );

         this.address = PbStoreAddress.newInstance( address );
      }

      @Override
      public final PbStoreAddress getAddress()
      {
         return this.address;
      }

      private final PbStoreAddress address;
   }
}
