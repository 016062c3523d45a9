/*
 * Keeps an immutable, sorted map of CachedResourceOptions keyed by the ResName that each record
 * returns from getPath. The nested Builder collects records from a collection, from another table
 * or from a PbStore, then turns its TreeMap into an ImmutableSortedMap. store() writes each record
 * as a sub-store under an index address, and Builder.restore reads those sub-stores back. Any
 * empty builder result is replaced by the shared EMPTY_INSTANCE.
 */
package de.galberex.anfe.frontend.Resource;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.res.ResName;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class CachedResourceOptionsTable extends
    PbBaseTreeTable<ResName, CachedResourceOptions, CachedResourceOptionsTable.Builder, CachedResourceOptionsTable> {

  public static CachedResourceOptionsTable getEmptyInstance() {
    return CachedResourceOptionsTable.EMPTY_INSTANCE;
  }

  public static CachedResourceOptionsTable copyOf(
      final Collection<CachedResourceOptions> collection) {
    return CachedResourceOptionsTable.Builder.copyOf(collection).build();
  }

  public static CachedResourceOptionsTable restore(final PbStore store) {
    return CachedResourceOptionsTable.Builder.restore(store).build();
  }

  private CachedResourceOptionsTable(
      final ImmutableSortedMap<ResName, CachedResourceOptions> table) {
    super(table);
  }

  /**
   * Records are written in key order, so record positions follow the sorted ResName order rather
   * than the order in which they were added.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    for (final CachedResourceOptions record : this.table.values()) {
      // Each address is derived from the running index together with the total size, so the size
      // must be the same for every entry of one store.
      storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.table.size()), record.store());
    }
    return storeBuilder.build();
  }

  @Override
  public String toString() {
    return store().toString();
  }

  @Override
  protected CachedResourceOptionsTable copyOfImpl(
      final ImmutableSortedMap<ResName, CachedResourceOptions> table) {
    return new CachedResourceOptionsTable(table);
  }

  @Override
  protected CachedResourceOptionsTable.Builder copyToBuilderImpl(
      final ImmutableSortedMap<ResName, CachedResourceOptions> table) {
    return new CachedResourceOptionsTable.Builder(table);
  }

  public static final class Builder
      extends
      PbBaseTreeTable.Builder<ResName, CachedResourceOptions, CachedResourceOptionsTable, CachedResourceOptionsTable.Builder> {

    public static CachedResourceOptionsTable.Builder newInstance() {
      return new CachedResourceOptionsTable.Builder();
    }

    public static CachedResourceOptionsTable.Builder copyOf(
        final Collection<CachedResourceOptions> collection) {
      return new CachedResourceOptionsTable.Builder(collection);
    }

    public static CachedResourceOptionsTable.Builder copyOf(
        final CachedResourceOptionsTable source) {
      return new CachedResourceOptionsTable.Builder(source);
    }

    /**
     * Unlike the options restore, this never throws for a bad entry, so the restored table can
     * hold fewer records than the store had sub-stores.
     */
    public static CachedResourceOptionsTable.Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final CachedResourceOptionsTable.Builder builder = newInstance();
      for (final PbStore subStore : store.stores()) {
        try {
          final CachedResourceOptions record = CachedResourceOptions.restore(subStore);
          builder.add(record);
        } catch (final PbRestorationException e) {
          // ignore it - invalid entries are skipped
        }
      }
      return builder;
    }

    private Builder() {
    }

    private Builder(final Collection<CachedResourceOptions> collection) {
      super(collection);
    }

    private Builder(final CachedResourceOptionsTable source) {
      super(source);
    }

    private Builder(final ImmutableSortedMap<ResName, CachedResourceOptions> source) {
      super(source);
    }

    /**
     * The key is taken from the record itself, so a record cannot be filed under a name different
     * from its own path.
     */
    @Override
    protected ResName extractKey(final CachedResourceOptions value) {
      PbArguments.checkNotNull(value, "value");
      return value.getPath();
    }

    @Override
    protected CachedResourceOptionsTable.Builder copyOfImpl(
        final SortedMap<ResName, CachedResourceOptions> table) {
      // The sorted map is copied so that later changes to the source map do not reach the new
      // builder.
      return new CachedResourceOptionsTable.Builder(ImmutableSortedMap.copyOfSorted(table));
    }

    @Override
    protected CachedResourceOptionsTable copyToTableImpl(
        final TreeMap<ResName, CachedResourceOptions> table) {
      PbArguments.checkNotNull(table, "table");
      // Returning the shared instance means every empty table built here is the same object.
      if (table.isEmpty()) {
        return getEmptyInstance();
      }
      return new CachedResourceOptionsTable(ImmutableSortedMap.copyOfSorted(table));
    }

  }

  /**
   * Declared with an explicitly typed empty map, so the generic key and value types match the
   * table's.
   */
  private static final CachedResourceOptionsTable EMPTY_INSTANCE = new CachedResourceOptionsTable(
      ImmutableSortedMap.<ResName, CachedResourceOptions> of());

}
