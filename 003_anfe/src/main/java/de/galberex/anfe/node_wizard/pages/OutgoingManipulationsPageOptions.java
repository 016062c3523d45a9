package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

/**
 * Configuration options for {@code OutgoingManipulationsPage}.
 * <p>
 * This class is immutable and thread-safe.
 */
public final class OutgoingManipulationsPageOptions
{
  private static final OutgoingManipulationsPageOptions DEFAULT_INSTANCE
      = new OutgoingManipulationsPageOptions(Builder.newInstance());

  /**
   * Return an instance of the configuration having all default values.
   *
   * @return the configuration
   */
  public static OutgoingManipulationsPageOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restore a configuration from a {@code Store}.
   *
   * @param store      the {@code Store}
   * @return the configuration
   */
  public static OutgoingManipulationsPageOptions restore(Store store)
  {
    return Builder.restore(store).build();
  }

  /**
   * Empty means no rewrite table is configured; store() then writes nothing, and restoring an
   * empty store gives the default instance back.
   */
  private final Optional<TelRewriteTable> rewriteTable;

  private int hash;

  private OutgoingManipulationsPageOptions(Builder builder)
  {
    Arguments.checkNotNull(builder, "builder");

    rewriteTable = builder.rewriteTable;
  }

  /**
   * Return the value of field {@code rewriteTable}.
   *
   * @return the value of the option
   */
  public Optional<TelRewriteTable> getRewriteTable()
  {
    return rewriteTable;
  }

  /**
   * Return the state of this configuration as a {@code Store}.
   * <p>
   * Values equal to defaults will not be stored.
   *
   * @return a {@code Store} representing this configuration
   */
  public Store store()
  {
    Store.Builder storeBuilder = Store.Builder.newInstance();
    if (rewriteTable.isPresent()) {
      storeBuilder.setStore(Stores.REWRITE_TABLE.getAddress(), rewriteTable.get().store());
    }
    return storeBuilder.build();
  }

  /**
   * Return a new {@code Builder} whose values are initialized by this
   * configuration.
   *
   * @return a {@code Builder}
   */
  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + rewriteTable.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof OutgoingManipulationsPageOptions)) {
      return false;
    }
    OutgoingManipulationsPageOptions other = (OutgoingManipulationsPageOptions) obj;
    // Both hashes are cached and differ, so the objects cannot be equal. A zero hash on either
    // side means "not computed" and says nothing about equality.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!rewriteTable.equals(other.rewriteTable)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    return store().toString();
  }

  /**
   * Builder for configurations.
   */
  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(OutgoingManipulationsPageOptions source)
    {
      return new Builder(source);
    }

    public static Builder restore(Store store)
    {
      Arguments.checkNotNull(store, "store");

      Builder builder = newInstance();
      {
        // A missing key leaves the rewrite table empty rather than failing. When the key is
        // present, the nested store is parsed by TelRewriteTable.restore.
        Optional<Store> rewriteTableStore = store.getStore(Stores.REWRITE_TABLE.getAddress());
        if (rewriteTableStore.isPresent()) {
          builder.setRewriteTable(TelRewriteTable.restore(rewriteTableStore.get()));
        }
      }
      return builder;
    }

    private Optional<TelRewriteTable> rewriteTable;

    private Builder()
    {
      rewriteTable = Optional.empty();
    }

    private Builder(OutgoingManipulationsPageOptions source)
    {
      Arguments.checkNotNull(source, "source");

      rewriteTable = source.rewriteTable;
    }

    /**
     * Return the value of field {@code rewriteTable}.
     *
     * @return the value of the option
     */
    public Optional<TelRewriteTable> getRewriteTable()
    {
      return rewriteTable;
    }

    /**
     * Set the value of field {@code rewriteTable}.
     *
     * @param rewriteTable  the value of the option
     * @return this {@code Builder}
     */
    public Builder setRewriteTable(Optional<TelRewriteTable> rewriteTable)
    {
      Arguments.checkNotNull(rewriteTable, "rewriteTable");
      this.rewriteTable = rewriteTable;
      return this;
    }

    /**
     * Set the value of field {@code rewriteTable}.
     *
     * @param rewriteTable  the value of the option
     * @return this {@code Builder}
     */
    public Builder setRewriteTable(TelRewriteTable rewriteTable)
    {
      return setRewriteTable(Optional.of(rewriteTable));
    }

    /**
     * Build the configuration being defined by this {@code Builder}.
     *
     * @return the configuration
     */
    public OutgoingManipulationsPageOptions build()
    {
      return new OutgoingManipulationsPageOptions(this);
    }

    /**
     * Return the configuration being defined by this {@code Builder} as
     * a {@code Store}.
     * <p>
     * Values equal to defaults are not stored.
     *
     * @return a {@code Store} representing the configuration
     */
    public Store store()
    {
      return build().store();
    }

    @Override
    public int hashCode()
    {
      // The hash is computed from a newly built instance, so it reflects the current values and
      // changes whenever setRewriteTable is called.
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }
  }

  private enum Stores
      implements StoreField
  {
    /**
     * This key string is the persisted name of the nested store; changing it makes previously
     * stored tables unreadable.
     */
    REWRITE_TABLE("rewriteTable"),
    ;

    private final StoreAddress address;

    private Stores(String address)
    {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress()
    {
      return address;
    }
  }
}
