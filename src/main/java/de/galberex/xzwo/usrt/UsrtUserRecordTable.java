/*
 * An immutable table of UsrtUserRecord values keyed by each record's name and kept in key order by
 * the base tree table. Tables are made only through the nested Builder: copyOf and restore fill a
 * builder and build it, and the builder turns an empty map into the shared empty instance. store
 * writes every record, in key order, into a PbStore under an index address. Builder.restore reads
 * each sub-store back and leaves out any that throw PbRestorationException. toJson emits the
 * records as a JSON array in the same order.
 */
package de.galberex.xzwo.usrt;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonArray;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class UsrtUserRecordTable
    extends
    PbBaseTreeTable<String, UsrtUserRecord, UsrtUserRecordTable.Builder, UsrtUserRecordTable> {

  /**
   * Shared empty table; copyToTableImpl returns this object for every empty map, so every empty
   * table built through the builder is this same instance.
   */
  private static final UsrtUserRecordTable EMPTY_INSTANCE = new UsrtUserRecordTable(
      ImmutableSortedMap.of());

  public static UsrtUserRecordTable getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static UsrtUserRecordTable copyOf(final Collection<UsrtUserRecord> all) {
    return UsrtUserRecordTable.Builder.copyOf(all).build();
  }

  public static UsrtUserRecordTable restore(final PbStore store) {
    return UsrtUserRecordTable.Builder.restore(store).build();
  }

  private UsrtUserRecordTable(final ImmutableSortedMap<String, UsrtUserRecord> table) {
    super(table);
  }

  /**
   * Records are written in ascending name order from the sorted map, and each address is derived
   * from the running index and the total size, so a table of three records uses indexes 0, 1 and
   * 2, each with size 3.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    for (final UsrtUserRecord usrtRecord : table.values()) {
      storeBuilder.setStore(
          PbStoreAddress.fromIndex(index++, table.size()),
          usrtRecord.store());
    }
    return storeBuilder.build();
  }

  public JsonArray toJson() {
    final JsonArray.Builder arrayBuilder = JsonArray.Builder.newInstance();
    int index = 0;
    for (final UsrtUserRecord usrtRecord : table.values()) {
      // Array position follows name order, so index i holds the record with the i-th smallest
      // name.
      arrayBuilder.setObject(index++, usrtRecord.toJsonObject());
    }
    return arrayBuilder.build();
  }

  @Override
  public String toString() {
    return store().toString();
  }

  @Override
  protected UsrtUserRecordTable copyOfImpl(final ImmutableSortedMap<String, UsrtUserRecord> table) {
    return new UsrtUserRecordTable(table);
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableSortedMap<String, UsrtUserRecord> table) {
    return new Builder(table);
  }

  public static final class Builder extends
      PbBaseTreeTable.Builder<String, UsrtUserRecord, UsrtUserRecordTable, Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final Collection<UsrtUserRecord> all) {
      return new Builder(all);
    }

    public static Builder copyOf(final UsrtUserRecordTable source) {
      return new Builder(source);
    }

    /**
     * Each sub-store is restored on its own, and one that throws PbRestorationException is dropped
     * while the rest are still added, so a store with five entries and one bad entry yields a
     * builder holding four records, keyed by name whatever the order of the sub-stores.
     */
    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");
      final Builder builder = newInstance();
      for (final PbStore sub : store.stores()) {
        try {
          final UsrtUserRecord nested = UsrtUserRecord.restore(sub);
          builder.add(nested);
        } catch (final PbRestorationException ignore) {
          // records that cannot be restored are skipped
        }
      }
      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(final Collection<UsrtUserRecord> all) {
      super(all);
    }

    private Builder(final UsrtUserRecordTable source) {
      super(source);
    }

    private Builder(final ImmutableSortedMap<String, UsrtUserRecord> source) {
      super(source);
    }

    @Override
    protected String extractKey(final UsrtUserRecord value) {
      // Records are keyed and sorted by name; a null record is rejected before getName is reached.
      checkNotNull(value, "value");
      return value.getName();
    }

    @Override
    protected Builder copyOfImpl(final SortedMap<String, UsrtUserRecord> map) {
      return new Builder(ImmutableSortedMap.copyOfSorted(map));
    }

    @Override
    protected UsrtUserRecordTable copyToTableImpl(final TreeMap<String, UsrtUserRecord> map) {
      checkNotNull(map, "table");
      // An empty map yields the shared empty instance instead of a new table; otherwise the
      // builder's mutable TreeMap is copied into an ImmutableSortedMap, so later changes to the
      // builder do not reach the built table.
      if (map.isEmpty()) {
        return getEmptyInstance();
      }
      return new UsrtUserRecordTable(ImmutableSortedMap.copyOfSorted(map));
    }
  }
}
