/*
 * Groups four values: an incoming and an outgoing UsrdbTelRewriteTable, which are always present,
 * and optional incoming and outgoing TelpolSippgOptions. The class is immutable and made through
 * the nested Builder, which starts with default tables and empty options. restore reads each of
 * the four keys from a PbStore into that Builder, and store writes them back, skipping absent
 * options. Like the rewrite table, it caches its hash code lazily and uses the cache to end equals
 * early.
 */
package de.galberex.xzwo.usrdb.telpol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.telpol.sippg.TelpolSippgOptions;
import de.galberex.xzwo.usrdb.UsrdbMarker;
import de.galberex.xzwo.usrdb.tel.rewrite.UsrdbTelRewriteTable;

public class UsrdbTelpolOptions
{
  /**
   * One store key per field; restore and store must use the same constants so that a stored value
   * reads back into the same field.
   */
  private enum Stores
     implements PbStoreField
  {
    REWRITE_TABLE_INCOMING("rewriteTableIncoming"),
    REWRITE_TABLE_OUTGOING("rewriteTableOutgoing"),
    SIPPG_INCOMING("sippgIncoming"),
    SIPPG_OUTGOING("sippgOutgoing");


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

  /**
   * Built from a fresh Builder, so it holds two default rewrite tables and no sippg options.
   */
  private static final UsrdbTelpolOptions DEFAULT_INSTANCE =
      new UsrdbTelpolOptions(UsrdbTelpolOptions.Builder.newInstance());


  public static UsrdbTelpolOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }


  public static UsrdbTelpolOptions restore(
      PbStore store,
      UsrdbMarker usrdbMarker)
  {
    return Builder.restore(store, usrdbMarker).build();
  }


  private final UsrdbTelRewriteTable rewriteTableIncoming;

  private final UsrdbTelRewriteTable rewriteTableOutgoing;

  /**
   * Empty rather than null when not set; store omits the key in that case.
   */
  private final PbOptional<TelpolSippgOptions> sippgIncoming;

  private final PbOptional<TelpolSippgOptions> sippgOutgoing;

  /**
   * Cached hash code; 0 means not yet computed.
   */
  private int hash;


  private UsrdbTelpolOptions(Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");

    // Fields are copied from the builder by reference; later setter calls on that builder only
    // replace the builder's own references.
    rewriteTableIncoming = builder.rewriteTableIncoming;
    rewriteTableOutgoing = builder.rewriteTableOutgoing;
    sippgIncoming = builder.sippgIncoming;
    sippgOutgoing = builder.sippgOutgoing;
  }


  public UsrdbTelRewriteTable getRewriteTableIncoming()
  {
    return rewriteTableIncoming;
  }


  public UsrdbTelRewriteTable getRewriteTableOutgoing()
  {
    return rewriteTableOutgoing;
  }


  public PbOptional<TelpolSippgOptions> getSippgIncoming()
  {
    return sippgIncoming;
  }


  public PbOptional<TelpolSippgOptions> getSippgOutgoing()
  {
    return sippgOutgoing;
  }


  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // Both tables are written unconditionally, so a restored store finds them even when they are
    // the default empty tables.
    storeBuilder.setStore(
        Stores.REWRITE_TABLE_INCOMING.getAddress(),
        rewriteTableIncoming.store());

    storeBuilder.setStore(
        Stores.REWRITE_TABLE_OUTGOING.getAddress(),
        rewriteTableOutgoing.store());

    // An absent option writes no key, and restore then leaves the Builder's empty default, so the
    // round trip keeps it absent.
    if (sippgIncoming.isPresent())
    {
      storeBuilder.setStore(
          Stores.SIPPG_INCOMING.getAddress(),
          sippgIncoming.get().store());
    }

    if (sippgOutgoing.isPresent())
    {
      storeBuilder.setStore(
          Stores.SIPPG_OUTGOING.getAddress(),
          sippgOutgoing.get().store());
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

    if (result == 0)
    {
      final int prime = 31;

      // Fields are folded in declaration order; e.g. with all four component hashes 0 the steps
      // give 31, 961, 29791 and 923521. A total of exactly 0 is not cached and is recomputed on
      // each call.
      result = prime + rewriteTableIncoming.hashCode();
      result = prime * result + rewriteTableOutgoing.hashCode();
      result = prime * result + sippgIncoming.hashCode();
      result = prime * result + sippgOutgoing.hashCode();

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

    if (!(obj instanceof UsrdbTelpolOptions))
    {
      return false;
    }

    final UsrdbTelpolOptions other = (UsrdbTelpolOptions) obj;

    // Differing cached hashes prove inequality; equal or missing hashes fall through to the field
    // checks.
    if ((hash != 0) && (other.hash != 0))
    {
      if (hash != other.hash)
      {
        return false;
      }
    }

    if (!rewriteTableIncoming.equals(other.rewriteTableIncoming))
    {
      return false;
    }

    if (!rewriteTableOutgoing.equals(other.rewriteTableOutgoing))
    {
      return false;
    }

    if (!sippgIncoming.equals(other.sippgIncoming))
    {
      return false;
    }

    if (!sippgOutgoing.equals(other.sippgOutgoing))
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


    public static Builder copyOf(UsrdbTelpolOptions source)
    {
      return new Builder(source);
    }


    public static Builder restore(
        PbStore store,
        UsrdbMarker usrdbMarker)
    {
      PbArguments.checkNotNull(store, "store");

      // Each key is read separately; a missing key leaves that field at the Builder's default.
      Builder builder = newInstance();

      PbOptional<PbStore> rewriteTableIncomingStore =
          store.getStore(Stores.REWRITE_TABLE_INCOMING.getAddress());

      if (rewriteTableIncomingStore.isPresent())
      {
        builder.setRewriteTableIncoming(
            UsrdbTelRewriteTable.restore(
                rewriteTableIncomingStore.get(),
                usrdbMarker));
      }

      PbOptional<PbStore> rewriteTableOutgoingStore =
          store.getStore(Stores.REWRITE_TABLE_OUTGOING.getAddress());

      if (rewriteTableOutgoingStore.isPresent())
      {
        builder.setRewriteTableOutgoing(
            UsrdbTelRewriteTable.restore(
                rewriteTableOutgoingStore.get(),
                usrdbMarker));
      }

      PbOptional<PbStore> sippgIncomingStore =
          store.getStore(Stores.SIPPG_INCOMING.getAddress());

      if (sippgIncomingStore.isPresent())
      {
        // Unlike the tables, the sippg options are restored from their store alone, without the
        // usrdbMarker.
        builder.setSippgIncoming(
            TelpolSippgOptions.restore(sippgIncomingStore.get()));
      }

      PbOptional<PbStore> sippgOutgoingStore =
          store.getStore(Stores.SIPPG_OUTGOING.getAddress());

      if (sippgOutgoingStore.isPresent())
      {
        builder.setSippgOutgoing(
            TelpolSippgOptions.restore(sippgOutgoingStore.get()));
      }

      return builder;
    }


    /**
     * Defaults: both tables start as the shared default table and both options start empty,
     * matching what restore leaves for missing keys.
     */
    private UsrdbTelRewriteTable rewriteTableIncoming =
        UsrdbTelRewriteTable.getDefaultInstance();

    private UsrdbTelRewriteTable rewriteTableOutgoing =
        UsrdbTelRewriteTable.getDefaultInstance();

    private PbOptional<TelpolSippgOptions> sippgIncoming =
        PbOptional.empty();

    private PbOptional<TelpolSippgOptions> sippgOutgoing =
        PbOptional.empty();

    private Builder()
    {
    }


    /**
     * Copies all four references so newBuilder starts from this object's exact values.
     */
    private Builder(UsrdbTelpolOptions source)
    {
      PbArguments.checkNotNull(source, "source");

      rewriteTableIncoming = source.rewriteTableIncoming;
      rewriteTableOutgoing = source.rewriteTableOutgoing;
      sippgIncoming = source.sippgIncoming;
      sippgOutgoing = source.sippgOutgoing;
    }


    public UsrdbTelRewriteTable getRewriteTableIncoming()
    {
      return rewriteTableIncoming;
    }


    public Builder setRewriteTableIncoming(
        UsrdbTelRewriteTable rewriteTableIncoming)
    {
      PbArguments.checkNotNull(rewriteTableIncoming,
                               "rewriteTableIncoming");

      this.rewriteTableIncoming = rewriteTableIncoming;

      return this;
    }


    public UsrdbTelRewriteTable getRewriteTableOutgoing()
    {
      return rewriteTableOutgoing;
    }


    public Builder setRewriteTableOutgoing(
        UsrdbTelRewriteTable rewriteTableOutgoing)
    {
      PbArguments.checkNotNull(rewriteTableOutgoing,
                               "rewriteTableOutgoing");

      this.rewriteTableOutgoing = rewriteTableOutgoing;

      return this;
    }


    public PbOptional<TelpolSippgOptions> getSippgIncoming()
    {
      return sippgIncoming;
    }


    public Builder setSippgIncoming(
        PbOptional<TelpolSippgOptions> sippgIncoming)
    {
      PbArguments.checkNotNull(sippgIncoming, "sippgIncoming");

      this.sippgIncoming = sippgIncoming;

      return this;
    }


    public Builder setSippgIncoming(
        TelpolSippgOptions sippgIncoming)
    {
      // Wraps the value in PbOptional.of; passing an empty PbOptional to the other overload clears
      // the option instead.
      return setSippgIncoming(
          PbOptional.of(sippgIncoming));
    }


    public PbOptional<TelpolSippgOptions> getSippgOutgoing()
    {
      return sippgOutgoing;
    }


    public Builder setSippgOutgoing(
        PbOptional<TelpolSippgOptions> sippgOutgoing)
    {
      PbArguments.checkNotNull(sippgOutgoing, "sippgOutgoing");

      this.sippgOutgoing = sippgOutgoing;

      return this;
    }


    public Builder setSippgOutgoing(
        TelpolSippgOptions sippgOutgoing)
    {
      return setSippgOutgoing(
          PbOptional.of(sippgOutgoing));
    }



    /**
     * Each call creates a new immutable object from the current builder fields; the builder can
     * keep being changed afterwards.
     */
    public UsrdbTelpolOptions build()
    {
      return new UsrdbTelpolOptions(this);
    }


    public PbStore store()
    {
      return build().store();
    }


    @Override
    public int hashCode()
    {
      // Builds a new object on every call, so the hash reflects the builder's current fields and
      // is never cached here.
      return build().hashCode();
    }


    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }

      if (!(obj instanceof UsrdbTelpolOptions.Builder))
      {
        return false;
      }

      final UsrdbTelpolOptions.Builder other =
          (UsrdbTelpolOptions.Builder) obj;

      // Two builders are equal when the objects they would build now are equal.
      return build().equals(other.build());
    }


    @Override
    public String toString()
    {
      return build().toString();
    }
  }
}
