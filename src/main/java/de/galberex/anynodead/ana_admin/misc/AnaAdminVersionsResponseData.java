/*
 * Holds an immutable set of six optional version records, one per component, and converts it to
 * and from a PbStore keyed by the addresses in Stores. Instances are made only through Builder:
 * newInstance or copyOf, then the setters, then build, which copies the builder's six fields into
 * the new object. Builder.restore reads each sub-store it finds back into a builder. Two folds
 * pick the lowest record: getLowestVersion needs all six and treats a record without a version as
 * lowest, while getLowestVersionWithoutEmptyIfPossible skips absent and versionless entries. The
 * hash code is computed on first use and cached, and equals uses it as an early mismatch check.
 */
package de.galberex.anynodead.ana_admin.misc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnaAdminVersionsResponseData
{
  /**
   * Maps each component to the sub-store address used by both store and Builder.restore, so
   * changing an address string stops restore from finding data stored under the old name.
   */
  private static enum Stores implements PbStoreField
  {
    ANYNODE("anynode"), ANYNODEAD("anynodead"), ANYNODEFE(
      "anynodefe"), ANYNODEMON("anynodemon"), ANYNODETR("anynodetr"), ANYNODEUCMA("anynodeucma");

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

  /**
   * Shared instance with all six components empty, as a fresh Builder produces; its store() adds
   * no sub-stores.
   */
  private static final AnaAdminVersionsResponseData DEFAULT_INSTANCE = new AnaAdminVersionsResponseData(
                                                                                                        Builder.newInstance());

  public static AnaAdminVersionsResponseData getDefaultInstance()
  {
    return AnaAdminVersionsResponseData.DEFAULT_INSTANCE;
  }

  /**
   * Inverse of store(): addresses missing from the store leave the matching component empty.
   */
  public static AnaAdminVersionsResponseData restore(final PbStore store)
  {
    return Builder.restore(store).build();
  }

  /**
   * Returns whichever of two records holds the smaller version, with a record lacking a version
   * counting as lower than any versioned one. If version1's version compares above version2's,
   * version2 is returned; on a tie version1 wins.
   */
  private static AnaAdminVersionsVersionRecord
    lowerVersion(final AnaAdminVersionsVersionRecord version1,
                 final AnaAdminVersionsVersionRecord version2)
  {
    // A versionless first argument returns at once, so in a fold the earliest versionless record
    // is kept.
    if(!version1.getVersion().isPresent())
    {
      return version1;
    }

    if(!version2.getVersion().isPresent())
    {
      return version2;
    }

    return version1.getVersion().get().compareTo(version2.getVersion().get()) > 0 ? version2
                                                                                 : version1;
  }

  /**
   * Like lowerVersion, but an absent or versionless side is dropped in favour of the other. A
   * versionless or empty result comes back only when neither side offers a versioned record; for
   * example, both absent gives empty.
   */
  private static PbOptional<AnaAdminVersionsVersionRecord> lowerVersionWithoutEmpty(PbOptional<AnaAdminVersionsVersionRecord> record1,
                                                                                    PbOptional<AnaAdminVersionsVersionRecord> record2)
  {
    if(!record1.isPresent())
    {
      return record2;
    }

    if(!record2.isPresent())
    {
      return record1;
    }

    // Checked after the presence tests, so a versionless record1 yields record2 even if record2
    // also lacks a version.
    if(!record1.get().getVersion().isPresent())
    {
      return record2;
    }

    if(!record2.get().getVersion().isPresent())
    {
      return record1;
    }

    return record1.get().getVersion().get().compareTo(record2.get().getVersion().get()) > 0 ? record2
                                                                                           : record1;
  }

  private final PbOptional<AnaAdminVersionsVersionRecord> anynodeVersion;
  private final PbOptional<AnaAdminVersionsVersionRecord> anynodeadVersion;
  private final PbOptional<AnaAdminVersionsVersionRecord> anynodefeVersion;
  private final PbOptional<AnaAdminVersionsVersionRecord> anynodemonVersion;

  private final PbOptional<AnaAdminVersionsVersionRecord> anynodetrVersion;

  private final PbOptional<AnaAdminVersionsVersionRecord> anynodeucmaVersion;

  /**
   * Cached hash code where 0 means not yet computed, so an object whose hash really is 0
   * recomputes it on every call.
   */
  private int hash;

  /**
   * Copies the six PbOptional references from the builder; later setter calls on that builder
   * replace its own fields and leave this instance unchanged.
   */
  private AnaAdminVersionsResponseData(final Builder builder)
  {
    super();

    PbArguments.checkNotNull(builder, "builder");

    this.anynodeVersion = builder.anynodeVersion;
    this.anynodeadVersion = builder.anynodeadVersion;
    this.anynodefeVersion = builder.anynodefeVersion;
    this.anynodemonVersion = builder.anynodemonVersion;
    this.anynodetrVersion = builder.anynodetrVersion;
    this.anynodeucmaVersion = builder.anynodeucmaVersion;
  }

  public PbOptional<AnaAdminVersionsVersionRecord> getAnynodeVersion()
  {
    return this.anynodeVersion;
  }

  public PbOptional<AnaAdminVersionsVersionRecord> getAnynodeadVersion()
  {
    return this.anynodeadVersion;
  }

  public PbOptional<AnaAdminVersionsVersionRecord> getAnynodefeVersion()
  {
    return this.anynodefeVersion;
  }

  public PbOptional<AnaAdminVersionsVersionRecord> getAnynodemonVersion()
  {
    return this.anynodemonVersion;
  }

  public PbOptional<AnaAdminVersionsVersionRecord> getAnynodetrVersion()
  {
    return this.anynodetrVersion;
  }

  public PbOptional<AnaAdminVersionsVersionRecord> getAnynodeucmaVersion()
  {
    return this.anynodeucmaVersion;
  }

  /**
   * Returns empty unless all six components are present, then folds lowerVersion across them in
   * field order. Any present record without a version therefore becomes the result, the first such
   * record in that order.
   */
  public PbOptional<AnaAdminVersionsVersionRecord> getLowestVersion()
  {
    if(!this.anynodeVersion.isPresent() || !this.anynodeadVersion.isPresent()
      || !this.anynodefeVersion.isPresent() || !this.anynodemonVersion.isPresent()
      || !this.anynodetrVersion.isPresent() || !this.anynodeucmaVersion.isPresent())
    {
      return PbOptional.empty();
    }

    AnaAdminVersionsVersionRecord result = AnaAdminVersionsResponseData
      .lowerVersion(this.anynodeVersion.get(), this.anynodeadVersion.get());
    result = AnaAdminVersionsResponseData.lowerVersion(result, this.anynodefeVersion.get());
    result = AnaAdminVersionsResponseData.lowerVersion(result, this.anynodemonVersion.get());
    result = AnaAdminVersionsResponseData.lowerVersion(result, this.anynodetrVersion.get());
    result = AnaAdminVersionsResponseData.lowerVersion(result, this.anynodeucmaVersion.get());

    return PbOptional.of(result);
  }
  
  /**
   * Folds lowerVersionWithoutEmpty over the six components in field order, so absent components
   * are ignored and versionless records lose to versioned ones. The result is empty only when all
   * six are absent. Example: with only anynodefe and anynodetr present and both versioned, the
   * lower of those two is returned.
   */
  public PbOptional<AnaAdminVersionsVersionRecord> getLowestVersionWithoutEmptyIfPossible()
  {
    PbOptional<AnaAdminVersionsVersionRecord> result = lowerVersionWithoutEmpty(anynodeVersion, anynodeadVersion);
    result = lowerVersionWithoutEmpty(result, anynodefeVersion);
    result = lowerVersionWithoutEmpty(result, anynodemonVersion);
    result = lowerVersionWithoutEmpty(result, anynodetrVersion);
    result = lowerVersionWithoutEmpty(result, anynodeucmaVersion);

    return result;
  }

  /**
   * Writes each present component under its Stores address and omits absent ones, which
   * Builder.restore then reads back as empty.
   */
  public PbStore store()
  {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if(this.anynodeVersion.isPresent())
    {
      storeBuilder.setStore(AnaAdminVersionsResponseData.Stores.ANYNODE.getAddress(),
                            this.anynodeVersion.get().store());
    }

    if(this.anynodeadVersion.isPresent())
    {
      storeBuilder.setStore(AnaAdminVersionsResponseData.Stores.ANYNODEAD.getAddress(),
                            this.anynodeadVersion.get().store());
    }

    if(this.anynodefeVersion.isPresent())
    {
      storeBuilder.setStore(AnaAdminVersionsResponseData.Stores.ANYNODEFE.getAddress(),
                            this.anynodefeVersion.get().store());
    }

    if(this.anynodemonVersion.isPresent())
    {
      storeBuilder.setStore(AnaAdminVersionsResponseData.Stores.ANYNODEMON.getAddress(),
                            this.anynodemonVersion.get().store());
    }

    if(this.anynodetrVersion.isPresent())
    {
      storeBuilder.setStore(AnaAdminVersionsResponseData.Stores.ANYNODETR.getAddress(),
                            this.anynodetrVersion.get().store());
    }

    if(this.anynodeucmaVersion.isPresent())
    {
      storeBuilder.setStore(AnaAdminVersionsResponseData.Stores.ANYNODEUCMA.getAddress(),
                            this.anynodeucmaVersion.get().store());
    }

    return storeBuilder.build();
  }

  /**
   * Seeds a builder with this instance's six values, for making a modified copy.
   */
  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    int result = this.hash;

    // Computed only on first use; every field feeding it is final, so the cached value stays valid
    // for the object's life.
    if(result == 0)
    {
      final int prime = 31;
      result = 1;
      result = prime * result + this.anynodeVersion.hashCode();
      result = prime * result + this.anynodeadVersion.hashCode();
      result = prime * result + this.anynodefeVersion.hashCode();
      result = prime * result + this.anynodemonVersion.hashCode();
      result = prime * result + this.anynodetrVersion.hashCode();
      result = prime * result + this.anynodeucmaVersion.hashCode();

      this.hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj)
  {
    if(this == obj)
    {
      return true;
    }

    if(!(obj instanceof AnaAdminVersionsResponseData))
    {
      return false;
    }

    final AnaAdminVersionsResponseData other = (AnaAdminVersionsResponseData) obj;

    // Differing cached hashes prove inequality without comparing fields; the shortcut is skipped
    // while either side has not yet computed its hash.
    if((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
    {
      return false;
    }

    if(!this.anynodeVersion.equals(other.anynodeVersion))
    {
      return false;
    }

    if(!this.anynodeadVersion.equals(other.anynodeadVersion))
    {
      return false;
    }

    if(!this.anynodefeVersion.equals(other.anynodefeVersion))
    {
      return false;
    }

    if(!this.anynodemonVersion.equals(other.anynodemonVersion))
    {
      return false;
    }

    if(!this.anynodetrVersion.equals(other.anynodetrVersion))
    {
      return false;
    }

    if(!this.anynodeucmaVersion.equals(other.anynodeucmaVersion))
    {
      return false;
    }

    return true;
  }

  @Override
  public String toString()
  {
    // Text form is the stored representation, so absent components do not appear in it.
    return store().toString();
  }

  /**
   * Mutable collector for the six components. Every component starts empty, and each setter
   * returns the builder so calls can be chained.
   */
  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(final AnaAdminVersionsResponseData source)
    {
      return new Builder(source);
    }

    /**
     * Looks up each component's address in the store and, where a sub-store is present, restores a
     * record from it into the matching setter; the shown code reads no other entries of the store.
     */
    public static Builder restore(final PbStore store)
    {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = Builder.newInstance();

      final PbOptional<PbStore> anynodeVersionStore = store
        .getStore(AnaAdminVersionsResponseData.Stores.ANYNODE.getAddress());
      if(anynodeVersionStore.isPresent())
      {
        builder.setAnynodeVersion(AnaAdminVersionsVersionRecord.restore(anynodeVersionStore.get()));
      }

      final PbOptional<PbStore> anynodeadVersionStore = store
        .getStore(AnaAdminVersionsResponseData.Stores.ANYNODEAD.getAddress());
      if(anynodeadVersionStore.isPresent())
      {
        builder.setAnynodeadVersion(AnaAdminVersionsVersionRecord
          .restore(anynodeadVersionStore.get()));
      }

      final PbOptional<PbStore> anynodefeVersionStore = store
        .getStore(AnaAdminVersionsResponseData.Stores.ANYNODEFE.getAddress());
      if(anynodefeVersionStore.isPresent())
      {
        builder.setAnynodefeVersion(AnaAdminVersionsVersionRecord
          .restore(anynodefeVersionStore.get()));
      }

      final PbOptional<PbStore> anynodemonVersionStore = store
        .getStore(AnaAdminVersionsResponseData.Stores.ANYNODEMON.getAddress());
      if(anynodemonVersionStore.isPresent())
      {
        builder.setAnynodemonVersion(AnaAdminVersionsVersionRecord
          .restore(anynodemonVersionStore.get()));
      }

      final PbOptional<PbStore> anynodetrVersionStore = store
        .getStore(AnaAdminVersionsResponseData.Stores.ANYNODETR.getAddress());
      if(anynodetrVersionStore.isPresent())
      {
        builder.setAnynodetrVersion(AnaAdminVersionsVersionRecord
          .restore(anynodetrVersionStore.get()));
      }

      final PbOptional<PbStore> anynodeucmaVersionStore = store
        .getStore(AnaAdminVersionsResponseData.Stores.ANYNODEUCMA.getAddress());
      if(anynodeucmaVersionStore.isPresent())
      {
        builder.setAnynodeucmaVersion(AnaAdminVersionsVersionRecord
          .restore(anynodeucmaVersionStore.get()));
      }

      return builder;
    }

    private PbOptional<AnaAdminVersionsVersionRecord> anynodeVersion = PbOptional.empty();
    private PbOptional<AnaAdminVersionsVersionRecord> anynodeadVersion = PbOptional.empty();
    private PbOptional<AnaAdminVersionsVersionRecord> anynodefeVersion = PbOptional.empty();
    private PbOptional<AnaAdminVersionsVersionRecord> anynodemonVersion = PbOptional.empty();

    private PbOptional<AnaAdminVersionsVersionRecord> anynodetrVersion = PbOptional.empty();

    private PbOptional<AnaAdminVersionsVersionRecord> anynodeucmaVersion = PbOptional.empty();

    private Builder()
    {
      super();
    }

    /**
     * Takes over the source's PbOptional values as they are, so build() on an unmodified copy
     * yields an instance equal to the source.
     */
    private Builder(final AnaAdminVersionsResponseData source)
    {
      super();

      PbArguments.checkNotNull(source, "source");

      this.anynodeVersion = source.anynodeVersion;
      this.anynodeadVersion = source.anynodeadVersion;
      this.anynodefeVersion = source.anynodefeVersion;
      this.anynodemonVersion = source.anynodemonVersion;
      this.anynodetrVersion = source.anynodetrVersion;
      this.anynodeucmaVersion = source.anynodeucmaVersion;
    }

    public PbOptional<AnaAdminVersionsVersionRecord> getAnynodeVersion()
    {
      return this.anynodeVersion;
    }

    /**
     * Passing PbOptional.empty() clears the component; the other five components follow the same
     * pattern of an optional setter plus a plain-record setter.
     */
    public Builder setAnynodeVersion(final PbOptional<AnaAdminVersionsVersionRecord> anynodeVersion)
    {
      PbArguments.checkNotNull(anynodeVersion, "anynodeVersion");

      this.anynodeVersion = anynodeVersion;

      return this;
    }

    /**
     * Wraps the record in PbOptional.of and delegates, so both forms share the same check and
     * assignment.
     */
    public Builder setAnynodeVersion(final AnaAdminVersionsVersionRecord anynodeVersion)
    {
      return setAnynodeVersion(PbOptional.of(anynodeVersion));
    }

    public PbOptional<AnaAdminVersionsVersionRecord> getAnynodeadVersion()
    {
      return this.anynodeadVersion;
    }

    public Builder
      setAnynodeadVersion(final PbOptional<AnaAdminVersionsVersionRecord> anynodeadVersion)
    {
      PbArguments.checkNotNull(anynodeadVersion, "anynodeadVersion");

      this.anynodeadVersion = anynodeadVersion;

      return this;
    }

    public Builder setAnynodeadVersion(final AnaAdminVersionsVersionRecord anynodeadVersion)
    {
      return setAnynodeadVersion(PbOptional.of(anynodeadVersion));
    }

    public PbOptional<AnaAdminVersionsVersionRecord> getAnynodefeVersion()
    {
      return this.anynodefeVersion;
    }

    public Builder
      setAnynodefeVersion(final PbOptional<AnaAdminVersionsVersionRecord> anynodefeVersion)
    {
      PbArguments.checkNotNull(anynodefeVersion, "anynodefeVersion");

      this.anynodefeVersion = anynodefeVersion;

      return this;
    }

    public Builder setAnynodefeVersion(final AnaAdminVersionsVersionRecord anynodefeVersion)
    {
      return setAnynodefeVersion(PbOptional.of(anynodefeVersion));
    }

    public PbOptional<AnaAdminVersionsVersionRecord> getAnynodemonVersion()
    {
      return this.anynodemonVersion;
    }

    public Builder
      setAnynodemonVersion(final PbOptional<AnaAdminVersionsVersionRecord> anynodemonVersion)
    {
      PbArguments.checkNotNull(anynodemonVersion, "anynodemonVersion");

      this.anynodemonVersion = anynodemonVersion;

      return this;
    }

    public Builder setAnynodemonVersion(final AnaAdminVersionsVersionRecord anynodemonVersion)
    {
      return setAnynodemonVersion(PbOptional.of(anynodemonVersion));
    }

    public PbOptional<AnaAdminVersionsVersionRecord> getAnynodetrVersion()
    {
      return this.anynodetrVersion;
    }

    public Builder
      setAnynodetrVersion(final PbOptional<AnaAdminVersionsVersionRecord> anynodetrVersion)
    {
      PbArguments.checkNotNull(anynodetrVersion, "anynodetrVersion");

      this.anynodetrVersion = anynodetrVersion;

      return this;
    }

    public Builder setAnynodetrVersion(final AnaAdminVersionsVersionRecord anynodetrVersion)
    {
      return setAnynodetrVersion(PbOptional.of(anynodetrVersion));
    }

    public PbOptional<AnaAdminVersionsVersionRecord> getAnynodeucmaVersion()
    {
      return this.anynodeucmaVersion;
    }

    public Builder
      setAnynodeucmaVersion(final PbOptional<AnaAdminVersionsVersionRecord> anynodeucmaVersion)
    {
      PbArguments.checkNotNull(anynodeucmaVersion, "anynodeucmaVersion");

      this.anynodeucmaVersion = anynodeucmaVersion;

      return this;
    }

    public Builder setAnynodeucmaVersion(final AnaAdminVersionsVersionRecord anynodeucmaVersion)
    {
      return setAnynodeucmaVersion(PbOptional.of(anynodeucmaVersion));
    }

    /**
     * Each call creates a new instance from the current field values, so the builder can keep
     * being changed and built again.
     */
    public AnaAdminVersionsResponseData build()
    {
      return new AnaAdminVersionsResponseData(this);
    }

    public PbStore store()
    {
      return build().store();
    }

    /**
     * hashCode, equals and toString each build a throwaway instance and delegate to it. Two
     * builders holding equal values are therefore equal, and the results change as setters are
     * called.
     */
    @Override
    public int hashCode()
    {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
      if(this == obj)
      {
        return true;
      }

      if(!(obj instanceof Builder))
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
}
