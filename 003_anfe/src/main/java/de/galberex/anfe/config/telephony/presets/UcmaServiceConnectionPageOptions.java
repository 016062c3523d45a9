/*
 * Holds an immutable set of page options made of a visibility flag, a
 * UcmaServiceConnectionSelection and optional
 * UcmaInterprocessCommunicationClientImportWizardOptions. Instances come from the nested Builder,
 * whose defaults are visible, ACCESS_DATA and no options, and which also rebuilds instances from a
 * Store written by store(). toNodeWizardOptions passes the selection and options, but not the
 * flag, to the node wizard's options type. The two boolean flags of store() reach only the nested
 * options' own store call.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe.config.interprocess_communication.client.UcmaInterprocessCommunicationClientImportWizardOptions;
import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

public final class UcmaServiceConnectionPageOptions
{
  /**
   * Built from a fresh Builder, so it holds visible true, ACCESS_DATA and empty options.
   */
  private static final UcmaServiceConnectionPageOptions DEFAULT_INSTANCE = new UcmaServiceConnectionPageOptions(Builder.newInstance());


  public static UcmaServiceConnectionPageOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }


  public static UcmaServiceConnectionPageOptions restore(final Store store)
  {
    return Builder.restore(store).build();
  }


  /**
   * Keys for plain values; store() and Builder.restore share these addresses, so renaming a string
   * makes earlier stores restore the builder default for that field.
   */
  private enum Values implements StoreField
  {
    VISIBLE( "visible" ),
    SELECTION( "selection" ),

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
   * Key for the nested store that holds the import wizard options.
   */
  private enum Stores implements StoreField
  {
    OPTIONS( "options" ),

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
  private final UcmaServiceConnectionSelection selection;
  private final Optional<UcmaInterprocessCommunicationClientImportWizardOptions> options;
  /**
   * Lazily cached hashCode; 0 means not yet computed.
   */
  private int hash;


  private UcmaServiceConnectionPageOptions(final Builder builder)
  {
    super();

    Arguments.checkNotNull( builder, "builder" );

    this.visible = builder.visible;
    this.selection = builder.selection;
    this.options = builder.options;
  }


  public boolean isVisible()
  {
    return this.visible;
  }


  public UcmaServiceConnectionSelection getSelection()
  {
    return this.selection;
  }


  public Optional<UcmaInterprocessCommunicationClientImportWizardOptions> getOptions()
  {
    return this.options;
  }


  /**
   * Both flags are forwarded unchanged to the nested options; visible and selection are written
   * whatever the flags say, and the options key is left out when options are empty.
   */
  public Store store(final boolean includeDefaults, final boolean includePrivateData)
  {
    final Store.Builder storeBuilder = Store.Builder.newInstance();

    storeBuilder.setValueBool( Values.VISIBLE.getAddress(), this.visible );

    storeBuilder.setValue( Values.SELECTION.getAddress(), this.selection );

    if ( this.options.isPresent() )
    {
      storeBuilder.setStore( Stores.OPTIONS.getAddress(), this.options.get().store(includeDefaults, includePrivateData) );
    }

    return storeBuilder.build();
  }


  /**
   * Only selection and options are passed on; visible is not carried over.
   */
  public de.galberex.anfe.node_wizard.pages.UcmaServiceConnectionPageOptions toNodeWizardOptions()
  {
    final de.galberex.anfe.node_wizard.pages.UcmaServiceConnectionPageOptions.Builder optionsBuilder = de.galberex.anfe.node_wizard.pages.UcmaServiceConnectionPageOptions.Builder.newInstance();
    optionsBuilder.setSelection( this.selection );
    optionsBuilder.setOptions( this.options );

    final de.galberex.anfe.node_wizard.pages.UcmaServiceConnectionPageOptions options = optionsBuilder.build();

    return options;
  }


  public Builder newBuilder()
  {
    return Builder.copyOf( this );
  }


  @Override
  public int hashCode()
  {
    int hash = this.hash;
    if ( hash == 0 )
    {
      final int prime = 31;
      hash = 1;
      hash = prime * hash + Booleans.hashCode( this.visible );
      // selection cannot be null here, because the builder's setter rejects null and its default
      // is ACCESS_DATA.
      hash = prime * hash + this.selection.hashCode();
      hash = prime * hash + this.options.hashCode();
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

    if ( ! ( obj instanceof UcmaServiceConnectionPageOptions ) )
    {
      return false;
    }

    final UcmaServiceConnectionPageOptions other = (UcmaServiceConnectionPageOptions)obj;
    // If both hashes are cached and differ the objects cannot be equal; if either is 0 the full
    // field comparison runs.
    if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash )
    {
      return false;
    }

    if ( this.visible != other.visible )
    {
      return false;
    }

    if ( ! this.selection.equals(other.selection) )
    {
      return false;
    }

    if ( ! this.options.equals(other.options) )
    {
      return false;
    }

    return true;
  }


  @Override
  public String toString()
  {
    // Passes false for both flags to the nested options' store call.
    return this.store( false, false ).toString();
  }


  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }


    public static Builder copyOf(final UcmaServiceConnectionPageOptions source)
    {
      return new Builder( source );
    }


    /**
     * Starts from the defaults and overrides each field only when the store supplies it.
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

      // Matching is case-insensitive; a missing key or a string naming no constant keeps
      // ACCESS_DATA, so "none" gives NONE while "other" keeps ACCESS_DATA.
      final Optional<String> selectionStringOpt = store.getValue( Values.SELECTION.getAddress() );
      final Optional<UcmaServiceConnectionSelection> selectionOpt = UcmaServiceConnectionSelection.fromString(selectionStringOpt);
      if ( selectionOpt.isPresent() )
      {
        builder.setSelection( selectionOpt.get() );
      }

      final Optional<Store> optionsStoreOpt = store.getStore( Stores.OPTIONS.getAddress() );
      if ( optionsStoreOpt.isPresent() )
      {
        // No exception is caught here, unlike the port-range restores in
        // UcmaMediaPortsPageOptions; whatever the nested restore throws reaches the caller.
        builder.setOptions( UcmaInterprocessCommunicationClientImportWizardOptions.restore( optionsStoreOpt.get() ) );
      }

      return builder;
    }


    private boolean visible = true;
    private UcmaServiceConnectionSelection selection = UcmaServiceConnectionSelection.ACCESS_DATA;
    /**
     * Absent by default, so store() writes no options key until options are set.
     */
    private Optional<UcmaInterprocessCommunicationClientImportWizardOptions> options = Optional.empty();


    private Builder()
    {
      super();
    }


    /**
     * Copies the source's fields, so build() on an untouched copy yields options equal to the
     * source.
     */
    private Builder(final UcmaServiceConnectionPageOptions source)
    {
      super();

      Arguments.checkNotNull( source, "source" );

      this.visible = source.visible;
      this.selection = source.selection;
      this.options = source.options;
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


    public UcmaServiceConnectionSelection getSelection()
    {
      return this.selection;
    }


    public Builder setSelection(final UcmaServiceConnectionSelection selection)
    {
      // Null is rejected so hashCode and equals can call selection directly.
      Arguments.checkNotNull( selection, "selection" );
      this.selection = selection;
      return this;
    }


    public Optional<UcmaInterprocessCommunicationClientImportWizardOptions> getOptions()
    {
      return this.options;
    }


    public Builder setOptions(final Optional<UcmaInterprocessCommunicationClientImportWizardOptions> options)
    {
      Arguments.checkNotNull( options, "options" );
      this.options = options;
      return this;
    }

    public Builder setOptions(final UcmaInterprocessCommunicationClientImportWizardOptions options)
    {
      // Convenience overload that wraps the value in a present Optional.
      return this.setOptions( Optional.of( options ) );
    }


    public UcmaServiceConnectionPageOptions build()
    {
      final UcmaServiceConnectionPageOptions options = new UcmaServiceConnectionPageOptions( this );
      return options;
    }


    public Store store(final boolean includeDefaults, final boolean includePrivateData)
    {
      // Builds a fresh instance on every call and stores that one.
      return this.build().store( includeDefaults, includePrivateData );
    }


    @Override
    public int hashCode()
    {
      // Builder hashing and equality go through build(), so they compare the resulting options
      // rather than builder identity.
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
