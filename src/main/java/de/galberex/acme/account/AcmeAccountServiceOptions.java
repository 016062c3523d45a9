package de.galberex.acme.account;

import de.galberex.acme.order.AcmeOrderServiceOptionsTable;
import de.galberex.acme.protocol.AcmeExternalAccountBinding;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.email.imf.ImfAddressSpecList;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.iri.Iri;
import de.galberex.pb.PbIdentifier;

/**
 * [AcmeOptions] = Options for the implementation of the following interfaces: {@link AcmeAccountService}.
 * 
 * {@link AcmeAccountServiceOptions} contains the following fields:
 * <dl>
 * <dt>{@link #getIdentifier()}</dt>
 * <dd>An arbitrary identifier of the account.</dd>
 * <dt>{@link #getComment()}</dt>
 * <dd>Arbitrary text in the purpose of documenting the account.</dd>
 * <dt>{@link #getUrl()}</dt>
 * <dd>The URL of the account.</dd>
 * <dt>{@link #getPrivateKey()}</dt>
 * <dd>The private key serves as a login key.</dd>
 * <dt>{@link #getPrivateKeyInUse()}</dt>
 * <dd>When the private key is changed, the new key is not used immediately. Only when the new key has been successfully registered with the ACME server is it used. To ensure that the old key continues to work even if something goes wrong with the new key, the old key remains stored in this field.</dd>
 * <dt>{@link #getContactAddresses()}</dt>
 * <dd>The E-Mail addresses of the account.</dd>
 * <dt>{@link #getTermsOfServiceAgreed()}</dt>
 * <dd>Indicates that the terms of service are accepted by the user.</dd>
 * <dt>{@link #getExternalAccountBinding()}</dt>
 * <dd>An optional external account binding for ACME servers that require additional authentication to prove that the user is authorized to use the ACME service.</dd>
 * <dt>{@link #getOrders()}</dt>
 * <dd>A table with the orders of this account.</dd>
 * </dl>
 */

public final class AcmeAccountServiceOptions
implements Storable
{
  
  /**
   * Restores an  {@link AcmeAccountServiceOptions} from a {@link Store}.
   * 
   * @param store ([x]) The {@link Store} that contains the fields of the {@link AcmeAccountServiceOptions}.
   * @param options ([x]) The options for restoring the {@link AcmeAccountServiceOptions}.
   * @throws PbRestorationException Thrown on error during the restoration.
   */
  
  public static AcmeAccountServiceOptions restore( final PbStore store, 
                                                   final PbRestoreOptions options )
  throws PbRestorationException
  { return Builder.restore( store, options ).build( ); }
  
  /**
   * Restore as a factory, for restoring this type inside tables or other containers.
   */
  public static final PbRestoreThrowableFactory<AcmeAccountServiceOptions> RESTORE_FACTORY = ( s, o ) -> restore( s, o );
  
  /**
   * Fields are taken over from the builder as they are; the builder setters have already rejected
   * null, so no field here is null.
   */
  private AcmeAccountServiceOptions( final Builder builder )
  { 
    PbArguments.checkNotNull( builder, "builder" );
    identifier = builder.identifier;
    comment = builder.comment;
    url = builder.url;
    privateKey = builder.privateKey;
    privateKeyInUse = builder.privateKeyInUse;
    contactAddresses = builder.contactAddresses;
    termsOfServiceAgreed = builder.termsOfServiceAgreed;
    externalAccountBinding = builder.externalAccountBinding;
    orders = builder.orders;
  }

  /**
   * An arbitrary identifier of the account.
   */  
  public PbIdentifier getIdentifier( ) { return identifier; }
    
  /**
   * Arbitrary text documenting the account.
   */
  
  public String getComment( ) { return comment; }
  
  /**
   * The URL of the account.
   */
  
  public PbOptional<Iri> getUrl( ) { return url; }
  
  /**
   * The private key serves as a login.
   */
  
  public PbOptional<CryPkeyPrivate> getPrivateKey( ) { return privateKey; }
  
  /**
   * When the private key is changed, the new key is not used immediately. Only when the new key has been successfully registered with the ACME server is it used. To ensure that the old key continues to work even if something goes wrong with the new key, the old key will remain stored in this field.
   */
  
  public PbOptional<CryPkeyPrivate> getPrivateKeyInUse( ) { return privateKeyInUse; }
  
  /**
   * The E-Mail addresses of the account.
   */
  
  public ImfAddressSpecList getContactAddresses( ) { return contactAddresses; }
  
  /**
   * Indicates that the terms of service are accepted by the user.
   */
  
  public PbOptional<Boolean> getTermsOfServiceAgreed( ) { return termsOfServiceAgreed; }
  
  /**
   * Some ACME servers require additional authentication to prove that the user is authorized to use the ACME service ("External Account Binding").
   */
  
  public PbOptional<AcmeExternalAccountBinding> getExternalAccountBinding( ) { return externalAccountBinding; }

  /**
   * The orders for the {@link AcmeOrderService} interface.
   */
    
  public AcmeOrderServiceOptionsTable getOrders( ) { return orders; }
  
  @Override 
  public PbStore store( final PbStoreOptions options )
  { 
    PbArguments.checkNotNull( options, "options" );
    
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance( );
    
    storeBuilder.setValue( Values.IDENTIFIER.getAddress( ), identifier );
    storeBuilder.setValue( Values.COMMENT.getAddress( ), comment );    
    
    // Optional values are written only when present; an absent address restores as empty.
    if( url.isPresent( ) ) { storeBuilder.setValue( Values.URL.getAddress( ), url.get( ) ); }
    
    // Private keys are written only when the options ask for private data, so a store made for
    // display or export omits both keys; restoring such a store yields empty key fields.
    if( privateKey.isPresent( ) && options.isIncludePrivateData( ) )
    {
      storeBuilder.setStore( Stores.PRIVATE_KEY.getAddress( ), privateKey.get( ).store( ) );
    }
    
    // Same rule as for the login key: the key in use is private data and is left out unless
    // private data is included.
    if( privateKeyInUse.isPresent( ) && options.isIncludePrivateData( ) )
    {
      storeBuilder.setStore( Stores.PRIVATE_KEY_IN_USE.getAddress( ), privateKeyInUse.get( ).store( ) );
    }
    
    if( termsOfServiceAgreed.isPresent( ) )
    {
      storeBuilder.setValueBool( Values.TERMS_OF_SERVICE_AGREED.getAddress( ), termsOfServiceAgreed.get( ) );
    }
    
    // An empty address list is not written; restoring then keeps the builder default, the empty
    // list, so the round trip is the same.
    if( !contactAddresses.isEmpty( ) )
    {
      storeBuilder.setStore( Stores.CONTACT_ADDRESSES.getAddress( ), contactAddresses.store( ) );
    }
    
    if( externalAccountBinding.isPresent( ) ) 
    { 
      storeBuilder.setStore( Stores.EXTERNAL_ACCOUNT_BINDING.getAddress( ), externalAccountBinding.get( ).store( ) ); 
    }
    
    // Orders are always written, even when the table is empty, and receive the same options so
    // nested private data follows the same rule.
    storeBuilder.setStore( Stores.ORDERS.getAddress( ), orders.store( options ) );
    
    return storeBuilder.build( );
  }
  
  /**
   * The new builder starts from this object's values, so a change is made by copying, setting and
   * building a new instance.
   */
  public Builder newBuilder( )
  { return Builder.copyOf( this ); }
  
  @Override
  public int hashCode( )
  { 
    // The hash is computed lazily and cached; 0 doubles as "not computed", so an object whose
    // fields hash to 0 is recomputed on every call. The race between threads is harmless because
    // every thread computes the same value from final fields.
    if( hash == 0 )
    {
      final int prime = 31;
      int result = 1;
      result = prime * result + identifier.hashCode( );
      result = prime * result + comment.hashCode( );
      result = prime * result + url.hashCode( );
      result = prime * result + privateKey.hashCode( );
      result = prime * result + privateKeyInUse.hashCode( );
      result = prime * result + contactAddresses.hashCode( );
      result = prime * result + termsOfServiceAgreed.hashCode( );
      result = prime * result + externalAccountBinding.hashCode( );
      result = prime * result + orders.hashCode( );
      hash = result;
    }
    return hash;
  }
  
  @Override
  public boolean equals( final Object obj )
  {
    if( this == obj ) return true;
    if( !( obj instanceof  AcmeAccountServiceOptions ) ) return false;
    final AcmeAccountServiceOptions other = ( AcmeAccountServiceOptions ) obj;
    // Both cached hashes are known and differ, so the objects cannot be equal and the field
    // comparison is skipped. A hash of 0 means "not yet computed" and never short-circuits, which
    // also covers an object whose real hash happens to be 0.
    if( hash != 0 && 
        other.hash != 0 &&
        hash != other.hash ) return false;
    if( !identifier.equals( other.identifier ) ) return false;
    if( !comment.equals( other.comment ) ) return false;
    if( !url.equals( other.url ) ) return false;
    if( !privateKey.equals( other.privateKey ) ) return false;
    if( !privateKeyInUse.equals( other.privateKeyInUse ) ) return false;
    if( !contactAddresses.equals( other.contactAddresses ) ) return false;
    if( !termsOfServiceAgreed.equals( other.termsOfServiceAgreed ) ) return false;
    if( !externalAccountBinding.equals( other.externalAccountBinding ) ) return false;
    if( !orders.equals( other.orders ) ) return false;
    return true;
  }
  
  @Override
  public String toString( )
  { return store( PbStoreOptions.TO_STRING_INSTANCE ).toString( ); }
      
  /**
   * A builder for the {@link AcmeAccountServiceOptions} class.
   */
  
  public static final class Builder
  implements Storable
  { 

    public final static Builder newInstance( final PbIdentifier identifier )
    { return new Builder( identifier ); } 

    public final static Builder copyOf( final AcmeAccountServiceOptions source )
    { return new Builder( source ); }     
    
    public static Builder restore( final PbStore store, 
                                   final PbRestoreOptions options )
    throws PbRestorationException
    { 
      PbArguments.checkNotNull( store, "store" );
      
      // The identifier is the only required field; a missing or unparsable value aborts the
      // restoration, while every other field falls back to the builder default.
      final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString( store.getValue( Values.IDENTIFIER.getAddress( ) ) );
      if( !identifier.isPresent( ) ) { throw PbRestorationException.newMissingAddressInstance( Values.IDENTIFIER.getAddress( ) ); }
      final Builder builder = Builder.newInstance( identifier.get( ) );
      
      final PbOptional<String> comment = store.getValue( Values.COMMENT.getAddress( ) );
      if( comment.isPresent( ) ) { builder.setComment( comment.get( ) ); }

      final PbOptional<Iri> url = Iri.fromString( store.getValue( Values.URL.getAddress( ) ) );
      // Iri parsing also yields empty when the stored text is missing or unreadable, so a bad URL
      // is dropped without error.
      if( url.isPresent( ) ) { builder.setUrl( url ); }

      final PbOptional<PbStore> privateKey = store.getStore( Stores.PRIVATE_KEY.getAddress( ) );
      if( privateKey.isPresent( ) )
      {
        // an unreadable key is skipped
        try { builder.setPrivateKey( CryPkeyPrivate.restore( privateKey.get( ) ) ); }
        catch( final PbRestorationException t ) { ; }
      }

      final PbOptional<PbStore> privateKeyInUse = store.getStore( Stores.PRIVATE_KEY_IN_USE.getAddress( ) );
      if( privateKeyInUse.isPresent( ) )
      {
        try { builder.setPrivateKeyInUse( CryPkeyPrivate.restore( privateKeyInUse.get( ) ) ); }
        catch( final PbRestorationException t ) { ; }
      }
      
      final PbOptional<Boolean> termsOfServiceAgreed = store.getValueBool( Values.TERMS_OF_SERVICE_AGREED.getAddress( ) );
      if( termsOfServiceAgreed.isPresent( ) ) { builder.setTermsOfServiceAgreed( termsOfServiceAgreed ); }

      final PbOptional<PbStore> contactAddresses = store.getStore( Stores.CONTACT_ADDRESSES.getAddress( ) );
      if( contactAddresses.isPresent( ) ) { builder.setContactAddresses( ImfAddressSpecList.restore( contactAddresses.get( ) ) ); }
      
      final PbOptional<PbStore> externalAccountBinding = store.getStore( Stores.EXTERNAL_ACCOUNT_BINDING.getAddress( ) );
      // Unlike the keys, a failing external account binding is not caught, so its exception aborts
      // the whole restoration.
      if( externalAccountBinding.isPresent( ) )
      {
        builder.setExternalAccountBinding( AcmeExternalAccountBinding.restore( externalAccountBinding.get( ) ) );
      }
      
      final PbOptional<PbStore> orders = store.getStore( Stores.ORDERS.getAddress( ) );
      if( orders.isPresent( ) )
      {
        builder.setOrders( AcmeOrderServiceOptionsTable.restore( orders.get( ), options ) );
      }
           
      return builder;
    }
        
    private Builder( final PbIdentifier identifier )
    { setIdentifier( identifier ); }
    
    /**
     * Copies the field references; both objects are immutable in this class, so sharing them is
     * sufficient.
     */
    private Builder( final AcmeAccountServiceOptions source )
    { 
      PbArguments.checkNotNull( source, "source" );
      identifier = source.identifier;
      comment = source.comment;
      url = source.url;
      privateKey = source.privateKey;
      privateKeyInUse = source.privateKeyInUse;
      contactAddresses = source.contactAddresses;
      termsOfServiceAgreed = source.termsOfServiceAgreed;
      externalAccountBinding = source.externalAccountBinding;
      orders = source.orders;
    }

    private PbIdentifier identifier;

    /**
     * An arbitrary identifier of the account.
     */

    public PbIdentifier getIdentifier( ) { return identifier; }
    
    /**
     * An arbitrary identifier for the account.
     */

    public Builder setIdentifier( final PbIdentifier identifier )
    { 
      PbArguments.checkNotNull( identifier, "identifier" );
      this.identifier = identifier;
      return this;
    } 
    
    /**
     * Defaults make a builder with only an identifier buildable: empty comment, no optional
     * values, empty address list and empty order table.
     */
    private String comment = "";
    
    /**
     * Arbitrary text documenting the account.
     */
    
    public String getComment( ) { return comment; }
    
    /**
     * Arbitrary text documenting the account.
     */

    public Builder setComment( final String comment )
    { 
      PbArguments.checkNotNull( comment, "comment" ); 
      this.comment = comment; 
      return this;
    }
    
    private PbOptional<Iri> url = PbOptional.empty( );
    
    /**
     * The URL of the account.
     */

    public PbOptional<Iri> getUrl( ) { return url; }
    
    /**
     * The URL of the account.
     */

    public Builder setUrl( final PbOptional<Iri> url )
    { 
      PbArguments.checkNotNull( url, "url" );
      this.url = url;
      return this;
    } 

    /**
     * The URL of the account.
     */

    public Builder setUrl( final Iri url )
    { return setUrl( PbOptional.of( url ) ); } 
    
    private PbOptional<CryPkeyPrivate> privateKey = PbOptional.empty( );
    
    /**
     * The private key serves as a login.
     */
    
    public PbOptional<CryPkeyPrivate> getPrivateKey( ) { return privateKey; }

    /**
     * The private key serves as a login.
     */
    
    public Builder setPrivateKey( final PbOptional<CryPkeyPrivate> privateKey )
    { 
      PbArguments.checkNotNull( privateKey, "privateKey" );
      this.privateKey = privateKey;
      return this;
    } 
    
    /**
     * The private key serves as a login.
     */
 
    public Builder setPrivateKey( final CryPkeyPrivate privateKey )
    { return setPrivateKey( PbOptional.of( privateKey ) ); }
    
    private PbOptional<CryPkeyPrivate> privateKeyInUse = PbOptional.empty( );
    
    /**
     * When the private key is changed, the new key is not used immediately. Only when the new key has been successfully registered with the ACME server is it used. To ensure that the old key continues to work even if something goes wrong with the new key, the old key will remain stored in this field.
     */
    
    public PbOptional<CryPkeyPrivate> getPrivateKeyInUse( ) { return privateKeyInUse; }

    /**
     * When the private key is changed, the new key is not used immediately. Only when the new key has been successfully registered with the ACME server is it used. To ensure that the old key continues to work even if something goes wrong with the new key, the old key will remain stored in this field.
     */
    
    public Builder setPrivateKeyInUse( final PbOptional<CryPkeyPrivate> privateKeyInUse )
    { 
      PbArguments.checkNotNull( privateKeyInUse, "privateKeyInUse" );
      this.privateKeyInUse = privateKeyInUse;
      return this;
    } 
    
    /**
     * When the private key is changed, the new key is not used immediately. Only when the new key has been successfully registered with the ACME server is it used. To ensure that the old key continues to work even if something goes wrong with the new key, the old key will remain stored in this field.
     */
 
    public Builder setPrivateKeyInUse( final CryPkeyPrivate privateKeyInUse )
    { return setPrivateKeyInUse( PbOptional.of( privateKeyInUse ) ); }

    private ImfAddressSpecList contactAddresses = ImfAddressSpecList.getEmptyInstance( );    
     
    /**
     * The E-Mail addresses of the account. 
     */
    
    public ImfAddressSpecList getContactAddresses( ) { return contactAddresses; }
    
    /**
     * The E-Mail addresses of the account. 
     */
    
    public Builder setContactAddresses( final ImfAddressSpecList contactAddresses )
    { 
      PbArguments.checkNotNull( contactAddresses, "contactAddresses" );
      this.contactAddresses = contactAddresses;
      return this;
    } 
    
    private PbOptional<Boolean> termsOfServiceAgreed = PbOptional.empty( );
    
    /**
     * Indicates that the terms of service are accepted by the user.
     */
    
    public PbOptional<Boolean> getTermsOfServiceAgreed( ) { return termsOfServiceAgreed; }

    /**
     * Indicates that the terms of service are accepted by the user.
     */
    
    public Builder setTermsOfServiceAgreed( final PbOptional<Boolean> termsOfServiceAgreed )
    { 
      PbArguments.checkNotNull( termsOfServiceAgreed, "termsOfServiceAgreed" );
      this.termsOfServiceAgreed = termsOfServiceAgreed;
      return this;
    } 
    
    /**
     * Indicates that the terms of service are accepted by the user.
     */
 
    public Builder setTermsOfServiceAgreed( final Boolean termsOfServiceAgreed )
    { return setTermsOfServiceAgreed( PbOptional.of( termsOfServiceAgreed ) ); }
    
    /**
     * Indicates that the terms of service are accepted by the user.
     */
 
    public Builder setTermsOfServiceAgreed( final boolean termsOfServiceAgreed )
    { return setTermsOfServiceAgreed( Boolean.valueOf( termsOfServiceAgreed ) ); }
    
    private PbOptional<AcmeExternalAccountBinding> externalAccountBinding = PbOptional.empty( );
    
    /**
     * Some ACME servers require additional authentication to prove that the user is authorized to use the ACME service ("External Account Binding").
     */
    
    public PbOptional<AcmeExternalAccountBinding> getExternalAccountBinding( ) { return externalAccountBinding; }

    /**
     * Some ACME servers require additional authentication to prove that the user is authorized to use the ACME service ("External Account Binding").
     */
    
    public Builder setExternalAccountBinding( final PbOptional<AcmeExternalAccountBinding> externalAccountBinding )
    { 
      PbArguments.checkNotNull( externalAccountBinding, "externalAccountBinding" );
      this.externalAccountBinding = externalAccountBinding;
      return this;
    } 
    
    /**
     * Some ACME servers require additional authentication to prove that the user is authorized to use the ACME service ("External Account Binding").
     */
 
    public Builder setExternalAccountBinding( final AcmeExternalAccountBinding externalAccountBinding )
    { return setExternalAccountBinding( PbOptional.of( externalAccountBinding ) ); }
    
    private AcmeOrderServiceOptionsTable orders = AcmeOrderServiceOptionsTable.getEmptyInstance( ); 
    
    /**
     * The orders for the {@link AcmeOrderService} interface.
     */
  
    public AcmeOrderServiceOptionsTable getOrders( ) { return orders; }
 
    /**
     * The orders for the {@link AcmeOrderService} interface.
     */
  
    public Builder setOrders( final AcmeOrderServiceOptionsTable orders )
    {
      PbArguments.checkNotNull( orders, "orders" );
      this.orders = orders;
      return this;
    }
    
    /**
     * Returns a new {@link AcmeAccountServiceOptions} object with the values of this builder.
     */
    
    public AcmeAccountServiceOptions build( )
    { return new AcmeAccountServiceOptions( this ); }
    
    @Override
    public PbStore store( final PbStoreOptions options )
    { return build( ).store( options ); }

    /**
     * Builder equality and hashing build a snapshot each time, so they follow the current builder
     * values and change when a setter is called.
     */
    @Override 
    public int hashCode( )
    { return build( ).hashCode( ); }
    
    @Override 
    public boolean equals( final Object obj )
    {
      if( this == obj ) return true;
      if( !( obj instanceof  Builder ) ) return false;
      final Builder other = ( Builder ) obj;
      return build( ).equals( other.build( ) );
    }
    
    @Override 
    public String toString( )
    { return build( ).toString( ); }
    
  }
  
  private enum Values
  implements PbStoreField { 
    IDENTIFIER( "identifier" ), COMMENT( "comment" ), URL( "url" ), TERMS_OF_SERVICE_AGREED( "termsOfServiceAgreed" );
    
    private final PbStoreAddress address;
    
    private Values( final String address )
    {
      PbArguments.checkNotNull( address, "address" );
      this.address = PbStoreAddress.newInstance( address );
    }
    
    @Override
    public PbStoreAddress getAddress( ) { return address; }  
  }
  
  private enum Stores
  implements PbStoreField { 
    PRIVATE_KEY( "privateKey" ), PRIVATE_KEY_IN_USE( "privateKeyInUse" ), CONTACT_ADDRESSES( "contactAddresses" ), 
    EXTERNAL_ACCOUNT_BINDING( "externalAccountBinding" ), ORDERS( "orders" ); 
    
    private final PbStoreAddress address;
    
    private Stores( final String address )
    {
      PbArguments.checkNotNull( address, "address" );
      this.address = PbStoreAddress.newInstance( address );
    }
    
    @Override
    public PbStoreAddress getAddress( ) { return address; }  
  }  
  
  private final PbIdentifier identifier;
  private final String comment;
  private final PbOptional<Iri> url;
  private final PbOptional<CryPkeyPrivate> privateKey, privateKeyInUse;
  private final ImfAddressSpecList contactAddresses;
  private final PbOptional<Boolean> termsOfServiceAgreed;
  private final PbOptional<AcmeExternalAccountBinding> externalAccountBinding;
  private final AcmeOrderServiceOptionsTable orders;
  private int hash;
}
