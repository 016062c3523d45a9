/*
 * Keeps SmtpAddressOptions in a sorted, unmodifiable table keyed by email address, and builds it
 * through the nested Builder. Keys come from extractKey, so two options with the same email
 * address share one key. store() writes each value under an address made from its iteration index
 * and the table size, and restore() adds each restored child through the builder. An empty result
 * from copyToTableImpl is the shared empty instance.
 */
package de.galberex.xzwo.smtp;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SmtpAddressTable
  extends PbBaseTreeTable<String, SmtpAddressOptions, SmtpAddressTable.Builder, SmtpAddressTable> {

  private static final SmtpAddressTable EMPTY_INSTANCE = //
    new SmtpAddressTable(ImmutableSortedMap.of());

  public static SmtpAddressTable getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Uses none of this table's entries; the result depends only on the given collection.
   */
  public SmtpAddressTable copyOf(Collection<SmtpAddressOptions> list) {
    return Builder.copyOf(list).build();
  }

  public static SmtpAddressTable restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private SmtpAddressTable(ImmutableSortedMap<String, SmtpAddressOptions> map) {
    super(map);
  }

  /**
   * Values are written in the table's iteration order, e.g. two entries go to fromIndex(0, 2) and
   * fromIndex(1, 2).
   */
  public PbStore store() {
    PbStore.Builder builder = PbStore.Builder.newInstance();
    int index = 0;
    for (SmtpAddressOptions config : table.values()) {
      builder.setStore(PbStoreAddress.fromIndex(index++, table.size()), config.store());
    }
    return builder.build();
  }

  @Override
  public String toString() {
    return store().toString();
  }

  @Override
  protected SmtpAddressTable copyOfImpl(ImmutableSortedMap<String, SmtpAddressOptions> map) {
    return new SmtpAddressTable(map);
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableSortedMap<String, SmtpAddressOptions> map) {
    return new Builder(map);
  }

  public static final class Builder
    extends PbBaseTreeTable.Builder<String, SmtpAddressOptions, SmtpAddressTable, Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(Collection<SmtpAddressOptions> source) {
      return new Builder(source);
    }

    public static Builder copyOf(SmtpAddressTable source) {
      return new Builder(source);
    }

    /**
     * Each child store is restored and added, and its key is taken from the restored email
     * address.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      for (PbStore source : store.stores()) {
        builder.add(SmtpAddressOptions.restore(source));
      }
      return builder;
    }

    private Builder() {
    }

    private Builder(Collection<SmtpAddressOptions> source) {
      super(source);
    }

    private Builder(SmtpAddressTable source) {
      super(source);
    }

    private Builder(ImmutableSortedMap<String, SmtpAddressOptions> table) {
      super(table);
    }

    @Override
    protected String extractKey(SmtpAddressOptions value) {
      PbArguments.checkNotNull(value, "value");
      return value.getEmailAddress().toString();
    }

    @Override
    protected Builder copyOfImpl(SortedMap<String, SmtpAddressOptions> table) {
      // copyOfSorted keeps the ordering of the given sorted map.
      return new Builder(ImmutableSortedMap.copyOfSorted(table));
    }

    @Override
    protected SmtpAddressTable copyToTableImpl(TreeMap<String, SmtpAddressOptions> table) {
      PbArguments.checkNotNull(table, "table");
      if (table.isEmpty()) {
        return getEmptyInstance();
      }
      return new SmtpAddressTable(ImmutableSortedMap.copyOfSorted(table));
    }
  }
}
