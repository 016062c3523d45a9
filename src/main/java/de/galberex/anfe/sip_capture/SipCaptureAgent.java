/*
 * Holds an immutable agent record (record name, comment, enabled flag, options and metadata) and
 * converts it to and from a PbStore. The Builder starts from defaults, from a copy of an existing
 * agent, or from a store read by restore, and build hands its fields to the private constructor.
 * store writes scalar fields under the Values addresses and nested records under the Stores
 * addresses, and restore reads those same addresses back. hashCode is computed lazily and cached,
 * and equals uses both cached hashes to reject unequal objects early.
 */
package de.galberex.anfe.sip_capture;

import com.google.common.primitives.Booleans;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public class SipCaptureAgent
{
  private final CsObjectRecordName name;
  private final String comment;
  private final boolean enabled;
  private final SipCaptureOptions config;
  private final SipCaptureAgentAnynodefeMetaData metaData;

  /**
   * Cached hash, where 0 means not yet computed; because every field is final, a concurrent
   * recomputation yields the same value, and a hash that really works out to 0 is simply
   * recomputed on each call.
   */
  private int hash;

  public static SipCaptureAgent restore(final PbStore store) throws PbRestorationException
  {
    return Builder.restore(store).build();
  }

  /**
   * Private, so Builder.build is the only way to create an instance; the fields are copied here,
   * which means later changes to the builder leave this agent unchanged.
   */
  private SipCaptureAgent(final Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");

    this.name = builder.name;
    this.comment = builder.comment;
    this.enabled = builder.enabled;
    this.config = builder.config;
    this.metaData = builder.metaData;
  }

  public CsObjectRecordName getName()
  {
    return this.name;
  }

  public String getComment()
  {
    return this.comment;
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public SipCaptureOptions getConfig()
  {
    return this.config;
  }

  public SipCaptureAgentAnynodefeMetaData getMetaData()
  {
    return this.metaData;
  }

  public PbStore store(final PbStoreOptions storeOptions)
  {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setValue(Values.NAME.getAddress(), this.name.toString());
    storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);
    storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled);
    storeBuilder.setStore(Stores.CONFIG.getAddress(), this.config.store(storeOptions));
    // The metadata store takes only the two flags it needs, where the options store receives the
    // whole PbStoreOptions.
    storeBuilder.setStore(Stores.META_DATA.getAddress(), this.metaData.store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData()));

    return storeBuilder.build();
  }

  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    int hash = this.hash;

    // Uses the standard 31-multiplier combination; the local copy means the cache field is read
    // once and written once.
    if (hash == 0)
    {
      final int prime = 31;
      hash = 1;
      hash = prime * hash + this.name.hashCode();
      hash = prime * hash + this.comment.hashCode();
      hash = prime * hash + Booleans.hashCode(this.enabled);
      hash = prime * hash + this.config.hashCode();
      hash = prime * hash + this.metaData.hashCode();

      this.hash = hash;
    }

    return hash;
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if (!(obj instanceof SipCaptureAgent))
    {
      return false;
    }

    final SipCaptureAgent other = (SipCaptureAgent) obj;
    // Equal objects must have equal hashes, so two differing cached hashes prove inequality; the
    // shortcut applies only when both sides have already computed theirs.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
    {
      return false;
    }

    if (!this.name.equals(other.name))
    {
      return false;
    }

    if (!this.comment.equals(other.comment))
    {
      return false;
    }

    if (this.enabled != other.enabled)
    {
      return false;
    }

    if (!this.config.equals(other.config))
    {
      return false;
    }

    if (!this.metaData.equals(other.metaData))
    {
      return false;
    }

    return true;
  }

  @Override
  public String toString()
  {
    // Renders the same tree that store produces, with TO_STRING_INSTANCE controlling which values
    // appear.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  public final static class Builder
  {
    public static Builder newInstance(final CsObjectRecordName name)
    {
      return new Builder(name);
    }

    public static Builder copyOf(final SipCaptureAgent source)
    {
      return new Builder(source);
    }

    /**
     * Name is the only required address; every other field keeps its builder default when absent.
     * For example, a store holding just "name" restores with comment "", enabled true, and the
     * default options and metadata. Nested restores may throw their own PbRestorationException.
     */
    public static Builder restore(final PbStore store) throws PbRestorationException
    {
      PbArguments.checkNotNull(store, "store");

      final PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(store.getValue(Values.NAME.getAddress()));
      // An absent name, or one fromString cannot turn into a record name, fails restoration with a
      // missing-address error for NAME.
      if (!name.isPresent())
      {
        throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
      }
      final Builder builder = newInstance(name.get());

      final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
      if (comment.isPresent())
      {
        builder.setComment(comment.get());
      }

      final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
      if (enabled.isPresent())
      {
        builder.setEnabled(enabled.get());
      }

      final PbOptional<PbStore> configStore = store.getStore(Stores.CONFIG.getAddress());
      if (configStore.isPresent())
      {
        builder.setConfig(SipCaptureOptions.restore(configStore.get()));
      }

      final PbOptional<PbStore> metaDataStore = store.getStore(Stores.META_DATA.getAddress());
      if (metaDataStore.isPresent())
      {
        builder.setMetaData(SipCaptureAgentAnynodefeMetaData.restore(metaDataStore.get()));
      }

      return builder;
    }

    private CsObjectRecordName name;
    /**
     * These defaults are what newInstance and restore start from, so they define the result for
     * any field that is not set or not stored.
     */
    private String comment = "";
    private boolean enabled = true;
    private SipCaptureOptions config = SipCaptureOptions.getDefaultInstance();
    private SipCaptureAgentAnynodefeMetaData metaData = SipCaptureAgentAnynodefeMetaData.getDefaultInstance();

    private Builder(final CsObjectRecordName name)
    {
      this.name = name;
    }

    /**
     * Copies references only, so config and metaData are shared with the source agent rather than
     * duplicated.
     */
    private Builder(final SipCaptureAgent source)
    {
      PbArguments.checkNotNull(source, "source");

      this.name = source.name;
      this.comment = source.comment;
      this.enabled = source.enabled;
      this.config = source.config;
      this.metaData = source.metaData;
    }

    public CsObjectRecordName getName()
    {
      return this.name;
    }

    public Builder setName(final CsObjectRecordName name)
    {
      PbArguments.checkNotNull(name, "name");

      this.name = name;

      return this;
    }

    public String getComment()
    {
      return this.comment;
    }

    public Builder setComment(final String comment)
    {
      PbArguments.checkNotNull(comment, "comment");

      this.comment = comment;

      return this;
    }

    public boolean isEnabled()
    {
      return this.enabled;
    }

    public Builder setEnabled(final boolean enabled)
    {
      PbArguments.checkNotNull(enabled, "enabled");

      this.enabled = enabled;

      return this;
    }

    public SipCaptureOptions getConfig()
    {
      return this.config;
    }

    public Builder setConfig(final SipCaptureOptions config)
    {
      PbArguments.checkNotNull(config, "config");

      this.config = config;

      return this;
    }

    public SipCaptureAgentAnynodefeMetaData getMetaData()
    {
      return this.metaData;
    }

    public Builder setMetaData(final SipCaptureAgentAnynodefeMetaData metaData)
    {
      PbArguments.checkNotNull(metaData, "metaData");

      this.metaData = metaData;

      return this;
    }

    /**
     * Each call creates a new agent from the current builder state; the same builder can be
     * changed and built again.
     */
    public SipCaptureAgent build()
    {
      return new SipCaptureAgent(this);
    }

    /**
     * Builds a temporary agent so that builders serialize exactly as the agent they would produce.
     */
    public PbStore store(final PbStoreOptions storeOptions)
    {
      return build().store(storeOptions);
    }

    @Override
    public int hashCode()
    {
      // hashCode, equals and toString all delegate to a freshly built agent, so two builders are
      // equal exactly when their built agents are equal; each call builds again, and the resulting
      // cached hash is not kept.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
      if (this == obj)
      {
        return true;
      }

      if (!(obj instanceof Builder))
      {
        return false;
      }

      final Builder other = (Builder) obj;

      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }
  }

  /**
   * Addresses for the scalar fields; the address strings are the keys stored in persisted
   * PbStores, so renaming one stops restore from finding values written earlier.
   */
  private enum Values implements PbStoreField
  {
    NAME("name"),
    COMMENT("comment"),
    ENABLED("enabled");

    private final PbStoreAddress address;

    private Values(final String address)
    {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return this.address;
    }
  }

  /**
   * Addresses for the nested sub-stores, written with setStore and read back with getStore rather
   * than as plain values.
   */
  private enum Stores implements PbStoreField
  {
    CONFIG("config"),
    META_DATA("metaData");

    private final PbStoreAddress address;

    private Stores(final String address)
    {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return this.address;
    }
  }
}
