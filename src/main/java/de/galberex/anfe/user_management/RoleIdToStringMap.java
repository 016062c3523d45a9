/*
 * Holds an immutable sorted map from role ids to strings on top of PbBaseTreeMap. store writes
 * each value using its id's string as the address; that string passed PbStoreAddress.isOk when the
 * id was made. restore reverses this by parsing each entry's address back into a RoleId through
 * the Builder. The static factory and the Builder's copyOfImpl return the shared empty instance
 * for an empty map.
 */
package de.galberex.anfe.user_management;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class RoleIdToStringMap
    extends PbBaseTreeMap<RoleId, String, RoleIdToStringMap.Builder, RoleIdToStringMap> {
  private static final RoleIdToStringMap EMPTY_INSTANCE = new RoleIdToStringMap(ImmutableSortedMap.<RoleId, String> of());

  public static RoleIdToStringMap getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * copyOfSorted keeps the source map's comparator along with its entries.
   */
  public static RoleIdToStringMap copyOf(SortedMap<RoleId, String> map) {
    PbArguments.checkNotNull(map, "map");

    if (map.isEmpty()) {
      return getEmptyInstance();
    }

    return new RoleIdToStringMap(ImmutableSortedMap.copyOfSorted(map));
  }

  public static RoleIdToStringMap restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private RoleIdToStringMap(ImmutableSortedMap<RoleId, String> map) {
    super(map);
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // Visits entries in key order; each id's string form becomes the address, and the value is
    // stored as it is.
    for (Map.Entry<RoleId, String> entry : entrySet()) {
      storeBuilder.setValue(entry.getKey().toString(), entry.getValue());
    }

    return storeBuilder.build();
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Wraps the given map directly, skipping the empty-instance check that copyOf makes.
   */
  @Override
  protected RoleIdToStringMap copyOfImpl(ImmutableSortedMap<RoleId, String> map) {
    return new RoleIdToStringMap(map);
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableSortedMap<RoleId, String> map) {
    return new Builder(map);
  }

  public static final class Builder
      extends PbBaseTreeMap.Builder<RoleId, String, RoleIdToStringMap, Builder> {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(SortedMap<RoleId, String> map) {
      return new Builder(map);
    }

    public static Builder copyOf(RoleIdToStringMap source) {
      return new Builder(source);
    }

    /**
     * An entry whose address does not parse as a RoleId is skipped instead of failing the whole
     * restore.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      for (PbStore.Entry entry : store.entries()) {
        PbOptional<RoleId> roleId = RoleId.fromString(entry.getAddress()
            .toString());
        if (!roleId.isPresent()) {
          continue;
        }

        builder.put(roleId.get(), entry.getValue());
      }

      return builder;
    }

    private Builder() {
    }

    private Builder(SortedMap<RoleId, String> map) {
      super(map);
    }

    private Builder(RoleIdToStringMap source) {
      super(source);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Goes through copyOf, so an empty builder yields the shared empty instance.
     */
    @Override
    protected RoleIdToStringMap copyOfImpl(TreeMap<RoleId, String> map) {
      return RoleIdToStringMap.copyOf(map);
    }
  }
}
