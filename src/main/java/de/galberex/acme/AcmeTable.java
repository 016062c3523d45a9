/*
 * Stores AcmeTableEntry values sorted by each entry's identifier, on top of PbBaseTreeTable with
 * an ImmutableSortedMap. store() writes the entries in key order as nested stores with index
 * addresses. restore rebuilds the table through the Builder and drops any entry that fails to
 * restore. Building an empty table returns one shared empty instance.
 */
package de.galberex.acme;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.pb.PbIdentifier;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AcmeTable
    extends PbBaseTreeTable<PbIdentifier, AcmeTableEntry, AcmeTable.Builder, AcmeTable>
    implements Storable {

  public static final PbRestoreFactory<AcmeTable> RESTORE_FACTORY =
      (store, options) -> restore(store, options);

  /**
   * This single instance is returned for every empty table built through the Builder.
   */
  private static final AcmeTable EMPTY_INSTANCE;

  static {
    EMPTY_INSTANCE = new AcmeTable(ImmutableSortedMap.of());
  }

  public static AcmeTable getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static AcmeTable copyOf(Collection<AcmeTableEntry> collection) {
    return Builder.copyOf(collection).build();
  }

  public static AcmeTable restore(PbStore store, PbRestoreOptions options) {
    return Builder.restore(store, options).build();
  }

  private AcmeTable(ImmutableSortedMap<PbIdentifier, AcmeTableEntry> table) {
    super(table);
  }

  @Override
  public PbStore store(PbStoreOptions options) {
    PbArguments.checkNotNull(options, "options");
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    // Because the map is sorted, entries are written in identifier order under indexes 0 to
    // size-1; for example, a table of three entries uses indexes 0, 1 and 2.
    for (AcmeTableEntry record : table.values()) {
      storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), record.store(options));
    }
    return storeBuilder.build();
  }

  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  @Override
  protected AcmeTable copyOfImpl(ImmutableSortedMap<PbIdentifier, AcmeTableEntry> table) {
    return new AcmeTable(table);
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, AcmeTableEntry> table) {
    return new Builder(table);
  }

  public static final class Builder
      extends PbBaseTreeTable.Builder<PbIdentifier, AcmeTableEntry, AcmeTable, Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(Collection<AcmeTableEntry> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(AcmeTable source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store, PbRestoreOptions options) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      // Only the nested stores are read, and their addresses are ignored; the key comes from each
      // restored entry's identifier.
      for (PbStore storeEntry : store.stores()) {
        AcmeTableEntry entry;
        try {
          entry = AcmeTableEntry.restore(storeEntry, options);
        } catch (PbRestorationException e) {
          continue;
        }
        builder.add(entry);
      }
      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(Collection<AcmeTableEntry> collection) {
      super(collection);
    }

    private Builder(AcmeTable source) {
      super(source);
    }

    private Builder(ImmutableSortedMap<PbIdentifier, AcmeTableEntry> source) {
      super(source);
    }

    @Override
    protected PbIdentifier extractKey(AcmeTableEntry value) {
      PbArguments.checkNotNull(value, "value");
      return value.getIdentifier();
    }

    @Override
    protected Builder copyOfImpl(SortedMap<PbIdentifier, AcmeTableEntry> table) {
      return new Builder(ImmutableSortedMap.copyOfSorted(table));
    }

    @Override
    protected AcmeTable copyToTableImpl(TreeMap<PbIdentifier, AcmeTableEntry> table) {
      PbArguments.checkNotNull(table, "table");
      // An empty result is returned as the shared empty instance rather than a new object.
      if (table.isEmpty()) {
        return getEmptyInstance();
      }
      return new AcmeTable(ImmutableSortedMap.copyOfSorted(table));
    }
  }
}
