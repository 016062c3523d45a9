/*
 * Immutable UDP options value holding one optional port range, with a Builder for creating,
 * copying and restoring it and conversion to and from a PbStore tree. Instances come only from
 * Builder.build: from an empty Builder (the shared default), from a copy of an existing instance,
 * or from Builder.restore, which reads a nested store under the "portRange" address. store()
 * writes the range back under that same address. The Builder's toString, hashCode and equality all
 * work on a freshly built instance. restoreUnknownOptions returns what a store holds beyond the
 * addresses this class knows, so callers can keep entries it does not read.
 */
package de.galberex.in.udp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class InUdpOptions implements Comparable<InUdpOptions>
{
  // Static 

  private static enum Values implements PbStoreField
  {;

    private final PbStoreAddress address;

    private Values(String address)
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }

  }

  private static enum Stores implements PbStoreField
  {
    /**
     * Each constant maps a nested-store option to its address, and restore, store and
     * restoreUnknownOptions all read the same constant, so changing the address string changes the
     * stored format.
     */
    PORT_RANGE("portRange");

    private final PbStoreAddress address;

    private Stores(String address)
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }
  }

  public static InUdpOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Delegates to Builder.restore, so a missing or invalid port range yields an instance with no
   * range rather than an exception.
   */
  public static InUdpOptions restore(PbStore store)
  {
    final Builder result = Builder.restore(store);
    return result.build();
  }

  /**
   * Builds a copy of the store and deletes the addresses named in Values and Stores, leaving only
   * entries this class does not read.
   */
  public static PbStore restoreUnknownOptions(PbStore store)
  {
    PbArguments.checkNotNull(store, "store");
    final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
    for (PbStoreField field : Values.values())
    {
      unknownOptionsBuilder.delValue(field.getAddress());
    }
    for (PbStoreField field : Stores.values())
    {
      unknownOptionsBuilder.delStore(field.getAddress());
    }
    return unknownOptionsBuilder.build();
  }

////////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////////
  private static final InUdpOptions DEFAULT_INSTANCE = new InUdpOptions(
    Builder.newInstance());

  /**
   * Empty when no range is set and never null, because the Builder starts with an empty optional
   * and its setter rejects null.
   */
  private final PbOptional<InUdpPortRange> portRange;

  /**
   * Cached hash where 0 means not yet computed; a real hash of 0 is recomputed on every call, and
   * concurrent callers can only compute and store the same value.
   */
  private int hash;

////////////////////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////////////////////
  private InUdpOptions(Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");
    this.portRange = builder.portRange;
  }

  public PbOptional<InUdpPortRange> getPortRange()
  {
    return portRange;
  }

////////////////////////////////////////////////////////////////////////////////
//  Storage
////////////////////////////////////////////////////////////////////////////////
  public PbStore store()
  {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // An absent range writes nothing, so the resulting empty store restores to an instance equal
    // to the default.
    if (portRange.isPresent())
    {
      storeBuilder.
        setStore(Stores.PORT_RANGE.getAddress(), portRange.get().store());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    int result = hash;
    // On first use computes 31 * 1 + portRange.hashCode() and caches it in hash.
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      result = prime * result + portRange.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof InUdpOptions))
    {
      return false;
    }
    final InUdpOptions other = (InUdpOptions)obj;
    // Cached hashes are compared only when both sides have computed theirs; unequal hashes prove
    // inequality, while equal ones still fall through to the field comparison.
    if (hash != 0 && other.hash != 0)
    {
      if (hash != other.hash)
      {
        return false;
      }
    }
    if (!portRange.equals(other.portRange))
    {
      return false;
    }
    return true;
  }

  @Override
  public int compareTo(InUdpOptions other)
  {
    // Ordering rests entirely on PbOptional.compare over the range, which in turn relies on
    // InUdpPortRange.compareTo ordering by first and then last port.
    int result = PbOptional.compare(portRange, other.portRange);
    if (result != 0)
    {
      return result;
    }
    return 0;
  }

  @Override
  public String toString()
  {
    return store().toString();
  }

////////////////////////////////////////////////////////////////////////////////
// Builder
////////////////////////////////////////////////////////////////////////////////
  public static final class Builder
  {
////////////////////////////////////////////////////////////////////////////////
// Static
////////////////////////////////////////////////////////////////////////////////

    public static Builder newInstance()
    {
      return new Builder();
    }

    /**
     * The new builder starts with the source's range reference; later setter calls replace the
     * builder's field and leave the source unchanged.
     */
    public static Builder copyOf(InUdpOptions source)
    {
      return new Builder(source);
    }

    public static Builder restore(PbStore store)
    {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbOptional<PbStore> subStore;

      // Only a present sub-store is restored; when it is missing the builder keeps its empty
      // range.
      subStore = store.getStore(Stores.PORT_RANGE.getAddress());
      if (subStore.isPresent())
      {
        try
        {
          // InUdpPortRange.restore throws PbRestorationException when the first port or count is
          // missing or out of range, and the catch below drops it.
          builder.setPortRange(InUdpPortRange.restore(subStore.get()));
        }
        catch (PbRestorationException ex)
        {
          // An invalid port range is ignored and the option stays unset.
        }
      }
      return builder;
    }

////////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////////
    private PbOptional<InUdpPortRange> portRange
      = PbOptional.empty();

////////////////////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////////////////////
    private Builder()
    {
    }

    private Builder(InUdpOptions source)
    {
      PbArguments.checkNotNull(source, "source");
      this.portRange = source.portRange;
    }

    public PbOptional<InUdpPortRange> getPortRange()
    {
      return portRange;
    }

    /**
     * Passing an empty optional clears the range; null is rejected by checkNotNull.
     */
    public Builder setPortRange(PbOptional<InUdpPortRange> portRange)
    {
      PbArguments.checkNotNull(portRange, "portRange");
      this.portRange = portRange;
      return this;
    }

    /**
     * Convenience form that wraps the given range with PbOptional.of before storing it.
     */
    public Builder setPortRange(InUdpPortRange portRange)
    {
      return setPortRange(PbOptional.of(portRange));
    }

    /**
     * Each call makes a new immutable instance from the builder's current field, so changing the
     * builder later does not affect instances already built.
     */
    public InUdpOptions build()
    {
      return new InUdpOptions(this);
    }

////////////////////////////////////////////////////////////////////////////////
// Storage
////////////////////////////////////////////////////////////////////////////////
    public PbStore store()
    {
      return build().store();
    }

    /**
     * Hashing and equality build new instances on every call and compare those, so two builders
     * are equal when they would build equal options, and the result changes if either builder is
     * modified afterwards.
     */
    @Override
    public int hashCode()
    {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (!(obj instanceof Builder))
      {
        return false;
      }
      final Builder other = (Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }
  }
}
