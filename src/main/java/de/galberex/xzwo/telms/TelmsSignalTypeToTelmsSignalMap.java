/*
 * An immutable map from TelmsSignalType keys to TelmsSignal values that converts to and from a
 * PbStore. The instance wraps an ImmutableMap handed to BaseEnumMap, and all changes go through
 * the nested Builder, which builds a new instance. Storing writes each entry under an address
 * equal to the key's toString with the value's own store nested inside. Restoring reads those
 * entries back through the Builder and keeps only the ones it can parse, then builds. An empty
 * input yields the one shared empty instance.
 */
package de.galberex.xzwo.telms;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.maps.BaseEnumMap;

import java.util.EnumMap;
import java.util.Map;

public final class TelmsSignalTypeToTelmsSignalMap
    extends
      BaseEnumMap<TelmsSignalType, TelmsSignal, TelmsSignalTypeToTelmsSignalMap.Builder, TelmsSignalTypeToTelmsSignalMap> {

  /**
   * Shared empty map returned by getEmptyInstance and by copyOf for an empty input, so empty
   * results need no new allocation.
   */
  private static final TelmsSignalTypeToTelmsSignalMap EMPTY_INSTANCE =
      new TelmsSignalTypeToTelmsSignalMap(
          ImmutableMap.<TelmsSignalType, TelmsSignal>of());

  public static TelmsSignalTypeToTelmsSignalMap getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static TelmsSignalTypeToTelmsSignalMap copyOf(
      Map<TelmsSignalType, TelmsSignal> map) {
    PbArguments.checkNotNull(map, "map");
    if (map.isEmpty()) {
      return getEmptyInstance();
    }
    // Maps.immutableEnumMap makes an immutable copy that iterates in the enum's declaration order,
    // so store output follows that order too.
    return new TelmsSignalTypeToTelmsSignalMap(Maps.immutableEnumMap(map));
  }

  /**
   * The result may hold fewer entries than the store, because Builder.restore drops entries it
   * cannot use.
   */
  public static TelmsSignalTypeToTelmsSignalMap restore(PbStore store) {
    return TelmsSignalTypeToTelmsSignalMap.Builder.restore(store).build();
  }

  private TelmsSignalTypeToTelmsSignalMap(
      ImmutableMap<TelmsSignalType, TelmsSignal> map) {
    super(map);
  }

  /**
   * The address text must match what TelmsSignalType.fromString accepts, or a stored entry is lost
   * when it is restored.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    for (Map.Entry<TelmsSignalType, TelmsSignal> entry : entrySet()) {
      storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()),
          entry.getValue().store());
    }
    return storeBuilder.build();
  }

  @Override
  public String toString() {
    // Builds a fresh PbStore on every call.
    return store().toString();
  }

  @Override
  protected TelmsSignalTypeToTelmsSignalMap copyOfImpl(
      ImmutableMap<TelmsSignalType, TelmsSignal> map) {
    // The map is passed straight to the constructor with no further copy in this class.
    return new TelmsSignalTypeToTelmsSignalMap(map);
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableMap<TelmsSignalType, TelmsSignal> map) {
    return new TelmsSignalTypeToTelmsSignalMap.Builder(map);
  }

  public static final class Builder
      extends
        BaseEnumMap.Builder<TelmsSignalType, TelmsSignal, TelmsSignalTypeToTelmsSignalMap, TelmsSignalTypeToTelmsSignalMap.Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(Map<TelmsSignalType, TelmsSignal> map) {
      return new Builder(map);
    }

    public static Builder copyOf(TelmsSignalTypeToTelmsSignalMap map) {
      return new Builder(map);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      for (PbStore.Entry entry : store.entries()) {
        // Entries with no nested store, or with an address that names no TelmsSignalType, are
        // skipped silently instead of failing the restore.
        if (!entry.hasStore())
          continue;
        PbOptional<TelmsSignalType> telmsSignalType =
            TelmsSignalType.fromString(entry.getAddress().toString());
        if (!telmsSignalType.isPresent())
          continue;
        TelmsSignal signal = TelmsSignal.restore(entry.getStore());
        builder.put(telmsSignalType.get(), signal);
      }
      return builder;
    }

    private Builder() {
      super(TelmsSignalType.class);
    }

    private Builder(Map<TelmsSignalType, TelmsSignal> map) {
      super(map, TelmsSignalType.class);
    }

    private Builder(TelmsSignalTypeToTelmsSignalMap map) {
      super(map, TelmsSignalType.class);

    }

    public PbStore store() {
      // Builds a whole map just to store it, so calling this repeatedly repeats that work.
      return build().store();
    }

    @Override
    protected TelmsSignalTypeToTelmsSignalMap copyOfImpl(
        EnumMap<TelmsSignalType, TelmsSignal> map) {
      // Routed through copyOf, so an empty EnumMap yields the shared empty instance.
      return TelmsSignalTypeToTelmsSignalMap.copyOf(map);
    }

  }

}
