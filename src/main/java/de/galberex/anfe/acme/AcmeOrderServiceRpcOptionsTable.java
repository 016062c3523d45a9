/*
 * Holds an immutable table of AcmeOrderServiceRpcOptions records, sorted and keyed by each
 * record's identifier, and creatable only through the nested Builder. A table can come from a
 * collection of records, from a PbStore, or from an AcmeOrderServiceOptionsTable by converting
 * each entry. store writes the records out one sub-store each in key order, and Builder.restore
 * reads such a store back. applyTo goes the other way, merging each record into the matching entry
 * of an existing AcmeOrderServiceOptionsTable.
 */
package de.galberex.anfe.acme;

import com.google.common.collect.ImmutableSortedMap;
import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.acme.order.AcmeOrderServiceOptions;
import de.galberex.acme.order.AcmeOrderServiceOptionsTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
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

public final class AcmeOrderServiceRpcOptionsTable
    extends PbBaseTreeTable<
        PbIdentifier, AcmeOrderServiceRpcOptions, AcmeOrderServiceRpcOptionsTable.Builder, AcmeOrderServiceRpcOptionsTable>
    implements Storable {

  /**
   * Shared empty table; copyToTableImpl returns this object for any empty map, so every empty
   * table built through it is the same instance.
   */
  private static final AcmeOrderServiceRpcOptionsTable EMPTY_INSTANCE =
      new AcmeOrderServiceRpcOptionsTable(ImmutableSortedMap.of());

  public static AcmeOrderServiceRpcOptionsTable getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static AcmeOrderServiceRpcOptionsTable copyOf(Collection<AcmeOrderServiceRpcOptions> collection) {
    return Builder.copyOf(collection).build();
  }

  public static AcmeOrderServiceRpcOptionsTable restore(PbStore store, PbRestoreOptions options) {
    return Builder.restore(store, options).build();
  }

  @GwtIncompatible
  public static AcmeOrderServiceRpcOptionsTable fromAcmeOrderServiceOptionsTable(AcmeOrderServiceOptionsTable orders) {
    return Builder.fromAcmeOrderServiceOptionsTable(orders).build();
  }

  private AcmeOrderServiceRpcOptionsTable(ImmutableSortedMap<PbIdentifier, AcmeOrderServiceRpcOptions> table) {
    super(table);
  }

  public PbStore store(PbStoreOptions options) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    // Iterates values in identifier order, giving each record an address from its position and the
    // table size, e.g. three records get indices 0, 1 and 2 with size 3.
    for (AcmeOrderServiceRpcOptions record : table.values()) {
      storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), record.store(options));
    }
    return storeBuilder.build();
  }

  public AcmeOrderServiceOptionsTable applyTo(AcmeOrderServiceOptionsTable oldOrders) {
    PbArguments.checkNotNull(oldOrders, "oldOrders");
    AcmeOrderServiceOptionsTable.Builder newValueBuilder = AcmeOrderServiceOptionsTable.Builder.newInstance();
    // The result holds only identifiers present in this table; entries of oldOrders with no
    // matching record here are not carried into the new table.
    for (AcmeOrderServiceRpcOptions order : this) {
      // When oldOrders has no entry for the identifier, the record is applied to a fresh options
      // object built from just that identifier.
      newValueBuilder.add(order.applyTo(oldOrders.get(order.getIdentifier()).orElse(AcmeOrderServiceOptions.Builder
          .newInstance(order.getIdentifier()).build())));
    }
    return newValueBuilder.build();
  }

  @Override
  public String toString() {
    // Reuses the store serialization with the to-string options, so the text follows the same
    // record order as store.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  @Override
  protected AcmeOrderServiceRpcOptionsTable copyOfImpl(ImmutableSortedMap<PbIdentifier, AcmeOrderServiceRpcOptions> table) {
    return new AcmeOrderServiceRpcOptionsTable(table);
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, AcmeOrderServiceRpcOptions> table) {
    return new Builder(table);
  }

  public static final class Builder
      extends PbBaseTreeTable.Builder<PbIdentifier, AcmeOrderServiceRpcOptions, AcmeOrderServiceRpcOptionsTable, Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    @GwtIncompatible
    public static Builder fromAcmeOrderServiceOptionsTable(AcmeOrderServiceOptionsTable orders) {
      PbArguments.checkNotNull(orders, "orders");
      Builder builder = newInstance();
      // Converts entry by entry, so the new table has one record per identifier of the source
      // table.
      for (AcmeOrderServiceOptions order : orders) {
        builder.add(AcmeOrderServiceRpcOptions.fromAcmeOrderServiceOptions(order));
      }
      return builder;
    }

    public static Builder copyOf(Collection<AcmeOrderServiceRpcOptions> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(AcmeOrderServiceRpcOptionsTable table) {
      return new Builder(table);
    }

    public static Builder restore(PbStore store, PbRestoreOptions options) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      // Each sub-store is restored independently; one that throws PbRestorationException is
      // skipped, so a partly unreadable store yields a smaller table instead of failing.
      for (PbStore subStore : store.stores()) {
        try {
          AcmeOrderServiceRpcOptions record = AcmeOrderServiceRpcOptions.restore(subStore, options);
          builder.add(record);
        }
        catch (PbRestorationException e) {}
      }
      return builder;
    }

    private Builder() {}

    private Builder(Collection<AcmeOrderServiceRpcOptions> collection) {
      super(collection);
    }

    private Builder(AcmeOrderServiceRpcOptionsTable table) {
      super(table);
    }

    private Builder(ImmutableSortedMap<PbIdentifier, AcmeOrderServiceRpcOptions> table) {
      super(table);
    }

    @Override
    protected PbIdentifier extractKey(AcmeOrderServiceRpcOptions value) {
      // The identifier is the map key, so null records are rejected here before any key is read.
      PbArguments.checkNotNull(value, "value");
      return value.getIdentifier();
    }

    @Override
    protected Builder copyOfImpl(SortedMap<PbIdentifier, AcmeOrderServiceRpcOptions> table) {
      // Takes an immutable copy of the sorted map, keeping its identifier order.
      return new Builder(ImmutableSortedMap.copyOfSorted(table));
    }

    @Override
    protected AcmeOrderServiceRpcOptionsTable copyToTableImpl(TreeMap<PbIdentifier, AcmeOrderServiceRpcOptions> table) {
      PbArguments.checkNotNull(table, "table");
      // Empty input maps to the shared empty instance rather than a new table object.
      if (table.isEmpty()) {
        return AcmeOrderServiceRpcOptionsTable.getEmptyInstance();
      }
      return new AcmeOrderServiceRpcOptionsTable(ImmutableSortedMap.copyOfSorted(table));
    }

  }

}
