package de.galberex.acme.account;

import de.galberex.acme.order.AcmeOrderServiceOptionsTable;
import de.galberex.acme.protocol.AcmeExternalAccountBinding;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.RestoreOptions;
import de.galberex.base.RestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.deprecated.StoreField;
import de.galberex.email.imf.ImfAddressSpecList;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.iri.Iri;
import de.galberex.xzwo.pb.PbIdentifier;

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
  
  public static AcmeAccountServiceOptions restore( final Store store, 
                                                   final RestoreOptions options )
  throws PbRestorationException
  { return Builder.restore( store, options ).build( ); }
  
  /**
   * Restore as a factory, for restoring this type inside tables or other containers.
   */
  public static final RestoreThrowableFactory<AcmeAccountServiceOptions> RESTORE_FACTORY = ( s, o ) -> restore( s, o );
  
  /**
   * Fields are taken over from the builder as they are; the builder setters have already rejected
   * null, so no field here is null.
   */
  private AcmeAccountServiceOptions( final Builder builder )
  { 
    Arguments.checkNotNull( builder, "builder" );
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
  
  public Optional<Iri> getUrl( ) { return url; }
  
  /**
   * The private key serves as a login.
   */
  
  public Optional<CryPkeyPrivate> getPrivateKey( ) { return privateKey; }
  
  /**
   * When the private key is changed, the new key is not used immediately. Only when the new key has been successfully registered with the ACME server is it used. To ensure that the old key continues to work even if something goes wrong with the new key, the old key will remain stored in this field.
   */
  
  public Optional<CryPkeyPrivate> getPrivateKeyInUse( ) { return privateKeyInUse; }
  
  /**
   * The E-Mail addresses of the account.
   */
  
  public ImfAddressSpecList getContactAddresses( ) { return contactAddresses; }
  
  /**
   * Indicates that the terms of service are accepted by the user.
   */
  
  public Optional<Boolean> getTermsOfServiceAgreed( ) { return termsOfServiceAgreed; }
  
  /**
   * Some ACME servers require additional authentication to prove that the user is authorized to use the ACME service ("External Account Binding").
   */
  
  public Optional<AcmeExternalAccountBinding> getExternalAccountBinding( ) { return externalAccountBinding; }

  /**
   * The orders for the {@link AcmeOrderService} interface.
   */
    
  public AcmeOrderServiceOptionsTable getOrders( ) { return orders; }
  
  @Override 
  public Store store( final StoreOptions options )
  { 
    Arguments.checkNotNull( options, "options" );
    
    final Store.Builder storeBuilder = Store.Builder.newInstance( );
    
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
  { return store( StoreOptions.TO_STRING_INSTANCE ).toString( ); }
      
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
    
    public static Builder restore( final Store store, 
                                   final RestoreOptions options )
    throws PbRestorationException
    { 
      Arguments.checkNotNull( store, "store" );
      
      // The identifier is the only required field; a missing or unparsable value aborts the
      // restoration, while every other field falls back to the builder default.
      final Optional<PbIdentifier> identifier = PbIdentifier.fromString( store.getValue( Values.IDENTIFIER.getAddress( ) ) );
      if( !identifier.isPresent( ) ) { throw PbRestorationException.newMissingAddressInstance( Values.IDENTIFIER.getAddress( ) ); }
      final Builder builder = Builder.newInstance( identifier.get( ) );
      
      final Optional<String> comment = store.getValue( Values.COMMENT.getAddress( ) );
      if( comment.isPresent( ) ) { builder.setComment( comment.get( ) ); }

      final Optional<Iri> url = Iri.fromString( store.getValue( Values.URL.getAddress( ) ) );
      // Iri parsing also yields empty when the stored text is missing or unreadable, so a bad URL
      // is dropped without error.
      if( url.isPresent( ) ) { builder.setUrl( url ); }

      final Optional<Store> privateKey = store.getStore( Stores.PRIVATE_KEY.getAddress( ) );
      if( privateKey.isPresent( ) )
      {
        // an unreadable key is skipped
        try { builder.setPrivateKey( CryPkeyPrivate.restore( privateKey.get( ) ) ); }
        catch( final PbRestorationException t ) { ; }
      }

      final Optional<Store> privateKeyInUse = store.getStore( Stores.PRIVATE_KEY_IN_USE.getAddress( ) );
      if( privateKeyInUse.isPresent( ) )
      {
        try { builder.setPrivateKeyInUse( CryPkeyPrivate.restore( privateKeyInUse.get( ) ) ); }
        catch( final PbRestorationException t ) { ; }
      }
      
      final Optional<Boolean> termsOfServiceAgreed = store.getValueBool( Values.TERMS_OF_SERVICE_AGREED.getAddress( ) );
      if( termsOfServiceAgreed.isPresent( ) ) { builder.setTermsOfServiceAgreed( termsOfServiceAgreed ); }

      final Optional<Store> contactAddresses = store.getStore( Stores.CONTACT_ADDRESSES.getAddress( ) );
      if( contactAddresses.isPresent( ) ) { builder.setContactAddresses( ImfAddressSpecList.restore( contactAddresses.get( ) ) ); }
      
      final Optional<Store> externalAccountBinding = store.getStore( Stores.EXTERNAL_ACCOUNT_BINDING.getAddress( ) );
      // Unlike the keys, a failing external account binding is not caught, so its exception aborts
      // the whole restoration.
      if( externalAccountBinding.isPresent( ) )
      {
        builder.setExternalAccountBinding( AcmeExternalAccountBinding.restore( externalAccountBinding.get( ) ) );
      }
      
      final Optional<Store> orders = store.getStore( Stores.ORDERS.getAddress( ) );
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
      Arguments.checkNotNull( source, "source" );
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
      Arguments.checkNotNull( identifier, "identifier" );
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
      Arguments.checkNotNull( comment, "comment" ); 
      this.comment = comment; 
      return this;
    }
    
    private Optional<Iri> url = Optional.empty( );
    
    /**
     * The URL of the account.
     */

    public Optional<Iri> getUrl( ) { return url; }
    
    /**
     * The URL of the account.
     */

    public Builder setUrl( final Optional<Iri> url )
    { 
      Arguments.checkNotNull( url, "url" );
      this.url = url;
      return this;
    } 

    /**
     * The URL of the account.
     */

    public Builder setUrl( final Iri url )
    { return setUrl( Optional.of( url ) ); } 
    
    private Optional<CryPkeyPrivate> privateKey = Optional.empty( );
    
    /**
     * The private key serves as a login.
     */
    
    public Optional<CryPkeyPrivate> getPrivateKey( ) { return privateKey; }

    /**
     * The private key serves as a login.
     */
    
    public Builder setPrivateKey( final Optional<CryPkeyPrivate> privateKey )
    { 
      Arguments.checkNotNull( privateKey, "privateKey" );
      this.privateKey = privateKey;
      return this;
    } 
    
    /**
     * The private key serves as a login.
     */
 
    public Builder setPrivateKey( final CryPkeyPrivate privateKey )
    { return setPrivateKey( Optional.of( privateKey ) ); }
    
    private Optional<CryPkeyPrivate> privateKeyInUse = Optional.empty( );
    
    /**
     * When the private key is changed, the new key is not used immediately. Only when the new key has been successfully registered with the ACME server is it used. To ensure that the old key continues to work even if something goes wrong with the new key, the old key will remain stored in this field.
     */
    
    public Optional<CryPkeyPrivate> getPrivateKeyInUse( ) { return privateKeyInUse; }

    /**
     * When the private key is changed, the new key is not used immediately. Only when the new key has been successfully registered with the ACME server is it used. To ensure that the old key continues to work even if something goes wrong with the new key, the old key will remain stored in this field.
     */
    
    public Builder setPrivateKeyInUse( final Optional<CryPkeyPrivate> privateKeyInUse )
    { 
      Arguments.checkNotNull( privateKeyInUse, "privateKeyInUse" );
      this.privateKeyInUse = privateKeyInUse;
      return this;
    } 
    
    /**
     * When the private key is changed, the new key is not used immediately. Only when the new key has been successfully registered with the ACME server is it used. To ensure that the old key continues to work even if something goes wrong with the new key, the old key will remain stored in this field.
     */
 
    public Builder setPrivateKeyInUse( final CryPkeyPrivate privateKeyInUse )
    { return setPrivateKeyInUse( Optional.of( privateKeyInUse ) ); }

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
      Arguments.checkNotNull( contactAddresses, "contactAddresses" );
      this.contactAddresses = contactAddresses;
      return this;
    } 
    
    private Optional<Boolean> termsOfServiceAgreed = Optional.empty( );
    
    /**
     * Indicates that the terms of service are accepted by the user.
     */
    
    public Optional<Boolean> getTermsOfServiceAgreed( ) { return termsOfServiceAgreed; }

    /**
     * Indicates that the terms of service are accepted by the user.
     */
    
    public Builder setTermsOfServiceAgreed( final Optional<Boolean> termsOfServiceAgreed )
    { 
      Arguments.checkNotNull( termsOfServiceAgreed, "termsOfServiceAgreed" );
      this.termsOfServiceAgreed = termsOfServiceAgreed;
      return this;
    } 
    
    /**
     * Indicates that the terms of service are accepted by the user.
     */
 
    public Builder setTermsOfServiceAgreed( final Boolean termsOfServiceAgreed )
    { return setTermsOfServiceAgreed( Optional.of( termsOfServiceAgreed ) ); }
    
    /**
     * Indicates that the terms of service are accepted by the user.
     */
 
    public Builder setTermsOfServiceAgreed( final boolean termsOfServiceAgreed )
    { return setTermsOfServiceAgreed( Boolean.valueOf( termsOfServiceAgreed ) ); }
    
    private Optional<AcmeExternalAccountBinding> externalAccountBinding = Optional.empty( );
    
    /**
     * Some ACME servers require additional authentication to prove that the user is authorized to use the ACME service ("External Account Binding").
     */
    
    public Optional<AcmeExternalAccountBinding> getExternalAccountBinding( ) { return externalAccountBinding; }

    /**
     * Some ACME servers require additional authentication to prove that the user is authorized to use the ACME service ("External Account Binding").
     */
    
    public Builder setExternalAccountBinding( final Optional<AcmeExternalAccountBinding> externalAccountBinding )
    { 
      Arguments.checkNotNull( externalAccountBinding, "externalAccountBinding" );
      this.externalAccountBinding = externalAccountBinding;
      return this;
    } 
    
    /**
     * Some ACME servers require additional authentication to prove that the user is authorized to use the ACME service ("External Account Binding").
     */
 
    public Builder setExternalAccountBinding( final AcmeExternalAccountBinding externalAccountBinding )
    { return setExternalAccountBinding( Optional.of( externalAccountBinding ) ); }
    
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
      Arguments.checkNotNull( orders, "orders" );
      this.orders = orders;
      return this;
    }
    
    /**
     * Returns a new {@link AcmeAccountServiceOptions} object with the values of this builder.
     */
    
    public AcmeAccountServiceOptions build( )
    { return new AcmeAccountServiceOptions( this ); }
    
    @Override
    public Store store( final StoreOptions options )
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
  implements StoreField { 
    IDENTIFIER( "identifier" ), COMMENT( "comment" ), URL( "url" ), TERMS_OF_SERVICE_AGREED( "termsOfServiceAgreed" );
    
    private final StoreAddress address;
    
    private Values( final String address )
    {
      Arguments.checkNotNull( address, "address" );
      this.address = StoreAddress.newInstance( address );
    }
    
    @Override
    public StoreAddress getAddress( ) { return address; }  
  }
  
  private enum Stores
  implements StoreField { 
    PRIVATE_KEY( "privateKey" ), PRIVATE_KEY_IN_USE( "privateKeyInUse" ), CONTACT_ADDRESSES( "contactAddresses" ), 
    EXTERNAL_ACCOUNT_BINDING( "externalAccountBinding" ), ORDERS( "orders" ); 
    
    private final StoreAddress address;
    
    private Stores( final String address )
    {
      Arguments.checkNotNull( address, "address" );
      this.address = StoreAddress.newInstance( address );
    }
    
    @Override
    public StoreAddress getAddress( ) { return address; }  
  }  
  
  private final PbIdentifier identifier;
  private final String comment;
  private final Optional<Iri> url;
  private final Optional<CryPkeyPrivate> privateKey, privateKeyInUse;
  private final ImfAddressSpecList contactAddresses;
  private final Optional<Boolean> termsOfServiceAgreed;
  private final Optional<AcmeExternalAccountBinding> externalAccountBinding;
  private final AcmeOrderServiceOptionsTable orders;
  private int hash;
}
