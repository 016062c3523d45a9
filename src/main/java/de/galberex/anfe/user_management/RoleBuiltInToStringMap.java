/*
 * Immutable map from built-in roles to strings, with a Builder and a round trip through PbStore.
 * store writes each entry's value at an address made from the role's name. restore reads a store
 * back, keeping only entries that have a value and whose address text names a role. toString shows
 * the stored form.
 */
package de.galberex.anfe.user_management;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.maps.BaseEnumMap;

import java.util.EnumMap;
import java.util.Map;

public final class RoleBuiltInToStringMap extends BaseEnumMap<RoleBuiltIn,
    String,
    RoleBuiltInToStringMap.Builder,
    RoleBuiltInToStringMap> {

  private static final RoleBuiltInToStringMap EMPTY_INSTANCE =
      new RoleBuiltInToStringMap(ImmutableMap.<RoleBuiltIn, String>of());

  public static RoleBuiltInToStringMap getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Empty input maps to the shared empty instance. Otherwise Guava's immutableEnumMap copies the
   * entries, iterating in enum declaration order and rejecting null keys or values.
   */
  public static RoleBuiltInToStringMap copyOf(final Map<RoleBuiltIn, String> map) {
    PbArguments.checkNotNull(map, "map");
    if (map.isEmpty()) {
      return getEmptyInstance();
    }
    return new RoleBuiltInToStringMap(Maps.immutableEnumMap(map));
  }

  public static RoleBuiltInToStringMap restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private RoleBuiltInToStringMap(final ImmutableMap<RoleBuiltIn, String> map) {
    super(map);
  }

  /**
   * For example, a map from MONITOR to some text yields a store holding that text at the address
   * built from "MONITOR".
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    for (final Map.Entry<RoleBuiltIn, String> entry : entrySet()) {
      storeBuilder.setValue(PbStoreAddress.newInstance(entry.getKey().toString()), entry.getValue());
    }
    return storeBuilder.build();
  }

  @Override
  public String toString() {
    return store().toString();
  }

  @Override
  protected RoleBuiltInToStringMap copyOfImpl(final ImmutableMap<RoleBuiltIn, String> map) {
    return new RoleBuiltInToStringMap(map);
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableMap<RoleBuiltIn, String> map) {
    return new Builder(map);
  }

  public static final class Builder extends BaseEnumMap.Builder<RoleBuiltIn,
      String,
      RoleBuiltInToStringMap,
      Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final Map<RoleBuiltIn, String> map) {
      return new Builder(map);
    }

    public static Builder copyOf(final RoleBuiltInToStringMap source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      // Entries without a value, and addresses that name no role, are skipped rather than causing
      // a failure. A store with other entries therefore still restores the roles it contains.
      for (final PbStore.Entry entry : store.entries()) {
        if (!entry.hasValue()) {
          continue;
        }
        // The address text has to match a role name as toString writes it; this is how store and
        // restore line up.
        final PbOptional<RoleBuiltIn> roleBuiltIn = RoleBuiltIn.fromString(entry.getAddress().toString());
        if (!roleBuiltIn.isPresent()) {
          continue;
        }
        builder.put(roleBuiltIn.get(), entry.getValue());
      }
      return builder;
    }

    private Builder() {
      super(RoleBuiltIn.class);
    }

    private Builder(final Map<RoleBuiltIn, String> map) {
      super(map, RoleBuiltIn.class);
    }

    private Builder(final RoleBuiltInToStringMap source) {
      super(source, RoleBuiltIn.class);
    }

    /**
     * Builds a map first, so the store reflects the builder's current entries.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    protected RoleBuiltInToStringMap copyOfImpl(final EnumMap<RoleBuiltIn, String> map) {
      return RoleBuiltInToStringMap.copyOf(map);
    }
  }
}
