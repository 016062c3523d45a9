package de.galberex.xzwo.telcapis;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable options with one known field plus a store of unrecognised options, which are kept so
 * that a restore followed by a store passes them through unchanged.
 */
public final class TelcapisOptions
{
  /**
   * Returns the default instance of {@link TelcapisOptions}.
   */
  public static TelcapisOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores a store to an instance of {@link TelcapisOptions}.
   * This is shortcut for {@code Builder.restore(store).build()}.
   */
  public static TelcapisOptions restore(PbStore store)
  {
    return Builder.restore(store).build();
  } 

  private TelcapisOptions(Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");

    this.baseCapisStackName = builder.baseCapisStackName;
    this.unknownOptions = builder.unknownOptions;
  } 

  /**
   * Returns the optional name of the CAPIS stack used as base.
   * The default value is empty.
   */
  public PbOptional<CsObjectRecordName> getBaseCapisStackName()
  {
    return this.baseCapisStackName;
  }

  /**
   * Returns a store containing all unknown options.
   * The default value is empty.
   */
  public PbStore getUnknownOptions()
  {
    return this.unknownOptions;
  }

  /**
   * Returns a store containing the values of this instance of {@link TelcapisOptions}.
   * @param all Indicates whether all values or only values which are not equals to the default value
   *            are should be returned.
   */
  public PbStore store(boolean all)
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (this.baseCapisStackName.isPresent() == true)
    {
      storeBuilder.setValue(Values.BASE_CAPIS_STACK_NAME.getAddress(), this.baseCapisStackName.get());
    }

    // The unknown options are merged in after the known value; with the true flag they presumably
    // win on a clashing key, but restore removes known keys from them, so no clash comes from a
    // restore.
    storeBuilder.merge(this.unknownOptions, true);
    return storeBuilder.build();
  }

  /**
   * Returns an instance of {@link Builder} which is copy of this instance of {@link TelcapisOptions}.
   */
  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override public int hashCode()
  {
    int h = this.hash;
    
    if (h == 0)
    {
      // Same lazy hash cache as in equals: 0 means not yet computed.
      final int prime = 31;
      h = 1;
      h = prime*h + this.baseCapisStackName.hashCode();
      // Unknown options are part of equality, so two instances with the same base name but
      // different extra keys are not equal.
      h = prime*h + this.unknownOptions.hashCode();
      
      this.hash = h;
    }
    
    return h;
  }

  @Override public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if ((obj instanceof TelcapisOptions) == false)
    {
      return false;
    }
    
    final TelcapisOptions other = (TelcapisOptions)obj;
    if ((this.hash != 0) &&
        (other.hash != 0))
    {
      if (this.hash != other.hash)
      {
        return false;
      }
    }
    
    if (this.baseCapisStackName.equals(other.baseCapisStackName) == false)
    {
      return false;
    }

    if (this.unknownOptions.equals(other.unknownOptions) == false)
    {
      return false;
    }

    return true;
  }

  @Override public String toString()
  {
    return this.store(false).toString();
  }

  private static final TelcapisOptions DEFAULT_INSTANCE = new TelcapisOptions(Builder.newInstance());

  private final PbOptional<CsObjectRecordName> baseCapisStackName;
  private final PbStore unknownOptions;
  
  private int hash;
  
  private enum Values implements PbStoreField
  {
    BASE_CAPIS_STACK_NAME("baseCapisStackName");

    private Values(String address)
    {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override public PbStoreAddress getAddress()
    {
      return this.address;
    }

    private final PbStoreAddress address;
  };



  /**
   * Has no constants yet; it lists nested store addresses to be left out of the unknown options,
   * and an entry is needed as soon as a nested store field is added.
   */
  private enum Stores implements PbStoreField
  {
    ;

    private Stores(String address)
    {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override public PbStoreAddress getAddress()
    {
      return this.address;
    }

    private final PbStoreAddress address;
  };



  public final static class Builder
  {
    /**
     * Returns an instance of {@link Builder}.
     */
    public static Builder newInstance()
    {
      return new Builder();
    }

    /**
     * Returns an instance of {@link Builder} which is a copy of the given instance of {@link TelcapisOptions}.
     */
    public static Builder copyOf(TelcapisOptions source)
    {
      return new Builder(source);
    }

    /**
     * Restores a store to an instance of {@link Builder}.
     */
    public static Builder restore(PbStore store)
    {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      // The unknown options are copied from the full store before the known fields are parsed;
      // every key not listed in Values or Stores ends up in them.
      PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      for (PbStoreField field : Values.values())
      {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      for (PbStoreField field : Stores.values())
      {
        unknownOptionsBuilder.delStore(field.getAddress());
      }

      PbOptional<CsObjectRecordName> baseCapisStackName =
        CsObjectRecordName.fromString(store.getValue(Values.BASE_CAPIS_STACK_NAME.getAddress()));
      if (baseCapisStackName.isPresent() == true)
      {
        builder.setBaseCapisStackName(baseCapisStackName);
      }

      builder.setUnknownOptions(unknownOptionsBuilder.build());
      return builder;
    }


    private Builder()
    {
      super();

      this.baseCapisStackName = PbOptional.empty();
      // The default is the empty store, so the default instance stores as an empty store.
      this.unknownOptions = PbStore.getEmptyInstance();
    }

    private Builder(TelcapisOptions source)
    {
      PbArguments.checkNotNull(source, "source");

      this.baseCapisStackName = source.baseCapisStackName;
      this.unknownOptions = source.unknownOptions;
    }

    /**
     * Returns the optional name of the CAPIS stack used as base.
     * Default is empty.
     */
    public PbOptional<CsObjectRecordName> getBaseCapisStackName()
    {
      return this.baseCapisStackName;
    }

    /**
     * Sets the optional name of the CAPIS stack used as base.
     * Pass empty for setting the default.
     */
    public Builder setBaseCapisStackName(PbOptional<CsObjectRecordName> baseCapisStackName)
    {
      PbArguments.checkNotNull(baseCapisStackName, "baseCapisStackName");

      this.baseCapisStackName = baseCapisStackName;
      return this;
    }

    /**
     * Sets the name of the CAPIS stack used as base.
     */
    public Builder setBaseCapisStackName(CsObjectRecordName baseCapisStackName)
    {
      return this.setBaseCapisStackName(PbOptional.of(baseCapisStackName));
    }

    /**
     * Sets the name of the CAPIS stack used as base.
     */
    public Builder setBaseCapisStackName(String baseCapisStackName)
    {
      // Conversion and validation of the string are left to CsObjectRecordName.newInstance.
      return this.setBaseCapisStackName(CsObjectRecordName.newInstance(baseCapisStackName));
    }

    /**
     * Returns a store containing all unknown options.
     */
    public PbStore getUnknownOptions()
    {
      return this.unknownOptions;
    }

    /**
     * Sets a store containing all unknown options.
     */
    public Builder setUnknownOptions(PbStore unknownOptions)
    {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");

      this.unknownOptions = unknownOptions;
      return this;
    }

    /**
     * Builds an instance of {@link TelcapisOptions}.
     * Does not change the internal state of this instance of {@link Builder}.
     */
    public TelcapisOptions build()
    {
      return new TelcapisOptions(this);
    }

    /**
     * Returns a store containing the values of this instance of {@link Builder}.
     * Does not change the internal state of this instance of {@link Builder}.
     * @param all Indicates whether all values or only values which are not equal to the default value
     *            should be returned.
     */
    public PbStore store(boolean all)
    {
      return this.build().store(all);
    }

    @Override public int hashCode()
    {
      return this.build().hashCode();
    }

    @Override public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }

      if (obj instanceof Builder == false)
      {
        return false;
      }

      final Builder other = (Builder)obj;
      return this.build().equals(other.build());
    }

    @Override public String toString()
    {
      return this.build().toString();
    }

    private PbOptional<CsObjectRecordName> baseCapisStackName;
    private PbStore unknownOptions;
  };
}
