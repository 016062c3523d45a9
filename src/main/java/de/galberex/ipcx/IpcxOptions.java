/*
 * Holds the options of an IPCX system, which consist of one map of client endpoint establisher
 * options stored under the key "channelEstablishers". A Builder collects the map and build copies
 * its reference into a new IpcxOptions. store writes the map as a sub-store, and restore reads it
 * back, keeping the empty map when the key is missing. The Builder's store, hashCode, equals and
 * toString each build a fresh IpcxOptions and delegate to it, so two builders compare by content.
 */
package de.galberex.ipcx;

import de.galberex.ipcx.client.IpcxClientEndpointEstablisherOptionsMap;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * The options of an IPCX system.
 *
 */
public final class IpcxOptions
    implements PbToStoreConvertible
{
  /**
   * Adapts restore to the PbRestoreFactory form for callers that take a factory instead of calling
   * restore directly.
   */
  public static final PbRestoreFactory<IpcxOptions> RESTORE_FACTORY = (
      final PbStore store, final PbRestoreOptions options) -> {
    return IpcxOptions.restore(store, options);
  };

  /**
   * Built from a fresh Builder, so its map is the empty instance.
   */
  private static final IpcxOptions DEFAULT_INSTANCE =
      new IpcxOptions(Builder.newInstance());

  public static IpcxOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public static IpcxOptions restore(final PbStore store,
                                    final PbRestoreOptions options)
  {
    return Builder.restore(store, options).build();
  }

  private final IpcxClientEndpointEstablisherOptionsMap channelEstablishers;

  /**
   * Caches hashCode, with 0 meaning not computed yet. If the real hash is 0 it is recomputed on
   * every call. Concurrent callers may each compute it, but they write the same value.
   */
  private int hash;

  private IpcxOptions(final Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");
    this.channelEstablishers = builder.channelEstablishers;
  }

  public IpcxClientEndpointEstablisherOptionsMap getChannelEstablishers()
  {
    return channelEstablishers;
  }

  @Override
  public PbStore store(final PbStoreOptions options)
  {
    PbArguments.checkNotNull(options, "options");
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setStore(Stores.CHANNEL_ESTABLISHERS.getAddress(),
                          channelEstablishers.store(options));
    return storeBuilder.build();
  }

  /**
   * The copy shares this object's map reference, and later setters on the builder replace it
   * without touching this object.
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
      // For a map hash h the result is 31 * 1 + h, so for example h = 5 gives 36.
      result = prime * result + channelEstablishers.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof IpcxOptions))
      return false;
    final IpcxOptions other = (IpcxOptions)obj;
    // Equal objects have equal hashes, so two cached hashes that differ prove inequality without
    // comparing maps. The shortcut is skipped while either cache is still 0.
    if (hash != 0 && other.hash != 0 && hash != other.hash)
      return false;
    if (!channelEstablishers.equals(other.channelEstablishers))
      return false;
    return true;
  }

  @Override
  public String toString()
  {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  public final static class Builder
      implements PbToStoreConvertible
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(final IpcxOptions source)
    {
      return new Builder(source);
    }

    /**
     * A store without the channelEstablishers key restores to the empty map, which is equal to the
     * default instance.
     */
    public static Builder restore(final PbStore store,
                                  final PbRestoreOptions options)
    {
      PbArguments.checkNotNull(store, "store");
      PbArguments.checkNotNull(options, "options");
      final Builder builder = newInstance();
      final PbOptional<PbStore> channelEstablishersStore =
          store.getStore(Stores.CHANNEL_ESTABLISHERS.getAddress());
      if (channelEstablishersStore.isPresent()) {
        builder
            .setChannelEstablishers(IpcxClientEndpointEstablisherOptionsMap
                                        .restore(channelEstablishersStore.get(),
                                                 options));
      }
      return builder;
    }

    private IpcxClientEndpointEstablisherOptionsMap channelEstablishers =
        IpcxClientEndpointEstablisherOptionsMap.getEmptyInstance();

    private Builder()
    {
    }

    private Builder(final IpcxOptions source)
    {
      PbArguments.checkNotNull(source, "source");
      this.channelEstablishers = source.channelEstablishers;
    }

    public IpcxClientEndpointEstablisherOptionsMap getChannelEstablishers()
    {
      return channelEstablishers;
    }

    public Builder setChannelEstablishers(
        final IpcxClientEndpointEstablisherOptionsMap channelEstablishers)
    {
      PbArguments.checkNotNull(channelEstablishers, "channelEstablishers");
      this.channelEstablishers = channelEstablishers;
      return this;
    }

    public IpcxOptions build()
    {
      return new IpcxOptions(this);
    }

    @Override
    public PbStore store(final PbStoreOptions options)
    {
      // Each call builds a new IpcxOptions, so store, hashCode, equals and toString reflect the
      // builder's current field.
      return build().store(options);
    }

    @Override
    public int hashCode()
    {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
      if (this == obj)
        return true;
      if (!(obj instanceof Builder))
        return false;
      final Builder other = (Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }
  }

  /**
   * Maps each option to its store address. A new option needs a constant here and handling in both
   * store and Builder.restore.
   */
  private enum Stores implements PbStoreField {
    CHANNEL_ESTABLISHERS("channelEstablishers");

    private final PbStoreAddress address;

    private Stores(final String address)
    {
      this.address =
          PbStoreAddress.newInstance(PbArguments.checkNotNull(address, "address"));
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }
  }
}
