/*
 * Immutable table of connection dashboard records keyed by their system user identifier and held
 * in an ImmutableSortedMap through PbBaseTreeTable. The Builder derives each key with extractKey
 * and turns its working TreeMap into a table, returning the shared empty instance when nothing was
 * added. store() writes the records as an array store in key order, and restore() reads such an
 * array back, dropping elements that fail to convert.
 */
package de.galberex.anfe_ipcx.dashboard.updates;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AnfeIpcxConnectionDashboardDataTable extends PbBaseTreeTable<PbIdentifier, AnfeIpcxConnectionDashboardData, AnfeIpcxConnectionDashboardDataTable.Builder, AnfeIpcxConnectionDashboardDataTable> implements PbToStoreConvertible {
  /**
   * Lets generic restore code create this table from a store and options by way of restore.
   */
  public static final PbRestoreFactory<AnfeIpcxConnectionDashboardDataTable> RESTORE_FACTORY = AnfeIpcxConnectionDashboardDataTable::restore;

  /**
   * Shared instance returned for every empty build, so empty tables are not allocated again.
   */
  private static final AnfeIpcxConnectionDashboardDataTable EMPTY_INSTANCE = new AnfeIpcxConnectionDashboardDataTable(ImmutableSortedMap.of());

  public static AnfeIpcxConnectionDashboardDataTable getEmptyInstance() {
    return EMPTY_INSTANCE; 
  }
  
  public static AnfeIpcxConnectionDashboardDataTable copyOf(Collection<AnfeIpcxConnectionDashboardData> collection) {
    return Builder.copyOf(collection).build();
  }
  
  public static AnfeIpcxConnectionDashboardDataTable restore(PbStore store, PbRestoreOptions options) {
    return Builder.restore(store, options).build();
  }

  private AnfeIpcxConnectionDashboardDataTable(ImmutableSortedMap<PbIdentifier, AnfeIpcxConnectionDashboardData> table) {
    super(table);
  }

  @Override
  public PbStore store(PbStoreOptions storeOptions) {
    // An array store with one sub-store per record, in ascending identifier order, because the
    // values of an ImmutableSortedMap iterate by key.
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

    for (AnfeIpcxConnectionDashboardData record : table.values())  {
      storeBuilder.appendStore(record.store(storeOptions));
    }

    return storeBuilder.build();
  }

  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  @Override
  protected AnfeIpcxConnectionDashboardDataTable copyOfImpl(ImmutableSortedMap<PbIdentifier, AnfeIpcxConnectionDashboardData> table) {
    return new AnfeIpcxConnectionDashboardDataTable(table);  
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, AnfeIpcxConnectionDashboardData> table) {
    return new Builder(table);
  }

  public final static class Builder extends PbBaseTreeTable.Builder<PbIdentifier, AnfeIpcxConnectionDashboardData, AnfeIpcxConnectionDashboardDataTable, Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(Collection<AnfeIpcxConnectionDashboardData> collection) {
      return new Builder(collection);
    }
    
    public static Builder copyOf(AnfeIpcxConnectionDashboardDataTable source) {
      return new Builder(source);
    }

    /**
     * Walks each sub-store of the array and restores it as a record. An element whose restoration
     * throws PbConversionException is dropped and the loop moves on, so one bad entry yields a
     * smaller table rather than a failed restore. Each restored record is added under its
     * identifier.
     */
    public static Builder restore(PbStore store, PbRestoreOptions options) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = Builder.newInstance();

      for (PbStore subStore : store.stores()) {
        AnfeIpcxConnectionDashboardData record = null;

        try {
          record = AnfeIpcxConnectionDashboardData.restore(subStore);
        } catch(PbConversionException e) {
          // records that cannot be restored are skipped
          continue;
        }

        builder.add(record);
      }

      return builder;
    }

    private Builder() {
    }

    private Builder(Collection<AnfeIpcxConnectionDashboardData> collection) {
      super(collection);
    }

    private Builder(AnfeIpcxConnectionDashboardDataTable source) {
      super(source);
    }

    private Builder(ImmutableSortedMap<PbIdentifier, AnfeIpcxConnectionDashboardData> source) {
      super(source);
    }

    @Override
    protected PbIdentifier extractKey(AnfeIpcxConnectionDashboardData value) {
      // Every record is filed under its system user identifier, which is what orders and keys the
      // sorted map.
      PbArguments.checkNotNull(value, "value");

      return value.getSystemUserIdentifier();
    }

    @Override
    protected Builder copyOfImpl(SortedMap<PbIdentifier, AnfeIpcxConnectionDashboardData> table) {
      // Takes an immutable sorted snapshot, so the new Builder does not share the caller's mutable
      // map.
      return new Builder(ImmutableSortedMap.copyOfSorted(table));
    }

    @Override
    protected AnfeIpcxConnectionDashboardDataTable copyToTableImpl(TreeMap<PbIdentifier, AnfeIpcxConnectionDashboardData> table) {
      PbArguments.checkNotNull(table, "table");

      if (table.isEmpty()) {
        return AnfeIpcxConnectionDashboardDataTable.getEmptyInstance();
      }

      // Copies the TreeMap into an immutable sorted map, so later changes to the builder's map do
      // not reach the built table.
      return new AnfeIpcxConnectionDashboardDataTable(ImmutableSortedMap.copyOfSorted(table));
    }
  }

}
