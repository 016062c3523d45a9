package de.galberex.anfe.backend.ui;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Options for remote backends.
 * <p>
 * This class is immutable.
 */
public final class RemoteBackendUiOptionsMap
    extends PbBaseTreeMap<AnynodefeBackendName, RemoteBackendUiOptions, RemoteBackendUiOptionsMap.Builder,
    RemoteBackendUiOptionsMap> {

  /**
   * Shared immutable empty map; copyOf returns it for any empty input, so empty maps need no new
   * allocation.
   */
  private static final RemoteBackendUiOptionsMap EMPTY_INSTANCE = new RemoteBackendUiOptionsMap(
      ImmutableSortedMap.<AnynodefeBackendName, RemoteBackendUiOptions>of());

  /**
   * Returns the empty instance.
   *
   * @return the empty instance
   */
  public static RemoteBackendUiOptionsMap getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Creates map of remote backend UI options from {@code map}.
   *
   * @param map the map to copy
   * @return the new map
   * @throws NullPointerException if {@code map} is {@code null}
   */
  public static RemoteBackendUiOptionsMap copyOf(final SortedMap<AnynodefeBackendName, RemoteBackendUiOptions> map) {
    PbArguments.checkNotNull(map, "map");
    // Any empty input returns the shared instance, regardless of the comparator of the given map.
    if (map.isEmpty()) {
      return getEmptyInstance();
    }
    // copyOfSorted keeps the source's comparator, so the iteration order, and with it the store
    // order, follow the given map.
    return new RemoteBackendUiOptionsMap(ImmutableSortedMap.<AnynodefeBackendName, RemoteBackendUiOptions>copyOfSorted(
        map));
  }

  /**
   * Restores remote backend UI options map from {@code store}.
   *
   * @param store the {@link Store} to restore from
   * @return the map
   */
  public static RemoteBackendUiOptionsMap restore(final PbStore store) {
    return RemoteBackendUiOptionsMap.Builder.restore(store).build();
  }

  private RemoteBackendUiOptionsMap(final ImmutableSortedMap<AnynodefeBackendName, RemoteBackendUiOptions> map) {
    super(map);
  }

  /**
   * Stores this instance in a {@link Store}.
   *
   * @param includeDefaults {@code true}, if default values should also be stored
   */
  public PbStore store(final boolean includeDefaults) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Each backend goes in as a nested store keyed by its name's toString(); restore parses that
    // key with AnynodefeBackendName.fromString, so the two must round-trip.
    for (final Map.Entry<AnynodefeBackendName, RemoteBackendUiOptions> entry : entrySet()) {
      storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()), entry.getValue().store(
          includeDefaults));
    }
    return storeBuilder.build();
  }

  @Override
  public String toString() {
    return store(false).toString();
  }

  @Override
  protected RemoteBackendUiOptionsMap copyOfImpl(final ImmutableSortedMap<AnynodefeBackendName, RemoteBackendUiOptions>
      map) {
    return new RemoteBackendUiOptionsMap(map);
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableSortedMap<AnynodefeBackendName, RemoteBackendUiOptions> map) {
    return new RemoteBackendUiOptionsMap.Builder(map);
  }

  /**
   * Builder for {@link RemoteBackendUiOptionsMap} objects.
   */
  public static final class Builder
      extends PbBaseTreeMap.Builder<AnynodefeBackendName, RemoteBackendUiOptions, RemoteBackendUiOptionsMap,
      RemoteBackendUiOptionsMap.Builder> {

    /**
     * Creates a new builder.
     *
     * @return the new builder
     */
    public static RemoteBackendUiOptionsMap.Builder newInstance() {
      return new RemoteBackendUiOptionsMap.Builder();
    }

    /**
     * Creates a new builder from {@code map}.
     *
     * @param map the map to copy
     * @return the new builder
     */
    public static RemoteBackendUiOptionsMap.Builder copyOf(final SortedMap<AnynodefeBackendName,
        RemoteBackendUiOptions> map) {
      return new RemoteBackendUiOptionsMap.Builder(map);
    }

    /**
     * Creates a new builder from {@code source}.
     *
     * @param source the source map
     * @return the new builder
     */
    public static RemoteBackendUiOptionsMap.Builder copyOf(final RemoteBackendUiOptionsMap source) {
      return new RemoteBackendUiOptionsMap.Builder(source);
    }

    /**
     * Restores a map builder from {@code store}.
     *
     * @param store the {@link Store} to restore from
     * @return the new builder
     */
    public static RemoteBackendUiOptionsMap.Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final RemoteBackendUiOptionsMap.Builder builder = newInstance();
      // Entries are skipped silently rather than failing: plain values, keys that are not valid
      // backend names, and entries that hold no store.
      for (final PbStore.Entry entry : store.entries()) {
        if (!entry.hasStore()) {
          continue;
        }
        final PbOptional<AnynodefeBackendName> backendName = AnynodefeBackendName.fromString(entry
            .getAddress()
            .toString());
        if (!backendName.isPresent()) {
          continue;
        }
        final PbOptional<PbStore> backendStore = entry.getOptionalStore();
        if (!backendStore.isPresent()) {
          continue;
        }
        final RemoteBackendUiOptions backend = RemoteBackendUiOptions.restore(backendStore.get());
        // Two addresses that parse to the same backend name leave only the later entry, as with
        // put on a map.
        builder.put(backendName.get(), backend);
      }
      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(final SortedMap<AnynodefeBackendName, RemoteBackendUiOptions> map) {
      super(map);
    }

    private Builder(final RemoteBackendUiOptionsMap source) {
      super(source);
    }

    /**
     * Stores this builders values in a {@link Store}.
     *
     * @param includeDefaults {@code true}, if default values should also be stored
     */
    public PbStore store(final boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    @Override
    protected RemoteBackendUiOptionsMap copyOfImpl(final TreeMap<AnynodefeBackendName, RemoteBackendUiOptions> map) {
      // Goes through the outer copyOf so that an empty result returns the shared empty instance.
      return RemoteBackendUiOptionsMap.copyOf(map);
    }
  }
}
