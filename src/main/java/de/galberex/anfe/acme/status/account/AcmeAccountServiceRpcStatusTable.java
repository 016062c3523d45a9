/*
 * Holds an immutable sorted table of account statuses keyed by each status's account identifier,
 * with a Builder to assemble or change one. store() writes every status as a nested store at an
 * index address in key order. restore() reads the nested stores back and drops any that fail to
 * restore. When the builder's map is empty, building returns a single shared empty table instead
 * of a new one.
 */
package de.galberex.anfe.acme.status.account;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.pb.PbIdentifier;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AcmeAccountServiceRpcStatusTable
    extends
    PbBaseTreeTable<PbIdentifier, AcmeAccountServiceRpcStatus, AcmeAccountServiceRpcStatusTable.Builder, AcmeAccountServiceRpcStatusTable> {

  /**
   * The shared empty table returned by getEmptyInstance and by the builder whenever its map is
   * empty.
   */
  private static final AcmeAccountServiceRpcStatusTable EMPTY_INSTANCE = new AcmeAccountServiceRpcStatusTable(
      ImmutableSortedMap.of());

  public static AcmeAccountServiceRpcStatusTable getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static AcmeAccountServiceRpcStatusTable copyOf(
      final Collection<AcmeAccountServiceRpcStatus> collection) {
    return Builder.copyOf(collection).build();
  }

  public static AcmeAccountServiceRpcStatusTable restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private AcmeAccountServiceRpcStatusTable(
      final ImmutableSortedMap<PbIdentifier, AcmeAccountServiceRpcStatus> table) {
    super(table);
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // Records are written in sorted key order, so index 0 holds the smallest account identifier,
    // and the table size is passed along with each index to form the address.
    int index = 0;
    for (final AcmeAccountServiceRpcStatus record : this.table.values()) {
      storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.table.size()), record.store());
    }

    return storeBuilder.build();
  }

  @Override
  public String toString() {
    return store().toString();
  }

  @Override
  protected AcmeAccountServiceRpcStatusTable copyOfImpl(
      final ImmutableSortedMap<PbIdentifier, AcmeAccountServiceRpcStatus> table) {
    return new AcmeAccountServiceRpcStatusTable(table);
  }

  @Override
  protected Builder copyToBuilderImpl(
      final ImmutableSortedMap<PbIdentifier, AcmeAccountServiceRpcStatus> table) {
    return new Builder(table);
  }

  public static final class Builder
      extends
      PbBaseTreeTable.Builder<PbIdentifier, AcmeAccountServiceRpcStatus, AcmeAccountServiceRpcStatusTable, Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final Collection<AcmeAccountServiceRpcStatus> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(final AcmeAccountServiceRpcStatusTable source) {
      return new Builder(source);
    }

    /**
     * Unlike the status restore, this never throws PbRestorationException: a nested store without
     * an account identifier is dropped silently and the rest still load.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      for (final PbStore subStore : store.stores()) {
        try {
          final AcmeAccountServiceRpcStatus record = AcmeAccountServiceRpcStatus.restore(subStore);
          builder.add(record);
        } catch (final PbRestorationException e) {
          // records that cannot be restored are skipped
        }
      }

      return builder;
    }

    private Builder() {
    }

    private Builder(final Collection<AcmeAccountServiceRpcStatus> collection) {
      super(collection);
    }

    private Builder(final AcmeAccountServiceRpcStatusTable source) {
      super(source);
    }

    private Builder(
        final ImmutableSortedMap<PbIdentifier, AcmeAccountServiceRpcStatus> source) {
      super(source);
    }

    /**
     * Keys each added status by its account identifier, which sets its position in the sorted
     * table and therefore its index in store().
     */
    @Override
    protected PbIdentifier extractKey(final AcmeAccountServiceRpcStatus value) {
      PbArguments.checkNotNull(value, "value");
      return value.getAccountIdentifier();
    }

    @Override
    protected Builder
        copyOfImpl(final SortedMap<PbIdentifier, AcmeAccountServiceRpcStatus> table) {
      // Copies the map into an ImmutableSortedMap that keeps its ordering, so the new builder does
      // not share the caller's map.
      return new Builder(ImmutableSortedMap.copyOfSorted(table));
    }

    @Override
    protected AcmeAccountServiceRpcStatusTable copyToTableImpl(
        final TreeMap<PbIdentifier, AcmeAccountServiceRpcStatus> table) {
      PbArguments.checkNotNull(table, "table");

      // An empty builder gives the shared instance rather than a new empty table.
      if (table.isEmpty()) {
        return AcmeAccountServiceRpcStatusTable.getEmptyInstance();
      } else {
        // Copies the builder's mutable TreeMap, so later changes to the builder do not reach the
        // built table.
        return new AcmeAccountServiceRpcStatusTable(ImmutableSortedMap.copyOfSorted(table));
      }
    }
  }
}
