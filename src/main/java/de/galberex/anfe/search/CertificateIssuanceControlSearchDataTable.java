/*
 * Holds an immutable, key-sorted table of CertificateIssuanceControlSearchData entries, each keyed
 * by the CertificateIssuanceKey taken from the entry itself, and converts it to and from a
 * PbStore. Tables are built through the nested Builder, whose copyToTableImpl freezes its working
 * TreeMap into an ImmutableSortedMap. store() writes the values in key order as nested stores.
 * restore() goes the other way, reading every nested store back into a builder and dropping any
 * entry that fails to restore.
 */
package de.galberex.anfe.search;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class CertificateIssuanceControlSearchDataTable extends PbBaseTreeTable<CertificateIssuanceKey,CertificateIssuanceControlSearchData,CertificateIssuanceControlSearchDataTable.Builder,CertificateIssuanceControlSearchDataTable>
{

  /**
   * Shared by every empty table that copyToTableImpl produces, so building from an empty map
   * allocates nothing new.
   */
  private static final CertificateIssuanceControlSearchDataTable EMPTY_INSTANCE = new CertificateIssuanceControlSearchDataTable(
      ImmutableSortedMap.of());

  public static CertificateIssuanceControlSearchDataTable getEmptyInstance()
  {
    return EMPTY_INSTANCE;
  }

  public static CertificateIssuanceControlSearchDataTable copyOf(Collection<CertificateIssuanceControlSearchData> collection)
  {
    return CertificateIssuanceControlSearchDataTable.Builder.copyOf(collection).build();
  }

  /**
   * Goes through Builder.restore, so unreadable entries are missing from the result instead of
   * making the whole restore fail.
   */
  public static CertificateIssuanceControlSearchDataTable restore(PbStore store)
  {
    return CertificateIssuanceControlSearchDataTable.Builder.restore(store).build();
  }

  private CertificateIssuanceControlSearchDataTable(ImmutableSortedMap<CertificateIssuanceKey,CertificateIssuanceControlSearchData> table)
  {
    super(table);
  }

  /**
   * Because table is an ImmutableSortedMap, values() runs in ascending key order, so with three
   * entries the positions 0, 1 and 2 passed to PbStoreAddress.fromIndex follow key order, each
   * paired with the total count. Every value is written with default store options.
   * Builder.restore iterates the nested stores without reading these addresses.
   */
  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    for (CertificateIssuanceControlSearchData value : table.values())
    {
      storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), value.store(PbStoreOptions.getDefaultInstance()));
    }
    return storeBuilder.build();
  }

  @Override
  public String toString()
  {
    // Serializes the whole table on each call, so the cost grows with the number of entries.
    return store().toString();
  }

  @Override
  protected CertificateIssuanceControlSearchDataTable copyOfImpl(ImmutableSortedMap<CertificateIssuanceKey,CertificateIssuanceControlSearchData> table)
  {
    return new CertificateIssuanceControlSearchDataTable(table);
  }

  @Override
  protected CertificateIssuanceControlSearchDataTable.Builder copyToBuilderImpl(ImmutableSortedMap<CertificateIssuanceKey,CertificateIssuanceControlSearchData> table)
  {
    return new CertificateIssuanceControlSearchDataTable.Builder(table);
  }

  public static final class Builder extends PbBaseTreeTable.Builder<CertificateIssuanceKey,CertificateIssuanceControlSearchData,CertificateIssuanceControlSearchDataTable,CertificateIssuanceControlSearchDataTable.Builder>
  {

    public static CertificateIssuanceControlSearchDataTable.Builder newInstance()
    {
      return new CertificateIssuanceControlSearchDataTable.Builder();
    }

    public static CertificateIssuanceControlSearchDataTable.Builder copyOf(Collection<CertificateIssuanceControlSearchData> collection)
    {
      return new CertificateIssuanceControlSearchDataTable.Builder(collection);
    }

    public static CertificateIssuanceControlSearchDataTable.Builder copyOf(CertificateIssuanceControlSearchDataTable source)
    {
      return new CertificateIssuanceControlSearchDataTable.Builder(source);
    }

    /**
     * Uses default restore options for each nested store. A PbRestorationException drops only that
     * entry. For example, five nested stores with one unreadable among them lead to four calls to
     * add.
     */
    public static CertificateIssuanceControlSearchDataTable.Builder restore(PbStore store)
    {
      PbArguments.checkNotNull(store, "store");
      CertificateIssuanceControlSearchDataTable.Builder builder = CertificateIssuanceControlSearchDataTable.Builder.newInstance();
      for (PbStore storeIndex : store.stores())
      {
        CertificateIssuanceControlSearchData value;
        try
        {
          value = CertificateIssuanceControlSearchData.restore(storeIndex, PbRestoreOptions.getDefaultInstance());
        }
        catch (PbRestorationException exception)
        {
          // entries that cannot be restored are skipped
          continue;
        }
        builder.add(value);
      }
      return builder;
    }

    private Builder()
    {
    }

    private Builder(Collection<CertificateIssuanceControlSearchData> collection)
    {
      super(collection);
    }

    private Builder(CertificateIssuanceControlSearchDataTable source)
    {
      super(source);
    }

    private Builder(ImmutableSortedMap<CertificateIssuanceKey,CertificateIssuanceControlSearchData> source)
    {
      super(source);
    }

    /**
     * The key always comes from the value's own getKey() and is never supplied separately, so a
     * null value is rejected before the key is read.
     */
    @Override
    protected CertificateIssuanceKey extractKey(CertificateIssuanceControlSearchData value)
    {
      PbArguments.checkNotNull(value, "value");
      return value.getKey();
    }

    @Override
    protected CertificateIssuanceControlSearchDataTable.Builder copyOfImpl(SortedMap<CertificateIssuanceKey,CertificateIssuanceControlSearchData> table)
    {
      // Guava's copyOfSorted keeps the given map's comparator, so the new builder keeps the same
      // order.
      return new CertificateIssuanceControlSearchDataTable.Builder(ImmutableSortedMap.copyOfSorted(table));
    }

    /**
     * An empty map returns the shared empty instance. Otherwise the entries are copied into an
     * ImmutableSortedMap with the same comparator, so later changes to the builder's TreeMap never
     * reach the built table.
     */
    @Override
    protected CertificateIssuanceControlSearchDataTable copyToTableImpl(TreeMap<CertificateIssuanceKey,CertificateIssuanceControlSearchData> table)
    {
      PbArguments.checkNotNull(table, "table");
      if (table.isEmpty())
      {
        return CertificateIssuanceControlSearchDataTable.getEmptyInstance();
      }
      return new CertificateIssuanceControlSearchDataTable(ImmutableSortedMap.copyOfSorted(table));
    }

  }

}
