package de.galberex.xzwo.telcapic.map;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable value holding two optional rewrite domain names; instances are built only through
 * Builder and compare by value.
 */
public final class TelcapicMapAddress
{
  /**
   * Returns the default instance of {@link TelcapicMapAddress}.
   */
  public static TelcapicMapAddress getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores a store to an instance of {@link TelcapicMapAddress}.
   * This is shortcut for {@code Builder.restore(store).build()}.
   */
  public static TelcapicMapAddress restore(PbStore store)
  {
    return Builder.restore(store).build();
  } 

  /**
   * Returns an empty store or a store containing the unknown arguments in {@code store}.
   * A store is considered as unknown if the containing key is not part of
   * the store resulting from storing an instance of {@link TelcapicMapAddress}.
   */
  public static PbStore restoreUnknownOptions(PbStore store)
  {
    // Starts from a copy of the given store and removes every known field address, so whatever
    // remains is what this class does not recognise.
    PbArguments.checkNotNull(store, "store");

    PbStore.Builder unknownOptionsBuilder = store.newBuilder();
    // Only Values is scanned because this class stores no nested stores; a new field has to be
    // added to Values to stop counting as unknown here.
    for (PbStoreField field : Values.values())
    {
      unknownOptionsBuilder.delValue(field.getAddress());
    }

    return unknownOptionsBuilder.build();
  }

  /**
   * Copies the builder's fields, so later changes to the builder do not affect this instance.
   */
  private TelcapicMapAddress(Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");

    this.incomingRewriteDomainName = builder.incomingRewriteDomainName;
    this.outgoingRewriteDomainName = builder.outgoingRewriteDomainName;
  } 

  /**
   * Returns the optional name of the incoming rewrite domain.
   * The default value is empty.
   */
  public PbOptional<CsObjectRecordName> getIncomingRewriteDomainName()
  {
    return this.incomingRewriteDomainName;
  }
  
  /**
   * Returns the optional name of the outgoing rewrite domain.
   * The default value is empty.
   */
  public PbOptional<CsObjectRecordName> getOutgoingRewriteDomainName()
  {
    return this.outgoingRewriteDomainName;
  }
  
  /**
   * Returns a store containing the values of this instance of {@link TelcapicMapAddress}.
   * @param all Indicates whether all values or only values which are not equals to the default value
   *            are should be returned.
   */
  public PbStore store(boolean all)
  {
    // The all flag is not read: absent optionals are always left out, so the default instance
    // stores as an empty store whichever flag is passed.
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (this.incomingRewriteDomainName.isPresent() == true)
    {
      storeBuilder.setValue(Values.INCOMING_REWRITE_DOMAIN_NAME.getAddress(), this.incomingRewriteDomainName.get());
    }

    if (this.outgoingRewriteDomainName.isPresent() == true)
    {
      storeBuilder.setValue(Values.OUTGOING_REWRITE_DOMAIN_NAME.getAddress(), this.outgoingRewriteDomainName.get());
    }

    return storeBuilder.build();
  }

  /**
   * Returns an instance of {@link Builder} which is copy of this instance of {@link TelcapicMapAddress}.
   */
  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override public int hashCode()
  {
    // The hash is cached lazily, with 0 meaning "not yet computed"; a real hash of 0 is just
    // recomputed on each call, which costs time but gives the same result.
    int h = this.hash;
    
    if (h == 0)
    {
      final int prime = 31;
      h = 1;
      h = prime*h + this.incomingRewriteDomainName.hashCode();
      h = prime*h + this.outgoingRewriteDomainName.hashCode();
      
      // This unsynchronized write is benign because every thread computes the same value from
      // final fields.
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

    if ((obj instanceof TelcapicMapAddress) == false)
    {
      return false;
    }
    
    final TelcapicMapAddress other = (TelcapicMapAddress)obj;
    // Cached hashes are compared only when both sides already have one, as a quick reject; an
    // unset cache of 0 must not be taken as a real hash.
    if ((this.hash != 0) &&
        (other.hash != 0))
    {
      if (this.hash != other.hash)
      {
        return false;
      }
    }
    
    if (this.incomingRewriteDomainName.equals(other.incomingRewriteDomainName) == false)
    {
      return false;
    }

    if (this.outgoingRewriteDomainName.equals(other.outgoingRewriteDomainName) == false)
    {
      return false;
    }

    return true;
  }

  @Override public String toString()
  {
    // Prints only non-default values, so the default instance prints as an empty store.
    return this.store(false).toString();
  }

  /**
   * Declared after the other static members, but Builder.newInstance only sets instance fields, so
   * building it here during class initialization is fine.
   */
  private static final TelcapicMapAddress DEFAULT_INSTANCE = new TelcapicMapAddress(Builder.newInstance());

  private final PbOptional<CsObjectRecordName> incomingRewriteDomainName;
  private final PbOptional<CsObjectRecordName> outgoingRewriteDomainName;
  
  /**
   * Not final because hashCode fills it in lazily.
   */
  private int hash;
  
  /**
   * Each constant's address is the store key for one field; restore, store and
   * restoreUnknownOptions all go through these, so renaming a string changes the stored format.
   */
  private enum Values implements PbStoreField
  {
    INCOMING_REWRITE_DOMAIN_NAME("incomingRewriteDomainName"),
    OUTGOING_REWRITE_DOMAIN_NAME("outgoingRewriteDomainName");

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
     * Returns an instance of {@link Builder} which is a copy of the given instance of {@link TelcapicMapAddress}.
     */
    public static Builder copyOf(TelcapicMapAddress source)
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

      // A key that is missing or cannot be parsed comes back empty, and the builder then keeps its
      // empty default for that field.
      PbOptional<CsObjectRecordName> incomingRewriteDomainName =
        CsObjectRecordName.fromString(store.getValue(Values.INCOMING_REWRITE_DOMAIN_NAME.getAddress()));
      if (incomingRewriteDomainName.isPresent() == true)
      {
        builder.setIncomingRewriteDomainName(incomingRewriteDomainName);
      }

      PbOptional<CsObjectRecordName> outgoingRewriteDomainName =
        CsObjectRecordName.fromString(store.getValue(Values.OUTGOING_REWRITE_DOMAIN_NAME.getAddress()));
      if (outgoingRewriteDomainName.isPresent() == true)
      {
        builder.setOutgoingRewriteDomainName(outgoingRewriteDomainName);
      }

      return builder;
    }


    private Builder()
    {
      super();

      this.incomingRewriteDomainName = PbOptional.empty();
      this.outgoingRewriteDomainName = PbOptional.empty();
    }

    /**
     * Shares the source's optionals without copying them, which is fine because the target's
     * fields are final.
     */
    private Builder(TelcapicMapAddress source)
    {
      PbArguments.checkNotNull(source, "source");

      this.incomingRewriteDomainName = source.incomingRewriteDomainName;
      this.outgoingRewriteDomainName = source.outgoingRewriteDomainName;
    }

    /**
     * Returns the optional name of the incoming rewrite domain.
     * Default is empty.
     */
    public PbOptional<CsObjectRecordName> getIncomingRewriteDomainName()
    {
      return this.incomingRewriteDomainName;
    }

    /**
     * Sets the optional name of the incoming rewrite domain.
     * Pass empty for setting the default.
     */
    public Builder setIncomingRewriteDomainName(PbOptional<CsObjectRecordName> incomingRewriteDomainName)
    {
      PbArguments.checkNotNull(incomingRewriteDomainName, "incomingRewriteDomainName");

      this.incomingRewriteDomainName = incomingRewriteDomainName;
      return this;
    }

    /**
     * Sets the name of the incoming rewrite domain.
     */
    public Builder setIncomingRewriteDomainName(CsObjectRecordName incomingRewriteDomainName)
    {
      // Goes through the PbOptional overload so that the null check sits in one place.
      return this.setIncomingRewriteDomainName(PbOptional.of(incomingRewriteDomainName));
    }

    /**
     * Returns the optional name of the outgoing rewrite domain.
     * Default is empty.
     */
    public PbOptional<CsObjectRecordName> getOutgoingRewriteDomainName()
    {
      return this.outgoingRewriteDomainName;
    }

    /**
     * Sets the optional name of the outgoing rewrite domain.
     * Pass empty for setting the default.
     */
    public Builder setOutgoingRewriteDomainName(PbOptional<CsObjectRecordName> outgoingRewriteDomainName)
    {
      PbArguments.checkNotNull(outgoingRewriteDomainName, "outgoingRewriteDomainName");

      this.outgoingRewriteDomainName = outgoingRewriteDomainName;
      return this;
    }

    /**
     * Sets the name of the outgoing rewrite domain.
     */
    public Builder setOutgoingRewriteDomainName(CsObjectRecordName outgoingRewriteDomainName)
    {
      return this.setOutgoingRewriteDomainName(PbOptional.of(outgoingRewriteDomainName));
    }

    /**
     * Builds an instance of {@link TelcapicMapAddress}.
     * Does not change the internal state of this instance of {@link Builder}.
     */
    public TelcapicMapAddress build()
    {
      return new TelcapicMapAddress(this);
    }

    /**
     * Returns a store containing the values of this instance of {@link Builder}.
     * Does not change the internal state of this instance of {@link Builder}.
     * @param all Indicates whether all values or only values which are not equal to the default value
     *            should be returned.
     */
    public PbStore store(boolean all)
    {
      // Builds a temporary instance each time, so the builder and the instance always produce the
      // same store format.
      return this.build().store(all);
    }

    @Override public int hashCode()
    {
      // Delegates to a freshly built instance, so the builder's hash follows its current, mutable
      // state; a builder used as a hash key breaks once it is changed.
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

    private PbOptional<CsObjectRecordName> incomingRewriteDomainName;
    private PbOptional<CsObjectRecordName> outgoingRewriteDomainName;
  };
}
