/*
 * Holds one UsrdbTelRewriteList under the single store key "rewrites" and converts it to PbStore
 * and JSON. Tables are immutable and built through the nested Builder. restore fills a Builder
 * from a PbStore, and a missing key leaves the empty list. hashCode is computed lazily and cached
 * in the hash field, and equals uses that cache to reject unequal tables early.
 */
package de.galberex.xzwo.usrdb.tel.rewrite;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.usrdb.UsrdbMarker;

/**
 * Table holding a {@link UsrdbTelRewriteList}.
 *
 */
public final class UsrdbTelRewriteTable
{
  /**
   * Maps each stored field to its PbStoreAddress; the address string is also used as the JSON key.
   */
  private enum Stores
     implements PbStoreField
  {
    REWRITES("rewrites");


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

  private static final UsrdbTelRewriteTable DEFAULT_INSTANCE =
      new UsrdbTelRewriteTable(UsrdbTelRewriteTable.Builder.newInstance());


  public static UsrdbTelRewriteTable getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }


  public static UsrdbTelRewriteTable restore(
      PbStore store,
      UsrdbMarker usrdbMarker)
  {
    return Builder.restore(store, usrdbMarker).build();
  }


  private final UsrdbTelRewriteList rewrites;

  /**
   * Cached hash code, where 0 means not yet computed.
   */
  private int hash;


  private UsrdbTelRewriteTable(Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");

    // The Builder's list is taken as is; it is never null because setRewrites rejects null and the
    // field starts empty.
    rewrites = builder.rewrites;
  }


  public UsrdbTelRewriteList getRewrites()
  {
    return rewrites;
  }


  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // The list is written even when empty, so the key is always present in the result.
    storeBuilder.setStore(
        Stores.REWRITES.getAddress(),
        rewrites.store());

    return storeBuilder.build();
  }


  public JsonObject toJson()
  {
    JsonObject.Builder builder = JsonObject.Builder.newInstance();

    builder.putArray(
        Stores.REWRITES.getAddress().toString(),
        rewrites.toJson());

    return builder.build();
  }


  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }


  @Override
  public int hashCode()
  {
    int result = hash;

    if (result == 0)
    {
      final int prime = 31;

      // A result of exactly 0 is never cached, e.g. if rewrites.hashCode() is -31 then 31 + -31 =
      // 0 and the sum is redone on every call.
      result = prime + rewrites.hashCode();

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

    if (!(obj instanceof UsrdbTelRewriteTable))
    {
      return false;
    }

    final UsrdbTelRewriteTable other = (UsrdbTelRewriteTable) obj;

    // A mismatch can end the check early only when both hashes are already cached; otherwise the
    // lists decide.
    if ((hash != 0) && (other.hash != 0))
    {
      if (hash != other.hash)
      {
        return false;
      }
    }

    if (!rewrites.equals(other.rewrites))
    {
      return false;
    }

    return true;
  }


  @Override
  public String toString()
  {
    return store().toString();
  }


  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }


    public static Builder copyOf(UsrdbTelRewriteTable source)
    {
      return new Builder(source);
    }


    public static Builder copyOf(UsrdbTelRewriteList source)
    {
      return newInstance()
          .setRewrites(source);
    }


    public static Builder restore(
        PbStore store,
        UsrdbMarker usrdbMarker)
    {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      PbOptional<PbStore> rewritesStore =
          store.getStore(Stores.REWRITES.getAddress());

      if (rewritesStore.isPresent())
      {
        builder.setRewrites(
            UsrdbTelRewriteList.restore(rewritesStore.get(), usrdbMarker));
      }

      return builder;
    }


    /**
     * Default for new builders, so build without setRewrites yields a table with an empty list;
     * DEFAULT_INSTANCE relies on this.
     */
    private UsrdbTelRewriteList rewrites =
        UsrdbTelRewriteList.getEmptyInstance();


    private Builder()
    {
    }


    private Builder(UsrdbTelRewriteTable source)
    {
      PbArguments.checkNotNull(source, "source");

      // Sharing the list reference is enough because the list wraps an ImmutableList.
      rewrites = source.rewrites;
    }


    public UsrdbTelRewriteList getRewrites()
    {
      return rewrites;
    }


    public Builder setRewrites(UsrdbTelRewriteList rewrites)
    {
      PbArguments.checkNotNull(rewrites, "rewrites");

      this.rewrites = rewrites;

      return this;
    }


    public UsrdbTelRewriteTable build()
    {
      return new UsrdbTelRewriteTable(this);
    }


    public PbStore store()
    {
      return build().store();
    }


    @Override
    public int hashCode()
    {
      // Builder equality and hashing go through a freshly built table on each call, so they follow
      // the current field values and change when the builder is modified.
      return build().hashCode();
    }


    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }

      if (!(obj instanceof UsrdbTelRewriteTable.Builder))
      {
        return false;
      }

      final UsrdbTelRewriteTable.Builder other =
          (UsrdbTelRewriteTable.Builder) obj;

      return build().equals(other.build());
    }


    @Override
    public String toString()
    {
      return build().toString();
    }
  }
}
