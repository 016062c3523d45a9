package de.galberex.ipcx.client;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreEntry;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.maps.PbBaseHashMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Map of {@link IpcxClientEndpointEstablisherOptions}'s.
 *
 */
public final class IpcxClientEndpointEstablisherOptionsMap
    extends
        PbBaseHashMap<
            PbIdentifier,
            IpcxClientEndpointEstablisherOptions,
            IpcxClientEndpointEstablisherOptionsMap.Builder,
            IpcxClientEndpointEstablisherOptionsMap>
    implements
        PbToStoreConvertible {

  /**
   * Empty instance.
   */
  private static final IpcxClientEndpointEstablisherOptionsMap
      EMPTY_INSTANCE =
          new IpcxClientEndpointEstablisherOptionsMap(ImmutableMap.of());

  /**
   * @return an empty instance.
   */
  public static IpcxClientEndpointEstablisherOptionsMap getEmptyInstance() {

    return EMPTY_INSTANCE;

  }

  /**
   * @param map to be copied.
   *
   * @return a copied instance.
   *
   * @throws NullPointerException if the argument is null.
   */
  public static IpcxClientEndpointEstablisherOptionsMap copyOf(
      final Map<PbIdentifier, IpcxClientEndpointEstablisherOptions> map) {

    PbArguments.checkNotNull(map, "map");

    // Every empty input returns the shared empty instance instead of a fresh map.
    if (map.isEmpty()) {

      return getEmptyInstance();

    }

    // The input is copied, so later changes to the caller's map do not affect this instance.
    return new IpcxClientEndpointEstablisherOptionsMap(
        ImmutableMap.copyOf(map));

  }

  /**
   * Restores a {@link IpcxClientEndpointEstablisherOptionsMap} from a
   * {@link PbStore} instance.
   *
   * Faulty parts of the store are skipped.
   *
   * @param store from which to read the information.
   * @param options for this restoration process.
   *
   * @return the read {@link IpcxClientEndpointEstablisherOptionsMap}.
   */
  public static IpcxClientEndpointEstablisherOptionsMap restore(
      final PbStore store,
      final PbRestoreOptions options) {

    return Builder.restore(store, options).build();

  }

  /**
   * Constructor of this map using the specified parameter.
   *
   * @param map is the used map within this instance.
   *
   * @throws NullPointerException if the argument is null.
   */
  private IpcxClientEndpointEstablisherOptionsMap(
      final ImmutableMap<
          PbIdentifier,
          IpcxClientEndpointEstablisherOptions> map) {

    super(map);

  }

  @Override
  public PbStore store(
      final PbStoreOptions options) {

    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // Each entry becomes a nested store under an address made from the identifier's string form;
    // restore parses that string back into an identifier.
    for (final Map.Entry<PbIdentifier, IpcxClientEndpointEstablisherOptions> entry :
          entrySet()) {

      storeBuilder.setStore(
          PbStoreAddress.newInstance(entry.getKey().toString()),
          entry.getValue().store(options));

    }

    return storeBuilder.build();

  }

  @Override
  public String toString() {

    // Text form is the store form built with the to-string store options.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();

  }

  @Override
  protected IpcxClientEndpointEstablisherOptionsMap copyOfImpl(
      final ImmutableMap<
          PbIdentifier,
          IpcxClientEndpointEstablisherOptions> map) {

    return new IpcxClientEndpointEstablisherOptionsMap(map);

  }

  @Override
  protected IpcxClientEndpointEstablisherOptionsMap.Builder copyToBuilderImpl(
      final ImmutableMap<
          PbIdentifier,
          IpcxClientEndpointEstablisherOptions> map) {

    return new IpcxClientEndpointEstablisherOptionsMap.Builder(map);

  }

  /**
   * Builder class for {@link IpcxClientEndpointEstablisherOptionsMap}.
   *
   */
  public static final class Builder
      extends
          PbBaseHashMap.Builder<
              PbIdentifier,
              IpcxClientEndpointEstablisherOptions,
              IpcxClientEndpointEstablisherOptionsMap,
              IpcxClientEndpointEstablisherOptionsMap.Builder> {

    public static Builder newInstance() {

      return new Builder();

    }

    public static Builder copyOf(
        final Map<
            PbIdentifier,
            IpcxClientEndpointEstablisherOptions> map) {

      return new Builder(map);

    }

    public static Builder copyOf(
        final IpcxClientEndpointEstablisherOptionsMap source) {

      return new Builder(source);

    }

    /**
     * Restores a {@link IpcxClientEndpointEstablisherOptionsMap.Builder}
     * instance from a {@link PbStore} instance.
     *
     * Faulty parts of the store are skipped.
     *
     * @param store from which to read the information.
     * @param options for this restoration process.
     *
     * @return the read {@link IpcxClientEndpointEstablisherOptionsMap.Builder}.
     */
    public static Builder restore(
        final PbStore store,
        final PbRestoreOptions options) {

      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // Entries that cannot be used are skipped rather than failing the whole map: an address that
      // is not a valid identifier, an entry without a nested store, or options whose restoration
      // throws.
      for (final PbStoreEntry entry : store) {

        final PbOptional<PbIdentifier> oIdentifier =
            PbIdentifier.fromString(entry.getAddress().toString());

        if (!oIdentifier.isPresent()) {

          continue;

        }

        final PbOptional<PbStore> oOptionsStore = entry.getStore();

        if (!oOptionsStore.isPresent()) {

          continue;

        }

        try {

          // A restoration failure for one entry leaves it out of the result; the remaining entries
          // are still restored.
          builder.put(
              oIdentifier.get(),
              IpcxClientEndpointEstablisherOptions.restore(
                  oOptionsStore.get(),
                  options));

        } catch (final PbRestorationException ignored) {

        }

      }

      return builder;

    }

    private Builder() {

    }

    private Builder(
        final Map<PbIdentifier, IpcxClientEndpointEstablisherOptions> map) {

      super(map);

    }

    private Builder(
        final IpcxClientEndpointEstablisherOptionsMap source) {

      super(source);

    }

    public PbStore store(
        final PbStoreOptions options) {

      return build().store(options);

    }

    @Override
    protected IpcxClientEndpointEstablisherOptionsMap copyOfImpl(
        final HashMap<
            PbIdentifier,
            IpcxClientEndpointEstablisherOptions> map) {

      // Routing through copyOf lets an empty builder produce the shared empty instance.
      return IpcxClientEndpointEstablisherOptionsMap.copyOf(map);

    }

  }

}
