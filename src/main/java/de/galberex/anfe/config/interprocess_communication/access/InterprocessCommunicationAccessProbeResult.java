/*
 * Immutable value holding three optional option sets: IPC client options, network controller
 * options and network security profile options. It can be built, copied, saved to and restored
 * from a PbStore, and converted to and from IpcAccessProbeResult. The nested Builder holds the
 * same three fields and starts with all of them empty; build() hands them to the private
 * constructor, and newBuilder() copies them back. The private Stores enum gives the store address
 * for each field, and both store() and Builder.restore() use it, so writing and reading agree.
 * hashCode is cached lazily in a non-final field, and equals uses that cache as a shortcut.
 */
package de.galberex.anfe.config.interprocess_communication.access;

import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.ipc.access.IpcAccessProbeResult;

public final class InterprocessCommunicationAccessProbeResult
{
  /**
   * Built from a fresh Builder, so all three options are empty; getDefaultInstance always returns
   * this one shared object.
   */
  private static final InterprocessCommunicationAccessProbeResult DEFAULT_INSTANCE = new InterprocessCommunicationAccessProbeResult ( Builder.newInstance () );

  public static InterprocessCommunicationAccessProbeResult getDefaultInstance ()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Fields whose sub-store is missing stay empty; see Builder.restore.
   */
  public static InterprocessCommunicationAccessProbeResult restore ( final PbStore store )
  {
    return Builder.restore ( store ).build ();
  }

  /**
   * Options that are absent on the IpcAccessProbeResult side become empty fields here.
   */
  public static InterprocessCommunicationAccessProbeResult fromXzwo ( final IpcAccessProbeResult result )
  {
    return Builder.fromXzwo ( result ).build ();
  }

  private final PbOptional<InterprocessCommunicationClientOptions> clientOptions;
  private final PbOptional<NetworkControllerOptions> networkControllerOptions;
  private final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions;
  /**
   * Lazily computed hash where 0 means not computed yet, so a result whose real hash is 0 is
   * recomputed on every call.
   */
  private int hash;

  private InterprocessCommunicationAccessProbeResult ( final Builder builder )
  {
    // The fields are taken from the builder without further checks, since both builder
    // constructors and every setter keep them non-null.
    PbArguments.checkNotNull ( builder, "builder" );

    clientOptions = builder.clientOptions;
    networkControllerOptions = builder.networkControllerOptions;
    networkSecurityProfileOptions = builder.networkSecurityProfileOptions;
  }

  public PbOptional<InterprocessCommunicationClientOptions> getClientOptions ()
  {
    return clientOptions;
  }

  public PbOptional<NetworkControllerOptions> getNetworkControllerOptions ()
  {
    return networkControllerOptions;
  }

  public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions ()
  {
    return networkSecurityProfileOptions;
  }

  /**
   * Only present options are written, each under its Stores address, so an all-empty result gives
   * a store with nothing set. includeDefaults goes to all three; includePrivateData goes only to
   * the security profile options, because the other two store methods take just the defaults flag.
   */
  public PbStore store ( final boolean includeDefaults, final boolean includePrivateData )
  {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance ();

    if ( clientOptions.isPresent () )
    {
      storeBuilder.setStore ( Stores.CLIENT_OPTIONS.getAddress (), clientOptions.get ().store ( includeDefaults ) );
    }

    if ( networkControllerOptions.isPresent () )
    {
      storeBuilder.setStore ( Stores.NETWORK_CONTROLLER_OPTIONS.getAddress (), networkControllerOptions.get ().store ( includeDefaults ) );
    }

    if ( networkSecurityProfileOptions.isPresent () )
    {
      storeBuilder.setStore ( Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress (),
                              networkSecurityProfileOptions.get ().store ( includeDefaults, includePrivateData ) );
    }

    return storeBuilder.build ();
  }

  /**
   * Maps client options to setClientOptions, network controller options to setInOptions and
   * security profile options to setInsStackOptions. Each absent field is set explicitly to empty
   * rather than left at the builder's initial state.
   */
  public IpcAccessProbeResult.Builder toXzwoBuilder ()
  {
    final IpcAccessProbeResult.Builder builder = IpcAccessProbeResult.Builder.newInstance ();

    if ( clientOptions.isPresent () )
    {
      builder.setClientOptions ( clientOptions.get ().toXzwo () );
    }
    else
    {
      builder.setClientOptions ( PbOptional.empty () );
    }

    if ( networkControllerOptions.isPresent () )
    {
      builder.setInOptions ( networkControllerOptions.get ().toXzwo () );
    }
    else
    {
      builder.setInOptions ( PbOptional.empty () );
    }

    if ( networkSecurityProfileOptions.isPresent () )
    {
      builder.setInsStackOptions ( networkSecurityProfileOptions.get ().toXzwo () );
    }
    else
    {
      builder.setInsStackOptions ( PbOptional.empty () );
    }

    return builder;
  }

  public IpcAccessProbeResult toXzwo ()
  {
    return toXzwoBuilder ().build ();
  }

  /**
   * The new builder starts with this result's three current field values.
   */
  public Builder newBuilder ()
  {
    return Builder.copyOf ( this );
  }

  @Override
  public int hashCode ()
  {
    // Reads the cache once into a local, so the check and the return use the same value.
    int result = hash;

    if ( result == 0 )
    {
      // Worked example: if each of the three fields hashed to 0, result would go from 1 to 31,
      // then 961, then 29791.
      final int prime = 31;
      result = 1;
      result = prime * result + clientOptions.hashCode ();
      result = prime * result + networkControllerOptions.hashCode ();
      result = prime * result + networkSecurityProfileOptions.hashCode ();
      // Cached only after all three fields are mixed in.
      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals ( final Object obj )
  {
    if ( this == obj )
    {
      return true;
    }

    if ( !( obj instanceof InterprocessCommunicationAccessProbeResult ) )
    {
      return false;
    }

    final InterprocessCommunicationAccessProbeResult other = (InterprocessCommunicationAccessProbeResult) obj;

    // This shortcut runs only when both hashes are already cached and non-zero. Because hashCode
    // comes from the same three fields compared below, different cached hashes mean the objects
    // cannot be equal. If either hash is still 0, the full comparison runs.
    if ( hash != 0 )
    {
      if ( other.hash != 0 )
      {
        if ( hash != other.hash )
        {
          return false;
        }
      }
    }

    // Compares the three fields in turn and returns false at the first difference.
    if ( !clientOptions.equals ( other.clientOptions ) )
    {
      return false;
    }

    if ( !networkControllerOptions.equals ( other.networkControllerOptions ) )
    {
      return false;
    }

    if ( !networkSecurityProfileOptions.equals ( other.networkSecurityProfileOptions ) )
    {
      return false;
    }

    return true;
  }

  @Override
  public String toString ()
  {
    // Passes false for both flags, so the text form does not request the security profile's
    // private data.
    return store ( false, false ).toString ();
  }

  /**
   * Mutable builder. Every derived method here (store, toXzwo, hashCode, equals, toString) builds
   * a new result from the current fields on each call, so it reflects the state at that moment.
   */
  public static final class Builder
  {
    public static Builder newInstance ()
    {
      return new Builder ();
    }

    public static Builder copyOf ( final InterprocessCommunicationAccessProbeResult source )
    {
      return new Builder ( source );
    }

    /**
     * Reads each field from its Stores address. A field whose sub-store is absent keeps the
     * builder's empty default, so a store with none of the three addresses restores to an
     * all-empty builder.
     */
    public static Builder restore ( final PbStore store )
    {
      PbArguments.checkNotNull ( store, "store" );

      final Builder builder = newInstance ();

      final PbOptional<PbStore> clientOptionsStore = store.getStore ( Stores.CLIENT_OPTIONS.getAddress () );
      if ( clientOptionsStore.isPresent () )
      {
        builder.setClientOptions ( InterprocessCommunicationClientOptions.restore ( clientOptionsStore.get () ) );
      }

      final PbOptional<PbStore> internetworkingOptionsStore = store.getStore ( Stores.NETWORK_CONTROLLER_OPTIONS.getAddress () );
      if ( internetworkingOptionsStore.isPresent () )
      {
        builder.setNetworkControllerOptions ( NetworkControllerOptions.restore ( internetworkingOptionsStore.get () ) );
      }

      final PbOptional<PbStore> networkSecurityProfileOptionsStore = store.getStore ( Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress () );
      if ( networkSecurityProfileOptionsStore.isPresent () )
      {
        builder.setNetworkSecurityProfileOptions ( NetworkSecurityProfileOptions.restore ( networkSecurityProfileOptionsStore.get () ) );
      }

      return builder;
    }

    /**
     * Inverse of toXzwoBuilder: getInOptions maps to the network controller options and
     * getInsStackOptions to the security profile options.
     */
    public static Builder fromXzwo ( final IpcAccessProbeResult result )
    {
      PbArguments.checkNotNull ( result, "result" );

      final Builder builder = newInstance ();

      if ( result.getClientOptions ().isPresent () )
      {
        builder.setClientOptions ( InterprocessCommunicationClientOptions.fromXzwo ( result.getClientOptions ().get () ) );
      }
      else
      {
        builder.setClientOptions ( PbOptional.empty () );
      }

      if ( result.getInOptions ().isPresent () )
      {
        builder.setNetworkControllerOptions ( NetworkControllerOptions.fromXzwo ( result.getInOptions ().get () ) );
      }
      else
      {
        builder.setNetworkControllerOptions ( PbOptional.empty () );
      }

      if ( result.getInsStackOptions ().isPresent () )
      {
        // The CryX509 stack options are passed along with the stack options and an empty third
        // argument; they are consulted only when getInsStackOptions is present.
        builder.setNetworkSecurityProfileOptions ( NetworkSecurityProfileOptions.fromXzwoOptions ( result.getInsStackOptions ().get (),
                                                                                                   result.getCryX509StackOptions (),
                                                                                                   PbOptional.empty () ) );
      }
      else
      {
        builder.setNetworkSecurityProfileOptions ( PbOptional.empty () );
      }

      return builder;
    }

    private PbOptional<InterprocessCommunicationClientOptions> clientOptions;
    private PbOptional<NetworkControllerOptions> networkControllerOptions;
    private PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions;

    /**
     * All three fields start empty and are never null; the setters keep that invariant by
     * rejecting null.
     */
    private Builder ()
    {
      clientOptions = PbOptional.empty ();
      networkControllerOptions = PbOptional.empty ();
      networkSecurityProfileOptions = PbOptional.empty ();
    }

    /**
     * Takes the source's three field values as they are.
     */
    private Builder ( final InterprocessCommunicationAccessProbeResult source )
    {
      PbArguments.checkNotNull ( source, "source" );

      clientOptions = source.clientOptions;
      networkControllerOptions = source.networkControllerOptions;
      networkSecurityProfileOptions = source.networkSecurityProfileOptions;
    }

    public PbOptional<InterprocessCommunicationClientOptions> getClientOptions ()
    {
      return clientOptions;
    }

    /**
     * Rejects a null PbOptional; pass PbOptional.empty() to clear the field.
     */
    public Builder setClientOptions ( final PbOptional<InterprocessCommunicationClientOptions> clientOptions )
    {
      PbArguments.checkNotNull ( clientOptions, "clientOptions" );

      this.clientOptions = clientOptions;
      return this;
    }

    /**
     * Convenience overload that wraps the value with PbOptional.of and goes through the
     * null-checked setter above.
     */
    public Builder setClientOptions ( final InterprocessCommunicationClientOptions clientOptions )
    {
      return setClientOptions ( PbOptional.of ( clientOptions ) );
    }

    public PbOptional<NetworkControllerOptions> getNetworkControllerOptions ()
    {
      return networkControllerOptions;
    }

    public Builder setNetworkControllerOptions ( final PbOptional<NetworkControllerOptions> networkControllerOptions )
    {
      PbArguments.checkNotNull ( networkControllerOptions, "networkControllerOptions" );

      this.networkControllerOptions = networkControllerOptions;
      return this;
    }

    public Builder setNetworkControllerOptions ( final NetworkControllerOptions networkControllerOptions )
    {
      return setNetworkControllerOptions ( PbOptional.of ( networkControllerOptions ) );
    }

    public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions ()
    {
      return networkSecurityProfileOptions;
    }

    public Builder setNetworkSecurityProfileOptions ( final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions )
    {
      PbArguments.checkNotNull ( networkSecurityProfileOptions, "networkSecurityProfileOptions" );

      this.networkSecurityProfileOptions = networkSecurityProfileOptions;
      return this;
    }

    public Builder setNetworkSecurityProfileOptions ( final NetworkSecurityProfileOptions networkSecurityProfileOptions )
    {
      return setNetworkSecurityProfileOptions ( PbOptional.of ( networkSecurityProfileOptions ) );
    }

    /**
     * Each call creates a new result from the current fields, so later setter calls do not affect
     * results already built.
     */
    public InterprocessCommunicationAccessProbeResult build ()
    {
      return new InterprocessCommunicationAccessProbeResult ( this );
    }

    public PbStore store ( final boolean includeDefaults, final boolean includePrivateData )
    {
      return build ().store ( includeDefaults, includePrivateData );
    }

    public IpcAccessProbeResult.Builder toXzwoBuilder ()
    {
      return build ().toXzwoBuilder ();
    }

    public IpcAccessProbeResult toXzwo ()
    {
      return build ().toXzwo ();
    }

    @Override
    public int hashCode ()
    {
      // Builds a new result each time, so the hash is recomputed rather than cached and follows
      // the builder's mutable state.
      return build ().hashCode ();
    }

    @Override
    public boolean equals ( final Object obj )
    {
      if ( this == obj )
      {
        return true;
      }

      if ( !( obj instanceof Builder ) )
      {
        return false;
      }

      final Builder other = (Builder) obj;

      // Two builders are equal when the results they would build are equal; a builder never equals
      // a built result, because the type check requires Builder.
      return build ().equals ( other.build () );
    }

    @Override
    public String toString ()
    {
      return build ().toString ();
    }
  }

  /**
   * Store keys for the three fields, shared by store() and Builder.restore(). Renaming one would
   * make previously stored data restore with that field empty.
   */
  private enum Stores implements PbStoreField
  {
    CLIENT_OPTIONS ( "clientOptions" ),

    NETWORK_CONTROLLER_OPTIONS ( "networkControllerOptions" ),

    NETWORK_SECURITY_PROFILE_OPTIONS ( "networkSecurityProfileOptions" );

    private final PbStoreAddress address;

    private Stores ( final String address )
    {
      PbArguments.checkNotNull ( address, "address" );

      // The key string is converted once, when the enum is initialized.
      this.address = PbStoreAddress.newInstance ( address );
    }

    @Override
    public PbStoreAddress getAddress ()
    {
      return address;
    }
  }
}
