/*
 * Holds an immutable set of page options made of a visibility flag and two optional UDP port
 * ranges. Instances come only from the nested Builder, which supplies defaults (visible, no port
 * range, and a new-instance range from 10000 to 13000) and can rebuild them from a Store. store()
 * writes a key layout that Builder.restore reads back. toNodeWizardOptions copies the two ranges,
 * but not the flag, into the node wizard's own options type.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;

public final class UcmaMediaPortsPageOptions
{
  /**
   * Built from a fresh Builder, so it carries exactly the builder's field defaults;
   * getDefaultInstance hands out this one shared object.
   */
  private static final UcmaMediaPortsPageOptions DEFAULT_INSTANCE = new UcmaMediaPortsPageOptions(Builder.newInstance());


  public static UcmaMediaPortsPageOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }


  /**
   * Entries missing from the store fall back to the defaults chosen in Builder.restore.
   */
  public static UcmaMediaPortsPageOptions restore(final Store store)
  {
    return Builder.restore(store).build();
  }


  /**
   * Keys for plain values; each string becomes the StoreAddress that store() writes and
   * Builder.restore reads, so renaming it makes earlier stores restore the default for that field.
   */
  private enum Values implements StoreField
  {
    VISIBLE( "visible" ),

    ;

    private final StoreAddress address;


    private Values(final String address)
    {
      Arguments.checkNotNull( address, "address" );
      this.address = StoreAddress.newInstance( address );
    }


    @Override
    public StoreAddress getAddress()
    {
      return this.address;
    }
  }


  /**
   * Keys for nested stores, each holding one port range in its own stored form.
   */
  private enum Stores implements StoreField
  {
    UDP_PORT_RANGE( "udpPortRange" ),
    NEW_INSTANCE_UDP_PORT_RANGE( "newInstanceUdpPortRange" ),

    ;

    private final StoreAddress address;


    private Stores(final String address)
    {
      Arguments.checkNotNull( address, "address" );
      this.address = StoreAddress.newInstance( address );
    }


    @Override
    public StoreAddress getAddress()
    {
      return this.address;
    }
  }


  private final boolean visible;
  private final Optional<InUdpPortRange> udpPortRange;
  private final Optional<InUdpPortRange> newInstanceUdpPortRange;
  /**
   * Lazily cached hashCode; 0 means not yet computed, so a state whose real hash is 0 is
   * recomputed on every call.
   */
  private int hash;


  /**
   * Copies the builder's field values; later builder setters only reassign the builder's own
   * fields, so they do not change this instance.
   */
  private UcmaMediaPortsPageOptions(final Builder builder)
  {
    super();

    Arguments.checkNotNull( builder, "builder" );

    this.visible = builder.visible;
    this.udpPortRange = builder.udpPortRange;
    this.newInstanceUdpPortRange = builder.newInstanceUdpPortRange;
  }


  public boolean isVisible()
  {
    return this.visible;
  }


  public Optional<InUdpPortRange> getUdpPortRange()
  {
    return this.udpPortRange;
  }


  public Optional<InUdpPortRange> getNewInstanceUdpPortRange()
  {
    return this.newInstanceUdpPortRange;
  }


  /**
   * visible is always written, and each range only when present, so an empty range leaves no key.
   */
  public Store store()
  {
    final Store.Builder storeBuilder = Store.Builder.newInstance();

    storeBuilder.setValueBool( Values.VISIBLE.getAddress(), this.visible );

    if ( this.udpPortRange.isPresent() )
    {
      storeBuilder.setStore( Stores.UDP_PORT_RANGE.getAddress(), this.udpPortRange.get().store() );
    }

    if ( this.newInstanceUdpPortRange.isPresent() )
    {
      storeBuilder.setStore( Stores.NEW_INSTANCE_UDP_PORT_RANGE.getAddress(), this.newInstanceUdpPortRange.get().store() );
    }

    return storeBuilder.build();
  }


  /**
   * Only the two ranges are passed on, as Optional values; visible is not carried over.
   */
  public de.galberex.anfe.node_wizard.pages.UcmaMediaPortsPageOptions toNodeWizardOptions()
  {
    final de.galberex.anfe.node_wizard.pages.UcmaMediaPortsPageOptions.Builder optionsBuilder = de.galberex.anfe.node_wizard.pages.UcmaMediaPortsPageOptions.Builder.newInstance();
    optionsBuilder.setUdpPortRange( this.udpPortRange );
    optionsBuilder.setNewInstanceUdpPortRange( this.newInstanceUdpPortRange );

    final de.galberex.anfe.node_wizard.pages.UcmaMediaPortsPageOptions options = optionsBuilder.build();

    return options;
  }


  public Builder newBuilder()
  {
    return Builder.copyOf( this );
  }


  @Override
  public int hashCode()
  {
    // Reads the cache into a local so the zero test and the return use the same value.
    int hash = this.hash;
    if ( hash == 0 )
    {
      // 31-multiplier combination over the three fields, in the same order that equals compares
      // them.
      final int prime = 31;
      hash = 1;
      hash = prime * hash + Booleans.hashCode( this.visible );
      hash = prime * hash + this.udpPortRange.hashCode();
      hash = prime * hash + this.newInstanceUdpPortRange.hashCode();
      this.hash = hash;
    }
    return hash;
  }


  @Override
  public boolean equals(final Object obj)
  {
    if ( this == obj )
    {
      return true;
    }

    if ( ! ( obj instanceof UcmaMediaPortsPageOptions ) )
    {
      return false;
    }

    final UcmaMediaPortsPageOptions other = (UcmaMediaPortsPageOptions)obj;
    // Shortcut: if both hashes are already cached and differ, the objects cannot be equal; a 0 on
    // either side skips this test and the fields are compared.
    if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash )
    {
      return false;
    }

    if ( this.visible != other.visible )
    {
      return false;
    }

    if ( ! this.udpPortRange.equals(other.udpPortRange) )
    {
      return false;
    }

    if ( ! this.newInstanceUdpPortRange.equals(other.newInstanceUdpPortRange) )
    {
      return false;
    }

    return true;
  }


  @Override
  public String toString()
  {
    // Uses the stored form, so the text lists only the ranges that are present.
    return this.store().toString();
  }


  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }


    public static Builder copyOf(final UcmaMediaPortsPageOptions source)
    {
      return new Builder( source );
    }


    /**
     * Starts from newInstance defaults and overrides only what the store holds; a missing visible
     * value keeps true.
     */
    public static Builder restore(final Store store)
    {
      Arguments.checkNotNull( store, "store" );

      final Builder builder = Builder.newInstance();

      final Optional<Boolean> visibleOpt = store.getValueBool( Values.VISIBLE.getAddress() );
      if ( visibleOpt.isPresent() )
      {
        builder.setVisible( visibleOpt.get().booleanValue() );
      }

      final Optional<Store> udpPortRangeStoreOpt = store.getStore( Stores.UDP_PORT_RANGE.getAddress() );
      if ( udpPortRangeStoreOpt.isPresent() )
      {
        // A range that fails to restore is dropped, and udpPortRange stays empty.
        try
        {
          builder.setUdpPortRange( InUdpPortRange.restore( udpPortRangeStoreOpt.get() ) );
        }
        catch ( final PbRestorationException ex )
        {
          // ignored
        }
      }

      // Three outcomes differ here: a readable nested store sets the range, an unreadable one
      // keeps the 10000 to 13000 default, and a missing key clears it to empty.
      final Optional<Store> newInstanceUdpPortRangeStoreOpt = store.getStore( Stores.NEW_INSTANCE_UDP_PORT_RANGE.getAddress() );
      if ( newInstanceUdpPortRangeStoreOpt.isPresent() )
      {
        try
        {
          builder.setNewInstanceUdpPortRange( InUdpPortRange.restore( newInstanceUdpPortRangeStoreOpt.get() ) );
        }
        catch ( final PbRestorationException ex )
        {
          // ignored
        }
      }
      else
      {
        // Needed because the builder default is a present range; without it, options stored with
        // no new-instance range would come back with 10000 to 13000.
        builder.setNewInstanceUdpPortRange( Optional.<InUdpPortRange>empty() );
      }

      return builder;
    }


    private boolean visible = true;
    private Optional<InUdpPortRange> udpPortRange = Optional.<InUdpPortRange>empty();
    /**
     * Default new-instance range runs from port 10000 to port 13000.
     */
    private Optional<InUdpPortRange> newInstanceUdpPortRange = Optional.<InUdpPortRange>of( InUdpPortRange.newInstance( UdpPort.newInstance( 10000 ), UdpPort.newInstance( 13000 ) ) );


    private Builder()
    {
      super();
    }


    /**
     * Copies the source's fields, so build() on an untouched copy gives options equal to the
     * source.
     */
    private Builder(final UcmaMediaPortsPageOptions source)
    {
      super();

      Arguments.checkNotNull( source, "source" );

      this.visible = source.visible;
      this.udpPortRange = source.udpPortRange;
      this.newInstanceUdpPortRange = source.newInstanceUdpPortRange;
    }


    public boolean isVisible()
    {
      return this.visible;
    }


    public Builder setVisible(final boolean visible)
    {
      this.visible = visible;
      return this;
    }


    public Optional<InUdpPortRange> getUdpPortRange()
    {
      return this.udpPortRange;
    }


    public Builder setUdpPortRange(final Optional<InUdpPortRange> udpPortRange)
    {
      Arguments.checkNotNull( udpPortRange, "udpPortRange" );
      this.udpPortRange = udpPortRange;
      return this;
    }

    public Builder setUdpPortRange(final InUdpPortRange udpPortRange)
    {
      // Convenience overload that wraps the range in a present Optional.
      return this.setUdpPortRange( Optional.of( udpPortRange ) );
    }


    public Optional<InUdpPortRange> getNewInstanceUdpPortRange()
    {
      return this.newInstanceUdpPortRange;
    }


    public Builder setNewInstanceUdpPortRange(final Optional<InUdpPortRange> newInstanceUdpPortRange)
    {
      Arguments.checkNotNull( newInstanceUdpPortRange, "newInstanceUdpPortRange" );
      this.newInstanceUdpPortRange = newInstanceUdpPortRange;
      return this;
    }

    public Builder setNewInstanceUdpPortRange(final InUdpPortRange newInstanceUdpPortRange)
    {
      // Convenience overload that wraps the range in a present Optional.
      return this.setNewInstanceUdpPortRange( Optional.of( newInstanceUdpPortRange ) );
    }


    public UcmaMediaPortsPageOptions build()
    {
      final UcmaMediaPortsPageOptions options = new UcmaMediaPortsPageOptions( this );
      return options;
    }


    /**
     * Builds a fresh options object on each call; the builder keeps no cached result.
     */
    public Store store()
    {
      return this.build().store();
    }


    @Override
    public int hashCode()
    {
      // hashCode and equals go through build(), so two builders with the same field values are
      // equal and hash alike.
      return this.build().hashCode();
    }


    @Override
    public boolean equals(final Object obj)
    {
      if ( this == obj )
      {
        return true;
      }

      if ( ! ( obj instanceof Builder ) )
      {
        return false;
      }

      final Builder other = (Builder)obj;

      return this.build().equals( other.build() );
    }


    @Override
    public String toString()
    {
      return this.build().toString();
    }
  }
}
