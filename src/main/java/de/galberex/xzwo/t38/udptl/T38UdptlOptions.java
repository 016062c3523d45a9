/*
 * Holds an immutable set of options with one field, maxMisorder, which may be left in its default
 * state or set to a sequence number. A Builder collects values, and build() copies them into a new
 * options object; newBuilder goes the other way. store writes the field into a PbStore under the
 * address held by Values, and Builder.restore reads it back from that same address, so the two
 * must agree on it. restoreUnknownOptions returns whatever a store holds beyond the known
 * addresses.
 */
package de.galberex.xzwo.t38.udptl;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class T38UdptlOptions {

  /**
   * store uses this value when the field is in its default state and defaults are included; 16384
   * lies inside the accepted 0..0xffff range.
   */
  private static final T38UdptlSequenceNumber MAX_MISORDER_DEFAULT =
      T38UdptlSequenceNumber.valueOf (16384);

  /**
   * Built from an empty builder, so its maxMisorder is in the default state.
   */
  private static final T38UdptlOptions DEFAULT_INSTANCE =
      new T38UdptlOptions (Builder.newInstance ());

  public static T38UdptlOptions getDefaultInstance ()
  {
    return DEFAULT_INSTANCE;
  }

  public static T38UdptlSequenceNumber getMaxMisorderDefault ()
  {
    return MAX_MISORDER_DEFAULT;
  }

  public static T38UdptlOptions restore (PbStore store)
  {
    return Builder.restore (store).build ();
  }

  /**
   * Copies the store and deletes every address listed in Values, so only fields this class does
   * not know remain; a store holding just maxMisorder yields an empty store.
   */
  public static PbStore restoreUnknownOptions (PbStore store)
  {
    PbArguments.checkNotNull (store, "store");
    PbStore.Builder unknownOptionsBuilder = store.newBuilder ();
    for (Values field : Values.values ())
      {
        unknownOptionsBuilder.delValue (field.getAddress ());
      }
    return unknownOptionsBuilder.build ();
  }

  private final PbDefaultable<T38UdptlSequenceNumber> maxMisorder;

  /**
   * Cached hash; 0 means it has not been computed yet.
   */
  private int hash;

  private T38UdptlOptions (Builder builder)
  {
    PbArguments.checkNotNull (builder, "builder");
    maxMisorder = builder.maxMisorder;
  }

  public PbDefaultable<T38UdptlSequenceNumber> getMaxMisorder ()
  {
    return maxMisorder;
  }

  public PbStore store (PbStoreOptions storeOptions)
  {
    PbArguments.checkNotNull (storeOptions, "storeOptions");

    PbStore.Builder storeBuilder = PbStore.Builder.newInstance ();
    // A default field is skipped unless defaults are requested: an empty builder gives an empty
    // store normally, but one with maxMisorder = 16384 when isIncludeDefaults is set.
    if (!maxMisorder.isDefault () || storeOptions.isIncludeDefaults ())
      {
        storeBuilder.setValueInt (
            Values.MAX_MISORDER.getAddress (),
            maxMisorder.orDefault (getMaxMisorderDefault ()).intValue ());
      }

    return storeBuilder.build ();
  }

  public Builder newBuilder ()
  {
    return Builder.copyOf (this);
  }

  @Override
  public int hashCode ()
  {
    int result = hash;
    // A result that happens to be 0 is recomputed on every call, which costs only time.
    if (result == 0)
      {
        final int prime = 31;

        result = 1;
        result = prime * result + maxMisorder.hashCode ();
        hash = result;
      }

    return result;
  }

  @Override
  public boolean equals (Object obj)
  {
    if (this == obj)
      {
        return true;
      }
    if (!(obj instanceof T38UdptlOptions))
      {
        return false;
      }
    T38UdptlOptions other = (T38UdptlOptions) obj;
    // Cached hashes are compared only when both are filled in; differing hashes prove inequality,
    // while equal ones still need the field check.
    if (hash != 0 && other.hash != 0)
      {
        if (hash != other.hash)
          {
            return false;
          }
      }

    if (!maxMisorder.equals (other.maxMisorder))
      {
        return false;
      }

    return true;
  }

  @Override
  public String toString ()
  {
    return store (PbStoreOptions.TO_STRING_INSTANCE).toString ();
  }

  public static final class Builder {

    public static Builder newInstance ()
    {
      return new Builder ();
    }

    public static Builder copyOf (T38UdptlOptions source)
    {
      return new Builder (source);
    }

    public static Builder restore (PbStore store)
    {
      PbArguments.checkNotNull (store, "store");

      Builder builder = Builder.newInstance ();

      // Absent values and ints failing T38UdptlSequenceNumber.isOk, such as -1 or 70000, are
      // ignored, leaving the field in its default state.
      PbOptional<T38UdptlSequenceNumber> maxMisorder =
          T38UdptlSequenceNumber.fromInt (
              store.getValueInt (Values.MAX_MISORDER.getAddress ()));
      if (maxMisorder.isPresent ())
        {
          builder.setMaxMisorder (maxMisorder.get ());
        }

      return builder;
    }

    private PbDefaultable<T38UdptlSequenceNumber> maxMisorder =
        PbDefaultable.getDefault ();

    private Builder ()
    {
    }

    private Builder (T38UdptlOptions source)
    {
      PbArguments.checkNotNull (source, "source");

      maxMisorder = source.maxMisorder;
    }

    public PbDefaultable<T38UdptlSequenceNumber> getMaxMisorder ()
    {
      return maxMisorder;
    }

    public Builder setMaxMisorder (
        PbDefaultable<T38UdptlSequenceNumber> maxMisorder)
    {
      PbArguments.checkNotNull (maxMisorder, "maxMisorder");

      this.maxMisorder = maxMisorder;

      return this;
    }

    public Builder setMaxMisorder (T38UdptlSequenceNumber maxMisorder)
    {
      return setMaxMisorder (PbDefaultable.of (maxMisorder));
    }

    public Builder setMaxMisorder (int maxMisorder)
    {
      return setMaxMisorder (T38UdptlSequenceNumber.valueOf (maxMisorder));
    }

    public T38UdptlOptions build ()
    {
      return new T38UdptlOptions (this);
    }

    public PbStore store (PbStoreOptions storeOptions)
    {
      return build ().store (storeOptions);
    }

    @Override
    public int hashCode ()
    {
      // Builds a fresh options object on each call, so builders hash and compare by content,
      // matching the objects they build.
      return build ().hashCode ();
    }

    @Override
    public boolean equals (Object obj)
    {
      if (this == obj)
        {
          return true;
        }
      if (!(obj instanceof Builder))
        {
          return false;
        }
      Builder other = (Builder) obj;

      return build ().equals (other.build ());
    }

    @Override
    public String toString ()
    {
      return build ().toString ();
    }

  }

  private enum Values
    implements PbStoreField {

    /**
     * The string is the key written to and read from the store.
     */
    MAX_MISORDER ("maxMisorder");

    private final PbStoreAddress address;

    private Values (String address)
    {
      PbArguments.checkNotNull (address, "address");
      this.address = PbStoreAddress.newInstance (address);
    }

    @Override
    public PbStoreAddress getAddress ()
    {
      return address;
    }

  }

}
