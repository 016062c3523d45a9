package de.galberex.anfe.config.xcapi_controller;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.capi.CapiCipValue;
import de.galberex.xzwo.capi.CapiCodecType;
import de.galberex.xzwo.capis.CapisOptions;

/**
 * Immutable class holding the {@link XcapiController} options.
 */
public final class XcapiControllerOptions
{

  /**
   * Built from an untouched builder, so every Defaultable field is in its default state and
   * unknownOptions is the empty Store. getDefaultInstance() therefore reports isDefault() for all
   * three values.
   */
  private static final XcapiControllerOptions DEFAULT_INSTANCE = new XcapiControllerOptions( Builder.newInstance() );

  /**
   * Retrieves the default instance.
   * <p>
   * The default instance stores the default values of all fields. Therefore each method invocation on this returned instance will return the default value (see the corresponding
   * {@code get<Parameter>Default()} method for detailed information).
   *
   * @return the default instance
   */
  public static XcapiControllerOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores an instance from the specified {@link Store}.
   *
   * @param store the required parameters. May not be {@code null}.
   *
   * @return the restored instance with the default values as described in {@link #getDefaultInstance()}.
   *
   * @throws NullPointerException if {@code store} is {@code null}
   */
  public static XcapiControllerOptions restore( final PbStore store )
  {
    return Builder.restore( store ).build();
  }

  /**
   * Retrieves the default value of the 'channels' value.
   * <p>
   * Equivalent to {@link CapisOptions#getChannelsDefault()}.
   *
   * @return the default value of the 'channels' value. Never {@code null}.
   */
  public static PbIntUnsigned getChannelsDefault()
  {
    return CapisOptions.getChannelsDefault();
  }

  /**
   * Retrieves the default value of the 'codec' value.
   * <p>
   * Equivalent to {@link CapisOptions#getCodecDefault()}.
   *
   * @return the default value of the 'codec' value. Never {@code null}.
   */
  public static CapiCodecType getCodecDefault()
  {
    return CapisOptions.getCodecDefault();
  }

  /**
   * Retrieves the default value of the 'cipValue' value.
   * <p>
   * Equivalent to {@link CapisOptions#getCipValueDefault()}.
   *
   * @return the default value of the 'cipValue' value. Never {@code null}.
   */
  public static CapiCipValue getCipValueDefault()
  {
    return CapisOptions.getCipValueDefault();
  }

  private final PbDefaultable<PbIntUnsigned> channels;

  private final PbDefaultable<CapiCodecType> codec;

  private final PbDefaultable<CapiCipValue> cipValue;

  private final PbStore unknownOptions;

  /**
   * Lazily cached hash code, where 0 means "not computed yet". If the real hash happens to be 0 it
   * is recomputed on every call. Racing threads can only write the same value, because every field
   * it depends on is final.
   */
  private int hash;

  private XcapiControllerOptions( final Builder builder )
  {
    // The builder's fields are copied by reference. Later changes to the builder do not affect
    // this instance, because the setters replace the field rather than mutate the object held in
    // it.
    PbArguments.checkNotNull( builder, "builder" );

    channels = builder.channels;
    codec = builder.codec;
    cipValue = builder.cipValue;
    unknownOptions = builder.unknownOptions;
  }

  /**
   * Retrieves the count of channels.
   * <p>
   * May be defaultable.
   * <p>
   * The default value is equal to the default value of the channels value defined by the {@link CapisOptions}. Call {@link #getChannelsDefault()} to query this default value.
   *
   * @return the count of channels. If default the default value is returned by {@link #getChannelsDefault()}. Otherwise never {@code null}.
   */
  public PbDefaultable<PbIntUnsigned> getChannels()
  {
    return channels;
  }

  /**
   * Retrieves the codec of used by this domain.
   * <p>
   * May be defaultable.
   * <p>
   * Call {@link #getCodecDefault()} to query the default value.
   *
   * @return the codec of used by this domain. If default the default value is returned by {@link #getCodecDefault()}. Otherwise never {@code null}.
   */
  public PbDefaultable<CapiCodecType> getCodec()
  {
    return codec;
  }

  /**
   * Retrieves this determines whether and how CIP is supported.
   * <p>
   * May be defaultable.
   * <p>
   * The default value is equal to the default value of the CIP value defined by the {@link CapisOptions}. Call {@link #getCipValueDefault()} to query this default value.
   *
   * @return this determines whether and how CIP is supported. If default the default value is returned by {@link #getCipValueDefault()}. Otherwise never {@code null}.
   */
  public PbDefaultable<CapiCipValue> getCipValue()
  {
    return cipValue;
  }

  /**
   * Retrieves additional {@link XcapiControllerOptions} config that are unknown to ANFE.
   * <p>
   * These settings are never used by ANFE but are added to the configuration of the generated CAPIS domain.
   *
   * @return additional {@link XcapiControllerOptions} config that are unknown to ANFE. Never {@code null}.
   */
  public PbStore getUnknownOptions()
  {
    return unknownOptions;
  }

  /**
   * Stores the {@link XcapiControllerOptions} config the specified {@link Store}.
   *
   * @param includeDefaults Defines whether default values are explicitely stored into the created {@link Store}. If {@code false} default values will be removed from the {@link Store}.
   *
   * @return the created {@link Store}. Never {@code null}.
   */
  public PbStore store( final boolean includeDefaults )
  {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // A value is written when it was set explicitly, or when defaults are requested. With
    // includeDefaults false, defaulted values are absent from the result, so restore() brings them
    // back as defaults rather than as explicit values.
    if ( !channels.isDefault() || includeDefaults )
    {
      // Store holds channels as an int, and restore() reads it back through Count.fromInt. Both
      // sides must keep using the same int representation.
      storeBuilder.setValueInt( Values.CHANNELS.getAddress(), channels.orDefault( getChannelsDefault() ).intValue() );
    }

    if ( !codec.isDefault() || includeDefaults )
    {
      storeBuilder.setValue( Values.CODEC.getAddress(), codec.orDefault( getCodecDefault() ) );
    }

    if ( !cipValue.isDefault() || includeDefaults )
    {
      storeBuilder.setValue( Values.CIP_VALUE.getAddress(), cipValue.orDefault( getCipValueDefault() ) );
    }

    // Unknown options are merged after the known values. When this instance came from restore(),
    // the known addresses were already deleted from unknownOptions, so the merge adds only foreign
    // entries.
    storeBuilder.merge( unknownOptions, true );

    return storeBuilder.build();
  }

  /**
   * Creates a new builder.
   * <p>
   * The returned builder is initialized with the values of {@code this} instance.
   *
   * @return the new builder initialized with the values of {@code this} instance.
   */
  public Builder newBuilder()
  {
    return Builder.copyOf( this );
  }

  @Override
  public int hashCode()
  {
    // The field is read once into a local so that the check and the return use the same value even
    // if another thread writes hash meanwhile.
    int h = hash;

    if ( h == 0 )
    {
      final int prime = 31;
      h = 1;

      h = prime * h + channels.hashCode();
      h = prime * h + codec.hashCode();
      h = prime * h + cipValue.hashCode();
      h = prime * h + unknownOptions.hashCode();

      hash = h;

    }
    return h;
  }

  @Override
  public boolean equals( final Object obj )
  {
    if ( this == obj )
    {
      return true;
    }
    if ( !( obj instanceof XcapiControllerOptions ) )
    {
      return false;
    }

    final XcapiControllerOptions other = (XcapiControllerOptions) obj;

    // The cached hashes are used as a shortcut only when both sides have already computed theirs.
    // Otherwise the method falls through to comparing fields, so the answer never depends on
    // whether hashCode() was called first.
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

    if ( !channels.equals( other.channels ) )
    {
      return false;
    }

    if ( !codec.equals( other.codec ) )
    {
      return false;
    }

    if ( !cipValue.equals( other.cipValue ) )
    {
      return false;
    }

    if ( !unknownOptions.equals( other.unknownOptions ) )
    {
      return false;
    }

    return true;
  }

  @Override
  public String toString()
  {
    // Uses store(false), so defaulted values do not appear. Two instances with the same text can
    // still differ, because one may hold an explicit value equal to the default while the other
    // holds the default state.
    return store( false ).toString();
  }

  /**
   * This enum defines the possible store values of the {@link XcapiControllerOptions}.
   */
  private enum Values implements PbStoreField
  {

    CHANNELS( "channels" ),

    CODEC( "codec" ),

    CIP_VALUE( "cipValue" );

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
   * This enum defines the possible store containers of the {@link XcapiControllerOptions}.
   */
  private enum Stores implements PbStoreField
  {
    /**
     * Holds no constants at present, so the delStore loop in restore() does nothing. A constant
     * added here has its container removed from the unknown options on restore.
     */
    ;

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
   * Mutable builder class for creating an immutable {@link XcapiControllerOptions} instance.
   */
  @SuppressWarnings( "QuickBuild" )
  public static final class Builder
  {

    /**
     * Creates a new builder.
     * <p>
     * The values of the returned builder is initialized with an appropriate default value (i.e. {@code Defaultable.getDefault()}).
     *
     * @return the created builder instance. Never {@code null}.
     */
    public static Builder newInstance()
    {
      return new Builder();
    }

    /**
     * Creates a new builder.
     * <p>
     * The values of the returned builder is initialized with the values of the specified {@link XcapiControllerOptions}.
     *
     * @param source the {@link XcapiControllerOptions} initializing the created buildder. May not be {@code null}.
     *
     * @return the created builder instance. Never {@code null}.
     */
    public static Builder copyOf( final XcapiControllerOptions source )
    {
      return new Builder( source );
    }

    /**
     * Creates a new builder.
     * <p>
     * The values of the returned builder is initialized with the restored values of the specified {@link Store}.
     *
     * @param store the {@link Store} holding the values initializing the created builder
     *
     * @return the created builder instance. Never {@code null}.
     *
     * @throws NullPointerException if {@code store} is {@code null}
     */
    public static Builder restore( final PbStore store )
    {
      PbArguments.checkNotNull( store, "store" );

      final Builder builder = newInstance();

      // Starts from a full copy of the input; the known addresses are then deleted from it.
      // Whatever remains becomes unknownOptions and is written back by store().
      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

      //noinspection deprecation
      for ( PbStoreField field : Values.values() )
      {
        unknownOptionsBuilder.delValue( field.getAddress() );
      }

      //noinspection deprecation
      for ( PbStoreField field : Stores.values() )
      {
        unknownOptionsBuilder.delStore( field.getAddress() );
      }

      // A value that Count.fromInt does not accept leaves channels in its default state. Its
      // address has already been deleted from the unknown options, so the stored value is not kept
      // anywhere.
      final PbOptional<PbIntUnsigned> channels = PbIntUnsigned.fromInt( store.getValueInt( Values.CHANNELS.getAddress() ) );
      if ( channels.isPresent() )
      {
        builder.setChannels( channels.get() );
      }

      // Same pattern as channels: a codec string that does not parse leaves the default in place.
      final PbOptional<CapiCodecType> codec = CapiCodecType.fromString( store.getValue( Values.CODEC.getAddress() ) );
      if ( codec.isPresent() )
      {
        builder.setCodec( codec.get() );
      }

      // Same pattern as channels: a cipValue string that does not parse leaves the default in
      // place.
      final PbOptional<CapiCipValue> cipValue = CapiCipValue.fromString( store.getValue( Values.CIP_VALUE.getAddress() ) );
      if ( cipValue.isPresent() )
      {
        builder.setCipValue( cipValue.get() );
      }

      builder.setUnknownOptions( unknownOptionsBuilder.build() );

      return builder;
    }

    /**
     * Builder fields start in the default state. This is what makes newInstance() and
     * DEFAULT_INSTANCE equivalent.
     */
    private PbDefaultable<PbIntUnsigned> channels = PbDefaultable.getDefault();

    private PbDefaultable<CapiCodecType> codec = PbDefaultable.getDefault();

    private PbDefaultable<CapiCipValue> cipValue = PbDefaultable.getDefault();

    private PbStore unknownOptions = PbStore.getEmptyInstance();

    private Builder()
    {
    }

    /**
     * Shares the source's field objects, which is fine because they are only ever replaced, never
     * mutated.
     */
    private Builder( final XcapiControllerOptions source )
    {
      PbArguments.checkNotNull( source, "source" );

      channels = source.channels;
      codec = source.codec;
      cipValue = source.cipValue;
      unknownOptions = source.unknownOptions;
    }

    /**
     * Retrieves the count of channels.
     * <p>
     * May be defaultable.
     * <p>
     * The default value is equal to the default value of the channels value defined by the {@link CapisOptions}. Call {@link XcapiControllerOptions#getChannelsDefault()} to query this default value.
     *
     * @return the count of channels. If default the default value is returned by {@link XcapiControllerOptions#getChannelsDefault()}. Otherwise never {@code null}.
     */
    public PbDefaultable<PbIntUnsigned> getChannels()
    {
      return channels;
    }

    /**
     * Sets the count of channels.
     * <p>
     * May be defaultable.
     * <p>
     * The default value is equal to the default value of the channels value defined by the {@link CapisOptions}. Call {@link XcapiControllerOptions#getChannelsDefault()} to query this default value.
     *
     * @param channels Defines the count of channels. May not be {@code null}.
     *
     * @return this builder initialized with the specified channels.
     *
     * @throws NullPointerException if {@code channels} is {@code null}
     */
    public Builder setChannels( final PbDefaultable<PbIntUnsigned> channels )
    {
      PbArguments.checkNotNull( channels, "channels" );

      this.channels = channels;
      return this;
    }

    /**
     * Sets the count of channels.
     * <p>
     * The default value is equal to the default value of the channels value defined by the {@link CapisOptions}. Call {@link XcapiControllerOptions#getChannelsDefault()} to query this default value.
     *
     * @param channels Defines the count of channels. May not be {@code null}.
     *
     * @return this builder initialized with the specified channels.
     *
     * @throws NullPointerException if {@code channels} is {@code null}
     */
    public Builder setChannels( final PbIntUnsigned channels )
    {
      // Defaultable.of marks the value as explicit, so store(false) writes it even when it equals
      // getChannelsDefault().
      return setChannels( PbDefaultable.of( channels ) );
    }

    /**
     * Wrapper of {@link #setChannels(Count)} for the case that the value is retrieved from an int algorithm.
     * <p>
     * This method converts {@code channels} into a {@link Count} instance by {@link Count#valueOf(int)} and calls {@link #setChannels(Count)}.
     *
     * @param channels Defines the count of channels. May not be negative.
     *
     * @return this builder initialized with the specified channels.
     */
    public Builder setChannels( final int channels )
    {
      // Count.valueOf does the int conversion; this method adds no range check of its own.
      return setChannels( PbIntUnsigned.valueOf( channels ) );
    }

    /**
     * Retrieves the codec of used by this domain.
     * <p>
     * May be defaultable.
     * <p>
     * Call {@link XcapiControllerOptions#getCodecDefault()} to query the default value.
     *
     * @return the codec of used by this domain. If default the default value is returned by {@link XcapiControllerOptions#getCodecDefault()}. Otherwise never {@code null}.
     */
    public PbDefaultable<CapiCodecType> getCodec()
    {
      return codec;
    }

    /**
     * Sets the codec of used by this domain.
     * <p>
     * May be defaultable.
     * <p>
     * Call {@link XcapiControllerOptions#getCodecDefault()} to query the default value.
     */
    public Builder setCodec( final PbDefaultable<CapiCodecType> codec )
    {
      PbArguments.checkNotNull( codec, "codec" );

      this.codec = codec;
      return this;
    }

    /**
     * Sets the codec used by the CAPIS domain.
     * <p>
     * Call {@link XcapiControllerOptions#getCodecDefault()} to query the default value.
     *
     * @param codec Defines the codec used by the CAPIS domain. May not be {@code null}.
     *
     * @return this builder initialized with the specified codec.
     *
     * @throws NullPointerException if {@code codec} is {@code null}
     */
    public Builder setCodec( final CapiCodecType codec )
    {
      // Marks the codec as explicit, so it is stored even when it equals the default.
      return setCodec( PbDefaultable.of( codec ) );
    }

    /**
     * Retrieves this determines whether and how CIP is supported.
     * <p>
     * May be defaultable.
     * <p>
     * The default value is equal to the default value of the CIP value defined by the {@link CapisOptions}. Call {@link XcapiControllerOptions#getCipValueDefault()} to query this default value.
     *
     * @return this determines whether and how CIP is supported. If default the default value is returned by {@link XcapiControllerOptions#getCipValueDefault()}. Otherwise never {@code null}.
     */
    public PbDefaultable<CapiCipValue> getCipValue()
    {
      return cipValue;
    }

    /**
     * Sets this determines whether and how CIP is supported.
     * <p>
     * May be defaultable.
     * <p>
     * The default value is equal to the default value of the CIP value defined by the {@link CapisOptions}. Call {@link XcapiControllerOptions#getCipValueDefault()} to query this default value.
     *
     * @param cipValue Defines whether and how CIP is supported. May not be {@code null}.
     *
     * @return this builder initialized with the specified {@code cipValue}.
     *
     * @throws NullPointerException if {@code cipValue} is {@code null}
     */
    public Builder setCipValue( final PbDefaultable<CapiCipValue> cipValue )
    {
      PbArguments.checkNotNull( cipValue, "cipValue" );

      this.cipValue = cipValue;
      return this;
    }

    /**
     * Sets this determines whether and how CIP is supported.
     * <p>
     * The default value is equal to the default value of the CIP value defined by the {@link CapisOptions}. Call {@link XcapiControllerOptions#getCipValueDefault()} to query this default value.
     *
     * @param cipValue Defines whether and how CIP is supported. May not be {@code null}.
     *
     * @return this builder initialized with the specified {@code cipValue}.
     *
     * @throws NullPointerException if {@code cipValue} is {@code null}
     */
    public Builder setCipValue( final CapiCipValue cipValue )
    {
      // Marks the CIP value as explicit, so it is stored even when it equals the default.
      return setCipValue( PbDefaultable.of( cipValue ) );
    }

    /**
     * Retrieves additional {@link XcapiControllerOptions} config that are unknown to ANFE.
     * <p>
     * These settings are never used by ANFE but are added to the configuration of the generated CAPIS domain.
     *
     * @return additional {@link XcapiControllerOptions} config that are unknown to ANFE. Never {@code null}.
     */
    public PbStore getUnknownOptions()
    {
      return unknownOptions;
    }

    /**
     * Sets additional {@link XcapiControllerOptions} config that are unknown to ANFE.
     * <p>
     * These settings are never used by ANFE but are added to the configuration of the generated CAPIS domain.
     *
     * @param unknownOptions Additional {@link XcapiControllerOptions} config that are unknown to ANFE. May not be {@code null}.
     *
     * @return this builder initialized with the specified {@code unknownOptions}.
     *
     * @throws NullPointerException if {@code unknownOptions} is {@code null}
     */
    public Builder setUnknownOptions( final PbStore unknownOptions )
    {
      PbArguments.checkNotNull( unknownOptions, "unknownOptions" );

      this.unknownOptions = unknownOptions;
      return this;
    }

    /**
     * Builds an immutable {@link XcapiControllerOptions} instance initialized with this builder.
     *
     * @return the created immutable {@link XcapiControllerOptions} instance.
     */
    public XcapiControllerOptions build()
    {
      return new XcapiControllerOptions( this );
    }

    /**
     * Stores the {@link XcapiControllerOptions} config the specified {@link Store}.
     *
     * @param includeDefaults Defines whether default values are explicitely stored into the created {@link Store}. If {@code false} default values will be removed from the {@link Store}.
     *
     * @return the created {@link Store}. Never {@code null}.
     */
    public PbStore store( final boolean includeDefaults )
    {
      // Builds a temporary instance on every call.
      return build().store( includeDefaults );
    }

    /**
     * Computes the hash of the {@link XcapiControllerOptions} represented by this builder.
     *
     * @return the hash of the {@link XcapiControllerOptions} represented by this builder. This method is equivalent to {@code build().hashCode()}.
     */
    @Override
    public int hashCode()
    {
      // Builds a new instance on every call and depends on the builder's current state. A builder
      // used as a hash key and then modified will no longer be found.
      return build().hashCode();
    }

    /**
     * Checks whether the {@link XcapiControllerOptions} of this builder and {@code obj} would be equal.
     *
     * @param obj the builder to check for equality. May be {@code null}.
     *
     * @return {@code true} if the {@link XcapiControllerOptions} of this builder and {@code obj} would be equal (i.e. {@code build().equals(obj.build())}); {@code false} otherwise.
     */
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

      final Builder other = (Builder) obj;

      // Equality is defined by the built instances, so it changes whenever either builder is
      // modified.
      return build().equals( other.build() );
    }

    /**
     * Retrieves a string representation of the {@link XcapiControllerOptions} represented by this builder.
     *
     * @return a string representation of the {@link XcapiControllerOptions} represented by this builder. This method is equivalent to {@code build().toString()}.
     */
    @Override
    public String toString()
    {
      return build().toString();
    }
  }
}
